/*
 * Loads an event-reporting XML config through main, which takes no arguments and finds the file
 * through a system property, and writes it back beside the original with a .test suffix. The saved
 * copy keeps obscured values and ${...} placeholders as written, while the reloaded objects give
 * resolved values. A truncated file must fail with a generic message and keep the parser's
 * exception as its cause.
 */
package com.melvaza.report100.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TEventReportingConfigTest
{
  @Rule
  public TemporaryFolder fTmp = new TemporaryFolder();

  @Test
  public void mainLoadsConfigAndWritesItBack() throws Exception
  {
    File cfg = fTmp.newFile("eventReportingConfig.xml");
    // Covers the top-level attributes, a stdout log, a connection string using a ${db} placeholder
    // filled from a sibling property, an obscured password, a JMS context tree and a process with
    // an env entry.
    Files.write(cfg.toPath(), (
        "<eventReportingConfig initialCloseTimeout=\"30000\" roundRobbin=\"true\">\n"
      + "  <log name=\"openDeployPublisherLog\" path=\"stdout\"/>\n"
      + "  <database name=\"reportDb\" className=\"org.hsqldb.jdbcDriver\" connectionString=\"jdbc:hsqldb:mem:${db}\">\n"
      + "    <property name=\"db\" value=\"rep\"/>\n"
      + "    <property name=\"password\" value=\"c2VjcmV0\" obscured=\"true\"/>\n"
      + "  </database>\n"
      + "  <jndiContext name=\"jms\" initialContextFactory=\"org.exolab.jms.jndi.InitialContextFactory\" url=\"tcp://localhost:3035/\">\n"
      + "    <connectionFactory name=\"cf\" factoryName=\"JmsTopicConnectionFactory\">\n"
      + "      <connection name=\"con\">\n"
      + "        <session name=\"s\" acknowledgeMode=\"CLIENT_ACKNOWLEDGE\">\n"
      + "          <publisher name=\"openDeployPublisher\" topic=\"opendeploy\" useSubMessages=\"false\"/>\n"
      + "        </session>\n"
      + "      </connection>\n"
      + "    </connectionFactory>\n"
      + "  </jndiContext>\n"
      + "  <process name=\"broker\" startCommand=\"${OD}/bin/start\"><env name=\"OD\" value=\"/opt/od\"/></process>\n"
      + "</eventReportingConfig>\n").getBytes("UTF-8"));
    // main reads the config path from this property; it stays set for the rest of the JVM run.
    System.setProperty("IW_REPOR_CFG", cfg.getPath());

    TEventReportingConfig.main(new String[0]);

    // The written copy lies next to the source file with .test appended.
    File saved = new File(cfg.getPath() + ".test");
    String text = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
    // Written back with the obscured text and the unexpanded ${OD} placeholder, so values are
    // resolved on read and not baked into the file.
    assertTrue(text, text.contains("value=\"c2VjcmV0\""));
    assertTrue(text, text.contains("startCommand=\"${OD}/bin/start\""));
    TEventReportingConfig copy = TEventReportingConfig.load(saved);
    TDatabase db = copy.getDatabase("reportDb");
    // The ${db} placeholder is replaced by the value rep from the database's own db property.
    assertEquals("jdbc:hsqldb:mem:rep", db.getConnectionString());
    // The obscured property comes back in readable form through getValue.
    assertEquals("secret", db.getProperty("password").getValue());
    assertEquals(30000, copy.getInitialCloseTimeout());
    assertTrue(copy.isRoundRobbin());
    assertTrue(copy.getLog("openDeployPublisherLog").isStdout());
    TSession session = copy.findConnectionFactory("cf").getConnection("con").getSession("s");
    // The textual acknowledge mode maps to the JMS Session constant.
    assertEquals(javax.jms.Session.CLIENT_ACKNOWLEDGE, session.getIntAcknowledgeMode());
    // The start command is expanded with the process's env entry OD=/opt/od.
    assertEquals("/opt/od/bin/start", ((TProcess) copy.getProcesses().iterator().next()).getStartCommand());
  }

  @Test
  public void truncatedConfigIsReportedWithTheParserCause() throws Exception
  {
    File cfg = fTmp.newFile("bad.xml");
    // A document cut off inside its first tag.
    Files.write(cfg.toPath(), "<eventReporting".getBytes("UTF-8"));
    try
    {
      TEventReportingConfig.load(cfg);
      fail();
    }
    catch (TConfigurationException e)
    {
      assertEquals("The event reporting configuration is not valid.", e.getLocalizedMessage());
      // The original exception carries the parser text behind a Parsing Error prefix.
      assertTrue(e.GetOriginalException().getMessage().startsWith("Parsing Error : XML document structures must start and end"));
    }
  }
}
