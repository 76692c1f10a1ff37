/*
 * Parses a replicationFarm element into a set of named node references and an optional quorum. The
 * constructor optionally checks the tag and requires a farm name. It then lets the inner
 * TReplicationFarmChildVisitor turn each nodeRef child into a TNodeRefCfg, stored by name in
 * fNodeRefSet. A farm with no valid node reference is marked invalid and its set is nulled.
 * Otherwise the quorum attribute is parsed by getIntAttribFromQuorumString, which also sets
 * fIsQuorum. toString prints the quorum in both forms and the node set.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TReplicationFarmCfg extends TDeployBaseCfg
implements Serializable 
{
    protected static final boolean  kDEBUG                          = false;

    protected static final String   kTagRoot                        = "replicationFarm";
    protected static final String   kAttrQuorum                     = "quorum";

    /**
     * Set to -1 when no quorum is given or when the given value is negative. It stays 0 if the
     * constructor returns before the quorum is parsed.
     */
    protected int fQuorum;
    /**
     * True whenever a non-empty quorum attribute was present, even when a negative value was
     * replaced by -1.
     */
    protected boolean fIsQuorum                                     = false; // is quorum?
    /**
     * Maps node reference name to TNodeRefCfg. It is null if the tag check failed or the farm
     * ended with no valid node references.
     */
    protected HashMap   fNodeRefSet;
    /**
     * Counter used to build generated names for node references that have no name attribute.
     */
    protected int fNodeRefCount;

    /*-----------------------------------------------------------------------
     * Public API
     *-----------------------------------------------------------------------
     */
    public HashMap getNodeRefSet() {
        return (fNodeRefSet);
    }

    /**
     * Returns null for an unknown name; fNodeRefSet must be non-null, which holds only for a farm
     * that parsed successfully.
     */
    public TNodeRefCfg getNodeRefByName(String keyName) {
        if (getNodeRefSet().containsKey(keyName)) {
            return ((TNodeRefCfg) getNodeRefSet().get(keyName));
        } else {
            return (null);
        }
    }

    public String getQuorumString() {
        return (Integer.toString(fQuorum));
    }

    public int getQuorum() {
        return (fQuorum);
    }

    public boolean isQuorum() {
        return fIsQuorum;
    }

    public String toString() {
        StringBuffer    buf                     = new StringBuffer();

        // An invalid farm prints only a one-line notice, because its node set may be null.
        if (!isValid()) {
            buf.append("        (invalid ").append(kTagRoot.toString()).append(" configuration)");
        }
        else {
            buf.append(super.toString());

            buf.append("quorum (string)  =").append(getQuorumString()).append("\n");
            buf.append("quorum (int)     =").append(getQuorum()).append("\n");
            buf.append("node ref set     =\n").append(TSetFormatter.setToString(getNodeRefSet()));
        }
        return  buf.toString();
    }


    /*-----------------------------------------------------------------------
     * Protected API
     *-----------------------------------------------------------------------
     */
    protected TReplicationFarmCfg(Element rootElement)
    {
        // Runs with no parameters and no parent, and with the tag check on.
        this(rootElement, null, true, null);
    }

    protected TReplicationFarmCfg(Element rootElement, Dictionary parameters, TBaseCfg try_node_parent)
    {
        // Skips the tag check.
        this(rootElement, parameters, false, try_node_parent);
    }

    protected TReplicationFarmCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg try_node_parent)
    {
        super(rootElement, parameters, checkElement, try_node_parent);

        if (checkElement) {
            //    if it exists, it must be formed correctly
            String      rootTag = rootElement.getTagName();

            if (! rootTag.equals(kTagRoot)) {
                String[]    oParms = new String[2];
                oParms[0] = InQuotes(kTagRoot);
                oParms[1] = InQuotes(rootTag);
                CfgError("OdCfgE0004", oParms);
                logBoth("***ERROR - Attempt to create " + oParms[0] + " from " + oParms[1] + " element.");
                return;
            }
        }

        fNodeRefSet = new HashMap(10, 10);
        fNodeRefCount = 0;

        // A farm name is required; without one the constructor returns before traversal, leaving
        // the set empty and the quorum unparsed.
        if (getName() == null || getName() == "") {
            String[] oParms = new String[1];
            oParms[0] = InQuotes("name");
            CfgError("OdCfgE0019", oParms);
            logBoth("***ERROR - " + InQuotes(kTagRoot) + " requires " + oParms[0] + " attribute.");
            return;
        }

        if (!TraverseChildElements(rootElement, new TReplicationFarmChildVisitor(), try_node_parent)) {
            SetValidity(false);
            return;
        }

        // At least one valid node reference is required.
        if (fNodeRefSet.isEmpty()) {
            fNodeRefSet = null;
            SetValidity(false);
            return;
        }

        // The quorum is read only after the node set is known to be non-empty; a non-integer value
        // throws NumberFormatException out of the constructor.
        fQuorum =     getIntAttribFromQuorumString(getAttribute(rootElement, kAttrQuorum, getParameters(), false));

        SetValidity(true);
    }


    /*-----------------------------------------------------------------------
     * Private API
     *-----------------------------------------------------------------------
     */
    private class TReplicationFarmChildVisitor implements TNodeVisitor
    {
        public TReplicationFarmChildVisitor() {
        }

        /**
         * Only nodeRef children are used, and other tags are skipped without any warning. Invalid
         * node references are dropped. An unnamed one is named farmName.NodeRef-N, so farm f1's
         * first unnamed reference becomes f1.NodeRef-1. A repeated name replaces the earlier
         * entry.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            Element element = (Element) node;
            String tagName  = element.getTagName();
            Dictionary parameters    = getParameters();

            if (tagName.equals("nodeRef")) {
                TNodeRefCfg nodeRef = new TNodeRefCfg(element, parameters, parent);
                if (nodeRef == null || !nodeRef.isValid()) {
                    nodeRef = null;
                }

                if (nodeRef != null) {
                    // ensure that the node ref has a name attribute
                    if (nodeRef.getName() == null) {
                        StringBuffer    buf = new StringBuffer();

                        buf.append(getName()).append(".NodeRef-").append(Integer.toString(updateNodeRefCount()));
                        nodeRef.setName(buf.toString());
                    }

                    getNodeRefSet().put(nodeRef.getName(), nodeRef);
                }
            }
            return (true);
        }

        /**
         * The shared counter is incremented before it is returned, so generated numbers start at
         * 1.
         */
        protected synchronized int updateNodeRefCount()
        {
            fNodeRefCount++;
            return (fNodeRefCount);
        }
    }
    
    /**
     * Null or empty text means there is no quorum: it returns -1 with fIsQuorum false. Otherwise
     * fIsQuorum becomes true before parsing. A non-integer such as "two" throws a
     * NumberFormatException naming the value, and a negative number such as "-3" logs a warning
     * and yields -1.
     */
    protected int getIntAttribFromQuorumString(String str) {
        if (str == null || str == "") {
            fIsQuorum = false;
            return -1;
        }
        fIsQuorum = true;
        int     quorum      = -1;
        try {
            quorum = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            NumberFormatException       ex = new NumberFormatException("replicationFarm quorum value(" + str + ") is not an integer");
            throw ex;
        }
        if (quorum < 0) {
            logBoth("***WARNING - replicationFarm quorum value(" + str + ") is negative. quorum is ignored.");
            quorum = -1;
        }
        return (quorum);
    }
}
