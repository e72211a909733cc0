/*
 * Reads a site's temperature by running a scenario and blocking until the scenario calls back.
 * execute builds or reuses a context, fills in the site info and checks the asset's element type
 * flags. It then starts a ScenarioRunner with this object as listener and waits on lock. onSuccess
 * or onFailure fills the FeedbackResult and notifies the waiting thread. site, scenario and result
 * are instance fields shared between execute and the callbacks, so each run overwrites the
 * previous one's state.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.Asset;
import com.nokia.em.bts.coreasset.application.util.ElementTypes;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioHandle;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.hwmanagement.ScenarioListener;
import com.nokia.em.poseidon.util.ToolArguments;

import java.util.Map;

public class GetTemperatureSingle extends ToolBase implements ScenarioListener {
    private ToolContext      site;
    private ScenarioHandle   scenario;
    private FeedbackResult   result;
    /**
     * Monitor that execute waits on and that both callbacks notify.
     */
    private final Object     lock = new Object();
    private Map<String,String> params;
    private static final String lf = "";
    private static final String separator = "";
    


    @Override
    public OperationResult execute(ToolContext contextToExecuteOn, ToolRequest request, ToolArguments commandLineArgs){
	readArguments(commandLineArgs);
    	result = new FeedbackResult(nodeName);
    	
	boolean destroyAsset=false;
	// Without a caller context, one is created for nodeName with the request's credentials, and
	// destroyAsset marks it as owned by this run.
	if(contextToExecuteOn==null){
	    String user = request.getUser();
	    String password = request.getPassword();
	    params = getConnectionParameters(commandLineArgs);
	    contextToExecuteOn=createContext(nodeName,user,password,params);
	    destroyAsset=true;
	}
	site=contextToExecuteOn;
	if(site.isConnected()){
	    // When no configuration can be loaded, fillSiteInfo marks the result failed and releases
	    // the context, so execute returns at once.
	    fillSiteInfo(destroyAsset);
	    if(!result.isSuccess())
		return result;
	    
	    // Only assets with a tail flag or a group flag go on; any other asset gets error code 162.
	    if(!isReady(site.getAsset())){
		ToolLog.error(strings[1]+nodeName);
		result.setErrorCode(162);
		result.setSuccess(false);
		releaseContext(site,destroyAsset);
		return result;
	    }
	    
	    scenario=new ScenarioRunner(site.getConnection());
	    
	    // Start the scenario and wait until it reports success or failure; holding the lock, its report can't
	    // come before the wait.
	    synchronized(lock){
		scenario.setListener(this).start();
		try{
		    // An interrupt ends the wait without any callback update, and the result is returned
		    // as it stands.
		    lock.wait();
		}catch(final InterruptedException ie){}
	    }
	    
	    releaseContext(site,destroyAsset);
	    
	}else
	    setConnectionFailure(result,site);
	
	return result;
    }

    private boolean isReady(Asset asset){
	// Readiness is decided purely by the ElementTypes flags of the asset.
	return ElementTypes.hasAnyTailFlag(asset) || ElementTypes.isAnyGroupFlag(asset);
    }

    private void fillSiteInfo(boolean destroyAsset){
	SiteConfig cfg=site.getSiteConfig();
	if(cfg==null)
	    cfg=loadSiteConfig(site);
	result.setSiteInfo(getSiteInfo(cfg));
	result.setSiteName(site.getSiteName());
	    
	// Site info and name are set before the missing configuration is recorded, so even a failed
	// result identifies the site.
	if(cfg==null){
	    ToolLog.error(strings[0]+nodeName);
	    result.setSuccess(false);
	    result.setErrorCode(70);
	    releaseContext(site,destroyAsset);
	}
    }
    
    @Override
    protected String getName() {
	return strings[6];
    }
    
    
    @Override
    public void onSuccess(String temperature){
	// The message is the temperature followed by two lf separators.
	ToolLog.info(strings[4]+temperature+lf+lf+strings[5]+nodeName);
	result.setMessage(temperature+lf+lf);
	result.setSuccess(true);
	synchronized(lock){
	    lock.notifyAll();
	}
    }

    @Override
    public void onFailure(String description){
	ToolLog.error(description+strings[2]+nodeName);
	result.setMessage(strings[3]);
	result.setSuccess(false);
	// Code 163 marks a scenario failure, distinct from 162 for an unready asset and 70 for a
	// missing configuration.
	result.setErrorCode(163);
	synchronized(lock){
	    lock.notifyAll();
	}
    }

    // Each character is XORed with a rotating five-value key.
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	int index = 0;
	// The key follows index % 5, so index 4 uses 31, the same key as index 0.
	if (chars.length > 0) do {
	    int key;
	    switch (index % 5) {
		case 0:
		    key = 31;
		    break;
		case 1:
		    key = 8;
		    break;
		case 2:
		    key = 15;
		    break;
		case 3:
		    key = 86;
		    break;
		default:
		    key = 31;
		    break;
	    }
	    chars[index] = (char) (chars[index] ^ key);
	    index++;
	} while (index < chars.length);
	return new String(chars).intern();
    }

    /**
     * Indices 0 and 1 are log prefixes for a missing configuration and an unready asset, 2 and 3
     * the failure log text and message, 4 and 5 success log parts, and 6 the tool name.
     */
    private static final String strings[] = new String[] {decode(""), decode("")
    	, decode(""), decode("")
    	, decode("")
    	, decode("")
    	, decode("")};
}
