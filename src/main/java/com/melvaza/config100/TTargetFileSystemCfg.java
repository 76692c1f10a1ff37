/*
 * Parses a targetFilesystem configuration element into an area path and an optional package name.
 * The constructor checks the element tag and requires a non-empty area attribute. It then passes
 * the area through TOdUtil.replaceRelativePath, rejects any result prefixed with INVALID_PATH:,
 * and finally reads packageName. Each failed check reports an error code, logs it, and returns
 * before SetValidity(true) is reached. toString uses isValid() to choose between a placeholder and
 * the full field listing.
 */
package com.melvaza.config100;

import com.melvaza.deploy.util.TOdUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Holds the resolved area path and optional package name taken from one targetFilesystem element.
 */
public class TTargetFileSystemCfg extends TDeployBaseCfg implements Serializable {

    /*
     * <targetFilesystem area="/lan/usr" packageName="package1"> </targetFilesystem>
     */

    // Local constants
    public static final String kTagRoot = "targetFilesystem";

    // Attribute names
    protected static final String kAttrArea = "area";
    /**
     * Optional attribute; isTargetAPackage reports whether a non-empty value was supplied for it.
     */
    protected static final String kAttrPackageName = "packageName";

    // Local variables
    protected String fArea; // area path name
    /**
     * Stays null whenever the constructor returns before reaching the packageName read, for
     * example after a tag mismatch or a rejected area.
     */
    protected String fPackageName; // package name
	
    private static boolean fDEBUG = false;


    /**
     * Returns the area name for the target file system.
     */
    public String getAreaString() {
        // Holds the value returned by replaceRelativePath after a successful build. It is null if
        // the tag check failed, and it is the raw null or empty attribute value if area was
        // missing.
        return fArea;
    }

    public String getPackageNameString() {
        return fPackageName;
    }
    
    /**
     * True only for a non-null, non-empty name: packageName="package1" gives true, while an absent
     * attribute gives false.
     */
    public boolean isTargetAPackage() {
        if ((fPackageName != null) && (fPackageName.length() > 0))
            return true;
        return false;
    }

    /**
     * An invalid object prints only a placeholder line. Otherwise the base description comes
     * first, then area and package name, with "\n" passed to buildString after the area entry and
     * null after the last entry.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (isValid() == false) {
            buf.append("        (invalid target file system configuration)");
        } else {
            buf.append(super.toString());
            buf.append("area        =" + buildString(fArea, "\n"));
            buf.append("package name=" + buildString(fPackageName, null));
        }
        return buf.toString();
    }

    /**
     * The base class is always given false for its own element check, so the tag is checked here
     * instead, and only when chkElement is set; parameters are handed to getAttribute for each
     * attribute read.
     */
    public TTargetFileSystemCfg(Element rootElement,
            Dictionary parameters, boolean chkElement, TBaseCfg parent) {

        super(rootElement, parameters, false, parent);

        if (fDEBUG)  System.out.println("TTargetFileSystemCfg: constructor");

        // Validate the element's tag to make sure we only work on proper
        // objects.
        String rootTag = rootElement.getTagName();
        // A mismatched tag reports OdCfgE0004 with both tag names quoted, then returns before any
        // attribute is read.
        if (chkElement && (rootTag.equals(kTagRoot) == false)) {
            String parms[] = { InQuotes(kTagRoot), InQuotes(rootTag) };
            CfgError("OdCfgE0004", parms);
            logBoth("***ERROR - Attempted to create " + parms[0]
                    + " from " + parms[1] + " element.");
            return;
        }
        if (fDEBUG)  System.out.println("TTargetFileSystemCfg: constructor:  rootTag = " + rootTag);

        // Get the "area" attribute
        fArea = getAttribute(rootElement, kAttrArea, parameters, false);
        // area is mandatory: a null or empty value reports OdCfgE0019 and stops construction
        // before the path is resolved.
        if ((fArea == null) || (fArea.length() == 0)) {
            String parms[] = { InQuotes(kAttrArea) };
            CfgError("OdCfgE0019", parms);
            logBoth("***ERROR - " + InQuotes(kTagRoot) + " requires "
                    + parms[0] + " attribute.");
            return;
        }
        if (fDEBUG) {
            // remove dot-dot in path name
            char ds = File.separatorChar;
            int strStartNdx = 0;
            int minListSize = 0;
            boolean hasDriveLetter = false;
            boolean hasUNCPath = false;
            boolean isAbsolute = false;
            boolean error = false;
            LinkedList pathList = new LinkedList();

            // is the path a) having drive letter? b) having UNC? 
            if ((fArea.length() > 1)
                && (fArea.charAt(1) == ':')
                && Character.isLetter(fArea.charAt(0))) {
                pathList.add(fArea.substring(0, 2).toUpperCase());
                hasDriveLetter = true;
                strStartNdx = 2;
                minListSize = 1;
            } else if (fArea.startsWith("\\\\") || fArea.startsWith("//")) {
                StringTokenizer tok = new StringTokenizer(fArea, "/\\");
                if (tok.hasMoreTokens()) {
                    String s = tok.nextToken();
                    if (tok.hasMoreTokens()) {
                        String t = tok.nextToken();
                        pathList.add(s);
                        pathList.add(t);
                        hasUNCPath = true;
                        String tmp = fArea.replace('/', '\\');
                        strStartNdx = tmp.indexOf('\\', tmp.indexOf('\\', 2) + 1);
                        minListSize = 2;
                    } else
                        error = true;
                } else
                    error = true;
            }

            if (strStartNdx >= 0 && strStartNdx < fArea.length()) {
                // if the path starts with path separator, it's absolute
                if (fArea.charAt(strStartNdx) == '/' || fArea.charAt(strStartNdx) == '\\')
                    isAbsolute = true;

                // get the rest of the actual path
                StringTokenizer tok = new StringTokenizer(
                    fArea.substring(strStartNdx), "/\\");
                while (!error && tok.hasMoreTokens()) {
                    String s = tok.nextToken();
                    if (s.equals(".")) {
                        continue;
                    } else if (s.equals("..")) {
                        if (pathList.size() > minListSize)
                            pathList.removeLast();
                        else
                            error = true;
                    } else {
                        pathList.add(s);
                    }
                }
            }

            StringBuffer buf = new StringBuffer();
            if (error) {
                String parms[] = { kAttrArea, kTagRoot, InQuotes(fArea) };
                CfgError("OdCfgE0031", parms);
                SetValidity(true);
                logBoth("***ERROR - Invalid " + parms[0] + " found in "
                         + parms[1] + " element: " + parms[2]);
                buf.append("INVALID_PATH:");
                buf.append(fArea);
            } else {
                if (hasUNCPath && pathList.size() >= 2) {
                    buf.append(ds);
                    buf.append(ds);
                    buf.append((String)pathList.removeFirst());
                    buf.append(ds);
                    buf.append((String)pathList.removeFirst());
                }
                if (hasDriveLetter && pathList.size() >= 1)
                    buf.append((String)pathList.removeFirst());
                if (isAbsolute)
                    buf.append(ds);
                while (pathList.size() > 0) {
                    buf.append((String)pathList.removeFirst());
                    if (pathList.size() > 0)
                        buf.append(ds);
                }
            }
            fArea = buf.toString();
        }

        // replace relative path with absolute one
        fArea = TOdUtil.replaceRelativePath(fArea);
        // A result carrying the INVALID_PATH: prefix is reported as OdCfgE0031, with this class's
        // name in the element slot, and construction stops with fPackageName still unset.
        if (fArea.startsWith("INVALID_PATH:")) {
            String parmsTemp[] = { InQuotes(kAttrArea), this.getClass().getName(),
                                     InQuotes(fArea) };
            CfgError("OdCfgE0031", parmsTemp);
            logBoth("***ERROR - Invalid " + parmsTemp[0] + " found in "
                     + parmsTemp[1] + " element: " + parmsTemp[2]);
            return;
        }

        // Get the "packageName" attribute to specify a package should be the target
        // if present.
        fPackageName = getAttribute(rootElement, kAttrPackageName, parameters, false);
        if ((fPackageName == null) || (fPackageName == ""))
            fPackageName = null;

        // Reached only after the tag, area and path checks above have all passed without
        // returning.
        SetValidity(true); // no children...
    }

    /**
     * Checks the tag, with no parameters and no parent.
     */
    public TTargetFileSystemCfg(Element rootElement) {
        this(rootElement, null, true, null);
    }

    /**
     * Always checks the tag against kTagRoot, forwarding the given parameters and parent.
     */
    public TTargetFileSystemCfg(Element rootElement,
            Dictionary parameters, TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }

}
