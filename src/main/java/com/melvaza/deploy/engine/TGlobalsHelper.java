package com.melvaza.deploy.engine;

/**
 * This class is to reset static globals.
 *
 */
public class TGlobalsHelper
{
    /**
     * Clears engine statics so a later start begins with null homes and fgRunStub false.
     */
    public static void initializeStatics()
    {
    	TDeploySvrEngine.fgIWOdHome = null;
    	TDeploySvrEngine.setOdInstHome(null);
    	TMacroDeploy.fgRunStub = false;
    }
}
