/*
 * Tracks one receiving-side deployment session and drives its child task to completion. The
 * attribute-map constructor turns job attributes into names, flags and a route position, builds
 * one TMicroDeployRx child, and links the children through a CyclicBarrier whose barrier action
 * (TTransitionActions) holds the same Latch this object keeps. run() sets up the macro log with
 * optional rollover, registers with the manager, starts each child on its own thread with the
 * shared barrier, and blocks on the latch. It then derives the overall phase from the children and
 * moves the session to the completed list. On a mid-route host it also starts the next route
 * deployment, then closes the log and releases one deployment leg.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TUuid;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.sj100.sciface.sci;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Track and control state of given deployment, "macro" object, containing
 * children "micro" processes
 *
 */
public class TMacroDeployRx extends TMacroDeploy
{
    /**
     * Definition name; it forms the middle part of fName and fNameAPI.
     */
    protected String fDef;
    protected String fJobId;
    protected String fDeployName;
    protected String fDeployNameAPI;
    protected String fLegID;
    /**
     * Readable form "name, definition X, target Y", used only in the log-setup failure messages in
     * run().
     */
    protected String fNameLine;
    protected Thread fThread;
    /**
     * Defaults to empty so log prefixes still work if setThread is never called.
     */
    protected String fThreadName = "";
    /**
     * True only when the MULTITIER attribute is exactly "true"; a missing attribute gives false.
     */
    protected boolean fMultiTier;
    protected TFeatureManager fFeatMgr = null;
    /**
     * Same rule as fMultiTier, read from the ROUTEDMULTITIER attribute.
     */
    protected boolean fDoRoutedMultiTier = false;
    /**
     * no-arg constructor
     *
     */
    protected TMacroDeployRx() {
	// Marks the object valid at once without building children, a latch or a barrier.
	super();
	fValid = true;
    }
    /**
     * contructor
     *
     */
    public TMacroDeployRx( Map attrs,
			   TMacroDeployMgr manager,
			   File legacyRcvFile,
			   TOdSocket sock,
			   TFeatureManager featMgr ) {
	super();
	// Stays false unless every step below completes, including building a valid child.
	fValid = false;
	fDeployGroup = "ACTIVE";
	fDeploySide = "RECEIVING";
        // The job id also becomes fId, the session id used in run()'s log lines.
        fJobId = (String)attrs.get("JOBID");
        fDeployName = (String)attrs.get("DEPLOYNAME");
        fDeployNameAPI = (String)attrs.get("DEPLOYNAMEAPI");
        // A missing or empty API name falls back to the deploy name before the suffix is added, so
        // both names get the same suffix.
        if( fDeployNameAPI == null || fDeployNameAPI.equals("") ) {
            fDeployNameAPI = fDeployName;
        }
        fDef = (String)attrs.get("DEFNAME");
        fLegID = (String)attrs.get("LEGID");
        // the job id identifies this session
        fId = fJobId;
        // append the suffix first, then use it for composing other names below
		fDeploySuffix = (String)attrs.get("DEPLOYSUFFIX");
		if (null != fDeploySuffix)
		{
			// With DEPLOYNAME "web" and DEPLOYSUFFIX "_2", both names become "web_2".
			fDeployName = fDeployName + fDeploySuffix;
			fDeployNameAPI = fDeployNameAPI + fDeploySuffix;
		}
        // Composed as deployName.def.legId, for example "web_2.site.legA". This is the key run()
        // and bookkeepOnFail use with the manager's session lists.
        fName = (new StringBuffer()).
	    append(fDeployName).append(".").append(fDef).append(".").
	    append(fLegID).
	    toString();
        fNameAPI = (new StringBuffer()).
	    append(fDeployNameAPI).append(".").append(fDef).append(".").
	    append(fLegID).
	    toString();
        fNameLine =  new StringBuffer().append(fDeployName).
               append(", definition ").append(fDef).
               append(", target ").append(fLegID).toString();
        fFireDate = null;
        fManager = manager;
        fAttrs = attrs;
	fFeatMgr = featMgr;
	// Each instance gets a fresh UUID string.
	fDepUuid = (new TUuid()).toString();
	//
	// Does this parm determine effect transaction
	// (all targets succeed)?
	//
	String transactional = (String)attrs.get( "TRANSACTIONAL" );
	// Only the exact value "true" turns on transactional mode. In run(), transactional mode skips
	// the per-child phase summary.
	if( transactional.equals("true") ) {
	    fDoTransaction = true;
	} else {
	    fDoTransaction = false;
	}
	// Optional attributes default to empty strings, except SCHEDULEDDEPLOY, which defaults to
	// "false".
	fAppID = (String) attrs.get( "APPID" );
	if( fAppID == null ) {
	    fAppID = "";
	}
	fConfSubDir = (String) attrs.get( "CONFSUBDIR" );
	if( fConfSubDir == null ) {
	    fConfSubDir = "";
	}
	fSchedDeployStr = (String) attrs.get("SCHEDULEDDEPLOY");
	if( fSchedDeployStr == null ) {
	    fSchedDeployStr = "false";
	}

	fWFModelFileName = (String) attrs.get("WFMODELFILENAME");
	if (fWFModelFileName == null)
	    fWFModelFileName = "";

	fWFModelDisplayName = (String) attrs.get("WFMODELDISPLAYNAME");
	if (fWFModelDisplayName == null)
	    fWFModelDisplayName = "";

	fWFJobID = (String) attrs.get("WFJOBID");
		if (fWFJobID == null)
		    fWFJobID = "";

		fWFUserSessionString = (String)attrs.get("WFUSERSESSIONSTR");
		if (fWFUserSessionString == null)
		    fWFUserSessionString = "";

		// EXTERNALTASKID is left null when absent, unlike the fields above.
		fExtTaskID = (String) attrs.get("EXTERNALTASKID");
	fRouteOrigHostName = (String) attrs.get("PAD1");
	// The route original deployment name 
	fRouteOrigDeployName = (String) attrs.get("PAD2");
	//  The deployName name-parameter for the original route deployment 
	fDeployNRouteStr = (String) attrs.get("PAD3");
	// Route position: no PAD1 means not routed; PAD1 without PAD3 gives END_HOST; PAD1 with PAD3
	// gives MID_HOST. Only MID_HOST goes on to start a further route deployment in
	// kickOffRouteDeploy.
	if (fRouteOrigHostName == null) {
	    fGotRouteDeploy = false;
	}
	else {
	    fGotRouteDeploy = true;
	    if (fDeployNRouteStr == null) {
		// no next route to send: this host is the end of the route
		fRouteHostPosition = "END_HOST";
	    }
	    else {
		fRouteHostPosition = "MID_HOST";
	    }
	}
		String multiTier = (String)attrs.get("MULTITIER");
		if( multiTier != null && multiTier.equals("true") ) {
	    	fMultiTier = true;
		} else {
	    	fMultiTier = false;
		}

		String routedMultiTier = (String)attrs.get("ROUTEDMULTITIER");
		if( routedMultiTier != null && routedMultiTier.equals("true") ) {
			fDoRoutedMultiTier = true;
		}
		else {
			fDoRoutedMultiTier = false;
		}

	// initialize() runs before the child is built, and the child receives this object as its
	// parent.
	initialize();
	Vector childTasks = new Vector();
	// A receiver session always has exactly one child, which receives the legacy receive file and
	// socket.
	TMicroDeployRx child =
	    new TMicroDeployRx( attrs, this, legacyRcvFile, sock );
	TDeploySvrEngine.log("MultiTier is " + getMultiTier());
	if( child == null ) {
	    TDeploySvrEngine.log( "***ERROR - Got NULL microdeployRx for " +
				  fName );
			bookkeepOnFail();

			TAgentException agentEx = new TAgentException ("AGENT_RECEIVER_FAILED");
		      agentEx.setDetails("Got NULL microdeployRx for " + fName);

		      throw agentEx;
		    }
	    // An invalid child records phase 11 and moves the session to the completed list. It then
	    // throws AGENT_RECEIVER_FAILED, so no latch or barrier is created.
	    if( !child.isValid() ) {
	    TDeploySvrEngine.log( "***ERROR - Got invalid microdeployRx for " +
				  fName );
			bookkeepOnFail();

			TAgentException agentEx = new TAgentException ("AGENT_RECEIVER_FAILED");
		      agentEx.setDetails("Got invalid microdeployRx for " + fName);

		      throw agentEx;
		  }
	TDeploySvrEngine.log( "Adding receiver micro deploy " +
			      fName );
	childTasks.addElement( child );
	fChildTasks = childTasks;
	// The latch is handed to the barrier action and is the one run() acquires. The barrier's party
	// count equals the child count, which is 1 here.
	fLatch = new Latch();
	TTransitionActions actions = new TTransitionActions( this, fLatch );
	fBarrier = new CyclicBarrier( childTasks.size(), actions );
	fValid = true;
    }
    /**
     * contructor
     *
     */
    public TMacroDeployRx( Vector children ) {
	super();
	fValid = false;
	initialize();
	fChildTasks = children;
	fLatch = new Latch();
	TTransitionActions actions = new TTransitionActions( this, fLatch );
	// The barrier needs every child in the vector to arrive before its action runs.
	fBarrier = new CyclicBarrier( children.size(), actions );
	fValid = true;
    }
    /**
     * set this thread object
     *
     */
    public void setThread( Thread t ) {
	// The name is cached so every later log line can carry the thread prefix; t must not be null.
	fThread = t;
	fThreadName = fThread.getName();
    }
    /**
     * get deployment name for this deployment
     *
     */
    public String getDeployName() {
	return fDeployName;
    }
    /**
     * get deployment name for this deployment as shown through the API
     */
    public String getDeployNameAPI() {
	return fDeployNameAPI;
    }
    /**
     * return individual target deployment status data
     *
     */
    public Vector getChildSessions() {
	// Each child refreshes its monitor data first, then the same vector this object holds is
	// returned.
	if( fChildTasks != null ) {
	    for( int i = 0; i < fChildTasks.size(); i++ ) {
	    TMicroDeployRx child =
		(TMicroDeployRx) fChildTasks.elementAt( i );
	    child.updateMonitor();
	}
    }
    return fChildTasks;
}
/**
 * Setup the logging for this task.
 *
 * @return        boolean: return false if log setup failed.
 */
protected boolean setupLogging()
{
        // create logger and add listeners to media
        fLogger = new TLogger();
        fLogger.setLogMode(31);
	    fFileWriter = null;

		// Records whether the log path was entered in the rollover lock, so every exit path below
		// can remove it again.
		boolean needRmLogNameInLogLock = false;
		String rollSuffix = null;
		// Build the macro log path
        fLogFilepath =
            TMacroDeployReceiver.buildLogFilePath( fDeployName,
                                                   TOdUtil.getNameNoGroupDelim(fDef),
                                                   null, null, fLegID, false );
		try {
			// Set up log rollover if a rollover suffix was passed
			rollSuffix = (String)fAttrs.get ("ROLLOVERSUFFIX1");
			// The suffix is dropped unless path+suffix resolves to the same directory as the log.
			// For example, ".1" stays in place, while a suffix that climbs out with "/../"
			// resolves elsewhere and is rejected.
			if (rollSuffix != null &&
			    !isInLogDirectory(fLogFilepath, fLogFilepath + rollSuffix))
			{
			    TDeploySvrEngine.log(fThreadName + " " + "Deployment macro log " +
						 fLogFilepath +
						 " could not be rolled over as " +
						 "the rollover suffix " + rollSuffix +
						 " does not name a file in the log directory.");
			    rollSuffix = null;
			}
			if (rollSuffix != null)
			{
		        // Lock the log path for rollover
		        if (TLogUtil.setupDeployLogRollover (fLogFilepath,
		        		TLogUtil.rcvMacroLogRollOverLock))
				{
					needRmLogNameInLogLock = true;

					String rolloverFilepath = fLogFilepath + rollSuffix;

		        	File fnew = new File( rolloverFilepath );
					// An existing archive with the same name is deleted first; if it cannot be
					// deleted, rollover is skipped and the current log is kept.
					if( fnew.exists() && !(fnew.delete()) ) {
					    TDeploySvrEngine.log(fThreadName + " " + "Deployment macro log " +
								 fLogFilepath +
								 " could not be rolled over as " +
								 "the old archive " +
								 "with the given rollover suffix " + rollSuffix +
								 " could not be replaced.");
						rollSuffix = null;
					} // end of archive could not be replaced
					else {
						try {
						    // A failed rollover is only logged; log setup continues with the
						    // writer below.
						    TLogUtil.forceRollover(fLogFilepath, rollSuffix);
							TDeploySvrEngine.log(fThreadName + " " +
								"Deployment macro log file rollover to " + fLogFilepath + rollSuffix);
						}
						catch (TLogUtilException logE) {
							TDeploySvrEngine.log("***ERROR - " + fThreadName + " " +
				         	   "Failed deployment receiver macro log " +
		 					   "file rollover for " + fLogFilepath + "\n" +
							   "TLogUtilException: " + logE.getMessage());
						} // end of TLogUtilException
					} // end of make env for rollover
				} // end of successful rollover setup operation
		        else {
					rollSuffix = null;
				}
			} // end of set up for rolling an existing log

			// The writer opens the original path, which is a new file when rollover succeeded.
			fFileWriter = new TFileLogWriter( fLogFilepath );
        	if( fFileWriter == null || !fFileWriter.isValid() ) {
            		TDeploySvrEngine.log("***ERROR - " + fThreadName + " " +
				 "Could not create log manager for deployment " +
				 "receiver macro log " +
				 fLogFilepath + "\n Error: null or invalid file writer");
				// For a null or invalid writer, the lock entry is released and the writer closed
				// quietly before returning false.
				if (needRmLogNameInLogLock)
					TLogUtil.rmLogPathInLogLock(fLogFilepath,
						TLogUtil.rcvMacroLogRollOverLock);
				if( fFileWriter != null ) {
		    			try {
						fFileWriter.closeNoMsg();
		    			} catch( IOException ioErr ) {
		    			}
				}
            		TDeploySvrEngine.log("***ERROR - " + fThreadName + " " +
				 "Target macro deploy failed in logging setup [" +
				 fName + "]");
				return false;
        		}
        	fFileWriter.setLogMode(31);
        	fLogger.addLogWriter( fFileWriter );

			// Permissions 0644: owner read-write, everyone else read-only.
			sci.sciJava_ChangeFilePerms(fLogFilepath, 0644);

        	logBln (fThreadName + " Begin logfile [" + fLogFilepath + "] ---------");
			// The rename notice goes into the new log so it points to the archived file.
			if (rollSuffix != null)
				log (fThreadName + " Previous macro deploy log file renamed to " + fLogFilepath + rollSuffix);

			// The lock entry is removed only after the new log is open and written to.
			if (needRmLogNameInLogLock)
				TLogUtil.rmLogPathInLogLock(fLogFilepath,
				       TLogUtil.rcvMacroLogRollOverLock);
        		return true;
		} // end of try
		catch (Exception e) {
            // Any exception also releases the lock entry, closes and detaches the writer, and
            // returns false.
            TDeploySvrEngine.log ("***ERROR - " + fThreadName + " " +
				 "Could not create log manager for deployment " +
				 "macro log " +
				 fLogFilepath + "\n Error: " + e.getMessage() +
				 "\n" + TLogUtil.stackTrace(e));
			if (needRmLogNameInLogLock)
				TLogUtil.rmLogPathInLogLock(fLogFilepath,
						TLogUtil.rcvMacroLogRollOverLock);
				if( fFileWriter != null ) {
                    	try {
						fFileWriter.closeNoMsg();
                        fLogger.removeLogWriter( fFileWriter );
                    	} catch( IOException ioErr ) {
                    	}
				}
            	TDeploySvrEngine.log("***ERROR - " + fThreadName + " " +
				 "Target macro deploy failed in logging setup.");
            	return false;
        } // end of catch (Exception e)
} // end of method setupLogging()
/**
 * Check that the given rollover path lies in the directory of the log path.
 */
private static boolean isInLogDirectory(String logPath, String rolloverPath)
{
	try {
		// Canonical resolution settles ".." and links before the parent directories are compared;
		// an IOException counts as outside and disables rollover.
		File logDir = new File(logPath).getCanonicalFile().getParentFile();
		File rollDir = new File(rolloverPath).getCanonicalFile().getParentFile();
		return logDir != null && logDir.equals(rollDir);
	} catch (IOException e) {
		return false;
	}
}
/**
 * run this thread
 *
 */
    public void run() {
    	// Start time is marked before log setup, so the elapsed time covers the whole run.
    	super.markStartTime();

	// If the log cannot be set up, the error goes to the engine log and standard output, and the
	// session is marked failed and completed. SETUP_LOGGING_FAILED is thrown before any child
	// starts.
	if( !setupLogging() ) {
		TDeploySvrEngine.log ("***ERROR - " + fThreadName +
						" Target deployment failed " +
						"in macro log setup [" +
						fNameLine +
						"], log file " +
						fLogFilepath);
		System.out.println ("***ERROR - " + fThreadName +
						" Target deployment failed " +
						"in macro log setup [" +
						fNameLine +
						"], log file " +
						fLogFilepath);
		bookkeepOnFail();

		TAgentException agentEx = new TAgentException ("SETUP_LOGGING_FAILED");
              agentEx.setDetails("Failed creating receiver Macro log for deployment " + fNameLine);

              throw agentEx;

            }

	    log( fThreadName + " Job ID=" + fId + "   Deployment=" +fName);

		if (fGotRouteDeploy) {
			if(fRouteHostPosition.equals("MID_HOST")) {
				logBlnBoth( fThreadName + " The receiving deployment " +
						fName +
						" is part of the route deployment " +
						fRouteOrigDeployName +
						" originated " +
						"from host " +
						fRouteOrigHostName +
						".\n" );
			} //end of if(fRouteHostPosition.equals("MID_HOST"))
			else if(fRouteHostPosition.equals("END_HOST")) {
				logBlnBoth( fThreadName + " The receiving deployment " +
						fName +
						" is an end target for the route deployment " +
						fRouteOrigDeployName +
						" originated " +
						"from host " +
						fRouteOrigHostName +
						".\n" );
			} //end of else if(fRouteHostPosition.equals("END_HOST"))
		} // end of if (fGotRouteDeploy)

	    // add to manage list
	    if( fManager != null ) {
		// The session is registered under fName before the children start, so it is listed while
		// they run.
		fManager.addSession( fName, this );
	    }

	    // Each child gets its own thread and the shared barrier before it starts. A failed start
	    // is logged and the loop moves on to the remaining children.
	    for( int i = 0; i < fChildTasks.size(); i++ ) {
		TMicroDeployRx childTask =
		    (TMicroDeployRx) fChildTasks.elementAt( i );
		try {
		    Thread t = new Thread(childTask);
		    childTask.setThread( t );
		    childTask.setBarrier( fBarrier );
				log( fThreadName + " " +
				"Starting receiver micro deploy " + fName + ", " +
				t.getName() );
		    t.start();
		} catch( Exception startErr ) {
				logBoth("***ERROR - " + fThreadName + " " +
			    "Failed starting target mircodeploy " +
			    "child.\n Error: " + TLogUtil.stackTrace(startErr));
		}
	    }

	    // Set only after all child starts have been attempted.
	    fOKToUse = true;

	    // have to acquire latch
	    try {
			log( fThreadName + " " +
		    "Waiting for " + fChildTasks.size() + " children to complete phases" );
		if( fLatch != null ) {
		    // Blocks until the latch is released; the barrier action was given this latch.
		    fLatch.acquire();
		}
			log( fThreadName + " " +
				"All " + fChildTasks.size() + " children completed their phases" );

		    if( fManager != null  ) {
				// Non-transactional result: phase 10 if any child reached phase 10 or was
				// redirected, otherwise 11. Any other child sets failed items. For example, one
				// child at 10 and one at 11 not redirected gives failed items and overall phase
				// 10.
				if( !fDoTransaction ) {
				boolean statflag = false;

				for( int i = 0; i < fChildTasks.size(); i++ ) {
					TMicroDeployRx childTask =
						(TMicroDeployRx) fChildTasks.elementAt( i );

					// a redirected child does not count as a failure
					if(childTask.currentPhase() != 10 &&
					   !childTask.redirected()) {
						setFailedItems( true );
					} else {
						statflag = true;   //  at least one ok.
					}
				}
				if (statflag == true) {         //  at least one completed.
					setPhase( 10 );
				} else {
					setPhase( 11 );
				}
			}

		    // A sender cancel adds a task-cancel history entry, but the phase chosen above is
		    // kept.
		    if (checkStopDeploymentDone() ) {
		    	fHistory.addElement( new THistoryEntry( "task-cancel",
		    	                    null ) );
				TDeploySvrEngine.logBln("** Sender CANCELLED deployment " +
				  fName + " **");

		    }

			// A true return means the completed list was full and its oldest session was dropped.
			if( fManager.addCompletedSession( fName, this ) ) {
					log( "Completed session queue capacity reached.  Removed oldest session.\n" );
			}
			fManager.removeSession( fName );
			fDeployGroup = "COMPLETED";
	    }
	} catch( InterruptedException interruptedErr ) {
		    log("***ERROR - " + fThreadName + " " +
			    "Latch.acquire():" +
			    interruptedErr.getMessage() + "\n" +
		    TLogUtil.stackTrace(interruptedErr));
	}

	super.markEndTime ();

	logln (fThreadName + " Job ID=" + fId + "   Deployment=" + fName +
	        "   Elapsed Time=" + super.getElapsedTime() + " ms <<<");

	logln (fThreadName + " End logfile [" + fLogFilepath + "]");

	// Routed Deployment
	if (fGotRouteDeploy) {
		// Runs after the end-of-log line but before the writer is closed.
		kickOffRouteDeploy();
	}

        try {
            fFileWriter.closeNoMsg();
            fLogger.removeLogWriter( fFileWriter );
        } catch( IOException ioErr ) {
        }

	// Decrement the receiving deployment leg count when leg limits apply
	int deployLeg = 1;
	// When leg limits apply, one leg is released per finished receiving session; failure is only
	// logged.
	if( TDeploySvrEngine.isDeployLegLimit() ) {
		if( !TDeploySvrEngine.decrementDeployLeg ( deployLeg ) )	{
				TDeploySvrEngine.log("Decrementing deployment leg failed. \n");
		}
	}

    }

    /**
     * Invoked when fGotRouteDeploy is true. Generates the next routing
	 * deployment and asks the OD server to start it.
     *
    */
    private void kickOffRouteDeploy() {
	// Works only on a MID_HOST whose own phase is 10. The local host name comes from the engine's
	// node configuration and is "" if any link is null. The next route key is
	// originHost_originDeploy, for example "hostA_web". processHub returns the next deployment
	// name, and a null or blank name stops the route. Otherwise a schedule key carrying owner,
	// suffix and route origin starts the next deployment through the engine's initiator.
	String nextDeploy = null;
	TAgentConfiguration svrCfg = null;
	TLocalNodeCfg localNode = null;
	String localHostName  = null;

	// Make sure it is "MID_HOST"
	if(fRouteHostPosition.equals("MID_HOST")) {
	    // check deployment status
	    if(currentPhase() == 10) {
		logBoth( fThreadName + " Received route deployment " +
			 fName +
			 " successfully." +
			 "\n" +
			 "Generating the configuration file for the " +
			 "next route deployment to send." );

		// Grab next Route name and attributes
		// For Route Deploy cfg name is "original_host_name + _ +
		// original_route_deployment_name
		localHostName = "";
		if(TDeploySvrEngine.instance() != null ) {
		    svrCfg = TDeploySvrEngine.instance().getSvrCfg();
		    if(svrCfg != null ) {
			localNode = svrCfg.getLocalNode();
			if(localNode != null) {
			    localHostName = localNode.getHostName();
			    if(localHostName == null ) {
				localHostName = "";
			    }
			}
		    }
		}

		// Compose the cfg name for the next round of deployment
		fRouteManager = new TRouteManager();
		String nextRouteDeployName = new StringBuffer().
		    append(fRouteOrigHostName).
		    append("_").
		    append(fRouteOrigDeployName).toString();

		nextDeploy =
		    fRouteManager.processHub(nextRouteDeployName,
					     TDeploySvrEngine.getOdInstHome(),
					     localHostName,
					     TDeploySvrEngine.
					     instance().getNodesCfg(),
					     fDeployNRouteStr);

		// A null or blank name ends routing here with only an error log.
		if(nextDeploy == null || nextDeploy.equals("")) {
		    logBoth("***ERROR - " + fThreadName + " " +
			    "Got null or blank " +
			    "deployment name for the generated next route " +
			    "deployment.\n" +
			    "Can not continue routing deployment " +
			    fName +
			    " originated from host (" +
			    fRouteOrigHostName +
			    ")");
		}
		else {
		    logBoth( fThreadName + " Successfully generated " +
			     "configuration file for the next route " +
			     "deployment named " + nextDeploy + ".\n" +
			     "This is part of the the route " +
			     "deployment " +
			     fRouteOrigDeployName +
			     " originated from host " +
			     "(" +
			     fRouteOrigHostName +
			     ")." );

		    // trigger the route deploy send
		    TDeploySvrEngine engine =
			TDeploySvrEngine.instance();

		    if(engine == null) {
			logBoth("***ERROR - " + fThreadName + " " +
				"Got null engine handle !\n" +
				"Can not continue routing deployment " +
				fRouteOrigDeployName +
				" originated " +
				" from host " +
				fRouteOrigHostName);
		    }
		    else {
			TMacroDeployInitiator initiator =
			    engine.getInitiator();

			if(initiator == null) {
			    logBoth("***ERROR - " + fThreadName + " " +
				    "Got null engine initiator handle !\n" +
				    "Can not continue routing deployment " +
				    fRouteOrigDeployName +
				    " originated " +
				    " from host " +
				    fRouteOrigHostName);
			}
			else {
			    // Grab some attributes and prepare to
			    // start the deployment
			    String logLevel = (String)fAttrs.get("LOGLEVEL");
			    String verPhase = (String)fAttrs.get("VERIFYPHASE");
			    String syncPhase = (String)fAttrs.
				get("SYNCHRONIZEPHASE");
			    String synchStr = (String)fAttrs.get("SYNCH");
                            String deploySuffix = (String)fAttrs.get("DEPLOYSUFFIX");
			    // The key carries the owner, a description naming this session, the deploy suffix
			    // and the route origin, so the next hop can keep routing.
			    IWSchKey schkey = new IWSchKey( nextDeploy,
							    (String) fAttrs.get("OWNER"),
							    new StringBuffer().
							    append("next-tier routing deployment of ").
							    append(fName).
							    toString(),
							    true, null, deploySuffix,
							    fRouteOrigHostName,
							    fRouteOrigDeployName );
			    // Log level, verify, synchronize and synch settings are passed on unchanged from
			    // this session's attributes.
			    schkey.setRunParm(logLevel,
					      verPhase,
					      syncPhase,
					      synchStr);

			    logBlnBoth( fThreadName +
				" Informing OpenDeploy server to start the " +
				"next route deployment " +
				nextDeploy +
				".\n" );
			    // Started with an empty attribute map; a null result is only logged.
			    TMacroDeploy macroDeploy =
				initiator.startDeployment(schkey,
							  new HashMap(0));
			    if(macroDeploy == null) {
				logBoth("***ERROR - " + fThreadName + " " +
					"Got null MacroDeploy handle !\n" +
					"Failed to start next route " +
					"deployment " +
					nextDeploy +
					".\n" +
					"Can not continue routing deployment " +
					fRouteOrigDeployName +
					" originated " +
					" from host " +
					fRouteOrigHostName);
			    }
			}
		    }
		} // end of else Successfully generated configuration
		// file for the next route deployment named
	    } // end of if(currentPhase() == 10)
	    else {
		logBoth("***ERROR - " + fThreadName + " " +
			"Deployment " +
			fName +
			" did not complete successfully.\n" +
			"Can not continue route deployment " +
			fRouteOrigDeployName +
			" originated " +
			"from host " +
			fRouteOrigHostName );
	    } // end of else Deployment fName did not complete successfully
	} // end of if(fRouteHostPosition.equals("MID_HOST"))

    }

    /**
     * Deal with bookkeeping on failure to run deployment
     *
     */
    private void bookkeepOnFail () {
		// Records phase 11 with a matching history entry. When a manager is present, the session
		// moves from the active list to the completed list.
		setPhase( 11 );
		fHistory.addElement(new THistoryEntry(currentPhaseStr(), null));

		if (fManager != null) {
       		if( fManager.addCompletedSession( fName, this ) ) {
			TDeploySvrEngine.
	   		log( "Completed session queue capacity reached.  Removed oldest session.\n" );
	    	}
        	fManager.removeSession( fName );
       		fDeployGroup = "COMPLETED";
		}
    }
    /**
     * return multi tier indicator
     *
     */
    public boolean getMultiTier()  {
	return fMultiTier;
    }

	/**
	* Returns whether this is doing rounted multi-tier transfer.
	*/
	public boolean getRoutedMultiTier()  {
		return fDoRoutedMultiTier;
	}

	/**
	* Returns routed tmp file name.
	*/
	public String getRoutedTmpFileName()  {
		String tmpFileName = null;

		// Only a TMacroDeployReceiver manager can supply the name; any other manager, or none,
		// gives null.
		if (fManager instanceof TMacroDeployReceiver) {
			tmpFileName = ((TMacroDeployReceiver)fManager).getRoutedTmpFileName();
		}

		return tmpFileName;
	}

    /**
     * return feature manager handle
     *
     */
    public TFeatureManager getFeatureManager()  {
	return fFeatMgr;
    }
    /**
     * testing
     *
     */
    public static void main( String[] args ) throws Exception {
	// Runs one child built from null arguments through the vector constructor and waits for the
	// parent thread to finish.
	System.out.println( ((new Date()) + " -- Testing " +
			     "TMacroDeployRx") );
	System.out.println("Firing off 1 children");
	Vector childTasks = new Vector();
	TMicroDeployRx child1 =
	    new TMicroDeployRx( null, null, null, null );
	childTasks.addElement( child1 );
	TMacroDeployRx macroDeploy =
	    new TMacroDeployRx( childTasks );
	Thread parent = new Thread(macroDeploy);
	parent.start();
	parent.join();
	System.out.println( ((new Date()) + " -- Testing " +
			     "TMacroDeployRx DONE") );
    }
}
