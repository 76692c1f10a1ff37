/*
 * Runs a version-control payload adapter that calls a get tool for one item, then deploys the
 * local path. The reported file must arrive and the stale one must not. The tool is found through
 * the config's execPath.
 */
package com.melvaza.od.adapter.payload.scm.pvcs;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** pcli (the stand-in stubs/scm/pcli) fills the working folder; what it reports is deployed. */
public class IWODPvcsAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysWhatTheToolReports() throws Exception
    {
        startEngine(tmp.getRoot());
        // Placed in a bin folder whose path the config uses as execPath.
        File tool = standIn("scm/pcli", new File(tmp.getRoot(), "bin"));
        File wd = tmp.newFolder("wd");
        write(new File(wd, "stale.txt"), "not reported");
        // The project database path is only passed along; nothing creates that folder.
        File cfg = write(new File(tmp.getRoot(), "pvcs.xml"), "<pvcs execPath=\"" + tool.getParent() + "\">"
                + "<pvcsGet projectDB=\"" + tmp.getRoot() + "/pvcsdb\" userId=\"od\" password=\"secret\" localPath=\"" + wd + "\">"
                + "<item itemPath=\"/site/readme.txt\"/></pvcsGet></pvcs>");
        assertTrue(deploy("pvcs", payload(wd, "com.melvaza.od.adapter.payload.scm.pvcs.IWODPvcsAdapter", null,
                "<custom>" + cfg + "</custom>"), ""));
        // The file lands at the top of the local path, not under site, and holds the requested
        // item path.
        assertEquals("/site/readme.txt\n", read(new File(dst, "pvcs/readme.txt")));
        assertFalse(new File(dst, "pvcs/stale.txt").exists());
    }
}
