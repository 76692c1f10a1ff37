package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 *
 * TAreaDiffCfg provides reading and verification logic
 * for the <AreaDiff> element of the configuration file
 *
 *
 */

public class TAreaDiffCfg extends TSourceAdapterBaseCfg
                              implements Serializable {
    static protected final boolean kDEBUG                  = false;

    public static final String     kTagRoot                = "areaDiff";

    // Attributes
    static protected final String  kAttrPreviousArea       = "previousArea";

    // Data Members:
    protected String fPreviousArea;

    /* getPreviousAreaString
     *
     * @return String copy of the previous area, or an empty string if none
     *
    **/
    public String getPreviousAreaString() {
        // Always returns a new string. A missing previous area comes back as "", never null.
        if (fPreviousArea != null) {
           return new String(fPreviousArea);
        }else{
           return new String("");
        }
    }

    /**
     *
     *   Create a string representation of this object
     *
     *   @return       String                  String representation of this object
     *
     **/
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(super.toString());
        buf.append("\nprevious area=" + buildString(fPreviousArea,null));

        return ( buf.toString() );
    }    // toString()


    /*
     *	Same as constructor TAreaDiffCfg(rootElement, parameters, true, parent);
     */
    public TAreaDiffCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) {
        this(rootElement, parameters, true, parent);
    }

    /**
     *
     *	Default constructor to create a TAreaDiff object
     *
     *  @param      rootElement root of document object model representation
     *               of the 'areaDiff' element
     *  @param      parameters  dictionary of parameters
     *  @param      chkElement  true -> check the tag name of the 'rootElement'
     *                          Set to false only if this result is to be
     *                          constructed from some other element.
     *
    **/
    public TAreaDiffCfg(Element rootElement, Dictionary parameters, boolean chkElement, TBaseCfg parent) {
        // False is passed so the base class skips its tag check. This class does its own check
        // below and reports it with a different error code.
        super(rootElement, parameters, false, parent);
        debug("Constructor");

        // If base construction failed, stop before validity is set.
        if ( !isValid() )
           return;

        // Test if the "rootElement" tag name is correct
        String rootTag = rootElement.getTagName();
        // On a mismatch this returns before SetValidity(true) is reached.
        if ( chkElement && !rootTag.equals(kTagRoot) ) {
            String parms[] = { kTagRoot, TBaseCfg.InQuotes(rootTag) };
            CfgError("OdCfgE0004", parms);
            logBoth("05014", "***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element.");
            return;
        }

		boolean foundPreviousArea = false;

		String areaName = this.getAttribute(rootElement, kAttrPreviousArea, parameters, false);
		if ( (areaName != null) && (areaName != "") ){
			fPreviousArea = areaName;
			foundPreviousArea = true;
			if ( ! fPreviousArea.equals("")){
                String a1 = this.getAreaName();
                String a2 = fPreviousArea;
                // Backslashes are changed to forward slashes on both sides, so "a\b" and "a/b"
                // match; the comparison is still case-sensitive. A match only warns, and the
                // object stays valid.
                a1 = a1.replace('\\','/');
                a2 = a2.replace('\\','/');
				if ( a1.equals(a2) ){
                    String parms[] = { TBaseCfg.InQuotes("area"),TBaseCfg.InQuotes("previousArea") };
					CfgWarning("OdCfgW0031", parms);
					logBoth("05018", "***WARNING - " + parms[0] + " and " + parms[1] + " are identical,"
							+ " no differences can exist, so no files will" + " be deployed.");
				}
			}
		}else{
			// A missing attribute leaves no previous area; toString shows it via buildString(null)
			// and the getter returns "".
			fPreviousArea = null;
		}

        SetValidity(true);
    } // TAreaDiffCfg

    private void debug(String message) {
    }

} // TAreaDiffCfg
