package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * A class that encapsulates universal option used by different mks commands.
 */
public class TMKSUniversalOption
  implements TMKSOption
{
    private String fCwd;
    private String fSelectionFile;
    private String fForceConfirm;
    
    /**
     * Set the current working directory. The default value should be NULL.
     * Any file or directory name that does not qualify with its full path information
     * is relative to the current working directory.
     */
    public void setCwd(String cwd)
    {
       // Null or blank input leaves the field unchanged, so an earlier value survives; "  /src "
       // is stored as "/src".
       if (null != cwd)
       {
          cwd = cwd.trim();
          if (0 != cwd.length())
          {
             fCwd = cwd;
          }
       }
    }
    
    /**
     * Set the selection file that lists entity names to add, one per line.
     * the default value should be NULL.
     */
    public void setSelectionFile(String selectionFile)
    {
       if (null != selectionFile)
       {
          selectionFile = selectionFile.trim();
          if (0 != selectionFile.length())
          {
             fSelectionFile = selectionFile;
          }
       }
    }
    
    /**
     * Force MKS not displaying confirming information.
     */
    public void setForceConfirm(boolean forceConfirm)
    {
       // fForceConfirm stays null until this is called, so no --forceConfirm argument is emitted
       // unless a caller sets it either way.
       if (forceConfirm)
       {
          fForceConfirm = "yes";
       }
       else
       {
          fForceConfirm = "no";
       }
    }
    
    /**
     * Adds "--cwd=<dir>" to the command line rather than returning a value; nothing is added while
     * the directory is unset.
     */
    public void getCwd(TOdCommandLine commandLine)
    {
       if ((null != fCwd) &&
           (0 != fCwd.trim().length()))
       {
          commandLine.addArgument(new StringBuffer().append("--cwd=").append(fCwd).toString());
       }
    }
    
    public void getSelectionFile(TOdCommandLine commandLine)
    {
       if ((null != fSelectionFile) &&
           (0 != fSelectionFile.trim().length()))
       {
          commandLine.addArgument(new StringBuffer().append("--selectionFile=").append(fSelectionFile).toString());
       }
    }

    public void getForceConfirm(TOdCommandLine commandLine)
    {
       if ((null != fForceConfirm) &&
           (0 != fForceConfirm.trim().length()))
       {
          commandLine.addArgument(new StringBuffer().append("--forceConfirm=").append(fForceConfirm).toString());
       }
    }
    
    public void addToCommandLine(TOdCommandLine commandLine)
    {
       // --batch is always added first, even when no other option is set.
       commandLine.addArgument("--batch");
       
       getCwd(commandLine);
       getSelectionFile(commandLine);
       getForceConfirm(commandLine);       
    }
    
    public TMKSUniversalOption()
    {
       fCwd = null;
       fSelectionFile = null;
       fForceConfirm = null;
    }
}
