/*
 * Demonstration delivery adapter in which deploy and rollback follow the same path: build a logger
 * from the base-class log settings, pull manifest items from getManifestItem until it returns
 * null, log each item's fields, then close the appender. deploy also logs the input parameter and
 * ODHOME and looks up the local host name. Both methods return true whatever the manifest holds.
 */
package com.melvaza.od.adapter.delivery.example;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * AdapterExample is an example class that demonstrates the basic callable methods when writing an IWOD Adapter.
 * <p>
 * <LI>The class extends IWODDeliveryAdapter
 * <LI>The class implements "deploy" and "rollback".
 */
public class AdapterExample extends IWODDeliveryAdapter
{
	/**
	 * Reassigned at the start of each deploy and rollback call, so it always points at the logger
	 * from the most recent call.
	 */
	protected  Logger logger;
	protected TFileLogWriter   fFileWriter = null;
	
	/**
	  * Logs the deployment parameters and the details of each manifest item.
	  *
	  * @return boolean always true
	  */
	public boolean deploy()
	{	
		String param        = getParam();
        String odHome        = getOdHome();
        
        String hostName  = "";
        String serverName= "";
        
        // An UnknownHostException is an IOException, so a failed lookup is swallowed and both
        // names stay empty.
        try{
            //get the hostname
            InetAddress localHostAddr = InetAddress.getLocalHost();
            hostName = localHostAddr.getHostName();
            serverName = TOdUtil.getShortHostName(hostName);
        }catch(IOException ignore){}

        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName,"exmpld");
		
		logger.info("Input Parameter =  "+param);
		logger.info("Printing out the Deployment details ");
		logger.info("ODHOME      =  "+ odHome );
		
		
		// The loop ends only when getManifestItem returns null; if the first call returns null,
		// only the header lines are logged.
		for(IWODManifestItem ii = getManifestItem() ; ii != null ; ii = getManifestItem()){
			String path = ii.getPath();
			String type = ii.getType();
			String action = ii.getAction();
			String reason = ii.getReason();
			String status = ii.getStatus();
			String src = ii.getSrcDir();
			String trg = ii.getTrgDir();
			
			logger.info("Printing out the Manifest item details ");
			logger.info("Path         =  "+path);
			logger.info("Type         =  "+type);
			logger.info("Action       =  "+action);
			logger.info("Reason       =  "+reason);
			logger.info("Status       =  "+status);
			logger.info("Target Area  =  "+trg);
			logger.info("Source Area  =  "+src);

		}		
		
		// The appender is closed before returning, so the next deploy or rollback call must build
		// a fresh logger rather than reuse this one.
		AdapterLoggerFactory.closeAppender(logger);
		
		return true;
	}
	
	
	/**
	  * Logs the details of each manifest item for the rollback.
	  *
	  * @return boolean always true
	  */
	public boolean rollback()
	{
	
	 // rollback builds its own logger instead of relying on deploy having run first.
	 logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName,"exmpld");
	 
	 logger.info("In rollback method ");
	 
	 for(IWODManifestItem ii = getManifestItem() ; ii != null ; ii = getManifestItem()){
		 
	 	String path = ii.getPath();
		String type = ii.getType();
		String action = ii.getAction();
		String reason = ii.getReason();
		String status = ii.getStatus();
		String src = ii.getSrcDir();
		String trg = ii.getTrgDir();
		
		logger.info("Printing out the Manifest item details ");
		logger.info("Path         =  "+path);
		logger.info("Type         =  "+type);
		logger.info("Action       =  "+action);
		logger.info("Reason       =  "+reason);
		logger.info("Status       =  "+status);
		logger.info("Target Area  =  "+trg);
		logger.info("Source Area  =  "+src);
		
	 }	
	 
	 AdapterLoggerFactory.closeAppender(logger);
	 
	 return true;
	 
	}
	
}
