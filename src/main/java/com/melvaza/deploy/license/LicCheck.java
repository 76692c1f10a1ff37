/*
 * Command-line check of a license file: main reads a license path and an optional log path, may
 * redirect the shared stdout stream to the log, then validates the license for product "OD" and
 * checks expiry. It exits with 0 only when every check passes and with 1 otherwise. When the file
 * is missing or validation throws LicenseException, doGetLicInfo prints diagnostics: the license
 * file's text, then host values gathered by LicInfo, chosen by the exception number.
 */
package com.melvaza.deploy.license;

import com.melvaza.license.LicInfo;
import com.melvaza.license.License;
import com.melvaza.license.LicenseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class LicCheck
{
    public static final String kUsage = "Usage:\n" +
        "    java -cp odlichelper.jar com.melvaza.LicCheck licfile [logfile]\n\n" +
        "Where,      licfile    path to license file\n" +
        "            logfile    optional path to log file (non-appending)\n\n" +
        "Returns:    0          if valid license\n" +
        "            non-zero   if invalid license\n\n" ;
    /**
     * Static and mutable: main reassigns it to the log stream, so doGetLicInfo, which reads the
     * same field, writes there too.
     */
    public static PrintStream stdout = System.out;

    //****************************************************************************************
    public static void doGetLicInfo( File licFile, LicenseException licEx ){
        FileReader fr = null;
        BufferedReader br = null;
        // Stays 0 when licEx is null, which skips the three numbered cases and falls through to
        // the file-exists or missing-file branch.
        int exno = 0;
        if( licEx != null )
            exno = licEx.getNumber();

        // Echoes the raw license file line by line between dashed rules. This is skipped when the
        // file is absent, and any read error ends the process with status 1.
        if( licFile.exists() ){
            try{
                stdout.println( "Contents of license file:\n" + licFile.getCanonicalPath() );
                stdout.println( "-------------------------------" );
                fr = new FileReader( licFile );
                br = new BufferedReader( fr );
                String line = null;
                do{
                    line = br.readLine();
                    if( line != null )
                        stdout.println( line );
                }while( line != null );
                stdout.println( "-------------------------------" );
            }catch( IOException iox){
                stdout.println( "ERROR: Failed to read license file" );
                System.exit( 1 );
            }
        }


        LicInfo li = null;
        try{
            li = new LicInfo( "OD" );
            // The gathered host properties feed every branch below; a failure here exits, so li is
            // never null past this point.
            li.gather();
        }catch( Exception gatherException ){
            stdout.println( "ERROR: Failed to gather info" );
            gatherException.printStackTrace();
            System.exit( 1 );
        }

        if( exno == 10 ){
            stdout.println( "Host domain " + li.getProperty( "DOMAIN" )
                + " does not match license domain." );
            stdout.println( "This host should be reconfigured  or" );
            stdout.println( "  a different license should be used." );
        }else if( exno == 9 ){
            stdout.println( "Hostname " + li.getProperty( "HOSTNAME" )
                + " does not match license hostname." );
            stdout.println( "  A different license should be used." );
        }else if( exno == 4 ){
            stdout.println( "Product OD does not match license product." );
            stdout.println( "  A different license should be used." );
        }else if( licFile.exists() ){
            stdout.println( "A different license should be used." );
            stdout.println( "These values must match corresponding values in the license:" );
            try{
                li.store( stdout );
            }catch( Exception storeException ){
                storeException.printStackTrace();
                System.exit( 1 );
            }
            stdout.println( "-------------------------------" );
        }else{
            stdout.println( "Please obtain a license file from Melvaza where these values"
                + " match corresponding values in the license:" );
            stdout.println( "" );
            stdout.println( "  HOSTNAME = " + li.getProperty( "HOSTNAME" ) );
            stdout.println( "  DOMAIN   = " + li.getProperty( "DOMAIN" ) );
            stdout.println( "" );
        }
        stdout.println( "" );
    } //doGetLicInfo()

    //****************************************************************************************
    public static void main( String[] args ){
        File licfileArg = null;
        String logfileArg = null;

        //  Arguments validation

        if( args.length < 1 ){
            stdout.println( "ERROR: Insufficient arguments" );
            stdout.println( "" );
            stdout.println( kUsage );
            System.exit( 1 );
        }else if( args.length > 1 ){
            licfileArg = new File( args[0] );
            logfileArg = args[1];
        }else{
            licfileArg = new File( args[0] );
        }

        FileOutputStream fos = null;
        PrintStream ps = null;
        if( logfileArg != null ){
            try{
                fos = new FileOutputStream( logfileArg );
                // Autoflush is on so each println reaches the log even though the process ends
                // through System.exit.
                ps = new PrintStream( fos, true );
            }catch( IOException iox ){
                stdout.println( "ERROR: Failed to create logfile" );
                System.exit( 1 );
            }
            // From here on all output, including doGetLicInfo's, goes to the log instead of the
            // console.
            stdout = ps;
        }

        License lic = null;

        stdout.println( "Validating license " + licfileArg.getPath() );
        if( !licfileArg.exists() ){
            stdout.println( "ERROR: License file not found\n" );
            stdout.println( "Error details:" );
            doGetLicInfo( licfileArg, null );
            System.exit( 1 );
        }else{
            try{
                lic = new License( licfileArg, "OD" );
                lic.validate();
            }catch( LicenseException ex ){
                stdout.println( "ERROR: Invalid license\n" );
                stdout.println( "Error details:" );
                doGetLicInfo( licfileArg, ex );
                System.exit( 1 );
            }catch( java.lang.Exception otherEx ){
                stdout.println( "ERROR: Failed validating license" );
                stdout.println( "Error details:\n" + otherEx.getMessage() );
                otherEx.printStackTrace();
                System.exit( 1 );
            }
        }

        // lic is non-null here because every failed validation path exits first; an expired but
        // otherwise valid license still yields status 1.
        if( lic.isExpired() ){
            stdout.println( "*** License is expired ***" );
            System.exit( 1 );
        }
        stdout.println( "License is valid" );
        System.exit( 0 );
    } //main()
    
} //LicCheck
