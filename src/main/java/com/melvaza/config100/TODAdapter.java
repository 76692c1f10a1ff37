package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 **
 ** <code>
 **  <odAdapter 
 **                  name="" 
 **                  class="" 
 **                  parameter="properties_file.xml"
 **    		      parameterNS="C:\InterWoven\OpenDeployNG\InstallShield\Deployment\common\adapter"
 **                  async="yes|no"
 **                  logLevel="INFO|WARN|ERROR|CRITICAL"
 **                  logLayoutPattern="STRING"/>        
 ** </code>
  */

public class TODAdapter extends TDeployBaseCfg implements Serializable {

	protected static final boolean kDEBUG = false;

	// XML tags

	protected static final String kTagRoot = "odAdapter";

	// Own Variables

	protected static final String kAttrClass = "class";
	protected static final String kAttrProperties = "parameter";
    protected static final String kAttrAsync = "async";
    protected static final String kAttrLogLevel = "logLevel";
    protected static final String kAttrLogLayoutPattern = "logLayoutPattern";


	protected String fUserId;
	protected String fPassword;
	protected String fClass;
	protected String fProperties;
	protected String fAsync = "yes";
	protected String fLogLevel;
	protected String fLogLayoutPattern;
	
    protected String fParameterNS;   
    
	// Constructors
	
	/**
	 ** Constructs a reference to a Adapter element in
	 ** a Resources collection. Short form of constructor.
	 */
	protected TODAdapter(Element rootElement)
	{
		// The short form passes no parameters and turns on the element check.
		this(rootElement, null, true, null);
	}
	
	/**
	 ** Construct an OD Adapter object. This form of
	 ** constructor assumes that the rootElement has
	 ** been verified to be a valid Adapter type
	 */
	protected TODAdapter(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, false, parent);
	}
	
	/**
	 ** Full form constructor with explicit enabling of the
	 ** check element flag
	 */
	protected TODAdapter(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent)
	{
		// The superclass reads the common attributes, including the name used as a fallback below.
		super(rootElement, parameters, checkElement, parent);

		// retrieve additional attributes

		fClass = getAttribute(rootElement, kAttrClass, getParameters(), false);
			
		// either a class attribute or a name is required; the name serves as the class otherwise
		
		if ((fClass == null || fClass == "") && (getName() == null || getName() == "")) {
			
			// With neither class nor name, the constructor returns before SetValidity(true).
			String[] parms = new String[]
			{  InQuotes(kAttrClass)};
			CfgError("OdCfgE0019", parms);
			logBoth("***ERROR - " + InQuotes(kTagRoot) + " requires " + parms[0] + " attribute.");
			return;
			
		}
		
		fProperties = getAttribute(rootElement, kAttrProperties, getParameters(), false);
		
        fAsync = getAttribute (rootElement, kAttrAsync, getParameters(), false);

        // A missing value or any case of "yes" becomes "yes", and any case of "no" becomes "no".
        // Any other text is kept as written, overwriting the field default.
        if (fAsync == null || fAsync.equalsIgnoreCase("yes")) {
        	fAsync = "yes";
        } else if(fAsync.equalsIgnoreCase("no")) {
        	fAsync = "no";
        }

        fLogLevel = getAttribute (rootElement, kAttrLogLevel, getParameters(), false);

        fLogLayoutPattern = getAttribute (rootElement, kAttrLogLayoutPattern, getParameters(), false);        
        
        fParameterNS = getAttribute (rootElement, "parameterNS", getParameters(), false);        
		
        // If we got here, we are valid!!!

		SetValidity(true);
	}

	///////////////////////////////////////////////////////////////////////
	//
	// Accessors
	//

	/**
	 ** Returns the adapter class for this OD resource reference,
	 ** or the name when no class was given.
	 */
	public String getAdapterClass() {
		// Falls back to the name when no class was given, which the constructor allows.
		if(fClass != null && fClass != "") 
			return fClass;
		else
			return fName;
	}
		
	/**
	 ** Sets the adapter class
	 */
	public void setAdapterClass(String adapterClass) {
		fClass = adapterClass;
	}

    public String getProperties() {
        return fProperties;
    }

    public String getAsync() {
        return fAsync;
    }
    
    public String getLogLevel() {
    	// A missing logLevel attribute reads as "INFO".
    	return (null==fLogLevel?"INFO":fLogLevel);
    }
    
    public String getParameterNS() {
    	return fParameterNS;
    }
    
    public String getLogLayoutPattern() {
    	return fLogLayoutPattern;
    }    

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		// An invalid adapter gives null, not text, so callers must check before concatenating.
		if (!this.isValid()) return null;
		
		
		buf.append("<" + kTagRoot + " ");

        buf.append("logLevel=\"" + getLogLevel() + "\" ");
        // A missing attribute is written as the text "null" inside the quotes.
        buf.append("logLayoutPattern=\"" + getLogLayoutPattern() + "\" ");        
        buf.append("name=\"" + getName() + "\" ");
		buf.append("class=\"" + getAdapterClass() + "\" ");
		buf.append("parameter=\"" + getProperties() + "\" ");
        buf.append("parameterNS=\"" + getParameterNS() + "\" ");
        buf.append("async=\"" + getAsync() + "\"/>");
		
		return buf.toString();
	}
	


} // end class TODAdapter
