/*
 * Stand-in for the BTS's result of a request it accepted (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

public class ResultMessage extends BtsMessage {

    /** Result codes, also the statuses of the BTS's scenarios. */
    public static final int SUCCESS = 36;
    public static final int FAILURE = 37;

    private final int resultCode;

    public ResultMessage(int scenarioId, int resultCode) {
        super(scenarioId);
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
