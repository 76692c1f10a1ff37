/*
 * Applies a retention end time to deployed content, as the logs call enabling WORM. It parses the
 * leg parameter as a count of days and turns it into an absolute end time in epoch seconds. It
 * then walks the manifest and calls sci.SunCISPerms with that time, once on the first item's
 * target area and then on each completed, non-delete file or directory entry. The logger field is
 * opened at the start of deploy and closed before either return. A failed item is logged and makes
 * the result false without stopping the loop, while a failure on the target directory is only
 * logged.
 */
package com.melvaza.od.adapter.delivery.sunCIS;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.sj100.sciface.sci;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Delivery adapter that enables WORM on the delivered files using SunCis APIs.
 * The number of days entered by the user in the parameter field of
 * OpenDeploy is used as the number of days for which the WORM will be enabled
 * on the file.
 */

public class SunCISAdapter extends IWODDeliveryAdapter {

	/**
	 * Created fresh by each deploy call from the leg's log settings and closed by
	 * AdapterLoggerFactory.closeAppender before deploy returns.
	 */
	private Logger logger;

    public boolean deploy()
    {	
        
        // Starts true and can only go false, so one failed item makes the whole deployment report
        // failure while the remaining items are still processed.
        boolean returnFlag = true;

    
        String param = getParam();
        String odHome = getOdHome();
        String fileSep = System.getProperty("file.separator");
        
        String hostName = "";
        String shortHost = "";
                
        try {
            InetAddress host = InetAddress.getLocalHost();
            hostName = host.getHostName();
            
            //Get the short host name
            shortHost = TOdUtil.getShortHostName(hostName);
            
        } catch (IOException e) {
            //swallow this nonessential exception 
        }
        

        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(),
                this.fLogLevel, this.fLogLayoutPattern, this.fLogDirPath,
                this.fLegName, "sunCIS");
        
        logger.info("Input Parameter(Config) file  =  " + param);
        logger.info("Printing out the Deployment details ");
        logger.info("ODHOME      =  " + odHome);
        
        int days =0;
        
        try
        {
            // The parameter must be a plain integer such as "30"; parseInt accepts a sign, so "-5"
            // yields an end time five days before now.
            days = Integer.parseInt(param);
        }
        catch (NumberFormatException nfEx)
        {
            logger.info("NumberFormatException for parameter: "+nfEx.getMessage());
            AdapterLoggerFactory.closeAppender(logger);
            
            // A non-numeric or empty parameter ends the call here after closing the logger,
            // returning true with no retention call made on any path.
            return true;
        }
        
        // Milliseconds per day, 86,400,000, fits in an int; the product with days is done in long,
        // so 30 days gives 2,592,000,000 ms without overflow.
        long dd = 24*60*60*1000;
        dd = dd*days;
        
        Date d = new Date();
        long l = d.getTime();
        Long lLong = new Long(dd);
        // Adds the period to the current epoch milliseconds; dividing by 1000 below makes duration
        // an absolute end time in seconds rather than a length of time.
        l = l+lLong.longValue();
        
       
        // retention end time in seconds
        long duration = l/1000;
        
        // getManifestItem works as an iterator: each call returns the next entry and null ends the
        // loop, so the call at the bottom of the loop body must stay.
        IWODManifestItem manifestItem = getManifestItem();
        boolean firstTime=true;
        logger.info("Printing out the Manifest item details ");
        while (manifestItem != null)
        {   
            int rCode=0;
            String path = manifestItem.getPath();
            String type = manifestItem.getType();
            String action = manifestItem.getAction();
            String reason = manifestItem.getReason();
            String status = manifestItem.getStatus();
            String srcArea = manifestItem.getSrcDir();
            String trgArea = manifestItem.getTrgDir();
            logger.info("Path         =  " + path);
            logger.info("Type         =  " + type);
            logger.info("Action       =  " + action);
            logger.info("Reason       =  " + reason);
            logger.info("Status       =  " + status);
            logger.info("Target Area  =  " + trgArea);
            logger.info("Source Area  =  " + srcArea);
            
            // Runs once, on the target area of the first item only; its return code is logged but
            // never changes returnFlag.
            if (firstTime)
            {
                rCode = sci.SunCISPerms(trgArea,duration,2048);
                if (rCode !=0 )
                {
                    logger.info("ERROR: Enabling WORM on directory "+trgArea);
                }
                else{
                    logger.info("Successful in  enabling WORM on directory "+trgArea);
                }
                firstTime=false;
            }
            
            
            
            // Entries whose path, type, action or status is null or empty are skipped without
            // logging a reason; reason itself is logged but not checked.
            if (!(path == null) && !path.equals(""))
            {
                if (!(type == null) && !type.equals(""))
                {
                    if (!(action == null) && !action.equals(""))
                    {
                        if (!(status == null) && !status.equals(""))
                        {
                        	
                            // Strips a leading "./" or ".\" so "./docs/a.html" becomes
                            // "docs/a.html", and the archive path is trgArea, the platform
                            // separator, then that relative path.
                            if (path.startsWith("./") ||  path.startsWith(".\\"))
                            {
                                   path =  path.substring(2,path.length());
                            }
                            
                            
                            String archiveFile = trgArea+fileSep+path;
                            boolean acResult = true;
                            logger.info("archiveFile = "+archiveFile);
                            
                            //Enable the worm
                            if ((type.equalsIgnoreCase("FILE")) &&
                                    (!action.equalsIgnoreCase("DELETE")) &&  (status.equalsIgnoreCase("COMPLETED")) )
                            {
                            	
                                // Reached for FILE entries whose action is anything but DELETE and
                                // whose status is COMPLETED, compared without case; a nonzero
                                // return code counts as failure.
                                rCode = sci.SunCISPerms(archiveFile,duration,2048);
                                if (rCode !=0 )
                                {
                                    logger.info("ERROR: Enabling WORM on file "+archiveFile);
                                    acResult = false;
                                }
                                else{
                                    logger.info("Successful in  enabling WORM on file "+archiveFile);
                                }
                                
                                
                            }
                            else if ((type.equalsIgnoreCase("DIRECTORY")) &&
                                    (!action.equalsIgnoreCase("DELETE")) && (status.equalsIgnoreCase("COMPLETED")) )
                            {
                                // This check runs on the already stripped path, so it only changes
                                // a path that began with two such prefixes, such as "././x".
                                if (path.startsWith("./") ||  path.startsWith(".\\"))
                                {
                                       path =  path.substring(2,path.length());
                                }
                                
                                archiveFile = trgArea+fileSep+path;
                                
                                // DIRECTORY entries get the same call with the same end time and
                                // value as files; other types, DELETE actions and other statuses
                                // fall through with acResult still true.
                                rCode = sci.SunCISPerms(archiveFile,duration,2048);
                                
                                if (rCode !=0 )
                                {
                                    logger.info("ERROR: Enabling WORM on file "+archiveFile);
                                    acResult = false;
                                }
                                else{
                                    logger.info("Successful in  enabling WORM on file "+archiveFile);
                                }
                                
                            }
                            
                            if (!acResult)
                            {
                                returnFlag = false;
                            }
                        }
                        
                    }
                    
                }

            }
            manifestItem = getManifestItem(); 
        }
        
        // Reached once the manifest is exhausted; it pairs with the getLogger call made near the
        // top of deploy.
        AdapterLoggerFactory.closeAppender(logger);

        return returnFlag;
    }



}
