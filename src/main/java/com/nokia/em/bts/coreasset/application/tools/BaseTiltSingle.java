package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;

import java.util.function.BooleanSupplier;

/**
 * What the tilt tools share: the time a tilt may take, how units are named, finding a unit and telling its tilt.
 */
public abstract class BaseTiltSingle extends ToolBase {

    /** How long a tilt may take beyond the tools' own margins, in milliseconds. */
    protected long tiltWaitTime;

    /** Whether the units are named by their numeric ids, else by their names. */
    protected boolean numericIds;

    protected void setNumericIds(boolean numericIds) {
        this.numericIds = numericIds;
    }

    /**
     * @return the antenna unit of the site that the range names, or null if the site has none
     */
    protected AntennaUnit findAntennaUnit(SiteConfig config, TiltRange range) {
        for (AntennaUnit unit : config.getAntennaUnits()) {
            if (numericIds ? unit.getUnitId() == Integer.parseInt(range.getRangeId())
                    : unit.getName().equals(range.getRangeId())) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Waits on the unit, whose lock the caller holds, while its tilt status is awaited, at most the timeout.
     */
    protected void awaitTiltStatus(AntennaUnit unit, BooleanSupplier awaiting, long timeout)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        for (long left = timeout; awaiting.getAsBoolean() && left > 0; left = end - System.currentTimeMillis()) {
            unit.wait(left);
        }
    }

    protected String getUnitName(AntennaUnit unit) {
        return unit.getName() + " (" + unit.getUnitId() + ")";
    }

    /**
     * @return the unit's tilt and the range of angles it was last asked to lie in
     */
    protected String getTiltState(AntennaUnit unit) {
        return "tilt " + unit.getValue("tilt") + ", asked " + unit.getValue("minTilt") + " to "
                + unit.getValue("maxTilt");
    }

    /**
     * @return whether the unit's tilt lies outside the range it was last asked to lie in
     */
    protected boolean hasTiltMismatch(AntennaUnit unit) {
        float tilt = Float.parseFloat(unit.getValue("tilt"));
        return tilt < Float.parseFloat(unit.getValue("minTilt")) || tilt > Float.parseFloat(unit.getValue("maxTilt"));
    }
}
