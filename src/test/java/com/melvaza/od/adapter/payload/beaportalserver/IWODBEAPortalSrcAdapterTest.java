/*
 * Runs a payload adapter that executes an export script in a working folder, then deploys that
 * folder. The inventory zip produced by the script must arrive at the target with its portal
 * entry. A file that was in the folder before the export must not arrive. All settings travel in
 * one XML file whose path is handed to the adapter.
 */
package com.melvaza.od.adapter.payload.beaportalserver;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A propagation Ant script (the stand-in stubs/bea/propagation/export.xml) exports the inventory that is deployed. */
public class IWODBEAPortalSrcAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysTheExportedInventory() throws Exception
    {
        // the adapter wants an OD home under OpenDeployNG
        startEngine(tmp.newFolder("OpenDeployNG"));
        // This working folder is both where the script writes and the area that gets deployed.
        File wd = tmp.newFolder("wd");
        // Written before the export and checked absent at the end, so only what the export
        // produced is deployed.
        write(new File(wd, "old.txt"), "not exported");
        // The config uses the test JVM's java.home, an empty tool home folder, the absolute script
        // path and the working folder; inventoryFile must match the name opened below.
        File cfg = write(new File(tmp.getRoot(), "wlportal.xml"), "<wlPortalServer xmlns="
                + "\"http://www.melvaza.com/od/adapter/wlportalserver\"><propagation javaHome=\""
                + System.getProperty("java.home") + "\" antHome=\"" + antHome(tmp.newFolder("ant")) + "\"><payload"
                + " inventoryFile=\"inventory.zip\" scriptFile=\"" + new File("stubs/bea/propagation/export.xml")
                .getAbsolutePath() + "\" workingDir=\"" + wd + "\"/></propagation></wlPortalServer>");
        assertTrue(deploy("beasrc", payload(wd, "com.melvaza.od.adapter.payload.beaportalserver.IWODBEAPortalSrcAdapter",
                null, "<custom>" + cfg + "</custom>"), ""));
        // Try-with-resources closes the zip even when the assertion inside fails.
        try (ZipFile zip = new ZipFile(new File(dst, "beasrc/inventory.zip")))
        {
            assertEquals("<portal name=\"site\"/>", new String(zip.getInputStream(zip.getEntry("portal.xml")).readAllBytes()));
        }
        assertFalse(new File(dst, "beasrc/old.txt").exists());
    }
}
