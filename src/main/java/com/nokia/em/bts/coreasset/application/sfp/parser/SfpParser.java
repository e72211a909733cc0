package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Node;

/**
 * Merges SFP data given as elements into the links already known, read through an {@link SfpParserSource}: each
 * {@code link} child of the node is a link whose child elements are its fields, each {@code sfp} child a module whose
 * child elements are its parameters and measurements. The links' ends take the modules of their ids; a link replaces
 * the known link of its id, and the other known links stay.
 */
public class SfpParser implements NodeParser {

    private static final String LINK = "link";
    private static final String MODULE = "sfp";

    private final SfpParserSource source;

    public SfpParser(SfpParserSource source) {
        this.source = source;
    }

    @Override
    public List<SfpLinkPair> merge(Node node, List<SfpLinkPair> entries) {
        source.setRecords(entries);
        source.updateTimestamp();
        List<SfpLinkPair> links = new ArrayList<>();
        List<SfpPart> modules = new ArrayList<>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (LINK.equals(child.getNodeName())) {
                SfpLinkEntry link = new SfpLinkEntry();
                for (Node field = child.getFirstChild(); field != null; field = field.getNextSibling()) {
                    if (field.getNodeType() == Node.ELEMENT_NODE) {
                        source.applyValue(link, field.getNodeName(), field.getTextContent().trim());
                    }
                }
                links.add(link);
            } else if (MODULE.equals(child.getNodeName())) {
                SfpModule module = new SfpModule();
                for (Node field = child.getFirstChild(); field != null; field = field.getNextSibling()) {
                    if (field.getNodeType() == Node.ELEMENT_NODE) {
                        source.parseElement(module, field);
                    }
                }
                modules.add(module);
            }
        }
        SfpLinkResolver.resolve(this, links, modules, Collections.emptyList());
        List<SfpLinkPair> merged = new ArrayList<>(entries);
        for (SfpLinkPair link : links) {
            merged.removeIf(known -> Objects.equals(known.getId(), link.getId()));
            merged.add(link);
        }
        return merged;
    }

    /**
     * @return the id itself: the source gives each measurement the id of its module
     */
    @Override
    public String stripSuffix(String id) {
        return id;
    }
}
