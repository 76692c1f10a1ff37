/*
 * Tests deployments that chain across nodes a, b and c, where b and c in odnodes.xml are this
 * engine's own listener on one loopback port. startEngine builds the OD home once in the class
 * rule's folder and writes a shared source folder holding a.txt. Each test writes its own
 * conf/<name>.xml through the TestOdHome helpers, runs it inline and checks the files that arrive
 * under dst. The routed tests rewrite the generated deployment element into a routedDeployment
 * that uses the route definition a to b to c. All tests share one engine and the static od and
 * dst, so each uses its own deployment and target names.
 */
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
 * Deployments from server a through b to c. The three nodes are this
 * engine's own listener (one engine per JVM); each hop is a deployment of
 * its own, started by the server in the middle.
 */
public class TMultiTierRoutedDeployTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  static File src;

  @BeforeClass
  public static void startEngine() throws Exception {
    File dstB = new File(tmp.getRoot(), "dst/routed-b");
    // TestOdHome.start replaces each PORT with the listener port, so b and c both point back to
    // this engine. b's targetArea is where the routed hop through b lands, and the routed test
    // reads it back at dst/routed-b. The route definition "route" lists the hops a to b and b to
    // c.
    start(tmp.getRoot(), "", "", "", "<node name=\"b\" host=\"localhost\" port=\"PORT\" targetArea=\"" + dstB
        + "\"/><node name=\"c\" host=\"localhost\" port=\"PORT\"/><routeDefinition name=\"route\">"
        + "<nodeInfo fromNode=\"a\" toNode=\"b\"/><nodeInfo fromNode=\"b\" toNode=\"c\"/></routeDefinition>");
    src = tmp.newFolder("src");
    write(new File(src, "a.txt"), "alpha");
  }

  @Test
  public void nextDeploymentIsStartedByTheMiddleServer() throws Exception {
    File b = new File(dst, "b"), c = new File(dst, "c");
    // a2b sends src to b and, on success, the middle server starts b2c, which copies b on to c. So
    // b2c's config must be written before a2b runs.
    deployment("a2b", src, b.getPath(), "",
        "<nodeRef useNode=\"b\"><nextDeployment deployment=\"b2c\" invokeOnSuccess=\"yes\"/></nodeRef>");
    deployment("b2c", b, c.getPath(), "", "<nodeRef useNode=\"c\"/>");
    assertTrue(run("a2b"));
    // The leg to c is a separate deployment, so run's wait does not cover it; appears polls up to
    // 30 s for the file.
    assertTrue(logs(), appears(new File(c, "a.txt")));
    assertEquals("alpha", read(new File(c, "a.txt")));
    // Lets the b2c receiving leg end so it does not overlap the next test.
    waitForReceivers();
  }

  @Test
  public void multiTierTransactionalLegEndsAfterTheNextTierCommitted() throws Exception {
    File b = new File(dst, "mt-b"), c = new File(dst, "mt-c");
    deployment("mt-a2b", src, b.getPath(), "transactional=\"yes\"", "<nodeRef useNode=\"b\"><nextDeployment deployment=\"mt-b2c\""
        + " invokeOnSuccess=\"yes\" multiTierTransactional=\"yes\"/></nodeRef>");
    deployment("mt-b2c", b, c.getPath(), "", "<nodeRef useNode=\"c\"/>");
    // The before-script delays the next tier by a second; with multiTierTransactional the first
    // leg should end only after that tier committed, which is why the check below does not poll.
    script("mt-b2c", "source", "before", "sleep 1");
    assertTrue(run("mt-a2b"));
    assertTrue(logs(), new File(c, "a.txt").exists());
  }

  @Test
  public void noNextDeploymentAfterAFailedLegWhenOnlyOnSuccess() throws Exception {
    // This target lies outside dst, the only allowed directory in odbase.xml, and the test expects
    // a2bad to fail.
    File b = new File(tmp.getRoot(), "outside"), c = new File(dst, "c-after-failure");
    deployment("a2bad", src, b.getPath(), "",
        "<nodeRef useNode=\"b\"><nextDeployment deployment=\"bad2c\" invokeOnSuccess=\"yes\"/></nodeRef>");
    deployment("bad2c", src, c.getPath(), "", "<nodeRef useNode=\"c\"/>");
    assertFalse(run("a2bad"));
    // Gives a wrongly started bad2c time to write before checking that c stays absent.
    Thread.sleep(1000);
    waitForReceivers();
    assertFalse(c.exists());
  }

  @Test
  public void routedDeploymentReachesTheEndNodeThroughTheRoute() throws Exception {
    File c = new File(dst, "routed-c");
    deployment("routed", src, c.getPath(), "", "<nodeRef useNode=\"c\"/>");
    File cfg = new File(od, "conf/routed.xml");
    // With empty depAttrs, deployment writes "<deployment >" with a space, and the replace must
    // match that exact text.
    write(cfg, read(cfg).replace("<deployment >", "<routedDeployment useRouteDefinition=\"route\">")
        .replace("</deployment>", "</routedDeployment>"));
    assertTrue(logs(), run("routed"));
    assertTrue(logs(), appears(new File(c, "a.txt")));
    assertEquals("alpha", read(new File(dst, "routed-b/a.txt")));
    // The route run is expected to leave a per-hop config for b under conf/iwodrouter.
    assertTrue(new File(od, "conf/iwodrouter/routed_b.xml").exists());
    waitForReceivers();
  }

  @Test
  public void routedDeploymentWithASecondDefinitionOfTwoAttributes() throws Exception {
    File c = new File(dst, "spare-c");
    deployment("spare", src, c.getPath(), "", "<nodeRef useNode=\"c\"/>");
    File cfg = new File(od, "conf/spare.xml");
    // (?s) lets . span newlines, so the whole file collapses to its single definition element.
    String def = read(cfg).replaceAll("(?s).*(<definition.*</definition>).*", "$1");
    // Puts a second definition, named other and carrying two attributes, before the routed
    // deployment, which still uses def.
    write(cfg, read(cfg).replace("<deployment >", def.replace("name=\"def\"", "name=\"other\" transactional=\"no\"")
        + "<routedDeployment useRouteDefinition=\"route\">").replace("</deployment>", "</routedDeployment>"));
    assertTrue(logs(), run("spare"));
    assertTrue(logs(), appears(new File(c, "a.txt")));
    waitForReceivers();
  }

  @Test
  public void routedTransactionalDeploymentWithAMultiTierNextDeploymentRuns() throws Exception {
    File c = new File(dst, "routed-mt");
    deployment("routed-mt", src, c.getPath(), "transactional=\"yes\"", "<nodeRef useNode=\"c\"><nextDeployment"
        + " deployment=\"b2c\" invokeOnSuccess=\"yes\" multiTierTransactional=\"yes\"/></nodeRef>");
    File cfg = new File(od, "conf/routed-mt.xml");
    // With depAttrs transactional="yes", the generated start tag is exactly this text, so it must
    // be matched in full.
    write(cfg, read(cfg).replace("<deployment transactional=\"yes\">",
        "<routedDeployment useRouteDefinition=\"route\" transactional=\"yes\">").replace("</deployment>", "</routedDeployment>"));
    assertTrue(logs(), run("routed-mt"));
    assertTrue(logs(), appears(new File(c, "a.txt")));
    waitForReceivers();
  }
}
