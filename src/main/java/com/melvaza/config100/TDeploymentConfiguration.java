package com.melvaza.config100;

import com.melvaza.log.TLogger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 *<p>
 * This class contains information for a configuration from a file, stream
 *
 *</p>
 */
public class TDeploymentConfiguration extends TDeployBaseCfg {
	
	protected static final boolean kDEBUG = false;  // Should ALWAYS be 'false'.
	
	protected static final String kSeparator = "\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n";
	protected static final String kTagRoot        = "deploymentConfiguration";
	protected static final String kTagDatadeployRoot = "data-deploy-configuration";
	protected static final String kAttrNodeFile   = "nodeSetFile";
	
	private   TNodesConfiguration                       fNodesConfiguration;
	private   String                                    fNodeFilePath;
	private   String                                    fParameterNS;
	
	private   Enumeration                               fDefReplFarmNode;
	protected PatternCompiler                           fPatternCompiler;
	
	protected TLocalNodeCfg                             fLocalNode;		
	protected TDeploymentCfg                            fDeployment;
	protected TRoutedDeploymentCfg                      fRoutedDeployment;
	protected TReplicationFarmSetCfg                    fReplicationFarmSet;
	/**
	 * This is filled from the nodes configuration and holds farms referenced as external.
	 * fReplicationFarmSet holds the farms defined in this file.
	 */
	protected TReplicationFarmSetCfg                    fReplicationFarmSetRef;
	protected HashMap                                  fDefinitionSet;
	protected Vector                                    fDeploymentInfoSet;
	protected TLogRulesCfg                              fLogRules;

	protected TDataDeployCfg							fDataDeployCfg;
	protected TRouteInfoCfg								fRouteInfo;
	protected TTransportPropertiesCfg                   fTransportPropertiesCfg;
	protected TRemoteActionCfg                          fRemoteActionCfg;
	
	protected String                                    fDeploymentName;
	protected String                                    fODHome;
	/**
	 * This is set by a data-deploy root or a dataDeploy child. When set, postProcess does nothing
	 * and the visitor builds nothing further.
	 */
	protected boolean                                   fIsDatadeployConfig = false;
	
	
	/**
	 * Creates a new, null TDeploymentConfiguration object.
	 */
	public TDeploymentConfiguration(	) {
		// No parsing and no initBasic here, so every field except this one keeps its Java default,
		// and fDefinitionSet is null.
		this.fPatternCompiler                  = null;
	}
	
	
	/**
	 * Parses a stream into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param stream The stream to read from
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here
	 *
	 * @summary
	 * <ul>
	 *	<li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0007 - Could not open InputStreamReader.
	 *  <li>OdCfgE0008 - Invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(InputStream stream, Dictionary parameters) {
		
		initBasic( parameters );
		// The nodes configuration is set before parsing because parseStream checks it for a
		// deploymentConfiguration root. When it is null, OdCfgE0006 is recorded.
		setNodesConfiguration(null);
		setDeploymentName(null);
		parseStream( stream );
		postProcess();		
	}
	

	/**
	 * Parses a file into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param fileName The full path name to the configuration file
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here).
	 *
	 * @throws FileNotFoundException Raised when the indicated file
	 * cannot be located
	 *
	 * @summary 
	 *
	 * <ul>
	 *  <li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0008 - Indicates an invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(String fileName, Dictionary parameters)
			throws FileNotFoundException {
		
		debug( "constructor(" + fileName 
				+ ", parameters)" );
		
		FileInputStream fis = null;
		try {
			// The file is opened before initBasic, so a missing file records OdCfgE0027, logs, and
			// rethrows before any parse state is reset.
			fis = new FileInputStream( fileName );
		} catch ( FileNotFoundException e ) {
			String[] parms = {
				InQuotes( fileName ),
				InQuotes( kTagRoot )
			};
			CfgError( "OdCfgE0027", parms );  
			logBoth( "***ERROR - File not found error while processing " 	
					+ parms[ 0 ] + " in " + parms[ 1 ] + " section." );
			throw e;	
		}
		
		initBasic( parameters );
		setNodesConfiguration(null);
		setDeploymentName(fileName);
		parseStream( fis );
		// Close failures are ignored. The stream is closed before postProcess, which does not read
		// it.
		try { fis.close(); } catch ( IOException ioe ) { }
		fis = null;
		postProcess();
	}	
	
	
	/**
	 * Parses a stream into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param stream The stream to read from
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here
	 * @param logger The TLogger object to use to do logging to.
	 *
	 * @summary
	 * <ul>
	 *	<li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0007 - Could not open InputStreamReader.
	 *  <li>OdCfgE0008 - Invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(
			InputStream stream, Dictionary parameters, TLogger logger) {
		
		initBasic( parameters, logger );
		setNodesConfiguration(null);
		setDeploymentName(null);
		parseStream( stream );
		postProcess();		
	}
		
	
	/**
	 * Parses a file into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param fileName The full path name to the configuration file
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here).
	 * @param logger The TLogger object to use to do logging to.
	 *
	 * @throws FileNotFoundException Raised when the indicated file
	 * cannot be located
	 *
	 * @summary 
	 *
	 * <ul>
	 *  <li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0008 - Indicates an invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(
			String fileName, Dictionary parameters, TLogger logger)
			throws FileNotFoundException {
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( fileName );
		} catch ( FileNotFoundException e ) {
			String[] parms = {
				InQuotes( fileName ),
				InQuotes( kTagRoot )
			};
			CfgError( "OdCfgE0027", parms );  
			logBoth( "***ERROR - File not found error while processing " 	
					+ parms[ 0 ] + " in " + parms[ 1 ] + " section." );
			throw e;	
		}
		
		initBasic( parameters, logger );
		setNodesConfiguration(null);
		setDeploymentName(fileName);
		parseStream( fis );

		try { fis.close(); } catch ( IOException ioe ) { }
		fis = null;
		postProcess();
	}	
	
	
	/**
	 * Parses a file into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param fileName The full path name to the configuration file
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here).
	 *
	 * @throws FileNotFoundException Raised when the indicated file
	 * cannot be located
	 *
	 * @summary 
	 *
	 * <ul>
	 *  <li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0008 - Indicates an invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(
		String fileName, Dictionary parameters, 
		TNodesConfiguration nodeConfiguration) throws FileNotFoundException {
		
		debug( "constructor(" + fileName 
				+ ", parameters, nodeCfg)" );
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( fileName );
		} catch ( FileNotFoundException e ) {
			String[] parms = {
				InQuotes( fileName ),
				InQuotes( kTagRoot )
			};
			CfgError( "OdCfgE0027", parms );  
			logBoth( "***ERROR - File not found error while processing " 	
					+ parms[ 0 ] + " in " + parms[ 1 ] + " section." );
			throw e;	
		}
		
		initBasic( parameters );
		setNodesConfiguration(nodeConfiguration);
		setDeploymentName(fileName);
		parseStream( fis );
		
		try { fis.close(); } catch ( IOException ioe ) { }
		fis = null;
		postProcess();
	}
	
	
	/**
	 * Parses a file into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param fileName The full path name to the configuration file
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here).
	 * @param nodeConfiguration 
	 * @param odhome
	 * @param logger The TLogger object to use to do logging to.
	 *
	 * @throws FileNotFoundException Raised when the indicated file
	 * cannot be located
	 *
	 * @summary 
	 *
	 * <ul>
	 *  <li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0008 - Indicates an invalid document root.
	 * </ul>
	 * 
	 */
	public TDeploymentConfiguration( String fileName, Dictionary parameters, 
			TNodesConfiguration nodeConfiguration, String odhome, 
			TLogger logger) 
			throws FileNotFoundException
	{
		debug( "constructor(" + fileName + ", parameters, nodeCfg, " + odhome + ")" );
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( fileName );
		} catch ( FileNotFoundException e1 ) {
			String[] parms = { InQuotes( fileName ), InQuotes( kTagRoot ) };
			
			CfgError( "OdCfgE0027", parms );  
			logBoth( "***ERROR - File not found error while processing " 	
						+ parms[ 0 ] + " in " + parms[ 1 ] + " section." );
			throw e1;	
		}
		
		// ODHome is set before parsing because initBasic does not reset it and the routeInfo
		// section reads it to build the nodes file path. This is the only constructor that sets it
		// before parsing.
		setODHome( odhome );
		initBasic( parameters, logger );
		setNodesConfiguration( nodeConfiguration );	
		setDeploymentName( fileName );		
		parseStream( fis );
		
		try { 
			fis.close();
		} catch ( IOException e2 ) { }
		fis = null;
		postProcess();		
		
	}
	
	
	/**
	 * Parses a stream into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param stream The stream to read from
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here
	 * @param nodeConfiguration
	 *
	 * @summary
	 *
	 * <ul>
	 *	<li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0007 - Could not open InputStreamReader.
	 *  <li>OdCfgE0008 - Invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(
		InputStream stream,	Dictionary parameters, 
		TNodesConfiguration nodeConfiguration) {
		

		initBasic( parameters );
		setNodesConfiguration( nodeConfiguration );
		setDeploymentName(null);
		parseStream( stream );
		postProcess();
	}	
	
	
	/**
	 * Parses a file into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param fileName The full path name to the configuration file
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here).
	 * @param logger The TLogger object to use to do logging to.
	 *
	 * @throws FileNotFoundException Raised when the indicated file
	 * cannot be located
	 *
	 * @summary 
	 *
	 * <ul>
	 *  <li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0008 - Indicates an invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(
		String fileName, Dictionary parameters, TNodesConfiguration nodeConfiguration, TLogger logger)
			throws FileNotFoundException {
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream( fileName );
		} catch ( FileNotFoundException e ) {
			String[] parms = {
				InQuotes( fileName ),
				InQuotes( kTagRoot )
			};
			
			CfgError( "OdCfgE0027", parms );  
			logBoth( "***ERROR - File not found error while processing " 	
					+ parms[ 0 ] + " in " + parms[ 1 ] + " section." );
			throw e;	
		}
		
		initBasic( parameters, logger );
		setNodesConfiguration( nodeConfiguration );
		setDeploymentName( fileName );
		parseStream( fis );
		
		try { fis.close(); } catch ( IOException ioe ) { }
		fis = null;
		postProcess();
	}	
	
	
	/**
	 * Parses a stream into a deployment configuration structure. In the cases where
	 * a variadic replace or other parameter/environmental context is required this 
	 * constructor will utilize the set of parameters passed in.<br>
	 *
	 * @param stream The stream to read from
	 * @param parameters The set of parameters to use to evaluate with. Environment variables
	 * are always included (even when null is passed in here
	 * @param nodeConfiguration 
	 * @param logger The TLogger object to use to do logging to.
	 *
	 * @summary
	 *
	 * <ul>
	 *	<li>OdCfgE0005 - Generates no root element.
	 *	<li>OdCfgE0007 - Could not open InputStreamReader.
	 *  <li>OdCfgE0008 - Invalid document root.
	 * </ul>
	 */
	public TDeploymentConfiguration(
		InputStream stream,	Dictionary parameters, TNodesConfiguration nodeConfiguration, TLogger logger) {
		
		initBasic( parameters, logger );
		setNodesConfiguration( nodeConfiguration );
		setDeploymentName(null);
		parseStream( stream );
		postProcess();
	}	
	
	
	/**
	 * Gets this object's location of the ODHome directory.
	 *
	 * @return The ODHome directory string.
	 */	
	public String getODHome( ) {
			
		debug("getOdHome() => " + fODHome );
		
		return fODHome;
	}
	
	
	/**
	 * Sets the ODHome path. It is used as a prefix when locating
	 * files such as the nodes file named in a route info section.
	 *
	 * @param odhome The ODHome path string.
	 */	
	public void setODHome( String odhome ) {
			
		debug("setODHome(" + odhome + ")" );
		
		fODHome = odhome;		
	}	
	
	
	public Vector getDeploymentInformationSet() {
		
		debug("getDeploymentInformationSet");
		
		return fDeploymentInfoSet;
	}
	
	
	/**
	 * Gets this object's deployment name string.
	 *
	 * @return The deployment name string.
	 */	
	public String getDeploymentNameString(	) {
			
		debug("getDeploymentNameString() => " + fDeploymentName);
		
		return fDeploymentName;
	}

	
	/**
	 * Sets this object's deployment name string.
	 *
	 * @param name The deployment name string.
	 */	
	public void setDeploymentName( String name ) {
			
		debug("setDeploymentName(" + name + ")" );
		
		fDeploymentName = parseDeploymentName(name);
	}
	
	
	/**
	 * Gets this object's deploymentConfiguration root name boolean.
	 *
	 * @return The deploymentConfiguration root name boolean.
	 *         It is true for "data-deploy-configuration"
	 *         It is false for "deploymentConfiguration".
	 */	
	public boolean isDataDeployConfig( ) {
			
		return fIsDatadeployConfig;
	}


	/**
	 * Parse the deployment name from the file name of this deployment configuration
	 * file.
	 *
	 * @param filePath  Is the file path name of this deployment name file.
	 */	
	public String parseDeploymentName(String filePath) {
			
		debug( "parseDeploymentName(" + filePath + ")" );
		
		if (filePath == null) return null;
		
		int eIdx  = -1;
		int bIdx  = 0;
		
		// Get the starting point of the deployment name.
		bIdx = filePath.lastIndexOf( "/" );	
		// The name starts after the last '/'; only forward slashes count as separators.
		bIdx = (bIdx < 0) ? 0: (bIdx + 1);
		
		// Get the ending point of the deployment name; a dot in a directory name does not count.
		eIdx  = filePath.lastIndexOf( "." );
		// For example, "/opt/od/conf/mydep.xml" gives "mydep". "/a.b/c" gives "c", because the dot
		// lies before the name start. "dir/" gives "".
		eIdx = (eIdx < bIdx) ? filePath.length() : eIdx;  
	
		String workName = filePath.substring( bIdx, eIdx );
		
		debug( "parseDeploymentName: " + workName );
		
		return workName;
	}
	
	
	/**
	 * Returns whether this configuration has a replication farm set.
	 *
	 */	
	public boolean hasReplicationFarmSet() {
			
		debug( "hasReplicationFarmSet" );
		
		if (this.fReplicationFarmSet != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns whether this configuration has a nodes configuration.
	 *
	 */	
	public boolean hasNodesConfiguration() {
			
		debug( "hasNodesConfiguration" );
		
		if (this.fNodesConfiguration != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * This method returns a TLocalNodeCfg object that contains this
	 * configuration's local node information object.
	 *
	 */	
	public TLocalNodeCfg getLocalNode( ) {
			
		debug( "getLocalNode" );
		
		return this.fLocalNode;
	}	
	
	
	/**
	 * This method returns a TTransportPropertiesCfg object that contains this
	 * configuration's transport properties.
	 *
	 */	
	public TTransportPropertiesCfg getTransportPropertiesCfg( ) {
			
		debug( "getLocalNode" );
		
		return this.fTransportPropertiesCfg;
	}	
	
	
	/**
	 * This method returns a TRemoteActionCfg object that contains this
	 * configuration's remote action information object.
	 *
	 */	
	public TRemoteActionCfg getRemoteActionCfg( ) {
			
		debug( "getRemoteActionCfg" );
		
		return this.fRemoteActionCfg;
	}
	
	
	/**
	 * Returns whether this configuration has a remote action section.
	 */
	public boolean isRemoteActionCfg()
	{
		return getRemoteActionCfg() != null;
	}
	
	
	/**
	 * Gets the node reference by name.<br>
	 *
	 * @param nameKey The node name
	 * @return The associated reference for the name
	 * provided. If one isn't found this methods returns null
	 */
	public TNodeSetNodeCfg getNodeByName(String nameKey) {
		
		debug( "getNodeByName(" + nameKey + ")" );
		
		// Without a nodes configuration every lookup returns null.
		if ( hasNodesConfiguration() ) {
			return fNodesConfiguration.getNodeByName( nameKey );
		}
		return null;
	}
	
	
	/**
	 * This method returns the replication farm set defined in this
	 * configuration.
	 *
	 */	
	public TReplicationFarmSetCfg getReplicationFarmSet( ) {
			
		debug( "getReplicationFarmSet" );
		
		return this.fReplicationFarmSet;
	}

	
	/**
	 * This method returns the replication farm set taken from the
	 * nodes configuration.
	 *
	 */	
	public TReplicationFarmSetCfg getReplicationFarmSetRef( ) {
			
		debug( "getReplicationFarmSetRef" );
		
		return this.fReplicationFarmSetRef;
	}
	
	
	/**
	 * This method returns a TDeploymentCfg object that contains this
	 * configuration's deployment information object.
	 *
	 */	
	public TDeploymentCfg getDeployment(	) {
			
		debug( "getDeployment" );
		
		return this.fDeployment;
	}
	
	
	/**
	 * This method returns a TRoutedDeploymentCfg object that contains this
	 * configuration's routed deployment information object.
	 *
	 */	
	public TRoutedDeploymentCfg getRoutedDeployment(	) {
			
		debug( "getDeployment" );
		
		return this.fRoutedDeployment;
	}
	
	
	
	/**
	 * This method returns the map of TDefinitionCfg objects of this
	 * configuration, keyed by definition name.
	 *
	 */		
	public HashMap getDefinitionSet(	) {
			
		debug( "getDefinitionSet" );
		
		return this.fDefinitionSet;
	}
	
	
	public TDefinitionCfg getDefinitionByName(String defName) {
			
		debug( "getDefinitionByName(" + defName + ")" );
		
		if (fDefinitionSet != null) {
			// Returns null when the set was cleared after a failed parse or the name is absent.
			return (TDefinitionCfg)fDefinitionSet.get(defName);
		}
		return null;
	}
	
	
	/**
	 * This method returns the Vector of execDeploymentTask objects belonging to this
	 * configuration.
	 *
	 */	
	public Vector getExecDeploymentTaskSet(	) {
			
		debug( "getExecDeploymentTaskSet" );
		
		TDeploymentCfg dep = this.getDeployment( );
		if (dep != null) {
			return dep.getExecDeploymentTask( );
		}
		// When there is no deployment, a new empty Vector is returned, never null.
		return new Vector();	
	}
	
	
	/**
	  * Returns the 'replicationFarmName to use' , if present, for this definition
	  * else returns null.
	  *
	  */  
	public String getReplicationFarmNameToUse(TDefinitionCfg def) {
			
			debug( "getReplicationFarmNameToUse" );
			
			if (def != null) {
				// Assumes the definition has a target.
				return def.getTarget().getReplicationFarmNameToUse();
			}
			return null;
	}
	
	
	/**
	  * Returns true when the definition's target links to an external
	  * replication farm.
	  */  
	public boolean isReplicationFarmRef(TDefinitionCfg def) {
			
			debug( "isReplicationFarmNameRef" );
			
			// True only when the target links to an external farm. A null definition or an
			// internal link gives false.
			boolean isFarmRef = false;
			TDefinitionCfg targetDef = def;
			if (targetDef != null) {
				TReplicationFarmLinkCfg farmLink = 
					targetDef.getTarget().getReplicationFarmLink();
	
				if (farmLink != null) {
					TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
					if (externalFarm != null) {
						isFarmRef = true;
					}				
				}
			}
	
			return isFarmRef;
	  }

	
	/**
	  * Returns the replication farm object by name from the replication farm set
	  * on the deployment definition.
	  *
	  */  
	public TReplicationFarmCfg getReplicationFarmByName(String nameKey) {
			
			debug( "getReplicationFarmByName(" + nameKey + ")" );
			
			if (getReplicationFarmSet() != null) {
				return getReplicationFarmSet().getReplicationFarmByName(nameKey);
			}
			return null;
	}
	
	
	/**
	  * Returns the replication farm object by name from the replication farm set
	  * taken from the nodes configuration.
	  *
	  */  
	public TReplicationFarmCfg getReplicationFarmRefByName(String nameKey) {
			
			debug( "getReplicationFarmRefByName(" + nameKey + ")" );
			
			if (getReplicationFarmSetRef() != null) {
				return getReplicationFarmSetRef().getReplicationFarmByName(nameKey);
			}
			return null;
	}
	
	
	/**
	 * This method returns a TNodesConfiguration object that contains this
	 * configuration's node information object.
	 *
	 */	
	public TNodesConfiguration getNodesConfiguration() {
			
		debug( "getNodesConfiguration" );
		
		return this.fNodesConfiguration;
	}

	
	/**
	 * This method stores a TNodesConfiguration object that contains this
	 * configuration's node information object.
	 *
	 * @param nodeCfg The node configuration object to add
	 * to this objects set of node information.
	 *
	 */	
	public void setNodesConfiguration( TNodesConfiguration nodeCfg ) {
			
		debug( "setNodesConfiguration" );
		
		if (nodeCfg == null) {
			debug( "nodeCfg = null - skip replicationFarms?" );
		}
			
		this.fNodesConfiguration = nodeCfg;
		if (fNodesConfiguration != null) {
			this.fReplicationFarmSetRef = 
				fNodesConfiguration.getReplicationFarmSetRef();
			// This runs again from postProcess. During construction it is called before parsing,
			// when fReplicationFarmSet is still null, so only the ref set can resolve at that
			// point.
			resolveReplicationFarmNodes();
			resolveReplicationFarmRefNodes();
		}	
	}


	/**
	 * This method returns a TLogRulesCfg object that contains this
	 * configuration's log rules.
	 *
	 */	
	public TLogRulesCfg getLogRules(	) {
			
		debug( "getLogRules" );
		
		return this.fLogRules;
	}	
	
	
	/**
	 * This method returns a TDataDeployCfg object that contains this
	 * configuration's data deploy information object.
	 *
	 */	
	public TDataDeployCfg getDataDeployCfg(	) {
			
		debug( "getDataDeployCfg" );
		
		return this.fDataDeployCfg;
	}	
	
	
	public TRouteInfoCfg getRouteInfo() {
		
		debug("getRouteInfo");
		
		return fRouteInfo;
	}
	
	
	public void setRouteInfo(TRouteInfoCfg obj) {
		
		debug("setRouteInfo");
		
		fRouteInfo = obj;
	}
	
	
	/**
	 * This method compiles regular expressions with the Perl5 compiler,
	 * creating the compiler on first use.
	 *
	 * @param regex The string base to scan and parse with.
	 * @exception MalformedPatternException The regular expression
	 * compiler encountered an improperly formed pattern to compile.
	 *
	 * @return A Pattern object for substitution scanning.
	 */
	public synchronized Pattern compileRegularExpression( String regex ) 
		throws MalformedPatternException {
		
		// The compiler is created lazily under the object's lock, so concurrent first calls share
		// one instance.
		if (fPatternCompiler == null) {
			fPatternCompiler = new Perl5Compiler();
		}
		return fPatternCompiler.compile( regex );
	}
	
	
	/**
	 * Provides a string representation of a deployment configuration file. It
	 * as such can be used for diagnositc purposes.<br>
	 *
	 * @param prefix List prefix
	 *
	 * @see java.lang.Object#toString
	 * @return As described above
	 */	
	public String toString(String prefix) {
		
		StringBuffer buf = new StringBuffer( );
		buf.append( prefix + "deployment configuration\n" );
		if ( ! isValid( ) ) {
			buf.append( prefix + "    (invalid configuration)\n" );
		}
		
		// A configuration with route info prints only the nodes and route sections.
		if (getRouteInfo( ) == null) {
			buf.append( deploymentToString(prefix) );
		}
		else {
			buf.append( routeToString(prefix) );
		}
		
		return buf.toString( );
	}


	public String deploymentToString(String prefix) {
			
			StringBuffer buf = new StringBuffer( );
			buf.append( prefix + "deployment configuration\n" );
			if ( ! isValid( ) ) {
				buf.append( prefix + "    (invalid configuration)\n" );
			}
	
			buf.append(kSeparator);
			buf.append("node file name =" + buildString(fNodeFilePath, null) );
	
			buf.append(kSeparator);
			buf.append("deployment name=" + buildString(fDeploymentName, null) );
	
			buf.append(kSeparator);
			if ( this.fNodesConfiguration != null ) {
				buf.append( fNodesConfiguration.toString());
			}
			else {
				buf.append( "nodes config   =" );
				buf.append( prefix + "    (no " + "nodeSet" + " section)" );
			}
	
			buf.append(kSeparator);
			buf.append( "local node     =" );
			if ( getLocalNode() != null ) {
				buf.append( "\n" + getLocalNode().toString( ));
			}
			else {
				buf.append( prefix + "    (no " + "localNode" + " section)" );
			}
	
			buf.append(kSeparator);
			if ( fReplicationFarmSet != null ) {
				buf.append( "\n" + fReplicationFarmSet.toString( ) );
			}
			else {
				buf.append( "replication fs =" );
				buf.append( prefix + "    (no " + "replicationFarmSet" + " section)" );
			}
	
			buf.append(kSeparator);
			buf.append("definition set =");
			if ( fDefinitionSet != null ) {
				buf.append( "\n" + TSetFormatter.setToString(fDefinitionSet) );
			}
			else {
				buf.append( prefix + "    (no " + "definition" + " section)" );
			}
	
			buf.append(kSeparator);
			buf.append("deployment     =");
			if ( fDeployment != null ) {
				buf.append( "\n" + fDeployment.toString( ) );
			}
			else {
				buf.append( prefix + "    (no " + "deployment" + " section)" );
			}
	
			buf.append(kSeparator);
			buf.append("Routed deployment info=");
			if ( fRoutedDeployment != null ) {
				buf.append( "\n" + fRoutedDeployment.toString( ) );
			}
			else {
				buf.append( prefix + "    (no " + "routedDeployment" + " section)" );
			}
			
			buf.append(kSeparator);
			buf.append("deployment info=");
			if (fDeploymentInfoSet != null) {
				buf.append( "\n" +
					TSetFormatter.setToString(fDeploymentInfoSet) );
			}
			else {
				buf.append( prefix + "   (no DeploymentInfo set)" );					
			}	
	
			buf.append(kSeparator);
			buf.append("log rules      =");
			if ( fLogRules  != null ) {
				buf.append( "\n" + fLogRules.toString( ) );
			}
			else {
				buf.append( prefix + "    (no " + "logRules" + " section)" );
			}
			
			buf.append(kSeparator);
			buf.append("DataDeploy Config      =");
			if ( fDataDeployCfg  != null ) {
				buf.append( "\n" + fDataDeployCfg.toString( ) );
			}
			else {
				buf.append( prefix + "    (no " + "dataDeploy" + " section)" );
			}
			
			buf.append(kSeparator);				
	
			
			return buf.toString( );
		}
	
	
	public String routeToString(String prefix) {
				
		StringBuffer buf = new StringBuffer( );
		buf.append( prefix + "deployment configuration\n" );
		if ( ! isValid( ) ) {
			buf.append( prefix + "    (invalid configuration)\n" );
		}

		buf.append(kSeparator);
		buf.append("node file name =" + buildString(fNodeFilePath, null) );

		buf.append(kSeparator);
		buf.append("deployment name=" + buildString(fDeploymentName, null) );

		buf.append(kSeparator);
		if ( this.fNodesConfiguration != null ) {
			buf.append( fNodesConfiguration.toString());
		}
		else {
			buf.append( "nodes config   =" );
			buf.append( prefix + "    (no " + "nodeSet" + " section)" );
		}
		
		buf.append(kSeparator);			
		buf.append(getRouteInfo().toString(prefix));

		
		buf.append(kSeparator);				

		return buf.toString( );
	}
	
	
	/**
	 * @see #initBasic(Dictionary)
	 */
	protected void initBasic( Dictionary parameters, TLogger logger ) {
		
		initBasic( parameters );
		// The logger is set only after initBasic(parameters) has run, because that method ends
		// with setLogger(null). Reversing these two calls would discard the caller's logger.
		setLogger( logger );
	}
	
	
	/**
	 * @see #setParameters(Dictionary)
	 */
	protected void initBasic( Dictionary parameters ) {
		
		setParameters( parameters );
		
		this.fPatternCompiler                  = null;
		
		this.fNodesConfiguration               = null;
  		this.fNodeFilePath                     = null;
    	this.fDefReplFarmNode                  = null;

		this.fLocalNode                        = null;		
		this.fDeployment                       = null;
		this.fReplicationFarmSet               = null;
		// The capacity is 10 with a load factor of 10.0, so roughly 10 × 10 = 100 definitions fit
		// before the map grows. The map is keyed by definition name.
		this.fDefinitionSet                    = new HashMap(10, 10.0f);
		this.fLogRules                         = null;
		this.fDataDeployCfg                    = null;
		// The constructors overwrite this right away through setDeploymentName, with null for
		// stream input.
		this.fDeploymentName                   = "";
		this.fDeploymentInfoSet                = null;
		
		this.fRouteInfo                        = null;
		this.fTransportPropertiesCfg           = null;
		this.fRemoteActionCfg                  = null;
		
		// Every initBasic path ends with no logger. The two-argument overload installs the
		// caller's logger afterwards.
		this.setLogger( null );
	}
	

	/**
	 * This method walks the replication farm set and resolves each node
	 * reference's use node against the nodes configuration.
	 *
	 */
 	protected void resolveReplicationFarmNodes( ) {
 		
 		if  ( hasReplicationFarmSet( ) && hasNodesConfiguration( ) ) {
 			
	 		debug( "resolveReplicationFarmNodes: Resolving use node references in replication farm set." );
	  
	 		// Farm set entries that are null are logged and skipped. The walk continues with the
	 		// next farm.
	 		TSetHandler rfSet = new TSetHandler(fReplicationFarmSet.getReplicationFarmSet());
	 		debug( "resolveReplicationFarmNodes: replication farm set has " + 
	 				Integer.toString(rfSet.size()) + " entries." );
	
	    	TReplicationFarmCfg replFarm = null;
	    	while (rfSet.hasMore()) {
	    		replFarm = (TReplicationFarmCfg)rfSet.getNextValue();
	    		if (replFarm != null) {
	    			replFarm.getName();
	    			debug( "Walking node ref list" );
	    			
				    TSetHandler nrSet = new TSetHandler(replFarm.getNodeRefSet());
				    debug("nrSet.hasMore() = " + nrSet.hasMore());
					
					TNodeRefCfg nodeRef     = null;
					while (nrSet.hasMore()) {
				    	// Each node ref is fetched by key from the farm. Its use node becomes the
				    	// nodes configuration entry of that name, or null if no such node exists.
				    	nodeRef = replFarm.getNodeRefByName(nrSet.getNextKey());
				    	String useName = nodeRef.getUseNodeString();
				    	if (useName != null) {
				    		debug( "node ref (before update) keyName =" + InQuotes(useName) + 
				    				"\n" + nodeRef.toString() );
				    		nodeRef.setUse(getNodeByName(useName));
				    		debug( "node ref ( after update)=\n" + nodeRef.toString());
				    	}
				    }
					nrSet = null;
				}
	    		else {
	    			debug( "resolveReplicatiionFarmNodes: Error retrieving the next replication farm element " +
	    					"from the replication farm set.\n" );
	    		}	    		
	    	}
 		}
 		else {
	 		debug( "resolveReplicationFarmNodes: " +
							"Either no replication farm set, or no set of hosts.\n" );			
 		}
 	}	
 	
 	
 	protected void resolveReplicationFarmRefNodes( ) {
 		
 		// The ref set comes from the nodes configuration, so this needs only that configuration,
 		// not a farm set in this file.
 		if  ( fReplicationFarmSetRef != null  && hasNodesConfiguration( ) ) {
 			
	 		debug( "resolveReplicationFarmRefNodes: Resolving use node references in replication farm set." );
	  
	 		TSetHandler rfSet = new TSetHandler(fReplicationFarmSetRef.getReplicationFarmSet());
	 		debug( "resolveReplicationFarmRefNodes: replication farm set has " + 
	 				Integer.toString(rfSet.size()) + " entries." );
	
	    	TReplicationFarmCfg replFarm = null;
	    	while (rfSet.hasMore()) {
	    		replFarm = (TReplicationFarmCfg)rfSet.getNextValue();
	    		if (replFarm != null) {
	    			replFarm.getName();
	    			debug( "Walking node ref list" );
	    			
				    TSetHandler nrSet = new TSetHandler(replFarm.getNodeRefSet());
				    debug("nrSet.hasMore() = " + nrSet.hasMore());
					
					TNodeRefCfg nodeRef     = null;
					while (nrSet.hasMore()) {
				    	nodeRef = replFarm.getNodeRefByName(nrSet.getNextKey());
				    	String useName = nodeRef.getUseNodeString();
				    	if (useName != null) {
				    		debug( "node ref (before update) keyName =" + InQuotes(useName) + 
				    				"\n" + nodeRef.toString() );
				    		nodeRef.setUse(getNodeByName(useName));
				    		debug( "node ref ( after update)=\n" + nodeRef.toString());
				    	}
				    }
					nrSet = null;
				}
	    		else {
	    			debug( "resolveReplicatiionFarmRefNodes: Error retrieving the next replication farm element " +
	    					"from the replication farm set.\n" );
	    		}	    		
	    	}
 		}
 		else {
	 		debug( "resolveReplicationFarmRefNodes: " +
							"Either no replication farm set, or no set of hosts.\n" );			
 		}
 	}  	
	
    /**
     * Resolve Deployment Task to definition
     *
     */
    protected void resolveExecDeploymentUseDefinitions( ) {

         debug( "resolveExecDeploymentUseDefinitions" );		

         TSetHandler defSet = new TSetHandler(this.fDefinitionSet);
  
         // Tasks come from the deployment when one exists, otherwise from the routed deployment.
         TSetHandler depSet = new TSetHandler( 
        		 fDeployment != null ? fDeployment.getExecDeploymentTask( ) : fRoutedDeployment.getExecDeploymentTask( ));
         while (depSet.hasMore( )) {
        	 
        	 TExecDeploymentTaskCfg task = (TExecDeploymentTaskCfg)depSet.getNextValue( );
        	 
         	 String defName = task.getUseDefinitionName( );
         	 // A task naming an unknown definition keeps a null use definition.
         	 // resolveDeploymentInformation later skips such a task.
         	 if (defName != null && defSet.hasKey(defName)) {
         		 task.setUseDefinition((TDefinitionCfg)defSet.getValueByKey(defName));
         	 }
         }
    } 
    
    
    /**
     * Resolve Source And Target Ref Use; currently only logs a debug message.
     *
     */
    protected void resolveSourceAndTargetRefUse( ) {

         debug( "resolveSourceAndTargetRefUse" );		
    }     
	
	
	protected void resolveTargetUseNode( ) {
		
		debug( "resolveTargetUseNode: Resolving target/reverseSource nodes!!!\n" );			

    	if ( ! hasNodesConfiguration( ) ) {
    		debug( "resolveTargetUseNode: hasNodesConfiguration returned false.\n" );
    		return;
    	}
    	
		TNodesConfiguration nodes = getNodesConfiguration( );
		
	    TSetHandler defSet = new TSetHandler(getDefinitionSet(     ));

    	while (defSet.hasMore()) {
    		
    		debug( "resolveTargetUseNode: Walking the definition set.\n" );
    		
       		TDefinitionCfg def        = (TDefinitionCfg)defSet.getNextValue( );
       		
       		// Reverse definitions resolve the node named on their reverse source, and forward ones
       		// resolve the node named on their target. An unknown name stores a null reference.
       		if (def.isDirectionReverse( )) {
	    		debug( "resolveTargetUseNode: def.isDirectionReverse is true.\n" );
	    		
	    		TReverseSourceCfg rs = (TReverseSourceCfg)def.getSource( );
	    		String useName       = rs.getUseNodeString( );
	    		
	    		if ((useName == null) || (nodes == null)) {
	    			
	    			debug( "resolveTargetUseNode: Either reverseSouce object useName or nodes is '<null>'.\n" );
	    		}
	    		else {
		    		debug( "resolveTargetUseNode: reverseSouce object useName is '" + useName + "'.\n" );
		    		
		    		debug( "resolveTargetUseNode: reverseSouce object before update is\n" +
		    				rs.toString( ) + "\n" );
		    		
		    		rs.setUse(nodes.getNodeByName(useName));
		    		
		    		debug( "resolveTargetUseNode: reverseSouce object after update is\n" +
		    				rs.toString( ) + "\n" );
	    		}
		    }  			
    		else {
        		
        		debug( "resolveTargetUseNode: def.isDirectionReverse is false.\n" );
    		
		   		TTargetCfg targ = def.getTarget( );
	    		String useName  = targ.getUseNodeNameString( );
	    		
	    		if ((useName != null) && (nodes != null)) {
		    		debug( "resolveTargetUseNode: target object useName is '" + useName + "'.\n" );
		    		
		    		debug( "resolveTargetUseNode: target object before update is\n" +
			    			targ.toString( ) + "\n" );
	
			   		targ.setNodeToUseReference(nodes.getNodeByName(useName));
			    		
			   		debug( "resolveTargetUseNode: target object after update is\n" +
			    			targ.toString( ) + "\n" );
	    		}
    		}
   		}
	}
	
	/**
	 * Hook for resolving rule references; currently does nothing.
	 *
	 */
	protected void resolveRulesUse( ) {
			
	}
	
	
	//***************************************************************************
	//  3) resolving deployment information - MAIN GOAL STARTS HERE
	//***************************************************************************
	protected void resolveDeploymentInformation( ) {
		
		debug("resolveDeploymentInformation:");
				
		TDeploymentInfoElement depInfo = null;
			
		TTargetFileSystemCfg tgtFS      = null;
		TTargetTeamSiteCfg   tgtTS      = null;
		TFileSystemCfg       fs         = null;
	    TIWStoreCfg          iw         = null;
	    
	    TSourceFileSystemCfg srcFS      = null;
		
		TNodeRefCfg          nr            = null;
		TNextDeploymentCfg   nd            = null;
		String               name          = null;  // host name
		boolean              cloned        = false; // flag to see whether depInfo was cloned
		
		TDeploymentCfg dep = this.getDeployment();
		
		// Nothing to resolve without a valid deployment.
		if (dep == null || dep.isValid() == false) {
			return;
		}
		
		TSetHandler depSet = new TSetHandler(dep.getExecDeploymentTask());		

		//init the deployment set if necessary
		fDeploymentInfoSet = new Vector(10, 10);
		debug("TDeploymentConfiguration: resolveDeploymentConfiguration(): depSet size = " + depSet.size());				
			
		debug("TDeploymentConfiguration: resolveDeploymentConfiguration(): depSet =\n"
				             + TSetFormatter.setToString(dep.getExecDeploymentTask( )) + "\n");			

		while (depSet.hasMore())
		{			
		  TExecDeploymentTaskCfg task      = (TExecDeploymentTaskCfg) depSet.getNextValue();		  
		  depInfo = new TDeploymentInfoElement();
		  
		  // needs to reset flag each time depInfo is generated
		  cloned = false;  
		  
		if (depInfo != null) {

		  depInfo.setDeploymentName(this.getDeploymentNameString());
		  
		  // Transactional precedence runs from the deployment flag, to the definition, to the node
		  // ref. Each later level overrides the earlier one unless it is "unknown". For example,
		  // deployment true, definition false and node ref unknown gives false.
		  if (dep.isTransactional()) {
			  depInfo.setIsTransactional(true);
		  }
               		 		  
		  // A task whose use definition was not resolved, or whose definition is invalid, produces
		  // no element at all.
		  TDefinitionCfg def = task.getUseDefinition();
		  if (def != null && def.isValid()) {
			    
			  depInfo.setDefinitionName(def.getName());
			  
			  if (def.isTransactionalUnknown()) {
				  
			  } else {
				  if (def.isTransactional()) {
					  depInfo.setIsTransactional(true);
				  } else {
					  depInfo.setIsTransactional(false);
				  }
			  }
		      
			  TSourceCfg src = def.getSource();
		      TTargetCfg tgt = def.getTarget();
		      
		      if (def.isDirectionReverse()) depInfo.setIsReverse(); 
			  else                          depInfo.setIsForward();

			  // Only the first element of the source set decides the deployment type. A
			  // TFileSystemCfg that is neither file-list nor remote-diff leaves the type unset.
			  if (src.isFileSystem()) {
				// a file system source falls into one of these categories:
				//  1.sourceFileSystem  2.IWstore

				  TSetHandler srcSet =  new TSetHandler(src.getSet());
				  
				  Object object = srcSet.getNextValue();
				  if (object != null)
			      {
				  if ( object instanceof TSourceFileSystemCfg) 
				  {	  
                    srcFS = (TSourceFileSystemCfg) object;					 
                    
                    if (srcFS.isFileList()) {
                      depInfo.setDeploymentTypeFileList();
                    } else  {
                      depInfo.setDeploymentTypeDirDiff();
                    }		                      
				  }
				  
				  if ( object instanceof TFileSystemCfg) 
				  {	  
                    fs = (TFileSystemCfg) object;					 
                    
                    if (fs.isFilelist()) {
                      depInfo.setDeploymentTypeFileList();
                    } 		                    
                    else if (fs.isRemoteDiff()) {
                    	depInfo.setDeploymentTypeRemoteDiff();
                    }
				  }
			      }
			  }
			  else if (src.isTeamSite()) {
				// a TeamSite source falls into one of these categories:
				//  1.sourceTeamSite  2.IWstore(dir-diff/file-list/payload)
				
				 TSetHandler srcSet =  new TSetHandler( src.getSet() );				 
				 Object object = srcSet.getNextValue();
			     if (object != null)
			      {
			     if ( object instanceof TSourceTeamSiteCfg) {
			    	 
			    	 depInfo.setDeploymentTypeTeamSite();	
			    	 
			     } else if ( object instanceof TIWStoreCfg ) {				                    
				                 
			    	 iw = (TIWStoreCfg) object;
				     if (iw.isAreaDiff()) {
				       depInfo.setDeploymentTypeAreaDiff();	                   
			         } else if (iw.isRemoteDiff ()) {
                       depInfo.setDeploymentTypeRemoteDiff(); 
			         } else if (iw.isFilelist( )) {
                       depInfo.setDeploymentTypeFileList();
			         } else if (iw.isPayLoad( )) {
			    	   depInfo.setDeploymentTypePayLoad();
			         }  	    
			      }
			      }
			  }				  
			  
			  // A non-empty package name on a file system target sets the type to package dump for
			  // forward and package load for reverse. This overrides the type derived from the
			  // source.
			  if (tgt.isTargetFileSystem()) {
			      
				  TSetHandler tgtSet =  new TSetHandler(tgt.getSet());
				  tgtFS              = (TTargetFileSystemCfg)tgtSet.getNextValue();
				    
				  if (tgtFS != null && tgtFS.getPackageNameString() != null
					&& tgtFS.getPackageNameString() != "") {		    		           		    	
			        if (def.isDirectionForward()) {
				      depInfo.setDeploymentTypePkgDump();
			        } else {
				      depInfo.setDeploymentTypePkgLoad();
			        }
				  }
				  
				  String useNodeName = null;
				  String useFarmName = null;
				  boolean isFarmInternal=true;
				     
				  // In a reverse definition the host comes from the reverse source. In a forward
				  // definition it comes from the target.
				  if (depInfo.isReverse())
				  {
				      useNodeName = ((TReverseSourceCfg)src).getUseNodeString();
                      if (useNodeName == null) {
                    	  
                          TReplicationFarmLinkCfg farmLink = 
                        	  ((TReverseSourceCfg)src).getReplicationFarmLink();
                          if (null != farmLink)
                          {
                        	  TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();
                  	          if (null != internalFarm)
                  	          {
                  	        	  String internalName = internalFarm.getName();
                  	        	  // An internal farm link wins. The external farm is looked at
                  	        	  // only when there is no internal farm object at all.
                  	        	  // isFarmInternal becomes false only when an external name is
                  	        	  // actually taken.
                  	        	  if (null != internalName && !internalName.equals(""))
                  	        		  useFarmName = internalName;
                  	          }
                  	          else
                  	          {
                  	        	  TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
                  	        	  if (null != externalFarm)
                  	        	  {
                  	        		  String externalName = externalFarm.getName();
                  	        		  if (null != externalName && !externalName.equals(""))
                  	        		  {
                  	        			  useFarmName = externalName;
                  	        			  isFarmInternal = false;                     	        			 
                  	        		  }
                  	        	  }
                  	          }
                          }
                          // If the farm link yields no usable name, the name comes from
                          // getReplicationFarmNameToUse.
                          if (useFarmName == null || useFarmName.equals(""))
                          {
                              useFarmName = ((TReverseSourceCfg)src).getReplicationFarmNameToUse();
                          }
                      }
				  }
				  else
				  {
				      useNodeName = tgt.getUseNodeNameString();
                      if (useNodeName == null) {
                    	  TReplicationFarmLinkCfg farmLink = tgt.getReplicationFarmLink();
                    	  if (null != farmLink)
                    	  {
                    		  TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();
                    		  if (null != internalFarm)
                    		  {
                    			  String internalName = internalFarm.getName();
                    			  if (null != internalName && !internalName.equals(""))
                    			  {
                    				  useFarmName = internalName;
                    			  }
                    		  }
                    		  else
                    		  {
                    			  TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
                    			  if (null != externalFarm)
                    			  {
                    				  String externalName = externalFarm.getName();
                    				  if (null != externalName && !externalName.equals(""))
                    				  {
                    					  useFarmName = externalName;
                    					  isFarmInternal = false;                       					 
                    				  }
                    			  }
                    		  }
                    	  }
                    	  if (useFarmName == null || useFarmName.equals(""))
                    	  {
                    		  useFarmName = tgt.getReplicationFarmNameToUse();
                    	  }
                      }
				  }
			      
			      // useNodeName has a higher priority than useFarmName
				  if (useNodeName != null)
				  {
				      depInfo.setTargetHostName(useNodeName);
		              // stores into the fDeploymentInfoSet
		              fDeploymentInfoSet.addElement(depInfo);
		              debug("resolveDeploymentInformation 0: Added target " +
	                              depInfo.getTargetHostNameString( ) + 
	                              " to helper vector." );
	                  debug( "" ); // Visual break
				  }
				  else if (useFarmName != null
						  && ((isFarmInternal && this.fReplicationFarmSet != null)
								  || ((!isFarmInternal) && this.fReplicationFarmSetRef != null)))
				  {
					  TReplicationFarmCfg replFarm;
					  if (isFarmInternal)
						  replFarm = this.fReplicationFarmSet.getReplicationFarmByName(useFarmName);
					  else
						  replFarm = this.fReplicationFarmSetRef.getReplicationFarmByName(useFarmName);
					 
                      if (null != replFarm)
                      {
	                      //
	                      // Get the next target host name.  
	                      //
	                  
	                      TSetHandler nrSet = new TSetHandler(replFarm.getNodeRefSet());
				          // Fan-out creates one element per next deployment of each node, or one
				          // element for a node that has none. For example, a farm of three nodes
				          // where one node has two next deployments yields 2 + 1 + 1 = 4 elements.
				          while (nrSet.hasMore()) 
				          {
		                      TDeploymentInfoElement newInfo = 
		                              (TDeploymentInfoElement)depInfo.clone();
		                      
		                      // If a clone fails, fan-out stops for the remaining nodes of this
		                      // farm. Elements already added are kept.
		                      if (newInfo == null) {
		                          break;
		                      }
		                      
		                      cloned = true;
			                  boolean newInfoCloned=false;
		                      
		                      nr = (TNodeRefCfg)nrSet.getNextValue();
		                      name = nr.getUseNodeName();
	                      
		                      newInfo.setTargetHostName(name);
		                      
		                      debug("nr.isTransactionalUnknown is " + nr.isTransactionalUnknown());
		 	     			  debug("nr.isTransactional() is " + nr.isTransactional());		 	     			  
		 	     			  if (nr.isTransactionalUnknown()) {
			    				  
		 	     			  } else {
			    				  if (nr.isTransactional()) {
			    					  newInfo.setIsTransactional(true);
			    				  } else {
			    					  newInfo.setIsTransactional(false);
			    				  }	 	     				  
		 	     			  }
	                      
		                      
	                          //
	                          // Now, for each deployment task, place the deployment info into the map. 
	                          //
	                      
	                          TSetHandler nxtDep = null;
	                          // A null next-deployment set takes the single-element branch below.
	                          // An empty but non-null set adds no element for that node.
	                          if (nr.getNextDeploymentSet() != null) {
	                               nxtDep = new TSetHandler(nr.getNextDeploymentSet());
	                          }

	                          if (nxtDep != null) 
	                          {
	                            while (nxtDep.hasMore())
	                            {
	                            	nd = (TNextDeploymentCfg)nxtDep.getNextValue();
	                            
	                              TDeploymentInfoElement nie = (TDeploymentInfoElement)newInfo.clone();
			                      newInfoCloned=true;
			                    
	                              // The next deployment's name is reduced to its base name, so
	                              // "conf/next.xml" becomes "next".
	                              String ndName = parseDeploymentName(nd.getDeploymentNameString());		      	
			                      nie.setDeploymentName(ndName);
			                      
	                              // store to fDeploymentInfoSet
			                      fDeploymentInfoSet.addElement(nie);
					              debug("resolveDeploymentInformation 1: Added target " +
				                              nie.getTargetHostNameString( ) + 
				                              " to helper vector." );
	                              }
	                            }
	                            else
	                            {
	                              // A node without next deployments gets an empty deployment name,
	                              // replacing this configuration's own name.
	                              newInfo.setDeploymentName("");
	                              // store into the fDeploymentInfoSet
			                      fDeploymentInfoSet.addElement(newInfo);
					              debug("resolveDeploymentInformation 2: Added target " +
	                                      newInfo.getTargetHostNameString( ) + 
	                                      " to helper vector." );
	                            }

			                    if (newInfoCloned == true) {
			                       newInfo = null;
			                    }		                
				              }
                      }else{
                          // When the farm name is not found, the error is logged and this task
                          // adds nothing to the info set.
                          logBoth("***ERROR - Error retrieving the replication farm name. Check " +
                                  "the value specified in element: " + InQuotes("replicationFarm") + " in the deployment " +
                                  "configuration file. " +
                                  "This value must already be specified " +
                                  "either internally in the deployment configuration file " +
                                  "or externally in the odnodes.xml file, before being used.");
                      }
			      }
				  else  // add into the fDeploymentInfoSet
				  {  
				      //
				      // Now, for each deployment task, place the deployment info into the map. 
				      //
		              fDeploymentInfoSet.addElement(depInfo);
		              
		              debug("resolveDeploymentInformation 3: Added target " +
	                              depInfo.getTargetHostNameString( ) + 
	                              " to helper vector." );
				  }
			  }
			  
			  if (tgt.isTargetTeamSite()) {
			      

			      TSetHandler tgtSet = new TSetHandler(tgt.getSet());
			      tgtTS              = (TTargetTeamSiteCfg)tgtSet.getNextValue();
			      String useNodeName = null;
			      String useFarmName = null;
			      boolean isFarmInternal=true;
			      
			      if (depInfo.isReverse())
			      {
			    	  useNodeName = ((TReverseSourceCfg)src).getUseNodeString();
			    	  if (useNodeName == null) {
			    		  
			    		  TReplicationFarmLinkCfg farmLink = ((TReverseSourceCfg)src).getReplicationFarmLink();
			    		  if (null != farmLink)
			    		  {
			    			  TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();
			    			  if (null != internalFarm)
			    			  {
			    				  String internalName = internalFarm.getName();
			    				  if (null != internalName && !internalName.equals(""))
			    					  useFarmName = internalName;
			    			  }
			    			  else
			    			  {
			    				  TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
			    				  if (null != externalFarm)
			    				  {
			    					  String externalName = externalFarm.getName();
			    					  if (null != externalName && !externalName.equals(""))
			    					  {
			    						  useFarmName = externalName;
			    						  isFarmInternal = false;                     	        			 
			    					  }
			    				  }
			    			  }
			    		  }
			    		  if (useFarmName == null || useFarmName.equals(""))
			    		  {
			    			  useFarmName = ((TReverseSourceCfg)src).getReplicationFarmNameToUse();
			    		  }
			    	  }
			      }
			      else
			      {
			    	  useNodeName = tgt.getUseNodeNameString();
			    	  if (useNodeName == null) {
			    		  
			    		  TReplicationFarmLinkCfg farmLink = tgt.getReplicationFarmLink();
			    		  if (null != farmLink)
			    		  {
			    			  TInternalReplicationFarmCfg internalFarm = farmLink.getInternalFarm();
			    			  if (null != internalFarm)
			    			  {
			    				  String internalName = internalFarm.getName();
			    				  if (null != internalName && !internalName.equals(""))
			    				  {
			    					  useFarmName = internalName;
			    				  }
			    			  }
			    			  else
			    			  {
			    				  TExternalReplicationFarmCfg externalFarm = farmLink.getExternalFarm();
			    				  if (null != externalFarm)
			    				  {
			    					  String externalName = externalFarm.getName();
			    					  if (null != externalName && !externalName.equals(""))
			    					  {
			    						  useFarmName = externalName;
			    						  isFarmInternal = false;                       					 
			    					  }
			    				  }
			    			  }
			    		  }
			    		  if (useFarmName == null || useFarmName.equals(""))
			    		  {
			    			  useFarmName = tgt.getReplicationFarmNameToUse();
			    		  }
			    	  }
			      }
			      
			      // useNodeName has a higher priority than useFarmName
			      if (useNodeName != null)
			      {
			          depInfo.setTargetHostName(useNodeName);
		              // stores into the fDeploymentInfoSet
		              fDeploymentInfoSet.addElement(depInfo);
		              debug("resolveDeploymentInformation 0: Added target " +
	                              depInfo.getTargetHostNameString( ) + 
	                              " to helper vector." );
	                  debug( "" ); // Visual break
			      }
			      else if (useFarmName != null
					  && ((isFarmInternal && this.fReplicationFarmSet != null)
							  || ((!isFarmInternal) && this.fReplicationFarmSetRef != null)))
			      {
			    	  TReplicationFarmCfg replFarm;
				      if (isFarmInternal)
				    	  replFarm = this.fReplicationFarmSet.getReplicationFarmByName(useFarmName);
				      else
				    	  replFarm = this.fReplicationFarmSetRef.getReplicationFarmByName(useFarmName);
					 
                  if (null != replFarm)
                  {
	                  //
	                  // Get the next target host name.  
	                  //
	                  
                      TSetHandler nrSet = new TSetHandler(replFarm.getNodeRefSet());
			          while (nrSet.hasMore()) 
			          {
	                      TDeploymentInfoElement newInfo = (TDeploymentInfoElement)depInfo.clone();
	                      if (newInfo == null) {
	                          break;
	                      }
	                      
	                      cloned = true;
		                  boolean newInfoCloned=false;

	                      nr = (TNodeRefCfg)nrSet.getNextValue();
	                      name = nr.getUseNodeName();
                      
	                      newInfo.setTargetHostName(name);
	                      
	                      debug("nr.isTransactionalUnknown is " + nr.isTransactionalUnknown());
	 	     			  debug("nr.isTransactional() is " + nr.isTransactional());	
	                      
	                      if (nr.isTransactionalUnknown()) {
		    				  
	 	     			  } else {
		    				  if (nr.isTransactional()) {
		    					  newInfo.setIsTransactional(true);
		    				  } else {
		    					  newInfo.setIsTransactional(false);
		    				  }	 	     				  
	 	     			  }
                      	                                            
	                      //
	                      // Now, for each deployment task, place the deployment info into the map. 
	                      //
	                      
	                      TSetHandler nxtDep = null;
	                      if (nr.getNextDeploymentSet() != null) {
	                           nxtDep = new TSetHandler(nr.getNextDeploymentSet());
	                      }

	                      if (nxtDep != null) 
	                      {
	                        while (nxtDep.hasMore())
	                        {
	                          nd = (TNextDeploymentCfg)nxtDep.getNextValue();
	                        
	                          TDeploymentInfoElement nie = (TDeploymentInfoElement)newInfo.clone();
	                          newInfoCloned=true;

	                          String ndName = parseDeploymentName(nd.getDeploymentNameString());		      	
	                          nie.setDeploymentName(ndName);
	                          
	                          // store to fDeploymentInfoSet
	                          fDeploymentInfoSet.addElement(nie);		                      
				              debug("resolveDeploymentInformation 1: Added target " +
				                            nie.getTargetHostNameString( ) + 
				                            " to helper vector." );
	                        }
	                      }
	                      else
	                      {
	                          newInfo.setDeploymentName("");
	                          // store into the fDeploymentInfoSet
	                          fDeploymentInfoSet.addElement(newInfo);

				              debug("resolveDeploymentInformation 2: Added target " +
	                                  newInfo.getTargetHostNameString( ) + 
	                                  " to helper vector." );
	                      }

	                      if (newInfoCloned == true) {
	                       newInfo = null;
	                       }		                
	                  }
                }else{
                  logBoth("***ERROR - Error retrieving the replication farm name. Check " +
                          "the value specified in element: " + InQuotes("replicationFarm") + " in the deployment " +
                          "configuration file. " +
                          " This value must already be specified " +
                          "either internally in the deployment configuration file " +
                          "or externally in the odnodes.xml file, before being used.");
              }
			      }
				  else  // add into the fDeploymentInfoSet
				  {  
				      //
				      // Now, for each deployment task, place the deployment info into the map. 
				      //
				      fDeploymentInfoSet.addElement(depInfo);
				      
				      debug("resolveDeploymentInformation 3: Added target " +
	                              depInfo.getTargetHostNameString( ) + 
	                              " to helper vector." );
				  }
			      
			  }
	         		 
				
			  // drop the original element once clones of it were stored
			  if (cloned==true) {
			   depInfo = null;  
			    }			  
		  }//end of "if (def != null && def.isValid())"
		}
	 }//end of "while (depSet.hasMore())"
					
			// If every task was skipped or added nothing, error OdCfgE0012 is recorded. The set
			// stays empty, not null.
			if ( fDeploymentInfoSet.isEmpty() ) {
						  
				String[] parms = { "deploymentConfiguration".toString(),
						   "deployment information"
							 };
							  
				this.CfgError( "OdCfgE0012", parms );
				logBoth( "***ERROR - " + 		
					 InQuotes("definition").toString() + " has no deployment information set" + 
					 " information (an empty set)." );	            
			  }
	       
		debug( "TDeploymentConfiguration: resolveDeploymentInformation(): " +
				"fDeploymentInfoSet.size() = " + fDeploymentInfoSet.size());				
	} // resolveDeploymentInformation( )
	
	
	/** 
	 * Begins root parsing of the deployment configuration XML specified by stream
	 */
	private void parseStream(InputStream stream) {
	
	    ErrorHandler listener = new TConfigurationErrorListener();
		Document doc = null;
		
		try {	
			DocumentBuilderFactory dbf =
		           DocumentBuilderFactory.newInstance();
			
			 // This attribute name is Xerces-specific. JAXP setAttribute throws
			 // IllegalArgumentException when the implementation does not recognise it.
			 dbf.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
			 // Do not resolve external entities.
			 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		    DocumentBuilder parser = dbf.newDocumentBuilder();	    	
	    	parser.setErrorHandler(listener);
	    	doc = parser.parse(stream);
		   } 
	   catch (IOException ize) {
		       // Each parse failure returns before SetValidity(true) is reached, and before any
		       // child section is built.
		       String[] parms = {
		       	ize.getMessage()
		       };
		       
			   this.CfgError( "OdCfgE0007", parms );
			   logBoth( "***ERROR - Could not open InputStreamReader: " + 
			   		parms[0] );
			   return;
			}
	    catch (ParserConfigurationException pce) {
	    	pce.printStackTrace();
	        String[] parms = {
	        	pce.getMessage()
	        };
	        
			this.CfgError( "OdCfgE0013", parms );
			logBoth( "***ERROR - Parser Error: " + parms[0]);
			return;
	    }
	   catch (SAXException sxe) {
	       String[] parms = {
	        sxe.getMessage()
	       };
	       
		   this.CfgError( "OdCfgE0013", parms );
		   logBoth( "***ERROR - ParserError: " + 
		   		parms[0] );
		   return;
		}
		
	
	    Element rootElement = doc.getDocumentElement( );
	    debug("parseStream: rootElement = " + rootElement.toString());
	    
	    if ( rootElement == null ) {
	        
			this.CfgError( "OdCfgE0005", null );
			logBoth( "***ERROR - Configuration information is empty or contains serious " +
					"syntax error" );
			return;
	    }
	    
		String rootTag = rootElement.getTagName( );
		debug("parseStream: rootTag     = " + rootTag.toString());
		// Only the two known root tags are accepted. Any other root records OdCfgE0008 and stops.
		if (rootTag.equals( kTagRoot ) || rootTag.equals( kTagDatadeployRoot ) ) {
		}else {		
			String[] parms = { InQuotes( rootTag ) };
			this.CfgError( "OdCfgE0008", parms );
			logBoth( "***ERROR - Document element has invalid tag " + parms[0] );
			return;			
		}
		
		this.SetValidity( true );	
		
		if (rootTag.equals(kTagDatadeployRoot)) {
			
			// A data-deploy root skips parameterNS handling, the nodes check and child traversal.
			fIsDatadeployConfig = true;  
			
		}
		else
		{		
			// Get and set the parameter NS: deploymentConfiguration -> parameterNS | __iwod.parameterNS
			String attrib = getAttribute(rootElement, "parameterNS", getParameters(), false);
			// The namespace is copied into the parameters under "__iwod.parameterNS" so that later
			// attribute evaluation sees it. This happens only when a parameters dictionary exists.
			if (attrib != null && attrib != "") {
				fParameterNS = attrib;
				if (this.fParameters != null) {
					this.fParameters.put( "__iwod.parameterNS", fParameterNS );
				}
			}
			
		    TNodesConfiguration tNodes = null;
		    
			tNodes = getNodesConfiguration();
			if ((tNodes == null) || (!tNodes.isValid( ))) {			
			    String[] parms = { "nodeSet" };
		    	this.CfgError( "OdCfgE0006", parms );
		    	logBoth( "***ERROR - TNodesConfiguration object is not valid." );
		    	debug( "parseStream: TNodesConfiguration =" + buildString( tNodes, "\n" ) );
			}
		    
			// Traversal is skipped once the configuration is no longer valid.
			if ( ! isValid( ) ) return;

			// The visitor returns false for duplicate sections and for invalid deployment,
			// routeInfo or remoteAction sections. Either case becomes OdCfgE0003 here.
			if ( ! TraverseChildElements( rootElement, new TRootChildVisitor( ), this ) ) {
				
				String[] parms = { kTagRoot.toString() };
				this.CfgError( "OdCfgE0003", parms );
				logBoth( "***ERROR - An error was returned from TDeploymentConfiguration TraverseChildElements." );
				return;	
			}
			
			// Local node, definition and deployment checks apply only to plain deployment
			// configurations. A routeInfo section or a dataDeploy child exempts the file.
			if ( getRouteInfo() == null && ! fIsDatadeployConfig ) {
				
				if ( getLocalNode() == null || ! getLocalNode().isValid() ) {
					
					String[] parms = { kTagRoot, InQuotes( "localNode" ) };
					this.CfgError( "OdCfgE0012", parms );
					logBoth( "***ERROR - " + parms[1] + " object is not valid." );
					this.fLocalNode = null;
				}
				
				// A remote action configuration needs neither definitions nor a deployment.
				// Otherwise, one valid deployment or routed deployment is enough.
				if ( getRemoteActionCfg() == null ) {	
					
					if ( this.fDefinitionSet == null || this.fDefinitionSet.isEmpty( ) ) {
						
						String[] parms = { kTagRoot, InQuotes( "definition" ) };
						this.CfgError( "OdCfgE0012", parms );
						logBoth( "***ERROR - " + parms[1] + " object is invalid." );
						// An empty definition set is replaced by null, so later lookups must allow
						// for a null map.
						this.fDefinitionSet = null;
					}
					if ( (fDeployment == null || ! fDeployment.isValid( ) )
							&& (fRoutedDeployment == null || ! fRoutedDeployment.isValid( ) )) {
						
						String[] parms = { InQuotes ( "deployment" ) };
						this.CfgError( "OdCfgE0022", parms );
						logBoth( "***ERROR - " + parms[0] + " object is invalid." );
						this.fDeployment = null;
					}
				}				
			}
			if ( ! isValid( ) ) return;
		}
	}
	
	
	/**
	 * Called once the root element has been fully traversed.
	 */
	private void postProcess() {
		// Data-deploy configurations skip all resolution, whether the root tag or a dataDeploy
		// child set the flag.
		if(fIsDatadeployConfig){
			return;
		}
		
		debug( "postProcess ..." );
		if ( ! isValid( ) ) {
			
			debug( "postProcess: isValid is false, we are returning without resolving.\n" );
			return;
		}
		
		// A route configuration resolves nothing here, and a remote action configuration resolves
		// only the farm nodes. Farms are resolved before definitions.
		// resolveExecDeploymentUseDefinitions must run before resolveDeploymentInformation, which
		// reads each task's use definition.
		if (getRouteInfo() == null) {
			resolveReplicationFarmNodes( );
			resolveReplicationFarmRefNodes( );
			
			if (getRemoteActionCfg() == null) {
				resolveExecDeploymentUseDefinitions( );
				resolveSourceAndTargetRefUse( );
				resolveTargetUseNode( );
				resolveRulesUse( );
				resolveDeploymentInformation( );
			}	
		}
	}	

	
	private void debug( String message ) {
		// Output appears only when kDEBUG is true. Callers still build the message strings either
		// way.
		if ( kDEBUG ) {
			String outMsg = "TDeploymentConfiguration: " + message;
			System.err.println( outMsg );
		}
	}
	
	
	/**
	 * This visitor is called for each child element of the root. It builds the matching section
	 * object and returns false to abort traversal.
	 */
	private class TRootChildVisitor implements TNodeVisitor {
		
		public TRootChildVisitor() {};
		
		public boolean VisitNode( Node node, TBaseCfg parent ) {
			
			debug( "TRCV: VisitNode" );
			
			Element subElement       = null;
			subElement = (Element) node;
			String tagName = subElement.getTagName( );
			
		    Dictionary parameters = getParameters( );
			
			debug( "TRCV: VisitNode: Element tagname = " + tagName );
			
			// Once a dataDeploy child has set the flag, later siblings are visited but not built.
			if(fIsDatadeployConfig){
				return true; // construct nothing
			}
			
			if ( tagName.equals( "logRules" ) ) {
				
				if (fLogRules != null) {
					
					String[] parms = { InQuotes( "logRules" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a " + parms[0] + "." );
					return false;
				}
				// An invalid logRules section is kept and only warned about. A second logRules
				// section aborts traversal.
				fLogRules = new TLogRulesCfg( subElement, parameters, parent );
			    
				if ( ! fLogRules.isValid( ) ) {

					String[] parms = { "logRules" };
					CfgWarning( "OdCfgW0030", parms );
					logBoth( "***WARNING - Log rules object is not valid." );
				}
			}
			else if (tagName.equals(kTagDatadeployRoot) || tagName.equals("dataDeploy")) {
				
				fIsDatadeployConfig = true;
				
				if ( tagName.equals( "dataDeploy" ) ) {
					
					if (fDataDeployCfg != null) {
						
						String[] parms = { InQuotes( "dataDeploy" ) };
						CfgError( "OdCfgE0002", parms );
						logBoth( "***ERROR - Already have a " + parms[0] + "." );
						return false;
					}
					fDataDeployCfg = new TDataDeployCfg( subElement, parameters, parent );
				    
					if ( ! fDataDeployCfg.isValid( ) ) {
						String[] parms = { "dataDeploy" };
						CfgWarning( "OdCfgW0030", parms );
						logBoth( "***WARNING - DataDeployCfg object is not valid." );
					}
				}
			}

			else if ( tagName.equals( "localNode" ) ) {
				
				if (getLocalNode() != null) {
					
					String[] parms = { InQuotes( "localNode" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a " + parms[0] + "." );
					return false;
				}
				fLocalNode = new TLocalNodeCfg( subElement, parameters, parent );
			}
			else if ( tagName.equals( "transportProperties" ) ) {
				// A repeated transportProperties element silently replaces the earlier one.
				fTransportPropertiesCfg = 
					new TTransportPropertiesCfg( subElement, parameters, parent );					
			}
			else if ( tagName.equals( "definition" ) ) {
				
				TDefinitionCfg def = new TDefinitionCfg( subElement, parameters, parent );
				// Invalid definitions are dropped without an error. A later definition with the
				// same name replaces the earlier one in the map.
				if ( def.isValid( ) ) {

					debug( "TRCV: VisitNode: Adding definition object "
							+ InQuotes(def.getName()) + " to hash." );
					fDefinitionSet.put(def.getName( ), def); 
				}
			}
			else if ( tagName.equals( "replicationFarmSet" ) ) {
				
				debug("TRCV: found ReplicationFarmSet");
				if (fReplicationFarmSet != null) {
					
					String[] parms = { InQuotes( "replicationFarmSet" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a " + parms[0] + "." );
					return false;
				}
				TReplicationFarmSetCfg farmSet = 
					new TReplicationFarmSetCfg( subElement, parameters, false, parent );
				
				// Only a valid farm set is stored. An invalid one records OdCfgE0012, and
				// traversal continues.
				if (farmSet != null && ! farmSet.isValid( )
					|| (!farmSet.isEmpty( ) && !farmSet.isValid( ) ) ) {
					
                    String[] parms = { "Deployment configuration", InQuotes("replicationFarmSet") };
                    CfgError( "OdCfgE0012", parms );
                    logBoth( "***ERROR -  - Deployment configuration object has no " + 
                    		parms[0] + " information (an empty set)." );
				}
				else {
					
					debug( "Saving replicationFarmSet" );
					fReplicationFarmSet = farmSet;
                }
			}
			else if ( tagName.equals( "deployment" ) ) {

				if (fDeployment != null) {
					
					String[] parms = { InQuotes( "deployment" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR -  - Already have a " + parms[0] + "." );
					return false;
				}

				debug( "Creating TDeploymentCfg object" );
				// The deployment receives the nodes configuration that is current at this point in
				// document order. A routeInfo element later in the file does not change what this
				// deployment saw.
				fDeployment = new TDeploymentCfg( subElement, parameters, parent, getNodesConfiguration() );
				
				if ( fDeployment == null || ! fDeployment.isValid( ) ) {
					
					debug( "TDeploymentCfg object is not valid!" );
					return false;
				}
				debug( "Done creating TDeploymentCfg object" );
			}
			else if ( tagName.equals( "routedDeployment" ) ) {
				
				if (fRoutedDeployment != null) {
					
					// A duplicate routedDeployment is reported under the name "deployment".
					String[] parms = { InQuotes( "deployment" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR -  - Already have a " + parms[0] + "." );
					return false;
				}
	
				debug( "Creating TDeploymentCfg object" );
				fRoutedDeployment = new TRoutedDeploymentCfg( subElement, parameters, parent, getNodesConfiguration() );
				
				if ( fRoutedDeployment == null || ! fRoutedDeployment.isValid( ) ) {
					
					debug( "TRoutedDeploymentCfg object is not valid!" );
					return false;
				}
				debug( "Done creating TRoutedDeploymentCfg object" );				
			}			
			else if ( tagName.equals( "routeInfo" ) ) {
				
				if (fRouteInfo != null) {
					
					String[] parms = { InQuotes( "routeInfo" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a " + parms[0] + "." );
					return false;
				}
				
				fRouteInfo = new TRouteInfoCfg( subElement, parameters, parent, getODHome( ) );
				
				if ( fRouteInfo == null || ! fRouteInfo.isValid( ) ) {
					
					return false;
				}
				
				if (fRouteInfo.getNodesFileName( ) != null) {
					
					// The nodes file path is ODHome + "/etc/" + the route info file name. For
					// example, "/opt/od" and "odnodes.xml" give "/opt/od/etc/odnodes.xml". This
					// replaces any nodes configuration passed to the constructor.
					String odnodes = getODHome( ) + "/" + "etc" + "/" + 
						fRouteInfo.getNodesFileName( );	
					setNodesConfiguration( new TNodesConfiguration( odnodes, getParameters() ));
				}
			}			
			else if ( tagName.equals( "remoteAction" ) ) {
	
				if (fRemoteActionCfg != null) {
					
					String[] parms = { InQuotes( "remoteAction" ) };
					CfgError( "OdCfgE0002", parms );
					logBoth( "***ERROR - Already have a " + parms[0] + "." );
					return false;
				}
				
				fRemoteActionCfg = new TRemoteActionCfg( subElement, parameters, parent);
				
				if ( ! fRemoteActionCfg.isValid( ) ) {
					
					return false;
				}	
			}
			
			else {
				
				// Unknown elements produce warning OdCfgW0010 and do not stop traversal.
				String[] parms = { InQuotes( tagName ) };
				CfgWarning( "OdCfgW0010", parms );
				logBoth( "***WARNING - Ignoring unrecognized element, " + parms[0] );
			}
			return true;
		}
	}
}
