package com.nokia.em.bts.coreasset.application.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the dates and durations of the reports.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * @param millis a duration in milliseconds
     * @return the duration as hours, minutes and seconds (h:mm:ss)
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
