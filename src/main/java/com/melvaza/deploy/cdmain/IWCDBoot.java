package com.melvaza.deploy.cdmain;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class IWCDBoot implements Runnable {
  private String[] fArgv;

  /**
   * Holds messages written by the {@link #logToBuff(String)} method until
   * they can be output.
   */
  private static List fMsgBuff = null;

  /**
   * Host array of names of directories to look in for classes and jars
   */
  private final static String kDynaLoadDirPathsArray[] = {
    "userlib",
    "drivers"
  };

  /**
   * Default class name of OpenDeploy's main class.
   */
  private String odClassName = "com.melvaza.deploy.cdmain.IWCDMain";

  private IWCDBoot(String[] argv) {
    super();
    fArgv = argv;
  }

  /**
   * Set the name of the OpenDeploy main class.
   * 
   * @param aName,
   *          name of OpenDeploy's main class
   */
  void setOdClassName(String aName) {
    odClassName = aName;
  }

  /**
   * Get the name of the OpenDeploy main class.
   * 
   * @return String, name of OpenDeploy's main class
   */
  String getOdClassName() {
    return odClassName;
  }

  public static void main(String[] argv) {

    //
    // Get the properties and construct the classpath we'll use for
    // the new classloader. All paths are added in URL format,
    // directories as file: URLs and archives as jar: URLs.
    //
    Properties prop = System.getProperties();
    String odHome = prop.getProperty("od.home");
    if (odHome == null) {
      String tmpStr = "***ERROR - Missing -Dod.home system property for "
          + "OpenDeploy home "
          + " in command line or it was specified as null.";
      IWCDMain.logToBufAndSysout(tmpStr);

      tmpStr = TLogUtil.msgHeader(TLogUtil.SVR, "") + "Bring up of "
          + "OpenDeploy server FAILED.";
      IWCDMain.logToBufAndSysout(tmpStr);

      // Exit status 3 marks a missing od.home.
      System.exit(3);
    }

    // Check if a particular OpenDeploy instance that needs to be
    // brought up on the local machine was specified with the
    // "od.inst.name" system property.
    // If not, then default to the "initial" instance.
    String odInst = prop.getProperty("od.inst.name", "initial");
    String odInstHome;
    // The match ignores case; any other name, e.g. "east", resolves to od.home/inst/east.
    if (odInst.equalsIgnoreCase("initial")) {
      odInstHome = odHome;
    } else {
      odInstHome = odHome + File.separator + "inst" + File.separator + odInst;
    }

    ArrayList list = new ArrayList();
    // Add the system classpath.
    String cp = prop.getProperty("java.class.path");
    if (cp != null) {
      StringTokenizer tok = new StringTokenizer(cp, File.pathSeparator);
      while (tok.hasMoreTokens()) {
        String dir = tok.nextToken();

        File file = new File(dir);
        try {
          if (file.exists() && file.canRead()) {
            URL url = null;

            if (file.isDirectory()) {
              url = file.toURI().toURL();
            } else {
              // Archives need the jar: form ending in "!/", e.g. jar:file:/opt/od/lib/a.jar!/;
              // directories stay plain file: URLs.
              url = new URL("jar", "", file.toURI().toURL().toString()
                  + "!/");
            }
            list.add(url.toString());
          }
        } catch (IOException e) {
          String tmpStr = "***WARNING - Unable to add '" + dir
              + "' to the classpath.  " + "SKIPPING...";
          // Buffered because the main class is not loaded yet; run() forwards these messages to
          // it.
          logToBuff(tmpStr);

          tmpStr = "***WARNING - Reason: " + e.getMessage();
          logToBuff(tmpStr);
        }
      }
    }

    // Add the dynamic loads areas that contain user and IW drivers
    for (int count = 0; count < kDynaLoadDirPathsArray.length; count++) {
      // Entries are added in order: system classpath first, then userlib, then drivers.
      File userlib = new File(odInstHome, kDynaLoadDirPathsArray[count]);

      // look for root classes directory
      File userlibClasses = new File(userlib, "classes");
      if (userlibClasses.isDirectory() && userlibClasses.canRead()) {
        try {
          // Don't append !/ to a directory!!!
          URL url = userlibClasses.toURI().toURL();
          list.add(url.toString());

        } catch (IOException e) {
          String tmpStr = "***WARNING - Unable to add '" + userlibClasses
              + "' to the classpath.  " + "SKIPPING...";
          logToBuff(tmpStr);

          tmpStr = "***WARNING - Reason: " + e.getMessage();
          logToBuff(tmpStr);
        }
      }

      // add any jars
      File[] jar = userlib.listFiles();
      // listFiles() returns null when the directory is missing or unreadable, which simply skips
      // it.
      for (int i = 0; jar != null && i < jar.length; i++) {
        // Lower-casing lets names such as DRIVER.JAR or x.ZIP match too.
        String name = jar[i].getName().toLowerCase();
        if ((name.endsWith(".jar") || name.endsWith(".zip"))
            && jar[i].isFile() && jar[i].canRead()) {
          try {
            URL url = new URL("jar", "", jar[i].toURI().toURL().toString() + "!/");
            list.add(url.toString());

          } catch (IOException e) {
            String tmpStr = "***WARNING - Unable to add '" + jar[i].getPath()
                + "' to the classpath.  " + "SKIPPING...";
            logToBuff(tmpStr);

            tmpStr = "***WARNING - Reason: " + e.getMessage();
            logToBuff(tmpStr);
          }
        }
      }
    }

    // check for the od.class.name sysprop
    String className = prop.getProperty("od.class.name");
    IWCDBoot cdboot = new IWCDBoot(argv);
    if (null != className) {
      cdboot.setOdClassName(className);
    }

    Thread main = new Thread(cdboot, "OpenDeploy Main");

    // Only "true", in any case, turns this off; the thread then keeps the context loader it
    // inherited.
    if (!prop.getProperty("od.nodynlibs", "false").equalsIgnoreCase("true")) {
      ClassLoader oldCL = main.getContextClassLoader();

      IWCDClassLoader newCl = new IWCDClassLoader((String[]) list
          .toArray(new String[0]), oldCL);
      newCl.setDelegate(true);
      main.setContextClassLoader(newCl);
    }

    // Now, execute the main od class.
    main.start();

    try {
      // Keeps main() alive until the OpenDeploy thread ends; an interrupt just lets main() return.
      main.join();
    } catch (InterruptedException ignore) {
    }
  }

  /**
   * Loads the OpenDeploy main class through the thread's context class
   * loader, hands it any buffered messages and invokes its main method.
   */
  public void run() {
    try {
      // Loads through the context loader set in main(), so classes come from the userlib and
      // drivers paths unless od.nodynlibs is "true".
      Class IWCDMain = Class.forName(getOdClassName(), true, Thread
          .currentThread().getContextClassLoader());
      // Pass the buffered messages on to the loaded main class's
      // logToBufAndSysout.
      if (fMsgBuff != null) {
        Method logToBufAndSysout = IWCDMain.getMethod("logToBufAndSysout",
            new Class[]{
              String.class
            });
        // be paranoid.. we might get some things logged to the buffer while
        // we are trying to output its contents.
        synchronized (getClass()) {
          for (Iterator i = fMsgBuff.iterator(); i.hasNext();) {
            String msg = (String) i.next();
            logToBufAndSysout.invoke(null, new Object[]{
              msg
            });
            // Removing through the iterator empties the buffer without a
            // ConcurrentModificationException, so each message is forwarded once.
            i.remove();
          }
        }
      }

      // fArgv.getClass() is String[].class, matching the signature of a standard main method.
      Method main = IWCDMain.getMethod("main", new Class[]{
        fArgv.getClass()
      }); // get and save a reference to the main method
      main.invoke(null, new Object[]{
        fArgv
      });
    } catch (ClassNotFoundException e) {
      // Each failure is only printed; the thread ends and main() returns after join().
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  /**
   * Used temporarily until IWCDMain can be started and can then take over the
   * use of logToBufAndSysout to output and log messages.
   */
  public static synchronized void logToBuff(String msg) {
    // synch so we don't partially output the buffer if some thread has concurrently
    // decided we need to start logging to it
    if (fMsgBuff == null) {
      fMsgBuff = new ArrayList();
    }
    fMsgBuff.add(msg);
  }

}
