package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.wlappserver.WLAppServerType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Weblogic AppServer Command base class.
 *  
 */
abstract class WLCommandBase
{
    
    /**
     * Main class of the deployer. Arguments before it go to the JVM (classpath, SSL), arguments
     * after it go to the deployer.
     */
    protected static String kWLDeployer            = "weblogic.Deployer";
    protected static String kClassPath             = "-classpath";
    protected static String kDeployCmd             = "-deploy";
    protected static String kRedeployCmd           = "-redeploy";
    protected static String kUndeployCmd           = "-undeploy";
    protected static String kSource                = "-source";
    
    
    protected String fJavaHome = null;
    protected String fWeblogicJar = null;
    protected String fCmdName = null;
    
    protected WLSSLOption fSSLOption = null;
    protected WLConnectionOption fConnectionOption = null;
    protected WLUserCredentialOption fUserCredentialOption = null;
    protected WLCommonOption fCommonOption = null;
    protected WLCommandOptionBase fCommandOption = null;
    
    /**
     * Appended last, in the order added; stays null until the first non-blank add.
     */
    protected ArrayList fSourceFiles = null;
    
    
    /**
     * Constructor
     *
     * @param appServerType the WLAppServerType corresponding to the WebLogic 
     *                     AppServer configuration file that the user provided
     *                     to the WebLogic Adapter
     * @throws AdapterException Exception occured.
     */
    public WLCommandBase(WLAppServerType appServerType) throws AdapterException
    {
        // Both settings are required and must resolve to an existing path, otherwise construction
        // throws. Command name and options are left to subclasses.
        setJavaHome(appServerType.getJavaHome());
        setWeblogicJar(appServerType.getWeblogicJar());
        
        if (appServerType.isSetSsl())
            fSSLOption = new WLSSLOption(appServerType.getSsl());
        
        if (appServerType.isSetConnection())
            fConnectionOption = new WLConnectionOption(appServerType.getConnection());
        
        if (appServerType.isSetUserCredentials())
            fUserCredentialOption = new WLUserCredentialOption(appServerType.getUserCredentials());
        
        if (appServerType.isSetCommon())
            fCommonOption = new WLCommonOption(appServerType.getCommon());
    }
    
    /**
     * Set java home.
     * 
     * @param javaHome the full path of the Java home directory. This entry is required.
     * @throws AdapterException Exception occured.
     */
    protected void setJavaHome(String javaHome) throws AdapterException
    {
        if (javaHome == null || (javaHome = javaHome.trim()).length() == 0)
        {
            throw new AdapterException("javaHome attribute is not specified.");
        }
        
        // The resolved path is the one checked, stored and shown in the error.
        javaHome = TOdFileUtil.resolveFilePath(javaHome);
        if (!TOdFileUtil.checkPath(javaHome)) {
            throw new AdapterException("Invalid value for javaHome=" + javaHome);
        }
        
        fJavaHome = javaHome;
    }
    
    /**
     * Set the full path (including the file name) to the WebLogic Server 
     * weblogic.jar file (system property). This entry is required.
     * 
     * @param weblogicJar jar 
     * @throws AdapterException Exception occured.
     */
    protected void setWeblogicJar(String weblogicJar) throws AdapterException
    {
        if (weblogicJar == null || (weblogicJar = weblogicJar.trim()).length() == 0)
        {
            throw new AdapterException("weblogicJar attribute is not specified.");
        }
        
        weblogicJar = TOdFileUtil.resolveFilePath(weblogicJar);
        if (!TOdFileUtil.checkPath(weblogicJar)) {
            throw new AdapterException("Invalid value for weblogicJar=" + weblogicJar);
        }
        
        fWeblogicJar = weblogicJar;
    }    
    
    /**
     * Add a source file.
     * 
     * @param sourceFile source file
     */
    protected void addSourceFile(String sourceFile)
    {
        // Null or blank entries are dropped, so adding only blanks leaves hasSourceFile() false.
        if (sourceFile == null || (sourceFile = sourceFile.trim()).length() == 0)
            return;
        
        if (fSourceFiles == null)
            fSourceFiles = new ArrayList();
        
        fSourceFiles.add(sourceFile);
    } 
    
    /**
     * Get java home.
     * 
     * @return java home
     */
    protected String getJavaHome()
    {
        return fJavaHome;
    }

    /**
     * Get the command name.
     * 
     * @return command name
     */
    protected String getCmdName()
    {
        return fCmdName;
    }    

    /**
     * Get the command option.
     * 
     * @return command option object that contains all command options
     */
    protected WLCommandOptionBase getCommandOption()
    {
        return fCommandOption;
    }
    
    /**
     * Has source file specified by the commond config.
     * 
     * @return true if has source file; otherwise return false
     */
    protected boolean hasSourceFile()
    {
        if (fSourceFiles != null && fSourceFiles.size() != 0)
            return true;
        else
            return false;
    }
    
    
    /**
     * Constructs the command line string.
     * 
     * @return TOdCommandLine object that represents the command line.
     * @throws AdapterException Exception occured.
     */
    protected TOdCommandLine buildCmdLine()
    throws AdapterException
    {
        return buildCmdLine(false);
    }
    
    /**
     * Constructs the command line string.
     * 
     * @param forLog true for logging
     * @return TOdCommandLine object that represents the command line.
     * @throws AdapterException Exception occured.
     */
    protected TOdCommandLine buildCmdLine(boolean forLog)
    throws AdapterException
    {
        // forLog only reaches the credential option, so the logged line and the executed line
        // differ only there.
        TOdCommandLine commandLine = new TOdCommandLine();
        
        // E.g. javaHome "/usr/java" gives "/usr/java/bin/java -classpath <weblogicJar> [ssl]
        // weblogic.Deployer [-adminurl ...] [credentials] <command> [options] [sources]".
        commandLine.setExecutable(fJavaHome + File.separator + "bin" + 
                 File.separator + "java");
        commandLine.addArgument(kClassPath);
        commandLine.addArgument(fWeblogicJar);

        if (fSSLOption != null)
            fSSLOption.addToCommandLine(commandLine);
        
        commandLine.addArgument(kWLDeployer);
        
        if (fConnectionOption != null)
            fConnectionOption.addToCommandLine(commandLine);
        
        if (fUserCredentialOption != null)
            fUserCredentialOption.addToCommandLine(commandLine, forLog);
        
        commandLine.addArgument(fCmdName);

        if (fCommandOption != null)
            fCommandOption.addToCommandLine(commandLine);
        
        if (fCommonOption != null)
            fCommonOption.addToCommandLine(commandLine);
        
        if (fSourceFiles != null && fSourceFiles.size() != 0)
        {
            // Add the "-source" option for a non-exploded redeploy.
            if (kRedeployCmd.equals(fCmdName) && fCommandOption != null && 
                !fCommandOption.getExplodedFormat())
                commandLine.addArgument(kSource);
            
            // Each source is a separate argument, in insertion order.
            for (int i=0; i<fSourceFiles.size(); i++)
            {
                commandLine.addArgument((String)fSourceFiles.get(i));
            }
        }
        
        return commandLine;
    }
    
    /**
     * Run the Weblogic AppServer command.
     * @param logger logger
     * @throws AdapterException Exception occured.
     * @throws IOException I/O problem.
     */
    protected void run(Logger logger)
    throws AdapterException, IOException
    {
        // The executed line is built with forLog false; a second line built with forLog true is
        // the one written to the log.
        TOdCommandLine commandLine = buildCmdLine();
        
        logger.info("Execute WebLogic AppServer '" + fCmdName + "' command: ");
        logger.info(buildCmdLine(true).toString());

        // Output is buffered in memory so it can serve as the error text when the executor gives
        // none.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        TOdStreamHandler streamHandler = new TOdStreamHandler(out, err);
        streamHandler.setLogger(logger);
        TOdExecute exe = new TOdExecute(streamHandler);
        exe.setCommandline(commandLine.getCommandline());
        
        int result = exe.execute();
        logger.info("Command line return code : " + result);

        // Error text preference: the executor's message, then stdout followed by stderr, then the
        // return code.
        if (exe.isFailure()) 
        {
            String errorMsg = exe.getErrorMsg();
            if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0)
            {
                errorMsg = out.toString();
                errorMsg += err.toString();
                if (errorMsg == null || (errorMsg = errorMsg.trim()).length() == 0)
                    errorMsg = "Failed executing command. Return code: " + result;
            }

            throw new AdapterException("***ERROR - " + errorMsg);
        }
    }
}
