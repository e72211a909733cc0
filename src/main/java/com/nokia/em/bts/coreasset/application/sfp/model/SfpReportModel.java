package com.nokia.em.bts.coreasset.application.sfp.model;

import com.nokia.em.bts.coreasset.application.sfp.parser.FieldKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.LinkAttribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParameterId;

import java.util.List;

/**
 * What the SFP report shows, in its order: the link attributes of each link, and the parameters and measurements of
 * the module at each end.
 */
public class SfpReportModel {

    private List<SfpParameterId> parameters;
    private List<FieldKind> measurements;
    private List<LinkAttribute> linkAttributes;

    public List<SfpParameterId> getParameters() {
        return parameters;
    }

    public void setParameters(List<SfpParameterId> parameters) {
        this.parameters = parameters;
    }

    public List<FieldKind> getMeasurements() {
        return measurements;
    }

    public void setMeasurements(List<FieldKind> measurements) {
        this.measurements = measurements;
    }

    public List<LinkAttribute> getLinkAttributes() {
        return linkAttributes;
    }

    public void setLinkAttributes(List<LinkAttribute> linkAttributes) {
        this.linkAttributes = linkAttributes;
    }
}
