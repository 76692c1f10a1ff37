/*
 * Runs a PVCS get through the pcli tool and returns the files it fetched. getFileList sets up the
 * adapter, then calls execute, which reads the command node from the substituted config, builds a
 * TPvcsGet with the temp directory and exec path, and runs it. The result is kept in the
 * pvcsObject field, so getFileList can ask that object for its list only after execute has run.
 * Any failure reaches the caller as a TRetrievalUtilException, and the logger's appender is closed
 * on every exit.
 */
package com.melvaza.od.adapter.payload.scm.pvcs;

import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.scm.TODScmAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A pvcs adapter implementation. This adapter will fetch files from pvcs
 * when a get or getFileList command is called.
 */
public class IWODPvcsAdapter extends TODScmAdapter 
{
    private static final String ADAPTER_SIGNATURE = "pvcs";
	private TPvcsObject pvcsObject = null;     

	/**
	 * Create an instance of this class.
	 */
    public IWODPvcsAdapter()
    {
    }


    /**
     * Execute function.
     */
    public void execute(InputSource cfgWithSubst, Map adapterMap)
        throws Exception
    {
        // Get the commande elements. 
        Node commandNode = initAdapterConfig(cfgWithSubst, adapterMap, ADAPTER_SIGNATURE);
        String commandName = commandNode.getNodeName();

        // Only handle "get" command.
        if (commandName.equals("pvcsGet"))
        {
           // Only a pvcsGet node is supported, and it is always turned into a TPvcsGet.
           pvcsObject = new TPvcsGet(commandNode, getTempDir(adapterMap));
           
           // Ensure we have the correct path to pcli.exe.
           pvcsObject.setExecPath(fExecPath);     
            
           if (null != pvcsObject)
           {
              pvcsObject.run(logger);
           }
        }
        else
        {
           throw new TRetrievalUtilException("***ERROR - Invalid PVCS configuration command: " + commandName);
        }    
    }
    
    public Iterator getFileList(String area, InputSource cfgWithSubst, String
        query, boolean isQueryFormat, Map adapterMap)
     {

         init(adapterMap, ADAPTER_SIGNATURE);

         try
         {
            // Only the non-query format is accepted; a query-format request goes on to the throw
            // below.
            if( !isQueryFormat)
            {    
               execute(cfgWithSubst, adapterMap);
               
               Iterator filelist = null;
               
               if(null != pvcsObject)
               {
                  filelist = pvcsObject.getFileList(logger);
               }
               logger.info("Successfully aggregate data from PVCS system.");
               return filelist;
            }
                  
            
            throw new TRetrievalUtilException("***ERROR - Should not be the query format.");

         }
         catch (TRetrievalUtilException retrieveException)
         {
            //Log to error file           
            logger.debug("Error on accessing PVCS", retrieveException);
            logger.error(retrieveException);
            // Retrieval errors are rethrown unchanged, so the caller keeps the original message.
            throw retrieveException;
         }
         catch(Exception e)
         {
             logger.error("General exception", e);
             // Any other exception is replaced by a generic one, so its details are found only in
             // the log.
             throw new TRetrievalUtilException("Unexpected error found! Please check log files for error details!");
         }
         finally
         {
            // Runs after the return as well as after a throw, so the appender is always closed.
            AdapterLoggerFactory.closeAppender(logger);
         }
     }
 }
