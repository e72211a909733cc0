package com.nokia.em.bts.coreasset.application.sfp;

import com.nokia.em.bts.coreasset.application.sfp.report.SfpReportExporter;

/**
 * Creates the exporter that writes the SFP report.
 */
public final class SfpExporterFactory {

    private SfpExporterFactory() {
    }

    public static SfpReportExporter createExporter() {
        return new SfpReportExporter();
    }
}
