/*
 * Runs a Visual SourceSafe retrieval as a payload adapter. getFileList initialises the adapter,
 * rejects query mode, then calls execute, which reads the configured command element and builds
 * either a TVssGet or a TVssCheckout from it. The chosen command object is kept in the vssObject
 * field, given the adapter's executable path, run with the logger, and then asked for the file
 * list that getFileList returns. The logger's appender is closed once the try block ends, whatever
 * its outcome.
 */
package com.melvaza.od.adapter.payload.scm.vss;

import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.scm.TODScmAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class IWODVssAdapter extends TODScmAdapter
{
    private static final String ADAPTER_SIGNATURE = "vss";
    /**
     * Set by execute and read afterwards by getFileList, so execute has to run first in the same
     * call chain.
     */
    private TVssObject          vssObject         = null;
    
    public void execute(InputSource cfgWithSubst, Map adapterMap) throws Exception
    {
        Node commandNode = initAdapterConfig(cfgWithSubst, adapterMap, ADAPTER_SIGNATURE);
        // The element name of the command node, not one of its attributes, selects the command;
        // only vssGet and vssCheckout are accepted.
        String commandName = commandNode.getNodeName();
        
        // pick the VSS command object for the configured command
        if (commandName.equals("vssGet"))
        {
            vssObject = new TVssGet(commandNode, getTempDir(adapterMap));
        }
        else if (commandName.equals("vssCheckout"))
        {
            vssObject = new TVssCheckout(commandNode, getTempDir(adapterMap));
        }
        else
        {
            throw new TRetrievalUtilException("***ERROR - Invalid VSS configuration command: "
                + commandName);
        }
        
        /*
         * run the command
         */
        vssObject.setExecPath(fExecPath);
        if (vssObject != null)
        {
            vssObject.run(logger);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.melvaza.od.adapter.payload.scm.TODScmAdapter#getFileList(java.lang.String,
     *      org.xml.sax.InputSource, java.lang.String, boolean, java.util.Map)
     */
    public Iterator getFileList(String area, InputSource cfgWithSubst, String parameter,
        boolean isQuery, Map adapterMap)
    {
        Iterator filelist;
        
        init(adapterMap, ADAPTER_SIGNATURE);
        
        try
        {
            // This is an adapter, so we do not support query in any functionality
            if (isQuery)
            {
                throw new TRetrievalUtilException("***ERROR - Should not be the query format.");
            }
            
            execute(cfgWithSubst, adapterMap);
            
            /*
             * if success, process the file listing in output file
             */
            filelist = (vssObject != null) ? vssObject.getFileList(logger) : null;
            logger.info("Successfully aggregate data from VSS system.");
        }
        catch (TRetrievalUtilException tre)
        {
            logger.debug("Error on accessing VSS", tre);
            logger.error(tre);
            throw tre;
        }
        catch (Exception e)
        {
            // Any other exception is logged with its stack trace and replaced by a generic
            // TRetrievalUtilException, so callers see a single exception type.
            logger.error("General exception", e);
            throw new TRetrievalUtilException("Unexpected error found! Please check log files for details!");
        }
        finally
        {
            AdapterLoggerFactory.closeAppender(logger);
        }
        
        return filelist;
    }
        
    public boolean isAvailable()
    {
        // Reports the adapter as available unconditionally, without checking the ss executable or
        // the server.
        return true;
    }
}
