package com.melvaza.od.adapter.delivery.appserver.weblogic;

import com.melvaza.deploy.util.TOdCommandLine;
import com.melvaza.od.adapter.wlappserver.CommonType;

import org.w3c.dom.Element;

/**
 * Option wrapper class for WebLogic AppServer Common options:
 * <ul>
 *   <li>debug (optional) boolean value; if set to true, echos debugging 
 *        information in the current tab or console. Default is false.
 *   <li>noVersion (optional)
 *   <li>noWait (optional) If set, command will not wait for the on-demand startup timeout for the 
 *        application to become active prior to returning application state.
 *   <li>purgeTasks (optional)
 *   <li>timeout (optional) The number of seconds that an administration task runs before it times out. 
 *       The default is 0 (the command should not time out). Applies only when -remote is specified.
 *   <li>verbose (optional) boolean value to tell whether to echo information on the command execution 
 *       in the current tab or console. Default is false.
 * </ul>
 * 
 * 
 */
class WLCommonOption implements WLOption
{
    protected static final String kDebug       = "-debug";
    protected static final String kNoVersion   = "-noversion";
    protected static final String kNoWait      = "-nowait";    
    protected static final String kPurgeTasks  = "-purgetasks";
    /**
     * Emitted only when the remote element is true; the timeout flag below is emitted
     * independently of it.
     */
    protected static final String kRemote      = "-remote";
    protected static final String kTimeout     = "-timeout";
    protected static final String kVerbose     = "-verbose";
    
    private boolean fDebug                     = false;  
    private boolean fNoVersion                 = false;
    private boolean fNoWait                    = false;      
    private boolean fPurgeTasks                = false;     
    private boolean fRemote                    = false;
    private int fTimeout;
    private boolean fVerbose                   = false;
    
    //----------------------------------------------------- Constructor.
    
    public WLCommonOption(CommonType commonType)
    {
        // With no common element every flag stays off and addToCommandLine adds nothing.
        if (commonType == null)
            return;
        
        // Only elements present in the config change the defaults; absent ones stay false or 0.
        if (commonType.isSetDebug())
            setDebug(commonType.getDebug());
        
        if (commonType.isSetNoVersion())
            setNoVersion(commonType.getNoVersion());
        
        if (commonType.isSetNoWait())
            setNoWait(commonType.getNoWait());
        
        if (commonType.isSetPurgeTasks())
            setPurgeTasks(commonType.getPurgeTasks());
        
        if (commonType.isSetRemote())
            setRemote(commonType.getRemote());
        
        if (commonType.isSetTimeout())
            setTimeout(commonType.getTimeout().intValue());
        
        if (commonType.isSetVerbose())
            setVerbose(commonType.getVerbose());
    }
    
    //----------------------------------------------------- Setter methods.
    
    /**
     * Set debug option
     * 
     * @param debug debug option
     */
    public void setDebug(boolean debug)
    {
        fDebug = debug;
    }  
    
    /**
     * Set noversion option
     * 
     * @param noVersion noversion option
     */
    public void setNoVersion(boolean noVersion)
    {
        fNoVersion = noVersion;
    }
    
    /**
     * Set nowait option
     * 
     * @param noWait no wait option
     */
    public void setNoWait(boolean noWait)
    {
        fNoWait = noWait;
    }
    
    /**
     * Set purgetasks option
     * 
     * @param purgeTasks purgetasks option
     */
    public void setPurgeTasks(boolean purgeTasks)
    {
        fPurgeTasks = purgeTasks;
    }
    
    /**
     * Set remote option
     * 
     * @param remote remote option
     */
    public void setRemote(boolean remote)
    {
        fRemote = remote;
    }
    
    /**
     * Set timeout option
     * 
     * @param timeout timeout option
     */
    public void setTimeout(int timeout)
    {
        fTimeout = timeout;
    }
    
    /**
     * @param verbose true if verbose is set
     *
     */
    public void setVerbose(boolean verbose)
    {
        fVerbose = verbose;
    }
    
    //----------------------------------------------------- Property getters.

    /**
     * @param commandLine command line string
     */
    public void getDebug(TOdCommandLine commandLine)
    {
        if (fDebug)
            commandLine.addArgument(kDebug);
    }
    
    /**
     * @param commandLine command line string
     */
    public void getNoVersion(TOdCommandLine commandLine)
    {
        if (fNoVersion)
            commandLine.addArgument(kNoVersion);
    }
    
    /**
     * @param commandLine command line string
     */
    public void getNoWait(TOdCommandLine commandLine)
    {
        if (fNoWait)
            commandLine.addArgument(kNoWait);
    }
    
    /**
     * @param commandLine command line string
     */
    public void getPurgeTasks(TOdCommandLine commandLine)
    {
        if (fPurgeTasks)
            commandLine.addArgument(kPurgeTasks);
    }
    
    /**
     * @param commandLine command line string
     */
    public void getRemote(TOdCommandLine commandLine)
    {
        if (fRemote)
            commandLine.addArgument(kRemote);
    }
    
    /**
     * @param commandLine command line string
     */
    public void getTimeout(TOdCommandLine commandLine)
    {
        // Zero, the default, means no flag; e.g. 60 gives "-timeout 60".
        if (fTimeout > 0)
        {
            commandLine.addArgument(kTimeout);
            commandLine.addArgument(fTimeout + "");            
        }
    }
    
    /**
     * @param commandLine command line string
     */
    public void getVerbose(TOdCommandLine commandLine)
    {
        if (fVerbose)
            commandLine.addArgument(kVerbose);
    }

    public void setCommonOptions(Element root) {
    }
    
    //----------------------------------------------------- Public Methods.
    
    /* (non-Javadoc)
     * @see com.melvaza.od.adapter.delivery.appserver.weblogic.WLOption#addToCommandLine(com.melvaza.deploy.util.TOdCommandLine)
     */
    public void addToCommandLine(TOdCommandLine commandLine)
    {
        // Fixed order: debug, noversion, nowait, purgetasks, remote, timeout, verbose; each
        // boolean flag appears only when true.
        getDebug(commandLine);
        getNoVersion(commandLine);
        getNoWait(commandLine);
        getPurgeTasks(commandLine);
        getRemote(commandLine);
        getTimeout(commandLine);
        getVerbose(commandLine);
    }    
}
