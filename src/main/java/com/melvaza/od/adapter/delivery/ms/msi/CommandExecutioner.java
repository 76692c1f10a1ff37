/*
 * Runs one delivery command as a separate process on its own thread, with the ms/bin directory
 * under the OpenDeploy home as the working directory. Two StreamGobbler threads copy stderr
 * (prefixed "ERROR: ") and stdout into one shared StringLogBuffer. Once the process and both
 * gobblers finish, the combined output is logged and the error flag is passed to the adapter. The
 * adapter reference must be set before start() for the adapter to receive the result.
 */
package com.melvaza.od.adapter.delivery.ms.msi;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Runs the iwodmsi.wsf command line delivering one MSI package to one
 * winhost, in its own thread, and reports whether it failed to the adapter.
 */
class CommandExecutioner extends Thread {
    private String cmd;
    private String userDefinedName;
    private String pkgName;
    private String odHome;
    private Logger logger;
    private IWODMSIDeliveryAdapter adapter;

    public CommandExecutioner(String cmd, String userDefinedName, String pkgName, String odHome, Logger logger) {
        this.cmd = cmd;
        this.userDefinedName = userDefinedName;
        this.pkgName = pkgName;
        this.odHome = odHome;
        this.logger = logger;
    }

    public void setIWODMSIDeliveryAdapterReference(IWODMSIDeliveryAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        // Starts as true so that an exception before the process completes is reported as failure.
        boolean hasError = true;
        StringLogBuffer output = new StringLogBuffer();
        try {
            File binDir = new File(odHome + File.separator + "adapters" + File.separator + "delivery"
                                   + File.separator + "ms" + File.separator + "bin");
            Process proc = Runtime.getRuntime().exec(cmd, null, binDir);
            StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), output, "ERROR: ");
            StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), output, "");
            errorGobbler.start();
            outputGobbler.start();
            int exitVal = proc.waitFor();
            // Joining both readers after waitFor ensures their streams are fully drained into the
            // buffer, and their error flags are final, before either is read.
            errorGobbler.join();
            outputGobbler.join();
            // Failure means a nonzero exit code or an error reported by either reader.
            hasError = (exitVal != 0 || errorGobbler.isError() || outputGobbler.isError());
        } catch (Exception exP) {
            // The exception text goes into the same buffer, so it shows up in the delivery log
            // below.
            output.writeLogtoBuffer(exP.getLocalizedMessage());
        }
        logger.info("Delivery of \"" + pkgName + "\" to \"" + userDefinedName + "\":"
                    + StringLogBuffer.sysLineSeparator + output.getLogBufferString());
        if (hasError) {
            logger.error("Delivery of " + pkgName + " failed for " + userDefinedName);
        }
        if (adapter != null) {
            adapter.setExecutionReturnStatus(Boolean.valueOf(hasError));
        }
    }
}
