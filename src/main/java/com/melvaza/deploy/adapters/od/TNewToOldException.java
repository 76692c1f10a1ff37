/*
 * Conversion failure carrying a message plus a details string that grows each time setDetails is
 * called; toString prints both on separate lines.
 */
package com.melvaza.deploy.adapters.od;

public class TNewToOldException extends Exception {
	
	public static final String CONFIG_FILE = "CONFIG_FILE.";
    public static final String CONVERT_FAILED = "CONVERT_FAILED";
	
	private String fDetails = ""; 
	
	public TNewToOldException(String msg, String details){
		super(msg);
		setDetails(details);
	}
	
	public TNewToOldException(String msg){
		super(msg);
	}
	
	public void setDetails(String details){
		// Appends rather than replaces, so calls with "a" then "b" leave "ab".
		fDetails = fDetails.concat(details);
	}
	
	public String getDetails(){
		return fDetails;
	}
	
	public String toString(){
		StringBuffer msg = new StringBuffer ("message: ");
		msg.append(super.getMessage());
		msg.append("\n");
		msg.append("Details: ");
		msg.append(fDetails);
		msg.append("\n");
		return msg.toString();
	}

}
