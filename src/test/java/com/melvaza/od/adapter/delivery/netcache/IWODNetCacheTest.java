/*
 * Checks that the NetCache adapter pushes a delivered file to a cache over HTTP. A thread in the
 * test acts as the cache on a loopback socket. pushTo starts that thread, runs the deployment on
 * the calling thread and collects the raw request. The test then checks the PUSH line, basic
 * authentication, the max-age header and the body, plus the adapter's own log and the task result.
 * config writes the socket's address and port into the configuration, so the socket must be open
 * before the configuration file is written.
 */
package com.melvaza.od.adapter.delivery.netcache;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWODNetCacheTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /** Reads one PUSH request (header lines, then the reply to cache with its content) and answers 201. */
    static String acceptPush(ServerSocket server) throws Exception
    {
        try (Socket s = server.accept()) {
            // ISO-8859-1 maps each byte to one char, so the char count read below equals the byte
            // count given by Content-Length.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder request = new StringBuilder();
            int length = 0;
            // The header block of the PUSH request ends with a blank line, and so does the header
            // block of the embedded reply to cache, so reading stops at the second blank line. A
            // later Content-Length replaces an earlier one, so the inner reply's value wins. For
            // example, "Content-Length: 15" gives substring(15) " 15", which trims to 15.
            for (int blankLines = 0; blankLines < 2; ) {
                String line = in.readLine();
                request.append(line).append('\n');
                if (line.isEmpty())
                    blankLines++;
                else if (line.startsWith("Content-Length:"))
                    length = Integer.parseInt(line.substring(15).trim());
            }
            char[] content = new char[length];
            // read may return fewer chars than asked for, so the loop continues until length chars
            // have arrived.
            for (int n = 0; n < length; )
                n += in.read(content, n, length - n);
            request.append(content);
            OutputStream out = s.getOutputStream();
            // A 201 with an empty body ends the exchange so the adapter can log the push as
            // successful.
            out.write("HTTP/1.0 201 Created\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return request.toString();
        }
    }

    /** Answers one PUSH on a loopback port while the given job runs; returns the request. */
    public static String pushTo(ServerSocket server, java.util.concurrent.Callable<?> job) throws Exception
    {
        // A one-element array lets the lambda hand its result back to this method.
        String[] received = new String[1];
        Thread cache = new Thread(() -> {
            try {
                received[0] = acceptPush(server);
            } catch (Exception e) {
                // Storing the exception text means a failed accept shows up in the assertion
                // message instead of disappearing with the thread.
                received[0] = e.toString();
            }
        });
        cache.start();
        // The job runs on this thread while the cache thread waits in accept, so the deployment's
        // connection is answered.
        job.call();
        // join waits at most 10 seconds. If the thread is still running, received[0] can still be
        // null.
        cache.join(10000);
        return received[0];
    }

    /** The NetCache configuration of one cache server at the given socket. */
    public static String config(ServerSocket server, File log)
    {
        // The host and port come from the bound socket. webServer becomes the host of the PUSH
        // URL, and maxAge becomes the Cache-Control max-age.
        return "<netCacheConfiguration><netCacheServerSet>"
                + "<netCacheServer name=\"nc1\" host=\"" + server.getInetAddress().getHostAddress() + "\" port=\""
                + server.getLocalPort() + "\" userid=\"admin\" password=\"secret\" passwordEncrypted=\"no\""
                + " webServer=\"origin.example\" logFile=\"" + log + "\">"
                + "<cacheProperties maxAge=\"600\"/></netCacheServer></netCacheServerSet></netCacheConfiguration>";
    }

    @Test
    public void pushesTheDeliveredFileToTheCache() throws Exception
    {
        startEngine(tmp.getRoot());
        File src = write(new File(tmp.getRoot(), "src/a.html"), "<html>hi</html>").getParentFile();
        File log = new File(tmp.getRoot(), "nc1.log");
        String request;
        // Port 0 on loopback with a backlog of 1 is enough for the single push, and
        // try-with-resources closes the socket afterwards.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            File cfg = write(new File(tmp.getRoot(), "netcache.xml"), config(server, log));
            request = pushTo(server, () -> deploy("nc", area(src), "",
                    adapter("com.melvaza.od.adapter.delivery.netcache.IWODNetCache", cfg.getPath())));
        }
        // The URL joins the webServer name with the delivered path a.html.
        assertTrue(request, request.startsWith("PUSH http://origin.example/a.html HTTP/1.0\n"));
        // The credentials are sent as HTTP Basic: Base64 of userid:password.
        assertTrue(request, request.contains("Authorization: Basic "
                + Base64.getEncoder().encodeToString("admin:secret".getBytes()) + "\n"));
        assertTrue(request, request.contains("\nCache-Control: max-age=600\n"));
        // The cached content follows the second blank line exactly as delivered.
        assertTrue(request, request.endsWith("\n\n<html>hi</html>"));
        assertTrue(read(log).contains("SUCCESSFUL PUSH"));
        assertTrue(logs("rcv.nc.").contains("entering task-done"));
    }
}
