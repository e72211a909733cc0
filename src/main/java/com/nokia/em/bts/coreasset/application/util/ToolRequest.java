package com.nokia.em.bts.coreasset.application.util;

/**
 * One target of a tool run: the node with the user and password to connect with, and the state of its attempts.
 */
public class ToolRequest {

    private final String nodeId;
    private final String user;
    private final String password;
    private int attempts;
    private boolean running;

    public ToolRequest(String nodeId, String user, String password) {
        this.nodeId = nodeId;
        this.user = user;
        this.password = password;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
