package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * TMKSOption adds a group of MKS options to a command line.
 */

public interface TMKSOption
{
    /**
     * Implementations append their own arguments to cmdLine and return nothing.
     */
    public abstract void addToCommandLine(TOdCommandLine cmdLine);
}
