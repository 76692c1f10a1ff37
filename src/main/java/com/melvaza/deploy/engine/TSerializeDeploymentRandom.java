package com.melvaza.deploy.engine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * A subclass of the base Path Registry.  In this case, the registry maps each
 * server to a hash map of deployment ids, each holding a vector of paths.
 */
class TSerializeDeploymentRandom extends TPathRegistryBase
{
    /**
     * Constructor.
     */
    private TSerializeDeploymentRandom()
    {
        // Maps each server name to a HashMap from deployment id to a Vector of normalized paths
        // registered by that deployment.
        fHashMapReceiverDeploymentPaths = new HashMap();
    }

    /**
     * Prevent cloning.  Singleton.
     *
     * @return (never returns) a Singleton Registry for this type.
     * @throws CloneNotSupportedException all the time.
     */
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Gets the single instance of this type of path registry.
     *
     * @return the single instance of this singleton.
     */
    public static synchronized TPathRegistryBase getPathRegistryInstance()
    {
        // Created on first use, guarded by this class's lock.
        if (null == fgPathRegistry)
            fgPathRegistry = new TSerializeDeploymentRandom();

        return fgPathRegistry;
    }

    /**
     * Adds a path to the Vector associated with the server and deployment id.
     *
     * @param strServerName the name of the server to register the path for.
     * @param strReceiverPathName the name of the path being registered.
     * @param strDeploymentUUID the uuid of the deployment registering the path.  String format.
     *
     * @return true if added, false otherwise.
     */
    public synchronized boolean registerPath(
        String strServerName, String strReceiverPathName, String strDeploymentUUID)
    {

        // The stored string must match what deRegisterPath and isPathAlreadyRegistered compute.
        // That includes the trailing separator, which is added only for a directory that exists
        // now.
        File path = new File(strReceiverPathName);
        String strCanonicalPath = null;
        String strDirName = null;

        try
        {
            strCanonicalPath = path.getCanonicalPath();
            strDirName = strCanonicalPath;
            if (!strCanonicalPath.endsWith(File.separator) && 
                 path.isDirectory())
            {
                strDirName = strCanonicalPath + File.separator;
            }
        }
        catch (IOException ioe)
        {
            System.err.println("TPathRegistryBase.registerPath: getCanonicalPath on " + strDirName);
            System.err.println("TPathRegistryBase.registerPath:  getCanonicalPath IOException: " + ioe.getMessage());
            return false;
        }   
        catch (SecurityException se)
        {
            System.err.println("TPathRegistryBase.registerPath: SecurityException on " + strDirName);
            System.err.println("TPathRegistryBase.registerPath: SecurityException: " + se.getMessage());
            return false;
        }

        // No overlap check is made here, and a path registered twice for the same id is stored
        // twice.
        HashMap hmDeployments = (HashMap) fHashMapReceiverDeploymentPaths.get(strServerName);
        Vector vecPaths = null;

        if(null == hmDeployments)
        {
            hmDeployments = new HashMap();
            vecPaths = new Vector();
            vecPaths.add(strDirName);
            hmDeployments.put(strDeploymentUUID, vecPaths);
            fHashMapReceiverDeploymentPaths.put(strServerName, hmDeployments);
        }
        else
        {
           vecPaths = (Vector) hmDeployments.get(strDeploymentUUID);
           if(null == vecPaths)
           {
               vecPaths = new Vector();
               vecPaths.add(strDirName);
               hmDeployments.put(strDeploymentUUID, vecPaths);
           }
           else
           {
               vecPaths.add(strDirName);
           }
        }

        return true;
    }

    /**
     * Deregisters a path by removing it from the Vector associated with the
     * server name and deployment id provided.
     *
     * @param strServerName the name of the server to deregister.
     * @param strReceiverPathName the name of the path being deregistered.
     * @param strDeploymentUUID the uuid of the deployment registering the path.  String format.
     */
    public synchronized void deRegisterPath(
        String strServerName, String strReceiverPathName, String strDeploymentUUID)
    {
        File path = new File(strReceiverPathName);
        String strCanonicalPath = null;
        String strDirName = null;

        try
        {
            strCanonicalPath = path.getCanonicalPath();
            strDirName = strCanonicalPath;
            if (!strCanonicalPath.endsWith(File.separator) && 
                 path.isDirectory())
            {
                strDirName = strCanonicalPath + File.separator;
            }
        }
        catch (IOException ioe)
        {
            System.err.println("TPathRegistryBase.deRegisterPath: getCanonicalPath on " + strDirName);
            System.err.println("TPathRegistryBase.deRegisterPath: getCanonicalPath IOException: " + ioe.getMessage());
            return;
        }   
        catch (SecurityException se)
        {
            System.err.println("TPathRegistryBase.deRegisterPath: SecurityException on " + strDirName);
            System.err.println("TPathRegistryBase.deRegisterPath: SecurityException: " + se.getMessage());
            return;
        }

        // nothing to do if the server has no registered paths
        if(!(fHashMapReceiverDeploymentPaths.containsKey(strServerName)))
            return;

        HashMap hmDeployments = (HashMap) fHashMapReceiverDeploymentPaths.get(strServerName);
        Vector vecPaths = null;

        if(null != hmDeployments)
        {
           vecPaths = (Vector) hmDeployments.get(strDeploymentUUID);
           if(null != vecPaths)
           {
               // Trying the bare canonical form covers a path registered before its directory
               // existed: it was stored as "/opt/app" but now normalizes to "/opt/app/". The "||"
               // stops after the first removal, so at most one element goes per call.
               boolean del = vecPaths.removeElement(strDirName) || vecPaths.removeElement(strCanonicalPath);
               if (!del)
               {
                  System.err.println("TPathRegistryBase.deRegisterPath: Could not remove \""
                     + strDirName + "\" from receiver host \"" + strServerName + "\"");
               }
               // Empty containers are removed at each level, so containsKey on the server reflects
               // only servers that still have paths.
               if(vecPaths.isEmpty())
               {
                    hmDeployments.remove(strDeploymentUUID);
                    vecPaths = null;
               }
           }
           else
           {
               // An id mapped to no Vector is dropped outright.
               hmDeployments.remove(strDeploymentUUID);
           }
           if (hmDeployments.isEmpty())
           {
               fHashMapReceiverDeploymentPaths.remove(strServerName);
               hmDeployments = null;
           }
        }

    }

    /**
     * Checks if an overlapping path is already registered by another deployment.
     *
     * @param strServerName the name of the server to register the path for.
     * @param strReceiverPathName the name of the path being registered.
     * @param strDeploymentUUID the uuid of the deployment registering the path.  String format.
     *
     * @return true if an overlapping path is registered for a different deployment, false otherwise.
     */
    public synchronized boolean isPathAlreadyRegistered(
        String strServerName, String strReceiverPathName, String strDeploymentUUID)
    {
        // Reports overlap only with paths of other deployments; the caller's own paths are
        // skipped.
        File path = new File(strReceiverPathName);
        String strCanonicalPath = null;
        String strDirName = null;

        try
        {
            strCanonicalPath = path.getCanonicalPath();
            strDirName = strCanonicalPath;
            if (!strCanonicalPath.endsWith(File.separator) && 
                 path.isDirectory())
            {
                strDirName = strCanonicalPath + File.separator;
            }
        }
        catch (IOException ioe)
        {
            System.err.println("TPathRegistryBase.isPathAlreadyRegistered: getCanonicalPath on " + strDirName);
            System.err.println("TPathRegistryBase.isPathAlreadyRegistered: getCanonicalPath IOException: " + ioe.getMessage());
            return false;
        }   
        catch (SecurityException se)
        {
            System.err.println("TPathRegistryBase.isPathAlreadyRegistered: SecurityException on " + strDirName);
            System.err.println("TPathRegistryBase.isPathAlreadyRegistered: SecurityException: " + se.getMessage());
            return false;
        }

        HashMap hmDeployments = null;

        // check the set of already registered paths to see if the
        // currently deploying path overlaps one of them.

        if(!(fHashMapReceiverDeploymentPaths.containsKey(strServerName)))
            return false;

        hmDeployments = (HashMap) fHashMapReceiverDeploymentPaths.get(strServerName);
        if(null == hmDeployments)
        {
            return false;
        }

        Set entrySet = hmDeployments.keySet();
        Iterator setIter = entrySet.iterator();
        Vector vecPaths = null;

        String strFromSet = null;
        String strDeploymentKey = null;

        while ( setIter.hasNext() )
        {
            strDeploymentKey = (String)setIter.next();

            vecPaths = (Vector) hmDeployments.get(strDeploymentKey);
            if(null == vecPaths)
            {
                // the Vector is null, so the path isn't there to check
                continue;
            }

            for(int i = 0; i < vecPaths.size(); i++)
            {
                strFromSet = (String)vecPaths.elementAt(i);

                // A longer requested path can only lie under the stored one. A component boundary
                // is required, so stored "/opt/app" covers "/opt/app/x" but not "/opt/apps".
                // charAt is in range because the requested path is strictly longer.
                if(strDirName.length() > (strFromSet.length()))
                {
                    if(strDirName.startsWith(strFromSet) &&
                       (strFromSet.endsWith(File.separator) ||
                        strDirName.charAt(strFromSet.length()) == File.separatorChar))
                    {
                        // The caller's own path is not a conflict, so scanning continues with the
                        // remaining paths.
                        if(strDeploymentKey.equals(strDeploymentUUID))
                        {
                            continue;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else
                    {
                        continue;
                    }
                }
                else
                {
                    // This branch handles the same path, or a stored path below the requested one.
                    // The length equality test comes first, so charAt is reached only when the
                    // stored path is strictly longer.
                    if(strFromSet.startsWith(strDirName) &&
                       (strFromSet.length() == strDirName.length() ||
                        strDirName.endsWith(File.separator) ||
                        strFromSet.charAt(strDirName.length()) == File.separatorChar))
                    {
                        if(strDeploymentKey.equals(strDeploymentUUID))
                        {
                            continue;
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else
                    {
                        continue;
                    }
                }
            }

        }

        return false;
    }
}


/* end of class */
