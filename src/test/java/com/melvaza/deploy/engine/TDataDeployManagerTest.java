/*
 * Starts one engine for the class with database deployment enabled and a source folder holding
 * a.txt. It checks that the module announces itself in server.log and that two kinds of deployment
 * needing the module are refused for lack of a licence. refusal starts a named deployment inline
 * and turns the TAgentException into its message and details; it returns "not refused" when
 * nothing is thrown.
 */
package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Database deployments: the engine starts the DataDeploy module (stand-in,
 * no TeamSite events); deployments that need DataDeploy end in its licence
 * refusal.
 */
public class TDataDeployManagerTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  static File src;

  @BeforeClass
  public static void startEngine() throws Exception {
    start(tmp.getRoot(), "", "", "<databaseDeployment enabled=\"yes\"/>", "");
    src = tmp.newFolder("src");
    write(new File(src, "a.txt"), "alpha");
  }

  /** Runs name with the key values (DataDeploy's parameters); the details of its refusal. */
  static String refusal(String name, String keyValues) throws Exception {
    // keyValues carries the module's parameters as newline-ended key=value lines, such as iwdd=dd.
    IWSchKey key = new IWSchKey(name, "tester", "", true, keyValues, null, null, null);
    key.setRunParm("UNSPECIFIED", "false", "false", "true");
    try {
      TDeploySvrEngine.instance().getInitiator().startDeployment(key, new HashMap());
    } catch (TAgentException e) {
      return e.getMessage() + ": " + e.getDetails();
    }
    return "not refused";
  }

  @Test
  public void theModuleStartsWithoutTeamSiteEvents() throws Exception {
    String log = read(new File(od, "log/server.log"));
    assertTrue(log, log.contains("*** DataDeploy module enabled ***"));
    assertTrue(log, log.contains("Could not subscribe to TeamSite events"));
  }

  @Test
  public void dataDeployConfigurationIsRefusedWithoutTheLicence() throws Exception {
    // The configuration holds only a dataDeploy element that points at dd.cfg, a file this test
    // never writes.
    write(new File(od, "conf/dd.xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<dataDeploy configFilePath=\"" + od + "/conf/dd.cfg\"/></deploymentConfiguration>");
    String refusal = refusal("dd", "iwdd=dd\n");
    assertTrue(refusal + logs(), refusal.contains("DD license not found"));
  }

  @Test
  public void fileDeploymentWithADbLoaderIsRefusedWithoutTheLicence() throws Exception {
    File target = new File(dst, "db");
    deployment("dbl", src, target.getPath(), "", "<nodeRef useNode=\"rcv\"/>");
    File cfg = new File(od, "conf/dbl.xml");
    // Adds a dbLoader to the path, so an otherwise plain file deployment needs the module.
    write(cfg, read(cfg).replace("<path name=\".\"/>", "<path name=\".\"/><dbLoader useDatabaseRef=\"db\"/>"));
    assertTrue(refusal("dbl", null).contains("DD license not found"));
    // The refusal must come before any copying, so the target folder never appears.
    assertFalse(target.exists());
  }
}
