/*
 * Builds a real cvs repository with one imported file, then deploys through a payload adapter that
 * checks the module out into a working folder. The checked-out file arrives under the module
 * folder. A stray file already in the working folder does not. The test is skipped where the cvs
 * binary is missing.
 */
package com.melvaza.od.adapter.payload.scm.cvs;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWODCvsAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs a command in a folder with output passed to the test's console, and fails the test on
     * any non-zero exit status.
     */
    private void run(File dir, String... cmd) throws Exception
    {
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void deploysWhatItChecksOutOfTheRepository() throws Exception
    {
        // An assumption, so the test is reported as skipped rather than failed on hosts without
        // the binary.
        assumeTrue("cvs is installed", new File("/usr/bin/cvs").canExecute());
        File root = tmp.newFolder("cvsroot");
        File imp = tmp.newFolder("import");
        File wd = tmp.newFolder("wd");
        write(new File(imp, "hello.txt"), "hello");
        // The repository must exist before import; both commands run from the folder holding
        // hello.txt.
        run(imp, "cvs", "-d", root.getPath(), "init");
        // Imports that folder as module site; the vendor and release tags are required arguments
        // of import.
        run(imp, "cvs", "-d", root.getPath(), "import", "-m", "first", "site", "vendor", "start");
        // left in the working folder, not in the repository: not deployed
        write(new File(wd, "stray.txt"), "stray");

        // Started only after the repository is ready; od, used below, points at this engine's
        // home.
        startEngine(tmp.getRoot());
        // Written under the engine's conf tree; the local access method reads the repository
        // folder directly, and the checkout targets the working folder.
        File cfg = write(new File(od, "conf/adapters/payload/cvs.xml"),
                "<cvs xmlns=\"http://www.melvaza.com/od/adapter/cvs\" schemaVersion=\"1.0\" execPath=\"/usr/bin\">"
                + "<cvsCheckout workingDir=\"" + wd + "\"><globalOption>"
                + "<cvsRepository accessMethod=\"local\" repositoryPath=\"" + root + "\"/></globalOption>"
                + "<cvsModule modulePath=\"site\"/></cvsCheckout></cvs>");
        assertTrue(deploy("cvs", payload(wd, "com.melvaza.od.adapter.payload.scm.cvs.IWODCvsAdapter", null,
                "<custom>" + cfg + "</custom>"), ""));
        // Checkout recreates the module folder, so the file sits under site inside the deployment
        // target.
        assertEquals("hello", read(new File(dst, "cvs/site/hello.txt")));
        assertFalse(new File(dst, "cvs/stray.txt").exists());
    }
}
