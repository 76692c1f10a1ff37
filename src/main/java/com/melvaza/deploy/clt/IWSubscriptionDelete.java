/*
 * Implements the subscriptiondelete command. test() turns on debug output if asked, passes the
 * arguments to the shared parser in IWSubscriptionAdd, and reads the subscription name stored
 * under "subName". It then asks an IWODSyndication built from the deploy service and the current
 * user to delete that subscription. Every outcome is written as text to the caller's StringBuffer
 * and returned as an exit code: 0 for success, and 1 or the parser's own nonzero code for failure.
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

public class IWSubscriptionDelete
{
	/* Argument options */
	public static final String kHelp = "-h";
	public static final String kVersion = "-v";
	public static final String kSubName = "-s";
	public static final String kVerbosity = "-V";
	public static final String kDebugMode = "-debugdelete";
	public static final String kOdInst = "-odinst";
	
    private static Vector fSubsKeyValue = null;	
	/**
	 * Static and only ever set to true, so once a run turns debug on, later calls in the same JVM
	 * keep printing trace output.
	 */
	private static boolean fDebug = false;
    private static final String kCMDName = "iwodcmd";
    private static final String kMyName = "subscriptiondelete";
    private static final int kUninitialized = 999;
	
	// Fields to organize the result output string.
	protected String fResultStr = null;  
	protected StringBuffer fResultBuff = null;	

	/**
	 * Passed to the shared parser and also appended after the argument-count error, so editing it
	 * changes both the help text and the error text.
	 */
	public static String USAGE = " Usage: iwodcmd subscriptiondelete -h | -v\n" +
		" Usage: iwodcmd subscriptiondelete -s subscriptionName [-odinst instName]\n" +
		"\n" +
		"      where\n" +
		"       -h         -  displays usage information\n" + 
		"       -v         -  displays version information\n" +
		"\n" +
		"       -s subscriptionName\n" +
		"          A subscription name. Specify the name of a subscription \n" +
		"          that has been generated at <odinsthome>/conf/iwodsubscr. \n" +
		"          If a subdirectory is used, add its name in \n" +
		"          front of subscription name.\n" +
		"\n" +
		"       -odinst instName\n" +
		"          Use OpenDeploy instance instName\n" +
		"\n" + 
		"       Examples:\n" +
		"       1.  Delete subscription from default directory:\n" +
		"           iwodcmd subscriptiondelete -s mysubscr\n" +
		"       2.  Delete subscription from a subdirectory:\n" +
		"           iwodcmd subscriptiondelete -s dir1/mysubscr \n" +
		"\n" +
		"       Exit code:\n" + 
		"       0  - succeeded\n" + 
		"       1  - failed\n" +
		"\n" ;    


	public IWSubscriptionDelete()
	{
		fResultStr = null;
	}

	String deleteResultStr()
	{
		return fResultStr;
	}



	/* 
	 * Main entry - parses the arguments and deletes the subscription.
	 */
	public int test (IWDeployService deployService, String[] args,
					 StringBuffer resultBuff)
		throws RemoteException, IWAgentException, 
				IWRequestDeniedException
	{
		String test = kMyName;
		int exitCode = 0;
		fResultBuff = resultBuff;
		
		// Global debug mode takes precedence; otherwise -debugdelete appearing anywhere in args
		// enables tracing.
		if ( IWDeployCLTMain.getDebugMode() )
		{
			fDebug = true;
		}
		else
		{
			for (int iX = 0; iX < args.length; iX++)
			{
				if (args[iX].equals(kDebugMode))
				{
					fDebug = true;            
				}	 
			}
		}
		if ( fDebug ) 
		{
			System.out.println("\n\n---- Entering " + test + ".\n");
			System.out.println("Parsing commands.");
			System.out.println("args.length=" + args.length);
			for(int iX = 0; iX < args.length; iX++ )
			{
				System.out.println("\targs[" + iX + "]='" + args[iX] + "'");
			}
		}

		// The parser fills this map, and the name is read back under the key "subName", so that
		// key must match what IWSubscriptionAdd stores.
		HashMap argMap = new HashMap();
		// Use API syntax checking for subscription name.
		exitCode = IWSubscriptionAdd.parseArgs(args, 3, fDebug, kDebugMode,
					USAGE.toString(), argMap, fResultBuff);
		// The parser signalled that no further work is needed.
		if (exitCode == 254) 
		{
			return 0;
		}
		// Any other nonzero parser code is passed straight back as this command's exit code.
		if (exitCode != 0)
		{
			return exitCode;
		}

		// The check below counts raw tokens in args, not entries in argMap; with fewer than five
		// it prints the error with the usage text and returns 1.
		String subscriptionName = null;
		// Get subscription name from the hash map returned from arg parser.
		if (args.length < 5)
		{
			IWDeployCLTMain.printAppendLine(  
					  "***ERROR -  need filePath .\n" + USAGE, fResultBuff);
			return 1;
		}
		subscriptionName = (String)argMap.get("subName");
		
		try
		{
			// The service and user null checks run only when debug is on.
			if (fDebug && (deployService == null))
			{
				IWDeployCLTMain.printAppendLine(  
						"***ERROR -  Deployment service name is null.", fResultBuff);
				return 1;
			}
			IWUser user = IWDeployCLTMain.getUser();
			if (fDebug && (user == null))
			{
				IWDeployCLTMain.printAppendLine(
					"***ERROR -  User name is null.", fResultBuff);
				return 1;
			}
			if (fDebug)
			{
				System.out.println("Create home make user: " + user.toString());
			}

			// Receiver-only servers are refused with exit 1 before any syndication object is
			// created.
			if (IWDeployCLTMain.isReceiverOnly(deployService, user))
			{
				IWDeployCLTMain.printAppendLine(  
						"***ERROR -  Cannot perform requested action on receiver only server.",
						fResultBuff);
				return 1;
			}

			//  Delete a specific subscription.
			IWODSyndication syn = new IWODSyndication(deployService, user);
			// The success line is appended only after deleteSubscription returns without throwing.
			syn.deleteSubscription(subscriptionName);

			IWDeployCLTMain.printAppendLine(
				" Subscription (" + subscriptionName + ") is deleted successfully.",
						fResultBuff);
		}
		catch (Exception e)
		{
			// Every exception from the try block, including the remote and agent exceptions the
			// method declares, ends here as a generic error with exit 1; the stack trace is
			// printed only in debug mode.
			if (fDebug)
			{
				System.out.println(test + " caught an exception.");
				e.printStackTrace();
			}
			IWDeployCLTMain.printAppendLine(  
					"***ERROR -  Error deleting subscription '" + subscriptionName + "'." +
					" Please see log for detail.", fResultBuff);
			return 1;
		}

		if (fDebug)
		{
			System.out.println("\n\n---- Exiting " + test + ".\n");
		}
		// Still 0 here, because every nonzero parser result has already returned.
		return exitCode;
	}


}
