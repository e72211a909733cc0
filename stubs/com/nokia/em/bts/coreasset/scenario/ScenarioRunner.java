/*
 * Stand-in for the scenario runner of the BTS (part of the simulated BTS, see BtsConnection): each scenario answers
 * from the simulated BTS's state and from the request.
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitor;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpMonitorEvent;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

public class ScenarioRunner implements ScenarioHandle {

    private final BtsConnection connection;

    public ScenarioRunner(BtsConnection connection) {
        this.connection = connection;
    }

    @Override
    public ScenarioExecution setListener(ScenarioListener listener) {
        return new ScenarioExecution(() -> {
            String reading = connection.getSiteConfig().getValue("temperature");
            if (reading == null) {
                listener.onFailure("No temperature reading");
            } else {
                listener.onSuccess(reading);
            }
        });
    }

    @Override
    public ScenarioExecution createFileRetrieval(ScenarioListener listener) {
        return new ScenarioExecution(() -> {
            try {
                File copy = File.createTempFile("scf", ".xml");
                Files.copy(connection.getSiteFile().toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onSuccess(copy.getPath());
            } catch (IOException e) {
                listener.onFailure("SCF retrieval failed: " + e.getMessage());
            }
        });
    }

    /**
     * Monitors the SFP data: delivers each sfpData element of the simulated BTS's file as an event, then finishes; a
     * stop ends the delivering. An unreadable file fails the monitoring.
     */
    @Override
    public ScenarioExecution createExecution(SfpDataMonitor monitor) {
        return new ScenarioExecution(() -> {
            NodeList sfpData;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                sfpData = factory.newDocumentBuilder().parse(connection.getSiteFile()).getElementsByTagName("sfpData");
            } catch (Exception e) {
                monitor.onFailure(1);
                return;
            }
            monitor.onMonitorStart();
            for (int i = 0; i < sfpData.getLength() && !Thread.currentThread().isInterrupted(); i++) {
                monitor.onDataReceived(new SfpMonitorEvent(sfpData.item(i)));
            }
            monitor.onFinished();
        });
    }
}
