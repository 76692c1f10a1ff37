/*
 * Builds a predicate from a "predicate" element: it checks the tag, requires an operator attribute
 * from a fixed set of seven codes, requires a value attribute, then walks the child elements with
 * an inner visitor that stores the key config in this object's field. Only when a key child was
 * found does the constructor end with SetValidity(true). TQueryOrCfg creates these objects for
 * each "predicate" child and keeps only the ones that report valid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
*
*  Filename:	TQueryPredicateCfg.java
*
*/


/**
 * This is the class that represents a
 * predicate XML element
 *
 */

public class TQueryPredicateCfg extends TDeployBaseCfg implements Serializable
{

	protected static final boolean kDEBUG = false;

	/**
	 * TQueryOrCfg compares child tags against this constant and quotes it in its error messages,
	 * so changing it changes what an "or" element accepts.
	 */
	protected static final String kTagRoot= "predicate";
	protected static final String kAttrOperator = "operator";
	protected static final String kAttrValue = "value";

	private String fOperator;
	private String fValue;

	/**
	 * Written by TQueryPredicateChildVisitor during the constructor's traversal; with several
	 * "key" children, each one overwrites the last, so the final key wins.
	 */
	protected TQueryKeyCfg fQueryKeyCfg;


	/***************************************************************************************/
	// Constructors
	/***************************************************************************************/

	/**
	 * Constructor used to create TQueryPredicateCfg from XML Element.
	 */
	public TQueryPredicateCfg(Element rootElement)
	{
		this(rootElement, null, null);
	}

	/**
	 * Constructor used to create TQueryPredicateCfg from XML Element.
	 */
	public TQueryPredicateCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, true, parent);
	}


	/**
	 * Constructor used to create TQueryPredicateCfg from XML Element.
	 */
	public TQueryPredicateCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
	{
		// False is passed so the base class skips its own element check; the tag is checked
		// against kTagRoot just below instead, whatever chkElement holds.
		super(rootElement, parameters, false, parent);
    	debug("constructor");

		String rootTag = rootElement.getTagName();
		String[] parms;

		if (!rootTag.equals(kTagRoot))
		{
			parms = new String[1];
			parms[0] = InQuotes(rootTag);
			CfgError("OdCfgE0008", parms);
			logBoth("05021", "***ERROR - Document element has invalid tag " + parms[0] + ".");
			// Each early return skips SetValidity(true), so this constructor never marks a
			// rejected predicate valid.
			return;
		}

   		// A missing attribute and an empty one are rejected the same way.
   		String operator = getAttribute(rootElement, kAttrOperator, parameters, false);
		if (operator == null || operator.length() == 0)
		{
			parms = new String[1];
			parms[0] = InQuotes(kAttrOperator);
			CfgError("OdCfgE0020", parms);
			logBoth("05019", "***ERROR - " + parms[0] + " attribute is missing or empty.");
			return;
		}

		fOperator = operator;
		// The match is exact and case-sensitive: "GT" passes, while "gt" or "Gt" gives error
		// OdCfgE0017.
		if (!fOperator.equals("GT") && !fOperator.equals("LT") &&
		    !fOperator.equals("GE") && !fOperator.equals("LE") &&
		    !fOperator.equals("EQ") && !fOperator.equals("CONTAIN") && !fOperator.equals("NOTEQ") )
		{
			parms = new String[2];
			parms[0] = InQuotes(kAttrOperator);
			parms[1] = InQuotes(kTagRoot);
			CfgError("OdCfgE0017", parms);
			logBoth("05015", "***ERROR - " + parms[0] + " attribute has invalid value in " + parms[1]);
			return;
		}

		String value = getAttribute(rootElement, kAttrValue, parameters, false);
		// Only a missing value is rejected here, so value="" is accepted, unlike an empty
		// operator.
		if (value == null)
		{
			parms = new String[1];
			parms[0] = InQuotes(kAttrValue);
			CfgError("OdCfgE0020", parms);
			logBoth("***ERROR - " + parms[0] + " attribute is missing or empty.");
			return;
		}

		fValue = value;

		// traverse child elements to build this config
		TNodeVisitor cv = new TQueryPredicateChildVisitor();
		// The visitor itself always returns true, so a false result here comes from
		// TraverseChildElements, not from an unknown child tag.
		if (TraverseChildElements(rootElement, cv, parent) == false)
		{
			SetValidity(false);
			return;
		}

		// check that we got a key element back successfully.
		if (fQueryKeyCfg == null)
		{
	    		// Reached when no "key" child was seen during traversal.
	    		parms = new String[2];
			parms[0] = kTagRoot.toString();
			parms[1] = InQuotes(TQueryKeyCfg.kTagRoot);
			CfgError("OdCfgE0012", parms);
			logBoth("05016", "***ERROR - No valid " + parms[1] + " objects found.");
			return;
		}
		SetValidity(true);
	}



	/***************************************************************************************/
	// Pubilc methods
	/***************************************************************************************/

	/**
	 * retreive the operator
	 *
	 * @return operator (GT | LT | GE | LE | EQ | CONTAIN | NOTEQ)
	 */
	public String getOperator()	   { return(fOperator); }

	/**
	 * value of predicate object
	 *
	 * @return predicate string value
	 */
	public String getValue()		{ return(fValue); }

	/**
	 * key of predicate
	 *
	 * @return TQueryKeyCfg object that is this predicates key
	 */
	public TQueryKeyCfg getTQueryKeyCfg()		{ return(fQueryKeyCfg); }



    /**
    * Convert this configuration section to a string.
	*/
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// output super class string
		buf.append(super.toString());

		// Fields still null after a rejected constructor are left out of the text.
		if (fOperator != null)	   { buf.append("operator="); buf.append(buildString(fOperator, "\n")); }
		if (fValue != null)		 { buf.append("value ="); buf.append("\n"); buf.append(buildString(fValue, "\n")); }
		if (fQueryKeyCfg != null)   { buf.append("key ="); buf.append("\n"); buf.append(buildString(fQueryKeyCfg, "\n")); }

		return(buf.toString());
	}


/*********************************************************************************************/
// Data Members and Vistior Methods
/*********************************************************************************************/

private void debug(String str)
{
if (kDEBUG == true)	System.out.println(str);
}


	private class TQueryPredicateChildVisitor implements TNodeVisitor
	{

		public TQueryPredicateChildVisitor() {}

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			// The cast assumes the traversal hands over only element nodes.
			Element element =  (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			String[] parms;

	    		debug("CV: Element = " + element.toString());
	    		debug("CV: tagName = " + tagName);

			if (tagName.equals(TQueryKeyCfg.kTagRoot))
			{
				debug("CV: Creating a key element.");
				// The key gets the same parameters and the parent passed to the outer constructor,
				// not this predicate.
				fQueryKeyCfg = new TQueryKeyCfg(element, parameters, parent);
			}
			else
			{
				// Unknown tags only produce a warning; returning true lets traversal go on to the
				// next child.
				parms = new String[1];
				parms[0] = InQuotes(tagName);
				CfgWarning("OdCfgW0010", parms);
				logBoth("***WARNING - Ignoring unrecognized element or element out of place {1} in section: " + parms[0]);
			}

			return(true);
		}

	}  // end of TQueryPredicateChildVisitor

}
