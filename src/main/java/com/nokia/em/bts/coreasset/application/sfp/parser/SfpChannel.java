package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * One channel of a measurement: its name, value and unit.
 */
public class SfpChannel extends SfpRate {

    private String name;
    private String value;
    private String unit;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
