/*
 * Gathers host information for product "OD" and adds a PLATFORM property built from the JVM's
 * os.name and os.version, plus a fixed VERSION. It then writes all properties to the file named by
 * the first argument, or to standard output when none is given, exiting 1 on any failure.
 */
package com.melvaza.deploy.license;

import com.melvaza.license.LicInfo;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class LicGetInfo
{
    public static void main( String[] args )
    {
        OutputStream stdout = System.out;
        LicInfo li = new LicInfo("OD");
        try
        {
            li.gather();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.exit( 1 );
        }

        String osInfo = System.getProperty( "os.name" ) + " "
            + System.getProperty( "os.version" );
        li.setProperty( "PLATFORM", osInfo );       
        li.setProperty( "VERSION", "6.2.0.0.0" );
        try
        {
            String outpath = null;
            FileOutputStream fos = null;
            // These trace lines always go to System.out, so when no path is given they appear
            // ahead of the stored properties in the same output.
            System.out.println("args.length=" + args.length);
            if( args.length > 0 )
            {
                outpath = args[0];
                System.out.println("outpath=" + outpath);
                fos = new FileOutputStream( outpath );
                li.store( fos );
            }
            else
            {
                li.store( stdout );
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.exit( 1 );
        }
        System.exit( 0 );
    }
}
