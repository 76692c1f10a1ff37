/*
 * Holds the options specific to the MKS resync command and appends them as arguments. String
 * options such as merge type, on-merge-conflict and expand are kept trimmed, and blank input is
 * ignored. Each boolean option is kept as a prefix, "no" for false and an empty string for true,
 * so it becomes --noX or --X, while null means the option was never set and is left out.
 * addToCommandLine emits all options in one fixed order.
 */
package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * TMKSResyncOption generates MKS 'resync command option' for MKS 'resync' command.
 */

public class TMKSResyncOption implements TMKSOption
{
    /**
     * Every field starts null, which means the option is absent from the command line.
     */
    private String fMergeType = null;
    private String fOnMergeConflict = null;
    private String fByCP = null;
    private String fIncludeDropped = null;
    private String fMerge = null;
    private String fExpand = null;
    private String fOverwriteChanged = null;
    private String fOverwriteIfPending = null;
    private String fOverwriteDeferred = null;
    private String fOverwriteUnchanged = null;
    private String fPopulate = null;
    private String fRestoreTimestamp = null;


    public TMKSResyncOption() {}

    /**
     * Trims before testing, so "  x " is stored as "x", and null or blank input keeps the earlier
     * value.
     */
    public void setMergeType(String mergeType)
    {
        if (mergeType == null || (mergeType = mergeType.trim()).length() == 0)
            return;
            
        fMergeType = mergeType;
    }
    
    
    public void setOnMergeConflict(String onMergeConflict)
    {
        if (onMergeConflict == null
            || (onMergeConflict = onMergeConflict.trim()).length() == 0)
            return;

        fOnMergeConflict = onMergeConflict;
    }
    
    
    /**
     * For example, setByCP(false) stores "no" and getByCP then adds "--nobyCP", while
     * setByCP(true) gives "--byCP".
     */
    public void setByCP(boolean byCP)
    {
        if (byCP == false)
            fByCP = "no";
        else
            fByCP = "";
    }
    
    
    public void setIncludeDropped(boolean includeDropped)
    {
        if (includeDropped == false)
            fIncludeDropped = "no";
        else
            fIncludeDropped = "";        
    }


    public void setMerge(boolean merge)
    {
        if (merge == false)
            fMerge = "no";
        else
            fMerge = "";
    }


    /**
     * The trimmed value is used as the whole option name, so getExpand emits "--" followed by
     * exactly this text, with no key or value separator.
     */
    public void setExpand(String expand)
    {
        if (expand == null || (expand = expand.trim()).length() == 0)
            return;
            
        fExpand = expand;
    }


    /**
     * The remaining boolean setters follow the same rule as setByCP: false yields a "no" prefix
     * and true an empty one.
     */
    public void setOverwriteChanged(boolean overwirteChanged)
    {
        if (overwirteChanged == false)
            fOverwriteChanged = "no";
        else
            fOverwriteChanged = "";
    }
    
    public void setOverwriteIfPending(boolean overwirteIfPending)
    {
        if (overwirteIfPending == false)
            fOverwriteIfPending = "no";
        else
            fOverwriteIfPending = "";
    }

    public void setOverwriteDeferred(boolean overwirteDeferred)
    {
        if (overwirteDeferred == false)
            fOverwriteDeferred = "no";
        else
            fOverwriteDeferred = "";
    }

    public void setOverwriteUnchanged(boolean overwirteUnchanged)
    {
        if (overwirteUnchanged == false)
            fOverwriteUnchanged = "no";
        else
            fOverwriteUnchanged = "";
    }

    public void setPopulate(boolean populate)
    {
        if (populate == false)
            fPopulate = "no";
        else
            fPopulate = "";        
    }
    

    public void setRestoreTimestamp(boolean restoreTimestamp)
    {
        if (restoreTimestamp == false)
            fRestoreTimestamp = "no";
        else
            fRestoreTimestamp = "";
    }        


    /**
     * Each get method appends at most one argument and skips any field the setters left null.
     */
    public void getMergeType(TOdCommandLine cmdLine)
    {
        if (fMergeType == null || fMergeType.trim().length() == 0)
            return;

        cmdLine.addArgument("--mergeType=" + fMergeType);
    }
    
    
    public void getOnMergeConflict(TOdCommandLine cmdLine)
    {
        if (fOnMergeConflict == null || fOnMergeConflict.trim().length() == 0)
            return;

        cmdLine.addArgument("--onMergeConflict=" + fOnMergeConflict);
    }
    
    
    /**
     * Only null is tested because the stored prefix is empty for true, and an empty-string check
     * would drop the option.
     */
    public void getByCP(TOdCommandLine cmdLine)
    {
        if (fByCP == null)
            return;

        cmdLine.addArgument("--" + fByCP + "byCP");
    }

    
    public void getIncludeDropped(TOdCommandLine cmdLine)
    {
        if (fIncludeDropped == null)
            return;

        cmdLine.addArgument("--" + fIncludeDropped + "includeDropped");
    }


    public void getMerge(TOdCommandLine cmdLine)
    {
        if (fMerge == null)
            return;

        cmdLine.addArgument("--" + fMerge + "merge");
    }


    public void getExpand(TOdCommandLine cmdLine)
    {
        if (fExpand == null || fExpand.trim().length() == 0)
            return;

        cmdLine.addArgument("--" + fExpand);
    }

    public void getOverwriteChanged(TOdCommandLine cmdLine)
    {
        if (fOverwriteChanged == null)
            return;

        cmdLine.addArgument("--" + fOverwriteChanged + "overwriteChanged");
    }

    public void getOverwriteIfPending(TOdCommandLine cmdLine)
    {
        if (fOverwriteIfPending == null)
            return;

        cmdLine.addArgument("--" +  fOverwriteIfPending + "overwriteIfPending");
    }

    public void getOverwriteDeferred(TOdCommandLine cmdLine)
    {
        if (fOverwriteDeferred == null)
            return;

        cmdLine.addArgument("--" +  fOverwriteDeferred + "overwriteDeferred");

    }

    public void getOverwriteUnchanged(TOdCommandLine cmdLine)
    {
        if (fOverwriteUnchanged == null)
            return;

        cmdLine.addArgument("--" +  fOverwriteUnchanged + "overwriteUnchanged");

    }

    public void getPopulate(TOdCommandLine cmdLine)
    {
        if (fPopulate == null)
            return;

        cmdLine.addArgument("--" + fPopulate + "populate");
    }

    public void getRestoreTimestamp(TOdCommandLine cmdLine)
    {
        if (fRestoreTimestamp == null)
            return;

        cmdLine.addArgument("--" + fRestoreTimestamp + "restoreTimestamp");
    }

    /**
     * Arguments come out in this order no matter which order the setters were called in, and each
     * option appears at most once because every setter overwrites its field.
     */
    public void addToCommandLine(TOdCommandLine cmdLine)
    {
        getMergeType(cmdLine);
        getOnMergeConflict(cmdLine);
        getByCP(cmdLine);
        getIncludeDropped(cmdLine);
        getMerge(cmdLine);
        getExpand(cmdLine);
        getOverwriteChanged(cmdLine);
        getOverwriteIfPending(cmdLine);
        getOverwriteDeferred(cmdLine);
        getOverwriteUnchanged(cmdLine);
        getPopulate(cmdLine);
        getRestoreTimestamp(cmdLine);
    }

}
