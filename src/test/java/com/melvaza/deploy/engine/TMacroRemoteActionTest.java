package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertTrue;

import com.melvaza.license.LicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Remote actions sent to the engine's own listener; results in the <log>_ra.xml report. */
public class TMacroRemoteActionTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /** A custom action allowed in remoteActionProperties. */
  public static class TEcho extends TGenericRemoteTask {
    String fTarget;

    public void init(Properties p, String args) {
    }

    public void doTask(Properties p) {
      fTarget = p.getProperty("TARGHOST");
    }

    public boolean postTask() {
      return true;
    }

    public String displayMessage() {
      return "<echo>" + fTarget + "</echo>";
    }
  }

  @BeforeClass
  public static void startEngine() throws Exception {
    start(tmp.getRoot(), "", "", "<remoteActionProperties allowed=\"yes\"><action name=\"ECHO\" class=\""
        + TEcho.class.getName() + "\" allowed=\"yes\"/></remoteActionProperties>", "");
  }

  /** Runs the remote action key on node rcv; returns its _ra.xml report ("" when none). */
  static String action(String key) throws Exception {
    write(new File(od, "conf/" + key + ".xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
        + "</replicationFarmSet><remoteAction><requestAction key=\"" + key + "\"><replicationFarmLink>"
        + "<internal name=\"farm\"/></replicationFarmLink></requestAction></remoteAction></deploymentConfiguration>");
    run(key);
    String report = "";
    for (File f : new File(od, "log").listFiles((d, n) -> n.startsWith("src." + key + ".") && n.endsWith("_ra.xml"))) {
      report += read(f);
    }
    return report;
  }

  @Test
  public void versionTestAndCustomActionsAnswer() throws Exception {
    String version = action("IW_GET_REMOTE_VERSION");
    assertTrue(version, version.contains(TEngineVersion.OD_VERSION));
    String test = action("IW_TEST_RA");
    assertTrue(test, test.contains("Your remote task invocation is working fine!"));
    String echo = action("ECHO");
    assertTrue(echo, echo.contains("<echo>"));
  }

  @Test
  public void remoteInfoWritesTheLicenceRequestFile() throws Exception {
    action("IW_GET_REMOTE_INFO");
    File[] zips = new File(od, TIwLicense.kBatchReqPath).listFiles((d, n) -> n.startsWith("odlicreq_"));
    assertTrue(zips != null && zips.length == 1);
  }

  @Test
  public void distributingALicenceEndsInTheRefusal() throws Exception {
    File zip = new File(od, TIwLicense.kBatchPath + "/" + TIwLicense.kBatchFname);
    new File(od, TIwLicense.kBatchLicPath).mkdirs();
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
      z.putNextEntry(new ZipEntry(LicInfo.getHostName() + "." + LicInfo.getDomain() + ".lic"));
      z.write("PRODUCT=OD\n".getBytes());
    }
    String report = action("IW_DISTRIBUTE_LIC");
    assertTrue(report, report.contains("FAILED") && report.contains("not validated"));
    assertTrue(TDeploySvrEngine.fgOdLicense == null);
  }
}
