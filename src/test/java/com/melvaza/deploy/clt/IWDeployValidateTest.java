/*
 * Checks IWDeployValidate.validate on deployment configurations written to a temporary file and
 * validated against the DTD folder of the sample home. A minimal configuration and one extended
 * with deploy-and-run scripts must pass, and one with an undeclared element must fail with the
 * parser's message. Every test writes through write, which always asks for the same file name
 * dep.xml, so it can be called only once per test; the TemporaryFolder rule gives each test a
 * fresh folder.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWDeployValidateTest
{
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	/** The DTD folder of the sample OD home, as main builds it from odHome. */
	private static final String kDtdUri = "file://" + new File("OpenDeployNG").getAbsolutePath()
		+ File.separator + "dtd" + File.separator + "conf" + File.separator;

	/**
	 * The base configuration is one farm with node rcv, one definition def1 from area od/src to
	 * od/dst, and one deployment running def1. Other tests change it with String.replace, so the
	 * snippets they replace must stay exactly as written here.
	 */
	private static final String kDeployCfg =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<deploymentConfiguration>\n"
		+ "  <localNode host=\"localhost\"/>\n"
		+ "  <replicationFarmSet>\n"
		+ "    <replicationFarm name=\"farm1\">\n"
		+ "      <nodeRef useNode=\"rcv\"/>\n"
		+ "    </replicationFarm>\n"
		+ "  </replicationFarmSet>\n"
		+ "  <definition name=\"def1\">\n"
		+ "    <source>\n"
		+ "      <sourceFilesystem area=\"od/src\">\n"
		+ "        <pathSpecification><path name=\".\"/></pathSpecification>\n"
		+ "      </sourceFilesystem>\n"
		+ "    </source>\n"
		+ "    <target useReplicationFarm=\"farm1\">\n"
		+ "      <targetFilesystem area=\"od/dst\"/>\n"
		+ "    </target>\n"
		+ "  </definition>\n"
		+ "  <deployment>\n"
		+ "    <execDeploymentTask useDefinition=\"def1\"/>\n"
		+ "  </deployment>\n"
		+ "</deploymentConfiguration>\n";

	private File write(String text) throws Exception
	{
		File f = fTmp.newFile("dep.xml");
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void validConfigurationPasses() throws Exception
	{
		assertTrue(IWDeployValidate.validate(write(kDeployCfg), kDtdUri));
	}

	@Test
	public void deployAndRunConfigurationPasses() throws Exception
	{
		// Puts a source-side script that runs before into execDeploymentTask and adds a
		// target-side job that runs after it. replace returns the text unchanged when the snippet
		// isn't found.
		String dnr = kDeployCfg.replace("<execDeploymentTask useDefinition=\"def1\"/>",
			"<execDeploymentTask useDefinition=\"def1\"><deployNRun><dnrDeployment location=\"source\" when=\"before\">"
			+ "<script cmd=\"touch a\"/></dnrDeployment></deployNRun></execDeploymentTask>"
			+ "<dnrDeploymentJob location=\"target\" when=\"after\"><script cmd=\"touch b\"/></dnrDeploymentJob>");
		// The contains check catches a silent miss of the replace, which would otherwise validate
		// the plain configuration and pass anyway.
		assertTrue(dnr.contains("<script") && IWDeployValidate.validate(write(dnr), kDtdUri));
	}

	@Test
	public void undeclaredElementFailsWithTheParserMessage() throws Exception
	{
		File cfg = write(kDeployCfg.replace("<deployment>", "<bogus/>\n  <deployment>"));
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// validate reports on System.err, so System.err is pointed at an autoflushing stream into
		// buf.
		System.setErr(new PrintStream(buf, true));
		try {
			assertFalse(IWDeployValidate.validate(cfg, kDtdUri));
		} finally {
			// Restored in finally so that a failing assertion doesn't leave System.err writing
			// into buf.
			System.setErr(err);
		}
		// This is the XML parser's own wording for an undeclared element, so the test checks that
		// validate passes the parser's error through.
		assertTrue(buf.toString(), buf.toString().contains("Element type \"bogus\" must be declared"));
	}
}
