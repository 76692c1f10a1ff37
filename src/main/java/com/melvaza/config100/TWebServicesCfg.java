package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class TWebServicesCfg encapsulates this agent configuration file XML element:
 * <pre><code>
 *
 *  &lt;!-- Repetition: one optional element for RxWS configuration: --&gt;
 *
 *  &lt;!-- webServices specifies configuration for RxWS message end point --&gt;
 *  &lt;!-- This element is optional. --&gt;
 *
 *  &lt;!DOCTYPE agentConfiguration [
 *  &lt;!ELEMENT webServices  (httpTransport, httpsTransport) &gt;	
 *  ]&gt;
 *  
 *  &lt;!ELEMENT webServices (httpTransport, httpsTransport) &gt;
 *  &lt;!ATTLIST webServices
 *	enabled     (yes | no) = no
 *   &gt;	
 *
 * </code></pre>
 */
public class TWebServicesCfg extends TDeployBaseCfg implements Serializable {

    protected final static boolean kDEBUG		= false;

    protected final static String kTagRoot	    	= "webServices";
    protected final static String kAttrEnabled  	= "enabled";

    /**
     * Defaults to "no", matching the DTD default; the constructor also falls back to "no" when the
     * attribute is absent, so this getter does not return null.
     */
    protected String fEnabled				= "no";
    protected THttpTransportCfg fHttpTransport          = null;
    protected THttpsTransportCfg fHttpsTransport        = null;

    public String getEnabled() { return fEnabled; }    
    public THttpTransportCfg getHttpTransport() { return fHttpTransport; }
    public THttpsTransportCfg getHttpsTransport() { return fHttpsTransport; }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	if (!isValid()) {
	    buf.append("        (invalid webServices configuration)");
	} else {
            buf.append(super.toString());
	    buf.append("\n" + "enabled = " + getEnabled() );
            buf.append("\n" + "http transport     =" + buildString(fHttpTransport, "\n"));
            buf.append("https transport     =" + buildString(fHttpsTransport, "\n"));
        }
	return buf.toString();
    }

    // constructor
    protected TWebServicesCfg(Element rootElement) {
	this(rootElement, null, null);
    }

    /**
     * Passes false for checkElement to the base class. On a wrong root tag it returns without
     * calling SetValidity, so validity stays as the base constructor left it.
     */
    protected TWebServicesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
	super(rootElement, parameters, false, parent);	
	// do trivial case
	String rootTag = rootElement.getTagName();
	if (!rootTag.equals(kTagRoot)) {
	    String[] parms = { kTagRoot.toString(), InQuotes(rootTag) };
	    CfgError("OdCfgE0004", parms);
	    return;
	}
	// OK, got the root tag, save optional attribute
	this.fEnabled = getAttribute(rootElement,   kAttrEnabled, null, false);
	if (this.fEnabled == null) {
		this.fEnabled = "no";
	}
	// Only a failed traversal makes this configuration invalid. An invalid or unrecognized child
	// only raises a warning, because the visitor still returns true.
	if (!TraverseChildElements(rootElement, new TWebServicesChildVisitor(), parent)) {
	    SetValidity(false);
	    return;
	}
	// a configuration without any transport is still accepted
	if ((this.fHttpTransport == null) && (this.fHttpsTransport == null)) {
	}
	// Either transport, or both, may still be null here; callers of the getters must check.
	SetValidity(true);
    }

    /**
     * TWebServicesChildVisitor
     * Visitor instance for parsing of &lt;webServices&gt; child nodes
     */
    private class TWebServicesChildVisitor implements TNodeVisitor {

	//-------------------------------------------
	// PUBLIC
	//-------------------------------------------

        public TWebServicesChildVisitor() { }

        /**
         * Casts every node to Element, so it relies on the traversal passing only element nodes.
         */
        public boolean VisitNode(Node node, TBaseCfg parent) {
	    // decode node element for given children
	    Element element = (Element) node;
	    String tagName = element.getTagName();
	    Dictionary parameters = TWebServicesCfg.this.getParameters();

	    if (tagName.equals("httpTransport")){
		THttpTransportCfg newCfg = new THttpTransportCfg(element, parameters, parent);
	    	// An invalid child resets the field to null. A repeated element replaces the earlier
	    	// one, so a later invalid copy also discards an earlier valid one.
	    	if ((newCfg == null) || !((newCfg).isValid())) {
	    	    TWebServicesCfg.this.fHttpTransport = null;
	    	    String[] parms = { InQuotes("httpTransport") };
	    	    TWebServicesCfg.this.CfgWarning("OdCfgW0020", parms);
		    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
	    	} else {
	    	    TWebServicesCfg.this.fHttpTransport = newCfg;
	    	}
	    } else if (tagName.equals("httpsTransport")) {
		THttpsTransportCfg newHttpsCfg = new THttpsTransportCfg(element, parameters, parent);
	    	if ((newHttpsCfg == null) || !((newHttpsCfg).isValid())) {
	    	    TWebServicesCfg.this.fHttpsTransport = null;
	    	    String[] parms = { InQuotes("httpsTransport") };
	    	    TWebServicesCfg.this.CfgWarning("OdCfgW0020", parms);
		    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
	    	} else {
	    	    TWebServicesCfg.this.fHttpsTransport = newHttpsCfg;
	    	}
            } else {
                // ignore unrecognized nodes
	        String[] parms = { InQuotes(tagName) };
	        TWebServicesCfg.this.CfgWarning("OdCfgW0010", parms);
	        logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
	        // Unknown elements are skipped with a warning, and returning true keeps the traversal
	        // going.
	        return true;
	    }
	    // Each recognized child marks the whole configuration valid again, even when the child
	    // itself was rejected above.
	    TWebServicesCfg.this.SetValidity(true);
            // loop for next node
            return true;
        }
    }

}
