/*
 * Deploys one area through two database payload adapters that share an in-memory HSQLDB connection
 * string. Both deployments must fail. Each sender log, found by its deployment-name prefix, must
 * carry the intelligent-delivery licence message, and neither target folder may exist.
 */
package com.melvaza.od.adapter.payload.database;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWGenericDatabaseRetrievalTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Intelligent delivery is licensed, and the licence refuses: the payload of both database adapters fails. */
	@Test
	public void databasePayloadsAreRefusedWithoutAnIntelligentDeliveryLicence() throws Exception
	{
		startEngine(tmp.getRoot());
		File src = write(new File(tmp.getRoot(), "src/a.txt"), "alpha").getParentFile();
		// Stays empty if no class path entry names the HSQLDB jar; otherwise the loop keeps the
		// last matching entry.
		String jar = "";
		for (String path : classPath().split(File.pathSeparator))
			if (path.contains("hsqldb-"))
				jar = path;
		// Comma-separated key=value settings: driver class, in-memory URL, user, an empty password
		// and the jar for the driver's class path.
		String db = "driver=org.hsqldb.jdbc.JDBCDriver,url=jdbc:hsqldb:mem:od,user=SA,password=,classpath=" + jar;
		assertFalse(deploy("generic", payload(src, "com.melvaza.od.adapter.payload.database.IWGenericDatabaseRetrieval", db,
				"<custom>SELECT path FROM files</custom>"), ""));
		// The query adapter takes the same settings plus a table, and a field/value query instead
		// of raw SQL.
		assertFalse(deploy("query", payload(src, "com.melvaza.od.adapter.payload.database.IWQueryDatabaseRetrieval",
				db + ",table=files", "<query><field name=\"path\" value=\"a.txt\"/></query>"), ""));
		assertTrue(logs("src.generic.").contains("The license for intelligent delivery is invalid!"));
		assertTrue(logs("src.query.").contains("The license for intelligent delivery is invalid!"));
		// A missing target folder shows that neither refused payload delivered anything.
		assertFalse(new File(dst, "generic").exists());
		assertFalse(new File(dst, "query").exists());
	}
}
