package com.melvaza.deploy.event.manifest;

import java.util.Date;

/**
 * The <CODE>TDbItem</CODE> is a reperesentation of an item in the
 * database manifest file. It represents publish or deploy result.
 */
public class TDbItem
{
	/**
	 * Gets the timestamp of this database item.
	 *
	 * @return The timestamp of this database item.
	 */
 	public Date getTimestamp() 
 	{
	  // Returns the stored Date itself, so a caller that modifies it alters this item.
	  return fTimestamp;
	}

  /**
	 * Sets the timestamp of this database item.
	 *
	 * @param timestamp The timestamp of this database item.
	 */
	public void setTimestamp(Date timestamp)
	{
	  // The caller's Date object is stored, not a copy, so changing that Date later also changes
	  // this item's timestamp.
	  fTimestamp = timestamp;
	}

  /**
	 * Gets the deployment name for this database item.
	 *
	 * @return The deployment name for this database item.
	 */
	public String getDeploymentName() 
	{
	  return fDeploymentName;
	}

  /**
	 * Sets the deployment name for this database item.
	 *
	 * @param name The deployment name for this database item.
	 */
	public void setDeploymentName(String name)
	{
	  fDeploymentName = name;
	}

  /**
	 * Gets the deployment result for this database item.
	 *
	 * @return The deployment result for this database item.
	 */
	public String getDeploymentResult()
	{
		return fDeploymentResult;
	}

	/**
	 * Sets the deployment result for this database item.
	 *
	 * @param result The deployment result for this database item.
	 */
	public void setDeploymentResult(String result)
	{
		// The result is a free string; no set of allowed values is checked here.
		fDeploymentResult = result;
	}

  /**
	 * Gets the filename of this database item.
	 *
	 * @return The filename of this database item.
	 */
 	public String getFileName() 
 	{
	  return fFileName;
	}

  /**
	 * Sets the filename of this database item.
	 *
	 * @param name The filename of this database item.
	 */
	public void setFileName(String name)
	{
	  fFileName = name;
	}

  /**
	 * Gets the configuration file for this database item.
	 *
	 * @return The configuration file for this database item.
	 */
 	public String getConfigFile() 
 	{
	  return fConfigFile;
	}

  /**
	 * Sets the configuration file for this database item.
	 *
	 * @param config The configuration file for this database item.
	 */
	public void setConfigFile(String config)
	{
	  fConfigFile = config;
	}

  /**
	 * Gets the deployment area virtual path for this database item.
	 *
	 * @return The deployment area virtual path for this database item.
	 */
 	public String getAreaVPath() 
 	{
	  return fAreaVPath;
	}

  /**
	 * Sets the deployment area virtual path for this database item.
	 *
	 * @param path The deployment area virtual path for this database item.
	 */
	public void setAreaVPath(String path)
	{
	  fAreaVPath = path;
	}

  /**
	 * Gets the action for this database item.
	 *
	 * @return The action for this database item.
	 */
	public String getAction() 
	{
	  return fAction;
	}

	/**
	 * Sets the action for this database item.
	 *
	 * @param action The action for this database item.
	 */
	public void setAction(String action)
	{
	  // The action is a free string; no set of allowed values is checked here.
	  fAction = action;
	}

  /**
	 * Gets the error exception for this database item.
	 *
	 * @return The error exception for this database item.
	 */
 	public String getExceptionMsg() 
 	{
	  return fExceptionMsg;
	}

  /**
	 * Sets the error exception for this database item.
	 *
	 * @param msg The error exception for this database item.
	 */
	public void setExceptionMsg(String msg)
	{
	  // Only the message text is kept, not the exception or its stack trace.
	  fExceptionMsg = msg;
	}

  /**
   * All fields are public and start out null. Writes through them skip the setters, and the
   * setters only assign, so no field is guaranteed non-null or non-empty.
   */
  public Date fTimestamp;       
  public String fDeploymentName;
  public String fDeploymentResult;
  public String fFileName;
  public String fConfigFile;
  public String fAreaVPath;
  public String fAction;
  public String fExceptionMsg;
}
