package com.nokia.em.bts.coreasset.application.tools;

/**
 * The result of a software update: reported under the target's name, with the reason of a failure and the summary
 * as its text.
 */
public class SWUpdateResults extends FeedbackResult {

    private boolean baselineFound;
    private String summary;

    public SWUpdateResults(String nodeName) {
        super(nodeName);
    }

    public boolean hasBaseline() {
        return baselineFound;
    }

    public void setBaselineFound(boolean baselineFound) {
        this.baselineFound = baselineFound;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public String getMessage() {
        return summary == null ? super.getMessage() : (super.getMessage() + " " + summary).trim();
    }
}
