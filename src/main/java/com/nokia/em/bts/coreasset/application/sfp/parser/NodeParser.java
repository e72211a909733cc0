package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Reads the SFP data a node holds into the SFP links already known.
 */
public interface NodeParser {

    /**
     * @return the links with the node's data merged in: links created, updated and deleted as the data says
     */
    List<SfpLinkPair> merge(Node node, List<SfpLinkPair> entries);

    /**
     * @return the id of the module that an item id names
     */
    String stripSuffix(String id);
}
