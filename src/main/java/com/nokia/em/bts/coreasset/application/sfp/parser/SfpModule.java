package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * An SFP module at one end of a link: its parameters, each with an extra value where the data gives one (its unit),
 * and its measurement items by kind.
 */
public class SfpModule extends SfpPart {

    private final Map<SfpParameterId, String> parameters = new HashMap<>();
    private final Map<SfpParameterId, String> extraParameters = new HashMap<>();
    private final Map<FieldKind, SfpItem> items = new EnumMap<>(FieldKind.class);
    private boolean deleted;

    public Optional<String> getParameter(SfpParameterId id) {
        return Optional.ofNullable(parameters.get(id));
    }

    public void setParameter(SfpParameterId id, String value) {
        parameters.put(id, value);
    }

    public Optional<String> getExtraParameter(SfpParameterId id) {
        return Optional.ofNullable(extraParameters.get(id));
    }

    public void setExtraParameter(SfpParameterId id, String value) {
        extraParameters.put(id, value);
    }

    public SfpItem getItem(FieldKind kind) {
        return items.get(kind);
    }

    public Collection<SfpItem> getItems() {
        return items.values();
    }

    /** Adds an item under its kind, in place of the module's item of that kind. */
    public void addItem(SfpItem item) {
        items.put(item.getKind(), item);
    }

    public void removeItem(FieldKind kind) {
        items.remove(kind);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void markDeleted() {
        deleted = true;
    }
}
