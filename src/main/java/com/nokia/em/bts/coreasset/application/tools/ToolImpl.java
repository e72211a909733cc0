/*
 * Runs one operation against one or many targets on parallel worker threads, retries targets that
 * fail, counts the outcomes and writes a summary report. execute first calls configure, then takes
 * a single target from the context or a list from loadTargets, and keeps dispatching targets until
 * totalCount reaches zero. Each worker thread reuses an idle ToolBase from the shared tools pool
 * or asks the subclass for a new one through createTool, then reports under countLock through
 * handleResult. The dispatch loop and the workers share activeThreads, totalCount, the outcome
 * counters and exitCode, guarded by threadLock and countLock. Once every worker has ended, timing
 * and counter tables plus the subclass summary go to a timestamped file under the output
 * directory.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.TableBuilder;
import com.nokia.em.bts.coreasset.application.util.TimeFormat;
import com.nokia.em.poseidon.util.ToolArguments;
import com.nokia.em.poseidon.util.PropertiesLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * subclasses supply the worker factory, the result handler and the names and suffixes used in log
 * lines, the report and the returned result.
 */
public abstract class ToolImpl {

    protected static final String resourceKeyA;
    protected static final String resourceKeyB;
    protected static final String resourceKeyC;
    protected static final String resourceKeyD;
    private static final String emptyPrefix = "";
    private static final String emptySuffix = "";
    protected static final String resourceKeyG;
    protected static final String resourceKeyH;
    protected static final String resourceKeyI;
    protected static final String resourceKeyJ;
    protected static final String resourceKeyK;
    protected static final String resourceKeyL;
    protected static final String resourceKeyM;
    protected static final String resourceKeyN;
    protected static final String resourceKeyO;
    protected static final String resourceKeyP;
    protected static final String resourceKeyQ;
    protected static final String resourceKeyR;
    private static final String resourceKeyS;
    private static final String resourceKeyT;
    protected static final String resourceKeyU;
    protected int pendingCount = 0;
    /**
     * counts workers that have been started and have not yet reached the end of run; it rises
     * under threadLock before each start and falls under threadLock as the worker finishes.
     */
    protected volatile int activeThreads = 0;
    /**
     * counts targets not yet finished; a worker lowers it only once its target's attempts reach
     * maxRetries, and the dispatch loop in execute runs until it is zero.
     */
    protected volatile int totalCount = 0;
    /**
     * size of the target list when execute began; the counters table and capToTotal use it because
     * totalCount shrinks as targets finish.
     */
    protected int initialTotal;
    /**
     * upper bound on workers running at once; defaults to 10 and configure can replace it.
     */
    protected int maxConcurrency = 10;
    /**
     * successCount, failureCount and skipCount are raised inside countLock by the workers and read
     * when the report is built.
     */
    protected int successCount = 0;
    protected int failureCount = 0;
    protected int skipCount = 0;
    protected Date startTime;
    protected Date endTime;
    protected static final String lineSeparator;
    protected static final String fileSeparator;
    protected static final String tabSeparator = "\t";
    private static final String resourceKeyUpperI;
    protected static final String resourceKeyUpperJ;
    protected static final String resourceKeyUpperK;
    protected static final String resourceKeyUpperL;
    /**
     * divisor that turns Runtime.totalMemory bytes into megabytes for the debug log, 1024 * 1024.
     */
    private static final long megabyte = 1048576L;
    /**
     * builds the timestamp part of report file names; its pattern is stringTable[45], so it is
     * created last in the static block.
     */
    protected static final SimpleDateFormat timestampFormat;
    protected boolean cancelled = false;
    protected int timeoutMillis = 60000;
    protected String basePath = null;
    /**
     * pool of worker instances kept across targets; every access synchronizes on the list itself,
     * and it only grows when no idle tool is found.
     */
    protected List<ToolBase> tools = new ArrayList<>();
    /**
     * attempts allowed per target; a worker that records a final outcome sets the target's
     * attempts to this value so it is neither dispatched again nor left unfinished.
     */
    int maxRetries = 3;
    /**
     * starts at 0, becomes 3 when no target source is given, and otherwise takes values through
     * capToTotal.
     */
    int exitCode = 0;
    /**
     * threadLock guards activeThreads and countLock guards the outcome counters and totalCount;
     * both are notified after each change.
     */
    Object threadLock = new Object();
    Object countLock = new Object();
    /**
     * set by configure; when true, execute skips the banner and the closing subject line.
     */
    private boolean silentMode = false;
    private static final String[] stringTable;

    static {
        // the keys and the table are filled once at class load; stringTable must be complete
        // before timestampFormat reads index 45 at the end of the block.
        resourceKeyK = decode("");
        resourceKeyJ = decode("");
        resourceKeyI = decode("");
        resourceKeyU = decode("");
        resourceKeyN = decode("");
        resourceKeyR = decode("");
        resourceKeyT = decode("");
        resourceKeyUpperI = decode("");
        resourceKeyO = decode("");
        resourceKeyG = decode("");
        resourceKeyUpperK = decode("");
        resourceKeyUpperJ = decode("");
        resourceKeyA = decode("");
        resourceKeyS = decode("");
        resourceKeyM = decode("");
        resourceKeyB = decode("");
        resourceKeyD = decode("");
        resourceKeyC = decode("");
        resourceKeyL = decode("");
        resourceKeyQ = decode("");
        resourceKeyUpperL = decode("");
        resourceKeyH = decode("");
        resourceKeyP = decode("");
        stringTable = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("") };
        // both separators are looked up in the system properties, falling back to the given
        // default when the property is absent.
        lineSeparator = System.getProperties().getProperty(decode(""), "");
        fileSeparator = System.getProperties().getProperty(decode(""), "");
        timestampFormat = new SimpleDateFormat(stringTable[45]);
    }

    // the string constants are stored XOR-masked and unmasked once at class load
    private static String decode(String encoded) {
        // the mask for each character depends on its position modulo 5, so the five masks repeat;
        // position 7 gives 7 % 5 = 2 and is XORed with 30. The result is interned, so equal
        // strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
            case 0:
                mask = 94;
                break;
            case 1:
                mask = 63;
                break;
            case 2:
                mask = 30;
                break;
            case 3:
                mask = 92;
                break;
            default:
                mask = 25;
                break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * configure overwrites basePath at the start of execute, so this value only lasts until the
     * first run.
     */
    public ToolImpl(String basePath) {
        this.basePath = basePath;
    }

    /**
     * used in the startup banner and in buildSubject.
     */
    public abstract String getName();

    /**
     * returned by loadVersion when the version resource can't be read.
     */
    public abstract String getDescription();

    /**
     * inserted into every report file name after the identifier.
     */
    public abstract String getFileSuffix();

    /**
     * appended as the last section of the report.
     */
    public abstract String getSummary();

    public abstract String getResultName();

    /**
     * called under the tools lock only when no idle tool exists; the new tool is added to the pool
     * and marked busy before the lock is left.
     */
    protected abstract ToolBase createTool();

    /**
     * called by a worker inside countLock once for each outcome the worker records, so
     * implementations run one at a time.
     */
    protected abstract void handleResult(OperationResult result);

    /**
     * the first option wins: it yields one target with empty user and password. Otherwise the
     * second option names a target file. A read failure is logged and gives an empty list with
     * exitCode unchanged; with neither option exitCode becomes 3. An empty list makes execute skip
     * dispatch and report at once.
     */
    protected List<ToolRequest> loadTargets(ToolArguments arguments) {
        String localFile = arguments.getValue(stringTable[3]);
        String localString = arguments.getValue(stringTable[4]);

        if (localFile != null) {
            ArrayList<ToolRequest> localList = new ArrayList<>();
            ToolRequest localBts = new ToolRequest(localFile, "", "");
            localList.add(localBts);
            return localList;
        }

        if (localString != null) {
            try {
                return readTargetFile(localString);
            } catch (Exception localException) {
                ToolLog.error(new StringBuilder(stringTable[0]).append(localString).append(stringTable[1])
                        .append(localException.getMessage()).toString(), localException);
            }
        } else {
            ToolLog.error(stringTable[2]);
            exitCode = 3;
        }
        return new ArrayList<>();
    }

    protected void configure(ToolArguments args) {

        // re-resolved on every call, so a run without the directory option writes relative to the
        // working directory.
        basePath = ToolImpl.resolveBasePath(args);
        String localThreads = args.getValue(stringTable[13]);
        if (localThreads != null) {
            // Integer.parseInt throws NumberFormatException on text that is not a number, and that
            // exception leaves execute before any target is started.
            maxConcurrency = Integer.parseInt(localThreads);
        }
        String localRetries = args.getValue(stringTable[11]);
        if (localRetries != null) {
            maxRetries = Integer.parseInt(localRetries);
        }
        silentMode = args.isSet(stringTable[12]);

    }

    public static String resolveBasePath(ToolArguments args) {
        return resolveDirectory(args, false);
    }

    /**
     * returns null unless the directory option is present. After trimming, mkdirs is tried; it
     * returns false when the directory already exists, hence the exists check. If neither holds
     * the result is null, and an error is logged only when create is true.
     */
    public static String resolveDirectory(ToolArguments args, boolean create) {
        String localBasePath = null;
        if (args.getValue(stringTable[35]) != null) {
            localBasePath = args.getValue(stringTable[36]);
            while (localBasePath.length() > 0 && localBasePath.startsWith(emptySuffix)) {
                localBasePath = localBasePath.substring(1);
            }
            while (localBasePath.length() > 0 && localBasePath.endsWith(emptyPrefix)) {
                localBasePath = localBasePath.substring(0, localBasePath.length() - 1);
            }
            if (localBasePath.length() > 0) {
                if (!new File(localBasePath).mkdirs() && !new File(localBasePath).exists()) {
                    if (create) {
                        ToolLog.error(new StringBuilder(stringTable[37]).append(localBasePath)
                                .toString());
                    }
                    localBasePath = null;
                }
            } else {
                localBasePath = null;
            }
        }
        return localBasePath;
    }

    private String loadVersion() {
        try {
            // any failure, including a missing resource or property, falls back to getDescription,
            // so the banner always gets some text.
            PropertiesLoader localVersionInfo = PropertiesLoader.getInstance();
            localVersionInfo.load(new BufferedInputStream(ToolImpl.class.getResourceAsStream(stringTable[43])));
            return localVersionInfo.getProperty(stringTable[44]).toString();
        } catch (Exception localException) {
            return getDescription();
        }
    }

    public OperationResult execute(ToolContext context, ToolArguments arguments) {

        configure(arguments);

        if (!silentMode)
            ToolLog.info(new StringBuilder(String.valueOf(getName())).append(stringTable[29]).append(loadVersion())
                    .toString());

        List<ToolRequest> localList = new ArrayList<>();
        // a non-null context means one target built from its address and credentials; otherwise
        // targets come from the arguments.
        boolean isSingleTarget = (context != null);
        if (isSingleTarget) {
            ToolRequest localBts = new ToolRequest(context.getAddress(),
                    context.getUser(),
                    context.getPassword());
            localList.add(localBts);
        } else {
            localList = loadTargets(arguments);
        }
        totalCount = localList.size();
        initialTotal = totalCount;
        startTime = new Date();

        // each pass walks the whole list; targets that ended without a final outcome keep attempts
        // below maxRetries and are dispatched again on a later pass.
        while (totalCount > 0) {
            for (ToolRequest localBts : localList) {
                // the wait below polls once a second while running workers reach maxConcurrency or
                // every remaining target already has a worker; with a limit of 10 and 10 active it
                // waits, and with 3 targets left and 3 active it waits too.
                int attempts = 0;
                // wait while all worker slots are taken
                while ((totalCount > 0) && ((activeThreads > maxConcurrency - 1)
                        || (activeThreads == totalCount))) {
                    attempts++;
                    try {
                        // on every 60th poll, roughly once a minute of waiting, it logs the counts
                        // and the node names held by the pooled tools.
                        if (attempts % 60 == 0) {
                            Logger.getLogger(this.getClass())
                                    .debug(new StringBuilder(stringTable[26]).append(attempts)
                                            .append(stringTable[25]).append(stringTable[20])
                                            .append(totalCount).append(stringTable[17])
                                            .append(activeThreads).toString());
                            synchronized (tools) {
                                List<String> nodesNames = tools.stream().map(tool -> tool.getNodeName())
                                        .collect(Collectors.toList());
                                Logger.getLogger(this.getClass())
                                        .debug(tools.size() + stringTable[18] + nodesNames
                                                .toString());
                            }
                        }
                        Thread.sleep(1000);
                    } catch (Exception ignore) {
                    }
                }
                // skips finished targets, targets with a running worker and null entries, so one
                // target never has two workers at once.
                if ((null == localBts) || (localBts.getAttempts() >= maxRetries) || localBts.isRunning()) {
                    continue;
                }
                Logger.getLogger(this.getClass())
                        .debug(new StringBuilder(stringTable[24]).append(totalCount)
                                .append(stringTable[19]).append(activeThreads)
                                .append(stringTable[28]).append(localBts.getNodeId())
                                .toString());
                // for example 268435456 bytes / 1048576 logs 256.
                Logger.getLogger(this.getClass())
                        .debug(new StringBuilder(stringTable[22])
                                .append(Runtime.getRuntime().totalMemory() / megabyte)
                                .append(stringTable[27]).toString());
                // raised before the thread starts so the next wait check already counts this
                // worker.
                synchronized (threadLock) {
                    activeThreads++;
                    threadLock.notifyAll();
                }
                localBts.setRunning(true);
                // the attempt is counted at dispatch, so the checks against maxRetries in the
                // worker include the current try.
                localBts.setAttempts(localBts.getAttempts() + 1);

                new Thread() {

                    @Override
                    public void run() {
                        // the loop keeps the last idle tool it meets; marking it busy while still
                        // holding the lock stops another worker taking the same tool.
                        ToolBase tool = null;
                        String nodeId = localBts.getNodeId();
                        try {

                            synchronized (tools) {
                                for (ToolBase localTool : tools) {
                                    if (!localTool.isBusy()) {
                                        tool = localTool;
                                    }
                                }
                                if (tool == null) {
                                    tool = createTool();
                                    tools.add(tool);
                                    tool.setBusy(true);
                                } else {
                                    tool.setBusy(true);
                                }
                            }
                            Logger.getLogger(this.getClass())
                                    .debug(new StringBuilder(messageTable[1])
                                            .append(localBts.getNodeId()).toString());
                            tool.setNodeName(localBts.getNodeId());

                            OperationResult result = tool.execute(context, localBts, arguments);
                            Logger.getLogger(this.getClass())
                                    .debug(new StringBuilder(messageTable[2])
                                            .append(localBts.getNodeId()).toString());

                            // the tool is returned to the pool before the result is counted, so a
                            // waiting worker can reuse it at once.
                            tool.setBusy(false);
                            tool.release();

                            // the workers count and hand on their results one at a time
                            synchronized (countLock) {
                                // success needs both isSuccess and isCompleted. With maxRetries 3,
                                // a completed but unsuccessful first try records nothing and is
                                // retried; a result that is not completed counts as a failure at
                                // once. On the last try skipped results count as skips and results
                                // that are not completed as failures, and every one is passed on.
                                if (!result.isSuccess() || !result.isCompleted()) {
                                    if (localBts.getAttempts() >= maxRetries) {
                                        if (result.isSkipped()) {
                                            skipCount++;
                                        } else if (!result.isCompleted()) {
                                            failureCount++;
                                        }
                                        applyResult(result);
                                    } else if (!result.isCompleted()) {
                                        localBts.setAttempts(maxRetries);
                                        failureCount++;
                                        applyResult(result);
                                    }
                                } else {
                                    localBts.setAttempts(maxRetries);
                                    successCount++;
                                    applyResult(result);

                                }
                            }

                        } catch (Exception localException) {
                            // an exception records no counter; if attempts are used up, the target
                            // lands in the remainder column of the report and exitCode becomes
                            // capToTotal(7).
                            tool.setBusy(false);
                            tool.releaseContext(context, true);
                            tool.release();

                            ToolLog
                                    .error(new StringBuilder(messageTable[0]).append(nodeId)
                                            .toString(), localException);
                            if (localBts.getAttempts() >= maxRetries) {
                                exitCode = capToTotal(7);
                            }
                        }

                        // runs after both the normal and the exception path, so each worker lowers
                        // activeThreads exactly once.
                        synchronized (threadLock) {
                            activeThreads--;
                            threadLock.notifyAll();
                        }
                        localBts.setRunning(false);
                        // only targets with attempts used up leave totalCount; the rest stay
                        // counted and are dispatched again by a later pass.
                        if (localBts.getAttempts() >= maxRetries) {
                            synchronized (countLock) {
                                totalCount--;
                                countLock.notifyAll();
                            }
                        }
                    }

                    private void applyResult(OperationResult result) {
                        // a nonzero error code from any recorded result replaces exitCode, so the
                        // last such result wins.
                        handleResult(result);
                        if (result.getErrorCode() != 0) {
                            exitCode = capToTotal(result.getErrorCode());
                        }
                    }

                    // three log prefixes read by index 0 to 2 in run.
                    private static final String[] messageTable = { decodeMessage(""), decodeMessage(""),
                            decodeMessage("") };

                    // the messages are stored XOR-masked and unmasked once at class load
                    private static String decodeMessage(String encoded) {
                        // same scheme as decode but with other masks; position 6 gives 6 % 5 = 1
                        // and mask 32.
                        char[] chars = encoded.toCharArray();
                        for (int index = 0; index < chars.length; index++) {
                            int mask;
                            switch (index % 5) {
                            case 0:
                                mask = 67;
                                break;
                            case 1:
                                mask = 32;
                                break;
                            case 2:
                                mask = 105;
                                break;
                            case 3:
                                mask = 18;
                                break;
                            default:
                                mask = 81;
                                break;
                            }
                            chars[index] = (char) (chars[index] ^ mask);
                        }
                        return new String(chars).intern();
                    }
                }.start();
            }
        }
        // the dispatch loop can end while the last workers are still reporting, so execute polls
        // until activeThreads is zero before reading the counters.
        while (activeThreads > 0) {
            try {
                Thread.sleep(1000);
            } catch (Exception ignore) {
            }
        }
        try {
            Thread.sleep(2000);
        } catch (Exception ignore) {
        }

        endTime = new Date();
        // sections are target line, timings, counters and subclass summary, each followed by a
        // blank line except the last.
        StringBuilder localSummary = new StringBuilder();
        localSummary.append(buildTargetLine(isSingleTarget, arguments.getValue(stringTable[21]), localList)
                + lineSeparator + lineSeparator);
        localSummary.append(buildTimings() + lineSeparator + lineSeparator);
        localSummary.append(buildCounters() + lineSeparator + lineSeparator);
        localSummary.append(getSummary());
        // a single-target run puts the node id into the report file name.
        String localFile = isSingleTarget ? localList.get(0).getNodeId() + emptyPrefix : emptyPrefix;

        // this option suppresses the report file; the result and the closing log line are still
        // produced.
        if (!arguments.isSet(stringTable[23])) {
            writeReport(localFile, localSummary.toString());
        }
        if (!silentMode) {
            ToolLog.info(buildSubject());

        }
        // exitCode here includes codes set by workers through applyResult and capToTotal.
        return new BatchOperationResult(getResultName(), exitCode);
    }

    private int capToTotal(int code) {
        // with more than one target every error code collapses to 1: initialTotal 5 and code 7
        // give 1, while initialTotal 1 keeps 7.
        return initialTotal > 1 ? 1 : code;
    }

    private String buildSubject() {
        // the exit code is appended only when it is nonzero.
        return getName() + stringTable[39]
                + (exitCode == 0 ? emptyPrefix : new StringBuilder(stringTable[38]).append(exitCode).toString());
    }

    private String buildTargetLine(boolean isSingleTarget, String targetId, List<ToolRequest> targets) {
        // a batch run with the target-id argument shows that id; otherwise the first target's node
        // id is shown, or a fixed text when the list is empty.
        return !isSingleTarget && (targetId != null) ? new StringBuilder(stringTable[42]).append(targetId).toString()
                : (targets.size() > 0 ? (new StringBuilder(stringTable[41])).append(targets.get(0).getNodeId()).toString() : stringTable[40]);
    }

    private String buildCounters() {
        TableBuilder localTable = new TableBuilder(false);
        localTable.addRow("", stringTable[30], stringTable[34], stringTable[33],
                stringTable[32], stringTable[31]);
        // the last column is what no counter covers, such as targets ended by an exception: 10
        // targets with 6 successes, 2 failures and 1 skip give 1.
        localTable.addRow("", String.valueOf(initialTotal), String.valueOf(successCount), String
                .valueOf(skipCount), String.valueOf(failureCount), String
                .valueOf((initialTotal - successCount - failureCount - skipCount)));
        return localTable.toString();
    }

    private String buildTimings() {
        TableBuilder localTable = new TableBuilder(false);
        localTable.addRow("", stringTable[6], stringTable[7], stringTable[5]);
        localTable.addRow("", TimeFormat.formatDate(startTime), TimeFormat.formatDate(endTime), TimeFormat
                .formatDuration(endTime.getTime() - startTime.getTime()));
        return localTable.toString();
    }

    private void writeReport(String identifier, String content) {
        BufferedWriter localWriter = null;
        try {
            String localOutputDirectory = getOutputDir();
            // the directory is created on demand; the file name is directory, identifier, suffix,
            // a separator text, the current timestamp and an ending, written as UTF-8 over any
            // existing file.
            if ((localOutputDirectory.length() == 0) || new File(localOutputDirectory)
                    .exists() || new File(localOutputDirectory).mkdirs()) {
                File localOutputFile = new File(localOutputDirectory + identifier + getFileSuffix()
                        + stringTable[15] + timestampFormat.format(new Date()) + stringTable[16]);
                localWriter = new BufferedWriter(new FileWriter(localOutputFile, StandardCharsets.UTF_8, false));
                localWriter.write(content);
            }
        } catch (Exception localException) {
            // write errors are logged and not thrown, so a failed report does not change the
            // returned result; the writer is closed in finally on every path.
            ToolLog.error(stringTable[14], localException);
        } finally {
            try {
                if (null != localWriter) {
                    localWriter.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    protected String getOutputDir() {
        // basePath gets a trailing separator so file names can be appended directly.
        return (this.basePath != null) ? (this.basePath + fileSeparator) : emptyPrefix;
    }

    protected String describeResult(OperationResult result) {
        // order matters: a successful result keeps its own message even if it is also flagged
        // skipped, and a result not completed is described as such before the skipped check.
        String localDescription = stringTable[10];
        if (result.isSuccess()) {
            localDescription = result.getMessage();
        } else if (!result.isCompleted()) {
            localDescription = stringTable[9];
        } else if (result.isSkipped()) {
            localDescription = stringTable[8];
        }
        return localDescription;
    }

    private List<ToolRequest> readTargetFile(String fileName) throws IOException {
        ArrayList<ToolRequest> localList = new ArrayList<>();
        // the IOException from opening or reading propagates to loadTargets, which logs it and
        // returns an empty list.
        try (BufferedReader localReader = new BufferedReader(new FileReader(fileName))) {
            for (String line = localReader.readLine(); line != null; line = localReader
                    .readLine()) {
                line = line.trim();
                if ((line.length() > 0) && !line.startsWith(emptyPrefix)) {
                    String user = emptyPrefix;
                    String password = emptyPrefix;
                    // StringTokenizer skips repeated spaces; the first token is the node id, the
                    // second and third are optional user and password, and further tokens are
                    // ignored.
                    StringTokenizer localTokenizer = new StringTokenizer(line, " ");
                    String nodeId = localTokenizer.nextToken();
                    if (localTokenizer.hasMoreElements()) {
                        user = localTokenizer.nextToken();
                    }
                    if (localTokenizer.hasMoreElements()) {
                        password = localTokenizer.nextToken();
                    }
                    localList.add(new ToolRequest(nodeId, user, password));
                }
            }
        }
        return localList;
    }

    /**
     * applies the same trimming and filtering as readTargetFile but returns whole lines without
     * splitting them.
     */
    public static List<String> readLines(String fileName) throws IOException {
        ArrayList<String> localList = new ArrayList<>();
        try (BufferedReader localReader = new BufferedReader(new FileReader(fileName))) {
            for (String line = localReader.readLine(); line != null; line = localReader
                    .readLine()) {
                line = line.trim();
                if ((line.length() > 0) && !line.startsWith(emptyPrefix)) {
                    localList.add(line);
                }
            }
        }
        return localList;
    }

    /**
     * unlike writeReport, this writes with the platform default charset and lets an IOException
     * reach the caller; an existing file is overwritten.
     */
    protected void writeFile(String fileName, String contents) throws IOException {
        String localOutputDirectory = getOutputDir();
        if ((localOutputDirectory.length() == 0) || new File(localOutputDirectory).exists()
                || new File(localOutputDirectory).mkdirs()) {
            try (BufferedWriter localWriter = new BufferedWriter(new FileWriter(new File(
                    localOutputDirectory + fileName), false))) {
                localWriter.write(contents);
            }
        }
    }

}
