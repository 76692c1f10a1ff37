/*
 * Starts an engine in a temporary folder and deploys a small source area through a delivery
 * adapter. It then checks three things: the deployment fails, the sender's log gives the licence
 * reason, and no file reaches the target.
 */
package com.melvaza.od.adapter.delivery.sunCIS;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SunCISAdapterTest
{
    /**
     * A class rule, so one temporary folder serves as the engine home and the source parent for
     * the whole class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** Compliance archiving needs the Archival module licence: the sender rejects the receiver. */
    @Test
    public void theSenderRefusesTheLegWithoutAnArchivalLicence() throws Exception
    {
        startEngine(tmp.getRoot());
        File src = write(new File(tmp.getRoot(), "src/a.txt"), "alpha").getParentFile();
        // The deploy call reports the refused leg by returning false; area wraps the folder that
        // holds a.txt.
        assertFalse(deploy("cis", area(src), "", adapter("com.melvaza.od.adapter.delivery.sunCIS.SunCISAdapter", "30")));
        assertTrue(logs("src.cis.").contains("Sender rejects receiver--CIS Adapter requires Archival Module License"));
        // Proves the refusal happened before any transfer, not just that a warning was logged.
        assertFalse(new File(dst, "cis/a.txt").exists());
    }
}
