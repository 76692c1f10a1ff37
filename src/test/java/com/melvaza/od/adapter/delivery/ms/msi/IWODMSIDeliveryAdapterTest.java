/*
 * Builds the MSI adapter by class name, gives it a one-line manifest and an empty configuration
 * with a schema version, and checks that deploy returns false and logs that it runs only on
 * Windows. The test therefore passes only on other systems. createManifest and setDeployAttributes
 * are called before deploy.
 */
package com.melvaza.od.adapter.delivery.ms.msi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class IWODMSIDeliveryAdapterTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void refusesToRunOutsideWindows() throws Exception
    {
        File manifest = tmp.newFile();
        Files.writeString(manifest.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        IWODDeliveryAdapter adapter = (IWODDeliveryAdapter) Class.forName(
                "com.melvaza.od.adapter.delivery.ms.msi.IWODMSIDeliveryAdapter").getDeclaredConstructor().newInstance();
        adapter.createManifest(manifest.getPath(), "msi.xml");
        String cfg = "<msiAdapterConfiguration xmlns=\"http://www.melvaza.com/od/adapter/v1/msi\" schemaVersion=\"1.0\"/>";
        // The adapter log read below takes its name from "leg" and lives in the temporary root
        // passed here.
        adapter.setDeployAttributes("d", "", "src", tmp.getRoot().getPath(), 100000, tmp.getRoot().getPath(), "leg",
                "INFO", null, new InputSource(new StringReader(cfg)));
        assertFalse(adapter.deploy());
        // This adapter's log name starts with adp.msi, and the IIS adapter's starts with
        // adp.iisdel.
        String log = Files.readString(new File(tmp.getRoot(), "adp.msi.leg.log").toPath());
        assertTrue(log, log.contains("supported only in Windows OS"));
    }
}
