/*
 * Packs the regular files at the top level of a folder into a zip archive, and extracts one named
 * entry from an archive. Both methods stream bytes through the shared copy loop and close their
 * streams in finally blocks, so an exception still releases the archive and the current file.
 */
package com.melvaza.deploy.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper
{
    public Zipper()
    {
    }

    /**
     * Zips the files directly in a folder (not recursive) into a zip file.
     * @param   zipPath the zip file to write
     * @param   dir the folder whose files are zipped
     */
    public void zip( String zipPath, File dir )
        throws Exception
    {
        ZipOutputStream zos = new ZipOutputStream( new FileOutputStream( zipPath ) );
        try
        {
            File[] files = dir.listFiles();
            // listFiles returns null when dir is not a readable folder, and the null check then
            // leaves an empty archive instead of throwing.
            for( int i = 0; files != null && i < files.length; ++i )
            {
                // Subfolders are skipped, so nested content is never included.
                if( !files[i].isFile() )
                {
                    continue;
                }
                // Entry names are bare file names, so the archive is flat.
                zos.putNextEntry( new ZipEntry( files[i].getName() ) );
                InputStream in = new FileInputStream( files[i] );
                try
                {
                    copy( in, zos );
                }
                finally
                {
                    in.close();
                }
                zos.closeEntry();
            }
        }
        finally
        {
            zos.close();
        }
    }

    /**
     * Extracts the entry named entryName of a zip file into outDir/outName.
     * @return  true if the entry was found and extracted
     */
    public boolean unzipMatch( String zipPath, String entryName, String outDir, String outName )
        throws Exception
    {
        ZipInputStream zis = new ZipInputStream( new FileInputStream( zipPath ) );
        try
        {
            ZipEntry entry;
            while( (entry = zis.getNextEntry()) != null )
            {
                // Only the first matching file entry is extracted, and later entries with the same
                // name are never read.
                if( entry.isDirectory() || !entry.getName().equals( entryName ) )
                {
                    continue;
                }
                OutputStream out = new FileOutputStream( new File( outDir, outName ) );
                try
                {
                    // Reading from zis stops at the end of the current entry, not the archive.
                    copy( zis, out );
                }
                finally
                {
                    out.close();
                }
                // Returning here still runs the finally that closes zis.
                return( true );
            }
        }
        finally
        {
            zis.close();
        }
        // Reached when no entry matches, including for an empty archive.
        return( false );
    }

    private void copy( InputStream in, OutputStream out )
        throws Exception
    {
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream, ending the loop; each chunk of up to 8192 bytes is
        // written as read.
        while( (n = in.read( buf )) > 0 )
        {
            out.write( buf, 0, n );
        }
    }
}
