package com.melvaza.deploy.archive;

import com.melvaza.deploy.util.TUuid;
import com.melvaza.report100.TConnectionNotFoundException;
import com.melvaza.sj100.sciface.edition;
import com.melvaza.sj100.sciface.objid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The method does table 'INSERT/UPDATE/DELETE operation' related to an archival process and ISDB interaction.
 * 
 */
public class TArDBRun extends TArDBBase {
    private TUuid fUUID = null;

    private TArchivalRun fRun = null;

    public static final String DEVICE_TYPE_FS = "FS";

    public static final String DEVICE_TYPE_WORM = "WORM";

    public static final String STATUS_WAITING = "WAITING";

    public static final String STATUS_IN_PROGRESS = "IN-PROGRESS";

    public static final String STATUS_COMPLETED = "COMPLETED";

    public static final String STATUS_FAILED = "FAILED";

    private static final String kInsertRun = 
            "insert into IWOD_ARCHIVAL_RUNS (ARR_UUID, ARP_UUID, BR_OBJID,"
                    + "START_TIME, COMP_TIME, STATUS, STATUS_DETAIL ) values ( ?, ?, ?, ?, ?, ?, ? )";

    private static final String kInsertRunEditions = 
            "insert into IWOD_ARCHIVAL_RUN_EDITIONS (ARR_UUID, ED_OBJID, ED_NAME, "
                    + "ACTION,DEVICE_TYPE,STATUS,FIRST_SUCC_RUN ) values ( ?, ?, ?, ?, ?, ?, ? )";

    /**
     * The literals 'Archive', 'COMPLETED' and 'YES' here and in the queries below must stay equal
     * to the ACTION written by saveEditions, to STATUS_COMPLETED and to the flag value passed to
     * UpdateRunEdition. Otherwise these lookups silently match nothing.
     */
    private static final String kIsFirstSuccRunExist = 
            "select ED_OBJID from IWOD_ARCHIVAL_RUN_EDITIONS "
                    + "where ED_OBJID = ? and ACTION = 'Archive' and DEVICE_TYPE = ? and STATUS = 'COMPLETED' "
                    + "and FIRST_SUCC_RUN = 'YES'";

    private static final String kUpdateRunEditions = 
            "update IWOD_ARCHIVAL_RUN_EDITIONS set STATUS = ?, FIRST_SUCC_RUN = ?, "
                    + "COMP_TIME = ? where ARR_UUID = ? and ED_NAME = ? and ACTION = ? and DEVICE_TYPE = ?";

    private static final String kUpdateRun = "update IWOD_ARCHIVAL_RUNS set STATUS = ?, "
            + "STATUS_DETAIL = ?, COMP_TIME = ? where ARR_UUID = ? ";

    private static final String kUpdateRunWorkflow = "update IWOD_ARCHIVAL_RUNS set WF_OBJID = ?, "
            + "STATUS = ?, STATUS_DETAIL = ?, COMP_TIME = ? where ARR_UUID = ? ";

    /**
     * The edition rows are deleted before the run rows, so no edition row is left pointing at a
     * run that is gone. Both statements are sent in one string through a single executeUpdate
     * call.
     */
    private static final String kDeleteAllRuns = 
            "delete from  IWOD_ARCHIVAL_RUN_EDITIONS; delete from  IWOD_ARCHIVAL_RUNS; ";

    private static final String kQueryArchivedEditions = "select DISTINCT ED_OBJID from "
            + "IWOD_ARCHIVAL_RUN_EDITIONS where ACTION = 'Archive' and DEVICE_TYPE = ? "
            + "and STATUS = 'COMPLETED' and FIRST_SUCC_RUN = 'YES' and ARR_UUID in "
            + "(select ARR_UUID from IWOD_ARCHIVAL_RUNS where BR_OBJID = ?)";

    private static final String kQueryArchivedEditionNames = "select DISTINCT ED_NAME from "
            + "IWOD_ARCHIVAL_RUN_EDITIONS where ACTION = 'Archive' and DEVICE_TYPE = ? "
            + "and STATUS = 'COMPLETED' and FIRST_SUCC_RUN = 'YES' and ARR_UUID in "
            + "(select ARR_UUID from IWOD_ARCHIVAL_RUNS where BR_OBJID = ?)";

    /**
     * This matches only the literal 'WAITING', so it must stay equal to STATUS_WAITING. Rows moved
     * to IN-PROGRESS or any other status are not returned.
     */
    private static final String kQueryEditionsInProgress = "select DISTINCT ED_OBJID from "
            + "IWOD_ARCHIVAL_RUN_EDITIONS where STATUS = 'WAITING' and DEVICE_TYPE = ? and ARR_UUID in "
            + "(select ARR_UUID from IWOD_ARCHIVAL_RUNS where BR_OBJID = ? )";

    private static final String kDeleteEditionsForRun = 
            "delete from  IWOD_ARCHIVAL_RUN_EDITIONS where ARR_UUID = ?; ";

    private static final String kResetRunEditions = 
            "update IWOD_ARCHIVAL_RUN_EDITIONS set FIRST_SUCC_RUN = 'NO' "
                    + "where ED_OBJID = ? and DEVICE_TYPE = ? and FIRST_SUCC_RUN = 'YES'";

    private static final String kResetAllRunEditions = 
            "update IWOD_ARCHIVAL_RUN_EDITIONS set FIRST_SUCC_RUN = 'NO' "
                    + "where DEVICE_TYPE = ? and FIRST_SUCC_RUN = 'YES'";

    /**
     * This is a private constructor
     */
    private TArDBRun() {
    }

    /**
     * This is used to insert a record for the object in ISDB for the respective run.
     * 
     * @param run
     *            :An object for the presence of a particular archival run.
     * @return The unique identifier of the saved run.
     */
    public static String save(TArchivalRun run) throws TConnectionNotFoundException, TArPolicyParamException,
            TArDBException {
        // A new id is made on every call, so saving the same run twice records two separate runs.
        String ARR_UUID = new TUuid().toString();
        String ARP_UUID = run.getPolicy().getUUID().toString();
        String BR_OBJID = run.getPolicy().getPolicy().getBranch();
        Date START_TIME = new Date();
        Date COMP_TIME = null;
        String STATUS = TArDBRun.STATUS_WAITING;
        String STATUS_DETAIL = null;
        // A run with no actual work is stored as already COMPLETED, with COMP_TIME equal to
        // START_TIME. Its editions are still saved below.
        if (run.containsActualWork() == false) {
            COMP_TIME = START_TIME;
            STATUS = TArDBRun.STATUS_COMPLETED;
            STATUS_DETAIL = new String("No work needs to be done.");
        }
        Connection con = TArDBConnectionManager.getConnection();
        try {
            PreparedStatement stmt = con.prepareStatement(kInsertRun);
            try {
                int index = 1;
                stmt.setString(index++, ARR_UUID);
                stmt.setString(index++, ARP_UUID);
                stmt.setString(index++, BR_OBJID);
                setTimestamp(stmt, index++, START_TIME);
                setTimestamp(stmt, index++, COMP_TIME);
                stmt.setString(index++, STATUS);
                setString(stmt, index++, STATUS_DETAIL);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            // The edition rows use the same connection as the run row. When auto-commit is off,
            // the single commit below writes both together.
            TArDBRun.saveEditions(con, run, ARR_UUID);
            /*
             * Commit if the connection is not in auto-commit mode.
             */
            if (con.getAutoCommit() == false) {
                con.commit();
            }
        } catch (SQLException sqle) {
            // If handleSQLException returns without throwing, the generated id is still returned
            // even though the rows may not have been written.
            handleSQLException(sqle);
        } finally {
            /*
             * Release the connection even when error occurred.
             */
            try {
                con.close();
            } catch (SQLException sqle) {
                handleSQLException(sqle);
            }
        }
        return ARR_UUID;
    }

    /**
     * This is used to save the editions related to the individual run.
     * 
     * @param con
     *            :An object for the database from the parameters.
     * @param run
     *            :An object to the archival run.
     * @param ARR_UUID
     *            :A string for the unique identifier to the archival run.
     */
    private static void saveEditions(Connection con, TArchivalRun run, String ARR_UUID)
            throws TConnectionNotFoundException, SQLException {
        // Archive editions are inserted before delete editions. Both lists use the same branch to
        // build their edition ids.
        String ACTION = "Archive";
        TObjectInfo branch = run.getBranch();
        TArDBRun.saveEditions(con, branch, run.getArEditions(), ARR_UUID, ACTION);
        ACTION = "Delete";
        TArDBRun.saveEditions(con, branch, run.getDelEditions(), ARR_UUID, ACTION);
    }

    /**
     * This is used to insert the records in ISDB for a particular archival editions.
     * 
     * @param con
     *            :An object for the database from the parameters.
     * @param branch
     *            :An object for the branch id from which the run takes place.
     * @param editions
     *            :List of the editions that are related to the Archival Run.
     * @param ARR_UUID
     *            :A string for the unique identifier to the archival run.
     * @param ACTION
     *            :A string representation of the action (archive or delete) that needs to be performed.
     */
    private static void saveEditions(Connection con, TObjectInfo branch, List editions, String ARR_UUID, String ACTION)
            throws TConnectionNotFoundException, SQLException {
        // A null or empty list inserts nothing and is not treated as an error.
        if (editions == null || editions.size() == 0) {
            return;
        }
        String ED_NAME;
        String STATUS = TArDBRun.STATUS_WAITING;
        Iterator it = editions.iterator();
        while (it.hasNext()) {
            ED_NAME = null;
            objid ed = (objid) it.next();
            // The edition id is qualified with the branch's server and archive ids before it
            // becomes the stored ED_OBJID.
            TObjectInfo edObj = new TObjectInfo(branch.getServerId(), branch.getArchiveId(), ed);
            String ED_OBJID = edObj.getDBObjectName();
            /*
             * Editions whose name cannot be read are skipped.
             */
            try {
                edition edition = TRepository.getEdition(edObj);
                ED_NAME = edition.name;
            } catch (TPoolException e) {
                continue;
            } catch (TSException e) {
                continue;
            }
            // An edition with a null name is skipped too, so it gets no row in this run.
            if (ED_NAME == null) {
                continue;
            }
            PreparedStatement stmt = con.prepareStatement(kInsertRunEditions);
            try {
                int index = 1;
                stmt.setString(index++, ARR_UUID);
                stmt.setString(index++, ED_OBJID);
                stmt.setString(index++, ED_NAME);
                stmt.setString(index++, ACTION);
                // Every row starts as FS, WAITING and FIRST_SUCC_RUN 'NO'. UpdateRunEdition later
                // sets the final status, the flag and COMP_TIME, which this insert leaves unset.
                stmt.setString(index++, TArDBRun.DEVICE_TYPE_FS);
                stmt.setString(index++, STATUS);
                stmt.setString(index++, "NO");
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        }
    }

    /**
     * The method deletes all the editions for the given archive run.
     * 
     * @param runUUID
     *            :A string for the unique identifier to the archival run.
     */
    private static void deleteEditionsForRun(String runUUID) throws TConnectionNotFoundException,
            TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        try {
            PreparedStatement stmt = con.prepareStatement(kDeleteEditionsForRun);
            try {
                int index = 1;
                TArDBBase.setString(stmt, index++, runUUID);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
    }

    /**
     * This is used to take out the list of the editions whose status are not yet completed
     * 
     * @param branchObj
     *            :An object for the branch id from which the run takes place.
     * @return List of the editions that are in progress state.
     */
    public static List getEditionsInProgress(TObjectInfo branchObj) throws TConnectionNotFoundException,
            TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        String BR_OBJID = branchObj.getDBObjectName();
        List editions = new Vector();
        try {
            // DISTINCT collapses an edition queued by several runs of the branch into one entry.
            PreparedStatement stmt = con.prepareStatement(kQueryEditionsInProgress);
            try {
                int index = 1;
                // Parameters follow the placeholder order of the query: device type first, then
                // branch.
                stmt.setString(index++, TArDBRun.DEVICE_TYPE_FS);
                stmt.setString(index++, BR_OBJID);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String dbEdID = rs.getString("ED_OBJID");
                    // The stored ED_OBJID is turned back into an object id, reversing the
                    // getDBObjectName used when the row was saved.
                    TObjectInfo edObj = TObjectInfo.fromDBObjectName(dbEdID);
                    editions.add(edObj.getObjectId());
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
        // If handleSQLException returns, the entries read before the error are returned as a
        // partial list. With no matching rows the list is empty.
        return editions;
    }

    /**
     * This retrieves a list of editions archived for the branch.
     * 
     * @param branchObj
     *            :An object for the branch id from which the run takes place.
     * @return List of the archived editions.
     */
    public static List getArchivedEditions(TObjectInfo branchObj) throws TConnectionNotFoundException,
            TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        String BR_OBJID = branchObj.getDBObjectName();
        List arEditions = new Vector();
        try {
            // Only the first successful archive of each edition counts. After resetRunEdition
            // clears the flag, the edition drops out of this list until UpdateRunEdition sets
            // FIRST_SUCC_RUN to 'YES' again.
            PreparedStatement stmt = con.prepareStatement(kQueryArchivedEditions);
            try {
                int index = 1;
                stmt.setString(index++, TArDBRun.DEVICE_TYPE_FS);
                stmt.setString(index++, BR_OBJID);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String dbEdID = rs.getString("ED_OBJID");
                    TObjectInfo edObj = TObjectInfo.fromDBObjectName(dbEdID);
                    arEditions.add(edObj.getObjectId());
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
        return arEditions;
    }

    /**
     * This retrieves a list of the names of editions archived for the branch.
     * 
     * @param branchObj
     *            :An object for the branch id from which the run takes place.
     * @return List of the archived edition names.
     */
    public static List getArchivedEditionNames(TObjectInfo branchObj) throws TConnectionNotFoundException,
            TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        String BR_OBJID = branchObj.getDBObjectName();
        List arEditions = new Vector();
        try {
            // DISTINCT works on the name, so two editions of the branch with the same name give
            // one entry.
            PreparedStatement stmt = con.prepareStatement(kQueryArchivedEditionNames);
            try {
                int index = 1;
                stmt.setString(index++, TArDBRun.DEVICE_TYPE_FS);
                stmt.setString(index++, BR_OBJID);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String dbEdName = rs.getString("ED_NAME");
                    arEditions.add(dbEdName);
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
        return arEditions;
    }

    /**
     * This is used to update the status detail to the archival table associated with workflow status.
     * 
     * @param wfJobID
     *            :This is used to provide the workflow JobID.
     */
    public static void updateRunWorkflow(String runUUID, String wfJobID) throws TConnectionNotFoundException,
            TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        String status = TArDBRun.STATUS_IN_PROGRESS;
        String statusDetail = null;
        Date completeTime = null;
        // A null id and an empty id are handled the same way.
        if (wfJobID == null || wfJobID.length() == 0) {
            status = TArDBRun.STATUS_FAILED;
            statusDetail = new String("Failed to instantiate archival workflow.");
            completeTime = Calendar.getInstance().getTime();
            // A missing workflow id marks the run FAILED and removes its edition rows first. That
            // delete uses its own connection, opened while this one is already held, so it is not
            // part of the status update below and stays done even if that update fails.
            deleteEditionsForRun(runUUID);
        }
        try {
            PreparedStatement stmt = con.prepareStatement(kUpdateRunWorkflow);
            try {
                int index = 1;
                // WF_OBJID is written with wfJobID even when it is null or empty. Only the status,
                // the detail and the completion time depend on it.
                TArDBBase.setString(stmt, index++, wfJobID);
                TArDBBase.setString(stmt, index++, status);
                TArDBBase.setString(stmt, index++, statusDetail);
                TArDBBase.setTimestamp(stmt, index++, completeTime);
                TArDBBase.setString(stmt, index++, runUUID);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
    }

    /**
     * This is used to update the status detail to the archival table associated with that entry.
     * 
     */
    public static void UpdateRun(String runUUID, String status, String statusDetail)
            throws TConnectionNotFoundException, TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        try {
            PreparedStatement stmt = con.prepareStatement(kUpdateRun);
            try {
                int index = 1;
                TArDBBase.setString(stmt, index++, status);
                TArDBBase.setString(stmt, index++, statusDetail);
                // COMP_TIME is set to the current time on every call, whatever the status, so an
                // update to IN-PROGRESS also stamps a completion time.
                TArDBBase.setTimestamp(stmt, index++, Calendar.getInstance().getTime());
                TArDBBase.setString(stmt, index++, runUUID);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
    }

    /**
     * This is used to check whether a first successful run exists.
     * 
     * @param editionObj
     *            :The edition object.
     * @return The boolean value, if the first successful run exists or not.
     */
    public static boolean isFirstSuccRunExist(TObjectInfo editionObj) throws TConnectionNotFoundException,
            TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        String ed_object_id = editionObj.getDBObjectName();
        try {
            // Any completed first-success FS archive row for this edition counts, whichever run or
            // branch recorded it.
            PreparedStatement stmt = con.prepareStatement(kIsFirstSuccRunExist);
            try {
                int index = 1;
                TArDBBase.setString(stmt, index++, ed_object_id);
                TArDBBase.setString(stmt, index++, TArDBRun.DEVICE_TYPE_FS);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    // Returning from inside the try still runs both finally blocks, so the
                    // statement and the connection are closed.
                    return true;
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
        return false;
    }

    /**
     * This is used to update the status of the run edition with the given status information.
     * 
     */
    public static void UpdateRunEdition(String runUUID, String edName, String action, String status,
            String first_succ_run) throws TConnectionNotFoundException, TArPolicyParamException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        try {
            // The row is found by edition name within the run, action and FS device, not by
            // ED_OBJID. If nothing matches, zero rows change and no error is raised.
            PreparedStatement stmt = con.prepareStatement(kUpdateRunEditions);
            try {
                int index = 1;
                TArDBBase.setString(stmt, index++, status);
                TArDBBase.setString(stmt, index++, first_succ_run);
                TArDBBase.setTimestamp(stmt, index++, Calendar.getInstance().getTime());
                TArDBBase.setString(stmt, index++, runUUID);
                TArDBBase.setString(stmt, index++, edName);
                TArDBBase.setString(stmt, index++, action);
                TArDBBase.setString(stmt, index++, TArDBRun.DEVICE_TYPE_FS);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
    }

    /**
     * This is used to delete all the runs and their run editions.
     */
    public static void deleteAllRuns() throws TConnectionNotFoundException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        try {
            Statement stmt = con.createStatement();
            try {
                stmt.executeUpdate(kDeleteAllRuns);
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
    }

    /**
     * Reset the archive info to the edition.
     * 
     */
    public static void resetRunEdition(TObjectInfo editionObj) throws TConnectionNotFoundException, TArDBException {
        Connection con = TArDBConnectionManager.getConnection();
        try {
            PreparedStatement stmt = null;
            // A null edition clears the first-success flag on every FS edition instead of on one.
            if (editionObj != null)
                stmt = con.prepareStatement(kResetRunEditions);
            else
                stmt = con.prepareStatement(kResetAllRunEditions);
            try {
                int index = 1;
                if (editionObj != null) {
                    String ed_object_id = editionObj.getDBObjectName();
                    TArDBBase.setString(stmt, index++, ed_object_id);
                }
                // The device type is the only parameter when editionObj is null and the second one
                // otherwise; index tracks which.
                TArDBBase.setString(stmt, index++, TArDBRun.DEVICE_TYPE_FS);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        } catch (SQLException sqle) {
            TArDBPolicy.handleSQLException(sqle);
        } finally {
            try {
                con.close();
            } catch (SQLException sqle) {
                TArDBPolicy.handleSQLException(sqle);
            }
        }
    }

    /**
     * Reset the archive info on the editions.
     * 
     */
    public static void resetRunEdition(TObjectInfo branch, List editions) throws TConnectionNotFoundException,
            TArDBException {
        // A null or empty list resets nothing.
        if (editions == null || editions.size() == 0)
            return;
        Iterator it = editions.iterator();
        List res = new Vector(editions.size());
        while (it.hasNext()) {
            objid ed = (objid) it.next();
            TObjectInfo edObj = new TObjectInfo(branch.getServerId(), branch.getArchiveId(), ed);
            // Each edition is reset on its own connection. Resets done before a failure stay in
            // place.
            TArDBRun.resetRunEdition(edObj);
        }
    }

    public String toString() {
        String str = new String();
        // Always returns an empty string, whatever the fields hold.
        return str;
    }
}
