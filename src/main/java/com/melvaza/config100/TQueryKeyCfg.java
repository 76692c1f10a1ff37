package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
*
*  Filename:	TQueryKeyCfg.java
*
*/


/**
 * This is the class that represents a 
 * key XML element
 * 
 */

public class TQueryKeyCfg extends TDeployBaseCfg implements Serializable
{

	/**
	 * TQueryKeyCfg represents a key element. It has a required name attribute and optional
	 * textType, numericType and dateType children.
	 */
	protected static final boolean kDEBUG = false;

	public static final String kTagRoot= "key";
	protected static final String kAttrName = "name";

	private String fName;
	protected TQueryTextTypeCfg		fTextTypeCfg;
	protected TQueryNumericTypeCfg	fNumericTypeCfg;
	protected TQueryDateTypeCfg		fDateTypeCfg;




	/***************************************************************************************/
	// Constructors
	/***************************************************************************************/

	/**
	 * Constructor used to create TQueryKeyCfg from XML Element.
	 */
	public TQueryKeyCfg(Element rootElement)
	{
		this(rootElement, null, null);
	}

	/**
	 * Constructor used to create TQueryKeyCfg from XML Element.
	 */
	public TQueryKeyCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, true, parent);
	}


	/**
	 * Constructor used to create TQueryKeyCfg from XML Element.
	 */
	public TQueryKeyCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
	{
		// The base always gets false here. The tag check below runs whatever chkElement is, so
		// chkElement has no effect in this class.
		super(rootElement, parameters, false, parent);
    	debug("constructor");

		String rootTag = rootElement.getTagName();
		String[] parms;

		// On a wrong tag or a missing name the constructor returns before SetValidity, so fName
		// and the type fields stay null.
		if (!rootTag.equals(kTagRoot))
		{
			parms = new String[1];
			parms[0] = InQuotes(rootTag);
			CfgError("OdCfgE0008", parms);
			logBoth("05021", "***ERROR - Document element has invalid tag " + parms[0] + ".");
			return;
		}

   		String name = getAttribute(rootElement, kAttrName, parameters, false); 
		// An empty name is rejected the same way as a missing one.
		if (name == null || name.length() == 0)
		{
			parms = new String[1];
			parms[0] = InQuotes(kAttrName);
			CfgError("OdCfgE0020", parms);
			logBoth("05019", "***ERROR - " + parms[0] + " attribute is missing or empty.");
			return;
		}
		fName = name;		

		// traverse child elements to build this config 
		TNodeVisitor cv = new TQueryKeyChildVisitor();
		// Validity becomes true only after all children are visited. The visitor always returns
		// true, so unknown children do not stop the traversal.
		if (TraverseChildElements(rootElement, cv, parent) == false)
		{
			SetValidity(false);
			return;
		}
		SetValidity(true);
	}



	/***************************************************************************************/
	// Pubilc methods
	/***************************************************************************************/

	/**
	 * return name of this key
	 *
	 * @return name of this key
	 */
	public String getName() { return(fName); }


	/**
	 * Is key of text type
	 *
	 * @return true if key type is text
	 */
	public boolean isTextType()		   { if (fTextTypeCfg != null)    { return(true); } else { return(false); }}

	/**
	 * Is key of type numberic
	 *
	 * @return true if key type is numberic
	 */
	public boolean isNumericType()		{ if (fNumericTypeCfg != null) { return(true); } else { return(false); }}

	/**
	 * Is key of date type
	 *
	 * @return true if key type is date
	 */
	public boolean isDateType()		 { if (fDateTypeCfg != null) { return(true); } else { return(false); }}



    /**
    * Convert this configuration section to a string.
	*/
	public String toString()
	{
		StringBuffer buf = new StringBuffer(); 

		// output super class string
		buf.append(super.toString());

		// Each type section is printed only when that type element was present.
		if (fName != null)		   { buf.append("name="); buf.append(buildString(fName, "\n")); }
		if (fTextTypeCfg != null)  		{ buf.append("text type ="); buf.append("\n"); buf.append(buildString(fTextTypeCfg, "\n")); }
		if (fNumericTypeCfg != null)   	{ buf.append("numeric type ="); buf.append("\n"); buf.append(buildString(fNumericTypeCfg, "\n")); }
		if (fDateTypeCfg != null)		{ buf.append("date type ="); buf.append("\n"); buf.append(buildString(fDateTypeCfg, "\n")); }

		return(buf.toString()); 
	}


/*********************************************************************************************/
// Data Members and Vistior Methods
/*********************************************************************************************/


	private void debug(String str)
	{
		if (kDEBUG == true) System.out.println(str);
	}


	/**
	 * Each type holds at most one config, and a repeated type element replaces the earlier one. A
	 * key may carry more than one type at once, so more than one is*Type method can return true.
	 */
	private class TQueryKeyChildVisitor implements TNodeVisitor 
	{

		public TQueryKeyChildVisitor() {}
		
		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			// Every visited node is assumed to be an Element, since any other node type would
			// throw ClassCastException.
			Element element =  (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			String[] parms;
 
			debug("CV: Element = " + element.toString());
			debug("CV: tagName = " + tagName);

			if (tagName.equals(TQueryTextTypeCfg.kTagRoot))
			{
            		debug("CV: Creating a textType element.");
				// Child type configs are stored whether or not they report themselves valid.
				fTextTypeCfg = new TQueryTextTypeCfg(element, parameters, parent);
			}
			else if (tagName.equals(TQueryNumericTypeCfg.kTagRoot))
			{
            		debug("CV: Creating a NumericType element.");
				fNumericTypeCfg = new TQueryNumericTypeCfg(element, parameters, parent);
			}
			else if (tagName.equals("dateType"))
			{
            		debug("CV: Creating a DateType element.");
				fDateTypeCfg = new TQueryDateTypeCfg(element, parameters, parent);
			}

			else
			{
				parms = new String[1];
				parms[0] = InQuotes(tagName);
				CfgWarning("OdCfgW0010", parms);
				logBoth("05017", "***WARNING - Ignoring unrecognized element or element out of place {1} in section: " + parms[0]);
			}
			return(true);
		}

	}  // End of TQueryKeyChildVisitor
}
