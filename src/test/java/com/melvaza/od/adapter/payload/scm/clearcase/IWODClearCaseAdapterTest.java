/*
 * Runs a version-control payload adapter that invokes a tool found through the config's execPath,
 * then deploys the working folder. The file the tool reports creating must arrive. A file already
 * in the folder that the tool did not report must not arrive.
 */
package com.melvaza.od.adapter.payload.scm.clearcase;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** cleartool (the stand-in stubs/scm/cleartool) fills the working folder; what it reports is deployed. */
public class IWODClearCaseAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysWhatTheToolReports() throws Exception
    {
        startEngine(tmp.getRoot());
        // Placed in a bin folder; the config uses that folder's path as execPath, not the file
        // itself.
        File tool = standIn("scm/cleartool", new File(tmp.getRoot(), "bin"));
        File wd = tmp.newFolder("wd");
        // Present before the run but unreported, so deploying it would show the adapter sent the
        // whole folder.
        write(new File(wd, "stale.txt"), "not reported");
        // The item path points into the working folder, and the tool writes under that vob folder.
        File cfg = write(new File(tmp.getRoot(), "clearcase.xml"), "<clearcase execPath=\"" + tool.getParent() + "\">"
                + "<clearcaseUpdate><item itemPath=\"" + wd + "/vob\"/></clearcaseUpdate></clearcase>");
        assertTrue(deploy("clearcase", payload(wd, "com.melvaza.od.adapter.payload.scm.clearcase.IWODClearCaseAdapter", null,
                "<custom>" + cfg + "</custom>"), ""));
        // The readme holds the folder name, showing the tool ran for the configured item.
        assertEquals("vob\n", read(new File(dst, "clearcase/vob/readme.txt")));
        assertFalse(new File(dst, "clearcase/stale.txt").exists());
    }
}
