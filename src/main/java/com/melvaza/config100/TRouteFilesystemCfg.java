/*
 * Reads a routeFilesystem element and writes it back as text or XML. The element names a route
 * definition by its src value and gives a params type. The constructor checks the tag, requires
 * the useDefinitionSrc attribute, then passes each child to the inner visitor. The visitor accepts
 * only params elements that have a type attribute, and stores that type. Validity stays false
 * until the traversal succeeds, and the visitor also clears and restores it for each child.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class handles configuration options for the <routeFilesystem> element.
 *  
 */
public class TRouteFilesystemCfg extends TRouteObjectCfg implements Serializable
{
	//	----------------------------------------------------------
	//	Constants
	//	----------------------------------------------------------

	protected static final boolean	kDEBUG		= false;

	protected static final String	kTagRoot		= "routeFilesystem";

	protected static final String	kTagParams	= "params";

	protected static final String	kAttrUseDefinitionSrc = "useDefinitionSrc";

	//	----------------------------------------------------------
	//	Private Members
	//	----------------------------------------------------------

	private String fUseDefinitionSrc;

	//	----------------------------------------------------------
	//	Constructor
	//	----------------------------------------------------------

	public TRouteFilesystemCfg(Element element, Dictionary parameters, TBaseCfg parent)
	{
		super(element, parameters, false, parent);

		String tagName = element.getTagName();
		debug("constructor: tagName = " + tagName);

		// Start invalid so that each early return below leaves the object invalid.
		SetValidity(false);
		if (!tagName.equals(kTagRoot))
		{
			String[] parms =
			{ InQuotes(tagName), InQuotes(kTagRoot) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1] + " element.");
			return;
		}

		//	Get the <routeDefinition> src value.
		String src = getAttribute(element, kAttrUseDefinitionSrc, parameters, false);
		// A missing or empty useDefinitionSrc stops construction with an error before any child is
		// visited.
		if ((src != null) && (src != ""))
		{
			debug("useDefinitionSrc: " + src);
			setDefinitionSrc(src);
		}
		else
		{
			String[] parms =
			{ InQuotes(kAttrUseDefinitionSrc), InQuotes(kTagRoot) };
			CfgError("OdCfgE0017", parms);
			logBoth("***ERROR - " + parms[0] + " attribute required within " + parms[1] + " element.");
			return;
		}

		//	Recurse all child elements to the routeFilesystem element.
		if (!TraverseChildElements(element, new TRootChildVisitor(), parent))
		{
			SetValidity(false);
			return;
		}
		// Validity is set true again here because the visitor toggles it per child; with no
		// children the visitor never runs, and this line alone makes the object valid.
		SetValidity(true);
		return;
	}

	//	----------------------------------------------------------
	//	Output Utilities - User
	//	----------------------------------------------------------

	public String toString(String prefix)
	{
		debug("toString(" + prefix + ")");
		StringBuffer buf = new StringBuffer();

		if (!isValid())
		{
			buf.append(prefix);
			buf.append("        (invalid routeFilesystem configuration)");
		}
		else
		{
			buf.append(prefix);
			buf.append("\tuseDefinitionSrc: " + getDefinitionSrc() + "\n");
			buf.append(prefix);
			// getType holds whatever the last params child set; without a params child, this class
			// never sets it.
			buf.append("\tparams:type: " + getType() + "\n");
			buf.append(prefix);
			// getData comes from the parent class; nothing in this class fills it.
			buf.append(getData().toString());
			buf.append(prefix);
		}

		return buf.toString();
	}

	public String toString()
	{
		return toString("");
	}

	//	----------------------------------------------------------
	//	Output Utilities - Management
	//	----------------------------------------------------------

	public String getXML()
	{
		debug("getXML");
		StringBuffer buf = new StringBuffer();

		buf.append("    <" + kTagRoot);
		buf.append(" " + kAttrUseDefinitionSrc + "=" + InQuotes(getDefinitionSrc()));
		buf.append(">\n");

		// Only the src and the type are written back; the data printed by toString is left out of
		// the XML, and validity is not checked.
		buf.append("      <" + kTagParams + " type=" + InQuotes(getType()) + "/>\n");

		buf.append("    </" + kTagRoot + ">\n");
		return buf.toString();
	}

	//	----------------------------------------------------------
	//	Child Visitor
	//	----------------------------------------------------------

	private class TRootChildVisitor implements TNodeVisitor
	{

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();

			debug("CV:VisitNode: tagName = " + tagName);
			// Each child clears validity on entry, so one rejected child leaves the object invalid
			// even if earlier children succeeded.
			SetValidity(false);

			// A non-params child is rejected silently: no error is logged before returning false.
			if (!tagName.equals(kTagParams))
				return false;

			String type = getAttribute(element, "type", parameters, false);
			// The type attribute is required; when several params children appear, each valid one
			// overwrites the type set by the one before it.
			if ((type != null) && (type != ""))
			{
				debug("CV:VisitNode: type = " + type);
				setType(type);
			}
			else
			{
				String[] parms =
				{ InQuotes("type"), InQuotes(kTagRoot) };
				CfgError("OdCfgE0017", parms);
				logBoth("***ERROR - " + parms[0] + " attribute required within " + parms[1] + " element.");
				return false;
			}

			SetValidity(true);
			return true;
		}
	} // class TRootChildVisitor

	/**
	 * Output debugging information.
	 *  
	 */
	private void debug(String message)
	{
		// Logging happens only when kDEBUG is true, and it is false in this class.
		if (kDEBUG)
			logBoth("debug: " + message);
	}
}
