package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
* Configuration for a log, specifying its name, path and append mode.
*
*/
public class TLogCfg extends TBaseCfg implements Serializable
{
	/** The XML element tag associated with this class */
	protected static final String kTagRoot = "log";

	/** The XML attribute 'name' for this class */
	protected static final String kAttrName = "name";

	/** The XML attribute 'path' for this class */
	protected static final String kAttrLogPath = "path";

	/** The XML attribute 'append' for this class */
	protected static final String kAttrAppend = "append";

	private String fName;
	private String fLogPath;
	private boolean fAppend;

	/**
	* Primary constructor - reads the name, path and append attributes.
	*/
	public TLogCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		// No tag check is made here, and the validity set just after does not depend on the
		// attributes.
		super(rootElement, parameters, false, parent);
		// Marked valid before reading attributes, so a missing name or path leaves that field null
		// without invalidating the log.
		SetValidity(true);
		fName = getAttribute(rootElement, kAttrName, parameters, false);
		fLogPath = getAttribute(rootElement, kAttrLogPath, parameters, false);
		// Append is true only when the helper returns 101. Every other result means false.
		fAppend = getBooleanAttribFromString(getAttribute(rootElement, kAttrAppend, parameters, false)) == 101;
	}

	public TLogCfg(Element rootElement)
	{
		this(rootElement, null, null);
	}


	public String getName() {
		return fName;
	}
	public String getLogPath() {
		return fLogPath;
	}
	public boolean getAppend() {
		return fAppend;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("log :\n");
		buf.append(super.toString());
		buf.append("name="+buildString(getName(), "\n"));
		buf.append("path="+buildString(getLogPath(), "\n"));
		// Printed as yes or no rather than as a boolean literal.
		buf.append("append="+buildString(getAppend()?"yes":"no", "\n"));
		return buf.toString();
	}

}
