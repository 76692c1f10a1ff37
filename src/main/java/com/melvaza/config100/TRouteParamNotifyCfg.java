/*
 * Reads a notify element's success and failure attributes and writes them back as text or as a
 * notify XML element. A missing or empty attribute is replaced by "NO_NOTIFY", so once the tag
 * matches, the constructor sets both fields and always ends valid. The only invalid case from the
 * constructor is a wrong tag.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TRouteParamNotifyCfg extends TDeployBaseCfg implements Serializable{
    static protected final boolean kDEBUG = false;

     // tag scope specific constants
    static protected final String kTagRoot       = "notify";
    static protected final String kAttrSuccess   = "success";
    static protected final String kAttrFailure   = "failure";

	protected String fSuccess = null;
	protected String fFailure = null;

    public TRouteParamNotifyCfg(Element element, Dictionary parameters, TBaseCfg parent) {
        super(element, parameters, false, parent);
        String tagName  = element.getTagName();
        String attr      = null;
        
        debug("constructor: tagName = " + tagName);
        // Starts invalid, so the wrong-tag return leaves it invalid.
        this.SetValidity(false);

        if (!tagName.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = InQuotes(tagName);
            parms[1] = InQuotes(kTagRoot);
            
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Incorrect tag: " + parms[0] + " != " + parms[1] + ".");
            return;
        }

        // Attribute: success
        attr = getAttribute(element, kAttrSuccess, parameters, false);
        // For example, an element with success="ops" and no failure attribute stores success "ops"
        // and failure "NO_NOTIFY".
        if ((attr == null) || attr.isEmpty()) {
            debug("success: NO_NOTIFY\n");
            this.setSuccess("NO_NOTIFY");
        } else {
            debug("success: " + attr + "\n");
            this.setSuccess(attr);
        }

        // Attribute: failure
        attr = getAttribute(element, kAttrFailure, parameters, false);
        if ((attr == null) || attr.isEmpty()) {
            debug("failure: NO_NOTIFY\n");
            this.setFailure("NO_NOTIFY");
        } else {
            debug("failure: " + attr + "\n");
            this.setFailure(attr);
        }

        // Reached whenever the tag matched, because neither attribute can fail.
        this.SetValidity(true);
    }

	  // Failure
      public void setFailure(String val) {
		  fFailure = val;
	  }
      public String getFailure() {
		  return fFailure;
	  }
	  
	  // Success
      public void setSuccess(String val) {
		  fSuccess = val;
	  }
      public String getSuccess() {
		  return fSuccess;
	  }

	  public String toString() {
        debug("toString()");
        StringBuffer buf = new StringBuffer();

        // A valid object prints both values; each is either the attribute's value or "NO_NOTIFY".
        if (!isValid()) {
            buf.append("        (invalid " + kTagRoot + " configuration)");
        } else {
            buf.append("\t" + kTagRoot + ":" + kAttrSuccess + ": " + this.getSuccess() +  "\n");
            buf.append("\t" + kTagRoot + ":" +kAttrFailure + ": " + this.getFailure() +  "\n");
        }
        return buf.toString();
    }
 
    /**
     * Both attributes are always written, without checking validity, so a parsed element comes
     * back with explicit "NO_NOTIFY" values where it had none.
     */
    public String getXML() {
        debug("getXML");
        StringBuffer buf = new StringBuffer();

        buf.append("      <notify");
        buf.append(" " + kAttrSuccess + "=" + InQuotes(this.getSuccess()));
        buf.append(" " + kAttrFailure + "=" + InQuotes(this.getFailure()));
        buf.append("/>\n");

        return buf.toString();
    }

// miscellaneous methods	
    private void debug(String str) {
        if (kDEBUG) {
            System.out.println("TRouteParamNotifyCfg: " + str);
        }
    }
}
