/*
 * Abstract serializable base for the data stored for each user in a TRoleDB501 map: creation date,
 * creator, the user name in unconverted form, a case flag and a validity flag. Two constructors
 * build valid entries, one stamping the current time and one taking a supplied date. The
 * one-argument constructor builds a placeholder with an empty name and the valid flag false, which
 * TRoleDB501's add methods refuse. Subclasses provide roleDataStr; roleCommonDataStr renders the
 * shared fields.
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;
import java.util.Date;

abstract class TRoleData501 implements Serializable {
	
    static final long serialVersionUID = TDeploySvrSecure.ODSERIALV501;

	protected Date  fCreateDate;       // entry creation date
	protected String fCreateByUser;    // which user initiate a creation
	protected String fUserNameNotKey; 
	/**
	 * Within the code shown, this flag is only stored and printed.
	 */
	private boolean fDoCaseFlag;
	private boolean fValid;
	
	protected TRoleData501(String createByUser, String userNameNotKey, boolean doCaseFlag) {
		 setCreateDate(new Date());
		 setCreateByUser(createByUser);
		 setUserNameNotKey(userNameNotKey);
		 setDoCaseFlag(doCaseFlag);
		 setValidFlag(true);
	}
	 
	protected TRoleData501(String createByUser) { // for the case of not a valid entry
		 setCreateDate(new Date());
		 setCreateByUser(createByUser);
		 setUserNameNotKey("");
		 setDoCaseFlag(false);
		 setValidFlag(false);
	}
	
	/**
	 * Same as the first constructor, but it keeps a supplied creation date instead of the current
	 * time.
	 */
	protected TRoleData501(Date createDate, String createByUser, String userNameNotKey, boolean doCaseFlag) {
		 setCreateDate(createDate);
		 setCreateByUser(createByUser);
		 setUserNameNotKey(userNameNotKey);
		 setDoCaseFlag(doCaseFlag);
		 setValidFlag(true);
	}
	 
	protected void setCreateDate(Date createDate) { fCreateDate=createDate; }
	
	protected Date getCreateDate() { return fCreateDate; }
	
	protected void setCreateByUser(String createByUser) { fCreateByUser=createByUser; }
	
	protected String getCreateByUser() { return fCreateByUser; }
	
    public void setUserNameNotKey(String userNameNotKey) { fUserNameNotKey = userNameNotKey; }
	
	public String getUserNameNotKey() { return fUserNameNotKey; }
	
	public void setDoCaseFlag(boolean doCaseFlag) { fDoCaseFlag = doCaseFlag; }
	
    public boolean getDoCaseFlag() { return fDoCaseFlag; }
	
    public void setValidFlag(boolean validFlag) { fValid = validFlag; }
	
    public boolean getValidFlag() { return fValid; }
    
	abstract String roleDataStr();
	
	protected String roleCommonDataStr() {
        // fCreateDate must be non-null, or this throws NullPointerException; the flags print as
        // "true" or "false".
        return "User name(data): "+fUserNameNotKey+", Do case sensitive: "+new Boolean(fDoCaseFlag).toString()+
               ", Data valid: "+new Boolean(fValid).toString()+
               ", Creation date: "+fCreateDate.toString()+
        	   ", Created by: "+fCreateByUser;
	}
	
	public String toString() {
        return roleCommonDataStr();
	}
}
