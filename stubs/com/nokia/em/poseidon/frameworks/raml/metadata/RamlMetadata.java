/*
 * Stand-in for the maker's RAML framework class of the same name: what is known of a parameter: its name, whether it
 * is mandatory, whether its value on the BTS is preserved, and the definition of its values.
 */
package com.nokia.em.poseidon.frameworks.raml.metadata;

public class RamlMetadata {

    private final String name;
    private final boolean mandatory;
    private final boolean preserved;
    private final Object valueDefinition;

    public RamlMetadata(String name, boolean mandatory, boolean preserved, Object valueDefinition) {
        this.name = name;
        this.mandatory = mandatory;
        this.preserved = preserved;
        this.valueDefinition = valueDefinition;
    }

    public String getName() {
        return name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public boolean isPreserved() {
        return preserved;
    }

    /**
     * @return the definition of the values, such as a RangeValue
     */
    public Object getValueDefinition() {
        return valueDefinition;
    }
}
