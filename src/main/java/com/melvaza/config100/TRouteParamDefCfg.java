/*
 * Parses a routeDef XML element into a route definition and writes it back out as readable text or
 * as XML. Each constructor checks the root tag and reads the src attribute. It then walks the
 * children with the inner visitor, which builds one sub-configuration for each recognized tag and
 * stores it through the setters. Production, qa, options, notify and targetList each hold one
 * object, while dnr entries collect in a map. Validity is kept through the base class; toString
 * prints a placeholder for an invalid definition, and getXML always starts from the production
 * part.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TRouteParamDefCfg extends TDeployBaseCfg implements Serializable {
    static protected final boolean kDEBUG = false;

    static protected final String kTagRoot = "routeDef";      // xml tag for routeDef
    static protected final String kAttrSrc = "src";           // xml attribute for routeDef
    /**
     * Holds the src attribute of the root element, which tells which definition this object holds;
     * it is set to null again when parsing fails.
     */
    private String fSrcPath;
    private TRouteParamProductionCfg fProduction;             // Production Route Parameters
    private TRouteParamQACfg fQa;                             // Qa Route Parameters
    private TRouteParamOptionsCfg fOptions;                   // Options Route Parameters
    /**
     * Each TRouteParamDnrCfg is stored as both key and value. The map stays null until the first
     * dnr child is added, which is why both writers check it for null.
     */
    private HashMap fDnr;                                     // DNR Route Parameters
    private TRouteParamNotifyCfg fNotify;                     // Notify Route Parameters
    /**
     * Set from a targetList child and printed by toString.
     */
    private TRouteParamTargetListCfg fTargetList;

    public TRouteParamDefCfg() {
        super();
    }

// Builds the route definition from a routeDef element; it is valid only if the
// children were traversed successfully and a production element was found.
    public TRouteParamDefCfg(
        Element rootElement,
        Dictionary parameters,
        TBaseCfg parent) {
        super(rootElement, parameters, false, parent);

        String rootTag = rootElement.getTagName();

        // Starts invalid, so every early return below leaves the object invalid. Only a successful
        // traversal that found a production element sets it back to valid.
        SetValidity(false);
        // expected element is the routeDef root
        if (!rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = InQuotes(rootTag);
            parms[1] = kTagRoot;

            // A wrong root tag is reported with the actual tag quoted and the expected tag, and no
            // children are read.
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempt to create " + parms[0] + " from a " + parms[1]);

            return;
        }

        // The src value is stored before the traversal, so it is already in place while the
        // children are being built.
        String src = getAttribute(rootElement, kAttrSrc, parameters, false);

        setSrcPath(src);
        // The visitor fills the fields through the setters. A later child with the same tag
        // replaces the earlier object, except dnr, which adds to the map.
        if (TraverseChildElements(
            rootElement,
            new TRootChildVisitor(),
            null)) {
            // check the object for being valid
            if (fProduction != null) {
                SetValidity(true);
                return;
           }
        }

        // Reached when the traversal failed or no production element was found. The parsed parts
        // are cleared so that an invalid object exposes no partial data.
        debug("Invalid child visited (src: " + src + ") - clearing state");
        fSrcPath = null;
        fProduction = null;
        fQa = null;
        fOptions = null;
        fDnr = null;
        fNotify = null;
        SetValidity(false);
    }


// Similar to the above constructor, but only parses the definition whose src
// matches definitionSrc.
    public TRouteParamDefCfg(
        Element rootElement,
        Dictionary parameters,
        TBaseCfg parent,
        String definitionSrc) {
        super(rootElement, parameters, false, parent);

        String rootTag = rootElement.getTagName();

        // Unlike the other constructor, this one starts valid. It becomes invalid only on a wrong
        // root tag or a failed traversal. When src differs from definitionSrc it stays valid and
        // no children are read.
        SetValidity(true);
        // expected element is the routeDef root
        if (!rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = InQuotes(rootTag);
            parms[1] = kTagRoot;

            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempt to create " + parms[0] + " from a " + parms[1]);
            SetValidity(false);

            return;
        }
        
        String src = getAttribute(rootElement, kAttrSrc, parameters, false);
        // Backslashes are turned into forward slashes before the comparison, so a src of
        // "routes\prod.xml" matches a definitionSrc of "routes/prod.xml". definitionSrc is not
        // converted, so it must already use forward slashes.
        src = src.replace('\\', '/');

        // Only the definition whose src matches is parsed. For any other src, every part and the
        // src path keep their initial null.
        if (src.equals(definitionSrc)) {
            debug(src + " = " + definitionSrc);
            this.setSrcPath(src);


            if (!TraverseChildElements(
                rootElement,
                new TRootChildVisitor(),
                null)) {
                debug("Invalid route parameter definition for src: " + InQuotes(src) + ".");
                
                // A failed traversal clears all parsed parts and marks the object invalid, as the
                // first constructor does.
                fSrcPath = null;
                fProduction = null;
                fQa = null;
                fOptions = null;
                fDnr = null;
                fNotify = null;
                SetValidity(false);
                
                return;
            } else {
                // check the object for being valid
                if (this.fProduction == null) {
                    // A missing production element is reported with the requested src, but
                    // validity is left as it was set at the start.
                    String[] parms = new String[2];
                    parms[0] = InQuotes("production");
                    parms[1] = InQuotes(definitionSrc);

                    CfgError("OdCfgE0035", parms);
                    logBoth("***ERROR - Missing " + parms[0] + " element for " + parms[1] + " in route parameters file.");
                }

                if (this.fSrcPath == null) {
                    String[] parms = new String[1];
                    parms[0] = InQuotes(definitionSrc);

                    CfgError("OdCfgE0036", parms);
                    logBoth("***ERROR - Unable to find route parameter definition for:" + parms[0]);
                }
            }
        }
    }
    
    // Dnr
    public void setDnr(TRouteParamDnrCfg obj) {
        debug("setDnr");
        // The map is created on the first dnr child. With capacity 10 and load factor 10,
        // HashMap's resize threshold is 10 × 10 = 100 entries.
        if (fDnr == null) {
            fDnr = new HashMap(10, 10);
        }
        // Because entries go into a HashMap, values() later returns them in hash order, not in the
        // order they appeared in the document.
        fDnr.put(obj, obj);
    }
    public HashMap getDnr() {
        debug("getDnr");
        return fDnr;
    }

    // Notify
    public void setNotify(TRouteParamNotifyCfg obj) {
        debug("setNotify");
        fNotify = obj;
    }
    public TRouteParamNotifyCfg getNotify() {
        debug("getNotify");
        return fNotify;
    }

    // Options
    public void setOptions(TRouteParamOptionsCfg obj) {
        debug("setOptions");
        fOptions = obj;
    }
    public TRouteParamOptionsCfg getOptions() {
        debug("getOptions");
        return fOptions;
    }

    // Production
    public void setProduction(TRouteParamProductionCfg obj) {
        debug("setProduction");
        fProduction = obj;
    }
    public TRouteParamProductionCfg getProduction() {
        debug("getProduction");
        return fProduction;
    }

    // Qa
    public void setQa(TRouteParamQACfg obj) {
        debug("setQA");
        fQa = obj;
    }
    public TRouteParamQACfg getQa() {
        if (fQa == null) {
            debug("getQa() => null !!!");
        } else {
            debug("getQa");
        }
        return fQa;
    }
    
    public void setSrcPath(String name) {
        debug("setSrcPath(" + name + ")");
        fSrcPath = name;
    }
    public String getSrcPath() {
        debug("getSrcPath() => " + fSrcPath);
        return fSrcPath;
    }

    public void setTargetList(TRouteParamTargetListCfg obj) {
        debug("setTargetList");
        fTargetList = obj;
    }

    public TRouteParamTargetListCfg getTargetList() {
        debug("getTargetList");
        return fTargetList;
    }
    
    public String toString() {
        debug("toString()");
        StringBuffer buf = new StringBuffer();

        // An invalid definition prints only a placeholder line, so the parts below are never read
        // for it.
        if (!isValid()) {
            buf.append("        (invalid " + kTagRoot + " configuration)");
        } else {
            // The map is fetched once; it is null when the definition had no dnr children.
            HashMap dnr = getDnr();

            debug("Getting srcpath");

            buf.append("Src: " + getSrcPath()+"\n");
            
            debug("getting production");
            // Production is printed without a null check. A valid object from the first
            // constructor always has a production part.
            buf.append(getProduction().toString());
            
            debug("checking other sub-elements");
            
            if (getQa() != null) {
                buf.append(getQa().toString());
            }
            if (getOptions() != null) {
                buf.append(getOptions().toString());
            }
            //The dnr hashmap will be null if there
            //are not any dnr entries
            if (dnr != null) {               
                // Each dnr entry prints its own toString, in the map's iteration order.
                for (Iterator i = dnr.values().iterator(); i.hasNext();) {
                    buf.append(i.next().toString());
                }
            }
            if (getNotify() != null) {
                buf.append(getNotify().toString());
            }           
            if (getTargetList() != null) {
                buf.append(getTargetList().toString());
            }
        }
        return buf.toString();
    }

    /**
     * Writes the parts in a fixed order: production, qa, options, dnr entries, then notify.
     * Validity is not checked first.
     */
    public String getXML() {
        debug("getXML");
        StringBuffer buf = new StringBuffer();

        HashMap dnr = getDnr();
        // The opening tag carries the src path, passed through InQuotes.
        buf.append("    <" + kTagRoot + " " + kAttrSrc + "=" + InQuotes(getSrcPath()) + ">\n");
        buf.append(getProduction().getXML());
        if (getQa() != null) {
            buf.append(getQa().getXML());
        }
        if (getOptions() != null) {
            buf.append(getOptions().getXML());
        }
        //The dnr hashmap will be null if there
        //are not any dnr entries
        if (dnr != null) {
            for (Iterator i = dnr.values().iterator(); i.hasNext();) {
                // setDnr only stores TRouteParamDnrCfg objects, which is why this cast holds for
                // every entry the class adds.
                TRouteParamDnrCfg obj = (TRouteParamDnrCfg) i.next();
                buf.append(obj.getXML());
            }
        }
        if (getNotify() != null) {
            buf.append(getNotify().getXML());
        }
        buf.append("    </" + kTagRoot + ">\n");

        return buf.toString();
    }

// miscellaneous methods
	
    private void debug(String str) {
        // kDEBUG is a false constant, so these messages never print unless the constant is
        // changed.
        if (kDEBUG) {
            System.out.println("TRouteParamDefCfg: " + str);
        }
    }

//
// Private Utility Inner Class
//

    //     
    // This Object visits the Root Children
    //
    private class TRootChildVisitor implements TNodeVisitor {
        public TRootChildVisitor() {
        }

        /**
         * Dispatches on the tag name of each child element. result is never set to false, so this
         * visitor always returns true, and an unknown tag only produces a warning.
         */
        public boolean VisitNode(Node node, TBaseCfg parent) {
            // The cast requires that only element nodes are passed to this visitor.
            Element element = (Element) node;
            String tagName = element.getTagName();
            boolean result    = true;

            // extract this object's parameters
            Dictionary parameters = getParameters();

            // Production Tag
            if (tagName.equals("production")) {
                TRouteParamProductionCfg obj = new TRouteParamProductionCfg(element, parameters, parent);
                if (obj != null) {
                    setProduction(obj);
                }
            }
            // Qa Tag
            else if (tagName.equals("qa")) {
                TRouteParamQACfg obj = new TRouteParamQACfg(element, parameters, parent);
                if (obj != null) {
                    setQa(obj);
                }
            } 
            // Options Tag
            else if (tagName.equals("options")) {
                TRouteParamOptionsCfg obj = new TRouteParamOptionsCfg(element, parameters, parent);
                if (obj != null) {
                    setOptions(obj);
                }
            }

            // DNR Tag
            else if (tagName.equals(TRouteParamDnrCfg.kTagRoot)) {
                TRouteParamDnrCfg obj = new TRouteParamDnrCfg(element, parameters, parent);
                if (obj != null) {
                    setDnr(obj);
                }
            }

            // Notify Tag
            else if (tagName.equals(TRouteParamNotifyCfg.kTagRoot)) {
                TRouteParamNotifyCfg obj = new TRouteParamNotifyCfg(element, parameters, parent);
                if (obj != null) {
                    setNotify(obj);
                }
            }
            // Targetlist Tag
            else if (tagName.equals("targetList")) {
                TRouteParamTargetListCfg obj = new TRouteParamTargetListCfg(element, parameters, parent);
                if (obj != null) {
                    setTargetList(obj);
                }
            } else {
            	// An unrecognized child is reported as a warning with its tag quoted and is
            	// skipped.
            	String[] parms = new String[1];
            	parms[0] = InQuotes(tagName);

            	CfgWarning("OdCfgW0010", parms);
                logBoth("***WARNING - Ignoring unrecognized element, " + parms[0]);
            }
            
            return result;
        }
    }
}
