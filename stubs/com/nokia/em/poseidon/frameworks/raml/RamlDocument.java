/*
 * Stand-in for the maker's RAML framework class of the same name: a RAML file read into its blocks (<raml> of
 * <cmData> of <managedObject>), the same plain XML as the simulated BTS's file.
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class RamlDocument {

    private final List<RamlElement> elements = new ArrayList<>();

    public RamlDocument(File file) throws IOException {
        Element raml;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            raml = factory.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable RAML file " + file, e);
        }
        for (Element block : children(raml, "cmData")) {
            RamlElement element = new RamlElement();
            NamedNodeMap attributes = block.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                element.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            for (Element header : children(block, "header")) {
                for (Element log : children(header, "log")) {
                    NamedNodeMap values = log.getAttributes();
                    for (int i = 0; i < values.getLength(); i++) {
                        element.getHeader().put(values.item(i).getNodeName(), values.item(i).getNodeValue());
                    }
                }
            }
            for (Element object : children(block, "managedObject")) {
                element.addNode(readNode(object));
            }
            elements.add(element);
        }
    }

    /**
     * @return the blocks, in the order of the file
     */
    public List<RamlElement> getElements() {
        return elements;
    }

    private static RamlNode readNode(Element object) {
        RamlNode node = new RamlNode(object.getAttribute("distName"), object.getAttribute("class"),
                object.getAttribute("version"));
        NamedNodeMap attributes = object.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName();
            if (!List.of("class", "distName", "version").contains(name)) {
                node.setAttribute(name, attributes.item(i).getNodeValue());
            }
        }
        for (Element p : children(object, "p")) {
            node.addLink(new RamlLink(p.getAttribute("name"), p.getTextContent().trim()));
        }
        for (Element list : children(object, "list")) {
            List<Element> items = children(list, "item");
            RamlAttribute<?> attribute;
            if (items.isEmpty()) {
                RamlListAttribute values = new RamlListAttribute();
                for (Element p : children(list, "p")) {
                    values.elements.add(new RamlLink(p.hasAttribute("name") ? p.getAttribute("name") : null,
                            p.getTextContent().trim()));
                }
                attribute = values;
            } else {
                RamlScalarAttribute entries = new RamlScalarAttribute();
                for (Element item : items) {
                    RamlEntry entry = new RamlEntry();
                    for (Element p : children(item, "p")) {
                        entry.addLink(new RamlLink(p.getAttribute("name"), p.getTextContent().trim()));
                    }
                    entries.addEntry(entry);
                }
                attribute = entries;
            }
            attribute.setName(list.getAttribute("name"));
            node.addAttribute(attribute);
        }
        return node;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && tag.equals(child.getNodeName())) {
                children.add((Element) child);
            }
        }
        return children;
    }
}
