package com.melvaza.od.adapter.delivery.ms;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TDomUtils;
import com.melvaza.xml100.xml.TMissingAttributeException;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>This class is adapter for MS Application
 * Center to deploy a particular deploy intent.</p>
 *
 * <p>Once instantiated, the host OpenDeploy solution
 * will invoke method deploy() to execute the given Application
 * Center (AC) DEPLOY command.</p>
 */
public class IWODMSAppCenterDeliveryAdapter extends IWODDeliveryAdapter
{

    /**
     * One instance serves every deploy and rollback of this adapter. Its fields hold the last
     * parsed configuration.
     */
    private AdapterConfig adapterConfig;
    // Command line to be executed instead of AC DEPLOY
    private String override;

    // These are commands built from the XML file.
    // The actual execute command is acCommand
    private String acCommand, acCommandToLog;

    private Logger logger;
    private boolean logDecryptedPasswords = false;//by default

    public IWODMSAppCenterDeliveryAdapter()
    {
        // Any value, even an empty string or "false", makes the real command, with its passwords,
        // get logged.
        String decryptedFlag = System.getProperty("IWOD_LOG_DECRYPTED_PASSWORDS");
        if(decryptedFlag != null)
        {
            logDecryptedPasswords = true;
        }
        adapterConfig = new AdapterConfig();
    }

    // Implement Microsoft Application Center deployment
    public boolean deploy()
    {
        return deploy(true);
    }

    /**
     * wait adds /WAIT as the last switch of the generated command. It has no effect on an
     * override.
     */
    public boolean deploy(boolean wait)
    {
        boolean status = false;
        String parameter = getParam();  // get CFG XML file name
        InputSource cfgWithSubst = getCfgSubst();  // get subst config file stream
        logger = AdapterLoggerFactory.getLogger(
                getClass().getName(), fLogLevel,fLogLayoutPattern, fLogDirPath, fLegName, "msac");
        logger.info("Config file is " + parameter);

        try
        {
            TODAdapterUtil.logConfiguration(cfgWithSubst, logger);

            //read the data from the Configfile,like -
            //deployement name, source node etc
            adapterConfig.processConfig(cfgWithSubst);

            //keep the commands, they are reused by rollback
            acCommand = adapterConfig.createCommand(wait, false);
            // The masked copy is built only to log and is never executed.
            acCommandToLog = adapterConfig.createCommand(wait, true);

            // A null command, meaning there is no <ACDeploy> and no override, makes executeCmd
            // return false without running anything.
            status = executeCmd(acCommand, acCommandToLog);
        }
        catch (IOException ioe)
        {
            logger.error(ioe);
            logger.debug("Exception stacktrace: ", ioe); 
        }
        catch (SAXException saxe)
        {
            logger.error(saxe);
            logger.debug("Exception stacktrace: ", saxe); 
        }
        catch (TMissingAttributeException mae)
        {
            logger.error(mae.getMessage());
            logger.debug("Exception stacktrace: ", mae); 
        }
        finally
        {
            AdapterLoggerFactory.closeAppender(logger);
            // returning here also swallows any other failure
            return status;
        }
    }

    private boolean executeCmd (String cmd, String cmdToLog)
    {
        boolean status = false;

        // A null command means there is nothing to run, and that counts as failure.
        if (cmd == null)
        {
            return status;
        }

        // log the real command only when the debug property is set
        if(logDecryptedPasswords)
        {
            cmdToLog = cmd;
        }

        logger.info("Executing " + cmdToLog);
        Process runningProc = null;
        try
        {
            // Runtime.exec(String, ...) splits the command on whitespace with no quoting, so an
            // exec path, node name or password that contains a space becomes several arguments.
            // The null environment makes the child inherit this process's environment.
            runningProc = Runtime.getRuntime().exec(cmd, null);
            StreamGobbler stdoutGobbler = new StreamGobbler (runningProc.getInputStream(), "AC stdout");
            StreamGobbler stderrGobbler = new StreamGobbler (runningProc.getErrorStream(), "AC stderr");
            // Both streams are drained on their own threads before waitFor, so the child cannot
            // block on a full output pipe and never exit.
            stderrGobbler.start();
            stdoutGobbler.start();

            int exitValue = runningProc.waitFor();
            // Joining after waitFor makes sure every line has been read and the error flags are
            // final before they are checked. The join also makes the flags written by the gobbler
            // threads visible to this thread.
            stdoutGobbler.join();
            stderrGobbler.join();
            logger.info("AC return code is " + exitValue);

            // Success needs exit code 0 and no line containing "error" on either stream.
            if ((exitValue == 0) && !stdoutGobbler.isError() && !stderrGobbler.isError())
            {
                logger.info("AC DEPLOY Okay");
                status = true;
            }
            else
            {
                logger.error("AC DEPLOY Failed");
            }
        }
        catch (InterruptedException ie)
        {
            // An interrupted wait leaves status false, so the deploy reports failure.
            logger.warn(ie);
        }
        catch (IOException ioe)
        {
            logger.error(ioe);
            logger.debug("Exception stacktrace: ", ioe); 
        }
        return status;
    }


    /**
     * Rollback action: runs again the AC command
     * built by the last deploy.
     *
     * @return boolean
     */
    public boolean rollback()
    {
        // The logger is reopened here because deploy closed its appender, and executeCmd logs
        // through this field.
        logger = AdapterLoggerFactory.getLogger(
            getClass().getName(), fLogLevel,
                fLogLayoutPattern, fLogDirPath, fLegName, "msac");
        try
        {
            // This reruns exactly the commands kept by the last deploy. If deploy never ran or
            // built no command, the value is null and this returns false.
            boolean status = executeCmd (acCommand, acCommandToLog);
	    return status;
        }
        finally
        {
            AdapterLoggerFactory.closeAppender(logger);
        }

    }

    /**********
     * AdapterConfig: contains the Microsoft AC-specific adapter configuration. 
     * Props:
     *    execPath           // path of the AC executable
     *    dtdVersion         // version attribute of the config root element
     *    deploymentName     // AC deployment name
     *    sourceNode         // name of the source node
     *    sourceUsername     // Windows username (on source node)
     *    sourcePassword     // Given Windows username's password (on source node)
     *       ^^^ They may be base64 encoded!  
     *    targetNodes        // List of target node names
     *    targetUsername     // Windows username (on target nodes)
     *    targetPassword     // Given Windows username's password (on target nodes)
     *       ^^^ They may be base64 encoded!  (only 1 pw per task)
     *    applicationNames   // List of application names
     *    applicationGUIDs   // List of application GUIDs
     *    comPlus            // AC application type is COM+ (true or false -- default == false)
     *    noACL              // Don't transfer ACL data (true or false -- default == false)
     *    passwordsEncrypted // value is true if passwords in config file are Base64 encoded (true or false -- default == false)
    **********/
    class AdapterConfig
    {
        static final String ELE_ACDEPLOY = "ACDeploy";
        static final String ELE_DEPLOYMENTNAME = "DeploymentName";
        static final String ELE_SOURCE = "Source";
        static final String ELE_TARGETS = "Targets";
        static final String ELE_NODENAME = "NodeName";
        static final String ELE_CREDENTIAL = "Credential";
        static final String ELE_APPLICATIONS = "Applications";
        static final String ELE_APPLICATIONNAME = "ApplicationName";
        static final String ELE_APPLICATIONGUID = "ApplicationGUID";
        static final String ELE_NOACL = "NoACL";
        static final String ELE_COMPLUS = "COMPLUS";
        static final String ELE_COMMAND = "Command";

        static final String ATTR_VERSION = "version";
        static final String ATTR_EXEC = "exec";
        static final String ATTR_USERNAME = "userName";
        static final String ATTR_PASSWORD = "password";
        static final String ATTR_ENCRYPTION = "passwordEncoded";

        String execPath;
        String dtdVersion;
        String deploymentName;
        String sourceNode;
        String sourceUsername;
        String sourcePassword;
        List targetNodes;
        String targetUsername;
        String targetPassword;
        List applicationNames;
        List applicationGUIDs;
        boolean comPlus = false;
        boolean noACL = false;
        boolean passwordsEncrypted = false;
        boolean isACDeploy = false;         // set once an <ACDeploy> element is found

        /**
         * Returns an empty list when no child matches, and keeps document order.
         */
        private ArrayList getMultipleElementCharacterData(Element parent, String tag)
        {
            Vector children = TDomUtils.GetChildrenByTagName(parent, tag);
            ArrayList retVal = new ArrayList(0);

            for(int i = 0; i < children.size(); i++)
            {
                Element element=(Element)children.elementAt(i);
                String s = TDomUtils.GetCharacterDataIn(element);
                retVal.add(s);
            }

            return retVal;
        }
        
        private String getSingleElementCharacterData(Element parent, String tag)
        {
            String retValue = null;
            Element ele = getSinglelElement( parent,  tag);
            if(ele != null)
            {
                retValue = TDomUtils.GetCharacterDataIn(ele);
            }
            return retValue;
         }
        
        /**
         * Only the first matching child is used, and later duplicates are ignored. This returns
         * null when there is no match.
         */
        private Element getSinglelElement(Element parent, String tag)
        {
            Vector children = TDomUtils.GetChildrenByTagName(parent, tag);
            Element ele = null;
            if(children.size() != 0)
            {
                ele=(Element)children.get(0);
            }
            return ele;
        }
        
        private boolean doesElementExist(Element parent, String tag)
        {
            boolean returnValue = false;
            Element ele =getSinglelElement(parent, tag);
            if(ele != null)
            {
                returnValue = true;
            }
            return returnValue;
        }
        
        private void processConfig (InputSource cfgWithSubst) throws SAXException, IOException,
            TMissingAttributeException  //required attribute missing
        {
            final TXMLParser parser = new TXMLParser(true, true);
            Document doc =parser.Parse(cfgWithSubst);

            Element rootElement = doc.getDocumentElement();
            // An empty document leaves every field, including isACDeploy, as it was before this
            // call.
            if ( rootElement == null )
            {
                return;
            }
            
            //a <Command> element overrides the generated command line
            override = getSingleElementCharacterData(rootElement,ELE_COMMAND);
            // Once a <Command> element is present, nothing else is read. The version and exec
            // attributes are then not required, and the <ACDeploy> content is ignored.
            if(override != null)
            {
                override = override.trim();
                return;//there is nothing left to process
            }

            // version
            dtdVersion = TDomUtils.GetRequiredAttribute(rootElement, ATTR_VERSION);
            // exec
            execPath = TDomUtils.GetRequiredAttribute(rootElement, ATTR_EXEC);
            
            // <ACDeploy>
            Element acDeploy = getSinglelElement(rootElement,ELE_ACDEPLOY);
            if ( acDeploy == null )
            {
                return;
            }
           
            String strEncryption = acDeploy.getAttribute(ATTR_ENCRYPTION);
            // Only the exact value "yes" turns on Base64 decoding. "true", "YES" or a missing
            // attribute all leave the passwords used as given.
            if ( strEncryption != null && strEncryption.equals("yes") )
            {
                passwordsEncrypted = true;
            }

            // This flag is what lets createCommand build an AC command. Without it, createCommand
            // returns null.
            isACDeploy = true;
            // <DeploymentName>
            deploymentName = getSingleElementCharacterData(acDeploy,ELE_DEPLOYMENTNAME);
            
            // <Source>
            Element source = getSinglelElement(acDeploy,ELE_SOURCE);
            if (source != null)
            {
                // <NodeName>
                sourceNode = getSingleElementCharacterData(source,ELE_NODENAME);
                // <Credential>
                Element cred = getSinglelElement(source,ELE_CREDENTIAL);
                sourceUsername = TDomUtils.GetRequiredAttribute(cred, ATTR_USERNAME);
                sourcePassword = TDomUtils.GetRequiredAttribute(cred, ATTR_PASSWORD);
            }
            // <Targets>
            Element targets = getSinglelElement(acDeploy,ELE_TARGETS);
            if (targets != null)
            {
                // <NodeName>
                targetNodes = getMultipleElementCharacterData(targets, ELE_NODENAME);
                // <Credential>
                Element cred = getSinglelElement(targets,ELE_CREDENTIAL);
                targetUsername = TDomUtils.GetRequiredAttribute(cred, ATTR_USERNAME);
                targetPassword = TDomUtils.GetRequiredAttribute(cred, ATTR_PASSWORD);
            }

            // <Applications>
            Element applications = getSinglelElement(acDeploy,ELE_APPLICATIONS);
            if (applications != null)
            {
                // <ApplicationName>
                applicationNames = getMultipleElementCharacterData(applications, ELE_APPLICATIONNAME);
                // <ApplicationGUID>
                applicationGUIDs = getMultipleElementCharacterData(applications, ELE_APPLICATIONGUID);
            }
            // <NoACL/>
            noACL = doesElementExist(acDeploy, ELE_NOACL);
            // <COMPLUS/>
            comPlus = doesElementExist(acDeploy, ELE_COMPLUS);
        }

        /******************
         * createCommand: builds a command line string to be executed by Runtime.exec()
         * 
         * Arguments: boolean wait: true if the /WAIT flag should be set
         *            boolean forLogging: if true, don't decrypt the passwords
         *    Note: there is a System property (IWOD_LOG_DECRYPTED_PASSWORDS) to override the
         *         password-hiding functionality when logging.
         *
         * Returns: command line string to execute the Microsoft Application Center deployment 
         *          or null if a new configuration can't be generated
        ******************/
        private String createCommand(boolean wait, boolean forLogging)
        {
            // The override is returned for both the executed and the logged command, so it is
            // logged as written, including any password it holds. This line is logged once per
            // createCommand call, which is twice per deploy.
            if (override != null)
            {
                logger.info("Microsoft AC command overridden to: \"" + override + "\"");
                return override;
               
            }
            if (!isACDeploy)
            {
                return null;
            }
            
            StringBuffer cmdBuffer = new StringBuffer();
            cmdBuffer.append(execPath);
            // The trailing space here and the leading space of the next switch produce a double
            // space. exec's whitespace splitting makes this harmless.
            cmdBuffer.append(" DEPLOY /START ");
            if ((deploymentName != null) && (deploymentName.length() != 0))
            {
                cmdBuffer.append(" /DEPNAME:" + deploymentName);
            }

            if ((sourceNode != null) && (sourceNode.length() != 0))
            {
                cmdBuffer.append(" /SOURCE:" + sourceNode);
                cmdBuffer.append(" /SOURCEUSER:" + sourceUsername); 

                // The masked form replaces the password whether or not it is Base64 encoded. It is
                // used only for log output.
                if (forLogging)
                {
                    cmdBuffer.append(" /SOURCEPASSWORD:<encrypted>");
                }
                else if (passwordsEncrypted)
                {
                    cmdBuffer.append(" /SOURCEPASSWORD:" + B64Code.decode(sourcePassword)); 
                }
                else
                {
                    cmdBuffer.append(" /SOURCEPASSWORD:" + sourcePassword);
                }
            }
            // The clause is emitted whenever a <Targets> element was present, even with no
            // <NodeName> children. In that case it reads " /TARGETS: /TARGETUSER:...".
            if (targetNodes != null)
            {
                cmdBuffer.append(" /TARGETS:");
                // The node names are comma-joined in document order. For example, nodes A and B
                // give " /TARGETS:A,B".
                for (int i = 0; i < targetNodes.size(); i++)
                {
                    if (i > 0)
                    {
                        cmdBuffer.append(",");
                    }
                    String targetNode = (String)targetNodes.get(i);
                    cmdBuffer.append(targetNode);
                }
                
                cmdBuffer.append(" /TARGETUSER:" + targetUsername); 
                if (forLogging)
                {
                    cmdBuffer.append(" /TARGETPASSWORD:<encrypted>"); 
                }
                else if (passwordsEncrypted)
                {
                    cmdBuffer.append(" /TARGETPASSWORD:" + B64Code.decode(targetPassword));
                }
                else
                {
                    cmdBuffer.append(" /TARGETPASSWORD:" + targetPassword);
                }
            }
            if ((applicationNames != null) && (applicationNames.size() != 0))
            {
                cmdBuffer.append(" /APPNAME:");
                for (int i = 0; i < applicationNames.size(); i++)
                {
                    if (i > 0)
                    {
                        cmdBuffer.append(",");
                    }
                    String applicationName = (String)applicationNames.get(i); 
                    cmdBuffer.append(applicationName);
                }                
            }
            // GUIDs go out under a second /APPNAME: switch after the names. With both lists
            // present, the command carries /APPNAME: twice.
            if ((applicationGUIDs != null) && (applicationGUIDs.size() != 0))
            {
                cmdBuffer.append(" /APPNAME:");
                for (int i = 0; i < applicationGUIDs.size(); i++)
                {
                    if (i > 0)
                    {
                        cmdBuffer.append(",");
                    }
                    String applicationGUID = (String)applicationGUIDs.get(i); 
                    cmdBuffer.append(applicationGUID);
                }                
            }
            if (comPlus)
            {
                cmdBuffer.append(" /COMPLUS");
            }
            if (noACL)
            {
                cmdBuffer.append(" /NOACL");
            }
            if (wait)
            {
                cmdBuffer.append(" /WAIT");
            }

            return cmdBuffer.toString();

        }
    }  // ---------- End AdapterConfig CLASS ----------

    /**
     * Reads one process stream to its end on its own thread, logs each non-blank line, and records
     * whether any line mentioned an error.
     */
    private class StreamGobbler extends Thread
    {
        InputStream is;
        String type;
        boolean isErrorFlg;
        
        StreamGobbler(InputStream is, String type)
        {
            this.is = is;
            this.type = type;
            isErrorFlg = false;
        }
        
        public void run()
        {
            try
            {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null)
                {
                    // Blank lines are neither logged nor checked for "error".
                    if (line.length() == 0)
                    {
                        continue;
                    }
                    // The match is case-insensitive and can fall anywhere in the line. For
                    // example, "Completed with 0 errors" sets the flag, and the deploy is then
                    // reported as failed even when the exit code is 0.
                    if (!isErrorFlg && 
                        (line.toUpperCase().indexOf("ERROR") != -1))
                    {
                        isErrorFlg = true;
                    }
                    logger.info(type + "> " + line);
                }
            }
            catch (IOException ioe)
            {
                // A read failure stops the logging of this stream. The error flag keeps whatever
                // it held by then.
                logger.debug("While reading " + type, ioe);
                logger.warn(ioe);
            }
        }
        
        public boolean isError()
        {
            return isErrorFlg;
        }
    }

    //for manual debugging..........change it to some suggested deploy path of your box
    public static void main(String[] args)
    {
        try
        {
            IWODMSAppCenterDeliveryAdapter adapter= new IWODMSAppCenterDeliveryAdapter();
            adapter.createManifest("c:\\Melvaza\\OpenDeployNG\\log\\rcv.test.MYDEFINITIONNAME.buildhost.example.to.mylocalhost.log.mf", "c:\\Melvaza\\OpenDeployNG\\solutions\\adapter\\delivery\\ms\\conf\\MSAppCenterCfg_example.xml");
            adapter.setDeployAttributes("test", "test_suffix", "buildhost.example",
                        "c:\\Melvaza\\OpenDeployNG", 2048L, "logfile", "", "", "",null);
            boolean rc = adapter.deploy();
            System.out.println("return code is  "  + rc );
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println(" Exception  "  + e.getMessage() );
        }
    }

}
