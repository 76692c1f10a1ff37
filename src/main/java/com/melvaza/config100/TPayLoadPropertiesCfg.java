package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 *
 * Configuration object for the "payLoadProperties" element.
 */
public class TPayLoadPropertiesCfg extends TDeployBaseCfg implements Serializable
{
  // XML root tag and attribute names
  protected static final String kTagRoot = "payLoadProperties";
  /**
   * Every attribute is optional; a missing one stays null.
   */
  protected static final String kAttrName = "name";
  protected static final String kAttrClass = "class";
  protected static final String kAttrParameter = "parameter";
  protected static final String kAttrLogLevel = "logLevel";
  protected static final String kAttrLogLayoutPattern = "logLayoutPattern";

  private String fName = null;
  private String fClassName = null;
  private String fParameter = null;
  private String fLogLevel;
  private String fLogLayoutPattern;

  // ============================================================
  //                    P A Y L O A D  M E T H O D S
  // ============================================================

  /**
   * Create a payload properties object from its corresponding XML
   * configuration file element.
   * @param rootElement The payload properties root element XML element to use when building this object.
   * @param parameters  The user parameters to use when re-evaluating dynamic
   *                    attribute expressions. This may be null.
   * @param checkElement Not used; the element type is never checked here.
   * @param parent The TBaseObject.
   */
  public TPayLoadPropertiesCfg( Element rootElement, Dictionary parameters,boolean  checkElement, TBaseCfg  parent )
  {
    // checkElement is ignored, so any element tag is accepted.
    super( rootElement, parameters,  false, parent );

    // Always valid; no attribute is required and none is checked.
    SetValidity( true );

    fName = getAttribute( rootElement, kAttrName, parameters, false);

    fClassName = getAttribute( rootElement, kAttrClass, parameters, false);

    fParameter = getAttribute( rootElement, kAttrParameter, parameters, false);

    fLogLevel = getAttribute( rootElement, kAttrLogLevel, parameters, false);

    fLogLayoutPattern = getAttribute( rootElement, kAttrLogLayoutPattern, parameters, false);
  }


  /**
   *  Create a payload properties configuration object from its corresponding XML
   *  configuration file element.
   * @param rootElement The payload properties root element XML element to use when building this object.
   */
  public TPayLoadPropertiesCfg( Element rootElement )
  {
      // Delegates with no user parameters and no parent.
      this( rootElement, null, true, null );
  }


  /**
   * Create a payload properties object from its corresponding XML
   * configuration file element.
   * @param rootElement The payload properties root element XML element to use when building this object.
   * @param parameters  The user parameters to use when re-evaluating dynamic
   *                    attribute expressions. This may be null.
   * @param parent The TBaseObject.
   */
  public TPayLoadPropertiesCfg( Element rootElement, Dictionary parameters, TBaseCfg parent )
  {
      this( rootElement, parameters, true, parent );
  }


  public String getName()
  {
      return fName;
  }


  public String getClassName()
  {
      return fClassName;
  }


  public String getParameter()
  {
      return fParameter;
  }


  /**
   * Convert this payload properties configuration object to a human-friendly
   * string representation.
   * @return the converted string representation of the configuration object.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    // Absent fields are passed to buildString as null.
    buf.append("payLoadProperties :" + "\n");
    buf.append("\tname=" + buildString( fName, "\n" ));
    buf.append("\tlogLayoutPattern=" + buildString( fLogLayoutPattern, "" ));
    buf.append("\tlogLevel=" + buildString( fLogLevel, "" ));
    buf.append("\tclass=" + buildString( fClassName, "" ));
    buf.append("\tparameter=" + buildString( fParameter, "" ));

    return buf.toString();
  }

  public String getLogLevel()
  {
      // Only a missing value, null, falls back to "INFO"; any other string is returned unchanged.
      return fLogLevel==null ? "INFO" : fLogLevel;
  }


  public String getLogLayoutPattern()
  {
      // There is no default here; may return null.
      return fLogLayoutPattern;
  }
}
