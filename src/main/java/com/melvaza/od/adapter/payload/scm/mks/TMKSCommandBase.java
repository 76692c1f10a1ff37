/*
 * Holds the options shared by the command types built from the SCM configuration: the executable
 * directory, universal and general option objects, a command-specific option and a list of member
 * or subproject names. Subclasses fill these through the protected setters, then build a
 * TOdCommandLine, run it and produce a file list. getExecCommand joins the stored directory with
 * the executable name.
 */
package com.melvaza.od.adapter.payload.scm.mks;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.deploy.util.TOdFileUtil;
import com.melvaza.od.adapter.mks.GeneralOptionType;
import com.melvaza.od.adapter.mks.UniversalOptionType;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

abstract class TMKSCommandBase
{
    /**
     * Null means the executable name is used on its own, without a directory.
     */
    protected String                fExecPath           = null;

    protected String                fCommand            = null;
    protected TMKSUniversalOption   fUniversalOption    = null;
    protected TMKSGeneralOption     fGeneralOption      = null;
    protected TMKSOption            fCommandOption      = null;

    /**
     * Created lazily on the first non-blank name; both null and an empty list mean there are no
     * entries.
     */
    protected Vector                fMemOrSubList       = null;
            

    protected TMKSCommandBase()
    {
        super();
    }
    
    protected void setExecPath( String execPath )
    {
        // A null or blank path is ignored and any earlier value is kept; otherwise the trimmed
        // path is resolved through TOdFileUtil.
        if( execPath == null || execPath.trim().length() == 0 )
            return;
        
        fExecPath = TOdFileUtil.resolveFilePath( execPath.trim() );
    }
    
    protected void setUniversalOption( UniversalOptionType universalOption )
    {
        // A fresh option object replaces any earlier one even when the configuration gives none,
        // and only the fields marked as set are copied into it.
        fUniversalOption = new TMKSUniversalOption();
        if( universalOption == null )
        {
            return;
        }

        if( universalOption.isSetCwd() == true )
        {
            fUniversalOption.setCwd( universalOption.getCwd() );
        }
        if ( universalOption.isSetSelectionFile() == true )
        {
            fUniversalOption.setSelectionFile( universalOption.getSelectionFile() );
        }
        if( universalOption.isSetForceConfirm() == true )
        {
            fUniversalOption.setForceConfirm( universalOption.getForceConfirm() );
        }
    }

    protected void setGeneralOption( GeneralOptionType generalOption )
    {
        fGeneralOption = new TMKSGeneralOption();
        
        if( generalOption.isSetHostName() == true )
        {
            fGeneralOption.setHostName( generalOption.getHostName() );
        }
        if( generalOption.isSetPort() == true )
        {
            // Concatenating with an empty string turns the port value into its text form for the
            // option object.
            fGeneralOption.setPort( generalOption.getPort() + "" );
        }
        if( generalOption.isSetUserName() == true )
        {
            fGeneralOption.setUserName( generalOption.getUserName() );
        }
        if( generalOption.isSetPassword() == true )
        {
            fGeneralOption.setPassword( generalOption.getPassword() );
        }
        if( generalOption.isSetPasswordEncoded() == true )
        {
            fGeneralOption.setPasswordEncoded( generalOption.getPasswordEncoded() );
        }
        if( generalOption.isSetRecurse() == true )
        {
            fGeneralOption.setRecurse( generalOption.getRecurse() );
        }
        if( generalOption.isSetSandbox() == true )
        {
            fGeneralOption.setSandbox( generalOption.getSandbox() );
        }
        if( generalOption.isSetAndFilterOption() == true )
        {
            fGeneralOption.setAndFilterOption( generalOption.getAndFilterOption() );
        }
        if( generalOption.isSetOrFilterOption() == true )
        {
            fGeneralOption.setOrFilterOption( generalOption.getOrFilterOption() );
        }
    }
    
    protected void setMemberOrSub( String memOrSub )
    {
        if( memOrSub == null || memOrSub.trim().length() == 0 )
            return;
        
        if( fMemOrSubList == null )
        {
            fMemOrSubList = new Vector();
        }
        // Names are trimmed and appended in call order, and duplicates are kept.
        fMemOrSubList.addElement( memOrSub.trim() );
    }

    /**
     * With no directory this returns MKS_EXE alone. On a system whose separator is "/", the
     * directory "/opt/tools/" gives "/opt/tools/" + MKS_EXE, and "/opt/tools" gets File.separator
     * added first, so exactly one separator sits between the directory and the name.
     */
    protected String getExecCommand()
    {
        if( fExecPath == null )
        {
            return TMKSConstants.MKS_EXE;
        }
        else if( fExecPath.endsWith( File.separator ) == true )
        {
            return fExecPath + TMKSConstants.MKS_EXE;
        }
        else
        {
            return fExecPath + File.separator + TMKSConstants.MKS_EXE;
        }
    }
    
    abstract protected TOdCommandLine buildCmdLine();
    abstract protected void run( Logger logger );
    abstract public Iterator getFileList( Logger logger ) throws Exception;
    
    /**
     * Reports 0 while no name has been added.
     */
    protected int getMemberOrSubSize()
    {
        if( fMemOrSubList == null )
        {
            return 0;
        }
        return fMemOrSubList.size();
    }
    
    /**
     * Returns the stored name at index, or null when no list exists or the index is outside 0 to
     * size minus one.
     */
    protected String getMemberOrSubSize( int index )
    {
        if( fMemOrSubList == null || index < 0 || index >= fMemOrSubList.size() )
        {
            return null;
        }

        return (String)fMemOrSubList.elementAt( index );
    }
}
