package com.melvaza.deploy.clt;

/**
 * Standalone entry point that prints the version and ends the JVM with System.exit.
 */
public class IWServerVersion {
  private static final String kHelp = "-h";
  private static final String kVersion = "-v";
  private static final String kMyName = "iwodserverversion";
  private static final String kDebugMode = "-debug";
  private static boolean fDebug = false;

  /** Construct an IWServerVersion main object.
  */
  public IWServerVersion() {
  }

  /** Main entry point.
  * @param args     Command line arguments.
  * Exits the program with exit status
  */
  public static void main(String [] args) {
    String test = kMyName;
    int exitCode=0; 

    // Parsing starts at index 0 because this class receives the raw command line.
    exitCode = parseArgs(args,0); 
    // 254 means the usage was printed. The process then exits with status 0.
    if (exitCode== 254 || 
        exitCode==254)
      System.exit(0);  //Display usage info and exit

    if (exitCode != 0)
      System.exit(exitCode); //parse args failed

    if (fDebug)
      System.out.println( "\n\n---- Entering "+test+".\n" );

    // print the version of the iwodcmd tool
    printVersion();

    if (fDebug)
      System.out.println( "\n\n---- Exiting "+test+".\n" );

    // Always 0 here, because any nonzero parse result has already exited.
    System.exit(exitCode);
  }

  /** Prints the version of the iwodcmd tool.
  */
  private static void printVersion() {
    System.out.println("Version 6.2.0.0.0 Build 69716 Melvaza 20080204");
  }

  /** Parse commandline args.
  * Return an int exit code to indicate what command to execute. 
  * @param args command args
  * @param startIndex starting index 
  * return int exit code
  */
  private static int parseArgs(String [] args,int startIndex)
  {
    int retCode=0;
    boolean bDoHelp=false;
    boolean bDoVersion=false;

    for (int iX=startIndex;iX<args.length;iX++) 
    {
      if (fDebug)
        System.out.println("args["+iX+"]: '"+args[iX]+"'");
      // Turning debug on only echoes the arguments that come after -debug.
      if (args[iX].equals( kDebugMode ))
      {
        System.out.println("Enabling debug mode.");
        fDebug = true;
      }
      else if (args[iX].equalsIgnoreCase(kHelp))
      {
        bDoHelp = true;   
        retCode = 254;  // display help exit code
      }
      else if (args[iX].equalsIgnoreCase("" +kVersion))
      {
        bDoVersion = true; 
      }
      else
      {
        System.out.println("***ERROR -  Unrecognized argument: '"+args[iX]+"'.\n");
        bDoHelp = true;
        retCode = 1; 
      }
    }//end for loop

    // Shown for -h and for any unrecognized argument. With -h the version is not printed, since
    // main exits first.
    if (bDoHelp) 
      System.out.println(USAGE);

    return retCode;
  }  //end parseArgs

  /** Usage string.
  */
  public static String USAGE =
    " iwodserverversion - return the version of the OpenDeploy server.                                     \n"+
    " Usage:                                                             \n"+
    "   iwodserverversion [-h]\n" +
    "       -h                -  display help \n"; 
}
