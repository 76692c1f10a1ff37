/*
 * Runs a routeInfo deployment across three engines: this JVM as a, and two child JVMs started by
 * child as hub b and end node c, each on its own loopback address and free port. Each child runs
 * main, which starts its engine, writes its etc/odroutes.xml and then a started marker, and blocks
 * on standard input; child waits for that marker before returning. The test then writes a's
 * routes, odrparms.xml and route.xml, runs route inline and polls for a.txt in c's dst/site.
 * stopChildren destroys every child after each test.
 */
package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A routeInfo deployment from a (this JVM, host localhost) through hub b
 * (child JVM, 127.0.0.2) to c (child JVM, 127.0.0.3). Each server finds its
 * routeNode in etc/odroutes.xml by its localNode host; its own node is "rcv".
 */
public class TRouteInfoDeployTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Child processes of the current test, destroyed by stopChildren.
   */
  List<Process> children = new ArrayList<>();

  /**
   * Child JVM: engine on OD home args[0]/od, host args[1], port args[2], nodes args[3], routes args[4]
   * [, debug.properties lines args[5]]; it ends when its standard input closes.
   */
  public static void main(String[] args) throws Exception {
    // args[3] becomes the nodes parameter and args[5], when present, the debug lines;
    // listenerAttrs and odbase stay empty.
    start(new File(args[0]), args[1], Integer.parseInt(args[2]), args.length > 5 ? args[5] : "", "", "", args[3]);
    write(new File(od, "etc/odroutes.xml"), args[4]);
    write(new File(args[0], "started"), "");
    // read returns -1 only once standard input closes, so the engine stays up until then or until
    // destroy ends the process.
    while (System.in.read() >= 0) {
    }
    // System.exit ends the JVM even while engine threads are still running.
    System.exit(0);
  }

  File child(String name, String host, int port, String nodes, String routes) throws Exception {
    File root = tmp.newFolder(name);
    // Starts this class's main with the same Java home and class path; stderr is merged into
    // out.txt, which logsOf reads.
    children.add(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), getClass().getName(), root.getPath(), host, "" + port, nodes, routes)
        .redirectErrorStream(true).redirectOutput(new File(root, "out.txt")).start());
    // If the started marker does not appear within 30 s, the child's output becomes the failure
    // message.
    assertTrue(read(new File(root, "out.txt")), appears(new File(root, "started")));
    return root;
  }

  static String routes(String pattern, String useNode) {
    return "<odroutes><routeNode name=\"rcv\"><route pattern=\"" + pattern + "\" useNode=\"" + useNode
        + "\"/></routeNode></odroutes>";
  }

  static int freePort() throws Exception {
    // Port 0 makes the system pick a free port; the socket is closed again before the port is
    // handed to a child.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static String logsOf(File root) throws Exception {
    String all = read(new File(root, "out.txt"));
    // Each file in od/log is appended after a header naming the child folder and the file.
    for (File f : new File(root, "od/log").listFiles(File::isFile)) {
      all += "==== " + root.getName() + ": " + f.getName() + "\n" + read(f);
    }
    return all;
  }

  @After
  public void stopChildren() {
    children.forEach(Process::destroy);
  }

  @Test
  public void filesReachTheEndNodeThroughTheHub() throws Exception {
    int portB = freePort(), portC = freePort();
    // c's only route matches "none", so c has no onward hop.
    File c = child("c", "127.0.0.3", portC, "", routes("none", "none"));
    // b knows c and routes the pattern c to node c.
    File b = child("b", "127.0.0.2", portB, "<node name=\"c\" host=\"127.0.0.3\" port=\"" + portC + "\"/>",
        routes("c", "c"));
    // a knows b, whose hubRoot lies in b's dst/hub, and c; a's own routes below send c through b.
    start(tmp.newFolder("a"), "localhost", 0, "", "", "", "<node name=\"b\" host=\"127.0.0.2\" port=\"" + portB
        + "\" hubRoot=\"" + new File(b, "dst/hub") + "\"/><node name=\"c\" host=\"127.0.0.3\" port=\"" + portC + "\"/>");
    File src = tmp.newFolder("src"), site = new File(c, "dst/site");
    write(new File(src, "a.txt"), "alpha");
    write(new File(od, "etc/odroutes.xml"), routes("c", "b"));
    // Maps the source folder to a production path on node c, which route.xml selects by type
    // production.
    write(new File(od, "conf/odrparms.xml"), "<odrparms><routeDef src=\"" + src + "\"><production cname=\"c\" path=\""
        + site + "\"/></routeDef></odrparms>");
    write(new File(od, "conf/route.xml"), "<deploymentConfiguration><routeInfo><routeFilesystem useDefinitionSrc=\""
        + src + "\"><params type=\"production\"/></routeFilesystem></routeInfo></deploymentConfiguration>");
    assertTrue(logs(), run("route"));
    assertTrue(logs() + logsOf(b) + logsOf(c), appears(new File(site, "a.txt")));
    assertEquals("alpha", read(new File(site, "a.txt")));
  }
}
