/*
 * Zips a folder holding two licence files and an empty subfolder, then uses unzipMatch to extract
 * one entry by name under a new name. Matching b.example.lic writes only that file's content to
 * etc/OD.lic, while the subfolder's name gives false and writes nothing.
 */
package com.melvaza.deploy.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipperTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsOnlyTheNamedEntry() throws Exception
    {
        File dir = tmp.newFolder( "req" );
        Files.write( new File( dir, "a.example.lic" ).toPath(), "KEY=a".getBytes( StandardCharsets.UTF_8 ) );
        Files.write( new File( dir, "b.example.lic" ).toPath(), "KEY=b".getBytes( StandardCharsets.UTF_8 ) );
        new File( dir, "sub" ).mkdir();
        String zip = new File( tmp.getRoot(), "batch.zip" ).getPath();
        File out = tmp.newFolder( "etc" );

        new Zipper().zip( zip, dir );

        assertTrue( new Zipper().unzipMatch( zip, "b.example.lic", out.getPath(), "OD.lic" ) );
        assertEquals( "KEY=b", new String( Files.readAllBytes( new File( out, "OD.lic" ).toPath() ), StandardCharsets.UTF_8 ) );
        // The subfolder's name yields false and creates no file named x.
        assertFalse( new Zipper().unzipMatch( zip, "sub", out.getPath(), "x" ) );
        assertFalse( new File( out, "x" ).exists() );
    }
}
