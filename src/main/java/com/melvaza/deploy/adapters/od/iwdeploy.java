package com.melvaza.deploy.adapters.od;

/**
 * Entry points keyed by the long[] handle; each looks its session up through TIwSession, and most
 * return -1 when none is found.
 */
public class iwdeploy
{
    public void printId()
    {
        System.out.println("iwdeploy (Java)");
    }

    /**
     * Sets up one leg (see TIwSession). As the callers pass them: mode (1 send,
     * 2 receive), socket handle, scratch pads (long[16]), sender legacy file,
     * receiver legacy file (.odrcvr), auth file, log file, owner, feature
     * table, version with build, job id. 0 when set up, else < 0.
     */
    public int doIwsetup(int mode,
                                int sockHandle,
                                long[] scratch,
                                String srcCfg,
                                String dstCfg,
                                String authFile,
                                String logFile,
                                String owner,
                                int[] features,
                                String odVerWithBuild,
                                String jobId)
    {
        return TIwSession.setup(mode, sockHandle, scratch, srcCfg, dstCfg, logFile, owner, jobId);
    }

    public int doIwod4x(int sockHandle,
                               String srcCfg,
                               String dstCfg,
                               String authFile,
                               String logFile,
                               String jobId)
    {
        // Always fails: logs the error and returns -1.
        TIwSession.log(logFile, "***ERROR - OpenDeploy 4.x protocol is not supported");
        return -1;
    }

	public int doIwdeploy(int command,
                                long[] handle)
    {
        return doIwdeploy(command, handle, false, false);
    }

	public int doIwdeploy(int command,
                                long[] handle,
                                boolean display,
                                boolean verbose)
    {
        TIwSession s = TIwSession.get(handle);
        if (s == null)
            return -1;
        // The phase runs before removal, so CLEANUP drops the session even if it fails; later
        // calls with this handle get -1.
        int rc = s.phase(command, display);
        if (command == TPhase.CLEANUP)
            TIwSession.remove(handle);
        return rc;
    }

    public void doIwstop(long[] handle)
    {
        TIwSession s = TIwSession.get(handle);
        // Only raises the flag; an unknown handle is ignored.
        if (s != null)
            s.fStopped = true;
    }

	public int doIwstats(long[] handle, double stats[])
    {
        TIwSession s = TIwSession.get(handle);
        if (s == null || stats == null)
            return -1;
        // Copies up to the shorter length; slots of stats beyond that are left as they were.
        for (int i = 0; i < s.fStats.length && i < stats.length; i++)
            stats[i] = s.fStats[i];
        return 0;
    }

	/**
	 * Runs the deploy_run_script blocks of a sender legacy file: (legacy file,
	 * log file, owner, trigger such as client_before_connect, state always /
	 * success / failure).
	 */
	public int doIwDnrExec(String legacyCfgPath,
                                  String logFile, 
                                  String owner, 
	                              String trigger,
	                              String state)
    {
        try
        {
            TIwLegacyCfg dep = TIwLegacyCfg.parseFile(legacyCfgPath).block("deployment");
            // No deployment block means no scripts and 0.
            return dep == null ? 0 : TIwSession.runScripts(dep, logFile, trigger, state, null);
        }
        catch (java.io.IOException e)
        {
            TIwSession.log(logFile, "***ERROR - " + e);
            return -1;
        }
    }

	public int libLocaleInit(String fileEncoding, String localeDir) { return 0; }

	/** The licence stays in force: no key is ever accepted (1 would mean licensed). */
	public int checkLicense(String licensePath, String fullPath, String product) { return 0; }

	/** The external access server is not set up: no handle. */
	public int initAuthenSvr(String pluginsInfo, String secretFile, String cookieType) { return 0; }

	public String getAuthenCookieData(int cmdSize, String authServer, String loginUsernameHeader)
    {
        return null;
    }

	/** Percent of the file system holding the path that is in use; -2 for a bad path. */
	public int getDiskUsage(String path) {
		java.io.File f = new java.io.File(path);
		long total = f.getTotalSpace();
		// Space the JVM cannot use counts as in use; e.g. 200 total and 50 usable give 75.
		// getTotalSpace is 0 for a path that names no partition, hence -2.
		return total == 0 ? -2 : (int) ((total - f.getUsableSpace()) * 100 / total);
	}
}
