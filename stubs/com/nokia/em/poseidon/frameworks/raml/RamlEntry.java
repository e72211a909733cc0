/*
 * Stand-in for the maker's RAML framework class of the same name: an <item> of a list, holding named values.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

public class RamlEntry {

    private final List<RamlLink> links = new ArrayList<>();

    /**
     * @return the value of the name, or null
     */
    public RamlLink getLink(String name) {
        return RamlNode.find(links, name);
    }

    /**
     * Adds a value, in place of the one of the same name.
     */
    public void addLink(RamlLink link) {
        removeLink(link.getName());
        links.add(link);
    }

    public void removeLink(String name) {
        links.remove(getLink(name));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RamlEntry && links.equals(((RamlEntry) other).links);
    }

    @Override
    public int hashCode() {
        return links.hashCode();
    }

    @Override
    public String toString() {
        return links.toString();
    }
}
