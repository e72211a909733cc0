package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * What a change of the SFP data does to the object it names.
 */
public enum OperationType {
    CREATE, UPDATE, DELETE
}
