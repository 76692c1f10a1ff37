/*
 * Holds the options shared by the deployer's deploy, redeploy and undeploy commands and writes
 * them as command-line arguments. Subclasses fill the fields through the setters. Each string
 * setter trims its value and ignores a null or blank one, so the field keeps its earlier value or
 * stays null. addToCommandLine appends each set option in a fixed order as a flag, followed by a
 * value where the option has one. The exploded-format flag is never written out; other classes
 * read it to choose source paths and the -source flag.
 */
package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;

abstract class WLCommandOptionBase implements WLOption
{

    protected static final String kDeploymentName    = "-name";    
    protected static final String kTargets           = "-targets";
    protected static final String kSubModuleTargets  = "-submoduletargets";
    protected static final String kId                = "-id";
    protected static final String kPlan              = "-plan";
    protected static final String kUpload            = "-upload";
    protected static final String kRetireTimeout     = "-retiretimeout";
    
    
    protected String fTargets                            = null;
    protected String fSubModuleTargets                   = null;
    protected String fId                                 = null;  
    protected String fDeploymentName                     = null;
    protected String fPlan                               = null;  
    protected boolean fUpload                            = false; 
    /**
     * Left at 0 unless set; only a positive value is written to the command line.
     */
    protected int fRetireTimeout;
    protected boolean fExplodedFormat                    = false;
    
    
    //----------------------------------------------------- Properties.
    
    protected void setDeploymentName(String deploymentName)
    {
        // Trimming happens before the check, so "  " counts as blank and an accepted name is
        // stored without surrounding spaces.
        if (deploymentName == null || (deploymentName = deploymentName.trim()).length() == 0)
            return;
        
        fDeploymentName = deploymentName;
    }    
    
    
    protected void setTargets(String targets)
    {
        if (targets == null || (targets = targets.trim()).length() == 0)
            return;
        
        fTargets = targets;
    }

    protected void setSubModuleTargets(String subModuleTargets)
    {
        if (subModuleTargets == null || (subModuleTargets = subModuleTargets.trim()).length() == 0)
            return;
        
        fSubModuleTargets = subModuleTargets;
    }

    protected void setId(String id)
    {
        if (id == null || (id = id.trim()).length() == 0)
            return;
        
        fId = id;
    }

    protected void setPlan(String plan)
    {
        if (plan == null || (plan = plan.trim()).length() == 0)
            return;
        
        fPlan = plan;
    }

    protected void setUpload(boolean upload)
    {
        fUpload = upload;
    }

    /**
     * Zero or a negative value is stored as is but leaves the option out, since getRetireTimeout
     * writes only values above zero.
     */
    protected void setRetireTimeout(int retireTimeout)
    {
        fRetireTimeout = retireTimeout;
    }

    /**
     * Read through getExplodedFormat by the adapter, to pick how manifest items become sources,
     * and by the command base, which adds -source only for a redeploy that is not exploded.
     */
    protected void setExplodedFormat(boolean explodedFormat)
    {
        fExplodedFormat = explodedFormat;
    }    

    /**
     * Despite the name, each getX method below returns nothing; it appends its flag and value to
     * the given command line when the option is set.
     */
    protected void getDeploymentName(TOdCommandLine commandLine)
    {
        if (fDeploymentName != null)
        {  
            commandLine.addArgument(kDeploymentName);
            commandLine.addArgument(fDeploymentName);
        }    
    } 

    protected void getTargets(TOdCommandLine commandLine)
    {
        if (fTargets != null)
        {
            commandLine.addArgument(kTargets);
            commandLine.addArgument(fTargets);
        }
    }

    protected void getSubModuleTargets(TOdCommandLine commandLine)
    {
        if (fSubModuleTargets != null)
        {
            commandLine.addArgument(kSubModuleTargets);
            commandLine.addArgument(fSubModuleTargets);
        }
    }

    protected void getId(TOdCommandLine commandLine)
    {
        if (fId != null)
        {
            commandLine.addArgument(kId);
            commandLine.addArgument(fId);
        }  
    }

    protected void getPlan(TOdCommandLine commandLine)
    {
        if (fPlan != null)
        {
            commandLine.addArgument(kPlan);
            commandLine.addArgument(fPlan);
        } 
    }

    /**
     * A flag without a value: true appends -upload alone and false appends nothing.
     */
    protected void getUpload(TOdCommandLine commandLine)
    {
        if (fUpload)
            commandLine.addArgument(kUpload);
    }

    protected void getRetireTimeout(TOdCommandLine commandLine)
    {
        if (fRetireTimeout > 0)
        {
            commandLine.addArgument(kRetireTimeout);
            // The int is turned into text, so 30 gives the two arguments "-retiretimeout" and
            // "30".
            commandLine.addArgument(fRetireTimeout + "");
        } 
    }    


    protected boolean getExplodedFormat()
    {
        return fExplodedFormat;
    }

    //----------------------------------------------------- Public methods.
    
    public void addToCommandLine(TOdCommandLine commandLine)
    {
        // Keeps the argument order name, targets, submodule targets, id, plan, upload, retire
        // timeout; options that are not set add nothing, so with none set the command line is
        // unchanged.
        getDeploymentName(commandLine);
        getTargets(commandLine);
        getSubModuleTargets(commandLine);
        getId(commandLine);
        getPlan(commandLine);
        getUpload(commandLine);
        getRetireTimeout(commandLine);
    }
}
