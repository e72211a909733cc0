package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import java.util.List;

/**
 * A line of an SCFD file as its tokens, read one after the other: the first names the converter method, the others
 * are its fields.
 */
public class Record
{
    private final List<String> tokens;
    private int position;

    public Record(List<String> tokens)
    {
        this.tokens = tokens;
    }

    /**
     * @return the first token, or null for a record without tokens
     */
    public String getName()
    {
        return tokens.isEmpty() ? null : tokens.get(0);
    }

    /**
     * Passes over the next token.
     */
    public void skip()
    {
        position++;
    }

    /**
     * @return the next token, or null past the end
     */
    public String next()
    {
        return position < tokens.size() ? tokens.get(position++) : null;
    }

    @Override
    public String toString()
    {
        return String.join(" ", tokens);
    }
}
