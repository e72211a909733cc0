/*
 * Stand-in for the maker's RAML framework class of the same name: a named value of a RAML object, a <p name=..>
 * element (a value of a list has no name).
 */
package com.nokia.em.poseidon.frameworks.raml;

import com.nokia.em.poseidon.frameworks.raml.metadata.RamlMetadata;

import java.util.Objects;

public class RamlLink {

    private String name;
    private String value;
    private RamlMetadata metadata;

    public RamlLink(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public RamlLink(String name, int value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIntValue() {
        return Integer.parseInt(value.trim());
    }

    /**
     * @return what is known of the parameter, or null
     */
    public RamlMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(RamlMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RamlLink && Objects.equals(name, ((RamlLink) other).name)
                && Objects.equals(value, ((RamlLink) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
