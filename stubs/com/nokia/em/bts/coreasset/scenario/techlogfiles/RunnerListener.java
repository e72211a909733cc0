/*
 * Stand-in for the listener of a parameter scenario (part of the simulated BTS, see BtsConnection): told the status
 * the BTS reports for an address.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

public interface RunnerListener {

    void onStatus(int status);
}
