/*
 * Runs a fault-diagnosis scenario against one connected asset and reports the outcome in an
 * OperationResult. execute reads the arguments, gets or creates a context, and checks the
 * connection, the asset feature, the site configuration, the technology type, the item filter and
 * the log type, in that order. It then starts a ScenarioExecution with this object as listener and
 * polls the volatile finished flag. onStatusChange sets that flag after filling in the result.
 * Every exit path releases the context, and closes it only if execute created it.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.Asset;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioExecution;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.ExecutionListener;
import com.nokia.em.poseidon.util.ToolArguments;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fault diagnosis tool that runs a tech log scenario on a single asset.
 *
 */
public class FaultDiagnosisSingle extends ToolBase implements ExecutionListener {
    private static final String HEADER_TEXT;
    private static final String TITLE_TEXT;
    private static final String INFO_TEXT;
    private static final String NOTE_TEXT;

    private String itemFilter;
    private ToolContext context;
    private OperationResult result;
    private volatile boolean finished = false;
    private String logType;

    // encoded string table, decoded when the class is loaded
    private static final String encodedStrings[] = new String[] { //
        "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", //
        "", "", "", "", "" };


    /**
     * Index i holds the decoded form of encodedStrings[i]; execute and the callbacks look messages
     * up by index, so reordering the table changes which text each log line shows.
     */
    private static final String messages[] = new String[encodedStrings.length];


    static {
        HEADER_TEXT = decode("");
        INFO_TEXT = decode("");
        TITLE_TEXT = decode("");
        NOTE_TEXT = decode("");
        // Runs once at class load, so every messages entry is filled before any instance method
        // reads it.
        for (int i = 0; i < messages.length; i++) {
            messages[i] = decode(encodedStrings[i]);
        }
    }


    /**
     * buildItemMap rejects a filter with more than five entries before parsing any of them.
     */
    private static final int MAX_FILTER_COUNT = 5;
    /**
     * Parsed ids must lie in the inclusive range MIN_ID..MAX_ID; 10000 is rejected, 9999 is
     * accepted.
     */
    private static final int MIN_ID = 0;
    private static final int MAX_ID = 9999;
    /**
     * Value stored in the item map for any position whose filter entry is missing or blank.
     */
    private static final long NO_ID = 4294967295L;

    /**
     * Decodes an entry of the string table.
     */
    private static String decode(String text) {
        // XORs each char with a key picked by its position modulo 5, so index 7 uses 7 % 5 = 2,
        // key 107; applying the same keys again restores the input, and intern makes equal results
        // share one instance.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 72;
                break;
            case 1:
                key = 86;
                break;
            case 2:
                key = 107;
                break;
            case 3:
                key = 74;
                break;
            default:
                key = 51;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OperationResult execute(ToolContext ctx, ToolRequest req, ToolArguments args) {
        // Must run first, because nodeName, itemFilter and logType are used by the steps below.
        readArguments(args);
        result = new OperationResult();
        finished = false;
        // Records whether this call created the context, so releaseContext can tell a context it
        // owns from one the caller passed in.
        boolean ownContext = false;
        if (ctx == null) {
            String user = req.getUser();
            String password = req.getPassword();
            Map< String, String> attributes = getConnectionParameters(args);
            ctx = createContext(nodeName, user, password, attributes);
            ownContext = true;
        }
        // Stored in a field because resolveConfig reads it as well.
        context = ctx;

        if (context.isConnected()) {
            Asset unit = context.getAsset();
            if (unit.hasFeature(Asset.FEATURE_FAULT_DIAGNOSIS)) {
                // resolve the site configuration
                SiteConfig siteConfig = resolveConfig(context.getSiteConfig());
                // check if config is available
                if (siteConfig == null) {
                    // no config exists -- abort
                    ToolLog.error(messages[14]+nodeName);
                    // Each abort path sets failure, a distinct error code and releases the context
                    // before returning; keep this pattern when adding a check.
                    result.setSuccess(false);
                    result.setErrorCode(70);
                    releaseContext(context, ownContext);
                    return result;
                }
                // check the technology type of the selected config
                if (!(siteConfig.getTechnologyType() == 39 || siteConfig.getTechnologyType() == 40 || siteConfig.getTechnologyType() == 41
                    || siteConfig.getTechnologyType() == 42)) {
                    // unsupported technology -- abort
                    ToolLog.error(messages[12]);
                    result.setSuccess(false);
                    result.setErrorCode(230);
                    releaseContext(context, ownContext);
                    return result;
                }
                // build item id map
                Map< Long, Long> specificIds = null;
                // NumberFormatException covers both unparsable entries and the count and range
                // rejections thrown by buildItemMap, so all of them end with error 231.
                try {
                    specificIds = buildItemMap();
                } catch (NumberFormatException nf) {
                    ToolLog.error(messages[11]+itemFilter+messages[13]);
                    result.setSuccess(false);
                    result.setErrorCode(231);
                    releaseContext(context, ownContext);
                    return result;
                }
                // build log type argument
                int phase = resolveLogType();
                // -1 is resolveLogType's marker for an unrecognised log type.
                if (phase == -1) {
                    ToolLog.error(messages[15]+logType+messages[8]);
                    result.setSuccess(false);
                    result.setErrorCode(232);
                    releaseContext(context, ownContext);
                    return result;
                }
                ToolLog.info(messages[10]);
                // Passing this as the listener routes the scenario's status changes to
                // onStatusChange, which ends the wait loop below.
                ScenarioRunner runner = new ScenarioRunner(context.getConnection());
                ScenarioExecution scenarioExecution = runner.createExecution(this, "", phase, specificIds);
                scenarioExecution.start();
                // wait until the scenario reports its final status
                while (true) {
                    // finished is only set by onStatusChange; with a 3000 ms sleep, the final
                    // status is noticed up to about three seconds late.
                    if (finished) {
                        releaseContext(context, ownContext);
                        return result;
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ie) {
                        // stopped before the final status: the diagnosis is not completed
                        result.setSuccess(false);
                        // Marked not completed as well as failed, because no final status arrived.
                        result.setCompleted(false);
                        result.setErrorCode(8);
                        releaseContext(context, ownContext);
                        return result;
                    }
                }
            }
            else {
                // asset does not support the tool -- abort
                ToolLog.error(messages[9]);
                result.setSuccess(false);
                result.setErrorCode(170);
                releaseContext(context, ownContext);
                return result;
            }
        }
        else {
            // setConnectionFailure fills in the result, and control then falls through to the
            // final return.
            setConnectionFailure(result, context);
            releaseContext(context, ownContext);
        }
        return result;
    }


    private int resolveLogType() {
        // An omitted log type gives 3, the same phase as an explicit match on messages[6].
        if (logType == null) {
            return 3;
        }
        // The argument is lower-cased before comparison, so the table entries are matched against
        // the lower-cased form.
        String type = logType.toLowerCase();
        if (type.equals(messages[7])) {
            return 2;
        }
        if (type.equals(messages[6])) {
            return 3;
        }
        return -1;
    }


    /**
     * Builds a TreeMap, sorted by key, with one entry per template object. The value is the
     * trimmed, parsed filter entry at the same index, or NO_ID; for example, " 12 " yields 12.
     */
    private Map< Long, Long> buildItemMap() throws NumberFormatException {
        Long[] t = new Long[] {};
        List< Long> templateObjs = Arrays.asList(t);
        Map< Long, Long> map = new TreeMap< Long, Long>();
        String[] itmes = new String[] {};
        if (itemFilter != null) {
            itmes = itemFilter.split("");
        }
        // The count is checked before any entry is parsed, so an over-long filter fails even when
        // its entries are valid.
        if (itmes.length > MAX_FILTER_COUNT) {
            throw new NumberFormatException(messages[18]);
        }
        for (int i = 0; i < templateObjs.size(); i++) {
            Long id = NO_ID;
            // Positions beyond the filter's length, or with blank entries, keep NO_ID.
            if (i < itmes.length && !itmes[i].trim().isEmpty()) {
                id = Long.valueOf(itmes[i].trim());
                if (id < MIN_ID || id > MAX_ID) {
                    throw new NumberFormatException(messages[17]);
                }
            }
            map.put(templateObjs.get(i), id);
        }
        return map;
    }


    /**
     * Falls back to loadSiteConfig when the context supplies no config. The site info and site
     * name are written to the result before execute checks the config for null, so an abort with
     * error 70 still carries them.
     */
    private SiteConfig resolveConfig(SiteConfig config) {
        SiteConfig siteConfig = config ;
        if (config == null) {
            // site config is not provided - look it up from the context
            siteConfig = loadSiteConfig(context);
        }
        // store the config and the site in the result of the tool
        result.setSiteInfo(getSiteInfo(siteConfig));
        result.setSiteName(context.getSiteName());
        return siteConfig;
    }


    protected void readArguments(ToolArguments args) {
        // Base arguments are read first, since execute also relies on fields such as nodeName.
        super.readArguments(args);
        if (args.isSet(messages[4])) {
            itemFilter = args.getValue(messages[5]);
        }
        if (args.isSet(messages[3])) {
            logType = args.getValue(messages[2]);
        }
    }


    /**
     * The scenario's id results are not used; only the final status matters here.
     */
    @Override
    public void onResults(Map< Long, Long> validIds) {
        // nothing to be done
    }


    @Override
    public void onStep(int step) {
        // nothing to be done
    }


    @Override
    public void onStatusChange(int status) {
        // Only status 36 counts as success; any other status is logged as an error and recorded as
        // error 233.
        switch (status) {
        case 36:
            ToolLog.info(messages[0]);
            result.setSuccess(true);
            break;
        default:
            ToolLog.error(messages[1]);
            result.setSuccess(false);
            result.setErrorCode(233);
        }
        // Set last, so the result fields are written before the volatile write that the polling
        // thread in execute waits for.
        finished = true;
    }


    @Override
    protected String getName() {
        return messages[16];
    }

}
