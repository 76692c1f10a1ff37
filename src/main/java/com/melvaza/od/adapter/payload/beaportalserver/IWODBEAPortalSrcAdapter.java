/*
 * Produces a payload by running an external Ant export script. getFileList takes logging and home
 * settings from the engine's map, then has processConfig load and validate an XML adapter config.
 * After checking each required setting, it runs the script through TOdAntScript and returns an
 * iterator holding the one inventory zip that the script writes into the working directory.
 * processConfig fills the instance fields that getFileList checks right after it, so it must run
 * first. Validation failures are raised as TRetrievalUtilException, which must be unchecked
 * because getFileList declares none, and a finally block closes the logger's appender whether the
 * call returns or throws.
 */
package com.melvaza.od.adapter.payload.beaportalserver;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdAntScript;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.od.adapter.wlportalserver.PayloadType;
import com.melvaza.od.adapter.wlportalserver.PropagationType;
import com.melvaza.od.adapter.wlportalserver.WlPortalServerDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;

public class IWODBEAPortalSrcAdapter implements IWODFileRetrieval
{
    /**
     * Set by processConfig from the config file and read back by getFileList; as instance state,
     * values from one call remain until the next call overwrites them.
     */
    private String  scriptFile;
    private String  javaHome;
    private String  antHome;
    private String  libDir;
    private String  workingDir;
    private String  inventoryFile;

    private Logger  logger;

    /**
     * Built anew for every getFileList call, only after all checks pass.
     */
    private TOdAntScript script;

    /**
     * Reports the adapter as always usable; no setting is checked here.
     */
    public boolean isAvailable()
    {
        return true;
    }

    /**
     * Runs the portal export script and returns the exported inventory file
     * as the payload.
     * <p>
     * 
     * @param area
     *            payload directory specified in the deployment wizard.
     * @param xmlString
     *            the adapter config file
     * @param parameter
     *            a value which has no use any longer.
     * @param isQuery
     *            must be false; a TRetrievalUtilException is thrown otherwise.
     * @return Iterator holding the absolute path of the inventory file; throws
     *         <code>TRetrievalUtilException</code> when errors are encountered.
     */
    public Iterator getFileList(String area, String xmlString, String parameter, boolean isQuery, Map adapterMap)
    {
        try
        {
            // Checked before the logger is created, since every other lookup below reads from this
            // map.
            if (adapterMap == null)
                throw new TRetrievalUtilException("***ERROR - OD Engine did not set any properties for the adapter");

            String legName = (String) adapterMap.get(KEY_UNIQUE_LEG_NAME);
            String logDir = (String) adapterMap.get(KEY_LOG_DIR);
            // The logger is per call and tied to the unique leg name and log directory supplied in
            // the engine's map.
            logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), (String) adapterMap
                    .get(KEY_LOG_LEVEL), (String) adapterMap
                    .get(KEY_LOG_LAYOUT_PATTERN), logDir, legName, "wlportalpayload");

            // Only non-query calls are supported; isQuery true is logged and rejected.
            if (isQuery)
            {
                logger.error("Query format used");
                throw new TRetrievalUtilException("***ERROR - Should not be in query format.");
            }

            String odHome = (String) adapterMap.get(KEY_OD_HOME);
            if (odHome == null)
            {
                logger.error("ODHome is null");
                throw new TRetrievalUtilException("***ERROR - Invalid odHome system property.");
            }
            // odHome must contain the literal directory name searched for here, matched with case;
            // a path lacking it is rejected as invalid.
            int index = odHome.indexOf("OpenDeployNG");
            if (index == -1)
            {
                logger.error("Invalid odHome system property");
                throw new TRetrievalUtilException("***ERROR - Invalid odHome system property.");
            }

            // xmlString is a path to the config file, not XML text: processConfig opens it with
            // new File.
            if (xmlString == null)
            {
                logger.error("Invalid adapter config");
                throw new TRetrievalUtilException("***ERROR - Adapter config file is not provided or is invalid.");
            }
            // Must run before the checks below, which read the fields this call fills.
            processConfig(xmlString);

            if (javaHome == null || javaHome.equals(""))
                throw new TRetrievalUtilException(
                        "***ERROR - Java Home for JDK 1.5 is not specified in the adapter config file");

            if (antHome == null || antHome.equals(""))
                throw new TRetrievalUtilException(
                        "***ERROR - Apache ant home is not specified in the adapter config file");

            if (scriptFile == null || scriptFile.equals(""))
                throw new TRetrievalUtilException(
                        "***ERROR - The propagation ant script to export portal configuration is not specified in the adapter config file");

            // A missing script file fails here, before any Ant run starts.
            if (!(new File(scriptFile)).exists())
                throw new TRetrievalUtilException(
                        "***ERROR - The script file for portal export specified in the adapter config file does not exist.");

            // The jars directory is the only optional setting: an empty value only logs warnings
            // and is still passed to the script.
            if (libDir == null || libDir.equals(""))
            {
                logger.warn("The propagation jars dir is not specified in the adapter config file.");
                logger.warn("These jars can be set in the classpath by the propagation ant scripts also.");
            }

            if (workingDir == null || workingDir.equals(""))
                throw new TRetrievalUtilException(
                        "***ERROR - The working directory for portal export is not specified in the adapter config file");

            // The working directory must already exist; nothing here creates it.
            if (!(new File(workingDir)).exists())
                throw new TRetrievalUtilException(
                        "***ERROR - The working directory for portal export specified in the adapter config file does not exist.\n"
                                + "Please create it and ensure that this working directory is same as the following :\n"
                                + " 1.one specified in the portal export script.\n"
                                + " 2.the payload area specified in the deployment config.");

            if (inventoryFile == null || inventoryFile.equals(""))
                throw new TRetrievalUtilException(
                        "***ERROR - The inventory file name for the exported inventory is not specified in the adapter config file");

            // The extension test ignores case, so "Portal.ZIP" passes, while "inventory" with no
            // extension fails.
            if (!inventoryFile.toLowerCase().endsWith(".zip"))
                throw new TRetrievalUtilException(
                        "***ERROR - A valid inventory file name with .zip extension is not specified in the adapter config file");

            // The name must be relative to the working directory: "/tmp/inv.zip" is rejected and
            // "inv.zip" accepted.
            if (new File(inventoryFile).isAbsolute())
                throw new TRetrievalUtilException(
                        "***ERROR - The absolute inventory filename is specified in the adapter config."
                                + "Please specify only the filename and not the absolute file path.");

            // Resolves the inventory under the working directory, so workingDir "/data/export"
            // with "inv.zip" gives parent "/data/export".
            File absInventoryFile = new File(workingDir, inventoryFile);
            String inventoryParentDirName = absInventoryFile.getParent();
            String absInventoryFileName = absInventoryFile.getAbsolutePath();

            // The parent must equal the trimmed payload area with or without one trailing
            // separator, so area "/data/export/" matches, but a name like "sub/inv.zip" gives
            // parent "/data/export/sub" and fails.
            if (!(inventoryParentDirName.equals(area.trim()) || (inventoryParentDirName + File.separator).equals(area
                    .trim())))
                throw new TRetrievalUtilException(
                        "***ERROR - The working directory specified in the adapter config file is not equal to the payload area "
                                + "specified in the deployment config.");

            // set parameters for the ant script
            script = new TOdAntScript();
            // All settings are copied into the script runner; libDir may be empty here.
            script.setJavaHome(javaHome);
            script.setAntHome(antHome);
            script.setLibDir(libDir);
            script.setWorkingDir(workingDir);
            script.setScriptFile(scriptFile);
            script.setLogger(logger);

            // run the export script
            logger.info("Start exporting  portal configuration : ");
            // A false result means the script reported errors, and the inventory check below is
            // not reached.
            boolean result = script.execute();
            if (!result)
                throw new TRetrievalUtilException(
                        "***ERROR - There have been errors encountered during the execution of the script.");

            Vector vec = new Vector();
            // Checked after the script runs, because the script is expected to write the zip into
            // the working directory.
            if (!absInventoryFile.exists())
                throw new TRetrievalUtilException(
                        "***ERROR - The specified inventory file in the adapter config file does not exist."
                                + "Check if the downloaded inventory file is same as the one specified in the adapter config file."
                                + "The adapter assumes that the inventory will be downloaded directly to the working directory specified."
                                + "Check the ant script file if the inventory is downloaded to the same working directory specified in the adapter config file.");

            logger.info("Adding to the payload filelist, the source inventory :" + absInventoryFileName);
            // The payload is exactly this one absolute path.
            vec.add(absInventoryFileName);

            return (vec.iterator());
        }
        catch (TRetrievalUtilException retrievalExp)
        {
            // Logged through the leg's logger and rethrown unchanged; other runtime exceptions
            // bypass this handler but still reach the finally block.
            logger.error(retrievalExp.getMessage());
            throw retrievalExp;
        }
        finally
        {
            // Runs on both return and throw, so each call releases the appender opened above.
            AdapterLoggerFactory.closeAppender(logger);
        }
    }

    /**
     * Parses the config file at the given path, validates it through XmlBeans and copies the
     * propagation and payload values into the fields; any exception is rethrown as
     * TRetrievalUtilException.
     */
    private void processConfig(String xmlStr) throws TRetrievalUtilException
    {
        logger.info("Reading the adapter config file.");
        try
        {
            // parse the xml
            WlPortalServerDocument wlportaldoc = WlPortalServerDocument.Factory.parse(new File(xmlStr));

            // validate the xml file
            XmlOptions validateOptions = new XmlOptions();
            // XmlBeans adds each validation error to this list through the error listener option
            // set below.
            ArrayList errorList = new ArrayList();
            validateOptions.setErrorListener(errorList);
            boolean isValid = wlportaldoc.validate(validateOptions);
            if (!isValid)
            {
                // The loop throws on its first entry, so only the first validation error is
                // reported.
                for (int i = 0; i < errorList.size(); i++)
                {
                    XmlError error = (XmlError) errorList.get(i);
                    String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR + "Location of invalid XML: "
                            + error.getCursorLocation().xmlText() + TOdUtil.LINE_SEPARATOR;
                    // Thrown inside the try, this is caught by the catch below and wrapped again,
                    // so the final message carries the error prefix twice.
                    throw new TRetrievalUtilException("***ERROR - " + errorMsg);
                }
            }

            // get the document object
            WlPortalServerDocument.WlPortalServer wlportalserverType = wlportaldoc.getWlPortalServer();

            // read the propagation element
            PropagationType propagationType = wlportalserverType.getPropagation();
            // trim is applied directly, so if a getter returns null, the NullPointerException is
            // turned into a TRetrievalUtilException by the catch below.
            javaHome = propagationType.getJavaHome().trim();
            antHome = propagationType.getAntHome().trim();
            libDir = propagationType.getPropagationJarsDir().trim();

            // read the payload element
            PayloadType payloadType = propagationType.getPayload();
            // The payload element is required; its absence is raised as a plain Exception and
            // converted by the catch below.
            if (payloadType == null)
            {
                String errorMsg = "Payload element in adapter config is missing. It is required for payload adapter.";
                throw new Exception("***ERROR - " + errorMsg);
            }

            // getFileList checks these three values for emptiness, existence and format after this
            // method returns.
            inventoryFile = payloadType.getInventoryFile().trim();
            scriptFile = payloadType.getScriptFile().trim();
            workingDir = payloadType.getWorkingDir().trim();

            // print these out
            logger.info("Printing out configurations read from adapter config : ");
            logger.info("JAVA HOME is: " + javaHome);
            logger.info("ANT HOME is: " + antHome);
            logger.info("PROPAGATION LIB DIR is: " + libDir);
            logger.info("PORTAL EXPORT WORKING DIR is: " + workingDir);
            logger.info("INVENTORY FILE is: " + inventoryFile);
            logger.info("SCRIPT FILE is: " + scriptFile);
        }
        catch (Exception exp)
        {
            // Only the message is logged at error level; the full stack trace goes to debug level
            // before the rethrow.
            logger.error("Caught Exception: " + exp.getMessage());
            logger.debug("Exception stacktrace: " + TLogUtil.stackTrace(exp));
            throw new TRetrievalUtilException("***ERROR - " + exp.getMessage());
        }
    }

}
