/*
 * Builds a small HSQLDB file database named openjms.db in a temporary folder. It then runs
 * TOpenJMSBackup as a child process through TCltChild, with that folder as the working directory.
 * Finally it checks the exit code and the resulting .odbak script.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TOpenJMSBackupTest
{
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	@Test
	public void backsUpTheDatabaseInTheCurrentFolderWithTopicsRenamed() throws Exception
	{
		File dir = fTmp.getRoot();
		Connection con = DriverManager.getConnection("jdbc:hsqldb:file:" + dir + "/openjms.db", "SA", "");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE DESTINATIONS (NAME VARCHAR(255), ISQUEUE BOOLEAN, DESTINATIONID BIGINT)");
		st.execute("INSERT INTO DESTINATIONS VALUES ('MelvazaEventsDeploy', FALSE, 1)");
		// SHUTDOWN writes the database files and releases the lock, so the child process can open
		// the same database.
		st.execute("SHUTDOWN");
		con.close();

		TCltChild run = new TCltChild(dir, "com.melvaza.deploy.clt.TOpenJMSBackup");

		// The child's output is the assertion message, so a non-zero exit shows what the tool
		// printed.
		assertEquals(run.fOut, 0, run.fRc);
		String script = new String(Files.readAllBytes(new File(dir, "openjms.db.script.odbak").toPath()));
		// The backup must contain the row in HSQLDB's script format, with the topic name
		// rewritten, and no trace of the old name.
		assertTrue(script, script.contains("INSERT INTO DESTINATIONS VALUES('MelvazaDeploy',FALSE,1)"));
		assertFalse(script.contains("MelvazaEvents"));
		// The temporary .tmp file must be gone once the backup has succeeded.
		assertFalse(new File(dir, "openjms.db.script.odbak.tmp").exists());
	}

	@Test
	public void failsInAFolderWithoutTheDatabase() throws Exception
	{
		TCltChild run = new TCltChild(fTmp.getRoot(), "com.melvaza.deploy.clt.TOpenJMSBackup");

		// With no database in the folder, the tool must exit with 1 and leave no backup behind.
		assertEquals(run.fOut, 1, run.fRc);
		assertFalse(new File(fTmp.getRoot(), "openjms.db.script.odbak").exists());
	}
}
