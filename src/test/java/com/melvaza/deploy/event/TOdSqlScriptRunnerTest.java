/*
 * Runs TOdSqlScriptRunner as a separate JVM on an in-memory HSQLDB named in a ResourceParams XML
 * file, then checks its exit code and output. resourceParams writes that file with or without the
 * username parameter, and run passes it with -database od and the SQL file. One test expects the
 * query result, an error marker and exit code 255; the other expects 254 when the username is
 * missing.
 */
package com.melvaza.deploy.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TOdSqlScriptRunnerTest {

    @Rule
    public TemporaryFolder fTmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = fTmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * The mem URL's database lives only inside the child JVM; the password value is empty.
     */
    private File resourceParams(boolean withUser) throws Exception {
        return write("od.xml",
            "<ResourceParams name=\"jdbc/od\">\n"
            + "  <parameter>\n    <name>driverClassName</name>\n    <value>org.hsqldb.jdbcDriver</value>\n  </parameter>\n"
            + "  <parameter>\n    <name>url</name>\n    <value>jdbc:hsqldb:mem:odrunner</value>\n  </parameter>\n"
            + (withUser ? "  <parameter>\n    <name>username</name>\n    <value>SA</value>\n  </parameter>\n" : "")
            + "  <parameter>\n    <name>password</name>\n    <value></value>\n  </parameter>\n"
            + "</ResourceParams>\n");
    }

    /** Runs the tool as a user does, in its own JVM (main ends with System.exit). */
    private Process run(File cfg, File sql) throws Exception {
        // stderr is merged into stdout, so the test reads a single stream.
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), TOdSqlScriptRunner.class.getName(),
            "-cfg", cfg.getPath(), "-database", "od", "-sql", sql.getPath())
            .redirectErrorStream(true).start();
    }

    @Test
    public void runsScriptOnDatabaseOfResourceParams() throws Exception {
        File cfg = resourceParams(true);
        // The last statement names an unknown column, so one statement fails after the others
        // succeed.
        File sql = write("s.sql", "CREATE TABLE od (id INT);\nINSERT INTO od VALUES (42);\nSELECT id FROM od;\n"
            + "SELECT nosuchcol FROM od;\n");

        Process p = run(cfg, sql);
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String text = new String(p.getInputStream().readAllBytes(), "UTF-8");

        assertEquals(255, p.waitFor());
        assertTrue(text, text.contains("|42 "));
        assertTrue(text, text.contains("*** ERROR ***"));
    }

    @Test
    public void missingUsernameIsAnException() throws Exception {
        File cfg = resourceParams(false);
        File sql = write("s.sql", "SELECT 1 FROM (VALUES(0));\n");

        Process p = run(cfg, sql);
        // Drained only so the child can run to its exit.
        p.getInputStream().readAllBytes();

        assertEquals(254, p.waitFor());
    }
}
