/*
 * Builds the configuration for a fileListRules element. The element has no attributes and is
 * described entirely by its children: an action element, a query element, and any text or CDATA
 * content, which is kept as an arbitrary query string. The constructor can check the tag and then
 * walks the children with an inner visitor that fills the four fields. Each getter hands back what
 * the visitor stored, or null when that child was absent or failed. Because every visit overwrites
 * its field, a later child of the same kind replaces an earlier one.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TFileListRulesCfg
    extends TDeployBaseCfg  implements Serializable
{
    protected static final boolean kDEBUG    = false;
    protected static final String kTagRoot   = "fileListRules";

    // Element definitions
    private TDeploymentActionCfg fDeploymentActionCfg; 

    private TQueryCfg       fQueryCfg;
    /**
     * Holds the value of the last text or CDATA child visited, so when there are several such
     * nodes, including whitespace-only text, only the last one survives.
     */
    private String          fQStr;          // Text content of the element, an arbitrary query.
    /**
     * Set to the raw query element as soon as it is seen, even when the TQueryCfg built from it
     * turns out invalid and is dropped.
     */
    private Element         fQElem;         // Will provide accessor for builtin Query Element.

    /**
     * Construct the object
     */
    public TFileListRulesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
        // The short constructor always asks for the fileListRules tag check.
        this(rootElement, parameters, true, parent);
    } // TFileListRulesCfg()

    public TFileListRulesCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
    {
        // The base class never checks the element itself; that check is done here under
        // chkElement.
        super(rootElement, parameters, false, parent);

        debug("Constructor");

        //
        // Fetch the element tag name to determine the type of element.
        //
        String rootTag = rootElement.getTagName();
        if ( chkElement &&
            !(rootTag.equals(kTagRoot)) )
        {
            String parms[] = new String[2];
            parms[0] = kTagRoot;
            parms[1] = InQuotes(rootTag);
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element.");
            // Returning here skips the child traversal, so all four fields stay null.
            return;
        }

        //
        // Process the attribute values of this element.  There are no attributes on
        // this object.
        //

        //
        //  Now process the child elements.
        //
        if (!TraverseChildElements(rootElement,
                   (new TFileListRulesChildVisitor()),
                   parent))
        {
            SetValidity(false);
        }

        SetValidity(true);
    } // TFileListRulesCfg()


    //                          Access Methods
    public TDeploymentActionCfg getDeploymentActionCfg()          {return fDeploymentActionCfg;}
    public TQueryCfg             getQueryCfg()                {return fQueryCfg;}
    public String                getArbitraryQString()        {return fQStr;}
     public Element              getQueryElement()            { return fQElem; }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // The tag header and base text are printed whatever the validity. Each child section
        // follows only when its field is non-null.
        buf.append(kTagRoot+" :\n");

        buf.append(super.toString());

        if (fDeploymentActionCfg != null)
        {
            buf.append("\npayload action         =");
            buf.append(buildString(fDeploymentActionCfg, "\n"));
        }

        if (fQueryCfg != null)
        {
            buf.append("\npayload query         =");
            buf.append(buildString(fQueryCfg, "\n"));
        }

        if (fQStr != null)
        {
            buf.append("\npayload arbitrary query         =");
            buf.append(fQStr + "\n");
        }

        return buf.toString();
    }  // toString()


    //*************************************************************************
    //***                    Private/protected methods                      ***
    //*************************************************************************

	private void debug(String str)
	{
	}  // debug()
    //*************************************************************************
    //***                           Inner classes                           ***
    //*************************************************************************

    private class TFileListRulesChildVisitor
        implements TNodeVisitor
    {
        public TFileListRulesChildVisitor() { }

        /**
         * Text and CDATA nodes are tested before the cast, because only element nodes can be cast
         * to Element.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            Dictionary parameters = getParameters();

            //
            // Here's where we decide whether we have a text (CDATA) node or just a 
            // regular tagged node.  If it's a text node, we'll go lookin'.  If not, 
            // we'll parse it. 
            // 

            if ((node.getNodeType() == Node.TEXT_NODE) ||(node.getNodeType() == Node.CDATA_SECTION_NODE))
            { 
                // We hit an arbitrary query.  Process accordingly. 
                fQStr = node.getNodeValue();
            }
		    else
            {
			    Element element   = (Element)node;
			    String  tagName   = element.getTagName();
			    debug("CV: Element = " + element.toString());
			    debug("CV: tagName = " + tagName);
			    if (tagName.equals("action"))
			    {
				    debug("CV: Creating a action element.");
				    fDeploymentActionCfg = new TDeploymentActionCfg(element, parameters, parent);

				    // An invalid action is reported and dropped, but the visitor still returns
				    // true, so a bad action does not stop the traversal.
				    if ((fDeploymentActionCfg != null) && !fDeploymentActionCfg.isValid() )
				    {
					    String parms[] = new String[1];
					    parms[0] = fDeploymentActionCfg.getClass().getName();
					    CfgError("OdCfgE0022", parms);
					    logBoth("***ERROR - Invalid " + parms[0] + " object returned" + " from " + "areaDiff");
					    fDeploymentActionCfg = null;
				    }
				    debug("CV: Returned from creating a action element.");
			    }
			    else if (tagName.equals("query")) 
			    { 
				    //  Query info
                    fQElem = element;  // To lift the query out of here.

				    debug("CV: Creating a query element.");
				    // A later query element replaces both fQElem and fQueryCfg; if the new
				    // TQueryCfg is invalid, fQueryCfg becomes null while fQElem keeps the new
				    // element.
				    fQueryCfg = new TQueryCfg(element,  parameters,
							   parent);
				    if ((fQueryCfg != null) && !fQueryCfg.isValid() )
				    {
					    String parms[] = new String[1];
					    parms[0] = fQueryCfg.getClass().getName();
					    CfgError("OdCfgE0022", parms);
					    logBoth("***ERROR - Invalid " + parms[0] + " object returned"
							     + " from " + "remoteDiff");
					    fQueryCfg = null;
				    }
				    debug("CV: Returned from creating a query element.");
			    }
			    else
			    {
				    // Unknown element children only draw a warning and are otherwise ignored.
				    String parms[] = new String[1];
				    parms[0] = InQuotes(tagName);
				    CfgWarning("OdCfgW0010", parms);
				    logBoth("***WARNING - Ignoring unrecognized element " +
								    parms[0] + " in " + kTagRoot + " section\n");
			    }
            } 

			// The visitor returns true for every node, so it never stops TraverseChildElements
			// itself.
			return true;
        }
    }   // TFileListRulesChildVisitor class.
} // class TFileListRulesCfg
