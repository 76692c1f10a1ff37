/*
 * Reads a nextDeployment element's cfg, deployment, invokeOnSuccess and multiTierTransactional
 * attributes into fields during construction and exposes them through getters and a text summary.
 * invokeOnSuccess is stored as an int code, kInvokeOnSuccess for yes, kInvokeOnFailure for no and
 * -1 for anything else, which the is-methods and getInvokeOnSuccessString decode. Attributes are
 * looked up with the base class's fParameters rather than the parameters argument.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TNextDeploymentCfg extends TDeployBaseCfg implements Serializable {
	final protected static boolean kDEBUG = false;
	
	final public static int kInvokeOnSuccess = 501;
	final public static int kInvokeOnFailure = 502;

	final protected static String kTagRoot = "nextDeployment";
	final protected static String kAttrCfg = "cfg";
	final protected static String kAttrDeployment = "deployment";
	final protected static String kAttrInvokeOnSuccess = "invokeOnSuccess";
	final protected static String kAttrMultiTier = "multiTierTransactional";
	
	protected String fCfg;
	protected String fDeploymentName;
	protected int fInvokeOnSuccess;
	protected boolean fMultiTier;		

	/**
	 * Turns a null field into an empty string, so callers never receive null.
	 */
	public String getCfgString() { 
 		if (fCfg != null) 
 			return(fCfg); 
 		else
 			return("");		
	}
	public String getDeploymentNameString() { 
 		if (fDeploymentName != null) 
 			return(fDeploymentName); 
 		else
 			return("");		
	}
	public String getInvokeOnSuccessString() { 
		StringBuffer buf = new StringBuffer();
 		// Maps the code back to text; for example an attribute of YES is stored as 501 and shown
 		// here as yes, while a missing attribute gives -1 and unspecified.
 		switch(fInvokeOnSuccess) {
 			case kInvokeOnSuccess: {
 				buf.append("yes");
 				break;
 			}
 			case kInvokeOnFailure: {
 				buf.append("no");
 				break;
 			}
 			default:
 				buf.append("unspecified");
				break;
 		}
 		return(buf.toString());
	}
	public int getInvokeOnSuccess() { 
 		return(fInvokeOnSuccess);		
	}
	public boolean getMultiTier() {
		return(fMultiTier);
	}
	public boolean invokeOnSuccessIsYes() {
		if (fInvokeOnSuccess == kInvokeOnSuccess)
		 	return(true);
		else
			return(false);
	} 	
	public boolean invokeOnSuccessIsNo() {
		if (fInvokeOnSuccess == kInvokeOnFailure)
		 	return(true);
		else
			return(false);
	} 	
	public boolean invokeOnSuccessIsUnspecified() {
		if (fInvokeOnSuccess == -1)
		 	return(true);
		else
			return(false);
	} 
	
	/**
	 * The summary covers cfg, deployment and invokeOnSuccess but not the multi-tier flag, and ends
	 * without a trailing newline.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if ( ! isValid() )
			buf.append("        (invalid " + kTagRoot + " configuration)");
		else {
			buf.append(super.toString());
			buf.append("cfg              =");
			buf.append(buildString(fCfg,"\n"));
			buf.append("deployment       =");
			buf.append(buildString(fDeploymentName,"\n"));
			buf.append(new StringBuffer().append("invoke on success=").append(getInvokeOnSuccessString()).toString());
		}
		return buf.toString();
	}
	
	protected TNextDeploymentCfg(Element rootElement) { 
		this(rootElement,null,true,null);
	}
	protected TNextDeploymentCfg(Element rootElement,Dictionary parameters, TBaseCfg parent) {
		this(rootElement,parameters,true,parent);
	}
	protected TNextDeploymentCfg(Element rootElement,Dictionary parameters,boolean chkElementType, TBaseCfg parent) {
		// Unlike the other two metadata classes, the tag-check flag is also passed on to the base
		// here.
		super(rootElement,parameters,chkElementType,parent);
		String rootTag;
		if (chkElementType) {
			rootTag = rootElement.getTagName();
			if (! rootTag.equals(kTagRoot)) {
				String parms[] = new String[] {
					InQuotes(kTagRoot),
					InQuotes(rootTag)
				};
				CfgError("OdCfgE0004",parms);
				logBoth("***ERROR - Attempt to create " +
					parms[0] + " from a " + 
					parms[1] + " element.");
				return;
			}
		}
		// If the tag check above failed, these attributes are never read and SetValidity(true) is
		// not reached.
		fCfg = isStr( getAttribute(rootElement,kAttrCfg,fParameters,false) );
		fDeploymentName = isStr( getAttribute(rootElement,kAttrDeployment,fParameters,false) );
		fInvokeOnSuccess = getIntAttribFromInvokeOnSuccessString(getAttribute(rootElement,kAttrInvokeOnSuccess,fParameters,false));

		String multiTier = getAttribute(rootElement, kAttrMultiTier, fParameters, false);
		// A missing attribute and any value other than yes, in any case, both leave the flag
		// false.
		if(multiTier != null) {
			fMultiTier = isYes(multiTier);
		} else {
			fMultiTier = false;
		}
		SetValidity(true);
		SetValidity(true);
	}
	
	protected boolean isYes(String str) {
		boolean retValue = false;
		try {
			// A null argument makes compareToIgnoreCase throw, which the catch turns into false,
			// so null is never yes; isNo behaves the same way.
			if(str.compareToIgnoreCase("yes") == 0) {
				retValue = true;
			}
		} catch(Exception e) {
			//do nothing.
		}
		return retValue;
	} 
	protected boolean isNo(String str) {
		boolean retValue = false;
		try {
			if(str.compareToIgnoreCase("no") == 0) {
				retValue = true;
			}
		} catch(Exception e) {
			//do nothing
		}
		return retValue;
	} 
	protected int getIntAttribFromInvokeOnSuccessString(String str) {
		if (isYes(str)) {
			return(kInvokeOnSuccess);
		}
		if (isNo(str)) {
			return(kInvokeOnFailure);
		}
		// Covers null, empty and any word other than yes or no, all of which
		// invokeOnSuccessIsUnspecified reports as true.
		return(-1);
	} 
}
