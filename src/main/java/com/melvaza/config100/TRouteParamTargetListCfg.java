/*
 * Collects the useNode values of the nodeRef children of a targetList element into one map, and
 * prints them back as text or as nested XML. The element constructor checks the root tag and then
 * hands each child element to a private visitor through TraverseChildElements. For each nodeRef
 * the visitor calls setTargetList(String), which creates the shared fTargetList map on first use.
 * The object becomes valid only if the traversal reports success and at least one node was added.
 * A second constructor instead copies an existing map, and toString and getXML both walk the map's
 * values.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TRouteParamTargetListCfg extends TDeployBaseCfg implements Serializable
{
    protected static final boolean kDEBUG = false;

    /**
     * Besides the root tag, the nodeRef child tag and its useNode attribute are the only names the
     * visitor accepts.
     */
    protected final static String kTagRoot = "targetList";
    protected final static String kTagNodeRef = "nodeRef";
    protected final static String kAttrUseNode = "useNode";

    /**
     * Each node name is stored as both key and value, so duplicates collapse: two nodeRef children
     * that both name "a" leave one entry. It stays null until the first node is added, which is
     * what the constructor tests to decide validity.
     */
    protected HashMap fTargetList = null;
    
    public TRouteParamTargetListCfg(Element       element,
                                    Dictionary    parameters,
                                    TBaseCfg      parent)
    {
        super(element, parameters, false, parent);

        // check the tag name
        String tagName = element.getTagName();
        
        debug("constructor: tagName = "+ tagName);
        
        // Starting invalid covers the wrong-tag return below.
        SetValidity(false);
        
        if (!tagName.equals(kTagRoot)) {
            String parms[] = { InQuotes(tagName), InQuotes(kTagRoot) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Incorrect tag: " + parms[0] +" != " +parms[1]);
            return;
        }
        
        // Both conditions are needed: a true traversal result alone is not enough, because a
        // targetList with no nodeRef children leaves fTargetList null.
        if (TraverseChildElements(element, new TRootChildVisitor(), parent)) {

            if ( fTargetList != null ) {
                SetValidity(true);
                return;
            }
            
        }
        // Reached when the traversal returns false or no node was added.
        SetValidity(false);
    }
    
    /**
     * This constructor skips the element parsing; its map's entries are copied into fTargetList by
     * setTargetList(HashMap), and a null map leaves the object invalid with fTargetList null.
     */
    public TRouteParamTargetListCfg(HashMap list)
    {
        SetValidity(false);

        if (list != null) {
            setTargetList(list);
            SetValidity(true);
        }
    }
    
    public void setTargetList(String val)
    {
        // The map is created lazily, so the first call makes it and later calls add to it.
        if (fTargetList == null) {
            fTargetList = new HashMap(10, (float) 10.0);   
        }

        // Using the name as its own key makes a repeated name overwrite itself instead of adding a
        // second entry.
        fTargetList.put(val, val);
    }

    public void setTargetList(HashMap hm)
    {
        // A null map is reported with code OdCfgE21 and leaves any existing entries untouched.
        if (hm == null) {
            String parms[] = { kTagRoot, kTagRoot };
            CfgError("OdCfgE21", parms);
            logBoth("***ERROR - " + parms[0] + " has no " + parms[1] +" information.");
            return;
        }
        
        if (fTargetList == null) {
            fTargetList = new HashMap(10, (float) 10.0); 
        }
        // putAll copies the given map's entries, so later changes to that map do not show up in
        // fTargetList; existing keys that match are overwritten.
        fTargetList.putAll(hm);
    }
    

    public HashMap getTargetList()
    {
        return fTargetList;
    }
    

    
    public String toString()
    {
        debug("toString()");

        StringBuffer buf = new StringBuffer();
        // The nodes are printed in HashMap iteration order, which need not match their order in
        // the XML.
        if ( !isValid() ) {
            buf.append("        (invalid targetList configuration)");
        } else {
            HashMap hm = getTargetList();
            if (hm != null) {
                buf.append(kTagRoot +":\n");
                
                Iterator i = hm.values().iterator();
                while (i.hasNext()) {
                    buf.append("  " + i.next().toString() +"\n");
                }
            }
        }

        return buf.toString();
    }
    
    public String getXML()
    {
        debug("getXML");

        // an XML listing for a TargetList section looks like the following:

        //      <targetList>
        //        <nodeRef useNode="unix-node1" />
        //        <nodeRef useNode="unix-node2" />
        //      </targetList>
        
        
        StringBuffer buf = new StringBuffer();

        HashMap hm = getTargetList();

        // The opening and closing tags are always written, so a null map gives an empty targetList
        // element rather than no output.
        buf.append("      <" + kTagRoot + ">\n");
        if (hm != null) {
            Iterator i = hm.values().iterator();
            while (i.hasNext()) {
                buf.append("        <"+kTagNodeRef+ " "+kAttrUseNode +"=" +InQuotes(i.next().toString())+"/>\n");
            }
        }
        buf.append("      </" + kTagRoot + ">\n");
        

        return buf.toString();
    }

    private void debug(String str)
    {
        if ( kDEBUG )
            System.err.println("TRouteParamTargetListCfg."+str);
        return;
    }    

    
    /**
     * As a non-static inner class, the visitor reaches the outer object's getParameters,
     * setTargetList and SetValidity, so each accepted node lands straight in the outer map.
     */
    private class TRootChildVisitor implements TNodeVisitor 
    {
        public TRootChildVisitor()
        {
            super();

            return;
        }
        
        public boolean VisitNode (Node      node, 
                                  TBaseCfg  parent)
        {
            String useNode;
            
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();
            
            debug("CV:VisitNode: tagName = "+ tagName);
            
            // This sets the outer object's validity and resets it for every child; the outer
            // constructor then sets the final validity after the traversal.
            SetValidity(false);
    
            // Any child other than nodeRef returns false and adds nothing, without reporting an
            // error.
            if (!tagName.equals(kTagNodeRef)) {
                return false;
            }

            // the tag is correct - get the attributes
            useNode = getAttribute(element, kAttrUseNode, parameters, false);
            // Only a useNode that passes this check is added; the visitor then returns true so the
            // node counts as accepted.
            if ( useNode != null && useNode != "") {
                debug("CV:VisitNode: useNode = " + useNode);
                setTargetList(useNode);
                SetValidity(true);
                return true;
            }
            
            // A nodeRef without a usable useNode is reported, and the false result goes back to
            // the traversal.
            String parms[] = { InQuotes(kAttrUseNode), kTagRoot };
            CfgError("OdCfgE0017", parms);
            logBoth("***ERROR - Missing " + parms[0] + " attribute");
            return false;
        }
    }
}
