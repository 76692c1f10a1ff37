/*
 * Runs LicGetInfo in its own JVM through LicCheckTest.runJava with an output path, loads the
 * written file as properties, and compares HOSTNAME and DOMAIN with what LicInfo returns in this
 * JVM and VERSION with a fixed string.
 */
package com.melvaza.deploy.license;

import static org.junit.Assert.assertEquals;

import com.melvaza.license.LicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicGetInfoTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsHostNameAndDomain() throws Exception
    {
        File out = new File( tmp.getRoot(), "od.licreq" );

        assertEquals( 0, LicCheckTest.runJava( LicGetInfo.class.getName(), out.getPath() ) );
        Properties p = new Properties();
        try( FileInputStream in = new FileInputStream( out ) )
        {
            p.load( in );
        }
        // Both JVMs run on the same machine, so the child's values must equal this JVM's.
        assertEquals( LicInfo.getHostName(), p.getProperty( "HOSTNAME" ) );
        assertEquals( LicInfo.getDomain(), p.getProperty( "DOMAIN" ) );
        assertEquals( "6.2.0.0.0", p.getProperty( "VERSION" ) );
    }
}
