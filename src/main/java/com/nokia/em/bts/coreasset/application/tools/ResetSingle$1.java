package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;

class ResetSingle$1 implements ScenarioListener {
			
	final ResetSingle owner;

	private final OperationResult result;
	
	public void onDone() {
		ToolLog.info(new StringBuilder(labels[2]).append(
				owner.nodeName).toString());
		synchronized (this) {
			owner.running = false;
			this.notify();
		}
	}

	public void onRejected(int reserror) {
		ToolLog.error(new StringBuilder(labels[0])
			.append(owner.nodeName).toString());
		result.setSuccess(false);
		result.setErrorCode(69);
		owner.resetOnFail = false;
		synchronized (this) {
			owner.running = false;
			this.notify();
		}
	}

	public void onMessage(int msgtype) {
		if (msgtype == 0x35) {
			ToolLog.info(new StringBuilder(labels[3])
				.append(owner.nodeName).toString());
			owner.resetOnFail = false;
			synchronized (this) {
				owner.running = false;
				this.notify();
			}
		}
	}

	public void onError(int errcode) {
		ToolLog.error(new StringBuilder(labels[1]).append(
				owner.nodeName).toString());
		result.setSuccess(false);
		result.setErrorCode(69);
		owner.resetOnFail = false;
		synchronized (this) {
			owner.running = false;
			this.notify();
		}
	}

	// Decodes the obfuscated string constants
	private static final String[] labels;
	static {
		final String[] strings1 = new String[4];
		String[] strings2 = new String[]{
"", "", "", "",
};
		for (int idx = 0; idx < strings1.length; ++idx) {
			strings1[idx] = decode(strings2[idx]);
		}
		labels = strings1;
	}

	private static String decode(final String str) {
		final char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 82;
				break;
			case 1:
				mask = 16;
				break;
			case 2:
				mask = 113;
				break;
			case 3:
				mask = 4;
				break;
			default:
				mask = 84;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	ResetSingle$1(final ResetSingle param0, final OperationResult param1) {
		this.owner = param0;this.result = param1;
	}
}
