package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A receiver with pathRegistryChecking="yes" and an initiator serializing
 * transactional deployments randomly (serializeDeploymentRandom).
 */
public class TPathRegistryTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  static final String RCV = "<nodeRef useNode=\"rcv\"/>";

  @BeforeClass
  public static void startEngine() throws Exception {
    start(tmp.getRoot(), "", "pathRegistryChecking=\"yes\"", "<initiatorProperties serializeDeploymentSetUp=\"yes\">"
        + "<serializeDeploymentRandom deploymentMaxWaitTime=\"20\"/></initiatorProperties>", "");
  }

  static File source(String name, String text) throws Exception {
    File src = tmp.newFolder(name);
    write(new File(src, "a.txt"), text);
    return src;
  }

  @Test
  public void aSecondDeploymentIntoAFolderInUseIsRefused() throws Exception {
    File target = new File(dst, "busy");
    File busy = new File(tmp.getRoot(), "busy.flag");
    deployment("slow", source("slow", "one"), target.getPath(), "", RCV);
    script("slow", "target", "before", "touch " + busy + "; sleep 3");
    deployment("blocked", source("blocked", "two"), target.getPath(), "", RCV);
    File cfg = new File(od, "conf/blocked.xml");
    write(cfg, read(cfg).replace("<localNode host=\"localhost\"/>",
        "<localNode host=\"localhost\" blockMaxWaitTime=\"1\" blockCheckInterval=\"1\"/>"));
    startAsync("slow");
    assertTrue(appears(busy));
    assertFalse(run("blocked"));
    waitForReceivers();
    assertEquals("one", read(new File(target, "a.txt")));
  }

  @Test
  public void overlappingTransactionalDeploymentsRunOneAfterTheOther() throws Exception {
    File target = new File(dst, "serial");
    File busy = new File(tmp.getRoot(), "serial.flag");
    deployment("first", source("first", "one"), target.getPath(), "transactional=\"yes\"", RCV);
    script("first", "source", "before", "touch " + busy + "; sleep 2");
    deployment("second", source("second", "two"), target.getPath(), "transactional=\"yes\"", RCV);
    TMacroDeploy first = startAsync("first");
    assertTrue(appears(busy));
    assertTrue(run("second"));
    assertEquals(TMacroDeploy.TASKDONE, first.finalStateToBe());
    assertEquals("two", read(new File(target, "a.txt")));
  }
}
