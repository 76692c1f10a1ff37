/*
 * Backs up an HSQLDB database named openjms.db by connecting over JDBC, having the database write
 * its SQL script to a temporary file, then copying that script line by line into
 * openjms.db.script.odbak with "MelvazaEvents" renamed to "Melvaza". main builds the object, whose
 * constructor derives default instance paths from the od.home system property, then runs
 * parseArgs. Help and version end the program with exit code 0, and bad arguments end it with 1.
 * Only a clean parse reaches backup, whose exceptions are reported and turned into exit code 1.
 * The static debug flag set during parsing also controls stack traces in main.
 */
package com.melvaza.deploy.clt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**  
*   Class iwodjmsbackup. Main class to backup OpenJMS database
**/


public class TOpenJMSBackup
{
    /**
     * Options are matched case-insensitively in parseArgs, so "-ODINST" works too.
     */
    public static final String kOdInst      = "-odinst";
    public static final String kDebugMode   = "-debug";
    
    public static final String kHelp        = "-h";
    public static final String kVersion     = "-v";    

    // Return codes
    public static final int kRC_OK = 0;
    public static final int kRC_FAIL = 1;
    /**
     * Help and version get internal codes apart from 0 and 1 so that main can tell them from
     * failure, then maps both to exit code 0.
     */
    public static final int kRC_HELP = 257;
    public static final int kRC_VERSION = 258;


    private static final String kMyName = "iwodjmsbackup";

    /**
     * Static so that main's catch blocks see what parseArgs set; "-debug" only affects arguments
     * examined after it.
     */
    private static boolean fDebug = false;

    private File				fOdHomeDir;
    private String				fOdHomeStr;
    private File				fOdInstHomeDir;
    private String				fOdInstHomeStr;
    private String				fOdInstName;

    private TOpenJMSBackup()
    {
		super();
		
		// Without od.home the home and instance paths stay null, and parseArgs keeps them null.
		final String odHomeProp = System.getProperty( "od.home");
		if ( odHomeProp != null ) {
			fOdHomeDir = new File( odHomeProp );
			fOdHomeStr = fOdHomeDir.getAbsolutePath();
		}
		else {
			fOdHomeDir = null;
			fOdHomeStr = null;
		}
		// The default instance home is the initial instance.
		fOdInstHomeDir = fOdHomeDir;
		fOdInstHomeStr = fOdHomeStr;
		// Matches the name that parseArgs maps back to the od.home directory itself.
		fOdInstName = "initial";	    
    }
    
    /**
     * The steps run in a fixed order: the script is written and the connection closed before the
     * temporary file is read, copied and finally deleted.
     */
    private void backup()
    throws SQLException, FileNotFoundException, IOException
    {
		try {
			// Loading the class lets the driver register itself with DriverManager.
			Class.forName( "org.hsqldb.jdbcDriver" );
		}
		catch ( ClassNotFoundException ignore ) {
			// Ignored; a missing driver shows up when connecting.
		}

		// ifexists=true makes HSQLDB refuse to create a database, so a missing openjms.db gives an
		// SQLException instead of an empty backup.
		final Connection con = DriverManager.
			getConnection( "jdbc:hsqldb:openjms.db;ifexists=true", "SA", "" );
		try {
			final Statement stmt = con.createStatement();
			try {
				// HSQLDB's SCRIPT statement writes the whole database as SQL statements to the
				// named file.
				stmt.executeUpdate( "SCRIPT 'openjms.db.script.odbak.tmp'" );
			}
			finally {
				stmt.close();
			}
		}
		finally {
			// The nested finally blocks close the statement, then the connection, even when SCRIPT
			// fails; the SQLException still reaches main.
			con.close();
		}

		final File tmpFile = new File( "openjms.db.script.odbak.tmp" );

		final File scriptFile = new File( "openjms.db.script.odbak" );
		// This finally deletes the temporary file whether or not the copy succeeds; it is not
		// reached if SCRIPT itself failed.
		try {
			final BufferedReader in = new BufferedReader(
					new InputStreamReader( new FileInputStream( tmpFile )));
			try {
				final BufferedWriter out = new BufferedWriter( new OutputStreamWriter( 
							new FileOutputStream( scriptFile )));
				try {
					String line;
					while ( (line = in.readLine()) != null ) {
						// replaceAll takes a regex, but this pattern has no metacharacters, so
						// every literal occurrence is replaced: "CREATE TABLE MelvazaEvents_Q"
						// becomes "CREATE TABLE Melvaza_Q".
						final String newLine = line.replaceAll( "MelvazaEvents", "Melvaza" );
						// readLine strips line endings, so every output line ends in CRLF whatever
						// the input used; both streams use the platform default charset.
						out.write( newLine + "\r\n" );
					}
				}
				finally {
					out.close();
				}
			}
			finally {
				in.close();
			}

			// Printed only after both streams closed without an exception.
			System.out.println( "Successfully backed up the OpenJMS database." );
		}
		finally {
			tmpFile.delete();
		}
	}
    
    
    /**  
    *   Displays the usage for this App
    */
    public void showUsage()
    {
		System.out.println( " Usage: " + kMyName + " -h | -v" );
		System.out.println( " Usage: " + kMyName + " [" + kOdInst + " instName]" );
		System.out.println( "      where" );
		System.out.println( "       " + kHelp + "                     - displays usage information" ); 
		System.out.println( "       " + kVersion + "                     - displays version information" );
		System.out.println( "" ); 

		System.out.println( "       " + kOdInst + " instName       - use OpenDeploy instance instName" );
		System.out.println( "                                (default: initial)" );
		System.out.println( "" ); 

		System.out.println( "      exit code:" ); 
		System.out.println( "        0         - succeeded" ); 
		System.out.println( "        1         - failed" ); 
		System.out.println( "" ); 
    }
 

    /**  
    *   Displays version string, Build Number, etc. for this App
    */
    public void printVersion()
    {
		System.out.println( "Version 6.2.0.0.0 Build 69716 Melvaza 20080204" );
    }


    /**  
    *   Determines whether next argument exists.
    *   Returns true if it exists and false otherwise.
    *
    *   @return  boolean
    */
    private boolean nextArg( int iX, String[] args )
    {
        // Example: with one argument, iX 0 gives 0 + 1 >= 1, so no value follows.
        if ((iX + 1) >= args.length) {
	    	return false;
        }
        else {
	    	return true;
        }
    }


    /**
    *   Parses the command line arguments.
    *
    *   @return  int return code
    */
    private int parseArgs( String[] args )
    {
		int retCode = kRC_OK;
		boolean bDoHelp = false;
		boolean bDoVersion = false;

		// All arguments are examined and the last flag wins retCode: "-h foo" ends with kRC_FAIL
		// and exit code 1, while "-v -h" ends with kRC_HELP.
		for( int iX = 0; iX < args.length; iX++ ) {
			if ( fDebug ) System.err.println( "parseArgs: Examining args[" + iX + "]:'" + args[iX] + "'" );

			if ( args[iX].equalsIgnoreCase( kOdInst ) ) {
				if ( !nextArg( iX, args ) ) {
					System.err.println( "Missing parameter for  argument '" +
											args[iX] + "'." );
					bDoHelp = true;
					retCode = kRC_FAIL;
				}
				else {
					// The pre-increment consumes the value so the loop does not examine it as an
					// option.
					fOdInstName = args[++iX];
					if ( fOdHomeDir != null ) {
						// "initial" in any case maps to od.home itself; with od.home=/opt/od,
						// "-odinst east" gives /opt/od/inst/east.
						if ( fOdInstName.equalsIgnoreCase( "initial" ) ) {
							fOdInstHomeDir = fOdHomeDir;
						}
						else {
							fOdInstHomeDir = new File( fOdHomeDir, "inst" +
									File.separator + fOdInstName );
						}
						fOdInstHomeStr = fOdInstHomeDir.getAbsolutePath();
					}
					else {
						fOdInstHomeDir = null;
						fOdInstHomeStr = null;
					}
					if ( fDebug ) System.err.println( "Set OdInstName: '" + fOdInstName + "'." );
				}
			}
			else if ( args[iX].equalsIgnoreCase( kDebugMode )) {  // debug flag
				fDebug = true;
				System.out.println( "Debug is enabled." );
			}
			else if ( args[iX].equalsIgnoreCase( kHelp ) ) {
				bDoHelp = true;
				retCode = kRC_HELP;
				if (fDebug) System.err.println( "Saw Help flag");
			}
			else if ( args[iX].equalsIgnoreCase( kVersion ) ) {
				bDoVersion = true;
				retCode = kRC_VERSION;
				if (fDebug) System.err.println( "Saw version flag");
			}
			else {
				System.err.println( "Unrecognized  argument: '" +
									args[iX] + "'." );
				retCode = kRC_FAIL;
				bDoHelp = true;
			}  
		}

		// Help outranks version, so errors or -h print only usage even if -v was also given.
		if ( bDoHelp ) {
			showUsage();
		}
		else if ( bDoVersion ) {
			printVersion();
		}

		return( retCode );
    }


    /**
    *   Main method for the program.
    */
    public static void main(String[] args)
    {
		TOpenJMSBackup openjmsBackup = new TOpenJMSBackup();
		int rc = openjmsBackup.parseArgs( args );
		if ( rc == kRC_HELP || rc == kRC_VERSION ) {
			System.exit( 0 );
		}
		if ( rc != kRC_OK ) {
			System.exit( 1 );
		}

		try {
			openjmsBackup.backup();
		}
		catch ( final FileNotFoundException e ) {
			System.out.println( "The OpenJMS backup file could not be created." );
			if ( fDebug ) e.printStackTrace( System.err );
			System.exit( 1 );
		}
		catch ( final IOException e ) {
			System.out.println( "Error creating OpenJMS backup." );
			if ( fDebug ) e.printStackTrace( System.err );
			System.exit( 1 );
		}
		catch ( final SQLException e ) {
			// SQL failures go to standard error with SQLSTATE and vendor code, while the file
			// errors above print to standard output.
			System.err.println( "Error backing up OpenJMS database:" );
			System.err.println( e.getLocalizedMessage() );
			System.err.println( "SQLSTATE: " + e.getSQLState() );
			System.err.println( "Error code: " + e.getErrorCode() );
			if ( fDebug ) e.printStackTrace( System.err );
			System.exit( 1 );
		}

		System.exit( 0 );
    }

}
