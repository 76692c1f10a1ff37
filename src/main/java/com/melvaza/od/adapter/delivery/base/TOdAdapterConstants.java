/*
 * Shared constant strings and one integer, with no behavior of their own.
 */
package com.melvaza.od.adapter.delivery.base;

/**
 * These are static final and set from literals, so they are compile-time constants copied into
 * each class that uses them. Changing one means recompiling those classes.
 */
public class TOdAdapterConstants
{
    public final static String kBufferSizeString = "8000";
    public final static String kPendSourceClt = "iw_clt";
    public final static String kPendSourceSched = "iw_sched";
    public final static String kERROR = "***ERROR - ";          // error prefix
    public final static String kWARNING = "***WARNING - ";      // warning prefix
    public final static String kINVALIDPATH = "INVALID_PATH:";
    public final static String kIWSERVER = "IWSERVER";
    public final static String kEDITION = "EDITION";
    public final static String kIW_PREV = "IW_PREV";
    public final static String kTRANSPORTNAME = "od";
    public final static String kSERVICENAME = "MelvazaOpenDeploy";
    public final static int kTimeoutDefault = 120;
    
    /** OD script, run after artifacts have been deployed.*/
    public static final String kOD_SCRIPT_AFTER_DEPLOY_S = "client_after_deploy";
    public static final String kOD_SCRIPT_BEFORE_CONNECT_S = "client_before_connect";
}
