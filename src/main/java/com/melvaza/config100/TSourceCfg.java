/*
 * Configuration for the "source" element: all parsing is done by TSourceBaseCfg, after which the
 * root tag is checked against "source" when asked; toString prints a placeholder when the object
 * is invalid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TSourceCfg
extends TSourceBaseCfg	implements Serializable {
  //	Constants
  protected static final boolean kDEBUG = false;
  //	Constants

  protected static final String kTagRoot = "source";

  //	Static

  public TSourceCfg( 
      Element rootElement, 
      Dictionary parameters,
      TBaseCfg parent ) {
    // The three-argument form passes false, so no tag check is done on this path.
    this( rootElement, parameters, false, parent );
  }

  public TSourceCfg (
      Element     rootElement,
      Dictionary  parameters,
      boolean     chkElementType,
      TBaseCfg    parent ) {
    super(
        rootElement,
        parameters,
        false,
        parent
    );

    String rootTag	= rootElement.getTagName();

    // A mismatched tag reports OdCfgE0004 with the expected and found tags and returns, leaving
    // validity as the superclass set it.
    if (chkElementType && !rootTag.equals(kTagRoot)) {
      String[] parms = {
          kTagRoot.toString(),
          InQuotes(rootTag)
      };

      CfgError (
          "OdCfgE0004",
          parms
      );
      return;
    }

  }

  public String toString  () {
    StringBuffer buf = new StringBuffer ("");

    if (!isValid ())
      buf.append ("        (invalid source configuration)");
    else
      buf.append (super.toString ());
    return buf.toString  ();
  }
} // TSourceCfg
/*********************************************************************
 ==========================TSourceCfg==========================
 *********************************************************************/
