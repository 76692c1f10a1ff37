package com.melvaza.ws.clt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Adds a new certificate in the keystore file <od-home>/websvc/conf/pstore.xml
 * <br>
 *     
 */

public class IWKeyStoreAddCrt
{

	public static final boolean kFAIL  = false;
	public static final boolean kOK    = true;

	public static final String kHelp = "-h";
	public static final String kVersion = "-v";
	public static final String kAlias = "-c";
	public static final String kDebugMode = "-debug";
	public static final String kOdInst = "-odinst";

	/**
	 * The first three arguments are read by position, not by flag: OD home, OD short home and
	 * instance home. Whatever sits at these indexes is taken as a path, even if it looks like a
	 * flag.
	 */
	protected static final int kODHomeIX = 0;
	protected static final int kODSHomeIX = 1;
	protected static final int kInstHomeIX = 2;
	protected static final int kCLTParmIX = 3;

	protected String fODHome = null;
	protected String fODSHome = null;
	protected String fODInstHome = null;
	protected String fOdInstName = "initial";
	protected String fAlias = null;
	protected String fPassword = null;

	/**
	 * The flag is static and starts from IWKeyStoreUtil.fDebug. Passing -debug turns it on for
	 * every instance for the rest of the run.
	 */
	private static boolean fDebug = IWKeyStoreUtil.fDebug;
	private static final String kMyName = "iwodkeystoreaddcert";
    protected String fResultStr = null;
    protected StringBuffer fResultBuff = null;

	public static String USAGE =
		" This adds a new certificate to the keystore file <od-home>/websvc/conf/pstore.xml\n\n" +
		" Usage: iwodkeystoreaddcert -h | -v\n" +
		" Usage: iwodkeystoreaddcert -c certPath [-odinst instName]\n\n" +
		"      where\n" +
		"       -h               - Displays usage information\n" +
	    "       -v               - Displays version information\n" +
	    "       -c certPath      - The path to the certificate file to be inserted\n" +
		"       -odinst instName - Use OpenDeploy instance instName\n" +
		"\n" +
		"       Examples:\n" +
		"       1.  Add a new certificate in the keystore:\n" +
		"           iwodkeystoreaddcert -c certPath \n" +
		"           A new certificate from <certPath> is added to the keystore file <od-home>/websvc/conf/pstore.xml.\n" +
		"\n" +
		"       Exit code:\n" +
		"       0  - succeeded\n" +
		"       1  - failed\n" +
		"\n";


	/**
	 * Runs the iwodkeystoreaddcert program
	 * @param inputArgs the command line arguments. 
	 * @param resBuff the input pointer to a character buffer to be returned to the client
	 * @return rc Return code as an integer primitive. Zero is a non-error, 
     * 254 rc is expected for -h or -v, and positive values are errors.
	 * **/
	protected int runIt( String[] inputArgs, StringBuffer resBuff)
	{
		int exitCode = 0;
		Exception e = null;

        StringBuffer strBuf = new StringBuffer("");
        fResultBuff = resBuff;
                
		// Parse the command line arguments
		exitCode = parseArgs(inputArgs, 0);
		
		// parseArgs returns 254 once help or version has been printed, and this maps it to exit
		// code 0.
		if (exitCode == 254 || exitCode == 254 ) {
		    if (fDebug) System.out.println("Got do help or do version"); 
			return 0;
		}
		
		// Any other nonzero result, including an unknown argument that also printed usage, ends
		// with 1 before any path is checked.
		if (exitCode != 0) 
			return 1;		

		// Now that we have the do arg info, next we check apply some simple tests
        // Did arg get set ??
		if (fODHome == null || fODHome.equals("")) {
		    System.out.println("***ERROR - OpenDeploy home path can not be null or blank");
		    return 1;
		}
		if (fODSHome == null || fODSHome.equals("")) {
			System.out.println("***ERROR - OpenDeploy home path can not be null or blank");
			return 1;
        }
  		if (fDebug) System.out.println("Checked OD home");
		if (fODInstHome == null || fODInstHome.equals("")) {
			System.out.println("***ERROR - OpenDeploy instance home can not be null or blank");
			return 1;
		}
  		if (fDebug) System.out.println("Checked OD home inst");
		if (fAlias == null || fAlias.equals("")) {
			if (fDebug) System.out.println("Certificate path is null or blank");
			System.out.println("***ERROR - certPath can not be null or blank\n"
			+ IWKeyStoreAddCrt.USAGE);
			return 1;
		}
		
		//check if cert arg is really a file
		try {
			// The file is opened and closed only to prove it exists and is readable. A bad path
			// fails here with 1 before the command is built.
			FileInputStream in = new FileInputStream(fAlias);
			in.close();           
		} catch (IOException e0) {
			System.out.println("***ERROR - " + e0.getLocalizedMessage());  
			return 1;      
		}
		System.out.println("Got Certificate Path : " + fAlias);

		String argSeparator = " ";
		// Outside Unix, paths are wrapped in double quotes so a path containing spaces is passed
		// as one argument.
		String doubleQuote = IWKeyStoreUtil.isUnix()  ?  "" : "\"";

		// build command args and call IWKeyStoreUtil to execute it
        String addCommand = "add";
		String certFileOption = argSeparator + "-certFile" + argSeparator + doubleQuote
			+ fAlias + doubleQuote;
		String configOption =  argSeparator  + "-config" + argSeparator;
		// The keystore path comes from the instance home. For example, /opt/od with separator "/"
		// gives /opt/od/websvc/conf/pstore.xml.
		String keystoreFile = doubleQuote +  fODInstHome + File.separator + "websvc"
			+ File.separator + "conf"
			+ File.separator + "pstore.xml" + doubleQuote;
		
		// cmd looks like: add -certFile <certificate file path>  -config <od-home>/websvc/conf/pstore.xml
		String cmd = addCommand + certFileOption + configOption + keystoreFile;
		
        if (fDebug) System.out.println("COMMAND:\n" + cmd);

        // report progress
		System.out.println("Start adding cert to " + keystoreFile);
		System.out.println(" Please wait ......");
		// resBuff must not be null, since toString is called on it here.
		System.out.println(fResultBuff.toString());

        // Run the command now 
        strBuf = new StringBuffer();
        IWKeyStoreUtil commandUtil = new IWKeyStoreUtil(fODHome, fODSHome, fODInstHome);
        // Any nonzero return code from the command becomes exit code 1. Its output is printed
        // either way.
        int returnCode = commandUtil.runIt(cmd, null, strBuf);

        // Print the command output
        System.out.println(strBuf);
        
        // Was there an error 
        if (returnCode != 0) {
			System.out.println("***ERROR - Failed to insert certificate");
			exitCode = 1;
        } else    {
			System.out.println("Finished inserting certificate " 
            + keystoreFile);
			exitCode = 0;
        }

		return exitCode;

	} // runit


	/**
	 * Parses arguments
	 * @param args the array of string arguments 
	 * @param offset = which argument position in array to begin
	 * @return 0 for OK, 1 for illegal argument, 254 for help or version
	 * **/
	protected int parseArgs(String[] args, int offset)
	{

		boolean bDoHelp = false;
		boolean bDoVersion = false;
		int currKVSize = 0;
		int  retCode = 0;

		int i = offset;
		while (i < args.length)
		{                
			if (fDebug)
				System.out.println("parseArgs: Examining args["+i+"]:'"+args[i]+"'");

			if (i == IWKeyStoreAddCrt.kODHomeIX ) {
					fODHome = args[i];
					if (fDebug) System.out.println("Got OD Home, arg " 
						+ i + ": '" + fODHome +"'");
			} else if (i == IWKeyStoreAddCrt.kODSHomeIX ) {
					fODSHome = args[i];
				if (fDebug) System.out.println("Got OD short home, arg " 
						+ i + ": '" + fODSHome +"'");
			} else if (i == IWKeyStoreAddCrt.kInstHomeIX ) {
					fODInstHome = args[i];
				if (fDebug) System.out.println("Got OD inst home, arg " 
						+ i + ": '" + fODInstHome +"'");
			} else if (args[i].equalsIgnoreCase(IWKeyStoreAddCrt.kHelp)) {
					bDoHelp = true;
					if (fDebug) System.out.println("Enabling help");
			} else if (args[i].equals(IWKeyStoreAddCrt.kVersion)) {
					bDoVersion = true;
					if (fDebug) System.out.println("Enabling version information");
			} else if (args[i].equalsIgnoreCase( IWKeyStoreAddCrt.kAlias) ) {
					// -c and -odinst need a following value. If the flag is last, 1 is returned;
					// otherwise the extra i++ consumes the value so it is not examined as a flag.
					if (nextArg( i, args, 1 ) == false) {
						System.out.println("***ERROR -  Missing parameters for  argument '"+args[i]+"'.");
						retCode = 1;
					} else {
						i++;
						fAlias = args[i];
						if (fDebug) System.out.println("Got alias: " + fAlias);
					}			
			} else if (args[i].equalsIgnoreCase( IWKeyStoreAddCrt.kOdInst) ) {
					if (nextArg( i, args, 1 ) == false) {
						System.out.println("***ERROR -  Missing parameters for  argument '"+args[i]+"'.");
						retCode = 1;
					} else {
						i++;
						fOdInstName = args[i];
						if (fDebug) System.out.println("Got OD inst name: " + fOdInstName);
					}			
			} else if (args[i].equalsIgnoreCase( IWKeyStoreAddCrt.kDebugMode) ) {	
					fDebug = true;
					if (fDebug) System.out.println("Debug mode enabled");
					System.out.println("Debug is enabled.");
					} else {	// Trap the unknown
					if (fDebug) System.out.println("Unlknown arg: " + args[i] );
					System.out.println("***WARNING -  Ignoring unrecognized "
						+ " argument: '"+args[i]+"'.");
					// An unknown argument both sets the error code and prints usage.
					retCode = 1;
					bDoHelp = true; // for an incorrect argument, add usage as well!
				}

			i++;

		} // Examine the next arg
        if (fDebug) System.out.println("Done with arg parsing");


		if (bDoHelp) {
            if (fDebug) System.out.println("Got do help flag");       
			// Give Usage information
			System.out.println(IWKeyStoreAddCrt.USAGE);
			// An earlier error code is kept, so usage shown after a bad argument still returns 1.
			if (retCode == 0)
				retCode = 254; // Do help and return
		} else if (bDoVersion) {
            if (fDebug) System.out.println("Got do version flag");       
			// Give version information
			System.out.println(IWKeyStoreUtil.printVersion());
			// Unlike help, version overwrites any earlier error code with 254.
			retCode = 254; // Do version and return
		}


		return retCode;

	} // parseArgs

	/**
	 * Verifies that the next argument exists in the String array cli arg array.
	 * @param index the current array offset position
	 * @param args the array of string arguments 
	 * @param nargsforward How numbers of arguments to forward
	 * @return true if the argument exists, false otherwise
	 * **/
	public boolean nextArg(int index, String[] args, int nargsforward)
	{
		String test = "nextArg: with nargsforward";

		if (fDebug) System.out.println("Entering " + test + ".");

		// Returns true only if index + nargsforward is still a valid index. For example, index 4
		// with 5 args and nargsforward 1 gives 5 >= 5, which returns false.
		if (index + nargsforward >= args.length)  { 
			/* ran out of args */
			return false;
		}
		return true;
	}


	/**
	 * Main entry point for the program
	 * @param inputArgs the command line arguments. 
	 * **/
	public static void main(String[] inputArgs) {

		if (fDebug)
			System.out.println("\n-- Entering " + IWKeyStoreAddCrt.kMyName + ".");
			IWKeyStoreAddCrt keyStoreObj = new IWKeyStoreAddCrt();
		StringBuffer resultStrBuff = new StringBuffer();
		// The process exit code is the value runIt returns, always 0 or 1.
		int rc = keyStoreObj.runIt( inputArgs, resultStrBuff);
		System.exit(rc);
	}


} // IWKeyStoreAddCrt
