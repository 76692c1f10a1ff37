package com.melvaza.deploy.engine;

/**
 * This exception gets thrown when the OD publication agent encounters a problem.
 *
 */
public class TAgentException extends RuntimeException 
{
	public static final String AGENT_CONFIG_FILE = "AGENT_CONFIG_FILE.";
	public static final String DEPLOY_CONFIG_FILE = "DEPLOY_CONFIG_FILE.";
	public static final String AGENT_INITIATOR_FAILED = "AGENT_INITIATOR_FAILED";
	public static final String INIT_SCHEDULER_FAILED = "INIT_SCHEDULER_FAILED";
	public static final String SCHEDULER_FAILED = "SCHEDULER_FAILED";
	public static final String NO_SCHEDULER = "NO_SCHEDULER";
	public static final String AGENT_RECEIVER_FAILED = "AGENT_RECEIVER_FAILED";
	public static final String SETUP_LOGGING_FAILED = "SETUP_LOGGING_FAILED";
	public static final String SESSION_LISTENER_BIND_FAILED = "SESSION_LISTENER_BIND_FAILED";
	public static final String LIB_INIT_LOCALE_DIR_FAILED = "LIB_INIT_LOCALE_DIR_FAILED";
	public static final String DEPLOYMENT_NOT_QUEUED = "DEPLOYMENT_NOT_QUEUED";
	public static final String DEPLOYMENT_QUEUED = "DEPLOYMENT_QUEUED";

	/**
	 * Starts empty so the first setDetails has something to append to.
	 */
	private String fDetails = "";
	
	/*
	 * Constructor which takes in the details string
	 */
	public TAgentException(String msg, String details) 
	{
		super(msg);
		setDetails(details);
	}
	
	/*
	 * Constructor which takes in only the exception message.
	 */
	public TAgentException(String msg) 
	{
		super(msg);
	}

	/*
	 * This method adds more details to the exception content
	 */
	public void setDetails(String details)
	{
		// Appends rather than replaces, with no separator: details "a" then "b" read back as "ab".
		// A null argument makes String.concat throw NullPointerException.
		fDetails = fDetails.concat(details);
	}

	/*
	 * This method returns the details field set with setDetails(String)
	 */
	public String getDetails()
	{
		return fDetails;
	}
		
	public String toString() 
	{
    	// Output looks like "message: <msg>\nDetails: <details>\n", with empty details when none
    	// were set.
    	return (new StringBuffer())
    		.append("message: ")
    		.append(super.getMessage())
    		.append("\nDetails: ")
    		.append(fDetails)
    		.append("\n").toString();				
	}
		
} // End of TAgentException
