/*
 * Implements the iwodauthorize command, which manages OD role membership and per-user deployment
 * authorizations through an IWSecure object. test hands the arguments to parseArgs, which
 * validates them and records the request in static fields (operation name, role, user, user and
 * deployment lists) plus an argMap holding batch file paths and the instance name. doSecure then
 * gets an od-admin IWUser for the account running the JVM, refuses non-role operations on a
 * receiver-only server, and dispatches on the recorded operation to one list, add, remove, dump or
 * batch routine. Because all request state is static, parseArgs must run before doSecure. Most
 * failures print a message and end the process with System.exit(1).
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWSecure;
import com.melvaza.deployapi.deploy.IWSecureException;
import com.melvaza.deployapi.deploy.IWUser;

import java.io.File;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Vector;

////////////////////////////////////////////////////////////////////////////////
//
// CLASS:   IWAuthorize
// Purpose: Implements the iwodauthorize command.
//
public class IWAuthorize
{
    // Useful constants
	public static final String kHelp = "-h";
	public static final String kVersion = "-v";
	public static final String kUsersFilelist = "-ul";
	public static final String kDeploysFilelist = "-dl";
	public static final String kRoleOperation = "-r";
	public static final String kDepOperation = "-d";
	public static final String kActionAdd = "add";
	public static final String kActionRemove = "remove";
	public static final String kActionList = "list";
	public static final String kActionSet = "set";
	public static final String kDebugMode = "-debug";
	public static final String kOdInst = "-odinst";
	public static final String kDisplayAction = "-dump";
	private static final String kListUsers = "listusers";
	private static final String kAddUsers = "addusers";
	private static final String kRmUsers = "removeusers";
	private static final String kListDeploys = "listdeploys";
	private static final String kAddDeploys = "adddeploys";
	private static final String kRmDeploys = "removedeploys";
	private static final String kBatchAddDeploys = "batchadddeploys";
	private static final String kBatchRmDeploys = "batchremovedeploys";

	private static Vector fSubsKeyValue = null;
	/**
	 * Read by every method to decide whether to print call traces; test sets it from the global
	 * debug mode or from any -debug argument.
	 */
	private static boolean fDebug = false;

	private static final String kMyName ="iwodauthorize";

	private static final int kUninitialized = 999;

	private static final String kERROR   ="  ** ERROR: ";
	private static final String kWARNING ="  ** WARNING: ";

	private static final String kODADMINSTR = IWSecure.OD_ADMIN;
	private static final String kODUSERSTR = IWSecure.OD_USER;
	/**
	 * The only role names checkValidRole accepts; it returns an element of this array, so later
	 * code always sees the constant's own spelling.
	 */
	private static final String [] odRoleStrings =
											 { kODADMINSTR, kODUSERSTR };
	private static String		fUser = null;
	private static String		fRole = null;
	/**
	 * Operation chosen by parseArgs: one of the private operation names or kDisplayAction.
	 * doSecure and doBatchOperation branch on it. Each -r, -d or -dump argument overwrites it, so
	 * the last one on the command line decides the operation.
	 */
	private static String		fCLTOpt = null;
    /**
     * Set to true only by parseArgs, when -d and its action are followed directly by -ul or -dl.
     * doSecure then sends add and remove deployment requests to doBatchOperation instead of the
     * per-user routines.
     */
    private static boolean      fBatchOp = false;

	// -r option arguments
	private static String		fReqRole = null;
	/**
	 * Users named after the role in -r add or -r remove, with any doubled backslash collapsed;
	 * doAddUsers and doRmUsers read it.
	 */
	private static Vector       fUserVec = null;
	/**
	 * doAddUsers and doRmUsers create fresh vectors here on every call and split fUserVec by
	 * current role membership, so only the needed subset goes to the server.
	 */
	private static Vector       fUsersInRole = null;
	private static Vector       fUsersNotInRole = null;

	// -d option arguments
	private static String       fReqUser = null;
	/**
	 * Deployment names given after the user in -d add or -d remove. Arguments are read up to the
	 * end or up to -odinst.
	 */
	private static Vector       fDeployVec = null;
	private static Vector       fDeploysInRole = null;
	private static Vector       fDeploysNotInRole = null;

	private static final String kTab = "       ";

	/**
	 * Help text that test passes to parseArgs as usageString. It is printed when no arguments
	 * follow the start index, when -h is given, or when an argument is not recognised.
	 */
	public static String kUSAGE =
    "\n iwodauthorize manages role access, deployment, and deployment group\n" +
    "   authorizations on this OpenDpeloy server.\n"+
    "   User must have od-admin role and be on local host to run this CLT.\n"+
    "\n"+
    "   Usage: iwodauthorize -h | -v\n"+
    "\n"+
    " Role Management Operations:\n" +
    "   Usage: iwodauthorize -r list OD-role [-odinst instName]\n" +
    "   Usage: iwodauthorize -r (add | remove) OD-role username ... [-odinst instName]\n" +
    "\n"+
    " Deployment Management Operations (not valid on receivers):\n"+
    "   Usage: iwodauthorize -d list od-user-name [-odinst instName]\n"+
    "   Usage: iwodauthorize -d (add | remove) od-user-name deploymentname ...  [-odinst instName]\n"+
    "   Usage: iwodauthorize -d (add | remove | set) -ul user-filelist -dl deployment-filelist  [-odinst instName]\n"+
    "\n"+
    "      where\n"+
    "       -h         -  displays usage information\n" +
    "       -v         -  displays version information\n"+
    "\n"+
    "       -ul user-filelist\n"+
    "          Path to user filelist for batch authorization.\n"+
    "          Each user must be on a separate line.\n"+
    "\n"+
    "       -dl deployment-filelist\n"+
    "          Path to deployment filelist for batch authorization.\n"+
    "          Each deployment name must be on a separate line.\n"+
    "\n"+
    "       -r action args     - role operation\n"+
    "           'list'    will list all users in specified role\n"+
    "           'add'     will add users to specified role \n"+
    "           'remove'  will remove users from specified role\n"+
    "\n"+
    "       -d action args     - deployment authorization\n"+
    "           'list'    will list deployment authorizations for od-user\n"+
    "           'add'     will add deployment authorizations to od-user\n"+
    "           'remove'  will remove deployment authorizations from od-user\n"+
    "           'set'     will assign deployment authorizations for od-user,\n" +
    "                          previous authorizations will be lost.\n"+
    "\n"+
	"       OD-role            - " + kODADMINSTR + " | " + kODUSERSTR + "\n" +
	kTab + "od-user-name       - name of an od-user role user\n" +
    kTab + kOdInst + " instName   - specifies an OpenDeploy server instance\n"+
    "\n"+
    kTab + "Returns:\n"+
    kTab + "    0     success\n"+
    kTab + "    1     failure\n"+
    "\n"+
    kTab + "Examples:\n"+
    kTab + "1.  Batch authorize users with additional deployments:\n"+
    kTab + "      iwodauthorize -d add -ul /work/users.txt -dl /work/deploys.txt\n"+
    kTab + "2.  Batch un-authorize users from deployments:\n"+
    kTab + "      iwodauthorize -d remove -ul /work/users.txt -dl /work/deploys.txt\n"+
	kTab + "3.  To get a list of users in od-admin role: \n"+
    kTab + "      iwodauthorize -r list od-admin\n" +
	kTab + "4.  To get a list of users in od-user role: \n"+
    kTab + "      iwodauthorize -r list od-user\n" +
	kTab + "5.  To add UNIX users mary and david to the od-admin role: \n"+
    kTab + "      iwodauthorize -r add od-admin mary david\n" +
	kTab + "6.  To remove Windows users EXAMPLEDOM\\jill and EXAMPLEDOM\\sally\n" +
	kTab + "                    from the od-user role: \n"+
    kTab + "      iwodauthorize -r remove od-user EXAMPLEDOM\\\\jill " +
    "EXAMPLEDOM\\\\sally\n" +
    kTab + "         NOTE: needs 2 backslashes.\n" +
	kTab + "7.  To get a list of deployments for od-user EXAMPLEDOM\\bill:\n"+
    kTab + "      iwodauthorize -d list EXAMPLEDOM\\\\bill\n" +
	kTab + "8.  To add deployments deploy1 deploy2 to od-user " +
    "EXAMPLEDOM\\bill:\n"+
    kTab + "      iwodauthorize -d add EXAMPLEDOM\\\\bill deploy1 deploy2\n" +
	kTab + "9.  To remove deployment Eastcoast/NewYork\n"+
    kTab + "              and deployment group Westcoast from od-user robert:\n"+
    kTab + "      iwodauthorize -d remove robert Eastcoast/NewYork Westcoast/\n"+
    "\n";

	protected String fResultStr =null;
    /**
     * Output buffer shared by the static methods; test stores the caller's buffer here so that
     * printAppendLine messages from parseArgs, doSecure and doBatchOperation all reach the same
     * place.
     */
    protected static StringBuffer fResultBuff = null;

	public IWAuthorize()
	{
		fResultStr = null;
	}

	/**
	* @brief
	*   Fetch result string
	**/
	String getResultStr()
	{
		return fResultStr;
	}

	/**
	 * Entry point for the command. It returns 0 on success or after help or version, and returns
	 * parseArgs' nonzero code on a parse error. Later failures are not reported through the return
	 * value, because doSecure ends the process itself.
	 */
	public int test( IWDeployService deployService,
                     String [] args, StringBuffer resultBuff)
	throws RemoteException, IWAgentException, IWRequestDeniedException
	{
		String test = "iwodauthorize";
		int exitCode = 0;
		// This must be assigned before parseArgs and doSecure run, since both append their
		// messages to this shared buffer.
		fResultBuff  = resultBuff;

		// Detect debug mode.
		if (IWDeployCLTMain.getDebugMode())
			fDebug = true;
		else
			for(int iX=0; iX<args.length; iX++)
			{
				// The debug flag is scanned before parsing so that parseArgs' own trace output is
				// already enabled.
				if(args[iX].equals(kDebugMode))
					fDebug = true;
			}

		if (fDebug)
		{
			System.out.println("\n\n---- Entering " + test + ".\n");
			System.out.println("Parsing commands.");
			System.out.println("args.length="+args.length);
			for(int iX=0; iX<args.length; iX++)
			{
				System.out.println("\targs["+iX+"]='"+args[iX]+"'");
			}
		}

		HashMap argMap = new HashMap();
		// Parsing starts at index 3, so the first three entries of args are never examined by this
		// class.
		exitCode = parseArgs(args, 3, fDebug, kDebugMode, kUSAGE, argMap, fResultBuff);
        // parseArgs returns 254 when -h or -v was handled and nothing went wrong afterwards; that
        // counts as success and no secure operation is run.
        if (254 == exitCode || 254 == exitCode)
            return 0;
		if(exitCode != 0)
		{
			return exitCode;
		}

		// do the odSecure
		doSecure( deployService, argMap );
		// doSecure calls System.exit(1) on its failures, so execution reaches here after success
		// or after a problem it only printed, such as a user outside the od-user role. In both
		// cases 0 is returned.
		if (fDebug)
			System.out.println("\n\n---- Exiting " + test + ".\n");
		return exitCode;
	}

	/**
	* @brief
	*   Displays the contents of a secure database.
	*
	* @param[in] secure The secure interface to object.
	**/
	public static void displaySecureDb(IWSecure secure) throws RemoteException
	{
		// Handles -dump. It prints the report for every role name the store returns, one block per
		// role, separated by dashed lines.
		System.out.println("-- Begin display authorization store");

		// Role names come from the server rather than from odRoleStrings, so the dump also covers
		// any roles not known to this class.
		Vector vec = secure.getODRoleNames();
		System.out.println("OD roles = "+vec.toString()+"\n");

		ListIterator listIter = vec.listIterator();
		while (listIter.hasNext()) {
			String roleName = (String) listIter.next();
			String str = secure.getRoleDBReportToString(roleName);
			System.out.println("----------------------------------------");
			System.out.println("ROLE DATABASE for ["+roleName+"]\n" + str);
		}

		System.out.println("-- End display authorization store");
	}

	public static void doListUsers( IWSecure secure ) throws RemoteException
	{

		Vector vec = null;

		if (fDebug)
			System.out.println("\n>>>>>-- Issue getUserNamesInRole()");
		// fReqRole was set by parseArgs through checkValidRole, so it is one of the two canonical
		// role strings.
		vec = secure.getUserNamesInRole(fReqRole);
		if (fDebug)
			System.out.println(">>>>>-- Return from getUserNamesInRole()");

		String result;
		// A null vector and an empty vector are both reported as a role with no users.
		if ( null != vec && 0 != vec.size())
			result = "Role " + fReqRole +
                        " has users: "  + vec.toString();
		else
			result = "No users in role " + fReqRole;
		System.out.println(result);
	} // end doListUsers

	public static void doAddUsers( IWSecure secure ) throws RemoteException
	{
		// Each requested user is checked first so that only users not yet in the role are sent to
		// addUsersToRole. For example, with mary already in od-admin, "add od-admin mary david"
		// sends only david and reports mary as already present.
		fUsersInRole = new Vector();
		fUsersNotInRole = new Vector();

		String inUser = null;
		for(int i=0; i<fUserVec.size(); i++)
		{
			inUser = (String) (fUserVec.get(i));
			boolean res = secure.isUserNameInRole(inUser, fReqRole);
			if (res)
				fUsersInRole.add(inUser);
			else
				fUsersNotInRole.add(inUser);
		}

		Vector vecFailed = null;
		if (fUsersNotInRole.size() > 0)
		{
			if (fDebug)
				System.out.println("\n>>>>>-- Issue addUsersToRole()");
			// The returned vector names the users the server failed to add. When it is null or
			// empty, every user in fUsersNotInRole is reported as added.
			vecFailed = secure.addUsersToRole(fUsersNotInRole, fReqRole);
			if (fDebug)
				System.out.println(">>>>>-- Return from addUsersToRole()");
			if (fUsersInRole.size() > 0)
			{
  				System.out.println("Following users are already in "+fReqRole+" role.\n" +
						"No need "+
						"to add them: "+fUsersInRole.toString());
			}
			String result;
			if (vecFailed != null && vecFailed.size() != 0)
				result = "*FAILED* to add following users to "+fReqRole+" role: "+
					vecFailed.toString();
			else
				result = "Added following users to "+fReqRole+" role: "+
					fUsersNotInRole.toString();
			System.out.println(result);
		}
		else
		{
			System.out.println("All users specified are already in "+fReqRole+" role.\n" +
					"No need "+
					"to add them: "+fUsersInRole.toString());
		}
	} // end doAddUsers

	public static void doRmUsers( IWSecure secure ) throws RemoteException
	{
		// This mirrors doAddUsers with the split reversed: only users currently in the role are
		// sent for removal, and the others are reported as already absent.
		fUsersInRole = new Vector();
		fUsersNotInRole = new Vector();

		String inUser = null;
		for(int i=0; i<fUserVec.size(); i++)
		{
			inUser = (String) (fUserVec.get(i));
			boolean res = secure.isUserNameInRole(inUser, fReqRole);
			if (res)
				fUsersInRole.add(inUser);
			else
				fUsersNotInRole.add(inUser);
		}

		Vector vecFailed = null;
		if (fUsersInRole.size() > 0)
		{
			if (fDebug)
				System.out.println("\n>>>>>-- Issue removeUsersFromRole()");
			// When removal fails, only the failed users returned by the server are listed, not the
			// whole requested set.
			vecFailed = secure.removeUsersFromRole(fUsersInRole, fReqRole);
			if (fDebug)
				System.out.println(">>>>>-- Return from removeUsersToRole()");
			if (fUsersNotInRole.size() > 0)
			{
  				System.out.println("Following users are already not in "+fReqRole+" role.\n" +
						"No need "+
						"to remove them: "+fUsersNotInRole.toString());
			}
			String result;
			if (vecFailed != null && vecFailed.size() != 0)
				result = "*FAILED* to remove following users from "+fReqRole+" role: "+
					vecFailed.toString();
			else
				result = "Removed following users from "+fReqRole+" role: "+
					fUsersInRole.toString();
			System.out.println(result);
		}
		else
		{
			System.out.println("All users specified are already not in "+fReqRole+" role.\n" +
					"No need "+
					"to remove them: "+fUsersNotInRole.toString());
		}
	} // end doRmUsers

	public static void doListDeploys( IWSecure secure ) throws RemoteException
	{

		// Deployment authorizations exist only for od-user role members, so fReqRole is
		// overwritten with that role. This shared field therefore no longer holds any role given
		// earlier.
		fReqRole = kODUSERSTR;
		if (fDebug)
			System.out.println("\n>>>>>-- Issue isUserNameInRole()");
		boolean res = secure.isUserNameInRole(fReqUser, fReqRole);
		if (fDebug)
			System.out.println(">>>>>-- Return from isUserNameInRole()");
		// A user outside the role is only reported; the method returns normally, so the command
		// still exits with 0.
		if (!res)
		{
			System.out.println(kERROR+ "Specified user " + fReqUser +
					" is not in od-user role, can not list allowed deployments.\n");
			return;
		}

		Vector vec = null;
		if (fDebug)
			System.out.println("\n>>>>>-- Issue getAllowDeploysForUser()");
		// Null and empty results both lead to the "No allow deployments" message.
		vec = secure.getAllowDeploysForUser(fReqUser);
		if (fDebug)
			System.out.println(">>>>>-- Return from getAllowDeploysForUser()");

		String result;
		if (vec != null && vec.size() != 0)
			result = "od-user role user " + fReqUser +
					" has deployments: " + vec.toString();
		else
			result = "No allow deployments for od-user role user " +fReqUser;
		System.out.println(result);
	} // end doListDeploys

	public static void doAddDeploys( IWSecure secure ) throws RemoteException
	{
		// The same od-user membership check as doListDeploys. If it fails, nothing is changed and
		// only an error line is printed.
		fReqRole = kODUSERSTR;
		if (fDebug)
			System.out.println("\n>>>>>-- Issue isUserNameInRole()");
		boolean res = secure.isUserNameInRole(fReqUser, fReqRole);
		if (fDebug)
			System.out.println(">>>>>-- Return from isUserNameInRole()");
		if (!res)
		{
			System.out.println(kERROR+ "Specified user " + fReqUser +
					" is not in od-user role, can not add deployments.\n");
			return;
		}

		// Each deployment is sorted by isDeployAllowForUser so that only names not yet allowed go
		// to addDeploysToUser. For example, if deploy1 is already allowed, "add bill deploy1
		// deploy2" sends just deploy2.
		fDeploysInRole = new Vector();
		fDeploysNotInRole = new Vector();

		String inDeploy = null;
		for(int i=0; i<fDeployVec.size(); i++)
		{
			inDeploy = (String) (fDeployVec.get(i));
			// res is reused here; it no longer holds the membership result once this loop starts.
			res = secure.isDeployAllowForUser(fReqUser, fReqRole, inDeploy);
			if (res)
				fDeploysInRole.add(inDeploy);
			else
				fDeploysNotInRole.add(inDeploy);
		}

		Vector vecFailed = null;
		if (fDeploysNotInRole.size() > 0)
		{
			if (fDebug)
				System.out.println("\n>>>>>-- Issue addDeploysToUser()");
			// The server returns the subset it could not add; any other result means the whole
			// fDeploysNotInRole list was applied.
			vecFailed = secure.addDeploysToUser(fReqUser, fDeploysNotInRole);
			if (fDebug)
				System.out.println(">>>>>-- Return from addDeploysToUser()");
			if (fDeploysInRole.size() > 0)
			{
  				System.out.println("Following deployments are already allowed for user " +
						fReqUser+".\n" +
						"No need to add them: "+fDeploysInRole.toString());
			}
			String result;
			if (vecFailed != null && vecFailed.size() != 0)
				result = "*FAILED* to add following deployments to user "+fReqUser+": "+
					vecFailed.toString();
			else
				result = "Added following deployments to user "+fReqUser+": "+
					fDeploysNotInRole.toString();
			System.out.println(result);
		}
		else
		{
			System.out.println("All deployments specified are already allowed for user " +
					fReqUser+".\n" +
					"No need to add them: "+fDeploysInRole.toString());
		}
	} // end doAddDeploys

	public static void doRmDeploys( IWSecure secure ) throws RemoteException
	{
		fReqRole = kODUSERSTR;
		if (fDebug)
			System.out.println("\n>>>>>-- Issue isUserNameInRole()");
		boolean res = secure.isUserNameInRole(fReqUser, fReqRole);
		if (fDebug)
			System.out.println(">>>>>-- Return from isUserNameInRole()");
		if (!res)
		{
			System.out.println(kERROR+ "Specified user " + fReqUser +
					" is not in od-user role, can not remove deployments.\n");
			return;
		}

		// This mirrors doAddDeploys: only deployments the user currently has are sent for removal,
		// and the rest are reported as already not allowed.
		fDeploysInRole = new Vector();
		fDeploysNotInRole = new Vector();

		String inDeploy = null;
		for(int i=0; i<fDeployVec.size(); i++)
		{
			inDeploy = (String) (fDeployVec.get(i));
			res = secure.isDeployAllowForUser(fReqUser, fReqRole, inDeploy);
			if (res)
				fDeploysInRole.add(inDeploy);
			else
				fDeploysNotInRole.add(inDeploy);
		}

		Vector vecFailed = null;
		if (fDeploysInRole.size() > 0)
		{
			if (fDebug)
				System.out.println("\n>>>>>-- Issue removeDeploysFromUser()");
			// The returned vector lists the deployments whose removal failed.
			vecFailed = secure.removeDeploysFromUser(fReqUser, fDeploysInRole);
			if (fDebug)
				System.out.println(">>>>>-- Return from removeDeploysFromUser()");
			if (fDeploysNotInRole.size() > 0)
			{
  				System.out.println("Following deployments are already not allowed for user " +
						fReqUser+".\n" +
						"No need to remove them: "+fDeploysNotInRole.toString());
			}
			String result;
			if (vecFailed != null && vecFailed.size() != 0)
				result = "*FAILED* to remove following deployments from user "+fReqUser+": "+
					vecFailed.toString();
			else
				result = "Removed following deployments from user "+fReqUser+": "+
					fDeploysInRole.toString();
			System.out.println(result);
		}
		else
		{
			System.out.println("All deployments specified are already not allowed for user " +
					fReqUser+".\n" +
					"No need to remove them: "+fDeploysNotInRole.toString());
		}
	} // end doRmDeploys

    public static void
    doBatchOperation(
            IWDeployService deployService,
            IWUser user,
            IWSecure secure,
            HashMap argMap
            ) throws RemoteException
    {
        String usrFilelist = null;
        String depFilelist = null;
        String action = null;

        // The paths come from the -ul and -dl arguments that parseArgs stored in argMap under the
        // flag strings themselves.
        usrFilelist = (String) argMap.get(kUsersFilelist);
        depFilelist = (String) argMap.get(kDeploysFilelist);

        // The action is derived from the operation name: "adddeploys" maps to kActionAdd and
        // "removedeploys" maps to kActionRemove. For any other operation it stays null.
        if ( fCLTOpt.equals("adddeploys") )
            action = kActionAdd;
        else if ( fCLTOpt.equals("removedeploys") )
            action = kActionRemove;

        try
        {
            if (fDebug)
            {
                // The null service check runs only in debug mode.
                if (deployService == null)
                {
                    IWDeployCLTMain.printAppendLine("***ERROR -  Deployment service name is null.", fResultBuff);
                    System.exit(1);
                }
            }

            // First check if the input files exist
            boolean filePathExist = true;
            // If -ul was not given, usrFilelist is null and the File constructor throws
            // NullPointerException. The catch below reports that and exits with status 1.
            File usersFile = new File(usrFilelist);
            if (!usersFile.exists()) filePathExist = false;
            // A missing file prints an error and returns normally, so the service is never called
            // and the command's return value stays 0.
            if (!filePathExist)
            {
                IWDeployCLTMain.printAppendLine("***ERROR -  File not exist: "+usrFilelist,
                        fResultBuff);
                return;
            }
            File deploysFile = new File(depFilelist);
            if (!deploysFile.exists()) filePathExist = false;
            if (!filePathExist)
            {
                IWDeployCLTMain.printAppendLine("***ERROR -  File not exist: "+depFilelist,
                        fResultBuff);
                return;
            }

            // do batch operations
            secure.batchUpdDeploysForUsers(usrFilelist, depFilelist, action);

            // The instance name is only echoed in the success message; it is not passed to
            // batchUpdDeploysForUsers.
            String instName = (String)argMap.get("instName");
            if (null != instName)
                IWDeployCLTMain.printAppendLine(" Batch authorization successful for OD instance "+
                        instName+".",  fResultBuff);
            else
                IWDeployCLTMain.printAppendLine(" Batch authorization successful.",  fResultBuff);
        }

        catch (Exception e)
        {
            if (fDebug)
            {
                System.out.println("batch action caught an exception.");
                e.printStackTrace();
            }
            // getMessage may be null, and "" is used so that the error line never ends in the text
            // "null".
            String exMsg = (null == e.getMessage()) ? "" : e.getMessage();
            IWDeployCLTMain.printAppendLine("***ERROR -  Error with batch authorization. " +
                    exMsg,  fResultBuff);
            // Any batch failure ends the process with status 1, because test would otherwise
            // return 0.
            System.exit(1);
        }
    }

	/**
	* @brief
	*   do the ODSecure.
	**/
	public static void doSecure(
            IWDeployService deployService,
			HashMap argMap )
	throws RemoteException
	{
        // Runs the operation parseArgs recorded and is called only after a successful parse. All
        // of its error paths call System.exit(1) instead of returning a code.
        System.out.println("");
		String rtn = "odSecure";

		if (fDebug)
			System.out.println("\n\n---- Entering " + rtn + ".\n");

		// Get user for receiver handling.
		IWUser user = IWDeployCLTMain.getUser( System.getProperty("user.name"),
                    IWSecure.OD_ADMIN,
                    true );
		// getUser is asked for the JVM's login name in the od-admin role. A null result ends the
		// process with status 1, and in debug mode an error line is printed first.
		if (fDebug)
		{
			if (user == null)
			{
				IWDeployCLTMain.printAppendLine("***ERROR -  User name is null.", fResultBuff);
				System.exit(1);
			}
		}
		if (user == null)
			System.exit(1);

		if (fDebug)
		{
			System.out.println("Create home make user: " + user.toString());
		}

		// Only role operations are allowed on a receiver only server
		if( IWDeployCLTMain.isReceiverOnly( deployService, user ))
		{
			// On a receiver-only server only list, add and remove on roles are allowed. Every
			// other operation, including -dump and all deployment operations, ends the process
			// with status 1 here, before IWSecure is created.
			if( (fCLTOpt.equals(kListUsers) )
					|| (fCLTOpt.equals(kAddUsers) )
					|| (fCLTOpt.equals(kRmUsers) )
				)
			{
			}
				else
				{
					IWDeployCLTMain.printAppendLine("***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff );
					System.exit(1);
				}
		}

		// A single IWSecure instance, bound to this service and user, is shared by whichever
		// routine the dispatch below calls.
		IWSecure secure = new IWSecure( deployService, user);
		try {
			// The non-batch deployment branches are skipped when fBatchOp is set, so a batch
			// request with action add or remove reaches doBatchOperation. List, dump and role
			// operations are matched before the batch check and always take their own path.
			if ( fCLTOpt.equals(kListUsers) )
				doListUsers( secure );
			else if ( fCLTOpt.equals(kDisplayAction) )
				displaySecureDb( secure );
			else if ( fCLTOpt.equals(kAddUsers) )
				doAddUsers( secure );
			else if ( fCLTOpt.equals(kRmUsers) )
				doRmUsers( secure );
			else if ( fCLTOpt.equals(kListDeploys) )
				doListDeploys( secure );
			else if ( (fCLTOpt.equals(kAddDeploys)) && !fBatchOp )
				doAddDeploys( secure );
			else if ( fCLTOpt.equals(kRmDeploys) && !fBatchOp )
				doRmDeploys( secure );
            else if (fBatchOp)
                doBatchOperation(deployService, user, secure, argMap);
		}
		catch ( IWSecureException SE )
		{
			// Security failures carry structured fields, which are printed on separate lines
			// before the process exits with status 1.
			System.out.println( kERROR
                + "Failed performing OD security function."
				+ "\nAction : " + SE.getAction()
				+ ", Reason : " + SE.getReason()
				+ "\nItem   : " + SE.getItem()
				+ ", Details: " + SE.getDetail()
				);
			if (fDebug)
				SE.printStackTrace();
			System.exit(1);
		}
		catch ( Exception E )
		{
			// Any other exception, including RemoteException thrown inside the dispatch, is
			// reduced to its message here and also ends with status 1.
			System.out.println( kERROR
                + "Failed performing OD security function."
				+ "\nMessage: " + E.getMessage() );
			if (fDebug)
				E.printStackTrace();
			System.exit(1);
		}

		if (fDebug)
			System.out.println("\n\n---- Exiting " + rtn + ".\n");
        System.out.println("");
	}

	// Check if the request role name is valid.
	private static String checkValidRole(String reqRole)
	{
		// The requested role is matched against odRoleStrings ignoring case, and the array's own
		// element is returned; null means no match. For example, an upper-case spelling of the
		// od-user constant returns kODUSERSTR.
		String retRole = null;
		int i;

		for (i = 0; i < odRoleStrings.length; i++)
		{
			if (odRoleStrings[i].equalsIgnoreCase(reqRole))
			{
				retRole = odRoleStrings[i];
				break;
			}
		}
		if (i >= odRoleStrings.length)
			retRole = null;

		return retRole;
	}

	/**
	 * Walks args from startIndex and records the request in static fields and argMap. It returns 0
	 * when the request is valid, 254 after -h or -v, and 1 on any error. A later error overwrites
	 * 254 with 1, but a later valid argument does not reset an earlier code.
	 */
	public static int parseArgs(String [] args, int startIndex, boolean debug, String debugMode, String usageString, HashMap argMap, StringBuffer resultBuff)
	{
		String test = "parseArgs";
		if (debug) System.out.println("Entering "+test);
		int retCode = 0;
		boolean bDoHelp = false;
		boolean bDoVersion = false;
		boolean bDoRoleOp = false;

		String action1;
		String action2;
		// As a Java literal this is two backslash characters; it is used to find a doubled
		// backslash in a typed Windows user name.
		String sl = "\\\\";

		// With nothing after startIndex, usage is printed and 1 is returned before the loop runs.
		if(0 == args.length - startIndex)
		{
            IWDeployCLTMain.printAppendLine(usageString, resultBuff);
			return 1;
		}

		for(int iX=startIndex; iX<args.length; iX++)
		{
			if (debug) System.out.println("Examining argument "+iX+": \'"+args[iX]+"\'");
			// The caller's debug flag is matched first. The kDebugMode branch below only matters
			// when debugMode is some other string, and then it silently ignores -debug.
			if( args[iX].equalsIgnoreCase( debugMode ) )
            {
                IWDeployCLTMain.printAppendLine("Debug mode ON.",  resultBuff);
            }

			else if (args[iX].equalsIgnoreCase(kDebugMode))
			{
               // ignore debug mode
			}
			else if( args[iX].equals(kHelp) )
			{
				bDoHelp = true;
				// Help does not stop parsing. Later arguments are still processed, and usage or
				// version is printed only after the loop ends.
				retCode = 254;
			}
			else if( args[iX].equals(kVersion) )
			{
				bDoVersion = true;
				retCode = 254;
			}
			else if( args[iX].equals(kRoleOperation) )
			{
				bDoRoleOp = true;
				action1 = "";
				action2 = "";

				// nextArg is checked before every iX++ so that a flag missing its value gives
				// retCode 1 instead of reading past the array.
				if( !IWDeployCLTMain.nextArg(iX,args,false) )
				{
					retCode = 1;
					break;
				}
				iX++;
				if( args[iX].equalsIgnoreCase(kActionList) )
				{
					fCLTOpt = kListUsers;
					action1 = "list users for";
				}
				else if( args[iX].equalsIgnoreCase(kActionAdd) )
				{
					fCLTOpt = kAddUsers;
					action1 = "add users to";
					action2 = "add to the OD role";
				}
				else if( args[iX].equalsIgnoreCase(kActionRemove) )
				{
					fCLTOpt = kRmUsers;
					action1 = "remove users from";
					action2 = "remove from the OD role";
				}
				else
				{
					System.out.println("  ** ERROR: Invalid action specified for role operation");
					retCode = 1;
					break;
				}

				if(!IWDeployCLTMain.nextArg(iX,args,false))
				{
					retCode = 1;
					break;
				}
				iX++;
				String reqRole = args[iX];
				// The role is stored in canonical form or as null. A null role breaks out of the
				// loop with retCode 1, which stops further parsing.
				fReqRole = checkValidRole(reqRole);
				if (fReqRole == null)
				{
					System.out.println(kERROR +"Specified value "+reqRole+
							" is not a valid OD role.");
					retCode = 1;
					break;
				}
				System.out.println("Specified role: " + fReqRole);

				if (fCLTOpt.equalsIgnoreCase(kAddUsers)
					|| fCLTOpt.equalsIgnoreCase(kRmUsers) )
				{
					// Users are collected until the arguments run out or the next one is -odinst.
					// At least one user is required, or parsing fails with retCode 1.
					fUserVec = new Vector();
					boolean gotUser = false;
					boolean noMoreUser = false;
					while (!noMoreUser)
					{
						if (!IWDeployCLTMain.nextArg(iX,args,true))
						{
							noMoreUser = true;
						}
						else
						{
							// When the next argument is -odinst, iX is left on the last user so
							// that the outer loop's increment lands on -odinst and the flag's own
							// branch stores the instance name.
							if( args[iX+1].equalsIgnoreCase(kOdInst) )
							{
								noMoreUser = true;
								continue;
							}
							iX++;
							String user = args[iX];
                            if (user == " ")
                                continue;
							// collapse a doubled backslash to a single one
							int index = user.indexOf(sl);
							// Only the first doubled backslash is collapsed, and only when it is
							// not at position 0. For example, typing EXAMPLEDOM\\jill gives index
							// 10; substring(0,10) plus substring(11) yields EXAMPLEDOM\jill.
							if (index > 0)
							{
							   String userf = user.substring(0, index);
							   String userb = user.substring(index+1);

							   user = userf;
							   user = user.concat(userb);
							}
							fUserVec.add(user);
							gotUser = true;
						}
					}
					if (!gotUser)
					{
						System.out.println(kERROR+ "No user was specified to " +
									action2);
						retCode = 1;
						break;
					}
					else
					{
						System.out.println("Specified users: " + fUserVec.toString());
					}
				}
			}
			else if( args[iX].equals(kDepOperation) )
			{
				bDoRoleOp = false;
				action1 = "";
				action2 = "";

				if( !IWDeployCLTMain.nextArg(iX,args,false) )
				{
					retCode = 1;
					break;
				}
				iX++;
				if( args[iX].equalsIgnoreCase(kActionList) )
				{
					fCLTOpt = kListDeploys;
					action1 = "list deployments for";
				}
				else if( args[iX].equalsIgnoreCase(kActionAdd) )
				{
					fCLTOpt = kAddDeploys;
					action1 = "add deployments to";
					action2 = "add to the OD role";
				}
				else if( args[iX].equalsIgnoreCase(kActionRemove) )
				{
					fCLTOpt = kRmDeploys;
					action1 = "remove deployments from";
					action2 = "remove from the OD role";
				}
				else
				{
					System.out.println("  ** ERROR: Invalid action specified for deployment operation");
					retCode = 1;
					break;
				}

				System.out.println("Do "+action1+" an od-user role user.");
                // Unlike the -r branch, errors in this branch set retCode to 1 without leaving the
                // loop, so the remaining arguments are still examined.
                if (!IWDeployCLTMain.nextArg(iX,args,false))
                {
                    System.out.println(kERROR+"Must specify the username/userlist to " +
                            action1 );
                    retCode = 1;
                }
                else
                {
                    String nextArg = args[iX+1];
                    // If -ul or -dl follows the action, no user name is consumed and the request
                    // becomes a batch operation. The loop then reaches the -ul or -dl branch on
                    // its next step.
                    if (nextArg.equalsIgnoreCase(IWAuthorize.kUsersFilelist) ||
                            nextArg.equalsIgnoreCase(IWAuthorize.kDeploysFilelist))
                    {
                        fBatchOp = true;
                    }
                    else
                    {
                        iX++;
                        fReqUser = args[iX];
                        if (fReqUser == " ") {
                            System.out.println(kERROR+"User name can not be an empty string.");
                            fReqUser = null;
                            retCode = 1;
                        }

                        // collapse a doubled backslash to a single one
                        int index = fReqUser.indexOf(sl);
                        // This uses the same single doubled-backslash collapse as role user names,
                        // so EXAMPLEDOM\\bill is stored as EXAMPLEDOM\bill.
                        if (index > 0)
                        {
                           String userf = fReqUser.substring(0, index);
                           String userb = fReqUser.substring(index+1);

                           fReqUser = userf;
                           fReqUser = fReqUser.concat(userb);
                        }
                        System.out.println("Specified user: " + fReqUser);

                        // The list action takes only a user name. Add and remove also need
                        // deployment names, which are read up to the end or up to -odinst, as with
                        // role users.
                        if (fCLTOpt.equalsIgnoreCase(kAddDeploys)
                                || fCLTOpt.equalsIgnoreCase(kRmDeploys) )
                        {
                            fDeployVec = new Vector();
                            boolean gotDeploy = false;
                            boolean noMoreDeploy = false;
                            while (!noMoreDeploy)
                            {
                                if (!IWDeployCLTMain.nextArg(iX,args,true))
                                {
                                    noMoreDeploy = true;
                                }
                                else
                                {
                                    if( args[iX+1].equalsIgnoreCase(
                                                kOdInst) )
                                    {
                                        noMoreDeploy = true;
                                        continue;
                                    }
                                    iX++;
                                    String deploy = args[iX];
                                    if (deploy != " ")
                                    {
                                        fDeployVec.add(deploy);
                                        gotDeploy = true;
                                    }
                                }
                            }
                            if (!gotDeploy)
                            {
                                System.out.println(kERROR+ "No deployment was " +
                                            "specified to "+ action2);
                                retCode = 1;
                            }
                            else
                            {
                                System.out.println("Specified deployments: " +
                                            fDeployVec.toString());
                            }
                        }
                    }
                }
			}
			else if( (args[iX].equals(kDisplayAction)) )
			{
				fCLTOpt = kDisplayAction;
			}
			else if( (args[iX].equals(kUsersFilelist)) )
			{
				// The path is stored under the flag string itself, which is the key
				// doBatchOperation reads. Existence of the file is checked only at batch time.
				if( !IWDeployCLTMain.nextArg(iX,args,false) )
				{
					retCode = 1;
					break;
				}
				iX++;
				argMap.put(kUsersFilelist, args[iX]);
			}
			else if( (args[iX].equals(kDeploysFilelist)) )
			{
				if( !IWDeployCLTMain.nextArg(iX,args,false) )
				{
					retCode = 1;
					break;
				}
				iX++;
				argMap.put(kDeploysFilelist, args[iX]);
			}
			else if (args[iX].equalsIgnoreCase(IWAuthorize.kOdInst) )
			{
				// The instance name is stored under the key "instName". In this class it is used
				// only by doBatchOperation's success message.
				if( !IWDeployCLTMain.nextArg(iX,args,false) )
				{
					retCode = 1;
					break;
				}
				iX++;
                argMap.put("instName", args[iX]);
				if (fDebug) System.out.println("Saw OdInstName flag");
			}
			else
			{
				// An unrecognised argument sets retCode to 1 and also turns on the usage printout,
				// but parsing still continues to the end.
				IWDeployCLTMain.printAppendLine("***ERROR -  Unrecognized argument: \'" +
					args[iX] + "\'.\n", resultBuff);
				retCode = 1;
				bDoHelp = true;
			}
		} //end for
		// print the help text.
		if( bDoHelp )
		{
			// Usage takes precedence: when both help and version were requested, or an argument
			// was unrecognised, only the usage text is printed.
			IWDeployCLTMain.printAppendLine(usageString, resultBuff);
		}
		else if( bDoVersion )
		{
			IWDeployCLTMain.printVersion(resultBuff);
		}

		return retCode;
	}
}
