/*
 * Activates a named subscription on the deployment server for the iwodcmd subscriptionactivate
 * command. test turns on debug output from the global flag or its own -debugactivate switch, then
 * hands argument parsing from index 3 to IWSubscriptionAdd.parseArgs. That parser fills a map and
 * appends help, version or error text to the caller's buffer. test then checks the subscription
 * name and the server role before calling IWODSyndication.activateSubscription. Messages go to
 * that buffer, and the result is an exit code: 0 on success or help/version, 1 on failure.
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

/** Provides the iwodcmd support to activate subscriptions.
*/
public class IWSubscriptionActivate
{

  public static final String kHelp = "-h";
  public static final String kVersion = "-v";
  public static final String kSubName = "-s";
  public static final String kVerbosity = "-V"; // not used yet
  public static final String kDebugMode = "-debugactivate";
  public static final String kOdInst = "-odinst"; 

  private static Vector fSubsKeyValue = null ; 
  /**
   * Static, so once one call sets it true it stays true for every later instance in the same JVM.
   */
  private static boolean   fDebug=false;

  private static final String kCMDName = "iwodcmd";
  private static final String kMyName = "subscriptionactivate";
  private static final int kUninitialized = 999;

  protected String          fResultStr= null;
  /**
   * Holds the caller's buffer, stored by test so that every message from this class and the parser
   * is appended there.
   */
  protected StringBuffer    fResultBuff = null;

  /** Construct a IWSubscriptionActivate object.
    */
  public IWSubscriptionActivate()
  {
    fResultStr= null;
  }

  /** Return the string of the result output data.
    */
  String activateResultStr()
  {
      return fResultStr;
  }

  /** Test activate a subscription.
    * Return the exit code.
    * @param deployService service
    * @param args command args
    * @param resultBuff result string buffer
    * @return int exit code
    */
  public int test( IWDeployService deployService, String [] args, StringBuffer resultBuff )
                          throws RemoteException, IWAgentException, IWRequestDeniedException
  {
      String      test = kMyName;
      IWUser user;
      IWODSyndication syn;
      int exitCode=0; //suceed

      fResultBuff = resultBuff;

      if ( IWDeployCLTMain.getDebugMode())
          fDebug = true;
      else {
          // Scans all arguments, not only those from index 3, so the switch takes effect before
          // the parser's own debug output.
          for ( int iX=0; iX<args.length; ++iX ) {
              if ( args[iX].equals( kDebugMode ))
                  fDebug = true;
          }
      }

      if (fDebug) {
          System.out.println( "\n\n---- Entering "+test+".\n" );

          // print out command args
          System.out.println( "Parsing commands." );
          System.out.println( "args.length="+args.length );
          for ( int iX = 0; iX < args.length; ++iX )
              System.out.println( "\targs["+iX+"]='"+args[iX]+"'" );
      }

      HashMap argMap = new HashMap();
      // Parsing starts at index 3 and skips the leading arguments. Passing kDebugMode lets the
      // parser accept -debugactivate instead of reporting it as unrecognized. The parser also
      // accepts -o and -f, since subscriptionadd uses it too, and it stores the -s value under the
      // key subName.
      exitCode = IWSubscriptionAdd.parseArgs(args, 3, fDebug,
                                             kDebugMode, USAGE.toString(), argMap, fResultBuff );

      // 254 means -h or -v was seen and the parser has already appended usage or version text, so
      // this counts as success.
      if (exitCode== 254 ||
         exitCode==254)
        return 0;

      if (exitCode != 0)
        return exitCode;

      String subscriptionName=null;

      //Check if no valid options specified
      if (args.length < 5 )
      {
        IWDeployCLTMain.printAppendLine( ("***ERROR -  need filePath .\n"+USAGE), fResultBuff );
        return  1; // failure
      }

      // Null if -s was not given, for example with only -odinst x at indexes 3 and 4. The
      // toLowerCase call below then throws, and the catch returns 1.
      subscriptionName = ( String )argMap.get( "subName" );

      try {

      // check the deployment service
      if (fDebug) {
          // The service and the user are checked for null only in debug mode.
          if ( deployService == null )	{
              IWDeployCLTMain.printAppendLine( "***ERROR -  Deployment service name is null.", fResultBuff );
              return 1; // failure
          }
      }

      user = IWDeployCLTMain.getUser();

      if ( fDebug ) {
          if ( user == null )
          {
              IWDeployCLTMain.printAppendLine(  "***ERROR -  User name is null.", fResultBuff );
              return  1; // failure
          }

          System.out.println( "Create home make user: " + user.toString() );
      }

      //create a subscription object and call activate
      //
      if ( subscriptionName.toLowerCase().endsWith( ".xml" ))
      {
        // The comparison is on the lowercased name, so Sub.XML is rejected as well.
        IWDeployCLTMain.printAppendLine( "***ERROR -  The subscription name '"+
          subscriptionName+"' is improper." + " It should not have an xml extension.", fResultBuff );
        return  1; // failure
      }

      // Refuse on a receiver only server
      if ( IWDeployCLTMain.isReceiverOnly( deployService, user ))
      {
        // Checked before any syndication object is created, so nothing is attempted on such a
        // server.
        IWDeployCLTMain.printAppendLine( "***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff);
        return 1; // failure
      }

      // Activate subscription
      //
      syn = new IWODSyndication( deployService, user);
      syn.activateSubscription( subscriptionName );
      IWDeployCLTMain.printAppendLine( " Subscription ("+subscriptionName+") is activated successfully.", fResultBuff );
      }

      catch ( Exception e ) {
          // Any exception from the block, including remote errors from activation, becomes exit
          // code 1 with a message naming the subscription.
          if ( fDebug ) {
              System.out.println( test+" caught an exception." );
              e.printStackTrace();
          }

          IWDeployCLTMain.printAppendLine( "***ERROR -  Error activateing subscription "+
              "'" + subscriptionName + "'.", fResultBuff);

          return 1; // failure
      }

      if ( fDebug )
          System.out.println( "\n\n---- Exiting "+test+".\n" );

      // Always 0 here, as every failure path has already returned.
      return exitCode;

  }  //end test

  /* Usage string.
   */
  public static String USAGE =
  " Usage: "+kCMDName+" "+kMyName+" -h | -v\n"+
  " Usage: "+kCMDName+" "+kMyName+" "+kSubName+" subscriptionName [-odinst instName]\n"+
  "\n"+
  "      where\n" +
  "       -h         -  displays usage information\n"+
  "       -v         -  displays version information\n"+
  "\n"+
  "       "+(kSubName)+" subscriptionName\n"+
  "          A subscription name. Specify the name of a subscription \n" +
  "          that has been generated at <odinsthome>/conf/iwodsubscr. \n" +
  "          If a subdirectory is used, add its name in \n" +
  "          front of subscription name.\n"+
	"\n"+
  "       "+(kOdInst)+" instName\n"+
  "          Use OpenDeploy instance instName\n"+
  "\n"+
  "       Examples:\n"+
  "       1.  Activate subscription from default directory:\n"+
  "           "+kCMDName+" "+kMyName+" "+kSubName+" mysubscr\n"+
  "       2.  Activate subscription from a subdirectory:\n"+
  "           "+kCMDName+" "+kMyName+" "+kSubName+" dir1/mysubscr \n\n"+
  "       Exit code:\n" +
  "       0  - succeeded\n" +
  "       1  - failed\n\n";
}
