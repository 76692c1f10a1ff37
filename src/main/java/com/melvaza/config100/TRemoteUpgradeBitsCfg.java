/*
 * Holds the directory where upgrade files live and a two-way map between alias names and relative
 * file paths, read from an upgradeBitsMap element. The parsing constructor checks the tag, reads
 * the dirPath attribute, then hands each child node to the inner TUpgradeBitsAlias visitor through
 * TraverseChildElements. That visitor fills aliasToRelPath and relPathToAlias together.
 * getUpgradeDir falls back to an upgradeBits folder under the install home when no directory was
 * configured, and getMapPathToAlias turns the relative paths into absolute paths under a given
 * directory.
 */
package com.melvaza.config100;

import java.io.File;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TRemoteUpgradeBitsCfg extends TDeployBaseCfg
implements Serializable 
{
    
    /**
     * Folder name under TBaseCfg.od_install_home that is used when no dirPath is configured.
     */
    public static final String defUpgradeBitsLocation   = "upgradeBits";
    protected static final String   kTagRoot                = "upgradeBitsMap";
    protected static final String   kAttrDirPath            = "dirPath";
    protected static final String   kTagRootAlias       = "alias";
    protected static final String   kAttrName           = "name";
    protected static final String   kAttrRelPathToFile  = "relPath";
    
    private String      fDirPath                        = null;
    /**
     * Filled together with relPathToAlias, and only for alias elements that have a non-empty name
     * and a non-empty relPath.
     */
    private     Properties      aliasToRelPath              = new Properties();
    private     Properties      relPathToAlias              = new Properties();
    
    public String getUpgradeDir() {
        // A null or empty directory is replaced by the default and stored, so later calls and
        // toString see the resolved path.
        if(fDirPath ==null || fDirPath.length() == 0){
        	
        	fDirPath = (new File(TBaseCfg.od_install_home, defUpgradeBitsLocation)).getAbsolutePath();
        	
        	
        }
        return fDirPath;
    }
    
    /**
     * @return Returns Properties of the aliasToRelPath.
     */
    public Properties getAliasToRelPathProps() {
        return this.aliasToRelPath;
    }
    
    /**
     * @return Returns Properties of the relPathToAlias.
     */
    public Properties getRelPathToAliasProps() {
        return this.relPathToAlias;
    }
    
    
    
    /**
     * Builds a new map from absolute path to alias. For example, with dirPath /u, alias core and
     * relPath lib/a.jar, the key is /u/lib/a.jar and the value is core. If two aliases resolve to
     * the same absolute path, the later one in enumeration order wins.
     */
    public Properties getMapPathToAlias(File dirPath) {
        Properties pathToAlias = new Properties();
        Enumeration enumeration = aliasToRelPath.propertyNames();
        while (enumeration.hasMoreElements()){
            String key = (String)enumeration.nextElement();
            String relPath = (String)aliasToRelPath.get(key);
            // dirPath must not be null, since its absolute path is taken here.
            String absPath = (new File(dirPath.getAbsolutePath(), relPath)).getAbsolutePath();
            pathToAlias.put(absPath, key);
        }
        return pathToAlias;
    }
    
    public TRemoteUpgradeBitsCfg(){
        // Sets the default directory and leaves both alias maps empty.
        fDirPath = (new File(TBaseCfg.od_install_home, defUpgradeBitsLocation)).getAbsolutePath();
    }
    
    public String getServerScriptsHome() {
        // The scripts folder is resolved against the install home on every call.
        File fServerScriptsDir = new File(TBaseCfg.od_install_home, "lib/scripts");
        return fServerScriptsDir.getAbsolutePath();
    }
    
    public TRemoteUpgradeBitsCfg(
        Element                     rootElement,
        Dictionary                  parameters,
        TBaseCfg    try_node_parent)
    {
        // Delegates with the tag check on, so the tag must be upgradeBitsMap.
        this(rootElement, parameters, true, try_node_parent);
    }
    
    public TRemoteUpgradeBitsCfg(
        Element                     rootElement,
        Dictionary                  parameters,
        boolean                     checkElement,
        TBaseCfg    try_node_parent)
    {
        super(rootElement, parameters, false, try_node_parent);

        String      rootTag = rootElement.getTagName();

        // A wrong tag reports an error and returns before dirPath and the aliases are read, which
        // leaves both maps empty.
        if (checkElement && (! rootTag.equals(kTagRoot))) {
            String[]    oParms = new String[2];
            oParms[0] = kTagRoot;
            oParms[1] = InQuotes(rootTag);
            CfgError("OdCfgE0004", oParms);
            logBoth("05014", "***ERROR - Attempted to create " + oParms[0] + " from " + oParms[1] + " element.");
            return;
        }
        // Null when the attribute is absent; getUpgradeDir supplies the default later.
        fDirPath            = getAttribute(rootElement, kAttrDirPath,  parameters, false);
        if (!TraverseChildElements(rootElement, new TUpgradeBitsAlias(), try_node_parent)) {
            SetValidity(false);
        }
        SetValidity(true);
    }
    
    
    /**
     * Offers each direct child node, of any node type, to the visitor in document order. It stops
     * at the first node for which the visitor returns false and then returns false; an element
     * with no children yields true.
     */
    public static boolean TraverseChildElements(
        Element             rootElement,
        TNodeVisitor            visitor,
        TBaseCfg  parent)
    {
        boolean     retCode = true;
        for (Node currNode = rootElement.getFirstChild(); currNode != null; currNode = currNode.getNextSibling()) {
            if (!visitor.VisitNode(currNode, parent)) {
                retCode = false;
                break;
            }
        }
        return retCode;
    }
    
    public String toString()
    {
        StringBuffer    buf = new StringBuffer();
        buf.append("upgradeBitsMap :\n");
        buf.append(super.toString());
        buf.append("dirPath[" + fDirPath + "]");
        // Appends the alias map in the Properties' own toString form.
        buf.append(aliasToRelPath);

        return  buf.toString();
    }

    
    /**
     * Inner visitor that writes straight into the enclosing object's two maps.
     */
    private class TUpgradeBitsAlias implements TNodeVisitor
    {
        public TUpgradeBitsAlias()
        {
        }

        /**
         * Non-element nodes are ignored. Alias elements with a missing or empty name or relPath
         * are skipped without notice, and any other element raises a warning. It returns true in
         * every case, so traversal never stops early.
         */
        public boolean VisitNode(Node node, TBaseCfg parent)
        {
            Dictionary parameters    = getParameters();
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element     element = (Element) node;
                String      tagName = element.getTagName();

                if (tagName.equals(kTagRootAlias)) {
                    String  relPath = getAttribute(element, kAttrRelPathToFile, parameters, false);
                    String  name    = getAttribute(element, kAttrName, parameters, false);
                    if ( relPath != null && relPath.length() != 0 && name != null && name.length() != 0) {
                        aliasToRelPath.put(name, relPath);
                        // A repeated name or relPath overwrites the earlier entry, so the two maps
                        // can disagree. For example, alias a→p1 followed by a→p2 leaves a stale
                        // p1→a in relPathToAlias.
                        relPathToAlias.put(relPath, name);
                    }
                }
                else {
                    String[]    oParms = new String[1];
                    oParms[0] = InQuotes(tagName);
                    CfgWarning("OdCfgW0010", oParms);
                    logBoth("05017", "***WARNING - Ignoring unrecognized element " + oParms[0] + " in " + "payLoadRules" + " section\n");
                }
            }
            return (true);
        }
    }//End TUpgradeBitsAlias

}
