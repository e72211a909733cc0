/*
 * Stand-in for the BTS site configuration (part of the simulated BTS, see BtsConnection): the simulated BTS's file,
 * plain RAML-style XML, read into the site's values and its antenna units. The first managedObject is the site;
 * those of class ANTU are its antenna units.
 */
package com.nokia.em.bts.coreasset.configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SiteConfig {

    private String version;
    private final Map<String, String> values;
    private final List<String> features;
    private final List<AntennaUnit> antennaUnits = new ArrayList<>();

    private SiteConfig(Element site) {
        version = site.getAttribute("version");
        values = readValues(site);
        features = readList(site, "features");
    }

    /**
     * Reads the simulated BTS's file.
     */
    public static SiteConfig read(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList objects = factory.newDocumentBuilder().parse(file).getElementsByTagName("managedObject");
            SiteConfig config = new SiteConfig((Element) objects.item(0));
            for (int i = 1; i < objects.getLength(); i++) {
                Element object = (Element) objects.item(i);
                if ("ANTU".equals(object.getAttribute("class"))) {
                    config.antennaUnits.add(new AntennaUnit(object.getAttribute("distName"), readValues(object)));
                }
            }
            return config;
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable site file " + file, e);
        }
    }

    /**
     * @return the values of an object's parameters (its p children), by name
     */
    static Map<String, String> readValues(Element object) {
        Map<String, String> values = new HashMap<>();
        for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("p".equals(child.getNodeName())) {
                values.put(((Element) child).getAttribute("name"), child.getTextContent().trim());
            }
        }
        return values;
    }

    private static List<String> readList(Element object, String name) {
        List<String> items = new ArrayList<>();
        for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("list".equals(child.getNodeName()) && name.equals(((Element) child).getAttribute("name"))) {
                NodeList ps = ((Element) child).getElementsByTagName("p");
                for (int i = 0; i < ps.getLength(); i++) {
                    items.add(ps.item(i).getTextContent().trim());
                }
            }
        }
        return items;
    }

    /**
     * @return the value of a parameter of the site, or null
     */
    public String getValue(String name) {
        return values.get(name);
    }

    /**
     * Changes a value of the site: the simulated BTS's state changes as it works.
     */
    public void setValue(String name, String value) {
        values.put(name, value);
    }

    public int getSiteId() {
        return Integer.parseInt(values.getOrDefault("siteId", "0"));
    }

    public String getName() {
        return values.get("name");
    }

    public String getVersion() {
        return version;
    }

    /**
     * Sets the software version the site runs.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public int getElementType() {
        return Integer.parseInt(values.getOrDefault("elementType", "0"));
    }

    public int getTechnologyType() {
        return Integer.parseInt(values.getOrDefault("technologyType", "0"));
    }

    /**
     * @return the name of the server that collects the site's alarms, or null
     */
    public String getAlarmCollectionServer() {
        return values.get("alarmCollectionServer");
    }

    public List<String> getFeatures() {
        return features;
    }

    public List<AntennaUnit> getAntennaUnits() {
        return antennaUnits;
    }

    /**
     * @return the antenna units of a site: those whose name (distinguished name) lies below the site's
     */
    public List<AntennaUnit> getAntennaUnits(String site) {
        List<AntennaUnit> units = new ArrayList<>();
        for (AntennaUnit unit : antennaUnits) {
            if (unit.getName().startsWith(site + "/")) {
                units.add(unit);
            }
        }
        return units;
    }
}
