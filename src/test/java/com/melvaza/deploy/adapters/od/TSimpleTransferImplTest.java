/*
 * Checks that TSimpleFileTransfer sends a file over a TOdSocket between two long-line messages
 * without disturbing them. The receiver reads the command, then the file, then the next message,
 * and ends up with the same file name and content.
 */
package com.melvaza.deploy.adapters.od;

import static org.junit.Assert.assertEquals;

import com.melvaza.deploy.engine.TSimpleFileTransfer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TSimpleTransferImplTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void aFileCrossesTheSocketBetweenLongLines() throws Exception {
    int port;
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    TOdServerSocket server = new TOdServerSocket("localhost", port);
    TOdSocket client = new TOdSocket("localhost", port, 8000);
    TOdSocket peer = server.accept();
    File sent = tmp.newFile("manifest.mf");
    Files.writeString(sent.toPath(), "line 1\nline 2\n");
    File in = tmp.newFolder("in");

    client.writeLongLine("SEND-DB-MANIFEST");
    // send and receive both return the bare file name, without its directory.
    assertEquals("manifest.mf", new TSimpleFileTransfer().send(client, sent.getPath()));
    client.writeLongLine("after");
    assertEquals("SEND-DB-MANIFEST", peer.readLongLine());
    assertEquals("manifest.mf", new TSimpleFileTransfer().receive(peer, in.getPath()));
    // This read gives "after" only if receive consumed exactly the file's data and nothing more.
    assertEquals("after", peer.readLongLine());
    assertEquals("line 1\nline 2\n", Files.readString(new File(in, "manifest.mf").toPath()));

    client.close();
    peer.close();
    server.close();
  }
}
