/*
 * Starts the TCltProxy singleton on a free port and talks to it over raw sockets. Each test
 * destroys the singleton in finally, so the next test can create it again.
 */
package com.melvaza.deploy.clt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TCltProxyTest {

	@Test
	public void hostNotAllowedIsRefused() throws Exception {
		// Binding port 0 finds a free port; it is closed again so the proxy can bind that same
		// port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// Only "otherhost" is allowed, so a connection from localhost must be answered with a
		// leading "1" line and a rejection naming 127.0.0.1.
		assertEquals(Boolean.TRUE, TCltProxy.createSingleton(Integer.valueOf(port), "localhost", "otherhost", "yes"));
		try (Socket s = new Socket("localhost", port)) {
			String out = new String(s.getInputStream().readAllBytes());
			assertTrue(out, out.startsWith("1\nERROR: Rejecting remote execution attempt from ") && out.contains("127.0.0.1"));
		} finally {
			TCltProxy.destroySingleton();
		}
	}

	@Test
	public void resetAndSilentClientsDoNotStopTheNextClient() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		assertEquals(Boolean.TRUE, TCltProxy.createSingleton(Integer.valueOf(port), "localhost", "localhost", "yes"));
		// The silent client stays connected without sending, and the second client aborts with
		// linger 0; the third client must still be served while the first remains open.
		try (Socket silent = new Socket("localhost", port)) {
			Socket reset = new Socket("localhost", port);
			reset.setSoLinger(true, 0);
			reset.close();
			try (Socket s = new Socket("localhost", port)) {
				// The read timeout makes a stalled proxy fail after 30 s instead of blocking.
				s.setSoTimeout(30000);
				s.getOutputStream().write("nosuchcommand\n".getBytes());
				String out = new String(s.getInputStream().readAllBytes());
				assertTrue(out, out.startsWith("1\nERROR: null result string from [nosuchcommand]"));
			}
		} finally {
			TCltProxy.destroySingleton();
		}
	}
}
