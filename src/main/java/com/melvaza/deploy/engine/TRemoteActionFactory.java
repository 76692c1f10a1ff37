/*
 * Maps remote action names to task class names and creates task instances from them, through one
 * shared instance reached via static methods. Each call to getRemoteAction or
 * remoteActionIsAllowed rebuilds the name-to-class table from the given agent configuration before
 * looking up the name, so the answer reflects that configuration. The table takes the configured
 * allowed actions, then the internal actions, then drops every configured disallowed name. Both
 * lookup methods synchronize on the class, so a rebuild and the lookup after it are not
 * interleaved with another caller's.
 */
package com.melvaza.deploy.engine;

import com.melvaza.config100.InternalRemoteActionsCfg;
import com.melvaza.config100.TAgentConfiguration;
import com.melvaza.config100.TRemoteActionPropertiesCfg;
import com.melvaza.log.TLogger;

import java.util.Enumeration;
import java.util.Properties;

public class TRemoteActionFactory{
        private static TRemoteActionFactory instance=null;
        /**
         * Action name to fully qualified class name, replaced wholesale by each rebuild.
         */
        private Properties taskTable = null;

    //This method is for debug convenience
    public static void printTaskTable(TLogger logger) {
        // Before the first lookup no instance exists, so only a placeholder message is logged.
        if (instance == null)
            logger.debugEvent("taskTable uninitialized");
        else
            logger.debugEvent(instance.taskTable.toString());
        return;
    }

    private static synchronized void createInstance( TAgentConfiguration serverAgent   ,
                                                     Properties deploymentProperties     )
    {
        // The instance is created once, but its table is reloaded on every call.
        if (instance==null)
          instance= new TRemoteActionFactory();

        instance.loadRemoteActionTable( serverAgent );
    }

	public static synchronized IRemoteTask getRemoteAction( TAgentConfiguration serverAgent    ,
                                                            String actionName                   ,
                                                            Properties deploymentProperties       )
                                                                throws ClassNotFoundException,
                                                                       InstantiationException,
                                                                       IllegalAccessException
	{
      createInstance( serverAgent, deploymentProperties );
      // The table is rebuilt even when actionName is null, and the null case then gives null
      // rather than an exception.
      if( actionName == null )
          return null;
       return (instance.getRemoteTask( actionName ));
	}

	public static synchronized boolean remoteActionIsAllowed( TAgentConfiguration serverAgent    ,
                                                              String actionName                   ,
                                                              Properties deploymentProperties       )
	{
      createInstance( serverAgent, deploymentProperties );
      if( actionName == null )
          return false;
      // An action counts as allowed exactly when the rebuilt table maps it to a class name; no
      // class is loaded here.
      String className = TRemoteActionFactory.instance.getClassForAction( actionName );
      return className != null;
    }

    // Returns null if no class with this Key
    private String getClassForAction( String actionName )
    {
        return (String)taskTable.get( actionName );
    }

    private synchronized void loadRemoteActionTable( TAgentConfiguration serverAgent )
    {
    	// A fresh table is built each time, so entries from an earlier configuration never linger;
    	// with no agent or no remote action settings it holds only the internal actions.
    	taskTable = new Properties();
        Properties allowedServerSettings       =  null;
        Properties disAllowedServerSettings    =  null;
        TRemoteActionPropertiesCfg remoteActionPropsCfg = null;

		if (serverAgent != null)
		{
			remoteActionPropsCfg = serverAgent.getRemoteActionPropertiesCfg();
			if (remoteActionPropsCfg != null)
			{
				//if the flag is turned off, remote actions are not allowed
				if (!remoteActionPropsCfg.isRemoteActionEnabled())
					return;
				// Reached only when remote actions are enabled; a disabled flag has already left
				// the table empty, which refuses internal actions too.
				allowedServerSettings    =   remoteActionPropsCfg.getAllowedActionProperties();
				disAllowedServerSettings =   remoteActionPropsCfg.getDisAllowedActionProperties();
			}
		}

        // Configured allowed actions go in first, so an internal action with the same name then
        // overwrites the configured class for it.
        if( allowedServerSettings != null )
        {
            taskTable.putAll(allowedServerSettings); // This should overwrite already present entries
        }

        // Stuff the internal actions
        for( int i = 0; i < InternalRemoteActionsCfg.internalRemoteActions.length; i++ )
            taskTable.put( InternalRemoteActionsCfg.internalRemoteActions[i][0],
                           InternalRemoteActionsCfg.internalRemoteActions[i][1]   );
        //The control here needs to be with the server
        //Remove the disallowed actions
        if( disAllowedServerSettings != null )
        {
           	// Only the keys of the disallowed settings matter: each named action is removed
           	// whether it came from the allowed settings or the internal list, so the server
           	// configuration can switch off an internal action.
           	Enumeration enum_dis = disAllowedServerSettings.keys();
            while(enum_dis.hasMoreElements())
            {
                String action = (String)enum_dis.nextElement();
                taskTable.remove( action );
            }
        }
    }

    // Throws ClassNotFoundException or InstantiationException or IllegalAccessException
    // if can't load the class
    // Will return null if there is no class associated with this key and no exception
    private IRemoteTask getRemoteTask( String actionName )
                                                            throws ClassNotFoundException,
                                                                   InstantiationException,
                                                                   IllegalAccessException
    {
        // Each call loads the class by name and creates a new instance through its no-argument
        // constructor, and the class must implement IRemoteTask for the cast.
        String classMappedToAction = getClassForAction(actionName);
        IRemoteTask remoteTask = null;
        if( classMappedToAction != null )
            remoteTask = (IRemoteTask)Class.forName( classMappedToAction ).newInstance();
        return remoteTask;
    }
}
