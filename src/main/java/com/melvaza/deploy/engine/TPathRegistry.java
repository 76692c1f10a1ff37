/*
 * Reserves filesystem paths for uuids so that no two registered paths overlap, with path-to-uuid
 * and uuid-to-path maps guarded by one mutex. checkAndAdd turns the argument into its canonical
 * path, adds a trailing separator for directories, then keeps trying under the mutex until it
 * either registers the path or a TOneShot timer fires. A path is refused if it equals, contains or
 * lies under one already registered. The removal and clear methods delete from both maps. The
 * private helpers expect the caller to hold fMutex already. getSingleton returns null until
 * setEnabled(true) is called.
 */
package com.melvaza.deploy.engine;

import EDU.oswego.cs.dl.util.concurrent.Mutex;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

public class TPathRegistry
{

//============ STATIC MEMBERS ========================================

   public static final String kACK_STR = "PATH-REGISTRY-ACK";
   public static final String kNACK_STR = "PATH-REGISTRY-NACK";
   public static final String kTIMEOUT_STR = "PATH-REGISTRY-TIMEOUT";
   public static final String kCANCEL_STR = "PATH-REGISTRY-CANCEL";
   public static final String kRECHECK_STR = "PATH-REGISTRY-RECHECK";
   public static final String kDISABLED_STR = "PATH-REGISTRY-DISABLED";
   public static final String kENABLED_STR = "PATH-REGISTRY-ENABLED";

   // Default block wait time 
   public static final long kBLOCKWAIT_DEFAULT = 1800L;

   // Default block interval 
   public static final long kBLOCKINTERVAL_DEFAULT = 30L;

// PRIVATE
   private HashMap fHashMapUuids = new HashMap();
   /**
    * Maps a canonical path to its uuid; directory paths end with File.separator. fHashMapUuids
    * holds the same pairs the other way round, and every add and removal updates both.
    */
   private HashMap fHashMapPaths = new HashMap();
   /**
    * The Mutex from this concurrency library is not reentrant, so add and removeByPath must not
    * try to acquire it while a public method already holds it.
    */
   private Mutex   fMutex = new Mutex();
   private static TPathRegistry fgPathRegistry = null;
   private static boolean fgEnabled = false;

//============ STATIC METHODS ========================================
   public static TPathRegistry getSingleton()
   {
      // Callers must handle null while the registry is disabled. Disabling after the instance
      // exists does not discard it; it is only hidden until setEnabled(true) is called again.
      if(!fgEnabled)
      {
         return null;
      }
      if (fgPathRegistry == null) {
         fgPathRegistry = new TPathRegistry();
      }
      return fgPathRegistry; 
   }

   public static void setEnabled(boolean flag)
   {
      fgEnabled = flag;
   }

   public static boolean getEnabled()
   {
      return fgEnabled;
   }
   
//============ INSTANCE METHODS ======================================

   // ASSUME and do not check to see if external structure 
   // is already locked 
   private void add(String pathStr, String uuid)
   {
      fHashMapUuids.put(uuid, pathStr);
      fHashMapPaths.put(pathStr, uuid); 
   }

   // ASSUME and do not check to see if external structure 
   // is already locked 
   private void removeByPath(String pathStr)
   {
      // Removing a path that is not registered does nothing.
      if(!(fHashMapPaths.containsKey(pathStr)))
         return;

      Object uuidObj = fHashMapPaths.get(pathStr);
      fHashMapPaths.remove(pathStr);
      fHashMapUuids.remove(uuidObj);
   }

   
   private String convertToRegex( Perl5Matcher matcher, 
                                 PatternCompiler compiler, 
                                 String inStr )
   {
      // Both slash kinds become the platform separator, so patterns written with either style
      // match canonical paths.
      String intermStr1 = inStr.replace('/', File.separatorChar);
      String intermStr2 = intermStr1.replace('\\', File.separatorChar);

      // Quote everything except asterisks so that only globbing is special
      StringBuffer quoted = new StringBuffer();
      int start = 0;
      int star;
      // Each run of text between asterisks goes through quotemeta, so characters such as '.' match
      // only themselves. The asterisks are kept raw so they can be turned into wildcards below.
      while((star = intermStr2.indexOf('*', start)) >= 0) {
         quoted.append(Perl5Compiler.quotemeta(intermStr2.substring(start, star)));
         quoted.append('*');
         start = star + 1;
      }
      quoted.append(Perl5Compiler.quotemeta(intermStr2.substring(start)));

      // Replace globbing asterisk character(s) with matching regex
      int limit = -1;
      int interps = 0;
      String sub = ".*";
      String regularExpression = "\\*";
      Pattern pattern = null;
      try {
         pattern = compiler.compile(regularExpression);
      }
      catch (MalformedPatternException e) {
         System.err.println("TPathRegistry.convertAsterisk: MalformedPatternException with "
             + regularExpression);
         System.err.println(e.getMessage());
         return(null);
      }
      String result = Util.substitute( matcher, pattern, 
                                       new Perl5Substitution(sub, interps), 
                                       quoted.toString(), limit);
      return "^" + result + "$";
   }



   /**
    * Returns -1 if the regex does not compile; otherwise it returns collectedPaths.size(). That
    * count includes anything the caller had already put in the Vector, and each of those entries
    * is also passed to removeByPath.
    */
   public int removeByPattern(String patternStr, Vector collectedPaths)
   {
      Perl5Matcher matcher = new Perl5Matcher();
      PatternCompiler compiler = new Perl5Compiler();
      Pattern pattern = null;

      String regexStr = convertToRegex( matcher, compiler, patternStr );

      // Round up objects matching pattern 
      try {
         pattern = compiler.compile(regexStr);
      } catch (MalformedPatternException e) {
         System.err.println("ERROR: Bad regex pattern " + regexStr);
         System.err.println(e.getMessage());
         return(-1);
      }

      try {
         fMutex.acquire();
         try {

         Set entrySet = fHashMapPaths.entrySet();
         Iterator iter = entrySet.iterator();

         Map.Entry entry = null;
         while(iter.hasNext()) {
                        entry = (Map.Entry)iter.next();
            String path = (String)entry.getKey();
            // matches() needs the whole path to match. A registered directory ends with a
            // separator, so on Unix the pattern "/opt/app" does not match the entry "/opt/app/",
            // but "/opt/app*" does.
            if (matcher.matches(path, pattern)) {
               collectedPaths.add(path);
            }
         }

         // Removal waits until the iteration over the entry set ends, so the map is not changed
         // while its iterator is in use.
         if(collectedPaths.size() > 0)
         {
            for(int i = 0; i < collectedPaths.size(); i++)
            {
               removeByPath((String)collectedPaths.elementAt(i));
            }
         }

         } finally {
            fMutex.release();
         }
                 
      } catch(ClassCastException ex) {
         System.err.println("Bad pattern class.");
         System.err.println(ex.getMessage());
      } catch(InterruptedException exx) {
         System.out.println("ERROR: TPathRegistry.removeByPattern InterruptedException=" + exx.getMessage());
      }
      
 
      return collectedPaths.size();
   }


   /**
    * Returns true only when the uuid was registered; both maps lose the pair.
    */
   public boolean removeByUuid(String uuidStr)
   {
      boolean removedEntry = false;

      try {
         fMutex.acquire();
                 
         if(fHashMapUuids.containsKey(uuidStr))
         {
            Object pathObj = fHashMapUuids.get(uuidStr);
            fHashMapUuids.remove(uuidStr);
            fHashMapPaths.remove(pathObj);
            removedEntry = true;
         }

         fMutex.release();
                 
      } catch(InterruptedException e) {
         System.out.println("ERROR: TPathRegistry.removeByUuid exception=" + e.getMessage());
      }

      return removedEntry;
   }

   /**
    * Checks the exact path first, then looks for any registered path that is an ancestor or
    * descendant of this one on a separator boundary.
    */
   private boolean containsPath(String pathStr)
   {
      if(fHashMapPaths.containsKey(pathStr))
      {
         return true;
      }

      // Obtain a Set view of the paths contained in this map. 
      Set keyset = fHashMapPaths.keySet();
      Iterator iter = keyset.iterator();
      String strFromSet = null;
      while(iter.hasNext())
      {
         strFromSet = (String)iter.next();

         // If the new path is the longer one, it must lie under a registered entry; otherwise the
         // registered entry must lie under the new path. For example, registered "/opt/app/"
         // blocks "/opt/app/lib/". Registered file "/opt/app" does not block "/opt/application",
         // because the character after the prefix is 'l', not a separator.
         if(pathStr.length() > strFromSet.length())
         {
            // check if pathStr is contained within strFromSet
            if(pathStr.startsWith(strFromSet) &&
               (strFromSet.endsWith(File.separator) ||
                pathStr.charAt(strFromSet.length()) == File.separatorChar))
            {
               return true;
            }
         } else {
            // check if strFromSet is contained within pathStr 
            if(strFromSet.startsWith(pathStr) &&
               (pathStr.endsWith(File.separator) ||
                strFromSet.charAt(pathStr.length()) == File.separatorChar))
            {
               return true;
            }
         }
      }
      return false;
   }
   
   public boolean checkAndAdd(String pathString, String uuid, long timeIncr)
   {
      boolean registered = false;

      File path = new File(pathString);
      String pathStr = null;
      String dirPathStr = null;
      try {
         // Canonical form resolves "." and ".." (and symlinks where the platform supports it), so
         // different spellings of one location compare equal. On failure the method returns false
         // and the registry is not touched.
         pathStr = path.getCanonicalPath();

         dirPathStr = pathStr;
         // Only an existing directory gets the separator, which lets containsPath's boundary test
         // treat "/opt/app/" as a parent of "/opt/app/x". A path that does not exist is stored
         // without one.
         if(!(pathStr.endsWith(File.separator)) && 
             path.isDirectory())
         {
            dirPathStr = pathStr + File.separator; 
         }

      } catch(IOException ex) {
         System.out.println("TPathRegistry.checkAndAdd: getCanonicalPath on " + pathString);
         System.out.println("TPathRegistry.checkAndAdd: getCanonicalPath IOException: " + ex.getMessage());
         return false;
      } catch(SecurityException ex) {
         System.out.println("TPathRegistry.checkAndAdd: SecurityException on " + pathString);
         System.out.println("TPathRegistry.checkAndAdd: SecurityException: " + ex.getMessage());
         return false;
      }
        
      try 
      {

         // start a timer that marks the deadline for registering
         Timer timer = new Timer();
         TOneShot oneShot = new TOneShot();
         // timeIncr (milliseconds) is both the deadline for the whole attempt and the wait for
         // each lock try. With 5000, each try waits up to 5 s for the lock and the timer fires
         // after 5 s.
         timer.schedule(oneShot, timeIncr);
            
         while(true)
         {
            // If the lock was taken but the path overlaps, the loop tries again right away. This
            // lets the path be registered if another caller removes the overlapping entry before
            // the timer fires.
            if(fMutex.attempt(timeIncr))
            {
               // after acquiring the lock register the path
               // unless it overlaps an already registered one
               if(!containsPath(dirPathStr))
               {
                  add(dirPathStr, uuid);
                  registered = true;
               }

               fMutex.release();
            }
            
            if(registered)
               break;

            // give up once the timer has fired
            if(oneShot.hasExpired())
               break;
         }
      } catch(InterruptedException e) {
         System.out.println("TPathRegistry.checkAndAdd: on " + pathString);
         System.out.println("TPathRegistry.checkAndAdd: InterruptedException: " + e.getMessage());
      }

      return registered;
   }

   public String toString()
   {
      StringBuffer strbuf = new StringBuffer();
      try {
         fMutex.acquire();

         Set entrySet = fHashMapPaths.entrySet();
         Iterator iter = entrySet.iterator();

         Map.Entry entry = null;
         String path = null;
         String uuid = null;
         while(iter.hasNext()) {
            entry = (Map.Entry)iter.next();
            path = (String)entry.getKey();
            uuid = (String)entry.getValue();
            strbuf.append("[" + path + "," + uuid + "]\n");
         }

         fMutex.release();
      } catch(InterruptedException ex) {
         System.out.println("TPathRegistry.toString: InterruptedException: " + ex.getMessage());
      }

      return strbuf.toString();
   }

   public int clearAll()
   {
      int num = 0;
      try {
         fMutex.acquire();

         // Returns how many path entries were dropped, or 0 if the wait for the lock was
         // interrupted.
         num = fHashMapPaths.size();
         fHashMapPaths.clear();
         fHashMapUuids.clear();

         fMutex.release();
      } catch(InterruptedException ex) {
         System.out.println("TPathRegistry.clearAll: InterruptedException: " + ex.getMessage());
         num = 0;
      }
      return num; 
   }
}
