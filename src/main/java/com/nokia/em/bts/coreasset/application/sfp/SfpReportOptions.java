package com.nokia.em.bts.coreasset.application.sfp;

/**
 * How the SFP report is written: the separator between its columns.
 */
public class SfpReportOptions {

    private final String separator = ";";

    public String getSeparator() {
        return separator;
    }
}
