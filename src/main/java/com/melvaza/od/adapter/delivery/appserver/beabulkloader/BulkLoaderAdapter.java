/*
 * Reads an XML settings source, turns completed FILE and DIRECTORY manifest entries into lists of
 * paths to load or remove, and hands each list to a BulkLoader. deploy and rollback both go
 * through performLoading, which first creates the logger, then fills the f* fields via
 * processLoaderCfgFile and copies them into the loader via constructLoaderObject. It then walks
 * the manifest with the private add/delete helpers, and finally calls invokeLoader on the four
 * path vectors. The vectors and fPath live on the instance and are never cleared here, so entries
 * from an earlier call on the same object remain.
 */
package com.melvaza.od.adapter.delivery.appserver.beabulkloader;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 *
 *  An adapter for using the Bulk Loader utility provided by weblogic
 *
 */

public class BulkLoaderAdapter extends IWODDeliveryAdapter  {
    
    protected static final String kBEABulkLoader	= "BEABulkLoader";
    /**
     * Name of the root child element whose attributes carry all settings; the constants below name
     * those attributes.
     */
    protected static final String kLoad			  = "load";
    protected static final String kUserName		  = "userName";
    protected static final String kPassword		  = "password";
    protected static final String kEncryption = "passwordEncoded";
	  protected static final String kAppName		  = "appName";
    protected static final String kAdminURL		= "adminurl";
	  protected static final String kJreHome		  = "JreHome";
	  protected static final String kLoaderClassPath = "loaderClasspath";
  protected static final String kRepository		= "repository";
  protected static final String kBaseDirectory  = "baseDirectory";
  protected static final String kRepositoryType = "repositoryType";
	
    /**
     * Filled by processLoaderCfgFile and stay null until it has seen the matching attribute.
     */
    protected String fUserName;
    protected String fPassword;
    /**
     * When true, fPassword holds Base64 text and constructLoaderObject decodes it before passing
     * it on.
     */
    protected boolean fEncryption;
  	protected String fAppName;
    protected String fAdminURL;
    protected String fRepository;
    protected String fRepositoryType;
    protected String fBaseDirectory;
  	protected String fJreHome;
    protected String fClassPath;
	
	/**
	 * Directory entries to load, stored with forward slashes and a trailing "/" so they act as
	 * prefixes that swallow later nested paths.
	 */
	protected Vector fDirPath = new Vector();
	protected Vector fFilePath = new Vector();
	protected Vector fDeleteDirPath = new Vector();
	/**
	 * Delete lists are kept apart from load lists so invokeLoader can run them with remove set to
	 * true.
	 */
	protected Vector fDeleteFilePath = new Vector();
	/**
	 * Every path accepted so far, after any metadata suffix is stripped, used to drop repeated
	 * manifest entries.
	 */
	protected Vector fPath = new Vector();
  /**
   * Assigned only inside performLoading; every helper that logs must run after that assignment.
   */
  protected Logger logger ;
    
    /**
     * Declared with a void return type, so this is an ordinary no-op method and not a constructor.
     */
    public void BulkLoader() {
    }

	/**
	 * Normalizes to forward slashes and skips the path if an already recorded directory is a
	 * prefix of it. For example, "web\img" is stored as "web/img/", and a later "web/img/logo.png"
	 * is then ignored.
	 */
	private void addDirectoryPath(String path){
		
		path = path.replace('\\','/');
	
		for(int i=0; i < fDirPath.size(); i++) {
				
			String dirPath = (String)fDirPath.get(i);
			if(path.startsWith(dirPath))
				return;
		}
		fDirPath.add(path.replace('\\','/').concat("/"));
	}

	/**
	 * A file whose path contains a slash is not recorded itself; its first segment is added as a
	 * directory, so the whole top directory is loaded. For example, "docs/a/b.html" records
	 * "docs/", while a bare "index.html" goes to fFilePath. Only directories recorded earlier in
	 * manifest order can suppress a file.
	 */
	private void addFilePath(String path) {
		
		path = path.replace('\\','/');
		
		for(int i=0; i < fDirPath.size(); i++) {
				
			String dirPath = (String)fDirPath.get(i);
			if(path.startsWith(dirPath))
				return;
		}
		
		int topdirindex = path.indexOf("/");
		
		if(topdirindex >= 0) {
			String topdirname = path.substring(0,topdirindex);
			
			addDirectoryPath(topdirname);
			logger.info(topdirname);
			//assume that the top dir is a directory and add it
		} else {
			fFilePath.add(path);
		}
	}
	
	/**
	 * Unlike addDirectoryPath, the stored value gets no trailing slash, and the prefix test runs
	 * against the delete list only.
	 */
	private void deleteDirectoryPath(String path) {
	
	  	path = path.replace('\\','/');

	  	for(int i=0; i < fDeleteDirPath.size(); i++) {
		
	    	String dirPath = (String)fDeleteDirPath.get(i);
      			if(path.startsWith(dirPath))
					return;
	  	}

		fDeleteDirPath.add(path.replace('\\','/'));
	}

	/**
	 * Skipped when a directory already queued for deletion is a prefix of it, since removing that
	 * directory covers the file.
	 */
	private void deleteFilePath(String path){
	
	  	path = path.replace('\\','/');

	  	for(int i=0; i < fDeleteDirPath.size(); i++) {
		
	    	String dirPath = (String)fDeleteDirPath.get(i);
      			if(path.startsWith(dirPath))
					return;
	  	}

		fDeleteFilePath.add(path.replace('\\','/'));
	}
	
    /**
     * Calls deploy on each entry in vector order and stops at the first false result or exception,
     * returning false. The remaining entries are then not processed. An empty vector returns true.
     */
    private boolean invokeLoader(BulkLoader loaderObj, Vector processVector, 
            boolean remove) {

	    boolean stat = false;
	
        for(int i=0; i < processVector.size(); i++) { 
            String item = (String)processVector.get(i);
        	try {
				stat = loaderObj.deploy(item,remove);
				if(!stat){
					return stat;
				}
			} catch (Exception e) {
        logger.error("Exception from bulk loader loading... ");
        logger.debug("Exception stacktrace: ", e);
                e.printStackTrace();
  			    return false;
        	}
        }
	
        return true;
    }
	
    public boolean deploy() {
	    return performLoading();
    }
	
    /**
     * Runs exactly the same steps as deploy.
     */
    public boolean rollback() {
  	    return performLoading();
        }   

    private boolean performLoading() {

        boolean returnStatus = true;
        // This path is only checked for existence and logged; the content actually parsed comes
        // from getCfgSubst below.
        String parameter = this.getParam();
        String odHome = "";
        String hostname   ="";
        String shortHostName = "";
          
        odHome = getOdHome();
		    boolean stat ;
    		InputSource cfgWithSubst = getCfgSubst();
				
				// A failed host lookup is swallowed, leaving both host names as empty strings.
				try {
            InetAddress localhost = InetAddress.getLocalHost();
            hostname = localhost.getHostName();
            shortHostName = TOdUtil.getShortHostName(hostname);
            
        } catch (IOException ignore) {
        }
        // Must come before processLoaderCfgFile and the helpers, all of which write to this
        // logger.
        this.logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), this.fLogLevel, this.fLogLayoutPattern, this.fLogDirPath, this.fLegName, "bbl");
				
  
        logger.info("Input Parameter =  "+parameter);

        File bCfgFile = new File(parameter);

        // Only logs; processing continues with the substituted configuration source.
        if (!bCfgFile.exists()) {
            logger.error("Bulkloader adaptor's configuration file does not exist. ");
        }

		boolean configStatus = processLoaderCfgFile(cfgWithSubst);
	
		if(configStatus == false){
			logger.error("Error in processing Config file");
			AdapterLoggerFactory.closeAppender(logger);
			return false;
		}
		
		// The loader receives the fOdHome field, while the log line below prints the getOdHome()
		// result.
		BulkLoader beaLoader = new BulkLoader(this.fOdHome, logger);
		
		stat = constructLoaderObject(beaLoader);
		
		// constructLoaderObject returns true in every case, so this branch is not reached by the
		// code as it stands.
		if(stat == false){
			logger.error("Construction of Loader object failed");
			logger.error("check your config file");
			AdapterLoggerFactory.closeAppender(logger);
			return false;
		}
		
		logger.info("Printing out the Deployment details ");
		logger.info("ODHOME      =  "+odHome);	
		
		
		//prepare the manifest item
	    IWODManifestItem item = getManifestItem();
	
	    // Adding to the vector
	    while(item!= null) {
	        // Each pass must fetch the next item before continuing, including on both skip paths,
	        // or the loop would never end.
	        String path = item.getPath();
	        String type = item.getType();
	        String action = item.getAction();
	        String reason = item.getReason();
	        String status = item.getStatus();
	        String sourceArea = item.getSrcDir();
	        String targetArea = item.getTrgDir();
	        logger.info("Printing out the Manifest item details ");
          	logger.info("Path         =  "+path);
          	logger.info("Type         =  "+type);
          	logger.info("Action       =  "+action);
          	logger.info("Reason       =  "+reason);
          	logger.info("Status       =  "+status);
          	logger.info("Target Area  =  "+targetArea);
          	logger.info("Source Area  =  "+sourceArea);

			// strip the metadata properties extension; skip the item if the base file is missing
      	if (path.endsWith(".md.properties")) {
        	path = path.substring(0, path.indexOf(".md.properties"));
					logger.info("New Path = " + path);
			File newpath;
			if (File.separator.equals("/"))
        	newpath = new File(fBaseDirectory + File.separator + path.replaceAll("\\\\", "/"));
			else
        newpath = new File(fBaseDirectory + File.separator + path.replace('/', '\\'));
	
			if(!newpath.exists()) {
				item = getManifestItem();
				continue;
			}
				
      	}
          	
          	
      	// Runs after suffix stripping, so a file and its metadata entry collapse into one path.
      	if(fPath.contains(path)){
      		item = getManifestItem();
			    continue;
      	}//ignore duplicate items in manifest
      	else{
      		fPath.add(path);
      	}

			// Only COMPLETED items with action NEW or UPDATE and type FILE or DIRECTORY are queued
			// for loading; any other combination falls through and is ignored.
			if((action.equals("NEW") || action.equals("UPDATE")) && (type.equals("FILE") || type.equals("DIRECTORY"))
				&& status.equals("COMPLETED")) {  
	    	//prepare the vector to be passed to loader
	    		try {
					if (type.equals("DIRECTORY")) {
			    		addDirectoryPath(path);
					} 
					else {
		    			addFilePath(path);
					}
	    		} 
				catch(Exception e) {
					logger.error("Exception from bulk loader loading... ");
            logger.debug("Exception stacktrace: ", e);
                     e.printStackTrace();
				  AdapterLoggerFactory.closeAppender(logger);
				  return false;
	    		}
			} 
			else if(action.equals("DELETE") && 
			  (type.equals("FILE") || type.equals("DIRECTORY")) && status.equals("COMPLETED"))  
			{
	    	//prepare the vector to be passed to loader
					try {
						if(type.equals("DIRECTORY")) {
							deleteDirectoryPath(path);
						} 
						else {
							deleteFilePath(path);
						}
					}
					catch(Exception e) {
            logger.error("Exception from bulk loader loading... ");
						logger.debug("Exception stacktrace: ", e);
            			e.printStackTrace();
				  AdapterLoggerFactory.closeAppender(logger);
				  return false;
					}
			} 
	    
		    item = getManifestItem();
		}
    
		// call loader to deploy the files and directories

		stat = invokeLoader(beaLoader, fDirPath, false);
		if(!stat) { 
			logger.error("bulk loader failed loading directories... ");
			return false;
		}
		
        stat = invokeLoader(beaLoader, fFilePath, false);
        if(!stat) { 
            logger.error("bulk loader failed loading files... ");
            return false;
        }
	
  	    stat = invokeLoader(beaLoader, fDeleteFilePath, true);
        if(!stat) { 
            logger.error("bulk loader failed deleting files... ");
            return false;
        }
	
		stat = invokeLoader(beaLoader, fDeleteDirPath, true);
        if(!stat) { 
            logger.error("bulk loader failed deleting directories... ");
            return false;
        }
	 
        AdapterLoggerFactory.closeAppender(logger);

	// Always true when reached; every failure leaves through an earlier return.
	return returnStatus;
    }

    /**
     * Only element children of the root named "load" are read. If several exist, later ones
     * overwrite earlier fields. If none exist, it returns true with all fields unset. It returns
     * false at the first missing or invalid required attribute, keeping the fields set before that
     * point. Parse errors (IOException or SAXException) are logged and yield false.
     */
    private boolean processLoaderCfgFile(InputSource cfgWithSubst) {

        try {
            TXMLParser parser = new TXMLParser();
	    Document doc = parser.Parse(cfgWithSubst);
	    Element rootElement = doc.getDocumentElement();
            NodeList nodes = rootElement.getChildNodes();
            Node node = null;
            String name = null;
            for(int i =0 ;i < nodes.getLength();i++) {
	        node = nodes.item(i);

                // Every child node, including text nodes, is printed to standard output, not to
                // the logger.
                System.out.println("Name = "+node.getNodeName());
                System.out.println("Type="+node.getNodeType());

                if(node.getNodeType()==Node.ELEMENT_NODE) {
                	name = node.getNodeName();
                    	if(name.equals(kLoad)) {
                        NamedNodeMap nodeMap = node.getAttributes();

                        Node appName = nodeMap.getNamedItem(kAppName);
                        if(appName == null) {
                          logger.error("appName is a required attribute");
                          logger.error("Invalid value for appName");
                          return false;
                        }
                        fAppName = appName.getNodeValue();

                        // userName and password are optional and only warn when absent; adminurl
                        // is optional and silent.
                        Node userNode = nodeMap.getNamedItem(kUserName);
                        if(userNode !=null){
                          fUserName = userNode.getNodeValue();
                        } else{
                          logger.warn("There is no username in the configuration file.");
                        }

                        Node passwordNode = nodeMap.getNamedItem(kPassword);
                        if(passwordNode != null) {
                        fPassword = passwordNode.getNodeValue();
                        }
                        else {
                          logger.warn("There is no password in the configuration file.");
                        }

                        Node adminNode = nodeMap.getNamedItem(kAdminURL);
                        if (adminNode!= null)
                        {
                          fAdminURL = adminNode.getNodeValue();
                        }

                        // Accepts "yes" or "no" in any case; absence means false, and any other
                        // value fails the whole parse.
                        Node encryptionNode = nodeMap.getNamedItem(kEncryption);
                        String encryption ="";

                        if(encryptionNode != null) {
                          encryption = encryptionNode.getNodeValue();

                          if(encryption.equalsIgnoreCase("no")) {
                            fEncryption = false;
                          } else if(encryption.equalsIgnoreCase("yes")) {
                            fEncryption = true;
                          } else {
                              logger.error("Invalid value for passwordEncoded");
                              return false;
                          }
                        } else {
                          fEncryption = false;
                        }


                        //ClassPathNode is  a required value
                        Node classPathNode = nodeMap.getNamedItem(kLoaderClassPath);
                        if(classPathNode != null) {
                          fClassPath = classPathNode.getNodeValue();
                        }
                        else {
                            logger.error("loaderClasspath is required value");
                            return false;
                        }

                        Node jreHomeNode = nodeMap.getNamedItem(kJreHome);
                        if(jreHomeNode != null) {
                            fJreHome = jreHomeNode.getNodeValue();
                        }
                        else {
                            logger.error("JreHome is required value");
                            return false;
                        }

			// Picks java.exe when the separator is a backslash and plain java otherwise, and fails
			// if that launcher file is missing under bin.
			File winjava = new File(fJreHome + File.separator + "bin" + File.separator + "java.exe");
			File unixjava = new File(fJreHome + File.separator + "bin" + File.separator + "java");

			if (File.separator.equals("\\")) {
				if (!winjava.exists()) {
					logger.error ("Could not find java under JreHome");
					return false;
				}
			} else {
				if (!unixjava.exists()) {
					logger.error ("Could not find java under JreHome");
					return false;
				}
			}
                        
                        Node repositoryNode = nodeMap.getNamedItem(kRepository);
                        
                        	if(repositoryNode != null) {
                            	fRepository = repositoryNode.getNodeValue();
                            	} else {
                            	logger.error("repositoryis a required value");
                            	return false;
                            	}

                        	Node repositoryTypeNode = nodeMap.getNamedItem(kRepositoryType);
                                    
                        	if(repositoryTypeNode != null) {
                            	fRepositoryType = repositoryTypeNode.getNodeValue();
                            	// Only "ds" or "fs" are accepted, in any case; when the attribute
                            	// is absent, "ds" is used.
                            	if(!(fRepositoryType.equalsIgnoreCase("ds") || 
		                            fRepositoryType.equalsIgnoreCase("fs")) ) {
		                        	logger.error("Invalid value for repositoryType");
		                        	return false;
                            	} 
                        	} else {
					fRepositoryType = "ds";
		                } 
                        
                        	Node baseDirectoryNode = nodeMap.getNamedItem(kBaseDirectory);
                        
                        	if(baseDirectoryNode != null) {
                        	fBaseDirectory = baseDirectoryNode.getNodeValue();
                        	} else {
                        	logger.error("baseDirectoryis a required value");
                            		return false;
                        	}
                        }
                }                
            }

		return true;
        } catch (IOException ioExp) {
            logger.error(ioExp);
            logger.debug("Exception stacktrace: ", ioExp);
            return false;
        } catch (SAXException saxExp) {
            logger.error(saxExp);
            logger.debug("Exception stacktrace: ", saxExp);
            return false;
        }
    }
   
    /**
     * Passes on only values that are non-null and non-empty, so an empty attribute behaves like a
     * missing one and the loader keeps its own setting.
     */
    private boolean constructLoaderObject(BulkLoader beaLoader) {
	    if(fUserName != null && !fUserName.equals("")) {
	        beaLoader.setUser(fUserName);
	   	} 
	    if(fPassword != null && !fPassword.equals("")) {
		    if(fEncryption) {
			    String decode = B64Code.decode(fPassword);
			    beaLoader.setPassword(decode);
	   		}
			else  { 
		        beaLoader.setPassword(fPassword);
	   		}
	    } 
 	    if(fAdminURL != null && !fAdminURL.equals("")) 
	        beaLoader.setAdminUrl(fAdminURL);
	     
	    if(fAppName != null && !fAppName.equals("")) 
	        beaLoader.setAppName(fAppName);
	    
        if(fRepository != null && !fRepository.equals("")) 
	       	beaLoader.setRepository(fRepository);
	   
        if(fRepositoryType != null && !fRepositoryType.equals("")) 
		    beaLoader.setRepoType(fRepositoryType);
 
	    if(fClassPath != null && !fClassPath.equals("")) 
	   	    beaLoader.setClassPath(fClassPath);
 	
	    if(fJreHome != null && !fJreHome.equals("")) 
	       	beaLoader.setJreHome(fJreHome);
	        
	    if(fBaseDirectory != null && !fBaseDirectory.equals("")) 
	       	beaLoader.setBaseDirectory(fBaseDirectory);
	      
		return true;    
    }        
  

   // booleans can only be yes or no

   protected boolean getBooleanAttribFromString(String str) {
      boolean retValue = false;
      if (str != null) {
         if (str.compareToIgnoreCase("yes") == 0)
          retValue = true;
        else
           if (str.compareToIgnoreCase("no") == 0)
           retValue = false;
      }
      return retValue;
   }
    /**
     * True when a file or directory exists at the given path.
     */
    protected boolean checkPath(String path) {
		
		File tmpFile = new File(path);
        if (tmpFile.exists()) {
            return true;          
    	}
        return false;
    }
    
    /**
     * Builds a manifest and deploy attributes from fixed Windows paths, runs deploy, and prints
     * the result; any exception prints only its message.
     */
    public static void main(String[] args) {
        
		// manual test harness for the adapter
	 try {
	    BulkLoaderAdapter adapter = new BulkLoaderAdapter();
		adapter.createManifest("c:\\testadapter\\bulkloader\\test.mf","c:\\testadapter\\bulkloader\\beaconfigfile");
		adapter.setDeployAttributes("test","suffix","buildhost.example", 
							  "c:\\testadapter", 20480L,
							  "logfile", "","","",null);
	    boolean rc		= adapter.deploy();
	    System.out.println( "return code is  " + rc);	
	    } catch (Exception e) {System.out.println(" Exception  " + e.getMessage());}
    }
}
