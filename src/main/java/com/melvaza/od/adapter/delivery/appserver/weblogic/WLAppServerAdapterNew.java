/*
 * Reads a WebLogic deployment configuration from an XML node and runs one deployer command chosen
 * by that configuration. deployHelper parses and schema-validates the node and checks its version
 * and command. It then builds a deploy, redeploy or undeploy command object and records the
 * matching action code. Next it walks the manifest items from the base class, and the first item
 * matching the action and format usually runs the command and ends the walk. An exploded redeploy
 * is the exception: it gathers every completed item's path and runs the command once after the
 * loop.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.wlappserver.CommandType;
import com.melvaza.od.adapter.wlappserver.WLAppServerDocument;
import com.melvaza.od.adapter.wlappserver.WLAppServerType;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;

class WLAppServerAdapterNew extends IWODDeliveryAdapter
{
    /**
     * Compared against the configuration's schemaVersion as a double, so "1.0" and "1.00" both
     * pass and "1.1" is rejected.
     */
    public static final double kSchemaVersion     = 1.0;
    
    public static final int    DEPLOY_ACTION      = 1;
    public static final int    REDEPLOY_ACTION    = 2;
    public static final int    UNDEPLOY_ACTION    = 3;
    
    /**
     * Built in deployHelper from whichever command element is set, then given source paths and run
     * from the manifest loop.
     */
    private WLCommandBase      fCommand           = null;
    private Logger             fLogger            = null;
    /**
     * Holds one of the three action codes so the manifest loop can match item actions and formats
     * to the chosen command.
     */
    private int                fAction;
    private Node               fRootNode          = null;

    
    public WLAppServerAdapterNew(Logger logger, Node node)
    {
        fLogger   = logger;
        fRootNode = node;
    }
    
    
    /**
     * Returns false instead of throwing; every exception from deployHelper is logged and turned
     * into a failed result.
     */
    public boolean deploy()
    {
        boolean success = false;
        try
        {
            success = deployHelper();
        }
        catch (AdapterException ae)
        {
            fLogger.error(ae);
            success = false;
        }
        catch (Exception e)
        {
            fLogger.error(e);
            fLogger.debug("Caught exception in processing WebLogic AppServer adapter", e);
            success = false;
        }
        
        return success;
    }

    /**
     * Takes exactly the same path as deploy, re-running deployHelper against the same
     * configuration node.
     */
    public boolean rollback()
    {
        boolean success = false;
        try {
            success = deployHelper();
        } catch (AdapterException ae) {
            fLogger.error(ae);
            success = false;
        } catch (Exception e) {
            fLogger.error(e);
            fLogger.debug("Caught exception in processing WebLogic AppServer adapter", e);
            success = false;
        }
        return success;
    }
    
    private boolean deployHelper() throws AdapterException, IOException, XmlException
    {
        WLAppServerDocument wlAppServerDoc = null;
        wlAppServerDoc = WLAppServerDocument.Factory.parse(fRootNode);

        XmlOptions validateOptions = new XmlOptions();
        ArrayList errorList = new ArrayList();
        // validate reports each schema problem as an XmlError added to this list, read below when
        // validation fails.
        validateOptions.setErrorListener(errorList); 
        boolean isValid = wlAppServerDoc.validate(validateOptions);
        if (!isValid) {
            // The throw inside the loop means only the first validation error is reported.
            for (int i = 0; i < errorList.size(); ++i) {
                XmlError error = (XmlError) errorList.get(i);
                String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR + 
                    "Location of invalid XML: " + error.getCursorLocation().xmlText() +
                    TOdUtil.LINE_SEPARATOR;
                throw new AdapterException("***ERROR - " + errorMsg);
            }
        }
        
        WLAppServerType appServerType = wlAppServerDoc.getWLAppServer();
        if (appServerType == null)
            throw new AdapterException("***ERROR - Invalid WebLogic AppServer config file.");
        
        BigDecimal version = appServerType.getSchemaVersion();
        if (version == null || kSchemaVersion != version.doubleValue())
            throw new AdapterException("***ERROR - Invalid WebLogic AppServer config file XML schema version.");
        
        CommandType commandType = appServerType.getCommand();
        if (commandType == null)
            throw new AdapterException("***ERROR - Invalid WebLogic AppServer configuration command.");
        
        // Only the first set command element is used, checked in the order deploy, redeploy,
        // undeploy; if none is set, fCommand stays null and the next statement throws, which
        // deploy reports as false.
        if (commandType.isSetDeploy()) {
            fCommand = new WLDeployCommand(appServerType);
            fAction = DEPLOY_ACTION;
                   
        } else if (commandType.isSetRedeploy()) {
            fCommand = new WLRedeployCommand(appServerType);
            fAction = REDEPLOY_ACTION;
                         
        } else if (commandType.isSetUndeploy()) {
            fCommand = new WLUndeployCommand(appServerType);
            fAction = UNDEPLOY_ACTION;
        }
        
        boolean explodedFormat = fCommand.getCommandOption().getExplodedFormat();        
              
        fLogger.info("Deployment details: ");
        fLogger.info("  Input Parameter    =  " + fParameter);
        fLogger.info("  ODHOME             =  " + fOdHome);
        fLogger.info("  XML Schema Version =  " + version.doubleValue());
        if (appServerType.isSetName()) {
            String name = appServerType.getName();
            fLogger.info("Configuration name =  " + name);
        }
        fLogger.info("  Action Type        =  " + fCommand.getCmdName());
        fLogger.info("  Exploded Format    =  " + explodedFormat);
        
        IWODManifestItem item = null;
        while ((item = getManifestItem()) != null) {
            String path   = item.getPath();
            String type   = item.getType();
            String action = item.getAction();
            String reason = item.getReason();
            String status = item.getStatus();
            String srcDir = item.getSrcDir();
            String trgDir = item.getTrgDir();
            
            fLogger.info("Manifest item details ");
            fLogger.info("  Path        =  " + path);
            fLogger.info("  Type        =  " + type);
            fLogger.info("  Action      =  " + action);
            fLogger.info("  Reason      =  " + reason);
            fLogger.info("  Status      =  " + status);
            fLogger.info("  Target Area =  " + trgDir);
            fLogger.info("  Source Area =  " + srcDir);

            // Items that are not yet COMPLETED are ignored whatever their action.
            if (!status.equalsIgnoreCase("COMPLETED"))
            {
                continue;
            }  
            else
            {
                // A DELETE item triggers the run only for an undeploy configuration, and the first
                // such item ends the method.
                if (action.equalsIgnoreCase("DELETE") )
                {
                    if ( fAction == UNDEPLOY_ACTION )
                    {
                        fCommand.run(fLogger);
                        return true;
                    } else {
                        fLogger.info("Skipping since the manifest item action does not match with the action " +
                                     "in target configuration file.");
                        continue;
                    }
                }
                // In archive mode only a completed FILE item ending in .ear, .war or .jar is
                // deployed, for example trgDir "/opt/app" and path "shop.war" give
                // "/opt/app/shop.war"; other items fall through to the next one.
                if (!explodedFormat)
                {
                    if (type.equalsIgnoreCase("FILE"))
                    {
                        if (path.endsWith(".ear") || path.endsWith(".war") || path.endsWith(".jar")) {
                            String fullPath = trgDir + File.separator + path;
                            fCommand.addSourceFile(fullPath);
                            fCommand.run(fLogger);            
                            return true;
                        }
                    }
                }  
                else
                {
                    // In exploded mode a redeploy keeps collecting paths across items, a deploy
                    // runs at once with the target directory, and an undeploy adds nothing here.
                    if (fAction == REDEPLOY_ACTION)
                    {
                        // The new change may contain individual files, then we use the relative path instead
                        fCommand.addSourceFile(path);
                    } 
                    else if (fAction == DEPLOY_ACTION)
                    {
                        // For deploy, pass the deployment directory path.
                        fCommand.addSourceFile(trgDir);
                        fCommand.run(fLogger);
                        return true;
                    }
                }                  
            }
        }
        
        // Runs the exploded redeploy once with every path gathered in the loop; with no paths
        // gathered nothing runs.
        if (explodedFormat && fAction == REDEPLOY_ACTION && fCommand.hasSourceFile())
        {
            fCommand.run(fLogger);
        }
        // Also reached when no item triggered a command, so true here does not mean a command ran.
        return true;
    }
    
}
