/*
 * Unchecked exception for secure deployment failures that carries a message and an optional detail
 * text. The public string constants each hold their own name, which covers cases such as a missing
 * server handle, failed role database file reads or writes, and invalid role databases, parms or
 * user data.
 */
package com.melvaza.deploy.secure;

import java.io.Serializable;

public class TODSecureException extends TODSecureRuntimeException implements Serializable {

    static final long serialVersionUID = 376442734993565750L;

    /**
     * getDetail returns this empty text, not null, when the constructor got a null detail.
     */
    private String fDetail = "";

    public static String NULL_SVR_SECURE_HANDLE = "NULL_SVR_SECURE_HANDLE";
    public static String FAILED_READING_ROLE_DB_FROM_FILE = "FAILED_READING_ROLE_DB_FROM_FILE";
    public static String FAILED_WRITING_ROLE_DB_FROM_FILE = "FAILED_WRITING_ROLE_DB_FROM_FILE";
    public static String INVALID_ODADMIN_ROLE_DB = "INVALID_ODADMIN_ROLE_DB";
    public static String INVALID_ODUSER_ROLE_DB = "INVALID_ODUSER_ROLE_DB";
    public static String INVALID_ODADMIN_ROLE_PARMS = "INVALID_ODADMIN_ROLE_PARMS";
    public static String INVALID_ODUSER_ROLE_PARMS = "INVALID_ODUSER_ROLE_PARMS";
    public static String SERVER_FAILURE = "SERVER_FAILURE";
    public static String INVALID_ODUSER_DATA = "INVALID_ODUSER_DATA";

    
	/**
	 * The detail text is only set when a non-null detail is passed.
	 */
	public TODSecureException(String message, String detail) {
		super(message);
		if (detail != null) {
			setDetail(detail);
		}
	}

	/**
	 * Set an exception's detail discriptive text.
	 * 
	 */
	public void setDetail(String detail) {
		fDetail = detail;
	}

	/**
	 * Get an exception's detail discriptive text.
	 * 
	 */
	public String getDetail() {
		return fDetail;
	}
}
