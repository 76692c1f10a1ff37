/*
 * Works out which bco executable a StarTeam command runs. Subclasses keep the command option, the
 * Central Admin option, the adapter properties and the command name in protected fields.
 * setExecPath stores a trimmed, resolved directory, and getExecCommand joins it with the
 * executable name for the platform.
 */
package com.melvaza.od.adapter.payload.scm.starteam;

import com.melvaza.deploy.util.TOdFileUtil;

import java.io.File;
import java.util.Properties;

/**
 * Base class for the StarTeam commands
 */
abstract class TStarTeamCommandBase
{
    protected String fExecPath = null;
    protected TStarTeamOption fCommandOption = null;
    protected TStarTeamCAOption fCaOption = null;
    protected Properties fAdpCfgProperties = null;
    protected String fCommand = null;
    
    protected void setExecPath(String pExecPath)
    {
        if (pExecPath != null)
        {
            pExecPath = pExecPath.trim();

            // Blank input leaves any earlier path in place. The stored value is whatever
            // TOdFileUtil.resolveFilePath returns.
            if (pExecPath.length() != 0)
                fExecPath = TOdFileUtil.resolveFilePath(pExecPath);
        }
    }
    protected String getExecCommand()
    {
        String os = System.getProperty("os.name");
        
        // With no exec path, only the bare executable name is returned. A null os.name counts as
        // non-Windows.
        if (fExecPath == null)
        {
            if ((os != null) && os.startsWith("Windows"))
                return TStarTeamConstants.STARTEAM_EXE ;
            else
                return TStarTeamConstants.STARTEAM_NON_WIN_EXE ;
        }

        if ((os != null) && os.startsWith("Windows"))

        {
            // Example: on Linux, both /opt/st and /opt/st/ give /opt/st/bco, because a separator
            // is added only when the path lacks a trailing one. On Windows the name is bco.bat.
            return fExecPath.endsWith(File.separator) ? fExecPath + TStarTeamConstants.STARTEAM_EXE : fExecPath
        	            + File.separator + TStarTeamConstants.STARTEAM_EXE;
        }
        else
        {
            return fExecPath.endsWith(File.separator) ? fExecPath + TStarTeamConstants.STARTEAM_NON_WIN_EXE : fExecPath
        	            + File.separator + TStarTeamConstants.STARTEAM_NON_WIN_EXE;        	
        }
    }
}
