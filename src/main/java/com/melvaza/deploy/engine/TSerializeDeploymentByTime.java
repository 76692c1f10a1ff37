package com.melvaza.deploy.engine;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 *
 * <P><B>Purpose:</B><BR>
 * A subclass of the base Path Registry.  In this case, the registry is keyed by
 * server name plus path, and each entry holds the deployment ids registered on
 * that path in the order they were added.
 */
class TSerializeDeploymentByTime extends TPathRegistryBase
{
    /**
     * Constructor.
     */
    private TSerializeDeploymentByTime()
    {
        // Keys are the server name followed directly by the normalized path, with nothing between
        // them. Each value is a Vector of deployment ids in the order they were registered.
        fHashMapReceiverDeploymentPaths = new HashMap();
    }

    /**
     * Gets the single instance of this type of path registry.
     *
     * @return the single instance of this singleton.
     */
    public static synchronized TPathRegistryBase getPathRegistryInstance()
    {
        // Created on first use. The method is synchronized on this class, so two first callers
        // cannot both create an instance.
        if (null == fgPathRegistry)
            fgPathRegistry = new TSerializeDeploymentByTime();

        return fgPathRegistry;
    }

    /**
     * Prevent cloning.  Singleton.
     *
     * @return (never returns) a Singleton Registry for this type.
     * @throws CloneNotSupportedException all the time.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Always throws, so cloning cannot produce a second registry.
        throw new CloneNotSupportedException();
    }

    /**
     * Adds a deployment id to the Vector associated with the hostname and path.
     *
     * @param strServerName the name of the server.
     * @param strReceiverPathName the name of the path being registered.
     * @param strDeploymentUUID the uuid of the deployment registering the path.  String format.
     *
     * @return true if added, false otherwise.
     */
    public synchronized boolean registerPath(
        String strServerName, String strReceiverPathName, String strDeploymentUUID)
    {
        // Normalizes the path the same way as the other methods, so keys compare as plain strings.
        // The result is the canonical form, plus a trailing separator only if the path is an
        // existing directory right now. For example, "/opt/app/../app/conf" becomes
        // "/opt/app/conf/" when that directory exists and "/opt/app/conf" when it does not, and
        // those are different keys.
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
            System.err.println("TPathRegistryBase.registerPath: getCanonicalPath IOException: " + ioe.getMessage());
            return false;
        }   
        catch (SecurityException se)
        {
            System.err.println("TPathRegistryBase.registerPath: SecurityException on " + strDirName);
            System.err.println("TPathRegistryBase.registerPath: SecurityException: " + se.getMessage());
            return false;
        }

        // With server "hostA" and path "/opt/app/" the key is "hostA/opt/app/". The same id may be
        // added more than once; each add is kept as a separate element.
        Vector vecDeployments = (Vector) fHashMapReceiverDeploymentPaths.get(strServerName+strDirName);
        if (null == vecDeployments)
        {
            vecDeployments = new Vector();
            vecDeployments.add(strDeploymentUUID);
            fHashMapReceiverDeploymentPaths.put(strServerName+strDirName, vecDeployments);
        }
        else
        {
           vecDeployments.add(strDeploymentUUID);
        }

        // True whenever the path could be canonicalized; no overlap check is made here.
        return true;
    }

    /**
     * Deregisters a path by removing the deployment id from the Vector associated
     * with its host name and registered path.
     *
     * @param strServerName the name of the server.
     * @param strReceiverPathName the name of the path being deregistered.
     * @param strDeploymentUUID the uuid of the deployment registering the path.  String format.
     *
     * @return true if deregistered, false otherwise.
     */
    public synchronized boolean deRegisterPath(String strServerName, String strReceiverPathName, String strDeploymentUUID)
    {
       // The id is removed from whatever entry overlaps the given path (the same path, an ancestor
       // or a descendant), not only from an exact match. When nothing overlaps, the normalized
       // path comes back, its key is absent, and the result is false.
       String strPathFromRegistry = getRegisteredPath(strServerName, strReceiverPathName);

       if ((null != strPathFromRegistry) && (strPathFromRegistry.length() > 0))
       {
          String strKeyInRegistry = strServerName+strPathFromRegistry;

          Vector vecDeployments = (Vector) fHashMapReceiverDeploymentPaths.get(strKeyInRegistry);
          if (null != vecDeployments)
          {
               // Removes only the first equal element, so an id added twice needs two calls.
               boolean del = vecDeployments.removeElement(strDeploymentUUID);
               if (!del)
               {
                  System.err.println("TPathRegistryBase.deRegisterPath: Could not remove deployment \""
                     + strDeploymentUUID + "\" from vector for \"" + strKeyInRegistry + "\"");
                  return false;
               }
               // Dropping empty entries keeps a path with no deployments from matching later
               // overlap searches and from counting in getRegistrySize.
               if (vecDeployments.isEmpty())
               {
                  fHashMapReceiverDeploymentPaths.remove(strKeyInRegistry);
                  vecDeployments = null;
               }

               return true;
          }
          else
             return false;
       }

       return false;
    }

    /**
     * Looks up the registered path for the specified receiver/path combination.
     * If a non-empty path is found, it calls registerPath to add the deployment
     * to it and returns true.  Otherwise it returns false.
     *
     * @param strServerName the name of the server.
     * @param strReceiverPathName the name of the path being registered.
     * @param strDeploymentUUID the uuid of the deployment registering the path.  String format.
     *
     * @return true if added, false otherwise.
     */
    public synchronized boolean checkPathRegistryAndAdd(
        String strServerName, String strReceiverPathName, String strDeploymentUUID)
    {
        boolean bInserted = false;
        String strRegisteredPath = null;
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
            System.err.println("TPathRegistryBase.checkPathRegistryAndAdd: getCanonicalPath on " + strDirName);
            System.err.println("TPathRegistryBase.checkPathRegistryAndAdd: getCanonicalPath IOException: " + ioe.getMessage());
            return false;
        }   
        catch (SecurityException se)
        {
            System.err.println("TPathRegistryBase.checkPathRegistryAndAdd: SecurityException on " + strDirName);
            System.err.println("TPathRegistryBase.checkPathRegistryAndAdd: SecurityException: " + se.getMessage());
            return false;
        }

        try
        {
           strRegisteredPath = getRegisteredPath(strServerName, strReceiverPathName);
           // getRegisteredPath returns the normalized path itself when nothing overlaps, so this
           // branch also runs for a brand-new path, which then gets its own entry. The result is
           // false only when canonicalization fails, the lookup returns null or empty, or an
           // exception is caught.
           if((null != strRegisteredPath) && (strRegisteredPath.length() != 0))
           {
                if(strRegisteredPath.equals(strDirName))
                {
                    // the strings are identical -- register the path itself
                    registerPath(strServerName, strDirName, strDeploymentUUID);
                }
                else
                {
                    // the registered path overlaps the path to be registered
                    registerPath(strServerName, strRegisteredPath, strDeploymentUUID);
                }
                bInserted = true;
            }
            else
            {
                bInserted = false;
            }
         }
         catch(Exception e)
         {
            System.err.println("TPathRegistryBase.checkPathRegistryAndAdd: on " + strReceiverPathName);
            System.err.println("TPathRegistryBase.checkPathRegistryAndAdd: " + e.getMessage());
            return false;
         }

         return bInserted;
    }


    /**
     * Gets the registered path for the server/path provided.
     *
     * @param strServerName the name of the server in question.
     * @param strReceiverPathName the name of the path being checked.
     *
     * @return the matching registered path, or the canonical path if none matches.
     */
    public synchronized String getRegisteredPath(String strServerName, String strReceiverPathName)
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
            System.err.println("TPathRegistryBase.getRegisteredPath: getCanonicalPath on " + strDirName);
            System.err.println("TPathRegistryBase.getRegisteredPath: getCanonicalPath IOException: " + ioe.getMessage());
            return null;
        }   
        catch (SecurityException se)
        {
            System.err.println("TPathRegistryBase.getRegisteredPath: SecurityException on " + strDirName);
            System.err.println("TPathRegistryBase.getRegisteredPath: SecurityException: " + se.getMessage());
            return null;
        }

        // find prefix.
        //
        StringBuffer strRcvrPathKey = new StringBuffer("");
		// On a match, the full key with the server name included is appended to this empty buffer.
		boolean rcvrPathFoundinRegistry =
                isPathAlreadyRegistered(strServerName, strDirName, strRcvrPathKey);

        if (!rcvrPathFoundinRegistry)
        {
            // Path does not overlap any path registered.  Return the original path.
            //
            return strDirName;
        }

        String strKeyInSet = strRcvrPathKey.toString();
        // The matching key was checked to start with the server name, so this cut is in range. Key
        // "hostA/opt/app/" with server "hostA" gives "/opt/app/".
        return strKeyInSet.substring(strServerName.length()); // Remove host name.
    }


    /**
     * Gets a Vector of deployment ids for the receiver path key provided.
     *
     * @param strPathName the registry key (server name plus path) being checked.
     *
     * @return the Vector containing the deployment ids, or null if none.
     */
    public synchronized Vector getDeploymentVector(String strPathName)
    {
        // The Vector returned is the one stored in the map, so changes made through it change the
        // registry directly. The argument must be the full key: server name plus normalized path.
        Vector vector = null;

        if((null == fHashMapReceiverDeploymentPaths) ||
            fHashMapReceiverDeploymentPaths.isEmpty())
        {
            // hash map is empty
            vector = null;
        }
        else
        {
            // hash map is not empty

            vector = (Vector) fHashMapReceiverDeploymentPaths.get(strPathName);
        }

        if(null != vector)
        {
                return vector;
        }
        else
        {
            return null;
        }

    }


    /**
     * Determines whether a receiver path is already registered.  If the receiver
     * path is already registered, the registered key may be a completely identical
     * string, it may contain the passed path, or it may be contained in the passed
     * path.  The registry itself is not modified.
     *
     * @param strServerName  the name of the server.
     * @param strRcvrPathName  The name of the path to look for in the receiver path registry.
     * @param strRcvrPathBuf  If the path is found, the matching registry key is appended to this buffer.
     *
     * @return boolean true if the path is found in the registry false if it is not found.
     *                 If the return value is false, the buffer value is undefined.
     */
    public synchronized boolean isPathAlreadyRegistered(
        String strServerName, String strRcvrPathName, StringBuffer strRcvrPathBuf)
    {
        // The first matching key in HashMap iteration order wins, and that order is unspecified.
        // When both an ancestor and a descendant of the path are registered, either may be
        // returned.
        boolean matchFound = false;
        String strKeyInSet = null;

        if((null == fHashMapReceiverDeploymentPaths) ||
            fHashMapReceiverDeploymentPaths.isEmpty())
        {
            // hash map empty
        }
        else
        {
            // hashmap is not empty

            // check the set of already registered paths to see if the
            // currently deploying path is already there. If it gets found,
            // just use that string from here on.

            Set entrySet = fHashMapReceiverDeploymentPaths.keySet();
            Iterator setIter = entrySet.iterator();

            String strFromSet = strServerName + strRcvrPathName;

            while ( setIter.hasNext() )
            {
                strKeyInSet = (String)setIter.next();
                // The absolute-path test skips keys of other servers whose names merely begin with
                // this one. For server "host", the key "host2/opt/" leaves "2/opt/", which is not
                // absolute.
                if (strKeyInSet.startsWith(strServerName) &&
                    new File(strKeyInSet.substring(strServerName.length())).isAbsolute())
                {

                    // Both strings share the server-name prefix, so a longer key means the
                    // registered path can only be below the requested one. Otherwise it can be the
                    // same path or an ancestor.
                    if(strKeyInSet.length() > (strFromSet.length()))
                    {
                        if(isPathPrefix(strRcvrPathName, strKeyInSet.substring(strServerName.length())))
                        {
                            matchFound = true;
                            break;
                        }
                    }
                    else
                    {
                        String strRealKey = strKeyInSet.substring(strServerName.length());
                        if(isPathPrefix(strRealKey, strRcvrPathName))
                        {
                            matchFound = true;
                            break;
                        }
                    }
                }
            }

        }

        if(!matchFound)
        {
            // Only the local reference is cleared; the caller's buffer is left as it was passed
            // in.
            strRcvrPathBuf = null;
        }
        else
        {
            strRcvrPathBuf.append(strKeyInSet);
        }

        return matchFound;
    }

    /**
     * Tells whether one path is the other path or one of its ancestors.
     */
    private static boolean isPathPrefix(String strPrefix, String strPath)
    {
        // Matches whole path components only. "/opt/app" is a prefix of "/opt/app" and
        // "/opt/app/conf" but not of "/opt/apps"; "/opt/app/" is a prefix of "/opt/app/x".
        if (!strPath.startsWith(strPrefix))
            return false;
        return strPath.length() == strPrefix.length()
            || strPrefix.endsWith(File.separator)
            || strPath.startsWith(File.separator, strPrefix.length());
    }

    /**
     * Gets the total registry size from our hash map.
     *
     * @return the size from the hash map.
     */
    public synchronized int getRegistrySize()
    {
        int sizeFromHashSet = 0;
        if (null != fHashMapReceiverDeploymentPaths)
        {
            // Counts distinct server-plus-path keys, not deployments.
            sizeFromHashSet = fHashMapReceiverDeploymentPaths.size();
        }
        return sizeFromHashSet;
    }

}

/* end of class */
