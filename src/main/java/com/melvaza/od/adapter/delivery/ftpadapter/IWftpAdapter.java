/*
 * Uploads or deletes files and directories on an FTP server, following a deployment manifest. The
 * path from getParam() names a properties file. Its Host, Port, User, Password, TargetDir and
 * ConnectionMode values configure one FtpHelper. Manifest items are then pulled one at a time with
 * getManifestItem() until it returns null, and each item's type and action choose one helper call.
 * The result is false when Host, User or TargetDir is missing, or when any helper call reports
 * failure.
 */
package com.melvaza.od.adapter.delivery.ftpadapter;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.Logger;

public class IWftpAdapter extends IWODDeliveryAdapter 
{
    private Logger logger;
/**
 * @see com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter#deploy()
 */
public boolean deploy()
{
		String parameter = getParam();
        String odHome = getOdHome();
        // The platform separator joins trgDir and the item path; on Unix, "/data/out" and
        // "a/b.txt" become "/data/out/a/b.txt".
        String fileSeparator =  System.getProperty("file.separator"); 
        String hostName ="";
        String shortHostName="";
        String ftpHost="";
        String ftpUser="";
        String ftpPassword="";
        String ftpRemoteDir="";
        String ftpPort="";
        String ftpConnectionMode="";
        try{
        // If the local host lookup fails, the exception is swallowed and both host names stay
        // empty strings.
        InetAddress localHostAddr = InetAddress.getLocalHost();
        hostName = localHostAddr.getHostName();
        shortHostName = TOdUtil.getShortHostName(hostName);
        }
        catch (IOException ignore){}
 	   // The logger is rebuilt on every deploy call from the inherited log settings, with "ftp" as
 	   // the last argument, so it must come before any logging below; both return paths close its
 	   // appender.
 	   logger = AdapterLoggerFactory.getLogger(getClass().getName() ,
				fLogLevel , fLogLayoutPattern , fLogDirPath 
				,fLegName , "ftp");

        logger.info("Input Parameter(Config) file  =  "+parameter);

		logger.info("Printing out the Deployment details ");
        logger.info("ODHOME      =  "+odHome);
        
        Properties ftpProperties = new Properties();
        // Read the config file properties and initialize
        try {
            FileInputStream fin = null;
            // If the file is missing or unreadable, the error is logged and ftpProperties stays
            // empty, so every getProperty below returns null and the required-field check fails.
            fin = new FileInputStream(parameter);
            ftpProperties.load(fin);
        } catch (FileNotFoundException fileNotFoundExp) {
            logger.error(fileNotFoundExp);
            logger.debug("Exception stacktrace: ",fileNotFoundExp);
        } catch (IOException ioExp) {
            logger.error(ioExp);
            logger.debug("Exception stacktrace: ",ioExp);
        }
        if (ftpProperties != null){
            ftpHost = ftpProperties.getProperty("Host");
            ftpPort = ftpProperties.getProperty("Port");
            ftpUser = ftpProperties.getProperty("User");
            ftpPassword = ftpProperties.getProperty("Password");
            ftpRemoteDir = ftpProperties.getProperty("TargetDir");
            ftpConnectionMode=ftpProperties.getProperty("ConnectionMode");
        }//end if reading properties from file
        // Host and User must be non-empty, but TargetDir only has to be non-null, so an empty
        // TargetDir is accepted; a null Port, Password or ConnectionMode is passed to FtpHelper as
        // is.
        if((ftpHost != null) && (!ftpHost.equals("")) && (ftpUser != null) && (!ftpUser.equals("")) && (ftpRemoteDir != null) ){
            FtpHelper ftpObj = new FtpHelper(ftpHost,ftpPort,ftpUser,ftpPassword,
                        ftpRemoteDir,ftpConnectionMode,logger);
            if (ftpPort != null){
                logger.info("Connecting  to remote Host = "+ftpHost+ 
                                        " Port ="+ftpPort);
            }
            else{
                logger.info("Connecting  to remote Host = "+ftpHost);
            }
            // The first item is fetched before the loop and each later one at the bottom of the
            // body; a null item ends the loop.
            IWODManifestItem item = getManifestItem();

            // The flag starts true and only ever turns false, so one failed item does not stop
            // later items from being processed.
            boolean returnFlag = true;
            while (item != null){
                String path = item.getPath();
                String type = item.getType();
                String action = item.getAction();
                String reason = item.getReason();
                String status = item.getStatus();

                String srcDir = item.getSrcDir();
                String trgDir = item.getTrgDir();

                logger.info("Printing out the Manifest item details ");
                logger.info("Path         =  " + path);
                logger.info("Type         =  " + type);
                logger.info("Action       =  " + action);
                logger.info("Reason       =  " + reason);
                logger.info("Status       =  " + status);
                logger.info("Target Area  =  " + trgDir);
                logger.info("Source Area  =  " + srcDir);

                //Skip items with a null or empty required field
                if ((path != null) && (!path.equals(""))   &&
                    (type != null) && (!type.equals(""))   &&
                    (action != null) && (!action.equals("")) &&
                    (status != null) && (!status.equals(""))) {

                    // A leading "./" or ".\" is stripped, so "./docs/a.txt" gives relPath
                    // "docs/a.txt" and absPath trgDir + separator + "docs/a.txt".
                    if (path.startsWith("./") || path.startsWith(".\\")) {
                        path = path.substring(2,path.length());
                    }
                    String absPath = trgDir + fileSeparator+ path;
                    String relPath = path;
                    boolean ret = true;
                    logger.info("absPath = "+absPath);
                    // Only items whose status is COMPLETED are acted on, with case-insensitive
                    // matching; any other type or status leaves ret true and counts as success.
                    if (type.equalsIgnoreCase("FILE") && 
                                    !action.equalsIgnoreCase("DELETE") &&   
                                    status.equalsIgnoreCase("COMPLETED")){
                        if (ftpObj != null) {
                                ret = ftpObj.putFile(absPath,relPath);
                        }
                    }
                    else if (type.equalsIgnoreCase("DIRECTORY") &&
                                    !action.equalsIgnoreCase("DELETE") &&
                                    status.equalsIgnoreCase("COMPLETED")){
                            if (ftpObj != null){
                                ret = ftpObj.putDirectory(absPath,relPath);
                            }

                    }
                    else if (type.equalsIgnoreCase("FILE") && 
                                    action.equalsIgnoreCase("DELETE") &&   
                                    status.equalsIgnoreCase("COMPLETED")){
                            if (ftpObj != null) {
                                ret = ftpObj.deleteFile(absPath,relPath);
                            }
                    }
                    else if (type.equalsIgnoreCase("DIRECTORY") && 
                                    action.equalsIgnoreCase("DELETE") &&   
                                    status.equalsIgnoreCase("COMPLETED")){
                            if (ftpObj != null) {
                                ret = ftpObj.deleteDirectory(absPath,relPath);
                            }
                    }
                    if (!ret) {
                        returnFlag = false;
                    }
                    
                }

                // Fetching the next item advances the loop; an item skipped for an empty field
                // reaches this line without touching returnFlag.
                item = getManifestItem();
                
            }//end while
            AdapterLoggerFactory.closeAppender(logger);
            return returnFlag;
        }//end if any 1 of the required arguments is null
        else {
                logger.error("One of the required arguments is null  ");
                AdapterLoggerFactory.closeAppender(logger);
                return false;
        }
    }
}
