package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TUuid;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class defines a remote action macro. For a job with remote action task, this 
 * macro leg spawns a micro leg to execute the actual remote task.
 */
public class TMacroRemoteActionRx extends TMacroDeployRx
{
    /**
     * No handshake or child setup runs here, so the leg is marked valid at once.
     */
    protected TMacroRemoteActionRx()
    {
        super();
        fValid = true;
    }

    /**
     * Reads the sender's properties over the socket, derives this leg's fields, and prepares one
     * child micro leg plus the latch and barrier they share. Any failure closes the talk handler
     * and surfaces as a TAgentException. fValid stays false until every step has succeeded.
     */
    public TMacroRemoteActionRx (TMacroDeployMgr manager, TOdSocket sock, int timeout)
    {
        super();

        TGetInfoTalkHndlrRx talkHndlrRx = null;
        Map attrs;

        try
        {
            // talk handler on the incoming socket
            talkHndlrRx = new TGetInfoTalkHndlrRx (sock, timeout);
            attrs = talkHndlrRx.getSenderProperties();
            fAttrs = attrs;
            // fManager and fAttrs must be set before setProperties, which casts fManager to
            // TMacroDeployReceiver and fAttrs to Properties. A manager of another type makes that
            // cast fail, and the constructor then reports AGENT_RECEIVER_FAILED.
            fManager = manager;
            fValid = false;
            fFeatMgr = talkHndlrRx.getFeatureManager();

            fDeployGroup = "ACTIVE";
            fDeploySide = "RECEIVING";

            setProperties (fAttrs);

            // Make sure the log files for the remote action can be created.
            if (manager instanceof TMacroDeployReceiver)
            {
                // A nonzero return code refuses the job here, before any child leg or thread
                // exists.
                int rc = ((TMacroDeployReceiver)manager).checkLogFileCreation((Properties)fAttrs);
                if (rc != 0)
                {
                    TAgentException ae = new TAgentException ("Failed to create log files for the remote action");
                    throw ae;
                }
            }

            // prepare the child micro legs, reusing the talk handler
            fChildTasks = prepareChildTasks (fAttrs, talkHndlrRx);

            // setup the latch for synchronization
            fLatch = new Latch();

            // setup cyclic barrier for the children
            fBarrier = new CyclicBarrier (fChildTasks.size());
            // Reached only once the child leg was built and the barrier sized to the child count,
            // which is always 1 here.
            fValid = true;
        }
        catch (TAgentException ae)
        {
            if (talkHndlrRx != null)
            {
                talkHndlrRx.closeCommunication();
            }

            // An agent error already carries its own message, so it is passed on unchanged once
            // the socket is closed.
            throw ae;
        }
        catch (Exception e)
        {
            if (talkHndlrRx != null)
            {
                talkHndlrRx.closeCommunication();
            }

            // Any other failure, such as a failed cast, is wrapped so callers see one error code,
            // with the stack trace as details.
            TAgentException ae = new TAgentException ("AGENT_RECEIVER_FAILED");
            ae.setDetails (TLogUtil.stackTrace(e));
            throw ae;
        }
    }

    /**
     * Return whether or not RemoteAction is enabled.
     */
    protected boolean isRemoteActionEnabled()
    {
        // ask the factory whether the requested remote action is allowed
        // by the agent configuration
        TMacroDeployReceiver mdr = (TMacroDeployReceiver)fManager;
        // fAttrs must be a Properties instance because of the cast passed to the factory.
        String remoteAction = (String)fAttrs.get("REMOTEACTION");
        boolean allowed = TRemoteActionFactory.remoteActionIsAllowed (mdr.getAgentConfiguration(), remoteAction, (Properties) fAttrs);
        return allowed;
    }

    /**
     * This function is used to extract the information from the property and 
     * populate the necessary data members.
     */
    public void setProperties (java.util.Map attrs)
    {
        // This runs first and writes REM_ACTION_ALLOWED as the string "true" or "false" into
        // fAttrs.
        boolean remoteTaskEnabled = isRemoteActionEnabled();
        fAttrs.put ("REM_ACTION_ALLOWED", Boolean.toString(remoteTaskEnabled));

        fJobId = (String)attrs.get ("JOBID");
        fDeployName = (String)attrs.get ("DEPLOYNAME");
        
        fDeployNameAPI = (String)attrs.get ("DEPLOYNAMEAPI");
        // An absent or empty API name falls back to the deployment name.
        if(fDeployNameAPI == null || fDeployNameAPI.equals(""))
        	fDeployNameAPI = fDeployName;

        fDef = (String) attrs.get ("DEFNAME");

        // Without DEFNAME, the remote action name serves as the definition part of fName.
        if (fDef == null)
        {
            fDef = (String)fAttrs.get ("REMOTEACTION");
        }

        // REM_OBJ_DIR has the tmp-file directory
        fAttrs.put ("REM_OBJ_DIR", getTmpFileDir());

        // For remote action, the incoming file/object name has a little different
        // from the regular file/object transfers.  We added a prefix "rcv."
        // to the incoming file name on the receiving side.

        fAttrs.put ("REM_OBJ_FILE", new StringBuffer().append("rcv.").
                    append((String)fAttrs.get("REM_OBJ_FILE")).toString());


        // Get out the leg id, used to build our name, used to build log file names
        fLegID = (String)attrs.get ("LEGID");

        // id is our job Id, used as our thread id
        fId = fJobId;

        // Is a suffix going to be added to the deployment name?
        fDeploySuffix = (String)attrs.get ("DEPLOYSUFFIX");

        // The suffix goes on both names before fName and fNameAPI are built, so they carry it too.
        // For example, "web" with suffix "_2" gives fName "web_2.<def>.<leg>".
        if (fDeploySuffix != null)
        {
            fDeployName = fDeployName + fDeploySuffix;
            
            fDeployNameAPI = fDeployNameAPI + fDeploySuffix;
        }

        // Our name is the concatenation of
        // (deployment name, definition name, and leg ID)
        fName = new StringBuffer().append(fDeployName).append(".").
                                   append(fDef).append(".").
                                   append(fLegID).toString();
        
        // Same shape as fName but built from the API name, e.g. "webApi.def1.L3".
        fNameAPI = new StringBuffer().append(fDeployNameAPI).append(".").
					          append(fDef).append(".").
					          append(fLegID).toString();

        // A single line describing this task for binder log messages
        fNameLine = new StringBuffer().append(fDeployName).append(", definition ").
                                       append(fDef).append(", target ").
                                       append(fLegID).toString();

        // No associated schedule fire date for remote action macro receivers
        fFireDate = null;

        // We need to create a unique identifier for this deployment.
        fDepUuid = (new TUuid ()).toString ();

        // Only the exact string "true" sets this flag, and MULTITIER and ROUTEDMULTITIER below
        // follow the same rule; "TRUE", "yes" or an absent value all mean false.
        String transactional = (String)attrs.get ("TRANSACTIONAL");
        if ((transactional != null) &&
            (transactional.equals ("true")))
        {
            fDoTransaction = true;
        }
        else
        {
            fDoTransaction = false;
        }

        // app id and configuration subdirectory default to empty strings
        fAppID = (String) attrs.get ("APPID");
        if (fAppID == null)
        {
            fAppID = "";            
        }

        fConfSubDir = (String)attrs.get ("CONFSUBDIR");
        if (fConfSubDir == null)
        {
            fConfSubDir = "";
        }

        // by default it's not schedule deploy
        fSchedDeployStr = (String)attrs.get ("SCHEDULEDDEPLOY");
        if (fSchedDeployStr == null)
        {
            fSchedDeployStr = "false";
        }

        // WFModel information
        fWFModelFileName = (String)attrs.get ("WFMODELFILENAME");
        if (fWFModelFileName == null)
        {
            fWFModelFileName = "";
        }

        fWFModelDisplayName = (String)attrs.get ("WFMODELDISPLAYNAME");
        if (fWFModelDisplayName == null)
        {
            fWFModelDisplayName = "";
        }

        // workflow job id
        fWFJobID = (String)attrs.get ("WFJOBID");
        if (fWFJobID == null)
        {
            fWFJobID = "";
        }

        // workflow user session string passed through from the sender
        fWFUserSessionString = (String)attrs.get ("WFUSERSESSIONSTR");
        if (fWFUserSessionString == null)
        {
            fWFUserSessionString = "";
        }

        fExtTaskID = (String)attrs.get ("EXTERNALTASKID");

        // The original host, original deployment name, and route string
        // of a routed deployment
        fRouteOrigHostName = (String)attrs.get ("PAD1");
        fRouteOrigDeployName = (String)attrs.get ("PAD2");
        fDeployNRouteStr = (String)attrs.get ("PAD3");
        // nullity of routeOrigHostName tells if it is a leg of the multitier
        // route deploy yes or no
        if (fRouteOrigHostName == null)
        {
            fGotRouteDeploy = false;
        }
        else
        {
            fGotRouteDeploy = true;
            // A routed leg with no PAD3 route string is treated as END_HOST, otherwise as
            // MID_HOST.
            if (fDeployNRouteStr == null)
            {
                fRouteHostPosition = "END_HOST";
            }
            else
            {
                fRouteHostPosition = "MID_HOST";
            }
        }

        String multiTier = (String)attrs.get ("MULTITIER");
        if ((multiTier != null) && (multiTier.equals("true")))
        {
            fMultiTier = true;
        }
        else
        {
            fMultiTier = false;
        }

        String routedMultiTier = (String)attrs.get ("ROUTEDMULTITIER");
        if ((routedMultiTier != null) && (routedMultiTier.equals("true")))
        {
            fDoRoutedMultiTier = true;
        }
        else
        {
            fDoRoutedMultiTier = false;
        }

        // Runs last so it sees every field set above.
        initialize();
    }

    /**
     * This function is used to fill the fChildTasks vector.
     * 
     * @param attrs Map of properties to be used by the children.
     * @param talkHndlrRx TalkHandler used to get source side properties.
     * @return Vector containing micro leg remote action tasks.
     */
    public Vector prepareChildTasks (Map attrs, TGetInfoTalkHndlrRx talkHndlrRx)
    {
        // The vector always holds exactly one child, which reuses this leg's talk handler and
        // therefore the socket the sender properties were read from.
        Vector childTasks = new Vector();

        //  Prepare a child for this list
        TMicroDeployRx child = new TMicroRemoteActionRx (attrs, this, talkHndlrRx);
        if (child == null)
        {
            TDeploySvrEngine.log (new StringBuffer().append("***ERROR - Got NULL microRemoteActionRx for ").append(fName).toString());
            TAgentException ae0 = new TAgentException ("AGENT_RECEIVER_FAILED");
            ae0.setDetails (new StringBuffer().append("Got NULL microRemoteActionRx for ").append(fName).toString());
            throw ae0;
        }
        else if (!child.isValid())
        {
            // An invalid child aborts this macro leg. When called from the constructor, its catch
            // closes the talk handler.
            TDeploySvrEngine.log (new StringBuffer().append("***ERROR - Got invalid microdeployRx for ").append(fName).toString());
            TAgentException ae0 = new TAgentException ("AGENT_RECEIVER_FAILED");
            ae0.setDetails (new StringBuffer().append("Got invalid microdeployRx for ").append(fName).toString());
            throw ae0;
        }

        TDeploySvrEngine.log (new StringBuffer().append("Adding receiver micro deploy ").append(fName).toString());
        childTasks.addElement (child);

        return childTasks;
    }

    /**
     * Do remote action log setup for the remote action legs
     * @return void
     */
    public void handleMacroRxLogSetup()
    {
        // Failure is thrown rather than returned, so run() marks the leg failed and still updates
        // the session queues in its finally block.
        if (! setupLogging())
        {
            String errMsg = new StringBuffer().append("***ERROR - ").append(fThreadName).append(" Target deployment failed in macro log setup [").append(fNameLine).append("], log file ").append(fLogFilepath).toString();
            TAgentException ae0 = new TAgentException ("SETUP_LOGGING_FAILED");
            ae0.setDetails(errMsg);
            throw ae0;
        }
    }

    /**
     * Start the receiver remote action task children.
     * @return void
     */
    public void spinOffChildRxTasks()
    {
        // spawn off the remote legs
        for (int i = 0; i < fChildTasks.size(); i++)
        {
            TMicroDeployRx childTask = (TMicroDeployRx)fChildTasks.elementAt (i);
            Thread t = new Thread (childTask);
            // The thread is handed to the child before start so the child has its thread name
            // before its run() logs anything.
            childTask.setThread (t);
            log (new StringBuffer().append(fThreadName).append(" Starting receiver micro deploy ").append(fName).append(", ").append(t.getName()).toString());
            t.start ();
        }
    }

    /**
     * Wait for the receiver remote action task children to complete.
     * @return void
     * @exception InterruptedException If the thread is interrupted.
     */
    public void waitForChildRxTasks() throws InterruptedException
    {
        // only when the conditions (barrier.barrier()) are met the
        // latch will be released
        log (new StringBuffer().append(fThreadName).append(" RemoteAction task ").append("Waiting for ").append(fChildTasks.size()).append(" children to complete phases").toString());
        // Blocks until a child calls signalCompletion. A Latch stays released once released, so
        // later acquires return at once.
        if (fLatch != null)
        {
            fLatch.acquire();
        }

        log (new StringBuffer().append(fThreadName).append(" All RemoteAction ").append(fChildTasks.size()).append(" children completed their phases").toString());

        // from now on we are the only thread on this object
        for (int i = 0; i < fChildTasks.size(); i++)
        {
            TMicroDeployRx childTask = (TMicroDeployRx)fChildTasks.elementAt (i);

            // Runs only after the latch, so every child has finished its phases. A child at phase
            // 10, or a redirected one, counts as fine; any other child marks this leg phase 11
            // with failed items.
            if ((childTask.currentPhase() != 10) &&
                !childTask.redirected())
            {
                log ("Have a failed micro leg");
                // mark current task failed
                setPhase (11);
                setFailedItems (true);
            }
        }
    }

    /**
     * Log a remote action leg header.
     * @return void
     */
    public void logMacroRxLegHeader ()
    {
        log (new StringBuffer().append(fThreadName).append(" Job ID=").append(fId).append("   Deployment=").append(fName).toString());
    }

    /**
     * Log a remote action leg footer.
     * @return void
     */
    public void logMacroRxLegFooter ()
    {
        logln (new StringBuffer().append(fThreadName).append(" Job ID=").append(fId).append("   Deployment=").append(fName).append("   Elapsed Time=").append(super.getElapsedTime()).append(" ms <<<").toString());
        logln (new StringBuffer().append(fThreadName).append(" End logfile [").append(fLogFilepath).append("]").toString());
    }

    /**
     * Update receiver and manager session info. 
     * @return void
     */
    private void updateManagerSession()
    {
        // Add an entry to the history vector so we know what happened
        fHistory.addElement (new THistoryEntry(currentPhaseStr(), null));        

        // Move this session from the running sessions to the completed ones
        if (fManager != null)
        {
            // A true return means the completed queue was full and its oldest entry was dropped to
            // make room.
            if (fManager.addCompletedSession (fName, this))
            {
                TDeploySvrEngine.log ("Completed session queue capacity reached.  Removed oldest session.\n");
            }
            // The session moves from running to completed under fName, the same key used by
            // addSession in run().
            fManager.removeSession (fName);
            fDeployGroup = "COMPLETED";
        }
    }

    /**
     * Remote action receiver execution thread.
     * @return void
     */
    public void run ()
    {
        try
        {
            // Whether the leg succeeds or fails, the finally block records history and moves the
            // session.
            super.markStartTime ();

            // Do macro log file setup
            handleMacroRxLogSetup ();

            // Say we're starting
            logMacroRxLegHeader ();

            // Add us to the list of sessions that exist
            if (fManager != null)
            {
                fManager.addSession (fName, this);
            }

            // spawn off the legs
            spinOffChildRxTasks ();

            // ok to use
            fOKToUse = true;

            // wait for child rx task to complete
            waitForChildRxTasks ();

            // say we're done
            super.markEndTime ();
            logMacroRxLegFooter ();
        }
        catch (TAgentException ae)
        {
            // Agent errors are marked phase 11 and rethrown once finally has run. Any other
            // exception only marks phase 11 and ends the thread without rethrowing.
            setPhase (11);
            throw ae;
        }
        catch (Exception e)
        {
            setPhase (11);
            return;
        }
        finally
        {
            // The work is done, update the manager's session queues
            updateManagerSession();

            // The writer is detached from the logger after closing, so later log calls do not
            // reach a closed file.
            try
            {
                if (fFileWriter != null)
                {
                    fFileWriter.closeNoMsg ();
                    fLogger.removeLogWriter (fFileWriter);
                }
            }
            catch (IOException ioErr)
            {
                // the log file may already be closed; ignore
            }

        }

    }

    /**
     * This function is called by the children to synchronize status.
     * 
     * @return void
     */
    public void signalCompletion ()
    {
        try
        {
            // Each child calls this once. The barrier has one party per child, so with the single
            // child it trips at once. An interruption is logged, and the latch is still released
            // so waitForChildRxTasks does not block forever.
            fBarrier.barrier ();
        }
        catch (InterruptedException ie)
        {
            log (TLogUtil.stackTrace(ie));
            log ("Releasing the barrier on the microlegs.");
        }

        // Released only after this child has passed or left the barrier.
        if (fLatch != null)
        {
            fLatch.release ();
        }
    }
}
