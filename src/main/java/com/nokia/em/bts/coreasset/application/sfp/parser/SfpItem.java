package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A measurement item of an SFP module: its id and its kind, EMPTY until it is known.
 */
public abstract class SfpItem {

    private String id;
    private FieldKind kind = FieldKind.EMPTY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FieldKind getKind() {
        return kind;
    }

    public void setKind(FieldKind kind) {
        this.kind = kind;
    }
}
