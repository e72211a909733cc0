/*
 * Stand-in for the maker's RAML framework class of the same name: a list of values (<list name=..> of <p>).
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

public class RamlListAttribute extends RamlAttribute<RamlLink> {

    /**
     * @return the values as they are now
     */
    public List<RamlLink> getValues() {
        return new ArrayList<>(elements);
    }

    @Override
    public int getType() {
        return elements.isEmpty() ? EMPTY : VALUES;
    }
}
