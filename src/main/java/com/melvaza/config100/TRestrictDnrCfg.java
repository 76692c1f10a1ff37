package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class maintains pointers to everything that has to do with
 * the RestrictDnr phase.
 */
public class TRestrictDnrCfg
   extends TDeployBaseCfg
   implements Serializable
{
   static protected final boolean  kDEBUG                = false;

   /**
    * Constants for the allowRemoteExecution attribute.
    */
   public static final int kAllowRemoteExecutionYes = 801;
   public static final int kAllowRemoteExecutionNo  = 802;
   /**
    * Constants for the restrictDnrType
    */
   public static final int kRestrictDnrDeploymentType        = 901;
   public static final int kRestrictDnrFileType              = 902;
   public static final int kRestrictDnrDirType               = 903;
   /**
    * The tag name for an RestrictDnr element.
    */
   protected static final String  kTagRoot              = "restrictDnr";
   /**
    * It can have the values "yes" or "no", which will be
    * converted to the tokens above. If the attribute doesn't
    * exist, it will be translated in the constructor to -1, which
    * stands for unspecified.
    */
   protected static final String  kAttrAllowRemoteExecution    = "allowRemoteExecution";
   /**
    * private data to store the converted allowRemoteExecution attribute value
    */
   protected int                  fAllowRemoteExecution;
   /**
    * Store the type of restrictDnr. It can have any one of the following
    * values: 0 (nothing), kRestrictDnrDeploymentType,
    * kRestrictDnrFileType, kRestrictDnrDirType.
    */
   protected int                  fRestrictDnrType;
   /**
    * This is the vector that holds a SetOfResources e.g
    * vector of files, vector of directories, vector of deployments.
    */
   protected Vector               fRestrictDnrVector;

   /**
    * Accessor for the external entities to get a reference to a
    * vector of RestrictDnrs. The role of the vector is identified by the
    * type found in the fRestrictDnrType datum.
    */
   public Vector getRestrictDnrSet()
   {
      return fRestrictDnrVector;
   }

   /**
    * Accessor for the type of RestrictDnr object that this is. This
    * is meant to be called after a restrictDnr object is created.
    */
   public String getRestrictDnrTypeString()
   {
      StringBuffer buf = new StringBuffer();

      // Type 0 and any value other than the three constants render as "unknown".
      switch (fRestrictDnrType) {
         case kRestrictDnrDeploymentType: 
            buf.append("dnrDeployment".toString());
            break;
         case kRestrictDnrFileType:
            buf.append("dnrFile".toString());
            break;
         case kRestrictDnrDirType:
            buf.append("dnrDir".toString());
            break;
         default:
            buf.append("unknown".toString());
            break;
      }
      return (buf.toString());
   }

   /**
    * Is this a RestrictDnrDeployment.
    */
   public boolean isRestrictDnrDeployment()
   {
      if (fRestrictDnrType == kRestrictDnrDeploymentType) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Is this a RestrictDnrFile.
    */
   public boolean isRestrictDnrFile()
   {
      if (fRestrictDnrType == kRestrictDnrFileType) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Is this a RestrictDnrDir.
    */
   public boolean isRestrictDnrDir()
   {
      if (fRestrictDnrType == kRestrictDnrDirType) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * 0 means no child has been accepted yet. The visitor uses this to let the first valid child
    * fix the type.
    */
   public boolean isNothing()
   {
      if (fRestrictDnrType == 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Sets the type of RestrictDnr object that this is.
    */
   public void setRestrictDnrType(int aRestrictDnrType)
   {
      // The value is not checked. Any value other than 0 or the three constants makes every type
      // test false, so the visitor would then reject all children.
      fRestrictDnrType = aRestrictDnrType;
   }

   /**
    * Accessor for the allowRemoteExecution attribute.
    */
   public String getAllowRemoteExecutionString()
   {
      if (fAllowRemoteExecution == kAllowRemoteExecutionYes) {
         return "yes".toString();
      } else if (fAllowRemoteExecution == kAllowRemoteExecutionNo) {
         return "no".toString();
      } else {
         return "unspecified".toString();
      }
   }

   /**
    * Returns true only if the allowRemoteExecution attribute was "yes".
    */
   public boolean isRemoteExecutionAllowed()
   {
      if (fAllowRemoteExecution == kAllowRemoteExecutionYes) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isRemoteExecutionNotAllowed()
   {
      if (fAllowRemoteExecution == kAllowRemoteExecutionNo) {
         return true;
      } else {
         return false;
      }
   }
   /**
    * -1 is stored when the attribute is absent, empty, or neither "yes" nor "no".
    */
   public boolean isRemoteExecutionUnspecified()
   {
      if (fAllowRemoteExecution == -1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the parsed value of the allowRemoteExecution attribute as an int.
    */
   public int getAllowRemoteExecution()
   {
      return fAllowRemoteExecution;
   }

   /**
    * Renders this object into a string.
    * @return  a human readable string representation of this object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      if (!isValid()) {
         buf.append("        (invalid restrictDnr configuration)");
      } else {

         // put the heading and the name
         buf.append(super.toString());

         buf.append("allow remote execution=");
         buf.append(buildString(getAllowRemoteExecutionString(), "\n"));

         buf.append("restrict dnr type     =".concat(getRestrictDnrTypeString()).concat("\n"));

         buf.append("Restrict DNR vector=\n");
         buf.append(TSetFormatter.setToString(fRestrictDnrVector));
      }
      return (buf.toString());
   }

   /**
    * Build a Restrict_DNR node from a DOM element.
    * This sub-class of {@link TBaseCfg} for use within the purely XML domain.
    * <p>
    *
    * @param aRoot the element to create a configuration object for
    */
   protected TRestrictDnrCfg(Element aRoot) 
   {
      this(aRoot,(Dictionary)null, false, (TBaseCfg)null);
   }

   protected TRestrictDnrCfg(Element aRoot, Dictionary aPaths, TBaseCfg aParent) 
   {
      this(aRoot,aPaths, true, aParent);
   }  
   
   /**
    * Always passes false to super, so the tag is checked only here and only when verifyTag is set.
    * The one-argument constructor skips the check.
    */
   protected TRestrictDnrCfg(Element aRoot, Dictionary aPaths, boolean verifyTag, TBaseCfg aParent)
   {
      super(aRoot,aPaths, false, aParent);
      
      String tag = aRoot.getTagName();
      if (verifyTag && !tag.equals(kTagRoot) ) 
      {
         String[] parms = new String[2];
         parms[0] = InQuotes(kTagRoot);
         parms[1] = InQuotes(tag);
         CfgError("OdCfgE0004", parms);
         
         logBoth("***ERROR - Attempt to create ".concat(parms[0]).concat(" from ").concat(parms[1]).concat(" element."));
         // Returns before validity is set, leaving the vector null and the type at the field
         // default of 0.
         return;
      }

      // Get attribute - set undefined value to null
      String attrib = getAttribute(aRoot, kAttrAllowRemoteExecution, aPaths, false);
      // An absent attribute and an empty one are both treated as unspecified.
      if (attrib == null || attrib == "") {
         attrib = null;
      }

      // Translate the text to one of the Int tokens
      fAllowRemoteExecution = -1;
      if (attrib != null) {
         // Case-insensitive match. Any other text, for example "maybe", leaves -1.
         if (attrib.compareToIgnoreCase("yes") == 0) {
            fAllowRemoteExecution = kAllowRemoteExecutionYes;
         } else if (attrib.compareToIgnoreCase("no") == 0) {
            fAllowRemoteExecution = kAllowRemoteExecutionNo;
         }
      }

      // must be OK at this point, so mark the state to valid
      SetValidity(true);

      // Create the restrictDnrVector for storing the vector of restrictDnrs
      fRestrictDnrVector = new Vector(10, 10);
      // set the default restrictDnr type now
      setRestrictDnrType(0);

      // Set up a visitor to run on the children for the restrict DNRs
      if (! TraverseChildElements(aRoot, new TRestrictDnrChildVisitor(), aParent))
      {
         // there were errors processing restrict DNRs, return and
         // mark this restrict DNR object invalid via SetValidity.
         fRestrictDnrVector = null;
         // The vector is nulled on failure, so getRestrictDnrSet returns null for an object that
         // failed here.
         SetValidity(false);
         return;
      }      
   }

   private class TRestrictDnrChildVisitor implements TNodeVisitor
   {
      public TRestrictDnrChildVisitor()
      {
         // default
      }

      public boolean VisitNode(Node aNode, TBaseCfg aParent)
      {
         // Note we must cast this to an element
         Element el  = (Element)aNode;
         String  tag = el.getTagName();
         TDnrDeploymentCfg depObj = null;
         TDnrFileCfg       fileObj = null;
         TDnrDirCfg        dirObj = null;

         Dictionary parameters = getParameters();

         // The first valid child fixes the type. A later child of a different kind goes to the
         // warning branch. Example: dnrFile then dnrDir keeps the file and ignores the dir.
         if ( tag.equals("dnrDeployment") 
            && (isRestrictDnrDeployment() || isNothing()) )
         {
            depObj = new TDnrDeploymentCfg(el,parameters, aParent);
            if (depObj != null && depObj.isValid()) {
               fRestrictDnrVector.addElement(depObj);
               // The type is only set after a valid child, so an invalid first child leaves the
               // kind open for the next one.
               setRestrictDnrType(kRestrictDnrDeploymentType);
            } else {
               // Only an invalid dnrDeployment is reported. Invalid dnrFile and dnrDir children
               // are dropped without a message.
               String[] parms = new String[1];
               parms[0] = "DNR deployment";
               CfgError("OdCfgE0022", parms);
               logBoth("***ERROR - Empty or incomplete DeployNRun definition found.");

               depObj = null;
            }
         } else if ( tag.equals("dnrFile") 
            && (isRestrictDnrFile() || isNothing()) )
         {
            fileObj = new TDnrFileCfg(el,parameters, aParent);
            if (fileObj != null && fileObj.isValid()) {
               fRestrictDnrVector.addElement(fileObj);
               setRestrictDnrType(kRestrictDnrFileType);
            } else {
               fileObj = null;
            }
         } else if ( tag.equals("dnrDir") 
            && (isRestrictDnrDir() || isNothing()) )
         {
            dirObj = new TDnrDirCfg(el, parameters, aParent);
            if (dirObj != null && dirObj.isValid()) {
               fRestrictDnrVector.addElement(dirObj);
               setRestrictDnrType(kRestrictDnrDirType);
            } else {
               dirObj = null;
            }
         } else {
            String[] parms = new String[1];
         
            parms[0] = InQuotes(tag);
            CfgWarning("OdCfgW0010", parms);   
            logBoth("***WARNING - Ignoring unrecognized element or element out of place ".concat(parms[0]));
            // Returns true so traversal continues. Unrecognized or mixed children never fail the
            // build.
            return true;
         }

         // always accept
         return true;
      }
   } // end private class TRestrictDnrChildVisitor
}
