/*
 * Runs one ClearCase command described by an XML configuration and returns the files it produced
 * as an iterator. getFileList prepares the adapter logger, rejects query requests, logs the
 * configuration and calls execute. execute picks an update or checkout command object from the
 * configured element's name, hands it the adapter's executable path and runs it. The result comes
 * from that command object's file list, and the logger's appender is closed on every exit path.
 */
package com.melvaza.od.adapter.payload.scm.clearcase;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.scm.TODScmAdapter;
import com.melvaza.od.adapter.util.AdapterLoggerFactory;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class IWODClearCaseAdapter extends TODScmAdapter{
	/* CONSTANT */
	private static final String ADAPTER_SIGNATURE = "cc";
	
	/* ATTRIBUTES */
	private TClearCaseObject clearCaseObject = null;
		
	/* *********************CONSTRUCTORS *********************** */
	public IWODClearCaseAdapter(){
	}
	
	public void execute(org.xml.sax.InputSource adapterCfgWithSubst, Map adapterMap) throws Exception{
		// initAdapterConfig returns the command element from the "clearcase" section, and that
		// element's name alone selects the command class below.
		Node commandNode = initAdapterConfig(adapterCfgWithSubst, adapterMap, "clearcase");

		/* Adapter specific */
		String commandName = commandNode.getNodeName();
		String tempDir = getTempDir(adapterMap);
		if (commandName.equals("clearcaseUpdate"))
			clearCaseObject = new TClearCaseUpdate(commandNode, tempDir);
		else if (commandName.equals("clearcaseCheckout"))
			clearCaseObject = new TClearCaseCheckout(commandNode, tempDir);
		else {
			// Any other element name, such as "clearcaseCheckin", ends the run here before
			// anything executes.
			throw new TRetrievalUtilException(
					"***ERROR - Invalid ClearCase configuration command: "
							+ commandName);
		}

		clearCaseObject.setExecPath(fExecPath);
		if (clearCaseObject != null)
			clearCaseObject.run(logger);		
	}
	
	/* Public getFileList() */
	public Iterator getFileList(String area, InputSource cfgWithSubst, String parameter, boolean isQuery, Map adapterMap)	{
		Iterator filelist = null;
		// init has to come first because every logging call below uses the logger it prepares.
		init(adapterMap, ADAPTER_SIGNATURE);
		try	{
			if (isQuery)
				throw new TRetrievalUtilException("***ERROR - Should not be the query format.");
			
			TODAdapterUtil.logConfiguration(cfgWithSubst, logger);
			execute(cfgWithSubst, adapterMap);
			filelist = (clearCaseObject == null) ? null : clearCaseObject.getFileList(logger);
			logger.info("Successfully aggregate data from ClearCase system.");
		}
		catch(TRetrievalUtilException e){
			// The query check above also lands here, so it is logged and rethrown unchanged; any
			// other exception is replaced by a generic message, with the details only in the log.
			logger.debug("Error on accessing ClearCase", e);
			logger.error(e); //log exception
			throw e;			
		}
		catch(Exception e) {
			logger.error("General Exception", e);
			throw new TRetrievalUtilException("Unexpected error found! Please check log files for details!");
		}
		finally{
			AdapterLoggerFactory.closeAppender(logger);
		}		
		return filelist;
	}
	
	/* This function is accessed publicly to check whether the component is available in the classpath */
	public boolean isAvailable(){ return true; }

}
