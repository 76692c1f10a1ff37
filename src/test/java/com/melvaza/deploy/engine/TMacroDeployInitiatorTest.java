/*
 * Starts one engine whose initiator serializes transactional deployments by time, with up to five
 * queues of length one, and a source folder holding a.txt. One test schedules two deployments
 * three seconds ahead, unschedules one of them, and checks that only the other runs and not early.
 * The other test runs two transactional deployments to the same target and checks that the second
 * is refused while the first still runs.
 */
package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The initiator's scheduled deployments (scheduler stand-in) and its time-based
 * serialization of transactional deployments (one deployment per target queue).
 */
public class TMacroDeployInitiatorTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  static File src;
  /**
   * The farm entry shared by every deployment here: the single node rcv.
   */
  static final String RCV = "<nodeRef useNode=\"rcv\"/>";

  @BeforeClass
  public static void startEngine() throws Exception {
    start(tmp.getRoot(), "", "", "<initiatorProperties serializeDeploymentSetUp=\"yes\">"
        + "<serializeDeploymentByTime maxDeploymentQueues=\"5\" maxQueueLength=\"1\"/></initiatorProperties>", "");
    src = tmp.newFolder("src");
    write(new File(src, "a.txt"), "alpha");
  }

  @Test
  public void scheduledDeploymentFiresAtItsTimeAndAnUnscheduledOneNever() throws Exception {
    TMacroDeployInitiator initiator = TDeploySvrEngine.instance().getInitiator();
    File later = new File(dst, "later"), never = new File(dst, "never");
    deployment("later", src, later.getPath(), "", RCV);
    deployment("never", src, never.getPath(), "", RCV);
    // Three seconds ahead leaves time to check the schedule, and to check the state one second in,
    // before the job fires.
    long at = System.currentTimeMillis() + 3000;
    initiator.scheduleDeployment(new IWSchKey("later", "tester", "", true), new Date(at), null);
    String job = initiator.scheduleDeployment(new IWSchKey("never", "tester", "", true), new Date(at), null);
    assertEquals(2, initiator.getScheduledDeployments().size());
    assertTrue(initiator.unscheduleDeployment(job));
    assertNull(initiator.getScheduledDeployment(job));
    Thread.sleep(1000);
    // One second in, before the due time, nothing may have been copied.
    assertFalse(later.exists());
    assertTrue(appears(new File(later, "a.txt")));
    // Allows one second of slack: with the job due at t+3000 ms, any finish at t+2000 ms or later
    // passes.
    assertTrue(System.currentTimeMillis() >= at - 1000);
    waitForReceivers();
    assertFalse(never.exists());
    // Once the one-shot job has run, the initiator returns null rather than an empty collection.
    assertNull(initiator.getScheduledDeployments());
  }

  @Test
  public void aSecondTransactionalDeploymentBeyondTheQueueLengthFails() throws Exception {
    File target = new File(dst, "serial");
    File busy = new File(tmp.getRoot(), "busy");
    deployment("first", src, target.getPath(), "transactional=\"yes\"", RCV);
    // The first deployment's source-side script marks that it has begun, then holds its queue for
    // three seconds.
    script("first", "source", "before", "touch " + busy + "; sleep 3");
    deployment("second", src, target.getPath(), "transactional=\"yes\"", RCV);
    startAsync("first");
    // Waits until the first deployment is inside its script, so the queue of length one is full.
    assertTrue(appears(busy));
    try {
      run("second");
      fail();
    } catch (TAgentException e) {
      assertTrue(logs(), logs().contains("exceeds the maximum queue size of 1"));
    }
    // The refused deployment copied nothing, and the first deployment still completes afterwards.
    assertFalse(new File(target, "a.txt").exists());
    assertTrue(appears(new File(target, "a.txt")));
    waitForReceivers();
  }
}
