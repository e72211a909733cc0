package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A rate reported with a measurement, of a kind (EMPTY when the data names none that is known).
 */
public class SfpRate {

    public enum Kind {
        MIN, MAX, AVERAGE, EMPTY
    }

    private Kind kind = Kind.EMPTY;

    public void setKind(Kind kind) {
        this.kind = kind;
    }
}
