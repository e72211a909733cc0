package com.nokia.em.bts.coreasset.application.util;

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
}
