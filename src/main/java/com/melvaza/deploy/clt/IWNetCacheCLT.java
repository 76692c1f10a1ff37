/*
 * Validates a manifest path, a config path and a home directory from the command line, then loads
 * a delivery adapter class by name and runs its deploy. main calls parseArgs, which fills the
 * static path fields and mode flags and returns 0, 1, or the sentinel 254 for help, version or an
 * empty argument list. Only on 0 does main pass those fields to startAdapter. startAdapter creates
 * the adapter, gives it the manifest and attributes, and runs deploy either on the calling thread
 * or on a new thread. The static fDebug flag is set during parsing and makes every later helper
 * print more.
 */
package com.melvaza.deploy.clt;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.File;

/**

 @ input synch|asynch
 @ input m|__manFile
 @ input p|__propFile 
 */

public class IWNetCacheCLT
{

    // ---------------------------------------------------------------------
    // ***** Private static final Fields *****
    // ---------------------------------------------------------------------

    private static final String   kMyName                    = "iwodnetcacheclt";  

    // Command line arguments
    private static final String   kDebugMode                  = "-debug";
    private static final String   kHelp                      = "-h";
    private static final String   kVersion                   = "-v";
    private static final String   kManifestFile              = "-m";
    private static final String   kConfigFile                = "-p";
    private static final String   kSourceArea                = "-s";
    private static final String   kOdHome                    = "-d";

    private static final String   kAsynchMode                = "-asynch";
    private static final String   kSynchMode                 = "-synch";


    /**
     * Loaded by name in startAdapter; the class must have an accessible no-argument constructor
     * and implement IWODDeliveryAdapter, or startAdapter returns 1.
     */
    private static final String   kClassName                 = "com.melvaza.od.adapter.delivery.netcache.IWODNetCache";


    private static final int		kUNINITIALIZED     = -1;

    /**
     * Return values used by fileExists and pathExists.
     */
    private static final boolean  kFAIL = false;
    private static final boolean  kOK   = true;    


    // ---------------------------------------------------------------------
    // ***** Private static Fields *****
    // ---------------------------------------------------------------------

    private static boolean      fDebug                     = false;
    /**
     * Starts true and is set false only by -asynch; parseArgs sets it before main calls
     * startAdapter, and both main and startAdapter read it.
     */
    private static boolean      fSynchMode                 = true;

    /**
     * Filled by parseArgs from the tokens after -m, -p and -d and passed unchanged to
     * startAdapter; when one of these options is absent, parseArgs returns nonzero and
     * startAdapter is never reached.
     */
    private static String       fManifestFile              = null;
    private static String       fConfigFile                = null;
    private static String       fSourceArea                = null;
    private static String       fOdHome                    = null;



    /**
     * Printed by showUsage for an empty argument list, for -h, and after any parse error.
     */
    private static String USAGE =
    " Usage: iwodnetcache -h | -v\n" +
    " Usage: iwodnetcache -m arg -p arg -d arg\n" +    
    "\n" + 
    "      where\n" +
    "\n" +
    "       -h                   - displays help information\n" +
    "       -v                   - displays version information\n" +
    "\n" +
    "       -m arg               - arg is the path to the manifest file\n" +
    "                              (a file containing a list of files to \"push\")\n" +
    "       -p arg               - arg is the path to the netcache config file\n" +
    "       -d arg               - arg is the OpenDeploy  Home Directory \n" ;
 



    // ---------------------------------------------------------------------
    // ***** main *****
    // ---------------------------------------------------------------------

    public static void main (String args[])
    {

	int     exitCode = 0;

        // Parsing starts at index 0 because every token belongs to this tool.
        exitCode = parseArgs(args, 0);
        // 254 means help or version information was shown.
        if (exitCode == 254)
        {
	    // Help, version or an empty argument list ends the run with status 0 instead of the
	    // sentinel.
	    System.exit(0) ;
	}
	// Any parse error stops here, so startAdapter never runs with a missing or failed option.
	if (exitCode != 0)
	    System.exit(exitCode) ;
	
	exitCode = startAdapter(kClassName, fManifestFile, fConfigFile, fOdHome);
	// In asynchronous mode a successful start is not followed by System.exit; main returns, and
	// the non-daemon deploy thread keeps the JVM alive until deploy finishes, without its result
	// reaching the process status.
	if (fSynchMode || exitCode != 0)
	    System.exit(exitCode);
    }

  
    // ---------------------------------------------------------------------
    // ***** Private static Methods *****
    // ---------------------------------------------------------------------

    private static void showUsage() {
        // Goes to standard output through log, like every other message here.
        log(USAGE);
    }



    /**
     * Prints a fixed version line; parseArgs calls it for -v and then stops parsing.
     */
    private static void printVersion()
    {
	log("Version 6.2.0.0.0 Build 69716 Examplesoft 20080204");

        return ;
    }
    
    

    //-------------------------------------------------------------------------
    // parseArgs
    // Parse the command line arguments.
    //-------------------------------------------------------------------------

    private static int  parseArgs(String[] args, int startIndex)
    {
        int     retCode = 0;
        // -99 matches no array index, so the skip test in the second loop fires only when a debug
        // flag was found.
        int   iDebugLoc = -99;

        boolean bSawMf         = false;
        boolean bSawCf         = false;
        boolean bSawSrcArea    = false;
        boolean bSawOdHome      = false;
		
        boolean bSawSynch      = false;

        // If no args specified, display the usage and return.
        if (args.length == 0)
        {
            retCode = 254;
            showUsage();
            return retCode;
        }

        // Search for a debug parameter and turn on debug if found.
        for (int iX = startIndex; iX < args.length; iX++)
        {
            // Only the first -debug, in any letter case, is recorded and skipped later; a second
            // copy reaches the final else and is reported as invalid.
            if (args[iX].equalsIgnoreCase(kDebugMode))
            {
                fDebug = true;
                log("Enabling debug.");
                iDebugLoc = iX;
                break;
            }
        }

        // Check valid Commands
        for (int iX = startIndex; iX < args.length; iX++)
        {
            // Debug is already known before this loop starts, so every token, including -debug
            // itself, is echoed.
            if (fDebug)
            {
                log("Examining args[" + iX + "] : '" + args[iX] + "'");
            }

            if (iX == iDebugLoc)
            {
                continue;
            }

            // The option and its value are consumed together: iX++ moves onto the value, and the
            // loop's own increment then passes over it.
            if (args[iX].equalsIgnoreCase(kManifestFile))
            {
                if (!bSawMf)
                {
                    if (nextArg(iX, args))
                    {
                        bSawMf = true;
                        iX++;
                        fManifestFile = args[iX];
                        // fileExists accepts a directory as well as a file; a missing path marks
                        // the error but parsing goes on, so every problem is reported in one run.
                        if (!fileExists(fManifestFile))
                        {
                            log("***ERROR - File '" + fManifestFile + "' does not exist.");
                            retCode = 1;
                        }
                    }
                    else
                    {
                        bSawMf = false;      // No file specified.
                        logError("No manifest file argument specified.");
                        retCode = 1;
                    }
                }
                else
                {
                    // Multiple manifest files specified. This is not valid...
                    logError("Manifest file has already been specified.");
                    retCode = 1;
                    // A repeated -m is an error; the token after it is skipped without being
                    // checked or stored, and the first value stays in fManifestFile.
                    iX ++;
                    continue;
                }


            } else
            if (args[iX].equalsIgnoreCase(kConfigFile))
            {
                // -p follows the same rules as -m: one occurrence, a following value, and a path
                // that exists.
                if (!bSawCf)
                {
                    if (nextArg(iX, args))
                    {
                        bSawCf = true;
                        iX ++;
                        fConfigFile = args[iX];
                        if (!fileExists(fConfigFile))
                        {
                            log("***ERROR - Properties file '" + fConfigFile + "' does not exist.");
                            retCode = 1;
                        }
                    }
                    else
                    {
                        bSawCf = false;      // No file specified.
                        logError("No properties argument specified.");
                        retCode = 1;
                    }
                }
                else
                {
                    // Multiple properties files specified. This is not valid...
                    logError("Properties file has already been specified.");
                    retCode = 1;
                    iX ++;
                    continue;
                }
            } else if (args[iX].equalsIgnoreCase(kOdHome))
            {
                if (!bSawOdHome)
                {
                    if (nextArg(iX, args))
                    {
                        bSawOdHome = true;
                        iX ++;
                        fOdHome = args[iX];
                        // -d needs a directory: pathExists uses isDirectory, so the path of a
                        // regular file fails here.
                        if (!pathExists(fOdHome))
                        {
                            log("***ERROR - OpenDeploy"  + "'" + fOdHome
                                    + "' does not exist.");
                            retCode = 1;
                        }
                    } else
                    {
                        bSawOdHome = false; // No directory specified
                        logError("No OpenDeploy Home option specified.");
                        retCode = 1;
                    }

                } else
                {
                    // Multiple OpenDeploy Home specified.
                    // This is not valid...
                    logError("OpenDeploy Home  has already been specified.");
                    retCode = 1;
                    iX++;
                    continue;
                }
            } else if ( args[iX].equalsIgnoreCase(kAsynchMode) ) {
		// -asynch and -synch share bSawSynch, so only one of them may appear, and only once; for
		// example, -synch -asynch leaves fSynchMode true and returns 1 on -asynch.
		if (! bSawSynch) {
		    fSynchMode = false;
		    bSawSynch = true ;
		} else {
		    retCode = 1 ;
		    logError("Synchronous mode has already been specified.");
		} 		   
	    } else if ( args[iX].equalsIgnoreCase(kSynchMode) ) {
		if (! bSawSynch) {
		    fSynchMode = true;
		    bSawSynch = true ;
		} else {
		    retCode = 1 ;
		    logError("Synchronous mode has already been specified.");
		} 		   
	    }else 
            if (args[iX].equalsIgnoreCase(kHelp))
            {
                // Help stops the loop at once, so tokens after -h are not checked, and the 254
                // also skips the required-parameter check below.
                showUsage();
                retCode = 254;
                break;
            } else 
            if (args[iX].equals(kVersion))
            {
                // -v is compared with equals, so unlike the other options it is case-sensitive; -V
                // falls through to the invalid-argument branch.
                printVersion();
                retCode = 254;
                break;
            } else 
            {
                // An unknown token sets the error, but parsing continues with the next token.
                log("***ERROR - Invalid argument, '" + args[iX] + "'.");
                retCode = 1;
            }
        }   // End for
   
 
 

        
        // Help or version output needs no further checks.
        if (retCode != 254)
        {
            // && binds tighter than ||, so this reads ((retCode == 0) && !bSawMf) || !bSawCf ||
            // !bSawOdHome. A missing -p or -d always logs the message, while a missing -m logs it
            // only when no earlier error occurred.
            if ((retCode == 0) && !bSawMf || !bSawCf  || !bSawOdHome )
            {
                logError("Required parameter is missing.");
                retCode = 1;
            }
            // Usage follows any failure, including errors found inside the loop.
            if (retCode == 1)
            {
                log("");
                showUsage();
            }
            
        }
        return retCode;
    }


    /**
     * Reports whether any token follows position iX without looking at that token, so -m -p takes
     * -p as the manifest path.
     */
    private static boolean  nextArg(int iX, String[] args)
    {
        String    test = "nextArg";

        // Generate entry debug output.
        if (fDebug)
        {
            log("Entering " + test + ".");
        }

        // Make sure that there is another argument after our current
        // position.
        if (iX+1 >= args.length)
        {
            return false;
        }

        return true;
    }

    /**
     * True when index iX + nargsforward lies inside args; for example, iX 2, nargsforward 2 and
     * four tokens give 4 >= 4, so false.
     */
    private static boolean  nextArg(int iX, String[] args, int nargsforward)
    {
        String    test = "nextArg: with nargsforward";

        // Generate entry debug output.
        if (fDebug)
        {
            log("Entering " + test + ".");
        }

        // Make sure that there is another argument after our current
        // position.
        if (iX+nargsforward >= args.length)
        {
            return false;
        }

        return true;
    }

    /**
     * File.exists is true for directories as well as files; if a security manager denies access,
     * the SecurityException is logged as a missing file and false is returned.
     */
    private static boolean  fileExists(String file)
    {
        boolean retCode = kFAIL;

        // Create a File instance.
        File f = new File(file);

	try {
	    if (f.exists())
		retCode = kOK;
	    else
		retCode = kFAIL;
	    if (f != null)
		f = null;
	} catch (SecurityException e)  {
	     logError("File, '" + file + "', does not exist.");
		if (fDebug)
		{
		    e.printStackTrace();
		}
    }
        return retCode;
    }


    /**
     * Unlike fileExists, only a directory passes, through isDirectory; a SecurityException gives
     * false after logging.
     */
    private static boolean pathExists (String path)
    {
        boolean retCode = kFAIL;

        File f = new File(path);
	try {
	    if (f.isDirectory())
		retCode = kOK;
	    if (f != null)
		f = null;

	} catch (SecurityException e) {
	     logError("area, '" + path + "', does not exist.");
		if (fDebug)
		{
		    e.printStackTrace();
		}
        }
                 
        return retCode;
    }

     
    /**
     * Returns 0 when the adapter was created and, in synchronous mode, deploy returned true; any
     * failure while loading, creating, casting or configuring it returns 1.
     */
    private static int  startAdapter(String derivedClass,
                               String manifestPath,
                               String properties,
			       String odHome  )
    {
        int    retCode = 0;       
        try
        {
            // Class.forName and newInstance need an accessible no-argument constructor; a class
            // that does not implement IWODDeliveryAdapter fails at the cast with a
            // ClassCastException, which the last catch handles.
            Class className = Class.forName(derivedClass);
            Object obj = className.newInstance();
            final IWODDeliveryAdapter baseAdapter = (IWODDeliveryAdapter)obj;

            // Set the manifest file
            baseAdapter.createManifest(manifestPath, properties);

            // Set the other deployment attributes.
            baseAdapter.setDeployAttributes("", "", "",
                                            odHome, 2048L, "");
            // deploy runs only after createManifest and setDeployAttributes have been called on
            // the adapter; in this branch its boolean result becomes exit code 0 or 1.
            if ( fSynchMode ) {
		boolean    res = baseAdapter.deploy();

		if (res )
                {
		    retCode =0 ;		     
		} else {
		    retCode = 1 ;
		}
		
	    }
            else {
		// The local class below captures this final reference and calls deploy on it from the new
		// thread.
		final IWODDeliveryAdapter tmpBaseAdapter = baseAdapter ;
		
		
		class AsyncAdapter implements  Runnable {
		    public void run ()
		    {
			// The boolean from deploy is discarded, and an exception thrown here ends only this
			// thread, so retCode stays 0 whatever happens.
			tmpBaseAdapter.deploy() ;			
		    }
		    
		};

                AsyncAdapter inner = new AsyncAdapter();

                Thread t = new Thread(inner);
                // start returns at once, so startAdapter returns 0 while deploy is still running.
                t.start();
	    }
        } 
        catch (ClassNotFoundException e)
        {
	    retCode = 1;
            logError("Can't find the class " + derivedClass); 
            
        }
        catch (InstantiationException e)
        {
	    retCode = 1;
            logError("Can't instantiate the class " + derivedClass); 
            
        }
        catch (IllegalAccessException e)
        {
	    retCode = 1;
            logError("Illegal access for class " + derivedClass); 
            
        } catch (Exception e) {
	    // Covers anything else, such as the ClassCastException from the cast or exceptions from
	    // the adapter's own calls; the stack trace is printed only in debug mode.
	    retCode = 1;
            logError("Caught an unexpected exception");
            if (fDebug)
            {
                e.printStackTrace();
            }
        }

        return retCode;
    }

    /**
     * All output, errors included, goes to standard output.
     */
    private static void log(String msg)
    {
        System.out.println(msg);
    }


    private static void logError(String msg)
    {
         log("***ERROR - " + msg);
    }

    /**
     * Same as logError, but with a warning prefix.
     */
    private static void logWarning(String msg)
    {
        log("***WARNING - " + msg);
    }

}
