/*
 * Holds the executable names, flag strings and default path used to build bco command lines.
 * STARTEAM_EXE is chosen when os.name starts with Windows and STARTEAM_NON_WIN_EXE otherwise.
 * TStarTeamBCOOption emits most FLAG_ values, and TStarTeamCAOption emits FLAG_CA and
 * FLAG_AUTO_LOCATE.
 */
package com.melvaza.od.adapter.payload.scm.starteam;

/**
 * Constants for the StarTeam bco command line.
 */
public interface TStarTeamConstants
{
    public static final double STARTEAM_SCHEMA_VERSION = 1.0;
    public static final String STARTEAM_EXE = "bco.bat" ;
    public static final String STARTEAM_NON_WIN_EXE = "bco" ;
    public static final String STARTEAM_COMMAND_BCO = "bco" ;
    
    public static final String FLAG_VERBOSE = "-vb";
    public static final String FLAG_COMPRESSION = "-cmp";
    public static final String FLAG_EOL= "-eol";
    public static final String FLAG_REMEMBER_FILE_STATUS = "-fs";
    public static final String FLAG_SET_FILE_READ_ONLY= "-ro";
    public static final String FLAG_STATS = "-t";
    public static final String FLAG_CHECK_OUT_TIME_STAMP= "-ts";
    public static final String FLAG_RECURSIVE = "-is";
    public static final String FLAG_FORCE = "-o";
    public static final String FLAG_ENCRYPTION_TYPE= "-encrypt";
    public static final String FLAG_PWD_FILE_PATH = "-pwdfile";
    /**
     * Followed by a single composed argument of the form
     * user:password@host:port/project/view/hierarchy.
     */
    public static final String FLAG_PROJECT_NAME= "-p";
    public static final String FLAG_CONFIGURE_VIEW_DATE_TIME = "-cfgd";
    public static final String FLAG_CONFIGURE_VIEW_LABEL= "-cfgl";
    public static final String FLAG_CONFIGURE_VIEW_PROMOTION_STATE = "-cfgp";
    public static final String FLAG_FILES_STATUS_FILTER = "-filter";
    public static final String FLAG_WORKING_FOLDER = "-fp";
    public static final String FLAG_OVERRIDE_ROOT_VIEW_WORKING_FOLDER = "-rp";
    public static final String FLAG_CA = "-useCA";
    /**
     * Not a flag: it is the value placed after -useCA when auto-location is on, in place of
     * host:port.
     */
    public static final String FLAG_AUTO_LOCATE = "autoLocate";
    /**
     * The TStarTeamBCOOption constructor uses this as the initial adapter path.
     */
    public static final String STARTEAM_NON_WIN_PATH = "/usr/bin";
}
