/*
 * Stand-in for the listener of a hardware management scenario (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.scenario.hwmanagement;

public interface ScenarioListener {

    void onSuccess(String result);

    void onFailure(String description);
}
