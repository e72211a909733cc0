/*
 * Stand-in for the maker's RAML framework class of the same name: a block of RAML objects (<cmData>) with its
 * attributes and header; the model its objects belong to.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RamlElement {

    private final Map<String, String> properties = new LinkedHashMap<>();
    private Map<String, String> header = new LinkedHashMap<>();
    private final List<RamlNode> nodes = new ArrayList<>();

    /**
     * @return the objects, in the order of the block
     */
    public List<RamlNode> getNodes() {
        return new ArrayList<>(nodes);
    }

    /**
     * @return the objects of the class
     */
    public List<RamlNode> getChildren(String className) {
        List<RamlNode> children = new ArrayList<>();
        for (RamlNode node : nodes) {
            if (node.className.equals(className)) {
                children.add(node);
            }
        }
        return children;
    }

    public void addNode(RamlNode node) {
        nodes.add(node);
        node.model = this;
    }

    public void removeNode(RamlNode node) {
        nodes.removeIf(member -> member == node);
    }

    /**
     * @return the attributes of the header's log
     */
    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    /**
     * Sets an attribute of the block.
     */
    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
