package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/***
 *
 *  Configuration object for the "payload" element.
 */

public class TPayLoadCfg extends TSourceAdapterBaseCfg implements Serializable
{
  // XML root tag and attribute names
  // debug output flag - controls emission of calls into the debug method.
  protected final static boolean kDEBUG = false;
  /**
   * Public so that other classes can match the tag.
   */
  public static final String kTagRoot           = "payload";

  // =========================
  // =  M E T H O D S
  // =========================

  // override from object.

  /**
   * Get the textified form of this config object, intended for printing to
   * a log file.
   * @return the configuration data, formatted in a text output form.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    // Adds nothing to the base class output.
    buf.append( super.toString());
    return buf.toString();
  }


  /**
   * This public form always checks the element tag.
   */
  public TPayLoadCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
  {
      this( rootElement, parameters, true, parent );
  }


  /**
   * Create a payLoad configuration object from its corresponding XML
   * configuration file element.
   */
  public TPayLoadCfg( Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent )
  {
    // The base class gets false; the tag check here is governed by checkElement instead.
    super( rootElement, parameters, false, parent );

    debug("Constructor");

    // If the base class rejected the element, this object is left as the base class set it.
    if (! isValid())
      return;

    String rootTag = rootElement.getTagName();

    // if attempting to create the root object, ensure that we're reading
    // the correct kind of XML element.
    if (checkElement && ! rootTag.equals( kTagRoot))
    {
      String[] parms = new String[2];
      // The expected tag goes into the message unquoted, while the actual tag is quoted.
      parms[0] = kTagRoot;
      parms[1] = InQuotes( rootTag);
      CfgError("OdCfgE0004", parms);
      logBoth("05014", "***ERROR - Attempted to create "+parms[0]+" from "+
              parms[1]+" element.");
      return;
    }

    // Reached only when the base class is valid and the tag matches, or when the check was
    // skipped.
    SetValidity(true);
  }

  private void debug( String str )
  {
      if ( kDEBUG )
          System.err.println( "TPLC:  " + str );
  }
}
