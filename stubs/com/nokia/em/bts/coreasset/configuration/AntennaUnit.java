/*
 * Stand-in for an antenna unit of the BTS site configuration (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.configuration;

import java.util.Map;

public class AntennaUnit {

    private final String name;
    private final Map<String, String> values;

    AntennaUnit(String name, Map<String, String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the value of a parameter of the unit, or null
     */
    public String getValue(String name) {
        return values.get(name);
    }

    public int getUnitId() {
        return Integer.parseInt(values.get("unitId"));
    }

    public String getStatus() {
        return values.get("status");
    }

    public String getType() {
        return values.get("type");
    }

    /**
     * Sets a parameter of the unit, as the BTS does when it moves the unit.
     */
    public void setValue(String name, String value) {
        values.put(name, value);
    }
}
