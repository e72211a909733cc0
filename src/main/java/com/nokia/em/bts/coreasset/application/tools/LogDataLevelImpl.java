/*
 * Supplies the log data-level tool: getName and the data-level key and value come from a
 * three-entry LEVEL_STRINGS table, and createTool builds a LogDataLevelSingle from that key and
 * value. The table is filled by the static initializer when the class is initialised, with the
 * same per-character XOR loop as the other tools but with its own five keys.
 */
package com.nokia.em.bts.coreasset.application.tools;

public class LogDataLevelImpl extends SimpleResultToolImpl
{
    /**
     * Passes the action name straight to SimpleResultToolImpl.
     */
    public LogDataLevelImpl(String p_ActionName)
    {
        super(p_ActionName);
    }

    @Override
    public String getDataLevelValue()
    {
        return LEVEL_STRINGS[2];
    }

    @Override
    public String getDataLevelKey()
    {
        return LEVEL_STRINGS[0];
    }

    @Override
    protected ToolBase createTool()
    {
        // Reads the key and value through the overridable getters, so a subclass that overrides
        // them changes what the created tool receives.
        return new LogDataLevelSingle(getDataLevelKey(), getDataLevelValue());
    }

    @Override
    public String getName()
    {
        return LEVEL_STRINGS[1];
    }
    /**
     * Index 0 is the key, 1 the name and 2 the value, as the getters above read them.
     */
    private static final String[] LEVEL_STRINGS;
    // XOR-decodes the string constants
    static
    {
        final String[] decode = new String[3];
        int i = 0;
        String s = "";
        // Starting at -1 sends the first pass to the default case, which stores index 0.
        int n = -1;
        decoding: while (true)
        {
            final int j = n;
            final char[] array = s.toCharArray();
            final int length = array.length;
            int pos = 0;
            // strings of other than one character check for the end before each step
            int step = length == 1 ? 0 : 1;
            while (true)
            {
                if (step == 0)
                {
                    final char c = array[pos];
                    int key;
                    // Position 7 gives 7 % 5 = 2 and so key 41; the cycle repeats every five
                    // characters.
                    switch (pos % 5)
                    {
                        case 0:
                        {
                            key = 34;
                            break;
                        }
                        case 1:
                        {
                            key = 62;
                            break;
                        }
                        case 2:
                        {
                            key = 41;
                            break;
                        }
                        case 3:
                        {
                            key = 104;
                            break;
                        }
                        default:
                        {
                            key = 112;
                            break;
                        }
                    }
                    array[pos] = (char)(c ^ key);
                    ++pos;
                    step = 1;
                    continue;
                }
                if (length <= pos)
                {
                    final String intern = new String(array).intern();
                    switch (j)
                    {
                        // The default case stores decode[0], case 0 stores decode[1] and case 1
                        // stores decode[2] and stops the loop.
                        default:
                        {
                            decode[i] = intern;
                            i = 1;
                            s = "";
                            n = 0;
                            continue decoding;
                        }
                        case 0:
                        {
                            decode[i] = intern;
                            i = 2;
                            s = "";
                            n = 1;
                            continue decoding;
                        }
                        case 1:
                        {
                            decode[i] = intern;
                            break decoding;
                        }
                    }
                }
                step = 0;
            }
        }
        // Assigned once, after all three entries are stored.
        LEVEL_STRINGS = decode;
    }
}
