package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.poseidon.util.ToolArguments;

/**
 * Sets the log data level that its tool supplies (a name and a level) on one BTS.
 */
public class LogDataLevelSingle extends ToolBase implements ScenarioListener {

    private final String dataLevelKey;
    private final String dataLevelValue;
    private final Object lock = new Object();
    private FeedbackResult result;

    public LogDataLevelSingle(String dataLevelKey, String dataLevelValue) {
        this.dataLevelKey = dataLevelKey;
        this.dataLevelValue = dataLevelValue;
    }

    @Override
    public OperationResult execute(ToolContext context, ToolRequest request, ToolArguments arguments) {
        readArguments(arguments);
        result = new FeedbackResult(nodeName);
        boolean created = false;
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
        // failed unless the BTS reports the level within the response timeout
        result.setSuccess(false);
        result.setErrorCode(8);
        result.setMessage("No answer of the BTS");
        synchronized (lock) {
            new ScenarioRunner(context.getConnection()).createDataLevelScenario(this, dataLevelKey, dataLevelValue)
                    .start();
            try {
                lock.wait(responseTimeout);
            } catch (InterruptedException e) {
                // the result stays failed
            }
        }
        releaseContext(context, created);
        return result;
    }

    @Override
    protected String getName() {
        return "LogDataLevel";
    }

    @Override
    public void onSuccess(String level) {
        ToolLog.info("Log data level " + dataLevelKey + " is " + level + " on " + nodeName);
        synchronized (lock) {
            result.setSuccess(true);
            result.setErrorCode(0);
            result.setMessage(dataLevelKey + "=" + level);
            lock.notifyAll();
        }
    }

    @Override
    public void onFailure(String description) {
        ToolLog.error(description + " " + nodeName);
        synchronized (lock) {
            result.setSuccess(false);
            result.setErrorCode(8);
            result.setMessage(description);
            lock.notifyAll();
        }
    }
}
