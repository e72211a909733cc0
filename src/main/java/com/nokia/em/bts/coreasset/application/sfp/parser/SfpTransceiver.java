/*
 * Holds one transceiver measurement of a module as mutable state: a reading, its time, unit and
 * status, two ranges of text values, two ranges of dates, and a list of rates. Each Range is
 * created once with the object and never replaced. The outer class writes a Range's private fields
 * directly through the setFirstRangeFirst-style setters, and the has methods test those same
 * fields for null. The rates list also receives channels, since SfpChannel extends SfpRate.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A measurement of an SFP module's transceiver: its reading (the info), the time of the reading, its unit and status,
 * two value ranges, two time ranges and its rates.
 */
public class SfpTransceiver extends SfpItem {

    /** A range from its first to its second value; either may be unknown (null). */
    public static class Range<T> {

        /**
         * Range has no setters of its own. Only the enclosing SfpTransceiver writes these fields,
         * which Java allows for a nested class's private members.
         */
        private T first;
        private T second;

        public T getFirst() {
            return first;
        }

        public T getSecond() {
            return second;
        }
    }

    private String info;
    private Date timestamp;
    private String unit;
    private String status;
    /**
     * These fields are final and built here, so the getters always return the same live Range. A
     * value set later shows through a Range obtained earlier.
     */
    private final Range<String> firstRange = new Range<>();
    private final Range<String> secondRange = new Range<>();
    private final Range<Date> thirdRange = new Range<>();
    private final Range<Date> fourthRange = new Range<>();
    private final List<SfpRate> rates = new ArrayList<>();

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Range<String> getFirstRange() {
        return firstRange;
    }

    public boolean hasFirstRangeFirst() {
        // This only checks for null, so a range end set to an empty string still counts as
        // present.
        return firstRange.first != null;
    }

    public boolean hasFirstRangeSecond() {
        return firstRange.second != null;
    }

    public void setFirstRangeFirst(String value) {
        firstRange.first = value;
    }

    public void setFirstRangeSecond(String value) {
        firstRange.second = value;
    }

    public Range<String> getSecondRange() {
        return secondRange;
    }

    public boolean hasSecondRangeFirst() {
        return secondRange.first != null;
    }

    public boolean hasSecondRangeSecond() {
        return secondRange.second != null;
    }

    public void setSecondRangeFirst(String value) {
        secondRange.first = value;
    }

    public void setSecondRangeSecond(String value) {
        secondRange.second = value;
    }

    public Range<Date> getThirdRange() {
        return thirdRange;
    }

    public boolean hasThirdRangeFirst() {
        return thirdRange.first != null;
    }

    public boolean hasThirdRangeSecond() {
        return thirdRange.second != null;
    }

    public void setThirdRangeFirst(Date value) {
        thirdRange.first = value;
    }

    public void setThirdRangeSecond(Date value) {
        thirdRange.second = value;
    }

    public Range<Date> getFourthRange() {
        return fourthRange;
    }

    public boolean hasFourthRangeFirst() {
        return fourthRange.first != null;
    }

    public boolean hasFourthRangeSecond() {
        return fourthRange.second != null;
    }

    public void setFourthRangeFirst(Date value) {
        fourthRange.first = value;
    }

    public void setFourthRangeSecond(Date value) {
        fourthRange.second = value;
    }

    public List<SfpRate> getRates() {
        // This is the live list, not a copy, so changes made through it change the measurement.
        return rates;
    }

    public void clearRates() {
        rates.clear();
    }

    public void addRate(SfpRate rate) {
        rates.add(rate);
    }

    /** Adds a channel of the measurement, which is one of its rates. */
    public void addChannel(SfpChannel channel) {
        // Channels share the one rates list with plain rates, in the order they were added, so
        // clearRates removes them too.
        rates.add(channel);
    }
}
