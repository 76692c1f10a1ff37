/*
 * Runs one remote action as a macro deployment that fans out to one TMicroRemoteAction child per
 * node reference of the selected replication farm. The constructor does all setup in order: it
 * reads the nodes file under the instance home, loads the deployment config with KEYVALUES
 * substitutions, resolves the log level, opens the macro log, validates, sets transport values and
 * builds the children, along with a barrier sized to the child count and a latch. run then
 * registers the session and starts each child on its own thread. It blocks on the latch until
 * signalCompletion has been reached by as many callers as there are children, derives its final
 * phase from the children's phases and writes a report next to the log. The attrs map is shared:
 * the constructor and getChildTasks write keys into it and hand the same map to every child.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.CyclicBarrier;
import EDU.oswego.cs.dl.util.concurrent.Latch;

import com.melvaza.config100.InternalRemoteActionsCfg;
import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TExternalReplicationFarmCfg;
import com.melvaza.config100.TInternalReplicationFarmCfg;
import com.melvaza.config100.TListenerPropertiesCfg;
import com.melvaza.config100.TLogRulesCfg;
import com.melvaza.config100.TNodeRefCfg;
import com.melvaza.config100.TNodeSetNodeCfg;
import com.melvaza.config100.TNodesConfiguration;
import com.melvaza.config100.TReplicationFarmCfg;
import com.melvaza.config100.TReplicationFarmLinkCfg;
import com.melvaza.config100.TReplicationFarmSetCfg;
import com.melvaza.config100.TTargetPathCfg;
import com.melvaza.config100.TTransferRulesCfg;
import com.melvaza.config100.TTransportPropertiesCfg;
import com.melvaza.config100.TTransportPropertiesSetCfg;
import com.melvaza.deploy.license.TLicenseHandler;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TUuid;
import com.melvaza.log.TLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Session state such as fId, fName, fAttrs, fLogger and the phase history is inherited from the
 * superclass chain rather than declared here.
 */
public class TMacroRemoteAction extends TMacroDeploy {
    /**
     * Set only when the requested action is a get-remote-info action and the batch license area
     * was prepared; a preparation failure sets it back to null so run skips creating the batch
     * request file.
     */
    private TLicenseHandler licHandler = null;

    /**
     * Leaves every field unset; the other methods read state that only the public constructor
     * fills in.
     */
    protected TMacroRemoteAction() {
    }

    public TMacroRemoteAction(String jobId, String fireDate, Map attrs,
            TMacroDeployMgr manager) throws TAgentException {
        try {
            TDeploySvrEngine
                    .log(" Initializing macro remote action");
            // Marks the session as active on the sending side; bookkeepOnFail and the completion
            // paths in run and resolveFinalState move fDeployGroup to "COMPLETED".
            fDeployGroup = "ACTIVE";
            fDeploySide = "SENDING";
            fId = jobId;
            fFireDate = fireDate;
            fManager = manager;
            fAttrs = attrs;
            // Each optional string attribute falls back to a fixed default when absent, so later
            // code can use it without null checks; EXTERNALTASKID is the one left possibly null.
            fAppID = (String) attrs.get("APPID");
            if (fAppID == null)
                fAppID = "";
            fConfSubDir = (String) attrs.get("CONFSUBDIR");
            if (fConfSubDir == null)
                fConfSubDir = "";
            fSchedDeployStr = (String) attrs.get("SCHEDULEDDEPLOY");
            if (fSchedDeployStr == null)
                fSchedDeployStr = "false";
            fWFModelFileName = (String) attrs.get("WFMODELFILENAME");
            if (fWFModelFileName == null)
                fWFModelFileName = "";
            fWFModelDisplayName = (String) attrs.get("WFMODELDISPLAYNAME");
            if (fWFModelDisplayName == null)
                fWFModelDisplayName = "";
            fWFJobID = (String) attrs.get("WFJOBID");
            if (fWFJobID == null)
                fWFJobID = "";
            fWFUserSessionString = (String) attrs.get("WFUSERSESSIONSTR");
            if (fWFUserSessionString == null)
                fWFUserSessionString = "";
            fExtTaskID = (String) attrs.get("EXTERNALTASKID");
            TAgentConfiguration agtCfg = null;
            // The agent configuration is only available when the manager is a
            // TMacroDeployInitiator; otherwise agtCfg stays null and setTransportProps falls back
            // to a 1024 buffer size.
            if (fManager instanceof TMacroDeployInitiator)
                agtCfg = ((TMacroDeployInitiator) fManager)
                        .getAgentConfiguration();
            // A host name lookup failure is not fatal; the source host is recorded as an empty
            // string.
            try {
                InetAddress localHostAddr = InetAddress.getLocalHost();
                fSourceHost = localHostAddr.getHostName();
            } catch (IOException e) {
                fSourceHost = "";
            }
            fNodesCfg = getNodesConfig();
            // These entries are written into the caller's map, which is the same object later
            // handed to each child task.
            fAttrs.put("DEPLOYTYPE", Integer.toString(109));
            fAttrs.put("SOURCEHOST", fSourceHost);
            // The instance name comes from the od.inst.name system property, defaulting to
            // "initial".
            fAttrs.put("SOURCEINSTANCE", System.getProperty("od.inst.name",
                    "initial"));
            fName = (String) attrs.get("DEPLOYNAME");
            fNameAPI = (String) attrs.get("DEPLOYNAMEAPI");
            // An empty or missing API name falls back to the deployment name.
            if (fNameAPI == null || fNameAPI.equals(""))
                fNameAPI = fName;
            String dpdFilepath = null;
            // The dpd path is derived before the suffix is appended, so a name "web" with suffix
            // "_2" reads the config for "web" while the session and API names become "web_2".
            dpdFilepath = TMacroDeployInitiator.deriveDpdFilepath(fName);
            fDpdFilepath = dpdFilepath;
            fDeploySuffix = (String) attrs.get("DEPLOYSUFFIX");
            if (fDeploySuffix != null) {
                fName = new StringBuffer().append(fName).append(fDeploySuffix)
                        .toString();
                fNameAPI = new StringBuffer().append(fNameAPI).append(
                        fDeploySuffix).toString();
            }
            // KEYVALUES is parsed into a dictionary that getDepCfg passes to the configuration
            // parser for substitutions.
            String keyValuesString = (String) fAttrs.get("KEYVALUES");
            Dictionary subsDict = TOdUtil
                    .propertiesStringToDictionary(keyValuesString);
            fDepCfg = getDepCfg(fDpdFilepath, subsDict, fNodesCfg, null);
            String logLevel = resolveLogLevel(fAttrs, fDepCfg.getLogRules());
            fAttrs.put("LOGLEVEL", logLevel);
            // Only an exact "NORMAL" level maps to fLoglevel "1"; every other resolved value,
            // including null, maps to "5".
            if (logLevel != null && logLevel.equals("NORMAL"))
                fLoglevel = "1";
            else
                fLoglevel = "5";
            // The deployment config is parsed before the macro log exists, so its logger is
            // attached afterwards and the raw file is then copied into the new log.
            if (setupLogging()) {
                fDepCfg.setLogger(fLogger);
                logTheFileContent(fDpdFilepath);
            } else {
                TAgentException ae0 = new TAgentException(
                        "SETUP_LOGGING_FAILED");
                ae0
                        .setDetails(new StringBuffer()
                                .append("Failed creating sender Macro log for deployment ")
                                .append(fName).toString());
                throw ae0;
            }
            // A NEXTDEPUUID supplied by the caller is reused as the deployment UUID; otherwise a
            // fresh one is generated, and either way it is published back as DEPUUID.
            fDepUuid = (String) fAttrs.get("NEXTDEPUUID");
            if (fDepUuid == null)
                fDepUuid = (new TUuid()).toString();
            fAttrs.put("DEPUUID", fDepUuid);
            // VERIFY is compared with a plain equals, so only the exact lowercase "true" turns on
            // the verify phase.
            String verPhase = (String) attrs.get("VERIFY");
            if (verPhase.equals("true"))
                fVerifyPhase = true;
            else
                fVerifyPhase = false;
            log(new StringBuffer().append("Simulate flag = ").append(verPhase)
                    .toString());
            log(new StringBuffer().append("Job ID=").append(fId).append(
                    "   Deployment=").append(fName).toString());
            // PENDSOURCE is present only for a pended deployment; its value selects which origin
            // message is logged, matching iw_sched without regard to case.
            String pendSource = (String) fAttrs.get("PENDSOURCE");
            if (pendSource != null)
                if (pendSource.equalsIgnoreCase("iw_sched"))
                    log("Pended deployment was originally a scheduled deployment");
                else
                    log("Pended deployment was originally a commandline invocation");
            // A validation failure is logged to the macro log and rethrown unchanged, which lets
            // the finally block below run its failure bookkeeping.
            try {
                new TValidateConfig(fName, fDepCfg, agtCfg, fLogger);
            } catch (TAgentException ae) {
                logln("***ERROR - Failed to start deployment.");
                throw ae;
            }
            setTransportProps(agtCfg, logLevel, attrs);
            String licTag = null;
            String myaction = fDepCfg.getRemoteActionCfg().getRequestedAction();
            // Only a get-remote-info action needs the batch license area under the instance home;
            // its tag is stored as LICTAG so it travels with the attrs.
            if (InternalRemoteActionsCfg.isGetRemoteInfoAction(myaction)) {
                licHandler = new TLicenseHandler();
                try {
                    licTag = licHandler
                            .prepBatchArea(new StringBuffer()
                                    .append(TDeploySvrEngine.getOdInstHome())
                                    .append(File.separator)
                                    .append(TIwLicense.kBatchReqPath)
                                    .toString());
                    fAttrs.put("LICTAG", licTag);
                } catch (Exception ex) {
                    log(new StringBuffer().append(
                            "***ERROR - Failed to prepare batch license area: ")
                            .append(ex.getMessage()).toString());
                    licHandler = null;
                }
            }
            fGotRouteDeploy = false;
            fGotRouteOriginator = false;
            fChildTasks = getChildTasks(attrs);
            // The barrier needs one party per child, matching the callers of signalCompletion; the
            // latch is what waitForChildTasks blocks on.
            fBarrier = new CyclicBarrier(fChildTasks.size());
            fLatch = new Latch();
            // fValid is set true only here, after every step above has succeeded; while it is
            // still false, the finally block releases the session mutex, records the session as
            // completed and closes the macro log before the exception propagates.
            fValid = true;
        } finally {
            if (!fValid) {
                bookkeepOnFail();
                closeMacroLog();
            }
        }
    }

    /**
     * Builds <instance home>/etc/odnodes.xml, logs the path and returns the parsed node list; an
     * invalid or missing file is logged twice to the server log and raised as
     * AGENT_INITIATOR_FAILED with the path in the details.
     */
    public TNodesConfiguration getNodesConfig() {
        String odnodes = new StringBuffer().append(
                TDeploySvrEngine.getOdInstHome()).append(File.separator)
                .append("etc").append(File.separator).append("odnodes.xml")
                .toString();
        TDeploySvrEngine.log(new StringBuffer()
                .append("Reading Nodes cfg: ").append(odnodes).toString());
        TNodesConfiguration nodesCfg = new TNodesConfiguration(odnodes, null);
        if (!nodesCfg.isValid()) {
            TDeploySvrEngine
                    .log(new StringBuffer().append("***ERROR - Could not find file '").append(
                            odnodes).append(
                            "' or resulting object is not valid.").toString());
            TDeploySvrEngine.log(new StringBuffer().append("***ERROR - ")
                    .append(nodesCfg.toString()).toString());
            TAgentException ae0 = new TAgentException("AGENT_INITIATOR_FAILED");
            ae0
                    .setDetails(new StringBuffer()
                            .append("Could not find file  ").append(odnodes)
                            .append(
                                    " or resulting object is not valid.")
                            .toString());
            throw ae0;
        }
        return nodesCfg;
    }

    /**
     * Keeps an explicit LOGLEVEL attribute as given. For "UNSPECIFIED" it takes the deployment's
     * log rules level, normalized by chkAndSetLogLevel, and falls back to the server level when
     * there are no rules or the normalized value is still "UNSPECIFIED". For example, LOGLEVEL
     * "UNSPECIFIED" with null logRules resolves to TLogUtil.serverLogLevel. The attribute must be
     * present, since equals is called on it directly.
     */
    public String resolveLogLevel(Map attrs, TLogRulesCfg logRules) {
        String logLevel = (String) attrs.get("LOGLEVEL");
        if (logLevel.equals("UNSPECIFIED")) {
            if (logRules != null) {
                logLevel = logRules.getLogLevelString();
                logLevel = TLogUtil.chkAndSetLogLevel(logLevel);
                if (logLevel.equals("UNSPECIFIED"))
                    logLevel = TLogUtil.serverLogLevel;
            } else {
                logLevel = TLogUtil.serverLogLevel;
            }
        }
        TDeploySvrEngine
                .log(new StringBuffer().append(
                        "Resolved log level to: ").append(logLevel)
                        .toString());
        return logLevel;
    }

    /**
     * Copies a text file line by line into the macro log between dashed separators, with header
     * and footer wording chosen by fGotRouteDeploy. A read error is only logged as a failure and
     * never propagates to the caller.
     */
    public void logTheFileContent(String filePath) {
        String textline;
        try {
            FileReader fr = new FileReader(filePath);
            BufferedReader br = new BufferedReader(fr);
            StringWriter sw = new StringWriter();
            BufferedWriter bw = new BufferedWriter(sw);
            for (textline = br.readLine(); textline != null; textline = br
                    .readLine()) {
                // newLine writes the platform line separator, so line endings in the logged copy
                // may differ from those in the file.
                bw.write(textline, 0, textline.length());
                bw.newLine();
            }
            // StringWriter.close has no effect, so closing sw before bw still lets bw.close flush
            // its buffered text into sw before toString reads it below.
            fr.close();
            br.close();
            sw.close();
            bw.close();
            if (fGotRouteDeploy) {
                log(new StringBuffer().append("OpenDeploy server generated routing deployment config file[").append(
                        fDpdFilepath).append("]").toString());
            } else {
                log(new StringBuffer().append(
                        "Deployment config file[").append(fDpdFilepath).append(
                        "]").toString());
            }
            log(new StringBuffer().append("-----------------------------------------------------------\n").append(
                    sw.toString()).toString());
            log("-----------------------------------------------------------");
            if (fGotRouteDeploy) {
                logln(new StringBuffer().append("End of OpenDeploy server generated routing deployment config file[").append(
                        fDpdFilepath).append("]").toString());
            } else {
                logln(new StringBuffer().append(
                        "End of deployment config file[").append(fDpdFilepath)
                        .append("]").toString());
            }
        } catch (IOException frErr) {
            if (fGotRouteDeploy) {
                logln(new StringBuffer().append("Failed logging OpenDeploy server generated routing deployment config file[")
                                .append(fDpdFilepath).append("]").toString());
            } else {
                logln(new StringBuffer().append(
                        "Failed logging deployment config file[")
                        .append(fDpdFilepath).append("]").toString());
            }
        }
    }

    /**
     * Fills in transport values from the agent configuration. The buffer size is the first
     * transport's value, "8000" when no transport entry exists, or "1024" when there is no agent
     * configuration at all. With a configuration, the receiver file name becomes ".odrcvr." plus
     * the listener bind port, for example ".odrcvr.9173" for port "9173".
     */
    public void setTransportProps(TAgentConfiguration agtCfg,
            String logLevel, Map attrs) {
        String errMsg = null;
        String bufferSize = null;
        String binderPort = null;
        try {
            if (agtCfg != null) {
                TTransportPropertiesSetCfg transportCfg = agtCfg
                        .getTransportPropertiesSet();
                TTransportPropertiesCfg transport = null;
                if (transportCfg != null)
                    transport = transportCfg.getFirstTransportCfg();
                if (transport != null)
                    bufferSize = transport.getBufferSizeString();
                else
                    bufferSize = "8000";
                TListenerPropertiesCfg listenerCfg = agtCfg
                        .getOdListenerProperties();
                binderPort = listenerCfg.getBindPortString();
                finternalRecvFileName = new StringBuffer().append(
                        ".odrcvr.").append(binderPort).toString();
            } else {
                logBoth("Unable to get to OD Server config and setting. Using BufferSizeString=1024");
                bufferSize = "1024";
            }
        } catch (TAgentException ae) {
            // A TAgentException is logged and rethrown unchanged; any other exception is wrapped
            // by createTAgentExceptionForConfig with its message appended after the deployment
            // name.
            logln(new StringBuffer().append(
                    "***ERROR - Failed to start deployment ").append(fName)
                    .toString());
            throw ae;
        } catch (Exception e3) {
            errMsg = new StringBuffer().append(
                    "Failed to start deployment ").append(fName).append("\nError: ").append(
                    e3.getMessage()).toString();
            loglnBoth(new StringBuffer().append("***ERROR - ").append(errMsg).toString());
            throw createTAgentExceptionForConfig(errMsg);
        }
    }

    /**
     * Chooses the replication farm named by the remote action's farm link. An internal farm with a
     * non-empty name is looked up in the inline farm set. Only when the link has no internal farm
     * is an external farm name considered, and that one is looked up in the referenced farm set.
     * Without a link, or with an empty name, the lookup runs on the inline set with a null name. A
     * lookup that yields nothing throws DEPLOY_CONFIG_FILE. with the farm name in the details.
     */
    public TReplicationFarmCfg getFarmCfg(
            TDeploymentConfiguration depCfg) {
        TReplicationFarmSetCfg farmSet = depCfg
                .getReplicationFarmSet();
        TReplicationFarmSetCfg farmSetRef = depCfg
                .getReplicationFarmSetRef();
        TReplicationFarmLinkCfg farmLink = depCfg
                .getRemoteActionCfg().getReplicationFarmLink();
        TReplicationFarmCfg farmCfg = null;
        String farm = null;
        boolean isFarmInternal = true;
        if (null != farmLink) {
            TInternalReplicationFarmCfg internalFarm = farmLink
                    .getInternalFarm();
            // A present internal farm decides the branch even when its name is empty, so an
            // external farm on the same link is then ignored.
            if (null != internalFarm) {
                String internalName = internalFarm.getName();
                if (null != internalName && !internalName.equals(""))
                    farm = internalName;
            } else {
                TExternalReplicationFarmCfg externalFarm = farmLink
                        .getExternalFarm();
                if (null != externalFarm) {
                    String externalName = externalFarm.getName();
                    if (null != externalName && !externalName.equals("")) {
                        farm = externalName;
                        isFarmInternal = false;
                    }
                }
            }
        }
        // Example: a link whose external farm is named "dr" leaves isFarmInternal false, so "dr"
        // is looked up in farmSetRef and farmSet is not consulted.
        if (isFarmInternal) {
            if (farmSet != null)
                farmCfg = farmSet.getReplicationFarmByName(farm);
        } else if (farmSetRef != null)
            farmCfg = farmSetRef.getReplicationFarmByName(farm);
        if (farmCfg == null) {
            String errMsg = new StringBuffer().append(
                    "Replication farm for name ").append(farm).append(" not Found.").toString();
            TAgentException ae0 = new TAgentException(
                    "DEPLOY_CONFIG_FILE.");
            ae0.setDetails(errMsg);
            throw ae0;
        }
        return farmCfg;
    }

    /**
     * Builds one TMicroRemoteAction per node reference of the selected farm, in the iteration
     * order of the HashMap, which need not match the config order. Quorum and reverse are forced
     * to false and PAD3 is stored as null before the loop.
     */
    public Vector getChildTasks(Map attrs) {
        String errMsg = null;
        Vector childTasks = new Vector();
        fIsQuorum = false;
        log("Quorum flag = false");
        fIsReverse = false;
        attrs.put("REVERSE", Boolean.toString(fIsReverse));
        fDeployNRouteStr = null;
        attrs.put("PAD3", fDeployNRouteStr);
        TReplicationFarmCfg farmCfg = getFarmCfg(fDepCfg);
        HashMap nodeRefSet = farmCfg.getNodeRefSet();
        int noOfNodes = nodeRefSet.size();
        log(new StringBuffer().append("Number of nodes is ").append(
                noOfNodes).toString());
        Collection nodeRefs = nodeRefSet.values();
        Iterator nodeRefsIter = nodeRefs.iterator();
        fNextDepHasMultiTier = false;
        // The same attrs map is given to every child, so COMPRESSION and TRANSACTIONAL are
        // rewritten for each node before its child is built; after the loop the map and
        // fDoTransaction hold the last node's values.
        while (nodeRefsIter.hasNext()) {
            TNodeRefCfg nodeRefCfg = (TNodeRefCfg) nodeRefsIter
                    .next();
            TTransferRulesCfg transRules = null;
            TTargetPathCfg targetPath = nodeRefCfg.getTargetPath();
            if (targetPath != null)
                transRules = targetPath.getTransferRules();
            // Compression defaults to "false" and becomes "true" only when the node's target path
            // has transfer rules with compression on.
            attrs.put("COMPRESSION", "false");
            if (transRules != null && transRules.isCompression())
                attrs.put("COMPRESSION", "true");
            attrs.put("TRANSACTIONAL", "false");
            fDoTransaction = false;
            if (nodeRefCfg.isTransactional()) {
                attrs.put("TRANSACTIONAL", "true");
                fDoTransaction = true;
            }
            boolean nextDeployment = false;
            Vector nextDepSet = nodeRefCfg.getNextDeploymentSet();
            // A next-deployment set on the node is only noted in the log; nothing here acts on it.
            if (nextDepSet != null) {
                nextDeployment = true;
                log("Next deployment in this context is a no op");
            }
            String nodeName = nodeRefCfg.getUseNodeString();
            log(new StringBuffer().append("Next deployment flag for ").append(nodeName).append(" = ").append(
                    nextDeployment).toString());
            // The node reference must name a node defined in the deployment config; a missing one
            // aborts the whole build with DEPLOY_CONFIG_FILE.
            TNodeSetNodeCfg nodeCfg = fDepCfg.getNodeByName(nodeName);
            if (nodeCfg == null) {
                TAgentException ae = new TAgentException(
                        "DEPLOY_CONFIG_FILE.");
                ae.setDetails(new StringBuffer()
                        .append("The node specified by [")
                        .append(nodeName).append("] is not found").toString());
                throw ae;
            }
            // fMultiTier becomes true once a multi-tier latch has been set on this object.
            if (fMultiTierLatch != null)
                fMultiTier = true;
            String microId = nodeCfg.getName();
            TMicroRemoteAction child = new TMicroRemoteAction(
                    microId, attrs, nodeCfg, this);
            if (child == null) {
                errMsg = new StringBuffer().append(
                        "Failed creation of Micro remote actions for ").append(
                        microId).toString();
                loglnBoth(new StringBuffer().append("***ERROR - ").append(
                        errMsg).toString());
                TAgentException ae0 = new TAgentException(
                        "AGENT_INITIATOR_FAILED");
                ae0.setDetails(errMsg);
                throw ae0;
            }
            // A child that reports itself invalid aborts the build with AGENT_INITIATOR_FAILED, so
            // no partial child list is returned.
            if (!child.isValid()) {
                errMsg = new StringBuffer().append(
                        "Got invalid Micro remote actions for ").append(
                        microId).toString();
                loglnBoth(new StringBuffer().append("***ERROR - ").append(
                        errMsg).toString());
                TAgentException ae0 = new TAgentException(
                        "AGENT_INITIATOR_FAILED");
                ae0.setDetails(errMsg);
                throw ae0;
            }
            childTasks.addElement(child);
        }
        return childTasks;
    }

    /**
     * Parses the dpd file with substitutions and the node list. An invalid result, a missing file
     * and a NumberFormatException from the parser are each logged to the server log and turned
     * into a config exception; the missing-file message names the path, while the number error
     * keeps the parser's message.
     */
    public TDeploymentConfiguration getDepCfg(String dpdFilepath,
            Dictionary subsDict, TNodesConfiguration nodesCfg,
            TLogger logger) {
        TDeploymentConfiguration depCfg = null;
        String errMsg = null;
        try {
            depCfg = new TDeploymentConfiguration(
                    dpdFilepath, subsDict, nodesCfg, logger);
            if (depCfg == null || !depCfg.isValid()) {
                errMsg = new StringBuffer().append(
                        "Failed to processing config file ").append(dpdFilepath)
                        .toString();
                TDeploySvrEngine.log(new StringBuffer().append(
                        "***ERROR - ").append(errMsg).toString());
                throw createTAgentExceptionForConfig(errMsg);
            }
        } catch (FileNotFoundException e) {
            errMsg = new StringBuffer().append(
                    "Deployment config file ").append(dpdFilepath).append(
                    " not found").toString();
            TDeploySvrEngine.log(new StringBuffer()
                    .append("***ERROR - ").append(errMsg).toString());
            throw createTAgentExceptionForConfig(errMsg);
        } catch (NumberFormatException e) {
            errMsg = e.getMessage();
            TDeploySvrEngine.log(new StringBuffer().append("***ERROR - ")
                    .append(errMsg).toString());
            throw createTAgentExceptionForConfig(errMsg);
        }
        return depCfg;
    }

    /**
     * Closes out a session whose construction failed: releases the initiator's session mutex,
     * moves to phase 11 with a history entry, queues the session as completed and removes it under
     * the bare job ID. The cast assumes the manager is a TMacroDeployInitiator.
     */
    private void bookkeepOnFail() {
        ((TMacroDeployInitiator) fManager).getSessionMutex().release();
        setPhase(11);
        fHistory.addElement(new THistoryEntry(currentPhaseStr(),
                null));
        if (fManager != null) {
            // A true result is logged as the completed queue having dropped its oldest session to
            // make room.
            if (fManager.addCompletedSession(fName, this))
                TDeploySvrEngine
                        .log("Completed session queue capacity reached.  Removed oldest session.\n");
            fManager.removeSession(fId);
            fDeployGroup = "COMPLETED";
        }
    }

    /**
     * Each call blocks in the barrier until as many callers as there are children have arrived;
     * each caller then releases the latch that waitForChildTasks waits on. An interrupt is logged
     * and the latch is still released, so the waiting thread can go on before every child has
     * arrived.
     */
    public void signalCompletion() {
        try {
            fBarrier.barrier();
        } catch (InterruptedException ie) {
            log(TLogUtil.stackTrace(ie));
            log("Releasing the barrier on the microlegs.");
        }
        if (fLatch != null)
            fLatch.release();
    }

    /**
     * Drives the session after construction: registers it under "jobId(name)", releases the
     * initiator's session mutex, starts and waits for the children, settles the final phase,
     * publishes the end event, writes the report and then asks the initiator to start a session
     * pending for the same name.
     */
    public void run() {
        try {
            super.markStartTime();
            if (fManager != null) {
                fManager.addSession(new StringBuffer().append(fId).append(
                        "(").append(fName).append(")").toString(), this);
                ((TMacroDeployInitiator) fManager)
                        .getSessionMutex().release();
            }
            publishStartEvent();
            spinOffChildTasks();
            // fOKToUse is set only after every child thread has been started.
            fOKToUse = true;
            waitForChildTasks();
            resolveFinalState();
            super.markEndTime();
            log(new StringBuffer().append("Job ID=").append(fId).append(
                    "   Deployment=").append(fName).append("   Elapsed Time=")
                    .append(super.getElapsedTime()).append(" ms <<<")
                    .toString());
            String statusDetail = null;
            // Non-transactional deployments with failed items publish the end event with the
            // "has-failed-items" status detail; otherwise the detail is null.
            if (isNonTxWithFailedItems())
                statusDetail = "has-failed-items";
            publishEndEvent(statusDetail);
            logln(getDisplayMessage());
            createRemoteActionReport();
            String myaction = fDepCfg.getRemoteActionCfg().getRequestedAction();
            // The batch license request file is created only when the constructor prepared the
            // batch area for a get-remote-info action.
            if (InternalRemoteActionsCfg.isGetRemoteInfoAction(myaction) &&
                    licHandler != null) {
                File batchLicReqFile = licHandler.createBatchReqFile();
                if (batchLicReqFile != null)
                    log(new StringBuffer()
                            .append("Created batch license request file: ")
                            .append(batchLicReqFile.getPath()).toString());
                else
                    log("ERROR: Batch license request file not created");
            }
            logln(new StringBuffer().append("End logfile [").append(
                    fLogFilepath).append("]").toString());
            TMacroDeployInitiator initiator = (TMacroDeployInitiator) fManager;
            initiator.startPendingSession(fName);
        } catch (Exception e) {
            // Any exception after start is logged with its stack trace and the session is closed
            // out much as in bookkeepOnFail, but removed under the "jobId(name)" key used when it
            // was added, and the next pending session for the name is still started.
            log(new StringBuffer().append("Exception in macroremote action ").append(
                    TLogUtil.stackTrace(e)).toString());
            setPhase(11);
            fHistory.addElement(new THistoryEntry(currentPhaseStr(),
                    null));
            if (fManager != null) {
                if (fManager.addCompletedSession(fName, this))
                    TDeploySvrEngine
                            .log("Completed session queue capacity reached.  Removed oldest session.\n");
                fManager.removeSession(new StringBuffer().append(fId).append(
                        "(").append(fName).append(")").toString());
                fDeployGroup = "COMPLETED";
                ((TMacroDeployInitiator) fManager).startPendingSession(fName);
            }
        } finally {
            // The log writer is closed and detached from the logger on every path; an IOException
            // here is ignored.
            try {
                fFileWriter.closeNoMsg();
                fLogger.removeLogWriter(fFileWriter);
            } catch (IOException ioErr) {
            }
        }
    }

    /**
     * Starts from phase 10 and, for each child not in phase 10, marks failed items and steps
     * through the child's phase to 11. For example, children in phases 10, 10 and 7 leave the
     * macro at 11 with failed items set. The session is then moved to the completed queue; nothing
     * happens without a manager.
     */
    public void resolveFinalState() {
        TMicroRemoteAction childTask = null;
        if (fManager != null) {
            setPhase(10);
            for (int i = 0; i < fChildTasks.size(); i++) {
                childTask = (TMicroRemoteAction) fChildTasks
                        .elementAt(i);
                if (childTask.currentPhase() != 10) {
                    setFailedItems(true);
                    setPhase(childTask.currentPhase());
                    setPhase(11);
                }
            }
            if (fManager.addCompletedSession(fName, this))
                loglnBoth("Completed session queue capacity reached.  Removed oldest session.\n");
            fManager.removeSession(new StringBuffer().append(fId).append(
                    "(").append(fName).append(")").toString());
            fDeployGroup = "COMPLETED";
        }
    }

    /**
     * Blocks on the latch until signalCompletion releases it. An interrupt is only logged, after
     * which run goes on to resolve the final state with whatever phases the children have reached.
     */
    public void waitForChildTasks() {
        try {
            log(new StringBuffer().append("Waiting for ").append(
                    fChildTasks.size()).append(" children to complete phases").toString());
            if (fLatch != null)
                fLatch.acquire();
            log(new StringBuffer().append("All ").append(
                    fChildTasks.size()).append(
                            " children completed their phases").toString());
        } catch (InterruptedException e2) {
            loglnBoth(new StringBuffer().append("***ERROR - Latch.acquire():").append(
                    e2.getMessage()).append("\n").append(
                            TLogUtil.stackTrace(e2)).toString());
        }
    }

    /**
     * Starts each child on its own new thread, handing the child its thread before start; a
     * failure for one child is logged and the loop goes on with the rest.
     */
    public void spinOffChildTasks() {
        for (int i = 0; i < fChildTasks.size(); i++) {
            TMicroRemoteAction childTask = (TMicroRemoteAction) fChildTasks
                    .elementAt(i);
            try {
                Thread t = new Thread(childTask);
                childTask.setThread(t);
                log(new StringBuffer().append("Starting internal deployment ").append(childTask.getId()).append(", ").append(
                        t.getName()).toString());
                t.start();
            } catch (Exception e1) {
                logln(new StringBuffer().append("***ERROR - Failed starting source microdeploy child.\n Error: ").append(TLogUtil.stackTrace(e1)).toString());
            }
        }
    }
    
    /**
     * Writes getDisplayMessage to a file beside the macro log, named after the log with its
     * extension replaced by "_ra.xml", so job.log gives job_ra.xml in the same directory. The log
     * file name must contain a dot, since substring with an end of -1 throws. The text is encoded
     * with the platform default charset and an existing file is overwritten.
     */
    public File createRemoteActionReport() throws FileNotFoundException, IOException {
        String raReportFile = fLogFilepath;
        File raFile = new File(raReportFile);
        String fileName = raFile.getName();
        String reportName = new StringBuffer().append(fileName.substring(0, fileName.lastIndexOf("."))).append("_ra.xml").toString();
        raFile = new File(raFile.getParent(), reportName);
        FileOutputStream fos = new FileOutputStream(raFile);
        fos.write(this.getDisplayMessage().getBytes());
        fos.flush();
        fos.close();
        return raFile;
    }

    /**
     * Concatenates each child's display message in child order, each preceded by a newline,
     * followed by one trailing newline.
     */
    public String getChildMessages() {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < fChildTasks.size(); i++) {
            TMicroRemoteAction childTask = (TMicroRemoteAction) fChildTasks.elementAt(i);
            buff.append(new StringBuffer().append("\n").append(childTask.getDisplayMessage()).toString());
        }
        buff.append("\n");
        return buff.toString();
    }

    /**
     * Wraps the name, UUID and job ID in node elements inside macrolegDetails, followed by every
     * child's message; run logs this text and createRemoteActionReport writes it to the report
     * file.
     */
    public String getDisplayMessage() {
        StringBuffer buff = new StringBuffer();
        buff.append("\n<macrolegDetails>");
        buff.append(new StringBuffer().append("\n<node key=\"name\">").append(fName).append("</node>").toString());
        buff.append(new StringBuffer().append("\n<node key=\"uuid\">").append(fDepUuid).append("</node>").toString());
        buff.append(new StringBuffer().append("\n<node key=\"jobId\">").append(fId).append("</node>").toString());
        buff.append(getChildMessages());
        buff.append("\n</macrolegDetails>");
        return buff.toString();
    }
}
