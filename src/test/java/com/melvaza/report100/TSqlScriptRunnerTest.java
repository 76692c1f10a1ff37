/*
 * Runs a SQL script runner against an in-memory HSQLDB database described by a reporting config,
 * checking the text it writes. Three paths are covered: a multi-statement script whose result set
 * is printed, the choice of a database-specific script over the generic one, and a failing
 * statement. The failing case runs in a child JVM so its exit status can be read.
 */
package com.melvaza.report100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TSqlScriptRunnerTest {

	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	/**
	 * TemporaryFolder.newFile fails if the name already exists, so each file name is written once
	 * per test.
	 */
	private File write(String name, String text) throws Exception {
		File f = fTmp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Each test passes its own database name, so tables created in the shared JVM's in-memory
	 * databases do not clash between tests.
	 */
	private File config(String dbName) throws Exception {
		return write("eventReportingConfig.xml",
				"<eventReportingConfig>\n"
				+ "  <database name=\"reportDb\" className=\"org.hsqldb.jdbcDriver\" connectionString=\"jdbc:hsqldb:mem:" + dbName + "\">\n"
				+ "    <property name=\"user\" value=\"SA\"/>\n"
				+ "    <property name=\"password\" value=\"\"/>\n"
				+ "  </database>\n"
				+ "</eventReportingConfig>\n");
	}

	@Test
	public void runsScriptAndPrintsResultSet() throws Exception {
		File cfg = config("runner1");
		// The script has a comment line, a statement split over two lines and an EXIT line. The
		// bad SELECT after EXIT does not turn the result into an error, since the test expects
		// kOk.
		File sql = write("create.sql",
				"-- sample\n"
				+ "CREATE TABLE t (id INT, name VARCHAR(20));\n"
				+ "INSERT INTO t VALUES (1, 'one');\n"
				+ "INSERT INTO t VALUES (2,\n'two');\n"
				+ "SELECT name FROM t ORDER BY id;\n"
				+ "EXIT\n"
				+ "SELECT nosuchcol FROM t;\n");
		File out = new File(fTmp.getRoot(), "out.txt");

		int rc = new TSqlScriptRunner(new String[] {"-cfg", cfg.getPath(), "-database", "reportDb",
				"-sql", sql.getPath(), "-o", out.getPath()}).Run();

		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertEquals(TSqlScriptRunner.kOk, rc);
		// HSQLDB folds the unquoted column name to upper case, hence NAME in the printed header.
		assertTrue(text, text.contains("|NAME"));
		// If either row were missing, indexOf would return -1; together with the next check this
		// proves both rows are present and one comes before two.
		assertTrue(text, text.indexOf("|one ") < text.indexOf("|two "));
		assertTrue(text, text.indexOf("|one ") > 0);
	}

	@Test
	public void prefersDatabaseSpecificScript() throws Exception {
		File cfg = config("runner2");
		File sql = write("q.sql", "SELECT 'generic' AS v FROM (VALUES(0));\n");
		// Written next to q.sql with the _hSql suffix; the hsql value in the output shows the
		// runner chose this file for the configured database.
		write("q_hSql.sql", "SELECT 'hsql' AS v FROM (VALUES(0));\n");
		File out = new File(fTmp.getRoot(), "out.txt");

		int rc = new TSqlScriptRunner(new String[] {"-cfg", cfg.getPath(), "-database", "reportDb",
				"-sql", sql.getPath(), "-o", out.getPath()}).Run();

		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertEquals(TSqlScriptRunner.kOk, rc);
		assertTrue(text, text.contains("|hsql"));
	}

	@Test
	public void badStatementExitsWithSqlErrorCode() throws Exception {
		File cfg = config("runner3");
		File sql = write("bad.sql", "CREATE TABLE t (id INT);\nSELECT nosuchcol FROM t;\n");

		// A separate process so the exit status is observable; without -o the output goes to the
		// process's standard output.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), TSqlScriptRunner.class.getName(),
				"-cfg", cfg.getPath(), "-database", "reportDb", "-sql", sql.getPath())
				.redirectErrorStream(true).start();
		String text = new String(p.getInputStream().readAllBytes(), "UTF-8");

		// The SQL error ends the process with status 255.
		assertEquals(255, p.waitFor());
		assertTrue(text, text.contains("*** ERROR ***"));
	}
}
