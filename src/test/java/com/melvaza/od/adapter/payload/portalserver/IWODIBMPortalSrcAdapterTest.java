/*
 * Runs a payload adapter that calls an export tool with settings from an XML config, then deploys
 * the working folder that received the export. The test checks two things: the file the tool
 * wrote, and the tool's log of the options it was called with.
 */
package com.melvaza.od.adapter.payload.portalserver;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** xmlaccess (the stand-in stubs/websphere/xmlaccess) exports the portal configuration that is deployed. */
public class IWODIBMPortalSrcAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deploysTheExportedConfiguration() throws Exception
    {
        // the adapter wants an OD home under OpenDeployNG
        startEngine(tmp.newFolder("OpenDeployNG"));
        // The returned file is the executable named in the config; its path plus .log is read at
        // the end to see the arguments it got.
        File xmlaccess = standIn("websphere/xmlaccess", new File(tmp.getRoot(), "bin"));
        File request = write(new File(tmp.getRoot(), "export.xml"), "<request type=\"export\"/>");
        File wd = tmp.newFolder("wd");
        // outputFile lies inside the working folder, so the export lands in the area that is
        // deployed.
        File cfg = write(new File(tmp.getRoot(), "portal.xml"), "<websphere><portal><xmlaccess exec=\"" + xmlaccess
                + "\" userName=\"admin\" password=\"secret\" host=\"localhost\" port=\"10038\" filename=\"" + request
                + "\" outputFile=\"" + new File(wd, "portal-export.xml") + "\"/></portal></websphere>");
        assertTrue(deploy("wpsrc", payload(wd, "com.melvaza.od.adapter.payload.portalserver.IWODIBMPortalSrcAdapter",
                null, "<custom>" + cfg + "</custom>"), ""));
        // The tool echoes the request with an in attribute set to the request file's path, which
        // shows the filename setting was passed through.
        assertEquals("<request type=\"export\" in=\"" + request + "\"/>\n", read(new File(dst, "wpsrc/portal-export.xml")));
        // Host and port from the config reach the tool joined into one URL, followed by an -out
        // option.
        assertTrue(read(new File(xmlaccess + ".log")).contains("-url http://localhost:10038 -out "));
    }
}
