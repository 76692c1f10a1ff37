package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * <P>
 * TeamsitePropertiesCfg holds the teamsiteProperties section of the configuration.
 * </P>
 * 
 * <P>
 * The syntax of this section looks like: <blockquote><code>
 * <pre>&lt;teamsiteProperties name="TeamFS" id="TeamFS1"/&gt;</pre>
 * </code></blockquote>
 * </P>
 * 
 */
public class TTeamsitePropertiesCfg extends TBaseCfg implements Serializable {

    /** The root tag for a teamsiteProperties */
    protected static final String kTagRoot = "teamsiteProperties";
    
    /**
     * The attribute read is named "version".
     */
    protected static final String kAttrteamsite = "version";

    /**
     * The constructor always overwrites this with whatever getAttribute returns.
     */
    private String fTeamsiteVersion = "";
    
   
    /**
     * Not used.
     */
    private String fCsfb;

    /**
     * Constructs a TeamsitePropertiesCfg, reading its params from the configuration XML.
     * 
     * @param rootElement Document element for this TTeamsitePropertiesCfg.
     * @param parameters Dictionary of replacement variables.
     * @param parent The parent of this object.
     */
    public TTeamsitePropertiesCfg(Element rootElement, Dictionary parameters,
            TBaseCfg parent) {
        // Validity is set before the version is read, and no check follows. The object is valid
        // whatever the version attribute holds.
        super(rootElement, parameters, false, parent);
        // Mark object as valid
        SetValidity(true);
     // Get the version
        fTeamsiteVersion = getAttribute(rootElement, kAttrteamsite, parameters, false);
    }
    
    
    public TTeamsitePropertiesCfg(Element rootElement) {
        this(rootElement, null, null);
    }


    public String getTeamsiteVersion(){
        return fTeamsiteVersion;
    }
    
    /**
     * Returns a TeamSitePropertiesCfg
     * 
     * @return TTeamsitePropertiesCfg the object
     */
    public TTeamsitePropertiesCfg getTeamsitePropertiesCfg() {
        // Returns this same object.
        return this;
    }

    
    /**
     * Returns a formatted string representation of the teamsiteProperties object (for debug)
     * 
     * @return String the String representation
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("teamsiteProperties :\n");
        buf.append(super.toString());
        buf.append("name=" + buildString(getName(), "\n"));
        buf.append("version=" + buildString(fTeamsiteVersion, "\n"));
        return buf.toString();
    }

   
}
