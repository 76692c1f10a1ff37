/*
 * Holds deployment details handed back by routines such as next-deployment retrieval, rather than
 * reading any configuration element itself. The no-argument constructor puts every field into a
 * known state through the same setters callers use afterwards: strings empty, transactional off,
 * direction forward, type unknown. The string setters turn null into an empty string, so the
 * getters return null only if a field is never set. Integer type codes map to display text in
 * getDeploymentTypeString, and toString gathers all fields into a multi-line report. clone yields
 * null instead of throwing when the superclass refuses to clone.
 */
package com.melvaza.config100;

import java.io.Serializable;

/**
 * This is not an element type, but rather utilized to return information
 * from routines that contain things like next deployment retrieval.
 */
public class TDeploymentInfoElement
       extends TDeployBaseCfg
       implements Serializable, Cloneable
{
//
// constants
//

public static final int kConstant = 2;

/**
 * Type codes run from 100 to 109; setDeploymentType keeps only codes from this list and stores 100
 * for anything else, so 99 or 110 both become unknown.
 */
public static final int kDeploymentTypeUnknown       = 100;
public static final int kDeploymentTypeFileList      = 101;
public static final int kDeploymentTypeTeamSite      = 102;
public static final int kDeploymentTypeDirDiff       = 103;
public static final int kDeploymentTypePkgLoad       = 104;
public static final int kDeploymentTypePkgDump       = 105;
public static final int kDeploymentTypeAreaDiff      = 106;
public static final int kDeploymentTypeRemoteDiff    = 107;
public static final int kDeploymentTypePayLoad       = 108;
public static final int kDeploymentTypeRemoteAction  = 109;

/**
 * Display text used by getDeploymentTypeString; no string exists for remote action, so a stored
 * 109 is reported as "unknown" even though setDeploymentType accepts it.
 */
final public static String kDeploymentUnknownString     = "unknown";
final public static String kDeploymentFileListString    = "file list";
final public static String kDeploymentTeamSiteString    = "TeamSite";
final public static String kDeploymentDirDiffString     = "dir diff";
final public static String kDeploymentPkgLoadString     = "package load";
final public static String kDeploymentPkgDumpString     = "package dump";
final public static String kDeploymentRemoteDiffString  = "remote diff";
final public static String kDeploymentAreaDiffString    = "area diff";
final public static String kDeploymentPayLoadString     = "payload";


//
// data
//
private String fDeploymentName;
private String fTargetHostName;
private String fPackageName;
/**
 * A plain boolean, unlike the 101/102/-1 integer encoding that TDeploymentCfg uses for its
 * transactional setting.
 */
private boolean fIsTransactional;
/**
 * Direction flag where false means forward; isForward is computed as its negation, so the two
 * views can never disagree.
 */
private boolean fIsReverse;
private int fDeploymentType;
private String fDefinitionName;

//
// methods for current instance
//

//
// The clone method implementation - calls super.clone() and
// handles exception.
//
public Object clone()
{
    TDeploymentInfoElement newInfo = null;
    
    // On CloneNotSupportedException the caller gets null rather than an exception, so results of
    // clone must be checked for null.
    try {
        newInfo = (TDeploymentInfoElement)super.clone();
    } catch (CloneNotSupportedException e) {
        newInfo = null;
    }
    
    return newInfo;      // shallow clone
}

/*
 * Construction of a new info element is extremely simple and
 * initializes everything to empty or default values. It is up to
 * the user of this object to set the information correctly prior
 * to use.
 */
public TDeploymentInfoElement () {
    initBasic();
}

public boolean isTransactional() {
    if ( fIsTransactional ) {
        return(true);
    } else {
        return(false);
    }
}

public void setIsTransactional(boolean transMode) {
    fIsTransactional = transMode;
    return;
}

public boolean isForward()
{
    return(!isReverse());
}
   
public boolean isReverse()
{
    if ( fIsReverse ) {
        return(true);
    } else {
        return(false);
    }
}

public void setIsForward()
{
    fIsReverse = false;
    return;
}

public void setIsReverse()
{
    fIsReverse = true;
    return;
}


public int getDeploymentType() {
    return(fDeploymentType);
}

/* return a string describing the current deployment type */
public String getDeploymentTypeString()
{
    StringBuffer buf = new StringBuffer();

    // Example: a stored 109 (remote action) or 100 matches no case here and falls to default,
    // producing "unknown".
    switch ( fDeploymentType ) {
    case kDeploymentTypeFileList:
        buf.append(kDeploymentFileListString.toString());
        break;
    case kDeploymentTypeTeamSite:
        buf.append(kDeploymentTeamSiteString.toString());
        break;
    case kDeploymentTypeDirDiff:
        buf.append(kDeploymentDirDiffString.toString());
        break;
    case kDeploymentTypePkgLoad:
        buf.append(kDeploymentPkgLoadString.toString());
        break;
    case kDeploymentTypePkgDump:
        buf.append(kDeploymentPkgDumpString.toString());
        break;
    case kDeploymentTypeRemoteDiff:
        buf.append(kDeploymentRemoteDiffString.toString());
        break;
    case kDeploymentTypeAreaDiff:
        buf.append(kDeploymentAreaDiffString.toString());
        break;
    case kDeploymentTypePayLoad:
        buf.append(kDeploymentPayLoadString.toString());
        break;
    default:
        buf.append("unknown");
        break;        
    }

    return(buf.toString());
}

public void setDeploymentType(int type)
{
    // Example: setDeploymentType(104) stores 104 (package load), while setDeploymentType(42) falls
    // to default and stores 100.
    switch ( type ) {
    case kDeploymentTypeFileList:
        fDeploymentType = type;
        break;
    case kDeploymentTypeTeamSite:
        fDeploymentType = type;
        break;
    case kDeploymentTypeDirDiff:
        fDeploymentType = type;
        break;
    case kDeploymentTypePkgLoad:
        fDeploymentType = type;
        break;
    case kDeploymentTypePkgDump:
        fDeploymentType = type;
        break;
    case kDeploymentTypeRemoteDiff:
        fDeploymentType = type;
        break;
    case kDeploymentTypeAreaDiff:
        fDeploymentType = type;
        break;
    case kDeploymentTypePayLoad:
        fDeploymentType = type;
        break;
    case kDeploymentTypeRemoteAction:
        fDeploymentType = type;
        break;
    default:
        fDeploymentType = kDeploymentTypeUnknown;
        break;        
    }
    
    return;
}

/**
 * These named setters assign the code directly without going through the switch; none exists for
 * remote action, so setDeploymentType(kDeploymentTypeRemoteAction) is the only way to store 109.
 */
public void setDeploymentTypeFileList() 
{
    fDeploymentType = kDeploymentTypeFileList;
    return;
}

public void setDeploymentTypeTeamSite() 
{
    fDeploymentType = kDeploymentTypeTeamSite;
    return;
}

public void setDeploymentTypeDirDiff() 
{
    fDeploymentType = kDeploymentTypeDirDiff;
    return;
}

public void setDeploymentTypeAreaDiff() 
{
    fDeploymentType = kDeploymentTypeAreaDiff;
    return;
}

public void setDeploymentTypePayLoad() 
{
    fDeploymentType = kDeploymentTypePayLoad;
    return;
}

public void setDeploymentTypeRemoteDiff()
{
    fDeploymentType = kDeploymentTypeRemoteDiff;
    return;
}

public void setDeploymentTypePkgLoad()
{
    fDeploymentType = kDeploymentTypePkgLoad;
    return;
}

public void setDeploymentTypePkgDump()
{
    fDeploymentType = kDeploymentTypePkgDump;
    return;
}
 
// get and set the current's instances deployment name
public String getDeploymentNameString()
{
    return fDeploymentName;
}

/**
 * Null is replaced by an empty string so later string building and callers see "" instead of null.
 */
public void setDeploymentName(String name)
{
    if ( name != null ) {
        fDeploymentName = name;
    } else {
        fDeploymentName = "";
    }
    return;
}

// get and set the current's instance target host name 
public String getTargetHostNameString()
{
    return fTargetHostName;
}

public void setTargetHostName(String name)
{
    if ( name != null ) {
        fTargetHostName = name;
    } else {
        fTargetHostName = "";
    }
    return;
}

// get and set stuff for current's instance package name
public String getPackageNameString()
{
    return fPackageName;
}

public void setPackageName(String name)
{
    if ( name != null ) {
        fPackageName = name;
    } else {
        fPackageName = "";
    }
    return;
}

public void setDefinitionName(String name)
{
    if ( name != null ) {
        fDefinitionName = name;
    } else {
        fDefinitionName = "";
    }
    return;
}

public String getDefinitionName()
{
    return fDefinitionName;
}

// standard string representation
public String toString()
{
    // Lines are joined with embedded newlines; the first three string fields go through
    // buildString with a trailing newline, while the flags and type are joined with explicit
    // leading newlines.
    StringBuffer buf = new StringBuffer();

    buf.append("deployment information element:\n");
    buf.append(new StringBuffer().append("next deployment name =").
        append(buildString(fDeploymentName, "\n")).toString());        
    buf.append(new StringBuffer().append("target host name     =").
        append(buildString(fTargetHostName, "\n")).toString());        
    buf.append(new StringBuffer().append("package name         =").
        append(buildString(fPackageName, "\n")).toString());        
    buf.append("is transactional     =");
    // The yes/no text is taken from the boolean accessors rather than the fields directly, so it
    // matches what callers of isTransactional and isReverse see.
    if ( isTransactional() ) {
        buf.append("yes".toString());
    } else {
        buf.append("no".toString());
    }
    buf.append("\nis reverse           =");
    if ( isReverse() ) {
        buf.append("yes".toString());
    } else {
        buf.append("no".toString());
    }
    buf.append(new StringBuffer().append("\ndeployment type      =").
        append(getDeploymentTypeString()).toString());
        // The definition name is appended as returned by getDefinitionName, not through
        // buildString like the other string fields.
        buf.append(new StringBuffer().append("\nDefinition name =").
            append(getDefinitionName()).toString());
    return buf.toString();
}

/**
 * Runs only from the constructor and goes through the setters so defaults follow the same rules as
 * later updates; passing kDeploymentTypeUnknown (100) reaches the default branch of
 * setDeploymentType and stores 100.
 */
private void initBasic() {
    // initialize stuff to a safe state
    setDeploymentName("");
    setTargetHostName("");
    setPackageName("");
    setIsTransactional(false);
    setIsForward();
    setDeploymentType(kDeploymentTypeUnknown);
    setDefinitionName("");
    return;
}

}
