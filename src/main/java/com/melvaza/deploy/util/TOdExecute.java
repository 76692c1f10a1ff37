package com.melvaza.deploy.util;

import java.io.File;
import java.io.IOException;

/**
 * Utility class used to run exec calls.
 */	
public class TOdExecute {

    // object representing an invalid exit code for the process
    public static final int kINVALID = Integer.MAX_VALUE;

    // Command line
    private String[] fCmdl = null;

    // Environment
    private String[] fEnv = null;

    // Working directory
    private File fWorkingDir = null;

    // Exit status of the process, kINVALID until known
    private int fExitValue = Integer.MAX_VALUE;

    // Stream handler
    private TOdStreamHandler fStreamsHandler = null;

    /**
     * Set only through setError and read under this object's lock. Once it is true, the polling
     * loop in execute kills a still-running process.
     */
    private boolean fErrorDetected = false;

    // Error message set by setError
    private String fErrorMsg = null;

    /**
     * With a null handler, the child's input, output and error streams are never attached or read.
     */
    public TOdExecute(TOdStreamHandler streams) {
        fStreamsHandler = streams;
    }

    /**
     * Synchronized with the check in execute's polling loop, so a call from another thread stops
     * the running process within about 100 ms.
     */
    public void setError(String errorMsg) {
        synchronized (this) {
            fErrorMsg = errorMsg;
            fErrorDetected = true;
        }
    }

    public String getErrorMsg() {
        synchronized (this) {
            return fErrorMsg;
        }
    }

    public String[] getCommandline() {
        return fCmdl;
    }

    public void setCommandline(String[] commandline) {
        fCmdl = commandline;
    }

    public void setEnvironment(String[] env) {
        fEnv = env;
    }

    /**
     * Appends one entry to a copy of the array. For example, {"A=1"} plus "B=2" gives
     * {"A=1","B=2"}. Once the array is non-null, the child gets only these variables instead of
     * inheriting this JVM's.
     */
    public void setEnvironment(String env) {
        if (env == null) {
            return;
        }
        env = env.trim();
        if (env.length() == 0) {
            return;
        }
        if (fEnv == null) {
            fEnv = new String[0];
        }
        String[] newEnv = new String[fEnv.length + 1];
        for (int i = 0; i < fEnv.length; i++) {
            newEnv[i] = fEnv[i];
        }
        newEnv[fEnv.length] = env;
        fEnv = newEnv;
    }

    public void setWorkingDir(File workingDir) {
        fWorkingDir = workingDir;
    }

    /**
     * Runs a process with the command line and waits for it to terminate,
     * killing it if an error has been reported.
     * 
     * @return The return code from the process.
     */
    public int execute() throws IOException {
        // Polls exitValue every 100 ms instead of calling waitFor, so an error reported meanwhile
        // can end the process.
        final Process process = exec(getCommandline(), fEnv, fWorkingDir);

        if (fStreamsHandler != null) {
            fStreamsHandler.setProcessInputStream(process.getOutputStream());
            fStreamsHandler.setProcessOutputStream(process.getInputStream());
            fStreamsHandler.setProcessErrorStream(process.getErrorStream());
            fStreamsHandler.start();
        }

        try {
            while (true) {
                try {
                    // try to get the exit code, this will raise an IllegalThreadStateException if process is still running
                    fExitValue = process.exitValue();
                    break;
                } catch (IllegalThreadStateException itse) {
                    // Process is still running; wait a little before checking again
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                    }
                    // If there is an error and the process is still running, kill it
                    synchronized (this) {
                        if (!fErrorDetected) {
                            continue;
                        }
                        // fExitValue is not updated after destroy, so execute returns the value it
                        // already held, which is kINVALID on a first run.
                        process.destroy();
                        break;
                    }
                }
            }

            if (fStreamsHandler != null) {
                // stop the stream handler
                fStreamsHandler.stop();
            }

            // Wait for the stream handler to finish copying. Just in case it does not finish
            // itself, sleep in a loop
            while (fStreamsHandler != null && !fStreamsHandler.isDone()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    continue;
                }
            }

            return fExitValue;
        } finally {
            // Runs on every exit path, including exceptions from the polling and waiting loops.
            closeStreams(process);
            process.destroy();
        }
    }

    public int getExitValue() {
        return fExitValue;
    }

    /**
     * A killed process counts as failed, through either kINVALID or the error flag.
     */
    public boolean isFailure() {
        return fExitValue != 0 || fErrorDetected;
    }

    /**
     * Close all streams.
     */
    public void closeStreams(Process process) {
        if (fStreamsHandler != null) {
            fStreamsHandler.closeStream();
        }

        if (process == null) {
            return;
        }

        try {
            if (process.getInputStream() != null) {
                process.getInputStream().close();
            }
        } catch (Exception ex) {
        }
        try {
            if (process.getOutputStream() != null) {
                process.getOutputStream().close();
            }
        } catch (Exception ex) {
        }
        try {
            if (process.getErrorStream() != null) {
                process.getErrorStream().close();
            }
        } catch (Exception ex) {
        }
    }

    public Process exec(String[] cmd, String[] env) throws IOException {

        return Runtime.getRuntime().exec(cmd, env);

    }

    /**
     * A null working directory makes the child start in this process's current directory.
     */
    public Process exec(String[] cmd, String[] env, File workingDir)
            throws IOException {

        if (workingDir == null) {
            return Runtime.getRuntime().exec(cmd, env);
        } else {
            return Runtime.getRuntime().exec(cmd, env, workingDir);
        }

    }

    public Process exec() throws IOException {
        if (fWorkingDir == null) {
            return Runtime.getRuntime().exec(getCommandline(), fEnv);
        } else {
            return Runtime.getRuntime().exec(getCommandline(), fEnv, fWorkingDir);
        }
    }
}
