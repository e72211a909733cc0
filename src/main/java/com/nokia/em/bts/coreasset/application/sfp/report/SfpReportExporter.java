package com.nokia.em.bts.coreasset.application.sfp.report;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Writes the SFP report to a stream, which it closes: its labels, its units, then its rows.
 */
public class SfpReportExporter {

    private final Logger log = Logger.getLogger(getClass());

    public void export(OutputStream out, String labels, String units, String rows) {
        try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            writer.write(labels + System.lineSeparator() + units + System.lineSeparator() + rows);
        } catch (IOException e) {
            log.error("Could not write the SFP report", e);
        }
    }
}
