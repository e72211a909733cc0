/*
 * Stand-in for the listener of a BTS test scenario such as a reset (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

public interface ScenarioListener {

    /** The scenario ended without the BTS reporting what it was for. */
    void onDone();

    /** The BTS refused the operation. */
    void onRejected(int operation);

    /** The BTS reported a message of the type, such as 0x35 for its reset. */
    void onMessage(int type);
}
