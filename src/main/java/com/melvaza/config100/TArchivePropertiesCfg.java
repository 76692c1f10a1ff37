package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * TArchivePropertiesCfg provides reading and verification of the
 * <tt>archiveProperties</tt> element in the configuration file
 * 
 */
public class TArchivePropertiesCfg extends TBaseCfg implements Serializable {
	static protected final String kTagRoot = "archiveProperties";

	static protected final String kElementArchiveDB = "archivalDB";

	static protected final String kAttrWorkflowCfgPath = "workflowCfgPath";
	static protected final String kAttrEnabled = "enabled";
	static protected final String kAttrHost = "repositoryHost";
	static protected final String kAttrKeepWFParamFile = "keepWFParamFile";

	/**
	 * Defaults apply when an attribute is missing. Both flags are off unless they are set
	 * explicitly.
	 */
	private boolean fEnabled = false;
	private String fRepositoryHost = "localhost";
	private String fWorkflowCfgPath = "archival/configurable_archival.wft";
	private boolean fKeepWFParamFile = false;
	private TArchivalDBCfg fArchivalDBCfg = null;

	/**
	 * 
	 * Constructor to create an <tt>archiveProperties</tt> object
	 * 
	 * @param rootElement
	 *                root of document object model representation of the
	 *                <tt>archiveProperties</tt> element
	 * @param parameters
	 *                list of supplied parameter substitutions for this element
	 *  
	 */
	public TArchivePropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
		// The tag is not checked, and the object is valid whatever the attribute values are.
		super(rootElement, parameters, false, parent);
		SetValidity(true);

		// 101 is the "true" result of getBooleanAttribFromString
		fEnabled = getBooleanAttribFromString(getAttribute(rootElement, kAttrEnabled, parameters, false)) == 101;
		String attrib = getAttribute(rootElement, kAttrHost, parameters, false);
		// Only a missing attribute falls back to the default. An empty value is kept as given.
		fRepositoryHost = (attrib != null) ? attrib : fRepositoryHost;
		attrib = getAttribute(rootElement, kAttrWorkflowCfgPath, parameters, false);
		fWorkflowCfgPath = (attrib != null) ? attrib : fWorkflowCfgPath;
		// Same rule as enabled: any result other than 101 leaves the flag false.
		fKeepWFParamFile = getBooleanAttribFromString(getAttribute(rootElement, kAttrKeepWFParamFile, parameters, false)) == 101;

		// only the first archivalDB element is used
		NodeList nodes = rootElement.getElementsByTagName(kElementArchiveDB);
		if ((nodes != null) && (nodes.getLength() > 0)) {
			Element arDBElement = (Element) nodes.item(0);
			// Descendants are searched, so this may be a nested element. Only the element is
			// passed, so parameters and parent are not forwarded.
			fArchivalDBCfg = new TArchivalDBCfg(arDBElement);
		}
	} // TArchivePropertiesCfg

	
	/**
	 * 
	 * Constructor to create an <tt>archiveProperties</tt> object
	 * 
	 * @param rootElement
	 *                root of document object model representation of the
	 *                <tt>archiveProperties</tt> element
	 *  
	 */
	public TArchivePropertiesCfg(Element rootElement) {
		this(rootElement, null, null);
	} // TArchivePropertiesCfg

	
	/**
	 * 
	 * Get this archive properties object.
	 * 
	 * @return TArchivePropertiesCfg this object
	 */
	public TArchivePropertiesCfg getArchiveProperties() {
		// Returns this object itself, not a copy.
		return this;
	} // getArchiveProperties

	
	/**
	 * 
	 * Get the configurable workflow (".wft") file path
	 * 
	 * @return String workflow file path
	 * @see #fWorkflowCfgPath
	 */
	public String getWorkflowCfgPath() {
		return fWorkflowCfgPath;
	} // getWorkflowCfgPath

	
	/**
	 * 
	 * Get whether archiving should be enabled.
	 * 
	 * @return boolean archiving enabled
	 * @see #fEnabled
	 */
	public boolean getEnabled() {
		return fEnabled;
	} // getEnabled

	
	/**
	 * 
	 * Get the repository host.
	 * 
	 * @return String repository host
	 * @see #fRepositoryHost
	 */
	public String getRepositoryHost() {
		return fRepositoryHost;
	} // getRepositoryHost

	
	/**
	 * 
	 * Get whether the internal archival workflow parameters file should be
	 * kept.
	 * 
	 * @return boolean keep archiving workflow param file
	 * @see #fKeepWFParamFile
	 */
	public boolean getKeepWFParamFile() {
		return fKeepWFParamFile;
	} // getKeepWFParamFile

	
	/**
	 * 
	 * Returns the <tt>archivalDB</tt> configuration
	 * 
	 * @return TArchivalDBCfg
	 */
	public TArchivalDBCfg getArchivalDB() {
		// Null when no archivalDB element was present.
		return fArchivalDBCfg;
	}

	
	/**
	 * 
	 * Build a string representation of this object.
	 * 
	 * @return String string representation of this object
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(kTagRoot + " :\n");
		buf.append(super.toString());

		buf.append(kAttrEnabled);
		buf.append('=');
		// Booleans are written as "yes" or "no", not true or false.
		buf.append(buildString(getEnabled() ? "yes" : "no", "\n"));

		buf.append(kAttrWorkflowCfgPath);
		buf.append('=');
		buf.append(buildString(getWorkflowCfgPath(), "\n"));

		buf.append(kAttrHost);
		buf.append('=');
		buf.append(buildString(getRepositoryHost(), "\n"));

		buf.append(kAttrKeepWFParamFile);
		buf.append('=');
		buf.append(buildString(getKeepWFParamFile() ? "yes" : "no", "\n"));

		buf.append(kElementArchiveDB);
		buf.append('=');
		buf.append(buildString(getArchivalDB(), "\n"));

		return (buf.toString());
	} // toString()
} // TArchivePropertiesCfg class
