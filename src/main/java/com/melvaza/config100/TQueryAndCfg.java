package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class describes an <code>and</code> section within a
 * <QR reference="Description of the query> query </QR> section of the config file.
 */
public class TQueryAndCfg extends TDeployBaseCfg implements Serializable
{
   //******************************************************************************************
   // Debug Controls
   //******************************************************************************************
   protected static final boolean kDEBUG = false;

   //******************************************************************************************
   // Contants
   //******************************************************************************************
   protected static final String kTagRoot = "and";

	//******************************************************************************************
	// Data Members
	//******************************************************************************************
	protected Vector fPredicateVector;

	//******************************************************************************************
	// Implementation
	//******************************************************************************************
 	public TQueryAndCfg( Element rootElement )
	{
		// No substitution parameters and no parent.
		this( rootElement, null , null);
	}

/**
 * Initialize the class.
 * @param rootElement This is the <code>Element</code> of the
 * xml document object model that is the root for this class.  In particular
 * its tag must be "and".
 * @param parameters parameters Dictionary used for variable substitution.
 * @param parent pointer to parent object for status recording.
 */
	public TQueryAndCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
	{
		this( rootElement, parameters, true, parent );
	}

	/**
	 * The base class is always given false, and the tag is checked below against "and".
	 */
	public TQueryAndCfg( Element rootElement, Dictionary parameters, boolean chkElement , TBaseCfg parent)
	{
		super( rootElement, parameters, false,  parent );
      debug("constructor");

      // The vector is created before the tag check, so getPredicateSet never returns null, even
      // for an invalid object. It starts at capacity 10 and grows by 10.
      fPredicateVector = new Vector(10, 10);

      // Verify root element is of correct type
      String rootTag = rootElement.getTagName();
      // On a wrong tag an error is recorded and the object returns without validity being set
      // true.
      if ( ! rootTag.equals( kTagRoot ) )
      {
         String parms[] = { InQuotes(rootTag) };

         CfgError( "OdCfgE0008", parms );

         logBoth("05021", "***ERROR - Document element has invalid tag "
         		+ parms[0] + ".");
         return;
      }

      // The visitor below always returns true, so a false here comes from the traversal itself.
      if ( !TraverseChildElements( rootElement, new TQueryAndChildVisitor(), parent ) )
      {
         SetValidity( false );
         return;
      }

      // Invalid predicates are dropped with only a warning. An "and" whose predicates were all
      // invalid arrives here empty, is reported as an error and is left without validity set true.
      if ( fPredicateVector.isEmpty() )
      {
         String parms[] = { kTagRoot.toString(), InQuotes(kTagRoot) };
         CfgError( "OdCfgE0012", parms );
			logBoth( "***ERROR - No valid " + parms[1] + " objects found." );
         return;
      }


      SetValidity( true );
	}

   /**
    * return a pointer to this class's <code>Vecther</code> of other
    * <QR reference="TQueryPredicateCfg">predicate </QR> configuration objects.
    */
   public Vector getPredicateSet()
   {
   	// Callers get the field itself, so changes made through it change this object.
   	return ( fPredicateVector );
   }

   //******************************************************************************************
   // Inherited methods.
   //******************************************************************************************
   /**
    * Write the contents of this class in a string separated by newlines.
    */
   public String toString()
   {
		StringBuffer buf = new StringBuffer();

	   buf.append( super.toString() );

		buf.append( "\npredicate vector          =\n" );
		buf.append( TSetFormatter.setToString( fPredicateVector) );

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
		if (kDEBUG)  System.out.println("TQueryAndCfg "+str);
	}


   /**
    * Accepts only predicate children. Other tags are warned about and skipped, and traversal
    * always continues.
    */
   private class TQueryAndChildVisitor
      implements TNodeVisitor
   {
      public TQueryAndChildVisitor() {}

      public boolean VisitNode(Node node, TBaseCfg parent )
      {
         Element element = (Element)node;
         String  tagName = element.getTagName();

         Dictionary parameters = getParameters();

      	debug("CV: Element = " + element.toString());
         debug("CV: tagName = " + tagName);

         TQueryPredicateCfg predicate;

         if ( tagName.equals( "predicate" ) )
         {
         	debug("CV: Creating a predicate element.");
				predicate = new TQueryPredicateCfg( element, parameters,  parent );

            // An invalid predicate is a warning, not an error, and does not make the "and" invalid
            // by itself.
            if ( predicate != null && predicate.isValid() )
            {
            	debug("CV: Adding a predicate element to fPredicateVector.");
            	fPredicateVector.addElement( predicate );
            }
            else
            {
               String parms[] = { "predicate" };
               CfgWarning( "OdCfgW0020", parms );

               logBoth( "***WARNING - Inavalid " + parms[0] + " object returned to " + kTagRoot );
            }

            debug("CV: Returned from creating a predicate element.");
         }
         else
         {
            String parms[] = { InQuotes(tagName) };
            CfgWarning( "OdCfgW0010", parms );
				logBoth("***WARNING - Ignoring unrecognized element or element out of place {1} in "
						  	+ "section: " + parms[0] );
         }

         return ( true );
      }
   }


}
