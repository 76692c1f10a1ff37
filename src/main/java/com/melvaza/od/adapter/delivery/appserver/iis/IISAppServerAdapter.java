package com.melvaza.od.adapter.delivery.appserver.iis;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * IISAppServerAdapter.java extends the IWODDeliveryAdapter and
 * implements the deploy method.
 * Main entry point of IIS Delivery Adapter
 * 
 * <code>
 * 
 * public boolean deploy()
 *   {
 *      Get list of manifest items
 *      Iterate through all the manifest items and get the fApplicationRoot.
 *      Create the IISAppServerConfig object and invoke the processConfig method.
 * 
 *      return status;
 *   }
 * </code>
 */
public class IISAppServerAdapter extends IWODDeliveryAdapter
{
    protected Logger logger;

    /**
     * Variable to hold the applicationRoot
     */
    public String fApplicationRoot = "";

    /**
     * Returns true if Windows platform
     * returns false if other than Windows Platform.
     */
    public boolean isWindowsPlatform() {
        String os = System.getProperty("os.name");
        if ((os != null) && (os.startsWith("Windows"))) {
            return true;
        }
        return false;
    }

    /**
     * This deploy method is called
     * 1> Retrieves input parameter from the communication system and logs them.
     * 2> Retrieves the configuration file and logs it.
     * 3> Takes the target directory of the deployed manifest items as application root.
     * 4> Initializes the App. Server config class and processes the configuration.
     */
    public boolean deploy() {

        // The platform check runs before the parameter and config are read. The logger opened here
        // serves only this error and is closed before returning false.
        if (!isWindowsPlatform()) {
            logger = AdapterLoggerFactory.getLogger(
                    getClass().getName(),
                    this.fLogLevel,
                    this.fLogLayoutPattern,
                    this.fLogDirPath,
                    this.fLegName,
                    "iisdel");
            logger.error("IISDelivery Adapter is supported only on " +
                         "Microsoft Windows Pltform.");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        }

        boolean returnStatus  = true;

        String parameter = getParam();
        InputSource  cfgWithSubst = getCfgSubst();
        
        // This logger serves the rest of deploy. The finally block closes it on every exit,
        // including the early return when no root is found.
        logger = AdapterLoggerFactory.getLogger(
                getClass().getName(),
                this.fLogLevel,
                this.fLogLayoutPattern,
                this.fLogDirPath,
                this.fLegName,
                "iisdel");
        
        logger.info("Input Parameter =  " + parameter);

        try	{
            if (cfgWithSubst != null) {
                TODAdapterUtil.logConfiguration(cfgWithSubst, logger);
            }
            // Iterate over the manifest items
            IWODManifestItem item = getManifestItem();
            // getManifestItem returns null once the items are used up, which ends the loop.
            while(item != null) {

                String path   = item.getPath();
                String type   = item.getType();
                String action = item.getAction();
                String reason = item.getReason();
                String status = item.getStatus();
                String srcDir = item.getSrcDir();
                String trgDir = item.getTrgDir();

                logger.info(
                        "Printing out the Manifest item details ");
                logger.info("Path         =  " + path  );
                logger.info("Type         =  " + type  );
                logger.info("Action       =  " + action);
                logger.info("Reason       =  " + reason);
                logger.info("Status       =  " + status);
                logger.info("Target Area  =  " + trgDir);
                logger.info("Source Area  =  " + srcDir);

                // Deploy only the new or updated components
                if (action.equals("NEW") || action.equals("UPDATE")) {
                    if (type.equals("FILE") || type.equals("DIRECTORY")) {
                        // Check that the status is "COMPLETED"
                        if (status.equals("COMPLETED")) {
                            // Each qualifying item overwrites the root, so the last one wins. For
                            // example, completed items with target dirs A and then B leave B as
                            // the root.
                            this.fApplicationRoot =  trgDir;
                        }
                    }
                }

                // For the next iteration of the Manifest item
                item = getManifestItem(); 
            }

            // The root starts as "". If it is still empty, no NEW or UPDATE FILE or DIRECTORY item
            // completed, and the adapter config is not processed.
            if (this.fApplicationRoot.compareTo("") == 0) {
                logger.error(
                        "No file is deployed from OD Base server to OD target server.");
                logger.error(
                        "Exiting deployment without processing adapter configuration file.");
                return false;
            }

            // IISAppServerConfig reads the root back through getApplicationRoot, so the manifest
            // loop must finish before this call.
            IISAppServerConfig iisAppServer = new IISAppServerConfig(this, logger);
            returnStatus = iisAppServer.processConfig(cfgWithSubst);

            logger.info("Finished with deployment.");

        } catch (Exception ex) {
            // AdapterException and TRetrievalUtilException from processConfig end up here, and
            // deploy returns false.
            logger.error(ex);
            logger.debug("Exception stacktrace: ", ex);
            return false;
        }
        finally {
            AdapterLoggerFactory.closeAppender(logger);
        }
        return returnStatus;
    }
    
    public boolean rollback() {

        // Nothing is undone here; rollback always reports failure.
        logger = AdapterLoggerFactory.getLogger(
                getClass().getName(),
                this.fLogLevel,
                this.fLogLayoutPattern,
                this.fLogDirPath,
                this.fLegName,
                "iisdel");
            
        logger.info("IIS Delivery Adapter is non-transactional.");
            
        return false;
    }

    public String getApplicationRoot() {
        return this.fApplicationRoot;
    }
}
