package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioExecution;
import com.nokia.em.bts.coreasset.scenario.ScenarioHandle;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.CompletionListener;
import com.nokia.em.poseidon.comm.ftp.FtpClient;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.log4j.Logger;

/**
 * A tool's work on one target (a "Single"): {@link ToolImpl} creates it, names the target and runs it.
 */
public abstract class ToolBase {

    /** Name of the target the tool runs on. */
    protected String nodeName;

    /** How long to wait for an answer of the BTS, in milliseconds. */
    protected long responseTimeout = 60000;

    /** Separates the folders of a path. */
    protected static final String pathSeparator = File.separator;

    /** FTP settings of a file transfer: server, remote directory and login. */
    protected String ftpServerAddress = "";
    protected String ftpDirectory = "";
    protected String ftpUser;
    protected String ftpPassword;

    /** The scenario through which a file transfer's login is collected from the BTS. */
    private ScenarioHandle transferScenario;

    protected final Logger logger = Logger.getLogger(getClass());

    /** How long to wait for a scenario to end, in milliseconds. */
    protected long scenarioTimeout = 60000;

    private boolean busy;

    /** Whether the tool logs the details of its work. */
    protected boolean verbose;

    /** Whether the tool keeps the temporary files it fetched from the BTS. */
    protected boolean keepTempFiles;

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
     * Stops the tool's work in progress; a tool that can be stopped overrides it.
     */
    protected void cancel() {
    }

    /**
     * @return the folder the tool writes its own files to: the working directory, as the tools' reports
     */
    protected String getOutputDirectory() {
        return "";
    }

    /**
     * Reads the options all tools share: whether to log the details of the work (verbose) and to keep the files
     * fetched from the BTS (keepTempFiles).
     */
    protected void readArguments(ToolArguments args) {
        verbose = args.isSet("verbose");
        keepTempFiles = args.isSet("keepTempFiles");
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

    protected String getSiteName(SiteConfig config) {
        return config.getName();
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
        String path = awaitAnswer(scenario::createFileRetrieval,
                description -> ToolLog.error(description + " " + context.getAddress()));
        return path == null ? null : new File(path);
    }

    /**
     * Starts a scenario that answers through a hardware management listener and waits for its answer.
     *
     * @param failure takes the description of a failure the scenario reports
     * @return what the scenario reported on success, or null on failure or without an answer within the response
     *         timeout
     */
    protected String awaitAnswer(Function<ScenarioListener, ScenarioExecution> scenario, Consumer<String> failure) {
        String[] answer = new String[1];
        Object lock = new Object();
        ScenarioListener listener = new ScenarioListener() {
            @Override
            public void onSuccess(String result) {
                synchronized (lock) {
                    answer[0] = result;
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(String description) {
                failure.accept(description);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        synchronized (lock) {
            scenario.apply(listener).start();
            try {
                lock.wait(responseTimeout);
            } catch (InterruptedException e) {
                // the answer stays missing
            }
        }
        return answer[0];
    }

    /**
     * @return a copy of a fetched file in this machine's temporary folder, or the file itself if it can't be copied
     */
    protected File getLocalCopy(File file) {
        try {
            File copy = File.createTempFile("copy", file.getName());
            copyFile(file, copy);
            return copy;
        } catch (IOException e) {
            ToolLog.error("Could not copy " + file, e);
            return file;
        }
    }

    /**
     * Copies a file, replacing the destination; a failure is logged.
     */
    protected void copyFile(File source, File destination) {
        try {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            ToolLog.error("Could not copy " + source + " to " + destination, e);
        }
    }

    /**
     * @return the FTP server option (ftpServer), or "" if it is not given
     */
    protected String getFtpServerAddress(ToolArguments args) {
        String value = args.getValue("ftpServer");
        return value == null ? "" : value;
    }

    /**
     * @return the FTP directory option (ftpDirectory), or "" if it is not given
     */
    protected String getFtpDirectory(ToolArguments args) {
        String value = args.getValue("ftpDirectory");
        return value == null ? "" : value;
    }

    /**
     * Registers the scenario through which {@link #collectKey} asks the BTS for the transfer's login.
     */
    protected void registerScenario(ScenarioHandle scenario) {
        transferScenario = scenario;
    }

    /**
     * Collects the login ("key") the BTS holds for file transfers, through the registered scenario: it becomes the
     * FTP login.
     *
     * @return whether the BTS gave one within the response timeout
     */
    protected boolean collectKey(String host, int port) {
        String key = awaitAnswer(transferScenario::createKeyRetrieval,
                description -> ToolLog.warn(description + " for " + host + ":" + port));
        int separator = key == null ? -1 : key.indexOf(':');
        ftpUser = separator < 0 ? null : key.substring(0, separator);
        ftpPassword = separator < 0 ? null : key.substring(separator + 1);
        return ftpUser != null;
    }

    /**
     * Readies the login of a transfer: anonymous FTP unless a key was collected.
     */
    protected void prepareTransfer() {
        if (ftpUser == null) {
            ftpUser = "anonymous";
            ftpPassword = "";
        }
    }

    /**
     * Ends a transfer prepared without a key: its login is dropped.
     */
    protected void cleanupTransfer() {
        ftpUser = null;
        ftpPassword = null;
    }

    /**
     * Downloads a site's file from the server the client is logged in to: the file named by the site's name between
     * the prefix and the suffix, in the FTP directory if one is set.
     *
     * @return the downloaded file, in this machine's temporary folder, or null if it could not be downloaded
     */
    protected File downloadFile(FtpClient client, String siteName, String serverName, String prefix, String suffix) {
        String remote = (ftpDirectory.isEmpty() ? "" : ftpDirectory + "/") + prefix + StringUtils.strip(siteName)
                + suffix;
        try {
            File local = File.createTempFile("download", null);
            local.deleteOnExit();
            try (OutputStream out = new FileOutputStream(local)) {
                if (client.isConnected() && client.retrieveFile(remote, out)) {
                    return local;
                }
            }
            ToolLog.error("Could not download " + remote + " from " + serverName);
        } catch (IOException e) {
            ToolLog.error("Could not download " + remote + " from " + serverName, e);
        }
        return null;
    }

    /**
     * @return the text of an error or status number the BTS reported
     */
    protected String getErrorText(int number) {
        return "BTS error " + number;
    }

    /**
     * Makes the BTS go back to the software version of its stored configuration; 8 if it does not within the
     * response timeout.
     */
    protected void revert(ToolContext context, OperationResult result) {
        boolean[] reverted = new boolean[1];
        Object lock = new Object();
        CompletionListener listener = state -> {
            synchronized (lock) {
                reverted[0] = true;
                lock.notifyAll();
            }
        };
        synchronized (lock) {
            new ScenarioRunner(context.getConnection()).createRevert(listener).start();
            try {
                lock.wait(responseTimeout);
            } catch (InterruptedException e) {
                // the revert stays unconfirmed
            }
        }
        if (!reverted[0]) {
            ToolLog.warn("No revert of " + context.getAddress() + " within the response timeout");
            result.setCompleted(false);
            result.setErrorCode(8);
        }
    }

    /**
     * Tests the baseline after a software update; a tool with a baseline to test overrides it.
     */
    protected void performBaselineTest() {
    }
}
