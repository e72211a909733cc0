/*
 * Stand-in for the listener of a file transfer to the BTS (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.rp.master.filetransfer;

public interface FileTransferListener {

    void onStart(String name, long size);

    /** @param progress the part of the file transferred, from 0 to 1 */
    void onProgress(String name, float progress);

    void onAbort();

    void onErrorCode(int number);

    void onStatus(int number);

    void onFailedWithMessage(int status, String message);

    void onFailureIfRunning(int state);

    void onDone(String message);

    void onItemFinished(String item);

    void onItemStarted(String item);
}
