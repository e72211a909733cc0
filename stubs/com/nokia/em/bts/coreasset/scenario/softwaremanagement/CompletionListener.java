/*
 * Stand-in for the listener of a software management scenario (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

public interface CompletionListener {

    /**
     * The scenario has ended: 0 when its work is done, 1 when it was aborted, 2 when the BTS gave it up.
     */
    void onCompletion(int state);
}
