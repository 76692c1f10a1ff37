/*
 * Implements the subscriptionlist command. After the shared argument parsing and the receiver-only
 * guard, it collects subscription names in one of two ways: from a named offer through
 * IWODSyndication, or, when no offer is given, from every entry under the iwodsubscr directory
 * through IWDeploy. The two sources return different element types, and the offerSpecified flag
 * records which one filled subsList so the printing loop casts each element correctly. Names are
 * written one per line under a header to the caller's StringBuffer, and an empty result is
 * reported as a message with exit 0.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeploy;
import com.melvaza.deployapi.deploy.IWDeployListEntry;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODSyndication;
import com.melvaza.deployapi.deploy.IWODSyndicationDefinitionException;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class IWSubscriptionList
{
	/* Argument options */
	public static final String kHelp = "-h";
	public static final String kVersion = "-v";
	public static final String kVerbosity = "-V";
	public static final String kOfferName = "-o";
	public static final String kDebugMode = "-debuglist";
	public static final String kOdInst = "-odinst";
    
	/**
	 * Static and only ever set to true, so tracing stays enabled for later calls in the same JVM.
	 */
	private static boolean fDebug = false;
    private static final String kCMDName = "iwodcmd";
    private static final String kMyName = "subscriptionlist";
    private static final int kUninitialized = 999;
    /**
     * The directory scanned when no offer is given; it is passed as the last argument of
     * getEntriesForUser.
     */
    private static final String kSubscriptionDir = "iwodsubscr";
	
	// Fields to organize the result output string.
	protected String fResultStr = null;  
	protected StringBuffer fResultBuff = null;	

	public static String USAGE = " Usage: iwodcmd subscriptionlist -h | -v\n" +
		" Usage: iwodcmd subscriptionlist [-o offerName] [-odinst instName]\n" +
		"\n" +
		"      where\n" +
		"       -h         -  displays usage information\n" + 
		"       -v         -  displays version information\n" +
		"\n" +
		"       -o offerName\n" +
		"          Get the subscription based on an offer name. Specify the name\n" +
		"          of an offer that has been generated at <odinsthome>/conf/iwodoffer\n" +
		"          directory. If a subdirectory is used, append its name in front\n" +
		"          of offer name.\n" +
		"\n" +
		"       -odinst instName\n" +
		"          Use OpenDeploy instance instName\n" + 
		"\n" + 
		"       Examples:\n" +
		"       1.  List all subscriptions:\n" +
		"           iwodcmd subscriptionlist \n" +
		"       2.  List all subscriptions based on specific offer:\n" +
		"           iwodcmd subscriptionlist -o myoffer \n" +
		"\n" +
		"       Exit code:\n" + 
		"       0  - succeeded\n" + 
		"       1  - failed\n" +
		"\n" ;    


	public IWSubscriptionList()
	{
		fResultStr = null;
	}

	String getResultStr()
	{
		return fResultStr;
	}



	public int test (IWDeployService deployService, String[] args, StringBuffer resultBuff)
		throws RemoteException, IWAgentException, 
				IWRequestDeniedException
	{
		String test = kMyName;
		int exitCode = 0;
		fResultBuff = resultBuff;
		
		// Global debug mode takes precedence; otherwise -debuglist anywhere in args enables
		// tracing.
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

		// The parser stores the optional offer under "offerName"; no argument-count check follows,
		// so running with no options takes the list-everything path.
		HashMap argMap = new HashMap();
		// Use API syntax checking for the command arguments.
		exitCode = IWSubscriptionAdd.parseArgs(args, 3, fDebug, kDebugMode,
					USAGE.toString(), argMap, fResultBuff);
		// The parser signalled that no further work is needed.
		if (exitCode == 254) 
		{
			return 0;
		}
		// Any other nonzero parser code is returned unchanged.
		if (exitCode != 0)
		{
			return exitCode;
		}

		String offerName = null;

		offerName = (String)argMap.get("offerName");
		
		try
		{
            // These null checks on the service and user run only when debug is on.
            if (fDebug && (deployService == null))
            {
                IWDeployCLTMain.printAppendLine(  
						"***ERROR -  Deployment service name is null.",
						fResultBuff);
                return 1;
            }
            IWUser user = IWDeployCLTMain.getUser();
            if (fDebug && (user == null))
            {
                IWDeployCLTMain.printAppendLine(  
						"***ERROR -  User name is null.",
						fResultBuff);
                return 1;
            }
            if (fDebug)
            {
                System.out.println( "Create home make user: " + user.toString());
            }

            if (IWDeployCLTMain.isReceiverOnly(deployService, user))
            {
                IWDeployCLTMain.printAppendLine(  
						"***ERROR -  Cannot perform requested action on receiver only server.",
						fResultBuff);
                return 1;
            }
			// subsList holds plain Strings when filled from an offer and IWDeployListEntry records
			// when filled from the directory listing; offerSpecified tells the loop which kind it
			// holds.
			Collection subsList = null; 
			boolean offerSpecified = false;

			// The trimmed value is assigned back to offerName, so the header and later messages
			// see it trimmed; a blank value such as "  " counts as no offer and lists every
			// subscription.
			if ((offerName != null) && ((offerName = offerName.trim()).length() > 0))
			{ 
				// If offer name is specified, get the subscription list from the offer.
			    offerSpecified = true;
	            IWODSyndication syn = new IWODSyndication(deployService, user);
				subsList = syn.getSubscriptionsFromOffer(offerName);
			}
			else
			{
				// Get all subscriptions under the directory "iwodsubscr".
				IWDeploy iwdeploy = new IWDeploy(deployService, user);
				// The first argument is an empty config name.
				subsList = iwdeploy.getEntriesForUser("", "allowed", 
									"LIST_FILES", "deep", kSubscriptionDir);
			}

			StringBuffer buff = new StringBuffer();
			
			// A null or empty collection produces a single message, and the exit code stays 0.
			if ((subsList == null) || (subsList.size() == 0))
			{
				buff.append("There is no subscription exist. \n");
			}
			else 
			{
				// Display only one column -- subscription name.
				buff.append("\nSubscription list");
				// The offer name appears in the header only when it was used to select the list.
				if (offerSpecified)
				{
					buff.append(" from the offer \"" + offerName + "\"");
				}
				buff.append(":\n\n");
				Iterator ite = subsList.iterator();
				while (ite.hasNext())   
				{
					String item = null;
					
					if (offerSpecified)
					{   // Offer entries are plain subscription names.
						item = (String)ite.next();
					}
					else
					{   // Get subscription name from a IWDeployListEntry record.
						item = ((IWDeployListEntry)ite.next()).getDeployName();
					}
					// Names are printed in the collection's iteration order, one per line.
					buff.append(item + "\n");
				}
			}
			// The whole listing is appended to the caller's buffer in one call, prefixed by a
			// newline.
			IWDeployCLTMain.printAppendLine("\n"+ buff.toString(), fResultBuff);
		}
		catch (IWODSyndicationDefinitionException sde)
		{
			// FILE_NOT_EXISTS always returns 1, but the warning is appended only when offerName is
			// non-null, which includes a blank name trimmed to ""; with no offer it returns 1
			// without a message. Any other reason rethrows sde past the catch below.
			String reason = sde.getReason();
			if ((reason != null) && (reason.equals("FILE_NOT_EXISTS")))
			{
				if (offerName != null)
				{
					IWDeployCLTMain.printAppendLine(  
							"***WARNING -  Error geting subscription list.",
							fResultBuff);
				}
				return 1;
			}
			else
			{
				throw sde;
			}
		}
		catch (Exception e)
		{
			// Every other exception becomes a generic list error with exit 1; the stack trace is
			// printed only in debug mode.
			if (fDebug)
			{
				System.out.println(test + " caught an exception.");
				e.printStackTrace();
			}
			IWDeployCLTMain.printAppendLine(  
					"***ERROR -  Error geting subscription list.",
						fResultBuff);
			return 1;
		}

		if (fDebug)
		{
			System.out.println("\n\n---- Exiting " + test + ".\n");
		}
		return exitCode;
	}
}
