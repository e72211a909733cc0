package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.poseidon.util.ToolArguments;

/**
 * A tool whose result per target is reported as a title and a text, named by the name it is registered under.
 */
public abstract class SimpleResultToolImpl extends CheckCmdBaseImpl {

    private final String name;
    /** The host the run was given: the title of a result that names no site. */
    private String host;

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

    /**
     * @return the name of the log data level that the tool sets on the BTS, or null if it sets none
     */
    public String getDataLevelKey() {
        return null;
    }

    /**
     * @return the log data level that the tool sets on the BTS, or null if it sets none
     */
    public String getDataLevelValue() {
        return null;
    }

    @Override
    public OperationResult execute(ToolContext context, ToolArguments arguments) {
        host = context == null ? null : context.getAddress();
        return super.execute(context, arguments);
    }

    @Override
    public String getFileSuffix() {
        return getToolId();
    }

    /**
     * Reports a result that is not a feedback under its site's name, else the host's, with its description as the
     * text.
     */
    @Override
    protected void handleResult(OperationResult result) {
        if (result instanceof FeedbackResult) {
            super.handleResult(result);
            return;
        }
        FeedbackResult feedback = new FeedbackResult(result.getSiteName() != null ? result.getSiteName() : host);
        feedback.setMessage(describeResult(result));
        super.handleResult(feedback);
    }
}
