/*
 * Fetches a site's raw alarm file over FTP and copies it to a local file named after the site.
 * execute reuses the caller's ToolContext or builds one from the request, and picks the FTP host
 * from the site configuration's alarm collection server or else the site name. It runs collectKey
 * and prepareTransfer before connecting, then downloads through downloadFile and copies the local
 * copy either to the working directory or under an output folder taken from the options.
 * releaseContext receives destroyContext, which is true only when the context was built here.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.StringUtils;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.poseidon.comm.ftp.FtpClient;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.File;

public class GetRawAlarmsSingle extends ToolBase {

	/**
	 * Executes tool.
	 * 
	 * @param asset	Asset, if null passed site configuration from request will be used to get asset.
	 * @param request 	Object containing raw parameters provided by caller.
	 * @param options	ToolArguments containing accepted arguments and values.
	 * 
	 * @return Operation result, never null.
	 */
	@Override
	public OperationResult execute(ToolContext asset, final ToolRequest request, final ToolArguments options) { 
		readArguments(options);
		boolean destroyContext = false;
		
		// A null asset means the caller gave no context, so one is built from the request's node
		// id and credentials and destroyContext records that this call owns it.
		if (asset == null) {
		    asset = createContext(request.getNodeId(), request.getUser(), request.getPassword(), getConnectionParameters(options));
		    destroyContext = true;
		}
		
		OperationResult result = new OperationResult();
		File finalFile=null;
		String siteName = asset.getSiteName();
		
		ftpServerAddress = getFtpServerAddress(options);
		ftpDirectory = getFtpDirectory(options);

		// If either the FTP server address or the directory from the options is empty, both fall
		// back to the pair in strings[3] and strings[4], so a given value is never mixed with a
		// default one.
		if( ftpServerAddress.length() == 0 || ftpDirectory.length() == 0 ){
			ftpServerAddress=strings[3];
			ftpDirectory=strings[4];
		}
	
		if (asset.isConnected()) {
			SiteConfig config = asset.getSiteConfig();
			// The context may carry no cached configuration, in which case it is loaded here; it
			// can still be null, which the host choice below allows for.
			if (config == null) {
				config = loadSiteConfig(asset);
			}
			result.setSiteInfo(getSiteInfo(config));
			result.setSiteName(siteName);
			
			String alarmCollectionServerName;
			
			// Example: with no config or an empty alarm collection server, the site name itself
			// becomes the FTP host.
			if (config != null && StringUtils.isNotEmpty(config.getAlarmCollectionServer())) {
				    alarmCollectionServerName = config.getAlarmCollectionServer();
			} else {
				alarmCollectionServerName = siteName;
			}
			
			registerScenario(new ScenarioRunner(asset.getConnection()));
			// The flag returned by collectKey decides later whether cleanupTransfer runs.
			boolean keyCollected=collectKey(siteName,22);
			prepareTransfer();
	
			FtpClient ftpClient = new FtpClient();
			
			//Try the alarm collection server first
			try{
				// Port 21 is the standard FTP control port.
				ftpClient.connect(alarmCollectionServerName, 21); 
				ftpClient.login(ftpUser, ftpPassword);
			}catch(Throwable t){
				//If first fails, try the site id instead
				if(!siteName.equalsIgnoreCase(alarmCollectionServerName)){
					try{
						ftpClient.connect(siteName, 21);
						ftpClient.login(ftpUser, ftpPassword);
					}catch(Throwable t2){}
				}
			}
	
			//Download the raw alarm file
			finalFile = downloadFile(ftpClient, siteName, alarmCollectionServerName,strings[5],strings[6]);
			
			// cleanupTransfer runs only when collectKey returned false.
			if (false==keyCollected) {
				cleanupTransfer();
			}
			
			// Disconnect errors are swallowed so they cannot change the download outcome.
			try {
				ftpClient.disconnect();
			} catch (Exception e) { }
				
			if (finalFile != null) {
				File src = getLocalCopy(finalFile);
				// Whether option strings[1] has a value decides the target; without it the file
				// goes to the working directory as the stripped site name plus strings[2].
				if (options.getValue(strings[1])==null) {
					File dst = new File(StringUtils.strip(siteName)+strings[2]);
					copyFile(src, dst);
				}
				else{
					// The folder comes from option strings[7], joined with pathSeparator, the
					// stripped site name and strings[0].
					File dst = new File(options.getValue(strings[7])+pathSeparator+StringUtils.strip(siteName)+strings[0]);
					copyFile(src, dst);
				}
				// The local copy is removed only when the JVM exits.
				src.deleteOnExit();
			}
			else {
				// A null file from downloadFile gives error code 56.
				result.setSuccess(false);
				result.setErrorCode(56);
			}
	
			releaseContext(asset,destroyContext);
	
		}
		else {
			// A failed connection fills the result with the failure details, and the context is
			// still released.
			setConnectionFailure(result,asset);
			releaseContext(asset,destroyContext);
		}
		return result;
	}

	@Override
	protected String getName() {
		return strings[8];
	}

	// Each character is XORed with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		// The guard skips the do-while for empty input; index % 5 picks the key, so index 7 uses
		// 82 because 7 % 5 is 2.
		if (chars.length > 0) do {
			int key;
			switch (index % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private final static String prefix = decode("");
	private final static String suffix = decode("");
	private final static String defaultLabel = decode("");
	/**
	 * Table read by position: 0 and 2 are file suffixes, 1 and 7 option keys, 3 and 4 the default
	 * FTP server and directory, 5 and 6 arguments to downloadFile, 8 the tool name.
	 */
	private final static String strings[] = new String[] {
	decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

}
