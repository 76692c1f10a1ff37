package com.melvaza.deploy.engine;

import com.melvaza.deploy.util.TLogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The engine-side schedule extension database object.
 * <p>
 * The TSchedExtDBObj holds a TreeMap where the keys are the strings
 * corresponding to schedule job IDs. The values are the actual data for the
 * schedule extension, stored in an instance of TSchedExtDBData
 * 
 * @see com.melvaza.deploy.engine.TSchedExtDBMgr
 * @see com.melvaza.deploy.engine.TSchedExtDBEntry
 * @see com.melvaza.deploy.engine.TSchedExtDBData
 */
public class TSchedExtDBObj implements Serializable {

    /*--------------------------------------------------------------------------
     * Static members
     */
    static final long serialVersionUID = TSchedExtDBMgr.SCHEDEXTDB_V1;

    /* A line indent for readability */
    public static String indent = "     ";

    /*--------------------------------------------------------------------------
     * Private members
     */
    
    // The file name of schedule extension file
    private String fSchedExtDBName;
    
    // Path of schedule extension file
    private String fSchedExtDBFileDir;
    
    // Database version string
    private String fSchedExtDBVerStr;
    
    // The contents of the schedule extension file, represented as a map where 
    // the keys are the job IDs and the values are the TSchedExtDBData objects
    // used to hold information for that schedule
    private TreeMap fSchedExtDBMap;

    /**
     * Constructor
     * 
     * @param schedExtDBName
     *            the file name of the schedule extension file
     * @param schedExtDBFileDir
     *            the path to the schedule extension file
     * @param schedExtDBVerStr
     *            the schedule extension file version
     */
    public TSchedExtDBObj(String schedExtDBName,
                          String schedExtDBFileDir,
                          String schedExtDBVerStr) {
        setSchedExtDBName(schedExtDBName);
        setSchedExtDBFileDir(schedExtDBFileDir);
        setSchedExtDBVerStr(schedExtDBVerStr);
        // The map starts empty. Its keys are job ID strings, so the TreeMap keeps them in
        // ascending string order, and getJobIDs and the report list them in that order.
        fSchedExtDBMap = new TreeMap();
    }

    /**
     * Setter for the schedule extension DB file name member
     * 
     * @param schedExtDBName
     *            the schedule extension file name
     */
    public void setSchedExtDBName(String schedExtDBName) {
        fSchedExtDBName = schedExtDBName;
    }

    /**
     * Getter for the schedule extension DB file name member
     * 
     * @return the schedule extension file name
     */
    public String getSchedExtDBName() {
        return fSchedExtDBName;
    }

    /**
     * Setter for the schedule extension DB file path member
     * 
     * @param schedExtDBFileDir
     *            the schedule extension file path
     */
    public void setSchedExtDBFileDir(String schedExtDBFileDir) {
        fSchedExtDBFileDir = schedExtDBFileDir;
    }

    /**
     * Getter for the schedule extension DB file path
     * 
     * @return the schedule extension file path
     */
    public String getSchedExtDBFileDir() {
        return fSchedExtDBFileDir;
    }

    /**
     * Setter for the schedule extension DB schema version
     * 
     * @param schedExtDBVerStr
     *            the schedule extension schema version
     */
    public void setSchedExtDBVerStr(String schedExtDBVerStr) {
        fSchedExtDBVerStr = schedExtDBVerStr;
    }

    /**
     * Getter for the schedule extension DB schema version
     * 
     * @return version the schedule extension schema version
     */
    public String getSchedExtDBVerStr() {
        return fSchedExtDBVerStr;
    }

    /**
     * Protected method to check to see if a given schedule has an associate with
     * schedule data in the schedule extension DB
     * 
     * @param jobID
     *            the job ID string for which we want to find data for schedule
     * @return whether this particular schedule has schedule extension data
     *         associated with it
     */
    protected boolean isJobIDInSchedExtDB(String jobID) {
        boolean result = false;
        // A null job ID returns false before the map is touched. A TreeMap using natural ordering
        // throws NullPointerException for a null key.
        if (jobID == null || jobID == "") {
            return false;
        }

        // if the schedule extension is empty, then the schedule extension
        // database doesn't contain this input job ID and we can return false
        // immediately
        if (fSchedExtDBMap.isEmpty()) {
            // no need to log anything here - not an error condition
            return false;
        }

        // we wrap everything in this protected method with a try block
        // in order to catch ClassCastException & NullPinterException
        // errors - just in case
        try {
            // containsKey compares keys with compareTo, so a non-String key in the map raises
            // ClassCastException. Either exception is logged and reported as "not present".
            result = fSchedExtDBMap.containsKey(jobID);
        } catch (ClassCastException CCE) {
            TDeploySvrEngine.log("***ERROR - ClassCastException. "
                       + "Failed while searching for schedule with job ID "
                       + jobID + " in schedule extension." + "\nError details: "
                       + TLogUtil.stackTrace(CCE));
            result = false;
        } catch (NullPointerException NPE) {
            TDeploySvrEngine.log("***ERROR - NullPointerException. "
                       + "Failed while searching for schedule with job ID "
                       + jobID + " in schedule extension " + "\nError details: "
                       + TLogUtil.stackTrace(NPE));
            result = false;
        }
        return result;
    }

    /**
     * Protected method to add a schedule extension to this schedule extension
     * database.
     * @param schedExtDBEntry
     *            the schedule extension entry to add to the schedule extension
     *            DB
     * @return true if the addition is successful; false otherwise
     */
    protected boolean addSchedExtDBEntry(TSchedExtDBEntry schedExtDBEntry) {
        boolean result = true;
        // The entry itself must not be null, since its getters are called without a check. Only
        // its job ID and its data are validated.
        if (TSchedExtDBMgr.ckNullEmpty(schedExtDBEntry.getJobID())
            || schedExtDBEntry.getSchedExtDBData() == null) {
            TDeploySvrEngine.log("***ERROR - Either schedule data object is null or job ID is null or blank."
                       + "Failed adding schedule to schedule extension.");
            return false;
        }
        String jobID = schedExtDBEntry.getJobID();
        TSchedExtDBData schedExtDBData = schedExtDBEntry.getSchedExtDBData();
        // We wrap the addition in this protected method with a try block
        // in order to catch ClassCastException & NullPinterException
        // errors in case we fail
        try {
            // put overwrites any data already stored under this job ID. Adding the same job ID
            // twice keeps only the last data and still returns true.
            TSchedExtDBData oldSchedExtDBData = (TSchedExtDBData) fSchedExtDBMap.put(jobID, schedExtDBData);
            result = true;
            TDeploySvrEngine.log( "Successfully added schedule with job ID "
                           + jobID
                           + " to schedule extension.\nSchedule data: "
                           + schedExtDBData.schedExtDBDataStr());
        } catch (ClassCastException CCE) {
            TDeploySvrEngine.log("***ERROR - ClassCastException. "
                       + "Failed while adding schedule with job ID " + jobID
                       + " to schedule extension." + "\nError details: "
                       + TLogUtil.stackTrace(CCE));
            result = false;
        } catch (NullPointerException NPE) {
            TDeploySvrEngine.log("***ERROR - NullPointerException. "
                       + "Failed while adding schedule with job ID " + jobID
                       + " to schedule extension." + "\nError details: "
                       + TLogUtil.stackTrace(NPE));
            result = false;
        }
        return result;
    }

    /**
     * Protected method to remove a schedule extension from the schedule
     * extension database.
     * 
     * @param jobID
     *            the schedule job ID to use as the key for removing the entry
     * @return true if removal is successful; false otherwise
     */
    protected boolean removeSchedExtDBEntry(String jobID) {
        boolean result;
        // if the schedule extension is empty, then the schedule extension
        // database doesn't contain this input job ID and we can return false
        // immediately
        if (fSchedExtDBMap.isEmpty()) {
            // An empty map returns false without logging, before the job ID is checked. A null or
            // blank ID against an empty database is therefore not reported as an error.
            return false;
        }

        if (TSchedExtDBMgr.ckNullEmpty(jobID)) {
            TDeploySvrEngine.log("***ERROR - Job ID is null or blank. Cannot use job ID to remove schedle from schedule extension.");
            return false;
        }
        // we wrap everything in this protected method with a try block
        // in order to catch ClassCastException & NullPinterException
        // errors - just in case
        try {
            // The result is true whether or not an entry existed for this job ID. Only a caught
            // exception yields false.
            TSchedExtDBData oldSchedExtDBData = (TSchedExtDBData) fSchedExtDBMap.remove(jobID);
            result = true;
            TDeploySvrEngine.log("Successfully removed schedule with job ID "
                           + jobID + " from schedule extension.");
        } catch (ClassCastException CCE) {
            TDeploySvrEngine.log("***ERROR - ClassCastException. "
                       + "Failed while removing schedule with job ID " + jobID
                       + " from schedule extension" + "\nError details: "
                       + TLogUtil.stackTrace(CCE));
            result = false;
        } catch (NullPointerException NPE) {
            TDeploySvrEngine.log("***ERROR - NullPointerException. "
                       + "Failed while removing schedule with job ID " + jobID
                       + " from schedule extension" + "\nError details: "
                       + TLogUtil.stackTrace(NPE));
            result = false;
        }
        return result;
    }

    /**
     * Protected method to get a vector of the job IDs in this schedule
     * extension database
     * 
     * @return
     *         <ul>
     *         <li>A vector of the job IDs</li>
     *         <li>An empty vector if there exactly are no job ID in this
     *         schedule extension</li>
     *         </ul>
     */
    protected Vector getJobIDs() {
        Vector vec;
        // Both branches hand back a new Vector, and the keys are copied into it. Changing the
        // returned Vector does not change the map.
        if (fSchedExtDBMap.isEmpty()) {
            vec = new Vector(0);
            return vec;
        }
        Set jobIDSet = fSchedExtDBMap.keySet();
        vec = new Vector(jobIDSet);
        return vec;
    }

    /**
     * Protected method to get the schedule extension data stored under the
     * schedule which is identified by the input job ID
     * 
     * @param jobID
     *            the string ID of the schedule
     * @return
     *         <ul>
     *         <li>the schedule extension data associated with the particular
     *         job ID</li>
     *         <li>null if no schedule extension data is associated with that
     *         job ID</li>
     *         </ul>
     */
    protected TSchedExtDBData getSchedForJobID(String jobID) {
        TSchedExtDBData schedExtDBData = null;
        // A null job ID gets the same null result as an absent one, but this case also logs an
        // error.
        if (jobID == null || jobID == "") {
            TDeploySvrEngine.log("***ERROR - Job ID is null or blank. Cannot use job ID to get schedule data from schedule extension.");
            return null;
        }

        // if the schedule extension database is empty, then the database doesn't
        // contain this job ID and thus we can just return null without any
        // queries
        if (fSchedExtDBMap.isEmpty()) {
            // no need to log anything here - not an error condition
            return null;
        }

        // we wrap everything in this protected method with a try block
        // in order to catch ClassCastException & NullPinterException
        // errors - just in case
        try {
            // Null here means the ID has no entry. It is also the result after a logged
            // ClassCastException or NullPointerException.
            schedExtDBData = (TSchedExtDBData) fSchedExtDBMap.get(jobID);
        } catch (ClassCastException CCE) {
            TDeploySvrEngine.log("***ERROR - ClassCastException. "
                       + "Failed while getting schedule extension data for schedule with job ID "
                       + jobID + "\nError details: " + TLogUtil.stackTrace(CCE));
            schedExtDBData = null;
        } catch (NullPointerException NPE) {
            TDeploySvrEngine.log("***ERROR - NullPointerException. "
                       + "Failed while getting schedule extension data for schedule with job ID "
                       + jobID + "\nError details: " + TLogUtil.stackTrace(NPE));
            schedExtDBData = null;
        }
        return schedExtDBData;
    }

    /**
     * Method which returns the entire schedule extension database as a
     * String. This is intended for reporting purposes.
     * 
     * @return a String of the schedule extension
     */
    public String entireSchedExtDBToString() {
        String str = "";
        str += ("Schedule extension DB name: " + fSchedExtDBName + "\n");
        str += ("Schedule extension DB File Directory: " + fSchedExtDBFileDir + "\n");
        str += ("Schedule extension DB version: " + fSchedExtDBVerStr + "\n");
        str += "\nSCHEDULE EXTENSION DATABASE ENTRIES:\n\n";
        // The entry set iterates in ascending job ID order. The casts below assume every key is a
        // String and every value a TSchedExtDBData. Any other type throws ClassCastException,
        // which is not caught in this method.
        Set set = fSchedExtDBMap.entrySet();
        Iterator i = set.iterator();
        String jobIDTitle = "-- JOB ID: ";
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String entryStr = jobIDTitle + (String) me.getKey() + ", "
                              + ((TSchedExtDBData) me.getValue())
                                      .schedExtDBDataStr() + "\n";
            str = str.concat(entryStr);
        }
        return str;
    }
    
    /**
     * Method which will write the entire databse to a file
     * 
     */
    public void entireSchedExtDBToFile () {
        String schedExtDBStr = entireSchedExtDBToString ();
        
        String schedExtDBReportFilePath = null;
        // The fixed US locale keeps the digits ASCII whatever the default locale is. The path
        // takes the form <dir>/<name>_report_yyyyMMdd-HHmmss, so two reports in the same second
        // share one path.
        SimpleDateFormat msgDateformatter = new SimpleDateFormat(
                "yyyyMMdd-HHmmss", new Locale("en", "US"));
        String today = msgDateformatter.format(new Date());
        
        schedExtDBReportFilePath = fSchedExtDBFileDir + File.separator + fSchedExtDBName + "_report_" + today;
        File schedExtReportFile = new File (schedExtDBReportFilePath);
        
        // Create the report file before writing to it
        boolean createResult = false;
        try {
        	// If the file already exists, createNewFile returns false and the FileWriter below
        	// overwrites it. Only an IOException stops the report.
        	createResult = schedExtReportFile.createNewFile();
        } catch (IOException IE) {
        	TDeploySvrEngine.log("***ERROR - IOException. " + "Failed while creating schedule extension report file " + schedExtDBReportFilePath 
        			+ "\nError details: " + TLogUtil.stackTrace(IE));
            return;
        }
        try {
            // FileWriter encodes the report with the platform default charset.
            FileWriter fw = new FileWriter (schedExtReportFile);
            fw.write(schedExtDBStr);
            TDeploySvrEngine.log ("Successfully wrote schedule extension report file to " + schedExtDBReportFilePath);
            fw.close ();
        } catch (IOException IE) {
        	TDeploySvrEngine.log("***ERROR - IOException. " + "Failed while writing schedule extension report file " + schedExtDBReportFilePath 
        			+ "\nError details: " + TLogUtil.stackTrace(IE));
            return;
        }
        
    }

    /**
     * Public method returns the entire schedule extension database to a string.
     * This is intended for use by debugging by storing to a log file. This
     * calls entireSchedExtDBToString ()
     * 
     * @return a string of the schedule extension
     */
    public String toString() {
        // The result includes every entry, so its length grows with the number of schedules.
        return entireSchedExtDBToString();
    }

}
