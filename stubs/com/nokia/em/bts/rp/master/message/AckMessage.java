/*
 * Stand-in for the BTS's acknowledgement of a request (part of the simulated BTS, see BtsConnection): whether the BTS
 * accepted it.
 */
package com.nokia.em.bts.rp.master.message;

public class AckMessage extends BtsMessage {

    private final boolean accepted;

    public AckMessage(int scenarioId, boolean accepted) {
        super(scenarioId);
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }
}
