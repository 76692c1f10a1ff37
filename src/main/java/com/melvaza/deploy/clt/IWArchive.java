/*
 * Command-line front end that turns archive flags into one call on an IWArchiveService and writes
 * every message into a caller-supplied StringBuffer. test() stores that buffer, has parseArgs()
 * read the flags from index 3 into the instance fields, builds the user, server and archive
 * service, then lets processRequest() dispatch on fFunc using the fields parseArgs filled. Help
 * and version requests are signalled inside parsing by the code 254, which test() turns into 0. A
 * null user returns 2, and any exception thrown while the request runs is reported into the buffer
 * and returns 1.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWArPolicyParamException;
import com.melvaza.deployapi.deploy.IWArchivalPolicy;
import com.melvaza.deployapi.deploy.IWArchivalRunSummary;
import com.melvaza.deployapi.deploy.IWArchiveEditionsRule;
import com.melvaza.deployapi.deploy.IWArchiveException;
import com.melvaza.deployapi.deploy.IWArchiveService;
import com.melvaza.deployapi.deploy.IWDeleteEditionsRule;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODServer;
import com.melvaza.deployapi.deploy.IWODServerException;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

/**
 * Class implements a cmd line wrapper to the iwArchiveService.
 *
 */
public class IWArchive
{
  // Known parameters and flags.
  private static final String kHelp = "-h";
  private static final String kVersion = "-v";
  private static final String kHelpInternal = "-hinternal";
  private static final String kMyName = "iwodarchive";
  private static final String kIwodcmdName = "iwodcmd archive";
  private static final String kDebugMode = "-debugstest";

  private static final String kListAll = "-l";              // get archival policies for all branches
  private static final String kListBranch = "-b";           // get archival policy for a branch 
  private static final String kListAredEds = "-lae";        // get list of archived editions for a branch 
  private static final String kRunBranch = "-r";            // start archival run for a branch
  private static final String kUpdateEdition = "-ue";       // update edition status 
  private static final String kTest_1 = "-t1"; 
  private static final String kClearDB = "-cdb";            // empty database
  private static final String kReset = "-reset";            // reset editions 
  private static final String kResetAll = "-resetall";
  
  /**
   * The only two values accepted after -cdb: "all" clears both policies and runs, while "run"
   * clears runs only.
   */
  private static final String kCDB_ALL = "all"; 
  private static final String kCDB_RUN = "run"; 
  
  /**
   * Sentinel that fFunc starts with; parseArgs checks it by reference to tell whether any function
   * flag was seen.
   */
  public static final String kUninitialized = "UU";

  // Debugging control.
  private static boolean fDebug = true;
  

  protected boolean fBeQuiet = false;
  protected String fResultStr = null;
  protected String fOdInstName = "initial";

  /**
   * Output sink shared by all methods; test() must assign it before parseArgs runs, or parse
   * errors and usage text would be written to a null buffer.
   */
  protected StringBuffer fResultBuff = null;
  
  /**
   * fBranch is filled by -b, -r, -lae and -t1, and the two edition fields only by -t1, each
   * already prefixed with the branch path.
   */
  protected String fBranch = null;
  protected String fEdition_1 = null;
  protected String fEdition_2 = null;

  /**
   * Each function flag overwrites this, so the last one on the command line wins; for example "-l
   * -b /br" ends up running -b.
   */
  protected String fFunc = kUninitialized;
  
  /**
   * Filled only by -ue, in the order UUID, edition vpath, action, status; action and status are
   * normalized to their canonical case during parsing.
   */
  protected String fRunUUID = null;
  protected String fEdVPath = null;
  protected String fAction = null;
  protected String fStatus = null;
  
  /**
   * fClearDBType is set by -cdb and fVPath by -reset; processRequest reads them only for those
   * functions.
   */
  protected String fClearDBType = null;
  protected String fVPath = null;

  public IWArchive()
  {
    fResultStr = null;
  }

  String getResultStr()
  {
    return fResultStr;
  }

  /**
   * Parses the arguments and calls on the archive service to process the request.
   */
  public int test(IWDeployService deployService, String[] args,
      StringBuffer resultBuff) throws RemoteException, IWAgentException,
      IWRequestDeniedException, IWODServerException
  {
    final String test = IWArchive.kMyName;
    int exitCode = 0;
    IWODServer srvr = null;
    String retStr = null;
    
    // Set before parsing so that error and usage messages produced by parseArgs land in the
    // caller's buffer.
    fResultBuff = resultBuff;

    if (IWDeployCLTMain.getDebugMode())
    {
      fDebug = true;
    }
    
    // Index 3 skips the positional arguments in front of the flags; with exactly three arguments
    // the loop never runs, usage is printed and 0 comes back.
    exitCode = parseArgs(args, 3);
    // help or version was requested
    if (exitCode == 254)
      return 0;
    
    if (exitCode != 0)
      return exitCode;
    
    if (fDebug)
    {
      System.out.println("\n\n---- Entering " + test + ".\n");
      
      if (deployService == null)
        System.out.println("deployService is null.");
      
    }
    
    IWUser user = null;
    
    // A missing user is turned into a NullPointerException so that it and a failing IWODServer
    // constructor share one handler, which returns 2.
    try{
      user = IWDeployCLTMain.getUser();
      if (user == null) {
        if (fDebug) System.out.println("getUser returned a null user.");
        throw new NullPointerException();
      }
      if (fDebug) System.out.println("Create home make user: " + user.toString());
      srvr = new IWODServer(deployService, user);
    }
    catch (NullPointerException e)
    {
      IWDeployCLTMain.printAppendLine("***ERROR -  Service and user must not be null.", fResultBuff);
      if (fDebug) e.printStackTrace();
      return 2;
    }

    
    try
    {
      // The archive service is built from the same deploy service and user that passed the null
      // check above.
      IWArchiveService archiveObj = new IWArchiveService(deployService, user);
      exitCode = processRequest(archiveObj);
      
      // The value returned by processRequest is replaced here, so from this point only a caught
      // exception makes the exit code nonzero.
      exitCode = 0;
    }
    catch (IWArchiveException e)
    {
      IWDeployCLTMain.printAppendLine("Archive exception.", fResultBuff);
      IWDeployCLTMain.printAppendLine(e.toString(), fResultBuff);
      if (fDebug) e.printStackTrace();
      exitCode = 1;
    }
    catch(RemoteException e)
    {
      IWDeployCLTMain.printAppendLine("Remote exception.", fResultBuff);
      IWDeployCLTMain.printAppendLine("\t" + e.toString(), fResultBuff);
      if (fDebug) e.printStackTrace();
      exitCode = 1;
    }
    catch (IWRequestDeniedException e)
    {
      IWDeployCLTMain.printAppendLine("\tRequest denied.", fResultBuff);
      // The denial carries its own object describing why; its toString is what the user sees.
      IWDeployCLTMain.printAppendLine("\t" + e.getRequestDenied().toString(), fResultBuff);
      if (fDebug) e.printStackTrace();
      exitCode = 1;
    }
    catch(IWArPolicyParamException e)
    {
      IWDeployCLTMain.printAppendLine("\tArchivePolicy exception.", fResultBuff);
      IWDeployCLTMain.printAppendLine("\t\tParameter: " + e.getInvalidParameter() + "\n" +
                                       "\t\tValue: " + e.getValue(),fResultBuff);
      if (fDebug) e.printStackTrace();
      exitCode = 1;
    }
    catch (NullPointerException e)
    {
      IWDeployCLTMain.printAppendLine("\tNull pointer exception.", fResultBuff);
      IWDeployCLTMain.printAppendLine("\t" + e.toString(), fResultBuff);
      if (fDebug) 
      {
        e.printStackTrace();
      }
      exitCode = 1;
    }
    catch(Exception e)
    {
      IWDeployCLTMain.printAppendLine("\t" + kMyName + " caught an unknown exception.", fResultBuff);
      if (fDebug) 
      {
        String msg = e.getMessage();
        e.printStackTrace();
      }
      exitCode = 1;
    }

    if(exitCode != 0)
      return exitCode;

    if (fDebug) System.out.println("\n\n---- Exiting " + test + ".\n");

    return exitCode;
  }
  

  /**
   * @param archiveObj
   * @return integer code 
   * @throws RemoteException
   * @throws IWArPolicyParamException
   */
  private int processRequest(IWArchiveService archiveObj) throws RemoteException, IWArPolicyParamException
  {
    // Compares fFunc case-insensitively against each function flag; when none matches, nothing is
    // called and 1 is returned.
    int retCode = 0;
    
    // get archival policies for all branches 
    if(fFunc.equalsIgnoreCase(kListAll))
    {
      // A null result prints nothing at all, while an empty vector prints the no-policy message.
      Vector policies = archiveObj.getAllPolicies(true);
      if(policies != null)
      {
        if(policies.size() > 0)
          IWDeployCLTMain.printAppendLine("Branch archival policies:\n", fResultBuff);
        else
          IWDeployCLTMain.printAppendLine("There is no archival policy saved in database.\n", fResultBuff);
        
        for(int i = 0; i < policies.size(); i++)
        {
          IWArchivalPolicy policy = (IWArchivalPolicy)policies.get(i);
          IWDeployCLTMain.printAppendLine(policy.toString(), fResultBuff);
        }
      }
    }
    
    // get archival policy for a branch 
    else if(fFunc.equalsIgnoreCase(this.kListBranch))
    {
      // A null policy makes the toString call throw NullPointerException, which test() reports
      // with exit code 1.
      IWArchivalPolicy policy = archiveObj.getArchivalPolicy(fBranch);
      IWDeployCLTMain.printAppendLine(policy.toString(), fResultBuff);
      // save updated policy by calling this method
      archiveObj.saveArchivalPolicy(policy); 
    }
    
    // Start archival run for a branch   
    else if(fFunc.equalsIgnoreCase(this.kRunBranch))
    {
      // Runs against the branch path given after -r; a null summary prints a fixed message
      // instead.
      IWArchivalRunSummary summary = archiveObj.startArchivalProcess(fBranch);
      if(summary != null)
        IWDeployCLTMain.printAppendLine(summary.toString(), fResultBuff);
      else
        IWDeployCLTMain.printAppendLine("No summary is available", fResultBuff);
    }
    
    // Get list of archived editions for a branch 
    else if(fFunc.equalsIgnoreCase(this.kListAredEds))
    {
      List eds = archiveObj.getArchivedEditions(fBranch);
      // Both a null and an empty list print the same "not archived" message.
      if(eds != null && eds.size() > 0)
      {
        IWDeployCLTMain.printAppendLine(eds.toString(), fResultBuff);
      }
      else
        IWDeployCLTMain.printAppendLine("No edition has been archived for this branch", fResultBuff);
    }
    
    // start test 
    else if(fFunc.equalsIgnoreCase(this.kTest_1))
    {
      // Builds a policy in memory from the -t1 arguments: branch, locale "en", an archive rule
      // over the two edition paths and a delete rule built with true, then starts a run with that
      // policy object instead of a branch path.
      IWArchivalPolicy policy = new IWArchivalPolicy();
      policy.setBranch(fBranch);
      policy.setLocale("en");
      List eds = new Vector();
      eds.add(fEdition_1);
      eds.add(fEdition_2);
      IWArchiveEditionsRule arEdsRule = new IWArchiveEditionsRule(eds);
      IWDeleteEditionsRule delEdsRule = new IWDeleteEditionsRule(true);
      policy.setArchiveEditionsRule(arEdsRule);
      policy.setDeleteEditionsRule(delEdsRule);
      
      IWArchivalRunSummary summary = archiveObj.startArchivalProcess(policy);
      if(summary != null)
        IWDeployCLTMain.printAppendLine(summary.toString(), fResultBuff);
      else
        IWDeployCLTMain.printAppendLine("No summary", fResultBuff);
    }
    // end test 
    
    // Update edition status 
    else if(fFunc.equalsIgnoreCase(this.kUpdateEdition))
    {
      // Arguments are passed exactly as parseArgs stored and normalized them; nothing is printed
      // on success.
      archiveObj.updateRunEdition(fRunUUID, fEdVPath, fAction, fStatus);
    }
    
    // Empty database
    else if(fFunc.equalsIgnoreCase(this.kClearDB))
    {
      boolean bPolicy = false;
      boolean bRun = false;
      
      // Any value other than "all" or "run" leaves both flags false, and the clear call below is
      // then skipped.
      if(fClearDBType.equalsIgnoreCase(IWArchive.kCDB_ALL))
      {
        bPolicy = true;
        bRun = true;
      }
      else if(fClearDBType.equalsIgnoreCase(IWArchive.kCDB_RUN))
        bRun = true;
      
      if(bPolicy || bRun)
        archiveObj.clearArchivalDatabase(bPolicy, bRun);
    }
    
    // reset edition/branch to unarchived 
    else if(fFunc.equalsIgnoreCase(this.kReset))
    {
      // Resets the single edition or branch path given after -reset, then confirms it in the
      // buffer.
      archiveObj.resetRunEditions(fVPath);
      IWDeployCLTMain.printAppendLine("The edtion or branch '" + fVPath + "' has been reset." , fResultBuff);
    }
    
    // reset all editions to unarchived
    else if(fFunc.equalsIgnoreCase(this.kResetAll))
    {
      // Passes null in place of a path, which is what the -resetall request sends.
      archiveObj.resetRunEditions(null);
      IWDeployCLTMain.printAppendLine("All edtions have been reset." , fResultBuff);
    }
    
    else
      retCode = 1;
    
    return retCode;
  }

  
  /**
   * Print the version number.
   */
  private void printVersion()
  {
    // Fixed banner text written into the shared result buffer.
    IWDeployCLTMain.printAppendLine("Version 6.2.0.0.0 Build 69716 Melvaza 20080204", fResultBuff);
  }


  //*****************************************************  
  /**
   * Simply check args and set state (globals) here.
   * and print out what we have to do.
   * 
   * @param args is the string array originally passed into the main method.
   * @param startIndex is the args array index to start parsing at.  This
   * allows us to skip past positional args.
   * 
   * @return integer code
   *         
   */
  private int parseArgs(String[] args, int startIndex)
  {
    // retCode keeps the last status written: 254 for help or version, 1 for an error, otherwise 0.
    // jX is a copy of iX handed to nextArg, while iX itself is advanced when a value is used.
    boolean err = false;
    int retCode = 0;
    int iX;
    int jX;
    boolean bDoHelp = false;
    boolean bDoVersion = false;
    boolean bHelpInternal = false;
    boolean bIwodcmdFlag = false;

    // A flag that takes values consumes them with args[++iX], so the loop resumes after the last
    // value it used.
    for (iX = startIndex; iX < args.length; iX++)
    {
      if (fDebug)
      {
        System.out.println("args[" + iX + "]: '" + args[iX] + "'");
      }

      // Checked first, so the debug flag is acted on wherever it appears and is never treated as
      // an unrecognized argument.
      if(args[iX].equals(kDebugMode))
      {
        System.out.println("Enabling debug mode.");
        fDebug = true;
      }

      // Look for help flags.  
      else if(args[iX].equalsIgnoreCase(kHelp))
      {
        bDoHelp = true;
        retCode = 254;
      }
      else if(args[iX].equalsIgnoreCase(kHelpInternal))
      {
        bDoHelp = true;
        bHelpInternal = true;
        retCode = 254;
      }

      // Look for version request.
      else if (args[iX].equals(kVersion))
      {
        bDoVersion = true;
        retCode = 254;
      }
      
      else if (args[iX].equals("-iwodcmd"))
      {
        // Just use iwodcmd for the name.
        bIwodcmdFlag = true;
      }
      
      else if (args[iX].equalsIgnoreCase(kListAll))
      {
        fFunc = this.kListAll;
      }
      
      else if (args[iX].equalsIgnoreCase(kListBranch))
      {
        fFunc = this.kListBranch; 
        // need branch 
        jX = iX; 
        // The following element is read as the branch only after nextArg accepts it; otherwise an
        // error is written and parsing goes on with the next argument.
        if(IWDeployCLTMain.nextArg(jX, args, false))
        {
          fBranch = args[++iX];
        }
        else
        {
          IWDeployCLTMain.printAppendLine("***ERROR -  missing branch vpath", fResultBuff);
          retCode = 1;
        }
      }
      
      else if (args[iX].equalsIgnoreCase(kRunBranch))
      {
        fFunc = this.kRunBranch; 
        // need branch  
        jX = iX; 
        if(IWDeployCLTMain.nextArg(jX, args, false))
        {
          fBranch = args[++iX]; 
        }
        else
        {
          IWDeployCLTMain.printAppendLine("***ERROR -  missing branch vpath", fResultBuff);
          retCode = 1;
        }
      }
      
      else if (args[iX].equalsIgnoreCase(kListAredEds))
      {
        fFunc = this.kListAredEds; 
        // need branch 
        jX = iX; 
        if(IWDeployCLTMain.nextArg(jX, args, false))
        {
          fBranch = args[++iX]; 
        }
        else
        {
          IWDeployCLTMain.printAppendLine("***ERROR -  missing branch vpath", fResultBuff);
          retCode = 1;
        }
      }

      else if (args[iX].equalsIgnoreCase(kUpdateEdition))
      {
        fFunc = this.kUpdateEdition;
        // Each of the four values is read only if the step before it succeeded and nextArg accepts
        // another element. For example "-ue id /br/EDITION/e1 archive completed" stores "Archive"
        // and "COMPLETED".
        err = false;
        // need run uuid
        if(IWDeployCLTMain.nextArg(iX, args, false))
        {
          fRunUUID = args[++iX];
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  missing archival run UUID", fResultBuff);
        }
        
        // need edition vpath
        if((err == false) && IWDeployCLTMain.nextArg(iX, args, false))
        {
          fEdVPath = args[++iX]; 
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  missing edition vpath", fResultBuff);
        }
        
        // need action
        if((err == false) && IWDeployCLTMain.nextArg(iX, args, false))
        {
          fAction = args[++iX];
          // Accepts any letter case but stores the canonical spelling, so "DELETE" is sent to the
          // service as "Delete".
          if(fAction.equalsIgnoreCase("Archive"))
            fAction = "Archive";
          else if(fAction.equalsIgnoreCase("Delete"))
            fAction = "Delete";
          else
          {
            err = true;
            IWDeployCLTMain.printAppendLine("***ERROR -  invalid action. Expecting (Archive/Delete)", fResultBuff);
          }
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  missing action (Archive/Delete)", fResultBuff);
        }
        
        // need status
        if((err == false) && IWDeployCLTMain.nextArg(iX, args, false))
        {
          fStatus = args[++iX]; 
          if(fStatus.equalsIgnoreCase("COMPLETED"))
            fStatus = "COMPLETED";
          else if(fStatus.equalsIgnoreCase("FAILED"))
            fStatus = "FAILED";
          else
          {
            err = true;
            IWDeployCLTMain.printAppendLine("***ERROR -  invalid status. Expecting (COMPLETED/FAILED)", fResultBuff);
          }
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  missing status (COMPLETED/FAILED)", fResultBuff);
        }
        
        // One failed step is enough to make the whole parse return 1, and test() then never
        // contacts the service.
        if(err)
          retCode = 1;
      }

      else if (args[iX].equalsIgnoreCase(kReset))
      {
        fFunc = this.kReset;
        
        jX = iX;
        // need edition/branch vpath
        if(IWDeployCLTMain.nextArg(jX, args, false))
        {
          fVPath = args[++iX]; 
        }
        else
        {
          IWDeployCLTMain.printAppendLine("***ERROR -  missing edition/branch vpath", fResultBuff);
          retCode = 1;
        }
      }
      
      else if (args[iX].equalsIgnoreCase(kResetAll))
        fFunc = this.kResetAll;

      else if (args[iX].equalsIgnoreCase(kTest_1))
      {
        err = false;
        fFunc = this.kTest_1;
        
        // need branch
        if(IWDeployCLTMain.nextArg(iX, args, false))
        {
          fBranch = args[++iX]; 
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  missing branch vpath", fResultBuff);
        }
        
        // need 2 editions
        if((err == false) && IWDeployCLTMain.nextArg(iX, args, false))
        {
          fEdition_1 = args[++iX]; 
          // The edition name is joined onto the branch path, so branch "/a/br" and edition "e1"
          // become "/a/br/EDITION/e1".
          fEdition_1 = fBranch + "/EDITION/" + fEdition_1;
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  need to supply 2 edition names", fResultBuff);
        }
        
        if((err == false) && IWDeployCLTMain.nextArg(iX, args, false))
        {
          fEdition_2 = args[++iX];
          fEdition_2 = fBranch + "/EDITION/" + fEdition_2;
        }
        else
        {
          err = true;
          IWDeployCLTMain.printAppendLine("***ERROR -  need to supply 2 edition names", fResultBuff);
        }
        
        if(err)
          retCode = 1;
      }
      
      else if (args[iX].equalsIgnoreCase(kClearDB))   //-cdb
      {
        fFunc = this.kClearDB;
        // Cleared first so that a -cdb with no following type leaves no stale value from an
        // earlier flag.
        fClearDBType = null;
        jX = iX;
        
        // need type
        if(IWDeployCLTMain.nextArg(jX, args, false))
        {
          fClearDBType = args[++iX];
          // The value is stored even when it is rejected, but retCode 1 stops test() before
          // processRequest can read it.
          if(!fClearDBType.equalsIgnoreCase(IWArchive.kCDB_ALL) && 
             !fClearDBType.equalsIgnoreCase(IWArchive.kCDB_RUN))
          {
            IWDeployCLTMain.printAppendLine("***ERROR -  invalid type is specified", fResultBuff);
            retCode = 1;
          }
        }
        else
        {
          IWDeployCLTMain.printAppendLine("***ERROR -  must specify type", fResultBuff);
          retCode = 1;
        }
      }

      else 
      {
        // An unknown argument prints an error and also turns on help, so the usage text follows
        // the error.
        IWDeployCLTMain.printAppendLine("***ERROR -  Unrecognized argument: '" +
                                        args[iX] + "'.\n", fResultBuff);
        bDoHelp = true;
        retCode = 1;
      }
    }

    // Help takes priority over version when both are requested; the reference comparison with
    // kUninitialized also prints usage when no function flag appeared.
    if (bDoHelp)
    {
      IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag, bHelpInternal), fResultBuff);
    }
    else if (bDoVersion)
    {
      printVersion();
    }
    else if (fFunc == kUninitialized)
    {
      //no arguments were found
      IWDeployCLTMain.printAppendLine(getUsageStr(bIwodcmdFlag, bHelpInternal), fResultBuff);
    }

    return (retCode);
  }

  /**
   * Builds the usage text, naming the tool "iwodcmd archive" when -iwodcmd was given. The -cdb,
   * -ue, -reset and -resetall lines are added only when the help was asked for with -hinternal.
   */
  private static String getUsageStr(boolean iwodcmdFlag, boolean bHelpInternal)
  {
    String cltName = kMyName;

    if (iwodcmdFlag)
    {
      cltName = kIwodcmdName;
    }
    String usageStr = " " + cltName + " - OD Archival Module CLT.\n" +
                      " Usage: \n" +
                      "   " + cltName + " [" + kHelp + " | " + kVersion + " | " + kListAll;
    usageStr += "]\n   [-b branchVPath] [-r branchVPath] [-lae branchVPath]\n";
    
    if(bHelpInternal)
    {
      usageStr += "   [-cdb type(all/run)]\n   [-ue runUUID editionVPath action(Archive/Delete) status(COMPLETED/FAILED)]\n"
                  + "   [-reset VPath] [-resetall]\n";
    }

    usageStr += "       -h                -  display help \n" +
                "       -v                -  display version \n" +
                "       -l                -  Get archival policies for all branches \n";
    
    if(bHelpInternal)
    {
      usageStr += "       -cdb type         -  Empty archival database for all branches \n";
    }

    usageStr += "       -b branchVPath    -  Get archival policy for a branch\n" +
                "       -r branchVPath    -  Start archival run for a branch\n" +
                "       -lae branchVPath  -  Get list of archived editions for a branch\n" ;
    
    if(bHelpInternal)
    {
      usageStr += "       -ue runUUID editionVPath action status -  Update edition status\n";
      usageStr += "       -reset VPath      -  Reset edition/branch to unarchived \n";
      usageStr += "       -resetall         -  Reset all editions to unarchived \n";
    }
 
    return (usageStr);
  }
}
