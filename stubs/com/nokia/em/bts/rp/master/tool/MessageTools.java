/*
 * Stand-in for the BTS message helpers (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.rp.master.tool;

import java.nio.charset.StandardCharsets;

public final class MessageTools {

    private MessageTools() {
    }

    /**
     * @return a message's payload as text (UTF-8)
     */
    public static String asText(byte[] payload) {
        return new String(payload, StandardCharsets.UTF_8);
    }
}
