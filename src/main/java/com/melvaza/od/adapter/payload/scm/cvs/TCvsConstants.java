package com.melvaza.od.adapter.payload.scm.cvs;

/**
 * This interface defines constants to use for the cvs adapters
 *
 * 
 */

interface TCvsConstants{
	//CVS supported schema version
    double  CVS_SCHEMA_VERSION           = 1.0; 
    		
	//default extension name of metadata file for exported CVS files
	String  CVS_DEFAILT_METADATA_FILE_EXT    = ".iwod_metadata.properties";
	//CVS command
	String  CVS_EXE                          = "cvs";

	//cvs commands
	String  COMMAND_LOGIN             = "login";
	/**
	 * These command names are passed to the cvs executable as a single argument, so they must
	 * match its command words exactly.
	 */
	String  COMMAND_LOGOUT            = "logout";
	/**
	 * The command word splits a cvs command line: flags before it are global options, and flags
	 * after it belong to the command. That is why the same letters appear twice below; for
	 * example, -d names the repository root before the command and the target directory after
	 * checkout.
	 */
	String  COMMAND_CHECKOUT          = "checkout";
	/**
	 * log has its own -r and -d. Its -d selects by date, while checkout uses -D for a date and -d
	 * for a directory.
	 */
	String  COMMAND_LOG		 		  = "log";
	
    //cvs connection methods		
	//this method do not connect to an CVS server, but works on local files	
	String  METHOD_LOCAL              = "local";
	//this method means that the command is run in forked mode, on the machine given by the host: field in the
	//Repository specification  	
	String  METHOD_FORK               = "fork";
	//this method means that the command is run via server connection, on the remote machine given by the host: field in the
	//Repository specification	
	String  METHOD_SERVER             = "server";  
	//this method means that the command is run via Extern, on the remote machine given by the host: field in the
	//Repository specification	
	String  METHOD_EXT                = "ext";
	//this method means that the command is run via PServer, on the remote machine given by the host: field in the
	//Repository specification	
	String  METHOD_PSERVER            = "pserver";
    
	//CVS global option flags
	//-r
	String  FLAG_READ_ONLY            = "-r";//cause file to be checked out read-only
	//-w
	String  FLAG_WRITABLE             = "-w";//cause file to be checked out read-write
	//-n
	String  FLAG_DO_NOT_EXECUTE       = "-n";//do not change any files
	//-t
	String  FLAG_SHOW_TRACE           = "-t";//show trace of program execution (try with -n)
	//-l
	String  FLAG_TURN_OFF_CMD_HISTORY = "-l";//turn history logging off
	//-d
	String  FLAG_CVS_ROOT             = "-d";//override $CVSROOT: use this repository
	//-T
	String  FLAG_TEMP_DIR             = "-T";//use this directory for temporary files
	//-f
	String  FLAG_NOT_USE_CVSRC        = "-f";//do not read ~/.cvsrc
	//-z
	String  FLAG_COMPRESSION_LEVEL    = "-z";//request compression level for net traffic
	//-a
	String  FLAG_AUTH_NET_TRAFFIC     = "-a";//authenticate all net traffic
	//-s
	String  FLAG_USER_VARIABLE        = "-s";//set a user variable (VAR=VALUE)
	//-q
	//too much info, use this flag to cut info message
	String  FLAG_QUITE                =  "-q";

	
	//CVS checkout option flags 
	//-A
	String  FLAG_RESET_STICKY_TAG    	  	= "-A";
	//-N
	String  FLAG_DO_NOT_SHORT_MODULE	  	= "-N";
	//-P
	String  FLAG_PRUNE_EMPTY_DIR   	 		= "-P";
	//-R
	String  FLAG_RECURSIVE    		  	 	= "-R";
	//-c
	String  FLAG_CAT_MODULE    			 	= "-c";
	//-f
	String  FLAG_FORCE    	    	 	 	= "-f";//force a head revision match if tag/date not found.
	//-l
	String  FLAG_LOCAL     		    	 	= "-l"; //do not recurse into sub-directories.
	//-n
	String  FLAG_DO_NOT_EXECUTE_CHECKOUT  	= "-n";//do not run module program (if any).
	//-p
	String  FLAG_CHECKOUT_TO_STD_OUT	  	= "-p";
	//-s
	String  FLAG_CAT_MODULE_WITH_STATUS   	= "-s";
	//-r
	String  FLAG_REVISION	     			= "-r";
	//-D
	String  FLAG_DATE  	     		  	    = "-D";			
	//-d
	String  FLAG_CHECKOUT_TO_DIR     		= "-d";//check out into DIR instead of module name.
	//-k
	String  FLAG_USE_K_OPTION        		= "-k";//use -k 
	//-j
	String  FLAG_MERGE_REV		     		= "-j";//merge in changes into working dir, two args for rev1 rev2.


	//-r
	String  FLAG_LOG_REVISION               = "-r";//only based on revision  
	//-d
	String  FLAG_LOG_DATE                   = "-d";//only based on date
}
