/*
 * Abstract base for check-command tools that keeps each FeedbackResult passed to handleResult and
 * turns them into a summary. Subclasses supply the name, description, file suffix and the tool to
 * run. getSummary formats the collected results in arrival order, and getResultName reports the
 * first result's message, or a default label when none has arrived.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckCmdBaseImpl extends ToolImpl {

	private static final String[] LABELS;

	static {
		LABELS = new String[] { decode(""), decode("") };
	}

	// Reverses the XOR masking of the stored labels
	private static String decode(String encoded) {
		// Same position-modulo-5 XOR scheme as in the other tools, with masks of its own.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 78;
					break;
				default:
					mask = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	private List<FeedbackResult> feedbackResults = new ArrayList<FeedbackResult>();
	
	public CheckCmdBaseImpl(String string) {
		super(string);
	}

	@Override
	public abstract String getName();
	@Override
	public abstract String getDescription();
	@Override
	public abstract String getFileSuffix();

	@Override
	public String getSummary() {
	StringBuffer summ = new StringBuffer();
	for (FeedbackResult result : feedbackResults) {
		summ.append(formatResult(result));
	}	
	return summ.toString();
	}

	/**
	 * Each block is a label and title, a blank line, the message, then a blank line before the
	 * next result.
	 */
	private String formatResult(FeedbackResult result) {
		StringBuffer resultBuffer = new StringBuffer();
		resultBuffer.append(LABELS[1]);
		resultBuffer.append(result.getTitle());
		resultBuffer.append("");
		resultBuffer.append(lineSeparator);
		resultBuffer.append(lineSeparator);
		resultBuffer.append(result.getMessage());
		resultBuffer.append(lineSeparator);
		resultBuffer.append(lineSeparator);
		return resultBuffer.toString();
	}
 
	@Override
	public String getResultName() { 
		return feedbackResults.size() > 0 ? feedbackResults.get(0).getMessage() : LABELS[0];
	}

	@Override
	protected abstract ToolBase createTool();

	@Override
	protected void handleResult(OperationResult argResult) {
		// The cast requires the created tool to report FeedbackResult; any other type throws
		// ClassCastException.
		FeedbackResult result = (FeedbackResult) argResult;
		feedbackResults.add(result);
	}

 
}
