/*
 * Singleton facade for archival operations: it turns repository paths into branch or edition
 * objects and converts policies between their UI and database forms. It saves, schedules and runs
 * archival, and records per-edition run results. Each public method logs its call and works inside
 * a try block. Checked failures go to overloaded handleException methods that log the message and
 * stack trace, then throw a TSException, TArDBException or TArchivalRunException. Both run entry
 * points end in the private startArchivalProcess(TArDBPolicy), which builds a TArchivalRun and
 * returns its summary. The static log helpers forward to TLogUtil under the ENG category, and
 * logInfo writes only in verbose mode.
 */
package com.melvaza.deploy.archive;

import com.melvaza.config100.TArchivePropertiesCfg;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.report100.TConnectionNotFoundException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

public class TArchiveManager {

    /**
     * Built eagerly during class initialisation, so the engine and config lookups in the
     * constructor run once, the first time the class is used.
     */
    private  static final TArchiveManager fInstance = new TArchiveManager();
    private TDeploySvrEngine fEngine;
    private TArchivePropertiesCfg fConfig;
    /**
     * Set by the constructor from the server log level; any static call such as logInfo first
     * initialises the class, which builds the instance and sets this flag before the call body
     * runs.
     */
    public static boolean fVerboseLog;

    public static String fgIWOdHome;

    private TArchiveManager() {
        fEngine = TDeploySvrEngine.instance();
        fConfig = fEngine.getSvrCfg().getArchiveProperties();
        fgIWOdHome = TDeploySvrEngine.fgIWOdHome;
        String logLevel = TLogUtil.serverLogLevel;
        // Any level other than exactly "NORMAL", for example "DEBUG", turns verbose logging on.
        fVerboseLog = logLevel.equals("NORMAL") ? false : true;
    }

    public static TArchiveManager getInstance() {
        return fInstance;
    }

    public TDeploySvrEngine getSvrEngine() {
        return fEngine;
    }

    public TArchivePropertiesCfg getConfig() {
        return fConfig;
    }

    /**
     * Logs the message, then the full stack trace captured into a string through a StringWriter
     * and PrintWriter.
     */
    private void handleExceptionLog(Exception e) {
        logln(e.getMessage());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        logln("Stack Trace is: " + stringWriter.toString());
    }

    /**
     * Logs the action, the error number and each non-null tuple of the argument list, then
     * rethrows the same exception; the "TS argument:" header is printed only when element 0 is
     * non-null.
     */
    private void handleException(TSException e) throws TSException {
        handleExceptionLog(e);
        logln("TS Action: " + e.getAction());
        logln("TS Error Number: " + e.getErrorNumber());
        Vector argList = e.getArgList();
        for (int i = 0; argList != null && i < argList.size(); i++) {
            TTuple tuple = (TTuple) argList.get(i);
            if (tuple != null) {
                if (i == 0)
                    logln("TS argument:");
                logln(tuple.toString());
            }
        }
        throw e;
    }

    /**
     * Translated to TArDBException with code 2; the object-info and IO overloads below use codes 3
     * and 0.
     */
    private void handleException(com.melvaza.report100.TConnectionNotFoundException e) throws TArDBException {
        handleExceptionLog(e);
        throw new TArDBException(e.getMessage(), 2);
    }

    /**
     * Rewrapped as a TSException with a fixed connect action, no second argument, error number -1
     * and the original message.
     */
    private void handleException(TPoolException e) throws TSException {
        handleExceptionLog(e);
        throw new TSException("ConnectToTeamSite", null, -1, e.getMessage());
    }

    private void handleException(TObjectInfoException e) throws TArDBException {
        handleExceptionLog(e);
        throw new TArDBException(e.getMessage(), 3);
    }

    private void handleException(IOException e) throws TArDBException {
        handleExceptionLog(e);
        throw new TArDBException(e.getMessage(), 0);
    }

    /**
     * Logged and rethrown unchanged, so the caller sees the same exception object.
     */
    private void handleException(TArchivalRunException e) throws TArchivalRunException {
        handleExceptionLog(e);
        throw e;
    }

    /**
     * Catch-all used by updateRunEdition: anything not caught earlier, runtime exceptions
     * included, becomes a TSException with action "Unknown" and error number -1.
     */
    private void handleException(Exception e) throws TSException {
        handleExceptionLog(e);
        throw new TSException("Unknown", null, -1, e.getMessage());
    }

    /**
     * Resolves the branch path to its repository object, loads the stored policy by that object's
     * database name and converts it to UI form. Every handler throws, so the return is reached
     * only on success.
     */
    public TArchivalPolicy getArchivalPolicy(String branch)
            throws TSException, TArDBException {
        logInfo("getArchivalPolicy(" + branch + ")");
        TArchivalPolicy uiArPolicy = null;

        try {
            //Convert to Branch 0xxxxxx object
            TObjectInfo branchObj = TRepository.getBranchInfoFromVPath(branch);
            String dbBranchObjID = branchObj.getDBObjectName();

            TArDBPolicy dbPolicy = new TArDBPolicy();
            TArchivalPolicy dbArPolicy = dbPolicy.loadPolicy(dbBranchObjID, true);

            //Convert to Policy for UI
            uiArPolicy = TUiDbPolicyConverter.dbPolicyToUiPolicy(dbArPolicy);
        } catch (TSException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        }

        return uiArPolicy;
    }

    /**
     * Records one edition's result for a run, keyed by the edition's last path segment, and flags
     * it when it is the edition's first successful archive.
     */
    public void updateRunEdition(String runUUID, String editionVPath, String action, String status)
            throws TSException, TArDBException {

        logInfo("updateRunEdition(" + runUUID + ", " + editionVPath + ", " + action + ", " + status + ")");
        try {
            String edName = editionVPath;
            // A backslash is searched for only when the path has no forward slash at all.
            int idx = editionVPath.lastIndexOf("/");
            if(idx == -1)
                idx = editionVPath.lastIndexOf("\\");

            // For "/br/EDITIONS/ed_3" the name becomes "ed_3"; a path with no separator, or one
            // ending in a separator such as "x/", is kept whole.
            if(idx != -1 && idx < editionVPath.length() -1)
                edName = editionVPath.substring(idx + 1,editionVPath.length());

            // Becomes "YES" only for an "Archive" action whose status is "COMPLETED" and whose
            // edition has no earlier first-successful run; "Archive".equals also tolerates a null
            // action.
            String firstSuccRun = "NO";
            if ("Archive".equals(action)) {
                TObjectInfo editionObj = TRepository.getObjectInfoFromVPath(editionVPath);
                boolean firstSuccRunExist = TArDBRun.isFirstSuccRunExist(editionObj);
                if (status.equals("COMPLETED") && !firstSuccRunExist)
                    firstSuccRun = "YES";
            }

            TArDBRun.UpdateRunEdition(runUUID, edName, action, status, firstSuccRun);
        } catch (TPoolException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Resolves the branch path and returns the names of its archived editions as reported by
     * TArDBRun.
     */
    public List getArchivedEditions(String branch)
        throws TSException, TArDBException {

        logInfo("getArchivedEditions(" + branch + ")");
        List edNames = null;
        try {
            //Convert to Branch 0xxxxxx object
            TObjectInfo branchObj = TRepository.getBranchInfoFromVPath(branch);
            edNames = TArDBRun.getArchivedEditionNames(branchObj);
        } catch (TSException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        }

        return edNames;
    }

    /**
     * Order matters: convert and write the policy, read the stored record back by UUID, cancel any
     * previously recorded job and clear its ID, and only then schedule again if the new policy is
     * scheduled.
     */
    public void saveArchivalPolicy(TArchivalPolicy uiPolicy)
            throws TSException, TArDBException {

        logInfo("saveArchivalPolicy(" + uiPolicy.getBranch() + ")");
        try {
            // Convert uiPolicy to dbPolicy
            TArchivalPolicy dbPolicy = TUiDbPolicyConverter.uiPolicyToDbPolicy(uiPolicy);
            logInfo("Saving archival policy...");
            logInfo(uiPolicy.toString());
            TArDBPolicy arDbPolicy = new TArDBPolicy(dbPolicy, true);                  // Write to database
            arDbPolicy.savePolicy();
            // Created before the old job is cleared; scheduleWorkflow later records the new job ID
            // through the TArDBPolicy this action wraps.
            TArchivalSchedulerAction arSchedulerAction = new TArchivalSchedulerAction(fEngine, arDbPolicy);
            // Reading the record back supplies the schedule job ID held for this policy, which the
            // converted UI policy does not carry.
            TArchivalPolicy loadPolicy = arDbPolicy.loadPolicyByUUID(arDbPolicy.getUUID().toString());
            // Unschedule previously scheduled workflow
            String schedJobID = loadPolicy.getScheduleJobID();
            if (schedJobID != null) {
                logInfo("Unschedule previously scheduled workflow Job " + schedJobID);
                arSchedulerAction.unscheduleWorkFlow(schedJobID);
                arDbPolicy.updateScheduleJob(null);
            }

            if (dbPolicy.isScheduled()) {
                // Send new policy to scheduler
                logInfo("Send archival policy to scheduler.");
                // A TArDBException from scheduleWorkflow is not in the catch list, so it reaches
                // the caller without the stack-trace log.
                arSchedulerAction.scheduleWorkflow();
            }
            logInfo("Finished saving archival policy.");

        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (TSException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        }
    }

    /**
     * Saves the policy and then runs it at once; unlike saveArchivalPolicy it neither cancels nor
     * creates a scheduled job.
     */
    public TArchivalRunSummary startArchivalProcess(TArchivalPolicy uiPolicy)
            throws TSException, TArDBException, TArchivalRunException {

        logInfo("startArchivalProcess(" + uiPolicy.getBranch() + ")");
        try {
            // Convert uiPolicy to dbPolicy
            TArchivalPolicy dbPolicy = TUiDbPolicyConverter.uiPolicyToDbPolicy(uiPolicy);
            logInfo("Saving archival policy...");
            logInfo(uiPolicy.toString());
            TArDBPolicy arDbPolicy = new TArDBPolicy(dbPolicy, true);                  // Write to database
            arDbPolicy.savePolicy();
            logInfo("Finished saving archival policy.");

            // Run archival process
            return startArchivalProcess(arDbPolicy);
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TSException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } catch (TArchivalRunException e) {
            handleException(e);
        }
        // Never reached: the try either returns or throws, and every handler throws; the compiler
        // still requires a return here.
        return null;
    }

    /**
     * Runs archival for a branch using its stored policy instead of a policy supplied by the
     * caller.
     */
    public TArchivalRunSummary startArchivalProcess(String branch)
            throws TSException, TArDBException, TArchivalRunException {

        logInfo("startArchivalProcess(" + branch + ")");
        try {
            TObjectInfo branchObj = TRepository.getBranchInfoFromVPath(branch);
            String dbBranchObjID = branchObj.getDBObjectName();

            logInfo("Loading policy for branch:" + branch);
            TArDBPolicy arDbPolicy = new TArDBPolicy();
            TArchivalPolicy policy = arDbPolicy.loadPolicy(dbBranchObjID, false);
            // A missing policy raises TArchivalRunException code 3, which the catch below logs and
            // rethrows unchanged.
            if (policy == null)
                throw new TArchivalRunException("Branch policy for branch '" + branch + "' does not exist. " , 3);
            return startArchivalProcess(arDbPolicy);
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (TSException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } catch (TArchivalRunException e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Entry point for a scheduled job: the policy is found by its schedule job ID, and the run's
     * summary is written only to the log.
     */
    public void startScheduledArchivalProcess(String schedJobID)
            throws TSException, TArDBException, TArchivalRunException {

        logInfo("startArchivalProcess(jobID:" + schedJobID + ")");
        try {
            TArDBPolicy arDbPolicy = new TArDBPolicy();
            TArchivalPolicy dbPolicy = arDbPolicy.loadPolicyBySchedJobID(schedJobID);
            if (dbPolicy == null)
                throw new TArchivalRunException("Branch policy for scheduled Job ID '" + schedJobID + "' does not exist. " , 3);
            // Run archival process for scheduled runs
            logInfo("Starting scheduled archival run...");
            logInfo("Branch name: " + dbPolicy.getBranch());
            // Builds the run directly instead of calling the private helper, so a null summary can
            // be turned into TArchivalRunException code 2.
            TArchivalRun arRun = new TArchivalRun(arDbPolicy);
            TArchivalRunSummary summary = arRun.start();
            if (summary == null)
                throw new TArchivalRunException("Failed to run scheduled archival Job. " , 2);
            logInfo("Finished scheduled archival run.");
            logInfo("=====================================================");
            // These summary lines go through logInfo and so appear only when verbose logging is
            // on.
            logInfo("Scheduled archival run summary: ");
            logInfo("  Workflow Job ID: " + summary.getJobID());
            String editions = getEditionList(summary.getEdsToBeArchived());
            logInfo("  To be archived edition list: ");
            logInfo("    " + editions);
            editions = getEditionList(summary.getEdsPreviouslyArchived());
            logInfo("  Previously archived edition list: ");
            logInfo("    " + editions);
            editions = getEditionList(summary.getEdsToBeDeleted());
            logInfo("  To be deleted edition list: ");
            logInfo("    " + editions);
            logInfo("=====================================================");
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (TSException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        } catch (IOException e) {
            handleException(e);
        } catch (TArchivalRunException e) {
            handleException(e);
        }
    }

    /**
     * Joins the names with ", ", so ["ed1", "ed2"] becomes "ed1, ed2"; a null or empty list gives
     * "", and a non-String element throws ClassCastException.
     */
    private String getEditionList(List editionList) {
        String editions = "";
        if (editionList != null) {
            for (int i = 0; i < editionList.size(); i++) {
                if (i != 0)
                    editions += ", ";
                editions += (String) editionList.get(i);
            }
        }
        return editions;
    }

    /**
     * Loads all stored policies, filtered by the active flag inside TArDBPolicy, and converts them
     * to UI form; the success path returns from inside the try.
     */
    public Vector getAllPolicies(String userID, boolean active) throws TSException, TArDBException {

        logInfo("getAllPolicies");
        Vector uiPolicies = null;
        Vector dbPolicies;
        try {
            dbPolicies = TArDBPolicy.loadAllPolicies(active);
            uiPolicies = TUiDbPolicyConverter.dbPolicyToUiPolicy(dbPolicies);
            return uiPolicies;
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TObjectInfoException e) {
            handleException(e);
        } catch (TSException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        }
        return uiPolicies;
    }

    public void clearArchivalDatabase(boolean bClearPolicies, boolean bClearRuns) throws TSException, TArDBException {
        logInfo("clearArchivalDatabase(" + bClearPolicies + ", " + bClearRuns + ")" );
        try {
            // Runs are deleted before policies; only a missing connection is caught here, and
            // other failures reach the caller unlogged.
            if (bClearRuns) {
                TArDBRun.deleteAllRuns();
            }
            if (bClearPolicies) {
                TArDBPolicy.deleteAllPolicies();
            }
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        }
    }

    /**
     * A null path passes null straight to resetRunEdition; an edition path resets that edition;
     * any other path is treated as a branch, and every edition in it is reset.
     */
    public void resetRunEditions(String vpath) throws TSException, TArDBException {
        try {
            if (vpath == null) {
                TArDBRun.resetRunEdition(null);
                return;
            }

            if (TRepository.isEdition(vpath)) {
                TObjectInfo edObjInfo = TRepository.getObjectInfoFromVPath(vpath);
                TArDBRun.resetRunEdition(edObjInfo);
            } else {
                TObjectInfo brObjInfo = TRepository.getBranchInfoFromVPath(vpath);
                List editionList = TRepository.getAllEditionsInBranch(brObjInfo);
                TArDBRun.resetRunEdition(brObjInfo, editionList);
            }
        } catch (TSException e) {
            handleException(e);
        } catch (com.melvaza.report100.TConnectionNotFoundException e) {
            handleException(e);
        } catch (TPoolException e) {
            handleException(e);
        }

    }


    public static void log(String msgnum, String msgline) {
        TLogUtil.log(TLogUtil.ENG, msgnum, msgline);
    }

    public static void log(String msgline) {
        log("", msgline);
    }

    public static void logln(String msgnum, String msgline) {
        TLogUtil.logln(TLogUtil.ENG, msgnum, msgline);
    }

    public static void logln(String msgline) {
        logln("", msgline);
    }

    /**
     * Only writes when fVerboseLog is true, so informational lines are dropped at the NORMAL
     * level.
     */
    public static void logInfo(String msgline) {
        if (fVerboseLog)
            logln(msgline);
    }

    public static void logBln(String msgnum, String msgline) {
        TLogUtil.logBln(TLogUtil.ENG, msgnum, msgline);
    }

    public static void logBln(String msgline) {
        logBln("", msgline);
    }

    /**
     * Shared by both public run paths; it catches nothing, leaving each caller to translate the
     * exceptions.
     */
    private TArchivalRunSummary startArchivalProcess(TArDBPolicy arDbPolicy)
        throws com.melvaza.report100.TConnectionNotFoundException, TSException, TPoolException, IOException, TArDBException, TArchivalRunException
    {
        logInfo("Starting archival run...");
        TArchivalRun arRun = new TArchivalRun(arDbPolicy);
        TArchivalRunSummary summary = arRun.start();
        logInfo("Finished archival run.");
        return summary;
    }
}
