/*
 * Reports a site's configuration and identity without transferring any files. execute reuses or
 * builds a ToolContext and loads the site configuration when the context holds none. It then fills
 * a GetSiteResult with the request, configuration, site info and site name. On a connected run the
 * context is released with destroyContext; on a connection failure the result carries the failure
 * details and the request.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.util.ToolArguments;

public class GetSiteSingle extends ToolBase {

	/**
	 * Executes tool.
	 * 
	 * @param ctx	context, or null if not provided.
	 * @param request	raw parameters provided by caller.
	 * @param options	accepted arguments with values.
	 * 
	 * @return Operation result, never null.
	 */
	@Override
	public OperationResult execute(ToolContext ctx, ToolRequest request, ToolArguments options) {
		readArguments(options);
		
		GetSiteResult result = new GetSiteResult();

		boolean destroyContext = false;
		// The ownership flag is set when the context is built here, so releaseContext can tell it
		// apart from a caller's context.
		if (ctx == null) {
			destroyContext = true;
            ctx = createContext(request.getNodeId(), request.getUser(), request.getPassword(), getConnectionParameters(options));
		}
		
		if (ctx.isConnected()) {
			SiteConfig cfg = ctx.getSiteConfig();
			// The configuration is loaded on demand and stored in the result as returned, even if
			// that is null.
			if (cfg == null) {
				cfg = loadSiteConfig(ctx);
			}

	        result.setRequest(request);
	        result.setConfig(cfg);
	        result.setSiteInfo(getSiteInfo(cfg));
	        result.setSiteName(ctx.getSiteName());
		    releaseContext(ctx,destroyContext);
		    return result;
		}
        setConnectionFailure(result, ctx);
		result.setRequest(request);
		return result;
	}

	
	@Override
	protected String getName() {
		return name;
	}

	// Each character is XORed with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		// The key is the (i % 5)th value, so index 3 uses 105 and index 8 does too.
		if (chars.length > 0) do {
			int key;
			switch (index % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 86;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

    
    //
    // CONTANTS
    //
	private final static String name = decode("");
	
}
