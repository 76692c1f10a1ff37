package com.melvaza.deploy.adapters.od;

public class iwdeploy
{
    public native void printId();

    public native int doIwsetup(int cmdSize,
                                int version,
                                long[] fd,
                                String cfgfile,
                                String sitebq,
                                String adapterbq,
                                String fileroot,
                                String logfile,
                                int[] error,
                                String controlFile,
                                String logdir) ;

    public native int doIwod4x(int cmdSize,
                               String server,
                               String port,
                               String jobfile,
                               String bq,
                               String options) ;

	public native int doIwdeploy(int cmdSize,
                                long[] handle) ;

	public native int doIwdeploy(int cmdSize,
                                long[] handle,
                                boolean display,
                                boolean verbose);

    public native void doIwstop(long[] handle) ;

	public native int doIwstats(long[] handle, double stats[]);

	public native int doIwDnrExec(String controlFilePath,
                                  String programPath, 
                                  String logFilePath, 
	                              String programArguments,
	                              String originUrl);

	public native int libLocaleInit(String localeString, String fullPath);

	public native int checkLicense(String licensePath, String fullPath, String product);

	public native int initAuthenSvr(String authPort, String authServer, String name);

	public native String getAuthenCookieData(int cmdSize, String authServer, String loginUsernameHeader);

	public native int getDiskUsage(String spoofFile);
}
