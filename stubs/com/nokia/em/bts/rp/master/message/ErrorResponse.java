/*
 * Stand-in for the BTS's response to a request message (part of the simulated BTS, see BtsConnection): its payload
 * tells the request's outcome.
 */
package com.nokia.em.bts.rp.master.message;

public class ErrorResponse extends BtsMessage {

    private final byte[] payload;

    public ErrorResponse(int scenarioId, byte[] payload) {
        super(scenarioId);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
