package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.license.LicInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Gathers this host's license request info in doTask, writes it as a .licreq file in postTask and
 * shows it in displayMessage.
 */
public class TGetODRemoteInfo extends TGenericRemoteTask {

	static final long serialVersionUID=1L;
	
	// internal props
	public  Properties props=null;
	public boolean ret=false;
	
	private String targetVersion = null;
	private String targetOs = null;
	private String targetOsVer = null;
	private String targetInstallHome = null;
	private LicInfo licInfo = null;
	private String licStr = null;
	private String licReqName = null;
	private String errStr = null;

		
	/**
	* init
	*
	* Keeps the source properties for later use.
	*
	* @param srcProperties
	* @param initProperties
	*/
	public void init(Properties srcProperties, String initProperties) {
		log(getClass()+"Begin init .....");
		/*
		 *  Print source properties
		 */
		log("SourceProps" + srcProperties);
		
		props = srcProperties;
	}
	
	/**
	* doTask
	* gathers the license request info of this target.
	*/
	
	public void doTask(Properties rcvProperties) {
		log(getClass() + " Begin doTask ....." );
		
		/*
		 * Get target properties
		 */
		log("TargetProps" + rcvProperties);
		
		// licStr stays null when the server has no loaded license, and displayMessage then leaves
		// out the current license section.
		if (TDeploySvrEngine.fgOdLicense != null) {
			licStr = TDeploySvrEngine.fgOdLicense.toString(TOdUtil.getServerLocale());
		}
		
		try {
			targetVersion = (String)rcvProperties.get("VERSION");
			
			licInfo = new LicInfo("OD");
			licInfo.gather();
			
			log(" Gathered lic info");
	
			//	target HOSTNAME and DOMAIN
			String host = licInfo.getProperty("HOSTNAME");
			String domain = licInfo.getProperty("DOMAIN");
			log(" host=" + host + " domain=" + domain);
			
			//	target O/S
			targetOs = System.getProperty("os.name");
			targetOsVer = System.getProperty("os.version");
			licInfo.setProperty("PLATFORM", targetOs);
			licInfo.setProperty("OSVERSION",targetOsVer);
			log(" targetOs=" + targetOs + " targetOsVer=" + targetOsVer);
							
			//	target BASESERVER
			String odhome = TDeploySvrEngine.fgIWOdHome;
			// Reads install/odtypecode under the OD home. A read failure lands in the catch below
			// with ret false, but licInfo is already set by then.
			int installedOdType = TIwLicense.checkInstalledPackage(odhome);
			if(installedOdType == TIwLicense.kBasePkg)
				licInfo.setProperty("BASESERVER", Boolean.TRUE.toString());
			else
				licInfo.setProperty("BASESERVER", Boolean.FALSE.toString());
			
			ret=true;
		} catch (Exception e) {
			ret=false;
			errStr = " ERROR: Exception: " + e.getMessage() + "\n";
			log(errStr);
		} 
	}
	
	/**
	 * writes the gathered license request info to the batch request directory
	 * 	 
	 */
	public boolean postTask() {
		boolean ret = true;
		
		log(getClass() + " Begin postTask ....." );
		
		// With no gathered info nothing is written and postTask still returns true.
		if(licInfo != null) {
			// build up path to target batch request tmp directory
			String odinsthome = TDeploySvrEngine.getOdInstHome(); 
			String batchDir = odinsthome + File.separator + TIwLicense.kBatchReqPath ; 
			String tag = props.getProperty("LICTAG"); 
			String batchTmpDir = batchDir + File.separator + tag;   
			
			// this is the lic req file to create in the tmp directory
			String host = licInfo.getProperty("HOSTNAME");
			String domain = licInfo.getProperty("DOMAIN");
			// For example, host "web1" and domain "example.com" give "web1.example.com.licreq".
			licReqName = host + "." + domain  + ".licreq";
			String fullLicReqFilePath = batchTmpDir + File.separator + licReqName; 
			
			try {
				File licReqFile = new File(fullLicReqFilePath);
				
				// the tmp dir must be located below the batch request directory
				String batchBasePath = new File(batchDir).getCanonicalPath();
				String batchTmpPath = new File(batchTmpDir).getCanonicalPath();
				// Canonical paths resolve ".." first. The added separator also rejects siblings:
				// with batchDir ".../req", tag "../reqX" resolves to ".../reqX", which shares the
				// prefix ".../req".
				if (!batchTmpPath.startsWith(batchBasePath + File.separator)) {
					throw new IOException("Invalid license request tag: " + tag);
				}
				
				// ensure tmp dir exists
				File licReqDir = new File(batchTmpDir);
				// mkdir creates only the last level, so the batch request directory must already
				// exist. A failed mkdir shows up as the FileOutputStream error.
				if(!licReqDir.exists())	licReqDir.mkdir();
				
				FileOutputStream fos = new FileOutputStream(licReqFile);
				licInfo.store(fos);
				fos.close();
				
				log("Created lic info file " + fullLicReqFilePath);
			}
			catch(Exception ex) {
				log("ERROR: postTask exception: " + ex.getMessage());
				ret = false;
			}
		}
		
		return ret;
	}
	
	public String displayMessage() {
		
		StringBuffer str = new StringBuffer();
		
		if(licInfo != null) {
			if(licStr != null)
				str.append("\n===== Current License =====\n" + licStr + "\n");
			
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				licInfo.store(baos);
				baos.close();
				String licInfoStr = baos.toString();
				
				// lic req file name, followed by the request info
				str.append("\n" + licReqName  + "\n");
				str.append("\n===== License Request Info =====\n" + licInfoStr);
			}
			catch(Exception ex) {
				str.append("\nERROR: Exception: " + ex.getMessage() + "\n");			
			}
		}
		else
			str.append("\nERROR: License info not obtained. " + errStr + "\n");
		return str.toString();
	}
	
}
