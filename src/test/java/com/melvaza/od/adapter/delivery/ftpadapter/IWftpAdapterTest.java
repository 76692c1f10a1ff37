/*
 * Starts an Apache FtpServer on a free loopback port for each test and delivers files to it
 * through the FTP adapter. The adapter reads host, port, user, password, target directory and
 * connection mode from a properties file. The tests then check where the file landed under the FTP
 * user's home: under pub/ when TargetDir is /pub, and at the home root when TargetDir is empty.
 * The engine is shared by the class, while each test starts its own server, which stop() shuts
 * down afterwards.
 */
package com.melvaza.od.adapter.delivery.ftpadapter;

import static com.melvaza.od.adapter.AdapterDeployment.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IWftpAdapterTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by startServer and shut down after every test. It stays null if a test fails before
     * starting a server.
     */
    private FtpServer server;

    @After
    public void stop()
    {
        if (server != null)
            server.stop();
    }

    /** Starts an FTP server on a free loopback port, user od/secret at home; returns its port. */
    private int startServer(File home) throws Exception
    {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port. listener.getPort, read after start, then
        // returns the real port that goes into the properties file.
        listenerFactory.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive and active data connections are both kept on loopback, matching the control
        // connection.
        data.setPassiveAddress("127.0.0.1");
        data.setActiveLocalAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        BaseUser user = new BaseUser();
        user.setName("od");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user store files and create folders. Without it, uploads are
        // refused.
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        // The user must be saved in the factory's user manager before createServer so the server
        // can log it in.
        serverFactory.getUserManager().save(user);
        server = serverFactory.createServer();
        server.start();
        return listener.getPort();
    }

    @BeforeClass
    public static void engine() throws Exception
    {
        startEngine(tmp.getRoot());
    }

    @Test
    public void uploadsTheDeliveredFiles() throws Exception
    {
        File home = tmp.newFolder("ftphome");
        // The target directory /pub exists before deploy, and docs/ below it appears during
        // delivery, as the assertion shows.
        new File(home, "pub").mkdir();
        int port = startServer(home);
        // src is the folder above docs, so the delivered path is docs/index.html and is kept under
        // /pub.
        File src = write(new File(tmp.getRoot(), "src/docs/index.html"), "<html/>").getParentFile().getParentFile();
        File cfg = write(new File(tmp.getRoot(), "ftp.properties"), "Host=127.0.0.1\nPort=" + port
                + "\nUser=od\nPassword=secret\nTargetDir=/pub\nConnectionMode=passive\n");
        assertTrue(deploy("ftp", area(src), "", adapter("com.melvaza.od.adapter.delivery.ftpadapter.IWftpAdapter",
                cfg.getPath())));
        assertEquals("<html/>", read(new File(home, "pub/docs/index.html")));
    }

    @Test
    public void uploadsAFileAtTheRootUnderItsOwnNameWhenTheTargetDirIsEmpty() throws Exception
    {
        File home = tmp.newFolder("ftproot");
        int port = startServer(home);
        File src = write(new File(tmp.getRoot(), "srcroot/index.html"), "<html/>").getParentFile();
        // An empty TargetDir places files directly in the login directory.
        File cfg = write(new File(tmp.getRoot(), "ftproot.properties"), "Host=127.0.0.1\nPort=" + port
                + "\nUser=od\nPassword=secret\nTargetDir=\nConnectionMode=passive\n");
        assertTrue(deploy("ftproot", area(src), "", adapter("com.melvaza.od.adapter.delivery.ftpadapter.IWftpAdapter",
                cfg.getPath())));
        assertEquals("<html/>", read(new File(home, "index.html")));
    }
}
