/*
 * Stand-in for the maker's RAML framework class of the same name: a RAML object (<managedObject>) with its class,
 * distinguished name, version, named values (<p name=..>) and lists (<list name=..>). Its name is its distinguished
 * name, whose path places it in the tree of the element (model) it belongs to: its children are the objects of the
 * model one path step below it.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RamlNode {

    private String distName;
    final String className;
    private String version;
    private String operation;
    private String status;
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<RamlLink> links = new ArrayList<>();
    private final List<RamlAttribute<?>> attributes = new ArrayList<>();
    RamlElement model;

    public RamlNode(String distName, String className, String version) {
        this(distName, className, version, null);
    }

    public RamlNode(String distName, String className, String version, String operation) {
        this.distName = distName;
        this.className = className;
        this.version = version;
        this.operation = operation;
    }

    public String getClassName() {
        return className;
    }

    /**
     * @return the distinguished name
     */
    public String getName() {
        return distName;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets an attribute of the object's element other than its class, distinguished name and version.
     */
    public void setAttribute(String name, String value) {
        properties.put(name, value);
    }

    /**
     * @return the element (model) the object belongs to, or null
     */
    public RamlElement getModel() {
        return model;
    }

    public List<RamlLink> getLinks() {
        return new ArrayList<>(links);
    }

    /**
     * @return the named value, or null
     */
    public RamlLink getLink(String name) {
        return find(links, name);
    }

    /**
     * Adds a named value, in place of the one of the same name.
     */
    public void addLink(RamlLink link) {
        removeLink(link.getName());
        links.add(link);
    }

    public void removeLink(String name) {
        links.remove(getLink(name));
    }

    public void clearLinks() {
        links.clear();
    }

    public List<RamlAttribute<?>> getAttributes() {
        return new ArrayList<>(attributes);
    }

    /**
     * @return the named list, or null
     */
    public RamlAttribute<?> getAttribute(String name) {
        for (RamlAttribute<?> attribute : attributes) {
            if (name.equals(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * Adds a list, in place of the one of the same name.
     */
    public void addAttribute(RamlAttribute<?> attribute) {
        removeAttribute(attribute.getName());
        attributes.add(attribute);
        attribute.setNode(this);
    }

    public void removeAttribute(String name) {
        attributes.remove(getAttribute(name));
    }

    public void clearAttributes() {
        attributes.clear();
    }

    /**
     * @return the objects of the model one path step below this one
     */
    public List<RamlNode> getChildren() {
        List<RamlNode> children = new ArrayList<>();
        if (model != null) {
            for (RamlNode node : model.getNodes()) {
                int separator = node.distName.lastIndexOf('/');
                if (separator > 0 && node.distName.substring(0, separator).equals(distName)) {
                    children.add(node);
                }
            }
        }
        return children;
    }

    /**
     * @return the children of the class
     */
    public List<RamlNode> getChildrenByName(String className) {
        List<RamlNode> children = new ArrayList<>();
        for (RamlNode child : getChildren()) {
            if (child.className.equals(className)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * @return the children of the class whose distinguished name ends in the id (CLASS-id)
     */
    public List<RamlNode> getChildrenByKey(String className, String id) {
        List<RamlNode> children = new ArrayList<>();
        for (RamlNode child : getChildrenByName(className)) {
            if (child.distName.endsWith("/" + className + "-" + id)) {
                children.add(child);
            }
        }
        return children;
    }

    /**
     * @return this object and the objects below it whose distinguished name matches the path, where * stands for
     *         any text within one path step
     */
    public List<RamlNode> findNodes(String path) {
        StringBuilder regex = new StringBuilder();
        for (String part : path.split("\\*", -1)) {
            regex.append(regex.length() == 0 ? "" : "[^/]*").append(Pattern.quote(part));
        }
        Pattern pattern = Pattern.compile(regex.toString());
        List<RamlNode> found = new ArrayList<>();
        for (RamlNode node : model == null ? List.of(this) : model.getNodes()) {
            boolean below = node == this || node.distName.equals(distName) || node.distName.startsWith(distName + "/");
            if (below && pattern.matcher(node.distName).matches()) {
                found.add(node);
            }
        }
        return found;
    }

    static RamlLink find(List<RamlLink> links, String name) {
        for (RamlLink link : links) {
            if (name == null ? link.getName() == null : name.equals(link.getName())) {
                return link;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return className + " " + distName + " " + links + attributes;
    }
}
