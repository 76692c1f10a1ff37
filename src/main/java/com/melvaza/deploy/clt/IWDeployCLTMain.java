/*
 * Runs a family of deploy administration tools from the command line, either from an argument
 * array given to main or from one command string given to runCmd. Both paths reach runIt, which
 * calls parseArgs to record the service name and host/port and spot -debug, -h and -v, then
 * locateDeployService to look up the remote service over RMI, then picks a tool class by args[2]
 * and calls its test method with the service, the arguments and the output buffer. Output goes
 * through printAppendLine, so it lands in fResultBuffer when one is set and on standard output
 * when it is null. The static debug flag is shared by every instance. runCmd only maps tool
 * command names after initializeCltMap has filled the static map.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deployapi.deploy.IWDeployService;
import com.melvaza.deployapi.deploy.IWODAPIClientVersion;
import com.melvaza.deployapi.deploy.IWODServer;
import com.melvaza.deployapi.service.IWODService;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Main class for open deploy administration command line tools (CLT)
 *
 */		
public class IWDeployCLTMain
	{		
	//	version control
	public static final int cltVersion 					= 150;
	/**
	 * Holds the same number as cltVersion; getUser passes it into every IWUser it builds.
	 */
	public static final IWODAPIClientVersion cltVersionObj 		= new IWODAPIClientVersion( 150 );
	
	/**
	 * These four pairs are plain true/false values given names; nextArg and chkForSubString return
	 * kOK or kFAIL, and kBQuiet passed as bQuiet suppresses the error message.
	 */
	public static final boolean kDebugOff				= false;
	public static final boolean kDebugOn				= true;
	public static final boolean kFAIL					= false;
	public static final boolean kOK						= true;
	public static final boolean kBQuiet					= true;
	public static final boolean kDoMessage				= false;
	public static final String	kDebugMode				= "-debug";
	/**
	 * Several return codes share a value: the two schedule codes and kRC_DEPLOY_FAIL are all 2,
	 * and kRC_HELP equals kRC_VERSION at 254, so a caller cannot tell them apart by number alone.
	 */
	public static final int		kRC_OK					= 0;
	public static final int		kRC_FAIL					= 1;
	public static final int		kRC_SCHED_NONE_CHANGED	= 2;
	public static final int		kRC_SCHED_NONE_FOUND		= 2;
	public static final int 	kRC_DEPLOY_FAIL			= 2;
	public static final int		kRC_DEPLOY_IN_PROGRESS	= 3;
	public static final int 	kRC_DEPLOY_SOME_FAIL		= 9;
	public static final int 	kRC_HELP					= 254;
	public static final int 	kRC_VERSION				= 254;
	private static final String kMyName 				= "iwodcltmain";
	
	private static int			kDebugLevel				= 0;

	/**
	 * kHelp and kVersion are scanned for in parseArgs and locateDeployService; kNoRMI in args[1]
	 * selects the default host and port.
	 */
	public static final String kHelp					= "-h";
	public static final String kVersion					= "-v";
	public static final String kNoRMI					= "-";
	public static final String kUser					= "-u";
	/**
	 * Tool names matched against args[2] in runIt; they are also the values stored in fgCltMap.
	 */
	public static final String kSchedAdd				= "IWSchedAdd";
	public static final String kSchedGet				= "IWSchedGet";
	public static final String kSchedDelete				= "IWSchedDelete";
	public static final String kSchedActivate           = "IWSchedActivate";
	public static final String kServerStop				= "IWServerStop";
	public static final String kServerReset				= "IWServerReset";
	public static final String kServerStatus			= "IWServerStatus";
	public static final String kDeployCancel			= "IWDeployCancel";
	public static final String kOfferAdd				= "IWOfferAdd";
	public static final String kOfferGet				= "IWOfferGet";
	public static final String kOfferList				= "IWOfferList";
	public static final String kOfferDelete				= "IWOfferDelete";
	public static final String kSubscriptionAdd			= "IWSubscriptionAdd";
	public static final String kSubscriptionGet			= "IWSubscriptionGet";
	public static final String kSubscriptionList		= "IWSubscriptionList";
	public static final String kSubscriptionDelete		= "IWSubscriptionDelete";
	public static final String kSubscriptionSchedUpdate = "IWSubscriptionSchedUpdate";
	public static final String kSubscriptionSuspend		= "IWSubscriptionSuspend";
	public static final String kSubscriptionActivate    = "IWSubscriptionActivate";
	public static final String kAuthorize				= "IWAuthorize";
	public static final String kArchive					= "IWArchive";
	// CLT mapping
	protected static java.util.HashMap fgCltMap 		= null; // key is odrmiclt name, value is CLT tool name
	
	// schedule recurrence types
	private static final String kN_MINUTES				= "N_MINUTES";
	/**
	 * Recurrence type strings compared with getRecurType() in formatRepeatInfo; a type matching
	 * none of them gives an empty description.
	 */
	private static final String kN_HOURS				= "N_HOURS";
	private static final String kN_DAYS					= "N_DAYS";
	private static final String kN_WEEKS_ON_DAY			= "N_WEEKS_ON_DAY";
	private static final String kDAYS_OF_MONTH			= "DAYS_OF_MONTH";
	private static final String kN_YEARS				= "N_YEARS";
	private static final String kNO_RECUR				= "NO_RECUR";

	/**
	 * Static, so once parseArgs sees -debug it stays on for every later instance and call in the
	 * process.
	 */
	protected static boolean fDebug = kDebugOff;
	//These are used to get into RMI service. The are pass down from CLT tool command line.
	protected String fDeployServiceName = null; // e.g. IWDeployService
	/**
	 * Filled from args[1], or null when args[1] is "-", in which case the bare service name is
	 * looked up.
	 */
	protected String fOdHostRMIPort = null; // e.g. localhost:1099
	/**
	 * Set by parseArgs or locateDeployService; when either flag is true runIt skips the service
	 * lookup and the tool gets a null service.
	 */
	protected boolean fCLTWantsHelp = false;
	protected boolean fCLTWantsVersion = false;
	/**
	 * Set by runIt for the duration of a run; main passes null so output prints directly, while
	 * runCmd passes a buffer to collect it.
	 */
	protected StringBuffer fResultBuffer = null;
	/**
	 * Set by runCmd to the return code, a newline, then all collected output.
	 */
	protected String fResultStr = null;
	
	/**
	 * Returns true when debug output is on.
	 */
	public static boolean getDebugMode()
		{
		// The local name is used only in debug trace messages, as in the other helpers.
		String test = "getDebugMode";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
				
		if (fDebug) return true;
		
		return false;
		}
		
	public static java.text.DateFormat getDateFormatObject( )
		{
		String test = "getDateFormatObject";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		// A new formatter on each call, with a fixed US English locale so month and zone names do
		// not follow the machine's default locale; the pattern gives year/month/day, a 24-hour
		// time and the full zone name.
		SimpleDateFormat df = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss zzzz", new Locale( "en", "US" ) ); 
		
		return df;
		}
		
	/**
	 * Method formatSchedDetail.
	 * @param schedDetail
	 * @return String
	 */
	public static String formatSchedDetail( 
		com.melvaza.deployapi.deploy.IWScheduleDetail schedDetail )
		{
		String test = "formatSchedDetail";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
	       // Each field starts with a newline, so the text begins with a line break; labels are
	       // padded to 17 characters so values line up.
	       java.lang.StringBuffer buf = new java.lang.StringBuffer();
	       java.text.DateFormat df = com.melvaza.deploy.clt.IWDeployCLTMain.getDateFormatObject();
	       // The job ID and deployment name come first, via formatSchedListEntry.
	       com.melvaza.deployapi.deploy.IWScheduleListEntry le = schedDetail.getSchedEntry();
	       buf.append( com.melvaza.deploy.clt.IWDeployCLTMain.formatSchedListEntry( le ) );
	       buf.append( "\nDeployment Inst: " + schedDetail.getInstName( ) );
	       buf.append( "\nDescription    : " + schedDetail.getDesc( ) );
	       java.util.Vector keyValuePairs = schedDetail.getKeyValuePairs( );
		// A null or empty vector prints "none"; otherwise each pair gets its own line, indented to
		// sit under the first value.
		if( null == keyValuePairs || keyValuePairs.isEmpty( ) ) {
			buf.append( "\nParameter subs : none" );
		} else {
			// Elements are cast to String, so the vector must hold only strings; for pairs "a=1"
			// and "b=2" the second line is 17 spaces then "b=2".
			buf.append( "\nParameter subs : " + (String)keyValuePairs.elementAt( 0 ) );
			for( int i = 1; i < keyValuePairs.size( ); i++ ) {
				buf.append( "\n                 " + (String)keyValuePairs.elementAt( i ) );
			}
		}
	        buf.append( "\nBegins         : " + df.format( schedDetail.getStartTime( ) ) );
		// Ends and Repeats lines appear only when recurrence info exists; a missing end time with
		// recurrence is shown as "never".
		com.melvaza.deployapi.deploy.IWScheduleRecurrence oc = schedDetail.getRepeatInfo();
		if( null != oc ) {
			buf.append( "\nEnds           : " );
			if( null != schedDetail.getEndTime( ) ) {
				buf.append( df.format( schedDetail.getEndTime( ) ) );
			} else {
				buf.append( "never" );
			}
			buf.append( "\nRepeats        : " + com.melvaza.deploy.clt.IWDeployCLTMain.formatRepeatInfo( oc ) );
		} else {
			buf.append( "\ndoes not repeat" );
		}
		buf.append( "\nIs active      : " + schedDetail.getIsActive( ) );
		
		return buf.toString();
		}

	/**
	 * Method formatSchedListEntry.
	 * @param le
	 * @return String
	 */
	public static String formatSchedListEntry( 
		com.melvaza.deployapi.deploy.IWScheduleListEntry le )
		{
		String test = "formatSchedListEntry";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		StringBuffer buf = new StringBuffer();
		
	        // The entry must be non-null; each of the two lines begins with a newline, as in
	        // formatSchedDetail.
	        buf.append( "\nJob ID         : " + le.getJobID( ) );
	        buf.append( "\nDeployment     : " + le.getDeployName( ) );
		
		return buf.toString();
		}


	/**
	 * Describes a schedule recurrence in words.
	 */
	public static String formatRepeatInfo( com.melvaza.deployapi.deploy.IWScheduleRecurrence oc)
		{
		String test = "formatRepeatInfo";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		StringBuffer buf = new StringBuffer();
		
		// The type must be non-null because equals is called on it; an unmatched type leaves the
		// buffer empty and returns "".
		String type = oc.getRecurType( );
		if( type.equals( kN_MINUTES ) ) {
			int interval = oc.getMinuteInterval( );
			buf.append("every " + Integer.toString( interval ) + " minutes" );
		} else if( type.equals( kN_HOURS ) ) {
			int interval = oc.getHourInterval( );
			buf.append("every " + Integer.toString( interval ) + " hours" );
		} else if( type.equals( kN_DAYS ) ) {
			int interval = oc.getDayInterval( );
			buf.append("every " + Integer.toString( interval ) + " days" );
		} else if( type.equals( kN_WEEKS_ON_DAY ) ) {
			int interval = oc.getWeekInterval( );
			String intervalStr = Integer.toString( interval );
			String dayOfWeek = oc.getWeekDay( );
			// An interval of 1 reads "every week on X"; an interval of 2 reads "every 2 weeks on
			// X", and a null day shows "unknown".
			if( interval == 1 ) {
				buf.append("every week on ");
			} else {
				buf.append( "every " + intervalStr + " weeks on ");
			}
			if( null != dayOfWeek ) {
				buf.append( dayOfWeek );
			} else {
				buf.append( "unknown" );
			}
		} else if( type.equals( kDAYS_OF_MONTH ) ) {
			// Each day is preceded by a space, so a vector holding 1 and 15 gives "on days of the
			// month: 1 15".
			buf.append("on days of the month:" );
			java.util.Vector daysOfMonth = oc.getMonthDays( );
			for( int iX = 0; iX < daysOfMonth.size( ); iX++ ) {
				buf.append(" " + daysOfMonth.elementAt( iX ).toString( ) );
			}
		} else if( type.equals( kN_YEARS ) ) {
			int interval = oc.getHourInterval( );
			buf.append("every " + Integer.toString( interval ) + " years" );
		} else if( type.equals( kNO_RECUR ) ) {
			buf.append( "does not repeat" );
		}

		return buf.toString();
		}

	public static com.melvaza.deployapi.deploy.IWUser getUser( )
		{
		String test = "getUser()";

		if (fDebug) System.out.println( "Entering " + test + ".");

		// A fixed blank name with the admin role and policy enforcement off, so the role check in
		// the overload below is skipped.
		String userName = "   ";
		String userRole = com.melvaza.deployapi.deploy.IWSecure.OD_ADMIN;

		return com.melvaza.deploy.clt.IWDeployCLTMain.getUser( userName, userRole, false );
		}
		
	public static com.melvaza.deployapi.deploy.IWUser getUser( String userName , String userRole, boolean enforcePolicy )
		{
		String test = "getUser(userName, userRole, enforcePolicy)";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		if (fDebug) System.out.println( "userName: '" + userName + "'   " + 
											"userRole: '" + userRole + "'" +
											"enforce policy flag: " + (new Boolean(enforcePolicy)).toString() );
		// Only when enforcing policy must the role be OD_ADMIN or OD_USER; any other role prints
		// an error and returns null before any user is built.
		if( enforcePolicy &&
			( !userRole.equals(com.melvaza.deployapi.deploy.IWSecure.OD_ADMIN) &&
			  !userRole.equals(com.melvaza.deployapi.deploy.IWSecure.OD_USER) ) )
			{
			System.out.println("***ERROR -  invalid user role.\n" + 
			    "Valid roles are: " + com.melvaza.deployapi.deploy.IWSecure.OD_ADMIN + ", " + com.melvaza.deployapi.deploy.IWSecure.OD_USER );
			return null;
			}
		
		// If the constructor throws, user stays null and null is returned after the message, so
		// callers must check the result.
		com.melvaza.deployapi.deploy.IWUser user = null;
		try
			{
			if (fDebug) System.out.println("Create IWUser.");
			user = new com.melvaza.deployapi.deploy.IWUser( userName, userRole, 
				cltVersionObj, enforcePolicy );
			// Tags the user with the client application name this tool reports to the server.
			user.setClntApp("APP_ODRMICLT");
			if (fDebug) System.out.println("IWUser: " + user.toString() );
			if (fDebug) System.out.println("Exiting " + test + ".");			
			}
		catch( NullPointerException e )
			{
			System.out.println("***ERROR -  user and/or role cannot be null.");
			if( fDebug ) e.printStackTrace();
			}
		catch( Exception e )
			{
			System.out.println("***ERROR -  Exception caught in " + test + 
							    ". Details: " + e.getMessage() );
			if (fDebug) e.printStackTrace();
			}
			   	
		return user;
		}
	
	/** 
	 * Asks the server whether it is receiver-only. Returns true unless the
	 * server reports that it is not, including when service or user is null
	 * or the remote call fails.
	 */
	public static boolean isReceiverOnly( 
		com.melvaza.deployapi.deploy.IWDeployService svc, 
		com.melvaza.deployapi.deploy.IWUser user)
		{
		// Starts true, so only an explicit "not receiver-only" answer from the server makes the
		// result false.
		boolean retCode = true;
		String test = "isReceiverOnly(svc, user)";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		if( null != svc && null != user )
			{	
			// A new server wrapper is built on each call from the given service and user.
			IWODServer srvr = new IWODServer( svc, user );
			if( null != srvr )
				{
				try
					{
					if( !srvr.isReceiverOnly() )
						retCode = false;
					}
				catch( RemoteException e )
					{
				    // The remote failure is reported but retCode keeps its true default.
				    System.out.println("***ERROR -  Remote Exception caught in " + test + 
						    ". Details: " + e.getMessage() );
					if (fDebug) e.printStackTrace();					
					}
				}
			else
				{
				System.out.println("***ERROR -  isReceiverOnly: Server is null.");		
				}
			}
		else
			{
			System.out.println("***ERROR -  isReceiverOnly: Service and/or user are null.");		
			}
		
		return retCode;
		}
		
	public static boolean nextArg( int iX, int argsLength )
		{
		String test = "nextArg (int, int)";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		// True only when iX is a valid index; for iX 3 and a length of 3 it returns kFAIL.
		if( iX >= argsLength ) return com.melvaza.deploy.clt.IWDeployCLTMain.kFAIL;
		
		return com.melvaza.deploy.clt.IWDeployCLTMain.kOK;
		}
	
	public static boolean nextArg( int iX, String[] args, boolean bQuiet )
		{
		String test = "nextArg (int, String[], boolean)";		
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		// Checks that a value follows args[iX]; with four args and iX 3, index 4 is out of range,
		// so it fails and names args[3] in the message unless bQuiet is set.
		if( !com.melvaza.deploy.clt.IWDeployCLTMain.nextArg( iX+1, args.length ) )
			{
			if( !bQuiet )
				System.out.println("***ERROR -  missing value for argument: " + args[iX]);
			return com.melvaza.deploy.clt.IWDeployCLTMain.kFAIL;
			}
				
		return com.melvaza.deploy.clt.IWDeployCLTMain.kOK;		
		}

	
	/**
	 * Method nextArg.
	 * @param iX
	 * @param args
	 * @param nargsforward
	 * @param bQuiet
	 * @return boolean
	 */
	public static boolean nextArg( int iX, String[] args, int nargsforward, boolean bQuiet )
		{
		// Same check as above but skipping nargsforward positions: with iX 2, nargsforward 2 and
		// five args, index 4 exists so it returns kOK.
		String test = "nextArg: with nargsforward";		
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		if( !com.melvaza.deploy.clt.IWDeployCLTMain.nextArg( iX+nargsforward, args.length ) )
			{
			if( !bQuiet )
				System.out.println("***ERROR -  missing value for argument: " + args[iX]);
			return com.melvaza.deploy.clt.IWDeployCLTMain.kFAIL;
			}
				
		return com.melvaza.deploy.clt.IWDeployCLTMain.kOK;		
		}
	
	// -v: print the version of CLTs
	public static void printVersion( StringBuffer outBuff )
		{
		// Goes through printAppendLine, so the version line is collected in the buffer or printed,
		// like all other output.
		com.melvaza.deploy.clt.IWDeployCLTMain.printAppendLine("Version 6.2.0.0.0 Build 69716 Melvaza 20080204", outBuff); 
		}
	
	public static boolean chkForSubString( String src, String subStr )
		{
		// tests if a substring exists at the very end of the source string.
		String test = "chkForSubString";
		
		if (fDebug) System.out.println( "Entering " + test + ".");
		
		int srcLen = src.length();
		int subLen = subStr.length();
		int pos = -1;
		boolean retCode = com.melvaza.deploy.clt.IWDeployCLTMain.kFAIL;
		String workString = null;
		
		// A subStr as long as src or longer returns kFAIL, so "abc" checked against "abc" is
		// false.
		if( subLen >= srcLen ) return retCode;
		// Uses the last occurrence: for "file.txt" and ".txt" the tail from index 4 is ".txt" and
		// matches; for "a.txt.bak" the tail is ".txt.bak" and does not.
		if( (pos = src.lastIndexOf( subStr )) == -1 ) return retCode;
		workString = src.substring( pos, srcLen );

		if( workString.equals( subStr ) )
			retCode = com.melvaza.deploy.clt.IWDeployCLTMain.kOK;
		
		return retCode;
		}

	
	/*
	 * If a help or version arg is found from min_arg_count on, the matching
	 * flag is set and null is returned. Otherwise the deploy service is looked up.
	 */	
	protected IWDeployService
						locateDeployService(String args [],int min_arg_count)
						throws com.melvaza.deployapi.service.IWODServiceLocator.UnknownServiceException,
								com.melvaza.deployapi.service.IWODServiceLocator.UnknownDescriptorException,
								Exception
		{
		// Stays null when help or version is asked for, which tells runIt's tool that no service
		// was located.
		IWDeployService deployService = null;

		// go through each arg, find if "-h" exists.
		for ( int iX = min_arg_count; iX < args.length; iX++ ) {
			if (fDebug) System.out.println ("locateDeployService: arg[" + iX + "]: '" + args[iX] + "'");
			// Help is matched ignoring case here but version only in exact case; the scan starts
			// at min_arg_count, which runIt sets to 3 so only the tool's own arguments are
			// checked.
			if ( args [iX].equalsIgnoreCase(kHelp) ) {
				fCLTWantsHelp = true;
				return deployService;
			}
			else {
				if ( args [iX].equals(kVersion) ) {
					fCLTWantsVersion = true;
					return deployService;
				}
			}
		}

		//Dont make any RMI call when help/version is needed.
		if ( args.length >= min_arg_count )
		{
			// Get the deploy service here.
			if (fDebug) System.out.println ("Locating deploy service '" + fDeployServiceName + "'.");
			// With runIt's count of 3 the length test above always passes, since parseArgs has
			// already required at least three arguments.
			String locateStr = null;
			if(fOdHostRMIPort == null) {
				locateStr = fDeployServiceName ;
			} else {
				 // Builds an RMI URL such as "//localhost:1099/IWDeployService" when a host and
				 // port were given.
				 locateStr = "//" + fOdHostRMIPort + "/" + fDeployServiceName ;
			} 
			if (fDebug) System.out.println ("Locate string: " + locateStr);
			// A failed lookup throws one of the declared exceptions, which runIt turns into an
			// error message and a return code of 1.
			deployService = (IWDeployService)IWODService.locate ( locateStr );
			if (fDebug) System.out.println ("Got deploy service '" + fDeployServiceName + "'.");
		}
		return deployService;
	
	}

		

		
		/*
		 * Parses the common arguments: args[0] is the deploy service name,
		 * args[1] the host and RMI port ("-" for the default).
		 * Returns 1 when usage or version was printed, 0 to continue.
		 */	
	 protected int parseArgs(String args [],int min_arg_count)
	 {
		// Debug is only on here if an earlier run already set it, since -debug is read further
		// down.
		if (fDebug)
		{
			System.out.println ("Parsing command line.");
			System.out.println ("args.length=" + args.length);
			for (int iX = 0; iX < args.length; iX++)
			{
				System.out.println( "\targs["+iX+"]='" + args[iX] + "'" );
			}
		}

		// check for Help and version.

		if ( args.length < 3 )
		{
			// With fewer than three arguments, the first -h or -v (any case) prints usage or the
			// version and returns 1; for example a lone "-v" prints the version.
			for (int iX = 0; iX < args.length; iX++ )
			{
				if ( args [iX].equalsIgnoreCase(kHelp) )
				{
					printAppendLine(USAGE, fResultBuffer);
					return 1;
				}
				else
				{
					if ( args [iX].equalsIgnoreCase(kVersion) )
					{
						printVersion(fResultBuffer);
						return 1;
					}
				}
			}

			//No Version, No Help but the arg is short.
			printAppendLine(USAGE, fResultBuffer);
			// Too few arguments without -h or -v still ends the run, after printing usage.
			return 1;
		}


		// Every position is scanned, so -debug, -h and -v may appear anywhere among the tool's
		// arguments; -h and -v match only in exact case here.
		for (int iX = 0; iX < args.length; iX++)
		{
			if( args[iX].equals( kDebugMode ) )
			{
				IWDeployCLTMain.fDebug = IWDeployCLTMain.kDebugOn;
			}
			else
			{
				// help and version can be intermixed with other CLT args.
				if( args[iX].equals( kHelp ) )
					fCLTWantsHelp = IWDeployCLTMain.kDebugOn;
				else
					if( args[iX].equals( kVersion ) )
						fCLTWantsVersion = IWDeployCLTMain.kDebugOn;
			}
		}


		// Positions are fixed: args[0] is the service name and args[1] is host:port or "-".
		fDeployServiceName = args[0];
		if ( fDebug )
			System.out.println ("Deploy service name: " + fDeployServiceName);

		if ( ! args[1].equals( IWDeployCLTMain.kNoRMI ) )
		{
			fOdHostRMIPort = args[1];
			if ( fDebug )
				System.out.println ("OD server host and RMI port: " + fOdHostRMIPort);
		}
		else
		{
			fOdHostRMIPort = null;
			if ( fDebug )
				System.out.println ("Using default OD server host and RMI port");
		}

		// A return of 0 tells runIt to read args[2] and go on to the lookup and dispatch.
		return 0; // got past args.length check, continue
	 
	 }

	 	
	 protected boolean wantsHelp()
	 {
		// Flags reflect only the most recent parse on this instance; they are never cleared once
		// set.
		return fCLTWantsHelp;
	 }
	 
	 
	 protected boolean wantsVersion()
	 {
		return fCLTWantsVersion;
	 }
	
		/**
		 * Just appends strdata to buffer when buffer is not null.
		 * or does output of strdata.
		 * @param strdata String
		 * @param buffer StringBuffer
		 */
		 public static void printAppendLine(String strdata, StringBuffer buffer)
		  {
		    // Each buffered line gets a trailing newline so collected text matches what would have
		    // been printed.
		    if (buffer == null)
		       System.out.println (strdata); 
		    else
		    {
		      buffer.append(strdata);
		      buffer.append ("\n");
		    }
		  }

		/**
		 * Fills the map from command names to CLT tool names, once.
		 */
		 public static void initializeCltMap()
		  {
		  	// Fills the map only on the first call; later calls return at once and keep the
		  	// existing entries.
		  	if (fgCltMap != null)
		  	  return; // already done.

		  	// Keys are lower-case command names and lookups in convertArgStrToStrArr are exact, so
		  	// a command given in another case is not found.
		  	fgCltMap = new java.util.HashMap();
			fgCltMap.put("iwodschedadd", kSchedAdd);
			fgCltMap.put("iwodschedget", kSchedGet);
			fgCltMap.put("iwodscheddelete", kSchedDelete);
			fgCltMap.put("iwodschedactivate", kSchedActivate);
			fgCltMap.put("iwodserverstop", kServerStop);
			fgCltMap.put("iwodserverreset", kServerReset);
			fgCltMap.put("iwodserverstatus", kServerStatus);
			fgCltMap.put("iwoddeploycancel", kDeployCancel);
			fgCltMap.put("iwodofferadd", kOfferAdd);
			fgCltMap.put("iwodofferget", kOfferGet);
			fgCltMap.put("iwodofferlist", kOfferList);
			fgCltMap.put("iwodofferdelete", kOfferDelete);
			fgCltMap.put("iwodsubscriptionadd", kSubscriptionAdd);
			fgCltMap.put("iwodsubscriptionget", kSubscriptionGet);
			fgCltMap.put("iwodsubscriptionlist", kSubscriptionList);
			fgCltMap.put("iwodsubscriptiondelete", kSubscriptionDelete);
			fgCltMap.put("iwodsubscriptionschedupdate", kSubscriptionSchedUpdate);
			fgCltMap.put("iwodsubscriptionsuspend", kSubscriptionSuspend);
			fgCltMap.put("iwodsubscriptionactivate", kSubscriptionActivate);
			fgCltMap.put("iwodauthorize", kAuthorize);
			fgCltMap.put("iwodarchive", kArchive);
		  }
		/**
		 * Converts cmd strings into cmd arg strings
		 * @param cmdStr String
		 */
		 public static String[]
		 		convertArgStrToStrArr(String cmdStr)
		  {

			// A null or empty command returns null, which runCmd treats as a failure without
			// running anything.
			if (cmdStr == null)
				return null; // arg error.

			// Delimiters are returned as tokens so quote characters can be seen and toggle quoted
			// mode.
			java.util.StringTokenizer tokenizer = new
				java.util.StringTokenizer(cmdStr, " \t\n\r\f\"", true);

			java.util.Vector vec = new java.util.Vector();
			String tok = null;
			boolean inQuote = false;
			while (tokenizer.hasMoreTokens())
			{

			    // Inside quotes only the quote is a delimiter, so spaces stay in the token;
			    // nextToken with a new delimiter set keeps that set for later calls, which is why
			    // both branches set it.
			    if (inQuote)
			    {
			    	tok = tokenizer.nextToken("\"");
			    }
			    else
			    {
			    	tok = tokenizer.nextToken(" \t\n\r\f\"");
			    }
				// Quote characters are dropped and only flip the mode; an empty pair "" yields no
				// argument at all.
				if ("\"".equals(tok))
				{
					if (inQuote)
					{
						inQuote = false;
						continue;
					}
					else
					{
						inQuote = true;
						continue;
					}
				}

				// Drops single whitespace tokens, since they are substrings of the whitespace set;
				// the input iwodofferget -name "my offer" gives iwodofferget, -name and my offer.
				if (" \t\n\r\f".indexOf(tok) < 0)
				{
					vec.add(tok);
				}
			}

			if (vec.isEmpty())
				return null; // arg error.

			// map the command name to the leading CLT arguments
			String firstTok = (String)(vec.firstElement());

			// "iwodstart" is replaced by a service name and a non-dash second value, which
			// parseArgs then stores as the host and port.
			if (firstTok.equals("iwodstart"))

			{

				vec.removeElement(firstTok);
				vec.insertElementAt(new String
				            ("anything-except-dash"), 0);
				vec.insertElementAt(new String
				            ("IWDeployService"), 0);

			}
			else if ((fgCltMap != null) && 
				fgCltMap.containsKey(firstTok))
			{
				// Insertions at index 0 run in reverse, so "iwodschedget -jobid 5" becomes
				// IWDeployService, -, IWSchedGet, -jobid, 5, matching the positions parseArgs
				// expects.
				vec.removeElement(firstTok);
				vec.insertElementAt((String) fgCltMap.get(firstTok),0);
				// plus add a middle arg of a "-"
				vec.insertElementAt(new String
				            ("-"), 0);
				vec.insertElementAt(new String
				            ("IWDeployService"), 0);
			}
			else
				return null; // arg error.

			// The vector holds at least two items here, so toArray allocates a new array of the
			// vector's size.
			String[] strArr = new String[1];
			String[] argsStrArr = (String[])vec.toArray(strArr);
			return argsStrArr;
		  }
		  
		  public String
		  getResultStr()
		  {
			return fResultStr;
		  }
		  
		  public boolean
		  runCmd(String cmdStr)
		  {
			// When the map was never initialized, only "iwodstart" is accepted and every other
			// command returns false here.
			String[] args = convertArgStrToStrArr(cmdStr);
			if (args == null)
				return false;
			StringBuffer resultBuff = new StringBuffer();
			int rc = runIt(args, resultBuff);
			// For example a successful run stores "0\n" followed by the tool's output.
			fResultStr = (new Integer(rc)).toString() +
				"\n" + resultBuff.toString();
			// Any nonzero code, including 1 from a help or usage print, counts as failure.
			if (rc != 0)
				return false;
			else
				return true;
		  }
		/**
		 * @param args
		 */
		protected int
			runIt(String[] args, StringBuffer resultStrBuff)
		{
		int rc = 0;
		StringBuffer errBuff = new StringBuffer ("");
		IWDeployService deployService = null;

		// Used for error handling.
		String	testCaseName = "";
		// Placeholder so the debug stack trace below always has an object; each catch replaces it.
		Exception e1 = new Exception();

		// Every helper and tool writes to this buffer for the rest of the run.
		fResultBuffer = resultStrBuff;

		try 
		{
			// A nonzero result means usage or version text was already written, so nothing else
			// runs.
			rc = parseArgs(args, 0); // start from args[0]
			if ( rc != 0 )
				return rc;

			// parseArgs has already ensured at least three arguments, so args[2] exists.
			testCaseName = args[2];
			if (fDebug) System.out.println ("CLT name: " + testCaseName);


		    // locate the deployment service
			//Check if "-h" or "-v" exists, they are armed as help and version calls.
			if ( ! fCLTWantsHelp && ! fCLTWantsVersion )
			{
				//Dont make any RMI call when help/version is needed.
				if ( (args.length > 3) || 
					(testCaseName.equals(kServerStop)) ||
					(testCaseName.equals(kServerReset)) ||
					(testCaseName.equals(kServerStatus)) ||
					(testCaseName.equals(kArchive)) )
			    	deployService = locateDeployService ( args, 3);//i.e.consider this a CLT
			}
			
			// Each tool gets a new instance and the same service, arguments and buffer; the
			// service is null when the lookup above was skipped.
			if ( testCaseName.equals( IWDeployCLTMain.kSchedAdd ) )
			{
				IWSchedAdd schedAddObj = new IWSchedAdd();
				rc = schedAddObj.test ( deployService,args,fResultBuffer);
			}
			else
				if (  testCaseName.equals( kSchedGet ))
				{
					IWSchedGet schedGetObj = new IWSchedGet();
					rc = schedGetObj.test(deployService,args,fResultBuffer);
				}
				else if ( testCaseName.equals( kSchedDelete ) )
				{
					IWSchedDelete schedDeleteObj = new IWSchedDelete();
					rc = schedDeleteObj.test ( deployService,args,fResultBuffer);
				}
				else 
					if ( testCaseName.equals( kSchedActivate ) )
					{
						IWSchedActivate schedActivateObj = new IWSchedActivate();
						rc = schedActivateObj.test ( deployService,args,fResultBuffer);
					}
				else
					if ( testCaseName.equals( kServerStop ) )
					{
						IWServerStop serverStopObj = new IWServerStop();
						rc = serverStopObj.test ( deployService,args,fResultBuffer);
					}
					else
						if ( testCaseName.equals( kServerReset ) )
						{
							IWServerReset serverResetObj = new IWServerReset();
							rc = serverResetObj.test ( deployService,args,fResultBuffer);
						}
						else
							if ( testCaseName.equals( kDeployCancel ) )
							{
								IWDeployCancel deployCancelObj = new IWDeployCancel();
								rc = deployCancelObj.test ( deployService,args,fResultBuffer);
							}
							else
								if ( testCaseName.equals( kServerStatus ) )
								{
									IWServerStatus serverStatusObj = new IWServerStatus();
									rc = serverStatusObj.test ( deployService,args,fResultBuffer);
								}
								else
									if ( testCaseName.equals( kOfferAdd ) )
									{
										IWOfferAdd offerAddObj = new IWOfferAdd();
										rc = offerAddObj.test ( deployService,args,fResultBuffer);
									}
									else
										if ( testCaseName.equals( kOfferGet ) )
										{
											IWOfferGet offerGetObj = new IWOfferGet();
											rc = offerGetObj.test ( deployService,args,fResultBuffer);
										}
										else
											if ( testCaseName.equals( kOfferList ) )
											{
												IWOfferList offerListObj = new IWOfferList();
												rc = offerListObj.test ( deployService,args, fResultBuffer);
											}
											else
												if ( testCaseName.equals( kOfferDelete ) )
												{
													IWOfferDelete offerDeleteObj = new IWOfferDelete();
													rc = offerDeleteObj.test ( deployService,args,fResultBuffer);
												}
												else
													if ( testCaseName.equals( kSubscriptionAdd ) )
													{
														IWSubscriptionAdd subscriptionAddObj = new IWSubscriptionAdd();
														rc = subscriptionAddObj.test ( deployService,args,fResultBuffer);
													}
													else
														if ( testCaseName.equals( kSubscriptionGet ) )
														{
															IWSubscriptionGet subscriptionGetObj = new IWSubscriptionGet();
															rc = subscriptionGetObj.test ( deployService,args,fResultBuffer);
														}
														else
															if ( testCaseName.equals( kSubscriptionList ) )
															{
																IWSubscriptionList subscriptionListObj = new IWSubscriptionList();
																rc = subscriptionListObj.test ( deployService,args, fResultBuffer);
															}
															else
																if ( testCaseName.equals( kSubscriptionDelete ) )
																{
																	IWSubscriptionDelete subscriptionDeleteObj = new IWSubscriptionDelete();
																	rc = subscriptionDeleteObj.test ( deployService,args,fResultBuffer);
																}
																else
																	if ( testCaseName.equals( kSubscriptionSchedUpdate ) )
																	{
																		IWSubscriptionSchedUpdate subscriptionSchedUpdateObj = new IWSubscriptionSchedUpdate();
																		rc = subscriptionSchedUpdateObj.test ( deployService,args,fResultBuffer);
																	}
																	else
																		if ( testCaseName.equals( kSubscriptionSuspend ) )
																		{
																			IWSubscriptionSuspend subscriptionSuspendObj = new IWSubscriptionSuspend();
																			rc = subscriptionSuspendObj.test ( deployService,args,fResultBuffer);
																		}
																		else
																			if ( testCaseName.equals( kSubscriptionActivate ) )
																			{
																				IWSubscriptionActivate subscriptionActivateObj = new IWSubscriptionActivate();
																				rc = subscriptionActivateObj.test ( deployService,args,fResultBuffer);
																			}
																			else
																				if ( testCaseName.equals( kAuthorize ) )
																				{
																					IWAuthorize authorizeObj = new IWAuthorize( );
																					rc = authorizeObj.test ( deployService, args, fResultBuffer );
																				}
																				else
																					if ( testCaseName.equals( kArchive ) )
																					{
																						IWArchive ArchiveObj = new IWArchive();
																						rc = ArchiveObj.test ( deployService,args,fResultBuffer);
																					}
																					else // unknown CLT 
																					{
																						// An unrecognized tool name prints an error with the
																						// usage text and returns 1 without touching the
																						// server.
																						IWDeployCLTMain.printAppendLine(
																						"***ERROR -  unknown command line tool: IWDeloyCLTMain.runIt()\n" +
																						USAGE,fResultBuffer );
																						return 1;
																					}
			

		} // end of big try
		catch (
			   com.melvaza.deployapi.service.IWODServiceLocator.UnknownServiceException ex )
		{
			// The specific lookup and connection exceptions are caught before the general one so
			// each gets its own message.
			errBuff.append("RMI service for the OpenDeploy server could not be located.");
			e1 = ex;
		}
		catch (
			   ConnectException ex )
		{
			errBuff.append("Could not establish RMI connection to the OpenDeploy server.");
			e1 = ex;
		}
		catch (
			   com.melvaza.deployapi.service.IWODServiceLocator.UnknownDescriptorException ex )
		{
			errBuff.append("RMI service for the OpenDeploy server is not recognized.");
			e1 = ex;
		}
		catch (Exception ex1)
		{
			errBuff.append("Caught exception in " + "IWDeployCLTMain.runIt(). " +
					 "Details: " + ex1.getMessage());
			e1 = ex1;
		}


		// errBuff is never null; it is non-empty only when one of the catches above ran.
		if ( errBuff != null && !errBuff.toString().equals("") )
		{
			// Adding tabs to align message
			StringBuffer tabs = new StringBuffer("\t");

               // The status tool gets the message without the error prefix.
               if ( testCaseName.equals( kServerStatus ) )
               {
                   // server status prints the message without the error prefix
                   IWDeployCLTMain.printAppendLine ( tabs.toString() + errBuff.toString(),fResultBuffer );
               }
               else
               {
                  IWDeployCLTMain.printAppendLine (tabs.toString() + "***ERROR - " + errBuff.toString(),
						  fResultBuffer);
               }
               // The hint about the server running is added after every caught error.
               IWDeployCLTMain.printAppendLine (tabs.toString() +
				   "Please check that the OpenDeploy server is running.",fResultBuffer);
			if (fDebug)
				e1.printStackTrace();
			return 1;
		} // end of error Buffer check


        return 0;

	}//end runIt


    /**
     * Shared usage text printed for -h, for too few arguments and for an unknown tool name.
     */
    public static String USAGE =
    "\nCommand Line Tool (CLT) Usage: " +
	      
    ("\n\n   windows:  CLTName.bat -h|-v|[- CLTName -h|-v|CLT Args]\n" +
	   "   unix:     CLTName     -h|-v|[- CLTName -h|-v|CLT Args]\n" +
        
	   "\n  Where:\n" +
        "    -h  - display usage note for iwodcltmain\n" +
        "\n" +
        "    CLTName\n" +
        "         For usage notes on each command line tool (CLT), issue:\n" +
        "              CLTName - -h\n" +
        "      iwodschedadd                - schedule add functions\n"+
        "      iwodscheddelete             - delete a schedule\n" +
        "      iwodschedget                - get schedule functions\n"+
        "      iwodschedactivate           - activate/deactivate schedules\n"+
	    "      iwodserverreset             - reset the OpenDeploy server\n" +
	    "      iwodserverstop              - stop the OpenDeploy server\n" +
        "      iwodserverstatus            - return status of the Opendeploy server\n"+
        "      iwoddeploymentcancel        - cancel an active deployment\n" +
        "      iwodofferadd                - Offer add functions\n" +
        "      iwodofferdelete             - delete an Offer\n" +
        "      iwodofferget                - get Offer functions\n" +
        "      iwodofferlist               - list Offers\n" +
        "      iwodsubscriptionadd         - Subscription add functions\n" +
        "      iwodsubscriptiondelete      - delete a Subscription\n" +
        "      iwodsubscriptionget         - get Subscription functions\n" +
        "      iwodsubscriptionlist        - list Subscriptions\n" +
        "      iwodsubscriptionschedupdate - Subscription schedule update functions\n" +
        "      iwodsubscriptionsuspend     - suspend a Subscription\n" +
        "      iwodsubscriptionactivate    - activate a Subscription\n" +
		"      iwodauthorize               - run batch authorizations\n" +
		"      iwodarchivecmd              - perform archival ope\n"+
        "    CLT Args\n" +
        "      Command line tool (CLT) arguments, see individual CLT usage notes.\n" +
	    "\n");


	public static void main(String[] args)
		{
		String test = "iwodcltmain";

		if (fDebug)
			{
			System.out.println( "\n-- Entering " + test + ".");
			System.out.println(USAGE);
			}
		
		IWDeployCLTMain cltMainObj = new IWDeployCLTMain ( );
		// A null buffer makes all output print directly to standard output.
		int rc = cltMainObj.runIt ( args,null);        

		// The process exit status is runIt's result, which is 0 or 1.
		System.exit(rc);
		} // end main
}
