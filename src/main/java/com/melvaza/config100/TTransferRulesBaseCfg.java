package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
   Configuration options related to installing/activating a project version.
*/
public class TTransferRulesBaseCfg extends TDeployBaseCfg implements Serializable
{
    /** indicates that "follow links" processing  */
    public static final int kFollowLinks=101;

    /** indicates that "do not follow links" processing */
    public static final int kDoNotFollowLinks=102;

    protected static final boolean kDEBUG = false; 

    //  other strings specific to th class
    protected static final String kAttrFollowLinks = "followLinks";

    /**
       indicates that links are to be "followed" or ignored when copying
       data from the source file system.
    */
    protected int fFollowLinks;
    /**
       @returns true if links are to be "followed" when copying from the source
       file system, otherwise false.
    */
    public boolean isFollowLinks() { if(fFollowLinks == kFollowLinks ) return true; return false; }
    /**
       @returns a verbal representation of the "follow links" option.
    */
    public String getFollowLinksString() { 
	if(fFollowLinks == kFollowLinks) return (new String("yes")).toString();
	else if(fFollowLinks == kDoNotFollowLinks) return (new String("no")).toString();
	// TTransferRulesCfg compares this exact text to decide whether followLinks was given, so
	// changing the wording silently disables its warning.
	return (new String("unspecified")).toString();
    }

    /**
       @returns a verbal representation of this configuration.
    */
    public String toString() {
	StringBuffer buf = new StringBuffer();

	// An invalid configuration prints only this marker, none of the inherited fields.
	if(!isValid()) {
	    buf.append("        (invalid " + getClass().getName() + " configuration)");
	} else {
	    buf.append(super.toString());  // all valid subclasses will enter from here.
	    // No leading newline is added here; subclasses start each of their own lines with "\n"
	    // after this one.
	    buf.append("follow links  =" + getFollowLinksString());
	}
	return buf.toString();
    }


    /**
       Creates a transfer rules configuration and returns the newly created
       object.

       <p> A parse tree is the programmatic equivalent of an XML
       document.

       @param rootElement  the XML or parse tree definition root
       element of a transfer rules instance.
    */
    protected TTransferRulesBaseCfg(Element rootElement) { 
	// No element-type check and no parent.
	this(rootElement, null, false, null);
    }
    /**
       Creates a transfer rules configuration and returns the newly created
       object.

       <p> A parse tree is the programmatic equivalent of an XML
       document.

       @param rootElement  the XML or parse tree definition root
       element of a transfer rules instance.
    */
    protected TTransferRulesBaseCfg(Element rootElement, Dictionary parameters) { 
	this(rootElement, parameters, false, null);
    }

    /**
       Creates a transfer rules configuration and returns the newly created
       object.

       <p> A parse tree is the programmatic equivalent of an XML
       document.

       @param rootElement  the XML or parse tree definition root
       element of a transfer rules instance.
    */
    protected TTransferRulesBaseCfg(Element rootElement, Dictionary parameters,
				    boolean chkElementType, TBaseCfg parent)
    {         
	// Attributes below are read through fParameters, not through the parameters argument.
	super(rootElement, parameters, chkElementType, parent);

	rootElement.getTagName();

	// intialize instance data
	String attrib;

	// Begin:   followLinks  {yes, no} opt
	attrib = getAttribute(rootElement, kAttrFollowLinks, fParameters, false);
	// Only kFollowLinks (101) and kDoNotFollowLinks (102) have a meaning here; any other result
	// prints as "unspecified" and isFollowLinks() returns false.
	fFollowLinks = getBooleanAttribFromString(attrib);
	// end:  followLinks   {yes, no} opt;
    
	// if we've made it this far with no problem, set the valid flag
	SetValidity(true);
    }

}
