/*
 * Configuration for a "sourceFileSystemRef" element. It reuses TSourceFileSystemCfg, including its
 * "filelist" attribute, but checks for its own tag and adds the "use" attribute, exposed through
 * getUseNameString. A build that passes the tag check ends with the object marked valid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TSourceFileSystemRefCfg
extends TSourceFileSystemCfg	implements Serializable  {
  //	Constants

  protected static final boolean kDEBUG = false;
  //	Constants

  //	Statics
  protected static final String   	kTagRoot = "sourceFileSystemRef";
  protected static final String       kAttrUse = "use";
  //	Statics

  //	Attributes
  protected String fUseName = null;
  //	Attributes

  /*********************************************************************
=======================getUseNameString============================
   *********************************************************************/

  public String getUseNameString()
  {
    // Null if construction stopped early; after a successful build it is the use attribute, or an
    // empty string if the attribute was absent.
    return fUseName;
  }

  /*********************************************************************
=======================getUseNameString============================
   *********************************************************************/


  /*********************************************************************
============================toString=================================
    @return     String containing information about this instance of
        TSourceFileSystemRefCfg
   *********************************************************************/

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    // Appends the use name, passed through buildString with a null second argument, straight after
    // the superclass text.
    buf.append(super.toString());
    buf.append("use name=" + buildString(fUseName, null));

    return buf.toString();
  }

  /*********************************************************************
============================toString=================================
   *********************************************************************/



  /*********************************************************************
===========================TSourceFileSystemRefCfg============================
   *********************************************************************/

  public TSourceFileSystemRefCfg(Element rootElement,
      Dictionary parameters,
      TBaseCfg parent)
  {
    // The superclass is called with chkElement false, so its "sourceFilesystem" tag check is
    // skipped and this class checks for "sourceFileSystemRef" instead.
    super(rootElement,
        parameters,
        false,
        parent
    );

    // Stops if the superclass build failed, leaving fUseName null.
    if (!isValid())
    {
      return;
    }

    String rootTag = rootElement.getTagName();

    // A wrong tag reports OdCfgE0004, logs it and returns with fUseName still null.
    if (!rootTag.equals(kTagRoot))
    {
      String[] parms = {
          InQuotes(kTagRoot),
          InQuotes(rootTag)
      };

      CfgError("OdCfgE0004", parms);
      logBoth("***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element.");
      return;
    }

    String attrib = getAttribute			(
        rootElement		,
        kAttrUse		,
        parameters		,
        false
        );

    // A missing use attribute becomes an empty string, so fUseName is never null past this point.
    if (attrib == null || attrib == "")
    {
      attrib = "";
    }

    fUseName = attrib;

    // Set here regardless of what the superclass left, so a matching tag with any use value gives
    // a valid object.
    SetValidity(true);

  } // TSourceFileSystemRefCfg(
  /*********************************************************************
===========================TSourceFileSystemRefCfg============================
   *********************************************************************/


} // TSourceFileSystemRefCfg
/*********************************************************************
====================TSourceFileSystemRefCfg==================
 *********************************************************************/
