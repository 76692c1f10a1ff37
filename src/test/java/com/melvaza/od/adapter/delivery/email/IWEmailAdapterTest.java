/*
 * Checks that the mail adapter zips the delivered files into an attachment and sends it by SMTP to
 * the host named in a properties file. It also checks that the deployment fails when that host
 * cannot be reached. The first test runs a Wiser server on port 25 of loopback and skips itself
 * when it cannot bind there. The second test needs no server.
 */
package com.melvaza.od.adapter.delivery.email;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeNoException;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.InetAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/** The adapter mails through the SMTP port 25 of its host: a test SMTP server listens there on loopback. */
public class IWEmailAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void engine() throws Exception
    {
        startEngine(tmp.getRoot());
    }

    @Test
    public void mailsTheDeliveredFilesZipped() throws Exception
    {
        // Ports below 1024 need root on Unix-like systems, so the test is skipped rather than
        // failed for other users.
        assumeTrue("port 25 needs root", "root".equals(System.getProperty("user.name")));
        Wiser smtp = new Wiser(25);
        smtp.getServer().setBindAddress(InetAddress.getByName("127.0.0.1"));
        try
        {
            smtp.start();
        }
        catch (RuntimeException e)
        {
            // A start failure, usually because the port is in use, turns into a skipped test
            // instead of an error.
            assumeNoException("port 25 is taken", e);
        }
        try
        {
            File src = write(new File(tmp.getRoot(), "src/news/a.html"), "<p>news</p>").getParentFile().getParentFile();
            File cfg = write(new File(od, "conf/adapters/delivery/email.properties"),
                    "Host=127.0.0.1\nTo=web@localhost\nFrom=od@localhost\nSubject=site update\n");
            // The deploy result is not asserted here. The checks below inspect the captured mail,
            // which is only read after finally has stopped the server.
            deploy("mail", area(src), "", adapter("com.melvaza.od.adapter.delivery.email.IWEmailAdapter", cfg.getPath()));
        }
        finally
        {
            // Stopping in finally frees port 25 even if deploy throws.
            smtp.stop();
        }
        assertEquals(1, smtp.getMessages().size());
        WiserMessage mail = smtp.getMessages().get(0);
        assertEquals("web@localhost", mail.getEnvelopeReceiver());
        MimeMessage msg = mail.getMimeMessage();
        assertEquals("site update", msg.getSubject());
        MimeMultipart parts = (MimeMultipart) msg.getContent();
        // Two parts: part 0 holds the message body and part 1 holds the zip attachment read below.
        assertEquals(2, parts.getCount());
        try (ZipInputStream zip = new ZipInputStream(parts.getBodyPart(1).getInputStream()))
        {
            ZipEntry e = zip.getNextEntry();
            // The zip entry keeps the path relative to the source area, news/a.html, because src
            // is the folder above news.
            assertEquals("news/a.html", e.getName());
            assertEquals("<p>news</p>", new String(zip.readAllBytes()));
        }
    }

    @Test
    public void failsTheDeploymentWhenTheMailCannotBeSent() throws Exception
    {
        File src = write(new File(tmp.getRoot(), "nomail/a.html"), "<p>news</p>").getParentFile();
        // The .invalid top-level domain is reserved and never resolves, so sending must fail.
        File cfg = write(new File(od, "conf/adapters/delivery/nomail.properties"),
                "Host=nohost.invalid\nTo=web@localhost\nFrom=od@localhost\n");
        assertFalse(deploy("nomail", area(src), "", adapter("com.melvaza.od.adapter.delivery.email.IWEmailAdapter", cfg.getPath())));
    }
}
