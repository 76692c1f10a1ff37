/*
 * Builds the configuration for a dbLoader tag from a DOM element. The constructor checks the tag
 * name, reads the useDatabaseRef and databaseXmlFile attributes, and then walks the child elements
 * with an inner visitor. The visitor writes the eaData, xmlData and eaAndXmlData
 * sub-configurations straight into the outer object's fields. Validity is decided last, after the
 * traversal, and needs only useDatabaseRef to be present.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TDbLoaderCfg extends TDeployBaseCfg implements Serializable
{
    // -------------------------------------------------------------------
    // declarations
    // -------------------------------------------------------------------
    protected static final boolean kDEBUG = false;
    protected static final String kTagRoot = "dbLoader";

    protected static final String kAttrUseDatabaseRef = "useDatabaseRef";
    protected static final String kAttrDatabaseXmlFile = "databaseXmlFile";

    /**
     * Required: if it is still null after construction, the object is marked invalid;
     * fDatabaseXmlFile may stay null.
     */
    protected String fUseDatabaseRef = null;
    protected String fDatabaseXmlFile = null;

    /**
     * Each of these three stays null when its child tag is absent or its sub-configuration is
     * invalid, so callers of the getters must handle null.
     */
    protected TExtAttrDataCfg fExtAttrData = null;
    protected TXmlDataCfg fXmlData = null;
    protected TEaAndXmlDataCfg fEaAndXmlData = null;

    // -------------------------------------------------------------------
    // Access methods
    // -------------------------------------------------------------------
    public String getUseDatabaseRef() { return fUseDatabaseRef; }
    public String getDatabaseXmlFile() { return fDatabaseXmlFile; }
    public TXmlDataCfg getXmlDataCfg() { return fXmlData; }
    public TExtAttrDataCfg getExtAttrDataCfg() { return fExtAttrData; }
    public TEaAndXmlDataCfg getEaAndXmlDataCfg() { return fEaAndXmlData; }

    // -------------------------------------------------------------------
    // returns a string representation of the DbLoaderCfg object
    // -------------------------------------------------------------------
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // An invalid object prints only this placeholder and none of its attributes or
        // sub-configurations.
        if (!isValid()) {
            buf.append("        (invalid dbLoader configuration)");
        }
        else {
            buf.append(super.toString() + "\n");
            buf.append(kAttrUseDatabaseRef + " = " + getUseDatabaseRef() + "\n");
            buf.append(kAttrDatabaseXmlFile + " = " + getDatabaseXmlFile());
            buf.append("extattr data     =");
            buf.append(buildString(fExtAttrData, "\n"));
            buf.append("xml data         =");
            buf.append(buildString(fXmlData, "\n"));
        }
        return buf.toString();
    }

    // -------------------------------------------------------------------
    // construction
    // -------------------------------------------------------------------
    protected TDbLoaderCfg(Element rootElement, Dictionary parameters, TBaseCfg parent)
    {
        super(rootElement, parameters, false, parent);

        // ensure correct dbloader node element
        String rootTag = rootElement.getTagName();
        // On a wrong tag, the error is reported and the constructor returns before reading
        // attributes or children, so every field stays null and validity is left as the base
        // constructor set it.
        if (!rootTag.equals(kTagRoot)) {
            String[] parms = new String[2];
            parms[0] = kTagRoot.toString();
            parms[1] = InQuotes(rootTag);
            CfgError("OdCfgE0004", parms);
            return;
        }

        // get attributes specified on the dbloader tag
        fDatabaseXmlFile = getAttribute(rootElement, kAttrDatabaseXmlFile, parameters, false);
        fUseDatabaseRef = getAttribute(rootElement, kAttrUseDatabaseRef, parameters, false);

        // let's walk the children of the dbLoader tag element
        if (!TraverseChildElements(rootElement, new TDbLoaderChildVisitor(), parent))  {
            SetValidity(false);
            return;
        }

        // check the attributes
        if (fUseDatabaseRef == null) {
            SetValidity(false);
            return;
        }
        // Validity is set here, after the visitor has run, so the visitor's own SetValidity(true)
        // cannot override a missing useDatabaseRef.
        SetValidity(true);
    }

    protected TDbLoaderCfg(Element rootElement)
    {
        this(rootElement, null, null);
    }

    // -------------------------------------------------------------------
    // dbLoader tag child visitor
    // -------------------------------------------------------------------
    private class TDbLoaderChildVisitor implements TNodeVisitor
    {
        public TDbLoaderChildVisitor() {}

        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            Element element = (Element)node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();

            // These are separate if statements, not else-if; a tag name can match at most one of
            // them, and handled records whether any did.
            boolean handled = false;
            if (tagName.equals("eaData")) {
                TExtAttrDataCfg extAttrData = new TExtAttrDataCfg(element, parameters, parent);
                // An invalid child only produces a warning and clears the field; the dbLoader
                // itself stays valid. With repeated tags the last one wins: a valid eaData
                // followed by an invalid eaData leaves fExtAttrData null.
                if (extAttrData != null && extAttrData.isValid()) {
                    fExtAttrData = extAttrData;
                } else {
                    fExtAttrData = null;
                    String[] parms = new String[1];
                    parms[0] = InQuotes("eaData");
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
                }
                handled = true;
            }
            if (tagName.equals("xmlData")) {
                TXmlDataCfg xmlData = new TXmlDataCfg(element, parameters, parent);
                if (xmlData != null && xmlData.isValid()) {
                    fXmlData = xmlData;
                } else {
                    fXmlData = null;
                    String[] parms = new String[1];
                    parms[0] = InQuotes("xmlData");
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
                }
                handled = true;
            }
            if (tagName.equals("eaAndXmlData")) {
                TEaAndXmlDataCfg eaAndXmlData = new TEaAndXmlDataCfg(element, parameters, parent);
                if (eaAndXmlData != null && eaAndXmlData.isValid()) {
                    fEaAndXmlData = eaAndXmlData;
                } else {
                    fEaAndXmlData = null;
                    String[] parms = new String[1];
                    parms[0] = InQuotes("eaAndXmlData");
                    CfgWarning("OdCfgW0020", parms);
                    logBoth("***WARNING - Invalid " + parms[0] + " object returned.");
                }
                handled = true;
            }
            // An unrecognized child only produces a warning, and returning true lets the traversal
            // go on to the next sibling.
            if (!handled) {
                String[] parms = new String[1];
                parms[0] = InQuotes(tagName);
                CfgWarning("OdCfgW0010", parms);
                logBoth("***WARNING - Ignoring unrecognized element " + parms[0]);
                return true;
            }

            SetValidity(true);
            return true;
        }
    } // dbloader child visitor

} // TDbLoaderCfg class
