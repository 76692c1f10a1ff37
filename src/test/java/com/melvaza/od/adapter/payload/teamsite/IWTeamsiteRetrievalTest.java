/*
 * Deploys an area through a metadata-search payload adapter and expects the deployment to fail.
 * The sender log must give the intelligent-delivery licence reason, and no target folder may be
 * created.
 */
package com.melvaza.od.adapter.payload.teamsite;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWTeamsiteRetrievalTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** A TeamSite metadata search is intelligent delivery, and the licence refuses it. */
	@Test
	public void theSearchPayloadIsRefusedWithoutAnIntelligentDeliveryLicence() throws Exception
	{
		startEngine(tmp.getRoot());
		File src = write(new File(tmp.getRoot(), "src/a.txt"), "alpha").getParentFile();
		// The server name travels in the parameter string, and the search is a field/value query.
		assertFalse(deploy("ts", payload(src, "com.melvaza.od.adapter.payload.teamsite.IWTeamsiteRetrieval",
				"servername=localhost", "<query><field name=\"TeamSite/Metadata/Title\" value=\"home\"/></query>"), ""));
		assertTrue(logs("src.ts.").contains("The license for intelligent delivery is invalid!"));
		// No target folder means nothing was delivered before the refusal.
		assertFalse(new File(dst, "ts").exists());
	}
}
