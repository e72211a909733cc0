package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.ExecutionListener;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fetches the technical log of a BTS through the tech log scenario and saves it as the site's log file.
 */
public class FetchTechLogSingle extends ToolBase implements ExecutionListener {

    /** The log type of the scenario: the full tech log. */
    private static final int LOG_TYPE = 3;

    private static final int STATUS_SUCCESS = 36;

    private final Object lock = new Object();
    private int status;

    /**
     * Executes tool.
     *
     * @param asset		Asset, if null passed site configuration from request will be used to get asset.
     * @param request	Object containing raw parameters provided by caller.
     * @param options	ToolArguments containing accepted arguments and values.
     *
     * @return Operation result, never null.
     */
    @Override
    public OperationResult execute(ToolContext asset, final ToolRequest request, final ToolArguments options) {
	readArguments(options);

	boolean destroyContext = false;

	if (asset == null) {
	    asset = createContext(request.getNodeId(), request.getUser(), request.getPassword(), getConnectionParameters(options));
	    destroyContext = true;
	}

	OperationResult result = new OperationResult();
	if (asset.isConnected()) {
	    SiteConfig config = asset.getSiteConfig();
	    if (config == null) {
		config = loadSiteConfig(asset);
	    }
	    result.setSiteInfo(getSiteInfo(config));
	    result.setSiteName(asset.getSiteName());
	    File logFile = fetchTechLog(asset);
	    if (logFile != null) {
		File src = getLocalCopy(logFile);
		copyFile(src, new File(StringUtils.strip(asset.getSiteName()) + ".log"));
		src.deleteOnExit();
	    }
	    else {
		result.setSuccess(false);
		result.setErrorCode(233);
	    }
	    releaseContext(asset,destroyContext);
	}
	else {
	    setConnectionFailure(result,asset);
	}
	return result;
    }

    /**
     * Runs the tech log scenario into a temporary file.
     *
     * @return the file, or null if the scenario did not report success within the response timeout
     */
    private File fetchTechLog(ToolContext asset) {
	try {
	    File log = File.createTempFile("techlog", ".log");
	    log.deleteOnExit();
	    synchronized (lock) {
		status = 0;
		new ScenarioRunner(asset.getConnection()).createExecution(this, log.getPath(), LOG_TYPE,
			new TreeMap<Long, Long>()).start();
		lock.wait(responseTimeout);
	    }
	    return status == STATUS_SUCCESS ? log : null;
	} catch (IOException | InterruptedException e) {
	    ToolLog.error("Could not fetch the tech log of " + nodeName, e);
	    return null;
	}
    }

    @Override
    public void onResults(Map<Long, Long> validIds) {
	// nothing to be done
    }

    @Override
    public void onStep(int step) {
	// nothing to be done
    }

    @Override
    public void onStatusChange(int status) {
	synchronized (lock) {
	    this.status = status;
	    lock.notifyAll();
	}
    }

    @Override
    protected String getName() {
	return "FetchTechLog";
    }
}
