/*
 * Parses a logFiles element into a vector of path configurations. After the base constructor runs,
 * the name must be present; then each child element is passed to an inner visitor, which builds a
 * TPathCfg for every "path" child and adds the valid ones to the shared fPathSet. Any other tag
 * only logs a warning. The object ends up valid only when at least one valid path was collected.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TLogFilesCfg extends TDeployBaseCfg implements Serializable
{

	protected final static boolean kDEBUG = false;

	/** The XML element tag associated with this class */
	protected static final String kTagRoot = "logFiles";

	/** Vector of the Paths to the log files - the values are TPathCfg elements */
	protected Vector fPathSet;

	/**
	 * Visitor object for handling and verifying the children of the
	 * <logFiles> element.
	 */
	private class TLogFilesChildVisitor implements TNodeVisitor
	{
		public TLogFilesChildVisitor()
		{
		}

		/**
		 * Returns true for every child, so neither an unknown tag nor an invalid path stops the
		 * traversal; invalid paths are simply dropped.
		 */
		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			Element element = (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			if (tagName.equals("path"))
			{
				TPathCfg path = new TPathCfg(element, parameters, parent);
				if (!path.isValid())
				{
					path = null;
				} else {
					// fPathSet must be created before TraverseChildElements runs, since this
					// visitor adds to it.
					fPathSet.addElement(path);
				}
				return true;
			}
			String[] parms = {InQuotes(tagName)};
			CfgWarning("OdCfgW0010", parms);
			logBoth("***WARNING - Ignoring unrecognized element "+parms[0]);
			return true;
		}
	}


	public TLogFilesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		super(rootElement, parameters, false, parent);
    	// Returning here leaves fPathSet null, so getPathSet returns null.
    	if (getName() == null) {
    		String[] parms = new String[1];
    		parms[0] = InQuotes("name");
    		CfgError("OdCfgE0016", parms);
    		logBoth("***ERROR - "+parms[0]+" attribute is required.\n");		
			return;
    	}
		fPathSet = new Vector(10,10);

		if (!TraverseChildElements(rootElement, new TLogFilesChildVisitor(), parent))
		{
			fPathSet = null;
			SetValidity(false);
			return;
		}

		// For example, a logFiles element whose only children are invalid paths ends with a null
		// set and is marked invalid.
		if (fPathSet.isEmpty())
		{
			if (fPathSet != null)
			{
				fPathSet = null;
			}
			SetValidity(false);
			return;
		}
		SetValidity(true);
	}

	public Vector getPathSet()
	{
		return fPathSet;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("logFiles :\n");
		buf.append(super.toString());

		buf.append("path set=");
		if (fPathSet != null)
		{
			buf.append("\n" + TSetFormatter.setToString(fPathSet));
		} else {
			buf.append("<null>".toString());
		}

		return buf.toString();
	}
}
