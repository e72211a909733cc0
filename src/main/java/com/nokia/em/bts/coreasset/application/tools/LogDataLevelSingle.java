/*
 * Sets a named log data level on one BTS through a scenario and reports the outcome as a feedback
 * result titled by the node name. execute reads the arguments, opens a context when none is given
 * and fills in the site details, loading the site configuration when the context has none. It then
 * waits for the scenario's answer: a null answer becomes a failure with error code 8, and any
 * other answer becomes the message.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.poseidon.util.ToolArguments;

/**
 * Sets the log data level that its tool supplies (a name and a level) on one BTS.
 */
public class LogDataLevelSingle extends ToolBase {

    private final String dataLevelKey;
    private final String dataLevelValue;

    public LogDataLevelSingle(String dataLevelKey, String dataLevelValue) {
        this.dataLevelKey = dataLevelKey;
        this.dataLevelValue = dataLevelValue;
    }

    @Override
    public OperationResult execute(ToolContext context, ToolRequest request, ToolArguments arguments) {
        readArguments(arguments);
        FeedbackResult result = new FeedbackResult(nodeName);
        boolean created = false;
        // created is passed to releaseContext at the end so that it can tell a context opened here
        // from one the caller gave.
        if (context == null) {
            context = createContext(nodeName, request.getUser(), request.getPassword(),
                    getConnectionParameters(arguments));
            created = true;
        }
        if (!context.isConnected()) {
            setConnectionFailure(result, context);
            return result;
        }
        SiteConfig config = context.getSiteConfig();
        if (config == null) {
            config = loadSiteConfig(context);
        }
        result.setSiteInfo(getSiteInfo(config));
        result.setSiteName(context.getSiteName());
        // This is a one-element array so the failure lambda can overwrite its text. The default
        // stays when no description is reported, and the last description wins when several are.
        String[] failure = {"No answer of the BTS"};
        ScenarioRunner runner = new ScenarioRunner(context.getConnection());
        String level = awaitAnswer(listener -> runner.createDataLevelScenario(listener, dataLevelKey, dataLevelValue),
                description -> {
                    ToolLog.error(description + " " + nodeName);
                    failure[0] = description;
                });
        if (level == null) {
            result.setSuccess(false);
            result.setErrorCode(8);
            result.setMessage(failure[0]);
        } else {
            ToolLog.info("Log data level " + dataLevelKey + " is " + level + " on " + nodeName);
            result.setMessage(dataLevelKey + "=" + level);
        }
        releaseContext(context, created);
        return result;
    }

    @Override
    protected String getName() {
        return "LogDataLevel";
    }
}
