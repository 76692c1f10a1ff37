package com.melvaza.od.adapter.delivery.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class IWODSQLDeliveryAdapterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the adapter as the receiver does, on one delivered script a.sql; returns deploy(). */
	private boolean deliver(String script, String command) throws Exception
	{
		File trg = tmp.newFolder("trg");
		Files.writeString(new File(trg, "a.sql").toPath(), script);
		File manifest = tmp.newFile("leg.mf");
		Files.writeString(manifest.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<item path=\"a.sql\" type=\"FILE\" action=\"NEW\" reason=\"\" status=\"COMPLETED\" trgDir=\""
				+ trg + "\"/>\n");
		String cfg = "<sqlAdapterConfiguration xmlns=\"http://www.melvaza.com/od/adapter/v1/sql\" schemaVersion=\"1.0\">"
				+ "<databases><database name=\"db\"><errorPatterns><stdout>ERROR</stdout><stderr>FATAL</stderr></errorPatterns>"
				+ "<deploy><includePattern regex=\"\\.sql$\"/></deploy><command value=\"" + command + "\"/></database>"
				+ "</databases></sqlAdapterConfiguration>";
		IWODDeliveryAdapter adapter = (IWODDeliveryAdapter) Class.forName(
				"com.melvaza.od.adapter.delivery.sql.IWODSQLDeliveryAdapter").getDeclaredConstructor().newInstance();
		adapter.createManifest(manifest.getPath(), "sql.xml");
		adapter.setDeployAttributes("d", "", "src", tmp.getRoot().getPath(), 100000, tmp.getRoot().getPath(), "leg",
				"DEBUG", null, new InputSource(new StringReader(cfg)));
		return adapter.deploy();
	}

	@Test
	public void runsTheCommandOnEachDeliveredScript() throws Exception
	{
		File out = tmp.newFolder("out");
		assertTrue(deliver("select 1;\n", "cp {} " + out));
		assertEquals("select 1;\n", Files.readString(new File(out, "a.sql").toPath()));
	}

	@Test
	public void failsWhenTheOutputMatchesAnErrorPattern() throws Exception
	{
		assertFalse(deliver("ERROR: relation does not exist\n", "cat {}"));
	}
}
