/*
 * Implements an offer-creation subcommand. test parses the options after the first three tokens,
 * reads the named XML file into one string, and passes it with the offer name to
 * IWODSyndication.createOffer. All text for the user is appended through
 * IWDeployCLTMain.printAppendLine to the caller's buffer, while debug traces go straight to
 * standard output. parseArgs is public and static so that IWOfferDelete parses with it too; it
 * stores values in a HashMap under the keys offerName, instName and filePath and returns 0, 1, or
 * the sentinel 254 for help or version. The static fDebug flag is shared by every instance, by
 * parseArgs and by nextArg.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODSyndication;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

public class IWOfferAdd
{

    // ---------------------------------------------------------------------
    // ***** Public static final Fields *****
    // ---------------------------------------------------------------------

	/** Help symbol */
    public static final String   kHelp = "-h";
    
    /** Version symbol */
    public static final String   kVersion = "-v";
    
    /** Offer Name Swtich  */
    public static final String   kOfferName = "-o";

    /**
     * Switch whose value is the path of the offer configuration file.
     */
    public static final String   kFilePath = "-f";

    /** Verbose Swtich  */
    public static final String   kVerbosity = "-V";
    
    /** Debug  Swtich  */
    public static final String   kDebugMode = "-debugadd";

    /** OdInstance Swtich  */
    public static final String   kOdInst = "-odinst";   
    
    /**
     * Appended in test to a -f value that does not already end with it; for example,
     * /usr/local/offer becomes /usr/local/offer.xml. The check is case-sensitive, so offer.XML
     * becomes offer.XML.xml.
     */
    public static final String   kFilePathPrefix = ".xml" ;
    


    // ---------------------------------------------------------------------
    // ***** Private static Fields *****
    // ---------------------------------------------------------------------

    private static Vector fSubsKeyValue = null;
    /** Flag that tells whether to enable debug prints */
    private static boolean fDebug = false;

    private static final String   kCMDName = "iwodcmd";

    private static final String   kMyName = "offeradd";

    private static final int	kUninitialized  = 999;    

  
    // ---------------------------------------------------------------------
    // ***** Protected Fields *****
    // ---------------------------------------------------------------------

    /** Offer name. */
    protected String           fOfferName;

    protected String           fResultStr;
    
    /**
     * Caller-owned buffer captured at the start of test; every message for the user is appended to
     * it.
     */
    protected StringBuffer     fResultBuff;        


           
    /** Help message for this command */
    public static String USAGE =
    " Usage: iwodcmd offeradd -h | -v\n" +
    " Usage: iwodcmd offeradd -o offerName -f offerConfigFile [-odinst instName]\n" +
    "\n" +
    "      where\n" +
    "       -h         -  displays usage information\n" +
    "       -v         -  displays version information\n" +
    "\n" +
    "       -o offerName\n" +
    "          An offer name. OpenDeploy uses offerName to name a \n" +
    "          newly generated offer based on information provided in \n" +
    "          offerConfigFile. By default, it is created at \n" +
    "          <odinsthome>/conf/iwodoffer directory. If a subdirectory is \n" +
    "          desired, append the subdirectory name in front of offerName.\n" +
    "\n" +
    "       -f offerConfigFile\n" +
    "          The absolute path to a file containing the offer xml \n" +
    "          string. OpenDeploy reads the configuration file and \n" +
    "          generates an offer named offerName. The configuration file \n" +
    "          can reside anywhere on the filesystem and the full path is \n" +
    "          required when referring to it.\n" +
    "\n" +
    "       -odinst instName\n" +
    "          Use OpenDeploy instance instName\n" +
    "\n" + 
    "       Examples:\n" +
    "       1.  Generate offer into default directory:\n" +
    "           iwodcmd offeradd -o myoffer -f /usr/local/offer.xml\n" +
    "       2.  Generate offer into a subdirectory:\n" +
    "           iwodcmd offeradd -o dir1/myoffer -f /usr/local/offer.xml  \n" +     
    "\n" +
    "       Exit code:\n" +
    "       0\t- succeeded\n" +
    "       1\t- failed\n" +
    "\n" ;

          
    // ---------------------------------------------------------------------
    // ***** Public Constructors *****
    // ---------------------------------------------------------------------

    /**
    * Constructor for class.
    */
    public IWOfferAdd()
    {
	    fResultStr = null;	    
    }



    // ---------------------------------------------------------------------
    // ***** Public Methods *****
    // ---------------------------------------------------------------------

    /**
    * Get method for the result string.
    */
     String getResultStr() { return fResultStr; }

 
    // ---------------------------------------------------------------------
    // ***** Public Methods *****
    // ---------------------------------------------------------------------


    /**
    * Method that is invoked to add offer configuration. 
    *
    * @param deployService An instance of IWDeployService
    * @param args Command line arguments.
    * @param resultBuff Buffer that collects the output.
    * @return     0 if successful.
    * @return     1 if unsuccessful.
    */
    public int  test(IWDeployService deployService, String[] args, StringBuffer resultBuff)
   	throws RemoteException, IWAgentException, IWRequestDeniedException
    {
        String  test = "offeradd";
        // Method return code.
        int     exitCode = 0;
        // Stored first so that parseArgs and every error path below write to the same caller
        // buffer.
        fResultBuff = resultBuff;
        // If a debug parameter is found, enable it but don't remove it
        // from the commands array.
        if (IWDeployCLTMain.getDebugMode())
            fDebug = true;
        else
        {
            // Without global debug, an exact, case-sensitive -debugadd anywhere in args turns
            // debug on; fDebug is static and is never reset here, so it stays on for later calls
            // in the same JVM.
            for (int iX = 0; iX < args.length; iX++)
            {
                if (args[iX].equals(kDebugMode))
                    fDebug = true;
            }
        }

        // Generate entry debug output.
        if (fDebug)
        {
            System.out.println("\n\n---- Entering " + test + ".\n");
            System.out.println("Parsing commands.");
            System.out.println("args.length=" + args.length);
            
            for (int iX = 0; iX < args.length; iX++)
                System.out.println("\targs[" + iX + "]=\'" + args[iX] + "\'");
        }    

        
        // ---------------------------------------------------
        
        
        HashMap argMap = new HashMap();
        // Tokens before index 3 are not examined; fDebug is passed by value, so a debug switch
        // found inside parseArgs does not change it.
        exitCode = parseArgs(args, 3, fDebug, kDebugMode,
                            USAGE.toString(), argMap, fResultBuff);

        // 254 means help or version information was shown.
        if (exitCode == 254)
        {
            // Help or version output counts as success for the caller.
            return 0;
        }
        else if (exitCode != 0)
        {
            return exitCode;
        }

        
        // ---------------------------------------------------
        
        String offerName = null;
        String filePath = null;
        // This counts tokens rather than checking options: three leading tokens plus -o, a name,
        // -f and a path make seven. With seven tokens but no -f, filePath stays null and new
        // File(null) throws a NullPointerException, which the catch below reports as a failed add.
        if (args.length < 7)
        {
            IWDeployCLTMain.printAppendLine("***ERROR -  need filePath .\n"
                + USAGE, fResultBuff); 
            return 1;
        }
        
        offerName = (String)argMap.get("offerName");
        filePath = (String)argMap.get("filePath");


       try
        {
            // These null checks run only in debug mode.
            if((fDebug) && (deployService == null))
            {
                IWDeployCLTMain.printAppendLine("***ERROR -  Deployment service name is null.",
                  fResultBuff);
                return 1;
            }
            
            IWUser user = IWDeployCLTMain.getUser();
            if((fDebug) && (user == null))
            {
                IWDeployCLTMain.printAppendLine("***ERROR -  User name is null.",
                  fResultBuff);
                return 1;
            }
            
            if (fDebug)
            {
                System.out.println("Create home make user: " + user.toString());
            }

	    // A true result from isReceiverOnly stops the command with status 1 before any offer is
	    // created.
	    if(IWDeployCLTMain.isReceiverOnly(deployService,user))
	    {
		IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on receiver only server.",
                  fResultBuff);
                return 1;
	    }
	    

            IWODSyndication syn = new IWODSyndication(deployService,user);
            File            file = null;

            if (filePath != null && !filePath.endsWith(kFilePathPrefix)){
                filePath = filePath + kFilePathPrefix;
            }
                
            file = new File(filePath);
            
            if (!file.exists()) {
                IWDeployCLTMain.printAppendLine("***ERROR -  File not exist: " + filePath, fResultBuff);
                return 1;
            }
                    
            // The whole file is read line by line with the platform default charset; each line
            // gets a \n appended, so CR LF endings become \n and the text always ends with a
            // newline.
            FileInputStream instream = new FileInputStream(file);
            StringBuffer    buffer = new StringBuffer();
            String          str = null;
            BufferedReader  in = new BufferedReader(new InputStreamReader(instream));
            str = in.readLine();
            while (null != str)
            {
                buffer.append(str + "\n");
                str = in.readLine();
            }

            in.close();
            // Any exception from createOffer, or from reading the file above, lands in the catch
            // below and returns 1.
            syn.createOffer(offerName, buffer.toString());
     		String instName = (String)argMap.get("instName");
     		// instName only changes the wording of the success message.
     		if (null != instName)
     		{
                IWDeployCLTMain.printAppendLine(" Offer (" + offerName + ") is created successfully for OD instance " + instName + ".", fResultBuff);     		
     		}
     		else
     		{
                IWDeployCLTMain.printAppendLine(" Offer (" + offerName + ") is created successfully.", fResultBuff);     		
     		}

        }
        catch(Exception e)
        {
            // Every exception, remote ones included, becomes one error message and status 1, with
            // the stack trace only in debug mode.
            if(fDebug)
            {
                System.out.println(test + " caught an exception.");
                e.printStackTrace();
            }
            IWDeployCLTMain.printAppendLine("***ERROR -  Error adding offer \'"
                + offerName + "\'.", fResultBuff);

            return 1;
        }

        // Generate exit debug output.
        if (fDebug)
        {
            System.out.println("\n\n---- Exiting " + test + ".\n");
        }
          
        // exitCode is still 0 from parseArgs at this point.
        return exitCode;
    }





     /**
      * Walks args from startIndex and returns 0 on success, 1 on any error, or 254 for help or
      * version. The last status change wins: a later error overrides 254, and a later -h or -v
      * overrides 1. For example, -h -x returns 1 and -x -h returns 254, and usage is printed in
      * both cases.
      */
     public static int  parseArgs(String[] args, int startIndex,
                                 boolean debug, String debugMode,
                                 String usageString,
                                 HashMap argMap,
                                 StringBuffer resultBuff)
    {
        String    test = "parseArgs";

        if (debug)
        {
            System.out.println("Entering " + test);
        }

        int     retCode = 0;
        boolean bDoHelp = false;
        boolean bDoVersion = false;

        // Check valid Commands
        for (int iX = startIndex; iX < args.length; iX++)
        {
            if (debug)
            {
                System.out.println("Examining argument " + iX + ": \'" +
                                   args[iX] + "\'");
            }

            // debug is a local copy, so setting it here affects only the remaining traces in this
            // call.
            if (args[iX].equalsIgnoreCase(debugMode))
            {
                debug = true;
                IWDeployCLTMain.printAppendLine("Debug mode enabled.", resultBuff);
                continue;
            } else if (args[iX].equalsIgnoreCase("-debug"))
            {
                // -debug, in any letter case, is accepted and ignored by this parser.
                continue;
            } else if (args[iX].equals(kHelp))
            {
                // -h and -v do not stop the loop; later tokens are still parsed and can change
                // retCode.
                bDoHelp = true;
                retCode = 254;

            } else if (args[iX].equals(kVersion))
            {
                bDoVersion = true;
                retCode = 254;
            } 
            else if (args[iX].equals("-iwodcmd"))
            {
                // The command name marker is skipped.
                continue;
            }else if (args[iX].equals(kOfferName))
            {
                // When IWDeployCLTMain.nextArg accepts position iX, the following token becomes
                // the value; otherwise parsing stops with 1 and no message or usage. A repeated -o
                // replaces the earlier name in the map.
                if (IWDeployCLTMain.nextArg(iX, args, false))
                {
                    iX++;       // Go to the value location.
                    argMap.put("offerName", args[iX]);
                }
                else
                {
                    retCode = 1;
                    break;
                }
            } else if (args[iX].equalsIgnoreCase(kOdInst))
            {
                // -odinst is matched in any letter case, unlike -o, -f, -h and -v.
                if (IWDeployCLTMain.nextArg(iX, args, false))
                {
                    iX++;       // Go to the value location.
                    argMap.put("instName", args[iX]);
                    // This reads the class-level fDebug, not the debug parameter.
                    if (fDebug)
                    {
                        System.out.println("Saw OdInstName flag");
                    }
                }
                else
                {
                    retCode = 1;
                    break;
                }
                
            } else if (args[iX].equals(kFilePath))
            {
                if (IWDeployCLTMain.nextArg(iX, args, false))
                {
                    iX++;       // Go to the value location.
                    // Stored as given; test adds the .xml ending and checks that the file exists.
                    argMap.put("filePath", args[iX]);
                }
                else
                {
                    retCode = 1;
                    break;
                }
            } else 
            {
                IWDeployCLTMain.printAppendLine(
                    "***ERROR - " + " Unrecognized argument: \'"  + args[iX] + "\'.\n",
                    resultBuff);
                retCode = 1;
                // An unknown token also requests usage, which is printed once after the loop.
                bDoHelp = true;
            }
        }   // End for

        // Help wins over version when both were requested; with neither, nothing is printed here.
        if (bDoHelp)
        {
            IWDeployCLTMain.printAppendLine(usageString, resultBuff);
        } else if (bDoVersion)
        {
            IWDeployCLTMain.printVersion(resultBuff);
        }
    
        return retCode;
        
    }

    /**
     * True when index iX + nargsforward lies inside args; for example, iX 5, nargsforward 1 and
     * seven tokens give 6 < 7, so true.
     */
    public static boolean  nextArg(int iX, String[] args, int nargsforward)
    {
        String    test = "nextArg: with nargsforward";

        // Generate entry debug output.
        if (fDebug)
        {
            System.out.println("Entering " + test + ".");
        }

        // Make sure that there is another argument after our current
        // position.
        if (iX+nargsforward >= args.length)
        {
            return false;
        }
        
        return true;
    }

}
