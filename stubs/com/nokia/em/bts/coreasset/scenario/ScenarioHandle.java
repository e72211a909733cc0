/*
 * Stand-in for the handle that creates scenarios on the BTS (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitor;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.CompletionListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;

public interface ScenarioHandle {

    /**
     * @return the scenario that reads the BTS's temperature and reports it to the listener
     */
    ScenarioExecution setListener(ScenarioListener listener);

    /**
     * @return the scenario that fetches the BTS's configuration file (SCF) and reports the local copy's path
     */
    ScenarioExecution createFileRetrieval(ScenarioListener listener);

    /**
     * @return the scenario that monitors the BTS's SFP data: it delivers each set of SFP data, then finishes
     */
    ScenarioExecution createExecution(SfpDataMonitor monitor);

    /**
     * @return the scenario that reads the BTS's login for file transfers and reports it as user:password
     */
    ScenarioExecution createKeyRetrieval(ScenarioListener listener);

    /**
     * @return the scenario that delivers a software file to the BTS, reporting the transfer to the transfer listener,
     *         and then activates it, reporting the end to the completion listener
     */
    ScenarioExecution createSoftwareUpdate(FileTransferListener transfer, CompletionListener completion, File file,
            boolean preventAutoRollback);
}
