package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
<dbLoaderCustom>
  any type of XML or XHTML is allowed.

</dbLoaderCustom>
*/
public class TDbLoaderCustomCfg extends TDeployBaseCfg implements Serializable
{

    // -------------------------------------------------------------------
    // declarations
    // -------------------------------------------------------------------
    protected static final boolean kDEBUG = false;
    protected static final String kTagRoot = "dbLoaderCustom";
    private String fCustomStr;

    public TDbLoaderCustomCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
        // Requires the element tag to be dbLoaderCustom.
        this(rootElement, parameters, true, parent);
    }

    // -------------------------------------------------------------------
    // construction
    // -------------------------------------------------------------------

    public TDbLoaderCustomCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent)
    {
        super(rootElement, parameters, false, parent);
        debug("Constructor");

        // ensure correct dbLoaderCustom node element
        String rootTag = rootElement.getTagName();
        // Passing chkElement false accepts an element of any tag name.
        if (chkElement && !rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = kTagRoot.toString();
            parms[1] = InQuotes(rootTag);
            CfgError("OdCfgE0004", parms);
            logBoth("05014","***ERROR - Attempted to create " + parms[0] + " from "
                    +  parms[1] + " element.");
            return;
        }
        // this will deal with tags in the character data of the XML file like so:
        /*
              <dbLoaderCustom>
              <!-- Arbitrary customizations for use with the AppServ extension -->
              <bookLabel> Arbitrary tag </bookLabel>
              </dbLoaderCustom>
        here "Arbitrary tag" is put in a TextNode, the DOM looks like this when parsed:
                test - doc root
                     #text (chunk of tabs CRs as empty space to align things nicely)
                          bookLabel (parent tag)
                              #text  ( "Arbitrary tag")
        */
        if(!TraverseChildElements(rootElement, new TCustomRuleChildVisitor(), parent)) {
           SetValidity(false);
        }
        SetValidity(true);
    }

    // return the custom string that was pulled from the config file.
    public String getArbitraryCustomString()
    {
        return fCustomStr;
    }

    // visits every child node of the root element, including text nodes
    public static boolean TraverseChildElements(Element rootElement, TNodeVisitor visitor, TBaseCfg parent)  {
        boolean retCode = true;
        for (Node currNode = rootElement.getFirstChild(); currNode != null; currNode = currNode.getNextSibling())
        {
            if (!visitor.VisitNode(currNode, parent)) {
                retCode = false;
                break;
            }
        }
        return retCode;
    }

    // -------------------------------------------------------------------
    // returns a string representation of the DbLoaderCustomCfg object
    // -------------------------------------------------------------------
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(kTagRoot + " :\n");
        buf.append(super.toString());
        if (null != fCustomStr) {
            buf.append("\narbitrary customizations         =");
            buf.append(fCustomStr + "\n");
        }
        return buf.toString();
    }

    // -------------------------------------------------------------------
    // dbLoaderCustom tag child visitor (optional)
    // -------------------------------------------------------------------
    private class TCustomRuleChildVisitor implements TNodeVisitor
    {
        public TCustomRuleChildVisitor() {}

        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            Dictionary parameters = getParameters();
            // Only direct text or CDATA children of the root are captured. Text inside a child
            // element, such as bookLabel, is not read here.
            if( (node.getNodeType() == Node.CDATA_SECTION_NODE)
              || (node.getNodeType() == Node.TEXT_NODE) ) {
              // pull out the custom string here.
                String tmpStr = node.getNodeValue();
                // Whitespace-only text is skipped. Each non-empty trimmed chunk overwrites the
                // previous one, so with several chunks only the last is kept.
                if ((null != tmpStr) && !(tmpStr=tmpStr.trim()).equals("")){
                    fCustomStr = tmpStr;
                }
            } else {
                // Element and comment children only produce a warning. Returning true keeps the
                // traversal going.
                logBoth("05017", "***WARNING - Ignoring unrecognized element " +
                kTagRoot + "\n");
            }
            return true;
        }
    } // tdbloadercustom child visitor

    private void debug(String str) {
    }
} // TDbLoaderCustomCfg class
