/*
 * Stand-in for the Systinet WASP web-service container (org.systinet.wasp),
 * which cannot be had; the SOAP services it would host are not in the
 * tree. startServer() binds the configured host and port with the JDK http
 * server and answers every request with 503; destroy() releases them.
 * https binds with the JDK's default SSL context (no server certificate).
 */
package org.systinet.wasp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.idoox.config.Configurable;
import org.idoox.transport.Transport;
import org.idoox.transport.TransportStartException;
import org.idoox.transport.config.HttpServerConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Wasp {

	private static Map fgProperties;
	private static List fgTransports = new ArrayList();

	public static synchronized void init(Map properties) {
		fgProperties = properties;
	}

	public static synchronized Transport startServer(String protocol, Configurable config)
			throws TransportStartException {
		HttpServerConfig cfg = (HttpServerConfig) config.narrow(HttpServerConfig.class);
		try {
			InetSocketAddress address = (cfg.getHostName() == null) ? new InetSocketAddress(cfg.getPort())
				: new InetSocketAddress(cfg.getHostName(), cfg.getPort());
			HttpServer server;
			if (protocol.equals("https")) {
				HttpsServer https = HttpsServer.create(address, 0);
				https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
				server = https;
			} else
				server = HttpServer.create(address, 0);
			int max = Math.max(Math.max(1, cfg.getMinThreads()), cfg.getMaxThreads());
			ThreadPoolExecutor pool = new ThreadPoolExecutor(max, max, (cfg.getMaxIdleTime() > 0) ? cfg.getMaxIdleTime()
				: 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
			pool.allowCoreThreadTimeOut(true);
			server.setExecutor(pool);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					byte[] body = "Web services not available (WASP stand-in)\n".getBytes();
					exchange.sendResponseHeaders(503, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
			server.start();
			Transport transport = new Transport(server);
			fgTransports.add(transport);
			return transport;
		} catch (Exception e) {
			throw new TransportStartException("Cannot start " + protocol + " server on " + cfg.getHostName() + ":"
				+ cfg.getPort() + ": " + e);
		}
	}

	public static synchronized void destroy() {
		for (Iterator it = fgTransports.iterator(); it.hasNext();)
			((Transport) it.next()).stop();
		fgTransports.clear();
	}
}
