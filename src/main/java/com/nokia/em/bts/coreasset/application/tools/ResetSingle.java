/*
 * Runs a reset of one BTS node through a tool context, or only a connectivity check. execute reads
 * the arguments, gets or creates a context and loads the site configuration. It then either sends
 * a start and a stop reset check without resetting, or starts a reset scenario and blocks on a
 * ResetListener until a callback clears the shared running flag or responseTimeout elapses. The
 * listener writes failures into the shared OperationResult and clears resetOnFail, which decides
 * whether a follow-up cold reset runs. The tool name and log text come from the strings and labels
 * tables, which static initialisers fill by XOR decoding.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.AckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolArguments;

import java.util.Map;

/**
 * Application tool that requests a BTS reset, optionally checking the
 * connectivity first.
 */
public class ResetSingle extends ToolBase {

	/**
	 * Set while waiting for the reset scenario to report back
	 */
	boolean running = true;

	/**
	 * Reset if failure flag
	 */
	boolean resetOnFail = false;

	/**
	 * Restores running so that the next execute call on this instance waits on its scenario again,
	 * because every listener callback leaves it false.
	 */
	@Override
	protected void reset() {
		super.reset();
		running = true;
	}

	@Override
	public OperationResult execute(final ToolContext context, final ToolRequest request,
			final ToolArguments args) {

		readArguments(args);

		final String user = request.getUser();
		final String password = request.getPassword();
		final Map requestParams = getConnectionParameters(args);
		final boolean doConnectivityPreCheck = args.getBoolean(strings[1]);
		final boolean preCheckPostScenario = args.getBoolean(strings[2]);
		final boolean doResetConnectivityPreCheck = args.getBoolean(strings[16]);
		resetOnFail = args.getBoolean(strings[9]);

		// A warm reset is chosen when the boolean argument keyed by strings[3] is set, or when the
		// argument keyed by strings[8] matches strings[6] ignoring case. A missing value fails
		// equalsIgnoreCase, so the default is a cold reset.
		boolean doWarmReset = false;
		if (args.getBoolean(strings[3])) {
			doWarmReset = true;
		} else if (strings[6].equalsIgnoreCase(args.getValue(strings[8]))) {
			doWarmReset = true;
		}

		// A caller that passes no context gets one built from the request credentials and
		// connection parameters. checkContext records this and is handed to each releaseContext
		// call.
		ToolContext myContext = context;
		boolean checkContext = false;
		if (myContext == null) {
			myContext = createContext(nodeName, user, password, requestParams);
			checkContext = true;
		}

		final OperationResult result = new OperationResult();

		if (myContext.isConnected()) {
			final BtsConnection connection = myContext.getConnection();
			SiteConfig siteConf = myContext.getSiteConfig();
			if (siteConf == null) {
				// Read the site configuration when the context has none
				siteConf = loadSiteConfig(myContext);
			}

			result.setSiteInfo(getSiteInfo(siteConf));
			result.setConnectionInfo(myContext.getConnectionInfo());

			// Site info and connection info are recorded before this check, so a result that ends
			// with code 70 for a missing configuration still carries them.
			if (siteConf == null) {
				ToolLog.error(new StringBuilder(strings[17]).append(nodeName)
						.toString());
				result.setSuccess(false);
				result.setErrorCode(70);
				releaseContext(myContext, checkContext);
				return result;
			}

			// Check connectivity status; no reset is requested in this case
			if (doConnectivityPreCheck && !preCheckPostScenario) {
				try {
					int siteId = siteConf.getSiteId();
					// The start check must succeed before the stop check is sent. A failure of
					// either check, or any exception, gives code 69, and the tool still returns
					// normally.
					if (!sendResetCheck(true, connection, siteId)) {
						ToolLog.error(new StringBuilder(strings[7]).append(nodeName)
								.toString());
						result.setSuccess(false);
						result.setErrorCode(69);
					} else {
						ToolLog.info(new StringBuilder(strings[10]).append(nodeName)
								.toString());
						if (sendResetCheck(false, connection, siteId)) {
							ToolLog.info(new StringBuilder(strings[5]).append(nodeName)
									.toString());
						} else {
							ToolLog.error(new StringBuilder(strings[12]).append(
									nodeName).toString());
							result.setSuccess(false);
							result.setErrorCode(69);
						}
					}
				} catch (Exception e) {
					ToolLog.error(new StringBuilder(strings[14]).append(nodeName)
							.toString());
					result.setSuccess(false);
					result.setErrorCode(69);
				}
			} else {
				// The monitor is taken before the scenario starts, so a callback that finishes
				// quickly blocks on the listener until wait releases it. Without this, its notify
				// could come before the wait and be lost, and the thread would sleep the full
				// timeout.
				final ResetListener listener = new ResetListener(this, result);

				// Requests reset
				synchronized (listener) {
					try {
						if (preCheckPostScenario) {
							if (doResetConnectivityPreCheck) {
								// Check connectivity before resetting
								try {
									if (!sendResetCheck(true, connection, siteConf.getSiteId())) {
										ToolLog.error(new StringBuilder(strings[11]).append(nodeName).toString());
										result.setSuccess(false);
										result.setErrorCode(69);
									} else {
										ToolLog.info(new StringBuilder(strings[13]).append(nodeName).toString());
									}
								} catch (Exception e) {
									ToolLog.error(new StringBuilder(strings[15]).append(nodeName)
											.toString());
									result.setSuccess(false);
									result.setErrorCode(69);
									releaseContext(myContext, checkContext);
									return result;
								}
							}
							new ScenarioRunner(connection)
									.createCheckedReset(listener,
											Boolean.valueOf(doWarmReset))
									.start();
						} else {
							new ScenarioRunner(connection)
									.createReset(listener,
											Boolean.valueOf(doWarmReset))
									.start();
						}

						// Wait reset to be acknowledged by BTS
						listener.wait(responseTimeout);

						// running is still true only when no callback arrived before
						// responseTimeout elapsed, so code 8 marks that timeout.
						if (running) {
							ToolLog.error(new StringBuilder(strings[4]).append(
									nodeName).toString());
							result.setSuccess(false);
							result.setErrorCode(8);
						}
					} catch (Exception e) {
						ToolLog.error(new StringBuilder("Reset not requested or awaited on ")
								.append(nodeName).toString(), e);
						result.setSuccess(false);
						result.setErrorCode(69);
					}
				}
				// Rejection, error and message 0x35 all clear resetOnFail, so the cold reset runs
				// only when the scenario ended through onDone alone while the resetOnFail argument
				// was set. A timeout leaves running true and skips it.
				if (!running && resetOnFail) {
					applyFailureReset(myContext, result);
				}
			}
			releaseContext(myContext, checkContext);
		} else {
			setConnectionFailure(result, myContext);
		}
		return result;
	}

	/**
	 * Sends reset check
	 * 
	 * @param startCheck
	 *            start check or stop check
	 * @param connection
	 *            BTS connection
	 * @param siteId
	 *            site id
	 * @return reset check result
	 */
	private boolean sendResetCheck(final boolean startCheck, BtsConnection connection, int siteId) {
		// Each check uses its own scenario id, so receiveFromBTS only sees this exchange. The
		// finally block deletes the id on every return and on exceptions.
		int scId = connection.createScenario();
		try {
			// The last argument is 12 for a start check and 13 for a stop check.
			connection.sendToBTS(new ResetRequest(scId, siteId,
					7, startCheck ? 12 : 13));

			// Wait response
			BtsMessage response = connection.receiveFromBTS(scId, responseTimeout);
			// Success needs an accepted AckMessage followed by either a ResultMessage with code 36
			// or a null second response. A refused ack, any other first reply, or any other second
			// message gives false.
			if (response instanceof AckMessage) {
				AckMessage ack = (AckMessage) response;
				if (!ack.isAccepted()) {
					return false;
				}
				// Get result message
				response = connection.receiveFromBTS(scId, responseTimeout);
				if (response instanceof ResultMessage) {
					return ((ResultMessage) response).getResultCode() == 36;
				}
				if (response == null) {
					// Request ok, no results
					return true;
				}
			}
			return false;
		} finally {
			connection.deleteScenario(scId);
		}
	}

	/**
	 * Resets the BTS cold after a reset that ended without the BTS reporting
	 * it; a refusal gives 69.
	 */
	private void applyFailureReset(ToolContext context, OperationResult result) {
		// A fresh listener shares the caller's result, so a rejection or error during this cold
		// reset overwrites it. running is not reset first, and nothing is recorded when the wait
		// times out.
		final ResetListener listener = new ResetListener(this, result);
		synchronized (listener) {
			new ScenarioRunner(context.getConnection()).createReset(listener,
					Boolean.FALSE).start();
			try {
				listener.wait(responseTimeout);
			} catch (InterruptedException e) {
				// the result stays as it is
			}
		}
	}

	@Override
	protected String getName() {
		return strings[0];
	}

	// ---------------------------
	// String constants
	private final static String strA, strB, strC, strD, strE, strF, strG;

	private static final int CONTROL_CELL_CHECK = 4;

	// Decodes the obfuscated string constants
	private static final String[] strings;
	static {
		strB = decode("");
		strF = decode("");
		strD = decode("");
		strC = decode("");
		strA = decode("");
		strG = decode("");
		strE = decode("");
		final String[] strings1 = new String[18];
		String[] strings2 = new String[]{
"", "", "", "", "", "", "", "", "",
"", "", "", "", "", "", "", "", "",
};
		// The loop bound comes from strings1, so strings2 needs at least 18 entries or the
		// initialiser throws ArrayIndexOutOfBoundsException.
		for (int idx = 0; idx < strings1.length; ++idx) {
			strings1[idx] = decode(strings2[idx]);
		}
		strings = strings1;
	}

	/**
	 * Each character is XORed with one of five masks picked by its index modulo 5, so index 7 uses
	 * the mask for 2, which is 85. XOR undoes itself, and intern makes equal results share one
	 * instance.
	 */
	private static String decode(final String str) {
		final char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 12;
				break;
			case 1:
				mask = 49;
				break;
			case 2:
				mask = 85;
				break;
			case 3:
				mask = 96;
				break;
			default:
				mask = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Hears the reset scenario's answer: it fills the result and wakes the wait on it.
	 */
	static class ResetListener implements ScenarioListener {
			
		/**
		 * Callbacks write owner.running and owner.resetOnFail, so a listener is tied to the
		 * execute call that created it on that owner.
		 */
		final ResetSingle owner;

		private final OperationResult result;
	
		/**
		 * onDone logs and wakes the waiter but leaves the result and resetOnFail untouched, which
		 * is what lets execute run the failure reset afterwards.
		 */
		public void onDone() {
			ToolLog.info(new StringBuilder(labels[2]).append(
					owner.nodeName).toString());
			synchronized (this) {
				owner.running = false;
				this.notify();
			}
		}

		/**
		 * A rejection fails the result with 69 and clears resetOnFail so that no follow-up cold
		 * reset runs. The reserror argument is not recorded.
		 */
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

		/**
		 * Only message type 0x35 ends the wait. It keeps the result as it is and clears
		 * resetOnFail, and every other type is ignored.
		 */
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

		/**
		 * Handled like a rejection: code 69, no follow-up reset, and errcode is not recorded.
		 */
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

		/**
		 * Same scheme as the outer decode but with its own five masks, so index 3 is XORed with 4
		 * and index 8 also with 4.
		 */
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

		ResetListener(final ResetSingle owner, final OperationResult result) {
			this.owner = owner;this.result = result;
		}
	}
}
