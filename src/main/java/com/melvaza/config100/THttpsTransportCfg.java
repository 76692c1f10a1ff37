/*
 * Builds an HTTPS transport configuration from an httpsTransport DOM element. The constructor
 * checks the tag, reads the port, host, certificate name, certificate password and client-auth
 * attributes, then walks the child elements with the inner visitor, which keeps at most one
 * webServiceTransport child. Validity is false when certName or certPasswd is absent or when child
 * traversal fails, and true otherwise once the tag matches. Getters return the attribute strings
 * as read, with defaults filled in for port and needClientAuth.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class THttpsTransportCfg extends TDeployBaseCfg implements Serializable
{
	protected final static boolean kDEBUG = false;

	protected final static String kTagRoot = "httpsTransport";

	protected final static String kAttrPort = "port";
	protected final static String kAttrHost = "host";
	protected final static String kAttrCertName = "certName";
	protected final static String kAttrCertPasswd = "certPasswd";
	protected final static String kAttrNeedClientAuth = "needClientAuth";

	protected String fPort = null;
	protected String fHost = null;
	protected String fCertName = null;
	protected String fCertPasswd = null;
	protected String fNeedClientAuth = null;

	protected TWebServiceTransportCfg fWebServiceTransport = null;

	public String getPort() {
		return fPort;
	}

	public int getPortInt() {
		// Integer.parseInt throws NumberFormatException if the port attribute held non-numeric
		// text; with no attribute it parses the default 9274.
		return Integer.parseInt(fPort);
	}

	public String getHost() {
		return fHost;
	}

	public String getCertName() {
		return fCertName;
	}

	public String getCertPasswd() {
		return fCertPasswd;
	}

	public String getNeedClientAuth() {
		return fNeedClientAuth;
	}

	public TWebServiceTransportCfg getWebServiceTransport() {
		return fWebServiceTransport;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();

		if(!isValid()) {
			buf.append("        (invalid http transport configuration)");
		} else {
			buf.append(super.toString());
			buf.append("transport properties     ="); 
			buf.append("\nport = " + getPort());
			buf.append("\nhost = " + getHost());
			buf.append("\ncertName = " + getCertName());
			// The password is masked: a set value prints as eight asterisks and an absent one as
			// null, so the secret itself never appears in this string.
			buf.append("\ncertPasswd = " + (getCertPasswd() == null ? null : "********"));
			buf.append("\nneedClientAuth = " + getNeedClientAuth());
			buf.append(buildString(fWebServiceTransport, "\n"));
		}

		return buf.toString();
	}

	protected THttpsTransportCfg(Element rootElement) {
		this(rootElement, null, null);
	}

	protected THttpsTransportCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
		super(rootElement, parameters, kDEBUG, parent);
		String rootTag = rootElement.getTagName();

		// Verify that the kTagRoot is correct
		if(!rootTag.equals(kTagRoot)) {
			String[] parms = new String[2];
			parms[0] = kTagRoot.toString();
			parms[1] = InQuotes(rootTag);

			// On a tag mismatch the constructor returns before reading any attribute, so all
			// fields stay null and this constructor sets no validity.
			CfgError("OdCfgE0004", parms); // Specified root tag did not match the expected tag
			return ;
		}

		fPort = getAttribute(rootElement, kAttrPort, null, false);
		// Port is kept as text; when the attribute is absent it defaults to 9274, the value
		// getPortInt then parses.
		if(fPort == null) { fPort = "9274"; }

		fHost = getAttribute(rootElement, kAttrHost, null, false);
		if(fHost == null) { /* Continue without fHost attribute */ }

		fCertName = getAttribute(rootElement, kAttrCertName, null, false);
		// certName and certPasswd are required: a missing one marks the object invalid and stops
		// before needClientAuth and child elements are processed, so fWebServiceTransport stays
		// null.
		if(fCertName == null) {
			SetValidity(false);
			return ;
		}

		fCertPasswd = getAttribute(rootElement, kAttrCertPasswd, null, false);
		if(fCertPasswd == null) {
			SetValidity(false);
			return ;
		}

		fNeedClientAuth = getAttribute(rootElement, kAttrNeedClientAuth, null, false);
		// needClientAuth is stored as the raw attribute string, defaulting to "no"; nothing here
		// checks for other values.
		if(fNeedClientAuth == null) { fNeedClientAuth = "no"; }

		// Finish processing the child elements and attributes
        if(!TraverseChildElements(rootElement, new THttpsTransportChildVisitor(), parent)) {
            SetValidity(false);
            return ;
        }
        else {
            // It's not a fatal error if there is no web service transport
            if(fWebServiceTransport == null) {
                // A missing or rejected web service transport still yields a valid https
                // transport, because both branches set validity to true.
                SetValidity(true);
                return;
            }

            SetValidity(true);
        }
	}

    //====================================================================
    // Inner classes
    private class THttpsTransportChildVisitor implements TNodeVisitor {

        public THttpsTransportChildVisitor() { }

        public boolean VisitNode(Node node, TBaseCfg parent){

			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();

			// Process any elements that are supported
			if(tagName.equals("webServiceTransport")) {
				TWebServiceTransportCfg webServiceTransport = new TWebServiceTransportCfg(element, parameters, parent);

				// A child that fails its own validation clears fWebServiceTransport and only
				// warns; the visitor still returns true, so a bad child never invalidates this
				// transport. With several webServiceTransport children, the last one processed
				// decides the field.
				if(webServiceTransport != null && webServiceTransport.isValid()) {
					fWebServiceTransport = webServiceTransport;
				} else {
					fWebServiceTransport = null;

					String[] parms = new String[1];
					parms[0] = InQuotes("webServiceTransport");
					CfgWarning("OdCfgW0020", parms); // Problem with child element of root
					logBoth("***WARNING - Invalid "+ parms[0] + " object returned.");
				}

				SetValidity(true);
				return true;
			}

			// Print warning message and advise of ignoring element
			// Valid, but ignored, element
			String[] parms = new String[1];
			// Any other tag is warned about and skipped, and returning true keeps the traversal
			// going.
			parms[0] = InQuotes(tagName);
			CfgWarning("OdCfgW0010", parms); // Warning - Strange but valid element

			logBoth("***WARNING - Ignoring unrecognized element "+parms[0]);

			return true;
		}   // End - VisitNode()

    }   // End - private class THttpsTransportChildVisitor implements TNodeVisitor
    //
    //====================================================================

}   // End - public class THttpsTransportCfg extends TDeployBaseCfg
