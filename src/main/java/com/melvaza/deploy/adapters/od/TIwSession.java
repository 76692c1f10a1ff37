/*
 * Runs one side of a deployment leg over a socket that is found by handle. The sender lists its
 * source directories and streams file contents. The receiver compares the listing with its
 * targets, stages the files it receives and moves them into place under a journal it can undo.
 * setup builds a session, registers it under an id written to scratch[0] and exchanges the legacy
 * configuration; later calls find the session through get and drive it through phase one code at a
 * time. Both sides must call phase with the same codes in the same order, because each phase reads
 * exactly the frames the peer writes in it, and the manifests, needed indices and deletes filled
 * in COMPARE are used by PRECOMMIT and COMMIT.
 */
package com.melvaza.deploy.adapters.od;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One deployment leg of iwdeploy (the body of its natives): the sending side
 * (mode 1) walks the source area and streams what differs; the receiving side
 * (mode 2) checks its own rules, stages the files and commits or rolls back.
 * Both sides run the same phase at the same time over the leg's socket and
 * read and write only their own frames within each phase.
 */
class TIwSession
{
   static final int kSender = 1;
   static final int kReceiver = 2;

   /**
    * Maps ids to sessions; ids start at 1 and only grow, and every access locks the map.
    */
   private static final Map<Long, TIwSession> fgSessions = new HashMap<Long, TIwSession>();
   private static long fgNextId = 1;

   int fMode;
   int fHandle;
   String fLogFile;
   String fJobId;
   TIwLegacyCfg fCfg;        // the sender's legacy deployment file
   TIwLegacyCfg fRcvCfg;     // the receiver's .odrcvr file (receiver only)
   TIwLegacyCfg fDep;        // the deployment= block
   List<TIwLegacyCfg> fPaths = new ArrayList<TIwLegacyCfg>();
   DataInputStream fIn;
   DataOutputStream fOut;
   /**
    * Checked between files in sendFiles; once it is set, the sender stops and ends the stream with
    * -2 instead of -1.
    */
   volatile boolean fStopped = false;
   /**
    * Seven counters carried in every reply; count() adds to them using TStatistics indices, with
    * deletes three slots above the matching get.
    */
   long[] fStats = new long[7];

   // sender: per path, the manifest and the indices the receiver needs
   List<List<TEntry>> fManifests = new ArrayList<List<TEntry>>();
   /**
    * Per path, indices into that path's manifest of the entries the receiver needs; the receiver
    * fills it in compare and the sender from the receiver's answer.
    */
   List<List<Integer>> fNeeded = new ArrayList<List<Integer>>();
   // receiver: staging, deletes, journal of the commit
   File fStage;
   /**
    * Temporary directories named from the job id and nanoTime, placed beside the first target or
    * under transient_dir.
    */
   File fBackup;
   List<List<TEntry>> fToDelete = new ArrayList<List<TEntry>>();
   /**
    * Each receiver commit step as {action, target path, backup path or null}; rollback undoes them
    * in reverse.
    */
   List<String[]> fJournal = new ArrayList<String[]>();
   String fCommitErr;        // sent with the commit's reply in COMMIT1
   /**
    * Set by SYNCH so compare collects deletes as if do_deletes were given.
    */
   boolean fSync = false;
   boolean fDisableScripts = false;
   /**
    * On the receiver, the regexes a script command must fully match; an empty list allows every
    * command.
    */
   List<String> fDnrRegex = null;

   /**
    * One manifest entry; fRel joins names with '/' relative to the path's root, and size and mtime
    * are only filled for files.
    */
   static class TEntry
   {
      char fType;     // d, f, l
      String fRel;
      long fSize;
      long fMtime;
      String fExtra;  // checksum or link target
   }

   //======================================================================
   // registry of sessions, kept in scratch[0]

   static TIwSession get(long[] scratch)
   {
      // scratch[0] holds the id that put stored there; a null scratch or an unknown id yields
      // null.
      if (scratch == null)
         return null;
      synchronized (fgSessions)
      {
         return fgSessions.get(Long.valueOf(scratch[0]));
      }
   }

   static void put(long[] scratch, TIwSession s)
   {
      synchronized (fgSessions)
      {
         // The id is drawn and stored under the lock, so two setups never share one.
         long id = fgNextId++;
         fgSessions.put(Long.valueOf(id), s);
         scratch[0] = id;
      }
   }

   static void remove(long[] scratch)
   {
      synchronized (fgSessions)
      {
         fgSessions.remove(Long.valueOf(scratch[0]));
      }
   }

   //======================================================================
   // socket handles

   static Socket socketOf(int handle)
   {
      // A missing socket entry gives null here, while inputOf and outputOf turn it into an
      // IOException.
      TOdSocketImpl.TOdSockEntry e = TOdSocketImpl.getSockEntry(handle);
      return e == null ? null : e.fSock;
   }

   static InputStream inputOf(int handle) throws IOException
   {
      TOdSocketImpl.TOdSockEntry e = TOdSocketImpl.getSockEntry(handle);
      if (e == null || e.fIn == null)
         throw new IOException("no connection for handle " + handle);
      return e.fIn;
   }

   static OutputStream outputOf(int handle) throws IOException
   {
      TOdSocketImpl.TOdSockEntry e = TOdSocketImpl.getSockEntry(handle);
      if (e == null || e.fOut == null)
         throw new IOException("no connection for handle " + handle);
      return e.fOut;
   }

   //======================================================================
   // logging to the leg's log file

   static void log(String logFile, String msg)
   {
      // Without a log file, messages are dropped.
      if (logFile == null || logFile.length() == 0)
         return;
      // The class lock keeps lines from several sessions apart; the file is reopened in append
      // mode for each line, and write errors are ignored.
      synchronized (TIwSession.class)
      {
         try
         {
            PrintWriter pw = new PrintWriter(new FileWriter(logFile, true));
            pw.println(new Date() + " iwdeploy: " + msg);
            pw.close();
         }
         catch (IOException e)
         {
         }
      }
   }

   void log(String msg)
   {
      log(fLogFile, msg);
   }

   //======================================================================
   // frames

   static void writeStr(DataOutputStream out, String s) throws IOException
   {
      // A string frame is a 4-byte length followed by the UTF-8 bytes; null is sent as "", so
      // readStr never returns null. Example: "ab" is sent as length 2 and then two bytes.
      byte[] b = (s == null ? "" : s).getBytes("UTF-8");
      out.writeInt(b.length);
      out.write(b);
   }

   static String readStr(DataInputStream in) throws IOException
   {
      int n = in.readInt();
      byte[] b = new byte[n];
      in.readFully(b);
      return new String(b, "UTF-8");
   }

   /** Collects a frame and sends it in one write. */
   static class TFrame extends DataOutputStream
   {
      TFrame()
      {
         super(new ByteArrayOutputStream());
      }

      void send(OutputStream out) throws IOException
      {
         // flush moves any buffered DataOutputStream bytes into the array before the whole frame
         // is copied to the socket stream and flushed.
         flush();
         ((ByteArrayOutputStream) this.out).writeTo(out);
         out.flush();
      }
   }

   /**
    * Reply frame: an int result, a message string, then all seven counters, so the peer's
    * statistics mirror this side's.
    */
   void sendReply(int rc, String msg) throws IOException
   {
      TFrame f = new TFrame();
      f.writeInt(rc);
      writeStr(f, msg);
      for (int i = 0; i < fStats.length; i++)
         f.writeLong(fStats[i]);
      f.send(fOut);
   }

   int readReply() throws IOException
   {
      // Reads a reply frame, replaces the local counters with the peer's and logs any non-empty
      // message.
      int rc = fIn.readInt();
      String msg = readStr(fIn);
      for (int i = 0; i < fStats.length; i++)
         fStats[i] = fIn.readLong();
      if (msg.length() > 0)
         log(msg);
      return rc;
   }

   //======================================================================
   // setup

   static int setup(int mode, int handle, long[] scratch, String srcCfg, String dstCfg,
                    String logFile, String owner, String jobId)
   {
      // The session is registered before any I/O, so later calls with the same scratch find it
      // even when setup fails.
      TIwSession s = new TIwSession();
      s.fMode = mode;
      s.fHandle = handle;
      s.fLogFile = logFile;
      s.fJobId = jobId;
      put(scratch, s);
      try
      {
         s.fIn = new DataInputStream(inputOf(handle));
         s.fOut = new DataOutputStream(outputOf(handle));
         // Both sides run setup at the same time; the frame the sender writes first is what
         // setupReceiver reads.
         if (mode == kSender)
            return s.setupSender(srcCfg, owner);
         return s.setupReceiver(dstCfg);
      }
      catch (Exception e)
      {
         // Any exception, including a missing socket entry, is logged and reported as -1.
         s.log("***ERROR - setup: " + e);
         return -1;
      }
   }

   private int setupSender(String srcCfg, String owner) throws IOException
   {
      // The raw text is parsed here and also sent unchanged, so the receiver parses the same
      // configuration.
      String text = new String(Files.readAllBytes(Paths.get(srcCfg)), "UTF-8");
      useCfg(TIwLegacyCfg.parse(text));
      TFrame f = new TFrame();
      // Setup frame: configuration text, job id and owner, answered by one reply.
      writeStr(f, text);
      writeStr(f, fJobId);
      writeStr(f, owner);
      f.send(fOut);
      int rc = readReply();
      log("setup as sender of " + fCfg.get("deployment_name") + ", res=" + rc);
      return rc;
   }

   private void useCfg(TIwLegacyCfg cfg)
   {
      fCfg = cfg;
      // Only the first deployment block is used; its local_directory blocks are the leg's paths,
      // with the same indices on both sides.
      fDep = cfg.block("deployment");
      if (fDep != null)
         fPaths = fDep.blocks("local_directory");
   }

   private int setupReceiver(String rcvCfg) throws IOException
   {
      String text = readStr(fIn);
      // The sender's job id is read only to stay in step with the frame; this side names its
      // directories with its own fJobId.
      readStr(fIn);
      String owner = readStr(fIn);
      String err = null;
      try
      {
         useCfg(TIwLegacyCfg.parse(text));
         fRcvCfg = TIwLegacyCfg.parseFile(rcvCfg);
         // The receiver's own file, not the sender's, decides whether scripts run and which
         // commands are allowed.
         fDisableScripts = fRcvCfg.has("disable_scripts");
         fDnrRegex = fRcvCfg.getAll("allowed_dnr_cmd_regex");
         err = checkAllowed();
         if (err == null)
         {
            // A unique tag per run keeps the directories of different sessions apart; for job 42
            // the names are .iw42.<nanoTime>.stage and .iw42.<nanoTime>.backup.
            String tag = ".iw" + fJobId + "." + System.nanoTime();
            String trans = fRcvCfg.get("transient_dir");
            // Without transient_dir, the directories go in the parent of the first target's
            // absolute path.
            File base = trans != null && trans.length() > 0 ? new File(trans)
               : new File(target(0)).getAbsoluteFile().getParentFile();
            fStage = new File(base, tag + ".stage");
            fBackup = new File(base, tag + ".backup");
         }
      }
      catch (IOException e)
      {
         // A read failure becomes a refusal rather than an exception, so the sender still gets its
         // reply.
         err = "cannot read configuration: " + e.getMessage();
      }
      log("setup as receiver of " + (fCfg == null ? "" : fCfg.get("deployment_name"))
          + " for " + owner + (err == null ? "" : ": refused, " + err));
      // The reply is also sent on refusal, because the sender is blocked in readReply.
      sendReply(err == null ? 0 : -1, err == null ? "" : "***ERROR - receiver refused: " + err);
      return err == null ? 0 : -1;
   }

   String target(int i)
   {
      // Returns the remote_directory of path i, or "" when it is missing, which checkAllowed
      // rejects.
      String t = fPaths.get(i).get("remote_directory");
      return t == null ? "" : t;
   }

   /** The receiver's rules: peer in allowed_hosts, every target under an allowed_directory. */
   private String checkAllowed() throws IOException
   {
      // Returns null when the leg is allowed, otherwise the reason that goes back to the sender.
      if (fDep == null || fPaths.isEmpty())
         return "no deployment in the configuration";
      Socket sock = socketOf(fHandle);
      InetAddress peer = sock == null ? null : sock.getInetAddress();
      // Only the exact value "true" makes target paths compare lexically instead of through
      // resolved links.
      boolean follow = "true".equals(fRcvCfg.get("allow_target_follow_links"));
      TIwLegacyCfg hostBlk = null;
      // The first teamsite_server block in file order with an allowed_hosts entry that matches the
      // peer supplies the allowed directories.
      for (TIwLegacyCfg b : fRcvCfg.blocks("teamsite_server"))
      {
         for (String h : b.getAll("allowed_hosts"))
         {
            if (peer != null && hostMatches(h, peer))
               hostBlk = b;
         }
         if (hostBlk != null)
            break;
      }
      if (hostBlk == null)
         return "host " + (peer == null ? "?" : peer.getHostAddress()) + " is not an allowed host";
      // Each path's target must lie under at least one allowed_directory of that block, and a
      // single failing target refuses the whole leg.
      for (int i = 0; i < fPaths.size(); i++)
      {
         String t = target(i);
         boolean ok = false;
         for (String a : hostBlk.getAll("allowed_directory"))
         {
            if (under(new File(t), new File(a), follow))
               ok = true;
         }
         if (t.length() == 0 || !ok)
            return "target directory '" + t + "' is not under an allowed directory";
      }
      return null;
   }

   private static boolean hostMatches(String host, InetAddress peer)
   {
      // A host matches by name ignoring case, by literal address, or when one of its resolved
      // addresses equals the peer's; a failed lookup just means no match.
      if (host.equalsIgnoreCase(peer.getHostName()) || host.equals(peer.getHostAddress()))
         return true;
      try
      {
         for (InetAddress a : InetAddress.getAllByName(host))
         {
            if (a.equals(peer))
               return true;
         }
      }
      catch (IOException e)
      {
      }
      return false;
   }

   private static boolean under(File target, File allowed, boolean follow) throws IOException
   {
      // Path.startsWith compares whole name elements, so /data/web2 is not under /data/web;
      // without follow, links in the existing part of either path are resolved before comparing.
      Path t = follow ? target.getAbsoluteFile().toPath().normalize() : realish(target);
      Path a = follow ? allowed.getAbsoluteFile().toPath().normalize() : realish(allowed);
      return t.startsWith(a);
   }

   /** The real path of the longest existing prefix, plus the rest. */
   private static Path realish(File f) throws IOException
   {
      // Trailing names that do not exist yet are peeled off and added back after the rest is
      // resolved; with only /srv/a existing, /srv/a/new/x becomes the real path of /srv/a plus
      // new/x.
      Path p = f.getAbsoluteFile().toPath().normalize();
      Path rest = Paths.get("");
      while (p != null && !Files.exists(p))
      {
         rest = p.getFileName().resolve(rest);
         p = p.getParent();
      }
      // If no part of the path exists, only the relative remainder is returned.
      return p == null ? rest : p.toRealPath().resolve(rest).normalize();
   }

   //======================================================================
   // phases

   int phase(int code, boolean flag)
   {
      try
      {
         // Each code maps to a sender half and a receiver half that exchange frames in matching
         // order; ROLLBACK and CLEANUP only touch the receiver's files.
         switch (code)
         {
            case TPhase.COMPARE:
               return fMode == kSender ? sendManifest(false) : compare(false);
            case TPhase.PRECOMMIT:
               return fMode == kSender ? sendFiles() : receiveFiles();
            case TPhase.COMMIT:
               return fMode == kSender ? senderCommit() : commit();
            case TPhase.ROLLBACK:
               return rollback();
            case TPhase.CLEANUP:
               return cleanup();
            case TPhase.VERIFY:
               return fMode == kSender ? sendManifest(true) : compare(true);
            case TPhase.SYNCH:
               // SYNCH does compare and transfer in one call and sets fSync so deletes are
               // collected.
               fSync = true;
               if (fMode == kSender)
                  return sendManifest(false) < 0 ? -1 : sendFiles();
               return compare(false) < 0 ? -1 : receiveFiles();
            case TPhase.COMMIT1:
               // Only the receiver speaks here: it runs its after-deploy scripts and then sends
               // the reply that the sender's COMMIT phase is blocked reading; flag set means
               // failure.
               if (fMode == kReceiver)
               {
                  runScripts("server_after_deploy", flag ? "failure" : "success");
                  // the commit's reply waits for the leg's synchronous delivery adapters
                  sendReply(flag ? -1 : 0, flag && fCommitErr == null
                            ? "***ERROR - a synchronous delivery adapter failed on the receiver" : fCommitErr);
               }
               // The result code follows flag alone; the message is fCommitErr, or a default text
               // when flag is set and commit recorded no error.
               return 0;
            default:
               log("***ERROR - unknown phase " + code);
               return -1;
         }
      }
      catch (Exception e)
      {
         // the peer may wait for a frame of this phase: end the connection
         log("***ERROR - phase " + code + ": " + e);
         // Closing the socket ends the peer's pending reads instead of leaving it to wait.
         try
         {
            Socket sock = socketOf(fHandle);
            if (sock != null)
               sock.close();
         }
         catch (IOException e2)
         {
         }
         return -1;
      }
   }

   //---------------- compare

   private int sendManifest(boolean verify) throws IOException
   {
      fManifests.clear();
      String area = fDep.get("area");
      Set<Path> listed = payloadList();
      int failed = 0;
      for (TIwLegacyCfg p : fPaths)
      {
         // Each source root is the area joined with the local_directory value, or the current
         // directory when area is missing.
         File root = new File(area == null ? "." : area, p.fValue);
         List<TEntry> m = new ArrayList<TEntry>();
         // A missing root is counted, walk adds nothing for it, and the frame then reports -1.
         if (!root.isDirectory())
         {
            log("***ERROR - source directory " + root + " not found");
            failed++;
         }
         walk(root, "", p, depth(p), p.has("checksum_compare"), m);
         // With a file list, only entries whose absolute path is listed, or is a folder of a
         // listed path, are kept.
         if (listed != null)
            m.removeIf(e -> !listed.contains(new File(root, e.fRel).toPath().normalize()));
         fManifests.add(m);
      }
      TFrame f = new TFrame();
      // Manifest frame: the path count or -1, then for each path an entry count and entries of
      // type, relative path, size, mtime and extra; after -1 no entries follow.
      f.writeInt(failed > 0 ? -1 : fPaths.size());
      for (int i = 0; failed == 0 && i < fPaths.size(); i++)
      {
         List<TEntry> m = fManifests.get(i);
         f.writeInt(m.size());
         for (TEntry e : m)
         {
            f.writeChar(e.fType);
            writeStr(f, e.fRel);
            f.writeLong(e.fSize);
            f.writeLong(e.fMtime);
            writeStr(f, e.fExtra);
         }
      }
      f.send(fOut);
      fNeeded.clear();
      fToDelete.clear();
      // In VERIFY the receiver answers with its report lines and a reply, and sends no needed
      // lists.
      if (verify)
      {
         int n = fIn.readInt();
         for (int i = 0; i < n; i++)
            log("verify: " + readStr(fIn));
         return readReply() < 0 || failed > 0 ? -1 : 0;
      }
      int rc = readReply();
      if (rc < 0 || failed > 0)
         return -1;
      // For each path the receiver sends indices into this side's manifest, then the deletes as
      // type and path only.
      for (int i = 0; i < fPaths.size(); i++)
      {
         int n = fIn.readInt();
         List<Integer> need = new ArrayList<Integer>();
         for (int j = 0; j < n; j++)
            need.add(Integer.valueOf(fIn.readInt()));
         fNeeded.add(need);
         List<TEntry> del = new ArrayList<TEntry>();
         n = fIn.readInt();
         for (int j = 0; j < n; j++)
         {
            TEntry e = new TEntry();
            e.fType = fIn.readChar();
            e.fRel = readStr(fIn);
            del.add(e);
         }
         fToDelete.add(del);
      }
      return 0;
   }

   /** The files a payload adapter listed in filelist_path (absolute paths) and their folders; null without one. */
   private Set<Path> payloadList() throws IOException
   {
      String list = fDep.get("filelist_path");
      if (list == null)
         return null;
      Set<Path> s = new HashSet<Path>();
      for (String line : Files.readAllLines(Paths.get(list)))
         for (Path f = line.trim().length() == 0 ? null : Paths.get(line.trim()).normalize(); f != null && s.add(f); )
            f = f.getParent();
      return s;
   }

   private static int depth(TIwLegacyCfg p)
   {
      // depthLevel limits how many levels walk and extras descend, and a missing or unparsable
      // value means no limit; depthLevel=1 lists only the root's children, and 0 lists nothing.
      try
      {
         String d = p.get("depthLevel");
         return d == null ? Integer.MAX_VALUE : Integer.parseInt(d);
      }
      catch (NumberFormatException e)
      {
         return Integer.MAX_VALUE;
      }
   }

   private void walk(File dir, String rel, TIwLegacyCfg p, int depth, boolean sum, List<TEntry> m)
      throws IOException
   {
      String[] names = dir.list();
      if (names == null || depth <= 0)
         return;
      // Names are sorted, so every manifest lists its entries in name order at each level.
      java.util.Arrays.sort(names);
      boolean follow = fDep.has("source_follow_links");
      for (String n : names)
      {
         File f = new File(dir, n);
         String r = rel.length() == 0 ? n : rel + "/" + n;
         // An excluded folder is never walked, so nothing below it is listed.
         if (!included(p, r))
            continue;
         Path path = f.toPath();
         TEntry e = new TEntry();
         e.fRel = r;
         // Without source_follow_links, a link is listed with its target text and not descended;
         // with it, the link counts as whatever it points to.
         if (!follow && Files.isSymbolicLink(path))
         {
            e.fType = 'l';
            e.fExtra = Files.readSymbolicLink(path).toString();
            m.add(e);
         }
         else if (f.isDirectory())
         {
            e.fType = 'd';
            m.add(e);
            walk(f, r, p, depth - 1, sum, m);
         }
         else if (f.isFile())
         {
            e.fType = 'f';
            e.fSize = f.length();
            e.fMtime = f.lastModified();
            // An MD5 is computed only when checksum_compare is set for this path.
            e.fExtra = sum ? md5(f) : "";
            m.add(e);
         }
      }
   }

   /** The source filters of a path block, on a path relative to its local_directory. */
   static boolean included(TIwLegacyCfg p, String rel)
   {
      // Forced includes win, then excludes, then includes; with no include lists, everything not
      // excluded is kept.
      if (matches(p.getAll("source_include_force"), p.getAll("source_include_pattern_force"), rel))
         return true;
      if (matches(p.getAll("source_exclude"), p.getAll("source_exclude_pattern"), rel))
         return false;
      List<String> inc = p.getAll("source_include");
      List<String> incPat = p.getAll("source_include_pattern");
      if (inc.isEmpty() && incPat.isEmpty())
         return true;
      for (String i : inc)
      {
         // A folder whose path leads to an include entry is kept so the walk can reach it: with
         // source_include=a/b/c, both "a" and "a/b" pass.
         if (i.startsWith(rel + "/"))
            return true;  // a folder on the way to an included path
      }
      return matches(inc, incPat, rel);
   }

   private static boolean matches(List<String> paths, List<String> patterns, String rel)
   {
      for (String s : paths)
      {
         // Plain entries are compared after turning backslashes into '/' and dropping leading
         // "./": "./a" matches "a" and "a/x" but not "ab".
         s = s.replace('\\', '/');
         while (s.startsWith("./"))
            s = s.substring(2);
         if (rel.equals(s) || rel.startsWith(s + "/"))
            return true;
      }
      for (String s : patterns)
      {
         // Patterns are Java regexes searched anywhere in the relative path, so "tmp" also matches
         // "x/tmp2".
         if (Pattern.compile(s).matcher(rel).find())
            return true;
      }
      return false;
   }

   static String md5(File f) throws IOException
   {
      try
      {
         MessageDigest md = MessageDigest.getInstance("MD5");
         InputStream in = new FileInputStream(f);
         try
         {
            byte[] buf = new byte[65536];
            // Reads the file in 64 KB blocks; the digest is written as lower-case hex.
            for (int n = in.read(buf); n > 0; n = in.read(buf))
               md.update(buf, 0, n);
         }
         finally
         {
            in.close();
         }
         StringBuilder sb = new StringBuilder();
         for (byte b : md.digest())
            sb.append(String.format("%02x", b & 0xff));
         return sb.toString();
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
         throw new IOException(e.toString());
      }
   }

   private List<List<TEntry>> readManifests() throws IOException
   {
      List<List<TEntry>> res = new ArrayList<List<TEntry>>();
      int np = fIn.readInt();  // -1: the sender could not read its source
      for (int i = 0; i < np; i++)
      {
         int n = fIn.readInt();
         List<TEntry> m = new ArrayList<TEntry>();
         for (int j = 0; j < n; j++)
         {
            TEntry e = new TEntry();
            e.fType = fIn.readChar();
            e.fRel = readStr(fIn);
            e.fSize = fIn.readLong();
            e.fMtime = fIn.readLong();
            e.fExtra = readStr(fIn);
            m.add(e);
         }
         res.add(m);
      }
      return res;
   }

   /** Receiver: diff the sender's manifest against the target. */
   private int compare(boolean verify) throws IOException
   {
      fManifests = readManifests();
      fNeeded.clear();
      fToDelete.clear();
      // The counters restart here, so the replies report this compare's totals.
      java.util.Arrays.fill(fStats, 0);
      List<String> report = new ArrayList<String>();
      // A path count that differs from the configured one, such as -1, fails the whole compare.
      String err = fManifests.size() == fPaths.size() ? null : "no source manifest";
      for (int i = 0; err == null && i < fPaths.size(); i++)
      {
         TIwLegacyCfg p = fPaths.get(i);
         File root = new File(target(i));
         List<TEntry> m = fManifests.get(i);
         List<Integer> need = new ArrayList<Integer>();
         Set<String> names = new HashSet<String>();
         List<String> outside = new ArrayList<String>();  // links out of the target: nothing goes through them
         for (TEntry e : m)
         {
            // Links whose target, resolved from the link's folder, leaves the root are collected
            // with a trailing '/', so any entry beneath them is rejected.
            if (e.fType == 'l' && !under(new File(root, e.fRel).toPath().getParent().resolve(e.fExtra).toFile(), root, true))
               outside.add(e.fRel + "/");
         }
         for (int j = 0; j < m.size(); j++)
         {
            TEntry e = m.get(j);
            names.add(e.fRel);
            File t = new File(root, e.fRel);
            Path tp = t.toPath();
            boolean through = false;
            for (String l : outside)
               through |= e.fRel.startsWith(l);
            // An entry that leaves the root, for instance through "..", or that lies beneath such
            // a link stops the compare with an error.
            if (!under(t, root, true) || through)
            {
               err = "entry '" + e.fRel + "' is outside the target directory";
               break;
            }
            boolean differs;
            // A folder differs when it is absent or a link; a link differs when it is not a link
            // or points elsewhere; a file differs when it is not a plain file, its size differs,
            // or its checksum differs, or without checksum_compare its mtime second differs, so
            // 5123 ms and 5999 ms count as equal.
            if (e.fType == 'd')
               differs = !t.isDirectory() || Files.isSymbolicLink(tp);
            else if (e.fType == 'l')
               differs = !Files.isSymbolicLink(tp) || !Files.readSymbolicLink(tp).toString().equals(e.fExtra);
            else if (!t.isFile() || Files.isSymbolicLink(tp) || t.length() != e.fSize)
               differs = true;
            else if (p.has("checksum_compare"))
               differs = !md5(t).equals(e.fExtra);
            else
               differs = t.lastModified() / 1000 != e.fMtime / 1000;
            if (differs)
            {
               need.add(Integer.valueOf(j));
               // Counted as a get of its type, with the file size added to the total bytes.
               count(e.fType, false, e.fSize);
               report.add((t.exists() ? "differs: " : "missing: ") + t.getPath());
            }
         }
         List<TEntry> del = new ArrayList<TEntry>();
         // Deletes are only searched for with do_deletes, during verify or during SYNCH.
         if (p.has("do_deletes") || verify || fSync)
            extras(root, "", p, depth(p), names, del);
         for (TEntry e : del)
         {
            count(e.fType, true, 0);
            report.add("not in source: " + new File(root, e.fRel).getPath());
         }
         fNeeded.add(need);
         fToDelete.add(del);
      }
      if (verify)
      {
         TFrame f = new TFrame();
         f.writeInt(report.size());
         for (String r : report)
         {
            log("verify: " + r);
            writeStr(f, r);
         }
         f.send(fOut);
         fNeeded.clear();
         fToDelete.clear();
         sendReply(err == null ? 0 : -1, err == null ? "verify: " + report.size() + " differences" : err);
         return err == null ? 0 : -1;
      }
      log("compare: " + report.size() + " differences");
      // On success the reply is followed by the needed and delete lists; on error only the reply
      // is sent, matching sendManifest, which stops reading after a negative reply.
      sendReply(err == null ? 0 : -1, err);
      if (err != null)
         return -1;
      TFrame f = new TFrame();
      for (int i = 0; i < fNeeded.size(); i++)
      {
         f.writeInt(fNeeded.get(i).size());
         for (Integer j : fNeeded.get(i))
            f.writeInt(j.intValue());
         f.writeInt(fToDelete.get(i).size());
         for (TEntry e : fToDelete.get(i))
         {
            f.writeChar(e.fType);
            writeStr(f, e.fRel);
         }
      }
      f.send(fOut);
      return 0;
   }

   private void count(char type, boolean delete, long bytes)
   {
      // 'd', 'l' and anything else map to the folder, link and file counters, and a delete uses
      // the slot three higher; a deleted file raises fStats[FILEGETS + 3].
      int k = type == 'd' ? TStatistics.DIRGETS : type == 'l' ? TStatistics.LINKGETS : TStatistics.FILEGETS;
      fStats[delete ? k + 3 : k]++;
      fStats[TStatistics.TOTALBYTES] += bytes;
   }

   /** Target entries that the source does not have (deletes), deepest first. */
   private void extras(File dir, String rel, TIwLegacyCfg p, int depth, Set<String> names, List<TEntry> del)
   {
      String[] list = dir.list();
      if (list == null || depth <= 0)
         return;
      for (String n : list)
      {
         String r = rel.length() == 0 ? n : rel + "/" + n;
         File f = new File(dir, n);
         if (!included(p, r))
            continue;
         boolean link = Files.isSymbolicLink(f.toPath());
         // Children come before their folder, so deletes run deepest first and a folder is empty
         // before it is removed; links to folders are not descended.
         if (f.isDirectory() && !link)
            extras(f, r, p, depth - 1, names, del);
         if (!names.contains(r))
         {
            TEntry e = new TEntry();
            e.fRel = r;
            e.fType = link ? 'l' : f.isDirectory() ? 'd' : 'f';
            del.add(e);
         }
      }
   }

   //---------------- transfer

   private int sendFiles() throws IOException
   {
      // Before-deploy scripts run on the sender before any data goes out.
      runScripts("client_before_deploy", "always");
      byte[] buf = new byte[65536];
      int failed = 0;
      for (int i = 0; i < fNeeded.size() && !fStopped; i++)
      {
         File root = new File(fDep.get("area") == null ? "." : fDep.get("area"), fPaths.get(i).fValue);
         for (Integer j : fNeeded.get(i))
         {
            TEntry e = fManifests.get(i).get(j.intValue());
            // Only files carry data; the receiver creates needed folders and links from the
            // manifest alone.
            if (e.fType != 'f' || fStopped)
               continue;
            File f = new File(root, e.fRel);
            long size = f.length();
            InputStream in = null;
            // A file that cannot be opened is skipped and counted, so it never reaches the
            // receiver and the phase ends failed.
            try
            {
               in = new FileInputStream(f);
            }
            catch (IOException ex)
            {
               log("***ERROR - cannot read " + f + ": " + ex.getMessage());
               failed++;
               continue;
            }
            try
            {
               // File record: path index, entry index, byte count, then exactly that many bytes;
               // the count is the file's length now, which need not equal the manifest's size.
               fOut.writeInt(i);
               fOut.writeInt(j.intValue());
               fOut.writeLong(size);
               long left = size;
               while (left > 0)
               {
                  // If the file has grown, only the first size bytes are sent.
                  int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                  if (n < 0)
                  {
                     java.util.Arrays.fill(buf, (byte) 0); // file shrank: pad
                     n = (int) Math.min(buf.length, left);
                     failed++;
                  }
                  fOut.write(buf, 0, n);
                  left -= n;
               }
            }
            finally
            {
               in.close();
            }
         }
      }
      // Ends the stream with -1 after a full pass, or -2 when stopped, which the receiver treats
      // as an abort.
      fOut.writeInt(fStopped ? -2 : -1);
      fOut.flush();
      int rc = readReply();
      // A local failure or a stop fails the phase even when the receiver accepted.
      return failed > 0 || fStopped ? -1 : rc;
   }

   private int receiveFiles() throws IOException
   {
      byte[] buf = new byte[65536];
      int failed = 0;
      boolean aborted = false;
      while (true)
      {
         int i = fIn.readInt();
         if (i < 0)
         {
            aborted = i == -2;
            break;
         }
         int j = fIn.readInt();
         long left = fIn.readLong();
         TEntry e = fManifests.get(i).get(j);
         // Staged as stage/<path index>/<relative path>, the location commit moves the file from.
         File f = new File(new File(fStage, Integer.toString(i)), e.fRel);
         OutputStream out = null;
         try
         {
            f.getParentFile().mkdirs();
            out = new FileOutputStream(f);
         }
         catch (IOException ex)
         {
            log("***ERROR - cannot stage " + f + ": " + ex.getMessage());
            failed++;
         }
         // The bytes are read even when the staging file could not be opened, so the stream stays
         // aligned with the next record.
         while (left > 0)
         {
            int n = fIn.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0)
               throw new IOException("connection closed during transfer");
            if (out != null)
               out.write(buf, 0, n);
            left -= n;
         }
         if (out != null)
            out.close();
      }
      String msg = aborted ? "***ERROR - transfer stopped by the sender"
         : failed > 0 ? "***ERROR - " + failed + " files could not be staged" : "";
      if (msg.length() > 0)
         log(msg);
      int rc = aborted || failed > 0 ? -1 : 0;
      sendReply(rc, msg);
      return rc;
   }

   //---------------- commit, rollback, cleanup

   private int senderCommit() throws IOException
   {
      // Waits for the commit result, which the receiver sends in COMMIT1 after its own COMMIT.
      int rc = readReply();
      runScripts("client_after_deploy", rc >= 0 ? "success" : "failure");
      if (fCfg.has("do_manifest_for_events") || fCfg.has("do_manifest_for_dnr"))
         writeManifest(rc >= 0 ? "COMPLETED" : "FAILED");
      return rc;
   }

   /** The leg manifest (<iwodManifest>) that TMicroDeploy(Rx) reads from <leg log>.mf for its leg event and adapters. */
   private void writeManifest(String status) throws IOException
   {
      String area = fDep.get("area") == null ? "." : fDep.get("area");
      // Both the source and the target platform are written as the local one.
      String platform = File.separatorChar == '/' ? "UNIX" : "MSWIN32";
      // Written to the leg log path plus ".mf", replacing any earlier one.
      PrintWriter pw = new PrintWriter(new java.io.OutputStreamWriter(new FileOutputStream(fLogFile + ".mf"), "UTF-8"));
      pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      pw.println("<iwodManifest type=\"transfer\">");
      for (int i = 0; i < fPaths.size(); i++)
      {
         String srcDir = xml(new File(area, fPaths.get(i).fValue).getPath());
         String trgDir = xml(target(i));
         // Only the first path produces the profile element.
         if (i == 0)
            pw.println("<profile srcDir=\"" + srcDir + "\" trgDir=\"" + trgDir + "\" srcPlatform=\""
                       + platform + "\" trgPlatform=\"" + platform + "\"/>");
         List<TEntry> items = new ArrayList<TEntry>();
         // Needed entries come first and are marked UPDATE, deletes follow and are marked DELETE,
         // and k < updates tells them apart. Example: 2 needed and 1 delete give items 0 and 1 as
         // UPDATE and item 2 as DELETE.
         for (int j = 0; i < fNeeded.size() && j < fNeeded.get(i).size(); j++)
            items.add(fManifests.get(i).get(fNeeded.get(i).get(j).intValue()));
         int updates = items.size();
         if (i < fToDelete.size())
            items.addAll(fToDelete.get(i));
         for (int k = 0; k < items.size(); k++)
         {
            TEntry e = items.get(k);
            pw.println("<item path=\"" + xml(e.fRel) + "\" type=\""
                       + (e.fType == 'd' ? "DIRECTORY" : e.fType == 'l' ? "LINK" : "FILE")
                       + "\" reason=\"" + (k < updates ? "different" : "not in source")
                       + "\" action=\"" + (k < updates ? "UPDATE" : "DELETE") + "\" status=\"" + status
                       + "\" statusDetail=\"\" srcDir=\"" + srcDir + "\" trgDir=\"" + trgDir + "\"/>");
         }
      }
      pw.println("</iwodManifest>");
      pw.close();
   }

   private static String xml(String s)
   {
      // '&' is escaped first so the entities added afterwards are not escaped again.
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }

   private int commit() throws IOException
   {
      runScripts("server_before_deploy", "always");
      String err = null;
      try
      {
         for (int i = 0; i < fNeeded.size(); i++)
         {
            File root = new File(target(i));
            boolean keepTime = !fPaths.get(i).has("skip_time_clone");
            // A missing target root is created and journaled, so rollback removes it again.
            if (!root.isDirectory())
            {
               Files.createDirectories(root.toPath());
               fJournal.add(new String[] {"mkdir", root.getPath(), null});
            }
            for (Integer j : fNeeded.get(i))
            {
               TEntry e = fManifests.get(i).get(j.intValue());
               File t = new File(root, e.fRel);
               String back = null;
               // Anything already at the target, a dangling link included, is moved to backup
               // first, unless a folder meets a folder.
               if (Files.exists(t.toPath(), LinkOption.NOFOLLOW_LINKS) && !(e.fType == 'd' && t.isDirectory()))
                  back = saveAside(i, e.fRel, t);
               if (e.fType == 'd')
               {
                  if (!t.isDirectory())
                  {
                     Files.createDirectory(t.toPath());
                     fJournal.add(new String[] {"mkdir", t.getPath(), back});
                  }
                  continue;
               }
               // The put is journaled before the file or link is created, so a failure in between
               // is still undone.
               fJournal.add(new String[] {"put", t.getPath(), back});
               if (e.fType == 'l')
                  Files.createSymbolicLink(t.toPath(), Paths.get(e.fExtra));
               else
               {
                  File s = new File(new File(fStage, Integer.toString(i)), e.fRel);
                  // Moves the staged file over the target; the manifest's mtime is applied unless
                  // skip_time_clone is set.
                  Files.move(s.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
                  if (keepTime)
                     t.setLastModified(e.fMtime);
               }
            }
            // Deletes arrive deepest first from extras, so each folder is empty when Files.delete
            // removes it; files and links are moved to backup instead of being deleted.
            for (TEntry e : fToDelete.get(i))
            {
               File t = new File(root, e.fRel);
               if (e.fType == 'd')
               {
                  Files.delete(t.toPath());
                  fJournal.add(new String[] {"rmdir", t.getPath(), null});
               }
               else
                  fJournal.add(new String[] {"del", t.getPath(), saveAside(i, e.fRel, t)});
            }
         }
      }
      catch (IOException e)
      {
         // The first I/O error stops the commit; the steps already done stay journaled for
         // rollback.
         err = "***ERROR - commit: " + e;
         log(err);
      }
      log("commit: " + (err == null ? "done" : "failed"));
      // the receiving leg's delivery adapters read it
      writeManifest(err == null ? "COMPLETED" : "FAILED");
      // Kept for the COMMIT1 reply that the sender is waiting on.
      fCommitErr = err;
      return err == null ? 0 : -1;
   }

   private String saveAside(int i, String rel, File t) throws IOException
   {
      // Backups mirror the target layout under backup/<path index>, and the returned backup path
      // goes into the journal.
      File b = new File(new File(fBackup, Integer.toString(i)), rel);
      b.getParentFile().mkdirs();
      Files.move(t.toPath(), b.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return b.getPath();
   }

   private int rollback()
   {
      // The sender has nothing to undo.
      if (fMode != kReceiver)
         return 0;
      int failed = 0;
      // Steps are undone newest first: a removed folder is recreated, a created entry is deleted,
      // and then any backup is moved back into place.
      List<String[]> rev = new ArrayList<String[]>(fJournal);
      Collections.reverse(rev);
      for (String[] a : rev)
      {
         try
         {
            Path t = Paths.get(a[1]);
            if (a[0].equals("rmdir"))
               Files.createDirectories(t);
            else if (a[0].equals("mkdir") || a[0].equals("put"))
               Files.deleteIfExists(t);
            if (a[2] != null)
               Files.move(Paths.get(a[2]), t, StandardCopyOption.REPLACE_EXISTING);
         }
         catch (IOException e)
         {
            log("***ERROR - rollback of " + a[1] + ": " + e);
            failed++;
         }
      }
      // The journal is cleared and the staging tree removed; the backup tree stays until cleanup.
      fJournal.clear();
      removeTree(fStage);
      log("rollback: " + (failed == 0 ? "done" : failed + " items failed"));
      return failed == 0 ? 0 : -1;
   }

   private int cleanup()
   {
      if (fMode == kReceiver)
      {
         // Both temporary trees are removed, whether the leg committed or rolled back.
         removeTree(fStage);
         removeTree(fBackup);
      }
      return 0;
   }

   static void removeTree(File f)
   {
      if (f == null || !Files.exists(f.toPath(), LinkOption.NOFOLLOW_LINKS))
         return;
      // A link is deleted itself and never followed; failed deletes are ignored.
      if (f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
      {
         File[] kids = f.listFiles();
         for (int i = 0; kids != null && i < kids.length; i++)
            removeTree(kids[i]);
      }
      f.delete();
   }

   //======================================================================
   // deploy_run_script blocks

   void runScripts(String trigger, String state)
   {
      // The receiver skips scripts when disable_scripts is set, and only the receiver filters
      // commands by regex.
      if (fDep == null || (fMode == kReceiver && fDisableScripts))
         return;
      runScripts(fDep, fLogFile, trigger, state, fMode == kReceiver ? fDnrRegex : null);
   }

   /** Runs the deploy_run_script blocks whose when= names the trigger and the state. */
   static int runScripts(TIwLegacyCfg dep, String logFile, String trigger, String state, List<String> regex)
   {
      int rc = 0;
      for (TIwLegacyCfg b : dep.blocks("deploy_run_script"))
      {
         String when = b.get("when");
         if (when == null)
            continue;
         // when holds "<trigger> [on_<state> ...]": the first word must equal the trigger, and
         // unless the state is always, the text must contain on_<state>; "server_after_deploy
         // on_failure" runs only for failure.
         String[] tok = when.trim().split("\\s+");
         boolean on = tok[0].equals(trigger);
         if (on && !state.equals("always"))
            on = when.contains("on_" + state);
         if (!on)
            continue;
         boolean allowed = regex == null || regex.isEmpty();
         // With a regex list, the command must fully match one of its entries.
         for (int i = 0; !allowed && i < regex.size(); i++)
            allowed = Pattern.compile(regex.get(i)).matcher(b.fValue).matches();
         if (!allowed)
         {
            log(logFile, "***WARNING - script not allowed: " + b.fValue);
            continue;
         }
         try
         {
            // The block's value runs under /bin/sh -c, in the where directory when given, with its
            // output and errors appended to the log file.
            ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", b.fValue);
            String where = b.get("where");
            if (where != null && where.length() > 0)
               pb.directory(new File(where));
            pb.redirectErrorStream(true);
            if (logFile != null && logFile.length() > 0)
               pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logFile)));
            log(logFile, "running " + trigger + " script: " + b.fValue);
            Process proc = pb.start();
            // Unless async=yes the call waits for the script; a nonzero exit or any exception sets
            // the result to -1, but the remaining scripts still run.
            if (!"yes".equals(b.get("async")) && proc.waitFor() != 0)
            {
               log(logFile, "***ERROR - script returned " + proc.exitValue() + ": " + b.fValue);
               rc = -1;
            }
         }
         catch (Exception e)
         {
            log(logFile, "***ERROR - script " + b.fValue + ": " + e);
            rc = -1;
         }
      }
      return rc;
   }
}
