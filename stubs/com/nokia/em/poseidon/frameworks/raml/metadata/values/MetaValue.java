/*
 * Stand-in for the maker's RAML framework class of the same name: a value of a parameter.
 */
package com.nokia.em.poseidon.frameworks.raml.metadata.values;

public class MetaValue {

    private final Object value;

    public MetaValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
