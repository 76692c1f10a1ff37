/*
 * Runs LicCheck in its own JVM with a licence file path and a log path, and checks exit code 1 and
 * the log's messages, first for a file with an invalid key and then for a missing file. runJava
 * builds the java command from the running JVM's home and class path, merges stderr into stdout,
 * drains it and returns the exit code; LicGetInfoTest reuses it.
 */
package com.melvaza.deploy.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicCheckTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static int runJava( String mainClass, String... args ) throws Exception
    {
        // Four fixed entries (java, -cp, class path, main class), with the arguments copied in
        // from index 4.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty( "java.home" ) + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty( "java.class.path" );
        cmd[3] = mainClass;
        System.arraycopy( args, 0, cmd, 4, args.length );
        Process p = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
        // Drains the output so the child cannot block on a full pipe.
        p.getInputStream().readAllBytes();
        return p.waitFor();
    }

    @Test
    public void licenceFileIsReportedInvalid() throws Exception
    {
        File lic = tmp.newFile( "OD.lic" );
        Files.write( lic.toPath(), "PRODUCT=OD\nKEY=0123456789\n".getBytes( StandardCharsets.UTF_8 ) );
        File log = new File( tmp.getRoot(), "liccheck.log" );

        // The log is expected to echo the file's KEY line back.
        assertEquals( 1, runJava( LicCheck.class.getName(), lic.getPath(), log.getPath() ) );
        String out = new String( Files.readAllBytes( log.toPath() ), StandardCharsets.UTF_8 );
        assertTrue( out, out.contains( "ERROR: Invalid license" ) );
        assertTrue( out, out.contains( "KEY=0123456789" ) );
    }

    @Test
    public void missingLicenceFileAsksForOne() throws Exception
    {
        File log = new File( tmp.getRoot(), "liccheck.log" );

        assertEquals( 1, runJava( LicCheck.class.getName(), new File( tmp.getRoot(), "none.lic" ).getPath(), log.getPath() ) );
        String out = new String( Files.readAllBytes( log.toPath() ), StandardCharsets.UTF_8 );
        assertTrue( out, out.contains( "ERROR: License file not found" ) );
        // The missing-file report also prints a HOSTNAME line.
        assertTrue( out, out.contains( "HOSTNAME = " ) );
    }
}
