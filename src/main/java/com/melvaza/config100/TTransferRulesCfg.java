package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

/**
   Configuration options related to installing/activating a project version.
*/
public class TTransferRulesCfg extends TTransferRulesBaseCfg implements Serializable
{
    /**
     * Hides the base class constant of the same name; each class sees only its own.
     */
    protected static final boolean kDEBUG = false; 

    /**
       String that identifies the transfer rules element.
    */
    protected static final String kTagRoot = "transferRules";

    //  other strings specific to th class
    protected static final String kAttrDoDeletes   = "doDeletes";
    /**
     * Like kAttrDoDeletes above, each of these strings is an attribute name looked up on the
     * element; renaming one changes which attribute the configuration reads.
     */
    protected static final String kAttrDontDo      = "dontDo";
    protected static final String kAttrPreserveDelta = "preserveDelta";
    protected static final String kAttrPreserveACLs = "preserveAcls";
    protected static final String kAttrSvrTryCount    = "svrTryCount";
    protected static final String kAttrSvrTryInterval = "svrTryInterval";
    protected static final String kAttrSvrTryDisableOverwrite = "svrTryDisableOverwrite";
    protected static final String kAttrRmReadOnly     = "rmReadOnly";

    protected static final String kAttrCompression = "compression";

    /**
     * Only meaningful while compression is on; the constructor stores 6 when the attribute is
     * absent.
     */
    protected static final String kAttrCompressionLevel = "compressionLevel";

    /** for cloning file time from source */
    protected static final String kAttrCloneFileTime = "applySourceFileTime";

    protected static final String kAttrChecksumVerify = "checksumVerify";

    // byteIncremental
    protected static final String kAttrByteIncremental = "byteIncremental";

    /**
       indicates that deletes are to be considered or ignored when
       performing an installation.
    */
    protected int fDoDeletes;

    /**
       @returns true if deletes are to be done for this transfer(prom/rev/obl),
       otherwise false.
    */
    public boolean isDoDeletes() { if(fDoDeletes == 101 ) return true; return false; }
    /**
       @returns the configured "do deletes" option value.
    */
    public int getDoDeletes() { return fDoDeletes; }
    /**
      @returns a verbal representation of the option.
    */
    public String getDoDeletesString() { return getYesNoString(fDoDeletes); }

    /**
       indicates whether the "dont do" option is set.
    */
    protected int fDontDo;

    /**
       @returns true if the "dont do" option is set,
       otherwise false.
    */
    public boolean isDontDo() { if(fDontDo == 101 ) return true; return false; }
    /**
       @returns the configured "dont do" option value.
    */
    public int getDontDo() { return fDontDo; }

    /**
      @returns a verbal representation of the option.
    */
    public String getDontDoString() { return getYesNoString(fDontDo); }


    /**
       Controls whether the original modification time should appear
       in the target document if the target document was modified.
    */
    protected int fPreserveDelta;

    /**
       @returns true if the original modification time should appear
       in the target document if the target document was modified,
       otherwise false.
    */
    public boolean isPreserveDelta() { if(fPreserveDelta == 101 ) return true; return false; }
    /**
       @returns the configured "preserve delta" option value.
    */
    public int getPreserveDelta() { return fPreserveDelta; }
    /**
      @returns a verbal representation of the option.
    */
    public String getPreserveDeltaString() { return getYesNoString(fPreserveDelta); }

    /**
       Controls whether or not Access Control lists are to be "preserved".
    */
    protected int fPreserveACLs;

    /**
       @returns true if the lists are to be preserved.
    */
    public boolean isPreserveACLs() { if(fPreserveACLs == 101 ) return true; return false; }
    /**
       @returns the configured "preserve ACLs" option value.
    */
    public int getPreserveACLs() { return fPreserveACLs; }
    /**
      @returns a verbal representation of the option.
    */
    public String getPreserveACLsString() { return getYesNoString(fPreserveACLs); }

    /**
       If the target side server tries to create the target document,
       discover that the target exists, and the real agent overwrites
	   an existing directory with a file, this flag controls whether or not
	   the target directory becomes a file.
	   true - Prevents the file from being created (possibly clobbering a directory)
    */
    protected int fSvrTryDisableOverwrite;

    /**
       @returns true if the disable-overwrite option is set, otherwise false.
    */
    public boolean isSvrTryDisableOverwrite() { if(fSvrTryDisableOverwrite == 101 ) return true; return false; }
    /**
       @returns the configured disable-overwrite option value.
    */
    public int getSvrTryDisableOverwrite() { return fSvrTryDisableOverwrite; }
    /**
      @returns a verbal representation of the option.
    */
    public String getSvrTryDisableOverwriteString() { return getYesNoString(fSvrTryDisableOverwrite); }

    /**
       Promotion number of times that a server side agent will try to
       replicate a file to the target server.
    */
    protected int fSvrTryCount;

    /**
       @returns the max number a server side agent will try to
       replicate a file to the target server.
    */
    public int getSvrTryCount() { return fSvrTryCount; }
    /**
      @returns the max number a * try to replicate a file to a server.
    */
    public String getSvrTryCountString() { return Integer.toString(fSvrTryCount); }

    /**
       Controls the minimum amount of time between the time that a
       server side agent tries to replicate a file to the quality
       server.
    */
    protected int fSvrTryInterval;

    /**
       @returns the minimum amount of time between the time that a
       server side agent try to replicate a file to the quality
       server.
    */
    public int getSvrTryInterval() { return fSvrTryInterval; }
    /**
       @returns the minimum amount of time between the time that a
       server side agent try to replicate a file to the quality
       server.
    */
    public String getSvrTryIntervalString() { return Integer.toString(fSvrTryInterval); }

    /**
       Controls the "rm readonly" option.
    */
    protected int fRmReadOnly;
    /**
     * 101 is the same yes code as kFollowLinks; every is...() test here treats 102 and an unset
     * value alike as false.
     */
    public boolean isRmReadOnly() { if(fRmReadOnly == 101 ) return true; return false; }

    /**
       Controls whether or not to use compression between transport
       streams.
    */
    protected int fCompression;

    /**
       @returns if and only if we are using compression between transport layers.
    */
    public boolean isCompression() { if(fCompression == 101) return true; return false; }

    /**
     * fByteIncremental and fChecksumVerify have no default of their own; they are yes only when
     * the parser returned 101.
     */
    public boolean isByteIncremental() { if(fByteIncremental == 101) return true; return false; }
    public boolean isChecksumVerify() { if(fChecksumVerify == 101) return true; return false; }

    /**
       Returns <code>fRmReadOnly</code>.
    */
    public int getRmReadOnly() { return fRmReadOnly; }

    /**
      @returns a verbal representation of the option.
    */
    public String getRmReadOnlyString() { return getYesNoString(fRmReadOnly); }

    /**
     * These return the raw option codes, not booleans.
     */
    public int getCompression() { return fCompression; }
    public int getByteIncremental() { return fByteIncremental; }
    public int getChecksumVerify() { return fChecksumVerify; }


    /**
       Used if and only if we are using compression between transport layers.
    */
    protected int fCompressionLevel;

    /**
       @returns the <code>CompressionLevel</code>,
       which is used if <code>isCompression()</code> returns true.
    */
    public int getCompressionLevel() { return fCompressionLevel; }

    /**
       Controls the byte incremental option.
    */
    protected int fByteIncremental;
    protected int fChecksumVerify;


    /**
      @returns a verbal representation of the option.
    */
    public String getCompressionString() { return getYesNoString(fCompression); }
    public String getByteIncrementalString() { return getYesNoString(fByteIncremental); }
    public String getChecksumVerifyString() { return getYesNoString(fChecksumVerify); }


    /**
     * Unlike the other flags, this one defaults to yes (101) when applySourceFileTime is absent.
     */
    protected int fCloneFileTime;
    /**
     * True only for the code 101, which is also the value when the attribute is omitted.
     */
    public boolean doCloneFileTime() { if(fCloneFileTime == 101 ) return true; return false; }
    public String getCloneFileTimeString() { return getYesNoString(fCloneFileTime); }

    /**
       @returns a verbal representation of this configuration.
    */
    public String toString() {
	StringBuffer buf = new StringBuffer();

	if(!isValid()) {
	    // Uses the element tag rather than the class name the base class message uses.
	    buf.append("        (invalid " + kTagRoot + " configuration)");
	} else {
	    // The base text ends without a newline, so every line added here begins with "\n".
	    buf.append(super.toString());
	    buf.append("\ndo deletes         = " + getDoDeletesString());
	    buf.append("\ndon't do           = " + getDontDoString());
	    buf.append("\npreserve delta     = " + getPreserveDeltaString());
	    buf.append("\npreserve ACLs      = " + getPreserveACLsString());
	    buf.append("\nserver try count   = " + getSvrTryCountString());
	    buf.append("\nserver try interval= " + getSvrTryIntervalString());
	    buf.append("\nserver try disable = " + fSvrTryDisableOverwrite);
	    buf.append("\nrm readonly        = " + getRmReadOnlyString());
	    buf.append("\ncompression = ")
		.append(getCompressionString());
	    buf.append("\ncloneFileTime = ")
		.append(getCloneFileTimeString());

	    buf.append("\nchecksum = ")
		.append(getChecksumVerifyString());
	    buf.append("\nbyteIncremental = ")
		.append(getByteIncrementalString());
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
    protected TTransferRulesCfg(Element rootElement) { 
	// chkElementType is true here, so the element must be tagged "transferRules".
	this(rootElement, null, true, null);
    }
    /**
       Creates a transfer rules configuration and returns the newly created
       object.

       <p> A parse tree is the programmatic equivalent of an XML
       document.

       @param rootElement  the XML or parse tree definition root
       element of a transfer rules instance.
    */
    protected TTransferRulesCfg(Element rootElement, Dictionary parameters, TBaseCfg parent) { 
	// Used when nested under a parent; the element tag is still checked.
	this(rootElement, parameters, true, parent);
    }
    /**
       Creates a transfer rules configuration and returns the newly created
       object.

       <p> A parse tree is the programmatic equivalent of an XML
       document.

       @param rootElement  the XML or parse tree definition root
       element of a transfer rules instance.
    */
    protected TTransferRulesCfg(Element rootElement, Dictionary parameters, 
				boolean chkElementType, TBaseCfg parent)
    {
	// The base is always told not to check the element type; the check against this class's own
	// tag happens below, after the base has already read followLinks.
	super(rootElement, parameters, false, parent);

	if(chkElementType ) {
	    String rootTag = rootElement.getTagName();

	    // equals is case-sensitive, so a tag differing only in case is rejected.
	    if(rootTag.equals(kTagRoot) == false) {

		String parms[] = new String[] {
				      InQuotes(kTagRoot),
				      InQuotes(rootTag)
		};
		// Reports the expected tag first and the actual tag second, both quoted.
		CfgError("OdCfgE0004", parms);
		logBoth("***ERROR - Attempted to create " 
			+ parms[0] + " from " + parms[1] + " element.");

		// Returning here skips every attribute below, so all int fields keep their Java default of
		// 0: each is...() returns false, compressionLevel is 0 and applySourceFileTime is not
		// defaulted to yes.
		return;
	    }
	}

	// perform "followlinks" warning
	if(getFollowLinksString().equals("unspecified") == false) {
	    // Fires for an explicit followLinks of yes or no; the parsed value is still kept in
	    // fFollowLinks by the base class.
	    String parms[] = new String[] {
				      kAttrFollowLinks,
				      kTagRoot.toString()
	    };

	    CfgWarning("OdCfgW0065", parms);
	    logBoth("***WARNING - " + parms[0] + " attribute of the "
		    + parms[1] + " element has been DISCONTINUED and is ignored."
		    + " This will become an ERROR in the next major release of OpenDeploy.");
	}

	// Begin:   doDeletes  opt
	fDoDeletes = getBooleanAttribFromString(getAttribute(rootElement, kAttrDoDeletes, fParameters, false));
	// end:  doDeletes opt

	// Begin:   dontDo  {yes, no}  opt
	fDontDo = getBooleanAttribFromString(getAttribute(rootElement, kAttrDontDo, fParameters, false));
	// end:  dontDo  {yes, no} 

	// Begin:   preserveDelta  {yes, no}  opt
	fPreserveDelta = getBooleanAttribFromString(getAttribute(rootElement, kAttrPreserveDelta, fParameters, false));
	// end:  preserveDelta  {yes, no}  

	// Begin:   preserveACLs  {yes, no}  opt
	fPreserveACLs = getBooleanAttribFromString(getAttribute(rootElement, kAttrPreserveACLs, fParameters, false));
	// end:  preserveACLs  {yes, no}  

	// Begin:   svrTryDisableOverwrite  yes  opt
	fSvrTryDisableOverwrite = getBooleanAttribFromString(getAttribute(rootElement, kAttrSvrTryDisableOverwrite, fParameters, false));
	// end:  svrTryDisableOverwrite  yes

	// Begin:  svrTryCount  integer opt
	//  note, a missing attribute is passed to the int parser as an empty string
	String attrib;
	// svrTryCount and svrTryInterval are looked up through the parameters argument, while every
	// other attribute here uses fParameters.
	attrib = getAttribute(rootElement, kAttrSvrTryCount, parameters, false);
	if(attrib == null) attrib = "";
	fSvrTryCount = getIntAttribFromString(attrib);
	// end:  svrTryCount  integer opt 

	// Begin:  svrTryInterval  integer opt
	//  note, a missing attribute is passed to the int parser as an empty string
	attrib = getAttribute(rootElement, kAttrSvrTryInterval, parameters, false);
	if(attrib == null) attrib = "";
	fSvrTryInterval = getIntAttribFromString(attrib);
	// end:  svrTryInterval  integer opt

	// Begin: rmReadOnly, yes, opt
	fRmReadOnly = getBooleanAttribFromString( getAttribute(rootElement, kAttrRmReadOnly, fParameters, false) );
	// end: rmReadOnly

	// Begin: compression {yes,no} opt
	fCompression = getBooleanAttribFromString( getAttribute(rootElement, kAttrCompression, fParameters, false) );
	// end: compression

	String complevel;
	// Begin: compressionLevel, integer, opt (default=6)
	complevel = getAttribute(rootElement, kAttrCompressionLevel, fParameters, false);
	// Only an absent attribute gets the default of 6; a present but empty value is still passed to
	// the int parser.
	if (complevel != null) {
	    fCompressionLevel = getIntAttribFromString(complevel);
	} else
	    fCompressionLevel = 6;
	// end: compressionLevel

	// applySourceFileTime - default -> true
	fCloneFileTime = 101;

	String attrval;
	attrval = getAttribute( rootElement, kAttrCloneFileTime, fParameters, false );
	// The default of yes is replaced only when the attribute is present, so an omitted
	// applySourceFileTime still means apply the source file time.
	if( attrval != null )
	    fCloneFileTime = getBooleanAttribFromString(attrval);

	// checksumVerify
	fChecksumVerify = getBooleanAttribFromString(getAttribute( rootElement, kAttrChecksumVerify, fParameters, false ));

	// byteIncremental
	fByteIncremental = getBooleanAttribFromString(getAttribute( rootElement, kAttrByteIncremental, fParameters, false ) );


	// if we've made it this far with no problem, set the valid flag
	SetValidity(true);
    }

}
