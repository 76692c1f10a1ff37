/*
 * Runs the offerget command: it settles debug mode, lets IWOfferAdd.parseArgs fill a map from the
 * arguments, and checks the argument count. It then confirms the server is not receiver-only and
 * asks an IWODSyndication, built from the deploy service and the current user, for the named
 * offer. The offer text, warnings and errors all go to the caller's StringBuffer through
 * IWDeployCLTMain.printAppendLine, and the result is an exit code of 0 or 1. A missing offer
 * becomes a warning with exit 1; other syndication definition errors are rethrown, and any other
 * exception becomes an error line with exit 1.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODSyndication;
import com.melvaza.deployapi.deploy.IWODSyndicationDefinitionException;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class implements the 'offerget' command.
 */
public class IWOfferGet {

	/**
	 * Option flags; kHelp, kVersion, kOfferName and kOdInst appear in USAGE, while kDebugMode is
	 * also matched against the arguments and handed to the parser.
	 */
	public static final String kHelp = "-h";
	public static final String kVersion = "-v";
	public static final String kOfferName = "-o";
	public static final String kVerbosity = "-V";
	public static final String kDebugMode = "-debugget";
	public static final String kOdInst = "-odinst";

	private static Vector fSubsKeyValue = null;

	/**
	 * Static and never reset in this class, so once a call turns debug on it stays on for later
	 * calls in the same JVM.
	 */
	private static boolean fDebug = false;

	private final static String kCMDName = "iwodcmd";	
	private final static String kMyName = "offerget";
	private final static int kUninitialized = 999;
	
	protected String fOfferName = null;
	protected String fResultStr = null;
	
	/**
	 * Caller's output buffer, stored by test so every message of one run lands in the same buffer.
	 */
	protected StringBuffer fResultBuff = null;

	/**
	 * Built once at class load from the constants above; handed to the parser and appended to the
	 * missing-name error.
	 */
	public static String USAGE = " Usage: " + kCMDName + " "  + kMyName + " -h | -v"
	+ "\n Usage: " + kCMDName + " "  + kMyName + " -o offerName [" + kOdInst +" instName]\n\n"
	+ "      where\n       " + kHelp + "         -  displays usage information\n       " 
	+ kVersion +"         -  displays version information\n\n       " 
	+ kOfferName + " offerName\n"
	+ "          An offer name. Specify the name of an offer that has been \n"
	+ "          generated at <odinsthome>/conf/iwodoffer directory. If a  \n"
	+ "          subdirectory is used, append its name in front of offer name.\n\n"
	+ "       "+ kOdInst +" instName\n"
	+ "          Use OpenDeploy instance instName\n\n"
	+ "       Examples:\n       1.  Get offer from default directory:\n"
	+ "           " + kCMDName + " "  + kMyName + " " +  kOfferName + " myoffer"
	+ "\n       2.  Get offer from a subdirectory:\n"
	+ "           " + kCMDName + " "  + kMyName + " " +  kOfferName + " dir1/myoffer \n\n"
	+ "       Exit code:\n" + "       0  - succeeded\n" + "       1  - failed\n\n";



	/**
	 * Constructor.
	 */
	public IWOfferGet() {
		fResultStr = null;
	}

	/**
	 * Get result String.
	 * 
	 * @return Result String.
	 */
	String getResultStr() {
		return fResultStr;
	}


	/**
	 * Main test.
	 * 
	 * @param deployService
	 *            Deployment service.
	 * @param args
	 *            Command arguments.
	 * @param resultBuff
	 *            Buffer receiving the output.
	 * 
	 * @return int 0 succeed, 1 failed
	 * 
	 * @exception RemoteException
	 *                remote exception.
	 */
	public int test(IWDeployService deployService, String[] args, StringBuffer resultBuff) throws RemoteException, IWAgentException,
	IWRequestDeniedException {
		String test = kMyName;
		int exitCode = 0;

		fResultBuff = resultBuff;

		// debug mode is set in the CLTMain
		if(IWDeployCLTMain.getDebugMode())
		{
			fDebug = true;
		}
		else {
			// Without global debug, the exact string -debugget anywhere in args turns debug on;
			// the scan does not stop at the first match.
			for(int i=0; i< args.length; i++ )
			{
				if( args[i].equals(kDebugMode))
				{
					fDebug = true;
				}
			}
		}
		if(fDebug)
		{
			System.out.println("\n\n---- Entering " + test + ".\n");
			System.out.println("Parsing commands.");
			System.out.println("args.length=" + args.length);

			for (int i = 0; i < args.length; i++) {
				System.out.println("\targs[" + i + "]='" + args[i] + "'");
			}
		}

		HashMap argMap = new HashMap();

		// parser command args
		exitCode = IWOfferAdd.parseArgs(args, 3, fDebug, kDebugMode, USAGE.toString(), argMap, fResultBuff);
		// help or version information was shown
		if (exitCode == 254) return 0;
		// Any other non-zero parser result is returned unchanged as the exit code.
		if(exitCode != 0 ){
			return exitCode;
		}

		// Filled from argMap only after the length check below; HashMap.get yields null if the
		// parser stored no offerName key.
		String offerName = null;

		// need the <name> argument:
		if( args.length < 5)
		{
			// Reached when there are fewer than five entries: parsing starts at index 3, so
			// indexes 3 and 4 must both exist, room for a flag and its value; only the count is
			// checked here.
			IWDeployCLTMain.printAppendLine("***ERROR -  need offerName .\n" + USAGE, fResultBuff);
			return 1;
		}

		else {
			// get offer name from map 
			offerName = (String) argMap.get("offerName");
		}



		try {

			// The service and user null checks run only in debug mode.
			if (fDebug) {
				if (deployService == null) {
					IWDeployCLTMain.printAppendLine("***ERROR -  Deployment service name is null.", fResultBuff);
					return 1;
				}
			}



			// Use real odinst
			IWUser user =  IWDeployCLTMain.getUser();

			if (fDebug) {
				if (user == null) {
					IWDeployCLTMain.printAppendLine("***ERROR -  User name is null.", fResultBuff);
					return 1;
				} else {
					System.out.println("Create home make user: " + user.toString());
				}
			}

			// get deployment
			if (IWDeployCLTMain.isReceiverOnly(deployService, user)) {
				// A server that IWDeployCLTMain.isReceiverOnly reports as receiver-only ends the
				// command with exit 1 before any syndication object is created.
				IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff);
				return 1;
			}
			else {
				IWODSyndication syn =  new IWODSyndication(deployService,user);
				// The offer is fetched by the name taken from the map, and its text is printed
				// after a blank line.
				String value = syn.getOffer(offerName);
				IWDeployCLTMain.printAppendLine("\n" + value, fResultBuff);
			}
		}
		catch (IWODSyndicationDefinitionException sde) {

			// Only the reason FILE_NOT_EXISTS becomes a warning; a null reason or any other reason
			// falls through to the rethrow, which leaves this method because a catch clause does
			// not catch what a sibling clause throws.
			String reason = sde.getReason();
			if (reason != null
					&& reason
					.equals("FILE_NOT_EXISTS")) {
				IWDeployCLTMain.printAppendLine("***WARNING -  Offer '" + offerName + "' does not exist.", fResultBuff);
				return 1;
			}

			// Otherwise, we rethrow the exception
			throw sde;

		}
		catch (Exception e) {

			// This clause also catches RemoteException and the other declared exceptions raised
			// inside the try, so they end as exit 1 with a message rather than reaching the
			// caller.
			if (fDebug) {
				System.out.println(test + " caught an exception.");
				e.printStackTrace();
			}

			IWDeployCLTMain.printAppendLine("***ERROR -  Error getting offer '" + offerName +"'." , fResultBuff);
			return 1;
		}

		if (fDebug) {
			System.out.println("\n\n---- Exiting " + test + ".\n");
		}

		// Still 0 here, since any non-zero parser result was returned earlier.
		return exitCode;
	}


}
