package com.melvaza.config100;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Base configuration object - the parent of device objects which use
 * Pattern/Matcher in their processing.  This includes extensionFilter and file filters.
 *
 */
public class TPatternBaseCfg extends TDeployBaseCfg implements Serializable
{
  // debug output flag - controls emission of calls into the debug method.
  protected final static boolean kDEBUG = false;

  // XML root tag and attribute names
  protected static final String kTagRoot  = "TPatternBaseCfg";
  /**
   * Required attribute; a missing or empty value leaves the object invalid.
   */
  protected static final String kAttrRegex = "regex";

  // member attribute variables
  protected String   fPatternString;

  // persistence variables
  protected Pattern fPattern;
  /**
   * Created lazily on the first compile and reused for every later compile.
   */
  protected PatternCompiler fPatternCompiler;

  // accessor methods

  /**
   * Get the compiled perl5 pattern.
   * @return the compiled pattern.
   */
  public Pattern  getCompiledPattern()    {return fPattern;}

  /**
   * Get the regular expression, for the user to view.
   * @return the regular expression.
   */
  public String  getPatternString()  {return fPatternString;}


  /**
   * Create a base class object from its corresponding XML
   * configuration file element.
   * @param rootElement The base class root element to use when building this object.
   */
  protected TPatternBaseCfg(Element rootElement)
  {
    // Delegates with no user parameters and no parent.
    this(rootElement, null,  false, null);
  }

  protected TPatternBaseCfg(Element rootElement, Dictionary parameters)
  {
    this(rootElement, parameters,  false, null);
  }


  /**
   * Create a base class object from its corresponding XML
   * configuration file element.
   * @param rootElement The base class root element to use when building this object.
   * @param parameters  The user parameters to use when re-evaluating dynamic
   *                    attribute expressions. This value may be null, in which case
   *                    any dynamic attributes will be found invalid.
   * @param checkType   Not used; the element type is never checked here.
   */
 protected TPatternBaseCfg(Element rootElement,
                            Dictionary parameters,
                            boolean checkType,
                            TBaseCfg parent)
  {
      // checkType is ignored and false is always passed up, so the element's tag is never checked
      // here.
      super( rootElement, parameters, false, parent );
      String rootTag = rootElement.getTagName();

      // grab a regular expression value
    fPatternString = getAttribute(rootElement, kAttrRegex, parameters, false);
    String [] parms;
    // A missing attribute and an empty string are treated alike.
    if ( (null == fPatternString) || (fPatternString.length() == 0) )
        {
          parms = new String[2];
          parms[0] = InQuotes( kAttrRegex );
          parms[1] = InQuotes( kTagRoot );
          CfgError("OdCfgE0020", parms);
          logBoth("***ERROR - "+parms[0]+
          " attribute value for "+parms[1] + " is null or an empty string.");
          // Empty input is stored as null, so both getters return null for either case.
          fPatternString = null;
          return;
        }
        // Valid only once a non-empty regex string is held.
        SetValidity(true);
        return;
  }


  /**
   * Get the compiled regex pattern.
   * @return the compiled regex pattern.
   */
  public Pattern getRegexPattern()  {return fPattern;}


  /**
   * Get the regular expression string.
   * @return the regular expression string.
   */
  public String getRegexString()  {return fPatternString;}


   /**
    * Compile the regular expression, creating the perl5 compiler on first use.
    * @param regex the regular expression.
    * @return the compiled pattern.
    */
  protected Pattern compileRegularExpression( String regex)
      throws Exception
  {
    // Create the compiler for use in parsing the regex
    if (  null == fPatternCompiler )
        fPatternCompiler = new Perl5Compiler();

    // compile the regular expression
    return  fPatternCompiler.compile( regex );
  }


}
