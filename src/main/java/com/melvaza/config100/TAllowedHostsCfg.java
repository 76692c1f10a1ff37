/*
 * Builds the allowedHosts list of node restrictions from an XML element. The constructor checks
 * the root tag, then the inner visitor wraps each node child in a TNodeRestrictionCfg and appends
 * it to fRestrictedNodeVector, warning on and skipping other tags. A failed traversal or an empty
 * list leaves the vector null and the object invalid. The accessors tolerate that null, and
 * toString hands the vector to TSetFormatter.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TAllowedHostsCfg	extends TDeployBaseCfg
						   		implements Serializable
{
	static protected final boolean	kDEBUG			= false;
	static protected final String	kTagRoot		= "allowedHosts";

	// restrictions collection (vector of nodes)
	private Vector              fRestrictedNodeVector;


	public TAllowedHostsCfg( Element rootElement )
	{
		this( rootElement, null, true, null );
	}

	public TAllowedHostsCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
	{
		this( rootElement, parameters, true, parent );
	}


	public TAllowedHostsCfg( Element rootElement, Dictionary parameters, 
	                         boolean checkElement, TBaseCfg parent )
	{
		super( rootElement, parameters, checkElement, parent );

		// test for this class type
		String rootTag = rootElement.getTagName();
		// A tag mismatch returns before the vector exists, so the accessors later see null.
		if ( checkElement && !rootTag.equals(kTagRoot) )
		{
			String parms[] = { TBaseCfg.InQuotes(rootTag) };
			CfgError ( "OdCfgE0008", parms );
			logBoth( "***ERROR - Document element has invalid tag " + parms[0] );
			return;
		}

		// process child elements
		fRestrictedNodeVector = new Vector( 10, 10 );
        // search for all children
		if ( ! TraverseChildElements(rootElement,
								   	 new TAllowedHostsChildVisitor(),
								  	 parent) )
		{
			fRestrictedNodeVector = null;
			return;
        }
		// Reached when no child was tagged node, for example when there are only unrecognized
		// elements. The same literal is reported here as in the visitor's test.
		if ( fRestrictedNodeVector.isEmpty() )
		{
			String parms [] = { TBaseCfg.InQuotes(kTagRoot), TBaseCfg.InQuotes("node") };
			CfgError ( "OdCfgE0021", parms );
			logBoth( "***ERROR - " + parms[0] + " has no " + parms[1] + " information." );
			fRestrictedNodeVector = null;
			return;
		}
		
		SetValidity( true );
	}

	public int getSize()
	{
		// Yields 0 instead of failing when construction stopped early and left the vector null.
		return ( fRestrictedNodeVector != null ) ? fRestrictedNodeVector.size() : 0;
	}

	public Enumeration getEnumeration()
	{
		// Returns null, not an empty enumeration, whenever construction left the vector null, so
		// callers must test for it.
		return ( fRestrictedNodeVector != null ) ? fRestrictedNodeVector.elements() : null;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append( TSetFormatter.setToString( fRestrictedNodeVector ) );
		return buf.toString();
	}	// toString()


    // INNER CLASSES 
     
	private class TAllowedHostsChildVisitor implements TNodeVisitor
	{
		private String fNodeName;

		public TAllowedHostsChildVisitor()
		{
		}

		public boolean VisitNode( Node node, TBaseCfg parent )
		{
			Element element = (Element)node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();
			TNodeRestrictionCfg fNode;

			if( tagName.equals("node") )
			{
				fNode = new TNodeRestrictionCfg( element, parameters, parent );
				if (fNode != null)
				{
					fRestrictedNodeVector.addElement( fNode );
				}
			}
			else
			{
				String parms [] = { TBaseCfg.InQuotes( tagName ) };
				CfgWarning( "OdCfgW0010", parms );
				logBoth( "***WARNING - Ignoring unrecognized element " + parms[0] );
			}

			// Returns true for each child, so an unrecognized element is only warned about and
			// never aborts the traversal.
			return true;
 		} //	Visit()
		
	} 	// inner class

	
}
