package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base of the converters of a RAML document: a record read by {@link ScfdFileReader} reaches the converter method its
 * first token names, a public method of the converter that takes the record.
 */
public abstract class Converter
{
    /** Opaque flag: while not 0 the converters take their alternate paths. */
    public static int flag;

    private final Logger logger = Logger.getLogger(getClass());
    private final List<Record> invalidRecords = new ArrayList<>();

    /** The document's root object, which the records change. */
    protected RamlNode document;

    protected Converter(RamlNode document)
    {
        this.document = document;
    }

    /**
     * Converts the record by the method its first token names; a record that names none is reported invalid.
     */
    public void convert(Record record)
    {
        Method method;
        try {
            method = getClass().getMethod(String.valueOf(record.getName()), Record.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null || method.getDeclaringClass() == Converter.class) {
            reportInvalid(record);
            return;
        }
        try {
            method.invoke(this, record);
        } catch (InvocationTargetException e) {
            logger.error("Conversion failed: " + record, e.getCause());
        } catch (IllegalAccessException e) {
            logger.error("Conversion failed: " + record, e);
        }
    }

    /**
     * Reports a record that can't be converted, which changes nothing.
     */
    protected void reportInvalid(Record record)
    {
        logger.warn("Invalid record: " + record);
        invalidRecords.add(record);
    }

    /**
     * @return the records reported invalid, in the order they came
     */
    public List<Record> getInvalidRecords()
    {
        return invalidRecords;
    }
}
