package com.melvaza.deploy.engine;

import static org.junit.Assert.assertTrue;

import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * A temporary OD home whose debug.properties turns sending on, with the
 * engine created on it as IWCDMain creates it. Every node of odnodes.xml
 * is this engine's own listener on a free loopback port.
 */
public class TestOdHome {
  /**
   * Static and set by the last start, so the helpers all act on one engine per JVM.
   */
  public static File od, dst;
  static int port;

  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), text);
  }

  static String read(File f) throws Exception {
    return Files.readString(f.toPath());
  }

  /** Starts the engine; debug adds lines to debug.properties, odbase elements to odbase.xml. */
  public static TDeploySvrEngine start(File root, String debug, String listenerAttrs, String odbase, String nodes)
      throws Exception {
    return start(root, "localhost", 0, debug, listenerAttrs, odbase, nodes);
  }

  /** The same with the given localNode host (also the host of node rcv) and listener port (0: a free one). */
  static TDeploySvrEngine start(File root, String host, int listenPort, String debug, String listenerAttrs,
      String odbase, String nodes) throws Exception {
    od = new File(root, "od");
    dst = new File(root, "dst");
    dst.mkdirs();
    // listenPort is used as given when non-zero; otherwise a free port, whose socket is closed
    // before the engine binds it.
    try (ServerSocket s = new ServerSocket(0)) {
      port = listenPort != 0 ? listenPort : s.getLocalPort();
    }
    for (String d : new String[] { "db", "conf", "log", "ReportData" }) {
      new File(od, d).mkdirs();
    }
    // enableSending=y comes first; the caller's lines follow it.
    write(new File(od, "debug.properties"), "enableSending=y\n" + debug);
    // For localhost only dst is an allowed directory, so a target outside dst makes the deployment
    // fail.
    write(new File(od, "etc/odbase.xml"), "<deployServerConfiguration>"
        + "<localNode host=\"" + host + "\" name=\"a\"/><listenerProperties port=\"" + port + "\" " + listenerAttrs + "/>"
        + "<schedulerProperties className=\"org.hsqldb.jdbcDriver\" dbURL=\"jdbc:hsqldb:file:"
        + od + "/db/odsched\" dbUser=\"sa\" dbPassword=\"\" clearPassword=\"yes\"/>" + odbase
        + "<allowedHosts><node host=\"localhost\"><allowedDirectories><path name=\"" + dst
        + "\"/></allowedDirectories></node></allowedHosts></deployServerConfiguration>");
    // Node rcv is this engine itself; PORT in the caller's nodes becomes the same port.
    write(new File(od, "etc/odnodes.xml"), "<nodeSet><node name=\"rcv\" host=\"" + host + "\" port=\""
        + port + "\"/>" + nodes.replace("PORT", "" + port) + "</nodeSet>");
    // The home and log settings must be set before create, which reads the two files.
    TDeploySvrEngine.fgIWOdHome = od.getPath();
    TDeploySvrEngine.setOdInstHome(od.getPath());
    TLogUtil.serverLogDirStr = od + "/log";
    TLogUtil.serverLogFilePathStr = od + "/log/server.log";
    TLogUtil.serverLogLevel = TLogUtil.VERBOSE;
    TLogger logger = new TLogger();
    // Mode 31 on both the logger and its writer.
    logger.setLogMode(31);
    TFileLogWriter w = new TFileLogWriter(od + "/log/server.log");
    w.setLogMode(31);
    logger.addLogWriter(w);
    TLogUtil.serverLogger = logger;
    TDeploySvrEngine engine = TDeploySvrEngine.create(od + "/etc/odbase.xml", od + "/etc/odnodes.xml");
    assertTrue(engine.isValid());
    engine.start();
    return engine;
  }

  /** Writes conf/<name>.xml deploying src to target through a farm of the given nodeRefs. */
  static void deployment(String name, File src, String target, String depAttrs, String... nodeRefs)
      throws Exception {
    // depAttrs follows "<deployment " directly, so empty attributes give "<deployment >", the text
    // the routed tests replace.
    write(new File(od, "conf/" + name + ".xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<replicationFarmSet><replicationFarm name=\"farm\">" + String.join("", nodeRefs)
        + "</replicationFarm></replicationFarmSet><definition name=\"def\"><source><sourceFilesystem area=\""
        + src + "\"><pathSpecification><path name=\".\"/></pathSpecification></sourceFilesystem></source>"
        + "<target useReplicationFarm=\"farm\"><targetFilesystem area=\"" + target + "\"/>"
        + "</target></definition><deployment " + depAttrs + "><execDeploymentTask useDefinition=\"def\"/>"
        + "</deployment></deploymentConfiguration>");
  }

  /** Adds a deploy-and-run script to conf/<name>.xml. */
  static void script(String name, String location, String when, String cmd) throws Exception {
    File cfg = new File(od, "conf/" + name + ".xml");
    // Replaces the self-closing task element, so only the first script per file applies; a later
    // call finds no match.
    write(cfg, read(cfg).replace("<execDeploymentTask useDefinition=\"def\"/>",
        "<execDeploymentTask useDefinition=\"def\"><deployNRun><dnrDeployment location=\"" + location
        + "\" when=\"" + when + "\"><script cmd=\"" + cmd + "\"/></dnrDeployment></deployNRun></execDeploymentTask>"));
  }

  /** Starts the deployment on its own thread. */
  static TMacroDeploy startAsync(String name) throws Exception {
    IWSchKey key = new IWSchKey(name, "tester", "", true);
    // Same key as run, but with false as the last run parameter, so the deployment starts on its
    // own thread.
    key.setRunParm("UNSPECIFIED", "false", "false", "false");
    return TDeploySvrEngine.instance().getInitiator().startDeployment(key, new HashMap());
  }

  /** Runs the deployment inline and waits for the receiving legs; true when it ended done. */
  static boolean run(String name) throws Exception {
    IWSchKey key = new IWSchKey(name, "tester", "", true);
    key.setRunParm("UNSPECIFIED", "false", "false", "true");
    TMacroDeploy d = TDeploySvrEngine.instance().getInitiator().startDeployment(key, new HashMap());
    // Waits for the receiving legs so files are in place before the result is read.
    waitForReceivers();
    return d.finalStateToBe() == TMacroDeploy.TASKDONE;
  }

  static void waitForReceivers() throws Exception {
    // Up to 300 polls of 100 ms, 30 s; on timeout it returns without failing.
    for (int i = 0; i < 300 && !TDeploySvrEngine.instance().getReceiver().getActiveSessions().isEmpty(); i++) {
      Thread.sleep(100);
    }
  }

  /** The logs of the OD home, for failure messages. */
  static String logs() throws Exception {
    String all = "";
    for (File f : new File(od, "log").listFiles(File::isFile)) {
      all += "==== " + f.getName() + "\n" + read(f);
    }
    return all;
  }

  /** Waits up to 30 s for f to exist. */
  static boolean appears(File f) throws Exception {
    for (int i = 0; i < 300 && !f.exists(); i++) {
      Thread.sleep(100);
    }
    return f.exists();
  }
}
