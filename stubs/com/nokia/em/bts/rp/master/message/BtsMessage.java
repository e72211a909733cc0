/*
 * Stand-in for the BTS message base (part of the simulated BTS, see BtsConnection): a message within one scenario.
 * Each kind of request says how the simulated BTS answers it.
 */
package com.nokia.em.bts.rp.master.message;

import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.util.Collections;
import java.util.List;

public class BtsMessage {

    /** The part of the BTS a message is for. */
    public enum TargetType { BTS, TRS }

    private final int scenarioId;

    public BtsMessage(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    /**
     * @return the simulated BTS's answers to this message, computed from its state and the message; none by default
     */
    public List<BtsMessage> answer(BtsConnection bts) {
        return Collections.emptyList();
    }
}
