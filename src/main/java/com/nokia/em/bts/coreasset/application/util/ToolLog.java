/*
 * Static front for one log4j logger named after this class. Every tool's operator messages share
 * that one category, whichever class logs them, and go out at the level of the method called.
 */
package com.nokia.em.bts.coreasset.application.util;

import org.apache.log4j.Logger;

/**
 * The tools' log: messages for the operator, written through log4j.
 */
public final class ToolLog {

    private static final Logger LOG = Logger.getLogger(ToolLog.class);

    /**
     * Only static methods are used, so no instance is made.
     */
    private ToolLog() {
    }

    public static void info(String message) {
        LOG.info(message);
    }

    public static void info(String message, Throwable cause) {
        LOG.info(message, cause);
    }

    public static void warn(String message) {
        LOG.warn(message);
    }

    public static void error(String message) {
        LOG.error(message);
    }

    public static void error(String message, Throwable cause) {
        LOG.error(message, cause);
    }

    public static void debug(String message) {
        LOG.debug(message);
    }
}
