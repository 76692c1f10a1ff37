package com.melvaza.deploy.engine;

import com.melvaza.deploy.license.Zipper;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.license.LicInfo;
import com.melvaza.license.License;
import com.melvaza.license.LicenseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This task encapsulated the deployment (delivery) and validation of an
 * OpenDeploy license on 
 * a remote host on which an OpenDeploy engine is running.
 *
 */
public class TODLicDistributor extends TGenericRemoteTask
{
    static final long serialVersionUID = 1L;  
    public Properties  props        =null;
    public boolean     ret          =false;        // postTask() return
    private boolean    licValid     =false;        
    private String     errStr       =null;
    
    private String targetVersion = null;	
    private String targetHostDomain     = null;	
    private String targetInstallHome=null;
    private byte [] fileBytes=null; 
    private String  licStr=null;
    private String  prevLicStr = null;
 
	  /**
	   * <br> init() reads the batch license zip file and sets it into a member variable.
	   *	<br> The doTask() uses those bytes to extract and install the license.
	   *
	   * @param srcProperties Properties to be used to perform the task
	   * @param initProperties Initial properties
	*/  
	public void init(Properties srcProperties, String initProperties)
	{
	    // The zip is read into memory here so doTask can write it out again later. A missing file
	    // or a read error leaves fileBytes null, which doTask reports as "No license bytes
	    // dispensed".
	    log (this.getClass() + "Begin init .....");
		String odhome = TDeploySvrEngine.fgIWOdHome;
		String batchDir = odhome + File.separator + TIwLicense.kBatchPath;
		
		try
		{		
			File batchfile = new File(batchDir + File.separator + "odbatchlic.zip");
			if(batchfile.exists()) 
				fileBytes = getBytesFromFile(batchfile);
			else 
			{
				fileBytes = null;
				log("ERROR: " + batchfile.getAbsolutePath() + " not found");
			}	
		}
		catch (Exception ex)
		{
			log("ERROR: init exception: "+ex.getMessage());
			fileBytes = null; 
		}
	}
	
	public void doTask(Properties rcvProperties)
	{	
	    log (this.getClass() + "Begin doTask .....");
	    log("TargetProps" + rcvProperties);

	    // Captured before the new license is installed, so displayMessage can show the old and new
	    // licenses side by side. With no current license the text is "expired".
	    if (TDeploySvrEngine.fgOdLicense !=null)
		    prevLicStr = TDeploySvrEngine.fgOdLicense.toString(TOdUtil.getServerLocale());
		else
			prevLicStr = "expired";	    
	    // Reset so postTask reports false for a run that fails, even after an earlier run
	    // succeeded.
	    ret=false;
	    File extractedLicFile = null;
		try
		{
			targetVersion = (String) rcvProperties.get("VERSION");
			if (fileBytes != null)
			{
				// write the byte array to a file
				String odhome = TDeploySvrEngine.fgIWOdHome;
				String licdir = odhome + File.separator + "etc";
				// The bytes are written under kBatchLicPath, a separate constant from the
				// kBatchPath that init read from.
				String batchDir = odhome + File.separator + TIwLicense.kBatchLicPath; 
				String batchFile = batchDir + File.separator + "odbatchlic.zip";
				FileOutputStream fos = new FileOutputStream(batchFile);
				fos.write(fileBytes);
				fos.close();
				
				// backup existing OD.lic file
				backup(licdir +  File.separator + "OD.lic");
				
				// unzip the license for this host from the local batch
				// zip file into OD.lic
				String domain = LicInfo.getDomain();
				String hostname = LicInfo.getHostName();
				// The zip entry name is host.domain.lic. For example, host "host1" in domain
				// "corp" gives "host1.corp.lic".
				targetHostDomain = hostname + "." + domain;
				String nameToMatch = targetHostDomain + ".lic";

				Zipper zipper = new Zipper();
				// OD.lic was backed up before this call overwrites it. If no entry matches, ret
				// stays false and the written zip is left in place.
				if(zipper.unzipMatch(batchFile, nameToMatch, licdir, "OD.lic"))
				{
 					log (" License extracted.  Validating...");

					// the extracted local license file
					extractedLicFile = new File(licdir + File.separator + "OD.lic");

					// create a new License object from the file
					License lic = new License(extractedLicFile, "OD");
					// These checks throw before licValid or fgOdLicense are touched, so a rejected
					// license leaves the engine's in-memory license as it was, though OD.lic on
					// disk already holds the extracted file.
					lic.validate();
					validateLicenseFields(lic);
 					log (" License validated");
 					// From here on the license is accepted: the trial timer is cancelled and the
 					// engine-wide license is replaced.
 					licValid = true;
 					
				 // this call cancels the trial timer if running
				 TDeploySvrEngine.cancelTrialTimer();
				 // initialize new license in deploy engine. 
				 TDeploySvrEngine.fgOdLicense = new TIwLicense (lic);
				 log (" License refreshed");
				 // The text returned by handleTrial is what displayMessage prints under "New
				 // License".
				 licStr = TDeploySvrEngine.fgOdLicense.handleTrial();
					    log (licStr);               

					// delete the temp zip
					(new File(batchFile)).delete();
					
					ret = true;
				}
				else
				{
				    errStr = " ERROR: License extraction failed.  No license for this host found.  Could not find " + nameToMatch +" in " + batchFile;
					log (errStr);				    
				}
			}
			else 
			{
				errStr = " ERROR: License extraction failed.  No license bytes dispensed.";
				log (errStr);
			}
		}
		catch(LicenseException le)
		{
	        errStr = " ERROR: Invalid license " + extractedLicFile.getPath() + " LicenseException: " + le.getMessage();
            log (errStr);		
		}
		catch (Exception e)
		{
			// validateLicenseFields throws plain Exception, so its platform, package and customer
			// messages are reported here rather than as an invalid license.
			errStr = "ERROR: Exception: "+e.getMessage();
			log(errStr);
		}			
	}

	public boolean postTask()
	{
	    log (this.getClass() + "Begin doTask .....");
	    // True only when doTask extracted, validated and installed a license.
	    return ret;
	}

	/**
	 *	<br> Override this to provide a more complex message
	 *
	 * @return String
	*/
	public String displayMessage()
	{
	    StringBuffer str = new StringBuffer();

	    if (licValid) {
    	    str.append("\n" + targetHostDomain + "\n");
    		str.append ("\n===== Previous License =====\n" + prevLicStr + "\n");
    		str.append ("\n===== New License ====="  + licStr + "\n");
	    } else {
	        // If doTask stopped before reading the host name, targetHostDomain is still null and
	        // prints as "null".
	        str.append("\n" + targetHostDomain + " FAILED" + "\n");	
	        if (errStr != null)
	            str.append (errStr);
	    }
	    
	    return str.toString();
	}
	
   /**
    *	Validate the certain nessessary fields for this particular
    * license.  (Examples may include matching the platform string
    * of the license (HP-UX11-10-9000PARISC) with the current platform
    * the system is running on.
    */
    public static void validateLicenseFields(License lic) throws Exception
    {
        // Throws on the first mismatch. The engine-wide hostname, domain and customer flags are
        // set only after the platform and package checks pass, and they stay set even when the
        // final customer check throws.
        if (lic == null) {
                Exception le  = new Exception("Null License object");
                throw le;        
        }
                 
        String platform = lic.getProperty("PLATFORM");
        String targetOs = System.getProperty("os.name");

        // PLATFORM must be a substring of os.name, so "Windows" matches "Windows 2000". A license
        // without PLATFORM skips this check.
        if( (platform != null) && (-1 == targetOs.indexOf(platform)) )
        {
		    Exception le  = new Exception("O/S Platform ["+targetOs+"] does not match license ["+platform+"]");
	        throw le;
        }
        
        // check if base server/deployment manager license is being applied to 
        // receiver-only license
        String odhome = TDeploySvrEngine.fgIWOdHome;
        
        // As the branches below use it, 1 is a base server install and 2 is a receiver install.
        // Other values pass every package check.
        int installedOdType = TIwLicense.checkInstalledPackage(odhome);
        
    	// A missing BASESERVER counts as a receiver license. A value starting with lowercase
    	// "true" marks a base server license, and any other value is receiver-only.
    	String baseServerIndicator = lic.getProperty("BASESERVER");
    	if (baseServerIndicator == null)
    	{
    		if (installedOdType == 1)
    		{
    			Exception le  = new Exception("Package does not match license.  No BASESERVER indicator.  Assume license is for OpenDeploy Receiver");
    		    throw le;
    			
    		}
    	}
    	else if (baseServerIndicator.startsWith(Boolean.TRUE.toString()))
    	{
    		// is base server License 
    		// check if installed package is Receiver
    		if (installedOdType == 2)
    		{
    			Exception le  = new Exception("Package does not match license.  License is for OpenDeploy Base Server");
    		    throw le;
    		}
    	}
    	else
    	{
    		// is receiver only license
    		if (installedOdType == 1)
    		{
    			// installed base server package and is receiver only
    			// license
    			Exception le  = new Exception("Package does not match license.  License is for OpenDeploy Receiver");
    		    throw le;
    		}
    	}

    	/**
	     * Validate hostname and domain name
	     */
	    TDeploySvrEngine.fgMultiHostnameLic = false;
    	// Every flag is reset before its field is read, so results from a previously validated
    	// license never carry over.
    	TDeploySvrEngine.fgOdlicHostnameFlag = false;
	    String hostnameValue = lic.getProperty("HOSTNAME");
	    if(hostnameValue == null)
	    {
	    	TDeploySvrEngine.fgOdlicHostnameFlag = false;
	    	System.out.println("** OD.lic HOSTNAME field not specified");
       
	    } else
	    {
	    	TDeploySvrEngine.fgOdlicHostnameFlag = true;
	    	
	      System.out.println("** OD.lic HOSTNAME field value: " + hostnameValue);

	      if(hostnameValue != "") 
	      {
	    	// A "+" marks a list of several hostnames, such as "h1+h2".
	    	int index = hostnameValue.indexOf("+");
	        if(index != -1)
	        {
	          TDeploySvrEngine.fgMultiHostnameLic = true;
	          System.out.println("** OD.lic HOSTNAME filed has multiple hostnames");
	        }
	        else
	          TDeploySvrEngine.fgMultiHostnameLic = false;
	      }      	        	
	    }

	    TDeploySvrEngine.fgMultiDomainLic = false;
	    TDeploySvrEngine.fgOdlicDomainFlag = false;
	    String domainValue = lic.getProperty("DOMAIN");
	    
	    if(domainValue == null)
	    {
	    	TDeploySvrEngine.fgOdlicDomainFlag = false;
	    	System.out.println("** OD.lic DOMAIN field not specified");
	    } else 
	    {
	    	TDeploySvrEngine.fgOdlicDomainFlag = true;
	    	System.out.println("** OD.lic DOMAIN field value: " + domainValue); 
	    	if(domainValue != "" )
	    	{
	    		// As with HOSTNAME, a "+" marks several domains.
	    		int index = domainValue.indexOf("+");
	    		if(index != -1 )
	    		{
	    			TDeploySvrEngine.fgMultiDomainLic = true;
	    			System.out.println("** OD.lic DOMAIN field has multiple domains");
	    		}
	    		else
	    			TDeploySvrEngine.fgMultiDomainLic = false;
	    	}
	    }
	
	    /**
	     * Validate customer specific license
	     */
	    TDeploySvrEngine.fgOdlicCustomerFlag = false;
	    TDeploySvrEngine.fgCustomerIDMatch = false;
	    TDeploySvrEngine.fgCustomerSpecificLic = false;
	    String customerValue = lic.getProperty("CUSTOMER");

	    if(customerValue == null)
	    {
	    	TDeploySvrEngine.fgOdlicCustomerFlag = false;
	    	System.out.println("** OD.lic CUSTOMER field not specified");
	    } else 
	    {
	    	TDeploySvrEngine.fgOdlicCustomerFlag = true;
	    	System.out.println("** OD.lic CUSTOMER field value: " + customerValue); 
	    	if(customerValue != "" )
	    	{
	    		// A match needs both a non-empty CUSTOMER and a customer ID from deploy.cfg.
	    		// Anything else leaves fgCustomerIDMatch false.
	    		if(TDeploySvrEngine.fgDeployLicCustomerID != null && TDeploySvrEngine.fgDeployLicCustomerID != "") 
	    		{
	        	   if(customerValue.equals(TDeploySvrEngine.fgDeployLicCustomerID))
	        	   {
	        		    TDeploySvrEngine.fgCustomerIDMatch = true;
	        	        System.out.println("** OD.lic CUSTOMER field matched deploy.cfg value");
	        	   }
	        	   else
	        	   {    		
	        	   	   TDeploySvrEngine.fgCustomerIDMatch = false;
	        		   System.out.println("** OD.lic CUSTOMER field does NOT matched deploy.cfg value");
	        	   }
	        	}
	    		else
	    		{
	        		TDeploySvrEngine.fgCustomerIDMatch = false;
	        		System.out.println("** deploy.cfg does not have customer value");
	    		}
	        }
	    }

	    // a license without hostname and domain must match the customer id
	    if(!(TDeploySvrEngine.fgOdlicHostnameFlag || TDeploySvrEngine.fgOdlicDomainFlag))
        {
         	 // A license with neither HOSTNAME nor DOMAIN is accepted only as a customer specific
         	 // license. When either field is present, the customer result is not checked here.
         	 if(!TDeploySvrEngine.fgCustomerIDMatch)
        	 {
        		 TDeploySvrEngine.fgCustomerSpecificLic = false;
        		 System.out.println("** OD.lic is an invalid customer specific license");
        		 Exception le  = new Exception("Invalid customer specific license.");
        		 throw le;
      	     }
        	 else
        	 {
        		 TDeploySvrEngine.fgCustomerSpecificLic = true;
        		 System.out.println("** OD.lic is a valid customer specific license");
        	 }
         }
    }
    
   /**
    * Copies the given file to a ".bak" file next to it, if it exists.
    *
    * @param fpath
    * @throws IOException
    */
	public static void backup(String fpath) throws IOException
	{
		// Writes fpath + ".bak", replacing any earlier backup, so only the copy taken before the
		// latest overwrite is kept.
		File file = new File(fpath);
		if(!file.exists())
		{
			return;
		}
		byte bytes[] = getBytesFromFile(file);
		// The lock is the fgIWOdHome string object, so this write is serialized only with other
		// code that locks the same object.
		synchronized(TDeploySvrEngine.fgIWOdHome)
		{
			FileOutputStream fos = new FileOutputStream(fpath + ".bak");
			fos.write(bytes);
			fos.close();
		}
	}    
	
    /**
     * Get bytes from file.
     * 
     * @param file
     * @return array of bytes
     * @throws IOException
     */
    public static synchronized byte[] getBytesFromFile(File file) throws IOException
    {
        InputStream is = new FileInputStream(file);
        // The array is sized from the length at this moment and cast to int, so the file must fit
        // in int range.
        long length = file.length();
        // You cannot create an array using a long type.
        // It needs to be an int type.
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than requested, so the loop keeps going until the array is
        // full or read returns -1 at end of stream.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
        {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length)
        {
            throw new IOException(
            		"Could not completely read file " + file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
}
