/*
 * Holds the pcli executable name, the command words and the option flags that TPvcsGet places on
 * its command line. The interface is package-private and only holds constants.
 */
package com.melvaza.od.adapter.payload.scm.pvcs;

interface TPvcsConstants
{
   String PCLI_EXE = "pcli";
   
   // GET command
   String COMMAND_RUN = "Run";
   String COMMAND_GET = "Get";

   // Global options   
   String FLAG_AUTORESPONSE_YES = "-y";
   String FLAG_AUTORESPONSE_NO = "-n";
   /**
    * These global options name the files that pcli writes its output and its errors to.
    */
   String FLAG_OUTPUT_FILE = "-xo";
   String FLAG_ERROR_FILE = "-xe";
   
   // GET command options
   String FLAG_PROJECT_DB = "-pr";
   String FLAG_LOGIN = "-id";
   String FLAG_LOCAL_PATH = "-a";
   String FLAG_BASE_PROJECT = "-bp";
   String FLAG_PROJECT_PATH = "-pp";
   String FLAG_WORK_SPACE = "-sp";
   String FLAG_LOCK = "-l";
   String FLAG_RECURSIVE = "-z";
   String FLAG_WRITABLE = "-w";
   String FLAG_OVERRIDE = "-o";
   String FLAG_PROMOTION_GROUP = "-g";
   String FLAG_REVISION = "-r";
   String FLAG_VERSION = "-v";
   String FLAG_DATE_TIME = "-d";
   String FLAG_FILE_USE_CURRENT_TIME = "-t";
   String FLAG_FILE_NEWER_THAN = "-u";
   /**
    * The allow and not-allow flags come in pairs, so one setting picks one flag of each pair.
    */
   String FLAG_BRABCHING_ALLOWED = "-yb";
   String FLAG_BRABCHING_NOT_ALLOWED = "-nb";
   String FLAG_MULTI_LOCK_ALLOWED = "-ym";
   String FLAG_MULTI_LOCK_NOT_ALLOWED = "-nm";
}
