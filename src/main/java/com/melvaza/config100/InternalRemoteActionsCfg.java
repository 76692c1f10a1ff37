package com.melvaza.config100;

public final class InternalRemoteActionsCfg {

    /**
     * Each constant must match the first column of its row in internalRemoteActions.
     */
    public static final String IW_GET_REMOTE_VERSION = "IW_GET_REMOTE_VERSION";
    public static final String IW_GET_REMOTE_INFO	 = "IW_GET_REMOTE_INFO";
    public static final String IW_DISTRIBUTE_LIC	 = "IW_DISTRIBUTE_LIC";
    public static final String IW_TEST_RA	 = "IW_TEST_RA";
    /** The array that registers the internal remote actions.
      * Each entry is a pair of strings of the form:
      * [action name, action class]
     */
    public static final String[][] internalRemoteActions =
    {
    	{"IW_GET_REMOTE_VERSION","com.melvaza.deploy.engine.TGetODRemoteVersion"},
    	{"IW_GET_REMOTE_INFO","com.melvaza.deploy.engine.TGetODRemoteInfo"},
    	{"IW_DISTRIBUTE_LIC","com.melvaza.deploy.engine.TODLicDistributor"},
    	{"IW_TEST_RA","com.melvaza.deploy.engine.TTestRemoteAction"}
    };
    
    /** Checks if a remote action is an internal action or not.
     * @param actionName The action to be checked.
     * @return true if the action is internal.
     */
    public static boolean isInternalAction(final String actionName)
    {
    	// A null name returns false. The match is exact and case-sensitive on the name column
    	// only.
    	for(int i=0; actionName!=null && i<internalRemoteActions.length;i++)
    	{
    		if(internalRemoteActions[i][0].equals(actionName))
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    /** Checks if a remote action is an IW_GET_REMOTE_INFO action or not.
     * @param actionName The action to be checked.
     * @return true if the action is IW_GET_REMOTE_INFO.
     */
    public static boolean isGetRemoteInfoAction(final String actionName)
    {
    	// actionName must not be null; compareTo throws NullPointerException on it.
    	if(0==actionName.compareTo(IW_GET_REMOTE_INFO))
    	{
    		return true;
    	}
		return false;
    }
    
    /** Checks if a remote action is an IW_DISTRIBUTE_LIC action or not.
     * @param actionName The action to be checked.
     * @return true if the action is IW_DISTRIBUTE_LIC.
     */
    public static boolean isDistributeLicAction(final String actionName)
    {
    	// actionName must not be null; compareTo throws NullPointerException on it.
    	if(0==actionName.compareTo(IW_DISTRIBUTE_LIC))
    	{
    		return true;
    	}
		return false;
    }
}
