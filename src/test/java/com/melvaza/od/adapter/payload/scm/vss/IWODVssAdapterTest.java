/*
 * Runs a version-control payload adapter that calls a get tool for one project item, then deploys
 * the local path. The reported readme must arrive with the item path inside it, and a stale file
 * must not.
 */
package com.melvaza.od.adapter.payload.scm.vss;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ss (the stand-in stubs/scm/ss) fills the working folder; what it reports is deployed. */
public class IWODVssAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysWhatTheToolReports() throws Exception
    {
        startEngine(tmp.getRoot());
        // Placed in a bin folder; execPath in the config is that folder.
        File tool = standIn("scm/ss", new File(tmp.getRoot(), "bin"));
        File wd = tmp.newFolder("wd");
        write(new File(wd, "stale.txt"), "not reported");
        // serverPath is the temporary root, and the item is given in the tool's own path syntax
        // starting with $/.
        File cfg = write(new File(tmp.getRoot(), "vss.xml"), "<vss execPath=\"" + tool.getParent() + "\">"
                + "<vssGet serverPath=\"" + tmp.getRoot() + "\""
                + " userName=\"od\" password=\"secret\" localPath=\"" + wd + "\">"
                + "<item itemPath=\"$/site\"/></vssGet></vss>");
        assertTrue(deploy("vss", payload(wd, "com.melvaza.od.adapter.payload.scm.vss.IWODVssAdapter", null,
                "<custom>" + cfg + "</custom>"), ""));
        // The readme echoes the requested item, showing the item path reached the tool.
        assertEquals("$/site\n", read(new File(dst, "vss/readme.txt")));
        assertFalse(new File(dst, "vss/stale.txt").exists());
    }
}
