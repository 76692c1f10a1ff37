package com.melvaza.deploy.engine;

import com.melvaza.deploy.adapters.od.iwdeploy;

/**
 * TLibInit provides static methods that run the initialisation
 * of the low level lib.
 */
public class TLibInit {

	/**
	 * Holds static methods only and is never instantiated.
	 */
	private TLibInit(){}
	
	/**
	 * Legacy LibLocale Init 
	 * 
	 * @param fileEncoding
	 * @param localeDirFullPath
	 * @return result code of the lib
	 */
	public static int initLocaleDir(String fileEncoding,  String localeDirFullPath) 
	{
		// A new iwdeploy is made per call, and the lib's result code is passed back unchanged.
		iwdeploy fLegacyIwdeploy = new iwdeploy();
		int result = fLegacyIwdeploy.libLocaleInit(fileEncoding, localeDirFullPath);
		return(result);
	}

    /**
     * Auth server Init 
     * 
     * @param pluginsInfo
     * @param authenFile
     * @param ASCookieType
     * @return factory handle
     */
    public static int initAuthenSvr(String pluginsInfo, String authenFile, String ASCookieType)
    {
    	int factoryHandle = 0;
    	iwdeploy fLegacyIwdeploy = new iwdeploy();
    	// The factory handle from the lib is returned as is.
    	factoryHandle = fLegacyIwdeploy.initAuthenSvr (pluginsInfo, authenFile, ASCookieType);
    	return factoryHandle;
    }


}
