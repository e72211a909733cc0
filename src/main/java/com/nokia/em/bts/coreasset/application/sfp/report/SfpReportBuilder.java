package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.SfpReportOptions;
import com.nokia.em.bts.coreasset.application.sfp.model.SfpReportModel;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.LinkAttribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpItem;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkEntry;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpModule;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParameterId;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpPart;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpTransceiver;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the SFP report of a site: a column per link attribute, then per parameter and measurement of the module at
 * each end (A, B) as the model lists them; a row per link, by id, and per link of the previous report that the data
 * no longer gives. Deleted links and modules are left out unless deleted links are to be shown. A column's unit is
 * the one the data of the rows gave.
 */
public class SfpReportBuilder {

    private static final String[] ENDS = { "A ", "B " };

    private final SfpReportOptions options;
    private final SfpReportModel model;
    private final SiteConfig config;
    private final boolean showDeleted;
    private final Map<String, String> units = new HashMap<>();

    public SfpReportBuilder(SfpReportOptions options, SfpReportModel model, SiteConfig config, boolean showDeleted) {
        this.options = options;
        this.model = model;
        this.config = config;
        this.showDeleted = showDeleted;
    }

    /**
     * @return the line of labels: the device and its software version, then the columns
     */
    public String buildLabels(String deviceName) {
        return row(deviceName + " " + config.getVersion(), columns());
    }

    /**
     * @return the line of the columns' units, as the data of the rows built gave them
     */
    public String buildUnits() {
        return row("", units);
    }

    /**
     * @return the rows of the links, then those of the previous report's links that the data no longer gives: their
     *         values named by the columns' labels
     */
    public String buildRows(Map<String, SfpLinkPair> entries, List<RamlNode> previous) {
        List<SfpLinkPair> links = new ArrayList<>(entries.values());
        links.sort(Comparator.comparing(SfpLinkPair::getId, Comparator.nullsFirst(Comparator.naturalOrder())));
        List<String> rows = new ArrayList<>();
        for (SfpLinkPair link : links) {
            if (showDeleted || !link.isDeleted()) {
                rows.add(row(link.getId() == null ? "" : link.getId(), values(link)));
            }
        }
        for (RamlNode node : previous) {
            if (!entries.containsKey(node.getName())) {
                Map<String, String> values = new HashMap<>();
                for (String column : columns()) {
                    RamlLink value = node.getLink(column);
                    if (value != null) {
                        values.put(column, value.getValue());
                    }
                }
                rows.add(row(node.getName(), values));
            }
        }
        return String.join(System.lineSeparator(), rows);
    }

    private List<String> columns() {
        List<String> columns = new ArrayList<>();
        model.getLinkAttributes().forEach(attribute -> columns.add(attribute.name()));
        for (String end : ENDS) {
            model.getParameters().forEach(parameter -> columns.add(end + parameter.name()));
            model.getMeasurements().forEach(measurement -> columns.add(end + measurement.name()));
        }
        return columns;
    }

    /**
     * @return the link's values by column; the units its data gives go to the columns' units
     */
    private Map<String, String> values(SfpLinkPair link) {
        Map<String, String> values = new HashMap<>();
        for (LinkAttribute attribute : model.getLinkAttributes()) {
            link.getAttribute(attribute).ifPresent(value -> values.put(attribute.name(), value));
            ((SfpLinkEntry) link).getExtraAttribute(attribute).ifPresent(unit -> units.put(attribute.name(), unit));
        }
        SfpPart[] ends = { link.getEndA(), link.getEndB() };
        for (int i = 0; i < ends.length; i++) {
            if (ends[i] instanceof SfpModule && !((SfpModule) ends[i]).isDeleted()) {
                addModule(values, ENDS[i], (SfpModule) ends[i]);
            }
        }
        return values;
    }

    private void addModule(Map<String, String> values, String end, SfpModule module) {
        for (SfpParameterId parameter : model.getParameters()) {
            module.getParameter(parameter).ifPresent(value -> values.put(end + parameter.name(), value));
            module.getExtraParameter(parameter).ifPresent(unit -> units.put(end + parameter.name(), unit));
        }
        for (FieldKind measurement : model.getMeasurements()) {
            SfpItem item = module.getItem(measurement);
            if (item instanceof SfpTransceiver) {
                SfpTransceiver transceiver = (SfpTransceiver) item;
                if (transceiver.getInfo() != null) {
                    values.put(end + measurement.name(), transceiver.getInfo());
                }
                if (transceiver.getUnit() != null) {
                    units.put(end + measurement.name(), transceiver.getUnit());
                }
            }
        }
    }

    private String row(String first, List<String> cells) {
        return first + options.getSeparator() + String.join(options.getSeparator(), cells);
    }

    private String row(String first, Map<String, String> values) {
        List<String> cells = new ArrayList<>();
        columns().forEach(column -> cells.add(values.getOrDefault(column, "")));
        return row(first, cells);
    }
}
