/*
 * Runs one DataDeploy deployment on the sending side, from a job's attribute map to a finished
 * session with start and end events. The constructor reads the attributes, resolves the deployment
 * and DataDeploy configuration files, checks the DD license, opens a per-deployment macro log and
 * builds one TMicroDataDeploy child. Any failure on the way releases the manager's session mutex,
 * records the session as completed and throws a TAgentException. run() registers the session,
 * releases that mutex, publishes a start event, starts each child on its own thread and blocks on
 * fLatch until a child calls signalCompletion(). It then rolls the child phases into this
 * session's phase, moves the session to the manager's completed list, publishes an end event,
 * closes the file log and asks the initiator to start any deployment pended under the same name.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TTeamsitePropertiesCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.config100.TTransportPropertiesSetCfg;
import com.melvaza.dd100.dd.TConfiguration;
import com.melvaza.deploy.event.TEndEventData;
import com.melvaza.deploy.event.TStartEventData;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TUuid;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.report100.TEventReportingException;
import com.melvaza.sj100.sciface.sci;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Inherits state such as fAttrs, fLogger, fHistory and the phase and timer helpers from
 * TMacroDeploy, and implements Runnable so run() can be executed on its own thread after
 * construction succeeds.
 */
public class TMacroDataDeploy extends TMacroDeploy implements Runnable
{
    protected static final boolean kDEBUG = false;

    protected String                fName;          // deployment name, with the deploy suffix appended if any
    /**
     * Value of the "deployment" key in the KEYVALUES substitutions, or null when that key is
     * absent.
     */
    protected String                fDdDepName;
    protected String                fId;
    protected String                fFireDate;
    /**
     * One UUID shared by this source session and every target, taken from NEXTDEPUUID or generated
     * in the constructor.
     */
    protected String                fDepUuid;
    /**
     * Stays null when the dpd file is not found, in which case the dpd path itself is used as the
     * DataDeploy config path.
     */
    protected TDeploymentConfiguration  fDepCfg;
    /**
     * Non-null and valid once the public constructor returns.
     */
    protected TConfiguration            fDDCfg;
    protected Vector                fChildTasks;        // TMicroDataDeploy children
    protected CyclicBarrier         fBarrier;

    protected EDU.oswego.cs.dl.util.concurrent.Latch fLatch;    // released when the child deployment completes

    protected Latch                 fPostDisConnectLatch;
    protected TMacroDeployMgr       fManager;
    protected String                fSourceHost;
    protected String                fDpdFilepath;
    protected boolean               fStatus;

    /**
     * Created by setupLogging() and closed either by closeMacroLog() on a constructor failure or
     * at the end of run().
     */
    protected TFileLogWriter        fFileWriter = null;

    /**
     * Only the end of the public constructor and the protected constructor set this to true, so a
     * partly built object reports invalid.
     */
    protected boolean   fValid;
    /**
     * "1" when the resolved log level is NORMAL, "5" for any other level.
     */
    protected String    fLoglevel=null;
    public    String    fDeploySuffix=null;
    /**
     * Set to true by run() when any child neither reached phase 10 nor was redirected.
     */
    public    boolean   fHasFailedItems=false;
    public  int           fQuorum;
    public  boolean       fIsQuorum = false;

    /**
     * Key looked up in the KEYVALUES substitution dictionary to get the DataDeploy deployment
     * name.
     */
    public final static String kDeploymentName = "deployment";
    /**
     * From EXTERNALTASKID; when null it is simply left out of the start event.
     */
    protected String fExtTaskID = null;

    /**
     * Marks the object valid without reading attributes or configuration, so fChildTasks and
     * fLatch stay null.
     */
    protected TMacroDataDeploy()
    {
        fValid = true;
        setFailedItems(false);
        super.markStartTime();
    }

    /**
     * Reads attrs and writes SOURCEHOST, SOURCEINSTANCE, DEPUUID and the resolved LOGLEVEL back
     * into the same map, which is then handed to the child, so the child sees those values. The
     * order matters: the dpd path is derived before the suffix is appended, configuration is
     * parsed before logging is set up, and logging exists before the child is built.
     */
    public TMacroDataDeploy(
        String jobId,
        String fireDate,
        Map    attrs,       // all the attributes
        TMacroDeployMgr manager,
        Latch multiTierLatch,
        Latch proceedLock) throws TAgentException
    {
        super.markStartTime();
        fValid = false;
        setFailedItems(false);
        // Stays ACTIVE until the session is moved to the completed list.
        fDeployGroup = "ACTIVE";

        fDeploySide = "SENDING";
        fId = jobId;
        fFireDate = fireDate;
        fManager = manager;
        fAttrs = attrs;

        // Missing optional attributes default to empty strings so later string use needs no null
        // checks; SCHEDULEDDEPLOY defaults to "false".
        fAppID = (String) attrs.get("APPID");
        if(fAppID == null) fAppID = "";

        fConfSubDir = (String) attrs.get("CONFSUBDIR");
        if(fConfSubDir == null) fConfSubDir = "";

        // Scheduled deploy
        fSchedDeployStr = (String) attrs.get("SCHEDULEDDEPLOY");
        if(fSchedDeployStr == null) fSchedDeployStr = "false";

        fWFModelFileName = (String) attrs.get("WFMODELFILENAME");
        if(fWFModelFileName == null) fWFModelFileName = "";

        fWFModelDisplayName = (String) attrs.get("WFMODELDISPLAYNAME");
        if(fWFModelDisplayName == null) fWFModelDisplayName = "";

        fWFJobID = (String) attrs.get("WFJOBID");
        if(fWFJobID == null) fWFJobID = "";

        fWFUserSessionString = (String) attrs.get("WFUSERSESSIONSTR");
        if(fWFUserSessionString == null) fWFUserSessionString = "";

        // No default here; stays null when absent.
        fExtTaskID = (String) attrs.get("EXTERNALTASKID");

        // resolve source host
        fSourceHost = "";
        // UnknownHostException is an IOException, so a failed local host lookup leaves the source
        // host as an empty string instead of aborting.
        try {
            InetAddress localHostAddr = InetAddress.getLocalHost();
            fSourceHost = localHostAddr.getHostName();
        }
        catch (IOException e) {
            fSourceHost = "";
        }
        attrs.put("SOURCEHOST", fSourceHost);

        // propagate  source app instance name
        attrs.put("SOURCEINSTANCE", System.getProperty("od.inst.name", "initial"));

        // DEPLOYNAME is read before any suffix is added, so the dpd file path below is derived
        // from the bare name.
        fName = (String) attrs.get("DEPLOYNAME");

        fNameAPI = (String) attrs.get("DEPLOYNAMEAPI");
        // Falls back to fName when missing or empty; for example DEPLOYNAME "orders" with
        // DEPLOYSUFFIX "_2" and no DEPLOYNAMEAPI gives fName and fNameAPI both "orders_2".
        if(fNameAPI == null || fNameAPI.equals("")) fNameAPI = fName;


        fDeploySuffix = (String) attrs.get("DEPLOYSUFFIX");

        String dpdFilepath = TMacroDeployInitiator.deriveDpdFilepath(fName);
        fDpdFilepath = dpdFilepath;

        String keyValuesString = (String) attrs.get("KEYVALUES");
        // KEYVALUES becomes the substitution dictionary applied to both configuration files; a
        // null result aborts with a config exception.
        Dictionary ddSubsDict = TOdUtil.propertiesStringToDictionary(keyValuesString);
        if(ddSubsDict == null) {
            String errMsg = "Missing deployment name and other parameters required for DataDeploy invocation";
            TDeploySvrEngine.log("***ERROR - "+errMsg);
            bookkeepOnFail();
            throw createTAgentExceptionForConfig(errMsg);
        }

            // Default DataDeploy config path is the dpd path itself, replaced below only when the
            // deployment configuration names one.
            String ddcfgfilepath = dpdFilepath;
                try
                {
                        // A missing dpd file is swallowed here, leaving fDepCfg null so the
                        // default path above is kept.
                        fDepCfg = new TDeploymentConfiguration(dpdFilepath, ddSubsDict, TDeploySvrEngine.instance().getNodesCfg(), fLogger);
                }
                catch (FileNotFoundException exception)
                {
                }
                // If there is a valid DepCfg, take the DD config file path from it;
                // otherwise the dpd file path is used.
                if(fDepCfg != null) {
                    if(fDepCfg.getDataDeployCfg() != null) {
                        ddcfgfilepath = fDepCfg.getDataDeployCfg().getConfigFilePath();
                    }
                }
                // Add the suffix to the deploy names if a suffix exists
                if (fDeploySuffix != null)
                {
                    // Appended after the dpd path was derived, so the log file path, session keys,
                    // event names and completed-session entry all use the suffixed name.
                    fName = fName + fDeploySuffix;
                    fNameAPI = fNameAPI + fDeploySuffix;
                }

        // A single deployment UUID is used for all targets; use the one passed in if present,
        // otherwise generate a new one.
        fDepUuid = (String) fAttrs.get("NEXTDEPUUID");

        if(fDepUuid == null) {
                TUuid uuid = new TUuid();
                fDepUuid = uuid.toString();
        }

        fAttrs.put("DEPUUID", fDepUuid);   // deploy UUID used by source and targets

        // DataDeploy can only be processed if licensed
        if(!TDeploySvrEngine.isDdLicensed())
        {
            // This failure happens before setupLogging(), so no macro log exists yet and
            // closeMacroLog() is not called.
            bookkeepOnFail();
            loglnBoth("***ERROR -  DD license required to run deployment");
            TAgentException ae = new TAgentException("AGENT_INITIATOR_FAILED");
            ae.setDetails(" DD license not found");
            throw ae;
        }

        try {
            // Parsed with the same substitutions as the deployment configuration; a missing file
            // becomes a config exception.
            fDDCfg = new TConfiguration(ddcfgfilepath, ddSubsDict);
        }
        catch (FileNotFoundException exception) {
            String errMsg = "Data Deploy config file "+ddcfgfilepath+" not found";
            TDeploySvrEngine.log("***ERROR - "+errMsg);
            bookkeepOnFail();
            throw createTAgentExceptionForConfig(errMsg);
        }

        // A null result and one that reports itself invalid are both treated as a configuration
        // failure.
        if(fDDCfg == null || (!fDDCfg.IsValid())) {
            String errMsg = "Failed to process DataDeploy config file "+dpdFilepath;
            TDeploySvrEngine.log("***ERROR - "+errMsg);
            if(fDDCfg != null) {
            }
            bookkeepOnFail();
            throw createTAgentExceptionForConfig(errMsg);
        }

        // Setup logging up-front to handle exception from processing errors.
        // All new logging will use logln() and log().
        // All non-logging error messages use TDeploySvrEngine.log().

        // Set for verbose or normal log before setupLogging().
        String logLevel = (String) attrs.get("LOGLEVEL");
        // A value of UNSPECIFIED is replaced by the server-wide default; LOGLEVEL must be present
        // in attrs because equals() is called on it.
        if ( logLevel.equals("UNSPECIFIED") )
          logLevel = TLogUtil.serverLogLevel;

        // Must run before any log()/logln() call below, since those write through fLogger, which
        // setupLogging() creates.
        if ( !setupLogging() )
        {
            bookkeepOnFail();
            TAgentException ae = new TAgentException("SETUP_LOGGING_FAILED");
            ae.setDetails("Failed creating sender Macro log for deployment "+fName);
            throw ae;
        }

        // From here on, failures also close the macro log after bookkeeping.
        log("Job ID="+fId+"   Deployment="+fName);

        String pendSource = (String) fAttrs.get("PENDSOURCE");
        // PENDSOURCE is only present for a pended deployment; "iw_sched", in any case, marks one
        // that was scheduled.
        if ( pendSource != null )
        {
          if ( pendSource.equalsIgnoreCase("iw_sched") )
            log("Pended deployment was originally a scheduled deployment");
          else
            log("Pended deployment was originally a commandline invocation");
        }

        TAgentConfiguration agtCfg = null;
        // Only an initiator manager supplies an agent configuration; with any other manager agtCfg
        // stays null.
        if ( fManager instanceof TMacroDeployInitiator )
            agtCfg = ((TMacroDeployInitiator)fManager).getAgentConfiguration();

        String bufferSize=null;
        String binderPort = null;
        String teamsiteversion = null;

        try {
            // Overridable check; its TAgentException is logged, bookkept and rethrown unchanged.
            validateConfig(fName, fDDCfg, agtCfg);
        }
        catch (TAgentException ae) {
            logln("***ERROR - Failed to start deployment.");
            bookkeepOnFail();
            closeMacroLog();
            throw ae;
        }

        // Buffer size comes from the first transport entry, is "8000" when the agent has no
        // transport entry, and is "1024" when there is no agent configuration at all.
        try {
            if(agtCfg != null) {
                TTransportPropertiesSetCfg transportCfg = agtCfg.getTransportPropertiesSet();
                TTransportPropertiesCfg transport = null;
                if(transportCfg != null)
                    transport = transportCfg.getFirstTransportCfg();
                if(transport != null) {
                    bufferSize = transport.getBufferSizeString();
                }
                else {
                    bufferSize ="8000";
                }

                TTeamsitePropertiesCfg teamsitePropertiesCfg = agtCfg.getTeamsiteProperties();
                if(teamsitePropertiesCfg != null) {
                    String tsversion = teamsitePropertiesCfg.getTeamsiteVersion();
                    if ( tsversion != null && tsversion != ""){
                        teamsiteversion = tsversion;
                    }
                    else {
                        teamsiteversion = null;
                    }
                }
            } else {
                logBoth("Unable to get to OD Server config and setting. Using BufferSizeString=1024");
                bufferSize = "1024";
            }

            // For example NORMAL gives "1", while VERBOSE or a server default other than NORMAL
            // gives "5"; the resolved level then replaces UNSPECIFIED in attrs.
            if(logLevel != null && logLevel.equals("NORMAL")){
                fLoglevel = "1";
            }
            else
            fLoglevel = "5";
            attrs.put("LOGLEVEL", logLevel);

        }
        catch (TAgentException ae) {
            logln("***ERROR - Failed to start deployment "+fName);
            bookkeepOnFail();
            closeMacroLog();
            throw ae;
        }
        // in case of Exceptions
        catch (Exception e) {
            // Any other exception is wrapped into a config exception carrying its message.
            String errMsg = "Failed to start deployment "+fName+"\nError: "+e.getMessage();
            loglnBoth("***ERROR - "+errMsg);
            bookkeepOnFail();
            closeMacroLog();
            throw createTAgentExceptionForConfig(errMsg);
        }

        Vector childTasks = new Vector();

        // The child id is the DataDeploy "deployment" substitution when present, otherwise fName;
        // for example deployment=inv gives "inv", and without that key it is "orders_2".
        String ddDepName = (String) ddSubsDict.get(kDeploymentName);
        fDdDepName = ddDepName;
        String microId = null;
        if(ddDepName == null) microId = fName;
        else                  microId = ddDepName;

        TNodeSetNodeCfg nodeCfg = null;
        String defName = "goto";
        String nodeName = "hell";
        boolean nextDeployment = false;
        String internalDepName = microId;
        loglnBoth( "internalDepName is :" + internalDepName);
        // The child is given the dpd path, not the resolved DataDeploy config path.
        String ddCfgFilePath = dpdFilepath;
        loglnBoth("Value of attrs "+attrs);
        loglnBoth("Invoking TMicrodDataDeploy(" + microId  + " , " + attrs +  " , "+ ddCfgFilePath + " , " + this + " , " + internalDepName + " , " + nextDeployment+ " ) " );

        // create child task for Data Deploy
        TMicroDataDeploy  child = new TMicroDataDeploy(microId, attrs, null, null,this, internalDepName, nextDeployment, ddCfgFilePath);
        if(child == null) {
            loglnBoth("***ERROR - Got NULL microdeploy for "+internalDepName);
            bookkeepOnFail();
            closeMacroLog();
            TAgentException ae = new TAgentException("AGENT_INITIATOR_FAILED");
            ae.setDetails("Got NULL microdeploy for "+internalDepName);
            throw ae;
        }
        // An invalid child aborts the whole deployment with the same bookkeeping and log close as
        // other failures.
        if(!child.isValid()) {
                loglnBoth("***ERROR - Got invalid microdeploy for "+internalDepName);
                bookkeepOnFail();
                closeMacroLog();
        TAgentException ae = new TAgentException("AGENT_INITIATOR_FAILED");
            ae.setDetails("Got invalid microdeploy for "+internalDepName);
            throw ae;
        }

        if(child==null) loglnBoth("TMicroDataDeploy child is null");
        childTasks.addElement(child);

        // The vector holds exactly the one child built above.
        fChildTasks = childTasks;

        // Created last; run() blocks on it until signalCompletion() releases it.
        fLatch = new Latch();

        fValid = true;


    } // end TMacroDataDeploy Ctor


        // hook for further configuration checks
        public void validateConfig(String               dName,
                                   TConfiguration      cfg,
                                   TAgentConfiguration agtCfg)
        {
        // TAgentException is thrown without a throws clause, so it is unchecked; the constructor
        // catches it around this call and rethrows after bookkeeping.
        if(!cfg.IsValid()) {
            String errMsg = "Invalid DataDeploy config file";
            loglnBoth("***ERROR - "+errMsg);
            throw createTAgentExceptionForConfig(errMsg);
        }
    }

    public boolean isValid()
    {
        return fValid;
    }

    // called by TMicroDataDeploy when it is done
    public void signalCompletion()
    {
        // A Latch stays released once released, so a child finishing before run() reaches
        // acquire() is not lost and repeat calls do nothing; fLatch is null only after the
        // protected constructor.
        if(fLatch != null)
            fLatch.release();
    }

    public void setMsgFromEngine(String msg)
    {
        fMsgFromEngine = msg;
    }

    /**
     * Appends to the current message, or starts a new one when none is set.
     */
    public void appendToMsgFromEngine(String msg)
    {
        if(fMsgFromEngine != null)
            fMsgFromEngine = fMsgFromEngine.concat(msg);
        else
            fMsgFromEngine = msg;
    }

    /**
     * Resets to null so the next append starts a fresh message.
     */
    public void clearMsgFromEngine()
    {
        fMsgFromEngine = null;
    }

    public String getMsgFromEngine()
    {
        return fMsgFromEngine;
    }


    /**
     * Shared failure path of the constructor: it releases the initiator's session mutex, sets
     * phase 11, records a history entry, then moves the session to the completed list and removes
     * the active entry keyed by fId.
     */
    private void bookkeepOnFail()
    {
        ((TMacroDeployInitiator)fManager).getSessionMutex().release();

        // Phase 11 is a value publishEndEvent() would report as FAILED, since only phase 10 counts
        // as COMPLETED.
        setPhase(11);
        fHistory.addElement(new THistoryEntry(currentPhaseStr(), null));

        if(fManager != null)
        {
            // A true return means the completed-session queue was full and its oldest entry was
            // dropped.
            if(fManager.addCompletedSession(fName, this))
                TDeploySvrEngine.log("Completed session queue capacity reached.  Removed oldest session.\n");
            fManager.removeSession(fId);
            fDeployGroup = "COMPLETED";
        }
    }

    public String getName()
    {
        return fName;
    }

    public TMacroDeployMgr  getManager()
    {
        return fManager;
    }

    public String getId()
    {
        return fId;
    }

    public String getUuid()
    {
        return fDepUuid;
    }

    public String getFireDate()
    {
        return fFireDate;
    }

    public String getSourceHostname()
    {
        return fSourceHost;
    }

    /**
     * Refreshes each child's monitor data before returning the same vector that getChildTasks()
     * returns.
     */
    public Vector  getChildSessions()
    {
        Vector children;

        if (fChildTasks != null) {
            children = fChildTasks;
            for (int i = 0; i < children.size(); i++) {
                TMicroDataDeploy child = (TMicroDataDeploy)children.elementAt(i);
                child.updateMonitor();
            }
        }

        return fChildTasks;
    }

    public TDeploymentConfiguration getDepCfg()
    {
        return fDepCfg;
    }

    public TConfiguration getDataDeployCfg() {
        return fDDCfg;
    }

    /**
     * Returns the live vector without refreshing child monitor data.
     */
    public Vector getChildTasks()
    {
        return fChildTasks;
    }

    public boolean hasFailedItems() {
       return fHasFailedItems;
    }

    public void setFailedItems(boolean s) {
       fHasFailedItems = s;
    }

    public int getQuorum() {
        return fQuorum;
    }

    public boolean isQuorum() {
        return fIsQuorum;
    }


    /**
     * Parses STARTTIME in the layout produced by Date.toString(); returns null when attrs is null
     * or parsing fails.
     */
    public Date getStartDate() {

        if ( fAttrs != null ) {
            String startDateStr = ((String) fAttrs.get("STARTTIME"));
            try {
                // The locale is fixed to US English so English day and month names parse
                // regardless of the JVM default locale.
                SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",new Locale("en", "US"));
                Date startDate = formatter.parse(startDateStr);
                return startDate;
            } catch ( ParseException e ) {
                loglnBoth("***ERROR - Failed getting MacroDeploy start date.. \n Error: "+e.getMessage());
            }
        }

        return null;
    }

    /**
     * Returns the DESCRIPTION attribute, or null when absent or when attrs is null.
     */
    public String getDescription() {

        if ( fAttrs != null ) {
            return ((String) fAttrs.get("DESCRIPTION"));
        } else {
            return null;
        }
    }


    // sender specific
    protected boolean setupLogging()
    {
        // create log writers for including messages to interactive command console
        fLogger = new TLogger();

        // Ensure that log writers write messages via all enabled channels.
        fLogger.setLogMode(31);
        fFileWriter = null;

        // Maximum size from the server configuration; the previous log file is rolled over against
        // it.
        long    rollSize = 0;
        // Becomes true once the rollover returns a suffix, meaning the log path is held in the
        // rollover lock and must be removed from it on every exit below.
        boolean needRmLogNameInLogLock = false;


        String rollSuffix = null;
        // Built from the suffixed fName, so each suffixed deployment gets its own macro log.
        fLogFilepath = buildLogfilePath ( fName , null,null, null, null, true);
        try
        {
                rollSize = TLogUtil.serverCfgRollSize;
                try {
                   boolean chkDeployLogLock = true;
                   // Returns the suffix the previous log file was renamed with, or null when no
                   // rollover happened.
                   rollSuffix = TLogUtil.rollover(fLogFilepath, false, rollSize, chkDeployLogLock,
                                                  TLogUtil.srcMacroLogRollOverLock);
                } catch (TLogUtilException logE) {
                   TDeploySvrEngine.log("***ERROR - Failed deployment macro log file rollover for " + fLogFilepath + "\n"
                                        + "TLogUtilException: " + logE.getMessage());
                   if (rollSuffix != null) {
                      needRmLogNameInLogLock = true;
                      rollSuffix = null;
                   }
                }
                if (rollSuffix != null) {
                   needRmLogNameInLogLock = true;
           TDeploySvrEngine.log("Deployment macro log file rolled to " + fLogFilepath + rollSuffix);
           // Records the suffix in attrs so the renamed file can be found later.
           fAttrs.put("ROLLOVERSUFFIX1", rollSuffix);
      }

      // Create file log writer
          fFileWriter = new TFileLogWriter(fLogFilepath);
          // On failure the lock entry is removed and any half-open writer is closed before
          // returning false, which makes the constructor abort.
          if ((fFileWriter == null) || (!fFileWriter.isValid()))
          {
             TDeploySvrEngine.log("***ERROR - Could not create log manager for deployment macro log " + fLogFilepath
                             + "\n Error: null or invalid file writer");

             if (needRmLogNameInLogLock)
                 TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMacroLogRollOverLock);
             if (fFileWriter != null) {
                 try {
                   fFileWriter.closeNoMsg();
        } catch (IOException ioErr) {}
             }

             TDeploySvrEngine.log("***ERROR - Source macro deploy failed in logging setup.");

             return false;
          }
          fFileWriter.setLogMode(31);
          fLogger.addLogWriter(fFileWriter);
          // Sets permissions on the new log file.
          sci.sciJava_ChangeFilePerms (fLogFilepath, 420);

          logBln("Begin logfile [" + fLogFilepath + "] ---------");
          if (rollSuffix != null) {
             log("Previous macro deploy log file renamed to " + fLogFilepath + rollSuffix);
          }

          // The path's rollover-lock entry is dropped only after the new writer has been opened
          // and attached.
          if (needRmLogNameInLogLock)
              TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMacroLogRollOverLock);
        } catch (Exception e) {
          TDeploySvrEngine.log("***ERROR - Could not create log manager for deployment macro log " + fLogFilepath
                     + "\n Error: " + e.getMessage()
                     + "\n" + TLogUtil.stackTrace(e));
          // Same cleanup as the invalid-writer case, plus detaching the writer from fLogger.
          if (needRmLogNameInLogLock)
              TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.srcMacroLogRollOverLock);
          if (fFileWriter != null) {
              try {
                fFileWriter.closeNoMsg();
                 fLogger.removeLogWriter(fFileWriter);
    } catch (IOException ioErr) {}
          }

          TDeploySvrEngine.log("***ERROR - Source macro deploy failed in logging setup.");

          return false;
        }

        return true;
    } // setupLogging

    /**
     * Always returns "Database Deployment"; it becomes the options text of the start event.
     */
    protected String buildOptionsStr() {
        StringBuffer sb = new StringBuffer();
        String deploytype = (String) fAttrs.get("DEPLOYTYPE");

        String txmode    = (String) fAttrs.get("TRANSACTIONAL");
        String reverse   = (String) fAttrs.get("REVERSE");
        String multitier = (String) fAttrs.get("MULTITIER");
        boolean addComma = false;
            sb.append("Database Deployment");

        String opts = sb.toString();
        return opts;
    }

    // Does nothing when event reporting is disabled.
    protected void publishStartEvent() {
        if ( !TDeploySvrEngine.fgEventReportingEnabled ) {
            return;
        }

        // For a non-default instance the host id gets the instance name in parentheses, for
        // example host "srv1" and instance "east" give "srv1 (east)".
        String instName = System.getProperty("od.inst.name", "initial");

        try {
            TStartEventData startEvent = new TStartEventData();
            startEvent.setDeploymentName(fNameAPI);
            startEvent.setDeploymentUuid(fDepUuid);
            if ( instName.equalsIgnoreCase("initial") ) {
                startEvent.setHostId(fSourceHost);
            } else {
                //For nondefault instance, appends instance name to host id
                startEvent.setHostId(fSourceHost + " ("+instName+")");
            }
            startEvent.setStartTime(getStartTime());
            startEvent.setStatus("IN-PROGRESS");
            startEvent.setOptions(buildOptionsStr());
            String owner = (String) fAttrs.get("OWNER");
            if ( owner == null ) {
                owner = "N/A";
            }
            startEvent.setUser(owner);

            // trigger is derived from the job id prefix
            String trigger = "scheduler";
            // The first matching job-id prefix decides the trigger; an id matching none of them is
            // reported as "scheduler".
            if ( fId.startsWith(TDeploySvrEngine.fManualJobIdPrefix) ) {
                trigger = "manual";
            } else if ( fId.startsWith(TDeploySvrEngine.fRouteJobIdPrefix) ) {
                trigger = "router";
            } else if ( fId.startsWith(TDeploySvrEngine.fManualJobIdPrefix4x) ) {
                trigger = "manual4x";
            }
            startEvent.setTrigger(trigger);

            // Publish next leg information in start event
            String prevDepUuid = (String) fAttrs.get("PREVDEPUUID");
            // Previous-leg UUID and label are published only when present, linking this leg to the
            // one before it.
            if ( prevDepUuid != null ) {
                startEvent.setPrevDeploymentUuid(prevDepUuid);
            }
            String prevLegLabel = (String) fAttrs.get("PREVDEPLEG");
            if ( prevLegLabel != null ) {
                startEvent.setPrevLegLabel(prevLegLabel);
            }
            // Publish route id if we were deployed via a route
            String routeId = (String) fAttrs.get("ROUTEID");
            if ( routeId != null ) {
                startEvent.setRouteId(routeId);
            }

            if(fExtTaskID != null)
                startEvent.setExternalTaskID(fExtTaskID);

            // A reporting failure is only logged, so the deployment goes on without its start
            // event.
            startEvent.publish();
            log("Published start event uuid=[" + fDepUuid + "]"
                + " prevUuid=[" + prevDepUuid + "]"
                + " prevLeg=[" + prevLegLabel + "]");
        } catch ( TEventReportingException reportEx ) {
            log("TEventReportingException: " + reportEx.getMessage());
        }
    }

    /**
     * Publishes nothing when event reporting is disabled; a reporting failure is only logged.
     */
    protected void publishEndEvent(String statusDetail) {
        if ( !TDeploySvrEngine.fgEventReportingEnabled ) {
            return;
        }
        try {
            TEndEventData endEvent = new TEndEventData();
            endEvent.setDeploymentUuid(fDepUuid);
            endEvent.setStopTime(new Date());
            // Phase 10 is reported as COMPLETED, and any other phase, including one never rolled
            // up after an interruption, as FAILED.
            String status = (currentPhase() == 10 ? "COMPLETED" : "FAILED");
            endEvent.setStatus(status);
            endEvent.setStatusDetail(statusDetail);
            endEvent.publish();
            log("Published end event uuid=[" + fDepUuid + "] status=[" + status + "]");
            log("Published end event currentPhase=[" + currentPhase()
                + "] statusDetail=[" + statusDetail + "]");
        } catch ( TEventReportingException reportEx ) {
            log("TEventReportingException: " + reportEx.getMessage());
        }
    }

    /**
     * Must only run after the public constructor succeeded, since it uses fChildTasks, fFileWriter
     * and an initiator manager.
     */
    public void run()
    {
        // start timer

        super.markStartTime();

        // The session key is "id(name)", for example job "J5" and name "orders_2" give
        // "J5(orders_2)"; the same key is removed below. The mutex is released here on the success
        // path, as bookkeepOnFail() does on constructor failure.
        if (fManager != null)
        {
            // register the session so that the dashboard can see that a pended deploy has transitioned from
            // the pending queue to here.
            fManager.addSession(fId + '(' + fName + ')', this);
            ((TMacroDeployInitiator)fManager).getSessionMutex().release();
        }
        // Publish a start event for this deployment
        publishStartEvent();

        String statusDetail=null;
        // Each child gets its own thread; a failure to start one is logged and the loop goes on.
        for (int i = 0; i < fChildTasks.size(); i++)
        {
            TMicroDataDeploy  childTask = (TMicroDataDeploy)fChildTasks.elementAt(i);
                try {
                    Thread t = new Thread(childTask);
                    childTask.setThread(t);
                    log("Starting internal deployment " + childTask.getId() + ", " + t.getName());
                    t.start();
                } catch(Exception e1) {
                    logln("***ERROR - Failed starting source microdeploy child.\n Error: " + TLogUtil.stackTrace(e1));
                }
        }

        log("setting fOKToUse to true");
        fOKToUse = true;

        try
        {
            // wait once for ALL children to complete their phase of the deployment
            log("Waiting for " + fChildTasks.size() + " children to complete phases");
            log("Acquire latch");
            // Blocks until the first signalCompletion(); with the single child built by the
            // constructor that means the child is done.
            if(fLatch != null)
                fLatch.acquire();
            log("Done Acquiring latch");
            log("All " + fChildTasks.size() + " children completed their phases");

            log("Waiting for " + fChildTasks.size() + " children for completion of " + " disconnect " + " routine");

            log("Manager is " + fManager);

            if (fManager != null)
            {
                boolean statflag = false;
                // Rollup: phase 10 when at least one child reached phase 10 or was redirected,
                // phase 11 otherwise; any other child marks failed items. For example one child in
                // phase 11 gives phase 11 and fHasFailedItems true.
                for (int i = 0; i < fChildTasks.size(); i++)
                {
                    TMicroDataDeploy  childTask = (TMicroDataDeploy)fChildTasks.elementAt(i);
                    if( childTask.currentPhase() == 10 || childTask.redirected() )
                        statflag=true;
                    else {
                        setFailedItems(true);
                    }

                }
                if( statflag == true ) {        // RollUp Phase
                    setPhase(10);
                } else {
                    setPhase(11);
                }

                log("Adding MacroDD to Completed session");
                if (fManager.addCompletedSession(fName, this))
                    loglnBoth("Completed session queue capacity reached.  Removed oldest session.\n");
            // Removed under the same "id(name)" key used when the session was registered.
            fManager.removeSession(fId + '(' + fName + ')');
                fDeployGroup = "COMPLETED";

                // detect any session in the queue with the same deployment name
                if((fManager.getPendingSession(fName)) != null)
                    loglnBoth("Pending deployment " + fName + " detected. Will start up " + "after this one is completed\n");
            }

        }
        catch (java.lang.InterruptedException e2) {
            // An interruption skips the rollup and completed-list move, but the timer, end event,
            // log close and pending-session start below still run.
            loglnBoth("***ERROR - Latch.acquire():" + e2.getMessage() + "\n" + TLogUtil.stackTrace(e2));
        }

        super.markEndTime();
        log("Job ID=" + fId + "   Deployment=" + fName + "   Elapsed Time=" + super.getElapsedTime() + " ms <<<");

        // statusDetail is still null here, so the event carries only the status derived from the
        // phase.
        publishEndEvent(statusDetail);

        // close file log, but leave console open.
        logln("End logfile [" + fLogFilepath + "]");
        try {
            // Only the file writer is closed and detached; console output stays open.
            fFileWriter.closeNoMsg();
            fLogger.removeLogWriter(fFileWriter);
        } catch (IOException ioErr) {}


        // start any deployment with the same name that was pended behind this one
        TMacroDeployInitiator initiator = (TMacroDeployInitiator)fManager;
        // Any deployment pended under the same name is started only after this one has left the
        // active list.
        initiator.startPendingSession(fName);
    }

    /**
     * Used on constructor failures that happen after setupLogging() succeeded.
     */
    public void closeMacroLog() {
        // close all logging.
        logln("End logfile [" + fLogFilepath + "]");
        try {
            fFileWriter.closeNoMsg();
            fLogger.removeLogWriter(fFileWriter);
        } catch (IOException ioErr) {}
    }

    /**
     * Every configuration failure uses the code "DEPLOY_CONFIG_FILE." with the message as its
     * details.
     */
    public TAgentException createTAgentExceptionForConfig(String errMsg) {
            TAgentException ae = new TAgentException("DEPLOY_CONFIG_FILE.");
            ae.setDetails(errMsg);
        return ae;
    }

    public String getExternalTaskID() {
        return fExtTaskID;
    }


    /**
     * Builds a vector of three stub children and prints two messages; no TMacroDataDeploy is
     * created or run.
     */
    public static void main(String[] args)
        throws Exception
    {
        System.out.println("Firing off 3 children");
        Vector childTasks = new Vector();
        TMicroDeployStub child1 = new TMicroDeployStub("a", null, null, null,  null);
        TMicroDeployStub child2 = new TMicroDeployStub("b", null, null, null,  null);
        TMicroDeployStub child3 = new TMicroDeployStub("c", null, null, null,  null);
        childTasks.addElement(child1);
        childTasks.addElement(child2);
        childTasks.addElement(child3);

        System.out.println(new Date() + " -- Testing TMacroDeploy DONE");
    }
}
