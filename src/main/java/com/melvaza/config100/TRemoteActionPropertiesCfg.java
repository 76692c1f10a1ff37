/*
 * Parses a remoteActionProperties element into an overall enabled flag and two tables that map
 * action name to class name, one for allowed actions and one for disallowed ones. The constructor
 * reads the root's allowed attribute, then walks the child elements. For each child it reads the
 * name, class and allowed attributes, checks them with isValidData and files the pair into the
 * matching table, creating that table on first use. A failed check goes through declareError,
 * which reports a configuration error and drops the allowed table built so far. toString renders
 * both tables back as XML-like text.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TRemoteActionPropertiesCfg extends TDeployBaseCfg implements Serializable {

    public final static String kTagRoot              = "remoteActionProperties";
    public final static String kAllowed_AttrLabel    = "allowed";
    public static final String kAction_ElmLabel      = "action";
    public static final String kName_AttrLabel       = "name";
    public static final String kClass_AttrLabel      = "class";

    // a list of custom allowed/disallowed remote actions
    private Properties allowedActionProperties       = null;
    private Properties disAllowedActionProperties    = null;
    /**
     * Raw text of the root's allowed attribute, or null when the attribute is absent.
     */
    private String remoteActionEnabled               = null;

    public boolean isRemoteActionEnabled() {
        // A missing attribute means remote actions are enabled. Boolean.valueOf is true only for
        // "true" in any letter case, so a value such as "yes" disables them.
        if(remoteActionEnabled == null)
            return true;
        
        return Boolean.valueOf(remoteActionEnabled).booleanValue();
            
    }

    /*-----------------------------------------------------------------------
     * <remoteActionProperties> 
     *-----------------------------------------------------------------------	
     */
    public TRemoteActionPropertiesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
        super(rootElement, parameters, false, parent);

        // valid initially
        SetValidity(true);
        
        // get the enabled or disabled remote actions attribute
        remoteActionEnabled = getAttribute(rootElement, kAllowed_AttrLabel, parameters, false);
        
        // Only direct children are visited; text, comment and other non-element nodes are skipped
        // just below.
        for (Node currNode = rootElement.getFirstChild(); currNode != null; currNode = currNode.getNextSibling()) {
            // skip non-element nodes
            if (currNode.getNodeType() != Node.ELEMENT_NODE) continue;
            Element child = (Element) currNode;
            
            if (currNode.getNodeName() != kAction_ElmLabel) {
            }
            
            String actionName  = getAttribute(child ,kName_AttrLabel, parameters, true);
            String className   = getAttribute(child, kClass_AttrLabel, parameters, true);
            String allowed     = getAttribute(child, kAllowed_AttrLabel, parameters, true);
            
            // to be allowed by default
            boolean isAllowed  = true;
            // An action without an allowed attribute counts as allowed, and any value other than
            // "true" (ignoring case) makes it disallowed.
            if(allowed !=null)
                isAllowed   = Boolean.valueOf(allowed).booleanValue();
                
            boolean validData  = isValidData(actionName, className, isAllowed);
            if(!validData) {
                // Processing goes on with later children after an error, so a later valid allowed
                // action starts a new allowed table.
                declareError("Invalid action element in actionProperties");
            } else {
                // The class is normalised to an empty string because Properties, being a
                // Hashtable, rejects null values, and disallowed or internal actions may have no
                // class.
                if(className==null) className = "";
                if(isAllowed) {
                    if(allowedActionProperties==null)
                        allowedActionProperties = new Properties();
                    // A repeated action name replaces the class stored for it earlier.
                    allowedActionProperties.put(actionName, className);
                    
                } else {
                    if(disAllowedActionProperties==null)
                        disAllowedActionProperties = new Properties();
                    disAllowedActionProperties.put(actionName, className);
                }
            }
                       
        }
    }
    
    /**
     * Returns false for a missing or empty name, and for an allowed action that is not internal
     * and has no class name. Disallowed actions and internal ones pass without a class; for
     * example, name "x" with a null class and allowed true fails unless "x" is internal.
     */
    public boolean isValidData(String actionName, String className, boolean isAllowed) {
        if(actionName == null || actionName.length() == 0)           return false;
        // internal actions need no class name
        boolean internalName = InternalRemoteActionsCfg.isInternalAction(actionName);
        if(isAllowed && !internalName) if(className == null || className.length() == 0) return false;
       return true; 
    }
    
    /**
     * @return Returns the actionProperties, a list of custom action name and class name
     */
    public Properties getAllowedActionProperties() {
        return allowedActionProperties;
    }
    
    /**
     * @return Returns the actionProperties, a list of custom disallowed action name and class name
     */
    public Properties getDisAllowedActionProperties() {
        return disAllowedActionProperties;
    }

       
    /**
     * Each action becomes one line carrying its name, class and allowed="yes" or "no". The order
     * follows the Properties key enumeration, not the order in the document.
     */
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        
        strBuff.append("\n<remoteActionProperties allowed=\""+isRemoteActionEnabled()+"\" >");
        String action = null;
        if (allowedActionProperties != null) {
            Enumeration enumeration = allowedActionProperties.keys();
            while (enumeration.hasMoreElements()) {
                action = (String)enumeration.nextElement();
                strBuff.append("\naction "+kName_AttrLabel+"=\""+action+"\" "+kClass_AttrLabel+"=\""+allowedActionProperties.get(action)+"\" "+kAllowed_AttrLabel+"=\"yes\"/>\n");
            }
        }
        
        if (disAllowedActionProperties != null) {
            Enumeration enum_dis = disAllowedActionProperties.keys();
            while (enum_dis.hasMoreElements()) {
                action = (String)enum_dis.nextElement();
                strBuff.append("\naction "+kName_AttrLabel+"=\""+action+"\" "+kClass_AttrLabel+"=\""+disAllowedActionProperties.get(action)+"\" "+kAllowed_AttrLabel+"=\"no\"/>\n");
            }
        }


        strBuff.append("</remoteActionProperties>\n");
        
        return strBuff.toString();
    }
    
    /**
     * Reports the error through CfgError, logs the message prefixed with the quoted tag name, then
     * discards the allowed table; the disallowed table is kept.
     */
    private void declareError(String message) {
        String[] oParms = new String[2];
        oParms[0] = InQuotes(kTagRoot);
        oParms[1] = "restrictions";
        CfgError("OdCfgE0012", null);
        logBoth("***ERROR - " + oParms[0] + message);
        allowedActionProperties = null;
        return;
    }
    
}
