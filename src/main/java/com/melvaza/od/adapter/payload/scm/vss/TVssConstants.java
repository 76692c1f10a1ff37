/*
 * Collects the ss executable name, the command verbs and the command-line flags used by the VSS
 * command classes, plus the allowed attribute values for file timestamps and writable-file
 * handling.
 */
package com.melvaza.od.adapter.payload.scm.vss;

interface TVssConstants
{
	public static final String SS_EXE = "ss";
	public static final String PROJECT_PREFIX = "$";
	
	/**
	 * Each verb is passed as the argument right after the executable, with the capitalisation
	 * given here.
	 */
	public static final String COMMAND_ADD = "Add";
	public static final String COMMAND_GET = "Get";
	public static final String COMMAND_CHECKOUT = "Checkout";
	public static final String COMMAND_CHECKIN = "Checkin";

	public static final String TIME_CURRENT = "current";
	public static final String TIME_MODIFIED = "modified";
	public static final String TIME_UPDATED = "updated";
	
	public static final String WRITABLE_REPLACE = "replace";
	public static final String WRITABLE_SKIP = "skip";

	public static final String FLAG_LOGIN = "-Y";
	public static final String FLAG_OVERRIDE_WORKING_DIR = "-GL";
	public static final String FLAG_COMMENT = "-C";
	public static final String FLAG_QUIET = "-O-";
	public static final String FLAG_AUTORESPONSE_DEF = "-I-";
	public static final String FLAG_AUTORESPONSE_YES = "-I-Y";
	public static final String FLAG_AUTORESPONSE_NO = "-I-N";
	public static final String FLAG_RECURSION = "-R";
	public static final String FLAG_WRITABLE = "-W";
    public static final String FLAG_OUTPUT = "-O"; 	
    
	public static final String FLAG_FILETIME_DEF = "-GTC";
	public static final String FLAG_FILETIME_MODIFIED = "-GTM";
	public static final String FLAG_FILETIME_UPDATED = "-GTU";

	public static final String FLAG_REPLACE_WRITABLE = "-GWR";
	public static final String FLAG_SKIP_WRITABLE = "-GWS";

	public static final String FLAG_VERSION = "-V";
	public static final String FLAG_VERSION_DATE = "-Vd";
	public static final String FLAG_VERSION_LABEL = "-VL";
	
    /**
     * Each value array and its flag array are in matching order, so index i of one lines up with
     * index i of the other, e.g. modified and -GTM both sit at index 1; reordering one without the
     * other breaks that pairing.
     */
    public static final String[] kTimestampEnum = {TIME_CURRENT, TIME_MODIFIED, TIME_UPDATED};
    public static final String[] kTimestampFlagEnum = {FLAG_FILETIME_DEF,FLAG_FILETIME_MODIFIED, FLAG_FILETIME_UPDATED};
    public static final String[] kWritableFileEnum = {WRITABLE_REPLACE, WRITABLE_SKIP};
    public static final String[] kWritableFileFlagEnum = {FLAG_REPLACE_WRITABLE, FLAG_SKIP_WRITABLE};		
}
