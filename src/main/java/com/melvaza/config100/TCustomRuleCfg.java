package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * The custom configuration element. Via the XML tag <custom> you can add 
 * your own payload rules. 
 *
 */
public class TCustomRuleCfg
extends TDeployBaseCfg
implements Serializable
{
	protected static final boolean kDEBUG = false;

	/** Tag used to identify the custom rules in the configuration XML file */
	protected static final String  kTagRoot  = "custom";


	private String fQStr ;
	private String fParameterNS;

	public String getArbitraryQString()
	{
		return fQStr ;
	}

	/**
	 * Constructs custom staging directory rules object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the custom staging directory rules 
	 * @param parent - the configuration element that the newly created parameters element belongs to
	 */
	public TCustomRuleCfg (Element rootElement, Dictionary parameters, TBaseCfg parent )
	{
		this ( rootElement, parameters, true, parent);
	}

	/**
	 * Constructs custom staging directory rules object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 * @param chkElement  - check the element type
	 */
	public TCustomRuleCfg (Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
	{
		// Passes false so the base skips its tag check; the tag is checked here instead.
		super(rootElement, parameters, false, parent );

		debug( "Constructor" );

		String rootTag = rootElement.getTagName();
		//  The element type is only checked when the caller asks for it, since an element
		//  derived from custom may use a different tag.
		if ( chkElement && !rootTag.equals ( kTagRoot) ) {
			// Verify that it's the correct element type to be creating
			String [] parms = { kTagRoot.toString(), InQuotes(rootTag) };
			CfgError( "OdCfgE0004", parms );
			logBoth ( "05014", "***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element." );
			// Returning here leaves parameterNS and the query string null and skips the child
			// traversal.
			return;
		}

		fParameterNS = getAttribute( rootElement, "parameterNS", parameters, false );

		if ( !TraverseChildElements ( rootElement, new TCustomRuleChildVisitor(), parent ) ) {
			SetValidity( false );
		}

		SetValidity(true);
	}

	public String getParameterNS() {
		return fParameterNS;
	}
        

	/****************************
	 * Internal Class Definitions
	 */


	/**
	 * TCustomRuleChildVisitor implements a visitor class to find the
	 * text or CDATA content of the custom element, if any
	 */
	private class TCustomRuleChildVisitor implements TNodeVisitor
	{
		/**
		 * Visit Node method required by the node visitor interface.
		 * @param node Node element to visit (child Node under "custom" element
		 * @return status = true on success, false on failure.
		 */
		public boolean VisitNode ( Node node, TBaseCfg parent )
		{
			getParameters();
			String tmpStr = null;

			if ( node.getNodeType() == Node.CDATA_SECTION_NODE ||
					 node.getNodeType() == Node.TEXT_NODE )
			{
				// Whitespace is trimmed and blank text is ignored. If several text or CDATA
				// children are non-blank, the last one wins.
				tmpStr = node.getNodeValue() ;
				if ( tmpStr != null ) {
					tmpStr = tmpStr.trim() ;
					if ( ! tmpStr.equals ("") ) {
						fQStr = tmpStr ;
					} 
				}
			}
			else {
				// Oddball case, unrecognized node below <payloadRules>
				logBoth ( "05017", "***WARNING - Ignoring unrecognized element " + " in payLoadRules section" + "\n");
			}
			// Returning true even for unrecognized nodes lets the traversal continue past them.
			return true;
		}
	}


	/************************************************
	 * static method to process child nodes of Element
	 *
	 * @param	rootElement	An element whose children  should be traversed using the visitor
	 * @param	visitor		A visitor to visit each child of root element
	 * @return	true if successul, false if unsuccessful
	 */
	static public boolean TraverseChildElements ( Element rootElement, TNodeVisitor visitor,
			TBaseCfg parent )
	{
		// Visits direct children only, in document order, and stops at the first visit that
		// returns false. An element with no children returns true.
		boolean retCode = true;

		// Process the elements
		for ( Node currNode = rootElement.getFirstChild(); currNode != null; currNode = currNode.getNextSibling() )
		{
			if ( visitor.VisitNode ( currNode, parent ) == false ) {
				retCode = false;
				break;
			}
		}
		return retCode;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append ( "custom :\n" );
		buf.append ( "\tparameterNS=") ;
		buf.append ( this.buildString(fParameterNS, "") );
		buf.append( super.toString() );

		// The query line is printed only when a non-blank text or CDATA child was found.
		if ( fQStr  != null ) {
			buf.append ( "\npayload arbitrary query         ="  );
			buf.append ( fQStr + "\n");
		}

		return buf.toString();
	}

	private void debug ( String message )
	{
	}
}
