package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvaza.deploy.engine.TDeployServiceImpl;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.secure.TDeploySvrSecure;
import com.melvaza.deploy.secure.TRoleParms;
import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CLT jobs run through IWDeployCLTMain against a sending engine (created with
 * TDeploySvrEngine.create on a temporary OD home with enableSending=y) behind the
 * IWDeployService bound on a free loopback registry port.
 */
public class IWDeployCLTMainTest {

	@ClassRule
	public static TemporaryFolder fgTmp = new TemporaryFolder();

	private static String fgHostPort;
	private static TDeploySvrEngine fgEngine;

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	private static void write(File f, String s) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		File inst = fgTmp.newFolder("od");
		String home = inst.getPath();
		int listenPort = freePort();
		write(new File(inst, "etc/odbase.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<deployServerConfiguration>\n  <localNode host=\"localhost\"/>\n"
				+ "  <listenerProperties port=\"" + listenPort + "\"/>\n"
				+ "  <schedulerProperties className=\"org.hsqldb.jdbcDriver\" dbURL=\"jdbc:hsqldb:file:" + home
				+ "/db/odsched\" dbUser=\"sa\" dbPassword=\"\" clearPassword=\"yes\"/>\n"
				+ "  <allowedHosts><node host=\"localhost\"><allowedDirectories><path name=\"" + home
				+ "/dst\"/></allowedDirectories></node></allowedHosts>\n</deployServerConfiguration>\n");
		write(new File(inst, "etc/odnodes.xml"), "<nodeSet>\n  <node name=\"rcv\" host=\"localhost\" port=\"" + listenPort + "\"/>\n</nodeSet>\n");
		write(new File(inst, "conf/dep1.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deploymentConfiguration/>\n");
		write(new File(inst, "debug.properties"), "enableSending=y\n");
		new File(inst, "db").mkdirs();
		new File(inst, "log").mkdirs();
		TDeploySvrEngine.fgIWOdHome = home;
		TDeploySvrEngine.setOdInstHome(home);
		TLogUtil.serverLogDirStr = home + "/log";
		TLogUtil.serverLogFilePathStr = home + "/log/odbase.log";
		TLogUtil.serverLogLevel = TLogUtil.VERBOSE;
		TLogUtil.serverGRC = TLogUtil.NO;
		TDeploySvrSecure.fgIWOdHome = home;
		TDeploySvrSecure.setOdInstHome(home);
		TDeploySvrSecure.create(new TRoleParms(TDeploySvrSecure.OD_ADMIN, null, null, TDeploySvrSecure.DEFAULT_ROLEDB_POLLRATE),
				System.getProperty("user.name"),
				new TRoleParms(TDeploySvrSecure.OD_USER, null, null, TDeploySvrSecure.DEFAULT_ROLEDB_POLLRATE)).start();
		fgEngine = TDeploySvrEngine.create(home + "/etc/odbase.xml", home + "/etc/odnodes.xml");
		fgEngine.start();
		int rmiPort = freePort();
		TDeployServiceImpl.bind(rmiPort, null);
		fgHostPort = "127.0.0.1:" + rmiPort;
	}

	@AfterClass
	public static void stopServer() {
		TDeployServiceImpl.unbind();
		fgEngine.stop();
		TDeploySvrSecure.instance().shutDown();
	}

	/** runs the CLT as IWDeployCLTMain.main does; returns rc and what it printed */
	private static String clt(String... args) {
		String[] all = new String[args.length + 2];
		all[0] = "IWDeployService";
		all[1] = fgHostPort;
		System.arraycopy(args, 0, all, 2, args.length);
		StringBuffer out = new StringBuffer();
		int rc = new IWDeployCLTMain().runIt(all, out);
		return rc + "\n" + out;
	}

	@Test
	public void serverStatus() {
		String out = clt("IWServerStatus");
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("alive"));
		assertTrue(out, out.contains("0 deployments are currently active"));
	}

	@Test
	public void deployCancel() {
		// cancel first: IWDeployCancel keeps a -l in a static field for later calls in the same JVM
		String out = clt("IWDeployCancel", "dep1");
		assertTrue(out, out.contains("not running"));
		out = clt("IWDeployCancel", "-l");
		assertTrue(out, out.startsWith("0\n"));
		assertTrue(out, out.contains("0 deployments are currently active"));
	}

	@Test
	public void schedules() {
		String out = clt("IWSchedAdd", "dep1", "-r", "30m", "-c", "nightly");
		Matcher m = Pattern.compile("Job ID\\s*: (\\S+)").matcher(out);
		assertTrue(out, m.find());
		String id = m.group(1);
		assertTrue(out, out.contains("every 30 minutes"));
		assertTrue(out, out.contains("Is active      : true"));

		out = clt("IWSchedGet", "-a");
		assertTrue(out, out.contains(id) && out.contains("dep1"));

		out = clt("IWSchedActivate", "-d", "dep1", "-j", id);
		out = clt("IWSchedGet", "-o", "dep1", "-j", id);
		assertTrue(out, out.contains("Is active      : false"));

		out = clt("IWSchedDelete", "dep1", "-j", id);
		out = clt("IWSchedGet", "-d", "dep1");
		assertTrue(out, !out.contains(id));
	}

	@Test
	public void scheduleOfUnknownDeploymentRefused() {
		String out = clt("IWSchedAdd", "nosuchdep", "-r", "1h");
		assertTrue(out, out.contains("***ERROR -  Error adding schedule for deployment 'nosuchdep'"));
		assertTrue(out, out.contains("DEPLOY_CONFIG_FILE"));
	}

	@Test
	public void enforcedUserNotInRoleDenied() {
		String out = clt("IWSchedAdd", "dep1", "-u", "bob", "od-user");
		assertTrue(out, out.contains("User bob is not in role od-user"));
	}

	@Test
	public void noServerOnPort() throws IOException {
		StringBuffer out = new StringBuffer();
		int rc = new IWDeployCLTMain().runIt(new String[] {"IWDeployService", "127.0.0.1:" + freePort(), "IWServerStatus"}, out);
		assertEquals(1, rc);
		assertTrue(out.toString(), out.toString().contains("Could not establish RMI connection"));
	}
}
