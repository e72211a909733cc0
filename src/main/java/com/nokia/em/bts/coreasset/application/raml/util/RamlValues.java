package com.nokia.em.bts.coreasset.application.raml.util;

import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * The fields of RAML objects: their named values.
 */
public final class RamlValues
{
    private RamlValues()
    {
    }

    /**
     * @return the value of the object's field, or an empty string if it has none
     */
    public static String getValue(RamlNode node, String field)
    {
        RamlLink link = node.getLink( field );
        return link == null ? "" : link.getValue();
    }

    public static void setValue(RamlNode node, String field, String value)
    {
        node.addLink( new RamlLink( field, value ) );
    }
}
