package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.od.adapter.delivery.base.IWODManifest;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * This is the NetCache Mission Process Child Class
 */
public class NetCacheClient implements Runnable{

  /* Member variables of NetCacheClient child */ 
  private String fHost = ""; // Host Name Of The NetCache Server
  private String fPort = ""; // Port number of the server
  private String fUserid = ""; // Username
  private String fWebServer = ""; // WebServer config in the server
  private String fPassword = ""; // Password to connect to NetCache Server
  private String fIsPasswdEncrypt = "no"; // Is the passwd Encrypted ?
  /**
   * Used when the Port property is missing or empty.
   */
  private int fPortInt = 3132;
  private int fCacheMinAge = 0;  // 0 means not sent
  private int fCacheMaxAge = 0; // 0 means unspecified
  private int fCacheLockTimeout = 0; // 0 means unspecified

  private String fLogFilepath = ""; 
  protected TLogger fLogger;
  protected TFileLogWriter fFileWriter = null;
  private String fOdHome = "";
  private IWODManifest fManifestObj = null;

  /* Public Constructors */
  public NetCacheClient(Properties properties, String manifestPath, String odHome){

	NetCacheCfg cfgObj = null;

    fOdHome = odHome;

    	//Construct the Configobject
	try{
	      cfgObj = new NetCacheCfg(properties);
	} catch(Exception e){}

	if(cfgObj != null){

		fHost      = cfgObj.getProperty("Host");
		fPort      = cfgObj.getProperty("Port");
		fWebServer = cfgObj.getProperty("WebServer");
		fUserid    = cfgObj.getProperty("Userid");
		fPassword  = cfgObj.getProperty("Password");
		fIsPasswdEncrypt   = cfgObj.getProperty("PasswordEncryption");

    	     //Deal with Logfile
	      String logFile  = cfgObj.getProperty("LogFile");

	      // A missing or empty LogFile falls back to odHome/log/netcache.log, e.g.
	      // "/opt/od/log/netcache.log".
	      if((logFile != null) && (!logFile.equals(""))){
	           // logFile is not null use it 
		 fLogFilepath = logFile;  			      
	      } else {
	    	  String fileSeparator = System.getProperty("file.separator");
	    	  fLogFilepath = fOdHome + fileSeparator + "log" + 
	    					fileSeparator + "netcache.log";
	      }
    	

		if (!fWebServer.startsWith("http://"))
			fWebServer = "http://"+fWebServer;

		// Must follow the log path choice above; logln before this writes to standard output.
		setupLogging();
	  	 
	     logln(" NetCache Config Values ");
	     logln(" Host             =" + fHost);
	     logln(" Port             =" + fPort); 
	     logln(" WebServer        =" + fWebServer);
	     logln(" Userid           =" + fUserid); 
	     logln(" Password         =****"); 
	     logln(" PasswordEncrypt  =" + fIsPasswdEncrypt);

	     //If the Password is encrypted.decrypt it
	     if(fIsPasswdEncrypt.equals("yes")){
	    	 // Decoding happens only when the flag is exactly "yes"; any other value, including
	    	 // "YES", uses the password as given.
	    	 fPassword = B64Code.decode(fPassword);
	     }

	     String cacheMinAge = cfgObj.getProperty("CacheMinAge");
	     if( (cacheMinAge != null) && (!cacheMinAge.equals("")) ){
	    	 // Integer.parseInt throws NumberFormatException for a non-numeric value, which leaves
	    	 // the constructor. A missing or empty value keeps 0.
	    	 fCacheMinAge = Integer.parseInt(cacheMinAge);
	     }

	     String cacheMaxAge = cfgObj.getProperty("CacheMaxAge");
	     if( (cacheMaxAge != null) && (!cacheMaxAge.equals("")) ){
                  fCacheMaxAge = Integer.parseInt(cacheMaxAge);
           }

	     String cacheLockTimeout = cfgObj.getProperty("CacheLockTimeout");
             if( (cacheLockTimeout != null) && (!cacheLockTimeout.equals("")) ){
	    	 fCacheLockTimeout = Integer.parseInt(cacheLockTimeout);
	      }
            
	     
	     // Put in Integer
	     if(((fPort != null) & !fPort.equals(""))){
	       	// An empty Port keeps the default 3132.
	       	fPortInt = Integer.parseInt(fPort);
	     }
	}

	// Read in the Manifest
	try{
	    // Each client reads its own manifest, so threads never share an iterator. If reading
	    // fails, run finds no items and pushes nothing.
	    fManifestObj = new IWODManifest(manifestPath);
	} catch (IOException ioErr) {
	    logln("***ERROR - Could not read manifest " + manifestPath
	          + "\n Error: " + ioErr.getMessage());
	    fManifestObj = null;
	}
  }


	
	
	/**
	 * @return  IWODManifestItem the next manifest item or null if none
	 */
    public IWODManifestItem getManifestItem(){
    	// Returns null once the manifest is exhausted or was never read, which ends the loop in
    	// run.
    	if((fManifestObj != null)&&(fManifestObj.hasNext())){
    	     IWODManifestItem item = fManifestObj.next();
    	     return item;
    		 }
    	else{
    	     return null;
    	}
        
    }

    
 // Thread methods ----------------------------------------

   /**
    * Main Worker method of NetCacheClient Thread
    * It gives each FILE to the HttpPushMethod to push
    * the File to netcache server, or ejects deleted files
    */
   public void run(){

       String fileSeparator = System.getProperty("file.separator");

       //Operate on each file
       IWODManifestItem item = getManifestItem();

       // Items are taken in manifest order, one per pass; those missing path, type or action are
       // skipped.
       while (item != null) {
        
       //Because we have already checked succesful delivery..
       //Just push the contents from the target area 
         String path = item.getPath();
         String type = item.getType();
         String action = item.getAction(); //Add or Modify
         String status = item.getStatus();
         item.getSrcDir();
         String trgArea = item.getTrgDir();


         // premicsies check
         if ((path == null) || path.equals("")
             || (type == null) || type.equals("")
             || (action == null) || action.equals("")
         ) {
             // skip incomplete entries
             item = getManifestItem();
             continue;
         }
         
         //remove ./
         if (path.startsWith("./") || path.startsWith(".\\")) {
						 // Strips a leading "./" or ".\", e.g. "./docs/a.html" becomes
						 // "docs/a.html".
						 path = path.substring(2, path.length());
         }


         logln("path: " + path);
         logln("type: " + type);         
         // For example trgArea "/data/trg" and path "docs/a.html" give "/data/trg/docs/a.html"
         // where the separator is "/".
         String absPath = trgArea + fileSeparator + path;
         logln("absPath = " + absPath);
         
     
         //WebServer needs the encoded path
         String tmpPath = path.replace('\\', '/');
         String relPath = URLEncoder.encode(tmpPath);
         logln("Encoded path  = " + relPath);
         

         //Is it a File?
         if((type.equalsIgnoreCase("FILE")) && (!action.equalsIgnoreCase("DELETE")) && (status.equalsIgnoreCase("COMPLETED"))){
           //            Push the content to the NetCache server 
             boolean ret = PushContent(absPath, relPath);
             if(!ret){
        	    logln("Unsuccessful Push");
            }  else {
        	   logln("Successful Push");
            }
         }

     //Delete call only supports FILES
         else if((type.equalsIgnoreCase("FILE")) && (action.equalsIgnoreCase("DELETE")) && (status.equalsIgnoreCase("COMPLETED"))){
             boolean ret = DeleteContent(absPath, relPath);
             if(!ret){
                logln("Unsuccessful Delete");
            }  else {
                logln("Successful Delete");
            }
         }
       
         // on to the next file-verify pair
         item = getManifestItem();
     } // end of while loop
      // Closed only after the last item, so the log covers the whole run.
      closeNetCacheLog();
      return;
   }

   /**
    * This NetCache Push method actually pushes the contents of the 
    * The file specified by the passed in absPath
    * to the Netcache Sever
    * Returns true of False depending on the success or failure of 
    * the push
   */

   public boolean PushContent( String absPath, String relPath ){
    
       try{

        //Create the HttpClient instance
        HttpClient hc = new HttpClient(fLogger);

        //Make the NetCache Server to connect
        logln("Connecting to the NetCache Server ");
        // A new client and session are opened for every file.
        hc.startSession(fHost, fPortInt);
        
        //create and execute the HttpPush Method
        logln("Pushing the Content " + absPath);
        HttpPushMethod push = new HttpPushMethod(fWebServer, absPath, relPath,fUserid, fPassword, fLogger);

        // Zero means unspecified, so the setter is not called and no value is sent.
        if(fCacheMinAge != 0){
        	push.setMinAgeCache(fCacheMinAge);
         }
         
        if(fCacheMaxAge != 0){
         	push.setMaxAgeCache(fCacheMaxAge);
        }


        if(fCacheLockTimeout != 0){
         	push.setLockTimeout(fCacheLockTimeout);
        }

        int resultCode = hc.performMethod(push);

        // Check the Result code and then set the return value
        logln("Result of the Push for " + absPath + " is " + resultCode);
        logln("ResponseHeaders   is " + push.getResponseHeaders());
        logln("ResponseBody is " + push.getResponseBody()); 

        // Only 200 and 201 count as success. Any exception also yields false without being logged.
        if((resultCode == 200) || (resultCode == 201)){
        	logln("SUCCESSFUL PUSH for " + absPath);
             return true;
        }else {
        	logln("FAILED PUSH for " + absPath);
            return false;
        }

    } catch (IOException e){
        return false;
    } catch (Exception e){
        return false;
    }
    }

    /**
     * This is the NetCache Delete method which ejects the CONTENT of the
     * passed in file
     *
    */

    public boolean DeleteContent( String absPath, String relPath ) {
	 try {
	        //Create the HttpClient instance
	        HttpClient hc = new HttpClient(fLogger);

	        //Make the NetCache Server to connect
	        logln("Connecting to the NetCache Server ");
	        hc.startSession(fHost, fPortInt);
	        
	        //create and execute the HttpDelete Method
	        logln("Deleting the Content " + absPath);
	        HttpDeleteMethod push = new HttpDeleteMethod(fWebServer, absPath, relPath,fUserid, fPassword, fLogger);
	        
	        int resultCode = hc.performMethod(push);

	        // Check the Result code and then set the return value
	        logln("Result of the Push for " + absPath + " is " + resultCode);
	        logln("ResponseHeaders   is " + push.getResponseHeaders());
	        logln("ResponseBody is " + push.getResponseBody()); 
	   
	        // Same success rule as PushContent: only 200 and 201 count, and exceptions yield
	        // false.
	        if((resultCode == 200) || (resultCode == 201)){
	        	logln("SUCCESSFUL PUSH EJECT for " + absPath);
	            return true;
	        }else {
	        	logln("FAILED PUSH EJECT for " + absPath);
	            return false;
	        }
	 } catch (IOException e){
	        return false;
	 } catch (Exception e){
	        return false;
	 }

    }

    
   /**
    * Always returns false.
    */
   public boolean updateContent( String absPath, String relPath ) {
	return false;
    }

   // -----------------------------------------------------------
	private boolean setupLogging()
	{
		fLogger = new TLogger();
		
		fLogger.setLogMode(31);
	
		fFileWriter = null;
		try
			{
				fFileWriter = new TFileLogWriter(fLogFilepath);
				if(fFileWriter == null  ||  !fFileWriter.isValid())
				{
					// close it - opened incorrectly
					if(fFileWriter != null)
						try
						{
							fFileWriter.closeNoMsg();
						} catch(IOException ioErr) {				
					}
					System.out.println("***ERROR - NetCache log failed in logging setup.");
					return false;
				}
				fFileWriter.setLogMode(31);
				fLogger.addLogWriter(fFileWriter);
				
				// Uses log, so this first line has no trailing newline.
				log("Begin logfile [" + fLogFilepath + "] ---------");
						
				
				return true;
			}
			catch(Exception e)
			{
				java.lang.System.out.println("***ERROR - Could not create log manager for for NetCache log."
											+ fLogFilepath + "\n Error: " + e.getMessage() + "\n" + TLogUtil.stackTrace(e));
				if(	fFileWriter != null)
				{
					try
					{
						fFileWriter.closeNoMsg();
						fLogger.removeLogWriter(fFileWriter);
					} catch(IOException ioErr) {}
				}
				return false;
			}
	}


  // writes logmessage using no newline
  public void log(String msg)
  {
  	if(fLogger != null)
  	{
  		fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.NETCACHE) + msg);
  		fLogger.flushAll();
  	} else {
  		System.out.print(TLogUtil.msgHeader(TLogUtil.NETCACHE) + msg);
  	}
  }

    
  // writes the log message with a newline
  public void logln(String msg)
  {
  	if(fLogger != null)
  	{
  		fLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.NETCACHE) + msg + "\n");
  		fLogger.flushAll();
  	} else {
  		System.out.println(TLogUtil.msgHeader(TLogUtil.NETCACHE) + msg + "\n");
  	}
  }
	


	/**
	 * Called once at the end of run.
	 */
	public void closeNetCacheLog()
	{
		logln("End logfile [" + fLogFilepath+"]");
		{
			try
			{
				fFileWriter.closeNoMsg();
				
				fLogger.removeLogWriter(fFileWriter);
				
			} catch(IOException ioErr) {};
		}
	}

}
