/*
 * Turns an options XML element into a flat set of string settings plus four filter lists, then
 * renders them back out in three forms. The constructor checks the tag name and copies each
 * recognized attribute through its setter. It then hands the child elements to the inner visitor,
 * which fills the filter maps, and it marks the object valid only when both steps succeed.
 * toString gives a readable dump, getXML rebuilds an options element, and getConfigXML sorts the
 * same values into named attribute fragments plus tilde-joined option and argument strings. All
 * three read the fields only through the getters, so any normalising done by a setter shows up in
 * every output.
 */
package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one parsed options element. Every field starts null except fMaxBytes, and null means the
 * attribute or child was absent, so each output method skips null fields instead of printing a
 * default.
 */
public class TRouteParamOptionsCfg extends TDeployBaseCfg implements Serializable {

	/**
	 * Compile-time constant read by debug(). While it stays false no debug text is printed, though
	 * the message strings are still built at each call site.
	 */
	protected static final boolean kDEBUG = false;
 	/**
 	 * Element names: the root tag the constructor insists on, and the four child tags that
 	 * TRootChildVisitor accepts and that getXML writes back.
 	 */
 	protected static final String		kTagRoot			= "options";
  	protected static final String		kTagExcludePath		= "excludePath";
  	protected static final String		kTagExcludePattern	= "excludePattern";
  	protected static final String		kTagIncludePath 	= "includePath";
  	protected static final String		kTagIncludePattern	= "includePattern";
	/**
	 * Attribute names looked up by the constructor and written by getXML, so renaming one changes
	 * both the accepted input and the emitted XML at once. toString and getConfigXML spell their
	 * names as their own literals.
	 */
	protected static final String kAttrAmask = "amask";
	protected static final String kAttrChangeAccess = "changeAccess";
	protected static final String kAttrDateDifferent = "dateDifferent";
	protected static final String kAttrDirectory = "directory";
	protected static final String kAttrDoDeletes = "doDeletes";
	protected static final String kAttrDontDo = "dontDo";
	protected static final String kAttrFile = "file";
	protected static final String kAttrFollowLinks = "followLinks";
	protected static final String kAttrGrc = "grc";
	protected static final String kAttrGroup = "group";
	protected static final String kAttrIgnoreAcls = "ignoreAcls";
	protected static final String kAttrIgnoreGroup = "ignoreGroup";
	protected static final String kAttrIgnoreModes = "ignoreModes";
	protected static final String kAttrIgnoreUser = "ignoreUser";
	protected static final String kAttrKeyFile = "keyFile";
	protected static final String kAttrLevel = "level";
	protected static final String kAttrMaxBytes = "maxBytes";
	protected static final String kAttrLocalNodeOverride = "localNodeOverride";
	protected static final String kAttrOmask = "omask";
	protected static final String kAttrPreserveAcls = "preserveAcls";
	/**
	 * Used only for child elements: regex carries the value of excludePattern and includePattern,
	 * and subPath below carries that of excludePath and includePath.
	 */
	protected static final String kAttrRegex = "regex";
	protected static final String kAttrRemoteCompare = "remoteCompare";
	protected static final String kAttrRevert = "revert";
	protected static final String kAttrSetAccess = "setAccess";
	protected static final String kAttrSslCaCertificate = "sslCaCertificate";
	protected static final String kAttrSslCertificate = "sslCertificate";
	protected static final String kAttrSslCiphers = "sslCiphers";
	protected static final String kAttrSslPrivateKey = "sslPrivateKey";
	protected static final String kAttrSslVerifyPeer = "sslVerifyPeer";
	protected static final String kAttrSubPath = "subPath";
	protected static final String kAttrSvrTryCount = "svrTryCount";
	protected static final String kAttrSvrTryDisableOverwrite = "svrTryDisableOverwrite";
	protected static final String kAttrSvrTryInterval = "svrTryInterval";
	protected static final String kAttrTransactional = "transactional";
	protected static final String kAttrUser = "user";
	
	// deployment objects
	protected HashMap fExcludePath      = null;
	/**
	 * Like fExcludePath above, these filter maps stay null until the first matching child adds an
	 * entry. Each entry maps a value to itself, so a repeated value is stored once, and getXML
	 * relies on all four being null to choose a self-closing tag.
	 */
	protected HashMap fExcludePattern   = null;
	protected HashMap fIncludePath      = null;
	protected HashMap fIncludePattern   = null;
	/**
	 * Plain attributes kept as text. The yes/no and level fields are normalised by their setters,
	 * and the rest are stored exactly as given.
	 */
	protected String fAmask             = null;
	protected String fChangeAccess      = null;
	protected String fDateDifferent     = null;
	protected String fDirectory         = null;
	protected String fDoDeletes         = null;
	protected String fDontDo            = null;
	protected String fFile              = null;
	protected String fFollowLinks       = null;
	protected String fGrc       		= null;
	protected String fGroup             = null;
	protected String fIgnoreAcls        = null;
	protected String fIgnoreGroup       = null;
	protected String fIgnoreModes       = null;
	protected String fIgnoreUser        = null;
	protected String fKeyFile           = null;
	protected String fLevel             = null;
	/**
	 * The only non-null default, so maxBytes appears in toString, in getXML and in the logRules
	 * fragment even when the element omits it.
	 */
	protected String fMaxBytes          = "32Mb";
	protected String fLocalNodeOverride = null;
	protected String fOmask             = null;
	protected String fPreserveAcls			= null;
	protected String fRemoteCompare     = null;
	protected String fRevert            = null;
	protected String fSslCaCertificate  = null;
	protected String fSslCertificate    = null;
	protected String fSslCiphers        = null;
	protected String fSslPrivateKey     = null;
	protected String fSslVerifyPeer     = null;
	protected String fSetAccess         = null;
	protected String fSvrTryCount       = null;
	protected String fSvrTryDisableOverwrite = null;
	protected String fSvrTryInterval    = null;
	protected String fTransactional     = null;
	protected String fUser              = null;


  // constructor
  public TRouteParamOptionsCfg( Element root, Dictionary parameters, TBaseCfg parent ) {
 	
	// The parse result is reported through SetValidity rather than an exception, so callers have
	// to check isValid() after construction. The base constructor runs first with the element,
	// parameters and parent.
	super( root, parameters, false, parent ); // base class

	String tagName	= root.getTagName();
	String attr			= null;

	debug( "constructor: tagName = " + tagName );
	// Start invalid so that the early return below, and any failure during child traversal, leaves
	// the object marked invalid.
	SetValidity( false );

	// A wrong root tag is reported with the found and expected names, and parsing stops. No
	// attributes are read, so every field keeps its initial value.
	if( tagName.equals(kTagRoot) == false ) {
		String []parms = { 
			TBaseCfg.InQuotes(tagName), TBaseCfg.InQuotes(kTagRoot) };
		// CfgError receives the code and both quoted names, and logBoth then writes the same names
		// in a readable message.
		CfgError("OdCfgE0004", parms);
		logBoth("***ERROR - Incorrect tag: " + parms[0] + " != " + parms[1] + ".");
		return;
 	}

	// extract attribute values
	attr = getAttribute(root,kAttrAmask,parameters,false);
	// Each attribute follows the same pattern: getAttribute receives the parameters dictionary,
	// and only a non-null result reaches the setter, so an absent attribute leaves the field at
	// its initial value. Each value lands in its own field, so the order of these blocks does not
	// affect the result.
	if ( attr != null && attr != "" ){
		debug( kAttrAmask + ": " + attr + "\n" );
		setAmask (attr);
	}

	attr = getAttribute(root,kAttrChangeAccess,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrChangeAccess + ": " + attr + "\n" );
		setChangeAccess (attr);
	}

	attr = getAttribute(root,kAttrDateDifferent,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrDateDifferent + ": " + attr + "\n" );
		setDateDifferent (attr);
	}

	attr = getAttribute(root,kAttrDirectory,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrDirectory + ": " + attr + "\n" );
		setDirectory (attr);
	}

	attr = getAttribute(root,kAttrDoDeletes,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrDoDeletes + ": " + attr + "\n" );
		setDoDeletes (attr);
	}

	attr = getAttribute(root,kAttrDontDo,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrDontDo + ": " + attr + "\n" );
		setDontDo (attr);
	}

	attr = getAttribute(root,kAttrFile,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrFile + ": " + attr + "\n" );
		setFile (attr);
	}

	attr = getAttribute(root,kAttrFollowLinks,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrFollowLinks + ": " + attr + "\n" );
		// followLinks only produces a warning here. Its value is never passed to setFollowLinks,
		// so fFollowLinks is not set from the element and the follow_links entry in getConfigXML
		// stays off for parsed input.
		String []parms = { kAttrFollowLinks, kTagRoot.toString() };
		CfgWarning("OdCfgW0065", parms);
		logBoth("***WARNING - " + parms[0] + " attribute of the " + parms[1] + " element has been DISCONTINUED and is ignored." + " This will become an ERROR in the next major release of OpenDeploy.");
	}

	attr = getAttribute(root,kAttrGroup,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrGroup + ": " + attr + "\n" );
		setGroup (attr);
	}

	attr = getAttribute(root,kAttrIgnoreAcls,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrIgnoreAcls + ": " + attr + "\n" );
		setIgnoreAcls (attr);
	}

	attr = getAttribute(root,kAttrIgnoreGroup,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrIgnoreGroup + ": " + attr + "\n" );
		setIgnoreGroup (attr);
	}

	attr = getAttribute(root,kAttrIgnoreModes,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrIgnoreModes + ": " + attr + "\n" );
		setIgnoreModes (attr);
	}

	attr = getAttribute(root,kAttrIgnoreUser,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrIgnoreUser + ": " + attr + "\n" );
		setIgnoreUser (attr);
	}

	attr = getAttribute(root,kAttrKeyFile,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrKeyFile + ": " + attr + "\n" );
		setKeyFile (attr);
	}

	attr = getAttribute(root,kAttrLevel,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrLevel + ": " + attr + "\n" );
		setLevel (attr);
	}

	// A present maxBytes replaces the 32Mb default. The text is stored with no unit or range
	// check.
	attr = getAttribute(root,kAttrMaxBytes,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrMaxBytes + ": " + attr + "\n" );
		setMaxBytes (attr);
	}

	attr = getAttribute(root,kAttrLocalNodeOverride,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrLocalNodeOverride + ": " + attr + "\n" );
		setLocalNodeOverride (attr);
	}

	attr = getAttribute(root,kAttrOmask,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrOmask + ": " + attr + "\n" );
		setOmask (attr);
	}

	attr = getAttribute(root,kAttrPreserveAcls,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrPreserveAcls + ": " + attr + "\n" );
		setPreserveAcls (attr);
	}

	attr = getAttribute(root,kAttrRemoteCompare,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrRemoteCompare + ": " + attr + "\n" );
		setRemoteCompare (attr);
	}

	attr = getAttribute(root,kAttrRevert,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrRevert + ": " + attr + "\n" );
		setRevert (attr);
	}

	attr = getAttribute(root,kAttrSetAccess,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSetAccess + ": " + attr + "\n" );
		setSetAccess (attr);
	}

	attr = getAttribute(root,kAttrSslCaCertificate,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSslCaCertificate + ": " + attr + "\n" );
		setSslCaCertificate (attr);
	}

	attr = getAttribute(root,kAttrSslCertificate,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSslCertificate + ": " + attr + "\n" );
		setSslCertificate (attr);
	}

	attr = getAttribute(root,kAttrSslCiphers,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSslCiphers + ": " + attr + "\n" );
		setSslCiphers (attr);
	}

	attr = getAttribute(root,kAttrSslPrivateKey,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSslPrivateKey + ": " + attr + "\n" );
		setSslPrivateKey (attr);
	}

	attr = getAttribute(root,kAttrSslVerifyPeer,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSslVerifyPeer + ": " + attr + "\n" );
		setSslVerifyPeer (attr);
	}

	attr = getAttribute(root,kAttrSvrTryCount,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSvrTryCount + ": " + attr + "\n" );
		setSvrTryCount (attr);
	}

	attr = getAttribute(root,kAttrSvrTryDisableOverwrite,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSvrTryDisableOverwrite + ": " + attr + "\n" );
		setSvrTryDisableOverwrite (attr);
	}

	attr = getAttribute(root,kAttrSvrTryInterval,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrSvrTryInterval + ": " + attr + "\n" );
		setSvrTryInterval (attr);
	}

	attr = getAttribute(root,kAttrTransactional,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrTransactional + ": " + attr + "\n" );
		setTransactional (attr);
	}

	attr = getAttribute(root,kAttrUser,parameters,false);
	if ( attr != null && attr != "" ){
		debug( kAttrUser + ": " + attr + "\n" );
		setUser (attr);
	}


	// header parsed ok, traverse/validate children
	if( this.TraverseChildElements( root, new TRootChildVisitor(), parent ) == false ) {
		// TRootChildVisitor returns false for an unrecognized child tag. When the traversal
		// reports failure, the object ends invalid, while the attributes stored above stay in
		// place.
		SetValidity( false );
		return;
	}
	// Reached only after the tag check and the child traversal have both succeeded.
	SetValidity( true );

  } // constructor

  /**
   * Setters without a ternary store the string as given, including values the constructor would
   * never pass. Getters return the stored reference, or null.
   */
  public void setAmask(String val) { fAmask = val; }
  public String getAmask() { return fAmask; }
  public void setChangeAccess(String val) { fChangeAccess = val; }
  public String getChangeAccess() { return fChangeAccess; }
  /**
   * Yes/no setters keep only the exact, case-sensitive text yes, so Yes or true becomes no. A null
   * argument throws NullPointerException from equals.
   */
  public void setDateDifferent(String val) { 
      fDateDifferent = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getDateDifferent() { return fDateDifferent; }
  public void setDirectory(String val) { fDirectory = val; }
  public String getDirectory() { return fDirectory; }
  public void setDoDeletes(String val) { 
      fDoDeletes = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getDoDeletes() { return fDoDeletes; }
  public void setDontDo(String val) { fDontDo = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getDontDo() { return fDontDo; }
  /**
   * Creates the map on first use, then adds the value as both key and value. Adding excludePath
   * logs twice keeps one entry, so every output lists each distinct path once.
   */
  public void setExcludePath(String val) {
    if ( fExcludePath == null )
        fExcludePath = new HashMap(10, (float) 10.0);
    fExcludePath.put( val , val );
  }
  public HashMap getExcludePath() { return fExcludePath; }
  /**
   * Uses the same lazy map as setExcludePath. The load factor of 10 passed at creation lets the
   * HashMap hold many more entries than buckets before it resizes.
   */
  public void setExcludePattern(String val) {
    if ( fExcludePattern == null )
        fExcludePattern = new HashMap(10, (float) 10.0);
    fExcludePattern.put( val , val );
  }
  public HashMap getExcludePattern() { return fExcludePattern; }
  public void setIncludePath(String val) {
    if ( fIncludePath == null )
        fIncludePath = new HashMap(10, (float) 10.0);
    fIncludePath.put( val , val );
  }
  public HashMap getIncludePath() { return fIncludePath; }
  public void setIncludePattern(String val) {
    if ( fIncludePattern == null )
        fIncludePattern = new HashMap(10, (float) 10.0);
    fIncludePattern.put( val , val );
  }
  public HashMap getIncludePattern() { return fIncludePattern; }
  public void setFile(String val) { fFile = val; }
  public String getFile() { return fFile; }
  /**
   * Kept as a yes/no setter even though the constructor does not call it, so only direct callers
   * can set fFollowLinks.
   */
  public void setFollowLinks(String val) { 
      fFollowLinks = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getFollowLinks() { return fFollowLinks; }
  public void setGroup(String val) { fGroup = val; }
  public String getGroup() { return fGroup; }
  public void setIgnoreAcls(String val) { 
      fIgnoreAcls = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getIgnoreAcls() { return fIgnoreAcls; }
  public void setIgnoreGroup(String val) { 
      fIgnoreGroup = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getIgnoreGroup() { return fIgnoreGroup; }
  public void setIgnoreModes(String val) { 
      fIgnoreModes = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getIgnoreModes() { return fIgnoreModes; }
  public void setIgnoreUser(String val) { 
      fIgnoreUser = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getIgnoreUser() { return fIgnoreUser; }
  public void setKeyFile(String val) { fKeyFile = val; }
  public String getKeyFile() { return fKeyFile; }
  /**
   * Exactly normal is kept, and every other value, including Normal or an empty string, becomes
   * verbose. getConfigXML turns normal into -V 1 and verbose into -V 4.
   */
  public void setLevel(String val) {fLevel = (val.equals("normal") ? "normal" : "verbose");}
  /**
   * toString on a String returns that same string, so this stores val itself. A null argument
   * throws NullPointerException, so this setter can never make fMaxBytes null.
   */
  public void setMaxBytes(String val) {fMaxBytes = val.toString();}
  public String getLevel() { return fLevel; }
  public String getMaxBytes() { return fMaxBytes; }
  public void setLocalNodeOverride(String val) { fLocalNodeOverride = val; }
  public String getLocalNodeOverride() { return fLocalNodeOverride; }
  public void setOmask(String val) { fOmask = val; }
  public String getOmask() { return fOmask; }
  public void setPreserveAcls(String val) { 
      fPreserveAcls = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getPreserveAcls() { return fPreserveAcls; }
  public void setRemoteCompare(String val) { 
      fRemoteCompare = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getRemoteCompare() { return fRemoteCompare; }
  public void setRevert(String val) { fRevert = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getRevert() { return fRevert; }
  public void setSetAccess(String val) { fSetAccess = val; }
  public String getSetAccess() { return fSetAccess; }
  public void setSslCaCertificate(String val) { fSslCaCertificate = val; }
  public String getSslCaCertificate() { return fSslCaCertificate; }
  public void setSslCertificate(String val) { fSslCertificate = val; }
  public String getSslCertificate() { return fSslCertificate; }
  public void setSslCiphers(String val) { fSslCiphers = val; }
  public String getSslCiphers() { return fSslCiphers; }
  public void setSslPrivateKey(String val) { fSslPrivateKey = val; }
  public String getSslPrivateKey() { return fSslPrivateKey; }
  public void setSslVerifyPeer(String val) { fSslVerifyPeer = val; }
  public String getSslVerifyPeer() { return fSslVerifyPeer; }
  /**
   * svrTryCount and svrTryInterval are stored unchecked, so a non-numeric value passes through to
   * every output unchanged.
   */
  public void setSvrTryCount(String val) { fSvrTryCount = val; }
  public String getSvrTryCount() { return fSvrTryCount; }
  public void setSvrTryDisableOverwrite(String val) {
    fSvrTryDisableOverwrite = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getSvrTryDisableOverwrite() { return fSvrTryDisableOverwrite; }
  public void setSvrTryInterval(String val) { fSvrTryInterval = val; }
  public String getSvrTryInterval() { return fSvrTryInterval; }
  public void setTransactional(String val) { 
      fTransactional = (val.equals( "yes" ) ? "yes" : "no"); }
  public String getTransactional() { return fTransactional; }
  public void setUser(String val) { fUser = val; }
  public String getUser() { return fUser; }

  /**
   * Builds a tab-indented listing with one options:name: value line per non-null field and one
   * line per filter entry. An invalid object yields only a placeholder line.
   */
  public String toString() {

 	debug("toString()");

	StringBuffer 	buf = new StringBuffer();

	// Checked first so that a partly parsed object, which may already hold some attributes, is not
	// listed as if it were complete.
	if ( isValid() == false ) {
		buf.append("        (invalid options configuration)");
		return buf.toString();
	}

	String 	attr	= null;
	HashMap	hm		= null;

	// Scalar fields are listed in the same fixed order getXML uses, and the filter lines come
	// after all scalar lines.
	if ( (attr = getAmask()) != null ) {
		buf.append("\toptions:amask: " + attr + "\n");
	}

	if ( (attr = getChangeAccess()) != null ) {
		buf.append("\toptions:changeAccess: " + attr + "\n");
	}

	if ( (attr = getDateDifferent()) != null ) {
		buf.append("\toptions:dateDifferent: " + attr + "\n");
	}

	if ( (attr = getDirectory()) != null ) {
		buf.append("\toptions:directory: " + attr + "\n");
	}

	if ( (attr = getDoDeletes()) != null ) {
		buf.append("\toptions:doDeletes: " + attr + "\n");
	}

	if ( (attr = getDontDo()) != null ) {
		buf.append("\toptions:dontDo: " + attr + "\n");
	}

	if ( (attr = getFile()) != null ) {
		buf.append("\toptions:file: " + attr + "\n");
	}

	if ( (attr = getFollowLinks()) != null ) {
		buf.append("\toptions:followLinks: " + attr + "\n");
	}

	if ( (attr = getGroup()) != null ) {
		buf.append("\toptions:group: " + attr + "\n");
	}

	if ( (attr = getIgnoreAcls()) != null ) {
		buf.append("\toptions:ignoreAcls: " + attr + "\n");
	}

	if ( (attr = getIgnoreGroup()) != null ) {
		buf.append("\toptions:ignoreGroup: " + attr + "\n");
	}

	if ( (attr = getIgnoreModes()) != null ) {
		buf.append("\toptions:ignoreModes: " + attr + "\n");
	}

	if ( (attr = getIgnoreUser()) != null ) {
		buf.append("\toptions:ignoreUser: " + attr + "\n");
	}

	if ( (attr = getKeyFile()) != null ) {
		buf.append("\toptions:keyFile: " + attr + "\n");
	}

	if ( (attr = getLevel()) != null ) {
		buf.append("\toptions:level: " + attr + "\n");
	}

	if ( (attr = getMaxBytes()) != null ) {
		buf.append("\toptions:maxBytes: " + attr + "\n");
	}

	if ( (attr = getLocalNodeOverride()) != null ) {
		buf.append("\toptions:localNodeOverride: " + attr + "\n");
	}

	if ( (attr = getOmask()) != null ) {
		buf.append("\toptions:omask: " + attr + "\n");
	}

	if ( (attr = getPreserveAcls()) != null ) {
		buf.append("\toptions:preserveAcls: " + attr + "\n");
	}

	if ( (attr = getRemoteCompare()) != null ) {
		buf.append("\toptions:remoteCompare: " + attr + "\n");
	}

	if ( (attr = getRevert()) != null ) {
		buf.append("\toptions:revert: " + attr + "\n");
	}

	if ( (attr = getSetAccess()) != null ) {
		buf.append("\toptions:setAccess: " + attr + "\n");
	}

	if ( (attr = getSslCaCertificate()) != null ) {
		buf.append("\toptions:sslCaCertificate: " + attr + "\n");
	}

	if ( (attr = getSslCertificate()) != null ) {
		buf.append("\toptions:sslCertificate: " + attr + "\n");
	}

	if ( (attr = getSslCiphers()) != null ) {
		buf.append("\toptions:sslCiphers: " + attr + "\n");
	}

	if ( (attr = getSslPrivateKey()) != null ) {
		buf.append("\toptions:sslPrivateKey: " + attr + "\n");
	}

	if ( (attr = getSslVerifyPeer()) != null ) {
		buf.append("\toptions:sslVerifyPeer: " + attr + "\n");
	}

	if ( (attr = getSvrTryCount()) != null ) {
		buf.append("\toptions:svrTryCount: " + attr + "\n");
	}

	if ( (attr = getSvrTryDisableOverwrite()) != null ) {
		buf.append("\toptions:svrTryDisableOverwrite: " + attr + "\n");
	}

	if ( (attr = getSvrTryInterval()) != null ) {
		buf.append("\toptions:svrTryInterval: " + attr + "\n");
	}

	if ( (attr = getTransactional()) != null ) {
		buf.append("\toptions:transactional: " + attr + "\n");
	}

	if ( (attr = getUser()) != null ) {
		buf.append("\toptions:user: " + attr + "\n");
	}

	// 	loop and print multiple occurrences
	hm = getExcludePath();
	// Each filter map is printed in HashMap iteration order, which need not match the order the
	// children appeared in. A null map adds nothing.
	if ( hm != null ) {
		Iterator i = hm.values().iterator();
		while (i.hasNext()) {
			buf.append("\toptions:excludePath: " + i.next().toString() + "\n");
		}
	}

	hm = getExcludePattern();
	if ( hm != null ) {
		Iterator i = hm.values().iterator();
		while (i.hasNext()) {
			buf.append("\toptions:excludePattern: " + i.next().toString() + "\n");
		}
	}

	hm = getIncludePath();
	if ( hm != null ) {
		Iterator i = hm.values().iterator();
		while (i.hasNext()) {
			buf.append("\toptions:includePath: " + i.next().toString() + "\n");
		}
	}

	hm = getIncludePattern();
	if ( hm != null ) {
		Iterator i = hm.values().iterator();
		while (i.hasNext()) {
			buf.append("\toptions:includePattern: " + i.next().toString() + "\n");
		}
	}

	return buf.toString();
  }


  /**
   * Returns a map from group names to strings, and a key is present only when its group has
   * content, so callers must treat a missing key as an empty group. The Rules values are attribute
   * fragments that each start with a space, filters holds ready-made child element lines, and
   * oldOps and oldArgs are tilde-separated lists.
   */
  public HashMap getConfigXML() {

 	debug("getConfigXML");
	// Built the same way as the filter maps, and it holds at most nine keys.
	HashMap 		options 			= new HashMap( 10, (float)10.0 );

	// One buffer per group: lRules for key file and SSL, logRules for logging, lnoRules for the
	// local node host, pRules for permissions, tRules for transfer and cRules for comparison.
	StringBuffer 	lRules = new StringBuffer();
	StringBuffer 	logRules = new StringBuffer();
	StringBuffer 	lnoRules = new StringBuffer();
	StringBuffer 	pRules = new StringBuffer();
	StringBuffer 	tRules = new StringBuffer();
	StringBuffer 	cRules = new StringBuffer();
	StringBuffer  	filters	= new StringBuffer();
	// oldOps gathers the settings again as name=value pairs or bare flag words joined by ~, and
	// oldArgs gathers switch text. Both are filled across all groups, so the order of the blocks
	// below fixes the order of their entries.
	StringBuffer	oldOps = new StringBuffer();
	StringBuffer	oldArgs = new StringBuffer();
	String			attr = null;

	HashMap hmPath			= getExcludePath();
	HashMap hmPattern		= getExcludePattern();
	HashMap hmInPath		= getIncludePath();
	HashMap hmInPattern		= getIncludePattern();

	// maxBytes goes only into logRules; it has no oldOps or oldArgs counterpart.
	if ( (attr = getMaxBytes()) != null ) {
		logRules.append(" maxBytes=" + InQuotes(attr));
	}
	
	// Level becomes both a logRules fragment and a switch. normal gives -V 1, and any other stored
	// value, which setLevel always makes verbose, gives -V 4.
	if ( (attr = getLevel()) != null ) {
		logRules.append(" level=" + InQuotes(attr));
		if (oldArgs.length() > 0) oldArgs.append("~");
		if( attr.equals("normal") ) {
			oldArgs.append("-V 1");
		} else {
			oldArgs.append("-V 4");		
		}
	}

	// put logging rules into the options hash
	if( logRules.length() > 0 ) {
		options.put( "logRules", logRules.toString() );
	}

	// The local node override is written under the different name host, in its own lnoRules
	// fragment, and is not added to oldOps.
	if ( (attr = getLocalNodeOverride()) != null ) {
		lnoRules.append(" host=" + InQuotes(attr));
		options.put( "lnoRules", lnoRules.toString() );
	}

	// keyFile joins lRules but, unlike the SSL settings that follow, adds nothing to oldOps.
	if ( (attr = getKeyFile()) != null ) {
		lRules.append(" keyFile=" + InQuotes(attr));
	}
	
	if ( (attr = getSslCaCertificate()) != null ) {
		lRules.append(" sslCaCertificate=" + InQuotes(attr));
		// The tilde is added only when oldOps already has text, so entries are separated with
		// nothing at the start or end, and every later oldOps append repeats this guard. With only
		// group staff and user deploy set, oldOps ends as group=staff~user=deploy.
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ssl_cafile=" + attr);
	}

	if ( (attr = getSslCertificate()) != null ) {
		lRules.append(" sslCertificate=" + InQuotes(attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ssl_certificate=" + attr);
	}

	if ( (attr = getSslCiphers()) != null ) {
		lRules.append(" sslCiphers=" + InQuotes(attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ssl_ciphers=" + attr);
	}
	
	if ( (attr = getSslPrivateKey()) != null ) {
		lRules.append(" sslPrivateKey=" + InQuotes(attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ssl_privatekey=" + attr);
	}

	if ( (attr = getSslVerifyPeer()) != null ) {
		lRules.append(" sslVerifyPeer=" + InQuotes(attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ssl_verify_peer=" + attr);
	}
	
	// put key file / SSL rules into the options hash
	if( lRules.length() > 0 ) {
		options.put( "lRules", lRules.toString() );
	}

	// Permission values are copied verbatim into both pRules and oldOps, so amask or omask text is
	// passed on exactly as configured.
	if ( (attr = getAmask()) != null ) {
		pRules.append(" amask=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("amask=" + attr);
	}

	if ( (attr = getChangeAccess()) != null ) {
		pRules.append(" changeAccess=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("changeAccess=" + attr);
	}

	if ( (attr = getDirectory()) != null ) {
		pRules.append(" directory=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("directory=" + attr);
	}

	if ( (attr = getFile()) != null ) {
		pRules.append(" file=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("file=" + attr);
	}

	if ( (attr = getGroup()) != null ) {
		pRules.append(" group=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("group=" + attr);
	}

	if ( (attr = getOmask()) != null ) {
		pRules.append(" omask=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("omask=" + attr);
	}

	if ( (attr = getSetAccess()) != null ) {
		pRules.append(" setAccess=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("setAccess=" + attr);
	}

	if ( (attr = getUser()) != null ) {
		pRules.append(" user=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("user=" + attr);
	}

	// put permission rules into the options hash
	if( pRules.length() > 0 ) {
		options.put( "pRules", pRules.toString() );
	}

	// Yes/no flags contribute only when the stored value is yes. A stored no is left out here even
	// though getXML and toString still show it, and in oldOps these flags appear as bare words
	// such as do_deletes.
	if ( (attr = getDoDeletes()) != null && attr.equals( "yes" ) ) {
		tRules.append(" doDeletes=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("do_deletes");
	}

	if ( (attr = getDontDo()) != null && attr.equals( "yes" ) ) {
		tRules.append(" dontDo=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("dont_do");
	}

	if ( (attr = getFollowLinks()) != null && attr.equals( "yes" ) ) {
		tRules.append(" followLinks=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("follow_links");
	}

	// preserveAcls=yes goes into tRules only and has no oldOps entry.
	if ( (attr = getPreserveAcls()) != null && attr.equals( "yes" ) ) {
		tRules.append(" preserveAcls=" + InQuotes (attr));
	}

	// The retry count and interval are emitted whenever they are set, with no yes test.
	// svrTryDisableOverwrite needs yes and then appears as svr_try_disable_overwrite=yes.
	if ( (attr = getSvrTryCount()) != null ) {
		tRules.append(" svrTryCount=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("svr_try_count=" + attr);
	}

	if ( (attr = getSvrTryDisableOverwrite()) != null && attr.equals( "yes" ) ) {
		tRules.append(" svrTryDisableOverwrite=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("svr_try_disable_overwrite=" + attr);
	}

	if ( (attr = getSvrTryInterval()) != null ) {
		tRules.append(" svrTryInterval=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("svr_try_interval=" + attr);
	}

	// put transfer rules into the options hash
	if( tRules.length() > 0 ) {
		options.put( "tRules", tRules.toString() );
	}


	// Comparison flags use underscore spellings in oldOps that differ from the attribute names,
	// for example ignore_groups for ignoreGroup and ignore_users for ignoreUser.
	if ( (attr = getDateDifferent()) != null && attr.equals( "yes" ) ) {
		cRules.append(" dateDifferent=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("date_different");
	}

	if ( (attr = getIgnoreAcls()) != null && attr.equals( "yes" ) ) {
		cRules.append(" ignoreAcls=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ignore_acls");
	}

	if ( (attr = getIgnoreGroup()) != null && attr.equals( "yes" ) ) {
		cRules.append(" ignoreGroup=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ignore_groups");
	}

	if ( (attr = getIgnoreModes()) != null && attr.equals( "yes" ) ) {
		cRules.append(" ignoreModes=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ignore_modes");
	}

	if ( (attr = getIgnoreUser()) != null && attr.equals( "yes" ) ) {
		cRules.append(" ignoreUser=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("ignore_users");
	}

	if ( (attr = getRemoteCompare()) != null && attr.equals( "yes" ) ) {
		cRules.append(" remoteCompare=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("remote_compare");
	}

	if ( (attr = getRevert()) != null && attr.equals( "yes" ) ) {
		cRules.append(" revert=" + InQuotes (attr));
		if (oldOps.length() > 0) oldOps.append("~");
		oldOps.append("revert");
	}

	// put comparison rules into the options hash
	if( cRules.length() > 0 ) {
		options.put( "cRules", cRules.toString() );
	}

	// filters
	if ( hmPath != null ) {
		// Each filter entry produces one indented child element line and one oldOps entry. With
		// excludePath logs and includePattern tmp, filters holds an excludePath line and an
		// includePattern line, and oldOps gains exclude=logs~include_pattern=tmp after any earlier
		// entries.
		Iterator i = hmPath.values().iterator();
		while ( i.hasNext() ) {
		  String s = i.next().toString();
		  filters.append( "\t\t<excludePath " + kAttrSubPath + "=" + InQuotes(s) + "/>\n");
		  if (oldOps.length() > 0) oldOps.append("~");
		  oldOps.append("exclude=" + s);
		}
	}
	
	if ( hmPattern != null ) {
		Iterator i = hmPattern.values().iterator();
		while ( i.hasNext() ) {
		  String s = i.next().toString();
		  filters.append( "\t\t<excludePattern " + kAttrRegex + "=" + InQuotes(s) + "/>\n");
		  if (oldOps.length() > 0) oldOps.append("~");
		  oldOps.append("exclude_pattern=" + s);
		}
	}

	if ( hmInPath != null ) {
	  Iterator i = hmInPath.values().iterator();
	  while ( i.hasNext() ) {
		  String s = i.next().toString();
		  filters.append( "\t\t<includePath " + kAttrSubPath + "=" + InQuotes(s) + "/>\n");
		  if (oldOps.length() > 0) oldOps.append("~");
		  oldOps.append("include=" + s);
	  }
	}

	if ( hmInPattern != null ) {
	  Iterator i = hmInPattern.values().iterator();
	  while ( i.hasNext() ) {
          String s = i.next().toString();
          filters.append( "\t\t<includePattern " + kAttrRegex + "=" + InQuotes(s) + "/>\n");
          if (oldOps.length() > 0) oldOps.append("~");
          oldOps.append("include_pattern=" + s);
	  }
	}

	// put filter elements into the options hash
 	if( filters.length() > 0 ) {
		options.put( "filters", filters.toString() );
	}


	// transactional=yes adds -T after any level switch, so level verbose with transactional yes
	// gives oldArgs -V 4~-T.
	if ((attr = getTransactional()) != null && attr.equals( "yes" )) {
		if (oldArgs.length() > 0) oldArgs.append("~");
		oldArgs.append("-T");
	}

	// Empty buffers are not stored, so neither key exists when nothing contributed to it.
	if( oldOps.length() > 0 ) {
		options.put( "oldOps", oldOps.toString() );
	}
	
	if( oldArgs.length() > 0 ) {
		options.put( "oldArgs", oldArgs.toString() );
	}

	// A new map is built on every call, so a caller can change it without touching this object's
	// fields.
	return options;
  }


  /**
   * Rebuilds an options element as XML text from the current fields, in a fixed attribute order,
   * followed by one child element per filter entry. Values go through InQuotes and are otherwise
   * written as stored, so after parsing it shows what the setters kept, such as no in place of
   * false.
   */
  public String getXML()
  {
	debug( "getXML" );
	StringBuffer buf = new StringBuffer();
	String			attr = null;

  	HashMap hmPath			= getExcludePath();
  	HashMap hmPattern		= getExcludePattern();
	HashMap hmInPath		= getIncludePath();
	HashMap hmInPattern		= getIncludePattern();

	// The opening tag is left open so the attributes below can be appended to it. The choice
	// between /> and > is made after the last attribute.
	buf.append("\t <"+ kTagRoot);

	if ( (attr = getAmask()) != null ) {
		buf.append(" " + kAttrAmask + "=" + InQuotes (attr));
	}

	if ( (attr = getChangeAccess()) != null ) {
		buf.append(" " + kAttrChangeAccess + "=" + InQuotes (attr));
	}

	if ( (attr = getDateDifferent()) != null ) {
		buf.append(" " + kAttrDateDifferent + "=" + InQuotes (attr));
	}

	if ( (attr = getDirectory()) != null ) {
		buf.append(" " + kAttrDirectory + "=" + InQuotes (attr));
	}

	if ( (attr = getDoDeletes()) != null ) {
		buf.append(" " + kAttrDoDeletes + "=" + InQuotes (attr));
	}

	if ( (attr = getDontDo()) != null ) {
		buf.append(" " + kAttrDontDo + "=" + InQuotes (attr));
	}

	if ( (attr = getFile()) != null ) {
		buf.append(" " + kAttrFile + "=" + InQuotes (attr));
	}

	// followLinks is written only when fFollowLinks was set directly, because the constructor does
	// not store it.
	if ( (attr = getFollowLinks()) != null ) {
		buf.append(" " + kAttrFollowLinks + "=" + InQuotes (attr));
	}

	if ( (attr = getGroup()) != null ) {
		buf.append(" " + kAttrGroup + "=" + InQuotes (attr));
	}

	if ( (attr = getIgnoreAcls()) != null ) {
		buf.append(" " + kAttrIgnoreAcls + "=" + InQuotes (attr));
	}

	if ( (attr = getIgnoreGroup()) != null ) {
		buf.append(" " + kAttrIgnoreGroup + "=" + InQuotes (attr));
	}

	if ( (attr = getIgnoreModes()) != null ) {
		buf.append(" " + kAttrIgnoreModes + "=" + InQuotes (attr));
	}

	if ( (attr = getIgnoreUser()) != null ) {
		buf.append(" " + kAttrIgnoreUser + "=" + InQuotes (attr));
	}

	if ( (attr = getKeyFile()) != null ) {
		buf.append(" " + kAttrKeyFile + "=" + InQuotes (attr));
	}

	if ( (attr = getLevel()) != null ) {
		buf.append(" " + kAttrLevel + "=" + InQuotes (attr));
	}

	if ( (attr = getMaxBytes()) != null ) {
		buf.append(" " + kAttrMaxBytes + "=" + InQuotes (attr));
	}

	if ( (attr = getLocalNodeOverride()) != null ) {
		buf.append(" " + kAttrLocalNodeOverride + "=" + InQuotes (attr));
	}

	if ( (attr = getOmask()) != null ) {
		buf.append(" " + kAttrOmask + "=" + InQuotes (attr));
	}

	if ( (attr = getPreserveAcls()) != null ) {
		buf.append(" " + kAttrPreserveAcls + "=" + InQuotes (attr));
	}

	if ( (attr = getRemoteCompare()) != null ) {
		buf.append(" " + kAttrRemoteCompare + "=" + InQuotes (attr));
	}

	if ( (attr = getRevert()) != null ) {
		buf.append(" " + kAttrRevert + "=" + InQuotes (attr));
	}

	if ( (attr = getSetAccess()) != null ) {
		buf.append(" " + kAttrSetAccess + "=" + InQuotes (attr));
	}

	if ( (attr = getSslCaCertificate()) != null ) {
		buf.append(" " + kAttrSslCaCertificate + "=" + InQuotes (attr));
	}

	if ( (attr = getSslCertificate()) != null ) {
		buf.append(" " + kAttrSslCertificate + "=" + InQuotes (attr));
	}

	if ( (attr = getSslCiphers()) != null ) {
		buf.append(" " + kAttrSslCiphers + "=" + InQuotes (attr));
	}

	if ( (attr = getSslPrivateKey()) != null ) {
		buf.append(" " + kAttrSslPrivateKey + "=" + InQuotes (attr));
	}

	if ( (attr = getSslVerifyPeer()) != null ) {
		buf.append(" " + kAttrSslVerifyPeer + "=" + InQuotes (attr));
	}

	if ( (attr = getSvrTryCount()) != null ) {
		buf.append(" " + kAttrSvrTryCount + "=" + InQuotes (attr));
	}

	if ( (attr = getSvrTryDisableOverwrite()) != null ) {
		buf.append(" " + kAttrSvrTryDisableOverwrite + "=" + InQuotes (attr));
	}

	if ( (attr = getSvrTryInterval()) != null ) {
		buf.append(" " + kAttrSvrTryInterval + "=" + InQuotes (attr));
	}

	if ( (attr = getTransactional()) != null ) {
		buf.append(" " + kAttrTransactional + "=" + InQuotes (attr));
	}

	if ( (attr = getUser()) != null ) {
		buf.append(" " + kAttrUser + "=" + InQuotes (attr));
	}

	// The four maps stay null until a filter child is added, so a null test is enough to pick the
	// self-closing form. An element with any filter child gets an explicit closing tag instead.
	if( hmPath == null && hmPattern == null &&
		hmInPath == null && hmInPattern == null ) {
		// self-closing tag
    	buf.append("/>\n");
	} else {
		// multiple occurrences follow, non-self-closing
	    buf.append(">\n");

		// Children are written by group, in the order exclude paths, exclude patterns, include
		// paths, include patterns, whatever their order in the input, and within a group in
		// HashMap order.
		if ( hmPath != null ) {
		Iterator i = hmPath.values().iterator();
			while ( i.hasNext() ) {
				buf.append("\t  <" + kTagExcludePath + " " + kAttrSubPath + "=" +
							InQuotes(i.next().toString()) + "/>\n");
			}
	    }

	    if ( hmPattern != null ) {
		  Iterator i = hmPattern.values().iterator();
			while ( i.hasNext() ) {
				buf.append("\t  <" + kTagExcludePattern + " " +
					kAttrRegex + "=" + InQuotes(i.next().toString()) + "/>\n");
			}
	    }

		if ( hmInPath != null ) {
		  Iterator i = hmInPath.values().iterator();
		  	while ( i.hasNext() ) {
				buf.append("\t  <" + kTagIncludePath + " " +
					kAttrSubPath + "=" + InQuotes(i.next().toString()) + "/>\n");
	  		}
		}

	    if ( hmInPattern != null ) {
		  Iterator i = hmInPattern.values().iterator();
		  	while ( i.hasNext() ) {
				buf.append("\t  <" + kTagIncludePattern + " " +
					kAttrRegex + "=" + InQuotes(i.next().toString()) + "/>\n");
	  		}
		}


    // The closing tag is written only in this branch with children; the self-closing branch needs
    // none.
    buf.append("\t</"+ kTagRoot +">\n");  

	}

	String retStr = buf.toString();
	debug("getXML: returning string of '\n" + retStr + "'\n");

	return retStr;
}

	/**
	 * Prefixes each message with the class name and writes it to standard output. Because kDEBUG
	 * is a constant false the body does nothing, so enabling output means changing the constant
	 * and recompiling.
	 */
	private void debug( String str) {
		if( kDEBUG ) 
		{
			System.out.println("TRouteParamOptionsCfg:" + str);
		}
	}

 	// First child visitor class, this class knows what it is expecting
 	private class TRootChildVisitor implements TNodeVisitor {

    /**
     * Keeps no state of its own. As a non-static inner class it reads and writes the enclosing
     * TRouteParamOptionsCfg through its setters and validity flag.
     */
    public TRootChildVisitor() {}

    /**
     * Handles one child of the options element. A recognized tag adds its attribute value to the
     * matching filter map and returns true, and any other tag reports an error and returns false.
     * A recognized tag whose attribute lookup yields null still returns true and adds nothing.
     */
    public boolean VisitNode( Node node, TBaseCfg parent ) {
		// The cast assumes only element nodes are passed in; any other node type throws
		// ClassCastException here.
		Element root    		= (Element) node;
		String tagName  		= root.getTagName();
		// Parameters come from the enclosing object's getParameters(), not from the visitor's
		// arguments.
		Dictionary parameters	= getParameters()  ;
  		String attr     		= null;  

		debug( "CV:VisitNode: tagName = " + tagName );
		// Toggles the enclosing object's validity for each child: false here, then true on
		// success. An unknown tag therefore leaves it false, and the constructor sets it once more
		// after traversal.
		SetValidity( false );

  		if( tagName.equals( kTagExcludePath ) ) {
      		attr = TBaseCfg.getAttribute(root,kAttrSubPath,parameters,false);
      		if ( attr != null && attr != "" ){
        		debug( kAttrSubPath + ": " + attr + "\n" );
         		setExcludePath(attr);
      		}

		} else if( tagName.equals( kTagExcludePattern ) ) {
      		attr = TBaseCfg.getAttribute(root,kAttrRegex,parameters,false);
      		if ( attr != null && attr != "" ){
        		debug( kAttrRegex + ": " + attr + "\n" );
        		setExcludePattern(attr);
      		}

		} else if( tagName.equals( kTagIncludePath ) ) {
      		attr = TBaseCfg.getAttribute(root,kAttrSubPath,parameters,false);
      		if ( attr != null && attr != "" ){
        		debug( kAttrSubPath + ": " + attr + "\n" );
         		setIncludePath(attr);
      		}

		} else if( tagName.equals( kTagIncludePattern ) ) {	
      		attr = TBaseCfg.getAttribute(root,kAttrRegex,parameters,false);
      		if ( attr != null && attr != "" ){
        		debug( kAttrRegex + ": " + attr + "\n" );
        		setIncludePattern(attr);
      		}

		} else {
			// Uses the same error code as a wrong root tag, with the unknown child name and the
			// options tag as its parameters.
			String []parms = { 
				TBaseCfg.InQuotes(tagName), TBaseCfg.InQuotes(kTagRoot) };
			CfgError("OdCfgE0004", parms);
			logBoth("***ERROR - Unrecognized tag: " + parms[0] + " in " + parms[1] + " element.");
			return false;
 		}
	
		
		SetValidity( true );
		return true;
   }

  }



} // end public class TRouteParamOptionsCfg
