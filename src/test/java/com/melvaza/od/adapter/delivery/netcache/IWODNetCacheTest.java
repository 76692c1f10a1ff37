package com.melvaza.od.adapter.delivery.netcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvaza.od.adapter.delivery.base.IWODDeliveryAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWODNetCacheTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Reads one PUSH request (header lines, then the reply to cache with its content) and answers 201. */
    private static String acceptPush(ServerSocket server) throws Exception
    {
        try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder request = new StringBuilder();
            int length = 0;
            for (int blankLines = 0; blankLines < 2; ) {
                String line = in.readLine();
                request.append(line).append('\n');
                if (line.isEmpty())
                    blankLines++;
                else if (line.startsWith("Content-Length:"))
                    length = Integer.parseInt(line.substring(15).trim());
            }
            char[] content = new char[length];
            for (int n = 0; n < length; )
                n += in.read(content, n, length - n);
            request.append(content);
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.0 201 Created\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return request.toString();
        }
    }

    @Test
    public void pushesTheDeliveredFileToTheCache() throws Exception
    {
        File trg = tmp.newFolder("trg");
        tmp.newFolder("log");
        Files.writeString(new File(trg, "a.html").toPath(), "<html>hi</html>");
        String[] received = new String[1];
        File manifest = tmp.newFile("leg.mf");
        Files.writeString(manifest.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<item path=\"a.html\" type=\"FILE\" action=\"NEW\" reason=\"\" status=\"COMPLETED\" trgDir=\"" + trg + "\"/>\n");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            File cfg = tmp.newFile("netcache.xml");
            Files.writeString(cfg.toPath(), "<netCacheConfiguration><netCacheServerSet>"
                    + "<netCacheServer name=\"nc1\" host=\"" + server.getInetAddress().getHostAddress() + "\" port=\""
                    + server.getLocalPort() + "\" userid=\"admin\" password=\"secret\" passwordEncrypted=\"no\""
                    + " webServer=\"origin.example\" logFile=\"" + new File(tmp.getRoot(), "nc1.log") + "\">"
                    + "<cacheProperties maxAge=\"600\"/></netCacheServer></netCacheServerSet></netCacheConfiguration>");
            IWODDeliveryAdapter adapter = (IWODDeliveryAdapter) Class.forName(
                    "com.melvaza.od.adapter.delivery.netcache.IWODNetCache").getDeclaredConstructor().newInstance();
            adapter.createManifest(manifest.getPath(), cfg.getPath());
            adapter.setDeployAttributes("d", "", "src", tmp.getRoot().getPath(), 100000, tmp.getRoot().getPath(), "leg",
                    "INFO", null, null);
            Thread cache = new Thread(() -> {
                try {
                    received[0] = acceptPush(server);
                } catch (Exception e) {
                    received[0] = e.toString();
                }
            });
            cache.start();
            assertTrue(adapter.deploy());
            cache.join(10000);
        }
        String request = received[0];
        assertTrue(request, request.startsWith("PUSH http://origin.example/a.html HTTP/1.0\n"));
        assertTrue(request, request.contains("Authorization: Basic "
                + Base64.getEncoder().encodeToString("admin:secret".getBytes()) + "\n"));
        assertTrue(request, request.contains("\nCache-Control: max-age=600\n"));
        assertTrue(request, request.endsWith("\n\n<html>hi</html>"));
        assertTrue(Files.readString(new File(tmp.getRoot(), "nc1.log").toPath()).contains("SUCCESSFUL PUSH"));
    }
}
