/*
 * Parses an allowedDirectories element into a vector of TPathCfg entries. The constructor checks
 * the root tag, then passes the children to the inner visitor through TraverseChildElements. The
 * visitor turns each path child into a TPathCfg with a normalized path and appends it to the
 * shared vector, warning on and skipping any other tag. A failed traversal or an empty result
 * leaves the vector null, and only a non-empty list marks the object valid, so the accessors and
 * toString expect a successfully built object.
 */
package com.melvaza.config100;

import com.melvaza.deploy.util.TOdUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TAllowedDirectoriesCfg extends TDeployBaseCfg implements Serializable {
    static protected final boolean kDEBUG = false;
    static protected final String kTagRoot = "allowedDirectories";
    static protected final String kTagPath = "path";
    static protected final String kAttrName = "name";

    private Vector fAllowedDirectoriesVector;

    public TAllowedDirectoriesCfg(Element rootElement) {
        this(rootElement, null, true, null);
    }

    public TAllowedDirectoriesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }

    public TAllowedDirectoriesCfg(Element rootElement, Dictionary parameters, boolean checkElement, TBaseCfg parent) {
        super(rootElement, parameters, checkElement, parent);
        debug("constructor");
        String rootTag = rootElement.getTagName();
        // With checkElement false any tag is accepted. On a mismatch the method returns before the
        // vector is created, so the vector stays null and validity is never set.
        if (checkElement && !rootTag.equals(kTagRoot)) {
            String parms[] = {InQuotes(rootTag) };
            CfgError("OdCfgE0008", parms);
            logBoth("***ERROR - Document element has invalid tag " + parms[0]);
            return;
        }
        // Starts with room for 10 entries and grows by 10. The visitor appends into this field, so
        // it must exist before the traversal starts.
        fAllowedDirectoriesVector = new Vector(10, 10);
        if (!TraverseChildElements(rootElement, new TAllowedDirectoriesChildVisitor(), parent)) {
            fAllowedDirectoriesVector = null;
            return;
        }

        // Reached when every child was unrecognized or gave no path, for example a root holding
        // only unknown tags.
        if (fAllowedDirectoriesVector.isEmpty()) {
            String parms[] = { InQuotes(kTagRoot), InQuotes(kTagPath) };
            CfgError("OdCfgE0021", parms);
            logBoth("***ERROR - " + parms[0] + " has no " + parms[1] + " information.");
            fAllowedDirectoriesVector = null;
            return;
        }
        SetValidity(true);
    }

    public int getSize() {
        return fAllowedDirectoriesVector.size();
    }

    public Enumeration getEnumeration() {
        return fAllowedDirectoriesVector.elements();
    }

    public String toString() {
        TPathCfg fPath;
        StringBuffer buf = new StringBuffer();

        buf.append(kTagRoot + " :\n");
        try {

            // Stops one short of the end so only the last entry lacks a trailing newline: with 3
            // entries, two lines end in a newline and the third is appended bare.
            for (int iX = 0; iX < (fAllowedDirectoriesVector.size() - 1); iX++) {
                fPath = (TPathCfg) fAllowedDirectoriesVector.elementAt(iX);
                buf.append('\t');
                buf.append(fPath.toString());
                buf.append('\n');
            }
            fPath = (TPathCfg) fAllowedDirectoriesVector.lastElement();
            buf.append('\t');
            buf.append(fPath.toString());
        } catch (Exception e) {
        }

        return (buf.toString());
    } // toString()

    private void debug(String message) {
    }

    private class TAllowedDirectoriesChildVisitor implements TNodeVisitor {
        private String fPathName;

        public TAllowedDirectoriesChildVisitor() {
        }

        public boolean VisitNode(Node node, TBaseCfg parent) {
            debug("CV: VisitNode");
            Element element = (Element) node;
            String tagName = element.getTagName();
            Dictionary parameters = getParameters();
            TPathCfg fTag;

            debug("CV: Element = " + element.toString());
            debug("CV: tagName = " + tagName);

            if (tagName.equals(kTagPath)) {
                fTag = new TPathCfg(element, parameters, parent);
                // A path child whose getPath is null is dropped without a warning.
                if (fTag != null && fTag.getPath() != null) {
                    String tmpPath = fTag.getPath();
                    // The relative-path replacement sees the path with its slashes as written.
                    // Afterwards each '/' becomes the platform separator, so 'a/b' stays 'a/b'
                    // where the separator is '/' and becomes 'a\b' where it is '\'.
                    tmpPath = TOdUtil.replaceRelativePath(tmpPath);
                    tmpPath = tmpPath.replace('/', File.separator.charAt(0));
                    fTag.setPath(tmpPath);

                    debug("Adding allowed directory: " + fTag.getPath());
                    fAllowedDirectoriesVector.addElement(fTag);
                }
            } else {
                String parms[] = {TBaseCfg.InQuotes(tagName) };
                CfgWarning("OdCfgW0010", parms);
                logBoth("***WARNING - Ignoring unrecognized element " + parms[0] + " in allowed directories list");
            }
            // Returns true for every child, so unknown or pathless children never stop the
            // traversal.
            return true;
        } //	Visit()
    } // TAllowedDirectoriesChildVisitor inner class
} // TAllowedDirectoriesCfg class
