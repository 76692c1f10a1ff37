/*
 * Parses a replicationFarmLink element that may hold one internal and one external replication
 * farm. After the optional tag check the object is marked valid. The inner
 * TReplicationFarmLinkChildVisitor then builds a TInternalReplicationFarmCfg for each internal
 * child and a TExternalReplicationFarmCfg for each external child, keeping a farm only when it is
 * valid. An invalid farm reports an error and an unknown tag reports a warning, but neither stops
 * traversal or changes validity. Each getter returns null when its farm was absent or invalid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TReplicationFarmLinkCfg extends TDeployBaseCfg
implements Serializable 
{
    protected static final boolean  kDEBUG                      = false;

    public static final int kIsNothing                          = 0;
    public static final int kIsInternal                         = 1;
    public static final int kIsExternal                         = 2;

    public static final String kNothingString                   = "nothing";
    public static final String kInternal                        = "internal";
    public static final String kExternal                        = "external";

    public static final String kTagRoot                         = "replicationFarmLink";
    /**
     * Null unless a valid internal child was parsed; a later valid internal child replaces an
     * earlier one.
     */
    protected TInternalReplicationFarmCfg fInternalFarm;
    /**
     * Null unless a valid external child was parsed; a later valid external child replaces an
     * earlier one.
     */
    protected TExternalReplicationFarmCfg fExternalFarm;


    /*-----------------------------------------------------------------------
     * Public API
     *-----------------------------------------------------------------------
     */
    public TInternalReplicationFarmCfg getInternalFarm() {
        return (fInternalFarm);
    }
    
    public TExternalReplicationFarmCfg getExternalFarm() {
        return (fExternalFarm);
    }

    public String toString()
    {
        StringBuffer    buf = new StringBuffer();

        // After the invalid notice, the base text and both farm entries are still appended.
        if (!isValid()) {
            buf.append("        (invalid replication farm link configuration)\n");
        }
        buf.append(super.toString());
        buf.append("\ninternal farm rules        =").append(buildString(fInternalFarm, "\n"));
        buf.append("\nexternal farm rules        =").append(buildString(fExternalFarm, "\n"));

        return  buf.toString();
    }


    /*-----------------------------------------------------------------------
     * Constructors/Destructor
     *-----------------------------------------------------------------------
     */
    public TReplicationFarmLinkCfg (
        Element rootElement)
    {
        // Passes null parameters and parent; through the next constructor the tag check is turned
        // on.
        this(rootElement, null, null);
    }
    
    public TReplicationFarmLinkCfg (
        Element rootElement,
        Dictionary parameters,
        TBaseCfg try_node_parent)
    {
        // Delegates with the tag check on, so the tag must be replicationFarmLink.
        this(rootElement, parameters, true, try_node_parent);
    }
    
    public TReplicationFarmLinkCfg (
        Element rootElement,
        Dictionary parameters,
        boolean chkElementType,
        TBaseCfg try_node_parent)
    {
        super(rootElement, parameters, chkElementType, try_node_parent);

        debug ("constructor");

        String      rootTag = rootElement.getTagName();

        // A wrong tag reports an error and returns before validity is set here and before any
        // child is read.
        if (chkElementType && (! rootTag.equals(kTagRoot))) {
             String[]    oParms = new String[2];
             oParms[0] = InQuotes(kTagRoot);
             oParms[1] = InQuotes(rootTag);
             CfgError("OdCfgE0004", oParms);
             logBoth("***ERROR - Attempted to create " + oParms[0] +  " from " + oParms[1] + " element.");
             return;
        }
        
        // Validity is set before traversal, so only a false result from traversal can clear it;
        // errors in child farms alone leave the link valid.
        SetValidity(true);

        if (!TraverseChildElements(rootElement, new TReplicationFarmLinkChildVisitor(), try_node_parent)) {
            SetValidity(false);
            return;
        }

        return;
    }


    /*-----------------------------------------------------------------------
     * Private API
     *-----------------------------------------------------------------------
     */
    private class TReplicationFarmLinkChildVisitor implements TNodeVisitor
    {
        public TReplicationFarmLinkChildVisitor()
        {
        }

        /**
         * Dispatches on the tag name: internal and external children each build their farm with
         * the shared parameters and the parent. An invalid result reports OdCfgE0022 and leaves
         * the field unchanged. Returns true in every case.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            Element     element         = (Element) node;
            String      tagName         = element.getTagName();
            Dictionary  parameters      = getParameters();

            debug ("CV: Element = " + element.toString());
            debug ("CV: tagName = " + tagName);

            if (tagName.equals(kInternal)) {
                debug ("CV: Creating an internal replication farm  element.");
                TInternalReplicationFarmCfg     internalFarm = new TInternalReplicationFarmCfg(element, parameters, parent);
                if (internalFarm == null || !internalFarm.isValid()) {
                    // The error parameter is the bare tag name, whereas warnings below use the
                    // quoted name.
                    String[]    parms = {kInternal.toString()};
                    CfgError("OdCfgE0022", parms);
                    logBoth("***ERROR - Invalid " + parms[0] + " object returned.");
                }
                else {
                    fInternalFarm   = internalFarm;
                }
                debug ("CV: Returned from creating an internal replication farm element.");
            }
            else if (tagName.equals(kExternal)) {
                debug ("CV: Creating an External replication farm  element.");
                TExternalReplicationFarmCfg     externalFarm = new TExternalReplicationFarmCfg(element, parameters, parent);
                if (externalFarm == null || !externalFarm.isValid()) {
                    String[]    parms = {kExternal.toString()};
                    CfgError("OdCfgE0022", parms);
                    logBoth("***ERROR - Invalid " + parms[0] + " object returned.");
                }
                else {
                    fExternalFarm   = externalFarm;
                }
                debug ("CV: Returned from creating an internal replication farm element.");
            }
            else {
                    String[] parms = new String[1];
                    // Unknown tags are quoted for the warning and then ignored.
                    parms[0] = InQuotes(tagName);
                    CfgWarning("OdCfgW0010", parms);
                    logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in " + "target" + " section.");
            }

            return (true);
        }
    }

    // debug output is disabled
    private void debug (String str)
    {
    }

}
