package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * 
 * The comparison rules configuration element.  The comparisonRules element 
 * provides the ability to customize the specifics of how source and content are compared.
 *
 */
public class TComparisonRulesCfg
                        extends TDeployBaseCfg
                        implements Serializable
{
	protected static final boolean kDEBUG = false;

	/** Tag used to identify comparison rules in the configuration XML file */
	protected static final String  kTagRoot           = "comparisonRules";

	/** Attribute used to flag that the file dates are different */
	protected static final String  kAttrDateDifferent = "dateDifferent";

	/** Attribute used to flag revert comparison */
	protected static final String  kAttrRevert        = "revert";

	/** Attribute used to determine if source and content file modes are to be ignored */
	protected static final String  kAttrIgnoreModes   = "ignoreModes";
	                                              
	/** Attribute used to determine if source and content file user ids are to be ignored */
	protected static final String  kAttrIgnoreUser    = "ignoreUser";
	                                              
	/** Attribute used to determine if source and content file group ids are to be ignored */
	protected static final String  kAttrIgnoreGroup   = "ignoreGroup";
	                                              
	/** Attribute used to determine if a remote compare is to be done */
	protected static final String  kAttrRemoteCompare = "remoteCompare";
    
    /** Attribute used to determine if ACLs are to be ignored during compare. */
    protected static final String  kAttrIgnoreACLs    = "ignoreAcls";
    
    /** Attribute used to control whether a checksum compare is done or not */
    protected static final String  kAttrChecksumCompare    = "checksumCompare";


	/** Internal flags */
	protected int fDateDifferent;
	protected int fRevert;
	protected int fIgnoreModes;
	protected int fIgnoreUser;
	protected int fIgnoreGroup;
	protected int fRemoteCompare;
    protected int fIgnoreACLs;
    protected int fChecksumCompare;
	
	/**
	 * Returns true if the element represents a true value
	 */
	public boolean isDateDifferent()
	{
		// Only the exact value 101 counts as true. Any other value gives false, including the
		// default 0 left when the constructor returns early.
		if ( fDateDifferent == 101 ) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the stored value as is, so callers can tell apart values that isDateDifferent all
	 * maps to false.
	 */
	public int getDateDifferent()
	{
		return fDateDifferent;
	}

	public String getDateDifferentString()
	{
		return getYesNoString ( fDateDifferent );
	}

	/**
	 * Returns true if the element represents a true value
	 */
	public boolean isRevert (  )
	{
		if ( fRevert == 101 ) {
			return true;
		}
		return false;
	}

	public int getRevert()
	{
		return fRevert;
	}

	public String getRevertString()
	{
		return getYesNoString ( fRevert );

	}

	/**
	 * Returns true if the element represents a true value
	 */
	public boolean isIgnoreModes (  )
	{
		if ( fIgnoreModes == 101 ) {
			return true;
		}
		return false;
	}

	public int getIgnoreModes()
	{
		return fIgnoreModes;
	}

	public String getIgnoreModesString()
	{
		return getYesNoString ( fIgnoreModes );
	}


	/**
	 * Returns true if the element represents a true value
	 */
	public boolean isIgnoreUser (  )
	{
		if ( fIgnoreUser == 101 ) {
			return true;
		}
		return false;
	}

	public int getIgnoreUser()
	{
		return fIgnoreUser;
	}

	public String getIgnoreUserString()
	{
		return getYesNoString ( fIgnoreUser );
	}


	/**
	 * Returns true if the element represents a true value
	 */
	public boolean isIgnoreGroup (  )
	{
		if ( fIgnoreGroup == 101 ) {
			return true;
		}
		return false;
	}

	public int getIgnoreGroup()
	{
		return fIgnoreGroup;
	}

	public String getIgnoreGroupString()
	{
		return getYesNoString ( fIgnoreGroup );
	}

	/**
	 * Returns true if the element represents a true value
	 */
	public boolean isRemoteCompare (  )
	{
		if ( fRemoteCompare == 101 ) {
			return true;
		}
		return false;
	}

   /**
    * Returns true if the element represents a true value
    */
   public boolean isChecksumCompare (  )
   {
      if ( fChecksumCompare == 101 ) {
         return true;
      }
      return false;
   }

	public int getRemoteCompare()
	{
		return fRemoteCompare;
	}
   
   public int getChecksumCompare()
   {
      return fChecksumCompare;
   }


	public String getRemoteCompareString()
	{
		return getYesNoString ( fRemoteCompare );
	}
   
   public String getChecksumCompareString()
   {
      return getYesNoString ( fChecksumCompare );
   }

   /**
    * Returns false only if the element explicitly represents a false value.
    */
   public boolean isIgnoreACLs()
   {
      // Unlike the other flags this one leans to true: only the exact value 102 gives false, so
      // the default 0 and the value 101 both mean ACLs are ignored.
      if ( fIgnoreACLs == 102 ) {
         return false ;
      }
      return true ;
   }

   public int getIgnoreACLs()
   {
      return fIgnoreACLs ;
   }

   public String getIgnoreACLsString()
   {
      return getYesNoString ( fIgnoreACLs  ) ;
   }


	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// An invalid object prints only the marker line and none of the attribute values.
		if ( !isValid() ) {
			buf.append( "        " + "(invalid " + kTagRoot.toString() + " configuration)" ); }
		else {
			buf.append ( super.toString() );
			buf.append  ( "date different=" + getDateDifferentString() );
			buf.append  ( "\nrevert        =" + getRevertString() );
			buf.append  ( "\nignore modes  =" + getIgnoreModesString() );
			buf.append  ( "\nignore user   =" + getIgnoreUserString() );
			buf.append  ( "\nignore group  =" + getIgnoreGroupString() );
			buf.append  ( "\nremote compare=" + getRemoteCompareString() );
			buf.append  ( "\nchecksum compare=" + getChecksumCompareString() );
         buf.append  ( "\nignore ACLs   =" + getIgnoreACLsString());
		}

		return buf.toString();
	}


	/**
	 * Constructs the comparison rule configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 */
	protected TComparisonRulesCfg (Element rootElement)
	{
		// Delegates with no parameters, no parent and the tag check turned on.
		this( rootElement, null, true, null);
	}
	/**
	 * Constructs the comparison rule configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 * @param parent - the configuration element that the newly created parameters element belongs to
	 */
	protected TComparisonRulesCfg (Element rootElement, Dictionary parameters, TBaseCfg parent )
	{
		this ( rootElement, parameters, true, parent);
	}

	/**
	 * Constructs the comparison rule configuration object, extracting configuration elements from the
	 * DOM tree rooted by rootElement.
	 * @param rootElement - root element of the DOM tree
	 * @param chkElementType - check the element type
	 */
	protected TComparisonRulesCfg (Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent)
	{
		super(rootElement, parameters, chkElementType, parent );

		// With the check off, an element with any tag is accepted and its attributes are read as
		// comparison rules.
		if ( chkElementType ) {
			// Verify that it's the correct element type to be creating
			String rootTag = rootElement.getTagName();
			if ( !rootTag.equals ( kTagRoot) ) {
				String [] parms = { kTagRoot.toString(), InQuotes(rootTag) };
				CfgError( "OdCfgE0004", parms );
				logBoth ( "***ERROR - Attempt to create " + InQuotes(parms[0]) + " from " + parms[1] + " element." );
				// Returning here skips SetValidity(true) and leaves every flag at its default 0.
				return;
			}
		}

		SetValidity(true);

		// Extract attributes
		fDateDifferent = getBooleanAttribFromString( getAttribute( rootElement, kAttrDateDifferent, parameters, false ));

		fRevert = getBooleanAttribFromString( getAttribute( rootElement, kAttrRevert, parameters, false));

		// This check has to come after both attributes are read. The conflict is reported, but
		// construction goes on and both flags keep the values read.
		if ( isDateDifferent()  &&  isRevert() ) {
			String [] parms = { InQuotes(kAttrDateDifferent), InQuotes(kAttrRevert) };
			CfgError( "OdCfgE0030", parms );
			logBoth ( "***ERROR - Conflicting attributes found. " + parms[0] + " and " + parms[1] + ". Choose one or the other." );
		}

		fIgnoreModes = getBooleanAttribFromString( getAttribute( rootElement, kAttrIgnoreModes, parameters, false));

		fIgnoreUser = getBooleanAttribFromString( getAttribute( rootElement, kAttrIgnoreUser, parameters, false ));

		fIgnoreGroup = getBooleanAttribFromString( getAttribute( rootElement, kAttrIgnoreGroup, parameters, false ));

		fRemoteCompare = getBooleanAttribFromString( getAttribute( rootElement, kAttrRemoteCompare, parameters, false ));

      fIgnoreACLs = getBooleanAttribFromString( getAttribute( rootElement, kAttrIgnoreACLs, parameters, false ));

		fChecksumCompare = getBooleanAttribFromString( getAttribute( rootElement, kAttrChecksumCompare, parameters, false ));

	}

}
