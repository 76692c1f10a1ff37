/*
 * Collects the settings for a StarTeam bco checkout and turns them into command-line arguments.
 * Setters store trimmed values and ignore null or blank input, so a value once set cannot be
 * cleared through them. addToCommandLine(pCmdLine, pForLog) first appends the boolean flags, each
 * as its flag text or an empty string. It then calls the valued getters, each of which appends a
 * flag and its value only when the value is non-blank. Call order matters, because getPwdFilePath
 * may load fPassword from a file before getProjectName reads and Base64-decodes it.
 */
package com.melvaza.od.adapter.payload.scm.starteam;

import com.melvaza.deploy.util.B64Code;
import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TRetrievalUtilException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class maintains general data for the BCO command.
 */
public class TStarTeamBCOOption implements TStarTeamOption
{
    /**
     * fVerbose and fStats start true and have no setters in this class, so getVerbose and getStats
     * always return -vb and -t.
     */
    private boolean fVerbose = true;
    private boolean fCompression = false;
    private boolean fRememberFileStatus = false;
    private boolean fSetFileReadOnly = false;
    private boolean fStats = true;
    private boolean fCheckOutTimeStamp = false;
    /**
     * Switches two methods at once: getPwdFilePath reads the password out of the file instead of
     * emitting -pwdfile, and getProjectName Base64-decodes fPassword before building the -p
     * argument.
     */
    private boolean fPasswordEncoded = false;
    private boolean fRecursive = false;
    private boolean fForce = false;

    /**
     * Every string option stays null until its setter receives a non-blank value, and its getter
     * appends nothing while it is null.
     */
    private String fEncryptionType = null;
    private String fPwdFilePath = null;
    private String fUserName = null;
    private String fPassword = null;
    private String fHostName = null;
    private String fProjectName = null;
    private String fViewName = null;
    private String fConfigureViewDateTime = null;
    private String fConfigureViewLabel = null;
    private String fConfigureViewPromotionState = null;
    private String fFilesFilter = null;
    private String fFileStatusFilter = null;
    private String fWorkingFolder = null;
    private String fOverrideRootViewWorkingFolderTo = null;
    /**
     * Zero until setPortNumber receives a positive value, and written into the -p argument as is,
     * so an unset port appears there as 0.
     */
    private int fPortNumber = 0;
    private String fFolderHierarchy = null;
    private String fEOL = null;
    /**
     * The constructor sets this to STARTEAM_NON_WIN_PATH, and setAdapterPATH replaces it only with
     * non-blank text, so getAdapterPATH never returns null.
     */
    private String fAdapterPATH = null ;

    public TStarTeamBCOOption()
    {
        fAdapterPATH = TStarTeamConstants.STARTEAM_NON_WIN_PATH;
    }

    /**
     * Set -cmp flag for compression
     *
     * @param pValue
     */
    public void setCompression(boolean pValue)
    {
        fCompression = pValue;
    }

    /**
     * Set -fs flag for remember file status
     *
     * @param pValue
     */
    public void setRememberFileStatus(boolean pValue)
    {
        fRememberFileStatus = pValue;
    }

    /**
     * Set -ro flag for setting read only on all retrieved files
     *
     * @param pValue
     */
    public void setSetFileReadOnly(boolean pValue)
    {
        fSetFileReadOnly = pValue;
    }

    /**
     * Set -ts flag for getting check in time stamp of the files retrieved
     *
     * @param pValue
     */
    public void setCheckOutTimeStamp(boolean pValue)
    {
        fCheckOutTimeStamp = pValue;
    }

    /**
     * Set whether password is encoded or not.
     *
     * @param pValue
     */
    public void setPasswordEncoded(boolean pValue)
    {
        // Must be set before addToCommandLine runs, since getPwdFilePath and getProjectName both
        // read it during that call.
        fPasswordEncoded = pValue;
    }

    /**
     * Set -is flag for retrieving sub folder items.
     *
     * @param pValue
     */
    public void setRecursive(boolean pValue)
    {
        fRecursive = pValue;
    }

    /**
     * Set -o flag for retrieving files that are used by others.
     *
     * @param pValue
     */
    public void setForce(boolean pValue)
    {
        fForce = pValue;
    }

    /**
     * Set the end of line file row separator.
     *
     * @param pType
     */
    public void setEOL(String pType)
    {
        if (pType != null)
        {
            // Trimming before the length check means input such as three spaces counts as absent
            // and leaves any earlier value in place. Every string setter below follows the same
            // pattern.
            pType = pType.trim();

            if (pType.length() != 0)
                fEOL = pType;
        }
    }

    /**
     * Set the type of encryption to apply.
     *
     * @param pType
     */
    public void setEncryptionType(String pType)
    {
        if (pType != null)
        {
            pType = pType.trim();

            if (pType.length() != 0)
                fEncryptionType = pType;
        }
    }

    /**
     * Set the password file path text file that has password as single line
     *
     * @param pFilePath
     */
    public void setPwdFilePath(String pFilePath)
    {
        if (pFilePath != null)
        {
            pFilePath = pFilePath.trim();

            if (pFilePath.length() != 0)
                fPwdFilePath = pFilePath;
        }
    }

    /**
     * Set the server user name
     *
     * @param pUserName
     */
    public void setUserName(String pUserName)
    {
        if (pUserName != null)
        {
            pUserName = pUserName.trim();

            if (pUserName.length() != 0)
                fUserName = pUserName;
        }
    }

    /**
     * Set the server user's password
     *
     * @param pPassword
     */
    public void setPassword(String pPassword)
    {
        if (pPassword != null)
        {
            pPassword = pPassword.trim();

            // The trim also strips any leading or trailing spaces from the password itself. When
            // fPasswordEncoded is true, this value must be valid Base64, or getProjectName throws.
            if (pPassword.length() != 0)
                fPassword = pPassword;
        }
    }

    /**
     * Set the address of the server where the StarTeam project exists
     *
     * @param pHostName
     */
    public void setHostName(String pHostName)
    {
        if (pHostName != null)
        {
            pHostName = pHostName.trim();

            if (pHostName.length() != 0)
                fHostName = pHostName;
        }
    }

    /**
     * Set the name of the StarTeam project
     *
     * @param pProjectName
     */
    public void setProjectName(String pProjectName)
    {
        if (pProjectName != null)
        {
            pProjectName = pProjectName.trim();

            if (pProjectName.length() != 0)
                fProjectName = pProjectName;
        }
    }

    /**
     * Set the name of StarTeam view.
     *
     * @param pViewName
     */
    public void setViewName(String pViewName)
    {
        if (pViewName != null)
        {
            pViewName = pViewName.trim();

            if (pViewName.length() != 0)
                fViewName = pViewName;
        }
    }

    /**
     * Set the date and time for the view
     *
     * @param pValue
     */
    public void setConfigureViewDateTime(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fConfigureViewDateTime = pValue;
        }
    }

    /**
     * Set the label name for the view
     *
     * @param pValue
     */
    public void setConfigureViewLabel(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fConfigureViewLabel = pValue;
        }
    }

    /**
     * Set the promotion state for the view
     *
     * @param pValue
     */
    public void setConfigureViewPromotionState(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fConfigureViewPromotionState = pValue;
        }
    }

    /**
     * Set the files filter to apply while retrieving the files.
     *
     * @param pValue
     */
    public void setFilesFilter(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fFilesFilter = pValue;
        }
    }

    /**
     * Set filter to retrieve files based on file status.
     *
     * @param pValue
     */
    public void setFileStatusFilter(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fFileStatusFilter = pValue;
        }
    }

    /**
     * Set working folder path.
     *
     * @param pValue
     */
    public void setWorkingFolder(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fWorkingFolder = pValue;
        }
    }

    /**
     * Set the new root view working folder path
     *
     * @param pValue
     */
    public void setOverrideRootViewWorkingFolderTo(String pValue)
    {
        if (pValue != null)
        {
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fOverrideRootViewWorkingFolderTo = pValue;
        }
    }

    /**
     * Set the folder hierarchy which needs to be added between the view name and the files. Separator is '/'
     *
     * @param pValue
     */
    public void setFolderHierarchy(String pValue)
    {
        if (pValue != null)
        {
            // getProjectName appends this after the view name with a single '/', so "src/app" adds
            // "/src/app" to the -p argument.
            pValue = pValue.trim();

            if (pValue.length() != 0)
                fFolderHierarchy = pValue;
        }
    }

    public void setPortNumber(int pValue)
    {
        // Zero and negative values are ignored, so the previous port, 0 by default, is kept.
        if (pValue > 0)
            fPortNumber = pValue;
    }

    public void setAdapterPATH(String pPathName)
    {
        if (pPathName != null)
        {
            pPathName = pPathName.trim();

            if (pPathName.length() != 0)
                fAdapterPATH = pPathName;
        }
    }

    public String getVerbose()
    {
        // Each boolean getter returns its flag text when the option is on and an empty string when
        // it is off. addToCommandLine passes the result to addArgument in both cases.
        return fVerbose ? TStarTeamConstants.FLAG_VERBOSE : "";
    }

    public String getCompression()
    {
        return fCompression ? TStarTeamConstants.FLAG_COMPRESSION : "";
    }

    public String getRememberFileStatus()
    {
        return fRememberFileStatus ? TStarTeamConstants.FLAG_REMEMBER_FILE_STATUS : "";
    }

    public String getSetFileReadOnly()
    {
        return fSetFileReadOnly ? TStarTeamConstants.FLAG_SET_FILE_READ_ONLY : "";
    }

    public String getStats()
    {
        return fStats ? TStarTeamConstants.FLAG_STATS : "";
    }

    public String getCheckOutTimeStamp()
    {
        return fCheckOutTimeStamp ? TStarTeamConstants.FLAG_CHECK_OUT_TIME_STAMP : "";
    }

    public String getRecursive()
    {
        return fRecursive ? TStarTeamConstants.FLAG_RECURSIVE : "";
    }

    public String getForce()
    {
        return fForce ? TStarTeamConstants.FLAG_FORCE : "";
    }

    /**
     * Despite the name, this getter and the other valued getters return nothing: they append a
     * flag and its value to pCmdLine, or nothing when the field is null or blank.
     */
    public void getEOL(TOdCommandLine pCmdLine)
    {
        if ((fEOL != null) && (fEOL.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_EOL);
            pCmdLine.addArgument(fEOL);
        }
    }

    public void getEncryptionType(TOdCommandLine pCmdLine)
    {
        if ((fEncryptionType != null) && (fEncryptionType.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_ENCRYPTION_TYPE);
            pCmdLine.addArgument(fEncryptionType);
        }
    }

    public void getPwdFilePath(TOdCommandLine pCmdLine)
    {
        if ((fPwdFilePath != null) && (fPwdFilePath.trim().length() != 0))
        {
            // In encoded mode no -pwdfile argument is emitted. The trimmed first line of the file
            // replaces fPassword so that getProjectName can decode it into the -p argument, and
            // any later lines are ignored.
            if (fPasswordEncoded)
            {
                BufferedReader br;

                try
                {
                    br = new BufferedReader(new FileReader(fPwdFilePath));
                    fPassword = br.readLine().trim();
                }
                catch (FileNotFoundException fNotFound)
                {
                    // Read failures become a TRetrievalUtilException, which must be unchecked
                    // because the method declares no throws clause. By then addToCommandLine has
                    // already appended the boolean flags, the EOL option and the encryption
                    // option.
                    throw new TRetrievalUtilException("***ERROR - Password File not found.");
                }
                catch (IOException io)
                {
                    throw new TRetrievalUtilException("***ERROR - IOException reading password file.");
                }
            }
            else
            {
                pCmdLine.addArgument(TStarTeamConstants.FLAG_PWD_FILE_PATH);

                // When os.name starts with "Win", the value is wrapped in double quotes; elsewhere
                // it is passed bare. The valued getters below all repeat this quoting rule.
                if (System.getProperty("os.name").startsWith("Win"))
                    pCmdLine.addArgument("\"" + fPwdFilePath + "\"");
                else
                    pCmdLine.addArgument(fPwdFilePath);
            }
        }
    }

    /**
     * Builds a single argument after -p from credentials, host, port, project, optional view and
     * optional folder hierarchy. pForLog swaps the password for a placeholder so the command line
     * can be shown without it.
     */
    public void getProjectName(TOdCommandLine pCmdLine, boolean pForLog)
    {
        if ((fProjectName != null) && (fProjectName.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_PROJECT_NAME);

            // build the cred and hostname info
            String pOptionArg = "";
            // Starts as the stored password and is replaced by its Base64 decoding when
            // fPasswordEncoded is true. It stays empty when no password was set.
            String password = "";

            if ((fPassword != null) && (fPassword.trim().length() != 0))
                password = fPassword;

            if (fPasswordEncoded)
            {
                try
                {
                    if ((fPassword != null) && (fPassword.trim().length() != 0))
                        password = B64Code.decode(fPassword);
                }
                catch (IllegalArgumentException illegalArgExp)
                {
                    // Decoding runs before the pForLog branch, so a password that is not valid
                    // Base64 throws even when only the log form is being built.
                    throw new TRetrievalUtilException("***ERROR - The password is not encoded properly.");
                }
            }

            // The log form never contains the password: a non-blank user name yields
            // "user:<encrypted>@". With no user name, both forms leave out credentials entirely,
            // even when a password is set.
            if (pForLog)
            {
                if ((fUserName != null) && (fUserName.trim().length() != 0))
                    pOptionArg = pOptionArg + fUserName + ":" + "<encrypted>" + "@";
            }
            else
            {
                if ((fUserName != null) && (fUserName.trim().length() != 0))
                {
                    pOptionArg = pOptionArg + fUserName;

                    // A user name with no password yields "user@" with no colon.
                    if ((password != null) && (password.trim().length() != 0))
                        pOptionArg = pOptionArg + ":" + password + "@";
                    else
                        pOptionArg = pOptionArg + "@";
                }
            }

            // Example: user dev, decoded password pw, host srv, port 49201, project Proj, view
            // Main and hierarchy src/app give dev:pw@srv:49201/Proj/Main/src/app. The log form
            // gives dev:<encrypted>@srv:49201/Proj/Main/src/app.
            pOptionArg = pOptionArg + fHostName + ":" + fPortNumber + "/" + fProjectName;

            if ((fViewName != null) && (fViewName.trim().length() != 0))
                pOptionArg = pOptionArg + "/" + fViewName;
    
            if ((fFolderHierarchy != null) && (fFolderHierarchy.trim().length() != 0))
            		pOptionArg = pOptionArg + "/" + fFolderHierarchy;

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + pOptionArg + "\"");
            else
                pCmdLine.addArgument(pOptionArg);
        }
    }

    /**
     * The date-time, label and promotion-state getters each emit their own flag independently, and
     * none checks the others, so all three can appear together.
     */
    public void getConfigureViewDateTime(TOdCommandLine pCmdLine)
    {
        if ((fConfigureViewDateTime != null) && (fConfigureViewDateTime.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_CONFIGURE_VIEW_DATE_TIME);

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fConfigureViewDateTime + "\"");
            else
                pCmdLine.addArgument(fConfigureViewDateTime);
        }
    }

    public void getConfigureViewLabel(TOdCommandLine pCmdLine)
    {
        if ((fConfigureViewLabel != null) && (fConfigureViewLabel.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_CONFIGURE_VIEW_LABEL);

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fConfigureViewLabel + "\"");
            else
                pCmdLine.addArgument(fConfigureViewLabel);
        }
    }

    public void getConfigureViewPromotionState(TOdCommandLine pCmdLine)
    {
        if ((fConfigureViewPromotionState != null) && (fConfigureViewPromotionState.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_CONFIGURE_VIEW_PROMOTION_STATE);

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fConfigureViewPromotionState + "\"");
            else
                pCmdLine.addArgument(fConfigureViewPromotionState);
        }
    }

    /**
     * Unlike the other valued getters, the files filter is appended as a bare argument with no
     * flag before it.
     */
    public void getFilesFilter(TOdCommandLine pCmdLine)
    {
        if ((fFilesFilter != null) && (fFilesFilter.trim().length() != 0))
        {
            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fFilesFilter + "\"");
            else
                pCmdLine.addArgument(fFilesFilter);
        }
    }

    public void getFileStatusFilter(TOdCommandLine pCmdLine)
    {
        if ((fFileStatusFilter != null) && (fFileStatusFilter.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_FILES_STATUS_FILTER);

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fFileStatusFilter + "\"");
            else
                pCmdLine.addArgument(fFileStatusFilter);
        }
    }

    public void getWorkingFolder(TOdCommandLine pCmdLine)
    {
        if ((fWorkingFolder != null) && (fWorkingFolder.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_WORKING_FOLDER);

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fWorkingFolder + "\"");
            else
                pCmdLine.addArgument(fWorkingFolder);
        }
    }

    public void getOverrideRootViewWorkingFolderTo(TOdCommandLine pCmdLine)
    {
        if ((fOverrideRootViewWorkingFolderTo != null)
            && (fOverrideRootViewWorkingFolderTo.trim().length() != 0))
        {
            pCmdLine.addArgument(TStarTeamConstants.FLAG_OVERRIDE_ROOT_VIEW_WORKING_FOLDER);

            if (System.getProperty("os.name").startsWith("Win"))
                pCmdLine.addArgument("\"" + fOverrideRootViewWorkingFolderTo + "\"");
            else
                pCmdLine.addArgument(fOverrideRootViewWorkingFolderTo);
        }
    }

    public String getAdapterPATH()
    {
        return fAdapterPATH;
    }

    public void addToCommandLine(TOdCommandLine pCmdLine)
    {
    }

    /**
     * Appends the eight boolean flags in fixed order, then the valued options. Only getProjectName
     * depends on pForLog.
     */
    public void addToCommandLine(TOdCommandLine pCmdLine, boolean pForLog)
    {
        pCmdLine.addArgument(getVerbose());
        pCmdLine.addArgument(getStats());
        pCmdLine.addArgument(getCheckOutTimeStamp());
        pCmdLine.addArgument(getCompression());
        pCmdLine.addArgument(getForce());
        pCmdLine.addArgument(getRecursive());
        pCmdLine.addArgument(getRememberFileStatus());
        pCmdLine.addArgument(getSetFileReadOnly());

        getEOL(pCmdLine);
        getEncryptionType(pCmdLine);
        // Must stay before getProjectName, because in encoded mode it loads the fPassword value
        // that getProjectName decodes.
        getPwdFilePath(pCmdLine);
        getProjectName(pCmdLine, pForLog);
        getConfigureViewDateTime(pCmdLine);
        getConfigureViewLabel(pCmdLine);
        getConfigureViewPromotionState(pCmdLine);
        getFilesFilter(pCmdLine);
        getFileStatusFilter(pCmdLine);
        getWorkingFolder(pCmdLine);
        getOverrideRootViewWorkingFolderTo(pCmdLine);
    }
}
