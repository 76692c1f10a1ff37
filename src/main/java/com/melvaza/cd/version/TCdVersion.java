/*
 * Returns the product version by reading the engine's version constants, either alone or followed
 * by " Build " and the build number.
 */
package com.melvaza.cd.version;

import com.melvaza.deploy.engine.TEngineVersion;

/**
 * Version of the content deployment product.
 */
public class TCdVersion {
    public static String getOdVersion() {
        return TEngineVersion.OD_VERSION;
    }

    public static String getOdVerWithBuildNumber() {
        return TEngineVersion.OD_VERSION + " Build " + TEngineVersion.IW_BUILDNUMBER;
    }
}
