/*
 * Wraps exactly one license source, either a new-format License read from <odHome>/etc/OD.lic or a
 * TOldLicense, as chosen by validateLicenseFile. The License constructor copies its fields into
 * public ODlic_ strings used by toString. Each query method checks the new license first, then the
 * legacy one, with a fixed default when neither is present. handleTrial schedules this object, or
 * the legacy license, on a daemon Timer kept in TDeploySvrEngine.fgTrialExpirationTimer. When that
 * timer fires at the expiration date, run() disables operations. checkInstalledPackage reads
 * <odhome>/install/odtypecode to tell base installs from receiver installs.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.license.License;
import com.melvaza.license.LicenseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/* 	This class contains the information conatained in the
 *	od license.
 *  It is the wrapper for the License object (or a legacy license).
 *  It also acts as the timer task that disables OD functions
 *  when a license expires.
 */
public class TIwLicense extends TimerTask {
	
    /**
     * Each constructor sets one of these and clears the other. The one passed in may itself be
     * null, and the query methods then follow their both-null branch.
     */
    private TOldLicense	legacyLic = null;
    private License lic = null;
 	
    // OD license info
    public String ODlic_domain = null;
    public String ODlic_hostname = null;
    public String ODlic_product = null;
    public String ODlic_serverType = null;
    public String ODlic_baseServer = null;
    public String ODlic_platform = null;
    public String ODlic_osVersion = null;
    public String ODlic_ddFlag = null;
    public String ODlic_idFlag = null;
    public String ODlic_archFlag = null;
    public String ODlic_customer = null;
    public String ODlic_expires = null;
    /**
     * Filled only by the License constructor, from getExpiration.
     */
    public Date ODlic_expireDate = null;
    
    // batch licensing 
    public final static String kBatchPath = "install" + File.separator + "batch";
    /**
     * The batch paths are relative to an install home, for example install/batch/req with the
     * platform separator.
     */
    public final static String kBatchReqPath = kBatchPath + File.separator + "req";
    public final static String kBatchLicPath = kBatchPath + File.separator + "tmp";
    public final static String kBatchFname = "odbatchlic.zip";
    
    // online licensing
    public final static String kLicPath = "etc";
    public final static String kLicFname = "OD.lic";
    
    // channel package types
    public final static int kBasePkg = 1;
    public final static int kRcvrPkg = 2;
    
    // channel (od.lic) fields
    public final static String kEXPIRES = "EXPIRES";
    public final static String kSERVERTYPE = "SERVERTYPE";
    public final static String kBASESERVER = "BASESERVER";
    public final static String kPLATFORM = "PLATFORM";
	public final static String kOSVERSION = "OSVERSION";
    public final static String kDATADEPLOY = "DATADEPLOY";
    public final static String kINTELLIGENTDELIVERY = "INTELLIGENTDELIVERY";
    public final static String kARCHIVAL = "ARCHIVAL";
    public final static String kHOSTNAME = "HOSTNAME";
    public final static String kDOMAIN = "DOMAIN";
    public final static String kCUSTOMER = "CUSTOMER";
    public final static String kPRODUCT = "PRODUCT";
    
    	
    public TIwLicense(TOldLicense odlic) {
    	this.legacyLic = odlic;
    	this.lic = null;
    }
    
    /**
     * Fields are copied in order. If a getProperty throws LicenseException, the later fields stay
     * null and construction still succeeds.
     */
    public TIwLicense(License odlic) {
    	this.lic = odlic;
    	this.legacyLic = null;
    	
    	String exMsg = null;
    	
    	try {
	   		//fields
	    	this.ODlic_domain = this.lic.getProperty(kDOMAIN);
		    this.ODlic_hostname = this.lic.getProperty(kHOSTNAME);
		    this.ODlic_product = this.lic.getProperty(kPRODUCT);
		    this.ODlic_serverType = this.lic.getProperty(kSERVERTYPE);
		    this.ODlic_baseServer = this.lic.getProperty(kBASESERVER);
		    this.ODlic_platform = this.lic.getProperty(kPLATFORM);
		    this.ODlic_osVersion = this.lic.getProperty(kOSVERSION);
		    this.ODlic_ddFlag = this.lic.getProperty(kDATADEPLOY);
		    this.ODlic_idFlag = this.lic.getProperty(kINTELLIGENTDELIVERY);
		    this.ODlic_archFlag = this.lic.getProperty(kARCHIVAL);
		    this.ODlic_customer = this.lic.getProperty(kCUSTOMER);
		    this.ODlic_expires = this.lic.getProperty(kEXPIRES);
		    this.ODlic_expireDate = this.lic.getExpiration();
		    
	    } catch(LicenseException le) {
	    	exMsg = le.getMessage();
	    }
    }
    
    public TOldLicense getOldLicense() { return this.legacyLic; }  
    public License getLicense() { return this.lic; }
    
    // Format license info for server logging
    public String toString(Locale locale) {
    	
    	// New-format licenses print the copied fields; legacy ones delegate to TOldLicense; with
    	// neither, the result is null.
    	if(lic != null) {
    		// header and fields
	    	StringBuffer sb = new StringBuffer(
		    		"License Information"
		    		+ "\n"
		    		+ "  Domain              : " + this.ODlic_domain
		    		+ "\n"
		    		+ "  Hostname            : " + this.ODlic_hostname
		    		+ "\n"
		    		+ "  Product             : " + this.ODlic_product
		    		+ "\n"
		    		+ "  Server Type         : " + this.ODlic_serverType
		    		+ "\n"
		    		+ "  Base Server         : " + this.ODlic_baseServer
		    		+ "\n"
		    		+ "  Platform            : " + this.ODlic_platform
		    		+ "\n"	    		
		    		+ "  O/S version         : " + this.ODlic_osVersion
		    		+ "\n"	    		
		    		+ "  DataDeploy          : " + this.ODlic_ddFlag
		    		+ "\n"
		    		+ "  IntelligientDelivery: " + this.ODlic_idFlag
		    		+ "\n"
		    		+ "  Archival            : " + this.ODlic_archFlag
		    		+ "\n"
		    		+ "  Customer ID         : " + this.ODlic_customer
		    		+ "\n"
		    		+ "  Expiration          : " + this.ODlic_expires
		    		+ "\n");
	    	
	    	// if there is an expiration date, append it
	    	if(this.ODlic_expireDate!=null) {
	    		DateFormat df = null;
	
	    		// A null locale falls back to the JVM default locale for the long date-time
	    		// format.
	    		if(locale!=null) 
	    			df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
	    		else
	    			df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
	    		String expStr = df.format(this.ODlic_expireDate);
	    			
	    		sb.append("  Expiration date     : " + expStr);
	    	}
	    	return sb.toString();
	    }
    	else if(this.legacyLic != null)
    		return this.legacyLic.toString(locale);
    	else
    		return null;   				
    }
        
    
    public boolean isLicExpired(String odHome) {
    	// Starts as true, so an instance with neither license counts as expired.
    	boolean expired = true;
    	if(this.lic!=null)
    		expired = this.lic.isExpired();
    	else if(this.legacyLic!=null)
    		expired = this.legacyLic.isTrialExpired(odHome);
    	
    	return expired;
    }
    
    public String handleTrial(){
		String tmpStr = null;
		String expires = null;
		
    	if(lic != null) {
			try {
		    	expires = lic.getProperty(TIwLicense.kEXPIRES);
		    	}catch(Exception le) {
					TDeploySvrEngine.setDisableOperations(true);
					expires = null;
					tmpStr = "***ERROR - Invalid license or license expired.  Disabling OD functions";
					return tmpStr;	    		
				}
	    	
			// A missing EXPIRES value or exactly "NoLimits" means a permanent license, and no
			// timer is scheduled.
			if(expires == null || 0==expires.compareTo("NoLimits")) {
				//Permanent license 
				tmpStr = "\n\n--Permanent License --\n" + this.toString(TOdUtil.getServerLocale()) + "\n-----------------";	
			}
			else {
		    	//Valid temp license
				try {
					Date expireDate = lic.getExpiration();
					//Setup Timer thread to disable ops when license expires
					TDeploySvrEngine.fgTrialExpirationTimer = new Timer(true);
					// If expireDate has already passed, Timer runs the task at once, so run()
					// disables operations right away.
					TDeploySvrEngine.fgTrialExpirationTimer.schedule(this, expireDate);
					tmpStr = "\n\n--License with Expiration Date--\n" + this.toString(TOdUtil.getServerLocale()) + "\n-----------------";
				}
				catch(LicenseException le) {
					// On failure, operations are disabled and the error text is returned in place
					// of the license summary.
					TDeploySvrEngine.setDisableOperations(true);
					tmpStr = "***ERROR - Invalid license or license expired.  Disabling OD functions";
					return tmpStr;
				}
				
		    }	
	    } 		
		else if (legacyLic != null) {
			//	Check for a null expire date, 
			//	timer.schedule() will throw if the date is null
			if (legacyLic.getExpireDate() != null) {		
				//Setup Timer thread to disable ops when license expires
				TDeploySvrEngine.fgTrialExpirationTimer = new Timer(true);
				// The legacy license object itself is the scheduled task, so its own run method
				// fires at expiry, not this class's run().
				TDeploySvrEngine.fgTrialExpirationTimer.schedule(legacyLic, legacyLic.getExpireDate());
						tmpStr = "\n\n--Default Trial License--\n" + legacyLic.toString(TOdUtil.getServerLocale()) + "\n-----------------";
			}
			else
					tmpStr = "\n\n--Default License with No EXpiration Date--\n" + legacyLic.toString(TOdUtil.getServerLocale()) + "\n-----------------";
		}
		else { //	Unlicensed channel
			// disable ops
			TDeploySvrEngine.setDisableOperations(true);
			// With no license of either kind, operations are disabled before returning the error
			// text.
			tmpStr = "***ERROR - Invalid license or license expired.  Disabling OD functions";
		}
		
		return tmpStr;
    }
    
    public boolean isReceiverLicense(){
    	boolean rc = false;
    	
    	try {
	    	if(lic != null) {
	    		String baseServerIndicator = lic.getProperty(TIwLicense.kBASESERVER);
				// The check is case-sensitive: "true" or "trueX" means a base server (not a
				// receiver), while "TRUE", "false" or a missing value means a receiver.
				if ( baseServerIndicator != null && baseServerIndicator.startsWith("true") )
					rc = false;  
				else 
					rc = true; // defualt
			} // end if lic not nul
			else if ( legacyLic != null ) {
		    	rc = legacyLic.isReceiverLicense();   			
			} else {  // legacy and new lic data is null, check the installed package type
				// Uses the od.home system property, not an argument. Any exception from reading
				// the type file is caught below and counts as a receiver.
				if (TIwLicense.kBasePkg!=TIwLicense.checkInstalledPackage(System.getProperties().getProperty("od.home")) )
					rc = true;	    		
			}
    	}
    	catch(Exception le) {
    		TDeploySvrEngine.log("ERROR: Exception: " + le.getMessage());
    		// Errors default to treating the channel as a receiver.
    		rc = true; 
    	}
    	
    	return rc;
    }

    
    public boolean isEasyLicense() {
    	boolean rc = false;
    	try {
    		if(lic != null) {
	        	String serverType = lic.getProperty(TIwLicense.kSERVERTYPE);
				// Case-sensitive substring test: "EasyServer" gives true, "easy" gives false. With
				// neither license, the result stays false.
				if(serverType != null && -1 != serverType.indexOf("Easy")) 
					rc = true;  
	    	}
    		else if(legacyLic != null) {
    			rc = legacyLic.isEasyLicense();
    		}
    	}
    	catch(Exception le) {
    		TDeploySvrEngine.log("ERROR: Exception: " + le.getMessage());
    	}
    	    	
    	return rc;
    }
    
    public boolean isDdLicensed(){
    	boolean rc = false;
    	
    	try {
	    	if(lic != null) {
		    	String addOn = lic.getProperty(TIwLicense.kDATADEPLOY);
				// Only a value starting with lowercase "true" enables the add-on. Legacy licenses
				// always count as licensed, and having neither counts as not licensed.
				if ( addOn != null && addOn.startsWith("true") )
					rc = true;  
				else 
					rc = false; // defualt
			} 
			else if ( legacyLic != null ) {
		    	rc = true; // defualt	    		
			}
    	}
    	catch(Exception le) {
    		TDeploySvrEngine.log("ERROR: License Exception: " + le.getMessage());		
    		rc = false; // defualt
    	}
    	return rc;
    }
    
    public boolean isIdLicensed(){
    	boolean rc = false;
    	
    	try {
	    	if(lic != null) {
		    	String addOn = lic.getProperty(TIwLicense.kINTELLIGENTDELIVERY);
				if ( addOn != null && addOn.startsWith("true") )
					rc = true;  
				else 
						rc = false; // defualt
			} 
			else if ( legacyLic != null ) {
		    	// As with DataDeploy, a legacy license grants this add-on unconditionally.
		    	rc = true; // defualt	    		
			}		    	
	    	
    	}
    	catch(Exception le) {
    		TDeploySvrEngine.log("ERROR: License Exception: " + le.getMessage());
    		rc = false; // defualt
    	}
    	return rc;
    }
    
    public boolean isArchivalLicensed(){
    	boolean rc = false;
    	
    	try {
	    	if(lic != null) {
		    	String addOn = lic.getProperty(TIwLicense.kARCHIVAL);
				if ( addOn != null && addOn.startsWith("true") )
					rc = true;  
				else 
					rc = false; // defualt
			} 
			else if ( legacyLic != null ) {
		    	// Same rule again: legacy licenses grant archival, and new-format licenses need a
		    	// value starting with "true".
		    	rc = true; // defualt	    		
			}		    	
	    	
    	}
    	catch(Exception le) {
    		TDeploySvrEngine.log("ERROR: License Exception: " + le.getMessage());
    		rc = false; // defualt
    	}
    	return rc;
    }
    
    
      public static TIwLicense validateLicenseFile(String odHome) throws Exception {
    	
    	TIwLicense iwodlic = null;      
		// For example, odHome "/opt/od" gives "/opt/od/etc/OD.lic" on a Unix separator.
		String licFilePath = odHome + File.separator + kLicPath + File.separator + kLicFname;
		File licFile = new File(licFilePath);
					
		if(licFile.exists()) {
			try {
				// print contents to stdout, without the key value
				System.out.println("\n---- " + licFilePath + " file content ----");
				FileReader fr = new FileReader(licFile);
				BufferedReader br = new BufferedReader(fr);
				String textline = br.readLine();
				while ( textline != null ) {
					// Any line beginning with "KEY=" is masked, so the key value never reaches
					// stdout.
					if(textline.startsWith("KEY="))
						System.out.println("KEY= <not printing actual key value>");
					else
						System.out.println(textline);
					textline = br.readLine();
				}
				System.out.println("---- end of file content ----\n");
				fr.close();
				br.close();
			}
			catch(IOException frErr){
				// A read failure only affects this echo; the License below is still built,
				// validated and field-checked, and its exceptions propagate to the caller.
				System.out.println( "** Failed logging OD.lic file\n");
			}

			
			// license exists 
	    	License lic = new License(licFile, "OD");
	    	
	    	// validate lic, throws LigenseException if invalid!
	    	lic.validate(); 
	    	
	    	// make sure the fields we need are there, throws LicenseException if not
	    	TODLicDistributor.validateLicenseFields(lic);	    	
	    	
            // wrap up the license into our stuff
	    	iwodlic = new TIwLicense(lic);
		}
		else {	
			// old style
			String legacyLicFilePath = null;
			// Falls back to the legacy reader with a null path. If it returns null, this method
			// returns null too.
			TOldLicense odlic = TOldLicense.readLicenseFile(odHome, legacyLicFilePath);
			if(odlic != null) {
	    		iwodlic = new TIwLicense(odlic);	    		
			}	        		    
		}
		 
		return iwodlic;   	
    } 	
	
	public static int checkInstalledPackage(String odhome) throws IOException  {
		
		//
		// Open od type file in <odhome>/install/odtypecode
		// parse and get type
		//
		
		String installDir = odhome + File.separator + "install";
		// get type from type file
		String odtypePath = installDir + File.separator + "odtypecode";
		// Only the first line of the type file is read.
		FileReader fr = new FileReader(odtypePath);
		BufferedReader br = new BufferedReader(fr);
		String odtype = br.readLine();
		br.close();
		fr.close();
			
		// Substring match on the first line: "ODBASE" anywhere gives kBasePkg (1), while "ODRCVR"
		// or any other text gives kRcvrPkg (2).
		if ( odtype.indexOf("ODBASE")!=-1 ) {
			return kBasePkg;
		}
		else if( odtype.indexOf("ODRCVR")!=-1 )
			return kRcvrPkg;
		else // type file holds something other than ODBASE or ODRCVR
			return kRcvrPkg; 
	}
	
	// Trial expiration thread
	public void run() {
   		// disable ops
		TDeploySvrEngine.setDisableOperations(true);
		// Runs on the timer thread at the scheduled date. It only sets the disable flag and logs;
		// nothing here cancels the timer.
		TDeploySvrEngine.log("\n\n  **** WARNING WARNING WARNING **** \n       LICENSE HAS EXPIRED !!! \n       DISABLING OPENDEPLOY FUNCTIONS !!! \n\n");
		
	}
  
}
