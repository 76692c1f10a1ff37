/*
 * Configuration for a "sourceTeamsite" element. Besides the adapter settings from
 * TSourceAdapterBaseCfg, it reads the optional previousArea, version and filelist attributes and
 * from them picks one deployment mode. A filelist sets isFileList, a previousArea sets isTSBased,
 * and neither sets isDirDiffDeploy. Giving both is an error that leaves the object invalid. The
 * constructor does all the reading, so the getters only report what it stored.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TSourceTeamSiteCfg
extends TSourceAdapterBaseCfg	implements Serializable {
   //	Attributes
   protected String fPreviousArea;
   /**
    * Holds the version attribute when given and accepted; an unaccepted version stops construction
    * before this is set.
    */
   protected String fTSVersion ;
   protected String fFileList ;
   /**
    * Set only when neither filelist nor previousArea was given; read by isDirDiffDeploy.
    */
   protected boolean fIsDirDiff = false;
   //	Attributes

   //	Constants
   protected static final boolean kDEBUG = false;
   //	Constants

   // Statics

   protected static final String kTagRoot = "sourceTeamsite";
   protected static final String kAttrPreviousArea = "previousArea";
   protected static final String kAttrVersion = "version";
   protected static final String kAttrFileList = "filelist";

   // Statics

/*********************************************************************
==========================getPreviousAreaString====================
 *********************************************************************/
public String getPreviousAreaString() {
   // Unlike the other getters, this returns an empty string rather than null when no previous area
   // was given.
   if (fPreviousArea != null) {
      return new String(fPreviousArea);
   }
   return new String("");
}
/*********************************************************************
==========================getPreviousAreaString====================
 *********************************************************************/



/*********************************************************************
============================getTSVersionString=====================
 *********************************************************************/
public String getTSVersionString() {
   // Returns a copy of the accepted version string, or null if none was given.
   if (fTSVersion != null) {
      return new String(fTSVersion);
   }
   return null;
}
/*********************************************************************
============================getTSVersionString=====================
 *********************************************************************/



/*********************************************************************
============================getFileListString======================
 *********************************************************************/
public String getFileListString() {
   if (fFileList != null) {
      return new String(fFileList);
   }
   return null;
}
/*********************************************************************
============================getFileListString======================
 *********************************************************************/



/*********************************************************************
============================toString=================================
 *********************************************************************/
public String toString() {

   StringBuffer buf = new StringBuffer();

   buf.append(super.toString());
   // Only the previous area and the file list are added; the version is not part of this text.
   buf.append("\nprevious area=" + buildString(fPreviousArea, null));
   buf.append("\nfile list=" + getFileListString());

   return buf.toString();
}
/*********************************************************************
============================toString=================================
 *********************************************************************/



/*********************************************************************
============================TSourceTeamSiteCfg===========================
 *********************************************************************/
public
   TSourceTeamSiteCfg(Element rootElement,
      Dictionary parameters,
      TBaseCfg parent) {
      // The short form turns the tag check on; the TSourceBaseCfg visitor builds TeamSite sources
      // with this form.
      this(rootElement,
         parameters,
         true,
         parent);
   }
/*********************************************************************
============================TSourceTeamSiteCfg===========================
 *********************************************************************/



/*********************************************************************
============================TSourceTeamSiteCfg===========================
 *********************************************************************/
public
   TSourceTeamSiteCfg(Element rootElement,
      Dictionary parameters,
      boolean chkElement,
      TBaseCfg parent) {

      // The superclass is built with its tag check off; this constructor checks for
      // "sourceTeamsite" itself when chkElement is true.
      super(rootElement,
         parameters,
         false,
         parent);

      debug("Constructor");

      // If the superclass already failed, no attributes are read and validity stays as it is.
      if (!isValid()){
         return;
      }

      String rootTag = rootElement.getTagName();
      // A wrong tag reports OdCfgE0004 with the expected tag and the quoted found tag, then
      // returns before any attribute is read.
      if (chkElement && !rootTag.equals(kTagRoot)) {
         String[] parms = {
            kTagRoot,
            InQuotes(rootTag)
         };

         CfgError("OdCfgE0004",
            parms);
         logBoth("***ERROR - Attempted to create " + parms[0]
            + " from " + parms[1]
            + " element.");
         return;
      }

      String areaName;
      String attrib;
      // Record which of the two attributes that cannot be combined were present, for the mode
      // choice at the end.
      boolean foundFileList = false;
      boolean foundPreviousArea = false;

      areaName = getAttribute(rootElement,
         kAttrPreviousArea,
         parameters,
         false);
      // An absent previousArea leaves fPreviousArea null and its flag false.
      if (areaName == null || areaName == "") {
         fPreviousArea = null;
      } else {
         fPreviousArea = areaName;
         foundPreviousArea = true;
         if (!fPreviousArea.equals("")) {
            // The area name from the superclass and the previous area are compared after turning
            // backslashes into slashes, so "a\b" and "a/b" count as the same area. A match only
            // warns with OdCfgW0031, since comparing an area with itself finds no differences, and
            // construction continues.
            String n1 = getAreaName();
            n1 = n1.replace('\\', '/');
            String n2 = fPreviousArea;
            n2 = n2.replace('\\', '/');
            if (n1.equals(n2)) {
               String[] parms = {
                  InQuotes("area"),
                  InQuotes(kAttrPreviousArea)
               };

               CfgWarning("OdCfgW0031",
                  parms);
               logBoth("***WARNING - " + parms[0]
                  + " and " + parms[1]
                  + " are identical,"
                  + " no differences can exist, so no files will"
                  + " be deployed.");
            }
         }
      }

      areaName = getAttribute(rootElement,
         kAttrVersion,
         parameters,
         false);
      if (areaName == null || areaName == "") {
         areaName = null;
      } else {
         // Only versions beginning with "4.5" or "5.0" are accepted, e.g. "5.0" or "4.5.1".
         // Anything else, such as "6.0", reports OdCfgE0032 and returns before the file list is
         // read and before the final SetValidity(true).
         if (!(areaName.startsWith("4.5") || areaName.startsWith("5.0"))) {
            CfgError("OdCfgE0032",null);
            logBoth("***ERROR - Invalid version for teamsite server");
            return;
         }
         fTSVersion = areaName;
      }

      attrib = getAttribute(rootElement,
         kAttrFileList,
         parameters,
         false);

      // A present filelist is stored and flagged; an absent one leaves fFileList null.
      if (attrib == null || attrib == "") {
         fFileList = null;
      } else {
         fFileList = attrib;
         foundFileList = true;
      }

      // Both attributes together is an error that marks the object invalid. Neither sets
      // fIsDirDiff. Exactly one leaves fIsDirDiff false, so the mode is told by isFileList or
      // isTSBased.
      if (foundFileList && foundPreviousArea) {
         String[] parms = {
            TSourceTeamSiteCfg.kAttrFileList,
            TSourceTeamSiteCfg.kAttrPreviousArea
         };
         CfgError("OdCfgE0009",parms);
         logBoth("***ERROR - Both "+parms[0]+" and "+parms[1]+" are found in sourceTeamsite.\n");
         SetValidity(false);
         return;
      } else if (!foundFileList && !foundPreviousArea)
         fIsDirDiff = true;

      // Reached for every accepted combination, including the identical-area case that only
      // warned.
      SetValidity(true);
   }
/*********************************************************************
============================TSourceTeamSiteCfg===========================
 *********************************************************************/



/*********************************************************************
==================================debug================================
 *********************************************************************/
private void debug(String str) {
   // kDEBUG is a false constant, so these messages are dropped unless it is changed.
   if (kDEBUG) {
      System.err.println(str);
   }
}
/*********************************************************************
==================================debug================================
 *********************************************************************/



/*********************************************************************
============================isFileList=================================
 *********************************************************************/
public boolean isFileList(){
   // True when a filelist attribute was stored; the constructor marks the object invalid when this
   // and a previous area are both present.
   if(fFileList != null && fFileList != ""){
      return true;
   }
   return false;
}
/*********************************************************************
============================isFileList=================================
 *********************************************************************/



/*********************************************************************
============================isDirDiffDeploy============================
 *********************************************************************/
public boolean isDirDiffDeploy(){
   // True only when construction reached the mode check with neither filelist nor previousArea.
   return fIsDirDiff;
}
/*********************************************************************
============================isDirDiffDeploy============================
 *********************************************************************/



/*********************************************************************
============================isTSBased==================================
 *********************************************************************/
public boolean isTSBased(){
   // True when a previousArea attribute was stored; getPreviousAreaString then returns its text
   // rather than an empty string.
   if(fPreviousArea != null && fPreviousArea != ""){
      return true;
   }
   return false;
}
/*********************************************************************
============================isTSBased==================================
 *********************************************************************/

}
/*********************************************************************
====================TSourceTeamSiteCfg==================
 *********************************************************************/
