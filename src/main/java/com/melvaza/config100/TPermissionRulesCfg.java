package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <code>TPermissionRulesCfg</code> represents the data held between there permissionRules tags:
 * <pre>
 *      &lt;permissionRules
 *        amask="/"
 *        omask="/"
 *        directory="default"
 *        file="default"
 *        group="default"
 *        user="default"
 *        changeAccess="0755"
 *        setAccess="0755" &gt;
 *          &lt;!-- Mapping of Solaris owners to/from the Unix servers' owners --&gt;
 *          &lt;userTranslation
 *            staging="stagingUser"
 *            solaris="previewUser" /&gt;
 *      ...
 *          &lt;!-- Mapping of Solaris groups to/from the Unix servers' groups --&gt;
 *          &lt;groupTranslation
 *            staging="stagingGroup"
 *            solaris="previewGroup" /&gt;
 *      ...
 *      &lt;/permissionRules&gt;
 * </pre>
 * <h4>Legend</h4>
 * <p>
 *  <b>amask</b><br>
 *      The amask (access mask) is applied to destination's access mode. It is a file mode mask applied to destination directories and files.
 *  </p>
 * <p>
 *  <b>omask</b><br>
 *      The omask (ownership mask) defines the ownership given to destination directories and the permissions given to files.
 *  </p>
 * <p>
 *  <b>directory</b><br>
 *      The directory (directory ownership) defines the ownership given to destination directories.
 *  </p>
 * <p>
 *  <b>file</b><br>
 *      The file (is file ownership) defines the ownership given to destination files.
 *  </p>
 * <p>
 *  <b>group</b><br>
 *      The group (ownership) specifies the group to which you want to assign the file or directory.
 *  </p>
 * <p>
 *  <b>user</b><br>
 *      The user id (ownership) specifies the user to whom you want to assign the file or directory.
 *  </p>
 * <p>
 *  <b>changeAccess</b><br>
 *      <code>changeAccess</code> defines which default mask to use.
 *  </p>
 * <p>
 *  <b>setAccess</b><br>
 *      The value of <code>setAccess</code> to use.
 *  </p>
 * <p>
 *   <dl>
 *      <dt><b>Additional configuration available from within the <code>permissionRules</code> section:</b></dt>
 *        <dt><code>userTranslation</code></dt>
 *          <dd>
 *                Defines the mapping of users from one platform to the destination.
 *          </dd>
 *        <dt><code>groupTranslation</code></dt>
 *          <dd>
 *             Defines the mapping of a group from one platform to the destination.
 *          </dd>
 *   </dl>
 * </p>
 */
public class TPermissionRulesCfg extends TDeployBaseCfg implements Serializable
{
   /**
    * Debug mode. Default value: false.
    */
   protected static final boolean kDEBUG = false;

   //******************************************************************************************
   // Constants
   //******************************************************************************************
   /** the item alias */
   public static final String kTagRoot = "permissionRules";

	/** the amask attribute */
   protected static final String kAttrAMask = "amask";
	/** the omask attribute */
   protected static final String kAttrOMask = "omask";
	/** the directory attribute */
	protected static final String kAttrDirectory = "directory";
	/** the file attribute */
	protected static final String kAttrFile = "file";
	/** the group attribute */
	protected static final String kAttrGroup = "group";
	/** the user attribute */
	protected static final String kAttrUser = "user";
	/** the set access */
	protected static final String kAttrSetAccess = "setAccess";
	/** the change access */
	protected static final String kAttrChangeAccess = "changeAccess";

	//******************************************************************************************
	// Data Members
	//******************************************************************************************
	/** the amask string */
	protected String  fAMask;
	/** the omask string */
	protected String  fOMask;
	/** the directory string */
	protected String  fDirectory;
	/** the files string */
	protected String  fFile;
	/** the group string */
	protected String  fGroup;
	/** the user string */
	protected String  fUser;
	/** the set access string */
	protected String  fSetAccess;
	/** the change access */
	protected String  fChangeAccess;

   /** the user translation set of value pairs for each user definition contained within permission rules */
   protected HashMap fUserTranslation;
   /** the group translation set of value pairs for each group definition contained within permission rules */
   protected HashMap fGroupTranslation;

	//******************************************************************************************
	// Implementation
	//******************************************************************************************
	/**
	 * @return the user translation set of value pairs from permission rules, may be null
	 */
   public HashMap getUserTranslationSet()		{ debug("getUserTranslationSet"); 	   return (fUserTranslation);				}
	/**
    * @return the group translation set of value pairs from permission rules, may be null
    */
   public HashMap getGroupTranslationSet()	{ debug("getGroupTranslationSet"); 	   return (fGroupTranslation);				}


	/**
    * @return the amask string from permission rules, may be null
    * @see #fAMask
    */
   public String getAMask()		{ debug("getAMask() => " + fAMask);	   return (fAMask);				}

	/**
    * @return the omask string from permission rules, may be null
	 * @see #fOMask
    */
	public String getOMask()		{ debug("getOMask() => " + fOMask); 	return (fOMask);					}
	/**
    * @return the directory string from permission rules, may be null
	 * @see #fDirectory
    */
	public String getDirectory(){ debug("getDirectory() => " + fDirectory); return (fDirectory); 	}

	/**
    * @return the file string from permission rules, may be null
	 * @see #fFile
    */
	public String getFile()		{ debug("getFile() => " + fFile);		return (fFile);						}
	/**
    * @return the group string from permission rules, may be null
	 * @see #fGroup
    */
	public String getGroup()	{ debug("getGroup() => " + fGroup);		return (fGroup);					}

	/**
    * @return the user string from permission rules, may be null
	 * @see #fUser
    */
	public String getUser()		{ debug("getUser() => " + fUser); 		return (fUser);					}

	/**
    * @return the set access string from permission rules, may be null
	 * @see #fSetAccess
    */
	public String getSetAccess() { debug("getSetAccess() => " + fSetAccess); return (fSetAccess); 	}

	/**
    * @return the change access string from permission rules, may be null
	 * @see #fChangeAccess
    */
	public String getChangeAccess()
	{
	   // Every getter traces its result when kDEBUG is on. Changing kDEBUG is the only way to see
	   // these calls.
	   debug("getChangeAccess() => " + fChangeAccess);
	   return (fChangeAccess);
	}

	/**
	 * @return stringized version of all data in this class
	 */
	public String toString()
	{
      StringBuffer buf = new StringBuffer();

      // The constructor can return before any attribute is read, so an invalid instance prints
      // only this short line instead of fields that may never have been set.
      if (!isValid())       // We are not valid, just print short error message.
      {
         buf.append( "        (invalid " + kTagRoot.toString() + " configuration)");
      }
      else
      {
         buf.append( super.toString() );

         buf.append("amask            ="); buf.append(buildString(fAMask,       "\n"));
         buf.append("omask            ="); buf.append(buildString(fOMask,       "\n"));
         buf.append("directory        ="); buf.append(buildString(fDirectory,   "\n"));
         buf.append("file             ="); buf.append(buildString(fFile,        "\n"));
         buf.append("group            ="); buf.append(buildString(fGroup,       "\n"));
         buf.append("user             ="); buf.append(buildString(fUser,        "\n"));
         buf.append("set access       ="); buf.append(buildString(fSetAccess,   "\n"));
         buf.append("change access    ="); buf.append(buildString(fChangeAccess,"\n"));

         // Either translation set is null here when no valid entry of that kind was found.
         buf.append("user translation =\n"); buf.append( 
            TSetFormatter.setToString(getUserTranslationSet()) + "\n");
         buf.append("group translation=\n");  buf.append(  
            TSetFormatter.setToString(getGroupTranslationSet()) );
      }

		return ( buf.toString() );
	}

	/**
	 * Constructor for a permission rules configuration element based on the supplied <code>rootElement</code>.
	 * @param rootElement root <code>Element</code> to search for permission rules definitions
	 */
 	public TPermissionRulesCfg( Element rootElement )
	{
		// Convenience form: no substitution parameters, no parent, and the root tag must be
		// permissionRules.
		this( rootElement, null, true, null );
	}

	/**
	 * Constructor for a permission rules configuration element based on the supplied
	 * <code>rootElement</code>.
	  * @param rootElement root <code>Element</code> to search for permission rules definitions
	 * @param parameters parameters <code>Dictionary</code> used when resolving variables
	 */
 	public TPermissionRulesCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
	{
		this( rootElement, parameters, true, parent );
	}

	/**
	 * Constructor for a permission rules configuration element based on the supplied
	 * <code>rootElement</code> that contains the path objects defining our PermistionRules.
	 * @param rootElement root <code>Element</code> to search for permission rules definitions
	 * @param parameters parameters <code>Dictionary</code> used when resolving variables
	 * @param chkElementType <code>true</code> to verify that the root element's tag is
	 *   <code>permissionRules</code>
	 */
 	public TPermissionRulesCfg( Element rootElement, Dictionary parameters, boolean chkElementType, TBaseCfg parent )
	{
		super( rootElement, parameters, chkElementType, parent );
      debug("constructor: chkElementType=" + chkElementType);

      // On a tag mismatch the constructor returns before the translation maps are created. All
      // fields then stay null, and validity is never set true here.
      if ( chkElementType )
      {
         String rootTag = rootElement.getTagName();
         debug("constructor: rootTag = " + rootTag);
         if ( ! rootTag.equals(kTagRoot) )
         {
            // parms[0] is the expected tag and parms[1] the quoted actual tag. The same array
            // feeds both the recorded error and the log text.
            String parms[] = { kTagRoot.toString(), InQuotes(rootTag) };
            CfgError( "OdCfgE0004", parms );
            logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1]
                  + " element.");
            return;
         }
      }

      // Both maps must exist before the traversal, because the child visitor puts translations
      // straight into them.
      fUserTranslation  = new HashMap(10, (float)10.0);
      fGroupTranslation = new HashMap(10, (float)10.0);

		// None of the eight attributes is checked after it is read. A missing one leaves its field
		// as returned and does not make the element invalid.
		fAMask   	   = getAttribute( rootElement, kAttrAMask,  parameters, false );
		fOMask   	   = getAttribute( rootElement, kAttrOMask,  parameters, false );
		fDirectory   	= getAttribute( rootElement, kAttrDirectory,  parameters, false );
		fFile   	   = getAttribute( rootElement, kAttrFile,  parameters, false );
		fGroup   	= getAttribute( rootElement, kAttrGroup,  parameters, false );
		fUser   	= getAttribute( rootElement, kAttrUser,  parameters, false );
		fChangeAccess   	= getAttribute( rootElement, kAttrChangeAccess,  parameters, false );
		fSetAccess   	= getAttribute( rootElement, kAttrSetAccess,  parameters, false );
      
      // Traversal stops at the first invalid translation child. The early return skips the
      // empty-to-null step below, so the maps stay non-null and may hold the entries added before
      // the failure.
      if ( !TraverseChildElements( rootElement, new TPermissionRulesChildVisitor(), parent) )
      {
         SetValidity( false );
         return;
      }

      // Empty translation sets are stored as null.
      if ( fUserTranslation.isEmpty() )  fUserTranslation = null;
      if ( fGroupTranslation.isEmpty() )  fGroupTranslation = null;

      // Reached only when every translation child was valid.
      SetValidity( true );
   }

   /**
    * <code>TPermissionRulesChildVisitor</code> is used to traverse the list of elements from the <code>
    * permissionRules</code> tag and parse each of the <code>Element</code> types differently.
    */
   private class TPermissionRulesChildVisitor
      implements TNodeVisitor
   {
      /**
       * Constructor
       */
      public TPermissionRulesChildVisitor() { }

      /**
       * Visits the supplied node as an <code>Element</code> and parses the contents of the
       * element according to its tag.
       * @param node node of the element currently being encountered while traversing child nodes
       * @return <code>true</code> to continue processing, <code>false</code> to halt
       */
      public boolean VisitNode(Node node, TBaseCfg parent)
      {
      	// The cast assumes the traversal hands this visitor only element nodes.
      	debug("ChildVisitor: VisitNode");
         Element element = (Element)node;
         String  tagName = element.getTagName();

         Dictionary parameters = getParameters();

         debug("ChildVisitor: Element = " + element.toString());
         debug("ChildVisitor: tagName = " + tagName);

         // Only userTranslation and groupTranslation are handled. Any other child tag falls
         // through to return true and is ignored without a warning.
         if ( tagName.equals( "userTranslation" ) ||
              tagName.equals( "groupTranslation" ) )
         {
         	TOwnershipTranslationBaseCfg owner = 
               new TOwnershipTranslationBaseCfg(element, parameters, parent);

            if ( owner != null && owner.isValid() )
      	      {
               if (tagName.equals( "groupTranslation" ) )
               {
                  // The translation object is both key and value, so the map acts as a set. A
                  // later entry equal to an earlier one, by that class's equals and hashCode,
                  // replaces it.
                  fGroupTranslation.put(owner, owner);
               }
               else if ( tagName.equals( "userTranslation" ) )
               {
                  fUserTranslation.put(owner, owner);
               }
            }
            else if ( ! owner.isValid() )
            {
               // One invalid translation marks the whole permissionRules invalid. Returning false
               // stops the traversal, so no later children are read.
               debug("setting validity to false and returning same");
               SetValidity( false );
               return ( false );
            }
         }

         return ( true );
      }
   }

	/**
	 * trace facility
	 * @param str string to trace
	 */
	private void debug(String str)
	{
		// kDEBUG is a compile-time constant, so the print is skipped. Callers still build their
		// message strings before calling.
		if (kDEBUG)  
         System.out.println("TPermissionRulesCfg "+str);
	}


}
