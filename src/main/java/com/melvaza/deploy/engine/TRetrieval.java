package com.melvaza.deploy.engine;

import com.melvaza.config100.TBaseCfg;
import com.melvaza.config100.TCustomRuleCfg;
import com.melvaza.config100.TDeployBaseCfg;
import com.melvaza.config100.TDeploymentActionCfg;
import com.melvaza.config100.TPathCfg;
import com.melvaza.config100.TPathSpecificationCfg;
import com.melvaza.config100.TPathWithFiltersCfg;
import com.melvaza.config100.TPayLoadCfg;
import com.melvaza.config100.TPayLoadPropertiesCfg;
import com.melvaza.config100.TPayLoadRulesCfg;
import com.melvaza.config100.TSourceAdapterBaseCfg;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.deploy.util.TRetrievalXMLUtil;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;
import com.melvaza.od.adapter.payload.base.IWODFileRetrievalWithParamSubst;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Wraps the payload adapter's file search. It picks the adapter, builds its query, and writes the
 * matching returned paths to a file list, one per line.
 */
public class TRetrieval
{
	/**
	 * Payload adapter against which deployment needs to be run.
	 */
	public static Object retrieval = null;
	
	
	// Here we initialize the file retrieval implementation by
	// getting an instance from the TMacroDeployInitiator
	static 
	{
		// Any failure creating TMacroDeployInitiator.retrieval is rethrown unchecked from this
		// static block, so loading the class fails. A null class just leaves retrieval null.
		try
		{
			Class clsRetrieval = TMacroDeployInitiator.retrieval;
			if (clsRetrieval != null)
			{
				retrieval = clsRetrieval.newInstance();
			}
		}
		catch(Exception e)
		{
			TDeploySvrEngine.log("05009","***ERROR - Failed to load retrieval class \n Error: "+e.getMessage());		
		   TRetrievalUtilException ex = new TRetrievalUtilException(e.getMessage());
		   ex.initCause(e);
       throw ex;
		}
	}


  /**
   * Returns the File list location.
   *
   * @param internalDepName  The deployment internal name.
   *
   * @return  The File list location.
   *
   */
  public static String getFilelistName(String internalDepName)
  {
    // For example, OD home /opt/od and name dep1 give /opt/od/db/dep1.search.result on Unix.
    String odHome = TDeploySvrEngine.getOdInstHome();
    StringBuffer retStr = new StringBuffer(odHome);
    retStr.append(java.io.File.separator).append("db"); // create file list file in OD_HOME/db directory
    retStr.append(java.io.File.separator).append(internalDepName).append(".search.result");
    return retStr.toString();
  }

			

	
	// Here we wrap the retrieval.getFileList method to add exception handling
	// and error message logging.

	/**
	 * Search the payload against the rule for additional information. The paths
	 * returned by the payload adapter are compared against the area and the
	 * path specifications of the rule; matching paths are written to the file list.
	 *
	 * @param deployRule  The rule with extra information.
	 * @param filelistPath  The file the search result is written to.
	 *
	 * @exception  TRetrievalUtilException
	 *		if there is something wrong during search.
	 */
  public void getFilelistFromRule( TSourceAdapterBaseCfg deployRule, String internalDepName, String logDir, 
		                                   String uniqueLegName, String filelistPath, String CHConfSubDir) 
    {
			// The defaults come from TMacroDeployInitiator. A payload rule's properties may
			// replace both the adapter and the parameter.
			Object  payLoadObj = retrieval;
			String fetchParameter = TMacroDeployInitiator.parameter;
			String query = "";

			String parameterNS = null;

			// For a rule that is not a payload rule, this stays empty and query and area stay "",
			// so every returned path is written.
			Vector pathSet = new Vector();
			boolean isQuery = false;
			String area = "";
	
			// If we have a payload rule
			if (deployRule instanceof TPayLoadCfg)
			{
				TPayLoadCfg payLoadCfg = (TPayLoadCfg)deployRule;

				pathSet = payLoadCfg.getPathSpecifications();
		
				TPayLoadRulesCfg rulesCfg = payLoadCfg.getPayLoadRulesCfg();
		
				area = payLoadCfg.getAreaName();
				if ( rulesCfg == null )
				{
					TDeploySvrEngine.log("05010","***ERROR - There is no payload rules in the configuration. ");
					throw new TRetrievalUtilException("There is no payload rules in the configuration. ");
				}

			  // If specific payload properties
				// NOTE:  These override the ones passed in by agent
				TPayLoadPropertiesCfg payLoadPropertiesCfg = rulesCfg.getPayLoadPropertiesCfg();
				if ( payLoadPropertiesCfg != null )
				{
					// Atempt to Instantiate the class specified
					try
					{
						// Get an Instance of the adapter
						String className = payLoadPropertiesCfg.getClassName();
						Class retrievalClass = Class.forName(className);
						// This instance only decides which interface applies, and the adapter kept
						// is a new instance. A class implementing neither interface fails the cast
						// and is reported as incorrect payLoadProperties.
						Object retrievalObject = retrievalClass.newInstance();

						// Determine if it has the parameter substitution or
						// original interface for payload adapters
						if (retrievalObject instanceof IWODFileRetrieval )
						{
							// Set the CP and DB driver home for new custom adapters
							TMacroDeployInitiator.setCPAndDBDriverEnvForPayLoad(payLoadPropertiesCfg);

							// assign the object to the retrieval adapter
							payLoadObj = (IWODFileRetrieval)retrievalClass.newInstance();
						}
						else
						{
							// assign the object to the retrieval adapter
							payLoadObj = (IWODFileRetrievalWithParamSubst)retrievalClass.newInstance();
						}
						
						// Set the parameter
						fetchParameter = payLoadPropertiesCfg.getParameter();
					}
					catch( Exception e )
					{
						TDeploySvrEngine.log("exception in getting retrieval: "+e.getMessage());
						TDeploySvrEngine.log("05009","***ERROR - Failed to load retrieval class");
						TRetrievalUtilException ex = new TRetrievalUtilException("ERROR:  incorrect payLoadProperties specified: "+e.getMessage());
						ex.initCause(e);
						throw ex;
					}
				}
	
				// Check if adapter is present
				if ( payLoadObj == null  )
				{
					// Returning here writes no file list and raises no exception, and the same
					// holds for an unavailable adapter below.
					TDeploySvrEngine.log("There is no payload information specified");
					return;
				}

				// Now check whether the adapter is available
				try
				{
					boolean adapterAvail = false;
					if (payLoadObj instanceof IWODFileRetrieval )
					{
						// Any adapter that is not an IWODFileRetrieval is cast to the
						// parameter-substitution interface. A failing cast is reported as
						// TRetrievalUtilException.
						adapterAvail = ((IWODFileRetrieval)payLoadObj).isAvailable();
					}
					else
					{
						adapterAvail = ((IWODFileRetrievalWithParamSubst)payLoadObj).isAvailable();
					}
					
					if ( !adapterAvail )
					{
						TDeploySvrEngine.log(payLoadObj.getClass()+".isAvailable() returned false");
						return;
					}
				}
				catch (Exception e)
				{
					TDeploySvrEngine.log("***ERROR - Caught exception in checking adapter availability. "+File.separator+"Error: "+e.getMessage() );
					throw new TRetrievalUtilException(e.getMessage());
				}
	
	
				// If we get to this point we have successfully pulled up the adapter.
				// Now we need to get the different parameters
				if ( null != rulesCfg.getQueryElement() )
				{
					// A query element takes precedence over a custom rule. Its DOM is serialized,
					// and isQuery tells the adapter which form it received.
					Element queryElement = rulesCfg.getQueryElement();
					query = TRetrievalXMLUtil.convertDOMToString(queryElement );
					isQuery = true;
				}
				else if ( null != rulesCfg.getCustomRuleCfg() )
				{
					// Get the arbitrary stuff that the customer will use
					TCustomRuleCfg customRuleCfg = rulesCfg.getCustomRuleCfg();
					query = customRuleCfg.getArbitraryQString();
					parameterNS = customRuleCfg.getParameterNS();
				}
				else
				{
					// throw an exception 
					TDeploySvrEngine.log("05010","***ERROR - There is no query string in the payload rule. ");
					throw new TRetrievalUtilException("There is no query string in the payload rule. ");
				}

				// Replace the parameters
				TBaseCfg cfgObject = rulesCfg;
				Dictionary parameters = null;
				// Walks up from the rules config to the first ancestor that has parameters. Only
				// that one dictionary is used; levels are not merged.
				while(parameters==null && cfgObject != null)
				{
					parameters = cfgObject.getParameters();
					cfgObject = cfgObject.getParent();
				}
				query = TBaseCfg.substituteParameters(query, parameters,true);

    /*If old OD agent system is installed - (AC)
    .           Adapters conf files re in ../conf/adapters directory
    .			  
    .        If new Agent Control Hub system is installed -
    .			   Adapter conf files are installed under user conf structure i.e.,..$(OD_HOME)/conf/$(UserDir)/$(InstDir)/adapters.
    .            The scope of a user specific connector template must be specific to that user's agent connectors or pools only.
    .
    .			   As only a single AC may have access to all users' user connector definitions, the definitions may be
    .			   in a different user dir than the one in which the AC agent is running. So the adapters conf fle path
    .			   must contain the agent user dir i.e., ../conf/$(UserDir)/$(InstDir/adapters/payload
    . 
	. The adapter name written in deploy.xml will contain only adapter conf file name. So the AC user and InstDir will be retrieved from config file
	*/

		       			File chqstnfl = new File(query);
		       		    // A bare file name with no parent directory is placed under the Control
		       		    // Hub conf directory. A query that already names a directory is left
		       		    // alone. For example, "x.xml" with CHConfSubDir "u1/i1" becomes
		       		    // OD_HOME/conf/u1/i1/adapters/payload/x.xml.
		       		    String dircheckqsn = chqstnfl.getParent();
		       			   
		
		       		    String updQString = null;

		       		    if ((dircheckqsn == null || dircheckqsn.equals(""))&&
		       		    	 (CHConfSubDir != null && !CHConfSubDir.equals(""))){
		       		    	// add the CHConfsubdir to it
		       		    	String odHomeUS = TDeploySvrEngine.getOdInstHome();
		       		    	StringBuffer retStrUS = new StringBuffer(odHomeUS);
		       		    	retStrUS.append(java.io.File.separator).append("conf");
		       				retStrUS.append(java.io.File.separator).append(CHConfSubDir);
		       				retStrUS.append(java.io.File.separator).append("adapters");
		       				retStrUS.append(java.io.File.separator).append("payload");
		       		
		       				StringBuffer retvalUS = new StringBuffer(retStrUS.toString());
		       				retvalUS.append(java.io.File.separator).append(query);
		       				updQString = retvalUS.toString();
		       			    query = updQString;
		       				TDeploySvrEngine.log("ControlHub payload adapter name updated with path: "+query);
		       	        }
      

			}// end of payload specific information

		// Retrieve OD Home - 
	        String odHome = TDeploySvrEngine.getOdInstHome();
	        
	        // Get the logging properties - set from the payloadcfg elements
	        Map adapterCfgMap = new HashMap();
	        // Passed to the adapter. odHome is always present, and the log keys are added only
	        // when the rule has payload rules.
	        adapterCfgMap.put("odHome", odHome);
	        if ( deployRule instanceof TSourceAdapterBaseCfg )
	        {
	        	TSourceAdapterBaseCfg sourceCfg = deployRule;
	        	TPayLoadRulesCfg payLoadRulesCfg = sourceCfg.getPayLoadRulesCfg();
	        	if ( payLoadRulesCfg != null )
	        	{
	        		TPayLoadPropertiesCfg payLoadPropertiesCfg = payLoadRulesCfg.getPayLoadPropertiesCfg();
	        		String logLevel = null;
	        		String logLayoutPattern = null; 
        		    if ( payLoadPropertiesCfg != null )
        		    {
        		    	logLevel = payLoadPropertiesCfg.getLogLevel();
        		    	logLayoutPattern = payLoadPropertiesCfg.getLogLayoutPattern(); 
        		    }
        		    else
        		    {
        		    	// Without payload properties, the initiator's log defaults apply.
        		    	logLevel = TMacroDeployInitiator.payLoadLogLevel;
        		    	logLayoutPattern = TMacroDeployInitiator.payLoadLogPattern; 
        		}

        		    adapterCfgMap.put("logLevel", logLevel);
        		    adapterCfgMap.put("logLayoutPattern", logLayoutPattern); 
        		    adapterCfgMap.put("logDir", logDir);
        		    adapterCfgMap.put("uniqueLegName", uniqueLegName);
	    }
	        }


	//////////////////////////////////////////////////////
	// Get the deployment action type and log the deployNoCompare case
	//////////////////////////////////////////////////////
	String depType = getActionTypeFromRule(deployRule);

	// depType is null when the payload rules or the deployment action are absent, and
	// equalsIgnoreCase simply returns false then.
	if ("deployNoCompare".equalsIgnoreCase(depType) ){
		// Indicated for deployNoCompare case
		TDeploySvrEngine.log("Performing deployNoCompare");
		}

	/////////////////////////////////////////////////////
	 // Now make the call based on whether using parameter
	// substitution or not 
	java.util.Iterator itrTemp = null;
	try
	{
		if (payLoadObj instanceof IWODFileRetrievalWithParamSubst )
		{
			// Note: parameters might already be available, but we must
			//       always get the latest parameters from the prop. cfg.
			Dictionary dictParameters = deployRule.getParameters();  
			// Put the parameters name space in the dictionary if available
			if ( dictParameters != null && parameterNS != null )
			{
				dictParameters.put("__iwod.parameterNS",parameterNS);
			}
		    InputSource source = TSubstituteParams.substituteParams(dictParameters, query );
		    // A null source is only logged; it is still passed to the adapter.
		    if ( source == null )
		    {
		    	TDeploySvrEngine.log("Parameter substitution could not be performed on "+query);
		    	TDeploySvrEngine.log("Provide a valid filename to adapter");
		    }
			itrTemp = 
					((IWODFileRetrievalWithParamSubst)payLoadObj).getFileList(area, source,fetchParameter, isQuery, adapterCfgMap);

		}
		else
		{
			itrTemp = ((IWODFileRetrieval)payLoadObj).getFileList(area, query,fetchParameter, isQuery, adapterCfgMap);
		}
	}
	catch(Exception e)
	{
		TDeploySvrEngine.log("***ERROR - Could not get file list from payload adapter: "+query+". "+ "Error: "+e.getMessage());
		throw new TRetrievalUtilException(e.getMessage());
	}


	//////////////////////////////////////////////////////
	// Now write the file list to the file. If PathSpecifications are
	// specified only the paths below them are written.
	//////////////////////////////////////////////////////
	try
	{
		//////////////////////////////////////////////////////
		// Create a buffered file writing stream
		//////////////////////////////////////////////////////
		File f = new File( filelistPath );
		// Opening the stream truncates any earlier list at filelistPath. If anything below fails,
		// the catch deletes the partial file.
		BufferedOutputStream bos = 
				new BufferedOutputStream( new FileOutputStream(f));
     		
		//////////////////////////////////////////////////////
		// Here deal with the path specifications
		//////////////////////////////////////////////////////
		Collection comparePathArr = new ArrayList();
		// Each path specification yields one compare path. This is the area, or the area plus the
		// first path of the set, for example /data/a plus web gives /data/a/web. A missing area or
		// directory aborts the whole write.
		for(int i=0;i<pathSet.size();i++)
		{
		   String compareSrcPath = area;
 	
		   /////////////////////////////////////////////////////
		   // Verify the source area exists
		   /////////////////////////////////////////////////////
		   File areaFile = new File(compareSrcPath);
		   if (!areaFile.exists())
		   {
			   throw new Exception("Area = "+ areaFile+" not found.");
		   }

		   TPathSpecificationCfg pathSpec = (TPathSpecificationCfg)pathSet.elementAt(i);
	       Vector pathVect = pathSpec.getPathSet();
	       // the first entry of the path set names the directory below the area
	       if ( !pathVect.isEmpty() )
	       {
	    	   // Only the first entry of each path set is used. An entry that is neither TPathCfg
	    	   // nor TPathWithFiltersCfg leaves the path empty, so the compare path becomes the
	    	   // area followed by a separator.
	    	   TDeployBaseCfg pathBase = (TDeployBaseCfg)pathVect.elementAt(0);
	    	   String sPathString = "";
	    	   if ( pathBase instanceof TPathCfg )
	    	   {
	    		   TPathCfg pathCfg = (TPathCfg)pathBase;
	    		   sPathString = pathCfg.getPath();
	    	   }
	    	   if ( pathBase instanceof TPathWithFiltersCfg )
	    	   {
	    		   sPathString = pathBase.getName();
	    	   }
	    	   
	    	   if (!sPathString.equals("."))
	    	   {
	    	       compareSrcPath = compareSrcPath + File.separator + sPathString;
	    	   }
	    	   
	    	   /////////////////////////////////////////////////////
	    	   // Verify the compare local path exists
	    	   /////////////////////////////////////////////////////
	    	   File compareLocalPathFile = new File(compareSrcPath);
	    	   if (!compareLocalPathFile.exists())
	    	   {
	    		   throw new Exception("Local Directory  = "+ compareLocalPathFile+" not found.");
	    	   }
		   }
	
		   comparePathArr.add(compareSrcPath);
		   
		 }

		//////////////////////////////////////////////////////
		// Iterate over the list of files in the returned iterator
		// and compare compare if compare path is contained
		// in the returned path
		//////////////////////////////////////////////////////
	    boolean isWindows = false;
	    if (System.getProperty("os.name").indexOf("Win") != -1)
	    {
	    	isWindows = true;
	    }
		boolean fileFound = false;
		// A null iterator leaves an empty file list. The loop ends when the iterator is exhausted.
		while (itrTemp != null)
		{
			if (itrTemp.hasNext())
			{
				String returnedSrcPath = (String) itrTemp.next();
    	    	// Both sides are passed through resolveFilePath before comparison, so they are
    	    	// compared in the same form.
    	    	returnedSrcPath = TOdFileUtil.resolveFilePath(returnedSrcPath);

    	    	TDeploySvrEngine.log("Path from search: "+returnedSrcPath);
    	    	boolean pathMatches = false;

    	    	// Now loop through the conpare paths and determine if
    	    	// file should be written
    	    	Iterator  compareItr = comparePathArr.iterator();
    	    	while (compareItr.hasNext())
    	    	{
    	    		String compareSrcPath = (String) compareItr.next();
    	    		compareSrcPath = TOdFileUtil.resolveFilePath(compareSrcPath);
    	    		TDeploySvrEngine.log("Compare src path: "+compareSrcPath);

    	    		int compareLen = compareSrcPath.length();

    	    		// A path matches only if the compare path is a prefix ending at a separator
    	    		// boundary. For example, /data/a matches /data/a and /data/a/x but not
    	    		// /data/ab. On Windows the prefix test ignores case.
    	    		if ( isWindows )
    	    		{

    	    			// This code is to check for the dir structure.
    	    			if (returnedSrcPath.length() < compareLen ||
    	    					returnedSrcPath.substring(0,compareLen).compareToIgnoreCase(compareSrcPath) != 0 )
    	    			{
    	    				pathMatches = false;
    	    			}
    	    			else
    	    			{
    	    				// We are here there is match on directory structure.
    	    				// Find out if there are trailing slashes.
    	    				if (returnedSrcPath.length() > compareLen
    	    						&&
    	    						!compareSrcPath.endsWith(java.io.File.separator)    // check for separator cases
    	    						&&
    	    						returnedSrcPath.charAt(compareLen) != java.io.File.separatorChar)
    	    				{
    	    					pathMatches = false;
    	    				}
    	    				else
    	    				{
    	    					pathMatches = true;
    	    				}
    	    			}
    	    		}
    	    		else  // We are here on Unix platforms
    	    		{
    	    			if (returnedSrcPath.startsWith(compareSrcPath))
    	    			{
    	    				// We are here there is match on directory structure.
    	    				// Find out if there are trailing slashes.
    	    				if (returnedSrcPath.length() > compareLen
    	    						&&
    	    						!compareSrcPath.endsWith(java.io.File.separator) // check for separator cases
    	    						&&
    	    						returnedSrcPath.charAt(compareLen) != java.io.File.separatorChar)
    	    				{
    	    					pathMatches = false;
    	    				}
    	    				else
    	    				{
    	    					pathMatches = true;
    	    				}
    	    			}

    	    		}  // We are here on Unix platforms

		    	   // The first matching compare path writes the returned path and stops, so a path
		    	   // covered by several specifications is written only once.
		    	   if (pathMatches) {
    				String writePath = returnedSrcPath;

    			    // write the path only for the drive letter for windows paths.
    			    if ( isWindows )
    			    {
    			    	writePath = TOdFileUtil.driveLetterToUpperCase(writePath);
    			    }

    		    	   fileFound = true;
    				bos.write(new String(writePath + "\n").getBytes());
    				break;
    			}
		    }

		    // Without path specifications every returned path is written
		    if (comparePathArr.isEmpty())
		    {
		    	String writePath = returnedSrcPath;
		    	if ( isWindows )
		    	{
		    		writePath = TOdFileUtil.driveLetterToUpperCase(writePath);
		    	}
		    	fileFound = true;
		    	bos.write(new String(writePath + "\n").getBytes());
		    }

			}
			else
			{
			  break;
			}
			}

		bos.flush();
		bos.close();

        // An empty result still leaves the file in place; it is only logged.
        if ( !fileFound )
        	TDeploySvrEngine.log("11000","There is no file in payload filelist matching the source area.");
	}
	catch(Exception e)
	{
		TDeploySvrEngine.log("05011",  "***ERROR - Could not write search result to  "+ filelistPath+"\n Error: "+e.getMessage());
   		File f = new File(filelistPath);
		if (f.exists())
		{
			f.delete();
		}
		TRetrievalUtilException ex = new TRetrievalUtilException(e.getMessage()) ;
        ex.initCause(e);
        throw ex;
	}
  }
  


    	//======================================================//
		//                                                      //
		//                  LOCAL UTILITY METHODS               //
		//                                                      //
		//======================================================//

	/**
	 * Get the deployment action type from the deployment rule
	 */
	public static String getActionTypeFromRule( TSourceAdapterBaseCfg deployRule )
	{
			// Rules that are not payload rules get "deploy". A payload rule with no rules config
			// or no deployment action gets null.
			String actionType = "deploy";		
	
		// If we have a payload rule
		if (deployRule instanceof TPayLoadCfg)
		{
			TPayLoadCfg payLoadCfg = (TPayLoadCfg)deployRule;
			
			// Get the rules configuration
			TPayLoadRulesCfg rulesCfg = payLoadCfg.getPayLoadRulesCfg();

			
			// If there is no payload rules for this payload then we have no rules to check
			if ( null == rulesCfg )  return null;
			
			// If there is no deployment action then we have no rules to check
			TDeploymentActionCfg deployCfg = rulesCfg.getDeploymentActionCfg();
			if ( null == deployCfg )  return null;
			
			// Now get the action type
			actionType =  deployCfg.getName();	
		}

		// If we have a payload rule
		if (deployRule instanceof TPayLoadCfg)
		{
			TPayLoadCfg payLoadCfg = (TPayLoadCfg)deployRule;
			
			// Get the rules configuration
			TPayLoadRulesCfg rulesCfg = payLoadCfg.getPayLoadRulesCfg();

			
			// If there is no payload rules for this payload then we have no rules to check
			if ( null == rulesCfg )  return null;
			
			// If there is no deployment action then we have no rules to check
			TDeploymentActionCfg deployCfg = rulesCfg.getDeploymentActionCfg();
			if ( null == deployCfg )  return null;
			
			// Now get the action type
			actionType =  deployCfg.getName();	
		}

	    
	    return actionType;
	}

}


// TRetrieval class
