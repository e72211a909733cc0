/*
 * Stand-in for the maker's RAML framework class of the same name: the definition of a range of values: its maximum,
 * step and offset, and the special values that stand outside the range's scale.
 */
package com.nokia.em.poseidon.frameworks.raml.metadata.values;

import java.util.List;

public class RangeValue {

    private final Integer maxValue;
    private final Integer step;
    private final Double offset;
    private final List<Double> specialValues;

    public RangeValue(Integer maxValue, Integer step, Double offset, List<Double> specialValues) {
        this.maxValue = maxValue;
        this.step = step;
        this.offset = offset;
        this.specialValues = specialValues;
    }

    public Number getMaxValue() {
        return maxValue;
    }

    public Number getStep() {
        return step;
    }

    public Number getOffset() {
        return offset;
    }

    public List<Double> getSpecialValues() {
        return specialValues;
    }
}
