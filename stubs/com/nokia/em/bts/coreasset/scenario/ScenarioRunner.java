/*
 * Stand-in for the scenario runner of the BTS (part of the simulated BTS, see BtsConnection): each scenario answers
 * from the simulated BTS's state and from the request.
 */
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.CompletionListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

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
     * The BTS reads the software file in parts, reporting the progress, then activates the build the file names (its
     * name without extension); it gives up a file it can't read and a build it already runs. Without an abort it
     * reports completion 0 when the build is active, 2 when it gave up, and 1 when aborted.
     */
    @Override
    public ScenarioExecution createSoftwareUpdate(FileTransferListener transfer, CompletionListener completion,
            File file, boolean preventAutoRollback) {
        return new ScenarioExecution(() -> {
            String name = file.getName();
            String build = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
            long size = file.length();
            transfer.onStart(name, size);
            try (InputStream in = Files.newInputStream(file.toPath())) {
                byte[] part = new byte[65536];
                long read = 0;
                for (int count = in.read(part); count >= 0; count = in.read(part)) {
                    if (Thread.currentThread().isInterrupted()) {
                        transfer.onAbort();
                        completion.onCompletion(1);
                        return;
                    }
                    read += count;
                    transfer.onProgress(name, size == 0 ? 1 : (float) read / size);
                }
            } catch (IOException e) {
                transfer.onFailedWithMessage(1, "Cannot read " + name);
                completion.onCompletion(2);
                return;
            }
            if (build.equals(connection.getSiteConfig().getVersion())) {
                transfer.onFailedWithMessage(2, build + " is already active");
                completion.onCompletion(2);
                return;
            }
            connection.getSiteConfig().setVersion(build);
            transfer.onDone(name);
            completion.onCompletion(0);
        });
    }

    /**
     * The BTS goes back to the software version of its stored configuration (its file).
     */
    public ScenarioExecution createRevert(CompletionListener completion) {
        return new ScenarioExecution(() -> {
            connection.getSiteConfig().setVersion(SiteConfig.read(connection.getSiteFile()).getVersion());
            completion.onCompletion(0);
        });
    }
}
