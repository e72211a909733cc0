/*
 * Stand-in for the BTS's request to activate a delta SCF (part of the simulated BTS, see BtsConnection): it carries
 * the change of the BTS's configuration, the root object of a RAML model that holds the changed objects. The BTS
 * accepts a change made for its own version and rejects any other, answering with a Reply.
 */
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.List;

public class DeltaScfRequest extends BtsMessage {

    private final RamlNode delta;

    public DeltaScfRequest(int scenarioId, RamlNode delta) {
        super(scenarioId);
        this.delta = delta;
    }

    @Override
    public List<BtsMessage> answer(BtsConnection bts) {
        String version = bts.getSiteConfig().getVersion();
        String reason = version.equals(delta.getVersion()) ? null
                : "the change is for version " + delta.getVersion() + ", the BTS runs " + version;
        return List.of(new Reply(getScenarioId(), reason));
    }

    /**
     * The BTS's answer: accepted, or rejected for a reason.
     */
    public static class Reply extends BtsMessage {

        private final String reason;

        Reply(int scenarioId, String reason) {
            super(scenarioId);
            this.reason = reason;
        }

        public boolean isAccepted() {
            return reason == null;
        }

        /**
         * @return why the BTS rejected the change, or null if it accepted it
         */
        public String getReason() {
            return reason;
        }
    }
}
