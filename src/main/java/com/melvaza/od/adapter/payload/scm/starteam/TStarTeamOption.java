package com.melvaza.od.adapter.payload.scm.starteam;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * Common interface for BCO/CA options.
 */
public interface TStarTeamOption
{
    /**
     * Add the BCO or CA options to the command line.
     * 
     * @param pCmdLine
     */
    public void addToCommandLine(TOdCommandLine pCmdLine);
}
