/*
 * Stand-in for the maker's RAML framework class of the same name: helpers on parameter values.
 */
package com.nokia.em.poseidon.frameworks.raml.metadata.values;

import java.util.List;

public final class ValueUtils {

    private ValueUtils() {
    }

    /**
     * @return whether the value is one of the values
     */
    public static boolean matches(double value, List<Double> values) {
        return values != null && values.contains(value);
    }
}
