/*
 * Stand-in for an event of the BTS's SFP data monitoring scenario (part of the simulated BTS, see BtsConnection):
 * the SFP data the BTS delivered.
 */
package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

import org.w3c.dom.Node;

public class SfpMonitorEvent {

    private final Node node;

    public SfpMonitorEvent(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
