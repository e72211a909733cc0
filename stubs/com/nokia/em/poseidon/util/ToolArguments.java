/*
 * Stand-in for the maker's framework class of the same name: the options of a tool run, a plain map from each
 * option name to its values.
 */
package com.nokia.em.poseidon.util;

import java.util.HashMap;
import java.util.List;

public class ToolArguments extends HashMap<String, List<String>> {

    private static final long serialVersionUID = 1L;

    /**
     * @return the first value of the option, or null if it is absent or has none
     */
    public String getValue(String name) {
        List<String> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public boolean isSet(String name) {
        return containsKey(name);
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getValue(name));
    }
}
