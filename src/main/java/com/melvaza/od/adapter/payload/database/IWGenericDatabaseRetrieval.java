package com.melvaza.od.adapter.payload.database;

import com.melvaza.deploy.util.TODAdapterUtil;
import com.melvaza.deploy.util.TOdUtil;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.payload.base.IWODFileRetrieval;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class supports retrieving a list of file paths from a database.
 */

public class IWGenericDatabaseRetrieval implements IWODFileRetrieval {

    /** Create an instance of the class.
     */ 
	public IWGenericDatabaseRetrieval() {
   }


    /**
    * Get a list of the files returned by running the given statement against the database.
    *
    * The parameter list must provide driver, user, password, url and classpath.
    *
    * @param area Location that the filters are looking in.
    * @param xmlString The statement (CDATA format) selecting the files.
    * @param parameter Parameters (name=value) to instantiate a retrieval
    * @param isQuery Must be false; true means that xmlString is an XML Query, which
    *         this retrieval does not support.
    * @param adapterMap Map with any other information needed to complete the retrieval.
    * @return A Iterator over the paths of the files selected by the statement.
    */
   public Iterator getFileList(String area, String xmlString, String parameter, boolean isQuery, Map adapterMap) {
    
    // check the license for intelligent delivery
    TODAdapterUtil.checkLicense(
        "intelligent delivery",
        "isIdLicensed",
        "com.melvaza.deploy.engine.TDeploySvrEngine",
        null,
        null,
        null,
        "The license for intelligent delivery is invalid!");
    // This retrieval runs xmlString as a plain statement. A true isQuery means an XML query, which
    // only the query retrieval can translate.
    if (isQuery) {
       throw new TRetrievalUtilException("***ERROR - Not using the CDATA format.");
    }
    
	// Stays empty when no parameter string is given, so the first required key check below throws.
	Map                   parameterMap = new HashMap();
	
	// declarations
	TDatabaseIterator itr = null;
	String classPath = null;
	String driver = null;
	String user = null;
	String password = null;
	String url = null;
	
	// The parameter string is split on commas into name=value pairs.
	if (null != parameter && parameter.length() > 0) {
		parameterMap = TOdUtil.processParameter(parameter, ",");
	}
	
	//handle for driver
	driver = (String) parameterMap.get("driver");
	if (null == driver) {
		throw new TRetrievalUtilException("***ERROR - Not providing driver for database.");
	}
	
	//handle for user
	user = (String) parameterMap.get("user");
	if (null == user) {
		throw new TRetrievalUtilException("***ERROR - Not providing user for database.");
	}
	
	//handle for password
	password = (String) parameterMap.get("password");
	if (null == password) {
		throw new TRetrievalUtilException("***ERROR - Not providing password for database.");
	}
	
	//handle for URL
	url = (String) parameterMap.get("url");
	if (null == url) {
		throw new TRetrievalUtilException("***ERROR - Not providing url for database.");
	}
	

	//handle classPath
	classPath = (String) parameterMap.get("classpath");
	if (null == classPath) {
		throw new TRetrievalUtilException("***ERROR - Not providing class path for the database driver.");
	}
	//convert to properties object
	Properties prop = new Properties();
	prop.setProperty("user",user);
	prop.setProperty("password",password);
 
    System.out.println("XXX the xml string is: " + xmlString);
    
    // No bind values are passed, so the iterator runs the statement as a plain Statement. The
    // connection is opened and the query runs here, so database errors surface from this call.
    itr = new TDatabaseIterator(area, driver, url, xmlString, classPath, prop);
        
    return itr;
   }


   /**
    * Return true if the retrieval facility is available on this system at this time.
    *
    * @return True if the retrieval facility is available.
    */
   public boolean isAvailable() {
      // No availability check is made. This always reports true.
      return true;
   }
}
