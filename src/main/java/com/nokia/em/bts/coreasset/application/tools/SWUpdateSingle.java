package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.coreasset.scenario.ScenarioExecution;
import com.nokia.em.bts.coreasset.scenario.ScenarioHandle;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.CompletionListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.poseidon.util.ToolArguments;
import com.nokia.em.poseidon.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Implements a software update operation.
 *
 */
public class SWUpdateSingle extends ToolBase
{
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Class constants
	//
	
	private static final int RETRY_LIMIT = 4;

	/**
	 * Encoded texts of this tool, decoded when the class is loaded.
	 */
	private static final String[] TEXT = decodeAll(new String[] {
		"", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", ""
	}, 120, 72, 20, 45, 3);

	/**
	 * Encoded texts of the transfer monitor, decoded when the class is loaded.
	 */
	private static final String[] MONITOR_TEXT = decodeAll(new String[] {
		"", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", ""
	}, 28, 108, 106, 47, 103);

	/**
	 * Encoded texts of the completion listener, decoded when the class is loaded.
	 */
	private static final String[] COMPLETION_TEXT = decodeAll(new String[] {
		"", ""
	}, 70, 41, 113, 115, 80);

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Member variables
	//

	/**
	 * Set to true while the operation is running.
	 */
	boolean running = true;
	
	/**
	 * Set to true when the operation has completed
	 */
	boolean finished = false;
	
	/**
	 * Timer for tracking timeout events
	 */
	private Timer timeoutTimer = new Timer(true);
	
	/**
	 * Timeout task that wakes up the waiting operation upon expiration.
	 */
	private TimeoutTask timeoutTask = new TimeoutTask();
	
	/**
	 * Transfer monitor that receives the callbacks of the file transfer.
	 */
	private FileTransferListener transferMonitor;
	
	/**
	 * Operation that is in progress, null if a request has not been initiated yet. 
	 */
	private ScenarioExecution activeOperation = null;

	/**
	 * Object that listens for status updates from the software update operation.
	 */
	SWUpdateListener listener = new SWUpdateAdapter();
	
	/**
	 * Set to true if the operation was cancelled
	 */
	boolean cancelled = false;
	
	/**
	 * Contains a list of items we are tracking
	 */
	List<String> trackedNames = new ArrayList<String>();
	
	/**
	 * If we have to handle an abort, this will contain a reference to the thread boss object
	 */
	SWUpdateAbortThread abortThread = null;

	/**
	 * Contains the status of the operation.
	 */
	private SWUpdateResults results;
		
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Class methods
	//

	/**
	 * Decodes the given texts with a repeating five-value XOR mask.
	 */
	private static String[] decodeAll(String[] encoded, int mask0, int mask1, int mask2, int mask3, int mask4)
	{
		String[] decoded = new String[encoded.length];
		for ( int index = 0; index < encoded.length; index++ )
		{
			char[] chars = encoded[index].toCharArray();
			for ( int i = 0; i < chars.length; i++ )
			{
				int mask;
				switch ( i % 5 )
				{
					case 0:
						mask = mask0;
						break;
					case 1:
						mask = mask1;
						break;
					case 2:
						mask = mask2;
						break;
					case 3:
						mask = mask3;
						break;
					default:
						mask = mask4;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Configuration
	//
	
	/**
	 * Sets the listener that watches for progress through the update.
	 * 
	 * @param listener
	 */
	public void setListener(SWUpdateListener listener)
	{
		this.listener = listener;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//	Utility methods
	//

	/* (non-Javadoc)
	 * @see com.nokia.em.bts.coreasset.application.tools.ToolBase#reset()
	 */
	@Override
	protected void reset() 
	{
		super.reset();
		
		running = true;
		finished = false;
		cancelled = false;
	}
	
	/**
	 * Performs the software update operation.
	 */
	@Override
	public OperationResult execute(ToolContext context, ToolRequest request, final ToolArguments args)
	{
		// Override the global connection timeout to 20 minutes
		responseTimeout = 1200000;
		
		// Parse out our master connection parameters
		readArguments(args);
		
		String user = request.getUser();
		String password = request.getPassword();
		Map<String, String> connParams = getConnectionParameters(args);
		
		// Set up the result object
		final SWUpdateResults results = new SWUpdateResults(nodeName);
		this.results = results;		
		
		// Read the rollback option
		boolean preventAutoRollback = args.isSet(TEXT[12]);
		
		// Get the location of the software file
		String firstParameter = args.getValue(TEXT[13]);
		
		// Make sure we have a location to pull the file from
		if ( firstParameter == null )
		{
			ToolLog.warn(TEXT[10]);
			results.setMessage(TEXT[2]);
			results.setSuccess(false);
			results.setErrorCode(3);
			return results;
		}
			
		boolean cleanupFlag = args.isSet(TEXT[8]);
		
		File requestedFile = new File(firstParameter);
		File softwareFile = prepareArchive(requestedFile);
		if ( softwareFile == null )
		{
			// software file not retrieved!
			results.setSuccess(false);
			results.setErrorCode(16);
			results.setMessage(TEXT[0]);
			listener.onFileNotFound();
			return results;
		}
		
		// Create or sync our context
		BtsConnection connection=null;
		boolean createdContext = false;
		if ( context == null )
		{
			context = createContext(nodeName, user, password, connParams);
			createdContext = true;
		}
		
		// Bail out if we have no connection
		if ( context.isConnected() )
		{
			// Alright we have a connection to the NEMU so let's let the listener know
			// we are connected so we can observe the progress of our update.
			connection = context.getConnection();
			
			listener.onConnected(nodeName);
			
			prepareSession(context);
			
			SiteConfig siteConfig =context.getSiteConfig(); 
			if ( siteConfig == null )
			{
				// Alright, go beg the NEMS for our site config...
				siteConfig = loadSiteConfig(context);
			}
			results.setSiteInfo(getSiteInfo(siteConfig));
			
			// Get the scenario runner
			ScenarioHandle scenarioRunner = new ScenarioRunner(connection);
			
			// Create a listener that will give us notifications when the file transfer completes
			transferMonitor = new FileTransferAdapter()
			{
                public void onStart(String name, long size)
                {
					if (abortThread!=null)
            			return;
            	
                	if (args.isSet(MONITOR_TEXT[7])==false)
            			return;
                	
            		if (MONITOR_TEXT[6].equalsIgnoreCase(args.getValue(MONITOR_TEXT[5]))==false)
            			return;
            			
					abortThread = new SWUpdateAbortThread(self());
					if (args.isSet(MONITOR_TEXT[8])==true)
					{
						try
						{
							abortThread.setTimeout(Integer.parseInt(args.getValue(MONITOR_TEXT[9])));
						}
						catch ( Exception e ) {}
					}
					SWUpdateSingle.this.setListener(abortThread);
					
					// Launch an abort thread
					Thread aborter = new Thread(abortThread);
					aborter.start();
                }

				public void onProgress(String name, float progress)
				{
					// Always restart the timeout timer if we have valid activity
					restartTimeout();
				}
				
		        public void onAbort()
		        {
		    		// Notify the listener of the failure
		    		ToolLog.info(MONITOR_TEXT[3] + nodeName);
		            listener.onDownloadAborted(nodeName);
		            
		            // Signal the wait so the operation can complete
		            synchronized ( this )
		            {
		            	results.setCompleted(false);
		            	results.setErrorCode(18);
		            	results.setMessage(MONITOR_TEXT[4]);
		            	running = false;
						this.notify();
		            }
		        }
				
	            public void onErrorCode(int number) 
	            {
	    			// Log, notify and set the result
	    			String errorCode = getErrorText(number);
	    			ToolLog.warn(MONITOR_TEXT[15] + errorCode + MONITOR_TEXT[14] + nodeName);
	            	listener.onUpdateFailed(nodeName, errorCode);
	    			
	    			// Signal the wait so the operation can complete
	    			synchronized ( this )
	    			{
		            	results.setCompleted(false);
		            	results.setErrorCode(17);
		            	results.setMessage(errorCode);
		            	running = false;
						this.notify();
	    			}
	            }
	            
	            public void onStatus(int number)
	            {
	            	// Log, notify and set the result
	    			String status = getErrorText(number);
	    			ToolLog.warn(MONITOR_TEXT[2] + status + MONITOR_TEXT[1] + nodeName);
	            	listener.onStatus(nodeName, status);	            	
	            }
	            
	            public void onFailedWithMessage(int status, String message) 
		        {
		    		// Notify the listener of the failure
	    			String errorCode = getErrorText(status);
	    			ToolLog.warn(MONITOR_TEXT[12] + errorCode + MONITOR_TEXT[13] + nodeName);
		        	listener.onUpdateFailed(nodeName, (message!=null ? message : errorCode));
		            
		            // Signal the wait so the operation can complete
		            synchronized ( this )
		            {
		            	results.setCompleted(false);
		            	results.setErrorCode(17);
		            	results.setMessage(message!=null ? message : errorCode);
		            	running = false;
						this.notify();
		            }
		        }
	            
	            public void onFailureIfRunning(int state)
	            {
	            	if (!running)
	            		return;
	            	
		    		// Log, notify and set the result
	    			String errorCode = getErrorText(state);
	    			ToolLog.warn(MONITOR_TEXT[11] + errorCode + MONITOR_TEXT[10] + nodeName);
	            	listener.onUpdateFailed(nodeName, errorCode);
	    			
	    			// Signal the wait so the operation can complete
	    			synchronized ( this )
	    			{
		            	results.setCompleted(false);
		            	results.setErrorCode(17);
		            	results.setMessage(errorCode);
		            	running = false;
						this.notify();
	    			}
	            }
	            
				public void onDone(String message)
				{
					// Log that we've completed
					ToolLog.info(MONITOR_TEXT[16] + nodeName);
					
					// Update the listener
					listener.onUpdateCompleted(nodeName);
					
					// Signal the wait so the operation can complete
					synchronized ( this )
					{
						running = false;
						this.notify();
					}
				}
				
				/**
				 * onItemFinished
				 * 
				 * Update tracking flags
				 *  
				 * @param item item that has been finished
				 */
				public void onItemFinished(String item)
				{
					// Items tracked since their start are only removed
					if ( trackedNames.contains(item) )
					{
						// Remove so we don't get duplicate updates
						trackedNames.remove(item);
						return;
					}
					
					// Strip off pre-pended prefix if we can
					String condensedName = stripPrefix(item);

					// Let the log know
					ToolLog.info(MONITOR_TEXT[18] + condensedName);
					
					results.setBaselineFound(results.hasBaseline() || condensedName.toUpperCase().indexOf(MONITOR_TEXT[17]) >= 0);
					
					restartTimeout();
				}
				
				/**
				 * onItemStarted
				 * 
				 * Update tracking flags
				 * 
				 * @param item
				 */
				public void onItemStarted(String item)
				{
					// Strip off pre-pended prefix if we can
					String condensedName = stripPrefix(item);

					// Let the log know
					ToolLog.warn(MONITOR_TEXT[0] + condensedName);
					
					// Something started so restart the timeout
					restartTimeout();
					
					// Update tracking
					trackedNames.add(item);
				}
						
			};
			// Create the completion listener that will give notification when the operation is complete
			CompletionListener completionListener = new CompletionListener()
			{
				public void onCompletion(int state)
				{
					// Check for cancellation
		            if ( state == 1 || state == 2 )
		            {
		    			ToolLog.info(COMPLETION_TEXT[1] + nodeName);
		            	cancelled = true;
		            	listener.onOperationFinished(nodeName, true);
		            }
		            else
		            {
		            	ToolLog.info(COMPLETION_TEXT[0] + nodeName);
		            	listener.onOperationFinished(nodeName, false);
		            }

		            // Notify the thread waiting that we've completed
		            synchronized ( this )
		            {
		            	finished = true;
		            	running = false;
						this.notify();
		            }
				}
			};
			
			// Get started
			ToolLog.info(TEXT[6] + nodeName);
			
			restartTimeout();
			
			// Synchronize on the transfer monitor
			synchronized ( transferMonitor )
			{
				// Wrap this in a try catch
				try
				{
					// Now start the delivery, install and commit of the software file
					activeOperation = scenarioRunner.createSoftwareUpdate(transferMonitor, completionListener, softwareFile.getAbsoluteFile(), preventAutoRollback);
					
					// Let the listner know
					listener.onUpdateStarted(nodeName);
					
					// Kick it off
					activeOperation.start();
					
					// Wait until the transfer finishes or times out
					transferMonitor.wait();
				}
				catch ( Exception e )
				{
					// Continue with whatever state we have reached
					ToolLog.error("The software update of " + nodeName + " failed", e);
				}				
				
				try
				{
					// Get rid of the timer
					timeoutTimer.cancel();
					
					// Get rid of the timeout timer task
					timeoutTask.cancel();
					
					// If we timed out, report it!
					if ( running )
					{
						ToolLog.warn(TEXT[7] + nodeName);
		            	results.setCompleted(false);
		            	results.setErrorCode(8);
		            	results.setMessage(TEXT[4]);
					}
				}
				catch ( Exception e )
				{
					throw e;
				}
			}
			
			try
			{
				if ( results.hasBaseline() )
				{
					ToolLog.info(TEXT[1] + nodeName);
				}
			}
			catch ( Exception e )
			{
				throw e;
			}
			
			try {
				performBaselineTest();
			} catch (Exception e) {
				throw e;
			}

			
			// If the transfer has succeeded, wait for the completion notification.
			// Make sure that we don't hold the lock on this while we wait on a different lock -- deadlock!
			if ( !running && results.isSuccess() )
			{
				running = true;
			
				synchronized ( completionListener )
				{
					// Only wait if we haven't finished already
					if ( !finished )
					{
						try 
						{
							completionListener.wait(responseTimeout);
							
							// Still running?!?!?!
							if ( running )
							{
								ToolLog.warn(TEXT[5] + nodeName);
							}
						}
						catch ( Exception e ) {}
					}
				}
			}
			
			/**
			 * If the operation was cancelled, revert back to the prior build when requested.
			 */
			try {
				if ( cancelled ) 
				{
					if ( cleanupFlag )
					{
						// Revert back to the original software version
						revert(context, results);
						
						if ( results.getErrorCode() == 8 )
						{
							results.setSummary(TEXT[9]);
							listener.onRevertTimedOut(nodeName);
						}
						else
						{
							// This is the normal case - we reverted back to the prior build.
							listener.onReverted(nodeName);
						}
					}
				}
				else
				{
					results.setSummary(TEXT[11]);
				}
			} catch (Exception e) {
				throw e;
			}
			
			releaseContext(context, createdContext);
		}
		else
		{
			// results can't be fetched due to this no connection situation.
			setConnectionFailure(results, context);
		}
		
		// Cleanup a possible extraction directory
		File extractDir = new File(TEXT[3]);
		try {
			if( extractDir.exists() ) 
			{
				FileUtils.delete(extractDir);
			}
		} catch (Exception e) {
			throw e;
		}
		
		return results;
	}
	
	@Override
	protected void cancel()
	{
		// Set a generic result
		results.setSuccess(false);
		results.setErrorCode(150);
		running = false;
		
		// Trigger the wait operation
		synchronized ( transferMonitor )
		{
			transferMonitor.notify();
		}
	}

	/**
	 * Restarts the timeout with a new delta on the end.
	 */
	final synchronized void restartTimeout()
	{
		// Dismiss the existing timer/task
		timeoutTimer.cancel();
		timeoutTask.cancel();
		
		// Set up a new timer/task
		timeoutTimer = new Timer();
		timeoutTask = new TimeoutTask();
		timeoutTimer.schedule(timeoutTask, responseTimeout);
	}
	
	/**
	 * Timeout task that wakes up the thread waiting on the transfer monitor
	 * 
	 *
	 */
	private class TimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			// We only timeout if the monitor doesn't get restarted in specific time
			synchronized ( transferMonitor )
			{
				transferMonitor.notify();
			}
		}
		
	}
	
	
	/**
	 * stripPrefix
	 * 
	 * Gets rid of pre-pends, if they exist
	 * 
	 * @param master
	 * @return
	 */
	private String stripPrefix(String master)
	{
		String strippedName = master;
		
		if ( strippedName.indexOf("") > -1 ) 
		{
			strippedName = strippedName.substring(strippedName.indexOf(""));
		}
		else if ( strippedName.indexOf("") > -1 ) 
		{
			strippedName = strippedName.substring(strippedName.indexOf(""));
		}
		
		return strippedName;
	}
	
	public void abortOperation()
	{
		if ( activeOperation != null )
		{
			activeOperation.abort();
		}
	}
	
	/**
	 * Checks if specified file is an archive. If it is, tries to unpack it and
	 * returns the software file that was found.
	 * 
	 * @param fileOrArchive
	 * @return software file that was found or null if not found.
	 */
	private File prepareArchive(File fileOrArchive) 
	{
		if ( fileOrArchive.getName().toLowerCase().endsWith(TEXT[22]) ) 
		{
			File softwareFile = null;
			logger.info(TEXT[20] + fileOrArchive.getAbsolutePath()); 
			
			File extractDir = new File(TEXT[19]);
			try {
				if( extractDir.exists()) 
				{
					FileUtils.delete(extractDir);
				}
			} catch (Exception e) {
				throw e;
			}
			if(!extractDir.mkdir() && !extractDir.exists()) 
			{
				ToolLog.warn(TEXT[21]);
				Logger.getLogger(this.getClass()).error(TEXT[23]);
			} 
			else
			{
				try
				{
					FileUtils.extract(fileOrArchive, extractDir);
					
					logger.info(TEXT[16]);
					
					softwareFile = findSoftwareFile(extractDir.listFiles());
				}
				catch ( Exception x )
				{
					ToolLog.warn(TEXT[18]);
					Logger.getLogger(this.getClass()).error(TEXT[17], x);
				}
			}
			
			return softwareFile;
		} 
		else
		{
			return fileOrArchive;
		}
	}

	/**
	 * Recursively searches for the software file in the provided files or any of their subfolders.
	 * 
	 * @param files
	 * @return software file that was found or null if not found.
	 */
	private File findSoftwareFile(File[] files)
	{
		for ( File f: files )
		{
			if ( f.isDirectory() )
			{
				File result = findSoftwareFile(f.listFiles());
				if ( result != null )
				{
					return result;
				}
				// Nothing found, continue!
			}
			else if ( f.getName().toLowerCase().contains(TEXT[15]) )
			{
				return f;
			}
		}

		return null;
	}
	
	final SWUpdateSingle self()
	{
		return this;
	}

	/**
	 * Returns operation name, used in logs and results to help operators 
	 * quickly determine which tool results are associated with.
	 * 
	 */
	@Override
	protected String getName() {
		return TEXT[14];
	}	
}
