/*
 * Boots the server main class as a separate JVM on a temporary OD home and checks it from outside.
 * The checks connect to its ports, read its console output and log, and drive it with the
 * command-line tools. odHome writes the minimal config tree, and boot picks fresh RMI and proxy
 * ports into fields that later steps of the same test reuse. java builds every child command on
 * the test class path. Each test stops its server with a signal or the stop tool, or waits for it
 * to exit on its own.
 */
package com.melvaza.deploy.cdmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvaza.deploy.clt.IWDeployCLTMain;
import com.melvaza.deploy.clt.IWStartDeploy;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWCDBootTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Set by boot and read afterwards to address the RMI service and the status proxy of the process
   * it started.
   */
  private int rmiPort, proxyPort;

  private File odHome(int port, String allowedHosts) throws Exception {
    // Form for the receiver package: the odtypecode is ODRCVR and the config file is odrcvr.xml.
    return odHome(port, allowedHosts, "ODRCVR", "odrcvr.xml");
  }

  private File odHome(int port, String body, String pkg, String cfg) throws Exception {
    // The folder name is fixed, so odHome can be called only once per test, because
    // TemporaryFolder refuses to create a folder that exists.
    File od = tmp.newFolder("OpenDeployNG");
    for (String d : new String[] { "etc", "install", "db" }) {
      new File(od, d).mkdirs();
    }
    // odtypecode names the package, ODRCVR or ODBASE here, and cfg is the matching server config
    // file under etc.
    Files.writeString(new File(od, "install/odtypecode").toPath(), pkg + "\n");
    Files.writeString(new File(od, "etc/" + cfg).toPath(),
        "<deployServerConfiguration><localNode host=\"localhost\"/>"
            + "<listenerProperties port=\"" + port + "\"/>" + body
            + "</deployServerConfiguration>");
    // A single node named localhost on the same listener port.
    Files.writeString(new File(od, "etc/odnodes.xml").toPath(),
        "<nodeSet><node name=\"localhost\" host=\"localhost\" port=\"" + port
            + "\"/></nodeSet>");
    return od;
  }

  private Process boot(File od, File out) throws Exception {
    rmiPort = freePort();
    proxyPort = freePort();
    return java("-Dod.home=" + od.getPath(), "-Dod.rmi.port=" + rmiPort,
        "-Dod.cltproxy.port=" + proxyPort, "-Djava.rmi.server.hostname=127.0.0.1",
        IWCDBoot.class.getName()).redirectOutput(out).start();
  }

  /** java -cp <test class path> args */
  private static ProcessBuilder java(String... args) {
    List<String> cmd = new ArrayList<String>(List.of(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
    cmd.addAll(Arrays.asList(args));
    // Merging stderr into stdout lets callers read a single stream.
    return new ProcessBuilder(cmd).redirectErrorStream(true);
  }

  /** runs a tool as a user would; returns its exit code and what it printed */
  private static String tool(String... args) throws Exception {
    Process p = java(args).start();
    // Output is read to the end before waitFor so a child filling its pipe cannot block; the
    // result is the exit code, a newline, then the output, e.g. "0\n" for a silent success.
    String out = new String(p.getInputStream().readAllBytes());
    return p.waitFor() + "\n" + out;
  }

  private static void awaitStart(File out) throws Exception {
    // Waits up to 300 × 100 ms = 30 s for the started message and returns quietly on timeout,
    // leaving the caller's asserts to fail.
    for (int i = 0; i < 300 && !Files.readString(out.toPath()).contains("OpenDeploy server started"); i++) {
      Thread.sleep(100);
    }
  }

  private static int freePort() throws Exception {
    // Port 0 lets the system choose a free port; the socket closes on return so the child can bind
    // it.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private String allowed() {
    // Allows the localhost node every directory under the temporary root.
    return "<allowedHosts><node host=\"localhost\"><allowedDirectories><path name=\""
        + tmp.getRoot() + "\"/></allowedDirectories></node></allowedHosts>";
  }

  private static String webServices(String port) {
    return "<webServices enabled=\"yes\"><httpTransport host=\"localhost\" port=\""
        + port + "\"/></webServices>";
  }

  private static boolean listens(int port, Process p) throws Exception {
    // Retries every 100 ms for up to 30 s, but stops early once the process has died, so a failed
    // boot returns false without the full wait.
    for (int i = 0; i < 300 && p.isAlive(); i++) {
      try (Socket s = new Socket("localhost", port)) {
        return true;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    return false;
  }

  @Test
  public void startsListensRefusesLicenceAndStopsOnSignal() throws Exception {
    int port = freePort();
    int webPort = freePort();
    File od = odHome(port, allowed() + webServices("" + webPort));
    File out = tmp.newFile("out.txt");
    Process p = boot(od, out);
    // The output file is the assert message, so a boot failure shows what the server printed.
    assertTrue(Files.readString(out.toPath()), listens(port, p));
    assertTrue(Files.readString(out.toPath()), listens(webPort, p));
    awaitStart(out);

    // SIGTERM runs the same shutdown hook as Ctrl-C (SIGINT may be ignored
    // by a JVM started from a background job)
    p.destroy();
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    File[] logs = new File(od, "log").listFiles();
    // A single server run writes exactly one log file under log.
    assertEquals(1, logs.length);
    String log = Files.readString(logs[0].toPath());
    assertTrue(log, log.contains("Invalid license or license expired.  Disabling OD functions"));
    assertTrue(log, log.contains("OpenDeploy server started"));
    assertTrue(log, log.contains("OpenDeploy server stopped"));
    assertTrue(log, log.contains("Finished OpenDeploy Web server shutdown"));
    // Binding the web port again throws if the server left it open after shutdown.
    new ServerSocket(webPort).close();
  }

  @Test
  public void webServicesOnBadPortReportedAndServerRuns() throws Exception {
    // 99999 is above the largest TCP port, 65535, so only the web transport fails to start.
    File od = odHome(freePort(), allowed() + webServices("99999"));
    File out = tmp.newFile("out.txt");
    Process p = boot(od, out);
    String text = "";
    // Polls the output itself rather than using awaitStart because the captured text is needed for
    // the asserts after the process is gone.
    for (int i = 0; i < 300 && !text.contains("OpenDeploy server started"); i++) {
      Thread.sleep(100);
      text = Files.readString(out.toPath());
    }
    p.destroy();
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertTrue(text, text.contains("***ERROR - Web services did not start: WEBSVC_STARTUP_FAILURE"));
    String log = Files.readString(new File(od, "log").listFiles()[0].toPath());
    assertTrue(log, log.contains("http transport startup failed with TransportStartException"));
  }

  @Test
  public void startFailsWithoutAllowedHosts() throws Exception {
    // An empty body leaves out allowedHosts.
    File od = odHome(freePort(), "");
    File out = tmp.newFile("out.txt");
    Process p = boot(od, out);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    // Exit code 3 is what the boot returns for this config error.
    assertEquals(3, p.exitValue());
    String text = Files.readString(out.toPath());
    assertTrue(text, text.contains("missing required allowedHosts element"));
  }

  @Test
  public void startRefusedByLicenceProxyAnswersAndStopTool() throws Exception {
    // The base package with a file-based HSQLDB scheduler database under the temporary root.
    File od = odHome(freePort(), "<schedulerProperties className=\"org.hsqldb.jdbcDriver\" dbURL=\"jdbc:hsqldb:file:"
        + tmp.getRoot() + "/odsched\" dbUser=\"sa\" dbPassword=\"\" clearPassword=\"yes\"/>" + allowed(),
        "ODBASE", "odbase.xml");
    File out = tmp.newFile("out.txt");
    Process p = boot(od, out);
    awaitStart(out);
    // An RMI URL naming the service on the registry port chosen by boot.
    String svc = "//127.0.0.1:" + rmiPort + "/IWDeployService";
    String res = tool(IWStartDeploy.class.getName(), svc, od.getPath(), "dep1");
    // The start tool exits 1 when the server refuses the deployment for licensing.
    assertTrue(res, res.startsWith("1\n"));
    assertTrue(res, res.contains("AGENT_INITIATOR_FAILED") && res.contains("LICENSE HAS EXPIRED OR INVALID"));

    try (Socket s = new Socket("localhost", proxyPort)) {
      // The proxy reads one command line and answers with a code line followed by tab-indented
      // text, then closes, which ends readAllBytes.
      s.getOutputStream().write("iwodserverstatus\n".getBytes());
      res = new String(s.getInputStream().readAllBytes());
    }
    assertTrue(res, res.startsWith("0\n\tOpenDeploy server is alive.\n\t0 deployments are currently active."));

    // This tool takes the service name and host:port as separate arguments rather than a URL.
    res = tool(IWDeployCLTMain.class.getName(), "IWDeployService", "127.0.0.1:" + rmiPort, "IWServerStop");
    // The stop tool prints nothing and exits 0; the server then exits 0 as well.
    assertEquals(res, "0\n", res);
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertTrue(Files.readString(out.toPath()).contains("OpenDeploy server stopped"));
  }
}
