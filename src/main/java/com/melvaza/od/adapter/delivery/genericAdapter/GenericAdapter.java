/*
 * Runs an external command as the deploy or rollback step. The command names come from the XML
 * returned by getCfgSubst(). Both deploy and rollback go through initialSetup, which creates the
 * logger and parses the config, and then through executeCmd. executeCmd starts the process, drains
 * its stdout and stderr on two ProcessStream threads, waits for it, and joins both readers. It
 * reports success only when the exit code is zero and neither stream flagged an error.
 * fRollBackScriptName is set only when the config is parsed, which rollback does only after it has
 * seen a non-empty name.
 */
package com.melvaza.od.adapter.delivery.genericAdapter;

import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;
import com.melvaza.xml100.xml.TXMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GenericAdapter extends IWODDeliveryAdapter 
{
    /**
     * These constants are the XML element names ("deploy", "rollback") and the attribute name
     * ("cmd") that processConfig looks for.
     */
    protected static final String kGenericAdapter   = "genericAdapter";
    protected static final String kDeploy           = "deploy";
    protected static final String kRollBack     = "rollback";
    protected static final String kScriptName   = "cmd";
    
    protected Logger logger;    
    
    protected String fDeployScriptName;
    protected String fRollBackScriptName;
    
    private String[] fEnv;

    /**
     * @see com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter#deploy()
     */
    public boolean deploy()
    {
        // Logger setup and config parsing must succeed before the deploy command runs; otherwise
        // the command is never started.
        boolean ret = initialSetup();
        if ( ret )
        {
            ret = executeCmd(fDeployScriptName, fEnv);
        }
        
        AdapterLoggerFactory.closeAppender(logger);        
        return ret;
    }
    
    /**
     * @see com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter#rollback()
     */
    public boolean rollback()
    {
        boolean ret = true;
        // The name is checked before initialSetup runs, so on an instance where nothing has set it
        // yet, rollback starts no command and returns true.
        if (( fRollBackScriptName != null) && ( ! fRollBackScriptName.equals("")))
        {
            ret = initialSetup();
            if ( ret )
            {
                ret = executeCmd(fRollBackScriptName, fEnv);
            }            
        }
        AdapterLoggerFactory.closeAppender(logger);
        return ret;
    }

    public void BulkLoader() 
    {
   
    }
    
    /**
     * @return boolean
     */
    private boolean initialSetup()
    {
        //  Set up the return status.
        //  Right now no it is always true.
        boolean returnStatus = true;  
        String parameter = getParam();
        String hostName ="";
        String shortHostName="";
        try{
        InetAddress localHostAddr = InetAddress.getLocalHost();
        hostName = localHostAddr.getHostName();
        shortHostName = TOdUtil.getShortHostName(hostName);
        }
        catch (IOException ignore){}
 	   logger = AdapterLoggerFactory.getLogger(getClass().getName() ,
				fLogLevel , fLogLayoutPattern , fLogDirPath 
				,fLegName , "gen");
        logger.info("Input Parameter =  "+parameter);
        boolean configStatus = processConfig();        
        if (! configStatus)
        {
            logger.error("Error in processing Config file");
            AdapterLoggerFactory.closeAppender(logger);
            return false;
        }
         // When the config parses, the result is always true; the only false path is a failed
         // processConfig.
         return returnStatus;
    }
    
    /**
     * Parse the target specific config file and load all the values 
     * from the file into variables
     * @return boolean
     */
    private boolean processConfig()
    {    	    	
        //Parse the xml file
        try
        { 
	        TXMLParser parser = new TXMLParser();
	        // Parsing uses the substituted config path from getCfgSubst(), not the raw parameter
	        // that was logged.
	        Document doc = parser.Parse(getCfgSubst());
            
	        Element rootElement = doc.getDocumentElement(); 	
	        NodeList nodes = rootElement.getChildNodes();
            
	        Node node = null;
	        String name = null;
            
	        // Only direct element children of the root are examined, so nested deploy or rollback
	        // elements are ignored; if one appears twice, the later one overwrites the earlier.
	        for (int i = 0; i < nodes.getLength(); i++) 
	        {
	            node = nodes.item(i);
	            if ( node.getNodeType() == Node.ELEMENT_NODE )
	            {
	                name = node.getNodeName();
	                if ( name.equals( kDeploy ))
	                {	                
	                    NamedNodeMap nodeMap = node.getAttributes();
	                    Node scriptNodeName = nodeMap.getNamedItem( kScriptName );
	                    // A deploy element without cmd fails the whole config, while a rollback
	                    // element without cmd is quietly accepted.
	                    if ( scriptNodeName == null )
	                    {
	                        logger.error( kScriptName + " is a required attribute" );
	                        logger.error( "Invalid value for " + kScriptName );	
	                        return false;	                        
	                    }
	                    else
	                    {
	                        fDeployScriptName = scriptNodeName.getNodeValue();	                        
	                    }	                
	                }
	                else if ( name.equals( kRollBack ))
	                {
	                    NamedNodeMap nodeMap = node.getAttributes();
	                    Node scriptNodeName = nodeMap.getNamedItem( kScriptName );	                
	                    if ( scriptNodeName != null )
	                    {
	                        fRollBackScriptName = scriptNodeName.getNodeValue();	                        
	                    }	                
	                }
	            }
	        }

	        return true;
        }
        catch ( IOException ioExp ) 
        {
            logger.error(ioExp );
            logger.debug("Exception stacktrace: ",ioExp);
        }
        catch ( SAXException saxExp ) 
        {
            logger.error(saxExp );
            logger.debug("Exception stacktrace: ",saxExp);
        }
    	// This is reached only after an IOException or SAXException has been logged.
    	return false;
    }
    
    /**
     * A case-insensitive "yes" gives true, while "no", null or any other text gives false; for
     * example, "YES" gives true and "maybe" gives false.
     */
    protected boolean getBooleanAttribFromString( String value )
    {
        boolean retValue = false;
        if ( value != null )
        {
            if ( value.compareToIgnoreCase("yes") == 0 )
            {
                retValue =  true;
            }
            else if ( value.compareToIgnoreCase("no") == 0 )
            {
                retValue =  false;
            }
        }
        return retValue;
    }
    
    /**
     * Returns true for any existing path, whether it is a file or a directory.
     */
    protected boolean checkPath(String path)
    {
        File tmpFile = new File(path);
        if (tmpFile.exists())
        {
            return true;
        }
        return false;
    }
    
    
    /**
     * This reader thread consumes one child-process stream line by line, logs each line through
     * the adapter's logger, and records whether any line looked like an error.
     */
    protected static class ProcessStream extends Thread 
    {
        InputStream is;
        String type;
        boolean isErrorFlg;        

        private final GenericAdapter adapter;

        ProcessStream(GenericAdapter adapter, InputStream is, String type) 
        {
            this.adapter = adapter;
            isErrorFlg  = false;
            this.is = is;
            this.type = type;
        }
        
        public void run() 
        {
            try 
            {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                
                boolean isErrorType = type.equals("ERROR");    
                
                String line = null;
                // The loop runs until the stream reaches end of file, which happens once the
                // process closes that stream.
                while ((line = br.readLine()) != null)
                {
                    //  For Output Type we assume everything is not an error.
                    //  But if somewhere it says error or exception then
                    //  consider it an error
                    if ( (isErrorType) || 
                         (line.indexOf("Error") != -1) || 
                         (line.indexOf("Exception") != -1) )
                    {
                        if (! isErrorFlg)
                        {
                            isErrorFlg = true;
                        }
                    }
                    // Lines are prefixed with the stream type, for example "OUTPUT>done".
                    adapter.logger.info(type+">"+line); 
                }    
            } catch (IOException  ioe)
            {
                 adapter.logger.info(ioe);
                 adapter.logger.debug("Exception stacktrace: ",ioe);
            }
        }
        
        /**
         * The flag is reliable only after join(), which waits for run() to finish and makes its
         * last write visible.
         */
        public boolean isError()
        {
            return isErrorFlg;
        }
    }    
    
    /**
     * @param cmd
     * @param argvp
     * @return boolean
     */
    private boolean executeCmd( String cmd, String[] argvp )
    {
        try 
        {
            logger.info("Executing " + cmd);
            // Runtime.exec(String) splits cmd on whitespace, so a script path containing spaces is
            // split into separate arguments.
            Process runningProc = Runtime.getRuntime().exec(cmd);
            
            //  This is to read the o/p   to prevent the Buffers
            //  getting filled with content. It is a Good Practice.
            ProcessStream errorStream    = new ProcessStream(this, runningProc.getErrorStream(), "ERROR");
            ProcessStream outputStream   = new ProcessStream(this, runningProc.getInputStream(), "OUTPUT");
            errorStream.start();
            outputStream.start();
            int exitVal = runningProc.waitFor();
            // Let the readers finish before their error flags are checked
            errorStream.join();
            outputStream.join();

            boolean retStat = true;
            //Assume is Exit value returns 0 it is success
            logger.info("Process return code is "+exitVal);
            // Exit code 0 alone is not enough: for example, exit 0 with a stdout line containing
            // "Exception", or any stderr output, still gives false.
            if ( ! outputStream.isError() && exitVal == 0 && ! errorStream.isError() )
            {
                logger.info(" **** native process SUCCEEDED **** ");
            }
            else
            {
                logger.error(" **** native process FAILED ****");
                retStat = false;
            }            
            return retStat;
        }
        catch (IOException ioExp)
        {
            logger.error(ioExp);
            logger.debug("Exception stacktrace: ",ioExp);
        }
        catch (InterruptedException interruptedExp)
        {
            logger.error(interruptedExp );
            logger.debug("Exception stacktrace: ",interruptedExp);
        }
        // This is reached only after an IOException from exec or an interruption while waiting has
        // been logged.
        return false;
    }
    
    
        /**
         * This test driver builds a manifest and deploy attributes, then calls deploy followed by
         * rollback on the same instance, so rollback can use the rollback command parsed during
         * deploy.
         */
        public static void  main(String[] args)
            {
                try
                {
                        GenericAdapter adapter = new GenericAdapter();
                        adapter.createManifest("c:\\testadapter\\generic\\test.mf",
                                "c:\\testadapter\\generic\\configfile");
                        adapter.setDeployAttributes("test",
                                    "suffix",
                                    "testhost01",
                                    "c:\\testadapter",
                                    20480L,
                                    "logfile",
                                    "",
                                    "",
                                    "",
                                    null);
                        boolean rc = adapter.deploy();                        
                        System.out.println("return code from deploy methood is  "+ rc);
                        rc = adapter.rollback();                        
                        System.out.println("return code from rollback  methood is  "+ rc);
                          
                }
                catch(Exception e)
                {
                        System.out.println (" Exception  "+e.getMessage());
                }
            }


}
