package com.melvaza.deploy.engine;

import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TListenerPropertiesCfg;
import com.melvaza.deploy.util.TLogUtil;
import com.melvaza.listener100.engine.TEngine;

/**
 *  <P>
 *  TMacroDeployAdministrator:  Macro-level Deployment Engine top level object for
 *  remote administration.
 *
 *
 *
 */
public class TMacroDeployAdministrator extends TMacroDeployMgr {

    private TDeploySvrEngine fEngine;
    private TAdminListener fListener;
    private TEngine fWorkDispatcher;
    private TAgentConfiguration fAgentCfg;

    /** TMacroDeployAdministrator constructor.
     * @param cfg  ref to  agent configuration object
     * @param engine  ref to deploy engine object
     */
    public TMacroDeployAdministrator(TAgentConfiguration cfg, TDeploySvrEngine engine) {
        fEngine = engine;
        fAgentCfg = cfg;
        fValid = true;
    } // TMacroDeployAdministrator()



    /** Start the deployment Admin engine.
     *
     * @return 0 = completed w/o error, -1 = error
     */
    public int start()  {
        try {
            // set up listener
            TListenerPropertiesCfg listenerCfg = fAgentCfg.getOdListenerProperties();
            // The admin listener always binds one port above the listener's configured bind port;
            // a bind port of 9000 gives 9000 + 1 = 9001.
            TDeploySvrEngine.logln("Creating admin listener on port " + (listenerCfg.getBindPort() + 1) + "...");
            fListener = new TAdminListener(listenerCfg.getBindPort() + 1, fEngine);
            // The listener runs on its own thread so start() returns at once; any exception while
            // building it is logged and reported as -1.
            Thread listenThread = new Thread(fListener);
            listenThread.start();
            return 0;
        } catch (Exception e) {
            TDeploySvrEngine.logln("***ERROR - Exception: " + e.getMessage() + "\n" + TLogUtil.stackTrace(e));
            return -1;
        }
    } // start()


    /** Stop the deployment Admin engine.
     *
     * @return 0 = success
     */
    public int stop() {
        // fListener stays null until start() has constructed it, so calling stop() first only
        // logs.
        if (fListener != null) {
            fListener.stop();
        }
        TDeploySvrEngine.logln("MacroDeployAdministrator stopped");
        return 0;
    } // stop()


} // TMacroDeployAdministrator
