/*
 * Stand-in for a reset request to the BTS (part of the simulated BTS, see BtsConnection). The simulated BTS refuses
 * it when it is addressed to another site or the site's administrativeState is locked. Else it acknowledges it and
 * gives its result: a reset is recorded in the site's value lastReset (warm or cold); a start of the connectivity
 * check succeeds when the site's connectivity is ok.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.AckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.util.List;

import org.apache.log4j.Logger;

public class ResetRequest extends BtsMessage {

    /** The operations. */
    public static final int COLD_RESET = 10;
    public static final int WARM_RESET = 11;
    public static final int START_CHECK = 12;

    private final int siteId;
    private final int operation;

    /**
     * @param unit the unit the request addresses; the simulated BTS is one unit and takes each request as its own
     */
    public ResetRequest(int scenarioId, int siteId, int unit, int operation) {
        super(scenarioId);
        this.siteId = siteId;
        this.operation = operation;
    }

    @Override
    public List<BtsMessage> answer(BtsConnection bts) {
        SiteConfig site = bts.getSiteConfig();
        if (siteId != site.getSiteId() || "locked".equals(site.getValue("administrativeState"))) {
            return List.of(new AckMessage(getScenarioId(), false));
        }
        int result = ResultMessage.SUCCESS;
        if (operation == COLD_RESET || operation == WARM_RESET) {
            String kind = operation == WARM_RESET ? "warm" : "cold";
            site.setValue("lastReset", kind);
            Logger.getLogger(BtsConnection.class).info("Simulated BTS " + site.getName() + ": " + kind + " reset");
        } else if (operation == START_CHECK && !"ok".equals(site.getValue("connectivity"))) {
            result = ResultMessage.FAILURE;
        }
        return List.of(new AckMessage(getScenarioId(), true), new ResultMessage(getScenarioId(), result));
    }
}
