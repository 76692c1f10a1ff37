package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWSchedule;
import com.melvaza.deployapi.deploy.IWScheduleActionException;
import com.melvaza.deployapi.deploy.IWScheduleListEntry;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Deletes schedules for the current user by exact deployment name and job ID, or by a name prefix
 * with an optional job ID. Returns 0 on success, 1 on error, and 2 when nothing matched.
 */
public class IWSchedDelete {

	private static final String kHelp = "-h";
	private static final String kVersion = "-v";
	private static final String kOdInst =  "-odinst";
	private static final String kJobID = "-j";

	private static final String kDebugMode = "-debugdel";

	private static final String kMyName = "iwodscheddelete";
	private static final String kIwodcmdName = "iwodcmd scheddelete";

	private static final String kWildCard = "*";
	private static final String kWCCOLONQ= "*:q";

	protected String fDeployName = null;
	protected String fWildCardName = null;
	protected String fSchedJobId = null;
	protected String fResultStr = null;
	protected String fOdInstName = "initial";
	protected StringBuffer fResultBuff = null;

	protected String fUserName = null;
	protected String fRoleName = null;

	// Set to true to get debug print out.
	private static boolean fDebug = false;

	/**
	 * Create the object.
	 */
	public IWSchedDelete() {
		fResultStr = null;
	}

	/**
	 * Get the result string.
	 */
	String getResultStr() {
		return fResultStr;
	}

	/**
	 * Main entry to delete schedules.
	 * 
	 * @param deployService
	 * @param args
	 * @return
	 * @throws RemoteException
	 * @throws IWAgentException
	 * @throws IWRequestDeniedException
	 * @throws IWScheduleActionException
	 */
	public int test(IWDeployService deployService, String[] args, StringBuffer resultBuff) throws RemoteException, IWAgentException, IWRequestDeniedException, IWScheduleActionException {

		String test = kMyName;
		int iX = 0;
		int iDeleted = 0;
		int exitCode = 0;

		fResultBuff = resultBuff;

		// Handle some debug options early
		if (IWDeployCLTMain.getDebugMode()) fDebug = true;
		else {
			// The whole of args is scanned, including the command tokens, so that parseArgs can
			// log from its first line.
			for (iX = 0; iX < args.length; iX++)
			{
				if (args[iX].equals(kDebugMode))
					fDebug = true;
			}
		}

		if (fDebug)
			System.out.println("\n\n---- Entering " + test + ".\n");

		// Init, zero origin to pick up cmd string from main
		exitCode = parseArgs(args, 3);

		// A code of 254 means help or version output was already printed, so the caller gets
		// success.
		if ((exitCode == 254) || (exitCode == 254))
			return 0; // Help or version return, so bail

		if (exitCode != 0) // Parse error, bail
			return exitCode;

		// Parsing succeeded, but nothing follows the three command tokens, so only the usage is
		// printed.
		if (args.length < 4) // Parse ok, and no args
		{
			IWDeployCLTMain.printAppendLine(getUsageStr(false), fResultBuff);

			return 0;
		}

		try {
			// Init any remaining vars needed.

			// user
			IWUser user = null;
			// Without -u the default user is used. With -u, parseArgs has read both a user name
			// and a role.
			if (fUserName == null)
				user = IWDeployCLTMain.getUser();
			else
				user = IWDeployCLTMain.getUser(fUserName, fRoleName, true);

			if (fDebug)
				System.out.println("Create home make user: " + user.toString());

			// Ensure it's not a receiver, as they don't
			// do schedules, and be sure we can proceed

			if (IWDeployCLTMain.isReceiverOnly(deployService, user)) {
				IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff);
				return 1;
			}

			// The schedule object.
			IWSchedule sched = new IWSchedule(deployService, user);

			if (fDebug)
				System.out.println("\n\n>>>>>-- Issue getUserScheduleList()");

			// Get list of all current schedules for the user
			Vector jobList = sched.getUserScheduleList();

			if (jobList == null){
				IWDeployCLTMain.printAppendLine("***ERROR -  OD agent returned NULL job list, exiting.", fResultBuff);
				return 1;
			}

			if (fDebug)
				System.out.println("Vector of schedule list entries returned from OD agent. Size: " + jobList.size() + ", entries: " + jobList.toString());

			IWScheduleListEntry item;
			Integer indexObj;
			String name;
			String jobID;

			boolean bDelete = false;

			int i; // loop var
			// The loop bound is fixed at the starting size, while each index is checked against
			// the current size.
			int jobCount = jobList.size();

			/**
			 * Loop thru the jobs. The job list (Vector) may change after a deletion,
			 * so each index is checked against the current list size before use.
			 */

			for (i = 0; i < jobCount; i++){
				bDelete = false;
				indexObj = new Integer(i);
				if (jobList.size() <= i){
					IWDeployCLTMain.printAppendLine("***WARNING -  Job list doesn't have entry " + indexObj.toString() + " to do schedule function with.", fResultBuff);
					// A missing entry does not stop the loop. It makes the method return 1 if at
					// least one other schedule was deleted, and 2 if none was.
					exitCode = 1;
				} else {

					if (fDebug)
						System.out.println("Use schedule list entry " + indexObj.toString());

					item = (IWScheduleListEntry) jobList.get(i);

					// Get entry job ID and name.
					jobID = item.getJobID();
					name  = item.getDeployName();

					if (fDebug)
						System.out.println("Entry " + indexObj.toString() + ":" + " Name: " + name + " JobID: " + jobID);

					if (fDeployName != null){
						// Exact mode needs both the name and the job ID to match. parseArgs
						// rejects a plain name without a job ID, so fSchedJobId is set here.
						if (name.equals(fDeployName) && jobID.equals(fSchedJobId)){
							// Name and job id match.
							bDelete = true;
							if (fDebug)
								System.out.println("bDelete is true because name and jobID match.");
						}
					} else {
						if (fWildCardName != null){
							// The prefix is never empty, because parseArgs rejects a '*' at index
							// 0. Without -j, every schedule whose name starts with the prefix is
							// deleted.
							if (name.startsWith(fWildCardName)){
								bDelete = true;
								if (fDebug)
									System.out.println("bDelete is true because wild card name matches.");
								// Name part matches, maybe JobId matches too.
								if (fSchedJobId != null){
									if (jobID.equals(fSchedJobId)){
										bDelete = true;
										if (fDebug)
											System.out.println("bDelete is still true because jobID matches.");
									} else {
										bDelete = false;
										if (fDebug)
											System.out.println("bDelete is  false because jobID does not match.");
									}
								}
							}
						}
					}

					if (bDelete)
					{
						if (fDebug)
							System.out.println("\n\n>>>>>-- Issue deleteSchedule() for entry " + indexObj.toString());

						// The job ID printed is the one returned by the deletion, not the one read
						// from the entry.
						jobID = sched.deleteSchedule(item);
						
						IWDeployCLTMain.printAppendLine("Deleted '" + name + "' " + jobID, fResultBuff);
						iDeleted++;

						if (fDebug)
							System.out.println("Job ID returned from OD server after deletion: " + jobID);
					} 
					else if (fDebug)
						System.out.println("Bypassing deletion.");
				}
			} // End for ( create loop )
		} 
		catch (Exception e) {
			if (fDebug) {
				System.out.println( test + " caught an exception.");
				e.printStackTrace();
			}
			//verify that at least one job was deleted
			if (iDeleted > 0) // A job was deleted
			{
				IWDeployCLTMain.printAppendLine("Schedules deleted: " + iDeleted, fResultBuff);
			}
			else IWDeployCLTMain.printAppendLine("No schedules were deleted", fResultBuff);

			String exMsg = (null == e.getMessage()) ? "":e.getMessage(); 

			IWDeployCLTMain.printAppendLine("***ERROR -  " + test + " exiting with error. " + exMsg, fResultBuff);

			return 1;
		}

		if (iDeleted > 0) // A job was deleted
		{
			IWDeployCLTMain.printAppendLine("Schedules deleted: " + iDeleted, fResultBuff);
		} 
		else // No jobs were deleted 
		{
			if (fDeployName != null) // deleting a specified job
			{
				IWDeployCLTMain.printAppendLine("***WARNING -  Scheduled deployment not found.", fResultBuff);
			}
			else // delete all that match wildcard
			{
				IWDeployCLTMain.printAppendLine("***WARNING -  No schedules were deleted", fResultBuff);
			}
			// Finding nothing to delete returns 2 for both the exact and the wildcard form, so a
			// caller can tell it apart from errors, which return 1.
			return 2;
		}

		if (fDebug)
			System.out.println("\n\n---- Exiting " + test + ".\n");

		if (exitCode != 0)
			return exitCode;

		return exitCode;
	}

	/**
	 * Parse the arguments. NOTE: Zero origin.
	 * 
	 * @param args
	 * @param startIndex
	 * @return
	 */
	private int parseArgs(String[] args, int startIndex) {
		String test = "parseArgs";
		// Marker values are -2 for no name token yet, -1 for a name without '*', 0 for a leading
		// '*', -9 for a misplaced '*', and the '*' position for a valid pattern. The checks after
		// the loop rely on these values.
		int iSplatAt = -2;
		int debug1At = -1;
		int debug2At = -1;
		int retCode = 0;

		boolean bSawName = false;
		boolean bSawId   = false;
		boolean bDoHelp    = false;
		boolean bDoVersion = false;

		// This allows calling cltName to be a bit different
		boolean bIwodcmdFlag = false;

		if (fDebug)
			System.out.println("Entering " + test);

		int iX;

		// First, check only for the debug flag, since we need to know that ASAP.
		for ( iX = startIndex; iX < args.length; iX++)
		{
			if (fDebug)
				System.out.println("args[" + iX + "]: " + args[iX]);

			if (args[iX].equals(kDebugMode)) {
				fDebug = true;
				debug1At = iX;
			} else if (args[iX].equals("-debug")) {
				debug2At = iX;
			}
		}

		// Pick up args, start at startIndex (zero offset)!

		for ( iX = startIndex; iX < args.length; iX++)
		{
			if ((iX == debug1At) || (iX == debug2At)) // Skip debug flag
				continue;

			// -h is matched ignoring case, while -v must match exactly.
			if (args[iX].equalsIgnoreCase(kHelp)) {
				bDoHelp = true;		
				retCode = 254;
			}
			else if (args[iX].equals(kVersion)) {
				bDoVersion = true;
				retCode = 254;
			}
			else if  (args[iX].equals("-iwodcmd")) {
				bIwodcmdFlag =true;

			}

			else if (args[iX].equals(kJobID))
			{
				if (IWDeployCLTMain.nextArg(iX, args, true))
				{
					fSchedJobId = new String(args[++iX]);

					if (fDebug)
						System.out.println("JobId          : " + fSchedJobId.toString());
					bSawId = true;
				} else
				{
					IWDeployCLTMain.printAppendLine("***ERROR -  JobID option specified, but the number was not specified.", fResultBuff);
					retCode = 1;
				}
			}
			else if (bSawName)
			{
				if (!args[iX].startsWith("-"))
				{
					if (bSawId) // job Id already given, ignore this one
						continue;

					fSchedJobId = new String(args[iX]);

					if (fDebug)
						System.out.println("JobId          : " + fSchedJobId.toString());
					bSawId = true;
				} else {
					if (args[iX].equalsIgnoreCase("-u")) {
						// user name, user role
						if (IWDeployCLTMain.nextArg(iX, args, true)) {
							iX++;
							fUserName = args[iX];
							if (IWDeployCLTMain.nextArg(iX, args, true)) {
								iX++;
								fRoleName = args[iX];
							} else {
								IWDeployCLTMain.printAppendLine("***ERROR -  missing user role", fResultBuff);
								retCode = 1;
							}
						} else {
							IWDeployCLTMain.printAppendLine("***ERROR -  missing user name", fResultBuff);
							retCode = 1;
						}
					} else if (args[iX].equals(kOdInst)) {
						if (IWDeployCLTMain.nextArg(iX, args, true)) {
							fOdInstName = args[++iX];
						} else {
							IWDeployCLTMain.printAppendLine("***ERROR -  missing OpenDeploy instance name", fResultBuff);
							retCode = 1;
						}
					}
					else // Unrecognized argument, report it and show usage
					{
						IWDeployCLTMain.printAppendLine("***ERROR -  Unrecognized argument: '" + args[iX] + "'.\n", fResultBuff);
						bDoHelp = true;
						retCode = 1;
					}
				}
			}
			// It is a deployment name or wild card name. There is only
			// one expected, and it must be the first argument.
			// The job Id is optional, but if present, must follow the
			// deployment name. This means that if a wild card deletion
			// is requested (no deployment name, leading with *), the
			// job Id must follow the -j switch, since no name follows.

			else // Name present
			{
				iSplatAt = args[iX].indexOf(kWildCard);

				// Token contains a wild card char, or is whole name
				// Adjust accordingly

				if (iSplatAt == -1) // No wild card char
				{
					// The stripped name is what the main loop compares against schedule names.
					fDeployName = TCltUtil.stripXmlSuffix(args[iX]);
					fWildCardName = null;
				}
				else if (iSplatAt != 0) // Non zero index (not whole name)
				{
					fDeployName = null;
					// A '*' elsewhere is valid only as the last character or as part of a trailing
					// "*:q". For example, "abc*" and "abc*:q" both give the prefix "abc", while
					// "ab*c" sets the -9 marker.
					if ((args[iX].length() != (iSplatAt + 1)) &&
							(!args[iX].endsWith(kWCCOLONQ))) // Not at end, not valid (and '*:q' aint falling here)
					{
						iSplatAt = -9;
					}
					else //  Is valid wild card char
					{
						// The wild card name is the part of the token
						// before the wild card character.
						fWildCardName = new String(args[iX].substring(0, iSplatAt /* Stop before the wild char */));

						if (fDebug)
							System.out.println("substring from 0 to iSplatAt: " + "0 - " + iSplatAt);
					}
				}
				else // Wild card char at zero index, as whole name
				{
					if (fDebug)
						System.out.println("Bypassing wildcard because isplatAt = " + iSplatAt);
					// Name
					fDeployName = TCltUtil.stripXmlSuffix(args[iX]);
					fWildCardName = null;
				}
				bSawName = true;

				if (fDebug) {
					System.out.println("Deployment name: " + fDeployName);
					System.out.println("Wild card name : " + fWildCardName);
				}
			}
		} // End of the for loop that got the args

		if (fDebug){ // We have the args, show em
			StringBuffer buf = new StringBuffer();

			buf.append("Deployment Name: ");
			if (fDeployName != null) {buf.append(fDeployName + " ");
			} else {
				buf.append("null ");
			}

			buf.append("WildCard Name: ");
			if (fWildCardName != null) {buf.append(fWildCardName + " ");
			} else {
				buf.append("null ");
			}

			buf.append("JobID: ");
			if (fWildCardName != null) {buf.append(fSchedJobId);
			} else {
				buf.append("null");
			}
			System.out.println(buf.toString());
		}

		// These checks run only if no earlier parse error was found. The wildcard position errors
		// are reported ahead of the missing name and missing job ID errors.
		if (retCode == 0){ 
			// Verify that the wild card char is not the start of a name pattern, or alone
			if (iSplatAt == 0) // Wild card char at zero index, as whole name
			{
				IWDeployCLTMain.printAppendLine("***ERROR -  The wild card character, '" + kWildCard + "', cannot be the first or only character in the deployment name pattern.", fResultBuff);
				retCode = 1;
			} else if (iSplatAt == -9) // Not wild card char at end, or not at end of valid wild card string
			{
				IWDeployCLTMain.printAppendLine("***ERROR -  The wild card character, '" + kWildCard + "', must be the last character in the deployment name pattern.", fResultBuff);
				retCode = 1;
			} else if (! bSawName) // No deployment name or pattern given
			{
				IWDeployCLTMain.printAppendLine("***ERROR -  No deployment name specified.", fResultBuff);
				retCode = 1;
			} else if ( (fDeployName != null) && !bSawId)
			{
				IWDeployCLTMain.printAppendLine("***ERROR -  Deployment name specified, but no job Id given.", fResultBuff);
				retCode = 1;
			}
		}

		// Usage is also shown after an unrecognized argument, and help takes precedence over
		// version.
		if (bDoHelp) {
			IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag), fResultBuff);
		}
		else if (bDoVersion)
			IWDeployCLTMain.printVersion(fResultBuff);

		return retCode;

	} // End parseArgs

	/**
	 * Get the usage string.
	 * 
	 * @param iwodcmdFlag  - Calling clt name.
	 * @return
	 */
	private static String getUsageStr(boolean iwodcmdFlag) {
		// The command name shown depends on whether "-iwodcmd" was given.
		String cltName = kMyName;
		if (iwodcmdFlag)
			cltName = kIwodcmdName;
		String usageStr = 
			" Usage: " + cltName + " " + kHelp + " | " + kVersion +
			"\n" +
			" Usage: " + cltName + " depName " + kJobID + " jobID ["  + kOdInst + " instName]" +
			"\n" +
			" Usage: " + cltName + " " + "\"depNamePattern" + kWildCard + "\"" +
			" [" + kJobID + " jobID] [" + kOdInst + " instName]" +
			"\n" +

			"\n" +
			"      where" +
			"\n       " + kHelp + 
			"                  - displays usage information" +
			"\n       " + kVersion +
			"                  - displays version information" +
			"\n" +
			"\n       depName             - delete specific schedule for deployment" +
			"\n                             depName (requires job identifying number," + 
			"\n                             " + kJobID + " option)" +
			"\n       \"" + "depNamePattern" + kWildCard + "\"" + "   - delete schedules based on a wild card name" +
			"\n                             selection, with an optional job identifying" +
			"\n                             number (" + kJobID + " option). The wild card pattern must" + 
			"\n                             be quoted (\"sample" + kWildCard +"\"). If the optional job" +
			"\n                             identifying number (" + kJobID + " option) is not present," +
			"\n                             all scheduled deployments  beginning with" +
			"\n                             \"depNamePattern" + kWildCard + "\" will be deleted. If the" +
			"\n                             job identifying number is present, only a" +
			"\n                             scheduled deployment beginning with" +
			"\n                             depNamePattern and having a job identifying" +
			"\n                             number equal to the specified value will be" +
			"\n                             deleted." +
			"\n      " + kJobID + " arg" +
			"               - arg is the deployment jobID" +
			"\n" +
			"\n      jobID                - job identifying number" +
			"\n" +
			"\n      " + kOdInst + " instName     - use OpenDeploy instance instName\n";

		return usageStr;
	}
}
