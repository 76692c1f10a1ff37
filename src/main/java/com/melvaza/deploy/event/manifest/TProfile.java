package com.melvaza.deploy.event.manifest;

/**
 * The <CODE>TProfile</CODE> object is a reperesentation of a profile
 * in a manifest file. It specifies the deployment profile, which includes
 * the source and target platforms and deployment area directories.
 */
public class TProfile
{
	/**
	 * Gets the source platform for this profile.
	 *
	 * @return The source platform for this profile.
	 */
	public String getSrcPlatform() 
	{
	  return fSrcPlatform;
	}

	/**
	 * Sets the source platform for this profile.
	 *
	 * @param srcPlatform The source platform for this profile.
	 */
	public void setSrcPlatform(String srcPlatform)
	{
	  fSrcPlatform = srcPlatform;
	} 

  /**
	 * Gets the source deployment area directory.
	 *
	 * @return The source deployment area directory.
	 */
 	public String getSrcDir() 
 	{
	  return fSrcDir;
	}

  /**
	 * Sets the source deployment area directory.
	 *
	 * @param srcDir The source deployment area directory.
	 */
	public void setSrcDir(String srcDir)
	{
	  // The directory is stored exactly as given; no path is checked or normalized here.
	  fSrcDir = srcDir;
	}

  /**
	 * Gets the target platform for this profile.
	 *
	 * @return The target platform for this profile.
	 */
	public String getTrgPlatform() 
	{
	  return fTrgPlatform;
	}

	/**
	 * Sets the target platform for this profile.
	 *
	 * @param trgPlatform The target platform for this profile.
	 */
	public void setTrgPlatform(String trgPlatform)
	{
	  fTrgPlatform = trgPlatform;
	} 

  /**
	 * Gets the target deployment area directory.
	 *
	 * @return The target deployment area directory.
	 */
 	public String getTrgDir() 
 	{
	  return fTrgDir;
	}

  /**
	 * Sets the target deployment area directory.
	 *
	 * @param trgDir The target deployment area directory.
	 */
	public void setTrgDir(String trgDir)
	{
	  fTrgDir = trgDir;
	}

  /**
   * All fields start out null and the setters only assign. Platform and directory are set
   * independently, so a profile may hold one without the other.
   */
  public String fSrcPlatform;
  public String fSrcDir;
  public String fTrgPlatform;
  public String fTrgDir;
}
