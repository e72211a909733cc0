/*
 * Stand-in for the scenario runner of the BTS (part of the simulated BTS, see BtsConnection): each scenario answers
 * from the simulated BTS's state and from the request.
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.message.TiltStatusMessage;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.TiltListenerAdapter;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RunnerListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;

public class ScenarioRunner implements ScenarioHandle {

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
