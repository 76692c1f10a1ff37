/*
 * Stores and reads archival policies for branches in two tables: one row per policy in
 * IWOD_AR_POLICIES and one row per selected edition in IWOD_AR_POLICY_ED_LIST. savePolicy turns
 * the held TArchivalPolicy's archive and delete rules into string columns through static
 * name-to-code maps. It then updates the branch's active row or inserts a new one, and rewrites
 * the edition list. The load methods run a query and pass the first matching row (every row in
 * loadAllPolicies) to getPolicy, which rebuilds a policy on top of the branch default and reads
 * selected editions over the same open connection. fUUID is the shared key: saveEditions,
 * deleteAllEditions, loadEditions and updateScheduleJob all need it set first by a save or a load.
 * Each public operation opens its own connection from TArDBConnectionManager, closes it in a
 * finally block and passes SQL errors to handleSQLException.
 */
package com.melvaza.deploy.archive;

import com.melvaza.deploy.util.TUuid;
import com.melvaza.report100.TConnectionNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TArDBPolicy extends TArDBBase
{
	/**
	 * Set to true only at the end of getPolicy; setPolicy sets it back to false.
	 */
	private boolean fFromDB = false;
	/**
	 * Key of the policy row; assigned by savePolicy, getPolicy, setUUID and the copy constructor.
	 */
	private TUuid fUUID = null;
	private TArchivalPolicy fPolicy = null;
	/**
	 * Written to the IS_ACTIVE column as "Yes" or "No".
	 */
	private boolean fIsActive = true;

	// policies sql queries and statements
	private static final String kInsertPolicy = "insert into IWOD_AR_POLICIES " +
		"(ARP_UUID, BR_OBJID, OWNER,IS_ACTIVE, LOCALE,AR_EDS_TYPE, AR_IF_OLDER_TYPE, AR_IF_OLDER_LEN, AR_OLDEST_EDS_NUM, " +
		"DEL_EDS_TYPE, DEL_IF_OLDER_TYPE, DEL_IF_OLDER_LEN, RET_RECENT_EDS_NUM, START_TIME, FREQUENCY) " +
		"values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
	
	/**
	 * The 13 SET columns come first and the key pair last, so savePolicy binds ARP_UUID and
	 * BR_OBJID after FREQUENCY when it updates; the insert binds them first.
	 */
	private static final String kUpdatePolicy = "update IWOD_AR_POLICIES set " +
		"OWNER = ?, IS_ACTIVE = ?, LOCALE = ?, AR_EDS_TYPE = ?, AR_IF_OLDER_TYPE = ?, AR_IF_OLDER_LEN = ?, " +
		"AR_OLDEST_EDS_NUM = ?, DEL_EDS_TYPE = ?, DEL_IF_OLDER_TYPE = ?, DEL_IF_OLDER_LEN = ?, " +
		"RET_RECENT_EDS_NUM = ?, START_TIME = ?, FREQUENCY = ? where ARP_UUID = ? and BR_OBJID = ? ";

	/**
	 * This class always binds IS_ACTIVE to "Yes" here, so only the branch's active row can be
	 * found.
	 */
	private static final String kQueryPolicyExistForBranch = "select ARP_UUID from IWOD_AR_POLICIES where BR_OBJID = ? and IS_ACTIVE = ?";
	private static final String kQueryPolicyForBranch = "select * from IWOD_AR_POLICIES where BR_OBJID = ? and IS_ACTIVE = ?";
	private static final String kQueryPolicyByUUID = "select * from IWOD_AR_POLICIES where ARP_UUID = ?";
	private static final String kQueryPolicyBySchedJobID = "select * from IWOD_AR_POLICIES where SCHED_JOB_ID = ?";
	private static final String kQueryPoliciesForAllBranches = "select * from IWOD_AR_POLICIES where IS_ACTIVE = ?";

	private static final String kQueryEditionsForBranch = "select * from IWOD_AR_POLICY_ED_LIST where ARP_UUID = ? and ACTION = ?";
	private static final String kDeleteEditionsForBranch = "delete from IWOD_AR_POLICY_ED_LIST where ARP_UUID = ?";
	private static final String kInsertEditionsForBranch = "insert into IWOD_AR_POLICY_ED_LIST (ARP_UUID, ED_OBJID, ACTION) values ( ?, ?, ?)";
	/**
	 * The edition rows are deleted before the policy rows they belong to.
	 */
	private static final String kDeleteAllPolicies = "delete from IWOD_AR_POLICY_ED_LIST; delete from IWOD_AR_POLICIES; ";

	/**
	 * updateScheduleJob binds the job ID first and the policy UUID second.
	 */
	public static final String kUpdateScheduleJob = "update IWOD_AR_POLICIES set SCHED_JOB_ID = ? where ARP_UUID = ?";

	// policy manager types table: database type names to rule type codes
	private static Map fDBArType2ArpArType = new HashMap();
	private static Map fDBDelType2ArpDelType;
	private static Map fDBOlderThanType2ArpOlderThanType;
	private static Map fDBRecurrType2ArpRecurrType;

	static
	{
		fDBArType2ArpArType.put("ArchiveNon", new Integer(0));
		fDBArType2ArpArType.put("ArchiveAll", new Integer(1));
		fDBArType2ArpArType.put("ArchiveIfOlder", new Integer(2));
		fDBArType2ArpArType.put("ArchiveOldest", new Integer(3));
		fDBArType2ArpArType.put("ArchiveSelected", new Integer(4));

		fDBDelType2ArpDelType = new HashMap();
		fDBDelType2ArpDelType.put("DeleteNone", new Integer(0));
		fDBDelType2ArpDelType.put("DeleteIfArchiveSuccess", new Integer(1));
		fDBDelType2ArpDelType.put("DeleteIfOlderThan", new Integer(2));
		fDBDelType2ArpDelType.put("RetainMostRecent", new Integer(3));
		fDBDelType2ArpDelType.put("DeleteSelected", new Integer(4));

		fDBOlderThanType2ArpOlderThanType = new HashMap();
		// Unit codes run downward as units grow: Days 4, Weeks 3, Months 2, Years 1.
		fDBOlderThanType2ArpOlderThanType.put("Days", new Integer(4));
		fDBOlderThanType2ArpOlderThanType.put("Weeks", new Integer(3));
		fDBOlderThanType2ArpOlderThanType.put("Months", new Integer(2));
		fDBOlderThanType2ArpOlderThanType.put("Years", new Integer(1));
	}

	/**
	 * Empty, inactive holder, used by loadAllPolicies before getPolicy fills it from a row.
	 */
	public TArDBPolicy()
	{
		setUUID(null);
		setPolicy(null);
		setIsActive(false);
		setFromDB(false);
	}

	/**
	 * setPolicy stores a clone, so later changes to the caller's policy object do not reach this
	 * holder.
	 */
	public TArDBPolicy(TArchivalPolicy policy, boolean isActive)
	{
		setUUID(null);
		setPolicy(policy);
		setIsActive(isActive);
		setFromDB(false);
	}

	/**
	 * fromDB is copied last because setPolicy, called just before, resets it to false.
	 */
	public TArDBPolicy(TArDBPolicy from)
	{
		setUUID(from.getUUID());
		setPolicy(from.getPolicy());
		setIsActive(from.getIsActive());
		setFromDB(from.getFromDB());
	}

	/**
	 * The key must be one of the map's names, because the looked-up Integer is unboxed without a
	 * check.
	 */
	private static int findTypeFromString(Map map, String key)
	{
		Integer val = (Integer)map.get(key);
		return val.intValue();
	}

	/**
	 * Reverse lookup that scans every entry and returns the first name whose code matches; codes
	 * are distinct within each map, so for example code 3 in the delete map gives only
	 * "RetainMostRecent". A code with no entry gives "Unknown Type".
	 */
	private static String findTypeString(Map map, int intVal)
	{
		Set keys = map.keySet();
		Iterator keyIter = keys.iterator();
		while (keyIter.hasNext())
		{
			Object key = keyIter.next();
			Integer value = (Integer)map.get(key);
			if (value.intValue() == intVal)
			{
				return new String((String)key);
			}
		}

		return "Unknown Type";
	}

	public TArchivalPolicy getArchivalPolicy()
	{
		return fPolicy;
	}

	/**
	 * Removes every edition row for fUUID, both Archive and Delete actions.
	 */
	private void deleteAllEditions(Connection conn) throws TConnectionNotFoundException, SQLException
	{
		PreparedStatement stmt = conn.prepareStatement(kDeleteEditionsForBranch);

		try
		{
			int index = 1;
			stmt.setString(index++, fUUID.toString());
			stmt.executeUpdate();
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Rewrites the edition list: old rows are deleted first, then one row is inserted per edition.
	 * The UUID is bound once at parameter 1 because a PreparedStatement keeps that value across
	 * executions, and only parameters 2 and 3 change per row. For example, two archive editions
	 * and one delete edition give three rows. With both lists null the list is only cleared.
	 */
	private void saveEditions(Connection conn, List arEditions, List delEditions) throws TConnectionNotFoundException, SQLException
	{
		deleteAllEditions(conn);
		PreparedStatement stmt = conn.prepareStatement(kInsertEditionsForBranch);

		try
		{
			int index = 1;
			stmt.setString(index++, fUUID.toString());
			if (arEditions != null)
			{
				for (int i = 0; i < arEditions.size(); i++)
				{
					stmt.setString(2, arEditions.get(i).toString());
					stmt.setString(3, "Archive");
					stmt.executeUpdate();
				}
			}

			if (delEditions != null)
			{
				for (int i = 0; i < delEditions.size(); i++)
				{
					stmt.setString(2, delEditions.get(i).toString());
					stmt.setString(3, "Delete");
					stmt.executeUpdate();
				}
			}
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * Returns the ED_OBJID values stored for fUUID under the given action, "Archive" or "Delete".
	 */
	private Vector loadEditions(Connection conn, String action) throws TConnectionNotFoundException, SQLException
	{
		Vector editions = null;
		PreparedStatement stmt = conn.prepareStatement(kQueryEditionsForBranch);

		try
		{
			int index = 1;
			stmt.setString(index++, getUUID().toString());
			stmt.setString(index++, action);
			ResultSet rs = stmt.executeQuery();
			editions = new Vector();

			while (rs.next())
			{
				editions.add(rs.getString("ED_OBJID"));
			}
		}
		finally
		{
			stmt.close();
		}

		// No matching rows gives null, not an empty Vector, and that null is passed on to the rule
		// constructors in getPolicy.
		if (editions != null && editions.size() == 0)
		{
			editions = null;
		}

		return editions;
	}

	/**
	 * Starts from the branch's default policy, so any field not read from the row keeps its
	 * default value.
	 */
	private void initDefaultPolicy(String brObjID) throws TArPolicyParamException
	{
		setFromDB(false);
		setIsActive(true);
		fPolicy = TArchivalPolicy.getDefaultPolicy(brObjID);
	}

	/**
	 * Only the exact string "Yes" counts as active; null or any other value is inactive.
	 */
	private static boolean get_IS_ACTIVE(String active) { return "Yes".equals(active) ? true : false; }
	private static String get_IS_ACTIVE(boolean isActive) { return isActive ? "Yes" : "No"; }
	private String get_IS_ACTIVE() { return get_IS_ACTIVE(fIsActive); }

	/**
	 * Replacing the policy means the holder no longer matches a stored row, so fromDB is cleared.
	 */
	void setPolicy(TArchivalPolicy policy) {
		if (policy == null) fPolicy = null;
		else fPolicy = (TArchivalPolicy)policy.clone();
		setFromDB(false);
	}
	void setIsActive(boolean isActive) { fIsActive = isActive; }
	void setFromDB(boolean fromDB) { fFromDB = fromDB; }
	/**
	 * Keeps a new TUuid rebuilt from the string form instead of the caller's instance.
	 */
	void setUUID(TUuid uuid)
	{
		if (uuid == null) fUUID = null;
		else fUUID = new TUuid(uuid.toString());
	}

	boolean getFromDB() { return fFromDB; }
	TUuid getUUID() { return fUUID; }
	TArchivalPolicy getPolicy() { return fPolicy; }
	boolean getIsActive() { return fIsActive; }

	/**
	 * Writes the held policy to the database. The rules are turned into column values, then the
	 * row is updated or inserted, then the edition list is rewritten, and the work is committed
	 * when auto-commit is off.
	 */
	public void savePolicy() throws TConnectionNotFoundException, TArPolicyParamException, TArDBException
	{
		final int opNone = 0;

		String BR_OBJID = fPolicy.getBranch();
		String OWNER = fPolicy.getUserName();
		// A missing or empty owner is stored as "Administrator".
		if (OWNER == null || OWNER.length() == 0) OWNER = "Administrator";
		String LOCALE = fPolicy.getLocale();

		TArchiveEditionsRule arEdsRule = fPolicy.getArchiveEditionsRule();
		// A missing rule is stored with op type 0.
		int arEdsType = (arEdsRule != null) ? arEdsRule.getOpType() : opNone;
		// a policy archiving selected editions is never stored as the active one
		if (arEdsType == 4)
		{
			setIsActive(false);
		}

		String AR_EDS_TYPE = findTypeString(fDBArType2ArpArType, arEdsType);
		String IS_ACTIVE = get_IS_ACTIVE();

		String AR_IF_OLDER_TYPE = null;
		String AR_IF_OLDER_LEN = null;
		String AR_OLDEST_EDS_NUM = null;
		List arEditions = null;

		// Each archive type fills at most one group of detail columns; the others stay null and
		// are bound as such.
		if (arEdsRule != null)
		{
			switch(arEdsType)
			{
				case 1:
				case 0:
					break;

				case 2:
					// For example, a rule of 6 months stores AR_IF_OLDER_TYPE "Months" and
					// AR_IF_OLDER_LEN "6".
					AR_IF_OLDER_TYPE = findTypeString(fDBOlderThanType2ArpOlderThanType, arEdsRule.getOpIfOlderThanType());
					AR_IF_OLDER_LEN = Integer.toString(arEdsRule.getOpIfOlderThanLen());
					break;

				case 3:
					AR_OLDEST_EDS_NUM = Integer.toString(arEdsRule.getOpNumEds());
					break;

				case 4:
					// The selected editions go to the edition table through saveEditions, not to a
					// policy column.
					arEditions = arEdsRule.getOpSelectedEds();
					break;
			}
		}


		TDeleteEditionsRule delEdsRule = fPolicy.getDeleteEditionsRule();
		// The delete rule is flattened the same way as the archive rule, using the delete-type
		// map.
		int delEdsType = (delEdsRule != null) ? delEdsRule.getOpType() : opNone;

		String DEL_EDS_TYPE = findTypeString(fDBDelType2ArpDelType, delEdsType);

		String DEL_IF_OLDER_TYPE = null;
		String DEL_IF_OLDER_LEN = null;
		String RET_RECENT_EDS_NUM = null;
		List delEditions = null;

		if (delEdsRule != null)
		{
			switch(delEdsType)
			{
				case 0:
				case 1:
					break;

				case 2:
					DEL_IF_OLDER_TYPE = findTypeString(fDBOlderThanType2ArpOlderThanType, delEdsRule.getOpIfOlderThanType());
					DEL_IF_OLDER_LEN = Integer.toString(delEdsRule.getOpIfOlderThanLen());
					break;

				case 3:
					RET_RECENT_EDS_NUM = Integer.toString(delEdsRule.getOpNumEds());
					break;

				case 4:
					delEditions = delEdsRule.getOpSelectedEds();
					break;
			}
		}

		Date START_TIME = fPolicy.getStartTime();

		String FREQUENCY = fPolicy.getFrequencyStr();
		String schedJobID = null;

		// if branch policy exists, replace it.
		// otherwise insert the new one

		boolean bInsertNew = true;
		// Assumes a new row with a new key, unless an active row for the branch is found below; an
		// inactive save always inserts a new row.
		fUUID = new TUuid();

		Connection con = TArDBConnectionManager.getConnection();

		try
		{
			// Only an active policy replaces an existing row; a type-4 archive policy was forced
			// inactive above, so it is always inserted fresh.
			if (fIsActive) 
			{
				PreparedStatement stmt = con.prepareStatement(kQueryPolicyExistForBranch);

				try
				{
					int index = 1;
					stmt.setString(index++, BR_OBJID);
					stmt.setString(index++, get_IS_ACTIVE(true));
					ResultSet rs = stmt.executeQuery();

					// If several active rows exist for the branch, the first one returned is
					// reused.
					if (rs.next())
					{
						fUUID = new TUuid(rs.getString("ARP_UUID"));
						bInsertNew = false;
					}
				}
				finally
				{
					stmt.close();
				}
			}

			String ARP_UUID = fUUID.toString();

			PreparedStatement stmt;

			if (bInsertNew)
			{
				stmt = con.prepareStatement(kInsertPolicy);
			}
			else
			{
				stmt = con.prepareStatement(kUpdatePolicy);
			}

			try
			{
				int index = 1;

				// Both statements take 15 parameters through one counter: the insert has the key
				// pair at positions 1 and 2, the update has it at positions 14 and 15.
				if (bInsertNew)
				{
					stmt.setString(index++, ARP_UUID);
					stmt.setString(index++, BR_OBJID);
				}

				stmt.setString(index++, OWNER);
				stmt.setString(index++, IS_ACTIVE);
				// The base-class helpers are used for values that the switches above may leave
				// null.
				setString(stmt, index++, LOCALE);
				stmt.setString(index++, AR_EDS_TYPE);
				setString(stmt, index++, AR_IF_OLDER_TYPE);
				setString(stmt, index++, AR_IF_OLDER_LEN);
				setString(stmt, index++, AR_OLDEST_EDS_NUM);
				stmt.setString(index++, DEL_EDS_TYPE);
				setString(stmt, index++, DEL_IF_OLDER_TYPE);
				setString(stmt, index++, DEL_IF_OLDER_LEN);
				setString(stmt, index++, RET_RECENT_EDS_NUM);

				setTimestamp(stmt, index++, START_TIME);

				setString(stmt, index++, FREQUENCY);

				if (!bInsertNew)
				{
					stmt.setString(index++, ARP_UUID);
					stmt.setString(index++, BR_OBJID);
				}

				stmt.executeUpdate();
			}
			finally
			{
				stmt.close();
			}

			// Runs after the row write so the edition rows use the final fUUID, whether it is new
			// or reused.
			saveEditions(con, arEditions, delEditions);
			// With auto-commit off, the row write and the edition rewrite become visible together.
			if(!con.getAutoCommit())
				con.commit();
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		finally
		{
			try
			{
				con.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}
	}

	/**
	 * Fills this holder from the current row. initDefaultPolicy runs first and sets active to
	 * true, so IS_ACTIVE is read after it. fUUID must be set before the switches, because
	 * loadEditions reads it.
	 */
	private void getPolicy(Connection conn, ResultSet rs) throws SQLException, TConnectionNotFoundException, TArPolicyParamException
	{
		String brObjID = rs.getString("BR_OBJID");
		initDefaultPolicy(brObjID);
		fUUID = new TUuid(rs.getString("ARP_UUID"));
		fIsActive = get_IS_ACTIVE(rs.getString("IS_ACTIVE"));

		String userName = rs.getString("OWNER");
		fPolicy.setUserName(userName);
		String locale = rs.getString("LOCALE");
		fPolicy.setLocale(locale);

		// Detail columns are stored as strings and parsed back, e.g. AR_IF_OLDER_TYPE "Weeks" and
		// AR_IF_OLDER_LEN "3" give a rule built with (3, 3).
		int arEdsType = findTypeFromString(fDBArType2ArpArType, rs.getString("AR_EDS_TYPE"));
		TArchiveEditionsRule arEdsRule = null;

		switch (arEdsType)
		{
			case 0:
				arEdsRule = new TArchiveEditionsRule(false);
				break;

			case 1:
				arEdsRule = new TArchiveEditionsRule(true);
				break;

			case 2:
				int arIfOlderType = findTypeFromString(fDBOlderThanType2ArpOlderThanType, rs.getString("AR_IF_OLDER_TYPE"));
				int arIfOlderLen = Integer.parseInt(rs.getString("AR_IF_OLDER_LEN"));
				arEdsRule = new TArchiveEditionsRule(arIfOlderType, arIfOlderLen);
				break;

			case 3:
				int numEds = Integer.parseInt(rs.getString("AR_OLDEST_EDS_NUM"));
				arEdsRule = new TArchiveEditionsRule(numEds);
				break;

			case 4:
				// The list is null when the policy has no Archive edition rows.
				Vector editions = loadEditions(conn, "Archive");
				arEdsRule = new TArchiveEditionsRule(editions);
				break;
		}

		fPolicy.setArchiveEditionsRule(arEdsRule);

		int delEdsType = findTypeFromString(fDBDelType2ArpDelType, rs.getString("DEL_EDS_TYPE"));

		TDeleteEditionsRule delEdsRule = null;

		switch (delEdsType)
		{
			case 0:
				delEdsRule = new TDeleteEditionsRule(false);
				break;

			case 1:
				delEdsRule = new TDeleteEditionsRule(true);
				break;

			case 2:
				int delIfOlderType = findTypeFromString(fDBOlderThanType2ArpOlderThanType, rs.getString("DEL_IF_OLDER_TYPE"));
				int delIfOlderLen = Integer.parseInt(rs.getString("DEL_IF_OLDER_LEN"));
				delEdsRule = new TDeleteEditionsRule(delIfOlderType, delIfOlderLen);
				break;

			case 3:
				int numEds = Integer.parseInt(rs.getString("RET_RECENT_EDS_NUM"));
				delEdsRule = new TDeleteEditionsRule(numEds);
				break;

			case 4:
				Vector editions = loadEditions(conn, "Delete");
				delEdsRule = new TDeleteEditionsRule(editions);
				break;
		}

		fPolicy.setDeleteEditionsRule(delEdsRule);

		Date startTime = null;
		// A null START_TIME column gives a null start date.
		Timestamp timeStamp = rs.getTimestamp("START_TIME");
		if (timeStamp != null)  startTime = new Date(timeStamp.getTime());
		String frequency = rs.getString("FREQUENCY");
		fPolicy.setSchedule(startTime, frequency);

		String schedJobID = rs.getString("SCHED_JOB_ID");
		fPolicy.setScheduleJobID(schedJobID);

		fFromDB = true;
	}

	/**
	 * If no row matches, whatever policy this object already holds is returned, which is null for
	 * a new holder. An IllegalArgumentException is rethrown as TConnectionNotFoundException; this
	 * includes Integer.parseInt's NumberFormatException, which extends it.
	 */
	public TArchivalPolicy loadPolicyByUUID(String policyUUID) throws TConnectionNotFoundException, TArPolicyParamException, TArDBException
	{
		Connection conn = TArDBConnectionManager.getConnection();

		try
		{
			PreparedStatement stmt = conn.prepareStatement(kQueryPolicyByUUID);

			try
			{
				int index = 1;
				stmt.setString(index++, policyUUID);
				ResultSet rs = stmt.executeQuery();

				if (rs.next())
				{
					getPolicy(conn, rs);
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		catch (IllegalArgumentException ie) 
		{
                        TArchiveManager.logln("Illegal UUID returned:"+ie.getLocalizedMessage());
			throw new TConnectionNotFoundException(ie.getLocalizedMessage());
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}

		return getArchivalPolicy();
	}

	/**
	 * Same flow as loadPolicyByUUID, keyed on the SCHED_JOB_ID column.
	 */
	public TArchivalPolicy loadPolicyBySchedJobID(String schedJobID) throws TConnectionNotFoundException, TArPolicyParamException, TArDBException
	{
		Connection conn = TArDBConnectionManager.getConnection();

		try
		{
			PreparedStatement stmt = conn.prepareStatement(kQueryPolicyBySchedJobID);

			try
			{
				int index = 1;
				stmt.setString(index++, schedJobID);
				ResultSet rs = stmt.executeQuery();

				if (rs.next())
				{
					getPolicy(conn, rs);
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		catch (IllegalArgumentException ie) 
		{
                        TArchiveManager.logln("Illegal schedular Job ID returned:"+ie.getLocalizedMessage());
			throw new TConnectionNotFoundException(ie.getLocalizedMessage());
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}

		return getArchivalPolicy();
	}

	/**
	 * With bUseDefaultIfNotExist the default policy is set up first, so it is returned when the
	 * branch has no active row. Without it, a missing row gives null.
	 */
	public TArchivalPolicy loadPolicy(String brObjID, boolean bUseDefaultIfNotExist) throws TConnectionNotFoundException, TArPolicyParamException, TArDBException
	{
		if (bUseDefaultIfNotExist)
		{
			initDefaultPolicy(brObjID);
		}

		boolean bExistInDB = false;

		Connection conn = TArDBConnectionManager.getConnection();

		try
		{
			PreparedStatement stmt = conn.prepareStatement(kQueryPolicyForBranch);

			try
			{
				int index = 1;
				stmt.setString(index++, brObjID);
				stmt.setString(index++, get_IS_ACTIVE(true));
				ResultSet rs = stmt.executeQuery();

				if (rs.next())
				{
					getPolicy(conn, rs);
					bExistInDB = true;
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		catch (IllegalArgumentException ie) 
		{
                        TArchiveManager.logln("Illegal UUID returned:"+ie.getLocalizedMessage());
			throw new TConnectionNotFoundException(ie.getLocalizedMessage());
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}

		if (!bUseDefaultIfNotExist && !bExistInDB) return null;
		return getArchivalPolicy();
	}

	/**
	 * Builds a separate holder for each row, so no holder state is shared between the returned
	 * policies; returns an empty Vector when no row matches.
	 */
	public static Vector loadAllPolicies(boolean active) throws TConnectionNotFoundException, TArPolicyParamException, TArDBException
	{
		Connection conn = TArDBConnectionManager.getConnection();
		Vector policies  = null;

		try
		{
			PreparedStatement stmt = conn.prepareStatement(kQueryPoliciesForAllBranches);

			try
			{
				int index = 1;
				stmt.setString(index++, get_IS_ACTIVE(active));
				ResultSet rs = stmt.executeQuery();
				policies = new Vector();

				while (rs.next())
				{
					TArDBPolicy dbPolicy = new TArDBPolicy();
					dbPolicy.getPolicy(conn, rs);
					policies.add(dbPolicy.getArchivalPolicy());
				}
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		catch (IllegalArgumentException ie) 
		{
                        TArchiveManager.logln("Illegal UUID returned:"+ie.getLocalizedMessage());
			throw new TConnectionNotFoundException(ie.getLocalizedMessage());
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}

		return policies;
	}

	/**
	 * Empties both policy tables in one statement execution over its own connection.
	 */
	public static void deleteAllPolicies() throws TConnectionNotFoundException, TArDBException
	{
		Connection con = TArDBConnectionManager.getConnection();

		try
		{
			Statement stmt = con.createStatement();

			try
			{
				stmt.executeUpdate(kDeleteAllPolicies);
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		finally
		{
			try
			{
				con.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}
	}

	/**
	 * Needs fUUID set by an earlier savePolicy or load; it binds the job ID to that row only.
	 */
	public void updateScheduleJob(String scheduleJobID) throws TConnectionNotFoundException, TArDBException
	{
		Connection conn = TArDBConnectionManager.getConnection();

		try
		{
			PreparedStatement stmt = conn.prepareStatement(kUpdateScheduleJob);

			try
			{
				int index = 1;
				stmt.setString(index++, scheduleJobID);
				stmt.setString(index++, fUUID.toString());
				stmt.executeUpdate();
			}
			finally
			{
				stmt.close();
			}
		}
		catch (SQLException sqle)
		{
			handleSQLException(sqle);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (SQLException sqle)
			{
				handleSQLException(sqle);
			}
		}
	}
}
