/*
 * Implements the command that suspends a named subscription. test enables debug tracing, parses
 * the arguments into a map with the shared parser, and requires at least five tokens. It rejects
 * names that end in an XML extension and refuses on receive-only servers. Otherwise it asks a
 * syndication handle, built from the deploy service and current user, to suspend the subscription.
 * Messages go to the caller's result buffer; the return is 0 on success, 1 on a failure found
 * here, or the parser's own non-zero code.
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

//**************************************************************************************************
//**************************************************************************************************
//#############  class IWSubscriptionSuspend #################
//**************************************************************************************************

/**
 * Suspend a subscription for a publisher and subscriber.
 * Use <code>iwodcmd subscriptionsuspend -h</code> to see usage.
 */
public class IWSubscriptionSuspend {

	// ----------------------------------------------------------------------
	//    ---   public data
	// ----------------------------------------------------------------------

	// Arguments for this object.
	public static final String kHelp 		 = "-h";
	public static final String kVersion 	 = "-v";
	public static final String kSubName 	 = "-s";
	public static final String kVerbosity	 = "-V";
	public static final String kDebugMode    = "-debugsuspend";
	public static final String kOdInst = 	  "-odinst";

	// private stuff.
	private static Vector fSubsKeyValue = null;
	/**
	 * Static and only ever set to true, so debugging stays on for later calls in the same process.
	 */
	private static boolean fDebug = false;
	private static final String kCMDName = "iwodcmd";
	private static final String kMyName = "subscriptionsuspend";
	private static final int kUninitialized = 999 ;

	protected String fResultStr = null;
	protected StringBuffer fResultBuff = null;

	/**
	 * Built once at class load; printed on argument errors and passed to the shared parser.
	 */
	public static String USAGE =

	" Usage: "+ kCMDName +" "+kMyName+" " + kHelp + " | " + kVersion + "\n" +

	" Usage: "+ kCMDName +" "+kMyName+
		" " + kSubName + " subscriptionName [" + kOdInst + " instName]" + "\n\n" +

     "      where\n" +

	 "       " + kHelp + "         -  displays usage information\n" +
	 "       " + kVersion + "         -  displays version information\n" +

	 "\n       " + kSubName + " subscriptionName\n" +

	 "          A subscription name. Specify the name of a subscription \n" +
	 "          that has been generated at <odinsthome>/conf/iwodsubscr. \n" +
	 "          If a subdirectory is used, add its name in \n" +
	 "          front of subscription name.\n"+

	 "\n       " + kOdInst +" instName\n" +
     "          Use OpenDeploy instance instName\n" +

	 "\n       Examples:\n" +

	 "       1.  Suspend subscription from default directory:\n" +
	 "           " + "iwodcmd" + " " + kMyName + " " + kSubName + " mysubscr\n" +
	 "       2.  Suspend subscription from a subdirectory:\n" +
	 "           " + "iwodcmd" + " " + kMyName + " " + kSubName + " dir1/mysubscr \n" +

	 "\n       Exit code:\n"+
	 "       0  - succeeded\n"+
	 "       1  - failed\n"+
	 "\n" ;

	// ----------------------------------------------------------------------
	//    ---   public methods
	// ----------------------------------------------------------------------

	public IWSubscriptionSuspend() {
		fResultStr = null;
	}

	String suspendResultStr() {
		return fResultStr;
	}

	public int test(IWDeployService deployService, String[] args, StringBuffer resultBuff)
	throws RemoteException, IWAgentException, IWRequestDeniedException {
		final String test = kMyName;
		int exitCode = 0;
		fResultBuff = resultBuff;

		//
		//  Show the tokens parsed out.
		//
		if (IWDeployCLTMain.getDebugMode()) {
			fDebug  = true;
		}
		else {
			// With the global debug mode off, -debugsuspend anywhere in args turns tracing on.
			for (int iX=0; iX < args.length; iX++) {
				if (args[iX].equals(kDebugMode)) fDebug = true;
			}
		}
		if (fDebug) {
			System.out.println("\n\n---- Entering "+ test+".\n");
			System.out.println("Parsing commands.");
			System.out.println("args.length="+args.length);
			for (int iX=0; iX < args.length; iX++) {
				System.out.println("\targs["+iX+"]=\'"+ args[iX]+"\'");
			}
		}

		//
		// Parse the command line args.
		//
		HashMap argMap = new HashMap();
		// Uses the same parser as the add command; only a zero result goes on.
		exitCode = IWSubscriptionAdd.parseArgs(args, 3, fDebug, kDebugMode, USAGE.toString(), argMap, fResultBuff);
		// 254: usage or version was shown, nothing else to do
		if (exitCode == 254) return 0;
		if (exitCode != 0) return exitCode;
		//
		// Exec logic here.
		//

		String subscriptionName = null;

		// Fewer than five tokens fail here, with the usage text appended to the error.
		if (args.length < 5) {
			IWDeployCLTMain.printAppendLine(
				"***ERROR -  need filePath .\n" +
				USAGE, fResultBuff)  ;
			return 1;
		}

		// Null if the parser stored no subName; the toLowerCase call below then throws, and the
		// catch reports a failure.
		subscriptionName = (String)argMap.get("subName");

		// Now Execute the command.
		try {
			// The service and user null checks apply only in debug mode.
			if (fDebug && deployService == null) {
				IWDeployCLTMain.printAppendLine("***ERROR -  Deployment service name is null.", fResultBuff);
				return 1;
			}
			IWUser user = IWDeployCLTMain.getUser();
			if (fDebug && user == null) {
				IWDeployCLTMain.printAppendLine("***ERROR -  User name is null.", fResultBuff);
				return 1;
			}
			if (fDebug)System.out.println("Create home make user: " + user.toString());

			// Compared in lower case, so mysubscr.xml and mysubscr.XML are both rejected, while a
			// name with .xml anywhere but the end passes.
			if (subscriptionName.toLowerCase().endsWith(".xml")) {
				IWDeployCLTMain.printAppendLine("***ERROR -  The subscription name \'" + subscriptionName + "\' is improper." +
							" It should not have an xml extension.", fResultBuff);
				return 1;
			}

			// Checked before the syndication handle is built, so nothing is sent to a receive-only
			// server.
			if (IWDeployCLTMain.isReceiverOnly(deployService, user)) {
				IWDeployCLTMain.printAppendLine(
				"***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff);
				return 1;
			}

			IWODSyndication syn = new IWODSyndication(deployService, user);
			// Any error here, including a remote one, reaches the catch below and gives exit code
			// 1.
			syn.suspendSubscription(subscriptionName);
			IWDeployCLTMain.printAppendLine(" Subscription (" + subscriptionName +") is suspended successfully.", fResultBuff);
		}
		catch (Exception e) {
			if (fDebug) {
				System.out.println(test + " caught an exception.");
				e.printStackTrace();
			}
			IWDeployCLTMain.printAppendLine(
				"***ERROR -  Error suspending subscription \'" + subscriptionName + "\'.", fResultBuff);
			return 1;

		}

		if (fDebug) System.out.println("\n\n---- Exiting "+ test+".\n");
		// Always 0 here, since non-zero parse results returned earlier.
		return exitCode;
	}


}
