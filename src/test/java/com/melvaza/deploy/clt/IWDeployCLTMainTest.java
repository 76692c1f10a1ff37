/*
 * Runs the command-line jobs in the same JVM as the engine they talk to. startServer writes the OD
 * home and sets the engine and logging statics. startEngine brings up security, engine and RMI
 * service in that order. clt feeds arguments to IWDeployCLTMain.runIt with the service name and
 * host:port prepended. The engine, security singleton, scheduler database and role data are shared
 * by all tests, so schedules, offers and role changes from one test stay visible to the others.
 * restart stops everything and clears the two singletons so a test can check what survives a
 * server restart.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvaza.deploy.archive.TArchiveManager;
import com.melvaza.deploy.archive.TSException;
import com.melvaza.deploy.engine.TDeployServiceImpl;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.engine.TPathRegistry;
import com.melvaza.deploy.secure.TDeploySvrSecure;
import com.melvaza.deploy.secure.TRoleParms;
import com.melvaza.deploy.util.TLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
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

	/**
	 * Loopback host and RMI port of the bound service, filled by startEngine and prepended by clt
	 * to every call.
	 */
	static String fgHostPort;
	static String fgHome;
	private static TDeploySvrEngine fgEngine;

	private static int freePort() throws IOException {
		// Port 0 makes the system pick a free port; it is closed at once so the engine or registry
		// can bind it.
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	static void write(File f, String s) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before the service is bound so the exported stubs point at loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		File inst = fgTmp.newFolder("od");
		String home = inst.getPath();
		int listenPort = freePort();
		// The listener, an HSQLDB scheduler database under db, and allowed directories limited to
		// dst under the home.
		write(new File(inst, "etc/odbase.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<deployServerConfiguration>\n  <localNode host=\"localhost\"/>\n"
				+ "  <listenerProperties port=\"" + listenPort + "\"/>\n"
				+ "  <schedulerProperties className=\"org.hsqldb.jdbcDriver\" dbURL=\"jdbc:hsqldb:file:" + home
				+ "/db/odsched\" dbUser=\"sa\" dbPassword=\"\" clearPassword=\"yes\"/>\n"
				+ "  <allowedHosts><node host=\"localhost\"><allowedDirectories><path name=\"" + home
				+ "/dst\"/></allowedDirectories></node></allowedHosts>\n</deployServerConfiguration>\n");
		// One receiving node on the engine's own listener port.
		write(new File(inst, "etc/odnodes.xml"), "<nodeSet>\n  <node name=\"rcv\" host=\"localhost\" port=\"" + listenPort + "\"/>\n</nodeSet>\n");
		// An empty deployment config that makes dep1 a known deployment; nosuchdep has no such
		// file.
		write(new File(inst, "conf/dep1.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deploymentConfiguration/>\n");
		// Turns on sending for this engine.
		write(new File(inst, "debug.properties"), "enableSending=y\n");
		new File(inst, "db").mkdirs();
		new File(inst, "log").mkdirs();
		// The static homes and log settings are assigned before startEngine creates anything.
		TDeploySvrEngine.fgIWOdHome = home;
		TDeploySvrEngine.setOdInstHome(home);
		TLogUtil.serverLogDirStr = home + "/log";
		TLogUtil.serverLogFilePathStr = home + "/log/odbase.log";
		// Logs at verbose level into home/log/odbase.log.
		TLogUtil.serverLogLevel = TLogUtil.VERBOSE;
		TLogUtil.serverGRC = TLogUtil.NO;
		fgHome = home;
		startEngine();
	}

	/** security, engine and service as IWCDMain creates them on the OD home */
	private static void startEngine() throws Exception {
		TDeploySvrSecure.fgIWOdHome = fgHome;
		TDeploySvrSecure.setOdInstHome(fgHome);
		// The current user name is passed between the admin and user role parameters; the
		// schedules test later runs as that user in od-admin.
		TDeploySvrSecure.create(new TRoleParms(TDeploySvrSecure.OD_ADMIN, null, null, TDeploySvrSecure.DEFAULT_ROLEDB_POLLRATE),
				System.getProperty("user.name"),
				new TRoleParms(TDeploySvrSecure.OD_USER, null, null, TDeploySvrSecure.DEFAULT_ROLEDB_POLLRATE)).start();
		fgEngine = TDeploySvrEngine.create(fgHome + "/etc/odbase.xml", fgHome + "/etc/odnodes.xml");
		fgEngine.start();
		int rmiPort = freePort();
		// Binds on a new free port each time, so after restart fgHostPort points at the new
		// registry.
		TDeployServiceImpl.bind(rmiPort, null);
		fgHostPort = "127.0.0.1:" + rmiPort;
	}

	/** a server restart: everything stopped, the singletons dropped as a new JVM would have them */
	private static void restart() throws Exception {
		stopServer();
		// Clearing the static instance fields makes startEngine build fresh objects that must read
		// their state back from the OD home.
		Field f = TDeploySvrEngine.class.getDeclaredField("fgEngine");
		f.setAccessible(true);
		f.set(null, null);
		f = TDeploySvrSecure.class.getDeclaredField("fgODSecure");
		f.setAccessible(true);
		f.set(null, null);
		startEngine();
	}

	@AfterClass
	public static void stopServer() {
		// Unbinds the service before stopping the engine and then security; restart reuses this
		// method.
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
		// The return code, a newline, then the printed text, so tests check success with
		// startsWith("0\n").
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
	public void serverResetAndPathRegistry() {
		Object cfg = fgEngine.getSvrCfg();
		String out = clt("IWServerReset");
		assertTrue(out, out.startsWith("0\nOpenDeploy server reset started."));
		// A reset replaces the server config object held by the engine.
		assertNotSame(cfg, fgEngine.getSvrCfg());

		// a path held by a receiving deployment (registry checking is off in this configuration)
		TPathRegistry.setEnabled(true);
		try {
			// Registers a path under dst as held by uuid1, so the listing shows that path and id
			// pair.
			TPathRegistry.getSingleton().checkAndAdd(fgHome + "/dst/held", "uuid1", 1000);
			out = clt("IWServerStatus", "-listpathreg");
			assertTrue(out, out.contains("Listing path registry.\n[") && out.contains("/dst/held,uuid1]"));
			out = clt("IWServerReset", "-clearpathreg");
			assertTrue(out, out.contains("OD Server path registry cleared. 0 deployment(s) were currently active"));
			out = clt("IWServerStatus", "-listpathreg");
			// After the clear the listing no longer shows uuid1.
			assertTrue(out, !out.contains("uuid1"));
		} finally {
			TPathRegistry.setEnabled(false);
		}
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
		// The job id is read from the add output, so later commands can address this exact job.
		Matcher m = Pattern.compile("Job ID\\s*: (\\S+)").matcher(out);
		assertTrue(out, m.find());
		String id = m.group(1);
		// 30m becomes a thirty-minute repeat.
		assertTrue(out, out.contains("every 30 minutes"));
		assertTrue(out, out.contains("Is active      : true"));

		out = clt("IWSchedGet", "-a");
		assertTrue(out, out.contains(id) && out.contains("dep1"));
		// Runs as the current user in od-admin and must succeed and list the job.
		out = clt("IWSchedGet", "-u", System.getProperty("user.name"), "od-admin");
		assertTrue(out, out.startsWith("0\n") && out.contains(id));

		// -d deactivates; the get with -o that follows shows the job as inactive.
		out = clt("IWSchedActivate", "-d", "dep1", "-j", id);
		out = clt("IWSchedGet", "-o", "dep1", "-j", id);
		assertTrue(out, out.contains("Is active      : false"));

		// The delete result is checked through the get that follows.
		out = clt("IWSchedDelete", "dep1", "-j", id);
		out = clt("IWSchedGet", "-d", "dep1");
		assertTrue(out, !out.contains(id));
	}

	@Test
	public void scheduleOfUnknownDeploymentRefused() {
		// No conf/nosuchdep.xml exists, so the add fails on the deployment config file.
		String out = clt("IWSchedAdd", "nosuchdep", "-r", "1h");
		assertTrue(out, out.contains("***ERROR -  Error adding schedule for deployment 'nosuchdep'"));
		assertTrue(out, out.contains("DEPLOY_CONFIG_FILE"));
	}

	@Test
	public void enforcedUserNotInRoleDenied() {
		// bob was never added to od-user.
		String out = clt("IWSchedAdd", "dep1", "-u", "bob", "od-user");
		assertTrue(out, out.contains("User bob is not in role od-user"));
	}

	@Test
	public void offersAndSubscriptions() throws IOException {
		File offer = fgTmp.newFile("o1.xml");
		write(offer, "<offer name=\"o1\"/>\n");
		File sub = fgTmp.newFile("s1.xml");
		write(sub, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<deploymentConfiguration/>\n");
		File sched = fgTmp.newFile("sched.xml");
		// The +1d repeat shows later as every 1 day in the subscription output.
		write(sched, "<schedule start=\"2099-01-01 10:00\" repeat=\"+1d\"/>\n");

		String out = clt("IWOfferAdd", "-o", "o1", "-f", offer.getPath());
		assertTrue(out, out.contains("Offer (o1) is created successfully."));
		out = clt("IWOfferList", "-odinst", "initial");
		assertTrue(out, out.contains("Offer list:\n\no1\n"));
		out = clt("IWOfferGet", "-o", "o1");
		assertTrue(out, out.contains("<offer name=\"o1\"/>"));

		out = clt("IWSubscriptionAdd", "-o", "o1", "-s", "s1", "-f", sub.getPath());
		assertTrue(out, out.contains("Subscription (s1) is created successfully."));
		out = clt("IWSubscriptionList", "-o", "o1");
		assertTrue(out, out.contains("from the offer \"o1\":\n\ns1\n"));
		out = clt("IWSubscriptionList", "-odinst", "initial");
		assertTrue(out, out.contains("s1"));
		// Replaces the subscription's schedule with the one in sched.xml.
		out = clt("IWSubscriptionSchedUpdate", "-s", "s1", "-f", sched.getPath());
		assertTrue(out, out.contains("is updated successfully"));
		out = clt("IWSubscriptionSuspend", "-s", "s1");
		out = clt("IWSubscriptionGet", "-s", "s1");
		assertTrue(out, out.contains("<deploymentConfiguration/>") && out.contains("every 1 day"));
		assertTrue(out, out.contains("Is active      : false"));
		out = clt("IWSubscriptionActivate", "-s", "s1");
		out = clt("IWSubscriptionGet", "-s", "s1");
		assertTrue(out, out.contains("Is active      : true"));

		out = clt("IWSubscriptionDelete", "-s", "s1");
		out = clt("IWSubscriptionGet", "-s", "s1");
		assertTrue(out, out.contains("Subscription 's1' does not exist."));
		// A subscription's schedule is filed under iwodsubscr/ plus its name, so deleting the
		// subscription must leave no job there.
		out = clt("IWSchedGet", "-d", "iwodsubscr/s1");
		assertTrue(out, !out.contains("Job ID"));
		out = clt("IWOfferDelete", "-o", "o1");
		out = clt("IWOfferGet", "-o", "o1");
		assertTrue(out, out.contains("***WARNING -  Offer 'o1' does not exist."));
	}

	/** IWAuthorize prints to System.out */
	private static String authorize(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush makes everything printed visible in b before it is read.
		System.setOut(new PrintStream(b, true));
		try {
			String[] all = new String[args.length + 1];
			all[0] = "IWAuthorize";
			System.arraycopy(args, 0, all, 1, args.length);
			// clt's rc and text come first, then what was printed to System.out; finally restores
			// the real stream even if the job throws.
			return clt(all) + b;
		} finally {
			System.setOut(old);
		}
	}

	@Test
	public void authorization() throws Exception {
		String out = authorize("-r", "add", "od-user", "ann", "carol");
		assertTrue(out, out.contains("Added following users to od-user role: [ann, carol]"));
		out = authorize("-d", "add", "ann", "dep1");
		assertTrue(out, out.contains("Added following deployments to user ann: [dep1]"));
		File users = fgTmp.newFile("users.txt");
		write(users, "carol\n");
		File deploys = fgTmp.newFile("deploys.txt");
		write(deploys, "dep1\ndep3\n");
		// Batch mode grants every deployment in deploys.txt to every user in users.txt, so carol
		// gets dep1 and dep3.
		out = authorize("-d", "add", "-ul", users.getPath(), "-dl", deploys.getPath());
		assertTrue(out, out.contains("Batch authorization successful."));

		// Role and deployment grants must survive the restart, so they are checked only
		// afterwards.
		restart();
		out = authorize("-r", "list", "od-user");
		assertTrue(out, out.contains("Role od-user has users: [ann, carol]"));
		out = authorize("-d", "list", "carol");
		assertTrue(out, out.contains("od-user role user carol has deployments: [dep1, dep3]"));
		out = authorize("-dump");
		assertTrue(out, out.contains("User name(data): carol") && out.contains("Allow send deployments: [dep1, dep3]"));

		IWStartDeploy start = new IWStartDeploy();
		StringBuffer buf = new StringBuffer();
		// ann was granted only dep1 while dep3 went to carol alone, so starting dep3 as ann in
		// od-user is refused with rc 1.
		int rc = start.runIt(new String[] {"//" + fgHostPort + "/IWDeployService", fgHome, "dep3", "-u", "ann", "od-user"}, buf);
		assertEquals(1, rc);
		assertTrue(buf.toString(), buf.toString().contains("User ann is not allowed deployment dep3"));
	}

	@Test
	public void archiveRefusedWithoutLicence() throws Exception {
		String out = clt("IWArchive", "-l");
		assertTrue(out, out.contains("Request denied.") && out.contains("Archival is not licensed"));
		out = clt("IWArchive", "-cdb", "all");
		assertTrue(out, out.contains("Archival is not licensed"));

		// behind the gate: the shipped schema serves the database-only jobs; the rest needs TeamSite
		File cfg = new File(fgHome, "etc/archivedb.xml");
		// An archive config pointing archivalDB at an HSQLDB database under db.
		write(cfg, "<deployServerConfiguration><archiveProperties enabled=\"yes\"><archivalDB>"
				+ "<database name=\"archivalDB\" className=\"org.hsqldb.jdbcDriver\" connectionString=\"jdbc:hsqldb:"
				+ fgHome + "/db/archiveDB.data;shutdown=true\"><property name=\"user\" value=\"sa\"/></database>"
				+ "</archivalDB></archiveProperties></deployServerConfiguration>");
		// Loads the schema from the source tree, resolved against the working directory, into the
		// archive database.
		TCltChild runner = new TCltChild(new File(fgHome), "com.melvaza.deploy.engine.TOdBaseSqlScriptRunner",
				"-cfg", cfg.getPath(), "-database", "archivalDB", "-sql", new File("src/main/sql/archiveDB.sql").getAbsolutePath());
		// fOut is the failure message, so a nonzero fRc shows what the runner printed.
		assertEquals(runner.fOut, 0, runner.fRc);
		TArchiveManager a = TArchiveManager.getInstance();
		// Empties the database so the checks below start from no policies.
		a.clearArchivalDatabase(true, true);
		a.resetRunEditions(null);
		assertEquals(0, a.getAllPolicies("root", true).size());
		try {
			// Expected to throw TSException; the assert matches the connect failure in its text.
			a.getArchivedEditions("/default/main/br");
			fail();
		} catch (TSException e) {
			assertTrue(e.toString(), e.toString().contains("ConnectToTeamSite failed"));
		}
	}

	@Test
	public void noServerOnPort() throws IOException {
		StringBuffer out = new StringBuffer();
		// A port just found free, so no registry answers there and the client returns 1.
		int rc = new IWDeployCLTMain().runIt(new String[] {"IWDeployService", "127.0.0.1:" + freePort(), "IWServerStatus"}, out);
		assertEquals(1, rc);
		assertTrue(out.toString(), out.toString().contains("Could not establish RMI connection"));
	}
}
