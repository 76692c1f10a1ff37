/*
 * Runs the sending side of one remote-action leg. The constructor copies job, node and action
 * settings from the parent macro deployment into the leg's attribute map. run then sets up the leg
 * log, logs a header, invokes the configured remote action through a task handler, records the
 * resulting state and publishes an event. The outcome is kept as an XML-like status string built
 * by setDisplayMessage, which the footer log and the event both use. On every path, run closes the
 * leg's log writer and then calls the parent's signalCompletion.
 */
package com.melvaza.deploy.engine;

import com.melvaza.cd.version.TCdVersion;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

public
class TMicroRemoteAction extends TMicroDeploy
{
	private        boolean fCompression = false;
	private		   String  fTargetIPAddress;
	private        boolean fGotRouteDeploy = false;
	private        String fOdVerWithBuildNo = null;
	private		   boolean fFailedInDoTask = false;
	private		   String  fRouteOrigHostName = null;
	private		   String  fRouteOrigDeployName = null;
	private        boolean fHasFailedItems = false;
	private String legStatusString = null;
	
	public TMicroRemoteAction() {
		super.markStartTime();
	}

	/**
	 * The parent must be non-null, since it supplies the configuration, manager, names and job ID.
	 * attrs is passed through cloneAttrs, and the keys below are written to that result.
	 */
	public
	TMicroRemoteAction( String id, Map attrs, TNodeSetNodeCfg targNodeCfg, TMacroDeploy parent )
	{
		super.markStartTime();
		fValid = true;
		fFd = null;
		fNodeCfg = targNodeCfg;
		fDepCfg = parent.getDepCfg();
		fManager = parent.getManager();
		fParent = parent;
		fName = fParent.getName();
		fNameAPI = fParent.getNameAPI();
		if (fNameAPI == null || fNameAPI.equals("")) {
			fNameAPI = fName;
		}
		fAttrs = cloneAttrs( attrs );
		fAttrs.put( "REMOTEACTION", fDepCfg.getRemoteActionCfg().getRequestedAction());
		fAttrs.put( "DEFNAME", fDepCfg.getRemoteActionCfg().getRequestedAction());
		fDepUuid = (String) fAttrs.get( "DEPUUID" );
		fAttrs.put( "LEGID", id );
		fId = id;
		fJobId = fParent.getId();
		String osname = System.getProperty("os.name");
        // On HP-UX the sender timeout is set to 600 and the parent log notes this; other systems
        // keep the inherited value.
        if( ( osname != null ) && ( osname != "" ))
		{
			if( osname.equalsIgnoreCase( "HP-UX" ) )
            {
                fSenderTimeout = 600;
                fParent.log( " Setting socket connection options for HP " );
            }	
		}
		
		try {
			// A host name that does not resolve leaves fTargetIPAddress empty instead of failing
			// the leg. With no node config, neither TARGHOST nor the address is set.
			if( fNodeCfg != null )
			{
				fAttrs.put( "TARGHOST", fNodeCfg.getHostName());
				InetAddress inetAddress = InetAddress.getByName(fNodeCfg.getHostName());
				fTargetIPAddress = inetAddress.getHostAddress();
			}				
		}
		catch (UnknownHostException uhe)
		{
			fTargetIPAddress = "";
		}
		// Only the exact lowercase string "true" turns the flag on, as for VERIFY and COMPRESSION
		// below; "TRUE" or a missing key gives false.
		String transactional = (String) fAttrs.get( "TRANSACTIONAL" );
		if (transactional != null && transactional.equals( "true" ))
			fDoTransaction = true;
		else
			fDoTransaction = false;
	
		fDoReverse = false;
		fScratchpads = null;
		String verPhase = (String) attrs.get( "VERIFY" );
		if (verPhase != null && verPhase.equals( "true" ))
		{
			fVerifyPhase = true;	
		}
		else
			fVerifyPhase = false;	
		fAttrs.put( "VERIFYPHASE", verPhase );
	
		// REPAIR is read only so its raw value can be forwarded as SYNCHRONIZEPHASE; the local
		// flag stays false whatever it holds.
		String syncPhase = (String) attrs.get( "REPAIR" );
		// The synchronize flag is always off
		fSynchronizePhase = false;	
		fAttrs.put( "SYNCHRONIZEPHASE", syncPhase );
	
		fRouteOrigHostName = (String) fAttrs.get( "PAD1");
		fRouteOrigDeployName = (String) fAttrs.get( "PAD2");
		fGotRouteDeploy = false;
		fGotRouteOriginator = false;
		fOwner = (String)fAttrs.get( "OWNER");
		String compress = (String) fAttrs.get( "COMPRESSION" );
		if (compress != null && compress.equals( "true" ))
			fCompression = true;
		// This call must come last, because it reads LEGID from fAttrs and the action from
		// fDepCfg. With null, the details section contains the text "null".
		setDisplayMessage(null);
		
	}	// cstr

	public void publishMicroEvents() {
		// No event is published at all when engine-wide reporting is off.
		if (!TDeploySvrEngine.fgEventReportingEnabled)
			return;
		 
		publishLegEvent(TOdUtil.getERFriendly(legStatusString));
	}

	/**
	 * On failure it logs to the engine, the parent log and standard output. It sets both results
	 * to -1 and records the leg as failed with phase 11, then returns false so that run stops.
	 */
	public boolean handleMicroLogSetup() {
		if( !setupLogging() )
		{
			TDeploySvrEngine.log( fThreadName+"***ERROR - "+"Source deployment failed in micro log setup ["+fInternalDepName+"], log file "+fLogFilepath );
			fParent.logln( fThreadName+"***ERROR - "+"Source deployment failed in micro log setup ["+fInternalDepName+"], log file "+fLogFilepath );
			System.out.println( fThreadName+"***ERROR - "+"Source deployment failed in micro log setup ["+fInternalDepName+"], log file "+fLogFilepath );
			
			fRes = -1;
			fRevRes = -1;
			fHistory.addElement( new THistoryEntry( "task-failed", null) );
			setFinalStateToBe( 11 );
			setPhase( 11 );
			return false;
		}
		return true;
	}

	public void logLegHeaderInfo() {
		log( fThreadName+" Job ID="+fJobId+"   Deployment="+fName );
		
		String version = TDeploySvrEngine.getOdVersion();
		fOdVerWithBuildNo = TCdVersion.getOdVerWithBuildNumber();
		
		log( fThreadName+" OpenDeploy Version is "+ version );
		// The version is stored before the attribute dump below, so the dump includes both version
		// keys.
		fAttrs.put( "VERSION", version );
		fAttrs.put( "EXTSNDRVERSION", version );
		log( fThreadName+" Owner started the deployment is "+ fOwner );
		log (fThreadName+" Beging Micro leg properties \n" );			
		log ("-------------------------------------------------" );
		log ("Node Info: " + fNodeCfg.toString() );
		log ("RemoteAction Info: " + fDepCfg.getRemoteActionCfg().toString() );
		log ("Map Attributes: " + TOdUtil.propertiesToString( (Properties)fAttrs) );
		log ("-------------------------------------------------" );
		log (fThreadName+" End of micro leg properties \n" );
	}

	public void logLegFooterInfo() {
		log( "Result from the run: " + this.getDisplayMessage());	

		log( fThreadName+" Job ID="+fJobId+"   Deployment leg="+getId()+"   Elapsed Time="+super.getElapsedTime()+" ms <<<" );
		logln( fThreadName+" End logfile ["+fLogFilepath+"]" );
	}


	/**
	 * Traced by value: 9 marks failed items on the parent and on the leg but still takes the done
	 * path (phase 10). -1, 1 or 2 take the failure path (phase 11). Any other value, such as 0, is
	 * done.
	 */
	private void resolveNextState(int state ) {
		if (state == 9)
		{
			fParent.setFailedItems(true);
			setHasFailedItems( true);
		}
		if (state == -1 || state == 1 || state == 2)
		{
			fFailedInDoTask = true;
			fHistory.addElement( new THistoryEntry( "task-failed", null) );
			setFinalStateToBe( 11 );
			setPhase( 11 );
		}
		else
		{
			logln( "doTask returned "+ fRes );
			logln( "Setting final state to TASKDONE");
			fHistory.addElement( new THistoryEntry( "task-done", null) );
			setFinalStateToBe( 10 );
			setPhase( 10 );
		}
	}

	public
	void				run()
	{
		try
		{
			// Restarts the timer set in the constructor, so elapsed time is counted from when the
			// thread starts.
			super.markStartTime();
			
			// A failed log setup returns here, but the finally block still signals the parent.
			if( !handleMicroLogSetup() )
				return;

			logLegHeaderInfo();

			log ("taskTable before init");
			TRemoteActionFactory.printTaskTable(fLogger);
			
			String actionName = fDepCfg.getRemoteActionCfg().getRequestedAction();
			String inputParams = fDepCfg.getRemoteActionCfg().getInitArguments();

			fRes = invokeRemoteAction(actionName, inputParams);
			
			super.markEndTime();

			// Logging
			publishMicroEvents();
			logLegFooterInfo();
		}
		catch (Exception e)
		{
			// Any exception ends here, including reflection errors from creating the handler. The
			// result of -1 takes the failure path, and the raw message, not the status string, is
			// published.
			String msgPrefix = fThreadName+" "+"***ERROR - "+" Deployment="+fName+" got exception: "+e.getMessage();
			logBoth(msgPrefix + "\nDETAILS: "+TLogUtil.stackTrace(e));
			fParent.log(msgPrefix);
			fRes = -1;
			resolveNextState(fRes);
			setDisplayMessage(e.getMessage());
			// Logging
			
			publishLegEvent(e.getMessage());
			return;
		}
		finally
		{
			// Errors from closing the writer are swallowed so that signalCompletion is always
			// reached.
			try
			{
				if( fFileWriter != null )
				{
					fFileWriter.closeNoMsg();
					fLogger.removeLogWriter( fFileWriter );
				}
			}
			catch( Exception ex ){}

			fParent.signalCompletion();
			
		}
	}
	
	
	/**
	 * A TAgentException from doTask is only logged and counts as a false status. False gives 2,
	 * which resolveNextState treats as failure. Exceptions from creating the handler propagate to
	 * run.
	 */
	private int invokeRemoteAction(String actionName, String inputParams) throws ClassNotFoundException, InstantiationException, IllegalAccessException 
	{
		TRemoteTaskHandler remoteTaskHandler = getRemoteTaskHandler(actionName, inputParams);
		
		boolean status = false;
		int ret = 0;
		try {
			status = remoteTaskHandler.doTask();
		} catch (TAgentException e) {
			log("Error : "+ TLogUtil.stackTrace(e));
		}
		
		if( !status )
		{
			failedInRemoteTask = true;
			ret = 2;
		}
		resolveNextState(ret);
		
		// The handler's feature manager and message replace the leg's own after the state has been
		// resolved.
		fFeatMgr = remoteTaskHandler.getFeatureManager();
		setDisplayMessage(remoteTaskHandler.getDisplayMessage());
		
		return ret;
	}
	

	/**
	 * Wraps msg in an XML-like block together with the leg ID, action and current phase. The phase
	 * is read at call time, so a call made after resolveNextState records the final phase.
	 */
	public void setDisplayMessage(String msg) {
		StringBuffer buff = new StringBuffer();
		buff.append("\n<microlegDetails>");
		buff.append("\n<node key=\"legId\">" + ((String)fAttrs.get( "LEGID" )) +"</node>");
		buff.append("\n<node key=\"action\">" + fDepCfg.getRemoteActionCfg().getRequestedAction()+"</node>");
		buff.append("\n<node key=\"currentPhase\">" + this.currentPhaseStr() +"</node>");
		buff.append("\n<remoteActionDetails>");
		buff.append(msg);
		buff.append("\n</remoteActionDetails>");
		buff.append("\n</microlegDetails> ");
		legStatusString = buff.toString();
	}
	
	public String getDisplayMessage() {
		return legStatusString;
	}
	private void setHasFailedItems(boolean state) {
		fHasFailedItems = state;
	}
}	// class TMicroRemoteAction
