package com.nokia.em.bts.coreasset.application.util;

/**
 * String helpers of the tools.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * @return the text without the characters that don't belong in a file name
     */
    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("[^A-Za-z0-9._-]", "");
    }
}
