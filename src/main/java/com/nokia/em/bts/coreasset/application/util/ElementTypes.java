package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * Reads the flags of an element type: the low byte holds the flags of a tail element, the next byte those of a group.
 */
public final class ElementTypes {

    private static final int TAIL_FLAGS = 0x00FF;
    private static final int GROUP_FLAGS = 0xFF00;

    private ElementTypes() {
    }

    public static boolean hasAnyTailFlag(Asset asset) {
        return (asset.getElementType() & TAIL_FLAGS) != 0;
    }

    public static boolean isAnyGroupFlag(Asset asset) {
        return (asset.getElementType() & GROUP_FLAGS) != 0;
    }

    /**
     * @return the value an element is looked up by: the last step of its distinguished name
     */
    public static String getLookupValue(RamlNode node) {
        return node.getName().substring(node.getName().lastIndexOf('/') + 1);
    }
}
