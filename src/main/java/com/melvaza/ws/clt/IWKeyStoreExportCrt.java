/*
 * Exports one certificate from an instance keystore to a .crt file by building an "export" command
 * and running it through IWKeyStoreUtil. main hands the arguments to runIt, which calls parseArgs
 * to fill the path fields and the certificate name, validates them, builds the command and maps
 * the helper's result to an exit code. Argument handling follows the same pattern as the creation
 * tool: three leading positional paths, then flags, with 254 from parseArgs marking handled help
 * or version output.
 */
package com.melvaza.ws.clt;

import java.io.File;

public class IWKeyStoreExportCrt {
	
	public final static boolean kFAIL = false;

	public final static boolean kOK = true;

	public final static String kHelp = "-h";

	public final static String kVersion = "-v";

	public final static String kAlias = "-c";
	
	public final static String kDebugMode = "-debug";
	
	public final static String kOdInst = "-odinst";
	
	/**
	 * Indexes 0 to 2 are consumed by position as home, short home and instance home before any
	 * flag matching.
	 */
	protected final static int kODHomeIX = 0;

	protected final static int kODSHomeIX = 1;
	
	protected final static int kInstHomeIX = 2;
	
	protected final static int kCLTParmIX = 3;
	

	protected String fODHome = null;
	protected String fODSHome = null;
	protected String fODInstHome = null;
	protected String fOdInstName = "initial";
	/**
	 * Filled from -c; it serves both as the keystore alias and as the base name of the exported
	 * file.
	 */
	protected String fAlias = null;
	protected String fPassword = null;
		
	/**
	 * Static and switched on by -debug for the rest of the run, so only arguments examined after
	 * the flag get debug output.
	 */
	private static boolean fDebug = IWKeyStoreUtil.fDebug;

	private final static String kMyName = "iwodkeystoreexportcert";

	protected String fResultStr = null;

	protected StringBuffer fResultBuff = null;

	public static String USAGE = " This Exports a certificate from the keystore file <od-home>/websvc/conf/pstore.xml\n\n"
			+ " Usage: iwodkeystoreexportcert -h | -v\n"
			+ " Usage: iwodkeystoreexportcert -c certName [-odinst instName]\n\n"
			+ "      where\n"
			+ "       -h               - Displays usage information\n"
			+ "       -v               - Displays version information\n"
			+ "       -c certName      - The name of the certificate to be exported\n"
			+ "       -odinst instName - Use OpenDeploy instance instName\n\n"
			+ "       Examples:\n"
			
			+ "       1.  Export a certificate from the keystore:\n"
			+ "           iwodkeystoreexportcert -c certName \n"
			+ "           A certificate file is exported from the keystore file \n"
			+ "           <od-home>/websvc/conf/pstore.xml to \n"
			+ "           <od-home>/websvc/conf/<certName>.crt.\n\n"
			+ "       Exit code:\n"
			+ "       0  - succeeded\n"
			+ "       1  - failed\n\n";

	
	/**
	 * Returns 0 on success or after help/version and 1 on any parse, validation or export failure;
	 * resBuff is stored in fResultBuff and printed before the command runs.
	 */
	protected int runIt(String[] args, StringBuffer resBuff) {
		int exitCode = 0;
		Exception e = null;
		
		String resultStr = "";
		

		resultStr = new StringBuffer("").toString();
		fResultBuff = resBuff;

		// Parse args:
		exitCode = parseArgs(args, kODHomeIX);
		// 254 means parseArgs already printed usage or version, so the run ends with 0 before any
		// validation.
		if (exitCode == 254
				|| exitCode == 254) {
			if (fDebug) {
				System.out.println("Got do help or do version");
			}

			return 0;
		} else if (exitCode != 0) {
			return 1;
		}

		if (fODHome == null || fODHome.equals("")) {
			System.out.println("***ERROR - OpenDeploy home path can not be null or blank");
			return 1;
		}
		
		if (fODSHome == null || fODSHome.equals("")) {
			System.out.println("***ERROR - OpenDeploy home path can not be null or blank");
			return 1;
			
		}
		
		
		if (fDebug)
			System.out.println("Checked OD home");
		
		if (fODInstHome == null || fODInstHome.equals("")) {
			System.out.println("***ERROR - OpenDeploy instance home can not be null or blank");
			return 1;
			
		}
		
		if (fDebug)
			System.out.println("Checked OD home inst");
		
				
		
		
		// The certificate name is required because it names both the alias and the output file.
		if ((fAlias == null) || fAlias.equals("")) {
			if (fDebug)
				System.out.println("Certificate path is null or blank");
			System.out.println("***ERROR - certName can not be null or blank\n" + USAGE);
			return 1;
		}
		System.out.println("Got Certificate Name : " + fAlias );
		
		
		String quote;

		// Double quotes surround each value except on Unix, keeping paths with spaces as single
		// tokens.
		if (IWKeyStoreUtil.isUnix()) {
			quote = "";
		} else {
			quote = "\"";
		}

		// Command parameters:

		String subcommand = "export";
		String alias_clause, certFile_clause, certFile_file, config_clause, config_file;
		
		
		alias_clause = " -alias " + quote + fAlias + quote;
		
		certFile_clause = " -certFile ";
	
		// The output file sits beside the keystore: with instance home /od/inst and name myCert on
		// Unix it is /od/inst/websvc/conf/myCert.crt, and cmd reads "export -alias myCert
		// -certFile /od/inst/websvc/conf/myCert.crt -config /od/inst/websvc/conf/pstore.xml".
		certFile_file = quote + fODInstHome + File.separator + "websvc" + File.separator
				+ "conf" + File.separator + fAlias + ".crt" + quote;
		
		
		config_clause = " -config ";
		config_file = quote + fODInstHome + File.separator + "websvc" + File.separator
				+ "conf" + File.separator + "pstore.xml" + quote;

		// Command-line:

		String cmd = subcommand + alias_clause + certFile_clause + certFile_file
				 + config_clause + config_file;

		if (fDebug)
			System.out.println("COMMAND:\n" + cmd);

		
		System.out.println("Start exporting "+config_file);
		
		System.out.println(" Please wait ......");
		System.out.println(fResultBuff.toString());
		
		StringBuffer execBuffer = new StringBuffer();
		IWKeyStoreUtil commandUtil = new IWKeyStoreUtil(fODHome,fODSHome,fODInstHome);
		// A nonzero helper result is reported as a failed export and gives exit 1; the helper's
		// output is printed in both cases.
		int RC = commandUtil.runIt(cmd,null, execBuffer);
		System.out.println(execBuffer);
		
		if (RC != 0) {
			System.out.println("***ERROR - Failed to export cert from keystore");
			exitCode = 1;
		} else {
			System.out.println("Finished exporting  to "+certFile_file);
			exitCode = 0;
		}
		return exitCode;
	}

	/**
	 * Scans args from startIndex into fields without stopping on errors. Returns 1 for a flag
	 * missing its value or an unknown argument, 254 when usage or version was printed and no error
	 * outranks it, else 0.
	 */
	protected int parseArgs(String[] args, int startIndex) {
		int retCode = 0;
		boolean bDoHelp = false;
		boolean bDoVersion = false;
		int currKVSize = 0;

		for (int iX = startIndex; iX < args.length; iX++) {
			// debug out
			if (fDebug)
				System.out.println("parseArgs: Examining args[" + iX + "]:'"
						+ args[iX] + "'");

			if (iX == kODHomeIX) {
				fODHome = args[0];
				if (fDebug)
					System.out.println("Got OD Home, arg 0: '" + fODHome + "'");

			} else if (iX == kODSHomeIX) {
				fODSHome = args[1];
				if (fDebug)
					System.out.println("Got OD short home, arg 1: '" + fODSHome + "'");

			} else if (iX == kInstHomeIX ) {
				fODInstHome = args[2];
				if (fDebug)
					System.out.println("Got OD inst home, arg 2: '" + fODInstHome + "'");

			} else if (args[iX].equalsIgnoreCase(kHelp)) {
				bDoHelp = true;
				if (fDebug)
					System.out.println("Enabling help");

			} else if (args[iX].equals(kVersion)) {
				bDoVersion = true;
				if (fDebug)
					System.out.println("Enabling version information");
			} else if (args[iX].equalsIgnoreCase(kAlias)) {
								
				if (nextArg(iX, args, 1) == false) {
					System.out.println("***ERROR -  Missing parameters for  argument '" + args[iX] + "'.");
					retCode = 1;
					
				} else {
					// The pre-increment consumes the value so the loop resumes after it, e.g. -c
					// at 3 reads args[4] and scanning continues at 5.
					fAlias = args[++iX];
					if (fDebug)
						System.out.println("Got alias: " + fAlias);
				}
			} else if (args[iX].equalsIgnoreCase(kOdInst)) {
				
				if (nextArg(iX, args, 1) == false) {
					System.out.println("***ERROR -  Missing parameters for  argument '" + args[iX] + "'.");
					retCode = 1;
					
				} else {
				fOdInstName = args[++iX];
				if (fDebug)
					System.out.println("Got OD inst name: " + fOdInstName);
				 }	
			} else if (args[iX].equalsIgnoreCase(kDebugMode)) {
				fDebug = true;
				if (fDebug)
					System.out.println("Debug mode enabled");
				System.out.println("Debug is enabled.");
			} else  { 
				if (fDebug)
					{
						System.out.println("Unlknown arg: " + args[iX]);
					}
				
				System.out.println("***WARNING -  Ignoring unrecognized "
						+ " argument: '" + args[iX] + "'.");
				retCode = 1;
				
				// Unknown arguments fail the parse and force the usage text.
				bDoHelp = true;
			} 
			
		}
		
		if (fDebug)
			System.out.println("Done with arg parsing");
		if (bDoHelp) {
			if (fDebug)
				System.out.println("Got do help flag");
			System.out.println(USAGE);
			// An earlier error of 1 survives help, but the version branch below overwrites it with
			// 254, so exit 0 can follow a flag lacking its value when -v is given.
			if (retCode==0)
				retCode = 254;
			
		} else if (bDoVersion) {
			if (fDebug)
				System.out.println("Got do version flag");
			System.out.println(IWKeyStoreUtil.printVersion());
			retCode = 254;
		}

		return retCode;
	}

	/**
	 * Test whether there's another argument after the given index.
	 * Return false if there isnt one.
	 *
	 * @param iX       index within args that is to be examined
	 * @param args    the input argument list.
	 * @param nargsforward number of arguments to go forward
	 *
	 */
	public boolean nextArg(int iX, String[] args, int nargsforward){
		String test="nextArg: with nargsforward";
		if (fDebug) System.out.println("Entering "+test+".");
		// False when fewer than nargsforward entries follow iX; with 4 arguments, -c at index 3
		// has no value and the check returns false.
		if (iX+nargsforward >= args.length ) {
			return false;
		}
		return true;
	}

	public static void main(String[] args) {
		if (fDebug)
			System.out.println("\n-- Entering iwodkeystoreexportcert.");
		IWKeyStoreExportCrt keyStoreObj = new IWKeyStoreExportCrt();

        StringBuffer resultStrBuff = new StringBuffer();
        
        int rc = keyStoreObj.runIt(args, resultStrBuff);

       
        // The runIt result becomes the process exit status, 0 for success and 1 for failure.
        System.exit(rc);
	}

	

}
