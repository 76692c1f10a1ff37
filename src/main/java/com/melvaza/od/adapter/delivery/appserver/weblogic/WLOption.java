package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.od.adapter.util.AdapterException;

/**
 * An option group of the weblogic.Deployer command line.
 */
interface WLOption
{
    /**
     * Adds the options of this group to the command line.
     * 
     * @param commandLine the command line
     * @throws AdapterException Exception occured.
     */
    void addToCommandLine(TOdCommandLine commandLine) throws AdapterException;
}
