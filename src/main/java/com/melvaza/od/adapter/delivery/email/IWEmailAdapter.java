/*
 * Emails the files of a deployment as a single zip attachment. deploy reads Host, To, From and an
 * optional Subject from the properties file named by getParam, then opens a zip under odHome's log
 * directory whose name carries a dateFunc timestamp. It reads manifest items until getManifestItem
 * returns null, adds each completed, non-delete FILE item through zipFile, and finishes the
 * archive with closeZip. It then hands the zip path to EmailHelper.mailFiles, which deletes the
 * zip only after a successful send. The fields fos and fZos hold the open streams shared by
 * deploy, zipFile and closeZip, so zipFile works only between the opening in deploy and closeZip.
 * deploy returns whether the mail was sent.
 */
package com.melvaza.od.adapter.delivery.email;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.delivery.base.IWODManifestItem;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class IWEmailAdapter
        extends IWODDeliveryAdapter
{
    protected TFileLogWriter fFileWriter       = null;
    /**
     * Paths of the attachments; deploy replaces it with a one-element list holding the zip path.
     */
    private Collection fFileList = new ArrayList();   
   
    private FileOutputStream fos = null;
    /**
     * Wraps fos. Both stay null until deploy opens them, and closeZip closes them.
     */
    private ZipOutputStream fZos = null;
    
    private Logger logger;
           
    public boolean deploy()
    {        
        String parameter = getParam();
        String odHome = getOdHome();
        String fileSeparator = System.getProperty("file.separator");
        String hostName="";
        String shortHostName="";
 
        String emailHost ="";
        String receiver="";
        String sender="";
        String subject = "Opendeploy update";
       
        try
        {
            InetAddress localHostAddr =
                    InetAddress.getLocalHost();
            hostName = localHostAddr.getHostName();
         
            shortHostName =
                    TOdUtil.getShortHostName(hostName);         
        }
        catch(IOException ignore)
        {           
           
        }
        
        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(),
                fLogLevel, fLogLayoutPattern, fLogDirPath, fLegName, "email");
        
        logger.info("Input Parameter(Config) file  =  " + parameter);
        logger.info("Printing out the Deployment details ");       
        logger.info("ODHOME      =  " + odHome);

        Properties emailProperties = new Properties();
        
        // If the file cannot be read, the properties stay empty, so the required-value check below
        // fails and deploy returns false.
        try 
        {
            FileInputStream fin = null;
            fin = new FileInputStream(parameter);            
            emailProperties.load(fin);
        } 
        catch (FileNotFoundException e1) 
        {
            logger.error(e1);
            logger.debug("Exception stacktrace: ", e1);
        } 
        catch (IOException e2)
        {
            logger.error(e2);
            logger.debug("Exception stacktrace: ", e2);
        }
        
        if(emailProperties != null)
        {
            // Subject replaces the default only when the key is present.
            emailHost = emailProperties.getProperty("Host");
            receiver = emailProperties.getProperty("To");
            sender = emailProperties.getProperty("From");
            if(null != emailProperties.getProperty("Subject"))
            {
                subject = emailProperties.getProperty("Subject");
            } 
        }
         
        // To may list several addresses separated by commas or semicolons; EmailHelper splits
        // them.
        if (emailHost==null||emailHost.equals("")||receiver==null||receiver.equals("")||sender==null||sender.equals("")) 
        {
            logger.error("One of the required arguments is null  ");                 
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        } 

        else
        {
            // Zip the deployed files and send the zip by email
            String dateName = dateFunc();
            fFileList = new ArrayList(1);           
            // Gives a path of the form odHome/log/OpenDeploy_YY-MM-DD_HH-MI-AM.zip, with the
            // separator taken from the platform.
            String zipFile = odHome + fileSeparator+"log" + fileSeparator + "OpenDeploy"+ "_" + dateName + ".zip";
            fFileList.add(zipFile);//add the zip file into the arrayList
            
            try
            {
                fos = new FileOutputStream(zipFile);            
                fZos = new ZipOutputStream(fos);
            }
            catch(IOException e)
            {
               System.out.println( "Caught exception: " + e.getMessage());              
               logger.error("UNSUCCESSFUL in writing zip file = " + zipFile);
               AdapterLoggerFactory.closeAppender(logger);
               return false;
            }
           
            EmailHelper emailObj = new EmailHelper(emailHost,receiver,sender,subject,logger);
            IWODManifestItem item = null;
            int fileNum = 0;
            String path, type, action, reason, status, srcDir, trgDir;
        
            // Each call takes the next manifest item, and a null ends the loop.
            while ((item = getManifestItem()) != null)
            {
                path = item.getPath();
                type = item.getType();
                action = item.getAction();
                reason = item.getReason();
                status = item.getStatus();
                srcDir = item.getSrcDir();
                trgDir = item.getTrgDir();
            
                logger.info("Printing out the Manifest item details ");              
                logger.info("Path         =  " + path);
                logger.info("Type         =  " + type);
                logger.info("Action       =  " + action);
                logger.info("Reason       =  " + reason);
                logger.info("Status       =  " + status);
                logger.info("Target Area  =  " + trgDir);
                logger.info("Source Area  =  " + srcDir);

                // Items without a path, type or action are logged and skipped, and they are not
                // counted in fileNum.
                if ((path == null || path.equals("")) ||                    
                        (type == null || type.equals("")) ||                   
                        (action == null || action.equals("")) ) 
                {
                    logger.error("Manifest item is missing a required path, type or action; skipping it.");
                    continue;
                }
                // Strips a leading "./" or ".\" so that "./docs/a.html" becomes "docs/a.html",
                // which is used both as the zip entry name and after trgDir in absPath.
                if (path.startsWith("./") || path.startsWith(".\\")) 
                {
                    path = path.substring(2, path.length());
                }
                String absPath = trgDir + fileSeparator + path;
               
                String relPath = path;
                
                logger.info("absPath = " + absPath);
                
                if (type.equalsIgnoreCase("FILE") && !action.equalsIgnoreCase("DELETE")
                    && status.equalsIgnoreCase("COMPLETED"))
                {
                    // Counted before zipping, so a file that fails in zipFile still counts in the
                    // number stated in the mail body.
                    fileNum = fileNum + 1;
                    zipFile(absPath, relPath);
                }
            } //end While
            
            closeZip();           
            
            // With cleanupFile set to true, the zip is deleted only if the send succeeds; after a
            // failed send it stays in the log directory.
            boolean sent = emailObj.mailFiles(fFileList, fileNum, true);
            
            AdapterLoggerFactory.closeAppender(logger);
            
            return sent;           
        }
    }
    
    /**
     * Copies one byte at a time while available() is nonzero, into a DEFLATED entry named relPath.
     * An IOException is logged and not rethrown, so deploy moves on to the next item.
     */
    public void zipFile(String filePath, String relPath)
    {       
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);             
            ZipEntry fileEntry = new ZipEntry(relPath);
           
            fileEntry.setMethod(ZipOutputStream.DEFLATED);
            
            fZos.putNextEntry(fileEntry);
            while(fis.available()!=0)
            {
                fZos.write(fis.read());
            }
            fZos.closeEntry();
            
        }
        catch(IOException e)
        {          
            logger.error(e);
            logger.debug("Exception stacktrace: ", e);
            logger.info("UNSUCCESSFUL in writing zip file = " + filePath);                  
        }     
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch(IOException ignore)
                {
                }
            }
        }
        
    }
    
    /**
     * The zip stream is closed before fos so that the zip is finished before the file stream
     * closes.
     */
    public void closeZip()
    {
        try
        {
            if(fZos !=null && fos !=null)
            {
                fZos.close();  
                fos.close();                                
            }
        }
        catch(IOException e)
        {
            logger.error(e);
            logger.debug("Exception stacktrace: ", e);
            logger.info("UNSUCCESSFUL in closing writing zip file .");
        }
    }
   
    /**
     * Builds the timestamp used in the zip file name. YEAR keeps its last two digits, MONTH gets 1
     * added because Calendar counts months from zero, and HOUR is the 12-hour field, so noon gives
     * "00" and 2:05 PM gives "02-05-PM".
     */
    public static String dateFunc()
    {
        Calendar calendar = Calendar.getInstance();
        String YY = calendar.get(Calendar.YEAR)+"";
        YY = YY.substring(2);
        String MM = (calendar.get(Calendar.MONTH)+1)+"";
        String DD = calendar.get(Calendar.DATE)+"";
        String HH = (calendar.get(Calendar.HOUR))+"";
        String MI = calendar.get(Calendar.MINUTE)+"";
        String AMStr;
        int AMint = calendar.get(Calendar.AM_PM);
        if (AMint==0)
            AMStr = "AM";
        else
            AMStr = "PM";

        // pad single-digit MM, DD, HH (12-hour clock) and MI with a leading zero
        if (MM.length() ==1)
            MM = "0" + MM; 
        if (DD.length() ==1)
            DD = "0" + DD;
        if (HH.length() ==1)
            HH = "0" + HH;
        if (MI.length() ==1)
            MI = "0" + MI;

        return YY + "-" + MM + "-" + DD + "_" + HH + "-" + MI + "-" + AMStr ;
    }
   
}
