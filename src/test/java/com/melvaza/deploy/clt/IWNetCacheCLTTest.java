/*
 * Runs IWNetCacheCLT in a child JVM against a loopback server socket that plays the cache, and
 * checks that the one file in a transfer manifest is pushed. Both tests share push, which builds
 * an OD home with a log folder, a target folder holding b.html, a manifest naming that file, and a
 * cache configuration from IWODNetCacheTest.config. IWODNetCacheTest.pushTo is handed the server
 * and a lambda that starts the tool, and it returns the request text that the assertions check.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvaza.od.adapter.delivery.netcache.IWODNetCacheTest;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWNetCacheCLTTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The tool pushes the files of a leg manifest to the caches, as the adapter does after a deployment. */
	@Test
	public void pushesTheFilesOfAManifest() throws Exception
	{
		push();
	}

	/** With -asynch the deploy runs on its own thread; the tool must not exit before it is done. */
	@Test
	public void pushesTheFilesOfAManifestAsynchronously() throws Exception
	{
		push("-asynch");
	}

	private void push(String... mode) throws Exception
	{
		File od = tmp.newFolder("od");
		new File(od, "log").mkdir();
		File trg = tmp.newFolder("trg");
		Files.writeString(new File(trg, "b.html").toPath(), "<html>b</html>");
		File mf = tmp.newFile("leg.mf");
		// One COMPLETED UPDATE item for b.html, whose trgDir is the target folder written above.
		Files.writeString(mf.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<iwodManifest type=\"transfer\">\n"
				+ "<item path=\"b.html\" type=\"FILE\" reason=\"different\" action=\"UPDATE\" status=\"COMPLETED\""
				+ " statusDetail=\"\" srcDir=\"src\" trgDir=\"" + trg + "\"/>\n</iwodManifest>\n");
		File log = new File(tmp.getRoot(), "nc1.log");
		// A one-element array, so the lambda, which may capture only effectively final locals, can
		// hand the child process back.
		TCltChild[] clt = new TCltChild[1];
		String request;
		// Port 0 takes a free port on loopback with a backlog of 1; try-with-resources closes the
		// socket once the request has been read.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			File cfg = tmp.newFile("netcache.xml");
			Files.writeString(cfg.toPath(), IWODNetCacheTest.config(server, log));
			request = IWODNetCacheTest.pushTo(server, () -> clt[0] = new TCltChild(tmp.getRoot(),
					"com.melvaza.deploy.clt.IWNetCacheCLT", Stream.concat(Stream.of("-m", mf.getPath(), "-p", cfg.getPath(),
					"-d", od.getPath()), Stream.of(mode)).toArray(String[]::new)));
		}
		// The child's output is the assertion message, so a non-zero exit shows what the tool
		// printed.
		assertEquals(clt[0].fOut, 0, clt[0].fRc);
		// The request must open with a PUSH line for b.html and end with the file body after the
		// blank line.
		assertTrue(request, request.startsWith("PUSH http://origin.example/b.html HTTP/1.0\n"));
		assertTrue(request, request.endsWith("\n\n<html>b</html>"));
	}
}
