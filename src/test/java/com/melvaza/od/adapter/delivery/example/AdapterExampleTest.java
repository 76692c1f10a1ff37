/*
 * Delivers one text file to the example adapter with the parameter "hello" and checks that the
 * adapter logs the parameter, the delivered path and the target area under dst.
 */
package com.melvaza.od.adapter.delivery.example;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdapterExampleTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsTheDeliveredItems() throws Exception
	{
		startEngine(tmp.getRoot());
		File src = write(new File(tmp.getRoot(), "src/a.txt"), "alpha").getParentFile();
		assertTrue(deploy("ex", area(src), "", adapter("com.melvaza.od.adapter.delivery.example.AdapterExample", "hello")));
		String log = logs("adp.exmpld.");
		// The double spaces after "=" are part of the adapter's log format, so the expected
		// strings must match them exactly.
		assertTrue(log, log.contains("Input Parameter =  hello"));
		assertTrue(log, log.contains("Path         =  a.txt"));
		assertTrue(log, log.contains("Target Area  =  " + new File(dst, "ex")));
	}
}
