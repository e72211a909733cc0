/*
 * Tilts base-station antenna units to requested angles. Unit ids or names and an angle list are
 * parsed from the tool arguments into TiltRange pairs; a context is reused or created, the site
 * configuration is loaded and each matching unit is tilted in turn. Each tilt runs on a worker
 * thread in two phases: it first waits for the scenario's done or error callback, then for a
 * matching tilt status notification. The fields awaitingTilt and tiltSucceeded are shared by the
 * calling thread, the worker and both listener classes, and reset clears them. Outcomes become a
 * FeedbackResult with error codes 3, 96, 95 or 94, and after full success a delta SCF may be
 * applied.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.raml.runtime.deltascf.DeltaScfRunner;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.message.TiltStatusMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.TiltListenerAdapter;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.NotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tilts one or more antennas to the same or different tilt angles.
 */
public class SetTiltSingle extends BaseTiltSingle {
    /**
     * Created in execute for the current connection; the worker thread starts tilts through it and
     * retrieveFile receives it afterwards.
     */
    ScenarioRunner scenario;
    /**
     * True while a tilt status report is still expected; set at the start of each tiltAndWait and
     * cleared by TiltStateListener on a matching report or by TiltListener.onTiltError.
     */
    boolean awaitingTilt = false;
    /**
     * Result of the current tilt: set true at the start of tiltAndWait and only ever lowered by
     * the worker, the listeners or an interrupted join.
     */
    boolean tiltSucceeded = false;
    /**
     * Message and argument-key strings, filled once by the static block and read by index
     * throughout execute, parseRanges and getName.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // Each character is XORed with a mask chosen by its position modulo 5, so positions 0 to 4
        // use 10, 92, 53, 118 and 12, and position 5 uses 10 again.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // The length check keeps the do-while from touching chars[0] on a zero-length entry.
            if (chars.length > 0) do {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 92;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    /**
     * Resets internal status flags.
     */
    @Override
    protected void reset() {
        // Base state is cleared first, then the two per-tilt flags owned by this class.
        super.reset();
        awaitingTilt = false;
        tiltSucceeded = false;
    }

    @Override
    public OperationResult execute(ToolContext context, ToolRequest req,
            ToolArguments args) {
        readArguments(args);
        String user = req.getUser();
        String password = req.getPassword();
        Map parameters = getConnectionParameters(args);
        FeedbackResult result = new FeedbackResult(nodeName);
        List<TiltRange> tiltRanges;
        // Any exception thrown while parsing, such as a non-numeric id or angle, becomes error
        // code 3; a null return from parseRanges also yields code 3, but with a different message.
        try {
            tiltRanges = parseRanges(args);
        } catch (Exception e) {
            ToolLog.error(STRINGS[19], e);
            result.setSuccess(false);
            result.setMessage(STRINGS[18]);
            result.setErrorCode(3);
            return result;
        }
        if (tiltRanges == null) {
            result.setSuccess(false);
            result.setMessage(STRINGS[12]);
            result.setErrorCode(3);
            return result;
        }

        // Records ownership: releaseContext receives this flag on every return path below, so a
        // context passed in by the caller is treated differently from one created here.
        boolean createdContext = false;
        if (context == null) {
            context = createContext(nodeName, user, password, parameters);
            createdContext = true;
        }
        if (!context.isConnected()) {
            setConnectionFailure(result, context);
            this.releaseContext(context, createdContext);
            return result;
        }
        BtsConnection conn = context.getConnection();
        // The site configuration is cached on the context, so a shared context loads it only once.
        SiteConfig config = context.getSiteConfig();
        if (config == null) {
            config = loadSiteConfig(context);
            context.setSiteConfig(config);
        }
        result.setSiteInfo(getSiteInfo(config));
        if (config == null) {
            ToolLog.error(new StringBuilder(STRINGS[16]).append(this.nodeName).toString());
            result.setSuccess(false);
            result.setMessage(STRINGS[13]);
            result.setErrorCode(96);
        } else {
            this.scenario = new ScenarioRunner(conn);
            // total counts every range, attempted only those whose unit exists in the required
            // status, and succeeded only those whose tilt returned true. Example: three ranges,
            // one unknown unit, two tilted, one of which fails gives total 3, attempted 2,
            // succeeded 1, and therefore error 94.
            int total = 0;
            int succeeded = 0;
            int attempted = 0;
            for (TiltRange next : tiltRanges) {
                ++total;
                // An unknown unit, or a unit whose status does not match the required string, is
                // logged and skipped but still counts toward total, so the run can only end
                // partially.
                AntennaUnit antennaById = findAntennaUnit(config, next);
                if (antennaById == null) {
                    ToolLog.error(String.valueOf(STRINGS[6]) + next.getRangeId() + STRINGS[14] + this.nodeName);
                } else if (!antennaById.getStatus().equalsIgnoreCase(STRINGS[15])) {
                    ToolLog.error(String.valueOf(STRINGS[17]) + next.getRangeId() + STRINGS[11] + this.nodeName);
                } else {
                    attempted++;
                    // Only the range's minimum angle is used as the target; tilts run one after
                    // another because tiltAndWait blocks until its worker thread has ended.
                    if (this.tiltAndWait(antennaById, next.getMinAngle(), conn)) {
                        ++succeeded;
                    }
                }
            }
            // The checks are ordered: nothing attempted gives 95, any shortfall gives 94, and only
            // full success reaches the SCF step.
            if (attempted == 0) {
                ToolLog.error(STRINGS[9]);
                result.setSuccess(false);
                result.setMessage(STRINGS[10]);
                result.setErrorCode(95);
            } else if (total != succeeded) {
                result.setSuccess(false);
                result.setMessage(String.valueOf(succeeded) + "" + total + STRINGS[20]);
                result.setErrorCode(94);
            } else {
                result.setMessage(String.valueOf(succeeded) + "" + total + STRINGS[8]);
                // The delta SCF is applied only when every tilt succeeded and the BTS version
                // supports it; a non-zero error code from apply overrides the success result.
                if (DeltaScfRunner.isSupported(context.getBtsVersion())) {
                    File scfFile = this.retrieveFile(context, this.scenario);
                    FeedbackResult applyFeedback = new DeltaScfRunner(context, scfFile).apply(STRINGS[7]);
                    if (applyFeedback.getErrorCode() != 0) {
                        result.setSuccess(false);
                        result.setErrorCode(applyFeedback.getErrorCode());
                        result.setMessage(applyFeedback.getMessage());
                    }
                }
            }
        }
        this.releaseContext(context, createdContext);
        return result;
    }

    /**
     * Parses ranges into several TiltRange objects.
     * @param args - args to get key value arguments.
     * @return List<TiltRange>. It can be null if there is no sufficient information from args.
     */
    private List<TiltRange> parseRanges(ToolArguments args) {
        // Unit ids take precedence over names: when both keys are present, setNumericIds receives
        // true and the id list is used.
        String unitIds = "";
        String unitNames = "";
        String tiltAngleValue = "";

        unitIds = args.getValue(STRINGS[1]);
        unitNames = args.getValue(STRINGS[2]);
        tiltAngleValue = args.getValue(STRINGS[5]);

        if (unitIds == null && unitNames == null) {
            ToolLog.error(STRINGS[3]);
            return null;
        }

        // numericIds, set through this call, decides below which list is tokenized and whether
        // each token is checked as an integer.
        setNumericIds(unitIds != null);

        if (tiltAngleValue == null) {
            ToolLog.error(STRINGS[4]);
            return null;
        }

        List<TiltRange> tiltRanges = new ArrayList<TiltRange>();
        StringTokenizer ranges = new StringTokenizer((numericIds == true ? unitIds : unitNames), "");
        StringTokenizer tiltAngles = new StringTokenizer(tiltAngleValue, "");

        // Ids and angles are paired by position, so the counts must match; for example, two ids
        // and three angles return null.
        if (ranges.countTokens() != tiltAngles.countTokens()) {
            ToolLog.error(STRINGS[0]);
            return null;
        }

        // The loop is driven by the angle tokens; because the counts are equal, the range
        // tokenizer never runs out.
        while (tiltAngles.hasMoreTokens()) {
            String rangeId = ranges.nextToken();

            if (numericIds == true) {
                // A NumberFormatException thrown here propagates to the catch in execute, which
                // reports error code 3.
                Integer.valueOf(rangeId); // throws if the id is not numeric
            }

            // Float.parseFloat likewise throws on a non-numeric angle, which is handled the same
            // way.
            TiltRange range = new TiltRange(rangeId, Float.parseFloat(tiltAngles.nextToken()));
            tiltRanges.add(range);
        }

        return tiltRanges;
    }

    /**
     * Sends tilt start request from scenario and wait for the tilt complete or tilt fail notification from BTS.
     * @param unit - antenna unit to be tilted
     * @param angle - tilt angle
     * @param conn - BtsConnection for starting the tilt scenario
     * @return status - true if the tilt finished without failure, timeout or tilt mismatch, false otherwise
     */
    private boolean tiltAndWait(final AntennaUnit unit, final float angle,
            final BtsConnection conn) {
        // The flags are set before the listener subscribes, so a status report that arrives early
        // and clears awaitingTilt is not overwritten afterwards.
        awaitingTilt = true;
        tiltSucceeded = true;
        // Subscribing before the tilt starts means a status report arriving at any point after the
        // start is seen.
        conn.subscribeNotification(new TiltStateListener(unit));
        // This object's monitor is what the first wait phase blocks on and what its callbacks
        // notify.
        final TiltListener listener = new TiltListener(unit);

        // create thread which controls antenna unit tilting
        Thread antennaThread = new Thread() {
            private static final String[] STRINGS;

            // decodes the string table
            static {
                // Same scheme as the outer table, with masks 70, 12, 56, 78 and 87 by position
                // modulo 5.
                String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
                String[] decoded = new String[encoded.length];
                for (int index = 0; index < encoded.length; index++) {
                    char[] chars = encoded[index].toCharArray();
                    int pos = 0;
                    if (chars.length > 0) do {
                        int mask;
                        switch (pos % 5) {
                            case 0:
                                mask = 70;
                                break;
                            case 1:
                                mask = 12;
                                break;
                            case 2:
                                mask = 56;
                                break;
                            case 3:
                                mask = 78;
                                break;
                            default:
                                mask = 87;
                                break;
                        }
                        chars[pos] = (char) (chars[pos] ^ mask);
                        pos++;
                    } while (pos < chars.length);
                    decoded[index] = new String(chars).intern();
                }
                STRINGS = decoded;
            }

            @Override
            public void run() {
                // send tilt start request and wait for completion call
                synchronized (listener) {
                    try {
                        scenario.startTilt(listener, unit.getUnitId(), 0, angle).start();
                        listener.wait();
                    } catch (Exception e) {
                        ToolLog.error(new StringBuilder(STRINGS[8]).append(SetTiltSingle.this.getUnitName(unit)).append(STRINGS[7]).append(SetTiltSingle.this.nodeName).toString(), e);
                        tiltSucceeded = false;
                    }
                }

                // This stays true after phase one unless the start threw or onTiltError ran.
                if (tiltSucceeded) { // request is received by the BTS
                    // tilting can still fail
                    synchronized (unit) {
                        try {
                            // wait for notifications, unless the tilt status has already come
                            SetTiltSingle.this.awaitTiltStatus(unit, () -> awaitingTilt,
                                    60000 + SetTiltSingle.this.tiltWaitTime + 10000);
                            // If awaitingTilt is still set here, no matching report cleared it
                            // within the limit, so the tilt is counted as failed.
                            if (awaitingTilt) { // timeout
                                ToolLog.error(new StringBuilder(STRINGS[6]).append(SetTiltSingle.this.getUnitName(unit)).append(STRINGS[1]).append(SetTiltSingle.this.nodeName).toString());
                                tiltSucceeded = false;
                            } else {
                                // A report did arrive, but a mismatch reported by hasTiltMismatch
                                // still fails the tilt, and the logged message includes
                                // getTiltState.
                                if (SetTiltSingle.this.hasTiltMismatch(unit)) {
                                    ToolLog.error(new StringBuilder(STRINGS[0]).append(SetTiltSingle.this.getUnitName(unit)).append(STRINGS[5]).append(SetTiltSingle.this.getTiltState(unit)).append(STRINGS[2]).append(SetTiltSingle.this.nodeName).toString());
                                    tiltSucceeded = false;
                                } else {
                                    ToolLog.info(new StringBuilder(STRINGS[4]).append(SetTiltSingle.this.getUnitName(unit)).append(STRINGS[10]).append(SetTiltSingle.this.nodeName).toString());
                                }
                            }
                        } catch (InterruptedException e) {
                            ToolLog.error(new StringBuilder(STRINGS[9]).append(SetTiltSingle.this.getUnitName(unit)).append(STRINGS[3]).append(SetTiltSingle.this.nodeName).toString(), e);
                            tiltSucceeded = false;
                        }
                    }
                }

                synchronized (this) { // notify waiting parent thread
                    this.notify();
                }
            }
        };

        antennaThread.start();

        // join blocks until the worker ends; if it is interrupted, the tilt counts as failed and
        // the interrupt flag is restored for callers.
        synchronized (antennaThread) {
            try {
                antennaThread.join();
            } catch (Exception e) {
                tiltSucceeded = false;
                Thread.currentThread().interrupt();
            }
        }

        // Reading the flag after join is ordered after every write the worker made, because join
        // establishes happens-before.
        return tiltSucceeded;
    }

    /**
     * Receives the scenario callbacks that end phase one of tiltAndWait; both callbacks notify
     * under this object's monitor, which the worker holds while it waits.
     */
    private final class TiltListener
    extends TiltListenerAdapter {
        private final AntennaUnit unit;
        private static final String[] STRINGS;

        // decodes the string table
        static {
            // Masks 114, 120, 51, 68 and 12 by position modulo 5.
            String[] encoded = { "", "", "", "" };
            String[] decoded = new String[encoded.length];
            for (int index = 0; index < encoded.length; index++) {
                char[] chars = encoded[index].toCharArray();
                int pos = 0;
                if (chars.length > 0) do {
                    int mask;
                    switch (pos % 5) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 120;
                            break;
                        case 2:
                            mask = 51;
                            break;
                        case 3:
                            mask = 68;
                            break;
                        default:
                            mask = 12;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ mask);
                    pos++;
                } while (pos < chars.length);
                decoded[index] = new String(chars).intern();
            }
            STRINGS = decoded;
        }

        private TiltListener(AntennaUnit unit) {
            this.unit = unit;
        }

        /**
         * Leaves both flags unchanged, so the worker goes on to phase two and waits for the status
         * report.
         */
        public void onTiltDone() {
            ToolLog.info(new StringBuilder(STRINGS[3]).append(SetTiltSingle.this.getUnitName(this.unit)).append(STRINGS[2]).append(SetTiltSingle.this.nodeName).toString());
            synchronized (this) {
                this.notify();
            }
        }

        /**
         * Clears awaitingTilt and tiltSucceeded under the same monitor the worker waits on, so
         * phase two is skipped once the worker wakes.
         */
        public void onTiltError(int cause) {
            ToolLog.error(new StringBuilder(STRINGS[1]).append(SetTiltSingle.this.getUnitName(this.unit)).append(STRINGS[0]).append(SetTiltSingle.this.nodeName).toString());
            synchronized (this) {
                tiltSucceeded = false;
                awaitingTilt = false;
                this.notify();
            }
        }
    }

    @Override
    protected String getName() {
        // The tool name is entry 21 of the outer table.
        return STRINGS[21];
    }

    /**
     * Receives every notification on the connection and ends phase two once a report names this
     * unit with the expected status.
     */
    private final class TiltStateListener implements NotificationListener {
        private final AntennaUnit unit;
        private static final String[] STRINGS;

        // decodes the string table
        static {
            // Masks 47, 74, 125, 92 and 6 by position modulo 5.
            String[] encoded = { "", "", "", "", "" };
            String[] decoded = new String[encoded.length];
            for (int index = 0; index < encoded.length; index++) {
                char[] chars = encoded[index].toCharArray();
                int pos = 0;
                if (chars.length > 0) do {
                    int mask;
                    switch (pos % 5) {
                        case 0:
                            mask = 47;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 125;
                            break;
                        case 3:
                            mask = 92;
                            break;
                        default:
                            mask = 6;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ mask);
                    pos++;
                } while (pos < chars.length);
                decoded[index] = new String(chars).intern();
            }
            STRINGS = decoded;
        }

        private TiltStateListener(AntennaUnit unit) {
            this.unit = unit;
        }

        public void btsNotificationReceived(BtsMessage msg) {
            if (msg instanceof TiltStatusMessage) {
                TiltStatusMessage tiltStatusMessage = (TiltStatusMessage) msg;
                // Only TiltStatusMessage notifications of type 10 are parsed; all others are
                // ignored.
                if (tiltStatusMessage.getMessageType() == 10) {
                    this.parseTiltReport(tiltStatusMessage);
                }
            }
        }

        /**
         * A single report must contain both a parameter whose value is this unit's id as a decimal
         * string and a status parameter with the expected value, in either order. Matching ignores
         * case, nodes without children are skipped, and the value is taken from the first child.
         */
        private void parseTiltReport(TiltStatusMessage report) {
            boolean unitMatched = false;
            boolean statusMatched = false;
            NodeList parameters = report.getParameters();
            for (int i = 0; i < parameters.getLength(); i++) {
                Node node = parameters.item(i);
                if (node.hasChildNodes()) {
                    String nodeName = node.getNodeName();
                    String rawValue = node.getFirstChild().getNodeValue();
                    if (STRINGS[4].equalsIgnoreCase(nodeName)
                            && rawValue.equalsIgnoreCase(String.valueOf(unit.getUnitId()))) {
                        unitMatched = true;
                    } else if (STRINGS[3].equalsIgnoreCase(nodeName)
                            && STRINGS[0].equalsIgnoreCase(rawValue)) {
                        statusMatched = true;
                    }
                }
            }
            // Reports for other units or with another status leave the flags untouched, so the
            // worker keeps waiting until its limit.
            if (!unitMatched || !statusMatched) {
                return;
            }
            // Sleeps 10000 ms while holding the unit's monitor, then clears awaitingTilt and wakes
            // the thread waiting on unit.
            synchronized (unit) {
                try {
                    Logger.getLogger(this.getClass()).debug(STRINGS[2]);
                    TimeUnit.MILLISECONDS.sleep(10000L);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged; the flag is still cleared and the
                    // notify still sent, so the tilt can still succeed.
                    ToolLog.error(STRINGS[1], e);
                }
                awaitingTilt = false;
                unit.notify();
            }
        }
    }

}
