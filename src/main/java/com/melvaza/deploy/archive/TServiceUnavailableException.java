/*
 * Checked exception with a message and optional cause, used when a session can't be opened.
 */
package com.melvaza.deploy.archive;

public class TServiceUnavailableException extends Exception 
{

	public TServiceUnavailableException(String message) {
		super(message);
	}

	public TServiceUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
