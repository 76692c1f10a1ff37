/*
 * Sets up and supervises the DataDeploy module on a background thread. SetUpDdModule turns the
 * server configuration into four name=value arguments and builds the manager, whose constructor
 * hands them to a new IWDataDeploy engine; the caller then starts the thread. run starts the
 * engine on its own thread, polls it for its event loop, and reports the outcome by adding a
 * status string to fStat and notifying it. It then blocks on the shared dispatch queue until
 * stopThread sets the shutdown flag and enqueues a wake-up item.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.TDatadeploySvrCfg;
import com.melvaza.dd100.dd.IWDataDeploy;
import com.melvaza.dd100.dd.TDASThreadManager;
import com.melvaza.dd100.dd.TEventLoop;
import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Database Deployment Manager
 *
 * A thread that starts the DataDeploy engine and then waits on a
 * dispatch queue until it is shut down.
 */
public class TDataDeployManager extends java.lang.Thread
{

  private TDeploySvrEngine fEngine;

  /**
   * The DataDeploy engine: run executes it on a separate thread and polls it for the event loop,
   * and stopThread stops it.
   */
  private IWDataDeploy fDDEngine;

  /**
   * Checked only after NextItem returns, so setting it alone does not end run; stopThread also
   * enqueues an item to wake the loop.
   */
  private boolean fShutDown = false;

  private TEventLoop fEventLoop = null;

  private boolean  fIsValid = true;

  /**
   * Status handoff: each run adds exactly one of FAILED, PARTIAL or SUCCEEDED and calls notify, so
   * a thread waiting on this vector's monitor can read the outcome.
   */
  public Vector fStat = new Vector();

  protected Thread fDataDeployThread = null;

  /**
   * Static, so every instance shares it; each constructor replaces it with a fresh queue.
   */
  public static TDbDispatchQueue fgDbDispatchQueue = null;

  private static String fgDdModuleLog = null;
  public static final String kDdModuleLogName = "ddmodule.log";



  // *************************************************************************
  // *   constructor                                                         *
  // *************************************************************************

  public TDataDeployManager(String[] args, TDeploySvrEngine engine)
  {
      fEngine = engine;
      fgDbDispatchQueue = new TDbDispatchQueue();

     // set property that specifies location of OD installation
     System.setProperty("od.inst.home", TDeploySvrEngine.getOdInstHome() );

     fDDEngine = new IWDataDeploy();

     // process the daemon configuration parameters
      fDDEngine.ProcessArgs(args);


  }

  // *************************************************************************
  // *   public methods                                                      *
  // *************************************************************************

  public void run()
  {
      TDeploySvrEngine.logln("Instantiate database deployment capability");

      // The engine is a Runnable with its own thread named DDThread; this thread only supervises
      // it.
      fDataDeployThread = new Thread (fDDEngine, "DDThread");
      fDataDeployThread.start();


      int cnt = 0;
      // Polls once a second; the break comes when cnt reaches 11, so the engine gets about eleven
      // seconds to produce its event loop before the start is reported as FAILED.
      while (fEventLoop == null) {
         cnt++;
         try {
            Thread.sleep(1000);
         }
         catch (InterruptedException ie) {}
         fEventLoop = fDDEngine.GetEventLoop();
         if (cnt > 10) break;
      }

      if (fEventLoop == null)
      {
          synchronized (fStat)
          {
              fStat.addElement(new String("FAILED"));
              fStat.notify();
          }
          return;
      }

      // has event sub been validated ?
      boolean es;
      // Event subscription is checked only when DAS support is on; otherwise the start counts as
      // full success.
      if ((fDDEngine.hasDASSupportEnabled()))
          es=fDDEngine.IsEventSubValid();
      else
          es=true;

      if (fEventLoop != null)
      {
          if (es)
          {
              synchronized (fStat)
              {
                  fStat.addElement(new String("SUCCEEDED"));
                  fStat.notify();
              }
          }
          else //false == es
          {
              // PARTIAL means the engine runs but event subscription failed; the warnings are
              // logged before the waiting thread is woken.
              synchronized (fStat)
              {
                  fStat.addElement(new String("PARTIAL"));
                  TDeploySvrEngine.logln("***WARNING -  Could not subscribe to TeamSite events.");
                  TDeploySvrEngine.logln("If wish to operate DAS, check that TeamSite and its event server is configured and running, and restart OpenDeploy.");
                  fStat.notify();
              }
          }
      }
      else
      {
          synchronized (fStat)
          {
              fStat.addElement(new String("FAILED"));
              TDeploySvrEngine.logln("DataDeploy Module failed to Start ");
              fStat.notify();
          }
      }

      try
      {
          String item;
          // The loop ends only when fShutDown is seen true after an item arrives; the stop-daemon
          // item itself adds only a log line.
          while (!fShutDown)  // fShutDown is a flag to end the thread
          {
              item = fgDbDispatchQueue.NextItem(); // a blocking queue, waits here 'til
                  // something exists on the queue
              if (null != item
                    && item.equals("stop-daemon"))  /// To let the Opendeploy daemon stop on doing stop daemon
              {
                  TDeploySvrEngine.logln("Request to shutdown DataDeploy Thread");

              }
          }
      TDeploySvrEngine.logln("Bringing Down DataDeploy Thread");

      }

      catch ( InterruptedException ie )
      {
          TDeploySvrEngine.logln("Interrupted Exception in TDataDeployManager" +
               ie.getMessage());
      }
  }



  // *************************************************************************
  // *   public methods                                                      *
  // *************************************************************************
  public void DispatchDbDeployment( String item)
  {
    }


  /**
   * Order matters: the flag is set before the wake-up item is queued, so when run's blocked
   * NextItem returns, the loop sees the flag and exits. The engine thread is then stopped
   * separately.
   */
  public void stopThread()
  {
      fShutDown = true;
      fgDbDispatchQueue.AddWorkItem("stop-daemon");
      if( fDDEngine != null ) {
        fDDEngine.stopDDD();
      }
  }

  public boolean isValid()
  {
      return fIsValid;
  }

  /**
   * True once run has obtained the event loop, including the PARTIAL case; false before that or
   * after polling gave up.
   */
  public boolean hasEngineStarted()
  {
      if (fEventLoop == null)
      {
          return false;
      }
      else
      {
          return true;
      }
  }

  /**
   * Returns null without building anything when cfg is null, disabled or has no DataDeploy
   * properties. The returned manager's thread is not yet started.
   */
  public static TDataDeployManager SetUpDdModule(TDatadeploySvrCfg cfg,
                                                           TDeploySvrEngine parent)
  {
      TDataDeployManager ddmgr = null;
      String [] ddargs = null;

      if ( ((null==cfg )) ||
           (!cfg.isEnabled())
         ) {
         TDeploySvrEngine.logln("*** DataDeploy module not enabled ***");
         return null;
     }
     TDeploySvrEngine.logln("*** DataDeploy module enabled ***");

     // dump the configuration for internal debugging purposes,
     // if requested
     if ( cfg.doInternalDebugging() )
     {
     TDeploySvrEngine.logln("Deploy Cfg:\n" + cfg.toString());
     }

    // Get the DataDeploy properties from the configuration.
    Properties props =  cfg.getDDProps();

    if (props == null) return null;

    // Now set up the parameters to supply to the DD module
    ddargs = new String[4];

    // Example: with install home H this is H/etc/daemon.cfg, using the platform separator.
    String daemoncfg = TDeploySvrEngine.getOdInstHome() +
      File.separator + "etc" + File.separator + "daemon.cfg";

    ddargs[0] = new String("cfg=" + daemoncfg);

    ddargs[1] = new String("runmode=" + props.getProperty("runmode") );

    ddargs[2] = new String("port=" + props.getProperty("daemon_port"));

    // Uses the server log path when set; when it is null or empty, falls back to
    // <home>/log/ddmodule.log.
    fgDdModuleLog = TLogUtil.serverLogFilePathStr;
    if(fgDdModuleLog == null || fgDdModuleLog.length() == 0) {
        fgDdModuleLog = TDeploySvrEngine.getOdInstHome() + File.separator + "log" +
                  File.separator + kDdModuleLogName;
    }

    ddargs[3] = new String("svrlogfile=" + fgDdModuleLog);

    // tell the DataDeploy module whether loading the hopi library
    // should be attempted
    if ( TDeploySvrEngine.fgLoadHopiLibrary )
    {
        IWDataDeploy.setHopiFlag(1);
    }
    else
    {
        IWDataDeploy.setHopiFlag(-1);
    }


     // construct module engine
     ddmgr = new TDataDeployManager(ddargs, parent);
     return ddmgr;
 }

 public static String GetDdModuleLogfilePath() {
    String fn = fgDdModuleLog;
    return fn;
 }



  /**
   *  Reads runmode and daemon_port from the iwsyncdb.cfg file
   *  and copies them into the TDASThreadManager properties.
   */
  private static Properties processIwsyncdbCfg() // unused for the moment
  {
      // Reads <home>/etc/iwsyncdb.cfg, defaults runmode to threadperbranch, and copies runmode and
      // daemon_port into the static TDASThreadManager properties. Returns null if the file cannot
      // be read or daemon_port is missing.
      String path = null;
      path = TDeploySvrEngine.getOdInstHome() + File.separator + "etc" +
          File.separator + "iwsyncdb.cfg";

      Properties iwsyncdbProps = new Properties();

      try
      {
          FileInputStream fin = null;
          fin = new FileInputStream(path);
          iwsyncdbProps.load(fin);
      } catch (FileNotFoundException e1)
      {
          TDeploySvrEngine.logln("***ERROR - FileNotFoundException:" + e1.getMessage());
          return null;
      }
      catch (IOException e2)
      {
          TDeploySvrEngine.logln("***ERROR - IOException:" + e2.getMessage());
          return null;
      }

      String runModeProp = iwsyncdbProps.getProperty("runmode");
      if(null == runModeProp)
      {
        iwsyncdbProps.setProperty("runmode","threadperbranch");
      }

      // runmode is copied before daemon_port is checked, so it is already set even when the method
      // then returns null.
      TDASThreadManager.prop.setProperty("runmode",
                                         iwsyncdbProps.getProperty("runmode") );
      if ( null != iwsyncdbProps.getProperty("daemon_port") )
      {
          TDASThreadManager.prop.setProperty("daemon_port",
                                             iwsyncdbProps.getProperty("daemon_port") );
      }
      else
      {
          TDeploySvrEngine.logln("***ERROR - daemon_port not specified");
          return null;
      }
      return iwsyncdbProps;
  }

}
