/*
 * Runs one receiving micro leg that hands an accepted socket to a legacy deployment routine and
 * reports back to a parent macro leg. The creator is expected to attach a thread with setThread()
 * and, optionally, a shared barrier with setBarrier() before run() starts. run() sets up a per-leg
 * log file, then proxy() drives the legacy transfer into the given receive file and records final
 * state 10 on success or 11 on failure. Success and failure paths alike end by waiting on the
 * barrier and calling the parent's signalCompletion(), with fSynced keeping that to one round even
 * when an exception follows proxy().
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.BrokenBarrierException;
import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;

import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.adapters.od.iwdeploy;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TLogUtilException;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class TMicroDeployProxyRx extends TMicroDeployRx implements Runnable
{
    /**
     * Leg id read from LEGID; it names the log file and is what getId() returns.
     */
    private String                fId;
    private String                fName;
    private String                fJobId;
    /**
     * Accepted connection whose native handle feeds the legacy call; it is closed after proxy()
     * runs or when run() catches an exception.
     */
    private TOdSocket             fFd;
    /**
     * Parent macro leg that supplies the names and deploy name and receives signalCompletion() and
     * error log lines.
     */
    private TMacroDeployProxyRx   fParent;
    private Thread                fThread;

    /**
     * Stays empty until setThread() runs, so log lines written before then carry no thread prefix.
     */
    protected String              fThreadName = "";
    /**
     * Shared with sibling legs when set; while null, proxy() and syncWithParent() skip the wait
     * and only signal the parent.
     */
    private CyclicBarrier         fBarrier;
    /**
     * Result of the legacy call, 0 meaning success; set to -1 when logging setup fails or run()
     * catches an exception.
     */
    private int                   fRes = 0;
    private boolean               fValid;
    private iwdeploy              fLegacyIwdeploy;
    private int                   fLegacyPhase;
    protected TFileLogWriter      fFileWriter = null;
    private File                  fLegacyRcvFile;
    protected String              fCompletedString = "COMPLETED";
    private String                fHost;
    private String                fPort;
    /**
     * Set just before the barrier wait in proxy() and syncWithParent(), so run()'s catch block
     * doesn't wait and signal the parent a second time.
     */
    private boolean               fSynced = false;

    /**
        Creates the proxy receiver micro leg for the given parent and socket.
    */
    public TMicroDeployProxyRx (java.util.Map  attrs,
                                TMacroDeployProxyRx   parent,
                                String fHost,
                                File   legacyRcvFile,
                                TOdSocket fFd 
                                )
    {
        super();
        fValid       = false;
        this.fFd      = fFd;
        fParent      = parent;
        fName        = fParent.getName ();
        fNameAPI        = fParent.getNameAPI ();
        // Falls back to the plain name when the parent has no API name, whether null or empty.
        if(fNameAPI == null || fNameAPI.equals(""))
        	fNameAPI = fName;
        this.fHost   = fHost;
        fBarrier     = null;
        fLegacyRcvFile  = legacyRcvFile;
        fAttrs       = attrs;
        fJobId       = (String)fAttrs.get ("JOBID"); 
        fId          = (String)fAttrs.get ("LEGID");
        fValid       = true;
    }


    public boolean isValid ()
    {
        return fValid;
    }


    public void setThread (Thread t)
    {
        fThread = t;
        // Caches the thread name for log prefixes; a null thread would throw here.
        fThreadName = fThread.getName();
    }


    public void setBarrier (CyclicBarrier b)
    {
        fBarrier = b;
    }


    public TOdSocket getTOdSocket ()
    {
        return fFd;
    }


    public String getId ()
    {
        return fId;
    }


    public int getResult ()
    {
        return 0;
    }


    // The log file name has the format
    // "rcv.<deployment>.<source host>.to.<leg id>.log"
    protected boolean setupLogging ()
    {
        fLogger = new TLogger ();

        fLogger.setLogMode (31);

        //   will use one log writer for simplification
        //   so if an activity has no info to report
        //   we still get a log file

        fFileWriter = null;
        long rollSize = 0;
        boolean needRmLogNameInLogLock = false;
        String rollSuffix = null;

        // short system-name of the source machine
        String shortSourceName = (String)fAttrs.get("SOURCEHOST");

        // For deploy name "web", SOURCEHOST "srcA" and leg id "L1" this gives "<server log
        // dir>/rcv.web.srcA.to.L1.log".
        fLogFilepath = TLogUtil.serverLogDirStr + File.separator +
                       "rcv" + "." + fParent.getDeployName() +
                       "." + shortSourceName + ".to." + 
                       getId() + "." + "log";

        // Any exception inside, including an IOException from the directory check, lands in the
        // catch below, which releases the log lock entry and closes the writer.
        try
        {
            // the micro log file must be created in the server log directory
            if (!isInLogDir (TLogUtil.serverLogDirStr, fLogFilepath))
            {
                fParent.logln (fThreadName + " " + "***ERROR - " +
                               "Deployment micro log file " + fLogFilepath +
                               " is outside the server log directory.");
                TDeploySvrEngine.log (fThreadName + " " + "***ERROR - " +
                                      "Deployment receiver micro log file " + fLogFilepath +
                                      " is outside the server log directory.");
                // Returning false makes run() mark the leg failed and still sync with the parent.
                return false;
            }

            // roll over this micro log file before creating it

            rollSize = TLogUtil.serverCfgRollSize;

            try
            {
                boolean chkDeployLogLock = true;
                // The returned suffix is what the previous file was renamed with; the code treats
                // null as no roll, and a thrown TLogUtilException is logged but not fatal.
                rollSuffix = TLogUtil.rollover (fLogFilepath, false, rollSize,
                                          chkDeployLogLock, TLogUtil.rcvMicroLogRollOverLock);
	    }
            catch (TLogUtilException logE)
            {
                // A failed log rollover is not fatal
                fParent.logln (fThreadName + " " + "***ERROR - " +
                               "Failed deployment micro log " + "file rollover for " + fLogFilepath + "\n" +
                               "TLogUtilException: " + logE.getMessage());
                TDeploySvrEngine.log (fThreadName + " " + "***ERROR - " +
                                      "Failed deployment receiver micro log " + "file rollover for " +
                                      fLogFilepath + "\n" +
                                      "TLogUtilException: " + logE.getMessage());

                if (rollSuffix != null)
                {
                    // we had a name in log lock; the error handling code
                    // in this function removes it from the shared log lock
                    needRmLogNameInLogLock = true;
                    rollSuffix = null;
                }
            }

            if (rollSuffix != null)
            {
                // as long as rollover happens, the log path must later be
                // removed from the shared log lock
                needRmLogNameInLogLock = true;
                fParent.log (fThreadName + " " + "Deployment receiver micro log " +
                             "file rolled to " + fLogFilepath + rollSuffix);
                TDeploySvrEngine.log (fThreadName + " " + "Deployment receiver micro log " +
                                      "file rolled to " + fLogFilepath + rollSuffix);
            }

            fFileWriter = new TFileLogWriter (fLogFilepath);

            if ((fFileWriter == null) ||
                (!(fFileWriter.isValid())))
            {
                fParent.log (fThreadName + " " + "***ERROR - " +
                             "Could not create log manager for " +
                             " deployment micro log " + fLogFilepath + "\n Error: " +
                             "null or invalid file writer");
                TDeploySvrEngine.log (fThreadName + " " + "***ERROR - " +
                                      "Could not create log manager for " +
                                      " deployment micro log " + fLogFilepath + "\n Error: " +
                                      "null or invalid file writer");

                // Releases the lock entry before returning so the path isn't left registered by a
                // leg that never got a log.
                if (needRmLogNameInLogLock)
                {
                   TLogUtil.rmLogPathInLogLock (fLogFilepath,
                                TLogUtil.rcvMicroLogRollOverLock);
                }

                if (fFileWriter != null)
                {
                    try
                    {
                        fFileWriter.closeNoMsg ();
                    }
                    catch (IOException ioErr)
                    {
                    }
                }

                fParent.logln (fThreadName + " " + "***ERROR - " +
                               "Target micro deploy failed in logging setup.");
                TDeploySvrEngine.log (fThreadName + " " + "***ERROR - " +
                                     "Target micro deploy failed in logging setup.");

                return false;
            }

            fFileWriter.setLogMode (31);
            fLogger.addLogWriter (fFileWriter);
            // From this point log() reaches the file, so the rollover note below lands in the new
            // log.
            log (fThreadName + " Begin logfile [" + fLogFilepath + "] ---------");

            if (rollSuffix != null)
            {
               log (fThreadName + " Previous micro deploy log file renamed to " +
                    fLogFilepath + rollSuffix);
            }

            // On success the lock entry is released only after the writer is attached to the
            // logger.
            if (needRmLogNameInLogLock)
                TLogUtil.rmLogPathInLogLock (fLogFilepath,
                                TLogUtil.rcvMicroLogRollOverLock);
        }
        catch (Exception e)
        {
            fParent.log (fThreadName + " " + "***ERROR - " +
                         "Could not create log manager for " +
                         " deployment micro log " + fLogFilepath +
                         "\n Error: " + e.getMessage() + "\n" + TLogUtil.stackTrace(e));
            TDeploySvrEngine.log (fThreadName + " " + "***ERROR - " +
                                  "Could not create log manager for " +
                                  " deployment micro log " + fLogFilepath +
                                  "\n Error: " + e.getMessage() + "\n" + TLogUtil.stackTrace(e));
            // we are responsible for removing the log path from the
            // global log lock after a rollover
            if (needRmLogNameInLogLock)
                TLogUtil.rmLogPathInLogLock (fLogFilepath,
                                TLogUtil.rcvMicroLogRollOverLock);

            if (fFileWriter != null)
            {
                try
                {
                    fFileWriter.closeNoMsg ();
                    fLogger.removeLogWriter (fFileWriter);
                }
                catch (IOException ioErr)
                {
                }
            }

            fParent.logln (fThreadName + " " + "***ERROR - " +
                           "Target micro deploy failed in logging setup.");
            TDeploySvrEngine.log (fThreadName + " " + "***ERROR - " +
                                 "Target micro deploy failed in logging setup.");

            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and links, against the directory plus
     * a trailing separator. Example: dir "/logs" gives prefix "/logs/", so "/logs/rcv.a.log"
     * passes while "/logs2/rcv.a.log" and "/logs/../x.log" fail; the directory itself also fails
     * since its canonical form lacks the separator.
     */
    private static boolean isInLogDir (String dir, String path) throws IOException
    {
        String base = new File (dir).getCanonicalPath ();
        String target = new File (path).getCanonicalPath ();
        String prefix = base.endsWith (File.separator) ? base : base + File.separator;
        return target.startsWith (prefix);
    }

    /**
     * Drives the leg through log setup, proxy() and closing the log. A setupLogging() failure or
     * any exception marks the leg failed with final state 11 and, unless proxy() already synced,
     * waits on the barrier and signals the parent.
     */
    public void run ()
    {
        try
        {
            super.markStartTime ();

            // Initialize logging...
            if (! setupLogging ())
            {
                // can't log .. just let go ...
                fRes = -1;
                fHistory.addElement (new THistoryEntry("task-failed", null));
                setFinalStateToBe (11);
                setPhase (11);
                // Syncing even here keeps siblings and the parent from waiting on a leg that never
                // started its transfer.
                syncWithParent ();
                return;
            }

            log (fThreadName + " Job ID=" + fJobId + "   Deployment=" + fName);

            String version = TDeploySvrEngine.getOdVersion ();
            log (fThreadName + " OpenDeploy Version is " + version);

            // proxy() does its own barrier wait and parent signal, so the success path never calls
            // syncWithParent().
            proxy ();

            super.markEndTime ();

            log (fThreadName
                 + " Job ID="
                 + fJobId
                 + "   Deployment ="
                 + fName 
                 + "Elapsed Time="
                 + super.getElapsedTime()
                 + " ms"
                 + " <<<");

            logln (fThreadName + " End logfile [" + fLogFilepath + "]" );

            // Close the log file...
            try
            {
                // fFileWriter is non-null here because setupLogging() returned true.
                fFileWriter.closeNoMsg ();
                fLogger.removeLogWriter (fFileWriter);
            }
            catch (IOException ioErr)
            {
            }

        }
        catch (Exception e)
        {
            logBoth (fThreadName + " " + "***ERROR - " +
                     " Deployment=" + fName + " got exception: " + e.getMessage() + "\n" +
                     "DETAILS: " + TLogUtil.stackTrace(e));
            fParent.log (fThreadName + " " + "***ERROR - " +
                         " Deployment=" + fName + " got exception: " + e.getMessage());

            // mark failed
            fRes = -1;
            fHistory.addElement (new THistoryEntry("task-failed", null));
            setFinalStateToBe (11);
            setPhase (11);

            // in case of exception, close the open log and socket
            try
            {
                if (fFd != null)
                {
                    fFd.close ();
                }
                if (fFileWriter != null)
                {
                      fFileWriter.closeNoMsg ();
                      fLogger.removeLogWriter (fFileWriter);
                }
            }
            catch (Exception e2)
            {
            }

            // Skipped once proxy() has reached its barrier step, avoiding a second wait and
            // signal.
            if (!fSynced)
                syncWithParent ();
        }
    }

    /**
     * Waits for the other legs when a barrier is set, then signals the parent after either
     * outcome. A broken barrier is restarted so it can be reused, and an interrupt is swallowed;
     * fSynced is set first so run() won't repeat this.
     */
    private void syncWithParent ()
    {
        fSynced = true;
        try
        {
            if (fBarrier != null)
                fBarrier.barrier ();
        }
        catch (BrokenBarrierException e1)
        {
            fBarrier.restart ();
        }
        catch (InterruptedException e2)
        {
        }
        fParent.signalCompletion ();
    }


    /**
     * Brackets the phase change with exit and entry log lines; the status passes straight through
     * to nextPhaseNoLogMsg().
     */
    protected void nextPhase (int status)
    {
        // Log the exit and entry
        log (fThreadName + " exiting  " + currentPhaseStr());
        super.nextPhaseNoLogMsg (status);
        log (fThreadName + " entering " + currentPhaseStr());
    }


    /**
     * Runs the legacy deployment over the socket, records the result and
     * synchronizes with the parent.
     */
    protected int proxy ()
    {
        // Called with fRes still 0 to move into the execution phase before the legacy call.
        nextPhase (fRes);

        log (fThreadName + " Entering proxy execution");

        // The legacy call gets empty source and auth settings and only a destination config, the
        // absolute path of the receive file.
        String legacySrcCfg = "";
        String legacyDstCfg = fLegacyRcvFile.getAbsolutePath();
        String legacyAuthFile = "";

        fLegacyIwdeploy = new iwdeploy ();
        // Blocks until the legacy routine finishes on the socket's native handle; its return value
        // becomes the leg result.
        fRes = fLegacyIwdeploy.doIwod4x (fFd.getImplHandle (),
                     legacySrcCfg, legacyDstCfg, legacyAuthFile, fLogFilepath, fJobId);

        log (fThreadName + " After proxy res=" + fRes);

        // A close failure is only logged and leaves fRes unchanged.
        if (fFd != null)
        {
            try
            {
                fFd.close ();
                log (fThreadName + " Closed the socket connection ");
            }
            catch (IOException fdErr)
            {
                log (fThreadName + " " + "***ERROR - " +
                     "Closing the socket connection fdErr=" + fdErr.getMessage());
            }
        }

        // Advances the phase again, this time carrying the legacy result.
        nextPhase (fRes);

        // Result 0 maps to final state 10; any other value gives final state 11 with the current
        // phase forced to 11 as well.
        if (fRes == 0)
        {
            fHistory.addElement (new THistoryEntry("task-done", null));
            setFinalStateToBe (10);
        }
        else
        {
            fHistory.addElement (new THistoryEntry("task-failed", null));
            setFinalStateToBe (11);
            setPhase (11);
        }

        // Marked before waiting so an exception from here on doesn't make run() sync a second
        // time.
        fSynced = true;
        try
        {
            if (fBarrier != null)
            {
                // The value barrier() returns is logged as the count of parties still outstanding.
                int others = fBarrier.barrier ();
                log (fThreadName + " still waiting for " + others);
            }
        }
        catch (BrokenBarrierException e1)
        {
            log (fThreadName + " " + "***ERROR - " +
                 "barrier(1): " + e1.getMessage() + "\n" + TLogUtil.stackTrace(e1));
            log (fThreadName + " Restarting barrier, parties=" + fBarrier.parties());
            // restart() resets the broken barrier for reuse; the leg still goes on to signal the
            // parent below.
            fBarrier.restart ();
        }
        catch (InterruptedException e2)
        {
            log (fThreadName + " " + "***ERROR - " +
                 "barrier(2): " + e2.getMessage() + "\n" + TLogUtil.stackTrace(e2));
        }

        fParent.signalCompletion ();

        return fRes;
    }

}
