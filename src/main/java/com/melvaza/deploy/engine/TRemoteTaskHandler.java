/*
 * Runs one remote task against one target node, from a version check through the task's local
 * init, its execution on the target and its local post-processing. doTask builds a fresh talk
 * handler for the target, throws TAgentException when versions are incompatible, and otherwise
 * takes the task through init, runTask and postTask in that order. doPollServerWithTask repeats
 * doTask after a wait until one attempt completes without an exception. The talk handler and
 * compatibility flag left by doTask decide what getFeatureManager and getDisplayMessage report.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdVersion;
import com.melvaza.log.TLogger;

import java.util.Map;
import java.util.Properties;

public class TRemoteTaskHandler {
    private TLogger fLogger = null;
    private TTargetInfo fTargetNodeInfo = null;
    /**
     * Passed to the talk handler and the task as java.util.Properties, so the map given to the
     * constructor must be a Properties instance.
     */
    private Map fProperties = null;
    private IRemoteTask fTask = null;

    private String fInitProperties = null;

    /**
     * Replaced by each doTask and null until the first one, which getFeatureManager reports as
     * null.
     */
    TGetInfoTalkHndlr talkHndlr = null;

    /**
     * Set once a compatibility check passes and never cleared by this class.
     */
    private boolean fIsCompatible = false;

    public void log(String message) {
        TLogUtil.logToLogger(fLogger, message);
    }

    public TTargetInfo getTargetInfo() {
        return fTargetNodeInfo;
    }

    /**
     * Until a compatibility check passes the task's own message is not used; the target's version
     * is shown when fTargetNodeInfo carries one.
     */
    public String getDisplayMessage() {
        if (fIsCompatible) {
            return fTask.displayMessage();
        }
        TOdVersion targetVersion = fTargetNodeInfo.getTargetVersion();
        String version = "Communication not Initialized";
        if (targetVersion != null) {
            version = targetVersion.toString();
        }
        return "Target is incomptible : version on target : " + version;
    }

    public TRemoteTaskHandler(TLogger logger, IRemoteTask task, TTargetInfo target, Map properties, String initProperties) {
        if (task == null || target == null) {
            log("This is not good don't you think");
        }

        fLogger = logger;
        fTargetNodeInfo = target;
        fProperties = properties;
        fInitProperties = initProperties;
        fTask = task;

        // A generic task gets this handler's logger so its messages go to the same place.
        if (fTask instanceof TGenericRemoteTask) {
            TGenericRemoteTask grt = (TGenericRemoteTask) fTask;
            grt.setLogger(fLogger);
        }
    }

    /**
     * Runs the remote task against the target:
     * checks node version compatibility,
     * inits the remote task,
     * executes the remote task at the other end,
     * and runs its post processing.
     */
    public boolean doTask() {
        log("Remote task handler doTask");

        log("Create talk handler");
        talkHndlr = new TGetInfoTalkHndlr(fLogger);

        log("Build talk handler");

        log("Set target info");
        talkHndlr.setTargetInfo(fTargetNodeInfo);

        // Properties decide compatibility; on failure the message includes the target version when
        // known, and the task is never initialized.
        if (!talkHndlr.isCompatible((Properties) fProperties)) {
            TOdVersion targetVersion = talkHndlr.getTargetInfo().getTargetVersion();
            String errMsg = "Target we are communicating with is incompatible \n";

            if (targetVersion != null) {
                errMsg = errMsg + "version on target is " + targetVersion.toString();
            }

            log(errMsg);
            TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED");
            ae.setDetails(errMsg);
            throw ae;
        }

        fIsCompatible = true;

        log("Calling into remote tasks init");
        // init runs locally before runTask, so the task is set up before it is sent to the target.
        fTask.init((Properties) fProperties, fInitProperties);

        log("Calling into remote tasks runTask");
        // The task returned by runTask replaces fTask, so postTask and getDisplayMessage use the
        // returned object, and a generic one is given the logger again.
        fTask = talkHndlr.runTask(fTask, (Properties) fProperties);

        if (fTask instanceof TGenericRemoteTask) {
            TGenericRemoteTask grt = (TGenericRemoteTask) fTask;
            grt.setLogger(fLogger);
        }

        log("Calling into remote tasks post processor");
        return fTask.postTask();
    }

    /**
     * Polls the target by retrying the task up to maxIterations times,
     * sleeping intervalInMins minutes before each attempt. Runs in the
     * calling thread.
     */
    public boolean doPollServerWithTask(int maxIterations, int intervalInMins) {
        // Both values must be positive; zero or a negative value is thrown as a configuration
        // error at once, before any wait.
        if ((maxIterations <= 0) || (intervalInMins <= 0)) {
            String errMsg = "Invalid time values for maxTime or interval";
            TAgentException ae = new TAgentException("DEPLOY_CONFIG_FILE.");
            ae.setDetails(errMsg);
            throw ae;
        }


        log("Will make a maximum of " + maxIterations + " attempts");

        // The wait comes before every attempt, including the first: with 3 attempts at 5 minutes
        // the first try starts after 5 minutes and the last after 15. Attempt numbers in the log
        // start at 0.
        for (int i = 0; i < maxIterations; i = i+1) {
            sleepFor(intervalInMins);
            try {
                log("Attempt to execute task: " + i);
                boolean ret = doTask();
                log("Completed task on attempt " + i);
                // The first attempt that finishes without an exception ends polling and returns
                // its result, even when that result is false.
                return ret;
            } catch(Exception e) {
                // Any exception, including an incompatible target, is logged and the loop moves on
                // to the next wait.
                log("Ignoring errors on attempt " + i);
                log("Error " + e.getMessage());
            }
        }
        log("Failed all " + maxIterations + " attempts");

        // Reached only when every attempt threw.
        String errMsg = "All attempts to get information from target failed.";
        TAgentException ae = new TAgentException("AGENT_RECEIVER_FAILED");
        ae.setDetails(errMsg);
        throw ae;
    }

    private void sleepFor(int intervalInMins) {
        try {
            log("Sleep for interval " + intervalInMins);
            // Minutes become milliseconds in int arithmetic, so intervals up to 35791 minutes fit;
            // an interrupted sleep is ignored and the attempt simply starts early.
            Thread.sleep(intervalInMins*60*1000);
        } catch (Exception e) {
        }
    }

    public TFeatureManager getFeatureManager() {
      if (talkHndlr == null)
        return null;

      return talkHndlr.getFeatureManager();
    }
}
