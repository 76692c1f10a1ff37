/*
 * Starts one engine for the class, with remote actions allowed and a custom ECHO action backed by
 * TEchoRemoteAction. For each test, action writes a deployment configuration that requests one
 * action key from node rcv through farm "farm", runs it, and reads the _ra.xml report. The tests
 * cover the built-in test action, the custom action, licence request and distribution, and reading
 * a task file that holds the wrong class.
 */
package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.melvaza.license.LicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Remote actions sent to the engine's own listener; results in the <log>_ra.xml report. */
public class TMacroRemoteActionTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startEngine() throws Exception {
    // The remoteActionProperties element turns remote actions on and registers ECHO under its
    // class name; the other start arguments stay empty.
    start(tmp.getRoot(), "", "", "<remoteActionProperties allowed=\"true\"><action name=\"ECHO\" class=\""
        + TEchoRemoteAction.class.getName() + "\" allowed=\"true\"/></remoteActionProperties>", "");
  }

  /** Runs the remote action key on node rcv; returns its _ra.xml report ("" when none). */
  static String action(String key) throws Exception {
    // The deployment is named after the key, so the report path below is log/src.<key>_ra.xml.
    write(new File(od, "conf/" + key + ".xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
        + "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm>"
        + "</replicationFarmSet><remoteAction><requestAction key=\"" + key + "\"><replicationFarmLink>"
        + "<internal name=\"farm\"/></replicationFarmLink></requestAction></remoteAction></deploymentConfiguration>");
    run(key);
    File report = new File(od, "log/src." + key + "_ra.xml");
    // A missing report returns "", which makes the callers' contains checks fail with that empty
    // text as the message.
    return report.exists() ? read(report) : "";
  }

  @Test
  public void testAndCustomActionsAnswer() throws Exception {
    String test = action("IW_TEST_RA");
    // IW_TEST_RA is the built-in action; its report must carry this fixed answer.
    assertTrue(test, test.contains("Your remote task invocation is working fine!"));
    String echo = action("ECHO");
    assertTrue(echo, echo.contains("<echo>"));
  }

  @Test
  public void remoteInfoWritesTheLicenceRequestFile() throws Exception {
    // The request folder is created first; the action must write exactly one odlicreq_ zip into
    // it.
    new File(od, TIwLicense.kBatchReqPath).mkdirs();
    action("IW_GET_REMOTE_INFO");
    File[] zips = new File(od, TIwLicense.kBatchReqPath).listFiles((d, n) -> n.startsWith("odlicreq_"));
    assertEquals(1, zips.length);
    try (ZipFile z = new ZipFile(zips[0])) {
      String entries = "";
      for (ZipEntry e : java.util.Collections.list(z.entries())) {
        entries += e.getName() + " ";
      }
      // The zip must hold an entry named <host>.<domain>.licreq for this machine.
      assertTrue(entries, entries.contains(LicInfo.getHostName() + "." + LicInfo.getDomain() + ".licreq"));
    }
  }

  @Test
  public void distributingALicenceEndsInTheRefusal() throws Exception {
    // Writes a batch zip holding a .lic entry for this host whose single line cannot pass
    // validation. The report must say FAILED and "not validated", and the engine's licence field
    // must stay null.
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

  @Test
  public void aTaskFileHoldingAnotherClassIsRefusedUnread() throws Exception {
    File f = tmp.newFile("task.obj");
    try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(f))) {
      // Date is serializable but is not a task, so inflateFileToTask is expected to throw
      // InvalidClassException.
      o.writeObject(new java.util.Date());
    }
    assertThrows(InvalidClassException.class, () -> new TAbstractGetInfoTalkHndlr().inflateFileToTask(f.getPath()));
  }
}
