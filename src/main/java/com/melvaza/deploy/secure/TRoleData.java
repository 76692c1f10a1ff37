/*
 * Abstract serializable base for role entry data that records which user created an entry and
 * when; the constructor stamps the current time. Subclasses must supply roleDataStr, while
 * toString prints only the creation information.
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;
import java.util.Date;

abstract class TRoleData implements Serializable {
	
    static final long serialVersionUID = -4272133030771693477L;
	protected Date  fCreateDate;       // entry creation date
	protected String fCreateByUser;    // which user initiate a creation
	
	protected TRoleData(String createByUser) {
		 setCreateDate(new Date());
		 setCreateByUser(createByUser);
	}
	 
	protected void setCreateDate(Date createDate) { fCreateDate=createDate; }
	
	protected Date getCreateDate() { return fCreateDate; }
	
	protected void setCreateByUser(String createByUser) { fCreateByUser=createByUser; }
	
	protected String getCreateByUser() { return fCreateByUser; }
	
	abstract String roleDataStr();
	
	protected String roleEntryCreateInfoStr() {
        // fCreateDate must be non-null here, or toString throws NullPointerException.
        return "Creation date: "+fCreateDate.toString()+",  Created by: "+fCreateByUser;
	}
	
	public String toString() {
        return roleEntryCreateInfoStr();
	}
	
}
