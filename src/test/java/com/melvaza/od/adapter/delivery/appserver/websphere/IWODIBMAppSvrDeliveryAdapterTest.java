/*
 * Delivers files to the two WebSphere adapters: one runs wsadmin to install an application, the
 * other runs xmlaccess to import a request file. Each executable is placed by standIn under the
 * temporary root. Each one writes the arguments it receives to a sibling file named <exec>.log,
 * and the test compares that file exactly. The engine is started once for both tests.
 */
package com.melvaza.od.adapter.delivery.appserver.websphere;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The WebSphere adapters run wsadmin / xmlaccess: the stand-ins in stubs/websphere record what they are asked. */
public class IWODIBMAppSvrDeliveryAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void engine() throws Exception
    {
        startEngine(tmp.getRoot());
    }

    @Test
    public void installsTheDeliveredApplicationWithWsadmin() throws Exception
    {
        // The returned file goes into the configuration as the exec attribute, and wsadmin +
        // ".log" is read back afterwards.
        File wsadmin = standIn("websphere/wsadmin", new File(tmp.getRoot(), "bin"));
        File src = write(new File(tmp.getRoot(), "src/shop.ear"), "ear").getParentFile();
        File cfg = write(new File(tmp.getRoot(), "was.xml"), "<websphere><appsvr><wsadmin exec=\"" + wsadmin
                + "\" userName=\"admin\" password=\"secret\" host=\"localhost\" port=\"8880\"/><application"
                + " serverClusterFlag=\"server\" svrOrClusterName=\"server1\" node=\"node1\" appName=\"shop\" filename="
                + "\"shop.ear\"><action name=\"install\" startAppFlag=\"true\"><taskoptions>-verbose</taskoptions>"
                + "</action></application></appsvr></websphere>");
        assertTrue(deploy("was", area(src), "", adapter(
                "com.melvaza.od.adapter.delivery.appserver.websphere.IWODIBMAppSvrDeliveryAdapter", cfg.getPath())));
        // The expected order is: credentials, host and port, then -f with the install script under
        // od. After that come the server flag, the server name, the node, the action, and "start"
        // taken from startAppFlag="true". The line ends with the delivered archive path, the
        // application name and the taskoptions text appended as written.
        assertEquals("-user admin -password secret -host localhost -port 8880 -f " + od
                + "/adapters/delivery/appserver/websphere/bin/wsappinstall.jacl server server1 node1 install start "
                + new File(dst, "was/shop.ear") + " shop -verbose\n", read(new File(wsadmin + ".log")));
    }

    @Test
    public void importsTheDeliveredRequestWithXmlaccess() throws Exception
    {
        // A separate bin folder keeps this executable and its log apart from the wsadmin one.
        File xmlaccess = standIn("websphere/xmlaccess", new File(tmp.getRoot(), "portalbin"));
        File src = write(new File(tmp.getRoot(), "psrc/pages.xml"), "<request/>").getParentFile();
        File cfg = write(new File(tmp.getRoot(), "portal.xml"), "<websphere><portal><xmlaccess exec=\"" + xmlaccess
                + "\" userName=\"admin\" password=\"secret\" host=\"localhost\" port=\"10038\" filename=\"pages.xml\"/>"
                + "</portal></websphere>");
        assertTrue(deploy("wps", area(src), "", adapter(
                "com.melvaza.od.adapter.delivery.appserver.websphere.IWODIBMPortalDeliveryAdapter", cfg.getPath())));
        // The URL is built from host and port plus the /wps/config path. The input file is the
        // delivered copy under dst, not the source.
        assertEquals("-in " + new File(dst, "wps/pages.xml") + " -user admin -pwd secret -url http://localhost:10038/wps/config\n",
                read(new File(xmlaccess + ".log")));
    }
}
