/*
 * Configuration for a "sourceFilesystem" element. On top of the adapter settings read by
 * TSourceAdapterBaseCfg, it records the optional "filelist" attribute, which isFileList and
 * getFileListString report.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TSourceFileSystemCfg
extends TSourceAdapterBaseCfg	implements Serializable {
  //	Constants
  protected static final boolean kDEBUG = false;
  //	Constants

  //	Statics
  protected static final String kTagRoot = "sourceFilesystem";
  protected static final String kAttrFileList = "filelist";
  //	Statics
  protected String fFileList;

  public TSourceFileSystemCfg(
      Element rootElement,
      Dictionary parameters,
      TBaseCfg parent) {
    // The short form turns the tag check on; the TSourceBaseCfg visitor builds file system sources
    // with this form.
    this(rootElement,
        parameters,
        true,
        parent
    );
  }

  public TSourceFileSystemCfg(
      Element rootElement,
      Dictionary parameters,
      boolean chkElement,
      TBaseCfg parent) {
    // The superclass is built with its own check off; if it is already invalid, nothing more is
    // read.
    super(rootElement,
        parameters,
        false,
        parent
    );
    if (!isValid()){
      return;
    }

    String rootTag = rootElement.getTagName();

    // When checking, a wrong tag reports OdCfgE0004 and returns with fFileList unset and validity
    // untouched.
    if (chkElement && !rootTag.equals(kTagRoot)) {
      String[] parms = {
          InQuotes(kTagRoot),
          InQuotes(rootTag)
      };

      CfgError("OdCfgE0004",
          parms
      );
      logBoth("***ERROR - Attempted to create " +
          parms[0] + " from " +
          parms[1] + " element.");

      return;
    }
    String attrib = getAttribute(rootElement,
        kAttrFileList,
        parameters,
        false
    );
    // A missing attribute leaves fFileList null, which makes isFileList false and
    // getFileListString return null.
    if(attrib == null || attrib==""){
      fFileList = null;
    } else {
      fFileList = attrib;
    }
  }

  public String toString() {

    StringBuffer buf = new StringBuffer();

    buf.append(super.toString());
    buf.append("\nfile list=" + getFileListString());
    return buf.toString();
  }

  public String getFileListString() {
    if (fFileList != null) {
      // Returns a new String with the same text, or null when no file list was given.
      return new String(fFileList);
    }
    return null;
  }
  public boolean isFileList(){
    if(fFileList != null && fFileList != ""){
      return true;
    }
    return false;
  }
} // TSourceFileSystemCfg
/*********************************************************************
 ========================TSourceFileSystemCfg================
 *********************************************************************/
