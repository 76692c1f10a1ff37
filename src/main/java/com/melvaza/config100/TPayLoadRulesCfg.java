package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration object for "payLoadRules" payLoad section.
 *
 */
public class TPayLoadRulesCfg extends TDeployBaseCfg implements Serializable
{
  // debug output flag - controls emission of calls into the debug method.
  protected final static boolean kDEBUG = false;

  // XML root tag and attribute names
  protected static final String kTagRoot          = "payLoadRules";

  // member child object variables
  private TPayLoadPropertiesCfg fPayLoadPropertiesCfg;
  /**
   * A child config is nulled when it fails validation, so a getter returning null means the child
   * was missing or invalid.
   */
  private TDeploymentActionCfg fDeploymentActionCfg;
  private TQueryCfg        fQueryCfg;
  private TCustomRuleCfg fCRCfg;
  /**
   * The raw element is kept even when its parsed config turns out invalid.
   */
  private Element fQElem;
  private Element fCRElem;

  /**
   * Create a payload rules object from its corresponding XML
   * configuration file element.
   * @param rootElement The payload rules root element to use when building this object.
   */
  public TPayLoadRulesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent )
  {
      this( rootElement, parameters, true, parent );
  }


  /**
   * Create a payload rules object from its corresponding XML
   * configuration file element.
   * @param rootElement The payload rules root element to use when building this object.
   */
  public TPayLoadRulesCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent )
  {
    super(rootElement, parameters, false, parent);
    debug("Constructor");

    String rootTag = rootElement.getTagName();

    // if attempting to create the root object, ensure that we're reading
    // the correct kind of XML element.
    if (chkElement && ! rootTag.equals(kTagRoot))
    {
      String[] parms = new String[2];
      parms[0] = kTagRoot;
      parms[1] = InQuotes(rootTag);
      CfgError("OdCfgE0004", parms);
      logBoth("05014", "***ERROR - Attempted to create "+parms[0]+" from "+
              parms[1]+" element.");
      // Returning here skips child processing entirely.
      return;
    }

    // parse the child elements
    if ( !TraverseChildElements(rootElement, new TPayLoadRulesChildVisitor(), parent ))
        SetValidity( false );

    // set our state to valid
    SetValidity( true );
  }


  /**
   * Get the payload properties.
   * @return the "payLoadProperties" config object.
   */
  public TPayLoadPropertiesCfg getPayLoadPropertiesCfg() {return fPayLoadPropertiesCfg;}


  /**
   * Get the payload action.
   * @return the "action" config object.
   */
  public TDeploymentActionCfg getDeploymentActionCfg() {return fDeploymentActionCfg;}


  /**
   * Get the payload query.
   * @return the "query" config object.
   */
  public TQueryCfg getQueryCfg() {return fQueryCfg;}


  /**
   * Get the payload custom rule.
   * @return the "custom" config object.
   */
  public TCustomRuleCfg getCustomRuleCfg() {return fCRCfg;}

  /**
   * Get the payload query element.
   * @return the "query" XML element.
   */
  public Element getQueryElement() {return fQElem;}


  /**
   * Get the payload custom rule element.
   * @return the "custom" XML element.
   */
  public Element getCustomRuleElement() {return fCRElem;}


  /**
   * To visit each immediate child of the specified element node.
   * @param rootElement The XML root element from which to grab child elements.
   * @param visitor     The TNodeVisitor to use during the traversial.
   * @return true if all child elements were successfully visited; false if not.
   */
  static public boolean TraverseChildElements(Element      rootElement,
                                              TNodeVisitor visitor,
                                              TBaseCfg parent)
  {
    // start processing kids
    boolean retCode = true;
    // Visits every child node, not just elements, including text and comment nodes.
    Node currNode = rootElement.getFirstChild();
    // An element with no children returns true.
    while (currNode != null)
    {
      // did the visit fail?
      if (! visitor.VisitNode(currNode, parent))
      {
        // yes - set the return code and stop processing children
        retCode = false;
        // The first failing visit stops the walk, and later siblings are not visited.
        break;
      }

      // grab the next node to process
      currNode = currNode.getNextSibling();
    }

    // return the success code
    return retCode;
  }


  /**
   * Get the textified form of this config object, intended for printing to
   * a log file.
   * @return the configuration data, formatted in a text output form.
   */
  public String toString()
  {
    // Each child is printed only if present; children that failed validation were nulled and so
    // are omitted.
    StringBuffer buf = new StringBuffer();

    buf.append("payLoadRules :" + "\n");
    buf.append( super.toString());
    if ( fPayLoadPropertiesCfg != null )
    {
      buf.append("\npayload properties   =");
      buf.append(buildString(fPayLoadPropertiesCfg,  "\n"));
    }
    if (fDeploymentActionCfg != null)
    {
      buf.append("\npayload action         =");
      buf.append(buildString(fDeploymentActionCfg,  "\n"));
    }
    if (fQueryCfg != null)
    {
      buf.append("\npayload query         =");
      buf.append(buildString(fQueryCfg,  "\n"));
    }
    if (fCRCfg != null)
      {
	  buf.append("\npayload arbitrary query         =");
	  buf.append(buildString(fCRCfg,  "\n"));
      }
    return buf.toString();
  }

  private void debug( String str )
  {
      if (kDEBUG)
          System.err.println( "TADSC:  " + str );
  }


  /**
   * The payload rules child visitor is used to process all xml
   * elements under the payload rules element to build a config
   * structure.
   */
  private class TPayLoadRulesChildVisitor implements TNodeVisitor
  {
    public TPayLoadRulesChildVisitor() {}

    /**
     * Always returns true, so a bad child never stops the remaining siblings from being processed.
     */
    public boolean VisitNode(Node node, TBaseCfg parent)
    {
      // get our user parameters
      Dictionary parameters = getParameters();

      // Non-element nodes such as whitespace text are skipped silently.
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        // convert the node to an element
        Element element = (Element) node;
        // get the tag name
        String tagName = element.getTagName();
        debug("CV: Element = " + element.toString());
        debug("CV: tagName = " + tagName);
        // we better have a payloadProperties section
        // Note that if fPayLoadPropertiesCfg.isValid() is false, it is set to null.
        if (tagName.equals( TPayLoadPropertiesCfg.kTagRoot ) )
        {
          debug("CV: Creating a payloadProperties element.");
          // A repeated element overwrites the earlier one, so the last one wins.
          fPayLoadPropertiesCfg = new TPayLoadPropertiesCfg( element, parameters, parent );
          if ( fPayLoadPropertiesCfg != null && !fPayLoadPropertiesCfg.isValid() )
            {
              // no - log the error
              String[] parms = new String[1];
              parms[0] = fPayLoadPropertiesCfg.getClass().getName();
              CfgError("OdCfgE0022", parms);
              logBoth("05016", "***ERROR - Invalid " + parms[0] + " object returned from " + "areaDiff" );
              // Nulling here also discards any earlier valid payLoadProperties, since it was
              // already overwritten.
              fPayLoadPropertiesCfg = null;
            }
          debug("CV: Returned from creating a payloadProperties element.");
        }
        // we better have a action section
        else
      			if (tagName.equals("action"))
      			{
        			// yes, so process it
        			debug("CV: Creating a action element.");
        			// As with payLoadProperties, a later "action" replaces an earlier one.
        			fDeploymentActionCfg = new TDeploymentActionCfg(element, parameters, parent );
        			if ( fDeploymentActionCfg != null && !fDeploymentActionCfg.isValid() )
        			{
          				// no - log the error
          				String[] parms = new String[1];
          				parms[0] = fDeploymentActionCfg.getClass().getName();
          				CfgError("OdCfgE0022", parms);
          				logBoth("05016", "***ERROR - Invalid " + parms[0] + " object returned from areaDiff" );
          				// An invalid action leaves the getter returning null.
          				fDeploymentActionCfg = null;
        			}
        			debug("CV: Returned from creating a action element.");
		}
        else
          if (tagName.equals("custom"))
          {
	      // save the element for now
	      fCRElem = element;
	      
	      // Normalize the element so that text that isn't on a line by itself will be merged
	      // into one child element
	      fCRElem.normalize();
	      
	      // yes, so process it
	      debug("CV: Creating a custom rule element.");
	      // Normalizing must come first so that the rule config reads merged text nodes. This
	      // changes the shared DOM element in place.
	      fCRCfg = new TCustomRuleCfg(fCRElem, parameters, parent );
	      
	      if ( fCRCfg != null && !fCRCfg.isValid() )
		  {
		      // no - log the error
		      String[] parms = new String[1];
		      parms[0] = fCRCfg.getClass().getName();
		      CfgError("OdCfgE0022", parms);
		      logBoth("05016", "***ERROR - Invalid " + parms[0] + " object returned from " + "remoteDiff" );
		      // Only the config is cleared; fCRElem still holds the element.
		      fCRCfg = null;
		  }
	      
	      debug("CV: Returned from creating a query element.");
          }
          else if (tagName.equals("query"))
              {
          	// save the element for now
          	fQElem = element;
          
          	// yes, so process it
          	debug("CV: Creating a query element.");
          	// fQElem is assigned before parsing and stays set even if the query is rejected.
          	fQueryCfg = new TQueryCfg(fQElem, parameters, parent );

          	if ( fQueryCfg != null && !fQueryCfg.isValid() )
              	{
          		// no - log the error
          		String[] parms = new String[1];
          		parms[0] = fQueryCfg.getClass().getName();
          		CfgError("OdCfgE0022", parms);
          		logBoth("05016", "***ERROR - Invalid " + parms[0] + " object returned from " + "remoteDiff" );
          		// Only the config is cleared; fQElem still holds the element.
          		fQueryCfg = null;
          	}
          
          	debug("CV: Returned from creating a query element.");
          }
          else
        {
          // formulate a warning message
          String [] parms = new String[1];
          // Unrecognized tags produce a warning and are otherwise ignored.
          parms[0] = InQuotes(tagName) ;
          CfgWarning("OdCfgW0010" , parms);
          logBoth("05017", "***WARNING - Ignoring unrecognized element "+parms[0]+
                  " in "+kTagRoot+" section\n");
        }

      }
      // Reached for every node type, including the error branches above.
      return true;
    }
  }

}
