package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * This class describes a <code>dateType</code> element within a 
 * <QR reference="Description of the query"> query </QR>.
 * <DL>
 * The following describes each attribute required in a dateType element
 * of the deployment configuration.
 * <DT><code>type</code></DT>
 *     <DD>the date type</DD>
 * <DT><code>format</code></DT>
 *     <DD>the date format</DD>
 * </DL>
 */
public class TQueryDateTypeCfg extends TDeployBaseCfg implements Serializable
{
   //******************************************************************************************
   // Debug Controls
   //******************************************************************************************
   protected static final boolean kDEBUG = false;

   //******************************************************************************************
   // Constants
   //******************************************************************************************
	/** the root tag */
   protected static final String kTagRoot    = "dateType";
	/** the type attribute */
   protected static final String kAttrType  = "type";
	/** the format attribute */
   protected static final String kAttrFormat = "format";

	//******************************************************************************************
	// Data Members
	//******************************************************************************************
   protected String fFormat = null;
   /**
    * Both fields stay null when the tag check fails.
    */
   protected String fType = null;

   /**
    * @return the format string
	 * @see #fFormat
    */
   public String getFormat()           { return ( fFormat );          }
    
   /**
    * @return the type string
	 * @see #fType
    */
   public String getType()           { return ( fType );          }


	//******************************************************************************************
	// Inherited methods
	//******************************************************************************************
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
   
      // An invalid instance prints only this short line, since its fields may not have been read.
      if ( ! isValid() )   // We are not valid, just print short error message.
      {
         buf.append( "        (invalid " + kTagRoot.toString() + " configuration)");
      }
      else
      {
         buf.append( super.toString() );
   
			buf.append( "type"+"  =" );
			buf.append( buildString( fType,		"\n" ) );
			buf.append( "format"+"  =" );
			buf.append( buildString( fFormat,		"\n" ) );
      }
   
   	return ( buf.toString() );
   }

   //******************************************************************************************
	// Implementation
	//******************************************************************************************
   protected TQueryDateTypeCfg( Element rootElement )
   {
      // The constructors are protected, so only subclasses and classes in this package can create
      // date types.
      this( rootElement, null, true, null );
   }


	/**
	 * Intialize the class.
	 * @param rootElement root <code>Element</code> to obtain definitions from
	 */
	protected TQueryDateTypeCfg( Element rootElement, Dictionary parameters, TBaseCfg parent)
	{
		this( rootElement, parameters, true, parent );
	}

 	protected TQueryDateTypeCfg( Element rootElement, Dictionary parameters, 
                                       boolean chkElementType, TBaseCfg parent )
	{
		// The flag is passed to the base class, and the tag is also checked here when it is true.
		super( rootElement, parameters, chkElementType, parent );

      // Verify the rootElement type.
      if ( chkElementType )
      {
         String rootTag = rootElement.getTagName();
         if ( ! rootTag.equals( kTagRoot ) )
         {
            String parms[] = { InQuotes(kTagRoot), InQuotes(rootTag) };
            CfgError( "OdCfgE0004", parms );
            logBoth("05014","***ERROR - Attempted to create " + parms[0]
               + " from " + parms[1] + " element.");
            return;
         }
      }

      // Both attributes are read through the inherited fParameters field rather than the
      // parameters argument.
      fFormat = isStr(getAttribute(rootElement, kAttrFormat, fParameters, false )); 
   	fType = isStr(getAttribute(rootElement, kAttrType, fParameters, false ));

      // Required Attributes:
      if ( fFormat == "" ) 
      {   
         // Format is required. Because this check returns first, a missing type is not reported
         // when format is also missing.
         String[] parms = { InQuotes(kAttrFormat), InQuotes(kTagRoot) };
         CfgError( "OdCfgE0017", parms );
         logBoth("05019","***ERROR - " + parms[0] + " attribute missing in " 
         				+ parms[1]);
         return;
      }
      
      if ( fType == ""	) 
      {   
         // Type is required and reported the same way as format.
         String[] parms = { InQuotes(kAttrType), InQuotes(kTagRoot) };
         CfgError( "OdCfgE0017", parms );
         logBoth("05019","***ERROR - " + parms[0] + " attribute missing in " 
         				+ parms[1]);
         return;
      }

      // Reached only after the tag check and both required-attribute checks pass.
      SetValidity( true );
   }
}
