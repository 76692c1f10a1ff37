/*
 * Runs one receiving-side macro deployment job for a legacy sender. The main constructor fills a
 * fixed attribute set, takes a job id from a shared counter on TDeploySvrEngine, and builds a
 * single TMicroDeployProxyRx child for the local node, plus a latch and a cyclic barrier whose
 * action is given that latch. run() must follow construction: it opens a per-job log, registers
 * the job with the manager under fName, starts one thread per child on the shared barrier, and
 * waits on the latch. It then derives the job's phase from the children and moves the job from
 * active to completed sessions.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/** TMacroDeployProxyRx:  Macro-level Deployment Engine object for legacy receiving
 * nodes.
 *
 *
 *
 *
 *
 *
 */
public class TMacroDeployProxyRx extends TMacroDeployRx {

    /**
     * fJobId repeats fId, and fLegID is the short host name of the local node; with fDeployName
     * these make up fName and the log file name.
     */
    protected String fJobId;
    protected String fDeployName;
    protected String fLegID;
    private String fLocalNode;

    /** Default constructor.
     */
    protected TMacroDeployProxyRx() {
        // Leaves attributes, names, children, latch and barrier unset; only fValid is set here.
        fValid = true;
    }

    /** TMacroDeployProxyRx constructor. Legacy deploy requires that this job be given a fake deployment name and jobid.
     * It always requires its singular child to be its local node.
     *
     * @param manager  ref to deploy session manager object
     * @param localNode  ref to local node name
     * @param legacyRcvFile  ref to legacy receive file
     * @param sock  ref to open client socket
     */
    public TMacroDeployProxyRx(TMacroDeployMgr manager, String localNode, File legacyRcvFile, TOdSocket sock) {

        super();
        // fValid stays false until construction finishes, so anything that sees this object during
        // construction finds it not yet valid, including the child below, which is handed this.
        fValid = false;

        Vector childTasks = null;

        fDeployGroup = "ACTIVE";

        fDeploySide = "RECEIVING";

        fAttrs = new Properties();

        fDeployName = "OD4X";
        fDeployNameAPI = fDeployName;
        fAttrs.put("DEPLOYNAME", fDeployName);
        fAttrs.put("DEPLOYNAMEAPI", fDeployNameAPI);

        fFireDate = null;

        fManager = manager;

        fLocalNode = localNode;

        fAttrs.put("SOURCEHOST",  "iwdeploy4x");
        fAttrs.put("OWNER",  "");
        fAttrs.put("TARGHOST",  localNode);
        fAttrs.put("DESCRIPTION", "");
        fAttrs.put("DEPLOYTYPE", "N/A");
        fAttrs.put("TRANSACTIONAL", "N/A");
        fAttrs.put("REVERSE", "N/A");
        fAttrs.put("DEFNAME", "N/A");

        // Reads the shared counter, then increments it; for example, a counter of 7 gives fId =
        // fManualJobIdPrefix4x + "7" and leaves the counter at 8.
        String num = Integer.toString(TDeploySvrEngine.fManualJobId);
        fId =  TDeploySvrEngine.fManualJobIdPrefix4x + num;
        TDeploySvrEngine.fManualJobId++;
        fJobId = fId;
        fAttrs.put("JOBID", fJobId);

        fLegID = TOdUtil.getShortHostName(localNode);
        fAttrs.put("LEGID", fLegID);

        // If the short name were hostA, fName would be OD4X.hostA and the log file would be
        // rcv.OD4X.hostA.log.
        fName =  fDeployName + "." + fLegID;
        fNameAPI =  fName;

        initialize();

        // Create child thread, always only one child (the local node) per proxy
        childTasks = new Vector();
        // The child gets this job's own fAttrs object and the already open socket.
        TMicroDeployProxyRx child =
                new TMicroDeployProxyRx(fAttrs, this, localNode, legacyRcvFile, sock);
        childTasks.addElement(child);
        fChildTasks = childTasks;

        // transition actions and barrier
        fLatch = new Latch();
        TTransitionActions actions
                = new TTransitionActions(this, fLatch);
        // The barrier's party count equals the number of children, here one, and its action is
        // built with the same latch that run() waits on.
        fBarrier = new CyclicBarrier(childTasks.size(), actions);

        fValid = true;

    }  // TMacroDeployProxyRx() constructor


    // Constructor taking prebuilt child tasks
    public TMacroDeployProxyRx(Vector children) {
        initialize();
        fChildTasks = children;
        fLatch = new Latch();
        TTransitionActions actions = new TTransitionActions(this, fLatch);
        fBarrier = new CyclicBarrier(children.size(), actions);
        fValid = true;
    }  // constructor


    public String getDeployName() {
        return fDeployName;
    }


    /**
     * Casts each element to TMicroDeployProxyRx, so a child of any other type raises
     * ClassCastException here; the vector returned is fChildTasks itself.
     */
    public Vector getChildSessions() {

        TMicroDeployProxyRx child;

        if (fChildTasks != null) {

            for (int i = 0; i < fChildTasks.size(); i++) {
                child = (TMicroDeployProxyRx) fChildTasks.elementAt(i);
            }

        }

        return fChildTasks;

    }


    /**
     * Builds the log path, rolls over any existing file, then opens and attaches a file writer.
     * needRmLogNameInLogLock records that rollover produced a suffix, and while it is set each
     * exit path shown releases the path from the rollover lock. Returns false on any failure,
     * after closing the writer if one was created.
     */
    protected boolean setupLogging() {

        long rollSize = 0L;
        boolean needRmLogNameInLogLock = false;
        String rollSuffix = null;

        // We need to set up the file writer...
        fLogger = new TLogger();
        // default
        fLogger.setLogMode(31);

        fFileWriter = null;

        // log rollover
        fLogFilepath = TLogUtil.serverLogDirStr + File.separator
                + "rcv" + "." + fDeployName + "." + fLegID + ".log";
        try {
            rollSize = TLogUtil.serverCfgRollSize;

            try {

                boolean chkDeployLogLock = true;
                // A non-null suffix means the previous log was renamed to the path plus that
                // suffix.
                rollSuffix = TLogUtil.rollover(fLogFilepath, false, rollSize, chkDeployLogLock,
                        TLogUtil.rcvMacroLogRollOverLock);

            } catch (TLogUtilException logE) {
                TDeploySvrEngine.log("***ERROR - Failed deployment macro log file rollover for "
                        + fLogFilepath + "\n"
                        + "TLogUtilException: " + logE.getMessage());

                // to add in log path to be removed from fLogLock in log lock if file can't get opened
                if (rollSuffix != null) {
                    needRmLogNameInLogLock = true;
                    rollSuffix = null;
                }

            } // end catch TLogUtilException

            if (rollSuffix != null) {
                needRmLogNameInLogLock = true;
                TDeploySvrEngine.log("Deployment macro receiver log file rolled to "
                        + fLogFilepath + rollSuffix);

            }

            fFileWriter = new TFileLogWriter(fLogFilepath);
            // An invalid writer is closed without being attached to fLogger, so only the lock
            // entry and the file need releasing.
            if ((fFileWriter == null) || (!fFileWriter.isValid())) {
                TDeploySvrEngine.log("***ERROR - Could not create log manager for deployment macro log "
                        + fLogFilepath + "\n"
                        + " Error: null or invalid file writer");

                // rm it from fLogLock in TLogUtil
                if (needRmLogNameInLogLock) {
                    TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.rcvMacroLogRollOverLock);
                }

                // close it if newed
                if (fFileWriter != null) {
                    try {
                        fFileWriter.closeNoMsg();
                    } catch (IOException ioErr) {
                    }
                }

                TDeploySvrEngine.log("***ERROR - Target macro deploy failed in logging setup.");
                return false;
            }

            fFileWriter.setLogMode(31);
            fLogger.addLogWriter(fFileWriter);

            // Calls to log() reach the file only from here on, once the writer is attached.
            log("Begin logfile [" + fLogFilepath + "] ---------");

            if (rollSuffix != null) {
                log("Previous macro deploy log file renamed to " + fLogFilepath + rollSuffix);
            }

            // rm it from fLogLock in TLogUtil
            if (needRmLogNameInLogLock) {
                // The lock entry is released only after the new file is open, so the path stays
                // locked throughout rollover and open.
                TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.rcvMacroLogRollOverLock);
            }

        } catch (Exception e) {
            TDeploySvrEngine.log("***ERROR - Could not create log manager for deployment macro log "
                    + fLogFilepath + "\n"
                    + " Error: " + e.getMessage() + "\n"
                    + TLogUtil.stackTrace(e));

            // rm it from fLogLock in TLogUtil
            if (needRmLogNameInLogLock) {
                TLogUtil.rmLogPathInLogLock(fLogFilepath, TLogUtil.rcvMacroLogRollOverLock);
            }

            // Close the file log and power down the log writer (if the filewriter was instantiated)
            if (fFileWriter != null) {
                try {
                    fFileWriter.closeNoMsg();
                    fLogger.removeLogWriter(fFileWriter);
                } catch (IOException ioErr) {
                }
            }

            TDeploySvrEngine.log("***ERROR - Target macro deploy failed in logging setup.");
            return false;
        }

        return true;

    } // setupLogging()


    public void run() {

        Thread thisThread;

        TMicroDeployProxyRx childTask;

        boolean statflag = false;

        // The start time is marked before logging setup, so the elapsed time includes it.
        super.markStartTime();

        if (!setupLogging()) {

            // Moves the job to completed before throwing, so a logging failure still leaves it
            // recorded as failed; the exception propagates out of run().
            bookkeepOnFail();
            TAgentException ae0 = new TAgentException("SETUP_LOGGING_FAILED");
            ae0.setDetails("Failed creating receiver Macro log for deployment " + fName);
            throw ae0;
        }

        log("Job ID=" + fId + "   Deployment=" + fName);

        if (fManager != null) {
            // Registers under fName, the same key used to remove the session later in this method
            // and in bookkeepOnFail.
            fManager.addSession(fName, this);
        }

        log("Local Node = " + fLocalNode);

        for (int i = 0; i < fChildTasks.size(); i++) {

            childTask =  (TMicroDeployProxyRx) fChildTasks.elementAt(i);

            try {
                thisThread = new Thread(childTask);
                childTask.setThread(thisThread);
                // Need to set barrier
                childTask.setBarrier(fBarrier);
                thisThread.start();
            } catch (Exception e1) {
                logBoth("***ERROR - Failed starting target mircodeploy child.\n Error: "
                        + TLogUtil.stackTrace(e1));
            }

        }

        fOKToUse = true;

        try {
            log("Waiting for " + fChildTasks.size() + " children to complete phases");
            if (fLatch != null) {
                // Blocks until the latch is released; if fLatch is null there is no wait.
                fLatch.acquire();
            }
            log("All " + fChildTasks.size() + " children completed their phases");

            // If at least one child is OK, macro OK
            for (int i = 0; i < fChildTasks.size(); i++) {

                childTask =  (TMicroDeployProxyRx) (fChildTasks.elementAt(i));
                if ((childTask.currentPhase() != 10)
                        && (!childTask.redirected())) {
                    setFailedItems(true);
                } else {
                    statflag = true;
                }

            }

            if (statflag) {
                setPhase(10);
            } else {
                setPhase(11);
            }

            // book keeping and cleanup
            if (fManager != null) {
                // A true result means the queue was full and its oldest entry was dropped; the job
                // enters the completed queue before it leaves the active table.
                if (fManager.addCompletedSession(fName, this)) {
                    log("Completed session queue capacity reached.  Removed oldest session.\n");
                }

                fManager.removeSession(fName);
            }

            fDeployGroup = "COMPLETED";

        } catch (InterruptedException e2) {
            log("***ERROR - Latch.acquire():" + e2.getMessage() + "\n"
                    + TLogUtil.stackTrace(e2));
        }

        // The end time, closing messages and writer shutdown run on both the normal and the
        // interrupted path.
        super.markEndTime();

        logln("Job ID=" + fId + "   Deployment=" + fName
                + "Elapsed Time=" + super.getElapsedTime() + " ms <<<");

        logln("End logfile [" + fLogFilepath + "]");

        // Close the file log and power down the log writer
        try {
            fFileWriter.closeNoMsg();
            fLogger.removeLogWriter(fFileWriter);
        } catch (IOException ioErr) {
        }

    }  // run() for runnable


    // used by run()
    private void bookkeepOnFail() {

        // Records phase 11 in the history, then moves the job to completed when a manager exists;
        // fDeployGroup changes only in that case.
        setPhase(11);
        fHistory.addElement(new THistoryEntry(this.currentPhaseStr(), null));

        // fManager may be null
        if (fManager != null) {
            if (fManager.addCompletedSession(fName, this)) {
                log("Completed session queue capacity reached.  Removed oldest session.\n");
            }

            fManager.removeSession(fName);

            fDeployGroup = "COMPLETED";
        }

    }  // bookkeepOnFail()


} // class TMacroDeployProxyRx
