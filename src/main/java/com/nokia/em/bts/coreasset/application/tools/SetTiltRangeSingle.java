/*
 * Sets a minimum and maximum tilt angle on one or more antenna units of one base station node and
 * reports the outcome as a FeedbackResult. execute parses parallel lists of unit ids, minimum
 * angles and maximum angles, connects or reuses the caller's context, matches each id against the
 * site configuration and calls runTiltAdjustment for each unit of the accepted type.
 * runTiltAdjustment starts a worker thread and blocks until it ends. The worker first waits for
 * TiltListener's done or error callback, then for TiltStateListener to see a matching status
 * notification. The fields waiting and success are shared by these three parties and reset for
 * each unit, so units are handled strictly one after another; when all succeed and the BTS version
 * supports it, a delta SCF is fetched and applied.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.raml.runtime.deltascf.DeltaScfRunner;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.message.TiltStatusMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.TiltListenerAdapter;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.NotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tool step that adjusts tilt ranges on a single node; argument reading, connection handling and
 * unit lookup come from BaseTiltSingle.
 */
public class SetTiltRangeSingle extends BaseTiltSingle {
	
	/**
	 * Created once the site configuration is available and reused for every unit in the same
	 * execute call; the worker thread reads it to start the tilt request.
	 */
	ScenarioRunner scenario;
	/**
	 * True from the start of each unit's adjustment until TiltStateListener sees the finished
	 * status or TiltListener reports an error; the worker treats a value still true after its wait
	 * as a timeout.
	 */
	boolean waiting;
	/**
	 * Outcome of the current unit's adjustment, set to true at its start and cleared by any
	 * failure seen by the worker thread, TiltListener or the joining caller.
	 */
	boolean success;
	
	/**
	 * Returns early with error code 3 when the arguments cannot be parsed or are incomplete,
	 * before any context is created. Otherwise the result is built from the connection state, the
	 * site configuration and the per-unit outcomes. Error code 96 means no site configuration, 95
	 * means no unit could be adjusted at all, 94 means some unit failed or was skipped, and a
	 * nonzero delta SCF error code replaces the result on the otherwise successful path.
	 */
	@Override
	public OperationResult execute(ToolContext toolContext, ToolRequest request, ToolArguments arguments) {
		
		readArguments(arguments);
		String user = request.getUser();
		String password = request.getPassword();
		Map<String,String> params = getConnectionParameters(arguments);
		
		FeedbackResult result = new FeedbackResult(nodeName);
		
		List<TiltRange> tiltRanges;
		try {
			// Number parsing errors, such as a non-numeric WCDMA id or angle, surface here as
			// exceptions and are reported the same way as a missing argument.
			tiltRanges = parseTiltRanges(arguments);
		} catch (Exception e) {
			ToolLog.error(messages[18]);
			result.setSuccess(false);
			result.setMessage(messages[11]);
			result.setErrorCode(3);
			return result;
		}
		if (tiltRanges==null) {
			result.setSuccess(false);
			result.setMessage(messages[19]);
			result.setErrorCode(3);
			return result;
		}
		
		
		// use the provided tool context, or create a new one if none was given
		boolean newContext=false;
		if (toolContext==null) {
			toolContext = createContext(nodeName, user, password, params);
			newContext = true;
		}
		
		// A context that was created here but failed to connect still reaches releaseContext below
		// with newContext set.
		if (!toolContext.isConnected()) {			
			setConnectionFailure(result, toolContext);
		} else
		{
			BtsConnection connection = toolContext.getConnection();
			SiteConfig siteConfig = toolContext.getSiteConfig();
			// A configuration loaded here is stored back into the context, so a caller that passed
			// its own context does not pay for loading it again.
			if (siteConfig==null) {
				siteConfig = loadSiteConfig(toolContext);
				toolContext.setSiteConfig(siteConfig);
			}
			
			// Site info is set before the null check, so it is filled in even when the
			// configuration could not be loaded.
			result.setSiteInfo(getSiteInfo(siteConfig));
			
			if (siteConfig==null) {
				ToolLog.error(messages[13] + nodeName);
				result.setSuccess(false);
				result.setMessage(messages[15]);
				result.setErrorCode(96);
			} else {
				scenario = new ScenarioRunner(connection);
				
							
				int tiltsAttempted=0;
				int tiltsSuccessful=0;
				int runTiltAdjustmentAttemptedNum=0;
				for (Iterator<TiltRange> tiltRangeIterator = tiltRanges.iterator(); tiltRangeIterator
						.hasNext();) {
				    TiltRange nextTiltRange = tiltRangeIterator.next();
				    // Every range counts as attempted, including ones skipped below for a missing
				    // or wrong-type unit; any skip therefore makes the counts differ and yields
				    // error code 94 even if every adjusted unit succeeded.
				    ++tiltsAttempted;
				    
				    AntennaUnit antUnit = findAntennaUnit(siteConfig, nextTiltRange);
				    
				    if (antUnit == null) {		
				    	ToolLog.error(messages[10] + nextTiltRange.getRangeId() + messages[12] + nodeName);
				    }else if(!antUnit.getType().equalsIgnoreCase(messages[17])) {
				    	ToolLog.error(messages[20] + nextTiltRange.getRangeId() + messages[22] + nodeName);
				    }
				    else
				    {
				    	
				    	++runTiltAdjustmentAttemptedNum;
				    	boolean tiltOK = runTiltAdjustment(antUnit, nextTiltRange.getMinAngle(), nextTiltRange.getMaxAngle(), connection);
				    	if (tiltOK) {
				    		++tiltsSuccessful;
				    	} 
				    }
				}
				// Zero here means every range was skipped, for example two ranges whose ids both
				// match no antenna unit; that case gets its own error code 95 instead of 94.
				if (runTiltAdjustmentAttemptedNum == 0) {
					ToolLog.error(messages[23]);
					result.setSuccess(false);
					result.setMessage(messages[14]);
					result.setErrorCode(95);
				} else if (tiltsAttempted != tiltsSuccessful) {
					result.setSuccess(false);				
					String resultMessage = tiltsSuccessful + "" + tiltsAttempted + messages[21];
					result.setMessage(resultMessage);
					result.setErrorCode(94);
				} else {
					result.setMessage(tiltsSuccessful + "" + tiltsAttempted + messages[9]);
					// The delta SCF is fetched and applied only after every range succeeded; its
					// result overrides the success message when its error code is not zero.
					if (DeltaScfRunner.isSupported(toolContext.getBtsVersion())) {
		    			File deltaScfRaw = retrieveFile(toolContext, scenario);
		    			DeltaScfRunner dsr = new DeltaScfRunner(toolContext, deltaScfRaw);
		    			FeedbackResult frDeltaSCF = dsr.apply(messages[16]);
		    			if (frDeltaSCF.getErrorCode()!=0) {
		    				result.setSuccess(false);
		    				result.setErrorCode(frDeltaSCF.getErrorCode());
		    				result.setMessage(frDeltaSCF.getMessage());
		    			}
					} 
				}
			}
		}
		
		releaseContext(toolContext, newContext);
		return result;
	}
	
	
    /**
     * Builds one TiltRange per id from parallel id, minimum and maximum lists. Returns null after
     * logging when both id arguments are missing, either angle argument is missing, or the three
     * lists have different token counts; for instance two ids with three minimum angles is
     * rejected. Number format errors are not caught here and propagate to execute.
     */
    private List<TiltRange> parseTiltRanges(ToolArguments arguments) {
    	String inArgIds = arguments.getValue(messages[7]);
    	String inLTEArgIds = arguments.getValue(messages[5]);
    	String minTiltDegress = arguments.getValue(messages[8]);
    	String maxTiltDegrees = arguments.getValue(messages[4]);

    	
    	if ((inArgIds == null) && (inLTEArgIds == null)) {
    		ToolLog.error(messages[3]);
    		return null;
    	}
    	
    	// Numeric (WCDMA) ids win when both id arguments are given; the LTE id argument is then
    	// ignored.
    	setNumericIds(inArgIds != null);
    	
    	if (minTiltDegress==null) {
			ToolLog.error(messages[2]);
			return null;
		}
		
		if (maxTiltDegrees==null) {
			ToolLog.error(messages[1]);
			return null;
		}
		
    	StringTokenizer tiltIds;
    	if (numericIds) {
    		tiltIds = new StringTokenizer(inArgIds, "");
    	} else {
    		tiltIds = new StringTokenizer(inLTEArgIds, ""); 
    	}
    	
    	StringTokenizer minTiltStringTokens = new StringTokenizer(minTiltDegress, "");
    	StringTokenizer maxTiltStringTokens = new StringTokenizer(maxTiltDegrees, "");
    	
		// The three token counts must all be equal, which guarantees the nextToken calls on the
		// angle tokenizers below never run out.
		if ((tiltIds.countTokens()!=minTiltStringTokens.countTokens()) || (minTiltStringTokens.countTokens()!=maxTiltStringTokens.countTokens())) {
			ToolLog.error(messages[6]);
			return null;
		}
		
		List<TiltRange> ranges = new ArrayList<TiltRange>();
		while(tiltIds.hasMoreTokens())
        {
            String unitId = tiltIds.nextToken();
            // WCDMA unit ids must be numeric; an invalid one throws here
            if(numericIds) {
                Integer.valueOf(unitId);
            }
            String minTilt = minTiltStringTokens.nextToken();
            String maxTilt = maxTiltStringTokens.nextToken();
            // Angles are not checked for order or range here; whatever the strings parse to is
            // passed on as the unit's minimum and maximum.
            TiltRange range = new TiltRange(unitId,Float.parseFloat(minTilt),Float.parseFloat(maxTilt));
            ranges.add(range);
        }
    	return ranges;
	}
    
    /**
     * Adjusts one unit and returns whether it reached the requested range in time. The calling
     * thread does no waiting of its own beyond joining the worker, so its return value is whatever
     * success holds once the worker has finished or the join was interrupted.
     */
    private boolean runTiltAdjustment(final AntennaUnit antUnit,final float minTiltDegrees, final float maxTiltDegrees, final BtsConnection connection ) { 
    	
    	// Both shared flags are reset for every unit; without this, a failure or a cleared wait
    	// from the previous unit would carry over.
    	waiting = true;
    	success = true;
    	
    	// The status listener is subscribed before the request is started, so a finished
    	// notification that arrives quickly is not lost.
    	connection.subscribeNotification(new TiltStateListener(antUnit));
    	
		final TiltListener listener = new TiltListener(antUnit);
		// The worker holds the listener's monitor from before starting the scenario until
		// listener.wait() releases it; because TiltListener's callbacks need that monitor to
		// notify, a done or error callback cannot fire in the gap and be missed.
		Thread tiltMainThread = new Thread() {
			private static final String[] messages;

			static {
				String[] strings = new String[11];
				String[] target = strings;
				int index = 0;
				String encoded = "";
				int nextCase = -1;
				decode: while (true) {
					int currentCase = nextCase;
					char[] chars = encoded.toCharArray();
					int length = chars.length;
					int position = 0;
					int remaining = length;
					char[] buffer = chars;
					int state;
					if (length == 1) {
						state = 0;
					} else {
						state = 1;
					}
					while (true) {
						if (state == 0) {
							char[] work = buffer;
							int slot = position;
							while (true) {
								char ch = work[slot];
								int key;
								switch (position % 5) {
									case 0:
										key = 44;
										break;
									case 1:
										key = 52;
										break;
									case 2:
										key = 30;
										break;
									case 3:
										key = 96;
										break;
									default:
										key = 31;
										break;
								}
								work[slot] = (char) (ch ^ key);
								position++;
								if ((remaining = remaining) != 0) {
									break;
								}
								work = buffer;
								slot = remaining;
							}
							state = 1;
							continue;
						}
						if ((remaining = remaining) <= position) {
							String value = new String(buffer).intern();
							int end = remaining;
							switch (currentCase) {
								case 0:
									target[index] = value;
									target = strings;
									index = 2;
									encoded = "";
									nextCase = 1;
									continue decode;
								case 1:
									target[index] = value;
									target = strings;
									index = 3;
									encoded = "";
									nextCase = 2;
									continue decode;
								case 2:
									target[index] = value;
									target = strings;
									index = 4;
									encoded = "";
									nextCase = 3;
									continue decode;
								case 3:
									target[index] = value;
									target = strings;
									index = 5;
									encoded = "";
									nextCase = 4;
									continue decode;
								case 4:
									target[index] = value;
									target = strings;
									index = 6;
									encoded = "";
									nextCase = 5;
									continue decode;
								case 5:
									target[index] = value;
									target = strings;
									index = 7;
									encoded = "";
									nextCase = 6;
									continue decode;
								case 6:
									target[index] = value;
									target = strings;
									index = 8;
									encoded = "";
									nextCase = 7;
									continue decode;
								case 7:
									target[index] = value;
									target = strings;
									index = 9;
									encoded = "";
									nextCase = 8;
									continue decode;
								case 8:
									target[index] = value;
									target = strings;
									index = 10;
									encoded = "";
									nextCase = 9;
									continue decode;
								case 9:
									target[index] = value;
									messages = strings;
									break decode;
								default:
									target[index] = value;
									target = strings;
									index = 1;
									encoded = "";
									nextCase = 0;
									continue decode;
							}
						}
						state = 0;
					}
				}
			}

			public void run() {
				synchronized (listener) {			
					try {
						scenario.setTiltRange(listener, antUnit.getUnitId(), minTiltDegrees, maxTiltDegrees).start();
						// Released by TiltListener's notify in onTiltDone or onTiltError; after
						// onTiltError, success is false and the second wait is skipped.
						listener.wait();
					} catch (Exception e) {
						ToolLog.error(messages[7] + getUnitName(antUnit) + messages[2] + nodeName, e);
						success = false;
					}				
				}
				
				if (success) {
					// wait for the finished notification from the TiltStateListener, unless it has already come
					synchronized (antUnit) {
						try {
							// The lambda lets the wait see the waiting flag that TiltStateListener
							// or onTiltError clears; the limit is tiltWaitTime plus 70000, the
							// same units awaitTiltStatus uses.
							awaitTiltStatus(antUnit, () -> waiting, tiltWaitTime + 70000);
							
							// A flag still set here means no finished status for this unit arrived
							// within the limit, so the unit fails.
							if (waiting) {
								ToolLog.error(messages[6] + getUnitName(antUnit) + messages[4] + nodeName);
								success = false;
							}else if(hasTiltMismatch(antUnit)) {
								ToolLog.error(messages[1] + getUnitName(antUnit) + messages[3] + getTiltState(antUnit) + messages[10] + nodeName);
								success = false;
							}else {
								ToolLog.info(messages[9] + getUnitName(antUnit) + messages[8] + nodeName);
							}
							
						} catch (InterruptedException e) {
							ToolLog.error(messages[0] + getUnitName(antUnit) + messages[5] + nodeName, e);
							success = false;
						}
					}
				}

				synchronized (this) {
					notify();
				}
			}
		};
		tiltMainThread.start();
		// join returns once the worker has run to its end, so success is final when read below.
		synchronized (tiltMainThread) {
			try {
				tiltMainThread.join();
			} catch (Exception e) {
				// An interrupted join marks the unit failed and restores the interrupt flag so
				// callers further up can still see it.
				success = false;
				Thread.currentThread().interrupt();
			}
		}		
		
		return success;
	}
    
    /**
     * Receives the scenario's completion callbacks for one unit and wakes the worker thread
     * waiting on this object's monitor.
     */
    private final class TiltListener extends TiltListenerAdapter {

		private final AntennaUnit antUnit;
		private static final String[] messages;

		static {
			String[] strings = new String[4];
			String[] target = strings;
			int index = 0;
			String encoded = "";
			int nextCase = -1;
			decode: while (true) {
				int currentCase = nextCase;
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int position = 0;
				int remaining = length;
				char[] buffer = chars;
				int state;
				if (length == 1) {
					state = 0;
				} else {
					state = 1;
				}
				while (true) {
					if (state == 0) {
						char[] work = buffer;
						int slot = position;
						while (true) {
							char ch = work[slot];
							int key;
							switch (position % 5) {
								case 0:
									key = 13;
									break;
								case 1:
									key = 89;
									break;
								case 2:
									key = 5;
									break;
								case 3:
									key = 58;
									break;
								default:
									key = 8;
									break;
							}
							work[slot] = (char) (ch ^ key);
							position++;
							if ((remaining = remaining) != 0) {
								break;
							}
							work = buffer;
							slot = remaining;
						}
						state = 1;
						continue;
					}
					if ((remaining = remaining) <= position) {
						String value = new String(buffer).intern();
						int end = remaining;
						switch (currentCase) {
							case 0:
								target[index] = value;
								target = strings;
								index = 2;
								encoded = "";
								nextCase = 1;
								continue decode;
							case 1:
								target[index] = value;
								target = strings;
								index = 3;
								encoded = "";
								nextCase = 2;
								continue decode;
							case 2:
								target[index] = value;
								messages = strings;
								break decode;
							default:
								target[index] = value;
								target = strings;
								index = 1;
								encoded = "";
								nextCase = 0;
								continue decode;
						}
					}
					state = 0;
				}
			}
		}
		
		private TiltListener(AntennaUnit antUnit) {
			this.antUnit = antUnit;
		}
		
		/**
		 * Logs completion and wakes the worker; it leaves waiting set, so the worker still waits
		 * for TiltStateListener's status notification.
		 */
		@Override
		public void onTiltDone() {
			ToolLog.info(messages[2] + getUnitName(antUnit) + messages[3] + nodeName);
			synchronized (this) {
				notify();
			}			
		}
		
		/**
		 * Marks the unit failed and clears waiting before notifying, so the worker skips the
		 * status wait and the result is false; resultCode is not used.
		 */
		@Override
		public void onTiltError(int resultCode) {
			ToolLog.error(messages[1] + getUnitName(antUnit) + messages[0] + nodeName);
			synchronized (this) {
				SetTiltRangeSingle.this.success = false;
				SetTiltRangeSingle.this.waiting = false;
				notify();
			}
		}
	}

	/**
	 * Watches connection notifications for the finished status of one unit and, when seen, clears
	 * waiting and wakes the worker waiting on the unit's monitor.
	 */
	private final class TiltStateListener implements NotificationListener {

		private final AntennaUnit antUnit;
		private static final String[] messages;

		static {
			String[] strings = new String[5];
			String[] target = strings;
			int index = 0;
			String encoded = "";
			int nextCase = -1;
			decode: while (true) {
				int currentCase = nextCase;
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int position = 0;
				int remaining = length;
				char[] buffer = chars;
				int state;
				if (length == 1) {
					state = 0;
				} else {
					state = 1;
				}
				while (true) {
					if (state == 0) {
						char[] work = buffer;
						int slot = position;
						while (true) {
							char ch = work[slot];
							int key;
							switch (position % 5) {
								case 0:
									key = 3;
									break;
								case 1:
									key = 98;
									break;
								case 2:
									key = 126;
									break;
								case 3:
									key = 60;
									break;
								default:
									key = 10;
									break;
							}
							work[slot] = (char) (ch ^ key);
							position++;
							if ((remaining = remaining) != 0) {
								break;
							}
							work = buffer;
							slot = remaining;
						}
						state = 1;
						continue;
					}
					if ((remaining = remaining) <= position) {
						String value = new String(buffer).intern();
						int end = remaining;
						switch (currentCase) {
							case 0:
								target[index] = value;
								target = strings;
								index = 2;
								encoded = "";
								nextCase = 1;
								continue decode;
							case 1:
								target[index] = value;
								target = strings;
								index = 3;
								encoded = "";
								nextCase = 2;
								continue decode;
							case 2:
								target[index] = value;
								target = strings;
								index = 4;
								encoded = "";
								nextCase = 3;
								continue decode;
							case 3:
								target[index] = value;
								messages = strings;
								break decode;
							default:
								target[index] = value;
								target = strings;
								index = 1;
								encoded = "";
								nextCase = 0;
								continue decode;
						}
					}
					state = 0;
				}
			}
		}
		
		private TiltStateListener(AntennaUnit antUnit) {
			this.antUnit = antUnit;
		}
		
		public void btsNotificationReceived(BtsMessage message) {
			if (message instanceof TiltStatusMessage) {
				TiltStatusMessage tiltMessage = (TiltStatusMessage) message;
				// Only tilt status messages of type 10 are examined; all other notifications are
				// ignored.
				if (tiltMessage.getMessageType()==10) {
					handleStatus(tiltMessage);
				}
			}
		}

		/**
		 * Both conditions must be met somewhere in the same message's parameter list, in any
		 * order: one parameter naming this unit's id and one carrying the finished status value; a
		 * message about another unit changes nothing.
		 */
		private void handleStatus(TiltStatusMessage message) {
			boolean unitFound = false;
			boolean statusFound = false;
			
			NodeList childNodes = message.getParameters();
			for (int i=0; i<childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				// Parameters with no child node carry no value and are skipped, which also keeps
				// getFirstChild from returning null.
				if (node.hasChildNodes()) {
					String name = node.getNodeName();
					String value = node.getFirstChild().getNodeValue();
					// The unit id is compared as text, case-insensitively, against the string form
					// of antUnit.getUnitId().
					if (messages[4].equalsIgnoreCase(name) && value.equalsIgnoreCase(String.valueOf(antUnit.getUnitId()))) {
						unitFound = true;
					} else if (messages[1].equalsIgnoreCase(name) && messages[3].equalsIgnoreCase(value)) {
						statusFound = true;							
					}
						
				}
			}
			if (unitFound && statusFound) {
				synchronized (antUnit) {
					Logger.getLogger(getClass()).debug(messages[0]);
					try {
						// The 10000 ms pause runs while holding the unit's monitor, so the worker
						// cannot resume until it ends; an interruption is only logged, and waiting
						// is still cleared.
						TimeUnit.MILLISECONDS.sleep(10000L);
					} catch (InterruptedException e) {
						ToolLog.error(messages[2], e);
					}
					waiting = false;
					antUnit.notify();
				}
			}
		}
	}


	/**
	 * Tool name, taken from the first entry of the messages table.
	 */
	@Override
    protected String getName() {
        return messages[0];
	}

	/**
	 * Table of texts indexed by fixed positions throughout this class: argument keys, log texts,
	 * result messages and the accepted unit type; it is filled once by the static block below when
	 * the class is loaded.
	 */
	private static final String[] messages;

	static {
		String[] strings = new String[24];
		String[] target = strings;
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		decode: while (true) {
			int currentCase = nextCase;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int remaining = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int slot = position;
					while (true) {
						char ch = work[slot];
						int key;
						switch (position % 5) {
							case 0:
								key = 112;
								break;
							case 1:
								key = 78;
								break;
							case 2:
								key = 101;
								break;
							case 3:
								key = 12;
								break;
							default:
								key = 22;
								break;
						}
						work[slot] = (char) (ch ^ key);
						position++;
						if ((remaining = remaining) != 0) {
							break;
						}
						work = buffer;
						slot = remaining;
					}
					state = 1;
					continue;
				}
				if ((remaining = remaining) <= position) {
					String value = new String(buffer).intern();
					int end = remaining;
					switch (currentCase) {
						case 0:
							target[index] = value;
							target = strings;
							index = 2;
							encoded = "";
							nextCase = 1;
							continue decode;
						case 1:
							target[index] = value;
							target = strings;
							index = 3;
							encoded = "";
							nextCase = 2;
							continue decode;
						case 2:
							target[index] = value;
							target = strings;
							index = 4;
							encoded = "";
							nextCase = 3;
							continue decode;
						case 3:
							target[index] = value;
							target = strings;
							index = 5;
							encoded = "";
							nextCase = 4;
							continue decode;
						case 4:
							target[index] = value;
							target = strings;
							index = 6;
							encoded = "";
							nextCase = 5;
							continue decode;
						case 5:
							target[index] = value;
							target = strings;
							index = 7;
							encoded = "";
							nextCase = 6;
							continue decode;
						case 6:
							target[index] = value;
							target = strings;
							index = 8;
							encoded = "";
							nextCase = 7;
							continue decode;
						case 7:
							target[index] = value;
							target = strings;
							index = 9;
							encoded = "";
							nextCase = 8;
							continue decode;
						case 8:
							target[index] = value;
							target = strings;
							index = 10;
							encoded = "";
							nextCase = 9;
							continue decode;
						case 9:
							target[index] = value;
							target = strings;
							index = 11;
							encoded = "";
							nextCase = 10;
							continue decode;
						case 10:
							target[index] = value;
							target = strings;
							index = 12;
							encoded = "";
							nextCase = 11;
							continue decode;
						case 11:
							target[index] = value;
							target = strings;
							index = 13;
							encoded = "";
							nextCase = 12;
							continue decode;
						case 12:
							target[index] = value;
							target = strings;
							index = 14;
							encoded = "";
							nextCase = 13;
							continue decode;
						case 13:
							target[index] = value;
							target = strings;
							index = 15;
							encoded = "";
							nextCase = 14;
							continue decode;
						case 14:
							target[index] = value;
							target = strings;
							index = 16;
							encoded = "";
							nextCase = 15;
							continue decode;
						case 15:
							target[index] = value;
							target = strings;
							index = 17;
							encoded = "";
							nextCase = 16;
							continue decode;
						case 16:
							target[index] = value;
							target = strings;
							index = 18;
							encoded = "";
							nextCase = 17;
							continue decode;
						case 17:
							target[index] = value;
							target = strings;
							index = 19;
							encoded = "";
							nextCase = 18;
							continue decode;
						case 18:
							target[index] = value;
							target = strings;
							index = 20;
							encoded = "";
							nextCase = 19;
							continue decode;
						case 19:
							target[index] = value;
							target = strings;
							index = 21;
							encoded = "";
							nextCase = 20;
							continue decode;
						case 20:
							target[index] = value;
							target = strings;
							index = 22;
							encoded = "";
							nextCase = 21;
							continue decode;
						case 21:
							target[index] = value;
							target = strings;
							index = 23;
							encoded = "";
							nextCase = 22;
							continue decode;
						case 22:
							target[index] = value;
							messages = strings;
							break decode;
						default:
							target[index] = value;
							target = strings;
							index = 1;
							encoded = "";
							nextCase = 0;
							continue decode;
					}
				}
				state = 0;
			}
		}
	}

}
