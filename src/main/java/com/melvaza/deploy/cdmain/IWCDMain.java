package com.melvaza.deploy.cdmain;

import com.melvaza.config100.TWebServicesCfg;
import com.melvaza.deploy.clt.TCltProxy;
import com.melvaza.deploy.engine.TAgentException;
import com.melvaza.deploy.engine.TDeployServiceImpl;
import com.melvaza.deploy.engine.TDeploySvrEngine;
import com.melvaza.deploy.engine.TIwLicense;
import com.melvaza.deploy.engine.TOldLicense;
import com.melvaza.deploy.secure.TDeploySvrSecure;
import com.melvaza.deploy.secure.TODSecureException;
import com.melvaza.deploy.secure.TRoleParms;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.deploy.websvc.TDeployWebSvc;
import com.melvaza.log.TFileLogWriter;
import com.melvaza.log.TLogger;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Main class of the OpenDeploy server, started by {@link IWCDBoot} through
 * {@link IWCDClassLoader}. It sets up the OD homes, the server log, the
 * licence and the role databases, then creates and starts the engine and the
 * services around it, and stops them all at shutdown.
 */
public class IWCDMain {
  /**
   * Messages given before the server log exists.
   */
  private static List fgMsgBuff = new ArrayList();

  /**
   * Set only once the engine has started; shutdown reads null as nothing to stop, and sets it back
   * to null when done.
   */
  private static TDeploySvrEngine fgEngine = null;

  /**
   * True only after TDeployWebSvc.start returned, so shutdown stops web services only when they
   * were started.
   */
  private static boolean fgWebSvcStarted = false;

  /**
   * Prints a message and writes it to the server log, or keeps it until the
   * server log is set up.
   */
  public static synchronized void logToBufAndSysout(String msg) {
    // The method and the replay in main both lock on IWCDMain.class. A message from another thread
    // therefore lands in the buffer before the replay or in the log after it, and none is lost.
    System.out.println(msg);
    if (TLogUtil.serverLogger != null) {
      TLogUtil.logln(TLogUtil.SVR, msg);
    } else {
      fgMsgBuff.add(msg);
    }
  }

  public static void main(String[] argv) {
    // OD home and instance home, as IWCDBoot derives them
    String odHome = System.getProperty("od.home");
    String odInst = System.getProperty("od.inst.name", "initial");
    // Any case of "initial" uses the OD home itself. Another name, e.g. "east", gives
    // <odHome>/inst/east.
    String odInstHome = odInst.equalsIgnoreCase("initial") ? odHome : odHome
        + File.separator + "inst" + File.separator + odInst;
    TDeploySvrEngine.fgIWOdHome = odHome;
    TDeploySvrEngine.setOdInstHome(odInstHome);
    TDeploySvrSecure.fgIWOdHome = odHome;
    TDeploySvrSecure.setOdInstHome(odInstHome);

    // Package type (install/odtypecode) and configuration files
    boolean recvOnly = true;
    try {
      // Every package but the base one counts as a receiver. If the type cannot be read, recvOnly
      // keeps its default of true.
      recvOnly = TIwLicense.checkInstalledPackage(odHome) != TIwLicense.kBasePkg;
    } catch (IOException e) {
      logToBufAndSysout("***WARNING - Cannot read the package type in "
          + odHome + File.separator + "install" + File.separator
          + "odtypecode, taking receiver: " + e.getMessage());
    }
    String etcDir = odInstHome + File.separator + "etc" + File.separator;
    // argv[0] is the engine config, argv[1] the nodes file and argv[2] the debug file path. The
    // first two default to files under etc.
    String cfgFile = argv.length > 0 ? argv[0] : etcDir
        + (recvOnly ? "odrcvr.xml" : "odbase.xml");
    String nodesFile = argv.length > 1 ? argv[1] : etcDir + "odnodes.xml";
    if (argv.length > 2) {
      TDeploySvrEngine.fgDbgFilePathStr = argv[2];
    }
    // Only the file names are kept here; the full paths go to TDeploySvrEngine.create below.
    TDeploySvrEngine.fgEngineCfgName = new File(cfgFile).getName();
    TDeploySvrEngine.fgNodesCfgName = new File(nodesFile).getName();
    TDeploySvrEngine.fFileEncoding = System.getProperty("file.encoding");
    TDeploySvrEngine.fLocaleDirFullPath = odHome + File.separator + "locale";

    // Server log
    File logDir = new File(odInstHome, "log");
    // The mkdirs result is not checked. A missing directory shows up as the IOException from
    // TFileLogWriter.
    logDir.mkdirs();
    String logPath = logDir.getPath() + File.separator
        + TLogUtil.serverLogName(recvOnly);
    TLogUtil.serverLogDirStr = logDir.getPath();
    TLogUtil.serverLogFilePathStr = logPath;
    TLogUtil.serverLogLevel = TLogUtil.VERBOSE;
    TLogUtil.serverGRC = TLogUtil.NO;
    TLogger logger = new TLogger();
    logger.setLogMode(31);
    try {
      TFileLogWriter fileWriter = new TFileLogWriter(logPath);
      fileWriter.setLogMode(31);
      logger.addLogWriter(fileWriter);
    } catch (IOException e) {
      // failStart exits the JVM, so the code below always has a log writer.
      failStart("Could not create the server log " + logPath, e.getMessage());
    }
    logger.debugEvent("BEGIN LOG: Logfile [" + logPath + "] ---------\n");
    logger.flushAll();
    // The buffered messages are replayed before serverLogger is published, so the log keeps them
    // in their original order.
    synchronized (IWCDMain.class) {
      TLogUtil.serverLogger = logger;
      for (Iterator i = fgMsgBuff.iterator(); i.hasNext();) {
        TLogUtil.logln(TLogUtil.SVR, (String) i.next());
      }
      fgMsgBuff.clear();
    }
    logToBufAndSysout("Starting OpenDeploy server, OD home " + odHome
        + ", instance home " + odInstHome + ", log " + logPath);

    // Licence: OD.lic, else the legacy check; with neither, operations
    // stay disabled
    TIwLicense lic = null;
    try {
      lic = TIwLicense.validateLicenseFile(odHome);
    } catch (Exception e) {
      logToBufAndSysout("***ERROR - License file is not valid: " + e.getMessage());
    }
    if (lic == null) {
      lic = new TIwLicense((TOldLicense) null);
    }
    // The licence is set before getDisableOperations is asked, since that answer comes from it.
    TDeploySvrEngine.fgOdLicense = lic;
    logToBufAndSysout(lic.handleTrial());
    if (TDeploySvrEngine.getDisableOperations()) {
      logToBufAndSysout("***ERROR - No valid license: this server sends and "
          + "receives no deployment.");
    }

    // The role databases must start first; a failure in either them or the engine ends the start
    // with exit code 3.
    try {
      // Role databases
      TDeploySvrSecure.create(
          new TRoleParms(TDeploySvrSecure.OD_ADMIN, null, null,
              TDeploySvrSecure.DEFAULT_ROLEDB_POLLRATE),
          System.getProperty("user.name"),
          new TRoleParms(TDeploySvrSecure.OD_USER, null, null,
              TDeploySvrSecure.DEFAULT_ROLEDB_POLLRATE)).start();

      // Engine
      TDeploySvrEngine engine = TDeploySvrEngine.create(cfgFile, nodesFile);
      if (!engine.isValid()) {
        throw new TAgentException("AGENT_CONFIG_FILE.");
      }
      engine.start();
      fgEngine = engine;
    } catch (TAgentException e) {
      failStart(e.getMessage(), e.getDetails());
    } catch (TODSecureException e) {
      failStart(e.getMessage(), null);
    }
    // The hook is only reached once the engine runs, because a failed start has already exited.
    Runtime.getRuntime().addShutdownHook(new Thread("OpenDeploy Shutdown") {
      public void run() {
        shutdown();
      }
    });

    // RMI API object (IWDeployService) and CLT socket proxy
    // (TCltProxy.createSingleton) are started here.
    try {
      // A stop requested over RMI runs shutdown, then exits with 0. The exit also runs the hook,
      // which returns at once because fgEngine is null by then.
      TDeployServiceImpl.bind(Integer.getInteger("od.rmi.port",
          TDeployServiceImpl.kDefaultPort).intValue(), new Runnable() {
        public void run() {
          shutdown();
          System.exit(0);
        }
      });
    } catch (RemoteException e) {
      // A failed RMI service is not fatal; the engine keeps running without the API.
      logToBufAndSysout("***ERROR - RMI service did not start: " + e.getMessage());
    }
    TCltProxy.createSingleton(Integer.getInteger("od.cltproxy.port",
        TCltProxy.kDefaultPort), "localhost", "localhost", "yes");

    // Web services, when the configuration enables them
    TWebServicesCfg webCfg = fgEngine.getSvrCfg().getWebServices();
    // Web services start only when the section exists and enabled is "yes" in any case.
    if (webCfg != null && "yes".equalsIgnoreCase(webCfg.getEnabled())) {
      try {
        TDeployWebSvc.create().start();
        fgWebSvcStarted = true;
      } catch (RuntimeException e) {
        // A web service failure is logged and the server still starts.
        logToBufAndSysout("***ERROR - Web services did not start: "
            + e.getMessage());
      }
    }
    logToBufAndSysout("OpenDeploy server started");
  }

  /**
   * Logs the failure and always exits with code 3; it never returns.
   */
  private static void failStart(String msg, String details) {
    logToBufAndSysout("***ERROR - " + msg);
    if (details != null) {
      logToBufAndSysout("***ERROR - " + details);
    }
    logToBufAndSysout(TLogUtil.msgHeader(TLogUtil.SVR, "")
        + "Bring up of OpenDeploy server FAILED.");
    System.exit(3);
  }

  /**
   * Stops the services and the engine, writes the role databases and closes
   * the server log. Called by the shutdown hook and to stop the server.
   */
  public static synchronized void shutdown() {
    // This returns at once for a second call, e.g. the hook after an RMI stop, and for a call
    // before the engine started.
    if (fgEngine == null) {
      return;
    }
    logToBufAndSysout("Stopping OpenDeploy server");
    // CLT socket proxy and RMI API object are stopped here.
    TCltProxy.destroySingleton();
    // The front ends go first so no new request reaches the engine while it stops.
    TDeployServiceImpl.unbind();
    if (fgWebSvcStarted) {
      TDeployWebSvc.instance().shutDown();
    }
    fgEngine.stop();
    fgEngine = null;
    // The role databases are shut down after the engine, which may still use them while stopping.
    TDeploySvrSecure.instance().shutDown();
    logToBufAndSysout("OpenDeploy server stopped");
    // The log is closed last so the stop messages get written. Later messages go back into the
    // buffer.
    TLogUtil.serverLogger.flushAll();
    TLogUtil.serverLogger.closeAll();
    TLogUtil.serverLogger = null;
  }
}
