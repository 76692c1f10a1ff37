/*
 * Reads the substituted adapter configuration and validates it against the XML schema and the
 * single supported schema version. It then matches each configured DLL against the completed FILE
 * entries of the received manifest. For each match whose proxy/stub DLL and type library also
 * arrived, it runs the create-app, install or delete DLL, set-component and event-subscription
 * commands in that order, each as a cscript call. The manifest items are read once into
 * fManifestItems, which processManifest and receivedRelatedDLLParts both read. The first failing
 * command ends processing, and deploy then returns false.
 */
package com.melvaza.od.adapter.delivery.ms.complus;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.mscomplus.COMPLUSApplicationType;
import com.melvaza.od.adapter.mscomplus.ComponentType;
import com.melvaza.od.adapter.mscomplus.ComponentsType;
import com.melvaza.od.adapter.mscomplus.DLLType;
import com.melvaza.od.adapter.mscomplus.EventSubscriptionsType;
import com.melvaza.od.adapter.mscomplus.MSCOMDocument;
import com.melvaza.od.adapter.mscomplus.MSCOMType;
import com.melvaza.od.adapter.mscomplus.SubscriptionType;
import com.melvaza.od.adapter.util.AdapterException;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

/**
 * @class com.melvaza.od.adapter.delivery.ms.complus.IWODMSCOMPLUSDeliveryAdapter
 * 
 * Delivery adapter for registering and deploying COM+ DLLs.
 *  
 * Parses the MS COM+ adapter configuration and runs commands for:
 * 
 *   <li>Creating applications</li>
 *   <li>Installing DLLs</li>
 *   <li>Deleting DLLs</li>
 *   <li>Setting component properties and event subscriptions</li>
 * 
 */
public class IWODMSCOMPLUSDeliveryAdapter extends IWODDeliveryAdapter {

    // version number for current valid XML schema
    private static final double MS_COM_SCHEMA_VERSION = 1.0;
	
    /**
     * Actions are matched case-sensitively against the manifest item's action; NEW and UPDATE take
     * the same path of create app, install DLL, then set components and subscriptions.
     */
    private static final String ACTION_NEW = "NEW";
    private static final String ACTION_UPDATE = "UPDATE";
    private static final String ACTION_DELETE = "DELETE";
    
    //logger
    private Logger fLogger;
    /**
     * Manifest items of the current run, filled by processManifest before any DLL is matched and
     * scanned again by receivedRelatedDLLParts for the related parts.
     */
    private ArrayList fManifestItems = new ArrayList();
    
    //line separator
    private static String nlChar = System.getProperty("line.separator");
    
    
    /**
     * Validates the adapter configuration file for MS COM+ delivery.
     * If it is valid, runs the COM+ commands for the DLLs found
     * in the manifest.
     * 
     * @return true on successful execution
     */
   
    public boolean deploy() {

        boolean status = false;

        // get the logging level
        fLogger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel,
                fLogLayoutPattern, fLogDirPath, fLegName, "mscomplus");

        String parameter = getParam();

        fLogger.info("MS COM adapter config file is '" + parameter + "'.");
        
        // get the input source from the getCfgSubst() call
        InputSource cfgWithSubst = getCfgSubst();
        MSCOMDocument mscomDoc = null;
          
        try {
        	Reader reader = cfgWithSubst.getCharacterStream();
        	// The configuration is parsed from the character stream of the substituted input
        	// source; the file named by the parameter is only logged.
        	mscomDoc = MSCOMDocument.Factory.parse(reader);
        	
        	XmlOptions validateOptions = new XmlOptions();
        	ArrayList errorList = new ArrayList();
        	// The listener collects validation errors into errorList so each can be logged with
        	// the XML text at the cursor where it was found.
        	validateOptions.setErrorListener(errorList);
        	boolean isValid = mscomDoc.validate(validateOptions);
        	if (!isValid) {
        		for (int i = 0; i < errorList.size(); i++) {
        			XmlError error = (XmlError)errorList.get(i);
                    String errorMsg = error.getMessage() + nlChar +
                                      "Location of invalid XML: " +
                                      error.getCursorLocation().xmlText() +
                                      nlChar;
                    fLogger.error(errorMsg);
                    return false;   
        		}
        	}

        	// check the version. Only the current schema version is accepted.
            MSCOMType mscomType = mscomDoc.getMSCOM();
	        BigDecimal version = mscomType.getSchemaVersion();
            // The version must equal 1.0 exactly once converted to double, so a missing
            // schemaVersion, or a value such as 1.1, is rejected before any command runs.
            if (version == null || MS_COM_SCHEMA_VERSION != version.doubleValue()){
                    //Invalid or unsupported version.
                fLogger.error("***ERROR - Invalid MKS XML schema version.");
                return false;
            }
            
            COMPLUSApplicationType appType = mscomType.getCOMPLUSApplication();
            status = processManifest(appType);
            return status;
            
        } catch (Exception e) {
            fLogger.error(e);
            // The exception goes to the error log, while its stack trace appears only at debug
            // level.
            fLogger.debug("Caught exception in processing MS COM+ adapter. ", e);
            return false;

        } finally {
            // Closing the appender in finally releases it on every return path, including schema
            // and version failures.
            AdapterLoggerFactory.closeAppender(fLogger);
        }
    }
        
    /**
     * For each configured DLL, scans every manifest item; an item matches when the file name after
     * its last backslash equals the DLL name exactly and its type is FILE and its status
     * COMPLETED, both compared ignoring case. Returns false at the first DLL whose commands fail,
     * otherwise true.
     */
    private boolean processManifest(COMPLUSApplicationType appType) {
        boolean done = true;
        IWODManifestItem next;
        // Cleared first so items from an earlier call are not matched again.
        fManifestItems.clear();
        while ((next = getManifestItem()) != null)
            fManifestItems.add(next);
        DLLType[] dllsType  = appType.getDLLs().getDLLArray();
        for (int j=0; j < dllsType.length; j++) {
            DLLType dllType = dllsType[j];
            fLogger.debug("DLL name specified in the adapter config file: " + dllType.getName());
            fLogger.debug("Manifest Items:");
            IWODManifestItem item;
            for (int i = 0; i < fManifestItems.size(); i++) {
                item = (IWODManifestItem) fManifestItems.get(i);
                String type = item.getType();
                String status = item.getStatus();
                String dllName = item.getPath();
                fLogger.debug("  Item path: " + dllName);

                String pathToDll = "";
                // Splits the manifest path at the last backslash: 'sub\dir\my.dll' gives pathToDll
                // 'sub\dir' and dllName 'my.dll'. A path with no backslash, or one only at index
                // 0, leaves pathToDll empty.
                if (dllName.lastIndexOf("\\") > 0) {
                    pathToDll = dllName.substring(0, dllName.lastIndexOf("\\"));
                }
                dllName = dllName.substring(dllName.lastIndexOf("\\") + 1);

                if(dllType.getName().equals(dllName) 
                        && type.equalsIgnoreCase("FILE") 
                        && status.equalsIgnoreCase("COMPLETED")) {
                    fLogger.debug("  Found a matched DLL (" + dllType.getName() + ") in the receiver manifest file.");

                    String action = item.getAction();

                    // if this is the main DLL, we need to make sure other related files were received too.
                    if (receivedRelatedDLLParts(dllType)) {
                        // The relative directory from the manifest path is appended to the item's
                        // target directory, e.g. target 'C:\rx' and path 'sub\my.dll' give
                        // 'C:\rx\sub'.
                        String targetDir = item.getTrgDir();
                        if (pathToDll != "") {
                            targetDir = targetDir + "\\" + pathToDll;
                        }
                        done = false;
                        done = processDLL(appType, dllType, action, targetDir);
                        if (!done) {
                            return false;
                        }
                    } else {
                        fLogger.info("  Skipped processing " + dllName);
                        // When a related part is missing, the remaining manifest items are not
                        // scanned for this DLL, and processing moves on to the next configured
                        // DLL.
                        break;
                    }
                }
            }
        }
        return done;
    }

    /**
     * Returns true only when every proxy/stub DLL and type library named for the DLL is present as
     * a completed FILE item; a part that is unset or blank counts as found. The whole item path is
     * compared, ignoring case, with the trimmed configured name.
     */
    private boolean receivedRelatedDLLParts(DLLType dllType) {
        boolean foundPSSDLL = false;
        boolean foundTLB = false;
        
        if (!dllType.isSetProxyStubDLL() || dllType.getProxyStubDLL().trim().equals("") ) {
            foundPSSDLL = true;
        }
        
        if (!dllType.isSetTypeLibrary() || dllType.getTypeLibrary().trim().equals("") ) {
            foundTLB = true;
        }

        // loop over the manifest until we've received these files. 
        for (int i = 0; i < fManifestItems.size() && (foundPSSDLL == false || foundTLB == false); i++) {
            IWODManifestItem item = (IWODManifestItem) fManifestItems.get(i);
            if (item == null) {
                break;
            }
            
            String path = item.getPath();
            String type = item.getType();
            String status = item.getStatus();
            if (type.equalsIgnoreCase("FILE") && status.equalsIgnoreCase("COMPLETED")) {
                // Because of the else-if, one manifest item can satisfy only one of the two parts.
                if (!foundPSSDLL && path.equalsIgnoreCase(dllType.getProxyStubDLL().trim())) {  
                    // found the proxy
                    foundPSSDLL = true;
                } else if (!foundTLB && path.equalsIgnoreCase(dllType.getTypeLibrary().trim())) {
                    // found the TLB
                    foundTLB = true;
                }
            }
        }
        
        if (!foundPSSDLL && !dllType.getProxyStubDLL().trim().equals("")) {
            fLogger.info("Stub/proxy " + dllType.getProxyStubDLL() +
                        " for " + dllType.getName() + " not received.");
        }
        if (!foundTLB && !dllType.getTypeLibrary().trim().equals("")) {
            fLogger.info("Type lib " + dllType.getTypeLibrary() + " for " + 
                    dllType.getName() + " not received.");
        }
        return (foundPSSDLL && foundTLB);
    }

    // Runs the create app, DLL and component commands for the given action.
    private boolean processDLL(
            COMPLUSApplicationType appType, 
            DLLType dllType, 
            String action,
            String targetDir) 
    {
    	// For NEW and UPDATE the create-app command runs before the DLL command; if it fails, the
    	// method returns false without running any DLL command.
    	if( action.equals(ACTION_NEW) || action.equals(ACTION_UPDATE) ) {
    		TCOMPLUSCreateAppCommand createAppCommand = 
    			new TCOMPLUSCreateAppCommand(appType, getOdHome());
            try {
				createAppCommand.buildCmdLine();
				createAppCommand.run(fLogger);
			} catch (AdapterException ae) {			
				fLogger.error(ae);
				return false;
			}  
			catch (IOException ioe) {
				fLogger.error(ioe);
				fLogger.debug("Exception stacktrace: ", ioe);
				return false;
			}
    	}
    	
    	TCOMPLUSDllCommandBase dllCommand = null;
    	// DELETE skips application creation and goes straight to the delete command.
    	if( action.equals(ACTION_NEW) || action.equals(ACTION_UPDATE) ) {
    		dllCommand = new TCOMPLUSInstallDllCommand(targetDir, appType, getOdHome());
    	}
    	else if( action.equals(ACTION_DELETE) ) {
    		dllCommand = new TCOMPLUSDeleteDllCommand(targetDir, appType, getOdHome());
    	}
    	
    	try {
			// buildCmdLine must come before run, because run reads the command line that
			// buildCmdLine creates; run throws AdapterException when the script reports failure.
			dllCommand.buildCmdLine(dllType);
			dllCommand.run(fLogger);
		} catch (AdapterException ae) {			
			fLogger.error(ae);
			return false;
		}  
		catch (IOException ioe) {
			fLogger.error(ioe);
			fLogger.debug("Exception stacktrace: ", ioe);
			return false;
		}
		
    	// Component properties and subscriptions are applied only after a successful install, and
    	// only for NEW or UPDATE. Components are handled in configuration order, and the first
    	// failure stops the rest.
    	if( action.equals(ACTION_NEW) || action.equals(ACTION_UPDATE) ) {
    		if(dllType.isSetComponents()) {
                ComponentsType componentsType = dllType.getComponents();
                ComponentType[] componentTypes = componentsType.getComponentArray();
                for (int i = 0; i < componentTypes.length; i++) {
                    ComponentType componentType = componentTypes[i];
                    
                    // Each component with properties gets its own set-component command; a
                    // component without properties still has its subscriptions handled below.
                    if(componentType.isSetProperties()) {
                    	TCOMPLUSSetComponentCommand setCompCommand = 
                    		new TCOMPLUSSetComponentCommand(appType, getOdHome());
                    	try {
							setCompCommand.buildCmdLine(componentType);
							setCompCommand.run(fLogger);
						} catch (AdapterException ae) {
		        			fLogger.error(ae);
		        			return false;
						}
						catch (IOException ioe) {
							fLogger.error(ioe);
							fLogger.debug("Exception stacktrace: ", ioe);
							return false;
						}
                    }
                    
                    if(componentType.isSetEventSubscriptions()) {
                        boolean eventSubscribe = subscribeEvent(appType, componentType);
                        if (!eventSubscribe) {
                            return false;
                        }
                    }
                }
            }	
    	}

    	return true;
    }
    
    // Runs an event subscription command for each subscription of the component.
	private boolean subscribeEvent(COMPLUSApplicationType appType,
			ComponentType componentType) {
		
        EventSubscriptionsType eventSubscriptionsType = componentType.getEventSubscriptions();
        SubscriptionType[] subscrptionsType = eventSubscriptionsType.getSubscriptionArray();
        for (int j = 0; j < subscrptionsType.length; j++) {
            SubscriptionType subscriptionType = subscrptionsType[j];
            // A new command object per subscription means each cscript call carries the arguments
            // of one subscription only.
            TCOMPLUSEventSubscriptionCommand eventSubsCommand = 
            	new TCOMPLUSEventSubscriptionCommand(appType, getOdHome());
            try {
				eventSubsCommand.buildCmdLine(componentType, subscriptionType);
				eventSubsCommand.run(fLogger);
			} catch (AdapterException ae) {
    			fLogger.error(ae);
    			return false;
			}
			catch (IOException ioe) {
				fLogger.error(ioe);
				fLogger.debug("Exception stacktrace: ", ioe);
				return false;
			}
        }

		return true;
	}
	
	/**
     * No rollback features for MS COM+.
     * @return always false.
     */    
    public boolean rollback() {
        // currently no-op
        return false;
    }
    
 }
