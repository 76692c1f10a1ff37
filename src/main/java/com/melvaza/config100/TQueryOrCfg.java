package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
*
*  Filename:	TQueryOrCfg.java
*
*/


/**
 * This is the class that represents an
 * or XML element
 *
 */

public class TQueryOrCfg extends TDeployBaseCfg implements Serializable
{

	protected static final boolean kDEBUG = false;

	protected static final String kTagRoot = "or";

	/**
	 * This holds only predicates that reported themselves valid, in document order.
	 */
	protected Vector fPredicateVector;


	/***************************************************************************************/
	// Constructors
	/***************************************************************************************/

	/**
	 * Constructor used to create TQueryOrCfg from XML Element.
	 */
	public TQueryOrCfg(Element rootElement)
	{
		this(rootElement, null, null);
	}

	/**
	 * Constructor used to create TQueryOrCfg from XML Element.
	 */
	public TQueryOrCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this(rootElement, parameters, true, parent);
	}


	/**
	 * Constructor used to create TQueryOrCfg from XML Element.
	 */
	public TQueryOrCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
	{
		// The base always gets false, and the tag check below ignores chkElement.
		super(rootElement, parameters, false, parent);
    	    	debug("constructor");
		// The vector starts with room for 10 predicates and grows by 10, so adding the 11th raises
		// its capacity to 20.
		fPredicateVector = new Vector(10, 10);
		String rootTag = rootElement.getTagName();
		String[] parms;

		if (!rootTag.equals(kTagRoot))
		{
			parms = new String[1];
			parms[0] = InQuotes(rootTag);
			CfgError("OdCfgE0008", parms);
			logBoth("05021", "***ERROR - Document element has invalid tag " + parms[0] + ".");
			return;
		}

		// traverse child elements to build this config
		TNodeVisitor cv = new TQueryOrChildVisitor();
		if (TraverseChildElements(rootElement, cv, parent) == false)
		{
			SetValidity(false);
			return;
		}

		// check that at least one predicate was built successfully.
		if (fPredicateVector.isEmpty() == true)
		{
			parms = new String[2];
			parms[0] = kTagRoot.toString();
			parms[1] = InQuotes(TQueryPredicateCfg.kTagRoot);
			CfgError("OdCfgE0012", parms);
			logBoth("***ERROR - No valid " + parms[1] + " objects found.");
			return;
		}
		SetValidity(true);
	}



	/***************************************************************************************/
	// Pubilc methods
	/***************************************************************************************/


	/**
	 * Return set of predicates
	 *
	 * @return vector of TQueryPredicateCfg objects
	 */
	public Vector getPredicateSet()   { return(fPredicateVector); }


    	/**
    	* Convert this configuration section to a string.
	*/
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		// output super class string
		buf.append(super.toString());

	       	buf.append("\n" + "predicate vector          =" + "\n");
		buf.append(TSetFormatter.setToString(fPredicateVector));

		return(buf.toString());
	}


/*********************************************************************************************/
// Data Members and Vistior Methods
/*********************************************************************************************/

private void debug(String str)
{
if (kDEBUG == true)	System.out.println(str);
}


	private class TQueryOrChildVisitor implements TNodeVisitor
	{

		public TQueryOrChildVisitor() {}

		public boolean VisitNode(Node node, TBaseCfg parent)
		{
			TQueryPredicateCfg predicatePtr = null;
			Element element =  (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			String[] parms;

	    		debug("CV: Element = " + element.toString());
	    		debug("CV: tagName = " + tagName);

			// parse child elements
			if (tagName.equals(TQueryPredicateCfg.kTagRoot))
			{
	    			debug("CV: Creating a predicate element.");
				predicatePtr = new TQueryPredicateCfg(element, parameters, parent);
				// An invalid predicate is dropped with a warning instead of failing the whole or
				// element.
				if ((predicatePtr != null) && (predicatePtr.isValid() == true))
				{
	    				debug("CV: Adding a predicate element to fPredicateVector.");
					fPredicateVector.addElement(predicatePtr);
				}
				else
				{
					parms = new String[1];
					parms[0] = TQueryPredicateCfg.kTagRoot;
					CfgWarning("OdCfgW0020", parms);
					logBoth("***WARNING - Inavalid " + parms[0] + " object returned to " + kTagRoot.toString());
				}
	    			debug("CV: Returned from creating a predicate element.");
			}
			else
			{
				parms = new String[1];
				parms[0] = InQuotes(tagName);
				CfgWarning("OdCfgW0010", parms);
				logBoth("***WARNING - Ignoring unrecognized element or element out of place {1} in section: " + parms[0]);
			}
			// This always returns true, so neither an invalid predicate nor an unknown tag stops
			// the traversal.
			return(true);
		}

	}  // end of TQueryOrChildVisitor
}
