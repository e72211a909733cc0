package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioHandle;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A tool's work on one target (a "Single"): {@link ToolImpl} creates it, names the target and runs it.
 */
public abstract class ToolBase {

    /** Name of the target the tool runs on. */
    protected String nodeName;

    /** How long to wait for an answer of the BTS, in milliseconds. */
    protected long responseTimeout = 60000;

    private boolean busy;

    /** Opaque flag of the RAML parts: while not 0 they take their alternate paths. */
    public static int flowCounter;

    /**
     * Runs the tool on one target.
     *
     * @param context connection to the target, or null for the tool to connect itself
     * @param request the target and its credentials
     * @param arguments the options of the run
     * @return the result, never null
     */
    public abstract OperationResult execute(ToolContext context, ToolRequest request, ToolArguments arguments);

    protected abstract String getName();

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * Makes the tool ready for its next target.
     */
    public void release() {
        reset();
    }

    protected void reset() {
        nodeName = null;
    }

    /**
     * Reads the options all tools share.
     */
    protected void readArguments(ToolArguments args) {
    }

    /**
     * @return the options of the run as connection parameters: each name with its first value
     */
    protected Map<String, String> getConnectionParameters(ToolArguments args) {
        Map<String, String> parameters = new HashMap<>();
        for (String name : args.keySet()) {
            parameters.put(name, args.getValue(name));
        }
        return parameters;
    }

    protected ToolContext createContext(String nodeName, String user, String password, Map<String, String> params) {
        ToolContext context = new ToolContext();
        context.connect(nodeName, user, password, params);
        return context;
    }

    /**
     * Ends the tool's use of a context, disconnecting it if the tool created it.
     */
    protected void releaseContext(ToolContext context, boolean created) {
        if (created) {
            context.disconnect();
        }
    }

    /**
     * Fills the result of a target that could not be connected: 5 if unreachable, 4 if it rejected the login, 6 else.
     */
    protected void setConnectionFailure(OperationResult result, ToolContext context) {
        int code = context.isUnreachable() ? 5 : context.isRejected() ? 4 : 6;
        ToolLog.error("Could not connect to " + context.getAddress() + " (error " + code + ")");
        result.setSuccess(false);
        result.setErrorCode(code);
        result.setConnectionInfo(context.getConnectionInfo());
    }

    /**
     * Reads the site configuration from the BTS itself.
     */
    protected SiteConfig loadSiteConfig(ToolContext context) {
        return context.getConnection().getSiteConfig();
    }

    /**
     * @return the site's information for a result: name, id and software version
     */
    protected String getSiteInfo(SiteConfig config) {
        if (config == null) {
            return "";
        }
        return "Site " + config.getName() + ", id " + config.getSiteId() + ", version " + config.getVersion();
    }

    /**
     * Readies a connected context for the tool's scenarios: it takes the BTS's site configuration when it has none.
     */
    protected void prepareSession(ToolContext context) {
        if (context.getSiteConfig() == null) {
            context.setSiteConfig(loadSiteConfig(context));
        }
    }

    /**
     * Fetches the BTS's configuration file (SCF) through a scenario.
     *
     * @return the fetched file, or null if the BTS gave none within the response timeout
     */
    protected File retrieveFile(ToolContext context, ScenarioHandle scenario) {
        File[] fetched = new File[1];
        Object lock = new Object();
        ScenarioListener listener = new ScenarioListener() {
            @Override
            public void onSuccess(String path) {
                synchronized (lock) {
                    fetched[0] = new File(path);
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(String description) {
                ToolLog.error(description + " " + context.getAddress());
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        synchronized (lock) {
            scenario.createFileRetrieval(listener).start();
            try {
                lock.wait(responseTimeout);
            } catch (InterruptedException e) {
                // the file stays unfetched
            }
        }
        return fetched[0];
    }
}
