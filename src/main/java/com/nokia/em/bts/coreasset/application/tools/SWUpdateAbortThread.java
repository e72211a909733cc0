package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolLog;

/**
 * Runs beside a software update and aborts it if it has not finished within the timeout. It listens to the update
 * to learn that it has finished.
 */
public class SWUpdateAbortThread extends SWUpdateAdapter implements Runnable {

    private final SWUpdateSingle update;

    /** How long the update may take, in milliseconds: by default the update's response timeout. */
    private long timeout;

    private boolean finished;

    public SWUpdateAbortThread(SWUpdateSingle update) {
        this.update = update;
        this.timeout = update.responseTimeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public synchronized void run() {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (!finished && System.currentTimeMillis() < end) {
                wait(end - System.currentTimeMillis());
            }
        } catch (InterruptedException e) {
            return;
        }
        if (!finished) {
            ToolLog.warn("Aborting the software update of " + update.getNodeName() + " after " + timeout + " ms");
            update.abortOperation();
        }
    }

    @Override
    public synchronized void onOperationFinished(String nodeName, boolean cancelled) {
        finished = true;
        notifyAll();
    }
}
