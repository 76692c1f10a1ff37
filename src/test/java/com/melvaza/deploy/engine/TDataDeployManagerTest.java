package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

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

  /** Runs name; true when it was refused for the DataDeploy licence. */
  static boolean refusedForTheLicence(String name) throws Exception {
    try {
      run(name);
      fail();
    } catch (TAgentException e) {
      return e.getDetails().contains("DD license not found");
    }
    return false;
  }

  @Test
  public void theModuleStartsWithoutTeamSiteEvents() throws Exception {
    String log = read(new File(od, "log/server.log"));
    assertTrue(log, log.contains("*** DataDeploy module enabled ***"));
    assertTrue(log, log.contains("Could not subscribe to TeamSite events"));
  }

  @Test
  public void dataDeployConfigurationIsRefusedWithoutTheLicence() throws Exception {
    write(new File(od, "conf/dd.xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<dataDeploy configFilePath=\"" + od + "/conf/dd.cfg\"/></deploymentConfiguration>");
    assertTrue(logs(), refusedForTheLicence("dd"));
  }

  @Test
  public void fileDeploymentWithADbLoaderIsRefusedWithoutTheLicence() throws Exception {
    File target = new File(dst, "db");
    deployment("dbl", src, target.getPath(), "", "<nodeRef useNode=\"rcv\"/>");
    File cfg = new File(od, "conf/dbl.xml");
    write(cfg, read(cfg).replace("<path name=\".\"/>", "<path name=\".\"/><dbLoader useDatabaseRef=\"db\"/>"));
    assertTrue(logs(), refusedForTheLicence("dbl"));
    assertFalse(target.exists());
  }
}
