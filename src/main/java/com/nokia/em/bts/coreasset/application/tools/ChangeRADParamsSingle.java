/*
 * Changes parameters on a BTS by running scenarios over a tool context's connection and collecting
 * the outcome for each address in a RADParamResults. execute reads the arguments, picks a mode
 * from at most one mode flag, and parses a parameter list into addressParams; if either step sets
 * an error code, the run ends there. runTool obtains or creates a context, and executeScenarios
 * starts one scenario per address, or one plain scenario, and waits on a shared listener for each
 * status. The listener records the result and any error code for the address, then sets
 * statusReported and wakes the waiting thread.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.RunnerListener;
import com.nokia.em.poseidon.util.ToolArguments;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class ChangeRADParamsSingle extends ToolBase {

	/**
	 * Texts filled once in the static block and read by index: index 0 is the tool name, and the
	 * others serve as argument keys, log messages and a fixed address label.
	 */
	private static final String[] STRINGS;
	private static final String[] LISTENER_TEXTS;
		
	private static final String EMPTY = "";
	private static final String paramKey;
	/**
	 * Stored as the value when a parameter entry has only two parts.
	 */
	private static final Long ZERO_LONG = new Long(0);
	private static final String paramSuffix;
	private static final String modeName;
	private static final String valueKey;

	static {
		modeName = decode("");
		paramKey = decode("");
		valueKey = decode("");
		paramSuffix = decode("");
		STRINGS = new String[] {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("")
		};
		LISTENER_TEXTS = new String[] {
			decodeListenerText(""), decodeListenerText(""), decodeListenerText(""),
			decodeListenerText(""), decodeListenerText("")
		};
	}

	// Reverses the XOR masking of the tool's stored texts
	private static String decode(String encoded) {
		// Each char is XORed with a mask picked by its position modulo 5, so running it twice
		// gives back the input; interning lets equal texts share one instance.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 21;
					break;
				default:
					mask = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	// Reverses the XOR masking of the status listener's stored texts
	private static String decodeListenerText(String encoded) {
		// Same position-modulo-5 XOR scheme as decode, but with its own masks.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 94;
					break;
				case 1:
					mask = 5;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 3;
					break;
				default:
					mask = 89;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	/**
	 * 1 is single mode, 2 is used when no mode flag is set, and 3 and 4 come from the other flags.
	 */
	private int mode;
	/**
	 * Maps each address to its parameter id to value pairs; parseParamList rebuilds it on every
	 * call.
	 */
	private Map<String, Map<Long, Long>> addressParams;
	
	/**
	 * Set before each scenario starts, so the listener can attribute a status to the right
	 * address.
	 */
	String currentAddress;	

	/** Whether the BTS reported the status of the scenario awaited. */
	boolean statusReported;
	
	public ChangeRADParamsSingle() {

	}

	@Override
	protected String getName() {
		return STRINGS[0];
	}

	@Override
	public OperationResult execute(ToolContext argContext, ToolRequest argRequest, ToolArguments argArguments) {
		readArguments(argArguments);
		RADParamResults results = new RADParamResults();
		
		determineMode(argArguments, results);
		if (results.getErrorCode() != 0) {
			return results;
		}
		
		parseParamList(argArguments.getValue(STRINGS[15]), results);
		if (results.getErrorCode() != 0) {
			return results;
		}

		// Outside single mode, an empty parameter list is error 3, raised before any connection is
		// made.
		if ((!this.isSingleMode()) && addressParams.size() == 0) {
			ToolLog.error(STRINGS[14]); 
			results.setErrorCode(3); 
			return results;
		}
		
		return runTool(argContext, argRequest, argArguments, results);
	}
		
	protected OperationResult runTool(ToolContext argContext, ToolRequest argRequest, ToolArguments argArguments, OperationResult argResult) {
		// A null context means this tool creates its own, and releaseContext gets this ownership
		// flag.
		boolean myLocalContext = (argContext == null);
		ToolContext context;
		if (myLocalContext) {
			context = createContext(argRequest.getNodeId(), argRequest.getUser(), argRequest.getPassword(), this.getConnectionParameters(argArguments));
		} else{
			context = argContext;
		}
		
		if (context.isConnected()) {
			executeScenarios(context, argRequest, argArguments, argResult);
			this.releaseContext(context, myLocalContext);
		} else {
			this.setConnectionFailure(argResult, context);
		}
		return argResult;
	} 	
	 	
	
	protected OperationResult executeScenarios(ToolContext argContext, ToolRequest argRequest, ToolArguments argArguments, OperationResult argResult) {
		// The cast needs the result created in execute, or another RADParamResults.
		RADParamResults results = (RADParamResults) argResult;
				
		SiteConfig siteConfig = argContext.getSiteConfig();
		if (siteConfig == null) {
			siteConfig = this.loadSiteConfig(argContext);
		}
		
		String siteName = this.getSiteName(siteConfig);
		results.setSiteName(siteName); 
		
        boolean connInfoAvailable = argContext.isConnectionInfoAvailable();
        results.setConnectionInfoAvailable(connInfoAvailable);
				
        final String address=argRequest.getNodeId();
        
		// Status 36 records success, 68 gives error 8, and 28, 86 and any other status give error
		// 65; every status records a result for currentAddress.
		RunnerListener runnerListener = new RunnerListener() {
	
			@Override
			public void onStatus(int argStatus) {
				switch (argStatus) {
					case 36:
						ToolLog.info(getCurrentTarget() + LISTENER_TEXTS[3] + address);
						results.addAddressResult(currentAddress, true);
						break;
											
					case 28:
						ToolLog.error(getCurrentTarget() + LISTENER_TEXTS[4] + address);
						results.addAddressResult(currentAddress, false);
						results.setErrorCode(65);
						break;
						
					case 86:
						ToolLog.error(getCurrentTarget() + LISTENER_TEXTS[1] + address);
						results.addAddressResult(currentAddress, false);
						results.setErrorCode(65);
						break;
					
					case 68:
						ToolLog.error(getCurrentTarget() + LISTENER_TEXTS[0] + address);
						results.addAddressResult(currentAddress, false);
						results.setErrorCode(8);
						break;
						
					default:
						ToolLog.error(getCurrentTarget() + LISTENER_TEXTS[2] + address);
						results.addAddressResult(currentAddress, false);
						results.setErrorCode(65);
						break;
				}
				// Here this is the listener, whose lock the executing thread holds while waiting,
				// so notify wakes that thread.
				synchronized (this) {
					statusReported = true;
					this.notify();				
				}
			}
	
		};
		
		// Runs one scenario per address, except in single mode with no addresses, which takes the
		// else branch.
		if(!isSingleMode() || addressParams.size() != 0){
			for (String itemAddress : addressParams.keySet()) {
				currentAddress=itemAddress;
				// The lock is taken before start so a status cannot be notified before wait
				// begins, and the flag is cleared so a status from the previous address is not
				// counted.
				synchronized (runnerListener) {
					statusReported = false;
					ScenarioRunner runner = new ScenarioRunner(argContext.getConnection());
					runner.createParamScenario(
						runnerListener,
						currentAddress, 
						mode, 
						addressParams.get(currentAddress)).start();
					try {
						// wait releases the lock until notify or scenarioTimeout milliseconds
						// pass; a timeout of 0 waits with no limit.
						runnerListener.wait(scenarioTimeout);
					} catch (InterruptedException e) {
						// Restores the interrupt flag; the missing status then counts as a timeout
						// below.
						Thread.currentThread().interrupt();
					}
					if (!statusReported) {
						// no status within the timeout: the BTS's timeout status
						runnerListener.onStatus(68);
					}
				}
			}
		}		
		else{
			// With no address given, results are recorded under this fixed label.
			currentAddress=STRINGS[13];
			synchronized (runnerListener) {
				statusReported = false;
				ScenarioRunner runner =  new ScenarioRunner(argContext.getConnection());
				runner.createScenario(runnerListener, EMPTY).start();
				try {
					runnerListener.wait(scenarioTimeout);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (!statusReported) {
					// no status within the timeout: the BTS's timeout status
					runnerListener.onStatus(68);
				}
			}
		}
		
		return results;  
	} 
	

	final String getCurrentTarget() {
		// Single mode gives STRINGS[1]; otherwise STRINGS[2] is followed by currentAddress.
		return isSingleMode()?STRINGS[1]:STRINGS[2] + currentAddress;
	}
	
	private boolean isSingleMode(){
		if(mode==1)
			return true;
		else 
			return false;
	}
		
	/**
	 * No flag gives mode 2, and exactly one flag gives its mode, e.g. only STRINGS[10] gives 3;
	 * two or more log an error, set 64 and leave mode unchanged.
	 */
	private void determineMode(ToolArguments arguments, OperationResult result) {
		
		Map<String,Integer> modes=new HashMap();
		
		if (arguments.isSet(STRINGS[8]))
			modes.put(STRINGS[11],1);
		
		if (arguments.isSet(STRINGS[10]))
			modes.put(STRINGS[9],3);
		
		if (arguments.isSet(STRINGS[6]))
			modes.put(STRINGS[7],4);
		
		if(modes.size()==0)
		{
			mode=2;
		}
		else if(modes.size()==1)
		{
			mode=modes.values().iterator().next();
		}
		else
		{
			ToolLog.error(STRINGS[12]);
			result.setErrorCode(64);
			return;
		}
		
	}
	
	/**
	 * Two-part tokens store id to 0 under the address; three-part tokens store id to value, so id
	 * 5 and value 7 store 5 to 7 under that address. Bad numbers or any other part count set 64,
	 * but the remaining tokens are still parsed.
	 */
	private void parseParamList(String argString, OperationResult result) {
		addressParams = new HashMap<String, Map<Long, Long>>();
		if (argString != null) {
			StringTokenizer st_param = new StringTokenizer(argString, EMPTY);
			while (st_param.hasMoreTokens()) {
				String[] param = st_param.nextToken().split(EMPTY);
				if(param.length == 2){
					try {
						putParam(Long.valueOf(param[0]), ZERO_LONG, param[1]);
					} catch (NumberFormatException ex) {
						ToolLog.error(STRINGS[5]);
						result.setErrorCode(64);
					}
				}else if(param.length == 3){
					try {
						putParam(Long.valueOf(param[0]), Long.valueOf(param[1]), param[2]);
					} catch (NumberFormatException ex) {
						ToolLog.error(STRINGS[3]);
						result.setErrorCode(64);
					}
				}else{
					ToolLog.error(STRINGS[4]);
					result.setErrorCode(64);
				}
			}
		}
	}
	
	/**
	 * The address map is created on first use, and a repeated id for the same address keeps the
	 * last value.
	 */
	private void putParam(Long paramId, Long value, String address) {
		Map<Long, Long> params = addressParams.get(address);
		if (params == null) {
			params = new HashMap<Long, Long>();
			addressParams.put(address, params);
		}
		params.put(paramId, value);
	}		

}
