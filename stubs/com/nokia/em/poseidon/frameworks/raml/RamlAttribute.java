/*
 * Stand-in for the maker's RAML framework class of the same name: a <list name=..> of a RAML object, holding values
 * (RamlListAttribute) or items (RamlScalarAttribute).
 */
package com.nokia.em.poseidon.frameworks.raml;

import com.nokia.em.poseidon.frameworks.raml.metadata.RamlMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class RamlAttribute<T> {

    /** Type of a list that holds nothing yet. */
    public static final int EMPTY = 0;
    /** Type of a list of values. */
    public static final int VALUES = 1;
    /** Type of a list of items. */
    public static final int ITEMS = 2;

    private String name;
    private RamlNode node;
    protected final List<T> elements = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Names the object the list belongs to.
     */
    public void setNode(RamlNode node) {
        this.node = node;
    }

    /**
     * @return EMPTY, or the kind of what the list holds: VALUES or ITEMS
     */
    public abstract int getType();

    /**
     * @return what is known of the parameter: a list of the plain XML carries nothing, so null
     */
    public RamlMetadata getMetadata() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(name, ((RamlAttribute<?>) other).name)
                && elements.equals(((RamlAttribute<?>) other).elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, elements);
    }

    @Override
    public String toString() {
        return name + elements;
    }
}
