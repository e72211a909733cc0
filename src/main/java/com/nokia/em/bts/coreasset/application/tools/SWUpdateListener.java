package com.nokia.em.bts.coreasset.application.tools;

/**
 * Watches the progress of a software update on a target.
 */
public interface SWUpdateListener {

    void onFileNotFound();

    void onConnected(String nodeName);

    void onUpdateStarted(String nodeName);

    void onStatus(String nodeName, String status);

    void onDownloadAborted(String nodeName);

    void onUpdateFailed(String nodeName, String reason);

    void onUpdateCompleted(String nodeName);

    /**
     * The update has ended on the target.
     *
     * @param cancelled true if the BTS did not complete it
     */
    void onOperationFinished(String nodeName, boolean cancelled);

    void onReverted(String nodeName);

    void onRevertTimedOut(String nodeName);
}
