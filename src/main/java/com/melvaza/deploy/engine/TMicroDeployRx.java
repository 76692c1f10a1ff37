/*
 * Runs one receiving leg of a deployment on its own thread. run() takes the leg through setup, the
 * task phase, commit or rollback, and cleanup, in that order. Each phase calls the native iwdeploy
 * through fLegacyIwdeploy with the shared fScratchpads and stores its outcome in fRes, where a
 * negative value means failure. Between phases the leg trades task-done / task-failed /
 * task-cancel lines with the peer over fFd, and transactional legs meet their siblings at
 * fBarrier. With REVERSE=true the reverse* methods play the sending role from a temporary
 * configuration. After the phases the leg may start a next-tier deployment, then publishes a leg
 * event and signals its parent.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.BrokenBarrierException;
import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.cd.version.TCdVersion;
import com.melvaza.config100.TODAdapter;
import com.melvaza.config100.TODAdapterSet;
import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.adapters.od.TPhase;
import com.melvaza.deploy.adapters.od.TStatistics;
import com.melvaza.deploy.adapters.od.iwdeploy;
import com.melvaza.deploy.event.TLegEventData;
import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifest;
import com.melvaza.report100.TEventReportingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.xml.sax.InputSource;

/**
 *  Class <code>TMicroDeployRx</code> is the receiving leg of a deployment:
 *  the counterpart of {@link TMicroDeploy} on the target server.  It runs
 *  the phases of the native iwdeploy library in the receiving role, answers
 *  the task-done / task-failed / task-cancel exchanges of the sender,
 *  synchronizes with its parent after each phase and runs the delivery
 *  adapters of the leg after a commit.  For a reverse deployment
 *  (REVERSE=true) it plays the sending role instead.<p>
 *
 *  @see TMacroDeployRx
 */
public class TMicroDeployRx extends TPhasedTask implements Runnable {

    //-----------------
    // Attributes
    //-----------------

    protected boolean         fValid       = false;
    /**
     * Source of the leg's name, feature manager and deploy name. It also receives log lines, the
     * failed-items flag, the stop-done notice and the completion signal.
     */
    protected TMacroDeployRx  fParent      = null;
    protected String          fName        = null;
    protected String          fNameAPI     = null;
    protected String          fJobId       = null;
    protected String          fTargetIPAddress = null;
    protected String          fOwner       = null;
    protected String          fId          = null;
    protected String          fThreadName  = "";  // cached name of the running thread
    /**
     * Set at the start of run() and passed to doIwsetup in both roles.
     */
    protected String          fOdVerWithBuildNo = null;
    protected TFeatureManager fFeatMgr     = null;
    protected TFileLogWriter  fFileWriter  = null;

    protected boolean         fVerifyPhase = false;      // verify (simulate) mode
    protected boolean         fSynchronizePhase = false; // repair mode
    /**
     * commit() sets this to true when COMMIT returns a negative result; rollback() passes it to
     * the ROLLBACK call.
     */
    protected boolean         fRollbackFailedCommit = false;
    protected boolean         fRollbackShouldWait   = true;

    /**
     * Kept only so setThread can cache the thread's name for log prefixes.
     */
    private   Thread          fThread      = null;
    /**
     * When null, waitOnBarrier does nothing, so the leg runs without meeting other legs.
     */
    private   CyclicBarrier   fBarrier     = null;
    /**
     * Carries both the line protocol (readLongLine/writeLongLine) and the native handle given to
     * doIwsetup. It is closed in cleanup() and again in run()'s finally block.
     */
    private   TOdSocket       fFd          = null;
    /**
     * Its absolute path is handed to doIwsetup as the receiver configuration in the forward role.
     */
    private   File            fLegacyRcvFile = null;
    private   File            fLegacySrcFile = null;  // reverse: the sender config we deploy from
    private   iwdeploy        fLegacyIwdeploy = null;
    /**
     * Holds 16 longs allocated in setup, shared by every iwdeploy call of this leg, and set back
     * to null by cleanup. updateMonitor and updateStats skip doIwstats while it is null.
     */
    private   long[]          fScratchpads = null;
    /**
     * Holds 11 doubles filled by doIwstats. copyStatsToMonitor copies nothing unless the array is
     * longer than TStatistics.TOTALBYTES.
     */
    private   double[]        fStatsArr    = null;
    /**
     * Outcome of the latest phase. Every phase method passes it to nextPhase and returns it, and
     * run() tests it before the next step.
     */
    private   int             fRes         = 0;
    private   boolean         fDoTransaction = false;
    private   boolean         fDoReverse   = false;
    /**
     * Becomes true as soon as doIwsetup has been called, whatever its result. It gates the
     * ROLLBACK and CLEANUP calls into iwdeploy.
     */
    private   boolean         fJniSetup    = false;
    /**
     * Set only in the forward role. cleanup() unregisters the deployment's UUID from TPathRegistry
     * only when this is true.
     */
    private   boolean         fTargDirRegistered = false;
    /**
     * Stays null unless setupLogging succeeded. Adapters write this file and publishRxEvent reads
     * it.
     */
    private   String          fManifestPath = null;
    private   Vector          fAdapters    = null;   // delivery adapters run after commit
    private   Vector          fAdapterDefs = null;   // their TODAdapter definitions
    private   boolean         fAdaptersFailed = false; // the files are committed, an adapter failed

    /**
     * Create an empty receiver leg (used by the subclasses).
     */
    public TMicroDeployRx() {
        // Leaves fValid false and all attributes null; run() on such an object fails at once
        // because fParent is null.
        super();
    }

    /**
     *  Create the receiver leg of the given parent session on the
     *  connected socket.
     *  @param attrs the deployment attributes sent by the sender
     *  @param parent the receiver macro deploy session
     *  @param legacyRcvFile the legacy receiver configuration file
     *  @param sock the socket connected to the sender
     */
    public TMicroDeployRx(Map attrs, TMacroDeployRx parent,
                          File legacyRcvFile, TOdSocket sock) {
        super();
        fValid         = false;
        fParent        = parent;
        fAttrs         = attrs;
        fLegacyRcvFile = legacyRcvFile;
        fFd            = sock;
        // Name, API name and feature manager come from the parent. Later phases call methods on
        // fFeatMgr, so a null parent leaves them unusable.
        if (fParent != null) {
            fName      = fParent.getName();
            fNameAPI   = fParent.getNameAPI();
            fFeatMgr   = fParent.getFeatureManager();
        }
        // An absent or empty API name falls back to the parent's name.
        if (fNameAPI == null || fNameAPI.equals("")) {
            fNameAPI   = fName;
        }
        // A null attribute map becomes an empty one, so the lookups below give null instead of
        // throwing.
        if (fAttrs == null) {
            fAttrs     = new HashMap();
        }
        fJobId         = (String)fAttrs.get("JOBID");
        fId            = (String)fAttrs.get("LEGID");
        fOwner         = (String)fAttrs.get("OWNER");

        try {
            // TARGHOST is resolved once here, and only its textual address is kept.
            InetAddress inetAddress = InetAddress.getByName((String)fAttrs.get("TARGHOST"));
            fTargetIPAddress = inetAddress.getHostAddress();
        }
        catch (UnknownHostException uhe) {
            // An unresolvable target host leaves the address as the empty string; it does not fail
            // the leg.
            fTargetIPAddress = "";
        }

        // Only the exact string "true" switches a flag on. A value of "TRUE", or a missing key,
        // leaves it false.
        fDoTransaction = "true".equals(fAttrs.get("TRANSACTIONAL"));
        fDoReverse     = "true".equals(fAttrs.get("REVERSE"));
        fVerifyPhase   = "true".equals(fAttrs.get("VERIFYPHASE"));
        // The synchronize flag is always off, as on the sender
        fSynchronizePhase = false;
        fRollbackFailedCommit = false;
        fRollbackShouldWait   = true;

        // Reached only when the constructor completes; the no-argument constructor never sets
        // this.
        fValid = true;
    }

    //-----------------
    // Public Methods
    //-----------------

    public boolean isValid() {
        return fValid;
    }

    public void setThread(Thread t) {
        fThread = t;
        fThreadName = fThread.getName();
    }

    public void setBarrier(CyclicBarrier b) {
        fBarrier = b;
    }

    public String getId() {
        return fId;
    }

    public int getResult() {
        return fRes;
    }

    /**
     *  Update the internally encapsulated TMonitor struct.
     */
    public void updateMonitor() {
        // Statistics are refreshed only while currentPhase() is 3. In any other phase the monitor,
        // including its phase label, is left as it was.
        if (currentPhase() != 3) {
            return;
        }
        if (fMonitor != null) {
            if (fScratchpads != null) {
                // fScratchpads is non-null only between setup and cleanup, and fLegacyIwdeploy is
                // created before setup. So the native call is made only while iwdeploy has been
                // set up.
                int rv = fLegacyIwdeploy.doIwstats(fScratchpads, fStatsArr);
                if (rv < 0) {
                    log(fThreadName+" "+"***ERROR - "+"updateMonitor:doIwstats failed");
                } else {
                    copyStatsToMonitor(fStatsArr, fMonitor);
                }
            }
            fMonitor.phase = currentPhaseStr();
        }
    }

    /**
     *  Copy the statistics of iwdeploy (doIwstats, indexed as TStatistics)
     *  into a monitor.
     */
    public static void copyStatsToMonitor(double[] stats, TMonitor m) {
        // A null monitor, a null array, or an array too short to index TOTALBYTES leaves the
        // monitor unchanged.
        if (m == null || stats == null || stats.length <= TStatistics.TOTALBYTES) {
            return;
        }
        m.numFiles        = stats[TStatistics.FILEGETS];
        m.numDirs         = stats[TStatistics.DIRGETS];
        m.numLinks        = stats[TStatistics.LINKGETS];
        m.numFilesDeleted = stats[TStatistics.FILEDELETES];
        m.numDirsDeleted  = stats[TStatistics.DIRDELETES];
        m.numLinksDeleted = stats[TStatistics.LINKDELETES];
        m.numBytes        = stats[TStatistics.TOTALBYTES];
    }

    //-----------------
    // Protected Methods
    //-----------------

    /**
     *  Set up the receiver micro deploy log file, rolling it over if necessary.
     */
    protected boolean setupLogging() {
        // A fresh logger is made for each run. The file writer is attached below, and only once
        // the log file has been rolled over and opened.
        fLogger = new TLogger();
        fLogger.setLogMode(31);

        fFileWriter = null;
        boolean needRmLogNameInLogLock = false;
        String  rollSuffix = null;

        String shortSourceName = TOdUtil.getShortHostName((String)fAttrs.get("SOURCEHOST"));
        // The path combines the deploy name, the definition name without its group delimiter, the
        // short source host, the source instance and the leg id.
        fLogFilepath = TMacroDeployReceiver.buildLogFilePath(fParent.getDeployName(),
          TOdUtil.getNameNoGroupDelim((String)fAttrs.get("DEFNAME")), shortSourceName,
          (String)fAttrs.get("SOURCEINSTANCE"), fId, false);

        try {
            try {
                // A non-null suffix means the old log was renamed to path+suffix. From then on the
                // path is held in rcvMicroLogRollOverLock and must be released with
                // rmLogPathInLogLock on every exit; needRmLogNameInLogLock tracks that duty.
                rollSuffix = TLogUtil.rollover(fLogFilepath, false, TLogUtil.serverCfgRollSize,
                                               true, TLogUtil.rcvMicroLogRollOverLock);
            } catch (TLogUtilException logE) {
                // A failed rollover is only reported. Setup goes on and opens the log at the same
                // path.
                fParent.logln(fThreadName+" "+"***ERROR - "+"Failed deployment micro log "+
                  "file rollover for "+fLogFilepath+"\n"+"TLogUtilException: "+logE.getMessage());
                TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Failed deployment receiver micro log "+
                  "file rollover for "+fLogFilepath+"\n"+"TLogUtilException: "+logE.getMessage());
                if (rollSuffix != null) {
                    needRmLogNameInLogLock = true;
                    rollSuffix = null;
                }
            }
            if (rollSuffix != null) {
                needRmLogNameInLogLock = true;
                fParent.log(fThreadName+" "+"Deployment receiver micro log file rolled to "+fLogFilepath+rollSuffix);
                TDeploySvrEngine.log(fThreadName+" "+"Deployment receiver micro log file rolled to "+fLogFilepath+rollSuffix);
            }

            // A writer that is null or invalid makes the method release the lock, close the
            // writer, tell the parent and return false. fManifestPath then stays null.
            fFileWriter = new TFileLogWriter(fLogFilepath);
            if (fFileWriter == null || !fFileWriter.isValid()) {
                TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Could not create log manager for "+
                  "deployment receiver micro log "+fLogFilepath+"\n Error: null or invalid file writer");
                if (needRmLogNameInLogLock) {
                    TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.rcvMicroLogRollOverLock);
                }
                if (fFileWriter != null) {
                    try { fFileWriter.closeNoMsg(); }
                    catch (IOException ioErr) { /* ignore */ }
                }
                fParent.logln(fThreadName+" "+"***ERROR - "+"Target micro deploy failed in logging setup.");
                return false;
            }
            fFileWriter.setLogMode(31);
            fLogger.addLogWriter(fFileWriter);

            // The first line written after the writer is attached, so the rollover notice below
            // lands in the new file.
            logBln(fThreadName+" "+"Begin logfile ["+fLogFilepath+"] ---------");
            if (rollSuffix != null) {
                log(fThreadName+" "+"Previous micro deploy log file renamed to "+fLogFilepath+rollSuffix);
            }
            // The lock is released only after the new file is open, so no other roller acts on
            // this path in between.
            if (needRmLogNameInLogLock) {
                TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.rcvMicroLogRollOverLock);
            }
        }
        catch (Exception e) {
            // Any exception in setup goes to the engine log, because the leg's own log may not
            // exist. The lock and writer are then released and false is returned.
            TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Could not create log manager for "+
              "deployment receiver micro log "+fLogFilepath+"\n Error: "+e.getMessage()+"\n"+
              TLogUtil.stackTrace(e));
            if (needRmLogNameInLogLock) {
                TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.rcvMicroLogRollOverLock);
            }
            if (fFileWriter != null) {
                try {
                    fFileWriter.closeNoMsg();
                    fLogger.removeLogWriter(fFileWriter);
                }
                catch (IOException ioErr) { /* ignore */ }
            }
            if (fParent != null) {
                fParent.logln(fThreadName+" "+"***ERROR - "+"Target micro deploy failed in logging setup.");
            }
            return false;
        }

        // the manifest of this leg is kept beside its log
        fManifestPath = fLogFilepath + ".mf";
        // Reached only on success. A log path leg.log gives the manifest path leg.log.mf.
        return true;
    }

    /**
     * Move the phase to the next phase, logging the transition.
     */
    protected void nextPhase(int status) {
        // The exit and entry lines frame the phase change so the log shows each transition. Use
        // nextPhaseNoLogMsg to move without logging.
        log(fThreadName+" "+"exiting  " + currentPhaseStr());
        nextPhaseNoLogMsg(status);
        log(fThreadName+" "+"entering " + currentPhaseStr());
    }

    /**
     * Move the phase to the next phase.
     */
    protected void nextPhaseNoLogMsg(int status) {
        super.nextPhase(status);
    }

    /**
     * Publish the event of this receiving leg.
     */
    protected void publishRxEvent(String statusDetail) {
        // Does nothing when event reporting is off at engine level.
        if (!TDeploySvrEngine.fgEventReportingEnabled) {
            return;
        }

        TLegEventData legEvent = new TLegEventData();

        legEvent.setDeploymentUuid((String)fAttrs.get("DEPUUID"));
        legEvent.setDeploymentName(fName);
        legEvent.setLegLabel(fId);
        String ver = null;
        // The feature manager's first version is reported as the initiating side's and the second
        // as the listening side's. Either falls back to "N/A" when the manager or that version is
        // missing.
        if (fFeatMgr != null && (ver = fFeatMgr.getVerFirst()) != null) {
            legEvent.setInitiatingVer(TFeatureManager.getOrigVersion(ver));
        }
        else {
            legEvent.setInitiatingVer("N/A");
        }
        if (fFeatMgr != null && (ver = fFeatMgr.getVerSecond()) != null) {
            legEvent.setListeningVer(TFeatureManager.getOrigVersion(ver));
        }
        else {
            legEvent.setListeningVer("N/A");
        }

        String instName = (String)fAttrs.get("SOURCEINSTANCE");
        String srcHost  = (String)fAttrs.get("SOURCEHOST");
        // A missing instance, or one named "initial" in any case, gives the bare host. Host h with
        // instance b gives "h (b)".
        if (instName == null || instName.equalsIgnoreCase("initial")) {
            legEvent.setInitiatingHost(srcHost);
        }
        else {
            legEvent.setInitiatingHost(srcHost + " (" + instName + ")");
        }
        legEvent.setListeningHost((String)fAttrs.get("TARGHOST"));
        legEvent.setOptions("unavailable");

        // The leg counts as COMPLETED when its final state is to be 10 or it was redirected; every
        // other outcome is reported as FAILED.
        if (finalStateToBe() == 10 || redirected()) {
            legEvent.setStatus("COMPLETED");
        }
        else {
            legEvent.setStatus("FAILED");
        }
        legEvent.setStatusDetail(statusDetail);

        String blob = null;
        try {
            // The manifest written by the delivery adapters is used when that file exists. An I/O
            // error only logs and falls through to the default blob.
            if (fManifestPath != null && new File(fManifestPath).exists()) {
                blob = new IWODManifest(fManifestPath).getString();
            }
        } catch (IOException ioErr) {
            log(fThreadName+" "+"***ERROR - "+" I/O error with ["+fManifestPath+"]: "+ioErr.getMessage());
        }
        if (blob == null) {
            String trgDir = (String)fAttrs.get("TARGETAREA");
            // The platform is derived from the file separator: "/" gives UNIX, anything else
            // MSWIN32.
            String trgPlatform = File.separator.equals("/") ? "UNIX" : "MSWIN32";
            blob = TLegEventData.createDefaultBlob("N/A", "N/A",
                     trgDir == null ? "N/A" : trgDir, trgPlatform);
        }
        legEvent.setManifestBlob(blob);
        legEvent.setStartTime(getStartTime());
        legEvent.setCompleteTime(new Date());

        try {
            // A publishing failure is logged and does not change the leg's result.
            legEvent.publish();
            log("Published receiver leg event depUuid=[" + fAttrs.get("DEPUUID") + "]" +
                " legLabel=[" + fId + "]");
        } catch (TEventReportingException reportEx) {
            log("TEventReportingException: "+reportEx.getMessage());
        }
    }

    //-----------------
    // Overriden Methods
    //-----------------

    /**
     * Execute the receiving leg: the phases in the receiving role, or in
     * the sending role for a reverse deployment.
     */
    public void run() {
        try {
            // The start time is marked before logging setup, so the published event covers the
            // whole leg.
            super.markStartTime();

            // Without a parent or a log the leg fails at once. It records task-failed, sets final
            // state and phase to 11 and still meets the barrier, so sibling legs are not left
            // waiting. The finally block below still runs.
            if (fParent == null || !setupLogging()) {
                TDeploySvrEngine.log(fThreadName+" "+"***ERROR - "+"Target deployment failed in micro log setup [" +
                                     fName + "], log file " + fLogFilepath);
                fRes = -1;
                fHistory.addElement(new THistoryEntry("task-failed", null));
                setFinalStateToBe(11);
                setPhase(11);
                waitOnBarrier();
                return;
            }

            log(fThreadName+" "+"Job ID=" + fJobId + "   Deployment=" + fName);
            // This value is needed by doIwsetup in either role, so it is read before the branch.
            fOdVerWithBuildNo = TCdVersion.getOdVerWithBuildNumber();
            log(fThreadName+" "+"OpenDeploy Version is " + TDeploySvrEngine.getOdVersion());
            log(fThreadName+" "+"Owner started the deployment is " + fOwner);
            log(fThreadName+" "+"** Simulate flag = " + fAttrs.get("VERIFYPHASE"));

            fLegacyIwdeploy = new iwdeploy();
            boolean legDone = false;
            // Each forward step runs only while fRes is non-negative and the final state is not
            // 11. A failure in the task phase or in commit leads to rollback, while a failed setup
            // goes straight to cleanup. For example, commit returning -1 triggers rollback and
            // leaves legDone false.
            if (!fDoReverse) {
                setup();
                if (fRes >= 0 && finalStateToBe() != 11) {
                    doTask();
                    if (fRes >= 0 && finalStateToBe() != 11) {
                        commit();
                        if (fRes < 0 || finalStateToBe() == 11) {
                            rollback();
                        }
                        else {
                            // Only a commit that ends with fRes ≥ 0 and final state not 11 counts
                            // as done; startNextDeployment uses this for its on-success rule.
                            legDone = true;
                        }
                    }
                    else {
                        rollback();
                    }
                }
            }
            else {
                log(fThreadName+" "+"This is a reversed deployment: sending to the initiating server.");
                reverseSetup();
                if (fRes >= 0 && finalStateToBe() != 11) {
                    reverseDoTask();
                    if (fRes >= 0 && finalStateToBe() != 11) {
                        reverseCommit();
                        if (fRes < 0 || finalStateToBe() == 11) {
                            reverseRollback();
                        }
                    }
                    else {
                        reverseRollback();
                    }
                }
            }
            // Next-tier deployments are started only in the forward role, and before cleanup
            // closes the socket and meets the barrier.
            if (!fDoReverse) {
                startNextDeployment(legDone);
            }
            // Cleanup runs whatever the earlier outcome was, and it waits at the barrier even for
            // non-transactional legs.
            cleanup();

            // The end time is marked before publishing, so the event's elapsed span excludes the
            // log shutdown below.
            super.markEndTime();
            publishRxEvent(null);

            log(fThreadName+" "+"Job ID=" + fJobId + "   Deployment leg=" + fId +
                "   Elapsed Time=" + super.getElapsedTime() + " ms <<<");
            logln(fThreadName+" "+"End logfile ["+fLogFilepath+"]");
            try {
                fFileWriter.closeNoMsg();
                fLogger.removeLogWriter(fFileWriter);
            }
            catch (IOException ioErr) { /* ignore */ }
        }
        catch (Exception e) {
            // Any exception from the phases marks the leg failed just like the logging failure
            // above. It waits at the barrier and publishes the event with the exception message as
            // its detail.
            logBoth(fThreadName+" "+"***ERROR - "+" Deployment="+fName+" got exception: " + e.getMessage() + "\n" +
                    "DETAILS: " + TLogUtil.stackTrace(e));
            if (fParent != null) {
                fParent.log(fThreadName+" "+"***ERROR - "+" Deployment="+fName+" got exception: " + e.getMessage());
            }
            fRes = -1;
            fHistory.addElement(new THistoryEntry("task-failed", null));
            setFinalStateToBe(11);
            setPhase(11);
            waitOnBarrier();
            publishRxEvent(e.getMessage());
            try {
                if (fFileWriter != null) {
                    fFileWriter.closeNoMsg();
                    fLogger.removeLogWriter(fFileWriter);
                }
            } catch (Exception e2) { /* ignore */ }
        }
        finally {
            try {
                // This finally block runs on every path. It closes the socket again (cleanup may
                // already have closed it), deletes the reverse configuration written by
                // reverseSetup, and signals the parent last.
                if (fFd != null) fFd.close();
            } catch (Exception ignore) { /* ignore */ }
            if (fLegacySrcFile != null) {
                fLegacySrcFile.delete();
            }
            if (fParent != null) {
                fParent.signalCompletion();
            }
        }
    }

    //-----------------
    // Receiving role
    //-----------------

    /**
     * Answer the sender's path registry handshake, then set up the
     * receiving side of iwdeploy and read the sender's setup result.
     */
    protected int setup() {
        // Enters the setup phase; the nextPhase call below leaves it.
        nextPhase(fRes);

        // The handshake must finish before doIwsetup, because both use the same socket and the
        // sender drives it in that order.
        fTargDirRegistered = answerRegisterTargetDir();
        if (!fTargDirRegistered) {
            log(fThreadName+" "+"ERROR: Path registry check timed-out/cancelled/error");
            fRes = -1;
        }
        else {
            // Allocated here so that fScratchpads is non-null only once iwdeploy is being set up.
            fScratchpads = new long[16];
            fStatsArr    = new double[11];
            // In the receiving role the role argument is 2, the receiver configuration is given
            // and the source path is empty; the reverse role passes 1 and a source path. fJniSetup
            // is set whatever the result, so cleanup and rollback still call into iwdeploy.
            fRes = fLegacyIwdeploy.doIwsetup(2, fFd.getImplHandle(), fScratchpads,
                     "", fLegacyRcvFile.getAbsolutePath(), "", fLogFilepath, fOwner,
                     fFeatMgr.getFeaturesSupported(), fOdVerWithBuildNo, fJobId);
            fJniSetup = true;
            log(fThreadName+" "+"After SETUP, res=" + fRes);
        }

        // the sender reports the result of its setup
        readSenderState("SETUP");

        // By now the sender's SETUP line has been read in every case, even after a failed
        // handshake, which keeps both sides in step. A non-done line sets fRes to -1 and the final
        // state to 11.
        nextPhase(fRes);
        // Only transactional legs wait at the barrier here; non-transactional legs go on without
        // their siblings.
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Compare and transfer (or verify / synchronize) in the receiving role.
     */
    protected int doTask() {
        // Enters the task phase; fRes still holds the setup result.
        nextPhase(fRes);
        int rc = 0;

        // Mode selection: compare then precommit in normal mode, VERIFY in verify mode, and SYNCH
        // otherwise. The constructor always leaves the synchronize flag off.
        if (!fVerifyPhase && !fSynchronizePhase) {
            log(fThreadName+" "+"COMPARE");
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.COMPARE, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After COMPARE, res=" + fRes);
            updateStats();

            // the sender reports its compare result, we answer with ours
            readSenderState("COMPARE");
            // In the receiving role the sender's line is read first and this leg answers
            // afterwards; the reverse role writes before it reads. Swapping the order here would
            // leave both ends waiting to read.
            rc = fFd.writeLongLine((fRes >= 0) ? "task-done" : "task-failed");

            // The test sees fRes after the sender's report, so a task-failed from the sender (fRes
            // set to -1) skips PRECOMMIT even when the local compare succeeded.
            if (fRes > -1) {
                log(fThreadName+" "+"PRECOMMIT");
                // The monitor's start and end times bracket only PRECOMMIT, the step that
                // transfers the data.
                if (fMonitor != null) {
                    fMonitor.startTime = new Date();
                }
                fRes = fLegacyIwdeploy.doIwdeploy(TPhase.PRECOMMIT, fScratchpads);
                checkForFailedItems(fRes);
                if (fMonitor != null) {
                    fMonitor.endTime = new Date();
                }
                log(fThreadName+" "+"After PRECOMMIT, res=" + fRes);
                updateStats();
            }
        }
        else if (fVerifyPhase) {
            log(fThreadName+" "+"Verify phase");
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.VERIFY, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After Verify phase, res=" + fRes);
            updateStats();
        }
        else {
            log(fThreadName+" "+"SYNCHRONIZE");
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.SYNCH, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After SYNCHRONIZE, res=" + fRes);
            updateStats();
        }

        // the sender reports the result of its task phase
        readSenderState("PRECOMMIT");

        // The sender's PRECOMMIT line was read regardless of mode, so a failure reported there
        // also fails the phase being left.
        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Commit in the receiving role, then run the delivery adapters of the leg.
     */
    protected int commit() {
        // Enters the commit phase; run() calls this only after a successful task phase.
        nextPhase(fRes);

        boolean commitFailed = false;
        fRes = fLegacyIwdeploy.doIwdeploy(TPhase.COMMIT, fScratchpads);
        // A failed commit tells the later rollback that it is undoing a failed commit and must
        // wait.
        if (fRes < 0) {
            commitFailed = true;
            fRollbackFailedCommit = true;
            fRollbackShouldWait   = true;
        }
        checkForFailedItems(fRes);
        log(fThreadName+" "+"After COMMIT, res=" + fRes);
        updateStats();

        // a synchronous adapter is part of the leg: COMMIT1 sends its result with the commit's
        if (fRes >= 0 && finalStateToBe() != 11) {
            // A failing synchronous adapter sets fRes to -1 and marks fAdaptersFailed. Rollback
            // then treats non-transactional legs differently, and the COMMIT1 call below reports
            // failure.
            if (!runDeliveryAdapters()) {
                fAdaptersFailed = true;
                fRes = -1;
            }
        }

        // COMMIT1 reports true when either the commit or an adapter failed. A negative COMMIT1
        // result replaces fRes; a non-negative one leaves fRes alone, so an adapter failure still
        // stays at -1.
        int res = fLegacyIwdeploy.doIwdeploy(TPhase.COMMIT1, fScratchpads, commitFailed || fAdaptersFailed, false);
        log(fThreadName+" "+"After COMMIT1, res=" + res);
        if (res < 0) {
            fRes = res;
        }

        // the sender reports the result of its commit
        readSenderState("COMMIT");
        // The DB manifest request comes after the sender's COMMIT line, so it must be answered
        // after that line has been read.
        sendDbManifest();

        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Roll back in the receiving role (and the adapters that ran).
     */
    protected int rollback() {
        nextPhase(fRes);

        // Adapters are rolled back only in transactional legs and only those that commit()
        // created, in the order they ran. Each first gets its attributes and configuration again,
        // as setAdapterAttributes requires.
        if (fAdapters != null && fDoTransaction) {
            for (int i = 0; i < fAdapters.size(); i++) {
                setAdapterAttributes((IWODDeliveryAdapter)fAdapters.elementAt(i), (TODAdapter)fAdapterDefs.elementAt(i));
                ((IWODDeliveryAdapter)fAdapters.elementAt(i)).rollback();
            }
        }
        // a leg that is not transactional keeps its files when only an adapter failed
        if (fJniSetup && (!fAdaptersFailed || fDoTransaction)) {
            // For example, a non-transactional leg whose commit succeeded but whose adapter failed
            // has fAdaptersFailed true and fDoTransaction false. The iwdeploy rollback is then
            // skipped and fRes stays -1.
            if (fDoTransaction) {
                log(fThreadName+" "+"failedCommit=" + fRollbackFailedCommit + " shouldWait=" + fRollbackShouldWait);
            }
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.ROLLBACK, fScratchpads, fRollbackFailedCommit, fRollbackShouldWait);
            checkForFailedItems(fRes);
        }
        // Only the log line depends on the transaction flag. The rollback call above is decided
        // separately.
        if (!fDoTransaction) {
            log("ROLLBACK is not applicable for non transactional deployment");
        }
        else {
            log(fThreadName+" "+"After ROLLBACK, res=" + fRes);
        }

        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Clean up iwdeploy, close the socket and wait for the parent.
     */
    protected int cleanup() {
        // Enters the cleanup phase in both roles.
        nextPhase(fRes);

        if (fJniSetup) {
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.CLEANUP, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After CLEANUP, res=" + fRes);
        }
        // The socket is closed here so the peer sees the end of the leg before this thread waits
        // at the barrier.
        if (fFd != null) {
            try { fFd.close(); }
            catch (IOException fdErr) {
                log(fThreadName+" "+"***ERROR - "+"After CLEANUP fdErr=" + fdErr.getMessage());
            }
        }
        // Only a forward leg that registered its target area in the path registry releases it, and
        // it does so by the deployment UUID.
        if (fTargDirRegistered && !fDoReverse && TPathRegistry.getEnabled()) {
            if (TPathRegistry.getSingleton().removeByUuid((String)fAttrs.get("DEPUUID"))) {
                log(fThreadName+" "+"Unregistered "+fAttrs.get("DEPUUID"));
            }
        }
        // Setting this to null stops updateMonitor and updateStats from calling doIwstats after
        // iwdeploy has been cleaned up.
        fScratchpads = null;

        nextPhase(fRes);
        // This wait does not depend on the transaction flag, so every leg meets the barrier once
        // at the end.
        waitOnBarrier();
        return fRes;
    }

    /**
     * Hand the deployment on to the next tier: start the deployment named by
     * NEXTDEPLOY (a nodeRef's nextDeployment, or the generated configuration
     * of the next hop of a routed deployment) on this server's initiator,
     * with this leg's attributes as those of the previous tier.  With
     * invokeOnSuccess="yes" only after a committed leg.  A multi-tier
     * transactional one (MULTITIER=true) is waited for until it committed.
     */
    private void startNextDeployment(boolean legDone) {
        // Nothing is started when NEXTDEPLOY is absent or empty, in verify mode, or when
        // NEXTDEPLOYONSUCCESS is "yes" and the leg was not committed. For example, a rolled-back
        // leg with NEXTDEPLOYONSUCCESS=yes starts nothing.
        String next = (String)fAttrs.get("NEXTDEPLOY");
        if (next == null || next.equals("") || fVerifyPhase
            || (!legDone && "yes".equals(fAttrs.get("NEXTDEPLOYONSUCCESS")))) {
            return;
        }
        // The latches exist only for a multi-tier run; otherwise null is passed and this thread
        // does not wait.
        boolean multiTier = "true".equals(fAttrs.get("MULTITIER"));
        Latch multiTierLatch = multiTier ? new Latch() : null;
        Latch proceedLatch   = multiTier ? new Latch() : null;
        try {
            IWSchKey key = new IWSchKey(next, fOwner, "next-tier deployment of " + fName, true);
            String logLevel = (String)fAttrs.get("LOGLEVEL");
            // A missing LOGLEVEL attribute is passed as "UNSPECIFIED".
            key.setRunParm((logLevel == null) ? "UNSPECIFIED" : logLevel, "false", "false", "false");
            logBoth(fThreadName+" "+"Starting next deployment " + next);
            // The attribute map is copied, so the next deployment gets this leg's attributes
            // without sharing the map object.
            TDeploySvrEngine.instance().getInitiator().startDeployment(key, false,
                multiTierLatch, proceedLatch, new HashMap(fAttrs), new HashMap(0));
            if (multiTier) {
                // Blocks this leg's thread, and with it cleanup and the barrier, until
                // proceedLatch is released. Only then is multiTierLatch released.
                proceedLatch.acquire();
                log(fThreadName+" "+"Next deployment " + next + " committed");
                multiTierLatch.release();
            }
        }
        catch (Exception e) {
            logBoth(fThreadName+" "+"***ERROR - "+"Failed starting next deployment " + next + ": " + e.getMessage());
            // multiTierLatch is released on failure as well as on success.
            if (multiTierLatch != null) {
                multiTierLatch.release();
            }
        }
    }

    //-----------------
    // Sending role (reverse deployment)
    //-----------------

    /**
     * Answer the initiator's path registry handshake, then set up the sending
     * side of iwdeploy from the reverse configuration and exchange the setup
     * results.
     */
    protected int reverseSetup() {
        // Enters the setup phase in the sending role.
        nextPhase(fRes);

        // The reverse configuration arrives as text in the attributes. A missing value is written
        // as an empty file.
        String cfgContent = (String)fAttrs.get("REVERSECONFIGCONTENT");
        try {
            String odHome = TDeploySvrEngine.getOdInstHome();
            File dir = (odHome == null) ? null : new File(odHome, "db");
            // The temporary file goes into <OD home>/db when that directory exists, otherwise into
            // the platform's default temp directory. run()'s finally block deletes it.
            fLegacySrcFile = File.createTempFile(".rev.", ".cfg", (dir != null && dir.isDirectory()) ? dir : null);
            Writer w = new OutputStreamWriter(new FileOutputStream(fLegacySrcFile), "UTF-8");
            w.write(cfgContent == null ? "" : cfgContent);
            w.close();
        } catch (IOException ioErr) {
            log(fThreadName+" "+"***ERROR - "+"Writing the reverse configuration: " + ioErr.getMessage());
            fRes = -1;
        }

        // The handshake runs only when the configuration was written; a write error skips it and
        // doIwsetup.
        if (fRes >= 0 && !answerReverseRegisterTargetDir()) {
            log(fThreadName+" "+"ERROR: Path registry check timed-out/cancelled/error");
            fRes = -1;
        }
        else if (fRes >= 0) {
            fScratchpads = new long[16];
            fStatsArr    = new double[11];
            // The sending role passes role 1 and the temporary configuration as the source; the
            // receiver configuration argument is empty.
            fRes = fLegacyIwdeploy.doIwsetup(1, fFd.getImplHandle(), fScratchpads,
                     fLegacySrcFile.getAbsolutePath(), "", "", fLogFilepath, fOwner,
                     fFeatMgr.getFeaturesSupported(), fOdVerWithBuildNo, fJobId);
            fJniSetup = true;
            log(fThreadName+" "+"After SETUP, res=" + fRes);

            // The sending side reports its setup result first; the initiator answers only after a
            // success, as noted below.
            fFd.writeLongLine((fRes >= 0) ? "task-done" : "task-failed");
            if (fRes >= 0) {
                // the initiator answers only a setup that succeeded
                readReceiverState("SETUP");
            }
        }

        // Leaves the setup phase; on failure run() skips straight to cleanup.
        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Compare and transfer (or verify / synchronize) in the sending role.
     */
    protected int reverseDoTask() {
        // Enters the task phase in the sending role.
        nextPhase(fRes);

        if (!fVerifyPhase && !fSynchronizePhase) {
            log(fThreadName+" "+"COMPARE");
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.COMPARE, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After COMPARE, res=" + fRes);
            updateStats();

            // The sending role writes its compare result before reading the peer's, the mirror of
            // doTask. A failure in either side sets fRes below zero and skips PRECOMMIT.
            fFd.writeLongLine((fRes >= 0) ? "task-done" : "task-failed");
            readReceiverState("COMPARE");

            if (fRes > -1) {
                log(fThreadName+" "+"PRECOMMIT");
                if (fMonitor != null) {
                    fMonitor.startTime = new Date();
                }
                fRes = fLegacyIwdeploy.doIwdeploy(TPhase.PRECOMMIT, fScratchpads);
                checkForFailedItems(fRes);
                if (fMonitor != null) {
                    fMonitor.endTime = new Date();
                }
                log(fThreadName+" "+"After PRECOMMIT, res=" + fRes);
                updateStats();
            }
        }
        else {
            log(fThreadName+" "+(fVerifyPhase ? "VERIFY" : "SYNCHRONIZE"));
            // Verify and synchronize are passed as the raw phase values 8 and 9 rather than TPhase
            // constants.
            fRes = fLegacyIwdeploy.doIwdeploy(fVerifyPhase ? 8 : 9, fScratchpads);
            checkForFailedItems(fRes);
            log(fThreadName+" "+"After task, res=" + fRes);
            updateStats();
        }

        // This second line reports the task phase as a whole (compare mode ends with PRECOMMIT),
        // and the peer answers with its PRECOMMIT state.
        fFd.writeLongLine((fRes >= 0) ? "task-done" : "task-failed");
        readReceiverState("PRECOMMIT");

        // Leaves the task phase; a negative fRes makes run() roll back.
        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Commit in the sending role and report the result.
     */
    protected int reverseCommit() {
        // Enters the commit phase in the sending role.
        nextPhase(fRes);

        fRes = fLegacyIwdeploy.doIwdeploy(TPhase.COMMIT, fScratchpads, fOdddLeg, false);
        checkForFailedItems(fRes);
        log(fThreadName+" "+"After COMMIT, res=" + fRes);
        updateStats();
        // The commit result is written, but no answer is read before the phase ends.
        fFd.writeLongLine((fRes >= 0) ? "task-done" : "task-failed");

        // Leaves the commit phase; failure here makes run() call reverseRollback.
        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    /**
     * Roll back in the sending role.
     */
    protected int reverseRollback() {
        // Enters the rollback phase in the sending role.
        nextPhase(fRes);

        // iwdeploy is rolled back only if it was set up; otherwise fRes keeps the failure that led
        // here.
        if (fJniSetup) {
            fRes = fLegacyIwdeploy.doIwdeploy(TPhase.ROLLBACK, fScratchpads);
            checkForFailedItems(fRes);
        }
        log(fThreadName+" "+"After ROLLBACK, res=" + fRes);

        nextPhase(fRes);
        if (fDoTransaction) {
            waitOnBarrier();
        }
        return fRes;
    }

    //-----------------
    // Private Methods
    //-----------------

    /**
     * Read the sender's task state line.  task-failed, task-cancel or a lost
     * connection fail this leg.
     */
    private void readSenderState(String phase) {
        // Anything other than task-done fails the leg. A null line from a lost connection and
        // task-failed are handled alike; task-cancel also tells the parent that the stop is done
        // and records task-cancel in the history.
        String state = fFd.readLongLine();
        if (state != null && state.equals("task-done")) {
            return;
        }
        if (state != null && state.equals("task-cancel")) {
            fParent.setStopDeploymentDone();
            fHistory.addElement(new THistoryEntry("task-cancel", null));
            log(fThreadName+" "+"** Sender CANCELLED deployment in " + phase + " **");
        }
        else {
            log(fThreadName+" "+"Got task failed from sender in " + phase);
        }
        // Failure is recorded both as final state 11 and as fRes -1, the two conditions run()
        // checks between phases.
        setFinalStateToBe(11);
        fRes = -1;
    }

    /**
     * Read the initiating server's answer in a reverse deployment.
     */
    private void readReceiverState(String phase) {
        // Any answer but task-done, including a lost connection, fails the leg the same way as
        // readSenderState, but with no cancel handling.
        String state = fFd.readLongLine();
        if (state == null || !state.equals("task-done")) {
            log(fThreadName+" "+"Got task failed from the receiving side in " + phase);
            setFinalStateToBe(11);
            fRes = -1;
        }
    }

    /**
     * Answer the sender's path registry handshake (TMicroDeploy.remoteRegisterTargetDir).
     *
     * @return true if the target directory is registered (or registry checking is off)
     */
    private boolean answerRegisterTargetDir() {
        // When the peer does not support feature 12 the handshake is skipped entirely and counts
        // as registered.
        if (fFeatMgr.isSupported(12) != 1) {
            return true;
        }
        // The sender's parameter line must be read even when checking is disabled, to keep the
        // exchange in step.
        String params = fFd.readLongLine();
        if (params == null) {
            log(fThreadName+" "+"ERROR: Failed to read pathregistry parameters from remote");
            return false;
        }
        // With registry checking off, the sender is told DISABLED, and success depends only on
        // that write.
        if (!TPathRegistry.getEnabled()) {
            log(fThreadName+" "+"*** Path registry checking is disabled ***");
            return fFd.writeLongLine(TPathRegistry.kDISABLED_STR) >= 0;
        }

        // The block interval is the text after the first '=', so a line "x=30" gives 30. The value
        // is taken as seconds and multiplied by 1000 below; a parse error keeps the default.
        long timeIncr = TPathRegistry.kBLOCKINTERVAL_DEFAULT;
        try {
            timeIncr = Long.parseLong(params.substring(params.indexOf('=') + 1).trim());
        } catch (Exception e) {
            log(fThreadName+" "+"ERROR: Parsing block time values.  Will use defaults.");
        }

        // ENABLED is sent and the sender must acknowledge it before any check is made.
        if (fFd.writeLongLine(TPathRegistry.kENABLED_STR) < 0) {
            return false;
        }
        String response = fFd.readLongLine();
        if (response == null || !response.equals(TPathRegistry.kACK_STR)) {
            log(fThreadName+" "+"ERROR: Sender did not accept the path registry check: "+response);
            return false;
        }

        String trgDir  = (String)fAttrs.get("TARGETAREA");
        String depUuid = (String)fAttrs.get("DEPUUID");
        TPathRegistry pathReg = TPathRegistry.getSingleton();
        boolean firstTime = true;
        // Each round tries to register the target area for this UUID and sends ACK or NACK. The
        // first refusal records task-blocked once. The sender then answers ACK to finish, RECHECK
        // to try again, or anything else to give up.
        while (true) {
            boolean isRegistered = pathReg.checkAndAdd(trgDir, depUuid, timeIncr * 1000);
            if (!isRegistered && firstTime) {
                firstTime = false;
                fHistory.addElement(new THistoryEntry("task-blocked", null));
            }
            // If the reply cannot be sent, a registration just made is released, so the area is
            // not left held by a failed leg.
            if (fFd.writeLongLine(isRegistered ? TPathRegistry.kACK_STR : TPathRegistry.kNACK_STR) < 0) {
                if (isRegistered) {
                    pathReg.removeByUuid(depUuid);
                }
                return false;
            }
            response = fFd.readLongLine();
            if (response != null && response.equals(TPathRegistry.kACK_STR)) {
                log(fThreadName+" "+"Target path registered");
                return true;
            }
            // A null or unknown answer ends the check as a failure. For example, ABORT after an
            // ACK removes the registration this round made.
            if (response == null || !response.equals(TPathRegistry.kRECHECK_STR)) {
                log(fThreadName+" "+"Path registry check ended: "+response);
                if (isRegistered) {
                    pathReg.removeByUuid(depUuid);
                }
                return false;
            }
            log(fThreadName+" "+"Target path unavailable.  Will keep checking.");
        }
    }

    /**
     * Answer the initiator's path registry handshake of a reverse deployment
     * (TMicroDeploy.localRegisterTargetDir).
     *
     * @return true if the initiator registered its target directory
     */
    private boolean answerReverseRegisterTargetDir() {
        // The same feature check as the forward handshake; without it the reverse leg proceeds
        // unregistered.
        if (fFeatMgr.isSupported(12) != 1) {
            return true;
        }
        // Every state line from the initiator is acknowledged before it is examined. ACK or
        // DISABLED ends with success, RECHECK reads the next state, and anything else, or a failed
        // read or write, ends with failure.
        while (true) {
            String state = fFd.readLongLine();
            if (state == null) {
                log(fThreadName+" "+"ERROR: Failed to read pathregistry state from remote");
                return false;
            }
            if (fFd.writeLongLine(TPathRegistry.kACK_STR) < 0) {
                return false;
            }
            if (state.equals(TPathRegistry.kACK_STR) || state.equals(TPathRegistry.kDISABLED_STR)) {
                return true;
            }
            if (!state.equals(TPathRegistry.kRECHECK_STR)) {
                log(fThreadName+" "+"Path registry check ended: "+state);
                return false;
            }
        }
    }

    /**
     * Answer the sender's request for the database manifest of an OD-DD leg.
     */
    private void sendDbManifest() {
        // The request comes only when feature 12 is supported and the leg carries ODDDSYNCDEP;
        // otherwise no line is read.
        if (fFeatMgr.isSupported(12) != 1 || fAttrs.get("ODDDSYNCDEP") == null) {
            return;
        }
        String directive = fFd.readLongLine();
        // Any other directive line is consumed and ignored.
        if ("SEND-DB-MANIFEST".equals(directive)) {
            // The DB manifest sits beside the log, so leg.log gives leg.log.db.mf. A failed send
            // is only logged.
            String dbman = fLogFilepath + ".db.mf";
            if (new TSimpleFileTransfer().send(fFd, dbman) == null) {
                log(fThreadName+" "+"Failed to send DB Manifest " + dbman);
            }
        }
    }

    /**
     * Run the delivery adapters named in the leg attribute ODADAPTERSET, in
     * document order.  Synchronous adapters must succeed; asynchronous ones run
     * on their own thread.
     *
     * @return false if a synchronous adapter failed
     */
    private boolean runDeliveryAdapters() {
        // With no adapter set there is nothing to run, and commit counts the adapters as
        // successful.
        String set = (String)fAttrs.get("ODADAPTERSET");
        if (set == null || set.equals("")) {
            return true;
        }
        boolean result = true;
        try {
            // The attribute holds a bare XML fragment, so a declaration is prepended before
            // TODAdapterSet parses it.
            String XMLHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
            TODAdapterSet adapterSet = new TODAdapterSet(
              new ByteArrayInputStream((XMLHEADER + set).getBytes("UTF-8")));
            // Keys are converted to Integer so adapters run in numeric order. Keys "10", "2" and
            // "1" run as 1, 2, 10 instead of the string order 1, 10, 2. A non-numeric key throws
            // and fails the whole set.
            TreeMap ordered = new TreeMap();
            Iterator keys = adapterSet.getODAdapterSetHash().keySet().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                ordered.put(Integer.valueOf(key.toString()), adapterSet.getODAdapterSetHash().get(key));
            }

            // These two vectors stay parallel: index i holds an adapter and its definition, and
            // rollback relies on that pairing.
            fAdapters = new Vector();
            fAdapterDefs = new Vector();

            Iterator iter = ordered.values().iterator();
            while (iter.hasNext()) {
                TODAdapter a = (TODAdapter)iter.next();
                String param = absent(a.getProperties());
                log(fThreadName+" "+"Running delivery adapter " + a.getAdapterClass() + " parameter=" + param);
                // The adapter class needs a public no-argument constructor. Loading or
                // construction errors fall into the catch below.
                final IWODDeliveryAdapter adapter =
                  (IWODDeliveryAdapter)Class.forName(a.getAdapterClass()).getDeclaredConstructor().newInstance();
                // Every adapter writes the leg's shared manifest path; publishRxEvent later reads
                // it as the event blob.
                adapter.createManifest(fManifestPath, param);
                setAdapterAttributes(adapter, a);
                fAdapters.addElement(adapter);
                fAdapterDefs.addElement(a);

                // Only the exact value "no" runs an adapter synchronously; any other value, null
                // included, runs it on a new thread.
                if ("no".equals(a.getAsync())) {
                    boolean ok = adapter.deploy();
                    log(fThreadName+" "+"Delivery adapter " + a.getAdapterClass() + " returned " + ok);
                    // A failing synchronous adapter does not stop the later ones; the overall
                    // result is the AND of all synchronous results.
                    result = result && ok;
                }
                else {
                    // The result of an asynchronous deploy is not collected, so it never affects
                    // the leg's outcome.
                    new Thread(new Runnable() {
                        public void run() {
                            adapter.deploy();
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // An exception stops the remaining adapters. Those already added stay in fAdapters and
            // are rolled back if the leg is transactional.
            log(fThreadName+" "+"***ERROR - "+"Delivery adapter failed: " + e + "\n" + TLogUtil.stackTrace(e));
            result = false;
        }
        return result;
    }

    /**
     * Give the adapter the leg's attributes and its configuration, the
     * parameter file with the deployment's parameters substituted (read
     * afresh on each call: an adapter reads it once per deploy or rollback).
     */
    private void setAdapterAttributes(IWODDeliveryAdapter adapter, TODAdapter a) {
        // Attribute values are read on every call, so deploy and rollback each see the leg's
        // current attributes.
        String odHome    = TDeploySvrEngine.getOdInstHome();
        String suffix    = (String)fAttrs.get("DEPLOYSUFFIX");
        String confSub   = (String)fAttrs.get("CONFSUBDIR");
        String logDir    = new File(fLogFilepath).getParent();
        Dictionary params = TOdUtil.propertiesStringToDictionary((String)fAttrs.get("KEYVALUES"));
        String param = absent(a.getProperties());
        InputSource cfg = null;
        // Only a parameter ending in ".xml" (in any case) is treated as a configuration file; any
        // other leaves cfg null.
        if (param != null && param.toLowerCase().endsWith(".xml")) {
            File paramFile = new File(param);
            // A bare file name is resolved under the adapters' delivery directory. With CONFSUBDIR
            // c, a.xml becomes <OD home>/conf/c/adapters/delivery/a.xml; a path containing a
            // directory is used as given.
            if (!paramFile.isAbsolute() && paramFile.getParent() == null) {
                paramFile = new File(odHome + File.separator + "conf" +
                  ((confSub == null || confSub.equals("")) ? "" : File.separator + confSub) +
                  File.separator + "adapters" + File.separator + "delivery", param);
            }
            try {
                // When KEYVALUES produced a dictionary, that dictionary receives the namespace
                // entry.
                Dictionary dict = (params != null) ? params : new Hashtable();
                String ns = absent(a.getParameterNS());
                if (ns != null) {
                    dict.put("__iwod.parameterNS", ns);
                }
                cfg = TSubstituteParams.substituteParams(dict, paramFile.getAbsolutePath());
            } catch (Exception e) {
                // A failed substitution leaves the adapter without a configuration instead of
                // failing the leg.
                cfg = null;
            }
        }
        // A missing deploy suffix is passed as the empty string; the log directory and file name
        // are split from this leg's log path.
        adapter.setDeployAttributes(fParent.getDeployName(), suffix == null ? "" : suffix,
          (String)fAttrs.get("SOURCEHOST"), odHome, TLogUtil.serverCfgRollSize, logDir,
          new File(fLogFilepath).getName(), a.getLogLevel(), absent(a.getLogLayoutPattern()), cfg);
    }

    /** TODAdapter writes absent attributes as "null". */
    private static String absent(String value) {
        // Both a real null and the literal string "null" become null, and any other value is
        // returned unchanged.
        return (value == null || value.equals("null")) ? null : value;
    }

    private void updateStats() {
        // Statistics are copied only while iwdeploy is set up and doIwstats succeeds; otherwise
        // the monitor keeps its previous values.
        if (fScratchpads != null && fLegacyIwdeploy.doIwstats(fScratchpads, fStatsArr) >= 0) {
            copyStatsToMonitor(fStatsArr, fMonitor);
        }
    }

    private void checkForFailedItems(int resStatus) {
        // A phase result of 9 marks the parent as having failed items; every other value leaves
        // the flag alone.
        if (resStatus == 9 && fParent != null) {
            fParent.setFailedItems(true);
        }
    }

    /**
     * Wait for the parent's barrier; its transition action moves the parent on.
     */
    private void waitOnBarrier() {
        // Every phase boundary that synchronizes with sibling legs ends here.
        try {
            if (fBarrier != null) {
                // The index returned by barrier() is logged as the number of legs still to arrive.
                int others = fBarrier.barrier();
                log(fThreadName+" "+"still waiting for " + others);
            }
        }
        catch (BrokenBarrierException e1) {
            // On a broken barrier the leg logs the error, restarts the barrier for later waits and
            // carries on with its phases.
            log(fThreadName+" "+"***ERROR - "+"barrier(1): " + e1.getMessage()+"\n"+TLogUtil.stackTrace(e1));
            log(fThreadName+" "+"Restarting barrier, parties="+fBarrier.parties());
            fBarrier.restart();
        }
        catch (InterruptedException e2) {
            // An interrupted wait is only logged; the leg goes on to its next phase.
            log(fThreadName+" "+"***ERROR - "+"barrier(2): " + e2.getMessage()+"\n"+TLogUtil.stackTrace(e2));
        }
    }
}
