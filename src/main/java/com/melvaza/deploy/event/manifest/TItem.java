package com.melvaza.deploy.event.manifest;

/**
 * The <CODE>TItem</CODE> is a reperesentation of an item in a manifest
 * file. It represents a file or folder, or compiled JSP that has
 * been deployed or undeployed or attempted to be deployed or undeployed.
 */
public class TItem
{
	/**
	 * Gets the path for this item.
	 *
	 * @return The path for this item.
	 */
 	public String getPath() 
 	{
	  return fPath;
	}

  /**
	 * Sets the path for this item.
	 *
	 * @param path The path for this item.
	 */
	public void setPath(String path)
	{
	  fPath = path;
	}

  /**
	 * Gets the type of this item.
	 *
	 * @return The type of this item.
	 */
	public String getType() 
	{
	  return fType;
	}

	/**
	 * Sets the type of this item.
	 *
	 * @param type The type of this item.
	 */
	public void setType(String type)
	{
	  // Type, action and status are free strings; no allowed set of values is checked in this
	  // class.
	  fType = type;
	} 

  /**
	 * Gets the reason why the item was not deployed.
	 *
	 * @return The reason why the item was not deployed.
	 */
 	public String getReason() 
 	{
	  return fReason;
	}

  /**
	 * Sets the reason why the item was not deployed.
	 *
	 * @param reason The reason why the item was not deployed.
	 */
	public void setReason(String reason)
	{
	  // Nothing here links the reason to the status, so an item can carry both, either or neither.
	  fReason = reason;
	}   

  /**
	 * Gets the action for the item.
	 *
	 * @return The action for the item.
	 */
	public String getAction() 
	{
	  return fAction;
	}

	/**
	 * Sets the action for the item.
	 *
	 * @param action The action for the item.
	 */
	public void setAction(String action)
	{
	  fAction = action;
	} 

  /**
	 * Gets the status of the item.
	 *
	 * @return The status of the item.
	 */
	public String getStatus() 
	{
	  return fStatus;
	}

	/**
	 * Sets the status of the item.
	 *
	 * @param status The status of the item.
	 */
	public void setStatus(String status)
	{
	  fStatus = status;
	} 

  /**
	 * Gets the status detail of the item.
	 *
	 * @return The status detail of the item.
	 */
	public String getStatusDetail() 
	{
	  return fStatusDetail;
	}

	/**
	 * Sets the status detail of the item.
	 *
	 * @param statusDetail The status detail of the item.
	 */
	public void setStatusDetail(String statusDetail)
	{
	  fStatusDetail = statusDetail;
	}

  /**
	 * Gets the source directory for this item.
	 *
	 * @return The source directory for this item.
	 */
 	public String getSrcDir() 
 	{
	  return fSrcDir;
	}

  /**
	 * Sets the source directory for this item.
	 *
	 * @param srcDir The source directory for this item.
	 */
	public void setSrcDir(String srcDir)
	{
	  fSrcDir = srcDir;
	}

  /**
	 * Gets the target directory for this item.
	 *
	 * @return The target directory for this item.
	 */
 	public String getTrgDir() 
 	{
	  return fTrgDir;
	}

  /**
	 * Sets the target directory for this item.
	 *
	 * @param trgDir The target directory for this item.
	 */
	public void setTrgDir(String trgDir)
	{
	  fTrgDir = trgDir;
	}

  /**
   * All fields are public and start out null. The setters only assign, so either path accepts any
   * string, including null or empty.
   */
  public String fPath;
  public String fType;  
  public String fReason;
  public String fAction;
  public String fStatus;
  public String fStatusDetail;  
  /**
   * These per-item directories are independent of the profile's srcDir and trgDir, and nothing
   * here keeps them in step.
   */
  public String fSrcDir;
  public String fTrgDir; 
}
