package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * The measurements of an SFP module; EMPTY for an item of no known kind.
 */
public enum FieldKind {
    MODULE_TEMPERATURE, TRANSCEIVER_TX_SUPPLY_VOLTAGE, TRANSCEIVER_TX_BIAS_CURRENT, TRANSCEIVER_TX_POWER,
    TRANSCEIVER_RX_OPTICAL_POWER, EMPTY
}
