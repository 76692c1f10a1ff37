package com.melvaza.deploy.cdmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWCDBootTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File odHome(int port, String allowedHosts) throws Exception {
    File od = tmp.newFolder("OpenDeployNG");
    for (String d : new String[] { "etc", "install", "db" }) {
      new File(od, d).mkdirs();
    }
    Files.writeString(new File(od, "install/odtypecode").toPath(), "ODRCVR\n");
    Files.writeString(new File(od, "etc/odrcvr.xml").toPath(),
        "<deployServerConfiguration><localNode host=\"localhost\"/>"
            + "<listenerProperties port=\"" + port + "\"/>" + allowedHosts
            + "</deployServerConfiguration>");
    Files.writeString(new File(od, "etc/odnodes.xml").toPath(),
        "<nodeSet><node name=\"localhost\" host=\"localhost\" port=\"" + port
            + "\"/></nodeSet>");
    return od;
  }

  private Process boot(File od, File out) throws Exception {
    String cp = System.getProperty("surefire.test.class.path",
        System.getProperty("java.class.path"));
    return new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dod.home=" + od.getPath(), "-cp", cp, IWCDBoot.class.getName())
        .redirectErrorStream(true).redirectOutput(out).start();
  }

  private static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  private String allowed() {
    return "<allowedHosts><node host=\"localhost\"><allowedDirectories><path name=\""
        + tmp.getRoot() + "\"/></allowedDirectories></node></allowedHosts>";
  }

  private static String webServices(String port) {
    return "<webServices enabled=\"yes\"><httpTransport host=\"localhost\" port=\""
        + port + "\"/></webServices>";
  }

  private static boolean listens(int port, Process p) throws Exception {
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
    assertTrue(Files.readString(out.toPath()), listens(port, p));
    assertTrue(Files.readString(out.toPath()), listens(webPort, p));
    for (int i = 0; i < 300 && !Files.readString(out.toPath()).contains("OpenDeploy server started"); i++) {
      Thread.sleep(100);
    }

    // SIGTERM runs the same shutdown hook as Ctrl-C (SIGINT may be ignored
    // by a JVM started from a background job)
    p.destroy();
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    File[] logs = new File(od, "log").listFiles();
    assertEquals(1, logs.length);
    String log = Files.readString(logs[0].toPath());
    assertTrue(log, log.contains("Invalid license or license expired.  Disabling OD functions"));
    assertTrue(log, log.contains("OpenDeploy server started"));
    assertTrue(log, log.contains("OpenDeploy server stopped"));
    assertTrue(log, log.contains("Finished OpenDeploy Web server shutdown"));
    new ServerSocket(webPort).close();
  }

  @Test
  public void webServicesOnBadPortReportedAndServerRuns() throws Exception {
    File od = odHome(freePort(), allowed() + webServices("99999"));
    File out = tmp.newFile("out.txt");
    Process p = boot(od, out);
    String text = "";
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
    File od = odHome(freePort(), "");
    File out = tmp.newFile("out.txt");
    Process p = boot(od, out);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals(3, p.exitValue());
    String text = Files.readString(out.toPath());
    assertTrue(text, text.contains("missing required allowedHosts element"));
  }
}
