/*
 * Starts an engine once for the class through the AdapterDeployment helpers. Each test deploys a
 * file whose receiving side runs IWODSQLDeliveryAdapter, configured to launch HSQLDB's SqlTool in
 * a separate JVM. The test then reads the database directly or checks the receiver and adapter
 * logs.
 */
package com.melvaza.od.adapter.delivery.sql;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Delivered SQL scripts run by HSQLDB's command-line tool SqlTool against a database file. */
public class IWODSQLDeliveryAdapterTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void engine() throws Exception
	{
		startEngine(tmp.getRoot());
	}

	/** Deploys one script a.sql whose target copy SqlTool runs; returns the JDBC url of the database. */
	private static String deliver(String name, String script) throws Exception
	{
		// A single command whose last argument is "{}", which the test expects to run the
		// delivered a.sql.
		return deliver(name, "a.sql", script, "{}");
	}

	/** Deploys one file; each command runs SqlTool with its own last argument. */
	private static String deliver(String name, String file, String script, String... lastArgs) throws Exception
	{
		// Each deployment gets its own database file under <name>db/db, so the tests do not share
		// tables.
		String url = "jdbc:hsqldb:file:" + new File(tmp.getRoot(), name + "db/db");
		String cp = "";
		// Only the hsqldb jars from the test classpath are joined; substring(1) later drops the
		// leading separator.
		for (String jar : classPath().split(File.pathSeparator))
			if (jar.contains("hsqldb"))
				cp += File.pathSeparator + jar;
		File src = write(new File(tmp.getRoot(), name + "/" + file), script).getParentFile();
		String commands = "";
		// One command per last argument, in the given order. shutdown=true closes the database
		// after each SqlTool run, so the next command and the test itself can open it.
		for (String last : lastArgs)
			commands += "<command value=\"" + System.getProperty("java.home") + "/bin/java -cp " + cp.substring(1)
					+ " org.hsqldb.cmdline.SqlTool --inlineRc=url=" + url + ";shutdown=true,user=SA,password= " + last + "\"/>";
		// Any "Error" on stdout or stderr marks a command as failed, and only files ending in .sql
		// are deployed to the commands.
		File cfg = write(new File(tmp.getRoot(), name + ".xml"),
				"<sqlAdapterConfiguration xmlns=\"http://www.melvaza.com/od/adapter/v1/sql\" schemaVersion=\"1.0\">"
				+ "<databases><database name=\"db\"><errorPatterns><stdout>Error</stdout><stderr>Error</stderr></errorPatterns>"
				+ "<deploy><includePattern regex=\"\\.sql$\"/></deploy>" + commands + "</database></databases></sqlAdapterConfiguration>");
		deploy(name, area(src), "", adapter("com.melvaza.od.adapter.delivery.sql.IWODSQLDeliveryAdapter", cfg.getPath()));
		return url;
	}

	@Test
	public void runsEachDeliveredScriptWithTheDatabaseTool() throws Exception
	{
		String url = deliver("sql", "CREATE TABLE page (title VARCHAR(20));\nINSERT INTO page VALUES ('home');\nCOMMIT;\n");
		try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "SA", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT title FROM page"))
		{
			assertTrue(rs.next());
			assertEquals("home", rs.getString(1));
		}
		assertTrue(logs("rcv.sql.").contains("entering task-done"));
	}

	@Test
	public void aScriptCommandWithNoMatchingFileLeavesTheNextCommandToRun() throws Exception
	{
		// a.txt does not match the .sql pattern, so "{}" finds no script; the second command's
		// inline SQL must still run and create table page, which the COUNT query then requires.
		String url = deliver("noscript", "a.txt", "", "{}", "--sql=CREATE//TABLE//page//(title//VARCHAR(20));");
		try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "SA", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM page"))
		{
			assertTrue(rs.next());
		}
		assertTrue(logs("rcv.noscript.").contains("entering task-done"));
	}

	@Test
	public void aFailingScriptFailsTheLeg() throws Exception
	{
		deliver("bad", "INSERT INTO nowhere VALUES (1);\n");
		// Inserting into a missing table must fail the receiving task and make the adapter log
		// report the failed script.
		assertTrue(logs("rcv.bad.").contains("entering task-failed"));
		assertTrue(logs("adp.sql.").contains("SQL script execution FAILED"));
	}
}
