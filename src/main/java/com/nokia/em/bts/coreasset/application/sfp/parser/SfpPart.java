package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A part of an SFP link that has an id of its own.
 */
public abstract class SfpPart {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
