/*
 * Stand-in for the Systinet WASP web-service container (org.idoox.transport),
 * which cannot be had. A started server transport.
 */
package org.idoox.transport;

import java.util.concurrent.ExecutorService;

import com.sun.net.httpserver.HttpServer;

public class Transport {

	private HttpServer fServer;

	public Transport(HttpServer server) {
		fServer = server;
	}

	public void stop() {
		fServer.stop(0);
		((ExecutorService) fServer.getExecutor()).shutdown();
	}
}
