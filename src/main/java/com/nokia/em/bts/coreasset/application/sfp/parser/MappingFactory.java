package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * The names under which the SFP data gives the link attributes, module parameters and measurements: their own names.
 */
public class MappingFactory {

    public Map<String, LinkAttribute> createFieldMappings() {
        return byName(LinkAttribute.values());
    }

    public Map<String, SfpParameterId> createElementMappings() {
        return byName(SfpParameterId.values());
    }

    public Map<String, FieldKind> createListMappings() {
        return byName(FieldKind.values());
    }

    private static <E extends Enum<E>> Map<String, E> byName(E[] values) {
        Map<String, E> mappings = new HashMap<>();
        for (E value : values) {
            mappings.put(value.name(), value);
        }
        return mappings;
    }
}
