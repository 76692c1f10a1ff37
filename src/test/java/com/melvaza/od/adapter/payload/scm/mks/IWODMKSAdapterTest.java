/*
 * Runs a version-control payload adapter that calls a resync tool for one member, then deploys the
 * sandbox folder. The member file arrives with the content the tool wrote. A stale file does not
 * arrive. The tool's log must show the exact command line built from the config.
 */
package com.melvaza.od.adapter.payload.scm.mks;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** si resync (the stand-in stubs/scm/si) fills the sandbox; what it reports checked out is deployed. */
public class IWODMKSAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysTheResynchronizedMembers() throws Exception
    {
        startEngine(tmp.getRoot());
        // Its parent folder becomes execPath in the config, and its path plus .log holds the
        // recorded arguments.
        File si = standIn("scm/si", new File(tmp.getRoot(), "bin"));
        File wd = tmp.newFolder("sandbox");
        write(new File(wd, "stale.txt"), "not resynchronized");
        // The sandbox setting names a project file inside the folder being deployed; the member is
        // given relative to it.
        File cfg = write(new File(tmp.getRoot(), "mks.xml"), "<mks xmlns=\"http://www.melvaza.com/od/adapter/mks\""
                + " schemaVersion=\"1.0\" execPath=\"" + si.getParent() + "\"><mksResync><generalOption hostName=\"localhost\""
                + " port=\"7001\" userName=\"od\" password=\"secret\" sandbox=\"" + wd + "/project.pj\"/>"
                + "<mksMemberOrSubproject memberOrSubproject=\"docs/a.txt\"/></mksResync></mks>");
        assertTrue(deploy("mks", payload(wd, "com.melvaza.od.adapter.payload.scm.mks.IWODMKSAdapter", null,
                "<custom>" + cfg + "</custom>"), ""));
        // The tool writes the member path and a revision into the file, keeping the docs folder
        // structure.
        assertEquals("docs/a.txt revision 1.1\n", read(new File(dst, "mks/docs/a.txt")));
        assertFalse(new File(dst, "mks/stale.txt").exists());
        // Expected order: the resync subcommand, --batch, each general option as --name=value,
        // then the member; any change to argument order breaks this equality.
        assertEquals("resync --batch --hostname=localhost --port=7001 --user=od --password=secret --sandbox=" + wd
                + "/project.pj docs/a.txt\n", read(new File(si + ".log")));
    }
}
