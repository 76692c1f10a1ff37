package com.melvaza.deployapi.deploy;

/** The server refused the request for this user. */
public class IWRequestDeniedException extends RuntimeException
	{
	private String fRequestDenied;

	/**
	 * The denial text is both the exception message and the value of getRequestDenied.
	 */
	public IWRequestDeniedException( String requestDenied )
		{
		super( requestDenied );
		fRequestDenied = requestDenied;
		}

	public String getRequestDenied() { return fRequestDenied; }
	}
