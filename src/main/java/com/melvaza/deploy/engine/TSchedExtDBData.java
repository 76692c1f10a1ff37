/*
 * Holds the schedule extension values for one job: a copied vector of key-value pairs, a validity
 * flag, and string fields for an external task ID, an app ID, a workflow model file name and a
 * send-kick-off flag held as a string. Each constructor sets every field, so the strings start as
 * "" and the flag as "false" unless they are copied from another object. Instances are serialized
 * into the schedule extension file, and toString builds on schedExtDBDataStr.
 */
package com.melvaza.deploy.engine;

import java.io.Serializable;
import java.util.Vector;

public class TSchedExtDBData implements Serializable  {
    
    /**
     * Taken from TSchedExtDBMgr.SCHEDEXTDB_V1, which is 10; changing that value makes files
     * written before the change fail to deserialize with InvalidClassException.
     */
    static final long serialVersionUID = TSchedExtDBMgr.SCHEDEXTDB_V1;

    private Vector   fKeyValuePairs;
    private boolean  fValid;
 
    private String   fExtTaskID= "";   // external (workflow) task ID
    private String   fAppID = "";
    private String   fWFModelFileName = "";
    private String   fSendKickOffSchedToCHStr = "false";
    
     
    
    
    public TSchedExtDBData(Vector keyValuePairs) {
        setKeyValuePairs(keyValuePairs);
        setValidFlag(true);
        setAppID("");
        setWFModelFileName("");
        setSendKickOffSchedToCHStr("false");
        setExternalTaskID("");
    }
    
    public TSchedExtDBData(Vector keyValuePairs, String extTaskID) {
         setKeyValuePairs(keyValuePairs);
         setValidFlag(true);
         setExternalTaskID(extTaskID);
         setAppID("");
         setWFModelFileName("");
         setSendKickOffSchedToCHStr("false");
     }
    
    /**
     * TSchedExtDBEntry uses this copy constructor; setKeyValuePairs clones the key-value vector
     * again, but the elements inside it are shared.
     */
    public TSchedExtDBData(TSchedExtDBData from) {
        setKeyValuePairs(from.getKeyValuePairs());
        setValidFlag(from.getValidFlag());
        setExternalTaskID(from.getExternalTaskID());
        setAppID(from.getAppID());
        setWFModelFileName(from.getWFModelFileName());
        setSendKickOffSchedToCHStr(from.getSendKickOffSchedToCHStr());
    }
    
    
    public void setKeyValuePairs(Vector keyValuePairs) {
        if (keyValuePairs==null) {
            fKeyValuePairs=null;
        } else {
            // This is a shallow clone, so later adds or removes on the caller's vector don't reach
            // this object, though the element objects are shared; the getter returns the stored
            // vector itself.
            fKeyValuePairs = (Vector) keyValuePairs.clone();
        }
    }
    public Vector getKeyValuePairs() {
        return fKeyValuePairs;
    }
    
    public void setValidFlag(boolean validFlag) {
        fValid=validFlag;
    }
    public boolean getValidFlag() {
        return fValid;
    }
    
    public void setExternalTaskID(String extTaskID) {
        fExtTaskID=extTaskID;
    }
    public String getExternalTaskID() {
        return fExtTaskID;
    }
    
    public void setAppID(String appID) {
        fAppID=appID;
    }
    public String getAppID() {
        return fAppID;
    }
    
    public void setWFModelFileName(String wfModelFileName) {
        fWFModelFileName=wfModelFileName;
    }
    public String getWFModelFileName() {
        return fWFModelFileName;
    }
    
    public void setSendKickOffSchedToCHStr(String sendKickOffSchedToCHStr) {
        fSendKickOffSchedToCHStr=sendKickOffSchedToCHStr;
    }
    public String getSendKickOffSchedToCHStr() {
        return fSendKickOffSchedToCHStr;
    }
    
    public boolean isValid() {
        return fValid;
    }
    
    public String schedExtDBDataStr() {
        String kvStr;
        if (fKeyValuePairs==null) {
            kvStr = "null";
        } else {
            kvStr = fKeyValuePairs.toString();
        }
        return (
                "Key value pairs vector: "+kvStr + 
                ", Project ID: " + fAppID   + 
                ", Workflow Model File Name: " + fWFModelFileName + 
                ", Send Kick-off Schedule to CH flag: " + fSendKickOffSchedToCHStr + 
                ", External (workflow) task ID: " + fExtTaskID + 
                ""); 
    }
    
    public String toString() {
        // Adds the validity flag and a newline to the field summary; a null key-value vector
        // prints as "null".
        return (schedExtDBDataStr()+", Valid Flag: "+(new Boolean(fValid)).toString()+"\n");
    }

}
