package com.melvaza.deploy.license;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TLicenseHandler
{
    private File          batchReqArea;
    private String        batchNum;
    private String        batchRoot;
    
    public TLicenseHandler()
    {
        batchReqArea = null;
        batchNum = null;
        batchRoot = null;
    }

    /**
     * Creates and returns a batch number for this request
     * @param   rootpath the path to the license.req area
     * @return  a String representing the batch number
     */
    public String prepBatchArea( String rootpath )
        throws Exception
    {
        // Batch numbers have one-second resolution, and MMM uses the default locale's month name;
        // two calls within the same second share one directory.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MMM-dd-HHmmss" );
        batchNum = sdf.format( new Date() );
        batchRoot = rootpath;
        batchReqArea = new File( batchRoot + File.separator + batchNum );
        if( !batchReqArea.exists() )
        {
            // mkdir creates only the last level, so rootpath must already exist; the result is not
            // checked.
            batchReqArea.mkdir();
        }
        else
        {
            File[] files = batchReqArea.listFiles();
            // Reusing an existing directory empties its files; a non-empty subdirectory survives
            // because delete fails on it.
            for( int i = 0; i < files.length; ++i )
            {
                // no recursive
                files[i].delete();
            }
        }
        return(batchNum);
    }
    
    /**
     * Creates and returns a batch file as a File object.
     */
    public File createBatchReqFile( String outdir, String fname )
    {
        // The no-argument overload relies on prepBatchArea having set batchRoot and batchNum
        // first.
        String batchReqFile = outdir + File.separator + fname;

        // If prepBatchArea was never called, nothing is zipped, and a file is returned only if one
        // already exists at the path.
        Zipper zipper = new Zipper();;
        // zip up the contents of batchreqArea
        if( batchReqArea != null )
        {
            try
            {
                zipper.zip( batchReqFile, batchReqArea );
            }
            catch( Exception ex )
            {
                System.out.println( "ERROR: zip() exception: " + ex.getMessage() );
                // On a zip failure the batch directory is left in place.
                return( null );
            }
                
            // deleting the directory
            try
            {
                File[] files = batchReqArea.listFiles();
                for( int i = 0; i < files.length; ++i )
                {
                    // no recursive
                    files[i].delete();
                }
                // This succeeds only if every entry was deleted above.
                batchReqArea.delete();
            }
            catch( Exception ex )
            {
                System.out.println( "ERROR: Got error while deleting directory we zipped up: " + ex.getMessage() );
                // don't return a null here because at this point the zipping has been successful
            }
        }

        File outfile = new File( batchReqFile );
        // Returns null when nothing exists at the output path.
        if( !outfile.exists() )
        {
            return( null );
        }

        return( outfile );
    }

    /**
     * Creates and returns a batch file as a File object.
     */
    public File createBatchReqFile()
    {
        // call our real batch req method with the default area
        return( createBatchReqFile( batchRoot, "odlicreq_" + batchNum + ".zip" ) );
    }

    //*******************************************************************
    /** MAIN for TESTING ONLY !!!
     */
    public static void main( String[] args )
    {
        System.out.println( "---------------" );
        System.out.println( "done" );
    }
}
