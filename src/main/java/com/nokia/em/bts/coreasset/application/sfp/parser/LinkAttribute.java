package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * The attributes of a link between two SFP modules.
 */
public enum LinkAttribute {
    LINK_TYPE, LINK_SPEED, BIT_ERROR_RATE, LINE_CODE_VIOLATIONS, LINK_CABLE_DELAY
}
