/*
 * Implements the deployment-cancel subcommand. test first runs parseArgs over the arguments from
 * index 3 onward, which fills static fields. Then it either lists the current user's active
 * deployments or asks the server to stop the named deployment. Every message goes to the caller's
 * StringBuffer through IWDeployCLTMain.printAppendLine. parseArgs must run before either branch,
 * because it sets fDeployName and fDoList, which the branches read. The deployment fields are
 * static, so their values persist across instances and calls within one JVM, and results map to 0
 * for success or usage display and 1 otherwise.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeploy;
import com.melvaza.deployapi.deploy.IWDeployActionException;
import com.melvaza.deployapi.deploy.IWDeployListEntry;
import com.melvaza.deployapi.deploy.IWDeploySelectParm;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODServerException;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWScheduleActionException;
import com.melvaza.deployapi.deploy.IWStatusGeneral;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.Vector;

public class IWDeployCancel {

  private static final String kHelp         = "-h";
  private static final String kVersion      = "-v";
  private static final String kOdInst       = "-odinst";
  private static final String kDoList       = "-l";

  /**
   * Recognized both in test and in parseArgs; parseArgs also skips its position, so the flag is
   * never taken for a deployment name.
   */
  private static final String kDebugMode    = "-debugcancel";

  private static final String kMyName       = "iwoddeploycancel";
  /**
   * Name shown in the usage text when -iwodcmd appears among the arguments, in place of kMyName.
   */
  private static final String kIwodcmdName  = "iwodcmd deploycancel";

  private static final String kSENDING      = "SENDING";

  /**
   * Set by parseArgs from the first non-option argument and read by the cancel branch of test.
   */
  private static String fDeployName;
  private static boolean fDebug = false;
  private static boolean fDoList = false;
  /**
   * Replaced by the argument that follows -odinst; otherwise it keeps its current value, which
   * starts as "initial".
   */
  private static String fOdInst = "initial";


  /**
   * Output sink shared by test and parseArgs, so every message of one call lands in the caller's
   * buffer.
   */
  protected StringBuffer  fResultBuff = null;

  /**
   * Is to be called from the top level iwodcmd class with the appropriate
   * arguments.
   * 
   * @param args
   *            - contains the deployment name with optional arguments
   * 
   * @return int - 0 on success, 1 on failure
   */
  public int test(IWDeployService deployService, String args[], StringBuffer resultBuff) 
         throws RemoteException,IWAgentException,IWRequestDeniedException,
         IWScheduleActionException {

    String test = kMyName;
    Vector depVec = (Vector) null;
    int iDeleted = 0;
    int nbrInProgress = 0;
    int retCode = 0;

    boolean bErrorOccurred = false;
    IWDeploy depObj = null;
    
    // Must be assigned before any printAppendLine call below, including the calls made inside
    // parseArgs.
    fResultBuff = resultBuff;

    // Turn on debug output if requested globally or by argument
    if (IWDeployCLTMain.getDebugMode()) {
      fDebug = true;
    }
    else {
      // The whole array is scanned here, not only from index 3, so the flag takes effect before
      // parsing starts.
      for (int iX=0; iX<args.length; iX++) {
        if (args[iX].equals(kDebugMode)) {
          fDebug = true;
          IWDeployCLTMain.printAppendLine("\tDebug cancel mode is turned on!", fResultBuff);
        }
      }
    }
    

    if (fDebug)
      System.out.println("\n\n---- Entering " + test + ".\n");

    // Parse command for arguments.
    if (!parseArgs(args, 3)) {
      // Parse errors, -h and -v all make parseArgs return false, so each of them ends the call
      // with 1.
      return (1);
    }
    else if (args.length < 4) {

      IWDeployCLTMain.printAppendLine(getUsageStr(false), fResultBuff);
      return (0);
    }

    // List branch: queries the server for the user's jobs and prints each job's name, ID and side;
    // nothing is cancelled here.
    if (fDoList) {
    	try {
        IWUser user = IWDeployCLTMain.getUser();
        if (fDebug)
          System.out.println("Create home make user: "
                             + user.toString());
        // IWDeploy pairs the remote service with the current user; both branches build it the same
        // way.
        depObj = new IWDeploy(deployService, user);

        // Positional selection flags, following the trailing comments: job IDs on, all of this
        // user's jobs on, zero days, no archive-only filter.
        IWDeploySelectParm depParm = new IWDeploySelectParm(true,  //jobID
                                                            false, //jobStatus,
                                                            false, //deployName,
                                                            0,     //iDays,
                                                            true,  //bAllUserJobs,
                                                            false, //bJobsForDeploy,
                                                            false) ; //bArchivedJobsOnly);
        // A failure of the list query is reported by this local handler instead of the outer ones,
        // setting retCode to 1 without leaving the branch.
        try {
          depVec = depObj.getUserDeployList(depParm);
        }
        catch (Exception e) {
          StringBuffer buf = new StringBuffer();
          if(fDebug){
            System.out.println("Caught exception from IWDeploySelectParm");
            e.printStackTrace();
          }
          buf.append("IWDeploySelectParm caught ");
          // Only three exception types add a specific phrase; for any other type the message ends
          // after "caught ".
          if (e instanceof RemoteException)
            buf.append(" a remote exception.");
          else if (e instanceof IWAgentException)
            buf.append(" an IWAgentException exception.");
          else if (e instanceof NullPointerException)
            buf.append(" a null pointer exception.");
          IWDeployCLTMain.printAppendLine(buf.toString(), fResultBuff);
          retCode = 1;
        }

        IWDeployCLTMain.printAppendLine("\tOpenDeploy server is alive.", fResultBuff);

        int vecSize = depVec.size();

        // The count shown takes the vector size only when the query raised no error.
        if (retCode == 0 && depVec != null)
          nbrInProgress = vecSize;

        // Example: a count of 1 prints "1 deployment is currently active.", while 0 or 2 take the
        // plural "deployments are".
        IWDeployCLTMain.printAppendLine("\t"
                                          + nbrInProgress
                                          + " deployment"
                                          + ((nbrInProgress != 1) ? "s are " : " is ")
                                          + "currently active.", fResultBuff);

        retCode = 0;

        // print the list if you're here with options
        IWDeployCLTMain.printAppendLine("", fResultBuff);
        IWDeployCLTMain.printAppendLine("\tActive deployments:", fResultBuff);
        for (int iX = 0; iX < vecSize; iX++) {
          // Each element is cast to IWDeployListEntry, so the returned vector must hold only that
          // type.
          IWDeployListEntry le = (IWDeployListEntry)depVec.elementAt(iX);

          String name = le.getDeployName();
          String jobID = le.getDeployID();
          String side = le.getDeploySide();

          IWDeployCLTMain.printAppendLine("\t\t"
                                          + name
                                          + " "
                                          + jobID
                                          + " "
                                          + side, fResultBuff);

        }
    	}
    	catch (IWRequestDeniedException e) {
        IWDeployCLTMain.printAppendLine("\tRequest denied.", fResultBuff);
        IWDeployCLTMain.printAppendLine("\t" + 
                                    e.getRequestDenied().toString(), fResultBuff);

        if (fDebug)
          e.printStackTrace();

        retCode = 1;
      } 
      catch (IWAgentException e) {
        IWDeployCLTMain.printAppendLine("\tAgent exception.", fResultBuff);
        IWDeployCLTMain.printAppendLine("\t\tAction: " + e.getAction()
                                          + "\n"
                                          + "\t\tReason: " + e.getReason(), fResultBuff);

        if (fDebug)
          e.printStackTrace();

        retCode = 1;
      }
      catch (IWODServerException e) {
        IWDeployCLTMain.printAppendLine("\tServer exception.", fResultBuff);
        IWDeployCLTMain.printAppendLine("\t\tAction: " + e.getAction()
                                          + "\n"
                                          + "\t\tReason: " + e.getReason(), fResultBuff);

        if (fDebug)
          e.printStackTrace();

        retCode = 1;
      }
      catch (Exception e) {
        IWDeployCLTMain.printAppendLine("\tiwoddeploycancel caught an unknown exception.", fResultBuff);

        if (fDebug) {
          e.getMessage();
          e.printStackTrace();
        }

        retCode = 1;
      }

      if (retCode != 0)
        return (retCode);

      return (retCode);
    }

    // process a deployment
    try {

      IWUser user = IWDeployCLTMain.getUser();
      if (fDebug)
        System.out.println("Create home make user: "
                           + user.toString());
      depObj = new IWDeploy(deployService, user);
      
      if (fDebug) {
        System.out.println("\n\n>>>>>-- Issue stopDeploymentByName() for deployment "
                            + fDeployName);
      }

      IWStatusGeneral iwStat = null;

      // stopDeployByName receives the name from parseArgs together with a fixed reason text; the
      // outcome comes back in getCancelReply of the returned status.
      iwStat = depObj.stopDeployByName(fDeployName, "Canceled by CLT");

      if (fDebug)
        System.out.println("    IWStatusGeneral is '" + iwStat.toString() 
                                                             + "'");
  
      // Only CANCEL_PENDING counts as success. CANCEL_DENIED_TOO_LATE, CANCEL_DENIED and any other
      // reply all return 1 and differ only in the printed text.
      if (iwStat.getCancelReply().equals("CANCEL_PENDING")) {
        IWDeployCLTMain.printAppendLine("    Cancel request accepted. "
                                          + "Deployment "
                                          + fDeployName
                                          + " is pending cancel." , fResultBuff);
        retCode = 0;
      }
      else if (iwStat.getCancelReply().equals("CANCEL_DENIED_TOO_LATE")) {
        IWDeployCLTMain.printAppendLine("    Cancel request DENIED. "
                                          + "Deployment "
                                          + fDeployName
                                          + " is passed cancellable phases." , fResultBuff);
        retCode = 1;
      }
      else if (iwStat.getCancelReply().equals("CANCEL_DENIED")) {
        IWDeployCLTMain.printAppendLine("    Cancel request DENIED for deployment "
                                          + fDeployName, fResultBuff);
        retCode = 1;
      }
      else {
        IWDeployCLTMain.printAppendLine("    Cancel request DENIED for deployment "
                                          + fDeployName, fResultBuff);
        retCode = 1;
      }
    }
    catch (IWDeployActionException e) {
    	// A deployment that is not running gets a short denial with no stack trace; every other
    	// action or reason prints both fields. Both paths return 1.
    	if (e.getAction().equals("CANCEL_DEPLOY") && e.getReason().equals("DEPLOYMENT_NOT_RUNNING"))
      {
        IWDeployCLTMain.printAppendLine("    Cancel request DENIED. "
                                          + "Deployment "
                                          + fDeployName
                                          + " is not running." , fResultBuff);
      }
      else
      {
        IWDeployCLTMain.printAppendLine("\t***ERROR -  Deploy action exception during cancel deployment request.", fResultBuff); 
        IWDeployCLTMain.printAppendLine("\t\tAction: " + e.getAction() + "\n"
                                          + "\t\tReason: " + e.getReason(), fResultBuff);
        if (fDebug)
          e.printStackTrace();
      }
      retCode = 1;
    }
    catch (RemoteException e) {
      IWDeployCLTMain.printAppendLine("\t***ERROR - "+
                                          " Caught a remote exception during cancel deployment request. Details: "
                                          + e.getMessage(), fResultBuff);
      if (fDebug)
        e.printStackTrace();
      retCode = 1;
    }
    catch (IWRequestDeniedException e) {
      IWDeployCLTMain.printAppendLine("\t***ERROR - "+
                                          " User not authorized to cancel deployment " + fDeployName, fResultBuff);
      if (fDebug)
        e.printStackTrace();
      retCode = 1;
    }
    catch (IWAgentException e) {
      IWDeployCLTMain.printAppendLine("\t***ERROR -  Agent exception during cancel deployment request.", fResultBuff); 
      IWDeployCLTMain.printAppendLine("\t\tAction: " + e.getAction() + "\n"
                                        + "\t\tReason: " + e.getReason(), fResultBuff);
      if (fDebug)
        e.printStackTrace();
      retCode = 1;
    }
    catch (IWODServerException e) {
      IWDeployCLTMain.printAppendLine("\t***ERROR -  Server exception during cancel deployment request.", fResultBuff); 
      IWDeployCLTMain.printAppendLine("\t\tAction: " + e.getAction() + "\n"
                                        + "\t\tReason: " + e.getReason(), fResultBuff);
      if (fDebug)
        e.printStackTrace();
      retCode = 1;
    }
    catch (Exception e) {
      IWDeployCLTMain.printAppendLine("\t***ERROR -  "+ kMyName + " caught an exception during cancel deployment request.", fResultBuff);
      IWDeployCLTMain.printAppendLine("\t\tDetails: " 
                                      + e.getMessage(), fResultBuff);
      if (fDebug)
        e.printStackTrace();
      retCode = 1;
    }

    if (fDebug)
      System.out.println("\n\n---- Exiting " + test + ".\n");

    return (retCode);

  }// end public int test()


  /***
   * Parse the command line
   * 
   * @param args
   *            - contains the deployment name with optional arguments
   * @param startIndex
   *            - index of the args array to start parsing from
   * 
   * @return boolean - returns true if there are no errors, otherwise returns
   *         false
   */
  private boolean parseArgs(String args[], int startIndex) {

    String test = "parseArgs";
    int debug1At = -1;
    int debug2At = -1;
    boolean retCode = true;
    boolean bSawName = false;
    boolean bDoHelp = false;
    boolean bDoVersion = false;
    boolean bIwodcmdFlag = false;

    if (fDebug)
      System.out.println("Entering " + test);

    // First pass: finds the debug flags before anything else, so the second pass can skip their
    // positions and debug tracing covers the whole parse.
    for (int iX = startIndex; iX < args.length; iX++) {
      if (fDebug)
        System.out.println("args[" + iX + "]: " + args[iX]);

        if (args[iX].equals(kDebugMode)) {
          fDebug = true;
          debug1At = iX;
          System.out.println("\tDebug cancel mode turned on in parseArgs!");
        }
        else if (args[iX].equals("-debug")) {
          debug2At = iX;
        }      
    }

    for (int iX = startIndex; iX < args.length; iX++) {
      if (iX == debug1At || iX == debug2At) {
        continue;
      }

      // -h matches in any letter case. It only marks help, and the loop keeps going, so later
      // errors are still reported.
      if (args[iX].equalsIgnoreCase(kHelp)) {
        bDoHelp = true;
        retCode = false;
      }
      else if (args[iX].equals(kVersion)) {
        bDoVersion = true;
        if (bDoVersion) {
          IWDeployCLTMain.printVersion(fResultBuff);
          return (false); // return false early, we don't run the deployment
        }
      }
      else if (args[iX].equals("-iwodcmd")) {
        bIwodcmdFlag = true;
      }
      else if (args[iX].equals(kOdInst)) {
        // -odinst consumes the next argument as its value; when it is the last argument, that is
        // an error instead.
        iX++;
        if (iX < args.length) {
          fOdInst = args[iX];
        }
        else {
          IWDeployCLTMain.printAppendLine("***ERROR -  missing name for argument '"
                                            + args[iX - 1] + "'.", fResultBuff);
          retCode = false;
        }
      }
      else if(args[iX].equals(kDoList)) {
          fDoList = true;
      }
      else {
        // The first unrecognized argument, passed through TCltUtil.stripXmlSuffix, becomes the
        // deployment name, and any further one is rejected. Example: "myDep" followed by "extra"
        // sets the name from "myDep" and reports "extra" as unrecognized.
        if (!bSawName) {
          fDeployName = TCltUtil.stripXmlSuffix(args[iX]);
          bSawName = true;

          if (fDebug)
            System.out.println("Deployment name: " + fDeployName);
        }
        else {
          IWDeployCLTMain.printAppendLine("***ERROR -  Unrecognized parameter, '"
                                            + args[iX] + "'.", fResultBuff);
          retCode = false;
        }
      }
    }


    // Help is printed after the loop, so an -iwodcmd flag anywhere in the arguments still selects
    // the right command name.
    if (bDoHelp) {
      IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag), fResultBuff);
    }
    if (fDebug) {

      StringBuffer buf = new StringBuffer();
      buf.append("Deployment Name: ");
      if (fDeployName != null)
        buf.append(fDeployName+ " ");
      else
        buf.append("null ");

      IWDeployCLTMain.printAppendLine(buf.toString(), fResultBuff);
    }

    // A name is required unless -l was given. This check is skipped once -h or another error has
    // already made the result false, so no second usage text is printed.
    if (retCode && !bSawName && !fDoList) {
      IWDeployCLTMain.printAppendLine("***ERROR -  No deployment name specified.\n"
          + getUsageStr(bIwodcmdFlag), fResultBuff);
      retCode = false;
    }

    return (retCode);

  }// end private boolean parseArgs()


  /**
   * Builds the usage text; the command name chosen here is the only part that varies.
   */
  private static String getUsageStr(boolean iwodcmdFlag) {
    String cltName = kMyName;

    if (iwodcmdFlag) {
        cltName = kIwodcmdName;
    }

    String usageStr = " Usage: " + cltName + " " + kHelp + " | " + kVersion
      + "\n" + " Usage: " + cltName + " depName "
      + "[" + kOdInst + " instName]" + "\n\n"
      + "      where\n"
      + "       " + kHelp      + "                  - displays usage information\n"
      + "       " + kVersion   + "                  - displays version information\n\n"
      + "       depName             - cancels active deployment depName\n\n"
      + "       " + kOdInst    + " instName    - use OpenDeploy instance instName\n"
      ;
    return (usageStr);
  }

}// end class IWDeployCancel
