/*
 * Represents the adminServer element: it reads the url attribute, storing "" when the attribute is
 * missing or empty, and always marks itself valid.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * TAdminServerCfg is the representation of the adminServer tag and manages
 * the url information for affiliation with a particular odAdminServer.
 */

public class TAdminServerCfg extends TDeployBaseCfg implements Serializable {

	protected static final String kTagRoot = "adminServer";
	protected static final String kAttrURL = "url";

	private String	fURL = null;

	public TAdminServerCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {

    super(rootElement, parameters, false, parent);
		String attrib = getAttribute(rootElement, kAttrURL, parameters, false);
		// A missing url is stored as "" rather than null, so getURLString never returns null.
		if (attrib == null || attrib.equals("")) {
      fURL = "";
    } else {
      fURL = attrib;
    }
		SetValidity(true);
	}

  public TAdminServerCfg (Element rootElement) {
		// Uses no parameter dictionary and no parent.
		this(rootElement, null, null);
	}

	public String getURLString() {
    return fURL;
	}

	// Inherited Methods
	
	public String toString() {
		StringBuffer buf = new StringBuffer();

    buf.append(super.toString());
		buf.append("URL=" + buildString(fURL, "\n"));
		return buf.toString();
	}
	
}
