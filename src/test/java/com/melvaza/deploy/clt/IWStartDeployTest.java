/*
 * Runs IWStartDeploy against the engine and service of IWDeployCLTMainTest, sharing that class's
 * temporary folder, home, and host and port. The server starts once before the test and stops
 * after it. The test writes a source file and a configuration named tree into the home's conf
 * folder, runs the tool through runIt, and checks both the printed report and the copied file.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IWStartDeploy behind the licence, on the engine and service of IWDeployCLTMainTest, in a JVM
 * of its own (a deployment fails after that test's in-JVM server restart).
 */
public class IWStartDeployTest {

	/**
	 * This is the same static folder as in IWDeployCLTMainTest, so this ClassRule creates and
	 * deletes the folder that holds the shared home.
	 */
	@ClassRule
	public static TemporaryFolder fgTmp = IWDeployCLTMainTest.fgTmp;

	@BeforeClass
	public static void startServer() throws Exception {
		IWDeployCLTMainTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		IWDeployCLTMainTest.stopServer();
	}

	@Test
	public void startDeploy() throws Exception {
		String home = IWDeployCLTMainTest.fgHome;
		File src = fgTmp.newFolder("src");
		IWDeployCLTMainTest.write(new File(src, "a.txt"), "alpha");
		IWDeployCLTMainTest.write(new File(home, "conf/tree.xml"), "<deploymentConfiguration><localNode host=\"localhost\"/>"
				+ "<replicationFarmSet><replicationFarm name=\"farm\"><nodeRef useNode=\"rcv\"/></replicationFarm></replicationFarmSet>"
				+ "<definition name=\"def\"><source><sourceFilesystem area=\"" + src + "\"><pathSpecification><path name=\".\"/>"
				+ "</pathSpecification></sourceFilesystem></source><target useReplicationFarm=\"farm\"><targetFilesystem area=\""
				+ home + "/dst/tree\"/></target></definition><deployment><execDeploymentTask useDefinition=\"def\"/>"
				+ "</deployment></deploymentConfiguration>");
		StringBuffer buf = new StringBuffer();
		// The arguments are the service URL, the home, and the configuration name tree, which must
		// match conf/tree.xml; runIt prints into buf and returns the exit code.
		int rc = new IWStartDeploy().runIt(new String[] {"//" + IWDeployCLTMainTest.fgHostPort + "/IWDeployService", home, "tree"}, buf);
		assertEquals(buf.toString(), 0, rc);
		// Looks for a finished report whose following indented lines give an ID and the status
		// Completed.
		assertTrue(buf.toString(), Pattern.compile("finished:\n\\s+ID: \\S+ .*\n\\s+Status: Completed\n").matcher(buf).find());
		// The definition targets home/dst/tree, so a.txt must arrive there holding the source
		// text.
		assertEquals("alpha", new String(Files.readAllBytes(new File(home, "dst/tree/a.txt").toPath())));
	}
}
