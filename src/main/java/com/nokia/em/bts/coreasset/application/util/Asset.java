package com.nokia.em.bts.coreasset.application.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The network element a context is connected to: its element type and the features it supports.
 */
public class Asset {

    /** The feature of an asset that runs fault diagnosis. */
    public static final String FEATURE_FAULT_DIAGNOSIS = "FaultDiagnosis";

    private final int elementType;
    private final List<String> features;

    public Asset(int elementType, Collection<String> features) {
        this.elementType = elementType;
        this.features = new ArrayList<>(features);
    }

    public int getElementType() {
        return elementType;
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }
}
