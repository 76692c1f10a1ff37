/*
 * Activates or deactivates a user's deployment schedules according to command-line arguments, and
 * appends its messages to a buffer the caller supplies. test is the entry point: it resets the
 * per-run fields, calls parseArgs to fill in the exact name or wildcard prefix, the job ID, the
 * user and the action, then resolves a user, fetches that user's schedule list through IWSchedule
 * and applies the action to each matching entry. The parsed fields are instance state shared
 * between parseArgs and the matching loop, so initializeFields must run first, then parseArgs,
 * then the loop. Debug tracing goes to standard output under a static flag, while results and
 * errors go to the buffer through IWDeployCLTMain.printAppendLine.
 */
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
 * IWSchedActivate - deployment schedule activation CLT.
 */
public class IWSchedActivate
 {
 
    /**
     * Printed as the command name in the usage text, and used as the label in test's debug lines
     * and in its final error message.
     */
    private static final String kMyName = "iwodschedactivate";
    /**
     * Takes the place of kMyName in the usage text when the -iwodcmd flag was parsed.
     */
    private static final String kIwodcmdName = "iwodcmd schedactivate";
    private static final String kHelp = "-h";
    private static final String kVersion = "-v";
    private static final String kOdInst = "-odinst";
    private static final String kActivate = "-a";
    private static final String kDeactivate = "-d";
    private static final String kWildCard = "*";
    /**
     * A pattern ending in "*:q" is accepted as a wildcard even though the '*' is not its last
     * character, and only the text before the '*' is kept as the prefix.
     */
    private static final String kWCCOLONQ = "*:q";
    private static final String kJobID = "-j";
    /**
     * fActivate holds one of kAct, kDeact or kUninitialized; kUninitialized means neither -a nor
     * -d was seen, and parseArgs reports that as an error.
     */
    private static final int kAct = 101;
    private static final int kDeact = 102;
    private static final int kUninitialized = -1;
    /**
     * Turns on tracing when found anywhere in args, including the three leading entries that
     * parseArgs does not parse; plain "-debug" is only skipped by parseArgs and sets no flag.
     */
    private static final String kDebugMode = "-debugact";


    /**
     * After a successful parse at most one of fDeployName and fWildCardName is non-null: either
     * the exact name with its xml suffix stripped, or the prefix before the '*'.
     */
    protected String fDeployName = null;
    protected String fWildCardName = null;
    /**
     * Comes from -j or from a bare word right after the deployment name; it is required with an
     * exact name and acts as an extra filter with a wildcard prefix.
     */
    protected String fSchedJobId = null;
    /**
     * An explicit user is looked up only when both fUserName and fRoleName were given with -u;
     * otherwise the system default user is used.
     */
    protected String fUserName = null;
    protected String fRoleName = null;
    protected int fActivate;
    protected String fResultStr = null;
    /**
     * Defaults to "initial" and is set by -odinst; initializeFields does not reset it, so a value
     * parsed on an earlier call stays on the same instance.
     */
    protected String fOdInstName = "initial";
	/**
	 * Assigned at the start of test before parseArgs runs, because parseArgs writes its errors and
	 * usage text into this buffer.
	 */
	protected StringBuffer fResultBuff = null;
	/**
	 * Static, and no code sets it back to false, so once any call enables tracing it stays on for
	 * every later call and instance.
	 */
	private static boolean fDebug = false;

	/*
	** constructors
	*/
    public IWSchedActivate()
    {
        // Only the constructor and the field initializer set fResultStr, and both set it to null.
        fResultStr = null;
    }


    /**
     * Returns fResultStr unchanged.
     */
    String getResultStr()
    {
        return fResultStr;
    }

    /**
     * This is the main entry point method of the class.
     * @param deployService - the deployment service
     * @param args - the command line arguments
     * @param resultBuff - buffer receiving the output messages
     * @return error code. Currently available error codes are:
     *  0 - normal success completion
     *  1 - exit with failure
     *  2 - warning which usually indicates that the success criteria wasn't met even though the run
     *      was processed without error.  Such as when there is no schedule to activate/deactivate.
     */
	public int test(IWDeployService deployService,
	String[] args, StringBuffer resultBuff)
		throws RemoteException, IWAgentException,
		IWRequestDeniedException,IWScheduleActionException
	{
		// Used as the label in debug output and as the prefix of the error message built in the
		// catch block.
		final String test = kMyName;
		int iChanged; // the number of schedules changed
		int exitCode = 0;

        // Always set debug field to true if debug mode turned on at
        // top level cli.
		iChanged = 0;
        // This must come before parseArgs, because parseArgs reports errors through fResultBuff.
        fResultBuff = resultBuff;
        // Debug mode set for the top-level tool turns tracing on here; otherwise the whole args
        // array, including the leading entries, is scanned for -debugact.
        if (IWDeployCLTMain.getDebugMode()){
            fDebug = true;
        } else {
            for (int iX=0;iX<args.length;iX++){
                if (args[iX].equals(kDebugMode)){
                    fDebug = true;
                }
            }
        }
		if (fDebug)
		{
			System.out.println("\n\n---- Entering "+test+".\n");
		}

        // Clears the name, job, user and action fields so that a second call on the same instance
        // does not reuse values from an earlier parse.
        initializeFields();
        // Entries 0 to 2 of args are not treated as options; parsing starts at index 3.
        exitCode = parseArgs(args, 3);
        // 254: help or version information was requested
        if(exitCode == 254){
            // A help or version request is reported to the caller as success, and no schedule is
            // touched.
            return 0;
        }
        if (exitCode != 0) {
            return exitCode;
        }
        // Requires at least one argument after the three leading entries, and prints the plain
        // usage text otherwise.
        if (args.length < 4) {
            IWDeployCLTMain.printAppendLine(getUsageStr(false), fResultBuff);
			return 1; 
		}
	    try 
	    {
	        IWUser user = null;

	        // use the specified role and name or get a system default
	        //
	        if (null != fUserName && null != fRoleName)
	        {
                // The third argument passed to getUser is true, and the role is used together with
                // the name.
                user = IWDeployCLTMain.getUser(fUserName, fRoleName, true);
	        }
	        else
	        {
                user = IWDeployCLTMain.getUser();
	        }
			if (fDebug){
		  		System.out.println("Create home make user: "+user.toString());
	    	} 
            // The action is refused on a receiver-only server, before any schedule is read.
            if (IWDeployCLTMain.isReceiverOnly(deployService,user)) {
                IWDeployCLTMain.printAppendLine(
                    "***ERROR -  Cannot perform requested action on receiver only server.",
                    fResultBuff);
                return 1;
            }
    		// Each activate and deactivate call below goes through this IWSchedule instance, which
    		// is bound to the resolved user.
    		IWSchedule sched = new IWSchedule(deployService,user);
			if (fDebug){
           		System.out.println("\n\n>>>>>-- Issue getUserScheduleList()");
            }
    		Vector jobList = sched.getUserScheduleList();
            boolean bUpdate;
            String name;
            String jobID;
            // A null list is treated as a failure with exit code 1, while an empty list simply
            // leaves iChanged at 0 and produces exit code 2 at the end.
            if (null == jobList){
				IWDeployCLTMain.printAppendLine(
                    "***ERROR -  OD agent returned NULL job list, exiting.",
					fResultBuff);
                return 1;
            }
			if (fDebug){
           		System.out.println("Vector of schedule list entries returned "
                                   + "from OD agent. Size: "+ jobList.size()
                                   + ", entries: "+jobList.toString());
            }
            // The size is read once, so the loop runs j times; the in-loop size check sets exit
            // code 1 if the list has fewer entries than that.
            int j = jobList.size();
            for (int i=0;i<j;i++){
                bUpdate = false;
                Integer I = new Integer(i);
                if ( jobList.size() <= i){
                    IWDeployCLTMain.printAppendLine("***ERROR -  Job list "
                        + "doesn't have entry " + I.toString()
                        + " to do schedule function with.", fResultBuff);
                    exitCode = 1;
                } else {
                    if (fDebug){
                        System.out.println("Use schedule list entry "
                                   + I.toString());
                    }
                    IWScheduleListEntry item =
                        (IWScheduleListEntry)jobList.get(i);
                    jobID = item.getJobID();
                    name = item.getDeployName();
					if (fDebug){
                        System.out.println("Entry "+ I.toString()+":"+
                            " Name: " + name +
                            " JobID: " + jobID);
                    }
                    // An exact name requires both the name and the job ID to be equal; parseArgs
                    // rejects an exact name that has no job ID. When neither fDeployName nor
                    // fWildCardName is set, no entry matches.
                    if (null != fDeployName) {
                        // specific entry
                        if (name.equals(fDeployName) &&
                            jobID.equals(fSchedJobId))
                            {
                                bUpdate = true;
								if (fDebug){
                                    System.out.println(
                                        "bUpdate is true because "
                                        + "name and jobID match.");
                                    }
                            }
                    } else if (null != fWildCardName) {
                        // wild card name
                        if (name.startsWith(fWildCardName))
                        {
                            bUpdate = true;
							if (fDebug){
                                System.out.println(
                                    "bUpdate is true because "
                                    + "wild card name matches.");
                            }
                            // With a wildcard prefix and a job ID, both must match. For example,
                            // "web*" with -j 7 updates entry "website" with job 7 but skips
                            // "website" with job 8; without -j, every name starting with "web" is
                            // updated.
                            if (null != fSchedJobId){
                                if (jobID.equals(fSchedJobId)) {
                                    bUpdate = true;
									if (fDebug){
                                        System.out.println(
                                            "bUpdate is still true because "
                                            + "jobID matches.");
                                    }
                                }  else  {
                                    bUpdate = false;
									if (fDebug){
                                        System.out.println(
                                            "bUpdate is  false because "
                                            + "jobID does not match.");
                                    }
                                }
                            }
                        }
                    }
                    if (bUpdate) {
						if (fDebug){
                            System.out.println(
                                "\n\n>>>>>-- Issue updateSchedule() for entry "
                                + I.toString());
                        }
                        // The string returned by activateSchedule or deactivateSchedule is what
                        // the "Updated" line prints after the name.
                        if (fActivate == kAct){
                            jobID = sched.activateSchedule(item);
                        }  else   {
                            jobID = sched.deactivateSchedule(item);
                        }
						IWDeployCLTMain.printAppendLine("Updated '"
                            + name + "' " + jobID,
							fResultBuff);
                        // Counts only the updates that completed; it drives the final "Schedules
                        // changed" line and the exit code of 2.
                        iChanged++;
                    }  else if (fDebug)  {
                        System.out.println("Bypassing update.");
                    }
                }
            } // end for loop
        } // end try
        catch (Exception e){
			if (fDebug){
        		System.out.println(test+" caught an exception.");
            e.printStackTrace();
			}
			// Any exception, including one thrown partway through the loop, prints the number of
			// schedules changed before it and returns 1; updates already applied stay in place.
			IWDeployCLTMain.printAppendLine(
                "Schedules changed: "+iChanged,
				fResultBuff);
			// A null exception message is replaced with an empty string so the error line never
			// reads "null".
			String exMsg = (null == e.getMessage() ?
				"" : e.getMessage());
			IWDeployCLTMain.printAppendLine(
                "***ERROR -  "+test+
					" exiting with error. "+exMsg,
				fResultBuff);
			return 1;
        }
		IWDeployCLTMain.printAppendLine(
            "Schedules changed: "+iChanged,
			fResultBuff);
        // When nothing changed the result becomes 2 even if the loop had set 1, so a missing list
        // entry with no updates is reported as a warning.
        if (iChanged == 0){
            exitCode = 2;
        }
		if (fDebug){
        	System.out.println("\n\n---- Exiting "+test+".\n");
		}
        if (exitCode != 0) {
            return exitCode;
    	}
	return exitCode;
    }

    /**
     * Processes the command line arguments and sets the appropriate data
     * members of the class.  The following arguments are valid:
     *
     *   -h | -v
     *   -a|-d depName -j jobID [-odinst instName]
     *   -a|-d "depNamePattern*" [-j jobID] [-odinst instName]
     *   [-u userName roleName] [-iwodcmd] [-debug] [-debugact]
     *
     * @param args command line arguments to be processed
     * @param startIndex index of the first argument to be processed
     * @return an integer containing the error code, if any:
     *         0 on success, 1 on error, 254 when help or version
     *         information was requested
     */
    private int parseArgs( String[] args, int startIndex ){

        final String test = "parseArgs";
        // iSplatAt holds the name state: -2 means no name was parsed, -1 means an exact name, 0
        // means a leading '*', -9 means a misplaced '*', and a positive value is the position of
        // the '*' in an accepted pattern.
        int iSplatAt = -2;
        int debug1At = -1;
        int debug2At = -1;
        int retCode = 0;

		boolean bSawName = false;
        boolean bSawId = false;
        boolean bDoHelp = false;
        boolean bDoVersion = false;
        boolean bIwodcmdFlag = false;
		if (fDebug){
	        System.out.println("Entering "+test);
        }
        // first look for debug flag.
        for (int iX=startIndex;iX<args.length;iX++) {
			if (fDebug){
	            System.out.println("args["+iX+"]: "+args[iX]);
			}
            if (args[iX].equals(kDebugMode)){
                fDebug = true;
                debug1At = iX;
            } else if (args[iX].equals("-debug")) {
                debug2At = iX;
            }
        }
        for (int iX=startIndex;iX<args.length;iX++) {
            // Skipping the recorded indexes keeps the debug flags from reaching the
            // unrecognized-argument branch.
            if (iX == debug1At || iX == debug2At){
                // can't have debug argument messing up arg switch
            } else if(args[iX].equalsIgnoreCase(kHelp)) {
                // -h is matched without regard to case and -v exactly; the last write to retCode
                // wins, so "-x -h" ends with 254 and test returns 0, while "-h -x" ends with 1.
                bDoHelp = true;
                retCode = 254;
            } else if(args[iX].equals(kVersion)) {
                bDoVersion = true;
                retCode = 254;
            } else if (args[iX].equals("-iwodcmd")) {
                bIwodcmdFlag = true;
            } else if (args[iX].equals(kJobID)) {
                // skip over -j 
                if (IWDeployCLTMain.nextArg(iX, args, true)){
    				// The token after -j is consumed as the job ID, so a job ID that starts with
    				// "-" is still accepted here.
    				fSchedJobId = new String(args[++iX]);
                } else {
                    IWDeployCLTMain.printAppendLine(
                        "***ERROR -  missing jobID.", fResultBuff);
                    retCode = 1;
                }
                if (fDebug){
    				System.out.println("JobId          : "+fSchedJobId.toString());
    	    	}
                // Marked as seen even when the value was missing, which stops a later bare word
                // from being taken as the job ID.
                bSawId = true;
            } else if (args[iX].equalsIgnoreCase(kActivate) ||
                       args[iX].equalsIgnoreCase(kDeactivate)) {
                // When -a and -d both appear, the action from the later flag is kept.
                if(args[iX].equalsIgnoreCase(kActivate)){
                    fActivate = kAct;
					if (fDebug){
                        System.out.println("Saw activate schedule.");
                    }
                } else {
                    fActivate = kDeact;
					if (fDebug){
                        System.out.println("Saw deactivate schedule.");
                    }
                }
                if (IWDeployCLTMain.nextArg(iX, args, false)) {
                    // The name token is always consumed; if a name was already seen, this one is
                    // skipped and the first name stays in effect.
                    iX++;
                    if (!bSawName){
                        // first or only deployment name found.
                        iSplatAt = args[iX].indexOf(kWildCard);
                        // "site" has no '*', so it becomes an exact name after stripXmlSuffix;
                        // "web*" has '*' at index 3 with length 4, so the prefix is "web"; "*web"
                        // gives 0 and sets neither name field.
                        if(-1 == iSplatAt) {
                            fDeployName = TCltUtil.stripXmlSuffix(args[iX]);
                            fWildCardName = null;
                        }  else if (0 != iSplatAt) {
                            fDeployName = null;
                            // The pattern is accepted only when the '*' is the last character or
                            // the pattern ends in "*:q"; "we*b" fails both tests and is marked -9
                            // for the error check below.
                            if((args[iX].length() == iSplatAt+1) ||
                               args[iX].endsWith(kWCCOLONQ)){
                                fWildCardName = new String(
                                    args[iX].substring(0,iSplatAt));
                            }else{
                                iSplatAt = -9;
                            }
                        }
                        
                        bSawName = true;
						if (fDebug){
                            if (null != fDeployName) {
        						System.out.println("Deployment name: "+fDeployName);
                            } else {
        						System.out.println("Wild card name : "+fWildCardName);
                            }
            	    	}
                        // Check for possible job id.  If next chunk
                        // isn't null and doesn't start with a "-"
                        if (IWDeployCLTMain.nextArg(iX, args, true)){
                            // A following word that does not start with "-" is taken as the job
                            // ID, but only if -j has not already supplied one; "-a site 42" sets
                            // job ID "42".
                            if (!(args[iX+1].startsWith("-")) && !bSawId &&
                                // and hasn't already been seen
                                !(args[iX+1].equals(kJobID))){
                                // then it is a jobId. So save it.
				                fSchedJobId = new String(args[++iX]);
				                if (fDebug){
    				                System.out.println("JobId          : "+
                                                       fSchedJobId.toString());
            	    	        }
                                bSawId = true;
                            } // end if args nextNextArg not -
                        } // end if (nextArg().
                    } // end if !bSawName.
                } else {
                    IWDeployCLTMain.printAppendLine(
                        "***ERROR -  missing deployment name.", fResultBuff);
                }
            }  else if (args[iX].equalsIgnoreCase("-u")) {
                if (IWDeployCLTMain.nextArg(iX, args, true)) {
                    // -u takes two values, a user and then a role; each missing value is reported
                    // on its own and makes retCode 1.
                    fUserName = args[++iX];
                    if (IWDeployCLTMain.nextArg(iX, args, true)) {
                        fRoleName = args[++iX];
                    } else {
                        IWDeployCLTMain.printAppendLine("***ERROR -  "
                            + "missing user role", fResultBuff);
                        retCode = 1;
                    }
                }  else  {
                    IWDeployCLTMain.printAppendLine("***ERROR -  "
                        + "missing user name", fResultBuff);
                    retCode = 1;
                }
            } else if (args[iX].equals(kOdInst)) {
                if ( IWDeployCLTMain.nextArg(iX, args, true)) {
                    // Stored only in fOdInstName; test does not read it.
                    fOdInstName = args[++iX]; 
                } else {
                    IWDeployCLTMain.printAppendLine(
                        "***ERROR -  missing OpenDeploy instance name",
                        fResultBuff);
                    retCode = 1;
                }
            } else {
                IWDeployCLTMain.printAppendLine(
                    "***ERROR -  Unrecognized argument: '" + args[iX] + "'.\n",
                        fResultBuff);
                // An unknown argument also causes the usage text to be printed after the argument
                // loop, and leaves retCode at 1.
                bDoHelp = true;
                retCode = 1;
            }
     	 } // end for


        // When help or version was requested, the checks for name, job ID and action below are
        // skipped, and help takes precedence over version.
        if (bDoHelp || bDoVersion){
            if (bDoHelp){
                IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag),
                    fResultBuff);
            } else if (bDoVersion){
                IWDeployCLTMain.printVersion(fResultBuff);
            }
        } else {
            // enforce other rules here
            if (iSplatAt == 0){
                IWDeployCLTMain.printAppendLine("***ERROR -  The wild card"
                    + " character, '" + kWildCard + "', cannot be the first"
                    + " or only character in the deployment name pattern.",
                        fResultBuff);
                retCode = 1;
            } else if (iSplatAt == -9){
                IWDeployCLTMain.printAppendLine("***ERROR -  The wild card"
                    + " character, '" + kWildCard + "', must be the last"
                    + " character in the deployment name pattern.",
                        fResultBuff);
                retCode = 1;
            } else  if (null != fDeployName && !bSawId){
                IWDeployCLTMain.printAppendLine("***ERROR -  Must provide"
                    + " jobID with specific deployment name.",
                    fResultBuff);
                retCode = 1;
            }
            // This check runs even when a name error was already found, so both errors can be
            // printed.
            if (fActivate == kUninitialized){
                IWDeployCLTMain.printAppendLine("***ERROR -  Neither activate"
                    + " nor deactivate was specified.", fResultBuff);
                retCode = 1;
            }
        }
        // In debug mode the parsed name, prefix and job ID are written to the result buffer, not
        // to standard output.
        if (fDebug){
            StringBuffer buf = new StringBuffer();
            buf.append("Deployment Name: ");
            if (null != fDeployName){
                buf.append(fDeployName + " ");
            } else {
                buf.append("null ");
            }
            buf.append("WildCard Name: ");
            if (null != fWildCardName){
                buf.append(fWildCardName + " ");
            } else {
                buf.append("null ");
            }
            buf.append("JobID: ");
            if (null != fSchedJobId){
                buf.append(fSchedJobId);
            } else {
                buf.append("null");
            }
			IWDeployCLTMain.printAppendLine(buf.toString(),
                fResultBuff);
        }
        return retCode;

    } // end parseArgs():

    /**
     * Initializes data members of the class.
     */
    private void initializeFields()
    {
        // Resets the per-run fields to null and fActivate to kUninitialized; fOdInstName,
        // fResultBuff and the static debug flag are not reset here.
        fDeployName = null;
        fWildCardName = null;
        fSchedJobId = null;
        fUserName = null;
        fRoleName = null;
        fActivate = kUninitialized;

    } // end initializeFields():

    /**
     * Returns a String containing a usage message for this class.
     */
    private static String getUsageStr(boolean iwodcmdFlag )
    {

        // The command name shown in every usage line is chosen here, so the help text matches how
        // the tool was invoked.
        String cltName = kMyName;
        if (iwodcmdFlag) cltName = kIwodcmdName;

        // The text is built by one chained StringBuffer and lists the help/version form, the
        // exact-name and pattern forms for both -a and -d, and then describes each option.
        String usageStr =
            new StringBuffer()
				.append(" Usage: ").append(cltName)
                .append(" ").append(kHelp).append(" | ").append(kVersion)
                .append("\n").append(" Usage: ").append(cltName)
                .append(" ").append(kActivate).append(" ")
                .append("depName").append(" ")
                .append("-j").append(" ")
                .append("jobID").append(" [").append(kOdInst).append(" ")
                .append("instName").append("]\n")
                .append(" Usage: ").append(cltName).append(" ")
                .append(kActivate).append(" ")
                .append("\"").append("depNamePattern").append(kWildCard)
                .append("\"").append(" [")
                .append(kJobID).append(" ")
                .append("jobID").append("] [")
                .append(kOdInst).append(" ")
                .append("instName").append("]\n")
                .append(" Usage: ").append(cltName).append(" ")
                .append(kDeactivate).append(" ")
                .append("depName").append(" ")
                .append("-j").append(" ")
                .append("jobID").append(" [")
                .append(kOdInst).append(" ")
                .append("instName").append("]\n")
                .append(" Usage: ").append(cltName).append(" ")
                .append(kDeactivate).append(" ")
                .append("\"").append("depNamePattern").append(kWildCard)
                .append("\"").append(" [")
                .append(kJobID).append(" ").append("jobID").append("] [")
                .append(kOdInst).append(" ").append("instName")
				.append("]\n\n")
				.append("      where:\n")
				.append("       ").append(kHelp)
				.append("                    - displays usage information\n")
				.append("       ").append(kVersion)
				.append("                    - displays version information\n\n")
				.append("       ").append(kActivate).append(" ")
                .append("depName").append("            - activate a specific"
                        +" scheduled deployment,\n")
				.append("                               ")
                .append("depName (requires the ")
                .append(kJobID)
                .append(" option)\n")
				.append("       ").append(kActivate).append(" ")
                .append("\"depNamePattern").append(kWildCard)
				.append("\"").append("  - activate a scheduled deployment"
                        + " with an\n")
				.append("                               optional jobID (")
                        .append(kJobID)
                        .append(" option)")
                        .append(" using a wild card\n")
				.append("                               pattern format. The"
                        + " wild card pattern must be\n")
				.append("                               quoted (")
                        .append("\"sample").append(kWildCard)
				.append("\"). If no ").append(kJobID)
                        .append(" option is present,\n")
				.append("                               all scheduled"
                        + " deployments beginning with\n")
				.append("                               depNamePattern will"
                        + " be changed. If a ").append(kJobID)
                        .append(" option\n")
				.append("                               is present, only a"
                        + " scheduled deployment\n")
				.append("                               beginning with"
                        + " depNamePattern and having a\n")
				.append("                               jobID equal to the"
                        + " job identifying number\n")
				.append("                               will be changed.\n\n")
				.append("       ").append(kDeactivate).append(" ")
                .append("depName")
                .append("            - deactivate a specific scheduled"
                        +" deployment,\n")
				.append("                               using the depName and"
                        + " jobID (").append(kJobID).append(" option).\n")
				.append("       ").append(kDeactivate).append(" ")
                .append("\"depNamePattern").append(kWildCard).append("\"")
				.append("  - deactivate a scheduled deployment with an\n")
				.append("                               optional job "
                        + "identifying number (").append(kJobID)
                        .append(" option),\n")
				.append("                               using a wild card"
                        + " format. The selection rules\n")
				.append("                               are the same as "
                        + "those stated in the schedule\n")
				.append("                               activation description"
                        + " above.\n\n")
				.append("       ").append(kJobID).append(" arg")
                .append("                - arg is the deployment jobID\n\n")
				.append("       ").append("depName")
                .append("               - name of the scheduled deployment\n")
				.append("       \"").append("depNamePattern").append(kWildCard)
                .append("\"")
				.append("     - quoted wild card name of scheduled"
                        + " deployment\n")
				.append("       ").append("jobID")
                .append("                 - job identifying number\n\n")
				.append("       ").append(kOdInst).append(" instName")
                .append("      - use OpenDeploy instance instName")
				.toString();
        return usageStr;
    }
}
