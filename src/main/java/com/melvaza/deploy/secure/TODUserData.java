package com.melvaza.deploy.secure;

import com.melvaza.deploy.util.TLogUtil;

import java.io.Serializable;
import java.util.TreeSet;
import java.util.Vector;

/********************************************************************************
 * a user entry contains the user's allow-deployment data
 * 
 */
public class TODUserData extends TRoleData implements Serializable {

    static final long serialVersionUID = -7480023222221926905L;

    /**
     * TreeSets keep deployments sorted and free of duplicates. Their elements must be mutually
     * comparable, otherwise building or searching them throws ClassCastException.
     */
    private TreeSet fSendDeploys;
    private TreeSet fRecvDeploys;

    private boolean fValid; // a read-in user file entry is invalid, if any of
    // its od-specific data has a corrupted data
    // structure.

    // deploy tree name
    public static String SEND = "send";
    public static String RECV = "receive";

    // user action to deployment
    public static String ADD = "add";
    public static String REMOVE = "remove";
    public static String SET = "set";

    /*****************************************************************************
     * TODUserData constructor; fSendDeploys and fRecvDeploys are empty when the
     * passed deployment vectors are null.
     */
    public TODUserData(String create_by_username, Vector sendDeploys, Vector recvDeploys) {
        super(create_by_username);
        initDeployTree(SEND, sendDeploys);
        // Each initDeployTree call resets fValid, so the send result is saved first. Without this,
        // a good receive tree would hide a failed send tree.
        boolean sendValid = fValid;
        initDeployTree(RECV, recvDeploys);
        fValid = sendValid && fValid;
    }

    /**
     * Returns a copy, so callers cannot change this entry's set. After a failed send load the set
     * is null, so only call this on a valid entry.
     */
    public TreeSet cloneSendDeploys() {
        return new TreeSet(fSendDeploys);
    }

    public TreeSet cloneRecvDeploys() {
        return new TreeSet(fRecvDeploys);
    }

    /**
     * This private method populates a specified od-user-entry's deployment data
     * with the passed the data.
     *  
     */
    private void initDeployTree(String deployTree, Vector deploys) {
        // Starts false, so any path that does not set it reports failure.
        fValid = false;

        /* populate a user entry's data */
        if (deployTree.equals(SEND)) {
            if (deploys == null) {
                fSendDeploys = new TreeSet();
                fValid = true;
            } else {
                try {
                    fSendDeploys = new TreeSet(deploys);
                    fValid = true;
                } catch (ClassCastException CCE) {
                    TDeploySvrSecure.log(new StringBuffer(
                            "**ERROR: ClassCastException. Failed in populating od-user entry's send deployment data.\n")
                            .append(TLogUtil.stackTrace(CCE)).toString());
                    fValid = false;
                }
            }
        } else {
            if (deployTree.equals(RECV)) {
                if (deploys == null) {
                    fRecvDeploys = new TreeSet();
                    fValid = true;
                } else {
                    try {
                        fRecvDeploys = new TreeSet(deploys);
                        fValid = true;
                    } catch (ClassCastException CCE) {
                        TDeploySvrSecure
                                .log(new StringBuffer()
                                        .append(
                                                "**ERROR: ClassCastException. Failed in populating od-user entry's receive deployment data.\n")
                                        .append(TLogUtil.stackTrace(CCE)).toString());
                        fValid = false;
                    }
                }
            } else {
                // A name other than send or receive changes no set and still counts as valid.
                fValid = true;
            }
        }
    }

    /**
     * Validate this od-user entry
     * 
     * @return boolean, true if this user entry is valid, otherwise return flase
     */
    public boolean isValid() {
        return (fValid);
    }

    /**
     * Returns true only when the entry is valid, the tree is send or receive (case ignored), and
     * the deploy is in that set. deployTree must be non-null.
     */
    public boolean checkForDeploy(String deploy, String deployTree) {
        TreeSet deploySet;
        boolean result;

        // a missing or empty deployment is never in a deploy tree
        if (deploy == null || deploy == "")
            return false;

        if (!fValid) {
            return false;
        }

        // make sure the passed in deploy tree is valid
        deploySet = getDeployTree(deployTree);
        if (deploySet == null) {
            return false;
        }

        // contains throws ClassCastException when the deploy cannot be compared with the stored
        // elements; that case counts as not present.
        try {
            // deployment is in the Tree set?
            if (deploySet.contains(deploy)) {
                result = true;
            } else {
                result = false;
            }
        } catch (ClassCastException CCE) {
            TDeploySvrSecure.log(new StringBuffer(
                    "**ERROR: ClassCastException. Failed in checking deployment for a user.\n").append(
                    TLogUtil.stackTrace(CCE)).toString());
            result = false;
        }
        return result;
    }

    /**
     * Returns true when the tree ends up in the requested state. Adding a present deploy or
     * removing an absent one both return true without a change. action and deployTree must be
     * non-null.
     */
    public boolean updDeploy(String action, String deploy, String deployTree) {
        boolean result;
        TreeSet deploySet;

        // action argument is valid?
        if (action.equalsIgnoreCase(ADD)) {
            action = ADD;
        } else if (action.equalsIgnoreCase(REMOVE)) {
            action = REMOVE;
        } else {
            return (false);
        }

        // the deploy tree is valid?
        if (!fValid) {
            return (false);
        }

        // make sure the passed in deploy tree is valid
        deploySet = getDeployTree(deployTree);
        if (deploySet == null) {
            return false;
        }

        // everything's looking good for updating the deployment for the user
        // entry...
        try {
            // A null deploy counts as absent. For ADD it then reaches TreeSet.add, which throws
            // NullPointerException under natural ordering, so deploy must be non-null.
            if (checkForDeploy(deploy, deployTree)) {
                // adding an already present deployment succeeds without change
                if (action.equalsIgnoreCase(ADD))
                    result = true;
                else {
                    // now try to remove the deployment
                    // if successful, then its ok to exit with a true value.
                    result = true;
                    if (deploySet.remove(deploy)) {
                        TDeploySvrSecure.log(new StringBuffer("Removed deployment ").append(deploy).toString());
                    } else {
                        result = false;
                        TDeploySvrSecure
                                .log(new StringBuffer("**ERROR: Role database error. Failed to remove deployment ")
                                        .append(deploy).toString());
                    }
                }
            } else {
                if (action.equalsIgnoreCase(ADD)) {
                    // now need to try to add the deployment
                    if (deploySet.add(deploy)) {
                        result = true;
                        TDeploySvrSecure.log(new StringBuffer("Added deployment ").append(deploy).toString());
                    } else {
                        result = false;
                        TDeploySvrSecure.log(new StringBuffer(
                                "**ERROR: Role database error. Failed to add deployment ").append(deploy).toString());
                    }
                } else
                    result = true;
            }
        } catch (ClassCastException CCE) {
            TDeploySvrSecure.log(new StringBuffer("**ERROR: ClassCastException. Failed in updating deployment ").append(
                    deploy).append("\n").append(TLogUtil.stackTrace(CCE)).toString());
            result = false;
        }

        return (result);
    }

    /**
     * This method adds or removes a collection deployments (Vector) to or from
     * the the od-user-entry's deployment database.
     *  
     */
    public Vector updDeploys(Vector deploys, String action, String deployTree) {
        Vector vecClone;
        TreeSet deploySet;

        /* if input list empty, there is nothing to do, just return */
        if ((deploys == null) || (deploys.isEmpty())) {
            // Null or empty input gives a fresh empty vector, the same result as full success.
            return new Vector(0);
        }

        /* an action other than add or remove fails for every deployment */
        if (action.equalsIgnoreCase(ADD)) {
            action = ADD;
        } else if (action.equalsIgnoreCase(REMOVE)) {
            action = REMOVE;
        } else {
            // The whole input is returned, marking every deployment as failed.
            Vector outV = (Vector) deploys.clone();
            return (outV);
        }

        /* Set-up for adding deployments or removes dployments */
        vecClone = null;
        if ((!(action.equalsIgnoreCase(ADD) || action.equalsIgnoreCase(REMOVE)))) {
            /* an invalid user action for this deployment */
            vecClone = (Vector) deploys.clone();
            return (vecClone);
        } else if (!fValid) {
            /* the deploy tree is valid? */
            vecClone = (Vector) deploys.clone();
            return (vecClone);
        } else {
            /* make sure the passed deploy tree is valid */
            deploySet = getDeployTree(deployTree);
            if (deploySet == null) {
                vecClone = (Vector) deploys.clone();
                return (vecClone);
            }

            /* clone the deployment-Vector for adding/removing them */
            vecClone = (Vector) deploys.clone();
        }

        /* everything's looking good for updating the deployment for the user entry... */
        /* Make the remove/add action to each deployment in the input vector */
        Vector outVector = new Vector();
        // Each element is handled on its own, and one failure does not stop the rest. A duplicate
        // in the input finds the first copy's result already applied and is not reported.
        for (int i = 0; i < vecClone.size(); i++) {
            String aDeploy = (String) vecClone.get(i);
            try {
                /*
                 * the deploy already exists in the deploy tree; only a remove action
                 * changes it (a deployment only belongs to a deployment tree once)
                 */
                if (checkForDeploy(aDeploy, deployTree)) {
                    if (!action.equalsIgnoreCase(ADD)) {
                        if (deploySet.remove(aDeploy)) {
                            TDeploySvrSecure.log(new StringBuffer("Removed deployment ").append(aDeploy).toString());
                        } else {
                            /* couldn't remove deployment from the database */
                            outVector.add(aDeploy);
                            TDeploySvrSecure
                                    .log(new StringBuffer(
                                            "**ERROR: Role database error. Failed to remove deployment ").append(
                                            aDeploy).toString());
                        }
                    }
                } else {
                    /* the added deployment doesn't exist in the od-user entry's deployment tree,
                     now try to add the deployment to the deploy-tree */
                    if (action.equalsIgnoreCase(ADD)) {
                        if (deploySet.add(aDeploy)) {
                            TDeploySvrSecure.log(new StringBuffer("Added deployment ").append(aDeploy).toString());
                        } else {
                            outVector.add(aDeploy);
                            TDeploySvrSecure.log(new StringBuffer(
                                    "**ERROR: Role database error. Failed to add deployment ").append(aDeploy)
                                    .toString());
                        }
                    }
                }
            } catch (ClassCastException CCE) {
                /* couldnt read-in a deployment from od-user-entry's data */
                TDeploySvrSecure.log(new StringBuffer("**ERROR: ClassCastException. Failed in updating deployment ")
                        .append(aDeploy).append("\n").append(TLogUtil.stackTrace(CCE)).toString());
                // An element that cannot be compared with the set is reported as failed.
                outVector.add(aDeploy);
            }
        }

        /* return a Vector of any deployments that couldn't be added or removed */
        return (outVector);
    }

    /**
     * This method returns a Vector with the deployments of the specified
     * od-user-entry's deployment tree.
     *  
     */
    public Vector getAllowDeploys(String deployTree) {
        Vector deploys = null;
        TreeSet deploySet;

        // the deployment set is only returned if this entry is valid
        if (!fValid) {
            return (new Vector(0));
        }

        // make sure the passed in deploy tree is valid
        deploySet = getDeployTree(deployTree);
        if (deploySet == null) {
            return (new Vector(0));
        }

        // returns a non-null vector with any available deploy trees
        if (deploySet.isEmpty()) {
            deploys = new Vector(0);
        } else {
            deploys = new Vector(deploySet);
        }
        return (deploys);
    }

    /******************************************************************************
     * This private method returns the specified od-user-entry's deployment's TreeSet.
     */
    private TreeSet getDeployTree(String deployTree) {
        TreeSet deploySet;

        if (deployTree.equalsIgnoreCase(SEND)) {
            deploySet = fSendDeploys;
        } else if (deployTree.equalsIgnoreCase(RECV)) {
            deploySet = fRecvDeploys;
        } else {
            deploySet = null;
        }
        return deploySet;
    }

    /**
     * Covers only the send tree; toString appends the receive tree. A null set prints as having no
     * deployments instead of failing.
     */
    public String roleDataStr() {
        String allowSendDeployStr, allowRecvDeployStr;

        if (fSendDeploys == null) {
            allowSendDeployStr = ("Has no allow send deployments.");
        } else {
            allowSendDeployStr = "Allow send deployments: " + fSendDeploys.toString();
        }

        if (fRecvDeploys == null) {
            allowRecvDeployStr = ("Has no allow receive deployments.");
        } else {
            allowRecvDeployStr = new StringBuffer("Allow receive deployments: ").append(fRecvDeploys.toString())
                    .toString();
        }

        // Builds three indented lines: validity, creation info, and the send set, e.g. "Allow send
        // deployments: [a, b]".
        return (new StringBuffer(TRoleDB.indent).append("Entry valid: ").append(new Boolean(fValid).toString())
                .append("\n").append(TRoleDB.indent).append(roleEntryCreateInfoStr()).append("\n").append(
                        TRoleDB.indent).append(allowSendDeployStr).toString());
    }

    /**
     * @return a formated string of this role entry's data
     */
    public String toString() {
        // Adds the receive set as a fourth indented line after roleDataStr's output.
        String allowRecvDeployStr;

        if (fRecvDeploys == null) {
            allowRecvDeployStr = "No allow recv deployments.";
        } else {
            allowRecvDeployStr = new StringBuffer("--- Allow receive deployments: ").append(fRecvDeploys.toString())
                    .toString();
        }

        return (new StringBuffer(roleDataStr()).append("\n").append(TRoleDB.indent).append(allowRecvDeployStr)
                .toString());
    }
}
