/*
 * Parses an XML MSI adapter configuration, checks it and fills the three maps of a caller-supplied
 * MSIAdapterConfig. processConfig parses the document with XmlBeans, validates it against its
 * schema and checks the schema version. It then handles the hostSet, msiPackages and hostMsiMap
 * sections in that order, and the order matters because each mapping entry is checked against
 * hosts and packages already stored. Every problem ends processing with a TRetrievalUtilException
 * carrying a readable message. Helper methods turn file paths into bare file names, force the
 * msiexec command into quiet /qn mode, and let package names and file names share one map without
 * clashing.
 */
package com.melvaza.od.adapter.delivery.ms.msi;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.v1.msi.MSIConfigType;
import com.melvaza.od.adapter.v1.msi.MSIDeployHostListType;
import com.melvaza.od.adapter.v1.msi.MSIDeployHostType;
import com.melvaza.od.adapter.v1.msi.MSIHostMappingDefType;
import com.melvaza.od.adapter.v1.msi.MSIPackageListType;
import com.melvaza.od.adapter.v1.msi.MSIPackageNameType;
import com.melvaza.od.adapter.v1.msi.MSIPackageType;
import com.melvaza.od.adapter.v1.msi.MSITargetHostNameType;
import com.melvaza.od.adapter.v1.msi.MsiAdapterConfigurationDocument;

import java.io.File;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.InputSource;

/**
 * Manages the MSI Adapter config file
 */
class MSIAdapterConfig {

	
	/**
	 * Keyed by user-defined winhost name with a HostConfig value; filled during the host pass and
	 * later used to check every targetHost name of a mapping.
	 */
	Map hostConfigs = new HashMap();
	/**
	 * Keys are user-defined package names (value MSIConfig) and bare packageFile or requiresFile
	 * names (value the owning package name String, a FileRequired, or an ArrayList once a file
	 * name is registered more than once); updatePackageMap keeps this mix.
	 */
	Map msiFileConfigs = new HashMap();
	/**
	 * Keyed by hostMsiMap definition name with a HostMSIMap value; filled in the final pass of
	 * processConfig.
	 */
	Map hostmsiMapConfigs = new HashMap();

    private static final String kHostSet = "hostSet";
    private static final String kMSIPackages = "msiPackages";
    private static final String kHostMSIMap = "hostMsiMap";
    private static final String kNoAdapterConfigFile =
	    "***ERROR - MSI Adapter config file is not provided or is invalid";
    private static final String kInvalidXMLSchemaVersion =
	    "***ERROR - Invalid MSI XML schema version";
    private static final String kNonSupportedXMLSchemaVersion =
	    "***ERROR - Non-supported MSI XML schema version";
    private static final String kNoHostSetElemDefined =
	    "***ERROR - No \"hostSet\" element defined in the adapter config file";
    private static final String kNoWinHostElemDefined =
	    "***ERROR - No \"winhost\" elements defined in the adapter config file";
    private static final String kInvalidWinHostElem =
	    "***ERROR - Invalid \"winhost\" element defined in the adapter config file";
   private static final String kIncompleteWinHostElemAttr =
	    "***ERROR - Incomplete \"winhost\" element attribute details in the adapter config file";
    private static final String kIncompleteWinHostUserCredentials =
	    "***ERROR - Incomplete User credentials given in \"winhost\" element";
    private static final String kNoMsiPackageElemDefined =
	    "***ERROR - No \"msiPackages\" element defined in the adapter config file";
    private static final String kNoPackageElemDefined =
	    "***ERROR - No \"package\" elements defined in the adapter config file";
    private static final String kInvalidPackageElem =
	    "***ERROR - Invalid \"package\" element defined in the adapter config file";
   private static final String kIncompletePackageElemAttr =
	    "***ERROR - Incomplete \"package\" element attribute details in the adapter config file";
    private static final String kInvalidMsiexecTimeoutVal =
	    "***ERROR - Msiexec timeout value should be either -1 for infinite waittime or between 1 and 86400 seconds for finite wait time";
    private static final String kInvalidPkgNameElemDefined =
	    "***ERROR - Invalid \"packageFile\" element defined in the adapter config file";
    private static final String kInvalidFileReqdElemDefined =
	    "***ERROR - Invalid \"requiresFile\" element defined in the adapter config file";
    private static final String kNoHostMsiMapElemDefined =
	    "***ERROR - No \"hostMsiMap\" elements defined in the adapter config file";
    private static final String kInvalidHostMsiMapElem =
	    "***ERROR - Invalid \"hostMsiMap\" element defined in the adapter config file";
    private static final String kIncompleteHostMsiMapElemAttr =
	    "***ERROR - No value given for attribute \"name\" in \"hostMsiMap\" element";
    private static final String kNoHostMsiMapTargetHostElemDefined =
	    "***ERROR - No \"targetHost\" elements defined in the adapter config file" +
	    " for \"hostMsiMap\" element";
    private static final String kInvalidHostMsiMapTargetHostElem =
	    "***ERROR - Invalid \"name\" element defined in targetHost\" element";
    private static final String kIncompleteHostMsiMapTargetHostElemAttr =
	    "***ERROR - No value given for attribute \"name\" in \"targetHost\" element";
    private static final String kNoHostMsiMapPackageElemDefined =
	    "***ERROR - No \"msiPackage\" elements defined in the adapter config file" +
	    " for \"hostMsiMap\" element";
    private static final String kInvalidHostMsiMapPackageElem =
	    "***ERROR - Invalid \"name\" element defined in msiPackage\" element";
    private static final String kIncompleteHostMsiMapPackageElemAttr =
	    "***ERROR - No value given for attribute \"name\" in \"msiPackage\" element";


    /**
     * Check if given string is empty.
     * @param str - input string to be validated
     * @return true or false
     */
    public static boolean isEmptyString(String str) {
        // Null, empty and whitespace-only input all count as empty; for example "  " trims to
        // length 0 and returns true, while " a " returns false.
        if ( (str == null) || str.trim().length() == 0 || str.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Processes the configuration and stores the delivery parameters.
     * @param cfgWithSubst the configuration to be parsed.
     * @param msiAdapterConfig the object receiving the parsed settings
     * @exception Exception An error occured parsing the configuration.
     */
    public static void processConfig(MSIAdapterConfig msiAdapterConfig, InputSource cfgWithSubst) throws Exception {

        // Fail if there is no configuration to process
        if (cfgWithSubst == null) {
   	        // A missing InputSource is rejected before any parsing is tried.
   	        throw new TRetrievalUtilException(kNoAdapterConfigFile);
        }

        MsiAdapterConfigurationDocument msiAdapterConfigDoc_v1 = null;
        try {
            // Only the character stream of the InputSource is passed to the XmlBeans factory; any
            // parse failure is rethrown wrapped, so callers deal with a single exception type.
            Reader reader = cfgWithSubst.getCharacterStream();
            msiAdapterConfigDoc_v1 = MsiAdapterConfigurationDocument.Factory.parse(reader);
        } catch (Exception eXP) {
          throw new TRetrievalUtilException(eXP);
        }

        // Check if it is valid based on schema...
        XmlOptions validateOptions = new XmlOptions();
        // XmlBeans adds one XmlError per schema violation to this list through the error listener
        // set on the options.
        ArrayList errorList = new ArrayList();

        validateOptions.setErrorListener(errorList);
	    boolean isValid = msiAdapterConfigDoc_v1.validate(validateOptions);
        if (!isValid) {
            // Invalid Delivery configuration XML,
            // report the first error
            // and throw an exception
            for (int i = 0; i < errorList.size(); i++) {
                XmlError error = (XmlError) errorList.get(i);
                // The message joins the error text and the XML text at the error's cursor
                // location, each followed by TOdUtil.LINE_SEPARATOR.
                String errorMsg = error.getMessage() + TOdUtil.LINE_SEPARATOR +
                                  "Location of invalid XML: " +
                                  error.getCursorLocation().xmlText() +
                                  TOdUtil.LINE_SEPARATOR;
                throw new TRetrievalUtilException("***ERROR - " + errorMsg);
            }
	    }

        // Start processing the adapter configuration XML
        MSIConfigType msiConfigType = msiAdapterConfigDoc_v1.getMsiAdapterConfiguration();

        // Check if the XML schema version is valid or not
        BigDecimal version = msiConfigType.getSchemaVersion();
        // A missing schemaVersion is reported apart from a present but unsupported one.
        if ( (version == null)) {
            throw new TRetrievalUtilException(kInvalidXMLSchemaVersion);
        }
        // Check if the XML schema version is supported or not
        if(version.doubleValue() != 1.0) {
            throw new TRetrievalUtilException(kNonSupportedXMLSchemaVersion);
        }

        /*
         * Process the Host Set definitions
         */
        MSIDeployHostListType msiDeployHostListType;
        // Hosts are processed first because the mapping pass looks up targetHost names in
        // hostConfigs.
        msiDeployHostListType = msiConfigType.getHostSet();

        // Check for hostSet existence
        if (msiDeployHostListType.isNil()) {
            throw new TRetrievalUtilException(kNoHostSetElemDefined);
        }

        // Check for winhost elements existence
        if (msiDeployHostListType.sizeOfWinhostArray()<=0){
            throw new TRetrievalUtilException(kNoWinHostElemDefined);
        }

        MSIDeployHostType[] winHostList = msiDeployHostListType.getWinhostArray();
        // to hold the user defined name and host name map to check for clashes
        Map hostNameMap = new HashMap();
        for(int counter=0; counter < winHostList.length; ++counter) {
        	 
	        if (winHostList[counter].isNil()) {
	            throw new TRetrievalUtilException(kInvalidWinHostElem);
	        }
            String userDefinedName = winHostList[counter].getName();
            String hostName = winHostList[counter].getHost();
	        boolean useUserCredentials = winHostList[counter].getUseUserCredentialsForLogOn();
		    // Credential values stay null and false unless useUserCredentialsForLogOn is set.
		    String userID = null;
		    String domainName = null;
		    String passWD = null;
	        boolean isPasswdEncd = false;
	        // Both the user-defined name and the host attribute must be non-empty.
	        if ( isEmptyString(userDefinedName) || isEmptyString(hostName) ) {
	        	throw new TRetrievalUtilException(kIncompleteWinHostElemAttr);
	        }
	        // The duplicate check is an exact, case-sensitive HashMap lookup, so "Web1" and "web1"
	        // are accepted as different hosts.
	        if (msiAdapterConfig.hostConfigs.containsKey(userDefinedName)) {
	            throw new TRetrievalUtilException("***ERROR - User Defined Name: \"" + 
	                                              userDefinedName + 
	                                              "\" already exists in the adapter config file");
	        }

	        InetAddress targetHostAddr = null;
	        String completeHostName = null;
	        try {
        
			  // A DNS lookup turns the configured host into its canonical name, and hostName is
			  // replaced by it, so a short name and a fully qualified name of one machine give the
			  // same key; a lookup failure becomes an "Unknown host" error naming the value as
			  // configured.
			  targetHostAddr  = InetAddress.getByName(hostName);
			  completeHostName = targetHostAddr.getCanonicalHostName();
			  hostName = completeHostName;
            
	        } catch(Exception exP) {
	        	throw new TRetrievalUtilException("***ERROR - Unknown host \"" +
	        			                           hostName +   "\" " + 
	                                           "given in configuration file");
	        }
	        
	        // A clash is reported with the canonical name, the IP address and both user-defined
	        // names.
	        if (hostNameMap.containsKey(hostName)) {
	            throw new TRetrievalUtilException("***ERROR - Host \"" + 
	                                               completeHostName + "(" + targetHostAddr.getHostAddress() + ")\", " +
	                                               "has already been defined as \"" + 
	                                                hostNameMap.get(hostName) + "\", \"" + 
	                                                userDefinedName + 
	                                               "\" is a re-definition");
	        }
            hostNameMap.put(hostName,userDefinedName);
 
	        // Credentials are read only when logon with user credentials is requested; user id,
	        // domain and password must all be non-empty and isPasswordEncoded must be explicitly
	        // present, since isSet is false when the attribute is only defaulted.
	        if (useUserCredentials) {
	        	userID = winHostList[counter].getUserid();
	        	domainName = winHostList[counter].getDomain();
	        	passWD = winHostList[counter].getPassword();
	        	isPasswdEncd = winHostList[counter].getIsPasswordEncoded();
	        	if ( isEmptyString(userID) || isEmptyString(domainName) ||
	        		 isEmptyString(passWD) || 
			         (! winHostList[counter].isSetIsPasswordEncoded())) {
		            throw new TRetrievalUtilException(kIncompleteWinHostUserCredentials +
		                                              ": " + userDefinedName);
	        	}
	        }
	        // The stored HostConfig holds the canonical host name, not the text from the file.
	        HostConfig hostcfg = 
	        	new HostConfig(userDefinedName, 
	                           hostName, 
	                           useUserCredentials, 
	                           userID, passWD, 
	                           isPasswdEncd, 
	                           domainName);
	        msiAdapterConfig.hostConfigs.put(userDefinedName, hostcfg);
        }
        
        // The clash map is only needed during the host pass.
        hostNameMap.clear();
        hostNameMap = null;

        // Process the Package definitions
        MSIPackageListType msiPackageHostListType;
        // Package names, packageFile names and requiresFile names all go into msiFileConfigs, so a
        // name clash between any of them is found here.
        msiPackageHostListType = msiConfigType.getMsiPackages();

        // Check for msiPackages element existence
        if (msiPackageHostListType.isNil()) {
            throw new TRetrievalUtilException(kNoMsiPackageElemDefined);
        }

        // Check for the package array existence
        if (msiPackageHostListType.sizeOfPackageArray()<=0){
            throw new TRetrievalUtilException(kNoPackageElemDefined);
        }

        // These two variables are reused across iterations and reassigned before each use.
        String pkgName = null;
        String filename = null;
        MSIPackageType[] msiPackageList = msiPackageHostListType.getPackageArray();
        for(int counter=0; counter < msiPackageList.length; ++counter) {

	        if (msiPackageList[counter].isNil()) {
	            throw new TRetrievalUtilException(kInvalidPackageElem);
	        }

            String userDefinedpkgName = msiPackageList[counter].getName();
            String remoteTempDir = msiPackageList[counter].getRemoteTempDirectory();
            String msiexecCmd = msiPackageList[counter].getCommand();
            int  msiexecTimeout = 0;

            // A package needs a name, a remote temp directory and an msiexec command.
            if ( isEmptyString(userDefinedpkgName) || isEmptyString(remoteTempDir) ||
            	 isEmptyString(msiexecCmd) ) {
	        	throw new TRetrievalUtilException(kIncompletePackageElemAttr);
	        }

            // The command is normalized before it is stored, and this call throws if the command's
            // quoting is not accepted.
            msiexecCmd = processMsiexecString(msiexecCmd);
 
            // When the timeout is set it must be -1 for an infinite wait or lie in 1..86400
            // seconds; for example 0, -5 and 86401 are rejected and 86400 is accepted, and an
            // unset timeout defaults to -1.
            if ( msiPackageList[counter].isSetMsiexecTimeout() ) {
                msiexecTimeout = msiPackageList[counter].getMsiexecTimeout();
                if ((msiexecTimeout < -1) || ((msiexecTimeout != -1) && (msiexecTimeout <= 0 || msiexecTimeout > 86400))) {
                	throw new TRetrievalUtilException(kInvalidMsiexecTimeoutVal);
                }
            } else {
                msiexecTimeout = -1; // wait infinite time
            }
		
	        // An existing MSIConfig under this key means a duplicate package name; any other value
	        // means the name was already registered as a packageFile or requiresFile name by an
	        // earlier package.
	        if (msiAdapterConfig.msiFileConfigs.containsKey(userDefinedpkgName)) {
	        	if (msiAdapterConfig.msiFileConfigs.get(userDefinedpkgName) instanceof MSIConfig) {
		            throw new TRetrievalUtilException("***ERROR - Duplicate User Defined Package name: \"" + 
		                                              userDefinedpkgName + 
		                                              "\" in the adapter config file");
	        	} else {
		            throw new TRetrievalUtilException("***ERROR - User Defined Package name: \"" + 
		                                              userDefinedpkgName + 
		                                              "\" clashes with an existing " +
		                                              "packageFile" + " or " + "requiresFile" +
		                                              " in the adapter config file");
	        	}
	        }
	        MSIConfig msicfg = new MSIConfig(userDefinedpkgName, remoteTempDir, msiexecCmd, msiexecTimeout);
	      
	        // The key was just checked to be absent, so this call always takes the plain put path
	        // and returns true.
	        updatePackageMap(msiAdapterConfig.msiFileConfigs, userDefinedpkgName, msicfg);

		    pkgName = msiPackageList[counter].getPackageFile(); 
		    // Every package must name a packageFile.
		    if (isEmptyString(pkgName)) {
	        	throw new TRetrievalUtilException(kInvalidPkgNameElemDefined);
		    }
	        filename = null;
	        // filename is the bare file name, and the full path is recorded only when the value
	        // contained a separator; for example dir, separator, app.msi gives "app.msi" plus the
	        // absolute path, while "app.msi" alone gives "app.msi" and no path.
	        filename = checkForAbsolutePath(pkgName);
	        msicfg.setMsiPackageName(filename);
	        if (!filename.equals(pkgName)) {
		        msicfg.setMsiAbsolutePath(pkgName);
		    }
	        // The file name is registered with the owning package name as its value; this fails
	        // only when it equals a package name, while the same file used by two packages becomes
	        // a list.
	        if (!updatePackageMap(msiAdapterConfig.msiFileConfigs, filename, userDefinedpkgName)) {
	        	throw new TRetrievalUtilException("***ERROR - packageFile name: \"" + 
                                                  filename + 
                                                  "\" clashes with an existing User Defined " +
                                                  "package" + " name in the adapter config file");
			}
            // requiresFile entries are optional, but each one that is present must be non-empty.
            if (msiPackageList[counter].sizeOfRequiresFileArray()>0){
               String[] otherFilesReqd = msiPackageList[counter].getRequiresFileArray();
               for(int i=0; i < otherFilesReqd.length; i++) {
	               if (isEmptyString(otherFilesReqd[i])) {
	        	       throw new TRetrievalUtilException(kInvalidFileReqdElemDefined);
	               }
	               // The FileRequired is added to the package's required-files list before it is
	               // registered in the shared map, under the same bare-name and path rules as
	               // packageFile.
	               filename = checkForAbsolutePath(otherFilesReqd[i]);
	               FileRequired filereq = new FileRequired(filename);
	               if (!filename.equals(otherFilesReqd[i])) {
			          filereq.setAbsolutePath(otherFilesReqd[i]);
			       }			   
                   msicfg.getRequiredFilesList().add(filereq);
                   // The clash rule is the same as for packageFile: the file name fails only when
                   // it equals a user-defined package name.
                   if (!updatePackageMap(msiAdapterConfig.msiFileConfigs, filename, filereq)) {
	        	       throw new TRetrievalUtilException("***ERROR - requiresFile name: \"" + 
                                                         filename + 
                                                         "\" clashes with an existing User Defined " +
                                                         "package" + " name in the adapter config file");
			       }
               }
           }
        }

        // Finally, check for Host msi Map existence
        if (msiConfigType.sizeOfHostMsiMapArray()<=0){
            throw new TRetrievalUtilException(kNoHostMsiMapElemDefined);
        }

        MSIHostMappingDefType[] msiHostMsiMapDefType = msiConfigType.getHostMsiMapArray();
        for(int counter=0; counter < msiHostMsiMapDefType.length; ++counter) {
	        if (msiHostMsiMapDefType[counter].isNil()) {
	            throw new TRetrievalUtilException(kInvalidHostMsiMapElem);
	        }

		    String defname = msiHostMsiMapDefType[counter].getName();
		    if (isEmptyString(defname)) {
	        	throw new TRetrievalUtilException(kIncompleteHostMsiMapElemAttr);
		    }
	        // Definition names must be unique, compared by exact HashMap key.
	        if (msiAdapterConfig.hostmsiMapConfigs.containsKey(defname)) {
	        	throw new TRetrievalUtilException("***ERROR - Duplicate Host Msi map definition: \"" + 
                                                   defname +
                                                   "\" in the adapter config file");
	        }

			// The mapping collects its host and package names before it is stored in
			// hostmsiMapConfigs.
			HostMSIMap msihost = new HostMSIMap(defname);
            // Each mapping needs at least one targetHost.
            if (msiHostMsiMapDefType[counter].sizeOfTargetHostArray()<=0){
                throw new TRetrievalUtilException(kNoHostMsiMapTargetHostElemDefined);
            }

            MSITargetHostNameType[] msiTargetHostNames = msiHostMsiMapDefType[counter].getTargetHostArray();
            for(int i=0; i < msiTargetHostNames.length; i++) {
	            if (msiTargetHostNames[i].isNil()) {
	                throw new TRetrievalUtilException(kInvalidHostMsiMapTargetHostElem);
	            }
	            String targethostname = msiTargetHostNames[i].getName();
	            if ( isEmptyString(targethostname) ) {
		        	throw new TRetrievalUtilException(kIncompleteHostMsiMapTargetHostElemAttr);
			    }

			    // Check for duplicate host names
			    for (int cnt=0; cnt<msihost.getTargetHostsList().size(); cnt++) {
			    	String alreadyDeclaredTargetHostName = (String) msihost.getTargetHostsList().get(cnt);
					if (alreadyDeclaredTargetHostName.equalsIgnoreCase(targethostname)) {
	                   throw new TRetrievalUtilException("***ERROR - Duplicate winhost name \""  +
	                                                      targethostname + "\" in \"" + 
	                                                     "targetHost" + "\" element");
					}
			    }
				if (!msiAdapterConfig.hostConfigs.containsKey(targethostname)) {
				   throw new TRetrievalUtilException("***ERROR - Invalid targetHost name \""  +
	                                                    targethostname + "\" given in host-msi map definition \"" + 
	                                                    defname + "\"" );
				}
			    // A host name is added only after it passes the duplicate check and the lookup in
			    // hostConfigs.
			    msihost.getTargetHostsList().add(targethostname);
		    }

            // Each mapping also needs at least one msiPackage.
            if (msiHostMsiMapDefType[counter].sizeOfMsiPackageArray()<=0){
                throw new TRetrievalUtilException(kNoHostMsiMapPackageElemDefined);
            }

            MSIPackageNameType[] msiTargetPackageNames = msiHostMsiMapDefType[counter].getMsiPackageArray();
            for(int j=0; j < msiTargetPackageNames.length; j++) {
	            if (msiTargetPackageNames[j].isNil()) {
	                throw new TRetrievalUtilException(kInvalidHostMsiMapPackageElem);
	            }
	            String msipkgname = msiTargetPackageNames[j].getName();
	            if ( isEmptyString(msipkgname) ) {
		        	throw new TRetrievalUtilException(kIncompleteHostMsiMapPackageElemAttr);
			    }

			    // Check for duplicate Package names
			    for (int cnt=0; cnt<msihost.getMSIPackagesList().size(); cnt++) {
			    	String alreadyDeclaredPackage = (String) msihost.getMSIPackagesList().get(cnt);
					if (alreadyDeclaredPackage.equalsIgnoreCase(msipkgname)) {
	                   throw new TRetrievalUtilException("***ERROR - Duplicate package name \""  +
	                                                      msipkgname + "\" in \"" + 
	                                                     "msiPackage" + "\" element");
					}
			    }

			    // The lookup runs against msiFileConfigs, whose keys include packageFile and
			    // requiresFile names as well as user-defined package names.
			    if (!msiAdapterConfig.msiFileConfigs.containsKey(msipkgname)) {
				   throw new TRetrievalUtilException("***ERROR - Invalid msiPackage name \""  +
	                                                    msipkgname + "\" given in host-msi map definition \"" + 
	                                                    defname + "\"" );
				}
			    msihost.getMSIPackagesList().add(msipkgname);
		    }
	        // A mapping is stored only after all of its hosts and packages pass their checks.
	        msiAdapterConfig.hostmsiMapConfigs.put(defname, msihost);
        }
    }
    
    /**
     * Check for absolute path for the given filename.
     * If the name contains the file separator, the file must exist
     * and only the part after the last separator is returned.
     * @param fileAbsPath - file name
     * @return the file name.
     */
    private static String checkForAbsolutePath(String fileAbsPath) throws Exception {

        String filename;
        // The presence of IWODMSIDeliveryAdapter.sysFileSeparator decides whether the value is
        // treated as a path; isFile is false both for missing files and for directories.
        if (fileAbsPath.indexOf(IWODMSIDeliveryAdapter.sysFileSeparator)!= -1) {
	          // Check for the existence of the file
	          File reader = new File(fileAbsPath);
	          if (!reader.isFile()) {
		          reader = null;
	              throw new TRetrievalUtilException("***ERROR - File Not Found: " + 
	                                                 fileAbsPath);
		      }
		      reader = null;
		      // Everything after the last separator is kept as the bare file name.
		      int endpos = fileAbsPath.lastIndexOf(IWODMSIDeliveryAdapter.sysFileSeparator);
		      filename = new String(fileAbsPath.substring(endpos+1, fileAbsPath.length()));
	    } else {
		      // A value without a separator is taken as a bare name and is not checked on disk.
		      filename = new String(fileAbsPath);
	    }
        return filename;
    }

    /**
     * Process and returns a formatted MSIEXEC command string.
     * @param orgMsiexecString - the msiexec command string given. 
     * @return String the command string.
     */
    private static String processMsiexecString(String orgMsiexecString) throws Exception {

    	String newMsiexecString = new String(orgMsiexecString);

		Pattern pattern = null;
	    Matcher matcher = null;
	    // Group 1 matches a /q or /Q option that follows whitespace, with any word characters,
	    // trailing plus signs and trailing spaces, so "/qb", "/qn+" and "/quiet" all match.
	    String patternDisplay = "\\s+(/q[\\w]*\\+*\\s*|/Q[\\w]*\\+*\\s*)";

	    int doubleQuoteCount = 0;
	    int pos = 0;

	    // Trimming first keeps leading and trailing whitespace from affecting the quote checks
	    // below.
	    newMsiexecString = newMsiexecString.trim();
	    // A single quote anywhere in the command is rejected.
	    if (newMsiexecString.indexOf("\'") != -1) {
			throw new TRetrievalUtilException(
                                "***ERROR - MSIEXEC command string:" + StringLogBuffer.sysLineSeparator + 
		                        newMsiexecString + StringLogBuffer.sysLineSeparator + 
		                        "Should not contain single quote");
	    }

	    // Each quote found moves pos one character past it, so every double quote is counted once;
	    // an odd count such as 3 is rejected.
	    while (newMsiexecString.indexOf("\"",pos) != -1) {
		    pos = newMsiexecString.indexOf("\"",pos) + 1;
		    doubleQuoteCount++;
	    }
	    if ( (doubleQuoteCount != 0) && (doubleQuoteCount % 2) != 0 ) {
			throw new TRetrievalUtilException(
                                "***ERROR - Bad MSIEXEC command string:" + StringLogBuffer.sysLineSeparator + 
		                        newMsiexecString + StringLogBuffer.sysLineSeparator + 
		                        "Please re-check the msiexec command string");
	    }

	    // The whole command must begin and end with a double quote, which also means a valid
	    // command holds at least two quotes.
	    if (newMsiexecString.startsWith("\"") && newMsiexecString.endsWith("\"") ) {
			// Force the display option to /qn: any /q* option found is
			// replaced by /qn, and if none is present /qn is appended
			// just before the closing quote.

		    pattern = Pattern.compile(patternDisplay, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		    matcher = pattern.matcher(newMsiexecString);

	        // find only looks at the first /q option; if that option is not exactly "/qn" after
	        // trimming, replaceAll rewrites every match, so "/QN" also becomes "/qn".
	        if(matcher.find()) {
	        	// if q* options is /qn then leave it to run as such without any changes
	        	if (! matcher.group(1).toString().trim().equals("/qn") ) {
		        	if (matcher.group(1).endsWith("\"")) {
		                // option directly followed by a quote, keep the quote
		                newMsiexecString = matcher.replaceAll(" /qn\"");
		            } else {
			            // For example "msiexec /i a.msi /qb" in quotes has " /qb" replaced by "
			            // /qn ", which leaves a space before the closing quote.
			            newMsiexecString = matcher.replaceAll(" /qn ");
		            }
	        	}
	        } else {
    			// With no /q option, " /qn" is inserted just before the closing quote, so "msiexec
    			// /i a.msi" in quotes becomes "msiexec /i a.msi /qn" in quotes.
    			String strTillEndQuotes = newMsiexecString.substring(0,newMsiexecString.length()-1);
    			String strQuotes = newMsiexecString.substring(newMsiexecString.length()-1);
    			newMsiexecString = strTillEndQuotes + " /qn" + strQuotes;
	        }

		    return newMsiexecString;
	    } else {
	        throw new TRetrievalUtilException("***ERROR - Please enclose the entire " +
	    	                                  "msiexec command string within double quotes");
	    }
    }
    
    /**
     * Returns false only when the key already maps to an MSIConfig. Otherwise an absent key gets
     * the object directly, an existing List is appended to, and any other single value is replaced
     * by an ArrayList holding the old value and then the new one; for example "a.msi" mapped to
     * "PkgA" and then given a FileRequired becomes the list ["PkgA", filereq].
     */
    private static boolean updatePackageMap(Map packageMap, String key, Object objToAdd) 
                                       throws Exception {
          
        if (packageMap.containsKey(key)) {
        	if (packageMap.get(key) instanceof List) {
        		List tempList = (ArrayList)packageMap.get(key);
        		if (null == tempList) {
        		    tempList = new ArrayList();
        		}
        		// The list already stored in the map is changed in place, so no new put is needed.
        		tempList.add(objToAdd);
        	} else {
   	    	    if (packageMap.get(key) instanceof MSIConfig) {
        		    return false;  // clashes with a user defined package name
        	    } else {
        			List tempList = new ArrayList(); 
        		    tempList.add(packageMap.get(key));
        			tempList.add(objToAdd);  // appending to list.
        			packageMap.put(key,tempList);  // putting the list.
        	    }
        	}
        } else {
   	    	packageMap.put(key,objToAdd);
        }
        return true;
    }
}
