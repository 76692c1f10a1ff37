/*
 * Runs an Ant build script in a separate Java process that starts the Ant launcher, and reports
 * whether the run succeeded. The setters, including setLogger, must be called before execute,
 * since every path writes to the logger field. execute builds the argument array with createCmd,
 * then hands it to executeCmd. executeCmd starts two StreamGobbler threads that copy the child's
 * stdout and stderr into the log while it waits for the process to exit. The run counts as failed
 * if the exit code is nonzero or if either gobbler flagged an error.
 */
package com.melvaza.deploy.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class TOdAntScript {

    /**
     * Reads one process stream line by line on its own thread and logs each line with the type as
     * a prefix. Both streams are drained this way so that the child does not block on a full pipe
     * buffer.
     */
    protected class StreamGobbler extends Thread {
        InputStream is;

        String type;

        /**
         * Set when any line arrives on the "ERROR" stream, when a line contains "EXCEPTION" or
         * "ERROR" in any case, or when reading throws. It is never cleared once set.
         */
        boolean isErrorFlg;

        StreamGobbler(InputStream is, String type) {
            this.is = is;
            this.type = type;
            this.isErrorFlg = false;
        }

        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;

                boolean fg = false;
                if (type.equals("ERROR")) {
                    fg = true;
                }

                while ((line = br.readLine()) != null) {
                    // Example: an OUTPUT line "Error in target deploy" uppercases to contain
                    // "ERROR", so the whole run is reported as failed even if Ant exits with 0.
                    if (fg || line.toUpperCase().indexOf("EXCEPTION") != -1 || line.toUpperCase().indexOf("ERROR") != -1) { 
                        if(!isErrorFlg)
                            isErrorFlg = true;
                    }
                    logger.info(type + ">" + line);
                }

            } catch (IOException ioe) {
                isErrorFlg=true;
                logger.error(ioe);
                logger.debug("Exception stacktrace: " + TLogUtil.stackTrace(ioe));
            }
        }

        public boolean isError() {
            return isErrorFlg;
        }
    }

    // Ant properties used to locate Java and ANT.
    private String scriptFile; 
    private String javaHome;
    private String antHome;
    private String libDir;
    private String workingDir;

    /**
     * Platform separator used to build the paths to the java executable and to ant-launcher.jar.
     */
    protected String fs = System.getProperty("file.separator"); 
    /**
     * logger instance for this class
     */
    protected Logger logger;

    protected static final String antLauncherJarName = "ant-launcher.jar";
    protected static final String antLauncherClass = "org.apache.tools.ant.launch.Launcher";

    public boolean execute(  ) {

        String[] cmd = createCmd();
        if(cmd == null)
            return false;

        boolean result = executeCmd(cmd);

        return result;

    }

    private String[] createCmd() {
        try {
            ArrayList argList = new ArrayList();

            // javaHome and antHome are joined without checks, so both must be set before execute;
            // string concatenation turns a null into the text "null".
            String javaExe = javaHome + fs + "bin" + fs + "java";
            String antLauncherJar = antHome + fs + "lib" + fs + antLauncherJarName;

            argList.add(javaExe);
            argList.add("-cp");
            argList.add(antLauncherJar);
            argList.add("-Dant.home=" + antHome);
            argList.add(antLauncherClass);

            // The -lib option is added only for a non-empty libDir. For example, libDir "/opt/lib"
            // adds "-lib", "/opt/lib" just before "-f" and the script file.
            if (libDir != null && !libDir.equals("")) {
                argList.add("-lib");
                argList.add(libDir);
            }

            argList.add("-f");
            argList.add(scriptFile);


            int size = argList.size();
            String[] cmdLine = (String[]) argList.toArray(new String[size]);

            return cmdLine;

        } catch (Exception exp) {	            
            logger.error(exp);
            logger.debug("Exception stacktrace: " + TLogUtil.stackTrace(exp));
            return null;
        }
    }

    protected boolean executeCmd(String[] cmd) {

        try {
            StringBuffer commandLineToLog = new StringBuffer();
            buildCommandLineToLog(commandLineToLog, cmd);

            logger.info("Executing Command : " + commandLineToLog.toString());
            logger.info("Executing Command with working directory as : "+workingDir); 
            // workingDir must be set, because new File(null) throws NullPointerException, which
            // the generic catch turns into false.
            File workingDirFile=new File(workingDir); 
            Process runningProc = Runtime.getRuntime().exec(cmd,null,workingDirFile);

            StreamGobbler errorGobbler = new StreamGobbler(runningProc.getErrorStream(), "ERROR");

            StreamGobbler outputGobbler = new StreamGobbler(runningProc.getInputStream(), "OUTPUT");

            // Both gobblers start right after exec and before waitFor, so output is consumed while
            // the child runs.
            errorGobbler.start();
            outputGobbler.start();

            int exitVal = runningProc.waitFor();
            // Joining both threads makes sure every line has been logged and the error flags are
            // final before they are read below.
            errorGobbler.join();
            outputGobbler.join();
            if (outputGobbler.isError() || exitVal != 0 || errorGobbler.isError()) { 
                logger.error(" **** native process FAILED ****");
                return false;
            } 
            logger.info(" **** native process SUCCEEDED **** ");            
            return true;
        } catch (IOException exp) {
            logger.error(exp);
            logger.debug("Exception stacktrace: " + TLogUtil.stackTrace(exp));
            return false;
        } catch (InterruptedException exp) {
            logger.error(exp);
            logger.debug("Exception stacktrace: " + TLogUtil.stackTrace(exp));
            return false;
        } catch (Exception exp) {
            logger.error(exp);
            logger.debug("Exception stacktrace: " + TLogUtil.stackTrace(exp));
            return false;
        }
    }

    /**
     * Appends each argument followed by a space, with no quoting, so the result is only suitable
     * for the log message.
     */
    protected void buildCommandLineToLog(StringBuffer commandLine,
            String[] arguments) throws Exception {

        for (int i = 0; i < arguments.length; i++) {
            commandLine.append(arguments[i] + " ");
        }
    }

    public void setJavaHome(String javaHome) {
        this.javaHome = javaHome;
    }

    public void setAntHome(String antHome) {
        this.antHome = antHome;
    }

    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }
    public void setScriptFile(String scriptFile) {
        this.scriptFile = scriptFile;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }
}
