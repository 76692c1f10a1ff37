/*
 * Delivers a zipped portal inventory through the portal adapter, which runs an Ant import script
 * on it. Success is checked three ways: the script extracted portal.xml into the working
 * directory, the adapter logged the import of the delivered zip, and the receiver finished the
 * task. The configuration points the adapter at the script, the JDK, an Ant home and the working
 * directory, which is also where the zip is delivered.
 */
package com.melvaza.od.adapter.delivery.beaportalserver;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The delivered inventory is imported by a propagation Ant script (the stand-in stubs/bea/propagation/import.xml). */
public class IWODBEAPortalDeliveryAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheImportScriptOnTheDeliveredInventory() throws Exception
    {
        startEngine(tmp.getRoot());
        File src = tmp.newFolder("src");
        // Try-with-resources closes the stream, which writes the zip's central directory before
        // the file is delivered. Without it the archive could not be read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(src, "inventory.zip"))))
        {
            zip.putNextEntry(new ZipEntry("portal.xml"));
            zip.write("<portal/>".getBytes());
        }
        // trg is both the delivery destination under dst and the script's workingDir. It is
        // created before the configuration refers to it.
        File trg = new File(dst, "bea");
        trg.mkdirs();
        File cfg = write(new File(tmp.getRoot(), "wlportal.xml"), "<wlPortalServer xmlns="
                + "\"http://www.melvaza.com/od/adapter/wlportalserver\"><propagation javaHome=\""
                + System.getProperty("java.home") + "\" antHome=\"" + antHome(tmp.newFolder("ant")) + "\"><delivery scriptFile=\""
                + new File("stubs/bea/propagation/import.xml").getAbsolutePath() + "\" workingDir=\"" + trg
                + "\"/></propagation></wlPortalServer>");
        assertTrue(deploy("bea", area(src), "", adapter(
                "com.melvaza.od.adapter.delivery.beaportalserver.IWODBEAPortalDeliveryAdapter", cfg.getPath())));
        // The import script unpacks the inventory into imported/ under the working directory.
        assertEquals("<portal/>", read(new File(trg, "imported/portal.xml")));
        assertTrue(logs("adp.").contains("Importing portal inventory " + trg + "/inventory.zip"));
        assertTrue(logs("rcv.bea.").contains("entering task-done"));
    }
}
