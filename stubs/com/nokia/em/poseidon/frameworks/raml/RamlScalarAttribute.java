/*
 * Stand-in for the maker's RAML framework class of the same name: a list of items (<list name=..> of <item>), each
 * holding named values.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

public class RamlScalarAttribute extends RamlAttribute<RamlEntry> {

    /**
     * @return the items as they are now
     */
    public List<RamlEntry> getEntries() {
        return new ArrayList<>(elements);
    }

    public void addEntry(RamlEntry entry) {
        elements.add(entry);
    }

    public void removeEntry(RamlEntry entry) {
        elements.removeIf(item -> item == entry);
    }

    @Override
    public int getType() {
        return elements.isEmpty() ? EMPTY : ITEMS;
    }
}
