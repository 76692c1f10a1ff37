package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * 
 * The dataDeploy configuration.
 *
 */
public class TDataDeployCfg extends TDeployBaseCfg
implements Serializable
{
	protected static final boolean kDEBUG = false;

	/** Tag used to identify the dataDeploy element in the configuration XML file */
	protected static final String  kTagRoot        = "dataDeploy";

	/** Configuration attribute keys */
	protected static final String kAttrConfigFilePath = "configFilePath" ;
	protected String fConfigFilePath = null;

	/*  Public methods */

	/**
	 * getConfigFilePath - Accessor: Returns the component data config file name
	 *
	 */
	public String getConfigFilePath() {
		// While the object is invalid this returns null, even if setConfigFilePath stored a path.
		if ( ! isValid() )  return null;
		return fConfigFilePath;
	}

	/**
	 * setConfigFilePath - Accessor: Set the component data config file name
	 *
	 */
	public void setConfigFilePath( String path ) {
		this.fConfigFilePath = path;
	}


	/**
	 * toString - overriden method to write out object
	 * @return		A string representation of the object.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		if ( !isValid() ) {
			buf.append( "        (invalid datadeploy element configuration)" ); }
		else {
			// Prints just the path, with no label.
			buf.append ( getConfigFilePath() );
		}
		return buf.toString();
	}


	/*  Protected methods */

	/**
	 * Constructs the data deploy configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 */
	protected TDataDeployCfg (Element rootElement)
	{
		this( rootElement, null, true, null );
	}

	/**
	 * Constructs the data deploy configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 */
	protected TDataDeployCfg (Element rootElement, Dictionary params)
	{
		this( rootElement, params, true, null );
	}


	/**
	 * Constructs the data deploy configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 */
	protected TDataDeployCfg (Element rootElement, Dictionary params, TBaseCfg parent)
	{
		this( rootElement, params, true, parent );
	}

	/**
	 * Constructs the data deploy configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 * @param checkElement - check the element type
	 */
	protected TDataDeployCfg (Element rootElement, Dictionary params, boolean checkElement, TBaseCfg parent)
	{
		super(rootElement, params, checkElement, parent );
		// Cleared first so that every early return below leaves the path null.
		setConfigFilePath(null);

		// Verify that it's the correct element type to be creating
		String rootTag = rootElement.getTagName();
		// The tag is compared whatever checkElement is; checkElement is only passed on to the base
		// constructor.
		if ( !rootTag.equals( kTagRoot) ) {
			String [] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
			CfgError( "OdCfgE0004", parms );
			logBoth ( "***ERROR - Attempt to create " + parms[0] + " from " + parms[1] + " element." );
			return;
		}

		String pathName = getAttribute ( rootElement, kAttrConfigFilePath, params, false );
		// Only a non-null, non-empty path makes the object valid. A missing or empty attribute
		// falls through to the error below.
		if (( pathName != null ) && ( !pathName.equals("") )) {
			SetValidity(true);
			setConfigFilePath(pathName);
			return;
		}

		// Error: No value retrieved!
		String [] parms = { InQuotes(kAttrConfigFilePath), InQuotes(kTagRoot) };
		CfgError( "OdCfgE0020", parms );
		logBoth ( "***ERROR - " + parms[0] + " attribute value for " + parms[1] + " is null or an empty string." );

	}
}
