/*
 * Imports a portal configuration by running an Ant script described in the adapter config.
 * deploy() gets the substituted config, and processConfig parses it with XMLBeans, validates it
 * against its schema, and copies the propagation and delivery settings into fields. deploy then
 * checks those fields, passes them to a TOdAntScript and runs it, and cleanUp clears the working
 * directory according to deleteWorkingDir using the recursive deleteDir. The logger field is
 * opened at the start of deploy and rollback and its appender is closed before every return, so
 * processConfig and cleanUp may only run inside deploy, after the logger is set.
 */
package com.melvaza.od.adapter.delivery.beaportalserver;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdAntScript;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.od.adapter.wlportalserver.DeliveryType;
import com.melvaza.od.adapter.wlportalserver.PropagationType;
import com.melvaza.od.adapter.wlportalserver.WlPortalServerDocument;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

public class IWODBEAPortalDeliveryAdapter extends IWODDeliveryAdapter {
    private String scriptFile;

    private String javaHome;

    private String antHome;

    private String libDir;

    private String workingDir;

    /**
     * Read by cleanUp, where "never" and "always" match case-sensitively and "successOnly" matches
     * in any case; any other value skips the working directory cleanup but still removes the
     * "combine_" entries.
     */
    private String deleteWorkingDir;

    private Logger logger;

    /**
     * Built anew on each deploy call from the validated fields.
     */
    private TOdAntScript script;

    /**
     * Only logs that rollback is unsupported; returning false tells the caller nothing was rolled
     * back.
     */
    public boolean rollback() {
        logger = AdapterLoggerFactory.getLogger(getClass().getName(),
                fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName,
                "wlportaldelivery");
        logger.info("**** Rolling Back Called***** ");
        logger
                .warn("This adapter does not have the rollback capability");
        AdapterLoggerFactory.closeAppender(logger);
        return false;
    }

    public boolean deploy() {
        // Fetched before the logger exists; a null result means the config is absent or invalid
        // and ends deploy with false.
        InputSource cfgWithSubst = getCfgSubst();
        logger = AdapterLoggerFactory.getLogger(getClass().getName(),
                fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName,
                "wlportaldelivery");
        logger.info("logFilepath is " + fLogDirPath);
        // Any exception from parsing, validation or a missing element ends deploy with false, with
        // the message at error level and the stack trace at debug level.
        try {
            if (cfgWithSubst == null) {
                logger
                        .error("Adapter config file is not provided or is invalid.");
                AdapterLoggerFactory.closeAppender(logger);
                return false;
            } else {
                processConfig(cfgWithSubst);
            }
        } catch (Exception exp) {
            logger.error(exp.getMessage());
            logger.debug("Exception stacktrace: "
                    + TLogUtil.stackTrace(exp));
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        }
        // Checks run in this order, and the first failure logs, closes the appender and returns
        // false; only a missing libDir is a warning, and its value is still passed to the script
        // as is.
        if ((javaHome == null) || javaHome.equals("")) {
            logger
                    .error("Java Home for JDK 1.5 is not specified in the adapter config file");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } else if ((antHome == null) || antHome.equals("")) {
            logger
                    .error("Apache ant home is not specified in the adapter config file");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } else if ((scriptFile == null) || scriptFile.equals("")) {
            logger
                    .error("The propagation ant script to export portal configuration is not specified in the adapter config file");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } else if (!new File(scriptFile).exists()) {
            logger
                    .error("The script file for portal import specified in the adapter config file does not exist.");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } else if ((workingDir == null) || workingDir.equals("")) {
            logger
                    .error("The working directory for portal import is not specified in the adapter config file.");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } else if (!new File(workingDir).exists()) {
            logger
                    .error("The working directory for portal import specified in the adapter config file does not exist.");
            logger
                    .error("Ensure that this working directory is same as the following :");
            logger.error("1.one specified in the portal import script.");
            logger
                    .error("2.the OD deployment target directory where the source inventory would be deployed to.");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } else if ((libDir == null) || libDir.equals("")) {
            logger
                    .warn("The propagation jars dir is not specified in the adapter config file.");
            logger
                    .warn("These jars can be set in the classpath by the propagation ant scripts also.");
        }
        script = new TOdAntScript();
        script.setJavaHome(javaHome);
        script.setAntHome(antHome);
        script.setLibDir(libDir);
        script.setWorkingDir(workingDir);
        script.setScriptFile(scriptFile);
        script.setLogger(logger);
        logger.info("Start importing  portal configuration : ");
        // This result becomes deploy's return value, whatever cleanup does afterwards.
        boolean result = script.execute();
        if (!result) {
            logger
                    .error("There have been errors encountered during the execution of the script.");
        } else {
            logger
                    .info("There propagation script is executed successfully without any errors or exceptions.");
            logger
                    .info("Thus portal configurations are successfully imported to the destination environment.");
        }
        // The script result is passed on so that "successOnly" can decide; a cleanup exception is
        // logged but does not change the value returned.
        try {
            cleanUp(result);
        } catch (Exception exp) {
            logger.error("Caught exception: " + exp.getMessage());
            logger.debug("Exception stacktrace: "
                    + TLogUtil.stackTrace(exp));
            AdapterLoggerFactory.closeAppender(logger);
            return result;
        }
        AdapterLoggerFactory.closeAppender(logger);
        return result;
    }

    /**
     * Validation errors go into errorList through the error listener, and only the first one is
     * thrown, with its message and the XML text at its cursor. The trim() calls need every element
     * to be present: a missing value throws NullPointerException, which deploy handles like any
     * other failure.
     */
    private void processConfig(InputSource cfgWithSubst) throws Exception {
        Reader reader = cfgWithSubst.getCharacterStream();
        WlPortalServerDocument wlportaldoc = WlPortalServerDocument.Factory
                .parse(reader);
        XmlOptions validateOptions = new XmlOptions();
        ArrayList errorList = new ArrayList();
        validateOptions.setErrorListener(errorList);
        boolean isValid = wlportaldoc.validate(validateOptions);
        if (!isValid) {
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = (XmlError) errorList.get(i);
                String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR
                        + "Location of invalid XML: "
                        + error.getCursorLocation().xmlText()
                        + TOdUtil.LINE_SEPARATOR;
                // throw on the first validation error
                throw new Exception("***ERROR - " + errorMsg);
            }
        }
        WlPortalServerDocument.WlPortalServer wlportalserverType = wlportaldoc
                .getWlPortalServer();
        PropagationType propagationType = wlportalserverType.getPropagation();
        javaHome = propagationType.getJavaHome().trim();
        antHome = propagationType.getAntHome().trim();
        libDir = propagationType.getPropagationJarsDir().trim();
        DeliveryType deliveryType = propagationType.getDelivery();
        // Checked explicitly so that a missing delivery element gives a clear message instead of a
        // NullPointerException.
        if (deliveryType == null) {
            String errorMsg = "Delivery element in adapter config is missing. It is required for delivery adapter.";
            throw new Exception("***ERROR - " + errorMsg);
        }
        scriptFile = deliveryType.getScriptFile().trim();
        workingDir = deliveryType.getWorkingDir().trim();
        deleteWorkingDir = deliveryType.getDeleteWorkingDir().trim();
        logger.info("Printing out configurations read from adapter config : ");
        logger.info("JAVA HOME is: " + javaHome);
        logger.info("ANT HOME is: " + antHome);
        logger.info("PROPAGATION LIB DIR is: " + libDir);
        logger.info("SCRIPT FILE is: " + scriptFile);
        logger.info("PORTAL IMPORT WORKING DIR is: " + workingDir);
        logger
                .info("DELETE OPTION FOR WORKING DIR is: "
                        + deleteWorkingDir);
    }

    /**
     * Depends on deploy having checked that workingDir exists. A failed deletion is logged for
     * that entry but never stops the loop or raises an error.
     */
    private void cleanUp(boolean result) throws Exception {
        File workingDirFile = new File(workingDir);
        String[] children = workingDirFile.list();
        boolean success = true;
        // cleaning up the temporary directory used for preprocess purpose
        logger.info("Cleaning temporary files...");
        for (int i = 0; i < children.length; i++) {
            // Entries named with the "combine_" prefix are always removed first, whatever
            // deleteWorkingDir says; with "never", a directory holding combine_x and portal.xml
            // keeps only portal.xml.
            if (children[i].startsWith("combine_")) {
                success = deleteDir(new File(workingDirFile, children[i]));
                if (!success) {
                    logger.error("Could not delete directory or file named "
                            + children[i]);
                }
            }
        }
        // Each branch that keeps the working directory returns early and skips the "Cleaning
        // done." message.
        if (deleteWorkingDir.equals("never")) {
            logger
                    .info("Not Cleaning working directory as deleteWorkingDir value is: "
                            + deleteWorkingDir);
            return;
        } else if (deleteWorkingDir.equalsIgnoreCase("successOnly")
                && !result) {
            logger
                    .info("Not Cleaning working directory as there is a failure and deleteWorkingDir value is: "
                            + deleteWorkingDir);
            return;
        } else if ((deleteWorkingDir.equalsIgnoreCase("successOnly") && result)
                || deleteWorkingDir.equals("always")) {
            logger.info("Cleaning working directory...");
            // Listed again because the "combine_" entries removed above are gone.
            children = workingDirFile.list();
            for (int i = 0; i < children.length; i++) {
                success = deleteDir(new File(workingDirFile, children[i]));
                if (!success) {
                    logger
                            .error("Could not delete directory or file named "
                                    + children[i]);
                }
            }
        }
        logger.info("Cleaning done.");
    }

    /**
     * Deletes depth-first so that each directory is empty before its own delete call. It stops at
     * the first child that cannot be removed and returns false, leaving the remaining siblings. A
     * plain file goes straight to File.delete, whose result is returned.
     */
    private boolean deleteDir(File dir) throws Exception {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }
}
