package com.nokia.em.bts.coreasset.application.tools;

/**
 * A result reported under a title, with its message as the text.
 */
public class FeedbackResult extends OperationResult {

    private final String title;

    public FeedbackResult(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
