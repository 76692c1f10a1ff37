package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODServer;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWScheduleActionException;
import com.melvaza.deployapi.deploy.IWUser;

import java.rmi.RemoteException;

/**
 * Stops the server for the command-line tool. test returns the exit code and writes its messages
 * into the caller's buffer.
 */
public class IWServerStop {
  
  private static final String kHelp = "-h"; 
  private static final String kVersion = "-v";    
  private static final String kOdInst = "-odinst"; 
  private static final String kMyName = "iwodserverstop"; 
  private static final String kIwodcmdName = "iwodcmd serverstop"; 
  private static final String kDebugMode = "-debugstop";
  /**
   * Static, so once debug is turned on by IWDeployCLTMain or by -debugstop it stays on for every
   * later instance in the same JVM.
   */
  private static boolean fDebug = false;
  
  //default to "initial" 
  protected String fOdInstName = "initial";   
  protected String fResultStr= null;
  protected StringBuffer fResultBuff = null;

  /** Construct a IWServerStop object.
    */
    public IWServerStop() {
      fResultStr= null;
    }

  /** Return the string of the result output data.
    */
    String getResultStr()
    {
      return fResultStr;
    }

  /** Test stop the server.
    * Return the exit status code.
    * @param deployService service
    * @param args command args
    * @param resultBuff output result strings 
    * @return int exit code
    */
    public int test(IWDeployService deployService, String [] args, StringBuffer resultBuff)
        throws RemoteException, IWAgentException, IWRequestDeniedException, IWScheduleActionException 
    {
      String test = kMyName;
      IWUser user;
      IWODServer srvr=null;
      int exitCode=0; //succeed

      // Must be set before parseArgs runs, because parseArgs writes errors and usage text into
      // fResultBuff.
      fResultBuff = resultBuff;
      if ( IWDeployCLTMain.getDebugMode())
        fDebug = true; 

      if (fDebug)
        System.out.println( "\n\n---- Entering "+test+".\n" );

      // check the command args
      exitCode = parseArgs(args, 3);
      // 254 means help or version text was written. The caller gets success (0) and the server is
      // not stopped.
      if (exitCode== 254 || 
          exitCode==254)
        return 0; //succeed

      if (exitCode != 0)  //parse args failed
        return exitCode; 

      //create a server object
      try {
        user = IWDeployCLTMain.getUser();
        if (fDebug)
          System.out.println("Create home make user: "+user.toString());
        srvr = new IWODServer(deployService, user);
      }
      catch ( NullPointerException e ) {
        IWDeployCLTMain.printAppendLine( "***ERROR -  Creating server object. "+
            "Service and user must not be null." , fResultBuff);
        if (fDebug)
          e.printStackTrace();
        return 2;
      }

      // stop the server
      //
      try {
        // The proxy singleton is dropped inside the same try, so a failure there is also reported
        // as exit code 1 and stopServer is not called.
        TCltProxy.destroySingleton();
        srvr.stopServer(); 
      } catch ( Exception e )
      {
        IWDeployCLTMain.printAppendLine( "***ERROR -  Stopping the server.", fResultBuff);
        if (fDebug) {
          e.getMessage();
          e.printStackTrace();
        }
        return 1;
      }

      if (fDebug)
        System.out.println( "\n\n---- Exiting "+test+".\n" );
      // Always 0 here, since every nonzero code has already returned.
      return exitCode; //succeed

    }

  /** Prints the version of the iwodcmd tool.
    */
    private static void printVersion(StringBuffer outBuff) {
      IWDeployCLTMain.printAppendLine("Version 6.2.0.0.0 Build 69716 Melvaza 20080204",outBuff);
    }

  /** Parse commandline args.
    * Return an int exit code to indicate what command to execute. 
    * @param args command args
    * @param startIndex starting index 
    * @return int exit code
    */
    private int parseArgs(String [] args,int startIndex)
    {
      int retCode=0;
      boolean bDoHelp=false;
      boolean bDoVersion=false;
      boolean bIwodcmdFlag = false;  

      for (int iX=startIndex;iX<args.length;iX++)  
      {
        if (fDebug)
          System.out.println("args["+iX+"]: '"+args[iX]+"'");
        // -debugstop and -v must match exactly, while -h is matched ignoring case.
        if (args[iX].equals( kDebugMode ))
        {
          System.out.println("Enabling debug mode.");
          fDebug = true;
        }
        else if (args[iX].equalsIgnoreCase(kHelp))
        {
          bDoHelp = true;   
          // retCode keeps the value from the last argument that set it. A later -h or -v replaces
          // an earlier error 1 with 254.
          retCode = 254;  // display help exit code
        }
        else if (args[iX].equals(kVersion))
        {
          bDoVersion = true; 
          retCode = 254;  // version exit code
        }
        else if (args[iX].equals("-iwodcmd"))
        {
          bIwodcmdFlag = true; // compatiblity with iwodcmd
        }
        else if (args[iX].equals(kOdInst))
        {
          //Copy the OpenDeploy instance name
          if (IWDeployCLTMain.nextArg(iX, args, true))
          {
            iX++;  //advance to the odinst name
            fOdInstName = args[iX];
          }
          else
          {
            IWDeployCLTMain.printAppendLine( "***ERROR -  missing "+"OpenDeploy instance name", fResultBuff );
            retCode = 1;
          }

        }
        else
        {
          IWDeployCLTMain.printAppendLine( "***ERROR -  Unrecognized argument: '"+args[iX]+"'.\n", fResultBuff );
          retCode = 1;
          bDoHelp = true;
        }
      }//end for loop

      // Help wins over version when both were given. Unrecognized arguments also force the help
      // text.
      if (bDoHelp)  
        IWDeployCLTMain.printAppendLine( getUsageStr(bIwodcmdFlag), fResultBuff);
      else if (bDoVersion)
        IWDeployCLTMain.printVersion(fResultBuff);

      return retCode;
    }

  /** Returns the instructions of this command. 
    * Return string of the command usage.
    * @return string of usage 
    */
    private static String getUsageStr(boolean iwodcmdFlag)
    {
      // -iwodcmd is read anywhere in the argument list, because usage is built after the loop
      // ends.
      String cltName = kMyName;
      if (iwodcmdFlag)
        cltName = kIwodcmdName;

      String usageStr = 
        " "+cltName+" - stop the OpenDeploy server.                                     \n"+
        " Usage:                                                             \n"+
        "   "+cltName+" ["+kOdInst+" instName] [" +kHelp+" | "+kVersion+"]"+"\n"+
        "       " +kHelp+"                -  display help \n"+
        "       " +kVersion+"                -  display version \n\n"+
        "       " +(kOdInst)+" instName  -  use OpenDeploy instance instName\n";
        return usageStr;
    }

}
