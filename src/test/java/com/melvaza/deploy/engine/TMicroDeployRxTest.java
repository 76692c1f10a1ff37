/*
 * Runs deployments through one TestOdHome engine with path registry checking on; each deployment
 * sends over loopback to the engine's own node rcv, and the tests inspect the receiving sessions
 * that result. deployWithAdapter writes a configuration whose target runs TMarkerAdapter with a
 * chosen parameter, runs it, and returns the newest completed receiving session. run waits up to
 * about 30 seconds for the receiver's active sessions to empty. TMarkerAdapter shares two latches
 * with the tests, so one test can hold a target in the registry while a second deployment tries
 * that target. Both latches are single-use, so only one hold can happen per JVM.
 */
package com.melvaza.deploy.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The receiving leg: an engine created as IWCDMain creates it (sending switched on by the
 * temporary OD home's debug.properties) deploys over loopback to its own listener, and the
 * receiving leg runs the delivery adapters of the target after the commit, or sends for a
 * reverse deployment.
 */
public class TMicroDeployRxTest
{
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Copied from TestOdHome after start; TMarkerAdapter reads dst directly to write marker.txt.
    */
   static File od, src, dst;

   static void write(File f, String text) throws Exception
   {
      // Creates missing parent folders first, because writeString would fail without them.
      f.getParentFile().mkdirs();
      Files.writeString(f.toPath(), text);
   }

   @BeforeClass
   public static void startEngine() throws Exception
   {
      src = tmp.newFolder("src");
      write(new File(src, "a.txt"), "alpha");
      TestOdHome.start(tmp.getRoot(), "", "pathRegistryChecking=\"yes\"", "", "");
      od = TestOdHome.od;
      dst = TestOdHome.dst;
   }

   /** Runs deployment 'name' whose target has one adapter with the given parameter; returns the receiving session. */
   static TMacroDeployRx deployWithAdapter(String name, String param) throws Exception
   {
      // The adapter runs synchronously (async no) after the commit, and its parameter decides
      // whether it succeeds, fails or holds.
      write(new File(od, "conf/" + name + ".xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
         + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
         + "</replicationFarmSet><definition name=\"def\"><source><sourceFilesystem area=\"" + src
         + "\"><pathSpecification><path name=\".\"/></pathSpecification></sourceFilesystem></source>"
         + "<target useReplicationFarm=\"farm\"><targetFilesystem area=\"" + dst + "\"/><odAdapterSet>"
         + "<odAdapter name=\"marker\" class=\"" + TMarkerAdapter.class.getName() + "\" parameter=\"" + param
         + "\" async=\"no\"/></odAdapterSet></target></definition>"
         + "<deployment><execDeploymentTask useDefinition=\"def\"/></deployment></deploymentConfiguration>");
      run(name);
      // The last completed receiving session is taken as this run's, which holds only while no
      // other deployment finishes in between.
      Vector done = TDeploySvrEngine.instance().getReceiver().getCompletedSessions();
      return (TMacroDeployRx) done.lastElement();
   }

   /** Runs deployment 'name' inline (its sending side). */
   static TMacroDeploy start(String name) throws Exception
   {
      IWSchKey key = new IWSchKey(name, "tester", "", true);
      key.setRunParm("UNSPECIFIED", "false", "false", "true");
      return TDeploySvrEngine.instance().getInitiator().startDeployment(key, new HashMap());
   }

   /** Runs deployment 'name' inline and waits for the receiving legs to end. */
   static TMacroDeploy run(String name) throws Exception
   {
      TMacroDeploy d = start(name);
      TMacroDeployReceiver receiver = TDeploySvrEngine.instance().getReceiver();
      // Polls every 100 ms, up to 300 times, which is about 30 seconds, and returns even if
      // sessions are still active.
      for (int i = 0; i < 300 && !receiver.getActiveSessions().isEmpty(); i++)
      {
         Thread.sleep(100);
      }
      return d;
   }


   @Test
   public void failedAdapterFailsTheReceivingLeg() throws Exception
   {
      TMacroDeployRx rx = deployWithAdapter("failingadapter", "fail");

      // The adapter wrote its marker before reporting failure, and the committed file stays in
      // place.
      assertTrue(new File(dst, "marker.txt").exists());
      assertTrue(new File(dst, "a.txt").exists());   // the committed files stay
      // The receiving session's first child is the leg, and it ends in TASKFAILED because its
      // adapter returned false.
      assertEquals(TPhasedTask.TASKFAILED, ((TMicroDeployRx) rx.getChildTasks().elementAt(0)).currentPhase());
   }

   @Test
   public void pathRegistryAdmitsAFreeTargetAndRefusesOneInUse() throws Exception
   {
      // The first deployment runs on another thread, so this thread can go on while that
      // deployment's adapter holds.
      Future<TMacroDeployRx> first = Executors.newSingleThreadExecutor().submit(() -> deployWithAdapter("first", "hold"));
      // Once this latch opens, the first leg is inside its adapter and dst is still registered.
      assertTrue(TMarkerAdapter.fgHolding.await(30, TimeUnit.SECONDS));   // first leg holds dst
      File target = new File(dst, "held");
      // held targets dst/held inside dst, and it waits at most 2, checking every 1, before giving
      // up on the block.
      write(new File(od, "conf/held.xml"), "<deploymentConfiguration><localNode host=\"localhost\""
         + " blockMaxWaitTime=\"2\" blockCheckInterval=\"1\"/>"
         + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
         + "</replicationFarmSet><definition name=\"def\"><source><sourceFilesystem area=\"" + src
         + "\"><pathSpecification><path name=\".\"/></pathSpecification></sourceFilesystem></source>"
         + "<target useReplicationFarm=\"farm\"><targetFilesystem area=\"" + target + "\"/></target></definition>"
         + "<deployment><execDeploymentTask useDefinition=\"def\"/></deployment></deploymentConfiguration>");

      // start returns before the first adapter is released, so the second leg meets dst still
      // registered.
      TMacroDeploy second = start("held");
      TMarkerAdapter.fgRelease.countDown();
      // Waits up to 60 seconds for the first deployment and takes its receiving leg.
      TMicroDeployRx firstLeg = (TMicroDeployRx) first.get(60, TimeUnit.SECONDS).getChildTasks().elementAt(0);

      assertEquals(TPhasedTask.TASKFAILED, second.finalStateToBe());
      assertFalse(new File(target, "a.txt").exists());
      Vector history = ((TPhasedTask) second.getChildTasks().elementAt(0)).getHistory();
      // The blocked leg's history must record a task-blocked phase.
      assertTrue(history.stream().anyMatch(h -> "task-blocked".equals(((THistoryEntry) h).getPhase())));
      assertEquals(TPhasedTask.TASKDONE, firstLeg.currentPhase());
      assertFalse(firstLeg.getHistory().stream().anyMatch(h -> "task-blocked".equals(((THistoryEntry) h).getPhase())));
      // The marker holds the first deployment's parameter and name, giving "hold first".
      assertEquals("hold first", Files.readString(new File(dst, "marker.txt").toPath()));
      // An empty registry string shows that the first leg's path was released when the leg ended.
      assertEquals("", TPathRegistry.getSingleton().toString());   // released after the first leg
   }
   @Test
   public void pathRegistryAdmitsASiblingThatSharesANamePrefix() throws Exception
   {
      // Registers dst/sib under the owner other, so that a target whose name only shares that
      // prefix, dst/sibling, can be tried.
      TPathRegistry.getSingleton().checkAndAdd(new File(dst, "sib").getPath(), "other", 1000);
      try
      {
         write(new File(od, "conf/sibling.xml"), "<deploymentConfiguration><localNode host=\"localhost\""
            + " blockMaxWaitTime=\"2\" blockCheckInterval=\"1\"/>"
            + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
            + "</replicationFarmSet><definition name=\"def\"><source><sourceFilesystem area=\"" + src
            + "\"><pathSpecification><path name=\".\"/></pathSpecification></sourceFilesystem></source>"
            + "<target useReplicationFarm=\"farm\"><targetFilesystem area=\"" + new File(dst, "sibling")
            + "\"/></target></definition>"
            + "<deployment><execDeploymentTask useDefinition=\"def\"/></deployment></deploymentConfiguration>");
         // The sibling deployment must complete, with a.txt copied into dst/sibling.
         assertEquals(TPhasedTask.TASKDONE, run("sibling").finalStateToBe());
         assertTrue(new File(dst, "sibling/a.txt").exists());
      }
      finally
      {
         // Removed in finally so the registered path can't block later tests.
         TPathRegistry.getSingleton().removeByUuid("other");
      }
   }
   @Test
   public void remoteActionRunsOnTheReceivingLeg() throws Exception
   {
      write(new File(od, "conf/ver.xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
         + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
         + "</replicationFarmSet><remoteAction><requestAction key=\"IW_GET_REMOTE_VERSION\"><replicationFarmLink>"
         + "<internal name=\"farm\"/></replicationFarmLink></requestAction></remoteAction></deploymentConfiguration>");

      // The built-in IW_GET_REMOTE_VERSION action runs on the receiving leg, and its report must
      // give the target's version.
      assertEquals(TPhasedTask.TASKDONE, run("ver").finalStateToBe());
      String details = Files.readString(new File(od, "log/src.ver_ra.xml").toPath());
      assertTrue(details, details.contains("<targetVersion>6.2.0.0.0</targetVersion>"));
   }
}

/** Delivery adapter of the test: writes its parameter and deploy name into the target; "fail" fails, "hold" waits. */
class TMarkerAdapter extends IWODDeliveryAdapter
{
   /**
    * fgHolding opens when a hold adapter has started, and fgRelease lets that adapter continue;
    * neither latch resets.
    */
   static CountDownLatch fgHolding = new CountDownLatch(1), fgRelease = new CountDownLatch(1);

   public boolean deploy()
   {
      try
      {
         // Writes the parameter and the deploy name, for example "hold first", into marker.txt in
         // the shared dst before anything else.
         Files.writeString(new File(TMicroDeployRxTest.dst, "marker.txt").toPath(), getParam() + " " + getDeployName());
         if (getParam().equals("hold"))
         {
            fgHolding.countDown();
            // Waits at most 30 seconds for the release. The await result is ignored, so a timeout
            // still goes on to succeed.
            fgRelease.await(30, TimeUnit.SECONDS);
         }
      }
      catch (Exception e)
      {
         // Any exception, including an interrupt while waiting, reports the adapter as failed.
         return false;
      }
      // Only the parameter fail makes an adapter whose write succeeded report failure.
      return !getParam().equals("fail");
   }
}
