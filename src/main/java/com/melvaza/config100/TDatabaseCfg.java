package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * The database configuration element.  String properties and                     
 * values that will be used in creating a database connection.
 *                        className - The name of the java database driver class to use.
 *                        connectionString - The connection string used to connect to the database.
 *                        <property>... - optional properties.
 *
 */
public class TDatabaseCfg extends TBaseCfg
implements Serializable
{
	/** Tag used to identify database parameters in the configuration XML file */
	protected static final String kTagRoot          = "database";
	protected static final String kProperty         = "property" ;

	/** Attribute keys */
	protected static final String  kAttrName            = "name";
	protected static final String  kAttrClassName       = "className";
	protected static final String  kAttrConnectionStr   = "connectionString" ;

	/** Values */
	private String fName ;
	private String fClassName ;
	private String fConnectionStr ;

	/** Properties vector */
	private Vector fPropertiesCfg ;

	/**
	 *  Public: Constructors
	 *  
	 **/

	public TDatabaseCfg ( Element rootElement, Dictionary params, TBaseCfg parent )
	{
		// Passes false, so the element's tag is never checked.
		super ( rootElement, params, false, parent  );

		SetValidity(true); // Names can be empty

		fName = getAttribute ( rootElement, kAttrName, params, false );
		fClassName = getAttribute  ( rootElement, kAttrClassName, params, false );
		fConnectionStr = getAttribute  ( rootElement, kAttrConnectionStr, params, false );

		// This matches property elements at any depth under the root, not only direct children.
		NodeList propNodes = rootElement.getElementsByTagName ( kProperty );
		if ( propNodes != null ) {
			fPropertiesCfg = new Vector();
			for (int i = 0; i < propNodes.getLength(); i++) {
				Element propElem = (Element)propNodes.item(i);
				TPropertiesCfg cfg = new TPropertiesCfg( propElem );
				// Properties that are invalid or have a null value are dropped without any error.
				if ( cfg.isValid() && (cfg.getValue()) != null){
					fPropertiesCfg.add ( cfg ) ;
				}
			}
		}
	}

	/**
	 *  Public: Constructors
	 *
	 **/

	public TDatabaseCfg ( Element rootElement )
	{
		this ( rootElement, null, null );
	}

	/**
	 * Public: Accessor methods 
	 * 
	 **/

	public String getName()
	{
		return fName ;
	}


	public String getClassName()
	{
		return fClassName ;
	}
	public String getConnectionString()
	{
		return fConnectionStr ;
	}


	public int getNumProperties()
	{
		// Counts only the kept properties; returns 0 when none were collected.
		return ( fPropertiesCfg == null ) ? 0 : fPropertiesCfg.size() ;
	}

	public Enumeration getProperties()
	{
		// Returns null rather than an empty enumeration when the vector was never created.
		return ( fPropertiesCfg == null ) ? null : fPropertiesCfg.elements() ;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append ( "database :\n" );
		buf.append ( super.toString() );
		buf.append ( "name=" + buildString ( getName(), "\n") );
		buf.append ( "className=" + buildString ( getClassName(), "\n") );
		buf.append ( "connectionString=" + buildString ( getConnectionString(), "\n") );
		buf.append ( "property=" + buildString ( getProperties(), "\n") );

		return buf.toString();
	}
}
