package com.melvaza.config100;

import com.melvaza.deploy.util.TOdUtil;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration storage class for &ltsourceAdapter&gt and derived base information.
 */
public class TSourceAdapterBaseCfg extends TDeployBaseCfg implements Serializable
{
    // the const DEBUG flag set to false to suppress printout of debug msgs
    protected static final boolean kDEBUG = false;

    // the attribute name to specify the source repository area
    protected static final String kAttrArea = "area";

    // the attribute that represents the path in target to which the source area must be mapped
    protected static final String kAttrTargetArea = "targetArea";

    // the source area name
    private String fArea;

    /**
     * Not read from the element; it is only set through setRepositoryType, and defaults to 0.
     */
    private int fReposType;

    private String fTargetArea;
    /**
     * Holds the last valid pathSpecification child; invalid children never replace it.
     */
    private TPathSpecificationCfg fPathSpecification;

    // the valid path specification objects found in configuration
    private Vector fPathSpecVector;
    /**
     * Holds the most recent payLoadRules child, or null after an invalid one.
     */
    private TPayLoadRulesCfg fPayLoadRulesCfg;

    /**
     * Returns the source area namestring as stored in the configuration.
     * 
     * @return string containing the area name.
     */
    public String getAreaName()
    {
        return fArea;
    }

    /**
     * Returns the source area namestring.
     * 
     * @return string containing the area name.
     */
    public String getAreaString()
    {
        // Same value as getAreaName.
        return getAreaName();
    }

    /**
     * getPathSpecification
     * Retrieves the field fPathSpecification from this class.  Will return null if empty, otherwise the last valid path specification
     * @return the path specification
     */
    public TPathSpecificationCfg getPathSpecification()
    {
        return fPathSpecification;
    }

    /**
     * Retrieves the vector that is storing the path specification objects found in configuration.
     * 
     * @return vector the vector of distinct path specification sub-element objects.
     */
    public Vector getPathSpecifications()
    {
        return fPathSpecVector;
    }

    /**
     * getPayLoadRulesCfg
     * Retrieves the field fPayloadRulesCfg from this class
     * @return payload rules configuration in use
     */
    public TPayLoadRulesCfg getPayLoadRulesCfg()
    {
        return fPayLoadRulesCfg;
    }

    /**
     * getTargetAreaString (will be DISCONTINUED)
     * Returns the target area configured for mapping path elements for the current source area
     * @return a copy of the target area string.  Will return null when not configured.
     */
    public String getTargetAreaString()
    {
        if (fTargetArea != null)
        {
            // Returns a distinct String instance each call.
            return new String(fTargetArea);
        }
        return null;
    }

    /**
     * Override that returns the string representation of the configured source area
     * and included objects.
     * Overrides the TBaseCfg class implementation for handling derived cfg objects.
     * 
     * @return string representing the area configuration (source and included data objects).
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // use invalid info as the field storage and string is not valid
        if (!isValid())
            buf.append("        (invalid source configuration)");
        else
        {
            buf.append(super.toString());
            if (fArea != null)
            {
                buf.append("area=");
                buf.append(buildString(fArea, "\n"));
            }
            if (fPathSpecification != null)
            {
                buf.append("path specification=\n");
                buf.append(buildString(fPathSpecification, null));
            }
            if (fPathSpecVector != null)
            {
                // The vector includes fPathSpecification, so the last path specification is
                // printed twice.
                buf.append(TSetFormatter.setToString(fPathSpecVector));
            }
            if (fPayLoadRulesCfg != null)
            {
                buf.append("PayLoadRules=\n");
                buf.append(buildString(fPayLoadRulesCfg, null));
            }
        }

        return buf.toString();
    }

    /**
     * Protected constructor override for the TSourceAdapterBaseCfg class.
     * 
     * @param rootElement
     *            the dom element node where configuration exists
     * @param parameters
     *            pointer to dictionary of parameters (name-value)
     */
    protected TSourceAdapterBaseCfg(
        Element rootElement,
        Dictionary parameters)
    {
        // No parent is given, and the element type is not checked.
        this(rootElement, parameters, false, null);
    }

    /**
     * Protected constructor override for the TSourceAdapterBaseCfg class.
     * 
     * @param rootElement
     *            the dom element node where configuration exists
     * @param parameters
     *            pointer to dictionary of parameters (name-value)
     * @param chkElementType
     *            flag whether to check verify the element type
     */
    protected TSourceAdapterBaseCfg(
        Element rootElement,
        Dictionary parameters,
        boolean chkElementType,
        TBaseCfg parent)
    {
        // the element type is never checked here
        super(rootElement, parameters, false, parent);
        debug("constructor");

        // read the (required) area attribute
        String areaName = getAttribute(rootElement, kAttrArea, parameters, false);
        // check that the area is not empty...
        if ((areaName == null) || (areaName.equals("")))
        {
            // A missing or empty area aborts before targetArea or the children are read, and
            // SetValidity(true) is never reached.
            String[] parms =
            {
                InQuotes(kAttrArea)
            };
            CfgError("OdCfgE0020", parms);
            logBoth("***ERROR - " + parms[0] + " attribute is missing or empty.");
            return;
        }

        else
            fArea = areaName;
        debug("constructor: area = " + buildString(fArea, null));

        /*
         **  Read target area from the source tag element
         */
        String attrib = getAttribute(rootElement, kAttrTargetArea, parameters, false);

        // An empty targetArea is treated the same as an absent one.
        if ((attrib != null) && (!attrib.equals("")))
        {
            fTargetArea = TOdUtil.replaceRelativePath(attrib);
            // An INVALID_PATH result is only reported. fTargetArea keeps that value and
            // construction carries on.
            if (fTargetArea.startsWith("INVALID_PATH:"))
            {
                String[] parms =
                {
                    InQuotes(kAttrTargetArea), this.getClass().getName(), InQuotes(attrib)
                };
                CfgError("OdCfgE0031", parms);
                logBoth("***ERROR - Invalid " + parms[0] + " found in " + parms[1]
                    + " element: " + parms[2]);
            }

            // report the discontinued status of the attribute
            {
                // This warning is issued whenever targetArea is present, valid or not.
                String[] parms =
                {
                    InQuotes(kAttrTargetArea), "targetRules",
                    InQuotes(kAttrArea), "pathSpecification"
                };
                CfgWarning("OdCfgW0061", parms);
                logBoth("***WARNING - The " + parms[0]
                    + " attribute is being DISCONTINUED. Instead, please use the " + parms[1]
                    + " " + parms[2] + " attribute within the " + parms[3] + " container element."
                    + " In the next major release, this attribute will be completely"
                    + " [and potentially silently] ignored!");
            }
        }
        else
            fTargetArea = null;

        debug("constructor: name = " + buildString(getName(), null));

        // step through custom list of child elements
        if (!TraverseChildElements(rootElement, new TSourceBaseChildVisitor(), parent))
        {
            // This is the only path that marks the object invalid explicitly; the other error
            // returns just skip SetValidity(true).
            SetValidity(false);
            return;
        }
        else
        // verify that at least one path specification is present
        {
            // Null means no valid pathSpecification child was seen, because invalid ones fall back
            // to the last valid entry.
            if (fPathSpecification == null)
            {
                String[] parms =
                {
                    InQuotes("pathSpecification")
                };
                CfgError("OdCfgE0011", parms);
                logBoth("***ERROR - Missing required " + parms[0] + "section.");
                // Leaves without SetValidity(true).
                return;
            }
            // at least one valid path specification was stored
            else if ((fPathSpecVector != null) && (!fPathSpecVector.isEmpty()))
            {
            }
            else
            // dispatch error
            {
                String[] parms =
                {
                    InQuotes("pathSpecification")
                };
                CfgError("OdCfgE0011", parms);
                logBoth("***ERROR - Missing required " + parms[0] + "section.");
                return;
            }
        }

        // never invalidated?, set validity flag, then ok
        SetValidity(true);
    }

    /**
     * Protected constructor override for the TSourceAdapterBaseCfg class.
     * 
     * @param rootElement
     *            the dom element node where configuration exists
     */
    protected TSourceAdapterBaseCfg(
        Element rootElement)
    {
        // No parameters and no parent, and the element type is not checked.
        this(rootElement, null, false, null);
    }

    /**
     * Inner class visitor that stores the visited path specification and
     * payload rules sub-elements in the enclosing object.
     */
    private class TSourceBaseChildVisitor implements TNodeVisitor
    {

        /**
         * Default constructor.
         */
        public TSourceBaseChildVisitor()
        {
        }

        /**
         * Override method for the TNodeVisitor class.
         *
         * @param  node       the DOM node containing the sub-element configuration
         * @param  parent     the parent configuration object
         *
         * @return always TRUE; invalid or unrecognized elements are only reported
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            debug("CV: VisitNode");

            // typecast the node value to a DOM element node
            Element element = (Element) node;
            String tagName = element.getTagName();
            // These are the enclosing object's parameters, shared by every child configuration.
            Dictionary parameters = getParameters();
            debug("CV: Element = " + element.toString());
            debug("CV: tagName = " + tagName);

            // try to ID the element by its tag name
            // === PATH SPECIFICATION ===
            if (tagName.equals("pathSpecification"))
            {
                // create a new path specification object (also saved in dynamic array for reference)
                fPathSpecification = new TPathSpecificationCfg(element, parameters, parent);
                // An invalid pathSpecification only warns. The field falls back to the last valid
                // entry in the vector, or to null if there is none.
                if ((fPathSpecification == null) || (!fPathSpecification.isValid()))
                {
                    String[] parms =
                    {
                        "pathSpecification"
                    };
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");

                    // not cause for setting of invalid
                    fPathSpecification = (fPathSpecVector == null) ? null
                        : (TPathSpecificationCfg) fPathSpecVector.lastElement();
                    return true;
                }
                else if (fPathSpecVector == null)
                {
                    // first create the vector search array on the first valid indicator found
                    fPathSpecVector = new Vector(1, 10);
                }

                // otherwise, everything is valid, store the fPathSpecification
                fPathSpecVector.addElement(fPathSpecification);
            }
            else if (tagName.equals("payLoadRules"))
            {
                // creaste a new pay load rules object
                fPayLoadRulesCfg = new TPayLoadRulesCfg(element, parameters, parent);
                // Any later payLoadRules replaces an earlier one, and an invalid one clears it to
                // null even if a valid one came before.
                if ((fPayLoadRulesCfg == null) || (!fPayLoadRulesCfg.isValid()))
                {
                    String[] parms =
                    {
                        "payLoadRules"
                    };
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");

                    // not cause for setting of invalid
                    fPayLoadRulesCfg = null;
                    return true;
                }
            }

            // === ERROR === (default case)
            else
            {
                // An unknown child tag is warned about and skipped; it does not invalidate the
                // configuration.
                String[] parms =
                {
                    InQuotes(tagName)
                };
                CfgWarning("OdCfgW0010", parms);
                logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
                return true;
            }

            // The visitor always returns true, so traversal never fails because of a child
            // element.
            return true;
        }
    }

    private void debug(String msg)
    {
        if (kDEBUG)
            System.err.println("*** DEBUG (TSourceBaseCfg): " + msg);
        return;
    }

    /**
     * The repository type is set by callers after construction, not from the configuration
     * element.
     */
    public void setRepositoryType(int reposType)
    {
        fReposType = reposType;
    }

    public int getRepositoryType()
    {
        return fReposType;
    }

}
