/*
 * Builds the configuration object for a metadata element on top of TSourceAdapterBaseCfg, adding
 * only a check that the element's tag is metadata; attribute handling and the string form come
 * from the base class.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
 * Handles the code for the metadata section of the XML 
 * file.
 */
public class TMetadataCfg extends TSourceAdapterBaseCfg implements Serializable {
	final protected static boolean kDEBUG = false;

	final public static String kTagRoot = "metadata";
	
	
	// *************************************************************
	// Overriden base class methods
	// *************************************************************

	/**
	 * returns string representation
	 * @return the string representation
	 */
	public String toString() {
		// Adds nothing of its own, so the text is exactly what the base class produces.
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());

        return buf.toString();
	}
	
	// *************************************************************
	// Constructors
	// *************************************************************
	
	public TMetadataCfg(Element rootElement,Dictionary parameters, TBaseCfg parent) {
		this(rootElement,parameters,true,parent);
	}
	
	public TMetadataCfg(Element rootElement,Dictionary parameters,boolean chkElement, TBaseCfg parent) {
		// Tag checking is turned off in the base so that only the metadata check below applies,
		// and only when chkElement is true.
		super(rootElement,parameters,false,parent);
		debug("Constructor");

		// If the base rejected the element, nothing further is checked or marked valid.
		if(! isValid()) return;

		String rootTag;

		rootTag = rootElement.getTagName();

		if(chkElement) {
			if (! rootTag.equals(kTagRoot)) {
				String parms[] = new String[] {
					kTagRoot,
					InQuotes(rootTag)
				};
				CfgError("OdCfgE0004",parms);
				logBoth("***ERROR - Attempted to create " + parms[0] + " from " + parms[1] + " element.");
				return;
			}
		}
		SetValidity(true);
	}
	
	// *************************************************************
	// Private methods
	// *************************************************************

    private void debug(String str) {
        // kDEBUG is a constant false, so these trace lines are never printed unless it is changed.
        if(kDEBUG) {
            System.out.println("TMetadataCfg." + str );
        }
    }

}
