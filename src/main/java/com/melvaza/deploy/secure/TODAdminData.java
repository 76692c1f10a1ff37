/*
 * Admin role data whose text form is one indented fixed valid flag line followed by the indented
 * creator information from roleEntryCreateInfoStr; toString returns that same text.
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;

public class TODAdminData extends TRoleData implements Serializable
{
	static final long serialVersionUID = -6301340696146164279L;

	public TODAdminData(String createByUser)
	{
		super(createByUser);
	}
	
	public String roleDataStr()
	{
		return new StringBuffer().append(TRoleDB.indent).append("Entry valid: true").append("\n").
									  			append(TRoleDB.indent).append(roleEntryCreateInfoStr()).toString();
  	}
  	
  	public String toString()
  	{
  		return roleDataStr();
  	}
  	
}
