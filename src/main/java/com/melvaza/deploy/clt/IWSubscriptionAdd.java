package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWAgentException;
import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODSyndication;
import com.melvaza.deployapi.deploy.IWRequestDeniedException;
import com.melvaza.deployapi.deploy.IWUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

/** Provides the iwodcmd support to add subscriptions.
*/
public class IWSubscriptionAdd
{

  public static final String kHelp = "-h";
  public static final String kVersion = "-v";
  public static final String kOfferName = "-o";
  public static final String kSubName = "-s";
  public static final String kFilePath = "-f";
  public static final String kVerbosity = "-V";
  public static final String kDebugMode = "-debugadd";
  public static final String kOdInst = "-odinst";

  /**
   * Used as a suffix, not a prefix. It is appended to the -f path when that path lacks it.
   */
  public static final String kFilePathPrefix = ".xml";

  private static Vector fSubsKeyValue = null ;
  private static boolean   fDebug=false;

  private static final String kCMDName = "iwodcmd";
  private static final String kMyName = "subscriptionadd";
  private static final int kUninitialized = 999;

  protected String          fResultStr= null;
  protected StringBuffer    fResultBuff = null;

  /** Construct a new IWSubscriptionAdd object.
    */
  public IWSubscriptionAdd()
  {
    fResultStr= null;
  }

  /** Return the string of the result output data.
    * return String
    */
  String getResultStr()
  {
      return fResultStr;
  }


  /** Test add a subscription.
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
          // Pre-scan for -debugadd so the argument dump and the parser's debug output are enabled
          // even when the flag comes last.
          for ( int iX=0; iX<args.length; ++iX ) {
              if ( args[iX].equals( kDebugMode ) )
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
      // Options start at index 3. The parser puts the values in argMap under offerName, subName,
      // filePath and instName.
      exitCode = parseArgs(args, 3, fDebug, kDebugMode,
                        USAGE.toString(), argMap, fResultBuff );

      if (exitCode== 254 ||
         exitCode==254)
        return 0;

      // 1 here covers an unrecognized argument or an option given without a value.
      if (exitCode != 0)
        return exitCode;

      String offerName=null;
      String subscriptionName=null;
      String filePath=null;
      FileInputStream instream;
      BufferedReader in;
      StringBuffer buffer;
      File file = null ;

      //Check if no valid options specified
      if (args.length < 9 )
      {
        IWDeployCLTMain.printAppendLine( ("***ERROR -  need filePath .\n"+USAGE), fResultBuff );
        return  1; // failure
      }

      offerName = ( String )argMap.get( "offerName" );
      subscriptionName = ( String )argMap.get( "subName" );
      filePath = ( String )argMap.get( "filePath" );

      try {

      // check the deployment service
      if (fDebug) {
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

      // Refuse on a receiver only server
      if ( IWDeployCLTMain.isReceiverOnly( deployService, user ))
      {
        IWDeployCLTMain.printAppendLine( "***ERROR -  Cannot perform requested action on receiver only server.", fResultBuff);
        return 1; // failure
      }

      // create a subscription object and call create
      //
      syn = new IWODSyndication( deployService, user);

      file = null ;
      // The extension match is case-sensitive. "/usr/local/sub" becomes "/usr/local/sub.xml", and
      // "sub.XML" becomes "sub.XML.xml". A null path makes new File throw, which the catch turns
      // into exit code 1.
      if(filePath != null && !filePath.endsWith(kFilePathPrefix))
      {
      	filePath += kFilePathPrefix ;
      }
      file = new File(filePath) ;

      // exists is also true for a directory. Opening it then throws, which ends up in the catch
      // with exit code 1.
      if(!file.exists())
      {
      	IWDeployCLTMain.printAppendLine(
	"***ERROR -  File not exist: " +  filePath ,fResultBuff);
      	return 1;
      }

      instream = new FileInputStream(file);
      buffer = new StringBuffer();
      in = new BufferedReader(new InputStreamReader(instream));
      String str = in.readLine();
      while (null != str)
      {
        // readLine strips line terminators and each line gets "\n" back. CRLF files are therefore
        // sent with LF endings, and the text always ends with a newline.
        buffer.append(str +"\n"); //append a line feed
        str = in.readLine();
      }
      in.close();

      // The whole file is passed as a single string. Only its contents reach the server, not its
      // path.
      syn.createSubscription( offerName, subscriptionName, buffer.toString() );
      // Only used to choose the success message.
      String instName  = ( String )argMap.get( "instName" );

      if (null != instName)
      	IWDeployCLTMain.printAppendLine( " Subscription ("+subscriptionName+") is created successfully for OD instance "+ instName +".", fResultBuff );
      else
      	IWDeployCLTMain.printAppendLine( " Subscription ("+subscriptionName+") is created successfully.", fResultBuff );
      }

      catch ( Exception e ) {
          if ( fDebug ) {
              System.out.println( test+" caught an exception." );
              e.printStackTrace();
          }

          IWDeployCLTMain.printAppendLine( "***ERROR -  Error adding subscription "+
              "'" + subscriptionName + "'.", fResultBuff);

          return 1; // failure
      }

      if ( fDebug )
          System.out.println( "\n\n---- Exiting "+test+".\n" );

        return exitCode;

  }


  /** Parse commandline args.
    * Return an int exit code to indicate what command to execute.
    * @param args command args
    * @param startIndex starting index
    * @param debug flag to enable "debug" mode
    * @param debugMode "debug" mode form
    * @param usageString usage string output
    * @param argMap map to hold the args in key=value pair form
    * @param resultBuff buffer to hold the output data
    * @return int exit code
    */
  public static int parseArgs(String [] args,int startIndex, boolean debug,
  String debugMode, String usageString, HashMap argMap, StringBuffer resultBuff)
{
  String test = "parseArgs";
  if (debug)
    System.out.println("Entering "+test);

  int retCode=0;
  boolean bDoHelp=false;
  boolean bDoVersion=false;

  for (int iX=startIndex;iX<args.length;iX++)
  {
    if (debug)
      System.out.println("Examining argument "+iX+": '"+args[iX]+"'");
    // The debug flag is matched ignoring case. Setting the debug parameter only affects the echo
    // of later arguments, because the caller's boolean is passed by value.
    if (args[iX].equalsIgnoreCase(debugMode))
    {
      debug = true;
      IWDeployCLTMain.printAppendLine("Debug mode enabled.", resultBuff);
    }
    else if (args[iX].equalsIgnoreCase("-debug"))
    {
      // the general debug flag is accepted and ignored here
    }
    else if (args[iX].equals(kHelp))
    {
      bDoHelp = true;
      // retCode keeps the value from the last argument that set it. A later -h or -v replaces an
      // earlier unrecognized-argument error with 254.
      retCode = 254;  // display help exit code
    }
    else if (args[iX].equals(kVersion))
    {
      bDoVersion = true;
      retCode = 254;  // version exit code
    }
    else if (args[iX].equals("-iwodcmd"))
    {
      // compatiblity with iwodcmd, nothing to do
    }
    else if (args[iX].equals(kOfferName))
    {
      if (IWDeployCLTMain.nextArg(iX, args, false))
      {
        iX++;
        argMap.put("offerName", args[iX]);
      }
      else
      {
        // A missing value stops the scan at once with code 1. No error line is written for it, and
        // usage appears only if help was already requested.
        retCode = 1;
        break;
      }
    }
    else if (args[iX].equalsIgnoreCase(kOdInst)) // optional switch -odInst
    {
      //Copy the OpenDeploy instance name
      if (IWDeployCLTMain.nextArg(iX, args, false))
      {
        iX++;  //advance the index to the odinstname
        argMap.put("instName", args[iX]);
        // This reads the static fDebug, not the debug parameter passed in.
        if (fDebug)
          System.out.println("Saw OdInstName flag");
      }
      else
      {
        retCode = 1;
        break;
      }
    }
    else if (args[iX].equals(kSubName))
    {
      if (IWDeployCLTMain.nextArg(iX, args, false))
      {
        iX++;
        // If an option is repeated, the later value overwrites the earlier one in argMap.
        argMap.put("subName", args[iX]);
      }
      else
      {
        retCode = 1;
        break;
      }
    }
       else if (args[iX].equals(kFilePath))
       {
          if (IWDeployCLTMain.nextArg(iX, args, false))
          {
            iX++;
            argMap.put("filePath", args[iX]);
          }
          else
          {
            retCode = 1;
            break;
          }
       }
    else
    {
      // Scanning continues after an unrecognized argument, so every bad argument gets its own
      // error line.
      IWDeployCLTMain.printAppendLine( "***ERROR -  Unrecognized argument: '"+args[iX]+"'.\n", resultBuff );
      retCode = 1;
      bDoHelp = true;
    }
  }//end for loop

  // Help takes priority over version when both were requested.
  if (bDoHelp)
    IWDeployCLTMain.printAppendLine( usageString, resultBuff);
  else if (bDoVersion)
    IWDeployCLTMain.printVersion(resultBuff);

  return retCode;
}  //end parseArgs

/** Check to see if there are "nargsforward" next args without
* exceeding the limit of the arg array.
* @param iX index into array
* @param args command args
* @param nargsforward number args forwarded 
* return boolean true for success or false for failure
*/
public static boolean nextArg(int iX, String [] args, int nargsforward)
{
  String test = "nextArg: with nargsforward";
  if (fDebug)
    System.out.println("Entering "+test+".");
  // True when index iX+nargsforward is inside the array. With 5 args and iX=3, nargsforward 1
  // checks index 4 and returns true. With nargsforward 2 it checks index 5 and returns false.
  if (iX+ nargsforward >=args.length)
    return false;
  else
    return true;
}

/* Usage string.
 */
public static String USAGE =
" Usage: "+kCMDName+" "+kMyName+" -h | -v\n"+
" Usage: "+kCMDName+" "+kMyName+" "+kOfferName+" offerName "+kSubName
+" subscriptionName "+(kFilePath) +" subscriptionConfigFile [-odinst instName]\n"+
"\n"+
"      where\n" +
"       -h         -  displays usage information\n" +
"       -v         -  displays version information\n" +
"\n"+
"       "+kOfferName+" offerName\n"+
"          An offer name. Specify the name of an offer that has been \n" +
"          generated at <odinsthome>/conf/iwodoffer directory. If a  \n" +
"          subdirectory is used, append its name in front of offer name.\n"+
"\n"+
"       "+kSubName+" subscriptionName\n"+
"          A subscription name. OpenDeploy uses subscriptionName to \n" +
"          name a newly generated subscription. By default, it is \n" +
"          created at <odinsthome>/conf/iwodsubscr directory. If a \n" +
"          subdirectory is desired, append the subdirectory name in \n" +
"          front of subscriptionName. \n"+
"\n"+
"       " +kFilePath+" subscriptionConfigFile\n"+
"          The absolute path to a file containing the subscription \n"+
"          xml string. OpenDeploy reads the configuration file and \n" +
"          generates a subscription named subscriptionName. The \n" +
"          configuration file can reside anywhere on the filesystem and \n"+
"          the full path is required when referring to it.\n"+
"\n"+
"       " +(kOdInst)+" instName\n"+
"          Use OpenDeploy instance instName\n"+
"\n"+
"       Examples:\n"+
"       1.  Generate subscription into default directory:\n"+
"           "+kCMDName+" "+kMyName+" "+kOfferName+" myoffer "+kSubName+" mysubscr "
  +kFilePath+" \n           /usr/local/subscription.xml\n"+
"       2.  Generate subscription into a subdirectory:\n"+
"           "+kCMDName+" "+kMyName+" "+kOfferName+" myoffer "+kSubName+" dir1/mysubscr "
  +kFilePath+" \n           /usr/local/subscription.xml\n\n"+
"       Exit code:\n" +
"       0  - succeeded\n" +
"       1  - failed\n\n";
}
