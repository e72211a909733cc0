/*
 * Stand-in for the listener of a tech log scenario (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.util.Map;

public interface ExecutionListener {

    void onResults(Map<Long, Long> validIds);

    void onStep(int step);

    /** The scenario's final status: 36 on success. */
    void onStatusChange(int status);
}
