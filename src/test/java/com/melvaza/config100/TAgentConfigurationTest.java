/*
 * Tests how TAgentConfiguration and TNodesConfiguration parse XML files written into a temporary
 * folder. kServerCfg is a baseline server configuration; most tests derive a variant of it with
 * String.replace, either inserting one element before the closing root tag or removing the
 * localNode line. Each parsed object is then checked through its getters, isValid or toString.
 */
package com.melvaza.config100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TAgentConfigurationTest
{
	/**
	 * The rule gives each test a fresh folder and deletes it afterwards, so the files written by
	 * write never leak between tests.
	 */
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	/**
	 * Tests patch this text by exact substring replacement, so the localNode line and the closing
	 * root tag must stay exactly as written here; otherwise replace changes nothing and the tests
	 * check the unpatched file.
	 */
	private static final String kServerCfg =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<deployServerConfiguration>\n"
		+ "  <localNode host=\"localhost\"/>\n"
		+ "  <listenerProperties port=\"20014\"/>\n"
		+ "  <schedulerProperties className=\"org.hsqldb.jdbcDriver\"\n"
		+ "      dbURL=\"jdbc:hsqldb:file:odS/db/odsched\" dbUser=\"sa\" dbPassword=\"\" clearPassword=\"yes\"/>\n"
		+ "  <allowedHosts>\n"
		+ "    <node host=\"localhost\">\n"
		+ "      <allowedDirectories><path name=\"od/dst\"/></allowedDirectories>\n"
		+ "    </node>\n"
		+ "  </allowedHosts>\n"
		+ "</deployServerConfiguration>\n";

	/**
	 * The constructors take a path rather than text, so the text is stored as UTF-8 in a new
	 * uniquely named temporary file, and that file's path is returned.
	 */
	private String write(String text) throws Exception
	{
		File f = fTmp.newFile();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void parsesServerAndNodesFiles() throws Exception
	{
		TAgentConfiguration cfg = new TAgentConfiguration(write(kServerCfg), null);
		TNodesConfiguration nodes = new TNodesConfiguration(write(
			"<nodeSet>\n  <node name=\"rcv\" host=\"localhost\" port=\"20024\"/>\n</nodeSet>\n"), null);

		assertTrue(cfg.isValid());
		assertEquals("jdbc:hsqldb:file:odS/db/odsched", cfg.getSchedulerProperties().getDbURL());
		assertTrue(cfg.getSchedulerProperties().isClearPassword());
		assertTrue(nodes.isValid());
		// The file says "localhost" but the lookup uses "LOCALHOST"; the test expects the host
		// match to ignore case and still return "rcv".
		assertEquals("rcv", nodes.getSymbolicName("LOCALHOST"));
	}

	@Test
	public void serverFileWithoutLocalNodeIsInvalid() throws Exception
	{
		TAgentConfiguration cfg = new TAgentConfiguration(
			write(kServerCfg.replace("  <localNode host=\"localhost\"/>\n", "")), null);

		// Without localNode the file still parses, but the configuration must report itself
		// invalid.
		assertFalse(cfg.isValid());
	}

	@Test
	public void logRulesMaxMBytesCountsMegabytes() throws Exception
	{
		TAgentConfiguration cfg = new TAgentConfiguration(write(kServerCfg.replace("</deployServerConfiguration>",
			"  <logRules maxMBytes=\"10\"/>\n</deployServerConfiguration>")), null);

		// maxMBytes="10" must come back as 10, a count of megabytes and not of bytes.
		assertEquals(10, cfg.getLogRules().getMaxMBytes());
	}

	@Test
	public void archivePropertiesWithoutHostOrWorkflowKeepDefaults() throws Exception
	{
		TAgentConfiguration cfg = new TAgentConfiguration(write(kServerCfg.replace("</deployServerConfiguration>",
			"  <archiveProperties enabled=\"yes\"/>\n</deployServerConfiguration>")), null);

		// Only enabled is given, so the repository host and workflow path must fall back to these
		// defaults rather than being null or empty.
		assertEquals("localhost", cfg.getArchiveProperties().getRepositoryHost());
		assertEquals("archival/configurable_archival.wft", cfg.getArchiveProperties().getWorkflowCfgPath());
	}

	@Test
	public void allowedDeploymentKeepsItsPermissionsRestriction() throws Exception
	{
		TAgentConfiguration cfg = new TAgentConfiguration(write(kServerCfg.replace("</deployServerConfiguration>",
			"  <deploymentRestrictions allowAll=\"no\"><allowedDeployment>"
			+ "<restrictPermissions amask=\"022\"/></allowedDeployment></deploymentRestrictions>\n"
			+ "</deployServerConfiguration>")), null);

		// The nested restrictPermissions element must survive parsing; its presence is detected by
		// the TPermissionRulesCfg class name appearing in the restrictions' toString.
		assertTrue(cfg.getDeploymentRestrictions().toString().contains("<com.melvaza.config100.TPermissionRulesCfg>"));
	}
}
