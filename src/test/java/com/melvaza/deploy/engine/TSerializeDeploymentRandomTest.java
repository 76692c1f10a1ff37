/*
 * Checks that with serializeDeploymentSetUp and serializeDeploymentRandom, a second transactional
 * deployment onto the same target waits for the first. first's before-script touches busy.flag and
 * sleeps 2 s; once the flag appears, the test runs second inline. Both must end done and the
 * target must hold second's text, so second finished last.
 */
package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An initiator serializing transactional deployments randomly (serializeDeploymentRandom). */
public class TSerializeDeploymentRandomTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * A farm of the engine's own listener node rcv.
   */
  static final String RCV = "<nodeRef useNode=\"rcv\"/>";

  static File source(String name, String text) throws Exception {
    File src = tmp.newFolder(name);
    write(new File(src, "a.txt"), text);
    return src;
  }

  @Test
  public void overlappingTransactionalDeploymentsRunOneAfterTheOther() throws Exception {
    start(tmp.getRoot(), "", "", "<initiatorProperties serializeDeploymentSetUp=\"yes\">"
        + "<serializeDeploymentRandom deploymentMaxWaitTime=\"20\"/></initiatorProperties>", "");
    File target = new File(dst, "serial");
    File busy = new File(tmp.getRoot(), "busy.flag");
    deployment("first", source("first", "first"), target.getPath(), "transactional=\"yes\"", RCV);
    script("first", "source", "before", "touch " + busy + "; sleep 2");
    deployment("second", source("second", "second one"), target.getPath(), "transactional=\"yes\"", RCV);
    TMacroDeploy first = startAsync("first");
    // Waits until first is inside its script, so that second starts while first is still running.
    assertTrue(appears(busy));
    assertTrue(run("second"));
    assertEquals(TMacroDeploy.TASKDONE, first.finalStateToBe());
    assertEquals("second one", read(new File(target, "a.txt")));
  }
}
