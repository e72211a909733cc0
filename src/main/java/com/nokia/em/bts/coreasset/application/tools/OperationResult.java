/*
 * Holds the outcome of a tool on one target: flags for success, completion and skipping, an error
 * code, a message, and site and connection details. Subclasses such as RemoteResults and
 * SWUpdateResults override getMessage to build their text.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a tool on one target: successful, completed and with error code 0 unless the tool says otherwise.
 */
public class OperationResult {

    private boolean success = true;
    private boolean completed = true;
    private boolean skipped = false;
    private int errorCode = 0;
    /**
     * Message and site info start empty, not null, while site name and connection info start null.
     */
    private String message = "";
    private String siteInfo = "";
    /**
     * This stays null until a tool sets it. SimpleResultToolImpl then titles the feedback with the
     * host instead.
     */
    private String siteName;
    private String connectionInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSiteInfo() {
        return siteInfo;
    }

    public void setSiteInfo(String siteInfo) {
        this.siteInfo = siteInfo;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
}
