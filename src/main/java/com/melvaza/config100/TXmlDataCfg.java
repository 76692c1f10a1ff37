/*
 * Builds the xmlData adapter settings from a DOM element. The constructor checks the tag name,
 * requires non-empty schemaMapFile and xmlType attributes, then walks the child elements with an
 * inner visitor that keeps an optional dbLoaderCustom child. Any failed check reports a
 * configuration error and returns before SetValidity(true) is reached, and the getters then answer
 * null. The visitor writes into the outer instance's fDbLoaderCustom field and runs only after
 * both attributes are stored.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The class TXmlDataCfg encapsulates the agent configuration 
 * file XML element for our xmlData adapter used for xml 
 * object type deployment:
 * <pre><code>
 *  &lt;!ELEMENT xmlData ((dbLoaderCustom)?) &gt;
 *  &lt;!ATTLIST xmlData
 *   schemaMapFile     CDATA #REQUIRED
 *   xmlType           CDATA #REQUIRED
 *   &gt;
 * </code></pre>
 */
public class TXmlDataCfg extends TDeployBaseCfg implements Serializable {

    protected final static boolean kDEBUG		= false;

    protected final static String kTagRoot	    = "xmlData";
    protected final static String kAttrSchemaMapFile= "schemaMapFile";
    protected final static String kAttrXmlType      = "xmlType";

    // Fields
    protected String                 fSchemaMapFile = null;
    protected String                 fXmlType = null;
    /**
     * Stays null when no dbLoaderCustom child is present, or when the one given fails its own
     * validation.
     */
    protected TDbLoaderCustomCfg     fDbLoaderCustom= null;

    // Field accessors
    public String getSchemaMapFile() { 
        // Gated on validity so a caller cannot read a partly parsed value after a failed
        // constructor; the setters below carry no such gate.
        if (!isValid()) {
	    return null;
	}
	return fSchemaMapFile;
    }
    public void setSchemaMapFile(String path) { fSchemaMapFile = path; }
    public String getXmlType() { 
        if (!isValid()) {
	    return null;
	}
	return fXmlType;
    }
    public void setXmlType(String type) { fXmlType = type; }

    public TDbLoaderCustomCfg getDbLoaderCustom() { 
        if (!isValid()) {
	    return null;
	}
	return fDbLoaderCustom; 
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	if (!isValid()) {
	    buf.append("        (invalid xmlData configuration)");
	} else {
	    // The two values are appended with no separator, so schema "map.xml" and type "order"
	    // print as "map.xmlorder".
	    buf.append(getSchemaMapFile());
            buf.append(getXmlType());
        }
	return buf.toString();
    }
    
    // Constructors
    protected TXmlDataCfg(Element rootElement) {
	// Delegates with checkElement true, as all three short constructors do; only the four-argument
	// form lets a caller pass false.
	this(rootElement, null, true, null);
    }
    // constructors
    protected TXmlDataCfg(Element rootElement, Dictionary parameters) {
        this(rootElement, parameters, true, null);
    }

    // constructors
    protected TXmlDataCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }

    // constructors
    protected TXmlDataCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent) {
	super(rootElement, parameters, checkElement, parent);
	// initialize field values
	setSchemaMapFile(null);
	// Both fields are cleared before any check, so a tag or attribute failure leaves them null.
	setXmlType(null);
	// do trivial case
	String rootTag = rootElement.getTagName();
	if (!rootTag.equals(kTagRoot)) {
	    String[] parms = { InQuotes(kTagRoot), InQuotes(rootTag) };
	    CfgError("OdCfgE0004", parms);
	    logBoth("***ERROR - Attempt to create " + parms[0] + " from " + parms[1] + " element.");
	    return;
	}
	// Each attribute is looked up with the parameters dictionary. A missing attribute and an empty
	// value are both rejected with OdCfgE0020, and xmlType is not read once schemaMapFile fails.
	String pathName = getAttribute(rootElement, kAttrSchemaMapFile, parameters, false);
	if ((pathName == null) || (pathName.length() == 0)) {
		String[] parms = { InQuotes(kAttrSchemaMapFile), InQuotes(kTagRoot) };
		CfgError("OdCfgE0020", parms);
		logBoth("***ERROR - " + parms[0] + " attribute value for " + parms[1] + " is null or an empty string.");
		return;
	} else {
		setSchemaMapFile(pathName);
	}
	pathName = getAttribute(rootElement, kAttrXmlType, parameters, false);
	if ((pathName == null) || (pathName.length() == 0)) {
		String[] parms = { InQuotes(kAttrXmlType), InQuotes(kTagRoot) };
		CfgError("OdCfgE0020", parms);
		logBoth("***ERROR - " + parms[0] + " attribute value for " + parms[1] + " is null or an empty string.");
		return;
	} else {
		setXmlType(pathName);
	}
	// traverse contained elements
	if (!TraverseChildElements(rootElement, new TXmlDataChildVisitor(), parent)) {
	    SetValidity(false);
	    return;
	}
	SetValidity(true);
    }
	
    /**
     * TXmlDataChildVisitor
     * Visitor instance for parsing of &lt;xmlData&gt; child nodes
     */
    private class TXmlDataChildVisitor implements TNodeVisitor {

        //-------------------------------------------
        // PUBLIC
        //-------------------------------------------

        public TXmlDataChildVisitor() { }

        public boolean VisitNode(Node node, TBaseCfg parent) {
            // decode elements holding selfTagNames
            Element element = (Element) node;
            String tagName = element.getTagName();
	    TDbLoaderCustomCfg newDbLoaderCustom = null;
            Dictionary parameters = TXmlDataCfg.this.getParameters();

	    // Only dbLoaderCustom is recognized, and a repeated one replaces the earlier value. An
	    // invalid one clears the field and logs OdCfgW0020 but still returns true, so traversal
	    // continues and the xmlData stays valid.
	    if (tagName.equals("dbLoaderCustom")) {
		// child element
		newDbLoaderCustom = new TDbLoaderCustomCfg(element, parameters, parent);

		if ((newDbLoaderCustom == null) || !((newDbLoaderCustom).isValid())) {
		    TXmlDataCfg.this.fDbLoaderCustom = null;
		    String[] parms = { InQuotes("dbLoaderCustom") };
		    TXmlDataCfg.this.CfgWarning("OdCfgW0020", parms);
		    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
		} else {
		    TXmlDataCfg.this.fDbLoaderCustom = newDbLoaderCustom;
		}
	    } else {
	        // ignore unrecognized nodes
	        String[] parms = { InQuotes(tagName) };
	        TXmlDataCfg.this.CfgWarning("OdCfgW0010", parms);
	        logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
	        // Unknown elements produce OdCfgW0010 and are skipped without changing validity.
	        return true;
	    }
            // loop for next node
            TXmlDataCfg.this.SetValidity(true);
            return true;
        }
    }
	
}
