/*
 * Configuration for a "sourceCustom" element built on TDeployBaseCfg; the constructor checks the
 * root tag and, when it matches, marks the object invalid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TSourceCustomCfg
extends TDeployBaseCfg	implements Serializable {
  //	Constants
  protected static final boolean kDEBUG = false;
  //	Constants

  //	Statics
  protected static final String kTagRoot	= "sourceCustom";
  //	Statics

  public TSourceCustomCfg(
      Element rootElement,
      Dictionary parameters,
      TBaseCfg parent) {
    super (
        rootElement,
        parameters,
        false,
        parent
    );
    String rootTag = rootElement.getTagName();

    // A wrong tag reports OdCfgE0004, logs it and returns before the SetValidity call below, so
    // validity stays as the superclass left it.
    if (!rootTag.equals(kTagRoot)) {
      String[] parms = {
          InQuotes(kTagRoot),
          InQuotes(rootTag)
      };

      CfgError(
          "OdCfgE0004",
          parms
      );
      logBoth("***ERROR - Attempted to create " +
          parms[0] + " from " +
          parms[1] + " element.");

      return;
    }
    // Reached only when the tag matches.
    SetValidity(false);
  }
} // TSourceCustomCfg
/*********************************************************************
 ====================TSourceCustomCfg==================
 *********************************************************************/
