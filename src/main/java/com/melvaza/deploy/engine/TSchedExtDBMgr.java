/*
 * Keeps one serialized schedule extension object in a file under the install home's db
 * subdirectory, and exposes job-ID lookups, additions and removals on it. The constructor computes
 * the file path and, when none of the four schedule database sibling files exist, renames any old
 * extension file aside. It then either reads the file or builds a new empty object, and writes the
 * file back when anything changed. The file holds three class descriptors and two objects in a
 * fixed order, so readSchedExtDBFile must read them in the order writeSchedExtDBFile writes them.
 * Each successful add or remove rewrites the whole file, under a lock on the shared extension
 * object.
 */
package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 *  Manager class for the Schedule Extension database file.
 */
public class TSchedExtDBMgr {

    public static long SCHEDEXTDB_V1 = 10;  // Serial version ID
    /**
     * Version string stamped into new files and compared against the version object read back from
     * an existing file.
     */
    public static String SCHEDEXTDB_V1_STR = "1" ;

    public static String DEFAULT_SCHED_EXT_DB_NAME = "odsched.ext";
    public static String DEFAULT_SCHED_EXT_DB_SUBDIR = "db";
   
    /**
     * Descriptors looked up for the current classes; writeSchedExtDBFile writes them into the file
     * ahead of the objects.
     */
    private ObjectStreamClass fTSchedExtDBVersionClass = null;
    private ObjectStreamClass fTSchedExtDBDataClass = null;
    private ObjectStreamClass fTSchedExtDBObjClass = null;
    /**
     * Descriptors read back from the file; they are stored only to consume those stream positions.
     */
    private ObjectStreamClass fReadTSchedExtDBVersionClass = null;
    private ObjectStreamClass fReadTSchedExtDBDataClass = null;
    private ObjectStreamClass fReadTSchedExtDBObjClass = null;

    private String fSchedExtDBName;
    private String fSchedExtDBFileDir;
    /**
     * Full path, built in initialize as home + separator + "db" + separator + "odsched.ext", e.g.
     * /opt/od/db/odsched.ext when the home is /opt/od.
     */
    private String fSchedExtDBFilePathName = null;
    private TSchedExtDBVersion fSchedExtDBVersion = null;
    private String fSchedExtDBVersionStr = null;
    private TSchedExtDBObj fSchedExtDB = null;
    /**
     * False when reading an existing file fails; every query and update method then logs and
     * returns false, null or an empty vector.
     */
    private boolean fValid = false;
    private boolean fSchedExtDBInitFromFile;
    /**
     * Set during initialize whenever the in-memory object differs from the file or no file
     * existed, and triggers one write at the end of initialize.
     */
    private boolean needWriteSchedExtDB = false;

    public TSchedExtDBMgr(String schedDBPathName) {
        initialize(schedDBPathName);
    }

    /**
     * The order matters: paths and version must be set and descriptors looked up before any read
     * or write, and the rename step must come before the existence check so a renamed file leads
     * to a fresh object.
     */
    private void initialize(String schedDBPathName) {
        
    	fValid=false;

    	fSchedExtDBName = DEFAULT_SCHED_EXT_DB_NAME;
        fSchedExtDBFileDir = (new StringBuffer()).append(TDeploySvrEngine.getOdInstHome()).append(File.separator).append(DEFAULT_SCHED_EXT_DB_SUBDIR).toString();
        fSchedExtDBFilePathName = (new StringBuffer()).append(fSchedExtDBFileDir).append(File.separator).append(fSchedExtDBName).toString();
        
        // Starting version object; a successful read of an existing file replaces it with the
        // version object stored there.
        fSchedExtDBVersionStr=SCHEDEXTDB_V1_STR;
        fSchedExtDBVersion = new TSchedExtDBVersion(fSchedExtDBVersionStr);
        getObjectStreamClasses();
             	
        // If none of the schedule database files exist, rename (don't delete) any existing schedule extension file.
        if (schedDBPathName!=null && !schedDBPathName.equals("")) {            	
           
        	// Sibling files are formed by appending suffixes to the given path, e.g. "x" gives
        	// x.backup, x.data, x.properties and x.script; a null or empty path skips the rename
        	// step entirely.
        	File schedDBbackup = new File((new StringBuffer()).append(schedDBPathName).append(".backup"). toString());
            File schedDBdata = new File((new StringBuffer()).append(schedDBPathName).append(".data"). toString());
            File schedDBproperties = new File((new StringBuffer()).append(schedDBPathName).append(".properties"). toString());
            File schedDBscript = new File((new StringBuffer()).append(schedDBPathName).append(".script"). toString());
            
            if (  (! schedDBbackup.exists()) &&
                  (! schedDBdata.exists()) &&
                  (! schedDBproperties.exists()) &&
                  (! schedDBscript.exists()) ) {
           
               File schedExtDB = new File(fSchedExtDBFilePathName);
               if (schedExtDB.exists()){
               	
                   // The timestamp suffix uses a fixed US locale, so the renamed name follows the
                   // yyyyMMdd-HHmmss pattern whatever the default locale is.
                   SimpleDateFormat msgDateformatter = new SimpleDateFormat("yyyyMMdd-HHmmss", new Locale("en","US"));
                   String today = msgDateformatter.format(new Date());
                   
	               String renameToName = (new StringBuffer()).append(fSchedExtDBFilePathName).append("_").append(today).toString();
	               File renameToFile = new File(renameToName);
	               
	               // If the rename fails, the old file is still in place and is read by the step
	               // below instead of being replaced.
	               if (schedExtDB.renameTo(renameToFile)) {
	            	   TDeploySvrEngine.log((new StringBuffer()).append("Renamed old schedule extension file to ").append(renameToName).toString());
	               } else {
	            	   TDeploySvrEngine.log((new StringBuffer()).append("***WARNING - Failed to renamed old schedule extension file to ").append(renameToName).toString());
	               }
              }
           }
        }
        
        
        
    	needWriteSchedExtDB=false;
    	
    	File schedExtDBFile = new File(fSchedExtDBFilePathName);
		if (schedExtDBFile.exists()) {
			fSchedExtDBInitFromFile=true;
			// On read failure fValid stays false and nothing is written, so the damaged file is
			// left on disk unchanged.
			boolean res = readSchedExtDBFile();
			if (! res) {
				fValid=false;
				needWriteSchedExtDB=false;
			} else {
                fValid=true;
				// A file copied from another install carries its old name and directory; they are
				// reset to the current values and the file is rewritten.
				if (! ((fSchedExtDB.getSchedExtDBName()).equals(fSchedExtDBName))) {
					fSchedExtDB.setSchedExtDBName(fSchedExtDBName);
					needWriteSchedExtDB=true;
				}
			    if (! ((fSchedExtDB.getSchedExtDBFileDir()).equals(fSchedExtDBFileDir))) {
			    	fSchedExtDB.setSchedExtDBFileDir(fSchedExtDBFileDir);
				    needWriteSchedExtDB=true;
			    }
		}
	} else {
		fSchedExtDBInitFromFile=false;
	    // No file exists, so an empty object is created with the current name, directory and
	    // version, and it is written out below.
	    fSchedExtDB = new TSchedExtDBObj(fSchedExtDBName,fSchedExtDBFileDir,fSchedExtDBVersionStr);
	    needWriteSchedExtDB=true;
	    TDeploySvrEngine.log((new StringBuffer()).append("Successfully created new schedule extension object, version is ").append(fSchedExtDBVersionStr).toString());
	    fValid=true;	
	}
	
	if (needWriteSchedExtDB) {
		writeSchedExtDBFile();
	}
}

   
    public String getSchedExtDBName() {
        return fSchedExtDBName;
    }

    public String getSchedExtDBFileDir() {
        return fSchedExtDBFileDir;
    }

    public String getSchedExtDBFilePathName() {
        return fSchedExtDBFilePathName;
    }

    public String getSchedExtDBVersionStr() {
        return fSchedExtDBVersionStr;
    }



    protected boolean isValid() {
        return fValid;
    }


    protected boolean isSchedExtDBInitFromFile() {
        return fSchedExtDBInitFromFile;
    }



    /**
     * Each descriptor is looked up from a class loaded once and kept in the static cache fields;
     * ObjectStreamClass.lookup returns null for a class that is not serializable.
     */
    private void getObjectStreamClasses() {
    	     	
//      Look up the serialization descriptors of the classes written to the schedule extension file.
   	 
	    fTSchedExtDBVersionClass = ObjectStreamClass.lookup((versionClassCache == null)
       			? (versionClassCache = classForName("com.melvaza.deploy.engine.TSchedExtDBVersion")) 
       			: versionClassCache);
	    if (fTSchedExtDBVersionClass != null) {
	    }
 	 
        
	    fTSchedExtDBDataClass = ObjectStreamClass.lookup((dataClassCache == null)
       			? (dataClassCache = classForName("com.melvaza.deploy.engine.TSchedExtDBData")) 
       			: dataClassCache);
	    if (fTSchedExtDBDataClass != null) {
	    }
        
	    
	    fTSchedExtDBObjClass = ObjectStreamClass.lookup((objClassCache == null)
       			? (objClassCache = classForName("com.melvaza.deploy.engine.TSchedExtDBObj")) 
       			: objClassCache);
	    if (fTSchedExtDBObjClass != null) {
	    }
	 	 

    }



    /**
     * Overwrites the file with the current version descriptor, version object, data and object
     * descriptors, and the object itself; returns false and logs the stack trace on any I/O or
     * serialization failure.
     */
    protected boolean writeSchedExtDBFile() {
      boolean res;
      
      try {
          // Add and remove also lock this object, so a write cannot interleave with a change made
          // through them.
          synchronized (fSchedExtDB) {// one write of the file at a time, and no access to the schedule extension db while it is being written to the file
            // FileOutputStream truncates the existing file, so a failure partway through leaves a
            // partial file behind.
            FileOutputStream fos = new FileOutputStream(fSchedExtDBFilePathName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
        
                oos.writeObject(fTSchedExtDBVersionClass);
                oos.writeObject(fSchedExtDBVersion);
                oos.writeObject(fTSchedExtDBDataClass);
                oos.writeObject(fTSchedExtDBObjClass);
                oos.writeObject(fSchedExtDB);      
        // Flushing and closing are needed for the buffered object stream to reach the file before
        // the lock is released.
        oos.flush();
        oos.close();
       }
        res=true;
        TDeploySvrEngine.log("Successfully updated schedule extension file");
	   } catch (InvalidClassException ICE) {
	        TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - InvalidClassException. Failed updating  schedule extension file \nError details: ").append(TLogUtil.stackTrace(ICE)).toString());
	        res=false;
	    } catch (NotSerializableException NSE) {
	        TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - NotSerializableException. Failed updating schedule extension file \nError details :").append(TLogUtil.stackTrace(NSE)).toString());
	        res=false;
	    } catch (IOException IE) {
	        TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - IOException. Failed updating schedule extension file \nError details :").append(TLogUtil.stackTrace(IE)).toString());
	        res=false;
	    }
	        
        return res;
    }

   
    
    
   /**
    * Reads the five items in the same order writeSchedExtDBFile writes them; an item of the wrong
    * type fails the cast, which none of the catch clauses handles.
    */
   protected boolean readSchedExtDBFile() {
        boolean res;
        try {
            FileInputStream fis = new FileInputStream(fSchedExtDBFilePathName);
            ObjectInputStream ois = new ObjectInputStream(fis);
        
            fReadTSchedExtDBVersionClass = (ObjectStreamClass) ois.readObject();
            fSchedExtDBVersion = (TSchedExtDBVersion) ois.readObject();
            // A mismatched version is not rejected: e.g. a stored "2" is logged and changed to
            // "1", and the rest of the file is read as version 1.
            if (fSchedExtDBVersion.getSchedExtDBVersion().equals(SCHEDEXTDB_V1_STR)) {
                TDeploySvrEngine.log((new StringBuffer()).append("Detected version ").append(fSchedExtDBVersion.getSchedExtDBVersion()).append(" schedule extension in file ").append(fSchedExtDBFilePathName).toString());
            } else {
            	TDeploySvrEngine.log((new StringBuffer()).append("WARNING: Expected version ").append(fSchedExtDBVersionStr).append(" in schedule extension file ").append(fSchedExtDBFilePathName).append(" but did not.\n").append("Processing file as a version ").append(fSchedExtDBVersionStr).append(" schedule extension file anyway.").toString());
                fSchedExtDBVersion.setSchedExtDBVersion(fSchedExtDBVersionStr);
            }
            fReadTSchedExtDBDataClass = (ObjectStreamClass) ois.readObject();
            fReadTSchedExtDBObjClass = (ObjectStreamClass) ois.readObject();
            // Replaces the object built in any earlier step; only this assignment and the one in
            // initialize set fSchedExtDB.
            fSchedExtDB = (TSchedExtDBObj) ois.readObject();
            ois.close();
            res=true;
            TDeploySvrEngine.log((new StringBuffer()).append("Successfully read schedule extension from file ").append(fSchedExtDBFilePathName).toString());
        } catch (ClassNotFoundException CNFE) {
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - ClassNotFoundException. Failed reading schedule extension file ").append(fSchedExtDBFilePathName).append("\nError details: ").append(TLogUtil.stackTrace(CNFE)).toString());
            res=false;
        } catch (InvalidClassException ICE) {
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - InvalidClassException. Failed reading  schedule extension file ").append(fSchedExtDBFilePathName).append("\nError details: ").append(TLogUtil.stackTrace(ICE)).toString());
            res=false;
        } catch (StreamCorruptedException SCE) {
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - StreamCorruptedException. Failed reading schedule extension file ").append(fSchedExtDBFilePathName).append("\nError details: ").append(TLogUtil.stackTrace(SCE)).toString());
            res=false;
        } catch (OptionalDataException ODE) {
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - OptionalDataException. Failed reading schedule extension file ").append(fSchedExtDBFilePathName).append("\nError details: ").append(TLogUtil.stackTrace(ODE)).toString());
            res=false;
        } catch (IOException IE) {
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - IOException. Failed reading schedule extension file ").append(fSchedExtDBFilePathName).append("\nError details: ").append(TLogUtil.stackTrace(IE)).toString());
            res=false;
        }
        return res;
    }

    /**
     * Returns false both for a missing ID and for an invalid extension, so a false result alone
     * does not tell those cases apart.
     */
    protected boolean isJobIDInSchedExtDB(String jobID) {
        if ( (jobID==null) || (jobID.equals("")) ) {
            TDeploySvrEngine.log("***ERROR - Job ID is null or blank. Cannot use job ID to search in schedule extension.");
            return false;
        }
         if (!fValid){
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - Schedule extension is invalid Cannot search for schedule with job ID ").append(jobID).append(" in schedule extension.").toString());
            return false;        	
        }
         boolean result = fSchedExtDB.isJobIDInSchedExtDB(jobID);
         return result;
    }
    
    /**
     * Returns true only when the extension is valid, the entry has a non-empty job ID and non-null
     * data, and the extension object accepts the entry.
     */
    protected boolean addSchedExtDBEntry(TSchedExtDBEntry schedExtDBEntry) {
        
    	boolean result=false;
        if (!fValid){
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - Schedule extension is invalid Cannot add schedule with job ID ").append(schedExtDBEntry.getJobID()).append(" to schedule extension.").toString());
        	return false;        	
        }
        if ((ckNullEmpty(schedExtDBEntry.getJobID())) || (schedExtDBEntry.getSchedExtDBData()==null)) {
            TDeploySvrEngine.log("***ERROR - Either schedule data object is null or job ID is null or blank.Failed adding schedule to schedule extension.");
        } else {
            // The lock is released before writeSchedExtDBFile runs, which takes the same lock
            // again for the write.
            synchronized(fSchedExtDB) {
                TDeploySvrEngine.log((new StringBuffer()).append("Start adding schedule with job ID ").append(schedExtDBEntry.getJobID()).append(" to schedule extension.").toString());
                result = fSchedExtDB.addSchedExtDBEntry(schedExtDBEntry);
            }
        }
        // The file is rewritten only when the add succeeded; a failure of that write is logged but
        // does not change the returned result.
        if (result) {
            writeSchedExtDBFile();
        }

        return result;
    }

    /**
     * Unlike the lookup methods, the validity check here comes before the job ID check, so an
     * invalid extension with a blank ID logs only the validity error.
     */
    protected boolean removeSchedExtDBEntry(String jobID) {
        if (!fValid){
            TDeploySvrEngine.log((new StringBuffer()).append("***ERROR - Schedule extension is invalid Cannot remove schedule with job ID ").append(jobID).append(" from schedule extension.").toString());
       	    return false;        	
        }
        boolean result = false;
        if (ckNullEmpty(jobID) ) {
            TDeploySvrEngine.log("***ERROR - Job ID is null or blank. Cannot use job ID to remove schedle from schedule extension.");
        } else {
            synchronized (fSchedExtDB) {
                TDeploySvrEngine.log((new StringBuffer()).append("Start removing schedule with job ID ").append(jobID).append(" from schedule extension.").toString());
                result = fSchedExtDB.removeSchedExtDBEntry(jobID);
            }
        }
        
        // As in add, the whole file is rewritten after each successful removal.
        if (result) {
        	writeSchedExtDBFile();
        }

        return result;
    }
    
    /**
     * Get a vector of jobIDs for all schedules in schedule extension.
     */
    protected Vector getJobIDs() {
        // An invalid extension yields an empty vector rather than null, so callers can iterate
        // without a null check.
        if (!fValid) {
            TDeploySvrEngine.log("***ERROR - Schedule extension is invalid Cannot get schedules  from schedule extension.");
        	return new Vector(0);
        }
        Vector vec = fSchedExtDB.getJobIDs();
        return vec;
    }

    /**
     * Returns null for a blank ID and for an invalid extension, as well as whatever the extension
     * object returns for an unknown ID.
     */
    protected TSchedExtDBData getSchedForJobID(String jobID) {
	    if ( (jobID==null) || (jobID.equals("")) ) {
            TDeploySvrEngine.log("***ERROR - Job ID is null or blank. Cannot use job ID to get schedule data from schedule extension.");
            return null;
        }
	    if (!fValid){
            TDeploySvrEngine.log("***ERROR - Schedule extension is invalid Cannot get schedule data from schedule extension.");
        	return null;        	
        }
        TSchedExtDBData schedExtDBData = fSchedExtDB.getSchedForJobID(jobID);
        return schedExtDBData;       
    }
   
    public String entireSchedExtDBToString() {
        return (fSchedExtDB.entireSchedExtDBToString());
    }

    public void entireSchedExtDBToFile() {
        fSchedExtDB.entireSchedExtDBToFile();
    }

    /**
     * Lists paths, version, flags and the write-side descriptors, but not the entries; it
     * dereferences the version object and the three descriptors.
     */
    public String toString () {
        return (
                "Schedule Extension DB name: "+ fSchedExtDBName +
                "\nSchedule Ext DB File Dir: "+fSchedExtDBFileDir+
                "\nSchedule Ext DB File PathName: "+fSchedExtDBFilePathName+
                "\nSchedule Ext DB Version Object: "+fSchedExtDBVersion.toString()+
                "\nSchedule Ext DB Version String: "+fSchedExtDBVersionStr+
                "\nSchedule Ext DB (content not printed)"+
                "\nValid flag: " + (new Boolean(fValid)).toString() +
                ", SchedExtDBInitFromFile flag: "+ (new Boolean(fSchedExtDBInitFromFile)).toString()+
                "\nCurrent version write ObjectStreamClasses:\n"+fTSchedExtDBVersionClass.toString()+
                "\n"+fTSchedExtDBDataClass.toString()+
                "\n"+fTSchedExtDBObjClass.toString()+
                "\n"+ "\n"
        );
    }

    
    /**
     * Treats only null and the empty string as empty; a string of spaces counts as non-empty.
     */
    static public boolean ckNullEmpty(String str) {
        if ( (str==null) || (str.equals("")) ) {
            return true;
        } else {
            return false;
        }
    }
   
//  Loads a class by name; the results are cached in the fields below.
   static Class classForName(String className) {
       try {
            return ( Class.forName(className) );
       } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, which the callers do not catch, so a
            // missing class stops construction.
            throw new NoClassDefFoundError(e.getMessage());
       }
   }
 
   /**
    * Shared by all instances, so each class is loaded by name only on first use.
    */
   static Class versionClassCache;
   static Class dataClassCache;
   static Class objClassCache;

}
