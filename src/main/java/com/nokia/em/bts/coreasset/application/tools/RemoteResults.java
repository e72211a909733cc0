package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a command server run: the client sessions it served, one a line, as its text.
 */
public class RemoteResults extends FeedbackResult {

    private final List<String> sessions = new ArrayList<>();

    public RemoteResults() {
        super("");
    }

    /**
     * Records the session of a client: its address and how long it lasted.
     */
    public void addClientSession(String clientAddress, String duration) {
        sessions.add(clientAddress + " " + duration);
    }

    @Override
    public String getMessage() {
        return sessions.isEmpty() ? super.getMessage() : String.join(System.lineSeparator(), sessions);
    }
}
