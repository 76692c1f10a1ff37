/*
 * Pairs a job ID with its schedule extension data, and keeps its own copy of the data object so
 * that later changes to the caller's field values don't affect the stored entry.
 */
package com.melvaza.deploy.engine;

public class TSchedExtDBEntry {
    
    static final long serialVersionUID = TSchedExtDBMgr.SCHEDEXTDB_V1;
    
    private String fJobID;
    private TSchedExtDBData fSchedExtDBData;
    
    public TSchedExtDBEntry(String jobID, TSchedExtDBData schedExtDBData) {
        setJobID(jobID);
        setSchedExtDBData(schedExtDBData);
    }
    public void setJobID(String jobID) {
        fJobID = jobID;
    }
    
    public String getJobID() {
        return fJobID;
    }
    
    public void setSchedExtDBData(TSchedExtDBData schedExtDBData)  {
        if (schedExtDBData==null) {
            fSchedExtDBData = null;
        } else {
            // A null data object stays null and prints as "No schedule extension data"; otherwise
            // the copy constructor also clones the key-value vector.
            fSchedExtDBData = new TSchedExtDBData(schedExtDBData);
        }
    }
    
    public TSchedExtDBData getSchedExtDBData() {
        return fSchedExtDBData;
    }
    
    public String schedExtDBEntryStr() {
        String schedExtDBDataStr;
        if (fSchedExtDBData==null) {
            schedExtDBDataStr = "No schedule extension data";
        } else {
            schedExtDBDataStr = fSchedExtDBData.schedExtDBDataStr();
        }
        return ( 
                "Job ID: "+fJobID+
                ", Schedule extension data: "+schedExtDBDataStr+
                "\n"
        );
    }
    
    public String toString() {
        return ( schedExtDBEntryStr() );
    }
    
    
    

}
