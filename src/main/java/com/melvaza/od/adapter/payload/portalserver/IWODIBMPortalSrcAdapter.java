package com.melvaza.od.adapter.payload.portalserver;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdExecute;
import com.melvaza.deploy.util.TOdStreamHandler;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TDomUtils;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 *
 * This adapter runs the IBM WebSphere Portal Server XML access tool and returns
 * the output file it produces as the file list
 * 
 */
public class IWODIBMPortalSrcAdapter implements IWODFileRetrieval
{
    private String fOutputFile = null;
    private String fErrorFile = null;
    private Logger logger = null;
    /**
     * Instance field that is never cleared: a key set by an earlier call on the same object stays
     * if the next config omits that attribute.
     */
    private Properties cfgProp = new Properties();


    public boolean isAvailable() 
    {
        return true;
    }

    /**
    * Method that extract the details from the XML file and calls the logic to connect to the IBM WebSphere Portal Server
    */
    public Iterator getFileList(String target, String scmConfigFilepath, 
            String executionPropertiesJson, boolean isQueryFormat, Map messageContext) {
        //first turn on logging.
        String uniqueLegName = (String)messageContext.get("uniqueLegName");
        String legLogPath = (String)messageContext.get("logDir");
        String logLevel = (String)messageContext.get("logLevel");
        String logLayoutPattern = (String)messageContext.get("logLayoutPattern");

        // The logger is created before the try because every catch and the finally block use it.
        logger = AdapterLoggerFactory.getLogger(this.getClass().getName(), logLevel, logLayoutPattern, legLogPath, uniqueLegName, "wspsp");

        try {
            
            if (isQueryFormat) {
            logger.error("Query format used");
            throw new TRetrievalUtilException("***ERROR - Should not be the query format.");
            }
            String odHome = (String)messageContext.get("odHome");
            if (odHome == null) {
                logger.error("ODHome is null");
                throw new TRetrievalUtilException("***ERROR - Invalid odHome system property.");
            }
            
            // put prefix logging path
            int index = odHome.indexOf("OpenDeployNG");
            // odHome must contain "OpenDeployNG"; the index itself is not used further.
            if (index == -1) {
                logger.error("Invalid odHome system property");
                throw new TRetrievalUtilException("***ERROR - Invalid odHome system property.");
            }
            // Log names are per leg, e.g. logDir "/logs" and leg "L1" give
            // "/logs/L1.IBMPortalXMLaccessOut.log" on Unix.
            String prefixName = legLogPath + File.separator + uniqueLegName;
            fOutputFile = prefixName + ".IBMPortalXMLaccessOut.log";
            fErrorFile = prefixName + ".IBMPortalXMLaccessError.log";                    

            logger.info("Start importing  portal configuration "); 
            // Must run before run(), because buildCmdLine reads the properties that processConfig
            // fills.
            processConfig(scmConfigFilepath);
            
            run();
            Vector vec = new Vector();
            // The returned entry is the outputFile attribute from the config, not the stdout log
            // in fOutputFile.
            String fileToZip = cfgProp.getProperty("ACCESS_OUTPUTFILE_NAME", "");
            if (fileToZip.equals("")) {
               logger.error("no output file created");
            AdapterLoggerFactory.closeAppender(logger);
            // Callers get null here and from every catch below, so a null result means no file
            // list.
            return null; // no output file 
            }
            vec.add(fileToZip); 
           
            return vec.iterator();
        }
        catch(IOException ioExp) {
            // The listed exceptions are logged and turned into null; other runtime exceptions
            // propagate, with the finally still closing the appender.
            logger.error(ioExp);
            return null;
        }
        catch(SAXException saxExp) {

            logger.error(saxExp);
            return null;
        }
        catch (TRetrievalUtilException retExp) {

            logger.error(retExp.getMessage());
            return null;   
        }
        finally {
            // Closes the leg appender on every exit path.
            AdapterLoggerFactory.closeAppender(logger);
        }
    }

    /**
     *
     * Method that stores the value of the given node in the properties under the given key,
     * if the node and its value are present
     * 
     * @param prop properties to store the value in
     * @param key property key
     * @param node node to take the value from
     */
  protected void addToProp(Properties prop, String key, Node node) 
    {
        // A missing attribute leaves any existing value for the key unchanged.
        if(node != null)
        {
            String val = node.getNodeValue();
            if(val != null)
                prop.setProperty(key, val);  
        }
    }


    /**
     * Maps attributes of the xmlaccess element to the keys that buildCmdLine and getFileList read.
     */
    private void setXMLAccess(Node node) 
    {   
        NamedNodeMap map = node.getAttributes();
         
       
        addToProp(cfgProp, "ACCESS_ADMIN_BIN",   map.getNamedItem("exec"));
        addToProp(cfgProp, "ACCESS_USER_NAME",       map.getNamedItem("userName"));
        addToProp(cfgProp, "ACCESS_USER_PWD",       map.getNamedItem("password"));
        addToProp(cfgProp, "PWD_ENCODE_FLG",       map.getNamedItem("passwordEncoded"));
        addToProp(cfgProp, "ACCESS_ADMIN_HOST",      map.getNamedItem("host"));
        addToProp(cfgProp, "ACCESS_ADMIN_PORT",   map.getNamedItem("port"));
        addToProp(cfgProp, "ACCESS_INPUTFILE_NAME",     map.getNamedItem("filename"));
        addToProp(cfgProp, "ACCESS_OUTPUTFILE_NAME",     map.getNamedItem("outputFile"));
        
         
    }
   
    /**
     *  Method that parses the XML file and stores the xmlaccess settings in the properties
     */

    private void processConfig(String confFile) throws SAXException, IOException 
    {
               
        logger.info("Printing out the Deployment details ");

        TXMLParser parser = new TXMLParser(true, true);
        
        File f = new File(confFile);
            
        Document doc = parser.Parse(f);
        Element docElem = doc.getDocumentElement();
        Vector v = TDomUtils.GetChildrenByTagName(docElem, "portal");
        // Only the first portal child and its first xmlaccess child are used; with none,
        // elementAt(0) throws ArrayIndexOutOfBoundsException.
        Element portal = (Element)v.elementAt(0);
        
        v = TDomUtils.GetChildrenByTagName(portal, "xmlaccess");
        Node node = (Node)v.elementAt(0);
        
        setXMLAccess(node);

    }


    /**
     * Method that builds the command line string with values stored in the properties
     *
     * @return TOdCommandLine object that has the different values
     * 
     */
    private TOdCommandLine buildCmdLine() 
    {
        TOdCommandLine cmdLine = new TOdCommandLine();
      
        // update input/output filename
        String inputFilename = cfgProp.getProperty("ACCESS_INPUTFILE_NAME", "");
        
        // executable.
        String obinary = cfgProp.getProperty("ACCESS_ADMIN_BIN", "");
        
        // user name
        String userName = cfgProp.getProperty("ACCESS_USER_NAME", "");
        String userPwd = cfgProp.getProperty("ACCESS_USER_PWD", "");

        // decode the password if necessary
        String encoded = cfgProp.getProperty("PWD_ENCODE_FLG", "");
        // check if encoded, need to decode it before using it
        if(encoded.equalsIgnoreCase("yes") == true)
        {
            try
            {
                userPwd = B64Code.decode(userPwd);
            }
            catch( IllegalArgumentException iae )
            {
                // On a decode failure userPwd still holds the raw value, which is then passed on.
                logger.warn("The password is not encoded properly, attempt to use it as a clear text password");
            }    
        }


        StringBuffer url = new StringBuffer("http://");
        url.append(cfgProp.getProperty("ACCESS_ADMIN_HOST", ""));
        url.append(":");
        url.append(cfgProp.getProperty("ACCESS_ADMIN_PORT", ""));

        String outputFileName = cfgProp.getProperty("ACCESS_OUTPUTFILE_NAME", "");

        // set command
        cmdLine.setExecutable(obinary);
     
        // add parameters

        // add input file name
        cmdLine.addArgument("-in");
        // Arguments go in pairs in the order -in, -user, -pwd, -url, -out; a missing setting is
        // passed as an empty string.
        cmdLine.addArgument(inputFilename);
        // add user name
        cmdLine.addArgument("-user");
        cmdLine.addArgument(userName);
        // add pwd
        cmdLine.addArgument("-pwd");
        cmdLine.addArgument(userPwd);
        // add portal url
        cmdLine.addArgument("-url");
        cmdLine.addArgument(url.toString());

        // add output file
        cmdLine.addArgument("-out");
        cmdLine.addArgument(outputFileName);
    

        return cmdLine;
    }


    /**
     * Method that executes the XML access command line, writing its output and error streams
     * to the leg log files
     * 
     */
    private void run() 
    {
        String cmdStr = null;
        try
        {
            // command line
            TOdCommandLine cmdLine = buildCmdLine();


            // Setup the command line to execute
            FileOutputStream out = new FileOutputStream(fOutputFile);
            // Both log files are opened without append, so an earlier run's logs for the same leg
            // are replaced.
            FileOutputStream err = new FileOutputStream(fErrorFile);
            TOdStreamHandler sysLogHandler = 
                new TOdStreamHandler(out, err);        
            TOdExecute exe = new TOdExecute(sysLogHandler);
            exe.setCommandline(cmdLine.getCommandline());
            
            // Create a filtered command line for logging purposes
            // For WebSphere, we'll obscure the user password
            String[] commandToLog = cmdLine.getCommandline(); 
            // The value after -pwd is replaced with a placeholder before the command is written to
            // the log.
            TOdCommandLine.replaceCommandLine( commandToLog, "-pwd", "<encrypted>" );
            String commandStr = TOdCommandLine.toString(commandToLog);
            logger.info("Executing: " + commandStr);
            
            // Run the command
            int exitVal = exe.execute();

            // The failure message names both log files; getFileList catches this exception and
            // returns null.
            if (exe.isFailure()) 
            {
               cmdStr = 
                "Failed executing " + commandStr
                + ". Return code: " + exitVal
                + "  Please check log file " + fErrorFile
                + "  and " + fOutputFile
                + "  for error details.";

                TRetrievalUtilException odEx = 
                    new TRetrievalUtilException("***ERROR - " + cmdStr);
                throw odEx;
            }
        }
        catch(IOException e)        
        {
            // Wrapped so that it reaches the TRetrievalUtilException handler in getFileList.
            throw new TRetrievalUtilException(e);
        }        
        
               
    }
}
