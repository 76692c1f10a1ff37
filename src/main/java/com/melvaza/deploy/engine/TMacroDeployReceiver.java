package com.melvaza.deploy.engine;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TAllowedHostsCfg;
import com.melvaza.config100.TDnrPropertiesCfg;
import com.melvaza.config100.TListenerPropertiesCfg;
import com.melvaza.config100.TLocalNodeCfg;
import com.melvaza.config100.TNodeInfo;
import com.melvaza.config100.TNodeRestrictionCfg;
import com.melvaza.config100.TRestrictDnrExecutionCfg;
import com.melvaza.config100.TTeamsitePropertiesCfg;
import com.melvaza.deploy.adapters.od.TNewToOldRx;
import com.melvaza.deploy.adapters.od.TOdSocket;
import com.melvaza.deploy.util.TFeatureManager;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.listener100.engine.TEngine;
import com.melvaza.log.TFileLogWriter;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class TMacroDeployReceiver extends TMacroDeployMgr {
    private TEngine fWorkDispatcher;
    private TSessionListener fListener;
    private TDeploySvrEngine fEngine;
    private TAgentConfiguration fAgentCfg;
    private File fLegacyCfgFile;
    private String fLocalNode;
    private boolean fRestrictDnr = false;
    private int fRcvTimeout = 120;
    private String fRevHostName = "";

    // state for multitier and routed deploy
    protected boolean fDoRoutedMultiTier = false;
    protected Vector fRouteTable;
    protected Vector fReComputeRouteTable;
    protected Vector fEndNodes;
    protected String fRouteName;
    protected String fRouteClass;
    protected Properties fOdNodesList;

    protected Properties fOdBuiltInVars;
    protected String fTmpFileName = null;

    public TMacroDeployReceiver(TAgentConfiguration cfg, TDeploySvrEngine engine) {
        fAgentCfg = cfg;
        fEngine = engine;

        TListenerPropertiesCfg listenerProps = fAgentCfg.getOdListenerProperties();

        // initialize path registry checking
        TPathRegistry.setEnabled(false);

        if (listenerProps != null) {
            // now get the completed session queue capacity, and set it on the listener
            // through a call to TMacroDeployMgr (the base class)
            int queueCap = listenerProps.getCompletedQueueCapacity();
            setCompletedSessionsCapacity(queueCap);

            // now get the setting for path registry checking

            String attrVal = listenerProps.getPathRegistryChecking();

            if (null != attrVal) {
                if (attrVal.equalsIgnoreCase("yes")) {
                    TPathRegistry.setEnabled(true);
                } else if (attrVal.equalsIgnoreCase("no")) {
                    TPathRegistry.setEnabled(false);
                } else {
                    // log error in log file
                    TDeploySvrEngine.log("ERROR: Invalid setting for pathRegistryChecking: "
                            + attrVal);
                }
            }
        }

        TDeploySvrEngine.log("Listener completed sessions capacity = "
                + getCompletedSessionsCapacity());
        TDeploySvrEngine.log("Path registry checking: " + TPathRegistry.getEnabled());

        fValid = true;
    }


    public TAgentConfiguration getAgentConfiguration() {
        return fAgentCfg;
    }


    /**
     * @return whether DnR execution is restricted
     */
    public boolean getRestrictDnr() {
        return fRestrictDnr;
    }


    /**
     * Brings the listener back up.
     */
    public void restart(TAgentConfiguration agentCfg) {
        TListenerPropertiesCfg listenerCfg = fAgentCfg.getOdListenerProperties();

        TDeploySvrEngine.logln("Stopping session listener on port " + listenerCfg.getBindPort()
                + "...");

        stop();

        if (agentCfg != null) {
            fAgentCfg = agentCfg;
        }

        listenerCfg = fAgentCfg.getOdListenerProperties();

        TDeploySvrEngine.logln("Restarting session listener on port " + listenerCfg.getBindPort()
                + "...");

        start();
    }


    /**
     * Just convert the new configuration object that was parsed to a legacy config file.
     */
    public void softRestart(TAgentConfiguration agentCfg) {
        // load the new server configuration
        if (agentCfg != null) {
            fAgentCfg = agentCfg;
        }

        try {
            // convert the new configuration into the legacy config file
            Object[] fileObjs = null;

            fileObjs = TNewToOldRx.convert(fAgentCfg, TDeploySvrEngine.getOdInstHome());
            fLegacyCfgFile = (File) fileObjs[0];

            TTeamsitePropertiesCfg teamsitePropertiesCfg = fAgentCfg.getTeamsiteProperties();

            if (teamsitePropertiesCfg != null) {
                String tsversion = teamsitePropertiesCfg.getTeamsiteVersion();

                if (!(tsversion.startsWith("4.5") || tsversion.startsWith("5.0"))) {
                    TDeploySvrEngine
                            .logln("*** WARNING **** Invalid Teamsite version for teamsiteProperties element . Ignoring teamsiteProperties element ");
                }
            }
        } catch (Exception e) {
            TDeploySvrEngine
                    .log("***ERROR - Failed in converting OpenDeploy server cfg for server restart.\n"
                            + "Original server config will be retained\n" + "Error: " + e
                                    .getMessage() + "\n" + TLogUtil.stackTrace(e));
        }
    }


    /**
     * @return the converted legacy config file
     */
    public File getLegacyCfgFile() {
        return fLegacyCfgFile;
    }


    public int start() {
        try {

            // convert the new configuration into the legacy config file
            Object[] fileObjs = null;

            fileObjs = TNewToOldRx.convert(fAgentCfg, TDeploySvrEngine.getOdInstHome());
            fLegacyCfgFile = (File) fileObjs[0];

            TTeamsitePropertiesCfg teamsitePropertiesCfg = fAgentCfg.getTeamsiteProperties();

            if (teamsitePropertiesCfg != null) {
                String tsversion = teamsitePropertiesCfg.getTeamsiteVersion();

                if (!(tsversion.startsWith("4.5") || tsversion.startsWith("5.0"))) {
                    TDeploySvrEngine
                            .logln("*** WARNING **** Invalid Teamsite version for teamsiteProperties element . Ignoring teamsiteProperties element ");
                }
            }

            TListenerPropertiesCfg listenerCfg = fAgentCfg.getOdListenerProperties();

            if ((listenerCfg != null) && listenerCfg.isAllowTargetFollowLinks()) {
                TDeploySvrEngine.logln("WARNING: allowTargetFollowLinks attribute is set to true");
                TDeploySvrEngine
                        .logln("WARNING: You might be deploying to directories outside the allowed directory");
            }


            fLocalNode = fAgentCfg.getLocalNode().getHostName();

            TDeploySvrEngine.logln("Getting the local Node = " + fLocalNode);

            // set the fRcvTimeout
            int rcvTimeout = listenerCfg.getTimeout();

            if (rcvTimeout != 0) {
                fRcvTimeout = rcvTimeout;
            }

            TDeploySvrEngine.logln("Creating session listener on port "
                    + listenerCfg.getBindPort() + "...");
            TDeploySvrEngine.logln("Receiver-side handshake timeout = " + fRcvTimeout + " secs");

            fListener = new TSessionListener(listenerCfg.getBindPort(), fEngine);

            Thread listenThread = new Thread(fListener);

            listenThread.start();

            return 0;
        } catch (TAgentException agentEx) { // don't trap agent failures
            throw agentEx;
        } catch (Exception e) { // trap general exceptions
            TDeploySvrEngine.log("***ERROR - Exception: " + e.getMessage() + "\n"
                    + TLogUtil.stackTrace(e));

            // wrap in an agent failure exception
            TAgentException agentFailure = new TAgentException("AGENT_RECEIVER_FAILED");

            agentFailure.setDetails("Failed to start OpenDeploy receiver."
                    + "error caught: \n" + e.getMessage());

            throw agentFailure;
        }
    }


    /**
     * Stops the listener.
     */
    public int stop() {
        if (fListener != null) {
            fListener.stop();
        }

        return 0;
    }


    public int getRcvTimeout() {
        return fRcvTimeout;
    }

    public static String buildLogFilePath(String deployName, String def, String shortSourceName,
            String sourceInstName, String legID, boolean mkdirsFlag) {

        String logdir = TLogUtil.serverLogDirStr;

        // Call TOdUtil.getSubdir() to parse the full pathname into
        // subdir + name, so we can generate a log around the whole path to log file

        // convert / to \ if on windows, or vice versa if on nix
        if (deployName != null) {
            if (System.getProperty("file.separator").equals("\\")) {
                deployName = deployName.replace('/', '\\');
            } else if (System.getProperty("file.separator").equals("/")) {
                deployName = deployName.replace('\\', '/');
            }
        }

        String subdir = TOdUtil.getSubdir(deployName);
        String depNameOnly = TOdUtil.getName(deployName);

        if ((subdir != null) && !hasParentSegment(subdir)) {
            String logSubdir = TLogUtil.serverLogDirStr + File.separator + subdir;

            try {
                if (mkdirsFlag) {
                    File logSubdirPath = new File(logSubdir);

                    if (!logSubdirPath.exists()) {
                        logSubdirPath.mkdirs();
                    }
                }

                logdir = logSubdir;
            } catch (Exception ex) {
                TDeploySvrEngine.log("***ERROR - Failed creating log subdirectories for "
                        + deployName + "\n Error: " + ex.getMessage());
            }
        }

        String logFilepath = null;

        if (shortSourceName == null) {
            logFilepath = logdir + File.separator + "rcv" + "." + depNameOnly + "." + def + "."
                    + legID + ".log";
        } else {
            if ((sourceInstName != null) && !sourceInstName.equalsIgnoreCase("initial")) {
                logFilepath = logdir + File.separator + "rcv" + "." + depNameOnly + "." + def + "."
                        + shortSourceName + "." + sourceInstName + ".to." + legID + ".log";
            } else {
                logFilepath = logdir + File.separator + "rcv" + "." + depNameOnly + "." + def + "."
                        + shortSourceName + ".to." + legID + ".log";
            }
        }

        return logFilepath;
    }

    // check file creation
    protected int checkLogFileCreation(Properties attrs) {
        int rc = 0;
        String jobId = (String) attrs.get("JOBID");
        String deployName = (String) attrs.get("DEPLOYNAME");
        String def = (String) attrs.get("DEFNAME");
        String legID = (String) attrs.get("LEGID");
        String logFilepath = "";

        try {

            // check to see if we can open the log file for this identity or not
            logFilepath = buildLogFilePath(deployName, TOdUtil.getNameNoGroupDelim(def), null, null,
                    legID, true);

            TFileLogWriter fileWriter = new TFileLogWriter(logFilepath);

            if ((fileWriter != null) && fileWriter.isValid()) {
                fileWriter.close();
            } else {
                TDeploySvrEngine.log("***ERROR - Couldn't open file " + logFilepath);
                TDeploySvrEngine
                        .log("***ERROR - Check the filepath. Filepath might have exceeded the maximum path length "
                                + logFilepath);

                rc = -1;
            }

            // also check the log file named after the source host
            String shortSourceName = TOdUtil.getShortHostName((String) attrs.get("SOURCEHOST"));
            String sourceInstName = (String) attrs.get("SOURCEINSTANCE");

            logFilepath = buildLogFilePath(deployName, TOdUtil.getNameNoGroupDelim(def),
                    shortSourceName, sourceInstName, legID, false);

            TFileLogWriter sourceFileWriter = new TFileLogWriter(logFilepath);

            if ((sourceFileWriter != null) && sourceFileWriter.isValid()) {
                sourceFileWriter.close();
            } else {
                TDeploySvrEngine.log("***ERROR - Couldn't open file " + logFilepath);
                TDeploySvrEngine
                        .log("***ERROR - Check the filepath. Filepath might have exceeded the maximum path length "
                                + logFilepath);

                rc = -1;
            }

        } catch (Exception e) {
            TDeploySvrEngine
                    .log("***ERROR - Check the filepath. Filepath might have exceeded maximum path length "
                            + logFilepath);
            TDeploySvrEngine.log("***ERROR - Exception accessing " + logFilepath + e.getMessage());

            rc = -1;
        }

        return rc;
    }

    public int receiveRequest(Socket s) {
        TDeploySvrEngine.logBln("Rcvr got request to receive a deployment.");

        String rcvrVerStr = TDeploySvrEngine.getOdVersion(); // to get the version of OpenDeploy
                                                             // server itself
        TDeploySvrEngine.logln("Rcvr OpenDeploy Version is " + rcvrVerStr);

        if (s == null) {
            TDeploySvrEngine.log("***ERROR - Rcvr socket is null, exiting");
            return -1;
        }

        TOdSocket odSock = (TOdSocket) s;

        odSock.setTimeout(fRcvTimeout);

        String baseVersionString = null;

        baseVersionString = odSock.readLine();

        odSock.setTimeout(0);

        if (baseVersionString == null) {
            TDeploySvrEngine.log("***ERROR - Rcvr read base version string got null, exiting");

            try {
                odSock.close();
            } catch (IOException e1) {
                TDeploySvrEngine.log("***ERROR - Rcvr socket close error on read base version string");
            }

            return -1;
        }

        TDeploySvrEngine.log("Rcvr received base version string " + baseVersionString);

        // version 2.6 is treated as macro deploy proxy
        if (baseVersionString.equals("2.6")) {
            // start the proxy session
            startMacroDeployProxyRxSession(odSock);

            // true macro-deploy is not being started. it will be left up to the
            // MacroDeployProxy session to start it. so return a -1
            return -1;
        }

        odSock.setTimeout(fRcvTimeout);

        String sndrAttrStr = null;

        sndrAttrStr = odSock.readLongLine();
        odSock.setTimeout(0);

        if (sndrAttrStr == null) {
            TDeploySvrEngine.log("***ERROR - Rcvr read deployment attributes got null, exiting");

            try {
                odSock.close();
            } catch (IOException e1) {
                TDeploySvrEngine
                        .log("***ERROR - Rcvr socket close error on deployment attributes");
            }

            return -1;
        }

        // reduce the sender version to its original form before logging the attributes
        Properties tmpAttrs = TOdUtil.stringToProperties(sndrAttrStr);
        String versionStr = tmpAttrs.getProperty("VERSION");

        String tmpVersionStr = TFeatureManager.getOrigVersion(versionStr);
        tmpAttrs.setProperty("VERSION", tmpVersionStr);

        // print the attributes
        String tmpAttrStr = "";

        if (tmpAttrs != null) {
            tmpAttrStr = propertiesToTruncatedString(tmpAttrs);
        }

        TDeploySvrEngine.log("Rcvr attributes from base:\n" + tmpAttrStr);

        // if rcvrversion is higher than base version, lets mimic the base version
        // as rcvr
        // here we compare the server version
        if ((null != rcvrVerStr) && (null != baseVersionString)) {
            int i = 0;

            try {
                i = TOdUtil.versionCompare(rcvrVerStr, baseVersionString);
            } catch (IllegalArgumentException ie) {
            }

            if (i > 0) {
                // receiver is trying to over-version its self
                // ovewriting the receiver version to base version
                // we do this so that if we downgrade this receiver such that
                // base version is a bit lower than the old receiver version which
                // is sent in the ACK message to the subsequent senders and thus
                // they see a higher receiver version as they detect versions
                // partially based on the ACK string
                TDeploySvrEngine
                        .log("Downgrading the receiver to the base version as receiver is the higher version");
                rcvrVerStr = baseVersionString;
            }
        }

        // sending the version string to the sender
        Properties rcvrProps = new Properties();

        rcvrProps.put("VERSION", rcvrVerStr);
        rcvrProps.put("RCVRVERSION", TDeploySvrEngine.getOdVersion());

        String rcvrAttrStr = TOdUtil.propertiesToString(rcvrProps);

        odSock.setTimeout(fRcvTimeout);
        int rc = odSock.writeLongLine(rcvrAttrStr);
        odSock.setTimeout(0);

        if (rc < 0) {
            TDeploySvrEngine.log("***ERROR - Rcvr send version string got bad rc=" + rc);

            try {
                odSock.close();
            } catch (IOException e1) {
                TDeploySvrEngine.log("***ERROR - Rcvr scocket close error on send version");
            }

            return -1;
        }

        TDeploySvrEngine.log("Rcvr send verson string, rc=" + rc);

        // end of version string sending

        // load the attribute string into the properties of the session
        // we will then use these properties to create the TMacroDeployRx session.
        Properties attrs = null;

        attrs = TOdUtil.stringToProperties(sndrAttrStr);

        if (attrs == null) {
            TDeploySvrEngine
                    .log("***ERROR - Rcvr failed loading attributes =  " + sndrAttrStr
                            + ", exiting.\n");

            try {
                odSock.close();
            } catch (IOException e1) {
                TDeploySvrEngine.log("***ERROR - Rcvr scocket close error on loading attributes");
            }

            return -1;
        }

        String sndrVerStr = (String) attrs.get("VERSION");

        sndrVerStr = TFeatureManager.getOrigVersion(sndrVerStr);

        // an explicit sender version overrides this default version
        String extVersion = (String) attrs.get("EXTSNDRVERSION");

        if ((extVersion != null) && !(extVersion.equals(""))) {
            sndrVerStr = extVersion;
        }

        TDeploySvrEngine.log("Rcvr: sender-version=" + sndrVerStr + " receiver-version="
                + rcvrVerStr);

        // remote actions are handled after the version strings have been exchanged
        // between sender and receiver
        if (isRemoteActionRequest(attrs)) {
            return respondToPingRequest(odSock, fRcvTimeout);
        }

        // end of new remote action typed receives

        // before starting the receiver, now determine what version we are supposed to be.
        // call line with "master=rcvr:..." or "master=sndr:...."
        // if master=sndr and if reply is ...then proceed, we can continue onwards.
        // if master=sndr and if reply is ...then reject, we cannot continue onwards, so fail the
        // deployment.
        // if master=rcvr then do the following:
        // if sndr version is not equal to rcvr version then reject deploy.
        // if sndr version is equal to rcvr version then continue on to the macro deploy session.

        odSock.setTimeout(fRcvTimeout);

        String whoIsMaster = null;

        whoIsMaster = odSock.readLongLine();
        odSock.setTimeout(0);

        rc = -1; // assume rejection, unless otherwise set

        if (whoIsMaster != null) {
            if (whoIsMaster.startsWith("master=sndr:")) {
                TDeploySvrEngine.log("Receiver is version slave");

                if (whoIsMaster.endsWith(":proceed")) {
                    rc = 0;
                } else {
                    TDeploySvrEngine
                            .log("***ERROR - Rcvr got reject from sender, sender reply: "
                                    + whoIsMaster);
                    rc = -1;
                }
            } else if (whoIsMaster.startsWith("master=rcvr:")) {
                TDeploySvrEngine.log("Receiver is version master");

                rc = (sndrVerStr.equals(rcvrVerStr)
                        || sndrVerStr.equals("5.0.1")) ? 0 : -1;

                if (rc == -1) {
                    TDeploySvrEngine.log("***ERROR - Receiver is rejecting sender -- version mismatch");
                }
            }
        }

        // Check to see that the receiver has a valid license for handling incoming deployments
        if (TDeploySvrEngine.getDisableOperations()) {
            TDeploySvrEngine.log("\n\n  **** ERROR ERROR ERROR  **** \n"
                    + "       RECEIVING DEPLOYMENTS NOT ALLOWED. \n"
                    + "       LICENSE HAS EXPIRED OR INVALID !!! \n"
                    + "       RECEIVER IS REJECTING SENDER. \n\n");
            rcvrVerStr += "[license-expired]";
            rc = -1; // must reject the sender
        }

        // Now check for return code after accepting connection from the sender and checking for
        // versioning issues
        // First check to see if reverse is on
        // If reverse is on, check the config file to see if the areas get found
        if (rc != -1) {

            boolean doReverse = false;
            String reverse = (String) attrs.get("REVERSE");

            if ((reverse != null) && reverse.equals("true")) {
                doReverse = true;
            } else {
                doReverse = false;
            }

            // checking logic for MultiTier Routed / fan-out case by parsing the config file
            boolean retCode = processMultiTierRouted(attrs);

            if (retCode == false) {
                rc = -1;
            }

            // Now we check for doReverse , as routed deployment can also make use of the same flag
            if (doReverse) {
                String configStr = "";
                String cfgStr = (String) attrs.get("REVERSECONFIGCONTENT");
                fRevHostName = "";
                String processedCfgStr = validateReverseConfig(cfgStr);

                if (processedCfgStr == null) {
                    rc = -1;
                } else {
                    attrs.put("REVERSECONFIGCONTENT", processedCfgStr);
                }

                boolean ret = isReverseAllowed(fRevHostName);

                if (!ret) {
                    rc = -1;
                }
            }

            // check file creation
            int tmpRc = checkLogFileCreation(attrs);

            if (tmpRc != 0) {
                rc = -1;
            }
        }

        // count this leg against the deployment leg limit
        int deployLegs = 1;
        boolean legCounted = false;

        if ((rc != -1) && TDeploySvrEngine.isDeployLegLimit()) {
            if (!TDeploySvrEngine.incrementDeployLeg(deployLegs)) {
                TDeploySvrEngine.log("***ERROR - Receiver exceeded maximum number of "
                        + "deployments legs ");
                rc = -1;
            } else {
                legCounted = true;
            }
        }

        if (TDeploySvrEngine.isDiskThreshold()) {
            TDeploySvrEngine.log("***ERROR - Receiver exceeded disk Threshold ");
            if (legCounted) {
                releaseDeployLeg(deployLegs);
                legCounted = false;
            }
            rc = -1;
        }

        if (rc != -1) {
            odSock.setTimeout(fRcvTimeout);
            rc = odSock.writeLongLine("ack:" + rcvrVerStr);
            odSock.setTimeout(0);

            if (rc < 0) {
                TDeploySvrEngine.log("***ERROR - Rcvr send ack got bad rc=" + rc);
                if (legCounted) {
                    releaseDeployLeg(deployLegs);
                }

                try {
                    odSock.close();
                } catch (IOException e1) {
                    TDeploySvrEngine.log("***ERROR - Rcvr scocket close error on send ack");
                }

                return -1;
            }

            TDeploySvrEngine.log("Rcvr sent ack, rc=" + rc);
            rc = 0;
        } else {
            odSock.setTimeout(fRcvTimeout);
            rc = odSock.writeLongLine("nack:" + rcvrVerStr);
            odSock.setTimeout(0);

            if (rc < 0) {
                TDeploySvrEngine.log("***ERROR - Rcvr send nack got bad rc=" + rc);

                try {
                    odSock.close();
                } catch (IOException e1) {
                    TDeploySvrEngine.log("***ERROR - Rcvr scocket close error on send nack");
                }

                return -1;
            }

            TDeploySvrEngine.log("Rcvr sent nack, rc=" + rc);
            rc = -1;
        }


        // the handshake succeeded, so start the receiver session with the negotiated versions
        if (rc != -1) {
            TFeatureManager featMgr = new TFeatureManager(sndrVerStr, rcvrVerStr);

            rc = startMacroDeployRxSession(attrs, odSock, featMgr);

            if (rc == -1) {
                if (legCounted) {
                    releaseDeployLeg(deployLegs);
                }
                String deploymentName = (String) attrs.get("DEPLOYNAME");
                String defName = (String) attrs.get("DEFNAME");

                TDeploySvrEngine.log("***ERROR - startMacroDeployRxSession returned rc=-1"
                        + " for deployment[" + deploymentName + "] " + "def[" + defName + "] "
                        + "receive session.");
                System.out.println("***ERROR - startMacroDeployRxSession returned rc=-1"
                        + " for deployment[" + deploymentName + "] " + "def[" + defName + "] "
                        + "receive session.");
            }
        }

        return rc;
    }

    /**
     * Starts a macro deploy receiver session.
     * 
     * @param deploymentAttrs
     * @param sock
     * @param featMgr
     * @return 0 - success, -1 - failure
     */
    private
            synchronized
            int startMacroDeployRxSession(Map deploymentAttrs, TOdSocket sock,
                    TFeatureManager featMgr) {
        String deploymentName = (String) deploymentAttrs.get("DEPLOYNAME");
        String defName = (String) deploymentAttrs.get("DEFNAME");
        String legID = (String) deploymentAttrs.get("LEGID");
        String deploymentSuffix = (String) deploymentAttrs.get("DEPLOYSUFFIX");

        if (deploymentSuffix != null) {
            deploymentName = (deploymentName + deploymentSuffix);
        }

        // roll over the server log if it has grown too big
        if (TLogUtil.serverLogRollover()) {
        }

        TRestrictDnrExecutionCfg restrictDnrCfg = fAgentCfg.getRestrictDnr();

        if ((restrictDnrCfg != null) && restrictDnrCfg.isRestrictDnr()) {
            fRestrictDnr = true;
        } else {
            fRestrictDnr = false;
        }

        // at this point we have the receiver version and the sender version all properly
        // negotiated -- now we can make the Rx Session
        TMacroDeployRx parentSession;

        TDeploySvrEngine.log("Doing receiver session setup for deployment" + "[" + deploymentName
                + " " + defName + " " + legID + "]. ");

        try {
            parentSession = new TMacroDeployRx(deploymentAttrs, this, fLegacyCfgFile, sock,
                    featMgr);
        } catch (TAgentException ae) {
            String sourceHost = (String) deploymentAttrs.get("SOURCEHOST");
            String sourceInst = (String) deploymentAttrs.get("SOURCEINSTANCE");
            String jobId = (String) deploymentAttrs.get("JOBID");
            String reverseFlag = (String) deploymentAttrs.get("REVERSE");

            TDeploySvrEngine
                    .log("***ERROR - " + ae.getDetails() + " "
                            + "Unable to set up deployment [" + deploymentName + "]\n"
                            + "           sourceHost=" + sourceHost + "\n"
                            + "           sourceInstance=" + sourceInst + "\n" + "           jobId="
                            + jobId + "\n" + "           defName=" + defName + "\n"
                            + "           legID=" + legID + "\n" + "           reverse="
                            + reverseFlag);

            return -1;
        }

        String errStr = null;

        if (parentSession == null) {
            errStr = "Receiver Macro deploy is null. ";
        } else if (!parentSession.isValid()) {
            errStr = "Receiver Macro deploy is invalid. ";
        }

        if (null != errStr) {
            String sourceHost = (String) deploymentAttrs.get("SOURCEHOST");
            String sourceInst = (String) deploymentAttrs.get("SOURCEINSTANCE");
            String jobId = (String) deploymentAttrs.get("JOBID");
            String reverseFlag = (String) deploymentAttrs.get("REVERSE");

            TDeploySvrEngine
                    .log("***ERROR - " + errStr + "Unable to set up deployment ["
                            + deploymentName + "]\n" + "           sourceHost=" + sourceHost
                            + "\n" + "           sourceInstance=" + sourceInst + "\n"
                            + "           jobId=" + jobId + "\n" + "           defName=" + defName
                            + "\n" + "           legID=" + legID + "\n" + "           reverse="
                            + reverseFlag);

            return -1;
        }

        Thread t = new Thread(parentSession);

        parentSession.setThread(t);

        try {
            t.start();
            TDeploySvrEngine.logln("Started receiver session for [" + t.getName() + " "
                    + deploymentName + " " + defName + " " + legID + "].");

            return 0;
        } catch (TAgentException ae) {
            return -1;
        }
    }

    /**
     * Starts a macro deploy proxy receiver session
     * 
     * @param sock
     * @return 0 - success, -1 - failure
     */
    private int startMacroDeployProxyRxSession(TOdSocket sock) {
        // roll over the server log if it has grown too big
        if (TLogUtil.serverLogRollover()) {
        }

        TDeploySvrEngine.logln("fLocalNode = " + fLocalNode);

        TMacroDeploy parentSession = new TMacroDeployProxyRx(this, fLocalNode, fLegacyCfgFile,
                sock);

        if (!parentSession.isValid()) {
            TDeploySvrEngine.logln("Receiver proxy Macro deploy is invalid.");
            return -1;
        }

        Thread t = new Thread(parentSession);

        try {
            t.start();

            TDeploySvrEngine.logln("Started receiver proxy session.");

            return 0;
        } catch (TAgentException ae) {
            return -1;
        }
    }

    private String validateReverseConfig(String cfgStr) {
        boolean failure = false;

        try {

            String areaStr = "area=";
            String fileListStr = "file_list=";
            String hostnameStr = "hostname=";
            String errMsg = null;

            // read the config content line by line
            StringReader sr = new StringReader(cfgStr);
            BufferedReader br = new BufferedReader(sr);
            String textline;

            for (textline = br.readLine(); textline != null; textline = br.readLine()) {
                textline = textline.trim();

                if (textline.startsWith(areaStr)) {
                    String srcArea = textline.substring(areaStr.length());

                    TDeploySvrEngine.logln("Area = " + srcArea);
                    // the named areas like IW_PREV, EDITION and IWSERVER
                    // are treated as if they exist.
                    if (srcArea.endsWith("EDITION") || srcArea.endsWith("IW_PREV")
                            || srcArea.startsWith("IWSERVER", 2)) { // 2 skips a drive prefix such as C:
                    } else {
                        File areaFile = new File(srcArea);

                        if (!areaFile.exists()) {
                            errMsg = "Area = " + areaFile + " not found.";
                            TDeploySvrEngine.logln("***ERROR - " + errMsg);
                            failure = true;
                        }
                    }
                } else if (textline.startsWith(fileListStr)) {
                    String fileList = textline.substring(fileListStr.length());
                    File fileListFile = new File(fileList);

                    if (!fileListFile.exists()) {
                        errMsg = "FileList " + fileList + " not found.";
                        TDeploySvrEngine.logln("***ERROR - " + errMsg);
                        failure = true;
                    }

                    try {
                        FileReader fr = new FileReader(fileList);
                        BufferedReader tr = new BufferedReader(fr);
                        String text;

                        for (text = tr.readLine(); text != null; text = tr.readLine()) {
                            String tmpStr = text.replace('\\', '/');

                            // case 'tmpStr' is ../ OR
                            // /../ within the path OR
                            // end of the line is /..
                            if (tmpStr.startsWith("../") //
                                    || (tmpStr.indexOf("/../") != -1) //
                                    || tmpStr.endsWith("/..")//
                            ) {
                                errMsg = "FileList " + fileList + " contains .. in " + text
                                        + " , which is not allowed in "
                                        + "the path for specifying the file";
                                TDeploySvrEngine.logln("***ERROR - " + errMsg);
                                failure = true;
                            }
                        }

                        fr.close();
                        tr.close();
                    } catch (IOException frErr) {
                        errMsg = "Failed reading the file list " + fileList;
                        TDeploySvrEngine.logln("***ERROR - " + errMsg);
                        failure = true;
                    }
                } else if (textline.startsWith(hostnameStr)) {
                    fRevHostName = textline.substring(hostnameStr.length());
                    TDeploySvrEngine.logln("Reverse Deployed initiated by " + fRevHostName);
                }
            }

            sr.close();
            br.close();
        } catch (IOException frErr) {
            TDeploySvrEngine.logln(" Failed reading the config file ");
            failure = true;
        }

        if (failure) {
            return null;
        } else {
            // need to pre-process the config file for ##down-rev-reverse##

            String processedCfgStr = processInternalConfigStr(cfgStr);

            return processedCfgStr;
        }
    }

    private String processInternalConfigStr(String cfgStr) {
        String processedCfgStr = null;
        PatternMatcher matcher = new Perl5Matcher();
        Pattern pattern = null;
        PatternCompiler compiler = new Perl5Compiler();
        int iterations = -1;
        int interps = 0;
        String sub = "";
        String regularExpression = "##down-rev-reverse##";

        try {
            pattern = compiler.compile(regularExpression);
        } catch (MalformedPatternException e) {
            System.err.println("Bad pattern.");
            System.err.println(e.getMessage());

            return ("## ERROR: Bad pattern\n" + cfgStr);
        }

        String result = Util.substitute(matcher, pattern, new Perl5Substitution(sub, interps),
                cfgStr, iterations);

        processedCfgStr = result;

        return processedCfgStr;
    }

    // If the host is in the list of allowed hosts, it is allowed to do reverse deploy
    private boolean isReverseAllowed(String host) {
        boolean isAllowed = false;

        TDeploySvrEngine.logln("Validating Host for Reverse Deploy " + host);

        String ipAddress = null;

        if (this.fAgentCfg != null) {
            TAllowedHostsCfg allowedHostsCfg = this.fAgentCfg.getAllowedHosts();

            if (allowedHostsCfg != null) {
                TListenerPropertiesCfg listenerCfg = fAgentCfg.getOdListenerProperties();

                TDeploySvrEngine.logln("Partner checking = "
                        + listenerCfg.isStrictPartnerChecking());
                TDeploySvrEngine.logln(" Ip Address = " + isIpAddress(host));
                if (!listenerCfg.isStrictPartnerChecking() && !isIpAddress(host)) {
                    // resolve the IP address of the reverse host
                    try {
                        InetAddress inetAddress = InetAddress.getByName(host);

                        ipAddress = inetAddress.getHostAddress();
                        TDeploySvrEngine.logln(" IP Address is " + ipAddress);
                    } catch (Exception e) {
                    } // do nothing, ip address remains null
                }

                Enumeration e = allowedHostsCfg.getEnumeration();

                while (e.hasMoreElements()) {
                    TNodeRestrictionCfg nodeCfg = (TNodeRestrictionCfg) e.nextElement();
                    String nodeHost = nodeCfg.getHostString();

                    if (host.equalsIgnoreCase(nodeHost)) {
                        TDeploySvrEngine.logln("Allowed Host checking successful");
                        isAllowed = true;

                        break;
                    } else if (!listenerCfg.isStrictPartnerChecking() && (ipAddress != null)) {
                        // check ip, since ipAddress already set from above
                        TDeploySvrEngine.logln("Checking IP address");
                        if (ipAddress.equalsIgnoreCase(nodeHost)) {
                            TDeploySvrEngine.logln("Allowed Host checking successful");
                            isAllowed = true;

                            break;
                        }
                    }
                }
            } // end if allowedHostsCfg != null
            else {
                isAllowed = false;
            }
        }

        if (isAllowed) {
            return true;
        } else {
            TDeploySvrEngine.logln("Allowed Host checking unsuccessful for " + host);

            return false;
        }
    }

    private static boolean hasParentSegment(String path) {
        String tmpStr = path.replace('\\', '/');

        return tmpStr.equals("..") || tmpStr.startsWith("../")
                || (tmpStr.indexOf("/../") != -1) || tmpStr.endsWith("/..");
    }

    private static void releaseDeployLeg(int deployLegs) {
        if (!TDeploySvrEngine.decrementDeployLeg(deployLegs)) {
            TDeploySvrEngine.log("Decrementing deployment leg failed. \n");
        }
    }

    private static boolean isIpAddress(String value) {
        value = value.trim();

        if (value.startsWith(".") || value.endsWith(".")) {
            return false;
        }

        // The tokenizer does not returns seperator token,
        // if we specify seperator string as field delimiter instead of single char.
        StringTokenizer tokenizer = new StringTokenizer(value, ".");

        if (tokenizer.countTokens() == 4) {
            while (tokenizer.hasMoreTokens()) {
                try {
                    int i = Integer.parseInt(tokenizer.nextToken());

                    if ((i < 0) || (i > 255)) {
                        return false;
                    }
                } catch (NumberFormatException nfe) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private boolean processMultiTierRouted(Map attrs) {
        boolean doTransaction = false;
        String legID = (String) attrs.get("LEGID");
        String deployName = (String) attrs.get("DEPLOYNAME");
        String def = (String) attrs.get("DEFNAME");
        // also get the deploysuffix
        String deploySuffix = (String) attrs.get("DEPLOYSUFFIX");

        if (deploySuffix != null) {
            deployName = (deployName + deploySuffix);
        }

        String name = deployName + "." + def + "." + legID;


        String transactional = (String) attrs.get("TRANSACTIONAL");

        if ((transactional != null) && transactional.equals("true")) {
            doTransaction = true;
        } else {
            doTransaction = false;
        }

        // next thing to check is if it is a routed multi-tier deployment
        String routedMultiTier = (String) attrs.get("ROUTEDMULTITIER");

        if ((routedMultiTier != null) && routedMultiTier.equals("true")) {
            fDoRoutedMultiTier = true;
        } else {
            fDoRoutedMultiTier = false;
        }


        if (fDoRoutedMultiTier) {
            if ((TDeploySvrEngine.fgOdLicense != null) && TDeploySvrEngine.fgOdLicense.isEasyLicense()) {
                TDeploySvrEngine.logBln("Easy deploy license does not allow Routed MultiTier "
                        + "deployment ");
                return false;
            }

            // routed multi-tier based on the ISTEAMSITE tag
            // and the ISPAYLOAD tag
            boolean serverNodeHost = true;

            fRouteName = (String) attrs.get("ROUTENAME");
            fRouteClass = (String) attrs.get("ROUTECLASS");

            String sourceHostName = (String) attrs.get("SOURCEHOSTNAME");
            String localHostName = "";
            String fileName = "";


            String routeTableStr = (String) attrs.get("ROUTETABLE");
            // then the vector for the recompute route table
            String reComputeRouteTableStr = (String) attrs.get("RECOMPUTEROUTETABLE");
            String routeCfgStr = (String) attrs.get("ROUTECFGSTR");
            String endNodeStr = (String) attrs.get("ENDNODES");

            // then the vector for the odnodeslist property
            String odNodesStr = (String) attrs.get("ODNODESLIST");

            String origDeployName = (String) attrs.get("ORIGDEPLOYNAME");

            // then the builtin vars
            String odBuiltInVars = (String) attrs.get("ODBUILTINVARS");


            // the fileContent also appears in the properties list
            String fileContent = (String) attrs.get("FILECONTENT");

            // variable for the serverNodeHost param
            // this is carried over from the sender to receiver attrs
            String isTeamSite = (String) attrs.get("ISTEAMSITE");
            String isPayLoad = (String) attrs.get("ISPAYLOAD");
            String useServerNodeHost = (String) attrs.get("USESERVERNODEHOST");

            if (useServerNodeHost != null) {
                if (useServerNodeHost.equals("true")) {
                    serverNodeHost = true;
                } else {
                    serverNodeHost = false;
                }
            } else {
                serverNodeHost = true;
            }

            if (((isTeamSite != null) && isTeamSite.equals("true"))
                    || ((isPayLoad != null) && isPayLoad.equals("true"))) {
                // either the manifest info stream format or event reporting must be on
                boolean isEventReport = false;
                boolean manifestSpecified = false;

                TDnrPropertiesCfg dnrPropertiesCfg = fAgentCfg.getDnrProperties();

                if ((dnrPropertiesCfg != null) && dnrPropertiesCfg.isInfoStreamFormatManifest()) {
                    manifestSpecified = true;
                }

                if (!manifestSpecified) {
                    isEventReport = TDeploySvrEngine.fgEventReportingEnabled;
                }

                if (!manifestSpecified && !isEventReport) {
                    TDeploySvrEngine
                            .log("08007", "Event report or new manifest format should be "
                                    + "turned on  for multiTier routed deployment ");

                    return false;
                }
            }


            if (((fileContent != null) && (fileContent.length() > 0)) || // if file needs to be
                                                                         // converted
                    ((isTeamSite != null) && isTeamSite.equals("true")) // if the file to be
                                                                        // converted is a teamsite
                                                                        // submit
                    ||

                    ((isPayLoad != null) && isPayLoad.equals("true"))) {
                // then construct a temp file and then convert the
                // file content to the temp file.
                File tmpfile = null;

                try {
                    tmpfile = File.createTempFile("iwov", "lst");
                } catch (IOException tmpFileEx) {
                    tmpfile = null;
                    TDeploySvrEngine.log("tmp file creation failed " + name);

                    return false;
                }

                fileName = tmpfile.getAbsolutePath();

                fTmpFileName = fileName;

                if ((fileContent != null) && (fileContent.length() > 0)) {
                    TOdFileUtil.convertStringToFile(fileContent, fileName);
                }
            }

            // now convert the string built in vars to a property and save
            if ((odBuiltInVars != null) && !(odBuiltInVars.equals(""))) {
                fOdBuiltInVars = TOdUtil.stringToProperties(odBuiltInVars);
            }

            // Next thing we do is to convert the endNodes string to a vector
            if ((endNodeStr != null) && !(endNodeStr.equals(""))) {
                fEndNodes = TOdUtil.propertiesStringToVector(endNodeStr, "\n");
            }

            // First the route table, we convert it to a vector
            if ((routeTableStr != null) && !(routeTableStr.equals(""))) {
                // we will be changing one type of info to another so first define a route vector
                // before
                // we start conversion from the string content
                fRouteTable = new Vector();

                Vector vecObj = TOdUtil.propertiesStringToVector(routeTableStr, "\n");
                String val1 = "", val2 = "";

                for (int i = 0; i < vecObj.size(); i++) {
                    String item = (String) vecObj.get(i);

                    val1 = "";
                    val2 = "";

                    int idx = item.indexOf(";");

                    if (idx > 0) {
                        val1 = item.substring(0, idx);
                        val2 = item.substring(idx + 1);
                    }

                    TNodeInfo nodeInfo = new TNodeInfo(val1, val2);

                    fRouteTable.add(nodeInfo);
                }


                TDeploySvrEngine.log("Printing the Route Table ");

                for (int i = 0; i < fRouteTable.size(); i++) {
                    TNodeInfo nodeInfo = (TNodeInfo) fRouteTable.get(i);

                    TDeploySvrEngine.log("From Node = " + nodeInfo.getFromNode());
                    TDeploySvrEngine.log("To Node = " + nodeInfo.getToNode());
                }
            }

            // Now we do the ODNodelist based in a properties string
            if ((odNodesStr != null) && !(odNodesStr.equals(""))) {
                fOdNodesList = TOdUtil.stringToProperties(odNodesStr);
            }

            // Next the recompute route table , we convert it to a vector
            if ((reComputeRouteTableStr != null) && !(reComputeRouteTableStr.equals(""))) {
                // we will be changing one type of info to another so first define a route vector
                // before
                // we start conversion from the string content
                fReComputeRouteTable = new Vector();

                Vector vecObj = TOdUtil.propertiesStringToVector(reComputeRouteTableStr, "\n");
                String val1 = "", val2 = "";

                for (int i = 0; i < vecObj.size(); i++) {
                    String item = (String) vecObj.get(i);

                    val1 = "";
                    val2 = "";

                    int idx = item.indexOf(";");

                    if (idx > 0) {
                        val1 = item.substring(0, idx);
                        val2 = item.substring(idx + 1);
                    }

                    TNodeInfo nodeInfo = new TNodeInfo(val1, val2);

                    fReComputeRouteTable.add(nodeInfo);
                }


                TDeploySvrEngine.log("Printing the ReCompute Route Table ");

                for (int i = 0; i < fReComputeRouteTable.size(); i++) {
                    TNodeInfo nodeInfo = (TNodeInfo) fReComputeRouteTable.get(i);

                    TDeploySvrEngine.log("ReCompute: From Node = " + nodeInfo.getFromNode());
                    TDeploySvrEngine.log("ReCompute: To Node = " + nodeInfo.getToNode());
                }
            }
            // Determine the child nodes of the node legID


            HashMap nodeMap = new HashMap();

            // now determine if this node is an end node (default is false)
            boolean resolveEndNode = false;
            boolean isChildrenInEndNode = false;
            TNodeTraversal nodeTraversal = new TNodeTraversal(fRouteTable);
            Vector children = nodeTraversal.getChildrens(legID.toLowerCase());

            // Now get targetdir for the childs of this node
            TDeploySvrEngine.log("Receiver: Printing Successor Node  for = "
                    + legID.toLowerCase());

            for (int i = 0; i < children.size(); i++) {
                String nodeName = (String) children.get(i);
                String targetArea = (String) fOdNodesList.get(nodeName);

                TDeploySvrEngine.log("Receiver: Successor Node = " + nodeName
                        + " target Area is " + targetArea);
                nodeMap.put(nodeName, targetArea);

                // check for node in endnodes vector
                for (int j = 0; j < fEndNodes.size(); j++) {
                    String endNode = (String) fEndNodes.get(j);

                    if (nodeName.equals(endNode)) {
                        TDeploySvrEngine.log(nodeName + " is in EndNode Vector");
                        isChildrenInEndNode = true;
                        break;
                    }
                }
            }

            // without children, this node is resolved only if it is one of the end nodes
            if (children.size() == 0) {
                for (int i = 0; i < fEndNodes.size(); i++) {
                    String nodeElement = (String) fEndNodes.get(i);

                    TDeploySvrEngine.log(legID.toLowerCase() + " Receiver: End  Node = "
                            + nodeElement);

                    if ((nodeElement != null) && nodeElement.equals(legID.toLowerCase())) {
                        resolveEndNode = true;
                    }

                    TDeploySvrEngine.log("resolveEndNode for " + legID.toLowerCase() + " is "
                            + resolveEndNode);
                }
            }


            // if we have reached the desired node 'endNodeList' stop
            // else it is a routed multi-tier environment
            // and more deployments need to be requested
            String sourceTargetArea = (String) fOdNodesList.get(legID.toLowerCase());

            if (resolveEndNode) {
                TDeploySvrEngine.log(" End Node reached for routed deployment");
            } else {
                // if the deployment is Transactional then we want further DnR to be Transactional
                // set the MULTITIER flag to true in the attrs string.
                if (doTransaction) {
                    TDeploySvrEngine.log("Setting MultiTier to  true");
                    attrs.remove("MULTITIER");
                    attrs.put("MULTITIER", "true");
                }

                // if the node is an intermediate node without children, then regenerate the
                // route table from this node using the recompute table and build the nodemap
                if (!resolveEndNode && (children.size() == 0)) {
                    TDeploySvrEngine.log("Node ( " + legID.toLowerCase()
                            + ") is a not the end node ");
                    TDeploySvrEngine.log("Reconstructing the route Table");

                    // rebuild the end nodes and update them in the attrs
                    fEndNodes.removeAllElements();

                    for (int i = 0; i < fReComputeRouteTable.size(); i++) {
                        TNodeInfo nodeInfo = (TNodeInfo) fReComputeRouteTable.get(i);

                        if (legID.equalsIgnoreCase(nodeInfo.getFromNode())) {
                            String tmpNode = nodeInfo.getToNode();


                            fEndNodes.add(tmpNode);
                            TDeploySvrEngine.log("Adding endNode " + tmpNode);
                        }
                    }

                    // now update endNode string
                    String endStr = TOdUtil.vecToPropertiesString(fEndNodes);

                    attrs.remove("ENDNODES");
                    attrs.put("ENDNODES", endStr);

                    TDeploySvrEngine.log("Constructing route Table from Node = "
                            + legID.toLowerCase());

                    TMultiTierRoutedDeployRx routeObj = new TMultiTierRoutedDeployRx(fEndNodes,
                            fRouteName, fRouteClass, legID.toLowerCase(), fOdBuiltInVars);

                    if (!routeObj.isValid()) {
                        TDeploySvrEngine
                                .log("***ERROR - Invalid Routes for Routed Deploy " + name);
                        return false;
                    }

                    // need to change the content of the recompute table and the route table with
                    // the new one as constructed by the rcvr
                    Vector newRouteTable = routeObj.getRouteTable();
                    Vector routeVector = new Vector();
                    String val1, val2, fieldSep;

                    TDeploySvrEngine
                            .log("Printing reconstructed route Table from Node ="
                                    + legID.toLowerCase());

                    for (int i = 0; i < newRouteTable.size(); i++) {
                        TNodeInfo nodeInfo = (TNodeInfo) newRouteTable.get(i);

                        TDeploySvrEngine.log("From Node = " + nodeInfo.getFromNode());
                        TDeploySvrEngine.log("To Node = " + nodeInfo.getToNode());

                        // now add to the vector
                        val1 = nodeInfo.getFromNode();
                        val2 = nodeInfo.getToNode();
                        fieldSep = ";";

                        String str = val1 + fieldSep + val2;

                        routeVector.add(str);
                    }

                    // put the new route table int routeTableStr
                    String routeStr = TOdUtil.vecToPropertiesString(routeVector);

                    attrs.remove("ROUTETABLE");
                    attrs.put("ROUTETABLE", routeStr);

                    // Next the recompute route table , we convert it to a vector
                    Vector reComputeRouteTable = routeObj.getReComputeRouteTable();
                    Vector reComputeRouteVector = new Vector();

                    fieldSep = ";";

                    for (int i = 0; i < reComputeRouteTable.size(); i++) {
                        TNodeInfo nodeInfo = (TNodeInfo) reComputeRouteTable.get(i);

                        // now add to the vector
                        val1 = nodeInfo.getFromNode();
                        val2 = nodeInfo.getToNode();

                        String str = val1 + fieldSep + val2;

                        reComputeRouteVector.add(str);
                    }

                    // put the new reComputeRouteTable int reComputeRouteTableString
                    String reComputeRouteTableString = TOdUtil
                            .vecToPropertiesString(reComputeRouteVector);

                    attrs.remove("RECOMPUTEROUTETABLE");
                    attrs.put("RECOMPUTEROUTETABLE", reComputeRouteTableString);

                    fOdNodesList = routeObj.getOdNodesList();

                    String nodesListStr = "";

                    nodesListStr = TOdUtil.propertiesToString(fOdNodesList);
                    attrs.remove("ODNODESLIST");
                    attrs.put("ODNODESLIST", nodesListStr);

                    // now get the child nodes of the new route
                    TNodeTraversal nodeTrav = new TNodeTraversal(newRouteTable);

                    children = nodeTrav.getChildrens(legID.toLowerCase());

                    TDeploySvrEngine.log("Receiver: Printing Successor Node  for = "
                            + legID.toLowerCase());

                    for (int i = 0; i < children.size(); i++) {

                        String nodeName = (String) children.get(i);
                        String targetArea = (String) fOdNodesList.get(nodeName);

                        TDeploySvrEngine.log("Receiver: Successor Node = " + nodeName
                                + " target Area is " + targetArea);
                        nodeMap.put(nodeName, targetArea);


                        // check for node in endnodes vector
                        for (int j = 0; j < fEndNodes.size(); j++) {
                            String endNode = (String) fEndNodes.get(j);

                            if (nodeName.equals(endNode)) {
                                isChildrenInEndNode = true;
                                break;
                            }
                        }
                    }
                }


                // it is a routed multi-tier environment
                // and more deployments need to be requested with the following param
                // jobFile ( the file was transmitted so we must create a jober blob)
                // config ( generated from the intermediate server)
                // sourceTargetArea ( this is the target area of the source of the new deployment)
                // at this server, from where the routed deployments will take place
                localHostName = "";

                TAgentConfiguration svrCfg = null;
                TLocalNodeCfg localNode = null;

                if (TDeploySvrEngine.instance() != null) {

                    svrCfg = TDeploySvrEngine.instance().getSvrCfg();

                    if (svrCfg != null) {
                        localNode = svrCfg.getLocalNode();
                    }

                    if (localNode != null) {
                        localHostName = localNode.getHostName();

                        if (localHostName == null) {
                            localHostName = "";
                        }
                    }
                }

                String routedNextDeployment = origDeployName + "_" + legID;

                if (hasParentSegment(routedNextDeployment)) {
                    TDeploySvrEngine.log("***ERROR - Invalid routed deployment name "
                            + routedNextDeployment);
                    return false;
                }
                String confdir = TDeploySvrEngine.getOdRoutedConfDir();

                try {
                    File confDirPath = new File(confdir);

                    if (!confDirPath.exists()) {
                        confDirPath.mkdirs();
                    }
                } catch (Exception ex) {
                    TDeploySvrEngine.log("Failed creating conf subdirectories.\n Error: "
                            + ex.getMessage());

                    return false;
                }

                String genDeployCfg = confdir + File.separator + routedNextDeployment + ".xml";

                try {
                    FileWriter fw = new FileWriter(genDeployCfg);
                    BufferedWriter bw = new BufferedWriter(fw);

                    bw.write(routeCfgStr, 0, routeCfgStr.length());
                    bw.close();
                    fw.close();
                } catch (IOException frErr) {
                    TDeploySvrEngine.log("Failed writing to the config  file");

                }

                // a receiver-only license cannot forward routed deployments
                if ((TDeploySvrEngine.fgOdLicense != null) && TDeploySvrEngine.fgOdLicense.isReceiverLicense()) {
                    TDeploySvrEngine.logBln("Receiver does not allow Routed MultiTier "
                            + "deployment ");
                    return false;
                }

                boolean genRes = TGenRoutedDeployCfg.genRoutedDeployCfg(genDeployCfg,
                        genDeployCfg,
                        localHostName,
                        nodeMap,
                        sourceTargetArea,
                        isChildrenInEndNode,
                        fileName,
                        serverNodeHost);

                if (genRes == false) {
                    TDeploySvrEngine
                            .log("08006", "Generation of config  file for next Tier failed ");
                    return false;
                } else {
                    TDeploySvrEngine.log("Successful generation of config  file for next Tier");
                }

                // the next deployment uses the generated configuration
                routedNextDeployment = TDeploySvrEngine.getOdRoutedConfDirName() + File.separator
                        + routedNextDeployment;

                TDeploySvrEngine.log("Next deployment for " + legID + " is "
                        + routedNextDeployment);

                attrs.put("NEXTDEPLOY", routedNextDeployment);

                if (isChildrenInEndNode) {
                    attrs.put("ISENDNODE", "yes");
                } else {
                    attrs.put("ISENDNODE", "no");
                }
            } // end else of if (resolveEndNode)
        } // end of doRoutedMultiTier

        return true;
    } // end of processMultiTier


    /**
     * @return the temp file name used for routed deployments
     */
    public String getRoutedTmpFileName() {
        return fTmpFileName;
    }


    /**
     * Returns a string containing the properties. These are not the complete properties, just a
     * subset of the info we want
     * 
     * @param props
     * @return a string containing the properties
     */
    public static String propertiesToTruncatedString(Properties props) {
        // removing filecontent and config strings to avoid huge attr strings
        // that gum up the logging otherwise
        Properties tmpProps = new Properties();

        tmpProps = props;

        // delete file content
        tmpProps.remove("FILECONTENT");
        // remove the generated deploy config
        tmpProps.remove("GENDEPLOYCFG");
        // remove the routeTableCfg
        tmpProps.remove("ROUTECFGSTR");

        // now make a log conversion
        ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream();

        try {
            tmpProps.store(byteArrOut, "session properties");
        } catch (IOException e) {
            return null;
        }

        String attrStr = new String(byteArrOut.toByteArray());

        return attrStr;
    }


    /**
     * Convenience function to determine if the deploy attrs specified are for a remote action
     * request.
     * 
     * @param attrs
     * @return true if a remote action is requested
     */
    public boolean isRemoteActionRequest(Properties attrs) {
        boolean ret = false;

        try {
            String type = (String) attrs.get("REMOTEACTION");

            if ((type != null) && (type.length() != 0)) {
                ret = true;
                TDeploySvrEngine.logln("RemoteAction [" + type
                        + "] request will start remote action now...");
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public int respondToPingRequest(TOdSocket odSock, int timeout) {
        try {
            // now start the remote action session
            TMacroRemoteActionRx macroRemoteAction = new TMacroRemoteActionRx(this, odSock,
                    timeout);
            Thread t = new Thread(macroRemoteAction);

            t.start();
            TDeploySvrEngine.logln("Started RemoteAction session.");

            return -1;
        } catch (Exception e) {
            TDeploySvrEngine.logln("Exception in the remote action invocation");
            TDeploySvrEngine.logln(TLogUtil.stackTrace(e));
            return 0;
        }
    }
}
