package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * TArchivalDBCfg provides reading and verification of the <tt>archivalDB</tt>
 * element in the configuration file
 * 
 */
public class TArchivalDBCfg extends TBaseCfg
	implements Serializable 
{
	static protected final String kTagRoot = "archivalDB";
	static protected final String kLog = "log";
	static protected final String kDatabase = "database";

	private Vector fLogCfg;
	private Vector fDatabaseCfg;

	/**
	 * 
	 * Constructor to create an <tt>archivalDB</tt> object
	 * 
	 * @param rootElement
	 *                root of document object model representation of the
	 *                <tt>archivalDB</tt> element
	 * @param parameters
	 *                list of supplied parameter substitutions for this element
	 *  
	 */
	public TArchivalDBCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
		// The tag is not checked. The object is marked valid up front and stays valid even if no
		// log or database entry is accepted.
		super(rootElement, parameters, false, parent);
		SetValidity(true);

		// getElementsByTagName searches all descendants, not only direct children, and returns
		// them in document order.
		NodeList nodes = rootElement.getElementsByTagName(kLog);
		// With no matches the list is still created empty, so the count is 0 and the enumeration
		// is empty rather than null.
		if (nodes != null) {
			fLogCfg = new Vector();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element logElement = (Element) nodes.item(i);
				// Only the element is passed here; this object's parameters and parent are not.
				TLogCfg logCfg = new TLogCfg(logElement);
				// Invalid log entries are dropped without a message.
				if (logCfg.isValid())
					fLogCfg.add(logCfg);
			}
		}

		nodes = rootElement.getElementsByTagName(kDatabase);
		if (nodes != null) {
			fDatabaseCfg = new Vector();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element dbElement = (Element) nodes.item(i);
				// Only the element is passed, and invalid database entries are dropped without a
				// message.
				TDatabaseCfg dbCfg = new TDatabaseCfg(dbElement);
				if (dbCfg.isValid())
					fDatabaseCfg.add(dbCfg);
			}
		}

	} // TArchivalDBCfg

	
	/**
	 * 
	 * Constructor to create an <tt>archivalDB</tt> object
	 * 
	 * @param rootElement
	 *                root of document object model representation of the
	 *                <tt>archivalDB</tt> element
	 *  
	 */
	public TArchivalDBCfg(Element rootElement) {
		this(rootElement, null, null);
	} // TArchivalDBCfg

	
	/**
	 * 
	 * Accesses the number of log files specified.
	 * 
	 * @return int num log files
	 * @see #fLogCfg
	 */
	public int getNumLogs() {
		return fLogCfg == null ? 0 : fLogCfg.size();
	} // getNumLogs

	
	/**
	 * 
	 * Get an enumeration of the log files collection
	 * 
	 * @return Enumeration collection of deploy log configuration objects
	 */
	public Enumeration getLogs() {
		// Returns null only when no list was built.
		return fLogCfg == null ? null : fLogCfg.elements();
	} // getLogs

	
	/**
	 * 
	 * Accesses the number of database connections specified.
	 * 
	 * @return int num database
	 * @see #fDatabaseCfg
	 */
	public int getNumDatabases() {
		return fDatabaseCfg == null ? 0 : fDatabaseCfg.size();
	} // getNumDatabases
	

	/**
	 * 
	 * Enumerate the collection of databases
	 * 
	 * @return Enumeration collection of database configuration objects
	 */
	public Enumeration getDatabases() {
		return fDatabaseCfg == null ? null : fDatabaseCfg.elements();
	} // getDatabases

	
	/**
	 * 
	 * Create a string represntation of this object
	 * 
	 * @return String String representation of this object
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(kTagRoot + " :\n");
		buf.append(super.toString());

		buf.append(kLog);
		buf.append('=');
		buf.append(buildString(getLogs(), "\n"));

		buf.append(kDatabase);
		buf.append('=');
		buf.append(buildString(getDatabases(), "\n"));

		return (buf.toString());

	} // toString()

} // TArchivalDBCfg class
