package com.nokia.em.bts.coreasset.application.tools;

/**
 * The tilt asked of one antenna unit: the unit's id or name and the range of angles its tilt is to lie in, one angle
 * being the range from it to itself.
 */
public class TiltRange {

    private final String rangeId;
    private final float minAngle;
    private final float maxAngle;

    public TiltRange(String rangeId, float angle) {
        this(rangeId, angle, angle);
    }

    public TiltRange(String rangeId, float minAngle, float maxAngle) {
        this.rangeId = rangeId;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    public String getRangeId() {
        return rangeId;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public float getMaxAngle() {
        return maxAngle;
    }
}
