/*
 * Builds and runs a java process that invokes weblogic.Deployer with the options held in this
 * object's fields. Callers fill the fields through the setters and then call deploy(). deploy()
 * builds the command line twice: once with the password masked for the info log, and once with the
 * real value for execution. Process output is captured through TOdStreamHandler into byte buffers,
 * and TOdExecute's failure flag decides the boolean result. Exceptions do not escape deploy();
 * they are logged and turned into false.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdStreamHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Runs weblogic.Deployer for the WebLogic 8.1 configuration
 * (WLAppServerAdapter81), in the same way as WLCommandBase does.
 */
class WLDeployHelper
{
    /**
     * These are the option names passed to weblogic.Deployer; kWLDeployer is the main class name
     * that goes right after the classpath.
     */
    protected static final String kWLDeployer      = "weblogic.Deployer";
    protected static final String kClassPath       = "-classpath";
    protected static final String kAdminURL        = "-adminurl";
    protected static final String kUserName        = "-username";
    protected static final String kPassword        = "-password";
    protected static final String kUserConfigFile  = "-userconfigfile";
    protected static final String kUserKeyFile     = "-userkeyfile";
    protected static final String kName            = "-name";
    protected static final String kTargets         = "-targets";
    protected static final String kStage           = "-stage";
    protected static final String kNoStage         = "-nostage";
    protected static final String kAltappdd        = "-altappdd";
    protected static final String kAltwlsappdd     = "-altwlsappdd";
    protected static final String kUpload          = "-upload";
    protected static final String kSource          = "-source";

    private String fOdHome;
    private Logger fLogger;
    private String fWLJar;
    private String fUser;
    private String fPassword;
    private String fUserConfigFile;
    private String fUserKeyFile;
    private String fAdminUrl;
    private String fAction;
    private String fName;
    private String fTargets;
    private String fAltappdd;
    private String fAltwlsappdd;
    private String fSourceInfo;
    private String fTargetInfo;
    private String fExplodedTargetDir;
    /**
     * Holds file arguments that are appended after all options, in the order they were added.
     */
    private ArrayList fFileList = new ArrayList();
    private boolean fStage = false;
    private boolean fNoStage = false;
    private boolean fSourceAccessibility = false;

    public WLDeployHelper(String odHome, Logger logger)
    {
        fOdHome = odHome;
        fLogger = logger;
    }

    public void setWLJar(String wlJar)                     { fWLJar = wlJar; }
    public void setUser(String user)                       { fUser = user; }
    public void setPassword(String password)               { fPassword = password; }
    public void setUserConfigFile(String userConfigFile)   { fUserConfigFile = userConfigFile; }
    public void setUserKeyFile(String userKeyFile)         { fUserKeyFile = userKeyFile; }
    public void setAdminUrl(String adminUrl)               { fAdminUrl = adminUrl; }
    public void setAction(String action)                   { fAction = action; }
    public void setName(String name)                       { fName = name; }
    public void setTargets(String targets)                 { fTargets = targets; }
    public void setAltappdd(String altappdd)               { fAltappdd = altappdd; }
    public void setAltwlsappdd(String altwlsappdd)         { fAltwlsappdd = altwlsappdd; }
    public void setSourceInfo(String sourceInfo)           { fSourceInfo = sourceInfo; }
    public void setTargetInfo(String targetInfo)           { fTargetInfo = targetInfo; }
    /**
     * Each call appends one more file argument rather than replacing the list, and this class
     * never clears it.
     */
    public void setFileList(String file)                   { fFileList.add(file); }
    public void setExplodedTargetDir(String dir)           { fExplodedTargetDir = dir; }
    public void setStage(boolean stage)                    { fStage = stage; }
    public void setNoStage(boolean noStage)                { fNoStage = noStage; }
    public void setSourceAccessibility(boolean accessible) { fSourceAccessibility = accessible; }

    /**
     * Builds the arguments in a fixed order: the running JRE's java, the classpath and main class,
     * connection and credential options, the action flag, targets and staging, alternate
     * descriptors, the source, and last the file list. With forLog true, a non-null password is
     * replaced by asterisks.
     */
    private TOdCommandLine buildCmdLine(boolean forLog)
    {
        TOdCommandLine commandLine = new TOdCommandLine();
        // Uses the java binary of the JRE running this code, not one found on the PATH.
        commandLine.setExecutable(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        commandLine.addArgument(kClassPath);
        commandLine.addArgument(fWLJar);
        commandLine.addArgument(kWLDeployer);
        addOption(commandLine, kAdminURL, fAdminUrl);
        addOption(commandLine, kUserName, fUser);
        // A null password stays null in both modes, so addOption drops the -password pair either
        // way.
        addOption(commandLine, kPassword, (forLog && fPassword != null) ? "********" : fPassword);
        addOption(commandLine, kUserConfigFile, fUserConfigFile);
        addOption(commandLine, kUserKeyFile, fUserKeyFile);
        // fAction must be set before this runs; for example, "Deploy" becomes "-deploy". A null
        // action throws NullPointerException, which deploy() catches and reports as failure.
        commandLine.addArgument("-" + fAction.toLowerCase());
        addOption(commandLine, kName, fName);
        addOption(commandLine, kTargets, fTargets);
        if (fStage)
            commandLine.addArgument(kStage);
        if (fNoStage)
            commandLine.addArgument(kNoStage);
        addOption(commandLine, kAltappdd, fAltappdd);
        addOption(commandLine, kAltwlsappdd, fAltwlsappdd);
        // Only one source is used, in priority order: exploded dir, then source info, then target
        // info, and only the last also adds -upload. For example, with sourceInfo "/a", targetInfo
        // "/b" and no exploded dir, the line gets "-source /a" and no -upload.
        if (fExplodedTargetDir != null)
            addOption(commandLine, kSource, fExplodedTargetDir);
        else if (fSourceInfo != null)
            addOption(commandLine, kSource, fSourceInfo);
        else if (fTargetInfo != null)
        {
            commandLine.addArgument(kUpload);
            addOption(commandLine, kSource, fTargetInfo);
        }
        for (int i = 0; i < fFileList.size(); i++)
            commandLine.addArgument((String) fFileList.get(i));
        return commandLine;
    }

    /**
     * Adds the pair only when the value has non-blank text, and passes the value trimmed. For
     * example, "  admin " gives "-username admin", while "" or "   " adds nothing, not even the
     * option name.
     */
    private void addOption(TOdCommandLine commandLine, String option, String value)
    {
        if (value == null || value.trim().length() == 0)
            return;
        commandLine.addArgument(option);
        commandLine.addArgument(value.trim());
    }

    /**
     * Runs weblogic.Deployer.
     * 
     * @return true if the command succeeded
     */
    public boolean deploy()
    {
        try
        {
            // The logged line is the masked build; the line actually executed is built separately
            // below with the real password.
            fLogger.info("Execute WebLogic AppServer '" + fAction + "' command: ");
            fLogger.info(buildCmdLine(true).toString());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Output goes to in-memory buffers, which feed the error message when the executor
            // gives none.
            TOdStreamHandler streamHandler = new TOdStreamHandler(out, err);
            streamHandler.setLogger(fLogger);
            TOdExecute exe = new TOdExecute(streamHandler);
            exe.setCommandline(buildCmdLine(false).getCommandline());
            // The return code is only logged; success is decided by isFailure().
            int result = exe.execute();
            fLogger.info("Command line return code : " + result);
            if (exe.isFailure())
            {
                // Prefers the executor's own error message, and otherwise uses stdout text
                // followed by stderr text.
                fLogger.error("***ERROR - " + (exe.getErrorMsg() != null ? exe.getErrorMsg() : out.toString() + err.toString()));
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            // Any exception, including one thrown while building the command line, ends as a false
            // result.
            fLogger.error(e);
            fLogger.debug("Caught exception in processing WebLogic AppServer adapter", e);
            return false;
        }
    }
}
