package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A message that carries a scenario to the BTS or its transport part (TRS) within a scenario of the connection.
 */
public class BtsScenarioMessage extends BtsMessage {

    private final String scenario;
    private final TargetType targetType;

    /**
     * @param scenario the scenario's text, or the path of its file
     */
    public BtsScenarioMessage(int scenarioId, String scenario, TargetType targetType) {
        super(scenarioId);
        this.scenario = scenario;
        this.targetType = targetType;
    }
}
