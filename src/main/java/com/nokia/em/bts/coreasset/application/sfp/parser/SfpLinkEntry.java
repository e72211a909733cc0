/*
 * Holds one link as it is filled in while SFP data is read. Setters store the id, the two ends, a
 * deleted flag and per-attribute values, and the SfpLinkPair getters hand them back. Attribute
 * values and their extras live in separate maps keyed by LinkAttribute, so setting one leaves the
 * other alone, and setting again replaces the earlier value.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A link between two SFP modules read from SFP data: its attributes, each with an extra value where the data gives
 * one (its unit).
 */
public class SfpLinkEntry implements SfpLinkPair {

    private String id;
    /**
     * The ends can change after reading: SfpLinkResolver replaces each end with the known module
     * of the same id, where there is one.
     */
    private SfpPart endA;
    private SfpPart endB;
    private boolean deleted;
    private final Map<LinkAttribute, String> attributes = new HashMap<>();
    private final Map<LinkAttribute, String> extraAttributes = new HashMap<>();

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public SfpPart getEndA() {
        return endA;
    }

    public void setEndA(SfpPart endA) {
        this.endA = endA;
    }

    @Override
    public SfpPart getEndB() {
        return endB;
    }

    public void setEndB(SfpPart endB) {
        this.endB = endB;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public Optional<String> getAttribute(LinkAttribute attribute) {
        // An attribute never set gives an empty Optional, and so does one set to null.
        return Optional.ofNullable(attributes.get(attribute));
    }

    public void setAttribute(LinkAttribute attribute, String value) {
        attributes.put(attribute, value);
    }

    public Optional<String> getExtraAttribute(LinkAttribute attribute) {
        return Optional.ofNullable(extraAttributes.get(attribute));
    }

    public void setExtraAttribute(LinkAttribute attribute, String value) {
        extraAttributes.put(attribute, value);
    }
}
