package com.melvaza.deploy.secure;

import java.util.Vector;

/**
 Class that implements methods for Operation Deployment User Role.
 **/
public class TODUserRole501 extends TRole
  {

/**
 Constructor.
 @param roleParms   Object that wraps the acutal constructor parms.
 **/
public TODUserRole501 (TRoleParms roleParms)
    {
    // All role state comes from TRole.
    super(roleParms);
    }

/**
 Add or remove one deployment name in a user's send or receive deployment tree.
 @param userNameKey User to update.
 @param deployName  Deployment name to update in role database.
 @param action      Add or Remove.
 @param deployTree  Which set to update, send or receive.
 @return true if the update succeeded, false if not.
 **/
public boolean updDeployForUser(String userNameKey, String deployName, String action, String deployTree)
    {

    //** Check action given.
    if (action.equalsIgnoreCase(TODUserData501.ADD))
        {action = TODUserData501.ADD;
        }
    else if (action.equalsIgnoreCase(TODUserData501.REMOVE))
        {action = TODUserData501.REMOVE;
        }
    else
        {return(false);
        }

    // Checked after the action so that a bad action returns false without logging.
    if (!fValid)
        {
        TDeploySvrSecure.log("**ERROR: od-user role database is invalid. Can not update deployments for user "+
                userNameKey);
        return(false);
        }

    //** Check for error in given parms.
    if ( (userNameKey == null) || (userNameKey == "") )
        {return(false);
        }

    //** This is the check that makes this class unique.
    if (!isUserInRole(userNameKey))
        {
        TDeploySvrSecure.log("User "+userNameKey+" is not in od-user role. "+
                         "Can not update deployments for user "+userNameKey);
        // Only users already in this role can have their deployment trees changed.
        return(false);
        }

    //** Synchronize access to role.
    synchronized (fRoleDB)
        {
        //** User is in role, add the given deployment name to that user's allow set.
        TODUserData501 userRole = (TODUserData501)getUserData(userNameKey);
        // A missing entry returns false and leaves the database counter unchanged.
        if (userRole == null)
            {
            TDeploySvrSecure.log("**ERROR: failed to get user "+userNameKey+
                                 "entry from od-user role database. "+
                             "Can not update deployments for user "+userNameKey);
            return(false);
            }

        TDeploySvrSecure.log("Update deployments for user "+userNameKey);
        // TODUserData501.updDeploy returns true for adding a name already covered by a stored
        // group, and for removing a name not present. The counter below is raised whenever the
        // entry was found, even if the update failed.
        boolean succeeded = userRole.updDeploy(action, deployName, deployTree);

        //** Increment role database counter
        //   since the role database portion for user was updated...
        incrRoleDBCounter();

        return(succeeded);
        } // End synchronized (fRoleDB).

    } // End updDeployForUser(String userNameKey, String deployName, String action, String deployTree).

/**
 Add or remove deployment names in a user's send or receive deployment tree.
 @param userNameKey Who we are talking about.
 @param deployNames Deployment names to update in role database.
 @param action Whether to add or remove deployments from a Set.
 @param deployTree  Which set to update, send or receive.
 @return Vector of deployment names that could not be updated.
 **/
public Vector updDeploysForUser(String userNameKey, Vector deployNames,
                                String action, String deployTree)
    {
    //** Check for error in given parms.
    if ( (null == deployNames) || (deployNames.isEmpty()) )
        {
        // An empty or null list means nothing failed. This is checked before the action, so a bad
        // action with no names still returns an empty vector.
        return(new Vector(0));
        }

    //** Check action given.
    if (action.equalsIgnoreCase(TODUserData501.ADD))
        {action = TODUserData501.ADD;
        }
    else if (action.equalsIgnoreCase(TODUserData501.REMOVE))
        {action = TODUserData501.REMOVE;
        }
    else
        {
        // Since none where entered, all failed to be added.
        Vector collectDeploysFailed = (Vector)deployNames.clone();
        // A copy of the input is returned, so every name reads as failed and the caller's vector
        // is not the result.
        return(collectDeploysFailed);
        }

    if (!fValid)
        {
        TDeploySvrSecure.log("**ERROR: od-user role database is invalid. Can not update deployments for user "+
                userNameKey);
        // Since none where entered, all failed to be added.
        Vector collectDeploysFailed = (Vector)deployNames.clone();
        // No entry is touched while the role database is invalid, so every name is reported.
        return(collectDeploysFailed);
        }

    //** Check for error in given parms.
    if ( (userNameKey == null) || (userNameKey == "") )
        {// Since none where entered, all failed to be added.
        Vector collectDeploysFailed = (Vector)deployNames.clone();
        return(collectDeploysFailed);
        }

    //** This is the check that makes this class unique.
    if (!isUserInRole(userNameKey))
        {
        TDeploySvrSecure.log("User "+userNameKey+" is not in od-user role. "+
                         "Can not update deployments for user "+userNameKey);
        // Since none where entered, all failed to be added.
        Vector collectDeploysFailed = (Vector)deployNames.clone();
        // Only users already in this role can be updated, so every name is reported.
        return(collectDeploysFailed);
        }

    //** Synchronize access to role.
    synchronized (fRoleDB)
        {
        //** User is in role, add the given deployment name to that user's allow set.
        TODUserData501 userRole = (TODUserData501)getUserData(userNameKey);
        if (userRole == null)
            {
            TDeploySvrSecure.log("**ERROR: failed to get user "+userNameKey+
                                 "entry from od-user role database. "+
                             "Can not update deployments for user "+userNameKey);
            // Since none where entered, all failed to be added.
            Vector collectDeploysFailed = (Vector)deployNames.clone();
            // A missing entry reports every name and leaves the counter unchanged.
            return(collectDeploysFailed);
            }

        TDeploySvrSecure.log("Update deployments for user "+userNameKey);
        // Failed names come back normalized by TODUserData501.updDeploys. Example: "/docs/." is
        // reported as "docs/".
        Vector failedEntry = userRole.updDeploys(deployNames, action, deployTree);
        //** Increment role database counter
        //   since the role database portion for user was updated...
        incrRoleDBCounter();

        return(failedEntry);
        } // End synchronized (fRoleDB).

    } // End updDeploysForUser(String userNameKey, Vector deployNames, String action, String deployTree).

/**
 Return deployments allow send or allow receive for a particular user,
 depending on weather the deployment tree is send or receive.
 Note this is a copy of the master so you can do any operations with it.
 Note will return an empty vector when error (or it will return it when the user's
 entry for that user has no deployments (same thing since can't tell the difference)...
 @param userNameKey User's of interest.
 @param deployTree  Which set to look at, send or receive.
 @return List of deployment names that this user is allow to send or receive to.
 Returns empty vector if error.
 **/
public Vector getAllowDeploysForUser(String userNameKey, String deployTree)
    {
    if (!fValid)
        {
        TDeploySvrSecure.log("**ERROR: od-user role database is invalid. Can not get deployments for user "+
                userNameKey);
        // The empty vector on error cannot be told apart from a user with no deployments.
        return(new Vector(0));
        }

    //** Check for error in given parms.
    if ( (userNameKey == null) || (userNameKey == "") )
        {return(new Vector(0));
        }

    //** This is the check that makes this class unique.
    if (!isUserInRole(userNameKey))
        {
        TDeploySvrSecure.log("User "+userNameKey+" is not in od-user role. "+
                         "Can not get deployments for user "+userNameKey);
        return(new Vector(0));
        }

    TODUserData501 userRole = (TODUserData501)getUserData(userNameKey);
    if (userRole == null)
        {
        TDeploySvrSecure.log("**ERROR: failed to get user "+userNameKey+
                             "entry from od-user role database. "+
                         "Can not get deployments for user "+userNameKey);
        return(new Vector(0));
        }

    // The entry returns a new sorted Vector, or an empty one if the entry is invalid or the tree
    // name is unknown.
    Vector deployments = userRole.getAllowDeploys(deployTree);

    //** Return copy of master.
    return(deployments);

    } // End getAllowDeploysForUser(String userNameKey, String deployTree).

/**
 See if current user in role is allow deployment for deployTree set.
 @param userNameKey userName for search..
 @param deployName  Deployment name to check.
 @param deployTree     Deployment tree to do check on.
 @return Return true if deployName is in deployTree's user role data.
 **/
public boolean isDeployAllowForUser(String userNameKey, String deployName,
                                                 String deployTree)
    {
    //** Check for error in given parms.
    if ( (null == deployName) || ("" == deployName) )
        {
        // A missing deployment name is rejected first, before any role state is checked or logged.
        return(false);
        }

    if (!fValid)
        {
        TDeploySvrSecure.log("**ERROR: od-user role database is invalid. Can not check deployment for user "+
                userNameKey);
        return(false);
        }

    //** Check for error in given parms.
    if ( (userNameKey == null) || (userNameKey == "") )
        {return(false);
        }

    //** This is the check that makes this class unique.
    if (!isUserInRole(userNameKey))
        {
        TDeploySvrSecure.log("User "+userNameKey+" is not in od-user role. "+
                         "Can not check deployment for user "+userNameKey);
        return(false);
        }

    //** User is in role, check for the deployment if it is allowed send or receive as
    //   determined by deployTree.
    TODUserData501 userRole = (TODUserData501)getUserData(userNameKey);
    // A missing entry means the deployment is not allowed.
    if (userRole == null)
        {
        TDeploySvrSecure.log("**ERROR: failed to get user "+userNameKey+
                             "entry from od-user role database. "+
                         "Can not check deployment for user "+userNameKey);
        return(false);
        }

    //** Do the check for having or not having the deployment.
    //   userRole is not null here.
    boolean succeeded = userRole.checkForDeploy(deployName, deployTree);

    // True on an exact match in the tree, or when a stored group ending in "/" is a prefix of the
    // name.
    return(succeeded);

    } // End isDeployAllowForUser(String userNameKey, String deployName, String deployTree).

  } // End of class.
