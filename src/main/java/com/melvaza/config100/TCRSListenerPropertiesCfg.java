package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration for a "listenerProperties" element: an optional port attribute and at most one
 * "handlerProperties" child.
 */
public class TCRSListenerPropertiesCfg extends TDeployBaseCfg implements Serializable {
    
    protected static final boolean kDEBUG = false;

    /**
     * Unique identifier for this configuration tag.
     */
    protected static final String kTagRoot = "listenerProperties" ;

    // Attribute names
    protected static final String kAttrPort = "port" ;
	
	private String fPort;
	private THandlerPropertiesCfg fHandler;
    
    public TCRSListenerPropertiesCfg (Element rootElement,
                              Dictionary parameters,
                              TBaseCfg parent) 
    {
        super(rootElement, parameters, kDoNotCheckElement, parent);
        // "name" attribute is required.
        if (getName() == null) {
            // CfgError marks the object invalid, and port and handler stay unset.
            String parms[] = new String[1];
            parms[0] = InQuotes(kAttrName);
            CfgError("OdCfgE0019",parms);
            logBoth("***ERROR - " + parms[0] + " attribute is required." );
            return;
        }

        /*
         * Check handler sub-element and process it.
         */
        fPort = null;
        fHandler = null;     //Handler sub-element is not required
        // The containing object, not this one, is handed to the visitor, so the handler is built
        // with that object as its parent. The visitor returns true for every child, so all
        // children are visited.
        if (!TraverseChildElements(rootElement, new TCRSListenerPropertiesChildVisitor(), parent)) {
            fHandler = null; // clean up pointer references to invalid object
            SetValidity(false); // traversal of child elements failed
            return;
        }
        // Optional port attribute.
        fPort = getAttribute(rootElement, kAttrPort, parameters, kDoNotCheckElement);
        if ((fPort != null) && (fPort == ""))  {
        }
        
        // Valid even when no handler was given or the handler was invalid.
        SetValidity(true);
    }
    
    /*
     * Accessor for the port attribute value.
     */
    public String getPortString(){
    	return fPort;
    }
    
    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("listenerProperties :" + "\n");
        buf.append(super.toString());
        buf.append("port=" + fPort + "\n");
        buf.append("handlerProperties".toString() + "=" + "\n");
        if (fHandler != null) {             
            buf.append(fHandler.toString());
        }
        else {
            buf.append("<null>".toString());
        }
        return buf.toString();
    }
    
    
    private class TCRSListenerPropertiesChildVisitor implements TNodeVisitor {
        
        // Constructor
        public TCRSListenerPropertiesChildVisitor() 
        {
        }
        
        
        /**
         * Called for each child element of the "listenerProperties" element we're processing.
         * @returns true on success, false on error
         */
        public boolean VisitNode(Node node, TBaseCfg parent) {
            // The cast holds because traversal passes only element nodes.
            Element  element = (Element)node;
            String   tagName = element.getTagName();
            Dictionary parameters = getParameters();
            /*
             * If we have an element named "handlerProperties", instantiate a new
             * THandlerPropertiesCfg for the element and keep it if valid.
             * If not the first such element, warn and discard.
             */
            if (tagName.equals("handlerProperties")) 
            {
                // Only a kept handler blocks later ones; if the first was invalid, the next
                // "handlerProperties" is still tried.
                if (fHandler != null) {
                    String parms[] = new String[2];
                    parms[0] = InQuotes("handlerProperties");
                    parms[1] = kTagRoot;
                    CfgWarning("OdCfgW0003",parms);
                    logBoth("***WARNING - Subsequent " + parms[0] + 
                                       " found, ignored" );
                    return true;
                }
                
                THandlerPropertiesCfg hdlrObj = 
                    new THandlerPropertiesCfg(element, parameters, kDoNotCheckElement, parent);
                if (hdlrObj.isValid())
                {
                    fHandler = hdlrObj;
                } else {
                	hdlrObj = null;
                }
            } 
            else 
            // Unrecognized element
            {
                // Unknown children only warn, and processing continues.
                String parms[] = new String[2];
                parms[0] = InQuotes(tagName);
                parms[1] = InQuotes(kTagRoot);
                CfgWarning("OdCfgW0010",parms);
                logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in " +
                                   parms[1] + " section." );
            }
            return true;
        }
    }
}
