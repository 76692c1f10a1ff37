package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration object for "path" element.  A path describes the directory to be moved
 * from/to, and possible filters.
 */
public class TPathWithFiltersCfg extends TDeployBaseCfg implements Serializable
{

  // debug output flag - controls emission of calls into the debug method.
  protected final static boolean  kDEBUG = false;


  // XML root tag and attribute names
  protected static final String kTagRoot        = "path";
  /**
   * Optional; only "yes" or "no" is accepted, and any other value leaves this path invalid.
   */
  protected static final String kAttrDepthLevel = "depthLevel";
  protected static final String kAttrDoRecursive = "recursive";

  // member attribute variables
  private int                     fDepthLevel      = -1;
  /**
   * Recursive by default; a "no" value pins fDepthLevel at 1, otherwise it stays at -1.
   */
  private boolean                 fDoRecursive    = true;

  // member child object variables
  protected TFiltersCfg              fFilter;

  /**
   * Get the filters config object for this path.
   * @return the filters config object for this path.
   */
  public TFiltersCfg getFilters() {return fFilter;}


  /**
   * Get the textified form of this config object, intended for printing to
   * a log file.
   * @return the configuration data, formatted in a text output form.
   */
  public String toString()
  {
    // An invalid path prints only a fixed placeholder, never its fields.
    StringBuffer buf = new StringBuffer();

    if (! isValid())
      buf.append("        (invalid path with filters configuration)");
    else
    {
      buf.append( super.toString());
      buf.append("filter   =");
      buf.append(buildString(fFilter,  null));
     }

    return buf.toString();
  }

  /**
   * Create a path with filters object from its corresponding XML
   * configuration file element.
   * @param rootElement The path with filters root element to use when building this object.
   */
    protected TPathWithFiltersCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
      // The base class is told not to check the element type, because the "path" tag check is done
      // right below.
      super(rootElement, parameters, false, parent);

      debug("constructor");

      String rootTag = rootElement.getTagName();

      // did we get the right kind of XML element?
      if (! rootTag.equals(kTagRoot))
      {
        // no - log the error
        String[] parms = new String[1];
        // Returning here skips the SetValidity(true) call further down.
        parms[0] = InQuotes(rootTag);
        CfgError("OdCfgE0004", parms);
        logBoth("***ERROR - Attempt to create "+InQuotes(kTagRoot)+" from "+parms[0]+
                          " element.");

        // mark invalid
        return;
      }

      debug("constructor:  rootTag = " + rootTag);

      // The attribute is optional; when it is absent, the recursive and depth defaults stand. It
      // is read without user parameters.
      String doRecursive = getAttribute( rootElement, kAttrDoRecursive, null, false);
      String parms[]=new String[2];
      parms[0] = InQuotes(kAttrDoRecursive);
      parms[1] = InQuotes(kTagRoot);
      if (doRecursive != null)
      {
          // Unrecognized text comes back as -1 and aborts construction before validity is set.
          int iDoRecursive = getBooleanAttribFromString( doRecursive );
          if ( iDoRecursive == -1)
          {
              logBoth("***ERROR - "+parms[0]+" attribute value for "+
                      parms[1]+" should be yes/no.");
              return;
          }
          else
          {
              // 101 is the "yes" value of getBooleanAttribFromString
              fDoRecursive = iDoRecursive == 101;
              // Non-recursive means the top level only, so the depth is 1. A "yes" value leaves
              // the depth at -1.
              if ( !fDoRecursive )
                  fDepthLevel = 1;
          }
      }
      // Validity is set before the children are visited so that a failed traversal can clear it
      // again.
      SetValidity( true );

      // process the child elements
      if (! TraverseChildElements(rootElement,
                                  new TPathWithFiltersChildVisitor(),
                                  parent) )
      {
        SetValidity( false );
        return;
      }
    }

    /**
     * Convenience form with no user parameters and no parent.
     */
    protected TPathWithFiltersCfg(Element rootElement)
    {
        this( rootElement, null, null );
    }

    private void debug(String str)
    {
        // kDEBUG is a compile-time constant, but callers still build their argument strings.
        if (kDEBUG) System.err.println("TCP:  " + str);
    }

    /**
     * Visits each child of "path". Every branch returns true, so this visitor never stops the
     * traversal.
     */
    private class TPathWithFiltersChildVisitor implements TNodeVisitor
    {
      public TPathWithFiltersChildVisitor() {}

      public boolean VisitNode(Node node, TBaseCfg parent)
      {
        // convert the node to an element
        Element  element = (Element) node;

        // get the tag name
        String   tagName = element.getTagName();

        // get our user parameters
        Dictionary parameters = getParameters();

        debug("CV: Element = " + element.toString());
        debug("CV: tagName = " + tagName);

        // Only "filters" is recognized. The first valid one is kept, and any later one is warned
        // about and ignored.
        if (tagName.equals("filters"))
        {
          // check to see if we have already processed a filters config element
          if (fFilter != null)
          {
             // yes, so log a warning and ignore this one
              String [] parms = new String[1];
              parms[0] = "filters".toString();
              CfgWarning("OdCfgW0003", parms);
              logBoth("***WARNING - More than one "+parms[0]+" encountered in "+
                 kTagRoot.toString()+" processing.");
              return true;
          }
          // no, create a filter object
          debug("CV: Creating a filter element.");

          // The filter is built with the path's parent rather than with this object.
          TFiltersCfg filter = new TFiltersCfg(element, parameters, parent);

          // An invalid filter is not stored, so fFilter stays null and a later "filters" element
          // can still be taken.
          if (filter != null && filter.isValid())
          {
            // if valid, store away the filter configuration element
            fFilter = filter;
              // A nested filter is accepted but reported as deprecated each time one is stored.
              logBoth("***WARNING - The '" + "filters" + "' element needs to be moved one level out, to the same hierarchical level as the " +
                      "'path' element rather than within.  The existence of a 'filters' element within " +
                      "a 'path' element will be DISCONTINUED in the next major release of OpenDeploy.  " +
                      "At that time, this will become an ERROR.");
          }
          else
          {
            // no - log the warning
            String[] parms = new String[1];
                parms[0] = "filters".toString();
            CfgWarning("OdCfgW0020", parms);
              logBoth("***WARNING - Invalid "+parms[0]+
                      " object returned to "+kTagRoot.toString());
          }

          // Whether or not the filter was usable, the path is marked valid again below.
          debug("CV: Returned from creating a filter element.");

          // signal success
          SetValidity(true);
          return true;
        }
        else
        {
          // formulate a warning message
          String [] parms = new String[1];
          // Unrecognized children produce a warning and are skipped; processing of siblings
          // continues.
          parms[0] = InQuotes(tagName) ;
          CfgWarning("OdCfgW0010", parms);
           logBoth("***WARNING - Ignoring unrecognized element "+parms[0]+
                                " in "+kTagRoot+" section.");

          // ignore
          return true;
        }
      }
    }

/**
 * Returns -1 when recursive (the default, or "yes") and 1 when recursive is "no".
 */
public int getDepthLevel()
{
    return fDepthLevel;
}
}
