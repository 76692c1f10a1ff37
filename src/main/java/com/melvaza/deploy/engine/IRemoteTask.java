package com.melvaza.deploy.engine;

import java.io.Serializable;
import java.util.Properties;

/**  
 *   Serializable task intended for execution on a remote server.
 *  
 *   The code intended for remote execution is located within the doTask method.
**/

public interface IRemoteTask
	extends Serializable
{
	/**
	 * Implementations travel by Java serialization, so every field they hold must be serializable,
	 * and both ends need compatible class versions.
	 */
	public static final long serialVersionUID = 1L; // to aid in the versioning of the java objects sent over

    /**
     *  Initialization method.  Called before a doTask is called.
     */
    public void init(Properties parms, String logMsg);

    /**
     *  Method to run.
     */
    public void doTask(Properties parms);

    /**
     *  Callback method to allow a remote IRemoteTask to run some code after the 
     *  task has run.
     *  
     *  If no extra processing is required, then simply return false otherwise, it should
     *  return true.
     */
    public boolean postTask();

    /**
     *  Return a message to be used on the remote execution
     */
    public String displayMessage();
}
