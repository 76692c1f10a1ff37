/*
 * Runs a command-line query for deployment schedules and writes readable results into a buffer the
 * caller supplies. test() first stores that buffer, because parseArgs prints into it. parseArgs
 * then reads the options after the first three arguments into instance fields. test() resolves a
 * user, refuses a receiver-only server, builds an IWSchedule and runs the per-user list,
 * single-job, per-deployment or all-schedules query that fFunc selects. User-facing text goes
 * through IWDeployCLTMain.printAppendLine, and debug traces go to standard output. Exit codes are
 * 0 for success or help/version, 1 for errors and 2 for the empty-result warnings.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWSchedule;
import com.melvaza.deployapi.deploy.IWScheduleActionException;
import com.melvaza.deployapi.deploy.IWScheduleDetail;
import com.melvaza.deployapi.deploy.IWScheduleListEntry;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.Vector;

/******************************************************************************/

public class IWSchedGet {

    /*-------------------------------------------------------------------------*/
    /*       Generic option strings and tool names                             */
    /*-------------------------------------------------------------------------*/

    public static final String kHelp = "-h";
    /**
     * parseArgs matches -h and -v with equals, so they are case-sensitive, while the operation
     * options use equalsIgnoreCase.
     */
    public static final String kVersion = "-v";
    public static final String kOdInst = "-odinst";
    /**
     * kMyName is the tool name in usage text and debug traces; kIwodcmdName replaces it in usage
     * text when -iwodcmd is among the arguments.
     */
    private static final String kMyName = "iwodschedget";
    private static final String kIwodcmdName = "iwodcmd schedget";

    /*-------------------------------------------------------------------------*/
    /*       Operational strings                                               */
    /*-------------------------------------------------------------------------*/

    public static final String kList = "-l";
    /**
     * Each operation option stores its own constant in fFunc, and test() dispatches on that value;
     * -u has no constant and is matched by its literal in both places.
     */
    public static final String kDeploy = "-d";
    public static final String kAll = "-a";
    public static final String kJobID = "-j";
    /**
     * For -l only the first asterisk counts; the text before it becomes a prefix, so web*x gives
     * the prefix web.
     */
    public static final String kWildCard = "*";
    public static final String kOne = "-o";

    /**
     * Sentinel left in fFunc when parsing sees no operation option; no query branch in test()
     * accepts it.
     */
    public static final String kUninitialized = "UU";

/******************************************************************************/

    protected String fDeployName = null;
    /**
     * Prefix taken from a -l name such as app*; -l and -d keep it null whenever fDeployName is
     * set.
     */
    protected String fWildCardName = null;
    /**
     * When null, test() uses the default user; otherwise this name and fRoleName select the user.
     */
    protected String fUserName = null;
    protected String fRoleName = null;
    /**
     * Compared exactly with IWScheduleListEntry.getJobID() in the -o query.
     */
    protected String fJobID = null;
    /**
     * Holds the last operation option parsed, so a later option in the same argument list
     * overrides an earlier one.
     */
    protected String fFunc = kUninitialized;

    /**
     * -debugget turns tracing on from the argument list itself; parseArgs passes over -debug, and
     * test() separately checks IWDeployCLTMain.getDebugMode().
     */
    public static final String kDebugMode = "-debugget";

    /**
     * Static, so once any instance turns it on it stays on for every later IWSchedGet in the same
     * JVM; nothing in this class sets it back to false.
     */
    private static boolean fDebug = false;
    /**
     * Within this class only the constructor assigns it, to null.
     */
    protected String fResultStr = null;

    /**
     * Replaced by the value after -odinst; otherwise keeps the value initial.
     */
    protected String fOdInstName = "initial";

    /**
     * Caller's buffer that receives every user-facing message; it must be stored before parseArgs
     * runs, because parseArgs writes into it.
     */
    protected StringBuffer fResultBuff = null;

/******************************************************************************/

    public IWSchedGet() {
        // Only clears the result string; the parse fields keep their declared defaults until
        // parseArgs fills them.
        fResultStr = null;
    }

/******************************************************************************/

    String getResultStr() {
        return fResultStr;
    }

/******************************************************************************/

    public int test(IWDeployService deployService, String[] args,
                    StringBuffer resultBuff)
            throws RemoteException, IWAgentException,
            IWRequestDeniedException, IWScheduleActionException {
        // Runs one query end to end and returns its exit code. Parsing comes first, then the user
        // lookup, the receiver-only check and the branch chosen by fFunc. Any exception thrown
        // inside the query block is caught and reported as one generic error line with code 1.
        String test = kMyName;
        int exitCode = 0;

        // Has to come before parseArgs, which prints its messages and usage text into fResultBuff.
        fResultBuff = resultBuff;

        /*-------------------------------------------------------------------------*/
        /*       See if debug mode was set.                                        */
        /*-------------------------------------------------------------------------*/

        if (IWDeployCLTMain.getDebugMode()) {
            // Can only switch tracing on; a false debug mode leaves an earlier true value in the
            // static flag.
            fDebug = true;
        }

        if (fDebug) {
            System.out.println("\n\n---- Entering " + test + ".\n");
        }

        /***************************************************************************/
        /*       Parse off the command name and target argument lets.              */
        /*-------------------------------------------------------------------------*/

        exitCode = parseArgs(args, 3);
        // parseArgs returns 254 after help or version text has been printed; that counts as
        // success and no query runs, so -a -h prints usage and returns 0.
        if (exitCode == 254 ||
                exitCode == 254) {
            /*-------------------------------------------------------------------*/
            /*       Help or version done.                                       */
            /*-------------------------------------------------------------------*/
            return 0;
        } else if (exitCode != 0) {
            // A code of 1 means parseArgs has already put the error and any usage text into the
            // buffer.
            return exitCode;
        }

        /*-------------------------------------------------------------------------*/
        /*       Arguments parsed without error, do the command.                   */
        /*-------------------------------------------------------------------------*/

        if (args.length < 4) {
            // At least one argument must follow the three that parseArgs skips.
            IWDeployCLTMain.printAppendLine(getUsageStr(false), fResultBuff);
            return 1;
        }

        try {

            IWUser user = null;
            if (fUserName == null) {
                // No -l or -u user was given, so the default user is used.
                user = IWDeployCLTMain.getUser();
            } else {
                // -l and -u each stop with an error unless the role is also set, so fRoleName is
                // non-null whenever this branch runs.
                user = IWDeployCLTMain.
                        getUser(fUserName, fRoleName, true);
            }

            // Nothing is printed here; a null user just ends the command with code 1.
            if (user == null) {
                return 1;
            }

            if (fDebug) {
                System.out.println("Create home make user: " + user.toString());
            }

            /*-------------------------------------------------------------------*/
            /*       Check if the OD server we are connected to is a receiver    */
            /*       only one and if it is, error.                               */
            /*-------------------------------------------------------------------*/

            if (IWDeployCLTMain.isReceiverOnly(deployService, user)) {
                // The check runs before any IWSchedule is built, so no schedule call reaches a
                // receiver-only server.
                IWDeployCLTMain.printAppendLine("***ERROR -  " +
                        "Cannot perform requested action on receiver only server.",
                        fResultBuff);
                return 1;
            }

            /*-------------------------------------------------------------------*/
            /*       Create the scheduling for the user from the IW Deploy API.  */
            /*-------------------------------------------------------------------*/

            IWSchedule sched = new IWSchedule(deployService, user);

            // -l and -u share the per-user list. -u leaves the name filters as an earlier -l, -o
            // or -d in the same arguments set them; with both null, every entry is printed.
            if (fFunc.equalsIgnoreCase(kList) || fFunc.equalsIgnoreCase("-u")) {

                if (fDebug) {
                    System.out.println("\n\n>>>>>-- Issue getUserScheduleList()");
                }
                // The list holds IWScheduleListEntry items; full detail for each printed entry is
                // fetched separately with getASchedule.
                Vector jobList = sched.getUserScheduleList();
                if (jobList == null) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  " +
                            "OD agent returned NULL job list.", fResultBuff);
                    return 1;
                }

                if (fDebug) {
                    System.out.println("Vector of schedule list entries " +
                            "returned from OD agent. Size: " +
                            jobList.size() + ", entries: " + jobList.toString());
                }

                IWScheduleListEntry item = null;
                String name = null;

                // jX is the size of the whole list the agent returned, not the number of entries
                // that pass the name filter.
                int jX = jobList.size();
                for (int iX = 0; iX < jX; iX++) {
                    item = (IWScheduleListEntry) jobList.get(iX);

                    name = item.getDeployName();

                    // The filters are tried in order: none, then exact name, then prefix; -l never
                    // leaves both names set.
                    if (fDeployName == null && fWildCardName == null) {
                        /*--------------------------------------------------------*/
                        /*       Get any name.                                    */
                        /*--------------------------------------------------------*/

                        IWDeployCLTMain.printAppendLine("\n" +
                                        IWDeployCLTMain.formatSchedDetail(sched.getASchedule(item)),
                                fResultBuff);

                    } else if (fDeployName != null) {
                        /*--------------------------------------------------------*/
                        /*       Specific name required, get it.                  */
                        /*--------------------------------------------------------*/

                        if (name.equals(fDeployName)) {

                            // Exact, case-sensitive comparison of the whole deployment name.
                            IWDeployCLTMain.printAppendLine("\n" +
                                            IWDeployCLTMain.formatSchedDetail(sched.getASchedule(item)),
                                    fResultBuff);

                        }
                    } else if (fWildCardName != null) {
                        /*--------------------------------------------------------*/
                        /*       Wild Carded name required.                       */
                        /*--------------------------------------------------------*/

                        if (name.startsWith(fWildCardName)) {

                            // With prefix web, names web01 and webapp match, but app-web does not.
                            IWDeployCLTMain.printAppendLine("\n" +
                                            IWDeployCLTMain.formatSchedDetail(sched.getASchedule(item)),
                                    fResultBuff);

                        }
                    }

                }

                // The warning and code 2 depend only on the unfiltered list being empty; a
                // non-empty list whose entries all fail the filter still reports its full size.
                if (jX == 0) {
                    IWDeployCLTMain.printAppendLine("\n***WARNING -  " +
                            "There are no deployments scheduled which " +
                            "meet the selection criteria.",
                            fResultBuff);
                    exitCode = 2;
                } else {
                    IWDeployCLTMain.printAppendLine("\nScheduled deployments returned: " + jX, fResultBuff);
                }

            } else if (fFunc.equalsIgnoreCase(kOne)) {

                if (fDebug) {
                    System.out.println("\n\n>>>>>-- Issue getUserScheduleList()");
                }
                // -o scans the same per-user list as -l and -u, but an entry must match both the
                // name and the job ID.
                Vector jobList = sched.getUserScheduleList();
                if (jobList == null) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  " +
                            "OD agent returned NULL job list.", fResultBuff);
                    return 1;
                }

                // The warning below depends on this flag, which tracks whether any entry actually
                // produced detail.
                boolean bFoundOne = false;

                int j = jobList.size();
                for (int i = 0; i < j; i++) {

                    IWScheduleDetail schedDetail = null;
                    IWScheduleListEntry item = null;

                    // Boxed only to render the index in debug output.
                    Integer I = new Integer(i);
                    if (fDebug) {
                        System.out.println("Use schedule list entry " +
                                I.toString() +
                                " to do get a schedule with.");
                    }

                    item = (IWScheduleListEntry) jobList.get(i);

                    if (fDebug) {
                        System.out.println("Entry " + I.toString() + ": " +
                                item.toString());
                    }

                    // Both comparisons are exact and case-sensitive. A matching name alone fetches
                    // nothing, and every entry matching both values is printed, not just the
                    // first.
                    if (fDeployName != null && fDeployName.
                            equals(item.getDeployName())) {
                        if (fJobID != null && fJobID.equals(item.getJobID())) {
                            schedDetail = sched.getASchedule(item);
                        }
                    }

                    if (fDebug) {
                        System.out.println("IWScheduleDetail returned " +
                                "from OD server:");
                    }
                    // schedDetail stays null for entries that do not match, so only matched
                    // entries reach the output.
                    if (schedDetail != null) {
                        if (fDebug) {
                            System.out.println(schedDetail.toString());
                        }

                        IWDeployCLTMain.printAppendLine(IWDeployCLTMain.
                                        formatSchedDetail(schedDetail),
                                fResultBuff);
                        bFoundOne = true;
                    }
                }

                // Code 2 covers both an empty list and a list with no entry matching the name and
                // job ID.
                if (!bFoundOne) {
                    IWDeployCLTMain.printAppendLine("\n***WARNING -  " +
                            "There are no deployments scheduled which " +
                            "meet the selection criteria.",
                            fResultBuff);
                    exitCode = 2;
                }

            } else if (fFunc.equalsIgnoreCase(kDeploy)) {

                if (fDebug) {
                    System.out.println("\n\n>>>>>-- Issue " +
                            "getSchedulesByDeploy() for deployment " +
                            fDeployName);
                }
                // This call returns IWScheduleDetail objects, so each item is formatted directly
                // without a getASchedule round trip.
                Vector jobList = sched.getSchedulesByDeploy(fDeployName);
                if (jobList == null) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  " +
                            "OD agent returned NULL job list.", fResultBuff);
                    return 1;
                }

                if (fDebug) {
                    System.out.println("Vector of schedule list entries " +
                            "returned from OD agent. Size: " +
                            jobList.size() + ", entries: " +
                            jobList.toString());
                }

                IWScheduleDetail item = null;

                int jX = jobList.size();
                for (int iX = 0; iX < jX; iX++) {
                    // The cast assumes every element is an IWScheduleDetail; any other type
                    // throws, and the catch below turns that into code 1.
                    item = (IWScheduleDetail) jobList.get(iX);

                    IWDeployCLTMain.printAppendLine("\n" +
                            IWDeployCLTMain.formatSchedDetail(item),
                            fResultBuff);

                }

                if (jX == 0) {
                    IWDeployCLTMain.printAppendLine("\n***WARNING -  " +
                            "There are no deployments scheduled which " +
                            "meet the selection criteria.",
                            fResultBuff);
                    exitCode = 2;
                } else {
                    IWDeployCLTMain.
                            printAppendLine("\nScheduled deployments returned: " +
                                            jX, fResultBuff);
                }

            } else if (fFunc.equalsIgnoreCase(kAll)) {

                if (fDebug) {
                    System.out.println("\n\n>>>>>-- Issue " +
                            "getAllSchedules()");
                }
                Vector jobList = sched.getAllSchedules();
                if (jobList == null) {
                    // A null list here means no schedules and returns 0, while an empty list gets
                    // the warning and code 2.
                    IWDeployCLTMain.printAppendLine("\n There are no " +
                            "deployments scheduled.", fResultBuff);
                    return 0;
                }

                if (fDebug) {
                    System.out.println("Vector of schedule list entries " +
                            "returned from OD agent. Size: " +
                            jobList.size() + ", entries: " +
                            jobList.toString());
                }

                IWScheduleDetail item = null;

                int jX = jobList.size();
                for (int iX = 0; iX < jX; iX++) {
                    // Same direct formatting as the -d branch, since getAllSchedules also returns
                    // detail objects.
                    item = (IWScheduleDetail) jobList.get(iX);

                    IWDeployCLTMain.printAppendLine("\n" +
                            IWDeployCLTMain.formatSchedDetail(item),
                            fResultBuff);
                }

                if (jX == 0) {
                    IWDeployCLTMain.printAppendLine("\n***WARNING -  " +
                            "There are no deployments scheduled which " +
                            "meet the selection criteria.",
                            fResultBuff);
                    exitCode = 2;
                } else {
                    IWDeployCLTMain.
                            printAppendLine("\nScheduled deployments returned: "
                                    + jX, fResultBuff);
                }

            } else {
                // Reached when fFunc holds a value no branch accepts, such as kUninitialized.
                IWDeployCLTMain.printAppendLine("***ERROR -  Invalid " +
                        "schedule get function", fResultBuff);
                return 1;
            }
        } catch (Exception e) {
            // The stack trace appears only in debug mode; otherwise the user sees just the generic
            // line below.
            if (fDebug) {
                System.out.println("***ERROR -  " + test +
                        " caught an exception.");
                e.printStackTrace();
            }
            IWDeployCLTMain.printAppendLine("***ERROR -  " + test +
                    " exiting with error.", fResultBuff);
            return 1;
        }

        if (fDebug) {
            System.out.println("\n\n---- Exiting " + test + ".\n");
        }

        // At this point exitCode is 0 or 2, and either is returned unchanged.
        if (exitCode != 0) {
            return exitCode;
        }

        return exitCode;
    }

/******************************************************************************/

    private int parseArgs(String[] args, int startIndex) {
        // Walks args from startIndex and fills the query fields. It returns 0 when a valid request
        // was seen, 1 on error, or 254 for help or version. An option that takes values consumes
        // them by advancing iX, so the loop resumes after them. An error inside an operation
        // option breaks the loop, while an unrecognized argument records the error and keeps
        // scanning.
        String test = "parseArgs";
        if (fDebug) {
            System.out.println("Entering " + test);
        }

        int retCode = 0;

        // Set by each operation option that parses correctly; without one, the check after the
        // loop fails the command.
        boolean bSawValidRequest = false;
        boolean bDoHelp = false;
        boolean bDoVersion = false;

        // Switches the tool name in usage text to the iwodcmd form.
        boolean bIwodcmdFlag = false;

        int jX, iSplatAt;
        int iX = startIndex;
        for (; iX < args.length; iX++) {
            if (fDebug) {
                System.out.println("Examining argument " + iX +
                        ": '" + args[iX] + "'");
            }

            if (args[iX].equalsIgnoreCase(kList)) {
                fFunc = kList;

                // Cleared so that names or users from an earlier option do not leak into this -l
                // request.
                fDeployName = null;
                fWildCardName = null;
                fUserName = null;
                fRoleName = null;

                // jX keeps the option's position, so each nextArg call, with no offset and then
                // with 2 and 3, is made from the -l position while iX moves past each value
                // consumed.
                jX = iX;
                if (IWDeployCLTMain.nextArg(jX, args, false)) {
                    iX++;

                    // A missing asterisk, or one at position 0, means an exact name, so *abc is
                    // kept whole; web*x becomes the prefix web and the text after the asterisk is
                    // dropped.
                    iSplatAt = args[iX].indexOf(kWildCard);
                    if (iSplatAt == -1 || iSplatAt == 0) {
                        fDeployName = new String(args[iX]);
                        fWildCardName = null;
                    } else {
                        fWildCardName = new String(args[iX].
                                substring(0,
                                        iSplatAt));
                        fDeployName = null;
                    }

                    if (IWDeployCLTMain.nextArg(jX, args,
                            2, false)) {
                        iX++;

                        fUserName = args[iX];

                        if (IWDeployCLTMain.nextArg(jX, args, 3, false)) {
                            iX++;

                            fRoleName = args[iX];
                        }
                    }
                }

                // Name or prefix, user and role are all required; a missing one stops parsing with
                // code 1.
                if ((fDeployName == null && fWildCardName == null) ||
                        fUserName == null || fRoleName == null) {
                    IWDeployCLTMain.
                            printAppendLine("Deployment name, user name " +
                                            "and user role are required for the -l option.",
                                    fResultBuff);
                    retCode = 1;
                    break;
                }

                bSawValidRequest = true;
                // The confirmation goes into the result buffer before the query runs.
                IWDeployCLTMain.printAppendLine("Get schedule entry list " +
                        "for user " + fUserName + " in role " +
                        fRoleName + ".", fResultBuff);

            } else if (args[iX].equalsIgnoreCase(kOne)) {
                fFunc = kOne;

                IWDeployCLTMain.printAppendLine("\nGet a scheduled deployment.", fResultBuff);

                // Cleared so the job ID can only come from this -o option; fDeployName is not
                // cleared and can carry over from an earlier option.
                fJobID = null;

                if (IWDeployCLTMain.nextArg(iX, args, false)) {
                    jX = iX;
                    // A lone - in place of the name skips reading both the name and the job ID, so
                    // the required-value check below fails.
                    if (!args[iX + 1].equals("-")) {
                        iX++;

                        fDeployName = args[iX];

                        if (IWDeployCLTMain.nextArg(jX, args, 2, false)) {
                            iX++;

                            // When nextArg accepts the values, the job ID can follow -j or stand
                            // alone: -o dep -j 42 and -o dep 42 both set fJobID to 42.
                            if (args[iX].equalsIgnoreCase(kJobID)) {
                                if (IWDeployCLTMain.nextArg(iX, args, true)) {
                                    iX++;
                                } else {
                                    retCode = 1;
                                }
                            }

                            // After a -j with no value, retCode is 1 and fJobID stays null, so the
                            // check below reports the error and stops the loop.
                            if (retCode == 0) {
                                fJobID = args[iX];
                            }
                        }
                    }
                }

                if (fDeployName == null || fJobID == null) {
                    IWDeployCLTMain.
                            printAppendLine("***ERROR -  deployment name and " +
                                            "jobID are required for the -o option.",
                                    fResultBuff);
                    retCode = 1;
                    break;
                }

                bSawValidRequest = true;

            } else if (args[iX].equalsIgnoreCase("-u")) {
                fFunc = "-u";

                IWDeployCLTMain.
                        printAppendLine("\nGet all schedules for a user.",
                                fResultBuff);

                // Both values are required, and unlike -l this option does not reset the name
                // filters.
                if (IWDeployCLTMain.nextArg(iX, args, false)) {
                    jX = iX;
                    iX++;
                    fUserName = args[iX];

                    if (IWDeployCLTMain.nextArg(jX, args, 2, false)) {
                        iX++;

                        fRoleName = args[iX];
                    }
                }

                if (fUserName == null || fRoleName == null) {
                    IWDeployCLTMain.printAppendLine("***ERROR -  user " +
                            "name and role are required for the -u option.",
                            fResultBuff);
                    retCode = 1;
                    break;
                }

                bSawValidRequest = true;
            } else if (args[iX].equalsIgnoreCase(kDeploy)) {
                fFunc = kDeploy;

                IWDeployCLTMain.
                        printAppendLine("\nGet all schedules for a " +
                                        "deployment.", fResultBuff);

                // -d is the only operation option that also prints usage when its value is
                // missing.
                if (!IWDeployCLTMain.nextArg(iX, args, false)) {
                    IWDeployCLTMain.
                            printAppendLine("***ERROR -  Deployment name " +
                                    "required for -d option.\n\n", fResultBuff);
                    bDoHelp = true;
                    retCode = 1;
                    break;
                }

                // ++iX consumes the name, so the loop does not read it again as an option.
                fDeployName = new String(args[++iX]);
                fWildCardName = null;


                if (fDebug) {
                    System.out.println("deployment name = '" +
                            fDeployName + "'");
                }

                bSawValidRequest = true;

            } else if (args[iX].equalsIgnoreCase(kAll)) {
                fFunc = kAll;

                IWDeployCLTMain.
                        printAppendLine("\nGet all schedules.",
                                fResultBuff);

                // -a takes no values and needs no other fields.
                bSawValidRequest = true;
            } else if (args[iX].equalsIgnoreCase(kDebugMode)) {
                // Takes effect for the rest of parsing and, being static, for later instances too.
                fDebug = true;
                IWDeployCLTMain.printAppendLine("Debug mode enabled.", fResultBuff);
            } else if (args[iX].equalsIgnoreCase("-debug")) {
                /*-------------------------------------------------------------------*/
                /*       Ignored here.                                               */
                /*-------------------------------------------------------------------*/
            } else if (args[iX].equals(kHelp)) { // Help
                bDoHelp = true;
                // test() turns 254 into 0. A later error can still overwrite it with 1, and a
                // later -h or -v turns an earlier 1 into 254.
                retCode = 254;
            } else if (args[iX].equals(kVersion)) {
                bDoVersion = true;
                retCode = 254;
            } else if (args[iX].equals("-iwodcmd")) {
                /*-------------------------------------------------------------------*/
                /*       Started through iwodcmd, use that name in the usage text.   */
                /*-------------------------------------------------------------------*/
                bIwodcmdFlag = true;
            } else if (args[iX].equals(kOdInst)) {
                /*-------------------------------------------------------------------*/
                /*       Set OpenDeploy instance name                                */
                /*-------------------------------------------------------------------*/
                if (IWDeployCLTMain.nextArg(iX, args, true)) {
                    // Consumes the instance name; a missing name sets code 1 but does not stop the
                    // loop.
                    fOdInstName = args[++iX];
                } else {
                    IWDeployCLTMain.printAppendLine("***ERROR -  missing OpenDeploy instance name", fResultBuff);
                    retCode = 1;
                }


            } else { // Unrecognized argument
                IWDeployCLTMain.
                        printAppendLine("***ERROR -  " +
                                        "Unrecognized argument: '" +
                                        args[iX] + "'.\n",
                                fResultBuff);
                // The loop continues after this, so the remaining arguments are still examined.
                retCode = 1;
                bDoHelp = true;
            }
        }

        // bDoHelp is set only together with a non-zero retCode, so this branch and the one below
        // never both print usage.
        if (retCode == 0 && !bSawValidRequest) {
            retCode = 1;
            IWDeployCLTMain.printAppendLine("***ERROR -  No action was specified.\n", fResultBuff);
            IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag), fResultBuff);
        }

        // Help wins when both -h and -v were given; version is printed only without help.
        if (bDoHelp) {
            IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag), fResultBuff);
        } else if (bDoVersion) {
            IWDeployCLTMain.printVersion(fResultBuff);
        }

        return retCode;
    }

/******************************************************************************/

    private static String getUsageStr(boolean iwodcmdFlag) {
        // The usage text is built from the option constants, so changing a constant changes the
        // text; only the tool name depends on the flag.
        String cltName = kMyName;
        if (iwodcmdFlag) {
            cltName = kIwodcmdName;
        }

        String usageStr =
                " Usage: " + cltName + " " + kHelp + " | " + kVersion + "\n" +
                        " Usage: " + cltName + " " + kAll +
                        " [" + kOdInst + " instName]\n" +
                        " Usage: " + cltName + " " + kDeploy + " depName " +
                        "[" + kOdInst + " instName]\n" +
                        " Usage: " + cltName + " " + kOne +
                        " depName -j jobID [" + kOdInst + " instName]\n" +
                        "\n" +
                        "      where\n" +
                        "       " + kHelp + "                   - displays help information\n" +
                        "       " + kVersion + "                   - displays version information\n" +
                        "\n" +
                        "       " + kAll + "                   - get all schedules\n" +
                        "       " + kDeploy + " depName           - get all schedules for depName\n" +
                        "       " + kOne + " depName           - get specific schedule for depName\n" +
                        "                              (see -j option)\n" +
                        "\n" +
                        "       " + kJobID + " arg" + "               - arg is the deployment jobID\n" +
                        "\n" +
                        "       depName              - deployment name\n" +
                        "       jobID                - job identifying number\n" +
                        "\n" +
                        "       " + kOdInst + " instName     - use OpenDeploy instance instName\n";

        return usageStr;
    }

/******************************************************************************/

}

/******************************************************************************/
