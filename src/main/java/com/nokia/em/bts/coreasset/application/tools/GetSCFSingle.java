/*
 * Retrieves a site's SCF file through a scenario runner and copies it to a local file named after
 * the site, optionally under an output folder. execute reuses the caller's ToolContext or builds
 * one from the request. It loads the site configuration when the context has none and fills the
 * result's site info and name before retrieving. A missing file sets error code 53, and
 * releaseContext gets destroyContext, which is true only for a context built here.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;

public class GetSCFSingle extends ToolBase {

    /**
     * Executes tool.
     *
     * @param asset		Asset, if null passed site configuration from request will be used to get asset.
     * @param request	Object containing raw parameters provided by caller.
     * @param options	ToolArguments containing accepted arguments and values.
     *
     * @return Operation result, never null.
     */
    @Override
    public OperationResult execute(ToolContext asset, final ToolRequest request, final ToolArguments options) {
	readArguments(options);

	boolean destroyContext = false;

	// A null context is replaced by one created from the request, and destroyContext marks it as
	// owned by this call.
	if (asset == null) {
	    asset = createContext(request.getNodeId(), request.getUser(), request.getPassword(), getConnectionParameters(options));
	    destroyContext = true;
	}

	OperationResult result = new OperationResult();
	if (asset.isConnected()) {
	    SiteConfig config = asset.getSiteConfig();
	    if (config == null) {
		config = loadSiteConfig(asset);
	    }
	    result.setSiteInfo(getSiteInfo(config));
	    result.setSiteName(asset.getSiteName());
	    // retrieveFile is given a fresh ScenarioRunner bound to the context's connection.
	    File scfFile = retrieveFile(asset, new ScenarioRunner(asset.getConnection()));
	    if (scfFile != null) {
		File src = getLocalCopy(scfFile);
		final String outputFolder = options.getValue(strings[2]);
		// Example: with option strings[2] set to out, the path is out, pathSeparator, the stripped
		// site name and strings[1]; without the option the file lands in the working directory.
		final String outputLocation = (outputFolder == null ? "" : outputFolder + pathSeparator);
		File dest = new File(outputLocation + StringUtils.strip(asset.getSiteName()) + strings[1]);
		copyFile(src, dest);
		// The temporary local copy stays until the JVM exits.
		src.deleteOnExit();
	    }
	    else {
		result.setSuccess(false);
		result.setErrorCode(53);
	    }
	    releaseContext(asset,destroyContext);
	}
	else {
	    setConnectionFailure(result,asset);
	}
	return result;
    }

    @Override
    protected String getName() {
	return strings[0];
    }

    // Each character is XORed with a rotating five-value key.
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	int index = 0;
	// index % 5 picks the key, so index 6 uses 95, the same key as index 1.
	if (chars.length > 0) do {
	    int key;
	    switch (index % 5) {
		case 0:
		    key = 76;
		    break;
		case 1:
		    key = 95;
		    break;
		case 2:
		    key = 24;
		    break;
		case 3:
		    key = 64;
		    break;
		default:
		    key = 57;
		    break;
	    }
	    chars[index] = (char) (chars[index] ^ key);
	    index++;
	} while (index < chars.length);
	return new String(chars).intern();
    }

    //
    // CONSTANTS
    //
    private static final String defaultLabel = decode("");
    /**
     * Index 0 is the tool name, 1 the output file suffix and 2 the output folder option key.
     */
    private static final String strings[] = new String[] {
    		decode(""), decode(""), decode("")
    	};

}
