package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Configuration object for a "pattern" element holding a regular expression.
 */
public class TPatternCfg extends TDeployBaseCfg implements Serializable
{

  // XML root tag and attribute names
  protected static final String kTagRoot  = "pattern";
  /**
   * Required attribute; a missing or empty value makes the pattern invalid.
   */
  protected static final String kRegex = "regex";

  // member attribute variables
  private String   fRegex;

  /**
   * An empty stored value is reported as null, so callers see a single "no regex" case.
   */
  public String getRegex()     
  {
    if (null == fRegex || fRegex.length() == 0)
      { return null; }	
    return fRegex;
  }
  
  public void setRegex(String regex)
  {
    // Stored as given; getRegex hides an empty value.
    fRegex = regex;		
  }


  /**
   * Get the textified form of this config object, intended for printing to 
   * a log file.
   * @return the configuration data, formatted in a text output form.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    // When valid, this prints the non-empty regex.
    if (! isValid())
      buf.append("        (invalid regex configuration)");
    else
      buf.append(getRegex());
    
    return buf.toString();
  }

  /**
   * Create a pattern object from its corresponding XML
   * configuration file element.
   * @param rootElement The pattern root element to use when building this object.
   */  
  protected TPatternCfg(Element rootElement)
  {
    // Each shorter constructor asks for the element check, passing true.
    this(rootElement, null, true, null);
  }

  protected TPatternCfg(Element rootElement, Dictionary parameters)
  {
    this(rootElement, parameters, true, null);
  }

  protected TPatternCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
  {
    this(rootElement, parameters, true, parent);
  }

  /**
   * The regex attribute is read without user parameters, even when some are passed in.
   */
  protected TPatternCfg(Element rootElement,
                        Dictionary parameters,
                        boolean checkElement, 
                        TBaseCfg parent)  {
			     
    super(rootElement, parameters, checkElement, parent);
    // Cleared first so that every failure path below leaves the regex null.
    setRegex(null);
    String rootTag = rootElement.getTagName();
    // did we get the right kind of XML element?
    if (!rootTag.equals(kTagRoot))
    {
      // no - log the error
      String[] parms = new String[2];
      // Expected tag first, actual tag second.
      parms[0] = InQuotes(kTagRoot);
      parms[1] = InQuotes(rootTag);
      SetValidity(false);
      logBoth("***ERROR - Attempt to create "+parms[0]+" from "+
              parms[1]+" element.");
      // mark invalid
      return;
    }

    // grab the regular expression value
    String regex = getAttribute(rootElement, kRegex, null, false);
    
    // did we get a value?
    if (regex == null || regex.length() == 0)
    {
      String[] parms = new String[2];
      parms[0] = InQuotes(kRegex);
      parms[1] = InQuotes(kTagRoot);
      // Explicitly invalid here, unlike the path class, which only skips setting validity.
      SetValidity(false);
      logBoth("***ERROR - "+parms[0]+" attribute value for "+
              parms[1] + " is null or an empty string.");
    }
    else
    {
      // mark valid!
      SetValidity(true);

      // store the regular expression; it is compiled later when needed
      setRegex(regex);
    }
  }

  
}
