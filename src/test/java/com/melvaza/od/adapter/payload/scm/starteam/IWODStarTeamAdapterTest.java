/*
 * Runs a version-control payload adapter that calls a checkout tool with server, project and view
 * settings, then deploys the working folder. The checked-out readme must arrive and a stale file
 * must not.
 */
package com.melvaza.od.adapter.payload.scm.starteam;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** bco (the stand-in stubs/scm/bco) checks out into the working folder; what it reports is deployed. */
public class IWODStarTeamAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysTheCheckedOutFiles() throws Exception
    {
        startEngine(tmp.getRoot());
        // Its parent folder is the execPath from which the adapter runs the tool.
        File bco = standIn("scm/bco", new File(tmp.getRoot(), "bin"));
        File wd = tmp.newFolder("wd");
        write(new File(wd, "stale.txt"), "not checked out");
        // All connection settings are attributes of one element; the working folder is the
        // deployed area.
        File cfg = write(new File(tmp.getRoot(), "starteam.xml"), "<starTeam xmlns=\"http://www.melvaza.com/od/adapter/"
                + "starteam\" name=\"st\" schemaVersion=\"1.0\" execPath=\"" + bco.getParent() + "\"><bco hostName="
                + "\"localhost\" portNumber=\"49201\" projectName=\"site\" viewName=\"main\" workingFolder=\"" + wd
                + "\" userName=\"od\" password=\"secret\"/></starTeam>");
        assertTrue(deploy("st", payload(wd, "com.melvaza.od.adapter.payload.scm.starteam.IWODStarTeamAdapter", null,
                "<custom>" + cfg + "</custom>"), ""));
        // The readme carries user, password, host, port, project and view joined as
        // user:password@host:port/project/view, showing each attribute reached the tool.
        assertTrue(read(new File(dst, "st/readme.txt")).contains("od:secret@localhost:49201/site/main"));
        // Unreported before the run, so its absence shows only checked-out files were deployed.
        assertFalse(new File(dst, "st/stale.txt").exists());
    }
}
