/*
 * Implements the server-status command. test parses the options after the leading command words
 * and builds a server handle for the current user. It then either prints the server's path
 * registry (-listpathreg) or fetches the user's active deployments. In that case it reports that
 * the server is alive, how many deployments are active and, unless -q is given, each one's name,
 * ID and side. All output goes through IWDeployCLTMain.printAppendLine into the caller's buffer
 * held in fResultBuff, which parseArgs and printVersion also write to. Return codes are 0 for
 * success or help/version, 1 for argument or server errors, and 2 when no user is available.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeploy;
import com.melvaza.deployapi.deploy.IWDeployListEntry;
import com.melvaza.deployapi.deploy.IWDeploySelectParm;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODServer;
import com.melvaza.deployapi.deploy.IWODServerException;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.Vector;

public class IWServerStatus
{
	private static final String kHelp               = "-h";
	private static final String kVersion            = "-v";
	private static final String kOdInst             = "-odinst";
	private static final String kMyName             = "iwodserverstatus";
	private static final String kIwodcmdName        = "iwodcmd serverstatus";
	private static final String kDebugMode          = "-debugstatus";   // shld  -debugstatus (Dev, test msgs)
	private static final String kQuietMode          = "-q";
	private static final String kListPathReg        = "-listpathreg";	
	
	/**
	 * Static, so debug mode turned on by the global setting or by -debugstatus stays on for all
	 * later instances in the JVM.
	 */
	private static boolean   fDebug               = false;
	
	protected boolean fBeQuiet          = false;
	protected String fResultStr         = null;
	protected String fOdInstName        = "initial";
	protected StringBuffer fResultBuff  = null;
	protected boolean fListPathReg      = false;

	/** Default ctr */
	public IWServerStatus()
	{
		fResultStr = null;
	}

	/** test driver */
	String getResultStr() 			{ return fResultStr; }

	/**
	 * test driver method
	 * @return the result code from testing the ODServer
	 * Result    Code  Comment	
	 * Help         0           
	 * Success      0             
	 * Failure	    1	  Miscellaneous failures
	 * Failure	    2	  user missing
	 */
	public int test(IWDeployService deployService,
			String [] args, StringBuffer resultBuff)
	throws RemoteException, IWAgentException,
	IWRequestDeniedException, IWODServerException
	{
		String test   = kMyName;
		int    exitCode  = 0;
		
		IWODServer srvr = null;
		Vector   depVec = null;

		fResultBuff = resultBuff;

		// If the default has been set
		if (IWDeployCLTMain.getDebugMode() )
		{
			fDebug = true;
		}

		// Skip over the leading command entries
		exitCode = parseArgs(args, 3);
		// parseArgs starts at index 3, skipping the leading command words; 254 means help or
		// version text was written and is reported as 0.
		if (exitCode == 254)
		{
			// help or version was printed
			return  0;
		}

		// 1 means an unrecognized argument or an -odinst without a name.
		if (exitCode != 0)
		{
			return exitCode;
		}


		if (fDebug)
		{
			System.out.println("\n\n---- Entering " + test + ".\n" );
			if (deployService == null)
			{
				System.out.println("deployService is null.");
			}
		}
		IWUser user = null;
		try
		{
			user = IWDeployCLTMain.getUser();
			if (user == null)
			{
				if(fDebug){
					System.out.println("getUser returned a null user.");
				}
				// A null user is raised as NullPointerException so it shares the handler, and code
				// 2, with a NullPointerException thrown while building the server handle.
				throw new NullPointerException();   // null
			}
			
			if (fDebug)
			{
				System.out.println("Create home make user: " + user.toString());
			}
			srvr = new IWODServer(deployService, user);
			
		}
		catch (NullPointerException e)
		{
			IWDeployCLTMain.printAppendLine("***ERROR -  Service and user must not be null.", fResultBuff);
			if (fDebug)
			{
				e.printStackTrace();
			}
			return 2;
		}

		
		// This branch runs outside the try below, so exceptions from listPathRegistry leave test
		// through its throws clause instead of becoming code 1, and the deployment list is never
		// fetched.
		if (fListPathReg)
		{
			IWODServer odsvr = new IWODServer(deployService, user);
			String pathregoutput = odsvr.listPathRegistry();
			 IWDeployCLTMain.printAppendLine("Listing path registry.\n"+
			    		pathregoutput, fResultBuff);
			 return 0;
		}
		// test the server
		try
		{
			IWDeploy depObj = new IWDeploy(deployService, user);

			// Same selection flags as the reset command; the Vector's size is taken as the active
			// count.
			IWDeploySelectParm depParm = new IWDeploySelectParm( true,
					false,
					false,
					0,
					true,
					false,
					false );
			try
			{
				depVec = depObj.getUserDeployList( depParm );
			}
			catch (Exception e)
			{
				// Unlike the later handlers, a lookup failure returns 1 at once, before the
				// "alive" line is written.
				StringBuffer buf = new StringBuffer();
				if (fDebug)
				{
					System.out.println("Caught exception from IWDeploySelectParm");
					e.printStackTrace();
				}

				buf.append("IWDeploySelectParm caught ");
				if (e instanceof RemoteException)
				{
					buf.append(" a remote exception.");
				}
				else if (e instanceof IWAgentException)
				{
					buf.append(" an IWAgentException exception.");
				}
				else if (e instanceof NullPointerException)
				{
					buf.append(" a null pointer exception.");
				}

				IWDeployCLTMain.printAppendLine(buf.toString(), fResultBuff);
				// overrides the last exitCode
				return 1;
			}

			// Written only after the deployment list came back without an exception.
			IWDeployCLTMain.printAppendLine("\tOpenDeploy server is alive.", fResultBuff);
			int nbrInProgress = 0;
			if ( (exitCode==0) && (depVec !=null) )
			{
				nbrInProgress = depVec.size();
			}
			// Plural unless exactly one: 0 gives "0 deployments are currently active" and 1 gives
			// "1 deployment is"; a null list counts as 0.
			IWDeployCLTMain.printAppendLine("\t" + nbrInProgress + " deployment" +
					(nbrInProgress!=1?"s are ":" is ") + "currently active.", fResultBuff);
			exitCode = 0;
			
			// print the deployments unless -q
			if ((!fBeQuiet) && (depVec != null))
			{
				IWDeployListEntry le = null;
				// Entries are printed as name, ID and side separated by spaces; null entries are
				// skipped.
				for(int iX = 0; iX < depVec.size(); iX++)
				{
					le = (IWDeployListEntry) depVec.elementAt(iX);
					if (le != null)
					{
						IWDeployCLTMain.printAppendLine(le.getDeployName() +
								" " + le.getDeployID() +
								" " + le.getDeploySide(), fResultBuff);
					}
				}
			}
		}
		catch (IWRequestDeniedException  e)
		{
			IWDeployCLTMain.printAppendLine("\tRequest denied.", fResultBuff);
			IWDeployCLTMain.printAppendLine("\t" + e.getRequestDenied().toString(), fResultBuff);
			if (fDebug)
			{
				e.printStackTrace();
			}
			exitCode = 1;
		}
		catch (IWAgentException e)
		{
			IWDeployCLTMain.printAppendLine("\tAgent exception.", fResultBuff);
			IWDeployCLTMain.printAppendLine("\t\tAction: " +  e.getAction() + "\n" +
					"\t\tReason: " + e.getReason(), fResultBuff);
			if (fDebug)
			{
				e.printStackTrace();
			}
			exitCode = 1;
		}
		catch (IWODServerException e)
		{
			IWDeployCLTMain.printAppendLine("\tServer exception.", fResultBuff);
			IWDeployCLTMain.printAppendLine("\t\tAction: " +  e.getAction() + "\n" +
					"\t\tReason: " + e.getReason(), fResultBuff);
			if (fDebug)
			{
				e.printStackTrace();
			}
			exitCode = 1;
		}
		catch (Exception e)
		{
			IWDeployCLTMain.printAppendLine("\tiwodserverstatus caught an unknown exception.", fResultBuff);
			if (fDebug)
			{
				e.getMessage();
				e.printStackTrace();
			}
			exitCode = 1;
		}
		
		// Any catch above sets 1; success reaches the end with 0.
		if (exitCode != 0)
		{
			return exitCode;
		}

		if (fDebug)
		{
			System.out.println("\n\n---- Exiting " + test + ".\n" );
		}
		// exitCode = 0 means success
		return(exitCode);
	} // test


	/**
	 * printVersion
	 */
	private void printVersion()
	{
		IWDeployCLTMain.printAppendLine("Version 6.2.0.0.0 Build 69716 Vendorco 20080204", fResultBuff);
	}
	
	/**
	 * Parse the arguments to determine what we are going to do.
	 * @return 0 on success, 1 on a bad argument,
	 * 254 if help or version was requested
	 */
	private int parseArgs(String [] args, int startIndex)
	{
		int     retCode = 0;
		boolean bDoHelp = false;
		boolean bDoVersion = false;
		boolean bIwodcmdFlag = false;

		// A later option can overwrite retCode, so "-h -x" returns 1 while "-x -h" returns 254,
		// and test then reports success after printing the error line.
		for (int iX = startIndex; iX < args.length; iX++)
		{
			if (fDebug)
			{
				System.out.println("args[" + iX + "]: '" + args[iX] + "'");
			}
			// Case-sensitive match, as for -v, -iwodcmd and -odinst, while -listpathreg, -q and -h
			// ignore case.
			if ( args[iX].equals(kDebugMode) )
			{
				System.out.println("Enabling debug mode.");
				fDebug = true;
			}
			else if (args[iX].equalsIgnoreCase(kListPathReg)) {
				fListPathReg = true;
			}
			else if (args[iX].equalsIgnoreCase(kQuietMode)) 
			{
				fBeQuiet = true;
			}
			else if ( args[iX].equalsIgnoreCase(kHelp) )
			{
				bDoHelp = true;
				retCode = 254;
			}
			else if ( args[iX].equals(kVersion) )
			{
				bDoVersion = true;
				retCode = 254;
			}
			else if ( args[iX].equals("-iwodcmd") )
			{
				bIwodcmdFlag = true;
			}
			else if (args[iX].equals(kOdInst) )
			{
				// the OD Server instance name
				if ( IWDeployCLTMain.nextArg(iX,  args, true) )
				{
					// The name is consumed only when nextArg(iX, args, true) returns true;
					// otherwise retCode becomes 1 without printing usage.
					iX++;
					fOdInstName = args[iX];
				}
				else
				{
					IWDeployCLTMain.printAppendLine("***ERROR -  missing OpenDeploy instance name", fResultBuff);
					retCode = 1;
				}
			}
			else
			{
				IWDeployCLTMain.printAppendLine("***ERROR -  Unrecognized argument: '" + args[iX] + "'.\n",
						fResultBuff);
				bDoHelp = true;
				retCode = 1;
			}
		}

		// Help takes precedence over version, and an unrecognized argument also prints usage.
		if ( bDoHelp )
		{
			// print the usage message
			IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag), fResultBuff);
		}
		else if ( bDoVersion )
		{
			printVersion();
		}
		return(retCode);
	}  // end parseArgs


	/**
	 * @return usage string
	 * @param iwodcmdFlag use the iwodcmd command name
	 */
	private static String getUsageStr(boolean iwodcmdFlag)
	{
		// The -iwodcmd flag switches the name in the usage text from "iwodserverstatus" to
		// "iwodcmd serverstatus".
		String cltName = kMyName;
		if (iwodcmdFlag)
		{
			cltName = kIwodcmdName;
		}

		String usageStr =
			" " + cltName + " - display status about the OpenDeploy server.\n" +
			" Usage: \n" +
			"   " + cltName +
			" [" + kHelp + " | " + kVersion +
			" | " + kQuietMode +
			" | " + kListPathReg +
			"] [" + kOdInst +" instName]\n" +
			"       " + kHelp + "                -  display help \n" +
			"       " + kVersion + "                -  display version \n" +
			"       " + kQuietMode + "                -  don't display deployments by name \n" +
			"       " + kListPathReg + "      -  display path registry\n"+
			"\n" +
			"       " + kOdInst +" instName  -  use OpenDeploy instance instName\n";

		return(usageStr);
	}
}
