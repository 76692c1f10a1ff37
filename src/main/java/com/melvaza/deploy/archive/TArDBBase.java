/*
 * Shared JDBC helpers for the archive database code. Two parameter binders turn a Java null into
 * an SQL NULL of the matching type. One routine logs a failed query's details and rethrows the
 * failure as the archive's own checked exception.
 */
package com.melvaza.deploy.archive;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class TArDBBase {
	public static final String kActionArchive	= "Archive";
	public static final String kActionDelete	= "Delete";
	public static final String YES = "YES";
	public static final String NO = "NO";

    static void setString(final PreparedStatement stmt, final int index,
            final String value) throws SQLException {
        if (value != null) {
            stmt.setString(index, value);
		} else {
            stmt.setNull(index, java.sql.Types.VARCHAR);
		}
	}

    /**
     * The java.util.Date is converted through its epoch milliseconds, so it binds as a plain
     * Timestamp of the same instant.
     */
    static void setTimestamp(final PreparedStatement stmt, final int index,
            final java.util.Date time) throws SQLException {
        if (time != null) {
            stmt.setTimestamp(index, new Timestamp(time.getTime()));
		} else {
            stmt.setNull(index, java.sql.Types.TIMESTAMP);
		}
	}

    /**
     * Always throws. After the message, SQL state and vendor code are logged, callers get a
     * TArDBException tagged kADE_SQL. The SQLException itself is not attached as its cause.
     */
    public static void handleSQLException(final SQLException sqle) throws TArDBException {
        TArchiveManager.logln("Failed to execute query:");
        TArchiveManager.logln(sqle.getLocalizedMessage());
        TArchiveManager.logln("SQL State: " + sqle.getSQLState());
        TArchiveManager.logln("errCode: " + sqle.getErrorCode());
		throw new TArDBException(sqle.getLocalizedMessage(),
				TArDBException.kADE_SQL);
	}

}
