/*
 * Lists the certificates in an instance's keystore by checking three positional path arguments,
 * building a "list -config <inst-home>/websvc/conf/pstore.xml" subcommand and handing it to
 * IWKeyStoreUtil.runIt, which launches a separate Java process and collects its combined output.
 * main creates one instance and calls runIt. runIt calls parseArgs to fill the path fields from
 * args[0..2] and read the optional flags, then checks those fields before building the command.
 * parseArgs returns 0, 1 or 254, and runIt turns 254 (help or version printed) into exit code 0.
 * The debug flag is a static field shared by all methods, and -debug can switch it on during
 * parsing.
 */
package com.melvaza.ws.clt;

import java.io.File;

public class IWKeyStoreList
{
    // -----------------------------------------------------------
    // Magic numbers and constants
    // -----------------------------------------------------------

    public static final boolean kFAIL = false;
    /**
     * Always true, being the negation of kFAIL; nextArg returns one of these two values.
     */
    public static final boolean kOK = !(kFAIL);

    public static final String kHelp = "-h";
    public static final String kVersion = "-v";
    public static final String kDebugMode = "-debug";

    public static final String kOdInst = "-odinst";

    // index for parsing arguments
    protected static final int kODHomeIX = 0;
    /**
     * The positional slots are home at 0, short home at 1 and instance home at 2, so kCLTParmIX is
     * 3, the first index where flags can appear.
     */
    protected static final int kODSHomeIX = kODHomeIX + 1;
    protected static final int kInstHomeIX = kODSHomeIX + 1;
    protected static final int kCLTParmIX = kInstHomeIX + 1;

    // -----------------------------------------------------------
    // Instance variables
    // -----------------------------------------------------------

    protected String fODHome = null;
    protected String fODSHome = null;
    protected String fODInstHome = null;
    protected String fOdInstName = "initial";
    protected String fAlias = null;
    protected String fPassword = null;

    /**
     * Copied once from IWKeyStoreUtil.fDebug when the class loads; turning it on later with -debug
     * changes only this class's copy, not the flag IWKeyStoreUtil reads.
     */
    private static boolean fDebug = IWKeyStoreUtil.fDebug;

    private static final String kMyName = "iwodkeystorelist";
    protected String fResultStr = null;
    protected StringBuffer fResultBuff = null;

    public static String USAGE =
            " This shows the list of certificate in the store <od-home>/websvc/conf/pstore.xml\n" +
            "\n" +
            " Usage: "+ kMyName + " -h | -v\n" +
            " Usage: "+ kMyName + "[-odinst instName]\n" +
            "\n" +
            "      where\n" +
            "       -h               - Displays usage information\n" +
            "       -v               - Displays version information\n" +
            "       -odinst instName - Use OpenDeploy instance instName\n" +
            "\n" +
            "       Examples:\n" +
            "       1.  List certificates in the keystore:\n" +
            "           "+ kMyName +" \n" +
            "           lists all the certificates in the keystore file <od-home>/websvc/conf/pstore.xml.\n" +
            "\n" +
            "       Exit code:\n" +
            "       0  - succeeded\n" +
            "       1  - failed\n" +
            "\n";

    // -----------------------------------------------------------
    // Commands
    // -----------------------------------------------------------

    protected int runIt(String[] args, StringBuffer resBuff)
    {
        int exitCode = 0;      // Return or Exit code.
        Exception e = null;

        // Kept so runIt can print it before listing; from main it is a fresh, empty buffer.
        fResultBuff = resBuff;

        // Parsing starts at index 0, so the first three arguments land in the path fields.
        exitCode = parseArgs(args, kODHomeIX);
        // 254 signals that help or version was requested
        if ((exitCode == 254) || (exitCode == 254))
        {
            // got do help or do version
            // we have printed out version or usage, quit.
            if (fDebug)
                System.out.println("Got do help or do version");
            return 0;
        }
        else if ((exitCode != 0))
        {
            // argument parsing failed, quit.
            return 1;
        }
        // check for important values in state

        if ((fODHome == null) || (fODHome.equals("")))
        {
            System.out.println("***ERROR - OpenDeploy home path can not be null or blank");
            return 1;
        }
        else if ((fODSHome == null) || (fODSHome.equals("")))
        {
            System.out.println("***ERROR - OpenDeploy home path can not be null or blank");
            return 1;
        }
        else
        	if (fDebug)
                System.out.println("Checked OD home");


        // check for important values in state
        if ((fODInstHome == null) || (fODInstHome.equals("")))
        {
            System.out.println("***ERROR - OpenDeploy instance home can not be null or blank");
            return 1;

        }
        else
        	if (fDebug)
                System.out.println("Checked OD home inst");

        // assemble the parts of the command
        String dblquote = "";
        // On systems whose separator is not "/", the store path is wrapped in double quotes, to
        // match the cmd.exe wrapper IWKeyStoreUtil adds there.
        if (!(IWKeyStoreUtil.isUnix()))
            dblquote = "\"";

        final String theList ="list";

        final String theConfigFile =" -config ";
        String theStore = dblquote +  fODInstHome + File.separator
        + "websvc" + File.separator + "conf" + File.separator
        + "pstore.xml" + dblquote;

		// Example: with instance home /opt/inst on Unix the command is "list -config
		// /opt/inst/websvc/conf/pstore.xml", which IWKeyStoreUtil appends after the tool class
		// name.
		String theCommand = theList + theConfigFile + theStore;
		if (fDebug)
            System.out.println("COMMAND:\n" + theCommand);



        System.out.println("Start listing " + theStore);

        System.out.println(" Please wait ......");
        System.out.println(this.fResultBuff.toString());        
        StringBuffer resultTemp1 = new StringBuffer();

        // Null input means the child process gets no stdin data; its stdout and stderr are both
        // appended to resultTemp1.
        IWKeyStoreUtil wpid = new IWKeyStoreUtil(fODHome, fODSHome, fODInstHome);
        int rc = wpid.runIt(theCommand, null, resultTemp1);

        System.out.println(resultTemp1);

        // rc is the child's exit value, or 1 if it could not be started or the wait was
        // interrupted.
        if (rc != 0)
        {
            System.out.println("***ERROR - Failed to list keystore");
            exitCode = 1;
        }
        else
        {
        	System.out.println("Finished Listing " + theStore );
        	exitCode = 0;
        }
        return exitCode;

    }

    /* iwodkeystorelist
     *
     *
     * returns int exitCode
     */

    protected int  parseArgs(String[] args, int startIndex)
    {
        int retCode = 0;    // return code valued to be returned

        // reset information state

        boolean bDoHelp = false;
        boolean bDoVersion = false;
        int currKVSize = 0;

        // Loop through the input parameters and process each of them.
        for (int iX = startIndex; iX < args.length; iX++)
        {
            if (fDebug)
                System.out.println("parseArgs: Examining args[" + iX + "]:'" + args[iX] + "'");

            // look for ODHome
            if (iX == IWKeyStoreList.kODHomeIX)
            {
                // The index tests come before any flag test, so the first three arguments are
                // always taken as paths even when they look like flags; for example, "-h" as
                // args[0] becomes the home path.
                fODHome = args[IWKeyStoreList.kODHomeIX]; // Arg is the path to ODHome dir.
                if (fDebug)
                System.out.println("Got OD Home, arg 0: '" + fODHome + "'");

            }
            // look for ODSHome
            else if (iX == IWKeyStoreList.kODSHomeIX)
            {
                fODSHome = args[IWKeyStoreList.kODSHomeIX]; // Arg is the path to ODSHome dir.
                if (fDebug)
                System.out.println("Got OD short home, arg 1: '" + fODSHome + "'");

            }
            // look for ODInstHome
            else if (iX == IWKeyStoreList.kInstHomeIX)
            {
                fODInstHome = args[IWKeyStoreList.kInstHomeIX]; // Arg is the path to OD Inst Home dir.
                if (fDebug)
                System.out.println("Got OD inst home, arg 2: '" + fODInstHome + "'");

            }
            // look for -h
            else if (args[iX].equalsIgnoreCase(kHelp))
            {
                bDoHelp = true;
                if (fDebug)
                System.out.println("Enabling help");
            }
            // look for -v
            else if (args[iX].equals(kVersion))
            {
                bDoVersion = true;
                if (fDebug)
                System.out.println("Enabling version information");
            }
            // look for -odinst
            else if (args[iX].equalsIgnoreCase(kOdInst))
            {
                // get the next nextArg and make sure we have enough nextArgs
                if (!(nextArg(iX, args, 1)))
                {
                    // Example: with four args and -odinst at index 3, 3+1 >= 4, so the name is
                    // missing; parsing records 1 and the loop goes on.
                    System.out.println("***ERROR -  Missing parameters for  argument '" + args[iX] + "'.");
                    retCode = 1;
                }
                else
                {
                    // Steps past the instance name so the loop does not examine it as another
                    // flag.
                    iX++;
                    fOdInstName = args[iX];
                    if (fDebug)
                    System.out.println("Got OD inst name: " + fOdInstName);

                }
            }
            // look for -debug
            else if (args[iX].equalsIgnoreCase(kDebugMode))
            {
                // Sets the shared static flag, so debug output from this class stays on for the
                // rest of the run.
                fDebug = true;
                if (fDebug)
                System.out.println("Debug mode enabled");;
                System.out.println("Debug is enabled.");
            }
            else
            {
                if (fDebug)
                System.out.println("Unlknown arg: " + args[iX]);
                System.out.println("***WARNING -  Ignoring unrecognized  argument: '" + args[iX] + "'.");
                // An unknown argument marks failure and also requests usage, so the usage text is
                // printed and parseArgs returns 1 rather than 254.
                retCode = 1;
                bDoHelp= true;
            }
        }
        if (fDebug)
        System.out.println("Done with arg parsing");

        // Check and handle stop conditions
        if (bDoHelp)
        {
            // Help takes precedence over version when both are given; 254 is set only when no
            // error was recorded, so errors still end with code 1.
            if (fDebug)
            System.out.println("Got do help flag");
            System.out.println(USAGE);
            if (retCode == 0) retCode = 254;
        }
        else if (bDoVersion)
        {
            if (fDebug)
            System.out.println("Got do version flag");
            System.out.println(IWKeyStoreUtil.printVersion());
            // Overwrites any earlier code with 254, including the 1 from a missing -odinst name.
            retCode = 254;
        }
        return retCode;
    }
    /**************************************************
     *  This tests for the next token in the array
     */
    public boolean nextArg(int iX, String[] args, int nargsforward)
    {
        final String test = "nextArg: with nargsforward";
        if (fDebug)
        System.out.println("Entering " + test + ".");
        // See if there are nargsforward more arguments
        // ...check for an ArrayIndexOutOfBoundsException
        if ((iX + nargsforward) >= args.length)
        {
            // Returns kFAIL when args[iX + nargsforward] would be past the end, e.g. iX=3,
            // nargsforward=1 and length 4.
            return kFAIL;

        }

        return kOK;
    }

    public static void main(String[] args)
    {
        if (fDebug)
            System.out.println("\n-- Entering " + kMyName + ".");

        IWKeyStoreList keyStoreObj = new IWKeyStoreList();
        StringBuffer resultStrBuff = new StringBuffer();

        // runIt's result, 0 or 1, becomes the process exit code listed in the usage text.
        int rc= keyStoreObj.runIt(args,resultStrBuff);
        System.exit(rc);
    }
}
