/*
 * Checks that plain lines and multi-line long lines pass unchanged over a TOdSocket pair in both
 * directions, that a read with nothing sent times out with null, and that reading after the peer
 * closes gives null.
 */
package com.melvaza.deploy.adapters.od;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;

public class TOdSocketTest {
  @Test
  public void linesAndLongLinesWithNewlinesCrossTheSocket() throws Exception {
    int port;
    // Binding port 0 and then closing the socket finds a free port for the server to use.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    TOdServerSocket server = new TOdServerSocket("localhost", port);
    TOdSocket client = new TOdSocket("localhost", port, 8000);
    TOdSocket peer = server.accept();

    client.writeLine("6.2.0.0.0");
    client.writeLongLine("#attrs\nNAME=dep\nOWNER=me\n");
    assertEquals("6.2.0.0.0", peer.readLine());
    assertEquals("#attrs\nNAME=dep\nOWNER=me\n", peer.readLongLine());

    // With timeout 1 and nothing sent, readLongLine returns null instead of blocking.
    peer.setTimeout(1);
    client.setTimeout(1);
    assertNull(peer.readLongLine());
    peer.writeLongLine("ack:6.2.0.0.0");
    assertEquals("ack:6.2.0.0.0", client.readLongLine());

    peer.close();
    assertNull(client.readLine());
    client.close();
    server.close();
  }
}
