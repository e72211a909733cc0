package com.nokia.em.bts.coreasset.application.tools;

/**
 * A tool whose result per target is reported as a title and a text, named by the name it is registered under.
 */
public abstract class SimpleResultToolImpl extends CheckCmdBaseImpl {

    private final String name;

    public SimpleResultToolImpl(String name) {
        super(name);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * @return the title of the tool: its name
     */
    public String getTitle() {
        return getName();
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * @return whether a run of the tool may be cancelled: none can, as the tools have no way to cancel one
     */
    protected boolean isCancellable() {
        return false;
    }

    /**
     * @return the id of the tool, which names its report files
     */
    public String getToolId() {
        return getName();
    }

    @Override
    public String getFileSuffix() {
        return getToolId();
    }

    /**
     * Reports a result that is not a feedback under its site's name, with its description as the text.
     */
    @Override
    protected void handleResult(OperationResult result) {
        if (result instanceof FeedbackResult) {
            super.handleResult(result);
            return;
        }
        FeedbackResult feedback = new FeedbackResult(result.getSiteName());
        feedback.setMessage(describeResult(result));
        super.handleResult(feedback);
    }
}
