/*
 * Runs the receiving side of a remote-action leg. The constructor takes the leg's settings from
 * the incoming attribute map. run sets up logging, hands the map to the talk handler's runTask,
 * publishes an event and sets phase 10; any exception sets phase 11 instead. The finally block
 * then closes the handler's communication, appends the current phase to the history, closes the
 * log writer and signals the parent, in that order.
 */
package com.melvaza.deploy.engine;

import com.melvaza.cd.version.TCdVersion;
import com.melvaza.deploy.util.TLogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

public
class TMicroRemoteActionRx  extends TMicroDeployRx
{
	private TGetInfoTalkHndlrRx fTalkHndlrRx = null;
	
	public
	TMicroRemoteActionRx() 
	{
		super();
		fValid = true;
	}	// cstr

	/**
	 * fValid stays false until every field is set. fAttrs keeps the caller's map itself, and the
	 * job ID, owner and leg ID come from its JOBID, OWNER and LEGID keys.
	 */
	public
	TMicroRemoteActionRx( Map attrs, TMacroDeployRx parent,TGetInfoTalkHndlrRx  talkHandlrRx)
	{
		fValid = false;	
		fTalkHndlrRx = talkHandlrRx;
		fParent = parent;
		fName = fParent.getName();
		fNameAPI = fParent.getNameAPI();
		if (fNameAPI == null || fNameAPI.equals("")) {
			fNameAPI = fName;
		}
		fAttrs = attrs;
		fFeatMgr = fParent.getFeatureManager();
		fJobId = (String)fAttrs.get( "JOBID" );

		// An unresolvable TARGHOST leaves the IP address empty rather than failing construction.
		try 
		{
			InetAddress inetAddress = InetAddress.getByName((String)fAttrs.get( "TARGHOST" ));
			fTargetIPAddress = inetAddress.getHostAddress();
		}
		catch (UnknownHostException uhe)
		{
			fTargetIPAddress = "";
		}

		fOwner = (String)fAttrs.get( "OWNER" );

		fId = (String)fAttrs.get( "LEGID" );
		fRollbackFailedCommit = false;
		fRollbackShouldWait = true;

		fValid = true;
	}	// cstr2

	
	public
	void				run()
	{
		try
		{
			super.markStartTime();
			
			// handleMicroRxLogSetup throws instead of returning false, so a logging failure lands
			// in the catch and sets phase 11.
			if( !handleMicroRxLogSetup() )
				return ;
			
			fTalkHndlrRx.setLogger(fLogger);
			logMicroRxLegHeader();

			// The attribute map must be a Properties for this cast. The boolean result is only
			// logged, so a false return still ends in phase 10.
			boolean ret = fTalkHndlrRx.runTask((Properties)fAttrs);
			log("Return from the remote task execution on Rx=" + ret);
			this.publishRxEvent("REMOTE_ACTION_COMPLTED");

			super.markEndTime();
			logMicroRxLegFooter();
			setPhase( 10 );
		}
		catch (Exception e)
		{
			setPhase( 11 );
			String errMsg = fThreadName+" "+"***ERROR - "+" Deployment="+fName+" got exception: "+e.getMessage();
			logBoth( errMsg+"\nDETAILS: "+TLogUtil.stackTrace(e) );
			
			fParent.log(errMsg);
			publishRxEvent(e.getMessage());
			return;
		}
		finally
		{
			fTalkHndlrRx.closeCommunication();
			updateHistoryWithState();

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

	public boolean handleMicroRxLogSetup() {
		if( !setupLogging() )
		{
			String errMsg = "***ERROR - Target " + "deployment failed in micro log setup ["+fName+"], log file "+fLogFilepath;
			TAgentException ae = new TAgentException( "SETUP_LOGGING_FAILED" );
			ae.setDetails(errMsg);
			
			throw ae;
		}
		return true;
	}

	/**
	 * Besides logging, this sets fVerifyPhase from VERIFYPHASE (true only for the exact string
	 * "true") and forces the synchronize flag off.
	 */
	public void logMicroRxLegHeader() {
		log( fThreadName+" Job ID="+fJobId+"   Deployment="+fName );

		String version = TDeploySvrEngine.getOdVersion();
		fOdVerWithBuildNo = TCdVersion.getOdVerWithBuildNumber();
		
		log( fThreadName+" OpenDeploy Version is "+version);
					
		log( fThreadName+" Owner started the deployment is "+ fOwner );

		//Log all other necessary information for debugging

		String verPhase = (String) fAttrs.get( "VERIFYPHASE" );
		if (verPhase != null && verPhase.equals( "true" ))
		{
			fVerifyPhase = true;	
		}
		else
			fVerifyPhase = false;	
		log( fThreadName+" ** Simulate flag = "+verPhase);
		
		String syncPhase = (String) fAttrs.get( "SYNCHRONIZEPHASE" );
		// The synchronize flag is always off
		fSynchronizePhase = false;
		
		String synchStr = (String) fAttrs.get( "SYNCH" );
		log( fThreadName+" ** Synchronous flag = "+synchStr);

		
	}

	
	public void logMicroRxLegFooter() {

		log( fThreadName+" Job ID="+fJobId+"   Deployment leg="+fName+"   Elapsed Time="+super.getElapsedTime()+" ms <<<" );
		logln( fThreadName+" End logfile ["+fLogFilepath+"]" );
	}
	
	/**
	 * Records whatever phase is current: phase 10 on the success path and phase 11 after an
	 * exception.
	 */
	public void updateHistoryWithState() {
		fHistory.addElement( new THistoryEntry( currentPhaseStr(), null) );	
	}
	
	
}	// class TMicroRemoteActionRx
