/*
 * Implements every SWUpdateListener callback as a no-op, so a listener such as SWUpdateAbortThread
 * overrides only the events it needs.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * A software update listener that ignores every event; subclasses take the ones they need.
 */
public class SWUpdateAdapter implements SWUpdateListener {

    public void onFileNotFound() {
    }

    public void onConnected(String nodeName) {
    }

    public void onUpdateStarted(String nodeName) {
    }

    public void onStatus(String nodeName, String status) {
    }

    public void onDownloadAborted(String nodeName) {
    }

    public void onUpdateFailed(String nodeName, String reason) {
    }

    public void onUpdateCompleted(String nodeName) {
    }

    /**
     * SWUpdateAbortThread overrides this one to mark the update finished and wake its waiting run.
     */
    public void onOperationFinished(String nodeName, boolean cancelled) {
    }

    public void onReverted(String nodeName) {
    }

    public void onRevertTimedOut(String nodeName) {
    }
}
