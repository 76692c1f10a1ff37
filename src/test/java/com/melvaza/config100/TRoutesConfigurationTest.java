/*
 * Tests how TRoutesConfiguration resolves a name to a node using only the routes of its own
 * routeNode. The fixture has a decoy node, other, whose pattern would match any web name, and a
 * node, hub, with an exact route and a wildcard route.
 */
package com.melvaza.config100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TRoutesConfigurationTest
{
	@Rule
	public TemporaryFolder fTmp = new TemporaryFolder();

	private String routesFile() throws Exception
	{
		File f = fTmp.newFile("odroutes.xml");
		Files.write(f.toPath(), (
			"<odroutes scriptEngine=\"perl\" scriptFile=\"notify.pl\">\n"
			+ "  <routeNode name=\"other\">\n"
			+ "    <route pattern=\"web.*\" useNode=\"wrong\"/>\n"
			+ "  </routeNode>\n"
			+ "  <routeNode name=\"hub\">\n"
			+ "    <route pattern=\"web1\" useNode=\"edge1\"/>\n"
			+ "    <route pattern=\"web.*\" useNode=\"edge2\"/>\n"
			+ "  </routeNode>\n"
			+ "</odroutes>\n").getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void firstMatchingRouteOfOwnNodeWins() throws Exception
	{
		TRoutesConfiguration routes = new TRoutesConfiguration(routesFile(), null, "hub");

		// web1 matches both hub routes and gets edge1, so the first route in file order wins. web2
		// matches only web.*, and the decoy's wrong is never used. db1 matches nothing and gives
		// null.
		assertEquals("edge1", routes.getNodeRefNameForName("web1"));
		assertEquals("edge2", routes.getNodeRefNameForName("web2"));
		assertNull(routes.getNodeRefNameForName("db1"));
		assertEquals("notify.pl", routes.getScriptFileName());
	}

	@Test
	public void missingOwnRouteNodeIsInvalid() throws Exception
	{
		// Naming a routeNode that is absent from the file makes the whole configuration invalid.
		assertFalse(new TRoutesConfiguration(routesFile(), null, "nosuchnode").isValid());
	}
}
