/*
 * Stand-in for the scenario runner of the BTS (part of the simulated BTS, see BtsConnection): each scenario answers
 * from the simulated BTS's state and from the request.
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitor;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpMonitorEvent;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.message.TiltStatusMessage;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.TiltListenerAdapter;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.CompletionListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.ExecutionListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RunnerListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.bts.rp.master.message.AckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class ScenarioRunner implements ScenarioHandle {

    /** The BTS's message reporting its reset. */
    private static final int RESET_MESSAGE = 0x35;

    /** How long a scenario waits for an answer of the BTS, in milliseconds. */
    private static final long ANSWER_TIMEOUT = 10000;

    private final BtsConnection connection;

    public ScenarioRunner(BtsConnection connection) {
        this.connection = connection;
    }

    @Override
    public ScenarioExecution setListener(ScenarioListener listener) {
        return new ScenarioExecution(() -> {
            String reading = connection.getSiteConfig().getValue("temperature");
            if (reading == null) {
                listener.onFailure("No temperature reading");
            } else {
                listener.onSuccess(reading);
            }
        });
    }

    @Override
    public ScenarioExecution createFileRetrieval(ScenarioListener listener) {
        return new ScenarioExecution(() -> {
            try {
                File copy = File.createTempFile("scf", ".xml");
                Files.copy(connection.getSiteFile().toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onSuccess(copy.getPath());
            } catch (IOException e) {
                listener.onFailure("SCF retrieval failed: " + e.getMessage());
            }
        });
    }

    /**
     * Monitors the SFP data: delivers each sfpData element of the simulated BTS's file as an event, then finishes; a
     * stop ends the delivering. An unreadable file fails the monitoring.
     */
    @Override
    public ScenarioExecution createExecution(SfpDataMonitor monitor) {
        return new ScenarioExecution(() -> {
            NodeList sfpData;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                sfpData = factory.newDocumentBuilder().parse(connection.getSiteFile()).getElementsByTagName("sfpData");
            } catch (Exception e) {
                monitor.onFailure(1);
                return;
            }
            monitor.onMonitorStart();
            for (int i = 0; i < sfpData.getLength() && !Thread.currentThread().isInterrupted(); i++) {
                monitor.onDataReceived(new SfpMonitorEvent(sfpData.item(i)));
            }
            monitor.onFinished();
        });
    }

    @Override
    public ScenarioExecution createKeyRetrieval(ScenarioListener listener) {
        return new ScenarioExecution(() -> {
            String user = connection.getSiteConfig().getValue("ftpUser");
            if (user == null) {
                listener.onFailure("No login for file transfers");
            } else {
                listener.onSuccess(user + ":" + connection.getSiteConfig().getValue("ftpPassword"));
            }
        });
    }

    /**
     * @return the scenario that resets the BTS, warm or cold, and reports the BTS's reset message, or its refusal
     */
    public ScenarioExecution createReset(com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener listener,
            Boolean warm) {
        return new ScenarioExecution(() -> reset(listener, warm, false));
    }

    /**
     * @return the scenario that resets the BTS as {@link #createReset} does, then has it check its connectivity: if the
     *         check fails, the scenario ends without the BTS's reset message
     */
    public ScenarioExecution createCheckedReset(com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener listener,
            Boolean warm) {
        return new ScenarioExecution(() -> reset(listener, warm, true));
    }

    private void reset(com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener listener, boolean warm,
            boolean checked) {
        int operation = warm ? ResetRequest.WARM_RESET : ResetRequest.COLD_RESET;
        if (request(operation) != ResultMessage.SUCCESS) {
            listener.onRejected(operation);
        } else if (checked && request(ResetRequest.START_CHECK) != ResultMessage.SUCCESS) {
            listener.onDone();
        } else {
            listener.onMessage(RESET_MESSAGE);
        }
    }

    /**
     * Sends a reset request to the BTS.
     *
     * @return the BTS's result code, or -1 if it refused the request or gave no result
     */
    private int request(int operation) {
        int id = connection.createScenario();
        connection.sendToBTS(new ResetRequest(id, connection.getSiteConfig().getSiteId(), 0, operation));
        BtsMessage ack = connection.receiveFromBTS(id, ANSWER_TIMEOUT);
        BtsMessage result = ack instanceof AckMessage && ((AckMessage) ack).isAccepted()
                ? connection.receiveFromBTS(id, ANSWER_TIMEOUT) : null;
        connection.deleteScenario(id);
        return result instanceof ResultMessage ? ((ResultMessage) result).getResultCode() : -1;
    }

    /**
     * @return the tech log scenario: the BTS gathers its technical log (the site's value techLog; one for every phase
     *         and item) and saves it to the file when one is named, then reports its status: success if it holds a log
     *         and could save it
     */
    public ScenarioExecution createExecution(ExecutionListener listener, String file, int phase, Map<Long, Long> ids) {
        return new ScenarioExecution(() -> {
            String log = connection.getSiteConfig().getValue("techLog");
            int status = log == null ? ResultMessage.FAILURE : ResultMessage.SUCCESS;
            if (log != null && !file.isEmpty()) {
                try {
                    Files.writeString(Paths.get(file), log);
                } catch (IOException e) {
                    status = ResultMessage.FAILURE;
                }
            }
            listener.onStatusChange(status);
        });
    }

    /**
     * The BTS reads the software file in parts, reporting the progress, then activates the build the file names (its
     * name without extension); it gives up a file it can't read and a build it already runs. Without an abort it
     * reports completion 0 when the build is active, 2 when it gave up, and 1 when aborted.
     */
    @Override
    public ScenarioExecution createSoftwareUpdate(FileTransferListener transfer, CompletionListener completion,
            File file, boolean preventAutoRollback) {
        return new ScenarioExecution(() -> {
            String name = file.getName();
            String build = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            long size = file.length();
            transfer.onStart(name, size);
            try (InputStream in = Files.newInputStream(file.toPath())) {
                byte[] part = new byte[65536];
                long read = 0;
                for (int count = in.read(part); count >= 0; count = in.read(part)) {
                    if (Thread.currentThread().isInterrupted()) {
                        transfer.onAbort();
                        completion.onCompletion(1);
                        return;
                    }
                    read += count;
                    transfer.onProgress(name, size == 0 ? 1 : (float) read / size);
                }
            } catch (IOException e) {
                transfer.onFailedWithMessage(1, "Cannot read " + name);
                completion.onCompletion(2);
                return;
            }
            if (build.equals(connection.getSiteConfig().getVersion())) {
                transfer.onFailedWithMessage(2, build + " is already active");
                completion.onCompletion(2);
                return;
            }
            connection.getSiteConfig().setVersion(build);
            transfer.onDone(name);
            completion.onCompletion(0);
        });
    }

    /**
     * The BTS goes back to the software version of its stored configuration (its file).
     */
    public ScenarioExecution createRevert(CompletionListener completion) {
        return new ScenarioExecution(() -> {
            connection.getSiteConfig().setVersion(SiteConfig.read(connection.getSiteFile()).getVersion());
            completion.onCompletion(0);
        });
    }

    /**
     * @return the scenario that applies parameters (id to value) at an address of the BTS, the empty address being
     *         the BTS itself, and reports its status: 36 when applied, 28 when the BTS has no such address. The mode
     *         (how the tool chose the parameters) does not change how the simulated BTS applies them.
     */
    public ScenarioExecution createParamScenario(RunnerListener listener, String address, int mode,
            Map<Long, Long> params) {
        return new ScenarioExecution(() -> {
            SiteConfig site = connection.getSiteConfig();
            if (!address.isEmpty() && !site.getParamAddresses().contains(address)) {
                listener.onStatus(28);
                return;
            }
            params.forEach((id, value) -> site.setValue(address + "/" + id, String.valueOf(value)));
            listener.onStatus(36);
        });
    }

    /**
     * @return the scenario that reports the status of an address, applying no parameters
     */
    public ScenarioExecution createScenario(RunnerListener listener, String address) {
        return createParamScenario(listener, address, 1, Collections.emptyMap());
    }

    /**
     * @return the scenario that sets a log data level (a parameter of the site) on the BTS and reports the level
     *         the BTS then holds
     */
    public ScenarioExecution createDataLevelScenario(ScenarioListener listener, String key, String value) {
        return new ScenarioExecution(() -> {
            connection.getSiteConfig().setValue(key, value);
            listener.onSuccess(connection.getSiteConfig().getValue(key));
        });
    }

    /**
     * @return the scenario that tilts a unit to an angle; the simulated BTS's units have one subunit
     */
    public ScenarioExecution startTilt(TiltListenerAdapter listener, int unitId, int subunit, float angle) {
        return setTiltRange(listener, unitId, angle, angle);
    }

    /**
     * @return the scenario that asks a unit's tilt to lie in a range: the BTS moves the unit into the range,
     *         acknowledges, then notifies the unit's tilt status. A unit the BTS does not have fails with cause 1.
     */
    public ScenarioExecution setTiltRange(TiltListenerAdapter listener, int unitId, float minAngle, float maxAngle) {
        return new ScenarioExecution(() -> {
            for (AntennaUnit unit : connection.getSiteConfig().getAntennaUnits()) {
                if (unit.getUnitId() == unitId) {
                    float tilt = Math.max(minAngle, Math.min(maxAngle, Float.parseFloat(unit.getValue("tilt"))));
                    unit.setValue("minTilt", String.valueOf(minAngle));
                    unit.setValue("maxTilt", String.valueOf(maxAngle));
                    unit.setValue("tilt", String.valueOf(tilt));
                    listener.onTiltDone();
                    connection.notifyListeners(new TiltStatusMessage(TiltStatusMessage.TILT_STATUS,
                            Map.of("unitId", String.valueOf(unitId), "status", "completed")));
                    return;
                }
            }
            listener.onTiltError(1);
        });
    }
}
