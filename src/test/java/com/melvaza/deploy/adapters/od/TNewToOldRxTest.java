/*
 * Checks that TNewToOldRx.convert turns a server configuration into the legacy receiver file under
 * the db directory of the given home. The file name ends with the listener port. The test checks
 * that the port, the allowed host and the allowed directory appear as key=value lines.
 */
package com.melvaza.deploy.adapters.od;

import static org.junit.Assert.assertTrue;

import com.melvaza.config100.TAgentConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TNewToOldRxTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsServerConfigurationToLegacyReceiverFile() throws Exception
	{
		File cfg = new File(tmp.getRoot(), "odR/etc/odbase.xml");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), (
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deployServerConfiguration>" +
			"<localNode host=\"localhost\"/><listenerProperties port=\"20024\"/>" +
			"<allowedHosts><node host=\"localhost\"><allowedDirectories><path name=\"od/dst\"/>" +
			"</allowedDirectories></node></allowedHosts></deployServerConfiguration>").getBytes(StandardCharsets.UTF_8));
		File odHome = new File(tmp.getRoot(), "odR");
		// The test creates odR/db, the directory from which it then reads the output.
		new File(odHome, "db").mkdirs();

		TNewToOldRx.convert(new TAgentConfiguration(cfg.getPath(), null), odHome.getPath());

		// The name .odrcvr.20024 follows from listener port 20024 in the configuration.
		String legacy = new String(Files.readAllBytes(new File(odHome, "db/.odrcvr.20024").toPath()), StandardCharsets.UTF_8);
		assertTrue(legacy, legacy.contains("port=20024"));
		assertTrue(legacy, legacy.contains("allowed_hosts=localhost"));
		assertTrue(legacy, legacy.contains("allowed_directory=od/dst"));
	}
}
