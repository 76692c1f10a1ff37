package com.melvaza.od.adapter.payload.scm.starteam;

import com.melvaza.deploy.util.TOdCommandLine;

/**
 * This class maintains general data for the CA command.
 */
public class TStarTeamCAOption implements TStarTeamOption
{
    private boolean fAutoLocate = false;
    private String fHostName = null;
    /**
     * -1 means no port was given. Zero is accepted as a port.
     */
    private int fPortNumber = -1;

    /**
     * Set whether the Central Admin system is located automatically instead of by host name and port number.
     *
     * @param pValue
     */
    public void setAutoLocate(boolean pValue)
    {
        fAutoLocate = pValue;
    }

    /**
     * The IP address or name of the Central Admin system.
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
     * The port number on which the Central Admin system is listening
     *
     * @param pPortNumber
     */
    public void setPortNumber(int pPortNumber)
    {
        // Negative values are ignored and the earlier port is kept.
        if (pPortNumber >= 0)
            fPortNumber = pPortNumber;
    }

    /**
     * Always adds -useCA. Auto-locate takes precedence over host and port. If auto-locate is off
     * and the host is blank or the port is unset, an empty string is added as the value.
     */
    public void getCaLogin(TOdCommandLine pCmdLine)
    {
        String CaArg = "";

        pCmdLine.addArgument(TStarTeamConstants.FLAG_CA);

        if (fAutoLocate)
            CaArg = TStarTeamConstants.FLAG_AUTO_LOCATE;
        else
        {
            if ((fHostName != null) && (fHostName.trim().length() != 0) && (fPortNumber != -1))
                CaArg = fHostName + ":" + fPortNumber;
        }

        pCmdLine.addArgument(CaArg);
    }

    public void addToCommandLine(TOdCommandLine pCmdLine)
    {
        getCaLogin(pCmdLine);
    }
}
