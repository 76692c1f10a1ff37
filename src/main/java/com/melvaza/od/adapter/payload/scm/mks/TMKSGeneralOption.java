/*
 * Gathers the MKS general options for a command and turns them into command-line arguments.
 * Callers fill it through the setters, which copy a schema-typed filter into an and-list or
 * or-list TMKSFilterOption and keep trimmed connection strings and a recurse flag.
 * addToCommandLine then appends the and-list, the or-list, hostname, port, user, password, recurse
 * and sandbox in that fixed order, leaving out any option that was never set. The forLog flag it
 * passes to getPassword masks the password, so one object can render both the executed and the
 * logged command line.
 */
package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;
import com.melvaza.od.adapter.mks.FilterOptionType;

public class TMKSGeneralOption implements TMKSOption
{
    /**
     * Each filter field stays null until its setter receives a non-null filter, and a null field
     * adds no filter arguments.
     */
    private TMKSFilterOption fAndFilterOption = null;
    private TMKSFilterOption fOrFilterOption = null;

    private String fHostName = null;
    private String fPort = null;
    private String fUserName = null;
    private String fPassword = null;
    /**
     * When true, fPassword holds a Base64 form that getPassword decodes only when building the
     * real command line.
     */
    private boolean fPasswordEncoded = false;
    /**
     * Null means recurse was never set and no argument is added; otherwise it holds the prefix
     * "no" or an empty string, which getRecurse splices into the flag name.
     */
    private String fRecurse = null;
    private String fSandbox = null;

    public TMKSGeneralOption()
    {
    }

    public void setAndFilterOption(FilterOptionType andFilterOption)
    {
        // A null argument keeps any earlier and-filter, while a second non-null call replaces the
        // earlier one with a fresh object rather than merging into it.
        if (andFilterOption == null)
            return;

        //1 selects the 'and' filter list
        fAndFilterOption = new TMKSFilterOption(1);
        setFilterOption(andFilterOption, fAndFilterOption);
    }


    public void setOrFilterOption(FilterOptionType orFilterOption)
    {
        if (orFilterOption == null)
            return;

        //0 selects the 'or' filter list
        fOrFilterOption = new TMKSFilterOption(0);
        setFilterOption(orFilterOption, fOrFilterOption);
    }

    /**
     * Copies each element of the schema filter into the MKS filter and passes along each element's
     * negate flag. Single-valued elements are copied only when isSet reports them present.
     * Repeated elements are copied in array order, so a filter with two Label entries makes two
     * setLabel calls, and an empty array makes none.
     */
    private void setFilterOption(FilterOptionType filterOption, TMKSFilterOption mksFilterOption)
    {
        //if either of the args are null, simply return.
        if (filterOption == null || mksFilterOption == null )
            return;

        //set ArchiveShared
        if (filterOption.isSetArchiveShared())
            mksFilterOption.setArchiveShare(filterOption.getArchiveShared());

        //set the Attributes
        FilterOptionType.Attribute att = null;
        int size = filterOption.sizeOfAttributeArray();
        for (int i = 0; i < size; i++)
        {
            att = filterOption.getAttributeArray(i);
            mksFilterOption.setAttribute(att.getName(), att.getValue(), att.getNegate());
        }

        //set the Changed
        FilterOptionType.Changed changed = null;
        size = filterOption.sizeOfChangedArray();
        for (int i = 0; i < size; i++)
        {
            changed = filterOption.getChangedArray(i);
            // Changed, Rule, Deferred, Pending and Format carry enumerated values, which are
            // passed on in their string form.
            mksFilterOption.setChanged(changed.getValue().toString(), changed.getNegate());
        }

        //set the Rule
        FilterOptionType.Rule Rule = null;
        size = filterOption.sizeOfRuleArray();
        for (int i = 0; i < size; i++)
        {
            Rule = filterOption.getRuleArray(i);
            mksFilterOption.setRule(Rule.getValue().toString(), Rule.getNegate());
        }

        //set the File expression.
        FilterOptionType.File fileExpression = null;
        size = filterOption.sizeOfFileArray();
        for (int i = 0; i < size; i++)
        {
            fileExpression = filterOption.getFileArray(i);
            mksFilterOption.setFile(fileExpression.getExpression(), fileExpression.getNegate());
        }

        //set the Frozen.
        if (filterOption.isSetFrozen())
            mksFilterOption.setFrozen(filterOption.getFrozen());

        //set the Labels
        FilterOptionType.Label label = null;
        size = filterOption.sizeOfLabelArray();
        for (int i = 0; i < size; i++)
        {
            label = filterOption.getLabelArray(i);
            mksFilterOption.setLabel(label.getName(), label.getNegate());
        }

        //set the AnyLabels
        FilterOptionType.AnyLabel anyLabel = null;
        size = filterOption.sizeOfAnyLabelArray();
        for (int i = 0; i < size; i++)
        {
            anyLabel = filterOption.getAnyLabelArray(i);
            mksFilterOption.setAnyLabel(anyLabel.getName(), anyLabel.getNegate());
        }

        //set the Locked
        FilterOptionType.Locked locked = null;
        size = filterOption.sizeOfLockedArray();
        for (int i = 0; i < size; i++)
        {
            locked = filterOption.getLockedArray(i);
            mksFilterOption.setLocked(locked.getName(), locked.getNegate());
        }

        //set the State
        FilterOptionType.State state = null;
        size = filterOption.sizeOfStateArray();
        for (int i = 0; i < size; i++)
        {
            state = filterOption.getStateArray(i);
            mksFilterOption.setState(state.getName(), state.getNegate());
        }

        //set the format
        if (filterOption.isSetFormat())
        {
            FilterOptionType.Format format = filterOption.getFormat();
            mksFilterOption.setFormat(format.getValue().toString(), format.getNegate());
        }

        //set the workingBranch
        if (filterOption.isSetWorkingBranch())
            mksFilterOption.setWorkingBranch(filterOption.getWorkingBranch());

        //set the Deferred
        FilterOptionType.Deferred deferred = null;
        size = filterOption.sizeOfDeferredArray();
        for (int i = 0; i < size; i++)
        {
            deferred = filterOption.getDeferredArray(i);
            mksFilterOption.setDeferred(deferred.getValue().toString(), deferred.getNegate());
        }

        //set the MemberOnBranch
        if (filterOption.isSetMemberOnBranch())
            mksFilterOption.setMemberOnBranch(filterOption.getMemberOnBranch());

        //set the UnresolvedMerges
        if (filterOption.isSetUnresolvedMerges())
            mksFilterOption.setUnresolvedMerges(filterOption.getUnresolvedMerges());

        //set the Pending
        FilterOptionType.Pending pending = null;
        size = filterOption.sizeOfPendingArray();
        for (int i = 0; i < size; i++)
        {
            pending = filterOption.getPendingArray(i);
            mksFilterOption.setPending(pending.getValue().toString(), pending.getNegate());
        }

        //set the WorkInProgress
        if (filterOption.isSetWorkInProgress())
            mksFilterOption.setWorkInProgress(filterOption.getWorkInProgress());

        //set the SparseContents
        if (filterOption.isSetSparseContents())
            mksFilterOption.setSparseContents(filterOption.getSparseContents());
    }

    /**
     * Null or whitespace-only input is ignored and leaves the previous host name in place; other
     * input is stored trimmed, so "  build01 " is stored as "build01".
     */
    public void setHostName(String hostName)
    {
        if (hostName == null)
            return;

        String newString = hostName.trim();
        if (newString.length() == 0)
            return;

        fHostName = newString;
    }


    /**
     * Follows the same rule as setHostName: blank input keeps the old value, and anything else is
     * stored trimmed.
     */
    public void setPort(String port)
    {
        if (port == null)
            return;

        String newString = port.trim();
        if (newString.length() == 0)
            return;

        fPort = newString;
    }


    public void setUserName(String userName)
    {
        if (userName == null)
            return;
        
        String newString = userName.trim();
        if (newString.length() == 0)
            return;

        fUserName = newString;
    }


    /**
     * The password is trimmed too, so leading and trailing spaces never reach the command line,
     * and a blank value leaves any earlier password unchanged.
     */
    public void setPassword(String password)
    {
        if (password == null)
            return;

        String newString = password.trim();
        if (newString.length() == 0)
            return;

        fPassword = newString;
    }


    public void setPasswordEncoded(boolean value)
    {
        fPasswordEncoded = value;
    }


    /**
     * False stores the prefix "no" and true stores an empty prefix, giving "--norecurse" or
     * "--recurse" in getRecurse.
     */
    public void setRecurse(boolean value)
    {
        if (value == false)
            fRecurse = "no";
        else
            fRecurse = "";
    }

    public void setSandbox(String sandbox)
    {
        if (sandbox == null)
            return;

        String newString = sandbox.trim();
        if (newString.length() == 0)
            return;

        fSandbox = newString;
    }


    /**
     * Despite the get prefix, each get method appends its own argument to cmdLine and returns
     * nothing; the emptiness check matches the setters, which never store a blank string.
     */
    public void getHostName(TOdCommandLine cmdLine)
    {
        if (fHostName == null || fHostName.length() == 0)
            return;

        cmdLine.addArgument("--hostname=" + fHostName);
    }


    public void getPort(TOdCommandLine cmdLine)
    {
        if (fPort == null || fPort.length() == 0)
            return;

        cmdLine.addArgument("--port=" + fPort);
    }


    public void getUserName(TOdCommandLine cmdLine)
    {
        if (fUserName == null || fUserName.length() == 0)
            return;
        
        cmdLine.addArgument("--user=" + fUserName);
    }


    /**
     * With forLog true the password is replaced by a fixed placeholder and never decoded, so a log
     * line can be built even when the encoded value is malformed. Otherwise an encoded password is
     * decoded first, and a decoding failure surfaces as TRetrievalUtilException instead of
     * IllegalArgumentException.
     */
    public void getPassword(TOdCommandLine cmdLine, boolean forLog)
    {
        if (fPassword == null)
            return;
        
        String newPassword = fPassword;
        if (forLog == true)
            newPassword = "<encrypted>";
        else if (fPasswordEncoded == true)
        {
            try
            {
                newPassword = B64Code.decode(fPassword);
            }
            catch(IllegalArgumentException illegalArgExp)
            {
                throw new TRetrievalUtilException(
                    "***ERROR - The password is not encoded properly.");
            }
        }

        cmdLine.addArgument("--password=" + newPassword);
    }


    /**
     * Adds nothing unless setRecurse was called; for example, after setRecurse(false) the argument
     * is "--norecurse".
     */
    public void getRecurse(TOdCommandLine cmdLine)
    {
        if (fRecurse == null)
            return;

        cmdLine.addArgument("--" + fRecurse + "recurse");
    }

    public void getSandbox(TOdCommandLine cmdLine)
    {
        if (fSandbox == null || fSandbox.length() == 0)
            return;

        cmdLine.addArgument("--sandbox=" + fSandbox);
    }


    /**
     * Passes false for forLog, so the real password is used and the result is meant for execution,
     * not logging.
     */
    public void addToCommandLine(TOdCommandLine cmdLine)
    {
        addToCommandLine(cmdLine, false);
    }

    /**
     * The filters go first, then the connection settings, then recurse and sandbox; reordering
     * these calls changes the argument order of the built command.
     */
    public void addToCommandLine(TOdCommandLine cmdLine, boolean forLog)
    {
        //add and filter list
        if (fAndFilterOption != null)
            fAndFilterOption.addToCommandLine(cmdLine);
        
        //add or filter list
        if (fOrFilterOption != null)
            fOrFilterOption.addToCommandLine(cmdLine);

        getHostName(cmdLine);
        getPort(cmdLine);
        getUserName(cmdLine);
        getPassword(cmdLine, forLog);
        getRecurse(cmdLine);
        getSandbox(cmdLine);
    }
}
