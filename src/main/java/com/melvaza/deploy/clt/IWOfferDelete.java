/*
 * Implements an offer-deletion subcommand. test parses the options after the first three tokens
 * with IWOfferAdd.parseArgs, then asks IWODSyndication to delete the named offer. It follows the
 * same steps as IWOfferAdd.test, including the 254 help sentinel, the debug-only null checks and
 * the receiver-only refusal, but reads no file. Messages for the user go into the caller's buffer,
 * and debug traces go to standard output.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODSyndication;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implementation of the service, delete offer. 
 */

public class IWOfferDelete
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

    /** Verbose Swtich  */
    public static final String   kVerbosity = "-V";
    
    /** Debug  Swtich  */
    public static final String   kDebugMode = "-debugdelete";

    /** OdInstance Swtich  */
    public static final String   kOdInst = "-odinst";   
 
    // ---------------------------------------------------------------------
    // ***** Private static Fields *****
    // ---------------------------------------------------------------------

    private static Vector fSubsKeyValue = null;
    /** Flag that tells whether to enable debug prints */
    private static boolean fDebug = false;

    private static final String   kCMDName = "iwodcmd";

    private static final String   kMyName = "offerdelete";

    private static final int	kUninitialized  = 999;    

  
    // ---------------------------------------------------------------------
    // ***** Protected Fields *****
    // ---------------------------------------------------------------------

    /** Offer name. */
    protected String           fOfferName;

    protected String           fResultStr;
    
    protected StringBuffer     fResultBuff;        


           
    /** Help message for this command */
    public static String USAGE =
    " Usage: iwodcmd offerdelete -h | -v\n" +
    " Usage: iwodcmd offerdelete -o offerName [-odinst instName]\n" +
    "\n" +
    "      where\n" +
    "       -h         -  displays usage information\n" +
    "       -v         -  displays version information\n" +
    "\n" +
    "       -o offerName\n" +
    "          An offer name. Specify the name of an offer that has been \n" +
    "          generated at <odinsthome>/conf/iwodoffer directory. If a  \n" +
    "          subdirectory is used, append its name in front of offer name.\n" +
    "\n" +
    "       -odinst instName\n" +
    "          Use OpenDeploy instance instName\n" +
    "\n" + 
    "       Examples:\n" +
    "       1.  Delete offer from default directory:\n" +
    "           iwodcmd offerdelete -o myoffer\n" +
    "       2.  Delete offer from a subdirectory:\n" +
    "           iwodcmd offerdelete -o dir1/myoffer \n" +     
    "\n" +
    "       Exit code:\n" +
    "       0  - succeeded\n" +
    "       1  - failed\n" +
    "\n" ;

          
    // ---------------------------------------------------------------------
    // ***** Public Constructors *****
    // ---------------------------------------------------------------------

    /**
    * Constructor for class.
    */
    public IWOfferDelete()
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
    * Method that is invoked to delete offer configuration. 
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
        String  test = "offerdelete";
        // Method return code.
        int     exitCode = 0;
        // Stored first so that the shared parser and every error path below append to the caller's
        // buffer.
        fResultBuff = resultBuff;
        // If a debug parameter is found, enable it but don't remove it
        // from the commands array.
        if (IWDeployCLTMain.getDebugMode())
            fDebug = true;
        else
        {
            // An exact, case-sensitive -debugdelete turns debug on; this static flag is separate
            // from the one in IWOfferAdd and is not reset between calls.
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
        // Uses the shared parser with -debugdelete as its debug switch, so -debugadd is rejected
        // here as unrecognized; -f and -odinst are accepted and stored in argMap, but nothing
        // below reads them.
        exitCode = IWOfferAdd.parseArgs(args, 3, fDebug, kDebugMode,
                            USAGE.toString(), argMap, fResultBuff);

        // 254 means help or version information was shown.
        if (exitCode == 254)
        {
            // Help or version output counts as success.
            return 0;
        }
        else if (exitCode != 0)
        {
            return exitCode;
        }

        
        // ---------------------------------------------------
        
        String offerName = null;
        // Needs at least five tokens: three leading ones plus -o and a name. The count does not
        // prove that -o was given; for example, three leading tokens plus -odinst and a name also
        // make five, and offerName then stays null.
        if (args.length < 5)
        {
            IWDeployCLTMain.printAppendLine("***ERROR -  need offerName .\n"
                + USAGE, fResultBuff); 
            return 1;
        }
        offerName = (String)argMap.get("offerName");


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

            // A true result from isReceiverOnly ends the command with status 1 before anything is
            // deleted.
            if(IWDeployCLTMain.isReceiverOnly(deployService,user))
	    {
		IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on receiver only server.",
                  fResultBuff);
                return 1;
	    }
	    

            IWODSyndication syn = new IWODSyndication(deployService,user);

            // Any exception from deleteOffer is reported by the catch below with status 1.
            syn.deleteOffer(offerName);
            
            IWDeployCLTMain.printAppendLine(" Offer (" + offerName + ") is deleted successfully.", fResultBuff);     		
            
        }
        catch(Exception e)
        {
            // All exceptions become one error message and status 1; the stack trace appears only
            // in debug mode.
            if(fDebug)
            {
                System.out.println(test + " caught an exception.");
                e.printStackTrace();
            }
            IWDeployCLTMain.printAppendLine("***ERROR -  Error deleting offer \'"
                + offerName + "\'." 
                + " Please see log for detail." , fResultBuff);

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




}
