/*
 * Builds an import configuration from an import DOM element, reading the optional namespace and
 * filepath attributes and turning empty values into null. Once the tag check passes, the object is
 * always marked valid, whether or not either attribute is present.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TImportCfg extends TDeployBaseCfg implements Serializable
{
    protected final static boolean kDEBUG = false;

    protected final static String kTagRoot = "import";

    protected final static String kAttrNameSpace = "namespace";
    protected final static String kAttrFilePath  = "filepath";

    protected String fNameSpace;
    protected String fFilePath;

    /**
     * Returns null when the namespace attribute was missing or empty, since the constructor stores
     * both cases as null.
     */
    public String getNamespaceString() {
    	if (fNameSpace != null) {
    		return fNameSpace.toString();
    	} else {
    		return null;
    	}
    }

    // Alias
    public String getNameSpaceString() {
    	return getNamespaceString();
    }

    public String getFilepathString() {
    	if (fFilePath != null) {
    		return fFilePath.toString();
    	} else {
    		return null;
    	}
    }

    // Alias
    public String getFilePathString() {
    	return getFilepathString();
    }

    public String toString() {
    	StringBuffer buf = new StringBuffer();
    	
    	if(!isValid()) {
    		buf.append("        (invalid " ); buf.append(kTagRoot.toString()); buf.append(" configuration)" );
    	} else {
    		buf.append(super.toString());
    		buf.append("\nname space=");
    		buf.append(buildString(fNameSpace, "\n"));
    		buf.append("file path =");
    		buf.append(buildString(fFilePath, "\n"));
    	}

    	return buf.toString();
    }

    protected TImportCfg(Element rootElement) {
    	// The one-argument and three-argument constructors both pass true, so the root tag is
    	// always checked when they are used.
    	this(rootElement, null, true, null);
    }

    protected TImportCfg(Element rootElement, Dictionary parameters, TBaseCfg parent){
    	this(rootElement, parameters, true, parent);
    }

    protected TImportCfg( Element rootElement, 
            			  Dictionary parameters,
            			  boolean checkElement,
            			  TBaseCfg parent) 
    {
        super(rootElement, parameters, checkElement, parent);

        String rootTag = rootElement.getTagName();

        if(checkElement && !rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            // Unlike the other config classes here, the error parameters put the found tag first
            // and the expected tag second.
            parms[0] = InQuotes(rootTag);
            parms[1] = kTagRoot.toString();

            CfgError("OdCfgE0004", parms);  // Specified root tag did not match the cfg file type
            logBoth("***ERROR - Attempt to create "+parms[0]+" from "+parms[1]);
            return ;
        }

        fNameSpace = getAttribute(rootElement, kAttrNameSpace, parameters, false);
        // An attribute given as an empty string is treated the same as a missing one.
        if(fNameSpace == null || "".equals(fNameSpace)) {
            fNameSpace = null;
        }

        fFilePath = getAttribute(rootElement, kAttrFilePath, parameters, false);
        if(fFilePath == null || "".equals(fFilePath)) {
            fFilePath = null;
        }

        // Validity does not depend on the attributes: an import element with neither namespace nor
        // filepath is still valid.
        SetValidity(true);

    }


}   // End - public class TImportCfg extends TDeployBaseCfg
