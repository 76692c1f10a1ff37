package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class describes the <QR reference="Description of the query">
 * query </QR> section of the config file.
 */
public class TQueryCfg extends TDeployBaseCfg implements Serializable
{
   //******************************************************************************************
   // Debug Controls
   //******************************************************************************************
   protected static final boolean kDEBUG = false;

   //******************************************************************************************
   // Constants
   //******************************************************************************************
	/** the configuration alias */
   protected static final String kTagRoot = "query";

	//******************************************************************************************
	// Data Members
	//******************************************************************************************
   private TQueryAndCfg fQueryAndCfg;
   /**
    * Each field keeps the last child of its tag. A later and, or or predicate replaces an earlier
    * one, and an invalid one clears the field to null, including any earlier valid value.
    */
   private TQueryOrCfg fQueryOrCfg;
   private TQueryPredicateCfg fQueryPredicateCfg;

	//******************************************************************************************
	// Implementation
	//******************************************************************************************

	public TQueryCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		// The root tag must be "query".
		this(rootElement, parameters, true, parent);
	}

/**
 * Initialize the class.
 * @param rootElement This is the <code>Element</code> of the
 * xml document object model that is the root for this class.  In particular
 * its tag must be "query".
 * @param parameters parameters Dictionary used for variable substitution.
 * @param chkElement if this argument is set to true then check the root
 * element's tag to be sure it is correct for this class.  Set true by default.
 * @param parent pointer to parent object for status recording.
 */
	public TQueryCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
	{
		// The base class is given false. The tag check happens below and depends only on
		// chkElement.
		super(rootElement, parameters, false, parent);

      debug("Constructor");

      // Verify if element is of correct type
      String rootTag = rootElement.getTagName();
      // With chkElement false, any tag is accepted.
      if ( chkElement && ! rootTag.equals( kTagRoot ) )
      {
         String parms[] = { kTagRoot, InQuotes(rootTag) };
         CfgError( "OdCfgE0004", parms );
         logBoth("05014","***ERROR - Attempted to create " + parms[0] + " from " + parms[1]
               + " element.");
         return;
      }

      // The visitor always returns true. Invalid children are recorded as errors and dropped, but
      // they never make the query invalid. A query with no recognised children is valid with all
      // three parts null.
      if ( !TraverseChildElements( rootElement, new TQueryChildVisitor(), parent ) )
      {
         SetValidity( false );
         return;
      }

      SetValidity( true );
   
	}

   /**
    * return a pointer to the this class's and configuration object.
    */
   public TQueryAndCfg getQueryAndCfg()
   {
   	// Null when there was no valid "and" child.
   	return ( fQueryAndCfg );
   }

   /**
    * return a pointer to the this class's or configuration object.
    */
   public TQueryOrCfg getQueryOrCfg()
   {
   	return ( fQueryOrCfg );
   }

   /**
    * return a pointer to the this class's <QR Reference="TQueryPredicateCfg">
    * predicate </QR> configuration object.
    */
   public TQueryPredicateCfg getQueryPredicateCfg()
   {
   	return ( fQueryPredicateCfg );
   }

   /**
    * return true if there is an and object in this query.
	 * @see #getQueryAndCfg
    */
   public boolean isAnd()
   {
   	// Nothing limits a query to one kind of child, so isAnd, isOr and isPredicate may all be true
   	// at once.
   	if ( fQueryAndCfg != null ) return ( true );

   	return ( false );
   }

   /**
    * return true if there is an or object in this query.
	 * @see #getQueryOrCfg
    */
   public boolean isOr()
   {
  	if ( fQueryOrCfg != null ) return ( true );

   	return ( false );
   }

   /**
    * return true if there is a predicate object in this query.
	 * @see #getQueryPredicateCfg
    */
   public boolean isPredicate()
   {
  	if ( fQueryPredicateCfg != null ) return ( true );

   	return ( false );
   }

	//******************************************************************************************
	// Inherited methods
	//******************************************************************************************
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

      buf.append("query :\n");

		buf.append(super.toString());

      // Only parts that are present are printed.
      if ( fQueryAndCfg != null )
      {
         buf.append("\nand         ="); buf.append(buildString(fQueryAndCfg, "\n"));
      }

      if ( fQueryOrCfg != null )
      {
         buf.append("\nor         ="); buf.append(buildString(fQueryOrCfg, "\n"));
      }

      if ( fQueryPredicateCfg != null )
      {
      	buf.append("\npredicate         ="); buf.append(buildString(fQueryPredicateCfg, "\n"));
      }

		return (buf.toString());
	}

  //******************************************************************************************
   // Messages
   //******************************************************************************************
	/**
	 * @param str String to print.
	 */
	private void debug(String str)
	{
		if (kDEBUG)  System.out.println("TQueryCfg "+str);
	}

   /**
    * Builds at most one "and", "or" and predicate part from the query's children and warns about
    * any other tag.
    */
   private class TQueryChildVisitor
      implements TNodeVisitor
   {
      public TQueryChildVisitor() {}

      public boolean VisitNode(Node node, TBaseCfg parent )
      {
         Element element = (Element)node;
         String  tagName = element.getTagName();

         Dictionary parameters = getParameters();

        	debug("CV: Element = " + element.toString());
         debug("CV: tagName = " + tagName);

         if ( tagName.equals( "and" ) )
         {
         	debug("CV: Creating an and element.");
         	// The field is assigned before the validity check, so the following lines must reset
         	// it when the new object is invalid.
         	fQueryAndCfg = new TQueryAndCfg( element, parameters, parent );

            if ( fQueryAndCfg != null && ! fQueryAndCfg.isValid() )
            {
            	String parms[] = { fQueryAndCfg.getClass().getName() };
               CfgError( "OdCfgE0022", parms );

               logBoth("05016","***ERROR - Invalid " + parms[0] + " object returned"
                     + " from " + "and");

               // Clearing the field makes isAnd false. The error is recorded, yet traversal
               // continues.
               fQueryAndCfg = null;
            }

            debug("CV: Returned from creating an and element.");
         }
         else if ( tagName.equals( "or" ) )
         {
         	debug("CV: Creating an or element.");
         	fQueryOrCfg = new TQueryOrCfg( element, parameters, parent );

            if ( fQueryOrCfg != null && ! fQueryOrCfg.isValid() )
            {
            	String parms[] = { fQueryOrCfg.getClass().getName() };
               CfgError( "OdCfgE0022", parms );

               logBoth("05016","***ERROR - Invalid " + parms[0] + " object returned"
                     + " from " + "or");

               // Same rule as for "and": an invalid "or" leaves isOr false.
               fQueryOrCfg = null;
            }

            debug("CV: Returned from creating an or element.");
         }
         else if ( tagName.equals( "predicate" ) )
         {
         	debug("CV: Creating a predicate element.");
         	fQueryPredicateCfg = new TQueryPredicateCfg( element, parameters, parent );

            if ( fQueryPredicateCfg != null && ! fQueryPredicateCfg.isValid() )
            {
            	String parms[] = { fQueryPredicateCfg.getClass().getName() };
               CfgError( "OdCfgE0022", parms );

               logBoth("05016","***ERROR - Invalid " + parms[0] + " object returned"
                     + " from " + "predicate");

               // Same rule as for "and": an invalid predicate leaves isPredicate false.
               fQueryPredicateCfg = null;
            }

            debug("CV: Returned from creating a predicate element.");
         }
         else
         {
            String parms[] = { InQuotes(tagName) };
            CfgWarning( "OdCfgW0010", parms );
            
            // Unknown tags only produce a warning and do not affect validity.
            logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in "
            			+ kTagRoot + " section\n");
         }

         return ( true );
      }
   }


}
