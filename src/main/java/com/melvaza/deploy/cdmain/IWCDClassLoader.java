package com.melvaza.deploy.cdmain;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class loader of the OpenDeploy server, set up by {@link IWCDBoot}. It looks
 * in its own URLs (the class path, then userlib and drivers of the OD
 * instance) before its parent, so that the server and the classes it loads by
 * name see the user libraries and JDBC drivers. Classes of the platform are
 * always taken from the parent; with delegation on, the parent is also asked
 * for a class that none of the URLs holds.
 */
public class IWCDClassLoader extends URLClassLoader {
  /**
   * Name prefixes that are always loaded by the parent.
   */
  private final static String kParentFirstPrefixes[] = {
    "java.",
    "javax.",
    "jdk.",
    "sun.",
    "org.w3c.dom.",
    "org.xml.sax."
  };

  private boolean fDelegate = false;

  public IWCDClassLoader(String[] urlStrings, ClassLoader parent) {
    super(toURLs(urlStrings), parent);
  }

  /**
   * Set whether the parent is asked for classes not found in the URLs.
   * 
   * @param delegate
   *          true to fall back on the parent class loader
   */
  public void setDelegate(boolean delegate) {
    fDelegate = delegate;
  }

  private static URL[] toURLs(String[] urlStrings) {
    List urls = new ArrayList();
    // A null array gives no URLs; a malformed entry is logged and skipped, so the result can be
    // shorter than the input.
    for (int i = 0; urlStrings != null && i < urlStrings.length; i++) {
      try {
        urls.add(new URL(urlStrings[i]));
      } catch (MalformedURLException e) {
        IWCDBoot.logToBuff("***WARNING - Unable to add '" + urlStrings[i]
            + "' to the classpath.  SKIPPING...");
        IWCDBoot.logToBuff("***WARNING - Reason: " + e.getMessage());
      }
    }
    return (URL[]) urls.toArray(new URL[0]);
  }

  protected Class loadClass(String name, boolean resolve)
      throws ClassNotFoundException {
    // Locking per name keeps two threads from defining the same class twice.
    synchronized (getClassLoadingLock(name)) {
      Class c = findLoadedClass(name);
      boolean parentFirst = false;
      for (int i = 0; i < kParentFirstPrefixes.length; i++) {
        parentFirst = parentFirst || name.startsWith(kParentFirstPrefixes[i]);
      }
      if (c == null && !parentFirst) {
        try {
          c = findClass(name);
        } catch (ClassNotFoundException e) {
          // With delegation off, a non-platform class missing from the URLs fails here and the
          // parent is never asked.
          if (!fDelegate) {
            throw e;
          }
        }
      }
      if (c == null) {
        // Platform classes reach here even with delegation off; the parent's
        // ClassNotFoundException propagates to the caller.
        c = getParent().loadClass(name);
      }
      if (resolve) {
        resolveClass(c);
      }
      return c;
    }
  }
}
