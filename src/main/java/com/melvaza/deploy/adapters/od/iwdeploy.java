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

	public int libLocaleInit(String localeString, String fullPath) { return 0; }

	/** The licence stays in force: no key is ever accepted (1 would mean licensed). */
	public int checkLicense(String licensePath, String fullPath, String product) { return 0; }

	/** The external access server is not set up: no handle. */
	public int initAuthenSvr(String authPort, String authServer, String name) { return 0; }

	public native String getAuthenCookieData(int cmdSize, String authServer, String loginUsernameHeader);

	/** Percent of the file system holding the path that is in use; -2 for a bad path. */
	public int getDiskUsage(String spoofFile) {
		java.io.File f = new java.io.File(spoofFile);
		long total = f.getTotalSpace();
		return total == 0 ? -2 : (int) ((total - f.getUsableSpace()) * 100 / total);
	}
}
