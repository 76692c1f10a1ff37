/*
 * Pushes manifest content to every NetCache server listed in a configuration file, one worker
 * thread per server. deploy reads the file named by getParam and turns each server entry that has
 * all required fields into a Properties object. It then builds a NetCacheClient for each entry,
 * starts each in its own thread and joins them all. Progress goes to a global log under
 * odHome/log. setupGlobalLogging opens that log, every step writes to it through logln, and
 * closeGlobalNetCacheLog ends it. deploy returns true whenever it finishes, even if every push
 * failed.
 */
package com.melvaza.od.adapter.delivery.netcache;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the NetCache server
 */
public class IWODNetCache extends IWODDeliveryAdapter  {

	/* variable for the class */
	private String fGlobalLogFilepath = ""; 
	/**
	 * Created by setupGlobalLogging. Until deploy runs that method it is null, so logln writes to
	 * standard output instead.
	 */
	protected TLogger fGlobalLogger;
	protected TFileLogWriter fGlobalFileWriter = null;
	
	
	/* Method named like the class; not a constructor */
    public void IWODNetCache(){ }
   

	
	
	/**
	 * Pushes the manifest content to every configured NetCache server.
	 * @return boolean       always true
	 */
    public boolean deploy(){	    	

    	String manifestPath = getManifestFilePath();
    	//construct the NetCache config file
    	String propertiesFile = getParam();
    	
    	String odHome = getOdHome();    	
    	String fileSeparator = System.getProperty("file.separator");     	

    	Vector servers = new Vector();
    	
    	String hostName = "";
    	String shortHostName = "";
    	
    	try{
    		// A failed lookup is swallowed. shortHostName then stays empty and the log file is
    		// named just "_netcacheGlobal.log".
    		InetAddress localHostAddr = InetAddress.getLocalHost();
    		hostName = localHostAddr.getHostName();
    		shortHostName = TOdUtil.getShortHostName(hostName);
    	} catch (IOException ignore) { }
    	
    	// For example, odHome "/opt/od", separator "/" and short host "web1" give
    	// "/opt/od/log/web1_netcacheGlobal.log".
    	fGlobalLogFilepath = odHome + fileSeparator + "log" + fileSeparator + shortHostName + "_netcacheGlobal.log";
      	setupGlobalLogging();
    	
    	logln("In IWODNetCache Run's method");
    	
    	TNetCacheConfiguration netCacheConfig = null;
    	try {
    			// If the file is missing, netCacheConfig stays null. No servers are then
    			// collected, no threads start, and deploy still returns true.
    			netCacheConfig = new TNetCacheConfiguration(propertiesFile, null, fGlobalLogger);
    	} catch (FileNotFoundException e) {
    		logln("Error in Creating NetCacheConfiguration object ");  		
    	}

    	if(netCacheConfig != null){
    		TNetCacheServerSetCfg serverSet = netCacheConfig.getServerSet();
    		if(serverSet != null){
    		HashMap serverSetHash = serverSet.getNetCacheServerSetHash();
    		if(serverSet != null){	
    			String host = null, port = null, userid = null, password = null, passwordEncrypted = null;
    			String webserver = null, logFile = null, minAge = null, maxAge = null, lockTimeout= null;
    			Iterator iter = serverSetHash.values().iterator();
    			while (iter.hasNext()){
    				TNetCacheServerCfg serverCfg = (TNetCacheServerCfg) iter.next();
    				if(serverCfg != null){
    					host = serverCfg.getHost();
    					port = serverCfg.getPort();
    					userid = serverCfg.getUserid();
    			        password = serverCfg.getPassword();
    			        passwordEncrypted = serverCfg.getPasswordEncrypted();
    			        webserver = serverCfg.getWebServer();
    			        logFile = serverCfg.getLogFile();

    			        // All seven fields must be non-null for the server to be used. Cache
    			        // properties are optional. A missing field skips only this server; the
    			        // loop goes on to the next one.
    			        if((host != null) && (port != null) && (userid != null) && (password != null) && (passwordEncrypted != null) && (webserver!= null) && (logFile != null ) ){

    			        	// get cache propertyCfg
    			        	TCachePropertiesCfg cacheProp = serverCfg.getCacheProperties();
    			        	// Reset for each server so that cache values from an earlier server
    			        	// are not reused when this server has no cacheProperties element.
    			        	minAge = null; maxAge = null; lockTimeout = null;
    				        if(cacheProp != null){
    				        	minAge = cacheProp.getMinAge();
    				        	maxAge = cacheProp.getMaxAge();
    				        	lockTimeout = cacheProp.getLockTimeout();
    				        }

    			        	logln("Host = " + host 
    			        			+ " port = " + port 
    			        			+ " userid = " + userid);

    			        	// The plain password is masked here, but the encryption flag is
    			        	// logged.
    			        	logln("password = ****" 
    			        			+ " passwordEnc = " + passwordEncrypted);   		        

    			        	logln("webserver = " + webserver 
    			        			+ " logFile = " + logFile);	


    			        	logln("minAge = " + minAge 
			        				+ " maxAge = " + maxAge );
    			        	logln("lockTimeout = " + lockTimeout);
    			        	

    					// Set the Properties
    			        	Properties prop = new Properties();
    			        	prop.setProperty("Host", host);
    			        	prop.setProperty("Port", port);
    			        	prop.setProperty("WebServer", webserver);
    			        	prop.setProperty("Userid", userid);
    			        	prop.setProperty("Password", password);
    			        	prop.setProperty("PasswordEncryption", passwordEncrypted);
    			        	prop.setProperty("LogFile", logFile);

    				        // Optional keys are left out rather than set. Properties rejects null
    				        // values, and NetCacheClient treats an absent key as 0, meaning
    				        // unspecified.
    				        if(minAge != null){
    			        		prop.setProperty("CacheMinAge", minAge);
    				        }

    				        if(maxAge != null){
    			        		prop.setProperty("CacheMaxAge", maxAge);
    				        }

    				        if(lockTimeout != null){
    			        		prop.setProperty("CacheLockTimeout", lockTimeout);
    				        }   	    			        	
    			        	servers.addElement(prop);

    				} else {
    			    		logln("Required Parameter is Null. Can't Process this server set"); 
    					continue;
    				}
    			}
    		  }
    	    }
    	}
    	
    	}
  // Create a client per server; each client reads the manifest
  	Vector netClientChilds = new Vector();
  	for (int j = 0; j < servers.size(); j++){
     		Properties prop =  (Properties)servers.elementAt(j);
    		// Each client opens its own IWODManifest from manifestPath, so threads never share
    		// iteration state over manifest items.
    		NetCacheClient netClient = new NetCacheClient(prop, manifestPath, odHome);
    		// check NetClient 
		   if(netClient == null){
			 logln("Error in creating NetClient ");
		   } else {
		         netClientChilds.addElement(netClient);
		   }
		}

  // Now start the Child Processes in new Threads
      Vector netClientThread = new Vector();
      
      for (int i = 0; i < netClientChilds.size(); i++)
      {
         NetCacheClient childTask = (NetCacheClient) netClientChilds.elementAt(i);

         // construct a Thread and start it running
         try
         {
               Thread t = new Thread(childTask);
               logln("Starting the NetCacheClinet ");
               // The thread is recorded before start. If start throws, the later join on a
               // never-started thread returns at once.
               netClientThread.add(t);
               t.start();

         }
            catch (Exception e1)
            {
               logln("Failed starting NetCacheClient child.\n Error: " + TLogUtil.stackTrace(e1));
            }

      }


     logln("Waiting for all the  Child thread to complete ");
      for(int i = 0; i < netClientThread.size(); i++){
         try
         {
            Thread r = (Thread) netClientThread.elementAt(i);
            if(r != null){
               // Joins run in list order, so the total wait is set by the slowest client. An
               // interrupt abandons the wait for this thread only and moves on to the next.
               r.join();
            }
         } catch (InterruptedException e){
    		logln("Thread  was interrupted");
         } catch(Exception e){
         	   logln("Caught an unexpected exception");
         }               
      }      

     logln("All the Child thread completed ");
    	// Called only after every join, so the end marker is written once all clients have
    	// finished their own logs.
    	closeGlobalNetCacheLog();    
    	return true;
    }
    
	
	private boolean setupGlobalLogging()
	{
		fGlobalLogger = new TLogger();
		
		fGlobalLogger.setLogMode(31);
	
		fGlobalFileWriter = null;
		try
			{
				fGlobalFileWriter = new TFileLogWriter(fGlobalLogFilepath);
				// On failure fGlobalLogger stays non-null with no file writer. Later logln calls
				// therefore go to that logger, not to standard output. deploy ignores the false
				// result and carries on.
				if(fGlobalFileWriter == null  ||  !fGlobalFileWriter.isValid())
				{
					// close it - opened incorrectly
					if(fGlobalFileWriter != null)
						try
						{
							fGlobalFileWriter.closeNoMsg();
						} catch(IOException ioErr) {				
					}
					System.out.println("***ERROR - NetCache log failed in logging setup.");
					return false;
				}
				fGlobalFileWriter.setLogMode(31);
				// The writer is attached before the first logln so that the "Begin logfile" line
				// lands in the file.
				fGlobalLogger.addLogWriter(fGlobalFileWriter);
				
				logln("Begin logfile [" + fGlobalLogFilepath + "] ---------");
						
				
				return true;
			}
			catch(Exception e)
			{
				java.lang.System.out.println("***ERROR - Could not create log manager for for NetCache log."
											+ fGlobalLogFilepath + "\n Error: " + e.getMessage() + "\n" + TLogUtil.stackTrace(e));
				if(	fGlobalFileWriter != null)
				{
					try
					{
						fGlobalFileWriter.closeNoMsg();
						// The writer is detached only if closeNoMsg does not throw. Otherwise it
						// stays registered with the logger.
						fGlobalLogger.removeLogWriter(fGlobalFileWriter);
					} catch(IOException ioErr) {}
				}
				return false;
			}
	}



  // writes the log message with a newline
  public void logln(String msg)
  {
  	if(fGlobalLogger != null)
  	{
  		fGlobalLogger.debugEvent(TLogUtil.msgHeader(TLogUtil.NETCACHE) + msg + "\n");
  		// Flushing after every message keeps the file current even if the process stops partway
  		// through a deploy.
  		fGlobalLogger.flushAll();
  	} else {
  		// The fallback adds its own newline on top of println, so console messages end with a
  		// blank line.
  		System.out.println(TLogUtil.msgHeader(TLogUtil.NETCACHE) + msg + "\n");
  	}
  }
	


	public void closeGlobalNetCacheLog()
	{
		logln("End logfile [" + fGlobalLogFilepath+"]");
		// The null check covers the case where setupGlobalLogging failed before a writer was
		// created.
		if(fGlobalFileWriter != null)
		{
			try
			{
				fGlobalFileWriter.closeNoMsg();
				
				fGlobalLogger.removeLogWriter(fGlobalFileWriter);
				
			} catch(IOException ioErr) {};
		}
	}
}
