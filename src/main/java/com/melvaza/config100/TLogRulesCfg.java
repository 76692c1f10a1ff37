package com.melvaza.config100;

import java.io.Serializable;
import java.util.Dictionary;

import org.w3c.dom.Element;

public class TLogRulesCfg extends TDeployBaseCfg implements Serializable {
	/**
	 * Sizes below are in bytes. k100Kb is 102,400, but k1Mb is 1024 * 1000 = 1,024,000, so "32Mb"
	 * works out to 32,768,000 bytes.
	 */
	final protected static boolean kDEBUG = false;
	final protected static int k1Kb = 1024;
	final protected static int k100Kb = (k1Kb * 100);
	final protected static int k1Mb = (k1Kb * 1000);
	
	final protected static String k100KbString = "100Kb";
	final protected static String k1MbString = "1Mb";
	final protected static String k32MbString = "32Mb";
	
	final protected static String klcMbString = "mb";
	final protected static String klcKbString = "kb";
	final protected static String klcBString  = "b";
	
	final public static String kLevelUnspecifiedString = "UNSPECIFIED";
	final public static String kLevelVerboseString = "VERBOSE";
	final public static String kLevelErrorString = "ERROR";
	final public static String kLevelNormalString = "NORMAL";
	
	final protected static String kTagRoot = "logRules";
	final protected static String kAttrMaxMBytes = "maxMBytes";
	final protected static String kAttrMaxBytes = "maxBytes";
	final protected static String kAttrMaxBackupIndex = "maxBackupIndex";
	final protected static String kAttrDirectory = "directory";
	final protected static String kAttrLevel = "level";
	final protected static String kAttrOverwrite = "overwrite";
	final protected static String kAttrRootName = "rootName";
	final protected static String kAttrCombine = "combine";
	final protected static String kAttrGrc = "grc";
	
	protected long fMaxBytes;
	protected String fMaxBytesString;
	protected long fMaxBackupIndex;
	protected String fDirectory;
	protected String fLevelString;
	protected int fOverwrite;
	protected String fRootName;
	protected int fCombine;
	protected String fGrc;
	
	/**
	 * Returns the combine string as a boolean
	 * @return - true if combine == yes; false otherwise
	 */
	public boolean isCombine() {
		// Only the code 101 from getBooleanAttribFromString counts as true. Any other code,
		// including the one for an absent attribute, gives false.
		if (fCombine == 101) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the overwrite string as a boolean
	 * @return - true if overwrite == yes; false otherwise
	 */
	public boolean isOverwrite() {
		// Same rule as isCombine: only the stored code 101 gives true.
		if (fOverwrite == 101) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the value for maximum MBytes as a string
	 * @return - value as a string
	 */
 	public String getMaxMBytesString() {
		// Integer division truncates and the result is floored at 1. For example, 500,000 bytes
		// gives 0, which is reported as "1".
		int workInt = (int)(fMaxBytes/k1Mb);
		if (workInt < 1)
			workInt = 1;
		return Integer.toString(workInt);
	}

	/**
	 * returns the value for maximum byte as a string
	 * @return - max bytes as a string
	 */
	public String getMaxBytesString() {
		return fMaxBytesString;
	}
	
	/**
	 * returns the root name string 
	 * @return the root name
	 */
	public String getRootNameString() {
		return fRootName;
	}

	/**
	 * sets maximum MBytes from a string into bytes
	 * @param newSize - the size
	 */
	public void setMaxMBytesString(String newSize) {
		// A null size makes convertSuffix return null, so parseLong throws NumberFormatException.
		String workString = convertSuffix(newSize);
		fMaxBytes = Long.parseLong(workString);
		
		// guarantee minimum size
		//
		if (fMaxBytes < k1Mb) {
			fMaxBytes = k1Mb;
		}
		fMaxBytesString = Long.toString(fMaxBytes);
	}

	/**
	 * sets the value for maximum bytes from a string
	 * @param newSize - the size
	 */ 
 	public void setMaxBytesString(String newSize) {
		// The size is stored in bytes with no lower bound. "10kb" stores "10240".
		fMaxBytesString = convertSuffix(newSize);
		fMaxBytes = Long.parseLong(fMaxBytesString);
	}
	
	/**
	 * returns the value for maximum MBytes ad an int
	 * @return - the maximum int MBytes
	 */
	public int getMaxMBytes() {
		// Same truncation and floor of 1 as getMaxMBytesString, so both stay consistent.
		int workInt = (int)(fMaxBytes/k1Mb);
		if (workInt < 1) 
			return 1;
		return workInt;
	}
	
	/**
	 * returns the value for max bytes as a long
	 * @return - max bytes as a long
	 */
	public long getMaxBytes() {
		return fMaxBytes;
	}

	/**
	 * sets the value in MBytes
	 * @param newSize - new max size
	 */
	public void setMaxMBytes(int newSize) {
		setMaxBytes(newSize * k1Mb);
	}

	/**
	 * sets the value in bytes
	 * @param newSize - new max size
	 */
	public void setMaxBytes(long newSize) {
		fMaxBytes = newSize;
		fMaxBytesString = Long.toString(fMaxBytes);
	}

	/**
	 * returns the value for maximum index -- number of 
	 * 	log archives created
	 * @return the value for maximum index
	 */
 	public long getMaxBackupIndex() {
		return fMaxBackupIndex;
	}

	/**
	 * sets the value for maximum index -- number of log archives
	 * created
	 * @param newSize - the new number of copies
	 */
 	public void setMaxBackupIndex(long newSize) {
		fMaxBackupIndex = newSize;
	}
	
	/**
	 * returns the value of the logFile direcotry as a string
	 * @return - as a string
	 */
	public String getDirectoryString() {
		return fDirectory;
	}

	
	/**
	 * sets the directory for logs
	 * @param newDirectory - the directory string
	 */
	public void setDirectory(String newDirectory) {
		fDirectory = newDirectory;
	}
	
	/**
	 * returns the Grc value as a string
	 * @return - the Grc as a string
	 */
	public String getGrcString() {
		return fGrc;
	}
	
	/**
	 * returns the value of the loging level as a string
	 * @return - the logging value as a string
	 */
	public String getLevelString() {
		return getLogLevelString();
	}
	
	/**
	 * returns the value of the logging level as a string
	 * @return - the logging value as a string
	 */
	public String getLogLevelString() {
		// Returns a new String copy. A null level comes back as the text "null".
		StringBuffer buf = new StringBuffer();
		buf.append(fLevelString);
		return buf.toString();
	}
	
	/**
	 * returns if the log level string was set to VERBOSE
	 * @return - if the level is set to VERBOSE
	 */
	public boolean isLevelVerbose() {
		// The comparison ignores case. A null level throws NullPointerException here and in the
		// other isLevel methods.
		if (fLevelString.equalsIgnoreCase(kLevelVerboseString)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * returns if the log level string was set to NORMAL
	 * @return - if the level is set to NORMAL
	 */
	public boolean isLevelNormal() {
		if (fLevelString.equalsIgnoreCase(kLevelNormalString)) {
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * returns if the log level string was set to ERROR
	 * @return - if the level is set to ERROR
	 */
	public boolean isLevelError() {
		if (fLevelString.equalsIgnoreCase(kLevelErrorString)) {
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * returns if the log level string was set to UNSPECIFIED
	 * @return - if the level is set to UNSPECIFIED
	 */
	public boolean isLevelUnspecified() {
		if (fLevelString.equalsIgnoreCase(kLevelUnspecifiedString)) {
			return true;
		} else {
			return false;
		}		
	}


	/**
	 * sets the logging level string
	 * @param levelString - the string
	 */
	public void setLevel(String levelString) {
		setLogLevelString(levelString);
	}

	// *************************************************************
	// Overriden base class methods
	// *************************************************************

	/**
	 * returns string representation of the object
	 * @return - the string representation
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if ( ! isValid())
			buf.append("        (invalid logRules configuration)");
		else {
			buf.append(super.toString());
			buf.append("root name              =");
			buf.append(buildString(fRootName,"\n"));
			buf.append("maximum MBytes (int)   =");
			buf.append(buildString(Integer.toString(getMaxMBytes()),"\n"));
			buf.append("maximum MBytes (string)=");
			buf.append(buildString(getMaxMBytesString(),"\n"));
			buf.append("maximum bytes (int)    =");
			buf.append(buildString(Long.toString(getMaxBytes()),"\n"));
			buf.append("maximum bytes (string) =");
			buf.append(buildString(getMaxBytesString(),"\n"));
			buf.append("maximum archives (int)    =");
			buf.append(buildString(Long.toString(getMaxBackupIndex()),"\n"));
			buf.append("directory              =");
			buf.append(buildString(fDirectory,"\n"));
			buf.append("log level (string)     =");
			buf.append(buildString(fLevelString,"\n"));
			buf.append("combine                =" + getYesNoString(fCombine) + "\n");
			buf.append("overwrite              =" + getYesNoString(fOverwrite) + "\n");
			buf.append("grc                    =");
			buf.append(buildString(fGrc, null));
		}
		return buf.toString();
	}

	// *************************************************************
	// Constructors
	// *************************************************************

	public TLogRulesCfg(Element rootElement) {
		this(rootElement,null,true,null);
	}
	
	public TLogRulesCfg(Element rootElement,Dictionary parameters,TBaseCfg parent) {
		this(rootElement,parameters,true,parent);
	}

	public TLogRulesCfg(Element rootElement,Dictionary parameters,boolean chkElementType,TBaseCfg parent) {
		// The base class is told not to check the element type; the tag check is done here
		// instead.
		super(rootElement,parameters,false,parent);
		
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
				// Returning here skips SetValidity(true), so this constructor never marks a
				// mis-tagged element valid.
				return;
			}
		}
		String workString;
		
		// Sets the default first so it remains if neither size attribute is given: 32 x 1,024,000
		// = 32,768,000 bytes.
		setMaxBytesString(k32MbString);  // set to 32Mb
		
		// maxBytes takes precedence; maxMBytes is read only when maxBytes is absent.
		workString = getAttribute(rootElement,kAttrMaxBytes,parameters,false);
		if (workString != null && workString != "") {
			setMaxBytesString(workString);
		} else {
			workString = getAttribute(rootElement,kAttrMaxMBytes,parameters,false);
			if (workString != null && workString != "") {
				workString = workString.trim();
				// The check is for a lowercase "b" only. "5" becomes "5mb" (5,120,000 bytes),
				// while "5kb" keeps its kilobyte unit.
				if (workString.indexOf(klcBString) == -1) //there are no units specified
					workString += klcMbString; // append units to size
				setMaxBytesString( workString );
			}
		}
		// Anything under 102,400 bytes, from either attribute, is replaced by the 32Mb default
		// with warning W0050.
		if (getMaxBytes() < k100Kb) {
			setMaxBytesString(k32MbString);
			String parms[] = new String[] {
				k100KbString,
				k32MbString
			};
			CfgWarning("OdCfgW0050",parms);
			logBoth("***WARNING - Log file maximum size was less than the built-in minimum size of " +
				parms[0] + "." + " Using default maximum size of " + parms[1] + ".");
		}
		workString = getAttribute(rootElement,kAttrMaxBackupIndex,parameters,false);
		// An absent attribute means 0 archives, and an unparsable one falls back to 9999.
		if (workString == null) {
			fMaxBackupIndex = 0;
		} else {
			try {
				fMaxBackupIndex = Long.parseLong(workString);
			} catch (Exception exp) {
				fMaxBackupIndex = 9999L;
				logBoth(
					"***WARNING -  The computed value of the maximum number of log archives is invalid."	+
					" Using a default number of " + fMaxBackupIndex + ".");
			}
		}
		fDirectory = getAttribute(rootElement,kAttrDirectory,parameters,false);
		if (fDirectory == null) {
			// The directory defaults to the empty string, so getDirectoryString never returns null
			// after construction.
			fDirectory = "";
		}
		fLevelString = getAttribute(rootElement,kAttrLevel,parameters,false);
		if (fLevelString == null) {
			// UNSPECIFIED fails the check below, so an absent level ends up as VERBOSE.
			fLevelString = kLevelUnspecifiedString;
		}
		setLogLevelString(fLevelString);
		// Only NORMAL, ERROR and VERBOSE (any case) are kept. Every other value, including
		// UNSPECIFIED, is replaced by VERBOSE.
		if ( ! (isLevelNormal() || isLevelError() || isLevelVerbose()) ) {
			// if the user sets a bad value, we need to use a default value
			String parms[] = new String[] {
				InQuotes(kAttrLevel),
				InQuotes(kTagRoot),
				kLevelVerboseString
			};
			CfgWarning("OdCfgW0040",parms);
			logBoth("***WARNING - " + 
				parms[0] + " attribute value of " + 
				parms[1] + " is invalid" +
				". Using default of " + 
				parms[2] + ".");
			setLogLevelString(parms[2]);
		}
		fGrc = getAttribute(rootElement,kAttrGrc,parameters,false);
		if (fGrc == null) {
			fGrc = "";
		}
		
		String attrib = getAttribute(rootElement, kAttrOverwrite, parameters, false);
		fOverwrite = getBooleanAttribFromString(attrib);
		attrib = null;

		attrib = getAttribute(rootElement, kAttrCombine, parameters, false);
		fCombine = getBooleanAttribFromString(attrib);
		attrib = null;
		
		// No default is applied, so getRootNameString returns null when rootName is absent.
		fRootName = getAttribute(rootElement, kAttrRootName, parameters, false);

		SetValidity(true);

	}

	// *************************************************************
	// Protected methods
	// *************************************************************

	/**
	 * internal method to set the logging level string
	 * @param level string for logging level
	 */
	protected void setLevelString(String level) {
		setLogLevelString(level);
	}

	/**
	 * internal method to set the logging level stirng
	 * @param level string for logging level
	 */
	protected void setLogLevelString(String level) {
		fLevelString = level;
	}

	/**
	 * validate the units on the size specification
	 * @param sizeStr the string containing the units ("b", "kb" or "mb")
	 * @return the size multiplier or -1 if the string is not recognized
	 */
	protected int validateSizeSuffix(String sizeStr) {	
		int iPos = 0;
		int retCode = 0;
		
		if ( sizeStr != null && ! sizeStr.equals("") ) {
			// convert the string to lower case
			String lcStr = sizeStr.toLowerCase();
			
			// validate the units string and determine the muliplication factor
			if ( lcStr.equals(klcMbString) ) { 
				retCode = k1Mb;
			} else if ( lcStr.equals(klcKbString) ) {
				retCode = k1Kb;
			} else if ( lcStr.equals(klcBString)) {
				retCode = 1;
			} else {
				retCode = -1;
			}
		} else {
			retCode = -1;
		}
		return(retCode);
	}
	
	/**
	 * converts the size string as is to bytes (long as a string), the string
	 * has units at the end
	 * @param newSize - the value to change
	 * @return the new size
	 */
	protected String convertSuffix(String newSize) {
		int iPos = 0; // position of last number in the string
		int iMult = 1; // multiplier from the units of the string
		int retCode = 0;
		String buf = null;
		
		if (newSize == null) {
			return(null);
		}
		
		newSize = newSize.trim(); // eliminate trailing and leading blanks
		
		// get to the first non-number character
		for (iPos = 0; iPos < newSize.length(); iPos++) {
			if ( Character.isDigit(newSize.charAt(iPos)) )
				{} // skip past numbers
			else
				break;
		}
		
		// determine the units of the strings
		if (iPos >= newSize.length() ) {
			// Bare digits such as "4096" are taken as bytes. An empty string also lands here with
			// iPos 0.
			iMult = 1; // no units specified
		} else {
			buf = newSize.substring(iPos);
			iMult = validateSizeSuffix(buf); // validate the units and get the multiplier
			if (iMult < 0) { // invalid value was specified on the units
				// An unknown unit falls back to bytes with warning W0045. For example, "10 kb"
				// gives 10, because the suffix " kb" includes the space.
				iMult = 1; // so set the size to the default
				String parms[] = new String[] {
					newSize,
					InQuotes(kTagRoot),
					InQuotes(buf),
					"bytes"
				};
				CfgWarning("OdCfgW0045",parms);
				logBoth("***WARNING - " +
					parms[0] + " value of " +
					parms[1] + " has an invalid unit size specification, " +
					parms[2] + ". " + "Using default of " + parms[3] + ".");
			}
		}		
		
		// determine the max size, in bytes
		if (iPos > 0) {
			buf = newSize.substring(0, iPos); // skip past the units
		} else {
			// With no leading digits the whole string is parsed. "-5" parses to -5 and then hits
			// the 32 MB fallback, and "" fails parsing and does the same.
			buf = newSize; // no units specified
		}
		try {
			retCode = Integer.parseInt(buf);
		} catch (NumberFormatException e) {
			retCode = -1; // an error occurred while parsing the number
		}
		long size = retCode * iMult; // compute the number of bytes

		// if there is an error (negative size) then set the size to 32 MB
		if (size < 0) {
			size = 32 * k1Mb; // 32 MB in bytes
			String parms[] =  new String[] {
				Long.toString(size)
			};
			CfgWarning("OdCfgW0055",parms);
			logBoth("***WARNING -  The computed value of the log file size is invalid." +
				" Using a default size of " + parms[0] + " bytes.");
		}
		return(Long.toString(size));
	}

}
