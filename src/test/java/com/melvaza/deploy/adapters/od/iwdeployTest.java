/*
 * Drives full deployments through one sending engine that delivers over loopback to its own
 * receiver, then checks the target tree, event files and logs. startEngine prepares the shared OD
 * home once. Each test writes its config under conf, either through deployment or by hand, then
 * calls run. run starts the deployment inline and waits for receiver sessions to drain before
 * reading the final phase. deployment reads the static src field, so a test must assign it before
 * calling deployment. Target areas sit under dst, and report data and logs accumulate across all
 * tests in the same OD home.
 */
package com.melvaza.deploy.adapters.od;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.deploy.engine.IWSchKey;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.engine.TMacroDeploy;
import com.melvaza.deploy.engine.TestOdHome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deployments between engines on this machine: one engine, created as
 * IWCDMain creates it on a temporary OD home whose debug.properties turns
 * sending on, sends over loopback to its own listener.
 */
public class iwdeployTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * od and dst come from TestOdHome after startEngine; src is reassigned by each test before it
   * calls deployment.
   */
  static File od, src, dst;

  /**
   * Creates missing parent directories first, so callers can name nested paths such as sub/c.txt
   * directly.
   */
  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), text);
  }

  @BeforeClass
  public static void startEngine() throws Exception {
    File root = tmp.getRoot();
    // The event reporting config must exist at the path the server config below points to, so it
    // is written before the engine starts.
    write(new File(root, "od/etc/eventReportingConfig.xml"), "<eventReportingConfig/>");
    // The extra server XML turns event reporting on and caps deployment legs at 4, the number
    // refusedReverseRequestsGiveTheirDeploymentLegsBack relies on; the last argument adds a second
    // loopback node named rcv2 for the transactional test.
    TestOdHome.start(root, "", "", "<eventReporting cfgPath=\"" + root + "/od/etc/eventReportingConfig.xml\" enabled=\"yes\"/>"
        + "<thresholdProperties><deploymentLegs limit=\"4\"/></thresholdProperties>",
        "<node name=\"rcv2\" host=\"127.0.0.1\" port=\"PORT\"/>");
    od = TestOdHome.od;
    dst = TestOdHome.dst;
  }

  /** Writes conf/<name>.xml deploying src to the target area through a farm of the given nodeRefs. */
  static void deployment(String name, String target, String extra, String depAttrs, String... nodeRefs)
      throws Exception {
    // Builds one farm from the given nodeRefs and a definition sourcing everything under the
    // current src (path "."); extra goes inside the target element, where transferRules belong,
    // and depAttrs become attributes of the deployment element.
    write(new File(od, "conf/" + name + ".xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<replicationFarmSet><replicationFarm name=\"farm\">" + String.join("", nodeRefs)
        + "</replicationFarm></replicationFarmSet><definition name=\"def\"><source><sourceFilesystem area=\""
        + src + "\"><pathSpecification><path name=\".\"/></pathSpecification></sourceFilesystem></source>"
        + "<target useReplicationFarm=\"farm\"><targetFilesystem area=\"" + target + "\"/>" + extra
        + "</target></definition><deployment " + depAttrs + "><execDeploymentTask useDefinition=\"def\"/>"
        + "</deployment></deploymentConfiguration>");
  }

  /** Runs the deployment inline; true when it ended done. */
  static boolean run(String name, String verify) throws Exception {
    // Only the verify flag varies between tests; the other run parameters are fixed.
    IWSchKey key = new IWSchKey(name, "tester", "", true);
    key.setRunParm("UNSPECIFIED", verify, "false", "true");
    // The receiver may still hold sessions after this returns, so the loop below waits up to 300 ×
    // 100 ms = 30 s for them to close before the phase is read.
    TMacroDeploy d = TDeploySvrEngine.instance().getInitiator().startDeployment(key, new HashMap());
    // the receiving legs end on their own threads
    for (int i = 0; i < 300 && !TDeploySvrEngine.instance().getReceiver().getActiveSessions().isEmpty(); i++) {
      Thread.sleep(100);
    }
    // Any phase other than TASKDONE, including a failed or refused run, yields false.
    return d.currentPhase() == TMacroDeploy.TASKDONE;
  }

  static String read(File f) throws Exception {
    return Files.readString(f.toPath());
  }

  /**
   * The file key of the basic attributes identifies the file on disk, so an equal key after a
   * second deployment shows the file was not replaced by a new one.
   */
  static Object inode(File f) throws Exception {
    return Files.readAttributes(f.toPath(), BasicFileAttributes.class).fileKey();
  }

  static final String RCV = "<nodeRef useNode=\"rcv\"/>";

  @Test
  public void deploysATreeThenUpdatesAndDeletes() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("tree");
    write(new File(src, "a.txt"), "alpha");
    write(new File(src, "b.txt"), "beta");
    write(new File(src, "sub/c.txt"), "gamma");
    File target = new File(dst, "tree");
    // doDeletes lets the second run remove files that vanished from the source.
    deployment("tree", target.getPath(), "<transferRules doDeletes=\"yes\"/>", "", RCV);
    assertTrue(run("tree", "false"));
    assertEquals("alpha", read(new File(target, "a.txt")));
    assertEquals("beta", read(new File(target, "b.txt")));
    assertEquals("gamma", read(new File(target, "sub/c.txt")));

    // Recorded before the second run: b.txt is unchanged in the source, so its key must survive
    // the update.
    Object untouched = inode(new File(target, "b.txt"));
    write(new File(src, "a.txt"), "alpha 2");
    new File(src, "sub/c.txt").delete();
    assertTrue(run("tree", "false"));
    assertEquals("alpha 2", read(new File(target, "a.txt")));
    // c.txt was deleted from the source and doDeletes removes it from the target, yet the emptied
    // sub directory is kept.
    assertFalse(new File(target, "sub/c.txt").exists());
    assertTrue(new File(target, "sub").isDirectory());
    assertEquals(untouched, inode(new File(target, "b.txt")));
  }

  @Test
  public void aLinkPointingOutOfTheTargetIsDeployedAsALink() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("links");
    // The link points at the temporary root, which lies outside the target area.
    Files.createSymbolicLink(new File(src, "ext").toPath(), tmp.getRoot().toPath());
    File target = new File(dst, "links");
    deployment("links", target.getPath(), "", "", RCV);
    assertTrue(run("links", "false"));
    // The link is recreated as a link rather than followed and copied as a tree.
    assertTrue(Files.isSymbolicLink(new File(target, "ext").toPath()));
  }

  @Test
  public void eventReportingWritesStartLegAndEndEvents() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("events");
    write(new File(src, "a.txt"), "alpha");
    deployment("events", new File(dst, "events").getPath(), "", "", RCV);
    assertTrue(run("events", "false"));
    // the leg threads publish their events as they end
    String events = "";
    for (int i = 0; i < 100 && !events.contains("opendeploy.delivery.legEnd") || !events.contains("Path="); i++) {
      Thread.sleep(100);
      events = "";
      // Each pass rebuilds events from scratch; ReportData holds reports from every test in this
      // class, so only directories whose XML mentions DeploymentName="events" are kept.
      for (File dir : new File(od, "ReportData").listFiles()) {
        String xml = "";
        for (File f : dir.listFiles((d, n) -> n.endsWith(".xml"))) {
          xml += read(f);
        }
        if (xml.contains("DeploymentName=\"events\"")) {
          events += xml;
        }
      }
    }
    assertTrue(events, events.contains("opendeploy.delivery.start"));
    assertTrue(events, events.contains("opendeploy.delivery.legStart"));
    assertTrue(events, events.contains("opendeploy.delivery.legEnd"));
    assertTrue(events, events.contains("opendeploy.delivery.stop"));
    // The Path attribute ties an event to the single deployed file a.txt.
    assertTrue(events, events.contains("Path=\"a.txt\""));
  }

  @Test
  public void deployAndRunScriptsRunOnBothSides() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("dnr");
    write(new File(src, "a.txt"), "alpha");
    File target = new File(dst, "dnr");
    File before = new File(tmp.getRoot(), "before.flag");
    File after = new File(tmp.getRoot(), "after.flag");
    deployment("dnr", target.getPath(), "", "", RCV);
    // Rewrites the generated config so the task carries a deployNRun block: a source-side script
    // before the transfer that creates before.flag, and a target-side script after a successful
    // transfer that copies the delivered a.txt to after.flag.
    String cfg = read(new File(od, "conf/dnr.xml")).replace("<execDeploymentTask useDefinition=\"def\"/>",
        "<execDeploymentTask useDefinition=\"def\"><deployNRun>"
        + "<dnrDeployment location=\"source\" when=\"before\"><script cmd=\"touch " + before + "\"/></dnrDeployment>"
        + "<dnrDeployment location=\"target\" when=\"after\" state=\"success\"><script cmd=\"cp " + target
        + "/a.txt " + after + "\"/></dnrDeployment></deployNRun></execDeploymentTask>");
    write(new File(od, "conf/dnr.xml"), cfg);
    assertTrue(run("dnr", "false"));
    assertTrue(before.exists());
    // after.flag holding alpha shows the target script ran after a.txt had arrived.
    assertEquals("alpha", read(after));
  }

  @Test
  public void reverseDeploymentPullsFromTheRemoteServer() throws Exception {
    // This test writes its own config, so it leaves the shared src field alone.
    File src = tmp.newFolder("remote");
    write(new File(src, "r.txt"), "remote");
    File target = new File(dst, "pulled");
    // reverseSource names the farm, so the receiver node serves the source area, while
    // reverseTarget writes locally.
    write(new File(od, "conf/rev.xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<replicationFarmSet><replicationFarm name=\"farm\">" + RCV
        + "</replicationFarm></replicationFarmSet><definition name=\"def\">"
        + "<reverseSource useReplicationFarm=\"farm\"><sourceFilesystem area=\"" + src + "\"><pathSpecification>"
        + "<path name=\".\"/></pathSpecification></sourceFilesystem></reverseSource>"
        + "<reverseTarget><targetFilesystem area=\"" + target + "\"/></reverseTarget></definition>"
        + "<deployment><execDeploymentTask useDefinition=\"def\"/></deployment></deploymentConfiguration>");
    assertTrue(run("rev", "false"));
    assertEquals("remote", read(new File(target, "r.txt")));
  }

  @Test
  public void refusedReverseRequestsGiveTheirDeploymentLegsBack() throws Exception {
    // The reverse source area named missing is never created, so each request is refused.
    write(new File(od, "conf/norev.xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<replicationFarmSet><replicationFarm name=\"farm\">" + RCV + "</replicationFarm></replicationFarmSet>"
        + "<definition name=\"def\"><reverseSource useReplicationFarm=\"farm\"><sourceFilesystem area=\""
        + new File(tmp.getRoot(), "missing") + "\"><pathSpecification><path name=\".\"/></pathSpecification>"
        + "</sourceFilesystem></reverseSource><reverseTarget><targetFilesystem area=\"" + new File(dst, "norev")
        + "\"/></reverseTarget></definition><deployment><execDeploymentTask useDefinition=\"def\"/></deployment>"
        + "</deploymentConfiguration>");
    // Four refused runs match the leg limit of 4 set in startEngine; if a refused request kept its
    // leg, the deployment below would find no leg left.
    for (int i = 0; i < 4; i++) {
      assertFalse(run("norev", "false"));
    }
    File src = iwdeployTest.src = tmp.newFolder("legs");
    write(new File(src, "a.txt"), "alpha");
    deployment("legs", new File(dst, "legs").getPath(), "", "", RCV);
    assertTrue(run("legs", "false"));
  }

  @Test
  public void verifyReportsWithoutChangingTheTarget() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("verify");
    write(new File(src, "a.txt"), "newer");
    File target = new File(dst, "verify");
    write(new File(target, "a.txt"), "old");
    write(new File(target, "extra.txt"), "x");
    deployment("verify", target.getPath(), "<transferRules doDeletes=\"yes\"/>", "", RCV);
    // Passing true as the verify flag makes the run compare rather than copy, so neither the
    // differing a.txt nor the extra file is touched despite doDeletes.
    assertTrue(run("verify", "true"));
    assertEquals("old", read(new File(target, "a.txt")));
    assertTrue(new File(target, "extra.txt").exists());
    String log = "";
    // The verify lines land in log files whose names start with src, the deployment name verify
    // and the definition name def.
    for (File f : new File(od, "log").listFiles((d, n) -> n.startsWith("src.verify.def."))) {
      log += read(f);
    }
    assertTrue(log, log.contains("verify: differs: " + new File(target, "a.txt")));
    assertTrue(log, log.contains("verify: not in source: " + new File(target, "extra.txt")));
  }

  @Test
  public void refusesATargetOutsideTheAllowedDirectories() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("refused");
    write(new File(src, "a.txt"), "alpha");
    // elsewhere sits directly under the temporary root, beside dst rather than inside it.
    File target = new File(tmp.getRoot(), "elsewhere");
    deployment("refused", target.getPath(), "", "", RCV);
    assertFalse(run("refused", "false"));
    // A refused run must not even create the target directory.
    assertFalse(target.exists());
  }

  @Test
  public void transactionalFailureOnOneReceiverRollsBackBoth() throws Exception {
    File src = iwdeployTest.src = tmp.newFolder("tx");
    write(new File(src, "a.txt"), "alpha");
    write(new File(src, "sub/n.txt"), "new");
    File target = new File(dst, "tx");
    write(new File(target, "a.txt"), "before");
    // A regular file where rcv2's target directory would be, so the rcv2 leg cannot write there.
    File blocked = new File(dst, "blocked");
    write(blocked, "a file where the second target folder should be");
    // transactional="yes" ties both legs together: rcv writes under target while rcv2 is given the
    // blocked area through its targetRules.
    deployment("tx", target.getPath(), "", "transactional=\"yes\"", RCV,
        "<nodeRef useNode=\"rcv2\"><targetRules area=\"" + blocked + "\"/></nodeRef>");
    assertFalse(run("tx", "false"));
    // The rcv leg's change to a.txt and its new sub folder are rolled back because the rcv2 leg
    // failed.
    assertEquals("before", read(new File(target, "a.txt")));
    assertFalse(new File(target, "sub").exists());
    assertTrue(blocked.isFile());
  }
}
