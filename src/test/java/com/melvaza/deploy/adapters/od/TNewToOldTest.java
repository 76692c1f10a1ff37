/*
 * Tests TNewToOld.convert, which writes a legacy file per definition and node from a deployment
 * configuration and a node set. The convert helper builds both XML files in a temporary odS home,
 * with one definition, def1, sent through farm farm1 to node rcv. Each test injects a targetArea
 * attribute and path specifications into the source filesystem. The helper returns the text of
 * db/.fs2fs.def1.rcv, whose name combines fs2fs, def1 and rcv.
 */
package com.melvaza.deploy.adapters.od;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.config100.TDeploymentConfiguration;
import com.melvaza.config100.TNodesConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TNewToOldTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception
	{
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * targetArea is raw attribute text placed inside the sourceFilesystem tag, either empty or
	 * with a leading space; pathSpecs is raw child XML.
	 */
	private String convert(String targetArea, String pathSpecs) throws Exception
	{
		File nodes = write("odS/etc/odnodes.xml",
			"<nodeSet><node name=\"rcv\" host=\"localhost\" port=\"20024\"/></nodeSet>");
		File cfg = write("odS/conf/fs2fs.xml",
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deploymentConfiguration>" +
			"<localNode host=\"localhost\"/>" +
			"<replicationFarmSet><replicationFarm name=\"farm1\"><nodeRef useNode=\"rcv\"/></replicationFarm></replicationFarmSet>" +
			"<definition name=\"def1\"><source><sourceFilesystem area=\"od/src\"" + targetArea + ">" +
			pathSpecs + "</sourceFilesystem></source>" +
			"<target useReplicationFarm=\"farm1\"><targetFilesystem area=\"od/dst\"/></target></definition>" +
			"<deployment><execDeploymentTask useDefinition=\"def1\"/></deployment></deploymentConfiguration>");
		File odHome = new File(tmp.getRoot(), "odS");
		new File(odHome, "db").mkdirs();

		TNodesConfiguration nodesCfg = new TNodesConfiguration(nodes.getPath(), null);
		TDeploymentConfiguration depCfg = new TDeploymentConfiguration(cfg.getPath(), null, nodesCfg);
		// Only the file paths, the home and the parsed configuration carry test data; the
		// remaining arguments stay fixed across all tests.
		TNewToOld.convert(cfg.getPath(), nodes.getPath(), odHome.getPath(), null, false, false, null, "1",
			depCfg, null, null, null, null, new Vector(), false);

		return read(new File(odHome, "db/.fs2fs.def1.rcv"));
	}

	@Test
	public void convertsDeploymentConfigurationToLegacyFile() throws Exception
	{
		String legacy = convert("", "<pathSpecification><path name=\".\"/></pathSpecification>");
		// The node's host and port become remote_server and remote_port, the source area becomes
		// area, and the target filesystem area becomes remote_directory.
		assertTrue(legacy, legacy.contains("remote_server=localhost"));
		assertTrue(legacy, legacy.contains("remote_port=20024"));
		assertTrue(legacy, legacy.contains("area=od/src"));
		assertTrue(legacy, legacy.contains("remote_directory=od/dst"));
	}

	@Test
	public void laterInvalidPathSpecificationKeepsTheValidOne() throws Exception
	{
		// An empty second pathSpecification after a valid one must not drop the area line from the
		// output.
		String legacy = convert("", "<pathSpecification><path name=\".\"/></pathSpecification><pathSpecification/>");
		assertTrue(legacy, legacy.contains("area=od/src"));
	}

	@Test
	public void everyPathSpecificationKeepsTheSourceTargetArea() throws Exception
	{
		String legacy = convert(" targetArea=\"od/tgt\"", "<pathSpecification><path name=\"a\"/></pathSpecification>"
			+ "<pathSpecification><path name=\"b\"/></pathSpecification>");
		// With targetArea set, each path becomes its own local_directory line, and the target
		// filesystem area od/dst is no longer written as remote_directory.
		assertTrue(legacy, legacy.contains("local_directory=a"));
		assertTrue(legacy, legacy.contains("local_directory=b"));
		assertFalse(legacy, legacy.contains("remote_directory=od/dst"));
	}
}
