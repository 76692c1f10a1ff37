/*
 * Runs one delivery through the engine to the bulk loader adapter, then reads the adapter log to
 * check how the loader was called. The log must show the repository, application, URL, user and
 * base directory from the XML configuration, followed by the delivered subfolder. The log must
 * also show that the load finished, and the receiver log must show that the task completed.
 * startEngine runs first because dst and the logs read later come from that engine.
 */
package com.melvaza.od.adapter.delivery.appserver.beabulkloader;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The delivered content is handed to the portal bulk loader (the stand-in in stubs/ prints what it is asked). */
public class BulkLoaderAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheDeliveredFolderIntoTheRepository() throws Exception
    {
        startEngine(tmp.getRoot());
        // The two getParentFile calls make src the folder that holds news/. The delivered path is
        // then news/ rather than a.html, which is what the expected command line ends with.
        File src = write(new File(tmp.getRoot(), "src/news/a.html"), "<p>news</p>").getParentFile().getParentFile();
        // The loader classpath is the jar or folder that the BulkLoader class was loaded from,
        // found through its code source. The adapter therefore launches the same class the test
        // resolves.
        String loader = new File(com.bea.content.loader.bulk.BulkLoader.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI()).getPath();
        File base = new File(dst, "bulk");
        File cfg = write(new File(tmp.getRoot(), "bulk.xml"), "<BEABulkLoader><load appName=\"portal\""
                + " userName=\"weblogic\" password=\"secret\" adminurl=\"t3://localhost:7001\" loaderClasspath=\"" + loader
                + "\" JreHome=\"" + System.getProperty("java.home") + "\" repository=\"content\" baseDirectory=\"" + base
                + "\"/></BEABulkLoader>");
        assertTrue(deploy("bulk", area(src), "", adapter(
                "com.melvaza.od.adapter.delivery.appserver.beabulkloader.BulkLoaderAdapter", cfg.getPath())));
        String log = logs("adp.");
        // The adapter log puts OUTPUT> in front of each line the loader prints. Passing log as the
        // message shows the whole log if the assertion fails.
        assertTrue(log, log.contains("OUTPUT>BulkLoader -verbose -repository content -application portal -url t3://localhost:7001"
                + " -user weblogic -password secret -d " + base + " news/"));
        assertTrue(log, log.contains("OUTPUT>Loaded news/"));
        // The receiver log records the task outcome on its own, separate from the adapter log.
        assertTrue(logs("rcv.bulk.").contains("entering task-done"));
    }
}
