package com.melvaza.deploy.secure;

import com.melvaza.deploy.util.TLogUtil;

import java.io.Serializable;
import java.util.TreeSet;
import java.util.Vector;

/**
 Operational deployment role, user data entry.
 **/
public class TODUserData501 extends TRoleData501 implements Serializable
  {
    /**
     * Tied to a shared constant. Changing it stops stored entries of this class from
     * deserializing.
     */
    static final long serialVersionUID = TDeploySvrSecure.ODSERIALV501;

    //** Tree for allow send deployment members.
    private TreeSet fSendDeploys;
    //** Tree for allow receive deployment members.
    private TreeSet fRecvDeploys;

    //** Which deployment tree to use.
    public static String SEND = "send";
    /**
     * Callers pass these constants. initDeployTree compares them exactly, while getDeployTree
     * ignores case.
     */
    public static String RECV = "receive";

    //** What to do to deployment member.
    public static String ADD = "add";
    public static String REMOVE = "remove";
    public static String SET = "set";

/**
 Constructor.
 @param createByUser    user who created this role database entry.
 @param userNameNotKey  is name of user for entry that is not used as unique hash key.
 @param doCaseFlag      (true = handle case, false = ignore case) for not key user name.
 @param sendDeploys        Vector of allow send deployments for 'name'.
 @param recvDeploys        Vector of allow receive deployments for 'name'.
 **/
public TODUserData501(String createByUser, String userNameNotKey, boolean doCaseFlag, Vector sendDeploys,
                      Vector recvDeploys)
    {
    //** Initialize parms.
    super(createByUser, userNameNotKey, doCaseFlag);

    //** Init both deployment trees.
    initDeployTree(SEND, sendDeploys);
    // initDeployTree resets the valid flag on every call, so the send result is saved here.
    // Otherwise a failed send copy would be hidden by a good receive copy.
    boolean sendValid = getValidFlag();
    initDeployTree(RECV, recvDeploys);
    // The entry is valid only when both trees were built.
    setValidFlag(sendValid && getValidFlag());

    } // End constructor.

/**
 Constructor.
 @param createByUser    user for entry that created this role database entry.
 @param sendDeploys        Vector of strings that are allow send deployments for 'name'.
 @param recvDeploys        Vector of strings that are allow receive deployments for 'name'.
 **/
public TODUserData501(String createByUser, Vector sendDeploys, Vector recvDeploys)
    {
    //** Initialize parms.
    super(createByUser);

    //** Init both deployment trees.
    initDeployTree(SEND, sendDeploys);
    // Both trees are built even though the entry ends up invalid, so the fields are not left null.
    initDeployTree(RECV, recvDeploys);

    //** This data has no user name set in it, so the entry is left invalid.
    setValidFlag(false);

    } // End constructor.

/**
 Constructor. Converts an old role data entry to this format by copying
 its create data and deployment trees.
 @param odUserData500      old user data entry of role database.
 @param userNameNotKey     not key user name for this entry.
 @param doCaseFlag         (true = handle case, false = ignore case) for not key user name.
 **/
public TODUserData501(TODUserData odUserData500, String userNameNotKey, boolean doCaseFlag)
    {
    //** Initialize parms.
    super(odUserData500.getCreateDate(), odUserData500.getCreateByUser(), userNameNotKey, doCaseFlag);
    // The trees come from the old entry as returned and skip the element checks in initDeployTree.
    // The entry is marked valid without checking them.
    fSendDeploys = odUserData500.cloneSendDeploys();
    fRecvDeploys = odUserData500.cloneRecvDeploys();
    //** Converted entry is valid.
    setValidFlag(true);

    } // End constructor.

/**
 Return clone of send deployments (Allow send).
 **/
public TreeSet cloneSendDeploys()
    {
    // Uses the sorted-set constructor, so the copy keeps the same ordering. Changes the caller
    // makes to the returned set do not reach this entry.
    TreeSet cloneDeploys = new TreeSet(fSendDeploys);
    return(cloneDeploys);
    }

/**
 Return clone of receive deployments (Allow receive).
 **/
public TreeSet cloneRecvDeploys()
    {
    // Same rule as cloneSendDeploys, for the receive tree.
    TreeSet cloneDeploys = new TreeSet(fRecvDeploys);
    return(cloneDeploys);
    }

/**
 Initialize a deployment tree from a vector. If deployTree is send (or receive) allow,
 copy given the deployments into send (or receive) allow member fSend (or fRecv).
 @param deployTree   Which deployment tree is being update, allow send (or receive) = SEND (or RECV).
 @param deploys      Vector of strings that are deployments.
 **/
private void initDeployTree(String deployTree, Vector deploys)
    {
    //** Assume no good.
    setValidFlag(false);
    // Exact match only. Any other tree name changes neither field and leaves the entry valid.
    if (deployTree.equals(SEND))
        {
        // A null vector means no permissions: an empty tree, not an error.
        if (deploys == null)
            {
            //** Create an empty set.
            fSendDeploys = new TreeSet();
            setValidFlag(true); // Ok to set field value.
            }
        else
            {
            // Copying into a TreeSet sorts the names and drops duplicates. Elements that cannot be
            // compared with each other throw ClassCastException.
            try {
                //** Copy the vector into set.
                fSendDeploys = new TreeSet(deploys);
                setValidFlag(true); // Ok to set field value.
                }
            catch (ClassCastException CCE)
                {
                // On failure the field keeps its previous value, which is null when called from a
                // constructor. The false flag is what keeps later queries off it.
                TDeploySvrSecure.log("**ERROR: ClassCastException. Failed in populating od-user entry's send deployment data.\n"+
                                 TLogUtil.stackTrace(CCE));
                //** Back out and go to invalid state.
                setValidFlag(false);
                } // End catch ClassCastException CCE.
            } // End if deploys is not given.
        } // End if updating send deployment.
    else if (deployTree.equals(RECV))
        {
        // Same rules as the send branch.
        if (deploys == null)
            {
            //** Create an empty set.
            fRecvDeploys = new TreeSet();
            setValidFlag(true); // Ok to set field value.
            }
        else
            {
            try {
                //** Copy the vector into set.
                fRecvDeploys = new TreeSet(deploys);
                setValidFlag(true); // Ok to set field value.
                }
            catch (ClassCastException CCE)
                {
                TDeploySvrSecure.log("**ERROR: ClassCastException. Failed in populating od-user entry's receive deployment data.\n"+
                                 TLogUtil.stackTrace(CCE));
                //** Back out and go to invalid state.
                setValidFlag(false);
                } // End catch ClassCastException CCE.
            } // End if deploys is not given.
        } // End else if updating recv deployment.
    else
        {
        //** Deployment set type is not correct type to do error check on so assume ok.
        setValidFlag(true);
        } // End else given deployment set type is not allow send or allow recv.

    } // End initDeployTree(String deployTree, Vector deploys).

/**
 Return true if each internal data field has been correctly set (i.e. is in a valid init/update state).
 @return valid for internal fields.
**/
public boolean isValid()
    {return(getValidFlag());
    }

/**
 Given a deployment (deployment name) for one user, see if any deployments in given tree
 cause this deployment (deployment name) to be allowed to send/receive.
 I.e., for each deployment group name in fSend/fRecv, see if given deployment is in Send/Recvgroup.
 Currently all groups (Send/RecvGroups) end with a slash, e.g., /documents/.
 @param deployTree   Deployment tree to search for deployment group in.
 @param deploy       Deployment name to query.
 @return  Return true when deployment name belongs to any deployment group in deployment tree.
 **/
private boolean isInAnyDeploymentGroup(TreeSet deployTree, String deploy)
    {
    //** Found deployment group flag.
    boolean belongs = false;

    //** Copy given set into a vector.
    Vector deployVec = new Vector(deployTree);
    // Only entries ending in "/" are groups. Plain names are skipped because exact matches were
    // already tried with contains.
    String element;
    // Any exception, such as a non-String element, ends the scan and the result is false.
    try {
        for (int idx=0; idx < deployVec.size(); idx++)
            {
            element = (String)deployVec.elementAt(idx);
            // Example: tree {"docs/", "img/x"} and deploy "docs/a.txt" match on "docs/"; "img/x"
            // is never compared.
            if (element.endsWith("/"))
                {
                //** See if given deployment is in this group..
                if (!isInDeploymentGroup(element, deploy))
                    {
                    //** Given deployment is not in this group.
                    belongs = false;
                    }
                else
                    {
                    //** Given deployment is in this group.
                    belongs = true;
                    // The first covering group is enough.
                    return(belongs); // Early return.
                    }
                } // End if element is deployment group.
            } // End for all Deployment tree.
        }
    catch (Exception e)
        {System.out.println("ERROR: TODUserData.isInAnyDeploymentGroup Exception: "+e.getMessage());
        }
    return(belongs);
    } // End isInAnyDeploymentGroup(TreeSet deployTree, String deploy).

/**
 Return true if deployment name lies under the given deployment group. A leading "/"
 on either name is not significant; the root group "/" matches every deployment name.
 @param group   Deployment group name (ends with a slash).
 @param deploy  Deployment name to query.
 @return True when deployment name begins with the deployment group.
 **/
private static boolean isInDeploymentGroup(String group, String deploy)
    {
    // Stripping "/" would leave an empty prefix, which every name starts with. This returns the
    // same answer early.
    if (group.equals("/"))
        {return(true);
        }
    // Only one leading "/" is stripped from each side. Example: "/docs/" and "docs/a" become
    // "docs/" and "docs/a", which match. "docs2/x" does not, because of the trailing slash.
    String groupName = group.startsWith("/") ? group.substring(1) : group;
    String deployName = deploy.startsWith("/") ? deploy.substring(1) : deploy;
    return(deployName.startsWith(groupName));
    }

/**
 Return true if deployment name exits in given set, (allow send or allow receive).
 @param deploy       Deployment name to query.
 @param deployTree   Which deployment tree, allow send (or receive) = SEND (or RECV).
 @return True if given deployment entry exists in deployment tree, false if not.
 **/
public boolean checkForDeploy(String deploy, String deployTree)
    {
    //** Check given string. Need deployment name to query set.
    if ( (null == deploy) || ("" == deploy) )
        {
        //** Can not find something in deployment set, when given deployment name is bad.
        return(false);
        }

    //** Entry in bad state (due to a previous error during setup or update), do not query set.
    if (!getValidFlag())
        {
        //** Can not find something in deployment set, when current object is in invalid state.
        return(false);
        }

    //** Get requested deployment tree for user set.
    TreeSet deployTreeSet = getDeployTree(deployTree);
    // An unknown tree name counts as not found.
    if (null == deployTreeSet)
        {
        //** Treat as not found in set.
        return(false);
        }

    boolean found = false;
    try {
        // Lookup uses natural ordering. A deploy that cannot be compared with the stored elements
        // throws ClassCastException, caught below.
        found = deployTreeSet.contains(deploy);
        // Exact lookup is tried before the linear group scan. Example: stored "docs/" and query
        // "/docs/" miss here but match as a group.
        if (found)
            {
            // If found, first check simplest solution...
            return(true);
            }
        else
            {
            // Else, found may be false because given deployment is in a deployment group, need to check and find context.
            // Note: if found = false = isInAnyDeploymentGroup, it stays false.
            found = isInAnyDeploymentGroup(deployTreeSet, deploy);
            return(found);
            }
        } // End try.
    catch (ClassCastException CCE)
        {
        // The query is treated as not allowed rather than failing the caller.
        TDeploySvrSecure.log("**ERROR: ClassCastException. Failed in checking deployment for a user.\n"+
                         TLogUtil.stackTrace(CCE));
        //** deploy object was not allowed as a member of set, so treat it as
        //   not found, do not query the set.
        return(false);
        }
    } // End checkForDeploy(String deploy, String deployTree).

/**
 When a deployment group name was added, remove the entries it covers from the tree.
 This code depends on:  never entering redundant deployment
 group names.
 @return -1 on error, otherwise the number of entries bookkeeped.
 **/
private int bookkeepForAddDeploymentGroup(TreeSet deployTree, String deploy)
    {
    // List that has entries bookkeped into deployments.
    Vector bookKeepedList = new Vector();

    //** Copy given set into a vector.
    Vector deployVec = new Vector(deployTree);
    // Plain names (no trailing "/") cover nothing, so nothing is removed and 0 is returned.
    try {
        // Need to see if a deployment group name was entered.
        // Then remove individual deployments for bookkeeping.
        if (deploy.endsWith("/"))
            {
            // Example: tree {"docs/", "docs/a.txt", "docs/b/", "img/x"} after adding "docs/" loses
            // "docs/a.txt" and "docs/b/" and returns 2.
            boolean addIsOdConfRootDir = false;
            if (deploy.equals("/"))
                {
                // Add deploy name is /, it covers entire tree, remove all.
                addIsOdConfRootDir = true;
                }

            //** Remove all individual deployments that would be bookkeeped since
            //   deploy includes them.
            String element;
            // Scans a copy by index. Removal waits for the second loop so the tree is not changed
            // while covered entries are collected.
            for (int idx=0; idx < deployVec.size(); idx++)
                {
                // See if element is in the add deployment name.
                element = (String)deployVec.elementAt(idx);

                // The root group covers everything, so every entry except "/" itself is removed.
                if (addIsOdConfRootDir)
                    {
                    // Add deploy name is /, it covers entire tree, remove all.
                    if (false == (element.equals("/")) )
                        {
                        // Indicates that element is a deployment entry in deployment set.
                        bookKeepedList.add(element);
                        }
                    } // End if add deploy name is /, it covers entire tree, remove all.
                else
                    {
                    // Add deploy name is not /. Remove all deployments in it.
                    if (isInDeploymentGroup(deploy, element)) // Found element is in a deployment in deployment set.
                        {
                        // A covered element of the same length is the added group itself, which
                        // stays. A stored "/docs/" differs in length from "docs/", so it is
                        // removed.
                        if (element.length() != deploy.length())
                            {
                            // The entry is not the added group name itself but is
                            // covered by it, so it is removed in book keeping.
                            bookKeepedList.add(element);
                            }
                        } // End if found element is in a deployment in deployment set.
                    } // End if add deploy name does not cover entire repository, remove all.
                } // End for all deployVec.
            } // End if adding a deployment group name.

        // Remove all bookkeeped deployments.
        for (int idx=0; idx < bookKeepedList.size(); idx++)
            {
            // Removal relies on the tree's ordering to find each collected name.
            deployTree.remove(bookKeepedList.elementAt(idx));
            TDeploySvrSecure.log(" Removing "+bookKeepedList.elementAt(idx));
            }
        }
    catch (Exception e)
        {System.out.println("ERROR: TODUserData.bookkeepForAddDeploymentGroup Exception: "+e.getMessage());
        // Entries removed before the exception stay removed.
        return(-1);
        }

    //** Return the number of entries bookkeped. 0 = no booked keeping done.
    return(bookKeepedList.size());
    } // End bookkeepForAddDeploymentGroup(TreeSet deployTree, String deploy).

/**
 Update deployment name's existence in deployment tree in one user's entry in object.
 This method does not check for Deploy Object existence on Deploy Server.
 Note: We do not need to check for deploy name existence on Server when we
 just want to remove the deployment name from the role. If deployEntry
 is no longer in role, it is no longer valid, but it will still exist in role database
 roles, and not Server. So we allow users to remove these names and only allow users to
 add name with direct Server check.
 @param action Add or Remove.
 @param deploy          Deployment name.
 @param deployTree      Which deployment tree, allow send (or receive) = SEND (or RECV).
 @return Return true if Add/Remove succeeded or deployment name already existed,
 return false if failed.
 **/
public boolean updDeploy(String action, String deploy, String deployTree)
    {
    //** Check action given.
    if (action.equalsIgnoreCase(ADD))
        {action = ADD;
        }
    else if (action.equalsIgnoreCase(REMOVE))
        {action = REMOVE;
        }
    else
        {
        // Only add and remove are accepted, matched ignoring case. Any other action changes
        // nothing.
        return(false);
        }

    //** Entry in bad state (due to a previous error during setup or update), can not do update.
    if (!getValidFlag())
        {
        // An entry that failed setup is never changed.
        return(false);
        }

    //** Check given string.
    //   The Deployment chooser tree shows a top level deploy
    //   when nothing is below it with an extra ".". This is not done for sub-level.
    String entry = deploy;
    // Chooser names are normalized before use. Example: "." becomes "/", "docs/." becomes "docs/",
    // and "/docs/" becomes "docs/", while "/" stays "/".
    if (deploy.equals(".")) // deploy is NOT subdir, it is the add tree root marker.
        {entry = "/";       // deploy becomes the root dir marker.
        }
    else if (deploy.endsWith("."))
        {entry = deploy.substring(0,deploy.length()-1);
        }

    //** Upgraded data allow send values begins with a "/", but deployment chooser data
    //   values do not begin with "/".
    if ( (entry.startsWith("/")) && (!entry.equals("/")) )
        {entry = entry.substring(1); // Go around the "/" character.
        }

    //** Get requested deployment tree for user set.
    TreeSet deployTreeSet = getDeployTree(deployTree);
    // An unknown tree name changes nothing.
    if (deployTreeSet == null)
        {return(false);
        }

    boolean succeeded = false;
    try {
        //** If deployment check for existence by (exact name or group name).
        //   Otherwise do not allow entry. Only deployment names can be
        //   stored in role file.
        boolean isADeployment = checkForDeploy(entry, deployTree);
        // This is true also when a stored group only covers entry. Add then stores nothing. Remove
        // finds no exact entry, returns false, and the group stays.
        if (isADeployment)
            {
            if (action.equalsIgnoreCase(ADD))
                {
                //** Deployment exists in role. Nothing to do.
                succeeded = true;
                }
            else
                {
                //** Remove deploy (group) name from specific user role entry in deployment tree.
                if (deployTreeSet.remove(entry))
                    {succeeded = true;
                    TDeploySvrSecure.log("Removed deployment "+entry);
                    }
                else
                    {succeeded = false; // Could not remove from role database.
                    TDeploySvrSecure.log("**ERROR: Role database error. Failed to remove deployment "+entry);
                    }
                } // End if remove.
            } // End if deployment exists in role.
        else
            {
            // The new name is stored first, then entries it covers are removed. The return of that
            // cleanup is not checked, so a cleanup error still reports success.
            if (action.equalsIgnoreCase(ADD))
                {
                //** Add deploy (group) name to specific user role entry in deployment tree.
                if (deployTreeSet.add(entry))
                    {
                    //** New deployment was entered in role database, but
                    //   it may include existing deploy entries, bookkeep them if any.
                    bookkeepForAddDeploymentGroup(deployTreeSet, entry);

                    succeeded = true;
                    TDeploySvrSecure.log("Added deployment "+entry);
                    }
                else
                    {succeeded = false; // Could not add to role database.
                    TDeploySvrSecure.log("**ERROR: Role database error. Failed to add deployment "+entry);
                    }
                } // End if add.
            else
                {
                //** Remove name from role but it is not in role. Nothing to do.
                succeeded = true;
                }
            } // End if deployment does not exist in role.
        } // End try.
    catch (ClassCastException CCE)
        {
        // Raised by contains, add or remove when stored elements cannot be compared with entry.
        // The tree is not changed by the failing call.
        TDeploySvrSecure.log("**ERROR: ClassCastException. Failed in updating deployment "+entry+"\n"+
                         TLogUtil.stackTrace(CCE));
        succeeded = false; // Could not update role database.
        } // End catch ClassCastException CCE.

    //** Return if update succeeded or failed.
    return(succeeded);

    } // End updDeploy(String action, String deploy, String deployTree).

/**
 Update deployment name's existence in deployment tree in one user's entry in object.
 This method does not check for Deploy Object existence on Deploy names.
 Note: We do not need to check for deploy name existence on Server when we
 just want to remove the deployment name from the role. If deployEntry
 is no longer in role, it is no longer valid, but it will still exist in role database
 roles, and not Server.
 @param action Add or Remove.
 @param deployEntries   List of Deployment names to update in role.
 @param deployTree      Which deployment tree, allow send (or receive) = SEND (or RECV).
 @return It is those Vector of deployment objects which could not be updated.
 **/
public Vector updDeploys(Vector deployEntries, String action, String deployTree)
    {
    //** Error check given Deployment names.
    if ( (null == deployEntries) || (deployEntries.isEmpty()) )
        {return(new Vector(0));
        }

    //** Check action given.
    if (action.equalsIgnoreCase(ADD))
        {action = ADD;
        }
    else if (action.equalsIgnoreCase(REMOVE))
        {action = REMOVE;
        }
    else
        {
        //** Returns Vector of deploys that could not be updated.
        // Since none of the actions were taken,
        // we want the caller to know that all deployEntries
        // list are not updated.
        Vector couldNotAdd = (Vector)deployEntries.clone();
        // The returned vector is a separate copy of the input, listing every name as not updated.
        return(couldNotAdd);
        }

    if ( (!action.equalsIgnoreCase(ADD)) && (!action.equalsIgnoreCase(REMOVE)) )
        {
        Vector couldNotAdd = (Vector)deployEntries.clone();
        return(couldNotAdd);
        }

    //** Entry in bad state (due to a previous error during setup or update), can not do update.
    if (!getValidFlag())
        {
        //** Returns Vector of deploys that could not be updated.
        // Since no update can be done, we want the caller to know that all deployEntries
        // list are not updated.
        Vector couldNotAdd = (Vector)deployEntries.clone();
        // An entry that failed setup is never changed, so every name is reported.
        return(couldNotAdd);
        }

    //** Get requested deployment tree for user set.
    TreeSet deployTreeSet = getDeployTree(deployTree);
    if (deployTreeSet == null)
        {
        //** Returns Vector of deploys that could not be updated.
        // Since no update can be done, we want the caller to know that all deployEntries
        // list are not updated.
        Vector couldNotAdd = (Vector)deployEntries.clone();
        // An unknown tree name changes nothing, so every name is reported.
        return(couldNotAdd);
        }

    // Will (maybe) have items added to it when error occurs.
    Vector couldNotAdd = new Vector();
    // Each name is handled independently, so one failure does not stop the rest. Failed names are
    // reported in normalized form. Example: "/docs/." is reported as "docs/".
    for (int idx=0; idx < deployEntries.size(); idx++)
        {
        String deploy = (String)deployEntries.get(idx);

        //** User entered deployment name (or add tree root). Check entry.
        //   The Deployment chooser tree shows a top level deploy
        //   when nothing is below it with an extra ".". This is not done for sub-level.
        String entry = deploy;
        // Same normalization as updDeploy.
        if (deploy.equals(".")) // deploy is NOT subdir, it is the add tree root marker.
            {entry = "/";       // deploy becomes the root dir marker.
            }
        else if (deploy.endsWith("."))
            {entry = deploy.substring(0,deploy.length()-1);
            }

        //** Upgraded data allow send values begins with a "/", but deployment chooser data
        //   values do not begin with "/".
        if ( (entry.startsWith("/")) && (!entry.equals("/")) )
            {entry = entry.substring(1); // Go around the "/" character.
            }

        try {
            //** If deployment check for existence by (exact name or group name).
            //   Otherwise do not allow entry. Only deployment names can be
            //   stored in role file.
            boolean isADeployment = checkForDeploy(entry, deployTree);
            // As in updDeploy, a name covered only by a stored group counts as present. Removing
            // it finds no exact entry and is reported as failed.
            if (isADeployment)
            //** If deployment (group) name exists, do nothing, it already is permissioned.
                {
                if (action.equalsIgnoreCase(ADD))
                    {
                    //** Nothing to do when deploy name is already a valid deploy name
                    // or is in a deploy group name, it was allowed to previously to be entered.
                    // So... do not try to do a bookkeep since user data can be corrupt
                    // from earlier problems, and want to keep them since it was auth'd to add by an admin.
                    }
                else
                    {
                    //** Remove deploy (group) name from specific user role entry in deployment tree.
                    if (deployTreeSet.remove(entry))
                        {
                        TDeploySvrSecure.log("Removed deployment "+entry);
                        }
                    else
                        {couldNotAdd.add(entry); // Could not remove from role database.
                        TDeploySvrSecure.log("**ERROR: Role database error. Failed to remove deployment "+entry);
                        }
                    } // End if !add aka remove deployment.
                } // End if deployment exists in role.
            else
                {
                // Added names are stored one at a time. A later group can remove names that were
                // added earlier in the same call.
                if (action.equalsIgnoreCase(ADD))
                    {
                    //** Add deploy (group) name to specific user role entry in deployment tree.
                    if (deployTreeSet.add(entry))
                        {
                        //** New deployment was entered in role database, but
                        //   it may include existing deploy entries, bookkeep them if any.
                        bookkeepForAddDeploymentGroup(deployTreeSet, entry);
                        TDeploySvrSecure.log("Added deployment "+entry);
                        }
                    else
                        {couldNotAdd.add(entry); // Could not add to role database.
                        TDeploySvrSecure.log("**ERROR: Role database error. Failed to add deployment "+entry);
                        }
                    } // End if add.
                else
                    {
                    //** Remove name from role but it is not in role. Nothing to do.
                    // Is ok, it is not in role.
                    }
                } // End if deployment does not exist in role.
            } // End try.
        catch (ClassCastException CCE)
            {
            TDeploySvrSecure.log("**ERROR: ClassCastException. Failed in updating deployment "+entry+"\n"+
                             TLogUtil.stackTrace(CCE));
            // The loop continues with the next name.
            couldNotAdd.add(entry); // Could not update role database.
            } // End catch ClassCastException CCE.
        } // End for all deployEntries

    //** Return which ones failed.
    return(couldNotAdd);

    } // End updDeploys(Vector deployEntries, String action, String deployTree).

/**
 Return vector of deployment names or groups that have Send or Recv permission.
 @param deployTree      Which deployment tree, allow send (or receive) = SEND (or RECV).
 @return Vector of deployment names or groups that are allowed to recv or send.
 **/
public Vector getAllowDeploys(String deployTree)
    {
    //** Entry in bad state (due to a previous error during setup or update), nothing to return.
    if (!getValidFlag())
        {
        // An invalid entry returns an empty list, the same as a tree with no names.
        return(new Vector(0));
        }

    //** Get requested deployment tree for user set.
    TreeSet deployTreeSet = getDeployTree(deployTree);
    if (deployTreeSet == null)
        {return(new Vector(0));
        }

    Vector deploys;
    // The result is a new Vector in sorted order. Changing it does not touch the tree.
    if (deployTreeSet.isEmpty())
        {
        //** Create an empty set.
        deploys = new Vector(0);
        }
    else
        {
        //** Create Vector out of internal deployment.
        deploys = new Vector(deployTreeSet);
        }

    return(deploys);
    } // End getAllowDeploys(String deployTree).

/**
 Return tree set for allow send or allow receive.
 @param deployTree      Which deployment tree, allow send (or receive) = SEND (or RECV).
 @return Return requested deployment tree for user set. May be null, be careful.
 **/
private TreeSet getDeployTree(String deployTree)
    {
    TreeSet deployTreeSet;
    // Tree names match ignoring case here, unlike initDeployTree.
    if (deployTree.equalsIgnoreCase(SEND))
        {
        deployTreeSet = fSendDeploys;
        }
    else if (deployTree.equalsIgnoreCase(RECV))
        {
        deployTreeSet = fRecvDeploys;
        }
    else
        {
        // Every caller treats null as not found or as failure.
        deployTreeSet = null;
        }
    return(deployTreeSet);
    }

/**
 Return string representation of role object specfic data fields.
 Assume current state in valid operating mode (not initialization mode).
 @return Space seperated representation of role object specfic data fields.
*/
public String roleDataStr()
    {
    //** Assume valid state.

    String allowSend;
    // A null tree is shown as having no deployments, not as an error.
    if (null == fSendDeploys)
        {allowSend = "Has no allow send deployments.";
        }
    else
        {allowSend = "Allow send deployments: "+fSendDeploys.toString();
        }
    String allowRecv;
    if (null == fRecvDeploys)
        {allowRecv = "Has no allow receive deployments.";
        }
    else
        {allowRecv = "Allow receive deployments: "+fRecvDeploys.toString();
        }

    return(TRoleDB501.indent+roleCommonDataStr()+"\n"+TRoleDB501.indent+allowSend);
    } // End roleDataStr().

/**
 Return string representation of object data fields.
 @return Space seperated representation of object data fields.
*/
public String toString()
    {
    String allowRecv;
    if (null == fRecvDeploys)
        {allowRecv = "No allow recv deployments.";
        }
    else
        {allowRecv = "--- Allow receive deployments: "+fRecvDeploys.toString();
        }
    // roleDataStr lists only the send tree. The receive tree is appended here on its own line.
    return(roleDataStr()+"\n"+TRoleDB501.indent+allowRecv);

    } // End of toString().

  } // End of class.
