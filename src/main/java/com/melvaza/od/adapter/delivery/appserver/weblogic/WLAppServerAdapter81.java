/*
 * Runs a WebLogic deployment described by a config document, with admin and action elements, plus
 * a manifest of delivered files. deploy and rollback both call deployHelper. It parses the
 * document into fields with processWLConfigFile, copies the non-empty fields into a WLDeployHelper
 * through constructDeployObject, and then walks the manifest items. In non-exploded mode it
 * deploys the first completed FILE item ending in .ear, .war or jar, then returns. Exploded
 * "deploy" deploys the target directory of the first item that is not skipped. Exploded "redeploy"
 * gathers completed non-DELETE paths and deploys them once after the loop.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Supports usage of userconfigfile and userkeyfile
 */

public class WLAppServerAdapter81 extends IWODDeliveryAdapter {
    
    protected static final String kWLAppServerAdapter = "weblogic";
    
    protected static final String kWLJar = "weblogicJar";
    protected static final String kAdmin = "admin";
    
    /**
     * Credential, URL and key-file attributes come from the admin element; the rest, from action
     * name onward, come from the action element.
     */
    protected static final String kUserName = "userName";
    protected static final String kPassword = "password";
    protected static final String kEncryption = "passwordEncoded";
    protected static final String kAction = "action";
    protected static final String kAppName = "appName";
    protected static final String kAdminURL = "adminurl";
    protected static final String kTargets = "targets";    
    protected static final String kExternalStage = "external_stage";
    protected static final String kNoStage = "nostage";
    protected static final String kStage = "stage";
    protected static final String kAltappdd = "altappdd";
    protected static final String kAltwlsappdd = "altwlsappdd";
    protected static final String kExplodedFormat = "explodedFormat";
    protected static final String kTimeout = "timeout";
    protected static final String kVerbose = "verbose";
    protected static final String kName = "name";
    protected static final String kStartFlag = "startFlag";
    protected static final String kUserConfigFile = "userconfigfile";
    protected static final String kUserKeyFile = "userkeyfile";
    protected static final String kSourceAccessibility = "sourceAccessibility";
    
    /**
     * Filled by processWLConfigFile. Optional action attributes become "" when absent, while
     * optional admin attributes stay null.
     */
    protected String fWLJar;
    protected String fAdminUser;  
    protected String fUserName;
    protected String fPassword;
    protected boolean fEncryption;
    protected String fAction;
    protected String fAppName;
    protected String fAdminURL;
    protected String fTargets;    
    protected String fExternalStage;
    /**
     * Stage flags are set only when their attribute is present, so an absent attribute keeps the
     * earlier value (false at first); both true is rejected.
     */
    protected boolean fNoStage;
    protected boolean fStage;
    protected String fAltappdd;
    protected String fAltwlsappdd;
    /**
     * Stays false unless the admin element has explodedFormat="yes".
     */
    protected boolean fExplodedFormat = false;
    protected String fTimeout;
    protected String fVerbose;
    protected String fStartFlag;
    protected String fUserConfigFile;
    protected String fUserKeyFile;
    protected boolean fSourceAccessibility = false;
    
    /**
     * Document already parsed by the caller; only processWLConfigFile reads it.
     */
    private Document fRootDocument = null;
    private Logger fLogger;
    /**
     * Accepted action names, compared case-insensitively during validation.
     */
    private final static String[] fActions =
        {
          "deploy", 
          "undeploy",
          "redeploy"
        };

    
    /**
     * The constructor only stores its arguments; parsing and deployment wait until deploy or
     * rollback is called.
     */
    public WLAppServerAdapter81(Logger logger, Document doc) {

        fLogger = logger;
        fRootDocument = doc;

    }
    /**
     *@see com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter#deploy()    
     */
    public boolean deploy() {
	
        // Any exception from deployHelper is logged and reported as false rather than thrown to
        // the caller.
        try {
	    boolean result = deployHelper();
	    return result;
        } catch (Exception e) {
            fLogger.error(e);
            fLogger.debug("Caught exception in processing WebLogic AppServer adapter",e);
            return false;
        }
    }

    /**
     * Runs the same deployHelper as deploy, so rollback repeats whatever action the config file
     * names against the current manifest.
     */
    public boolean rollback() {
        try {
	    boolean result = deployHelper();
	    return result;
        } catch (Exception e) {
            fLogger.error(e);
	    fLogger.debug("Caught exception in processing WebLogic AppServer adapter",e);
            return false;
        }
    }

    private boolean deployHelper(){
        
        // get input parameter, which is the target configuration file.
        String parameter = getParam();
        fLogger.info("Input Parameter =  "+parameter);
	
	// Used to join an item's target directory and path into one archive path.
	String fileSeparator = System.getProperty("file.separator"); 
	// process configuration file
	boolean configStatus = processWLConfigFile();
	if(!configStatus){
	    fLogger.error("Error in processing Config file");
	    return false;
	}
  	
	// construct the deploy object
	boolean stat;
        IWODManifestItem item ;
	// The helper receives the adapter home and shares this logger; constructDeployObject then
	// fills in the config values.
	WLDeployHelper wlDeploy = new WLDeployHelper(fOdHome,fLogger);
	stat = constructDeployObject(wlDeploy);
        	
	if(!stat){
	    fLogger.error("Construction of Deploy object failed");
	    fLogger.info("check your config file");
	    return false;
	}

	// Print details for debug purposes
	fLogger.info("Printing out the Deployment details ");
	fLogger.info("ODHOME      =  "+fOdHome);

	// get manifest items 	
        item = getManifestItem();	
	// The loop ends when getManifestItem returns null, but most deploying branches return from
	// inside it, so later items are never read.
	while(item!=null){

	    String path = item.getPath();
            String type = item.getType();
            String action = item.getAction();
            String reason = item.getReason();
            String status = item.getStatus();
	    String srcDir = item.getSrcDir();
	    String trgDir = item.getTrgDir();            

	    fLogger.info("Printing out the Manifest item details ");
	    fLogger.info("Path         =  "+path);
	    fLogger.info("Type         =  "+type);
	    fLogger.info("Action       =  "+action);
	    fLogger.info("Reason       =  "+reason);
	    fLogger.info("Status       =  "+status);
	    fLogger.info("Target Area  =  "+trgDir);	    
	    fLogger.info("Source Area  =  "+srcDir);	    

	    // if incoming action is DELETE then do 
	    // nothing only if target action is not same.
	    if(action.equals("DELETE") && !fAction.equals("undeploy")){
		fLogger.info("Do nothing since the action is not consistent with the action in target configuration file.");
		item = getManifestItem();
		continue;
	    }

	    // Replace and Add for Non-Exploded format
	    if(!fExplodedFormat && type.equalsIgnoreCase("FILE") && status.equalsIgnoreCase("COMPLETED")){
		// The last test matches any name ending in "jar", not only ".jar". With trgDir "/opt/t"
		// and path "app.ear", tmpPath becomes "/opt/t/app.ear".
		if(path.endsWith(".ear") || path.endsWith(".war") || path.endsWith("jar")){
		    String tmpPath = trgDir + fileSeparator + path;

		    // When sourceAccessibility is yes the archive is passed as source info, otherwise as
		    // target info.
		    if (fSourceAccessibility) {
			wlDeploy.setSourceInfo(tmpPath);
		    }
		    else {
			wlDeploy.setTargetInfo(tmpPath);
		    }
		    try{
			stat = wlDeploy.deploy();
		    }
		    catch(Exception e){
			fLogger.error("Exception from weblogic deploy ");
			e.printStackTrace();
			return false;     
		    }
		    fLogger.info("Return status from weblogic deploy is "+stat);
	            // The first matching archive decides the result; FILE items with other extensions
	            // fall through to the next manifest item.
	            return stat;				
		}
	    }	    
    	    // Add and Replace of EXPLODED FORMAT are just accumulated and deployed.
	    else if(fExplodedFormat && fAction!=null && fAction.equals("redeploy") && 
			   (!action.equalsIgnoreCase("DELETE")) && 
			   (status.equalsIgnoreCase("COMPLETED"))){
		
		wlDeploy.setFileList(path);
	    }
	    else if(fExplodedFormat && fAction.equals("deploy")){
		wlDeploy.setExplodedTargetDir(trgDir);
		stat = wlDeploy.deploy();
		fLogger.info("Return status from weblogic deploy is "+stat);
		return stat;		
	    }	    	    
		item = getManifestItem();	    
        }

	// Only exploded redeploy deploys after the loop, using every path collected above.
	if(fExplodedFormat && fAction!=null && fAction.equals("redeploy")){
	    try{
		stat = wlDeploy.deploy();
            } catch (Exception e) {	
                fLogger.error(e);
	        fLogger.debug("Caught exception in processing WebLogic AppServer adapter",e);
        	return false;    
	    }
	    fLogger.info("Return status from weblogic deploy is "+stat);
	    return stat;
	}

	// Reached when no branch deployed, for example non-exploded mode with no completed archive
	// items; this still counts as success.
	return true;
    }
    
 
    /**
     * Reads only the first element of the vector, so an empty vector throws; each absent attribute
     * becomes "".
     */
    private boolean processActionNodes(Vector actionNodes){

        Node actionNode = (Node)actionNodes.elementAt(0);
	NamedNodeMap nodeMap = actionNode.getAttributes();

	Node tmpNode;

	tmpNode = nodeMap.getNamedItem(kName);
	if(tmpNode!=null)
	    fAction = tmpNode.getNodeValue();
	else
	    fAction = "";

	tmpNode = nodeMap.getNamedItem(kTargets);
	if(tmpNode!=null)
	    fTargets = tmpNode.getNodeValue();
	else
	    fTargets = "";

	tmpNode = nodeMap.getNamedItem(kExternalStage);
	if(tmpNode!=null)
	    fExternalStage = tmpNode.getNodeValue();
	else
	    fExternalStage = "";

	tmpNode = nodeMap.getNamedItem(kAltappdd);
	if(tmpNode!=null)
	    fAltappdd = tmpNode.getNodeValue();
	else
	    fAltappdd = "";
	
	tmpNode = nodeMap.getNamedItem(kAltwlsappdd);
	if(tmpNode!=null)
	    fAltwlsappdd = tmpNode.getNodeValue();
	else
	    fAltwlsappdd = "";

	return true;
    }
    
    /**
     * Process WebLogic Configuration file.
     */
    private boolean processWLConfigFile(){

	// Returns false at the first invalid value, leaving fields already read in place; true means
	// every admin and action element seen passed its checks.
	Element rootElement = fRootDocument.getDocumentElement();

	NodeList nodes = rootElement.getChildNodes();

	Node node = null;
	String name = null;


	// Only direct children of the root are examined; a repeated admin or action element is
	// processed again and overwrites the earlier values.
	for (int i = 0; i < nodes.getLength(); i++) {

	    node = nodes.item(i);		

	    if (node.getNodeType() == Node.ELEMENT_NODE) {
		
		name = node.getNodeName();

		// get the weblogic adminstration server details
		if(name.equals(kAdmin)) {

		    NamedNodeMap nodeMap = node.getAttributes();		    

		    // get the weblogic admin jar location
		    Node wlJarNode = nodeMap.getNamedItem(kWLJar);
		    // weblogicJar is required and checkPath demands that it exists on disk.
		    if(wlJarNode==null) {
			fLogger.info(kWLJar+" is a required attribute");
			// TODO L10N.
			fLogger.error("Invalid value for "+kWLJar);
			return false;
		    }
		    fWLJar = wlJarNode.getNodeValue();
		    boolean stat = checkPath(fWLJar);
		    if(!stat){
			fLogger.error("Invalid value for "+kWLJar+" = "+fWLJar);
			return false;
		    }

		    Node explodedFormatNode = nodeMap.getNamedItem(kExplodedFormat);
		    String explodedFormat = (explodedFormatNode!=null) ? explodedFormatNode.getNodeValue() : null;
		    // An absent or empty explodedFormat keeps the current value; any value other than yes
		    // or no fails.
		    if(explodedFormat!=null && !explodedFormat.equals("")){
			if(explodedFormat.equalsIgnoreCase("no"))
			    fExplodedFormat=false;
			else if(explodedFormat.equalsIgnoreCase("yes"))
			    fExplodedFormat = true;
			else{
			    // TODO L10N.
			    fLogger.error("Invalid value for "+kExplodedFormat);
			    return false;
			}
		    }

		    // OPTIONAL: get the userconfigfile attribute
		    Node userConfigFileNode = nodeMap.getNamedItem(kUserConfigFile);
		    if(userConfigFileNode!=null)
			fUserConfigFile = userConfigFileNode.getNodeValue();
                        
		    // OPTIONAL: get the userkeyfile attribute
		    Node userkeyfileNode = nodeMap.getNamedItem(kUserKeyFile);
		    if(userkeyfileNode!=null)
			fUserKeyFile = userkeyfileNode.getNodeValue();

		    // OPTIONAL: get the username and password attributes                   
		    // get the weblogic administrator user name                    
		    Node userNode = nodeMap.getNamedItem(kUserName);
		    // userconfigfile is read first because a non-empty one makes userName optional;
		    // without one, a missing userName fails.
		    if(userNode!=null)
			fUserName = userNode.getNodeValue();
		    else if(fUserConfigFile==null||fUserConfigFile.equals("")){
			// TODO L10N.
			fLogger.error("Invalid value for "+kUserName);
			return false;
		    }

		    // get the weblogic administrator password 
		    Node passwordNode = nodeMap.getNamedItem(kPassword);
		    // The same rule applies to the password: it is needed only when no userconfigfile was
		    // given.
		    if(passwordNode!=null)
			fPassword = passwordNode.getNodeValue();
		    else if(fUserConfigFile==null||fUserConfigFile.equals("")){
			// TODO L10N.
			fLogger.error("Invalid value for "+kPassword);
			return false;
		    }
                    
		    Node adminNode = nodeMap.getNamedItem(kAdminURL);
		    if(adminNode != null)
			fAdminURL = adminNode.getNodeValue();
                        
		    Node encryptionNode = nodeMap.getNamedItem(kEncryption);
		    String encryption="";
		    if(encryptionNode != null)
			encryption = encryptionNode.getNodeValue();
		    // An absent or empty passwordEncoded means plain text; only yes or no are accepted
		    // otherwise.
		    if(encryption==null || encryption.equals("")) 
			fEncryption = false;
		    else if(encryption.equalsIgnoreCase("no"))
			fEncryption = false;
		    else if(encryption.equalsIgnoreCase("yes"))
			fEncryption = true;
		    else{
			// TODO L10N.
			fLogger.error("Invalid value for "+kEncryption);
			return false;
		    }
		}

		// process deployment details ie action details 
		// and other optional stuff
		if(name.equals(kAction)){
		
		    NamedNodeMap nodeMap = node.getAttributes();	

		    // process deploy/redeploy/undeploy action
		    Node tmpNode = nodeMap.getNamedItem(kName);
		    if(tmpNode!=null)
			fAction = tmpNode.getNodeValue();
		    else
			fAction = "";
		    // Validation ignores case, and an absent name ("") matches nothing and fails.
		    boolean validAction = false;
		    for(int k=0;k<fActions.length;k++)
			if(fAction!=null && fAction.equalsIgnoreCase(fActions[k]))
			    validAction = true;
		    
		    if(!validAction){
			// TODO L10N.
			fLogger.error("Invalid"+" value for "+kAction+" attribute");
			return false;
		    }

		    // OPTIONAL: 
		    // process start flag
		    tmpNode = nodeMap.getNamedItem(kStartFlag);
		    if(tmpNode!=null){
			fStartFlag = tmpNode.getNodeValue();
		    }
		    else
			fStartFlag = "";
                    
		    // OPTIONAL: 
		    // source accessibility (default FALSE)
		    tmpNode = nodeMap.getNamedItem(kSourceAccessibility);
		    if (tmpNode != null) {
			String str = tmpNode.getNodeValue();
			fSourceAccessibility = getBooleanAttribFromString(str);
		    } else {
			fSourceAccessibility = false;
		    }
                    
		    // OPTIONAL:                    
		    // process appname
		    tmpNode = nodeMap.getNamedItem(kAppName);
		    if(tmpNode!=null)
			fAppName = tmpNode.getNodeValue();
		    else
			fAppName = "";
                    
		    // OPTIONAL:                    
		    // process targets ; 
		    tmpNode = nodeMap.getNamedItem(kTargets);
		    if(tmpNode!=null)
			fTargets = tmpNode.getNodeValue();
		    else
			fTargets = "";

		    // OPTIONAL:                    
		    // process external-stage ; 
		    tmpNode = nodeMap.getNamedItem(kExternalStage);
		    if(tmpNode!=null)
			fExternalStage = tmpNode.getNodeValue();
		    else
			fExternalStage = "";
                    
		    // OPTIONAL:                    
		    // process altappdd ; 
		    tmpNode = nodeMap.getNamedItem(kAltappdd);
		    if(tmpNode!=null)
			fAltappdd = tmpNode.getNodeValue();
		    else
			fAltappdd = "";
                    
		    // OPTIONAL:
		    // process altwlsappdd ; 
		    tmpNode = nodeMap.getNamedItem(kAltwlsappdd);
		    if(tmpNode!=null)
			fAltwlsappdd = tmpNode.getNodeValue();
		    else
			fAltwlsappdd = "";

		    // OPTIONAL:                 
		    // process nostage
		    tmpNode = nodeMap.getNamedItem(kNoStage);
		    // An absent nostage or stage attribute leaves the flag unchanged.
		    if(tmpNode!=null){
			String str = tmpNode.getNodeValue();
			fNoStage = getBooleanAttribFromString(str);
		    }

		    // OPTIONAL:                   
		    // process stage
		    tmpNode = nodeMap.getNamedItem(kStage);
		    if(tmpNode!=null){
			String str = tmpNode.getNodeValue();
			fStage = getBooleanAttribFromString(str);
		    }
                    
		    // For example, stage="yes" with nostage="YES" fails here.
		    if(fNoStage && fStage){                
			fLogger.info("stage and nostage attribute are mutually exclusive");
			// TODO L10N.
			fLogger.error("specify either "+kStage+" or "+kNoStage+" attribute");
			return false;
		    }
                                  
		}         // End of action
	    }
	}         // End of for loop through all nodes
	return true;
    }
    
    /**
     * Build a deploy object based on the parameters read from the configuration file.
     * @param wlDeploy
     */
    private boolean constructDeployObject(WLDeployHelper wlDeploy){

	// Optional values are set only when non-null and non-empty, so the helper's setters never
	// receive empty strings from this method.
	wlDeploy.setWLJar(fWLJar);
	
	if(fUserName!=null){
	    if(!fUserName.equals(""))
		wlDeploy.setUser(fUserName);
	}
	if(fPassword!=null){
	    if(!fPassword.equals("")){
		// With passwordEncoded="yes" the stored value is Base64-decoded by B64Code before it is
		// handed on.
		if(fEncryption){
		    String decode = B64Code.decode(fPassword);
		    wlDeploy.setPassword(decode);
		}
		else 
		    wlDeploy.setPassword(fPassword);
	    }  
	}
	if(fUserConfigFile!=null){
	    if(!fUserConfigFile.equals(""))
		wlDeploy.setUserConfigFile(fUserConfigFile);
	}	
	if(fUserKeyFile!=null){
	    if(!fUserKeyFile.equals(""))
		wlDeploy.setUserKeyFile(fUserKeyFile);
	}	
	if(fAdminURL!=null){
	    if(!fAdminURL.equals(""))
	        wlDeploy.setAdminUrl(fAdminURL);
	}
	wlDeploy.setAction(fAction);
	if(fAppName!=null){
	    if(!fAppName.equals(""))
		wlDeploy.setName(fAppName);
	}
	if(fTargets!=null){
	    if(!fTargets.equals(""))
		wlDeploy.setTargets(fTargets);
	}
	if(fAltappdd!=null){
	    if(!fAltappdd.equals(""))
		wlDeploy.setAltappdd(fAltappdd);
	}
	if(fAltwlsappdd!=null){
	    if(!fAltwlsappdd.equals(""))
		wlDeploy.setAltwlsappdd(fAltwlsappdd);
	}
	// Stage flags are passed only when true, so a false value makes no setter call.
	if(fStage)
	    wlDeploy.setStage(fStage);

	if(fNoStage)
	    wlDeploy.setNoStage(fNoStage);

	if (fSourceAccessibility) {
	    wlDeploy.setSourceAccessibility(fSourceAccessibility);
	}

	// This method has no failing path, so the construction-failed branch in deployHelper is not
	// reached through it.
	return true;
    }
    
    /**
     * Case-insensitive "yes" gives true; everything else, including null, "no" and "true", gives
     * false.
     */
    protected boolean getBooleanAttribFromString(String str){
	boolean retValue = false;
	
	if(str!=null){
	    if(str.compareToIgnoreCase("yes")==0)
		retValue = true;
	    else if(str.compareToIgnoreCase("no")==0)
		retValue = false;
	}   
	
	return retValue;         
    }
    
    /**
     * Tests existence only, so a directory path passes as well as a file.
     */
    protected boolean checkPath(String path){
	File tmpFile = new File(path);
	if(tmpFile.exists())
	    return true;
	return false;
    }

    /**
     * For testing purpose.
     */  
    public static void main(String[] args) {

	try{

	    // Construct deploy adapter object
	    WLAppServerAdapter81 adapter = new WLAppServerAdapter81(null, null);

	    // write out manifest items here
	    adapter.createManifest("c:\\sampleadapter\\sample.mf","c:\\sampleadapter\\beaconfigfile");
	    adapter.setDeployAttributes("test",              // deployName
					"suffix",            // deploySuffix
					"samplehost",        // sourceHostName
					"c:\\sampleadapter", // odHome
					(long)2048,          // rollOverSize 
					"logfile",           // logDirPath
					"",                  // legname
					"",          // log level
					"", // log layout pattern
                                        null);
	    
            
	    boolean rc = adapter.deploy();
	    System.out.println("return code is  "+rc);
  	}

        catch(Exception e){
	    System.out.println(" Exception  "+e.getMessage());
        }
    }

}
