package com.melvaza.od.adapter.payload.scm.cvs;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * This interface is to define CVS command line options' behavior.
 */
public interface TCvsOption
{
    /**
     * Appends this option's arguments to the given cvs command line.
     */
    public void addToCommandLine(TOdCommandLine commandLine);
}
