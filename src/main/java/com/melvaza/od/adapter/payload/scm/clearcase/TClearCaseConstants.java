/*
 * Names the cleartool executable, its subcommands and its option flags as constants shared by the
 * command builders in this package; interface fields are implicitly public static final, and the
 * interface itself is package-private.
 */
package com.melvaza.od.adapter.payload.scm.clearcase;
 
interface TClearCaseConstants {
	String CLEAR_TOOL_EXE = "cleartool";
	String COMMAND_UPDATE = "update";
	String COMMAND_CHECKOUT = "checkout";
	String COMMAND_CHECKIN = "checkin";
	String COMMAND_LS = "ls";
	
	String FLAG_FORCE = "-force";
	String FLAG_OVERWRITE = "-overwrite";
	String FLAG_NO_OVERWRITE = "-noverwrite";
	String FLAG_RENAME = "-rename";
	String FLAG_CTIME = "-ctime";
	String FLAG_PTIME = "-ptime";
	String FLAG_LOG = "-log";
	String FLAG_RESERVED = "-reserved";
	String FLAG_UNRESERVED = "-unreserved";
	String FLAG_OUT = "-out";
	String FLAG_NO_DATA = "-ndata";
	/**
	 * Holds the same text as FLAG_PTIME, so either name produces the same argument.
	 */
	String FLAG_PRESERVE_TIME = "-ptime";
	String FLAG_BRANCH = "-branch";
	String FLAG_VERSION = "-version";
	String FLAG_NO_WARN = "-nwarn";
	String FLAG_COMMENT = "-c";
	String FLAG_COMMENT_FILE = "-cfile";
	String FLAG_NO_COMMENT = "-nc";
	String FLAG_QUERY = "-query";
	String FLAG_NO_QUERY = "-nquery";
	String FLAG_KEEP_COPY = "-keep";
	String FLAG_IDENTICAL = "-identical";
}
