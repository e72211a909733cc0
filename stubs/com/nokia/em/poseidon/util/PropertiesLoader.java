/*
 * Stand-in for the maker's framework class of the same name: one shared set of properties, loaded from streams.
 */
package com.nokia.em.poseidon.util;

import java.util.Properties;

public class PropertiesLoader extends Properties {

    private static final long serialVersionUID = 1L;

    private static final PropertiesLoader INSTANCE = new PropertiesLoader();

    public static PropertiesLoader getInstance() {
        return INSTANCE;
    }
}
