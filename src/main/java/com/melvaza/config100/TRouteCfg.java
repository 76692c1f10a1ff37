/*
 * Reads a routeNode element into an ordered list of pattern-to-node routes and writes that list
 * back out as text or XML. The constructor marks the object valid, then walks each child element
 * through the inner visitor. The visitor accepts only route children that carry both a pattern and
 * a useNode attribute, and stores each pair through addRoute. A rejected child makes the traversal
 * fail, after which the constructor marks the configuration invalid. toString and getXML both read
 * the stored list in key order, which is the order in which routes were added.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class handles configuration options for the <routeNode> element.
 *  
 */
public class TRouteCfg extends TDeployBaseCfg implements Serializable
{
	//	----------------------------------------------------------
	//	Constants
	//	----------------------------------------------------------

	protected static final boolean	kDEBUG			= false;

	/**
	 * Tag name used only in error messages; the constructor never checks the element's own tag
	 * against it.
	 */
	protected static final String	kTagRoot		= "routeNode";

	protected static final String	kTagRoute		= "route";

	protected static final String	kAttrPattern	= "pattern";

	protected static final String	kAttrUseNode	= "useNode";

	//	----------------------------------------------------------
	//	Members
	//	----------------------------------------------------------

	protected static int			kRouteCount		= 0;

	/**
	 * Maps an Integer sequence number to a two-item array holding the pattern and then the useNode
	 * value; null until the first route is added.
	 */
	protected TreeMap				fRouteList		= null;

	//	----------------------------------------------------------
	//	Constructor
	//	----------------------------------------------------------

	public TRouteCfg(Element element, Dictionary parameters, TBaseCfg parent)
	{
		super(element, parameters, false, parent);

		debug("constructor: tagName = " + element.getTagName());

		// Validity starts true, so a routeNode with no child elements counts as a valid, empty
		// route list; only a failed child visit clears it.
		SetValidity(true);

		//	Recurse all child elements to the routeNode element.
		if (!TraverseChildElements(element, new TRootChildVisitor(), parent))
		{
			SetValidity(false);
			return;
		}
	}

	//	----------------------------------------------------------
	//	Accessors
	//	----------------------------------------------------------
	public TreeMap getRouteList()
	{
		return fRouteList;
	}

	//	----------------------------------------------------------
	//	Conversion Utilities
	//	----------------------------------------------------------

	public void addRoute(String pat, String ref)
	{
		debug("addRoute(" + pat + ", " + ref + ")");
		// The map is created lazily, so a routeNode with no route children leaves getRouteList
		// returning null rather than an empty map.
		if (fRouteList == null)
			fRouteList = new TreeMap();
		String[] val =
		{ pat, ref };
		// The key comes from a static counter shared by every instance, so keys keep rising across
		// all route lists. For example, if one TRouteCfg adds two routes under keys 0 and 1, the
		// next instance's first route gets key 2. TreeMap sorts by key, so iteration still follows
		// insertion order.
		fRouteList.put(new Integer(kRouteCount), val);
		kRouteCount++;
	}

	//	----------------------------------------------------------
	//	Output Utilities - User
	//	----------------------------------------------------------

	public String toString()
	{
		debug("toString()");
		StringBuffer buf = new StringBuffer();

		// An invalid configuration prints only a placeholder line, even though routes read before
		// the failing child remain stored.
		if (!isValid())
		{
			buf.append("        (invalid routeNode configuration)");
		}
		else
		{
			TreeMap hm = getRouteList();
			if ((hm != null) && (!hm.isEmpty()))
			{
				Iterator i = hm.values().iterator();
				while (i.hasNext())
				{
					String[] keyVal = (String[]) i.next();
					buf.append("\t" + keyVal[0] + " => " + keyVal[1] + "\n");
				}
			}
		}
		return buf.toString();
	}

	//	----------------------------------------------------------
	//	Output Utilities - Management
	//	----------------------------------------------------------

	public String getXML()
	{
		debug("getXML");
		StringBuffer buf = new StringBuffer();
		TreeMap hm = getRouteList();
		// Unlike toString, no validity check is made here, so routes stored before a failing child
		// are still written.
		if ((hm != null) && (!hm.isEmpty()))
		{
			//	Each entry holds a { pattern, useNode } pair.
			Iterator i = hm.values().iterator();
			while (i.hasNext())
			{
				String[] keyVal = (String[]) i.next();
				buf.append("        <route pattern=" + InQuotes(keyVal[0]) + " useNode=" + InQuotes(keyVal[1]) + "/>\n");
			}
		}
		return buf.toString();
	}

	//	----------------------------------------------------------
	//	Child Visitor
	//	----------------------------------------------------------

	private class TRootChildVisitor implements TNodeVisitor
	{

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			// Each visited node is cast to Element, so the traversal must hand this visitor
			// element nodes only.
			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();

			debug("TRCV:VisitNode: tagName = " + tagName);

			//	Can we accept this tag?
			if (tagName.equals(kTagRoute))
			{
				//	Get the pattern attribute for this child node.
				String pattern = getAttribute(element, kAttrPattern, parameters, false);
				debug("TRCV:VisitNode: pattern = " + pattern);

				//	Get the useNode attribute for this child node.
				String refname = getAttribute(element, kAttrUseNode, parameters, false);
				debug("TRCV:VisitNode: refname = " + refname);

				//	Go ahead and add this route to the list.
				if ((pattern != null) && (pattern != ""))
				{
					if ((refname != null) && (refname != ""))
					{
						addRoute(pattern, refname);
						return true;
					}
					else
						refname = null;

					// Reached only when pattern is present but useNode is absent or empty; the
					// message names the routeNode element, not the route child.
					String[] parms =
					{ InQuotes(kAttrUseNode), InQuotes(kTagRoot) };
					CfgError("OdCfgE0017", parms);
					logBoth("***ERROR - " + parms[0] + " attribute required in " + parms[1] + " element.");
					SetValidity(false);
					return false;
				}
				else
					pattern = null;

				String[] parms =
				{ InQuotes(kAttrPattern), InQuotes(kTagRoot) };
				CfgError("OdCfgE0017", parms);
				logBoth("***ERROR - " + parms[0] + " attribute required in " + parms[1] + " element.");
				SetValidity(false);
				return false;
			}
			else
			{
				// Any tag other than route is rejected by returning false; unlike the attribute
				// errors, this branch does not clear validity itself.
				String[] parms =
				{ InQuotes(tagName), InQuotes(kTagRoot) };
				CfgError("OdCfgE0004", parms);
				logBoth("***ERROR - Attempt to create " + parms[0] + " from a " + parms[1]);
				return false;
			}
		}
	} // class TRootChildVisitor

	/**
	 * Output debugging information.
	 *  
	 */
	private void debug(String message)
	{
		// kDEBUG is a compile-time false constant, so this method logs nothing unless the constant
		// is changed.
		if (kDEBUG)
			logBoth("debug: " + message);
	}
}
