/*
 * Starts an engine in a temporary home through the TestOdHome helpers with enableAdmin=y. It posts
 * key=value bodies to the admin listener on port + 1 and reads the answers from System.out, which
 * is redirected into a shared buffer. The main test walks through the actions in order, ending
 * with shutdown, and the start and schedule actions also deliver files. The second test runs
 * TAdminListener on its own and expects a request arriving on a non-loopback address of this host
 * to be left unread.
 */
package com.melvaza.deploy.engine;

import static com.melvaza.deploy.engine.TestOdHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The admin HTTP listener (enableAdmin=y, listener port + 1): its actions, answered on System.out. */
public class TAdminMsgHandlerTest {
  /**
   * One folder serves the whole class, so the engine home and deployments are shared by both
   * tests.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Collects everything printed while System.out is redirected; admin only looks at the part
   * written after its own start.
   */
  static ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Posts the key=value lines to the admin listener and waits until the output shows expected. */
  static String admin(String body, String expected) throws Exception {
    // The offset is remembered so that output from earlier actions cannot satisfy the expected
    // text.
    int from = out.size();
    try (Socket s = new Socket("localhost", port + 1)) {
      OutputStream o = s.getOutputStream();
      // Content-Length is the character count, which equals the byte count only because these
      // bodies are ASCII.
      o.write(("POST / HTTP/1.0\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
      o.flush();
      // The loop polls every 100 ms for up to 300 rounds, about 30 s, until the answer shows up in
      // the buffer.
      for (int i = 0; i < 300 && !out.toString().substring(from).contains(expected); i++) {
        Thread.sleep(100);
      }
    }
    String printed = out.toString().substring(from);
    // On failure the message carries the whole output and the engine logs.
    assertTrue(out + logs(), printed.contains(expected));
    return printed;
  }

  @Test
  public void actionsStartScheduleListAndShutDown() throws Exception {
    start(tmp.getRoot(), "enableAdmin=y\n", "", "", "");
    File src = tmp.newFolder("src");
    write(new File(src, "a.txt"), "alpha");
    deployment("adm", src, new File(dst, "adm").getPath(), "", "<nodeRef useNode=\"rcv\"/>");
    deployment("once", src, new File(dst, "once").getPath(), "", "<nodeRef useNode=\"rcv\"/>");
    PrintStream stdout = System.out;
    // Autoflush pushes each printed line into the buffer at once, so the polling in admin can see
    // it.
    System.setOut(new PrintStream(out, true));
    try {
      admin("action=start\ndeployment=adm\n", "START deployment");
      assertTrue(appears(new File(dst, "adm/a.txt")));
      waitForReceivers();

      // The schedule start is the current minute in US English form (month/day/year, 12-hour
      // clock, AM/PM), so the one-time job is due at once.
      String now = new SimpleDateFormat("M/d/yyyy h:mm a", new Locale("en", "US")).format(new Date());
      admin("action=schedule\ndeployment=once\nschedule-begin=" + now + "\n", "SCHEDULE deployment");
      assertTrue(appears(new File(dst, "once/a.txt")));
      waitForReceivers();
      // The +1d interval leaves a repeating job behind; the test expects the job list to show
      // exactly this one, so the finished one-time schedule must no longer be listed.
      admin("action=schedule\ndeployment=adm\nschedule-begin=" + now + "\nschedule-interval=+1d\n",
          "SCHEDULE deployment");
      String jobs = admin("action=jobs\n", "Number of Jobs: 1");
      assertTrue(jobs, jobs.contains("timeExpr[+1d]"));
      // The job id is the first run of non-space characters after "<Job ", and it is passed back
      // to unschedule.
      Matcher job = Pattern.compile("<Job (\\S+)>").matcher(jobs);
      assertTrue(job.find());
      admin("action=unschedule\njob-id=" + job.group(1) + "\n", "UNSCHEDULE job");
      admin("action=jobs\n", "No scheduled jobs");

      admin("action=sessions\n", "active initiating sessions");
      // The completed sessions must include the adm deployment started above, on both the
      // initiating and the receiving side.
      assertTrue(admin("action=sessions-done\n", "completed initiating sessions").contains("name:adm"));
      admin("action=sessions-rx\n", "active receiving sessions");
      assertTrue(admin("action=sessions-rx-done\n", "completed receiving sessions").contains("name:adm"));
      // Both deployments written at the start must be listed by their file names.
      String dpds = admin("action=deployments\n", "Number of Deployments: 2");
      assertTrue(dpds, dpds.contains("adm.xml") && dpds.contains("once.xml"));
      admin("action=shutdown\n", "SHUTDOWN");
      // Shutdown is asynchronous, so the server log is polled for up to about 10 s for the stop
      // message.
      for (int i = 0; i < 100 && !read(new File(od, "log/server.log")).contains("MacroDeployAdministrator stopped"); i++) {
        Thread.sleep(100);
      }
      assertTrue(read(new File(od, "log/server.log")).contains("MacroDeployAdministrator stopped"));
    } finally {
      // The real stdout is restored even when an assertion fails.
      System.setOut(stdout);
    }
  }

  @Test
  public void requestFromAnotherAddressOfThisHostIsNotRead() throws Exception {
    // Picks an up, non-loopback IPv4 address of this host; the last one found wins. Without one,
    // Assume skips the test instead of failing it.
    InetAddress a = null;
    for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      for (InetAddress i : Collections.list(n.getInetAddresses())) {
        if (n.isUp() && !i.isLoopbackAddress() && i instanceof Inet4Address) a = i;
      }
    }
    Assume.assumeNotNull(a);
    int p;
    try (ServerSocket s = new ServerSocket(0)) {
      p = s.getLocalPort();
    }
    // The listener runs alone on its own thread, without an engine; the second argument is null.
    TAdminListener listener = new TAdminListener(p, null);
    new Thread(listener).start();
    Socket s = null;
    try {
      // Connection attempts are retried every 100 ms, up to 50 times, while the listener thread
      // starts.
      for (int i = 0; s == null && i < 50; i++) {
        try {
          s = new Socket(a, p);
        } catch (ConnectException e) {
          Thread.sleep(100);
        }
      }
      // Outcomes: a read timeout means the listener held the connection open and took the request,
      // which fails the test. A SocketException, or read returning -1, means the connection was
      // closed unread, which passes.
      s.setSoTimeout(5000);
      s.getOutputStream().write("POST / HTTP/1.0\r\nContent-Length: 12\r\n\r\naction=jobs\n".getBytes());
      s.getInputStream().read();
    } catch (SocketTimeoutException e) {
      fail("the request was taken in");
    } catch (SocketException e) {
      // closed unread
    } finally {
      s.close();
      listener.stop();
    }
  }
}
