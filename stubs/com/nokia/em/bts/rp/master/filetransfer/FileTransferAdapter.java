/*
 * Stand-in for the file transfer listener adapter (part of the simulated BTS, see BtsConnection): ignores every call.
 */
package com.nokia.em.bts.rp.master.filetransfer;

public class FileTransferAdapter implements FileTransferListener {

    public void onStart(String name, long size) {
    }

    public void onProgress(String name, float progress) {
    }

    public void onAbort() {
    }

    public void onErrorCode(int number) {
    }

    public void onStatus(int number) {
    }

    public void onFailedWithMessage(int status, String message) {
    }

    public void onFailureIfRunning(int state) {
    }

    public void onDone(String message) {
    }

    public void onItemFinished(String item) {
    }

    public void onItemStarted(String item) {
    }
}
