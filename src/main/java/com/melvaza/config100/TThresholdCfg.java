package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds thresholdProperties, which has optional disk and deploymentLegs child elements.
 */
public class TThresholdCfg extends TDeployBaseCfg implements Serializable {
	/*
	 * <thresholdProperties> <disk .../> <deploymentLegs .../> </thresholdProperties>
	 */

	protected static final String kTagRoot = "thresholdProperties";

	
	/**
	 * Used as child element tag names, not as attributes.
	 */
	protected static final String kAttrDisk = "disk";
	protected static final String kAttrDeploymentLegs = "deploymentLegs";
    

	
	private TDiskCfg 	  fDiskPropertiesCfg = null;
	private TDeployLegsCfg fDeployLegsCfg = null;
	
	public TThresholdCfg(Element rootElement, Dictionary parameters,
                TBaseCfg parent) {

		// Validity is set before the traversal, so the traversal's result does not change it.
		super(rootElement, parameters, false, parent);
		// Mark object as valid
		SetValidity(true);

		if (TraverseChildElements(rootElement,
				new TThresholdPropertiesChildVisitor(), parent)!= true)
			return;

	}

	public TThresholdCfg(Element rootElement) {
		this(rootElement, null, null);
	}

	/**
	 * Returns a TDiskCfg
	 * 
	 * @return TDiskCfg the object
	 */
	public TDiskCfg getDiskCfg() {
		return fDiskPropertiesCfg;

	}

	/**
	 * Returns a TDeployLegsCfg
	 * 
	 * @return TDeployLegsCfg the object
	 */
	public TDeployLegsCfg getDeployLegsCfg() {
		return fDeployLegsCfg;

	}

	/**
	 * Returns a TThresholdCfg
	 * 
	 * @return TThresholdCfg the object
	 */
	public TThresholdCfg getThresholdProperties() {
		return this;
	}

	/**
	 * Returns a formatted string representation of the threshold properties object (for debug)
	 * 
	 * @return String the String representation
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("thresholdProperties :\n");
		buf.append(super.toString());
		buf.append("name=" + buildString(getName(), "\n"));
		return buf.toString();
	}

	/**
	 * Does nothing, so calls to it produce no output.
	 */
	private void debug(String str) {
	}

	/**
	 * This inner class visits the children elements.
	 */
	private class TThresholdPropertiesChildVisitor implements TNodeVisitor {
		public TThresholdPropertiesChildVisitor() {
		}

		public boolean VisitNode(Node node, TBaseCfg parent) {
			debug("CV: VisitNode");
			Element element = (Element) node;
			String tagName = element.getTagName();
			Dictionary parameters = getParameters();

			debug("CV: Element = " + element.toString());
			debug("CV: tagName = " + tagName);

			// The child is stored without checking isValid. A later element with the same tag
			// replaces an earlier one.
			if (tagName.equals(kAttrDisk)) {
				TDiskCfg diskCfg = new TDiskCfg(element,parameters, parent);
				if (diskCfg  != null) {
					fDiskPropertiesCfg = diskCfg;
				}

			} else if (tagName.equals(kAttrDeploymentLegs)) {
				TDeployLegsCfg deploylegsPropertiesCfg = 	new TDeployLegsCfg(element, parameters,parent);
				if (deploylegsPropertiesCfg != null) {
					fDeployLegsCfg = deploylegsPropertiesCfg;
				} 
			} else {

				// Unrecognized node
				String parmsQQQ[] = { InQuotes(tagName) };
				// An unknown child produces a warning and is skipped. The traversal continues.
				CfgWarning("OdCfgW0010", parmsQQQ);
				logBoth("***WARNING - Ignoring unrecognized element "+ parmsQQQ[0] + " in " + kTagRoot);
			}
			return true;
		}
	} 
}
