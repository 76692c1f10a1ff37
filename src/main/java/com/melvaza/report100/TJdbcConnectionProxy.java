/*
 * Wraps a JDBC Connection that is opened lazily from a TDatabase entry (driver class, connection
 * string and name/value properties) and reopened whenever it is found missing or closed.
 * getConnection takes a shared lock and then a per-proxy lock, makes sure a live connection
 * exists, and returns the proxy itself with both locks held, or null with both released. Each
 * successful getConnection must be paired with close(), which releases the locks but leaves the
 * real connection open; closeConnection also closes the real connection. The Connection methods
 * forward to the wrapped connection, except the JDBC 3.0 ones, which always throw SQLException.
 */
package com.melvaza.report100;

import EDU.oswego.cs.dl.util.concurrent.ReentrantLock;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;
import com.melvaza.report100.config.TDatabase;
import com.melvaza.report100.config.TProperty;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Class that manages a JDBC connection, providing
 * transparent reconnection facilities. This class implements the
 * {@link java.sql.Connection java.sql.Connection} interface.
 * <p>
 * <code>TJdbcConnectionProxy</code> reestablishes the connection
 * when a connection is requested after it has been closed.
 *
 * @see java.sql.Connection
 *
 * 
 */
class TJdbcConnectionProxy implements Connection
{
    /**
     * Constructs a proxy to a JDBC connection. This method merely sets an
     * internal connection specification--the connection is not actually
     * established. A connection will be created for the proxy the first time
     * one of the <code>TJdbcConnectionProxy</code> methods is invoked that
     * requires a connection.
     *
     * @param database the connect specifications of the database to connect
     * to which this <code>TJdbcConnectionProxy</code> may be
     * used to retrieve a connection
     * @param commonLock the JDBC manager's reader/writer lock
     */
    TJdbcConnectionProxy(TDatabase database, Sync commonLock)
    {
        // Lock passed in by the owner and shared with it; the log messages here call it the
        // manager read lock.
        fCommonLock = commonLock;
        // Per-proxy lock, so only one thread at a time uses this proxy between getConnection and
        // close. Being reentrant, each acquire by the same thread needs its own release.
        fLock = new ReentrantLock();
        fDatabase = database;
        // No connection exists until checkConnection first runs.
        fConnection = null;
    }

    /**
     * Get the database configuration from which this proxy was created
     */
    TDatabase getDatabase()
    {
        return fDatabase;
    }

    /**
     * Get the underlying connection to use for database operations.
     *
     * @return the underlying connection or <code>null</code> if a
     * connection could not be established.
     */
    Connection getConnection()
    {
        // Thread.interrupted records and clears the interrupt flag so the acquire calls below do
        // not fail at once; the flag is restored after the locks are held.
        boolean wasInterrupted = Thread.interrupted();
        // Retries until the shared lock is held, noting any interrupt instead of giving up.
        while (true) {
            try {
                fCommonLock.acquire();
                LOGGER.debug(">> Acquired manager read lock"
                             + " (TJdbcConnectionProxy).");
                break;
            } catch (InterruptedException exc) {
                wasInterrupted = true;
            }
        }
        // The per-proxy lock is always taken after the shared lock here, and both release paths
        // free them in reverse order.
        while (true) {
            try {
                fLock.acquire();
                break;
            } catch (InterruptedException exc) {
                wasInterrupted = true;
            }
        }
        // Runs with both locks held, so only one thread can open or replace this proxy's
        // connection.
        boolean goodConnection = checkConnection();
        if (wasInterrupted) Thread.currentThread().interrupt();
        if (goodConnection) {
            // Both locks stay held; the caller must call close() when done.
            return this;
        } else {
            // Releases in reverse order of acquisition, so a null result leaves no lock held.
            fLock.release();
            fCommonLock.release();
            LOGGER.debug(">> Released manager read lock"
                         + " (TJdbcConnectionProxy).");
            return null;
        }
    }

    /**
     * Closes the underlying connection and releases the locks.
     *
     * @exception SQLException if the connection could not be closed.
     */
    void closeConnection()
        throws SQLException
    {
        // getConnection already released the locks if it failed
        if (getConnection() == null) {
            // getConnection returned null, so the locks are already released and no usable
            // connection exists. If the connection had been closed, getConnection reopens it
            // first, so this path can open a connection only to close it.
            return;
        }
        try {
            if (fConnection != null) {
                fConnection.close();
            }
        } finally {
            // In finally so the locks are released even when closing the real connection throws.
            close();
        }
    }

    /**
     * Returns true when an open connection already exists or a new one was made; returns false
     * when the driver class is missing or the connect or isClosed check throws SQLException.
     */
    private boolean checkConnection()
    {
        try {
            if (fConnection == null || fConnection.isClosed()) {
                // create database connection
                //
                fConnection = null;
                LOGGER.debug(new StringBuffer()
                             .append("Connecting to database '")
                             .append(fDatabase.getName()).append("'.")
                             .toString());
                // Loading the driver class by name lets a driver that registers itself with
                // DriverManager on class load be found by the getConnection call below.
                Class.forName(fDatabase.getClassName());
                Properties props = new Properties();
                // Copies each TProperty into the connection Properties; if a name repeats, the
                // later value replaces the earlier one.
                Iterator it = fDatabase.getProperties().iterator();
                while (it.hasNext()) {
                    TProperty prop = (TProperty)it.next();
                    props.put(prop.getName(), prop.getValue());
                }
                fConnection = DriverManager.getConnection(
                        fDatabase.getConnectionString(), props);
            }
            return true;
        } catch (ClassNotFoundException exc) {
            // fConnection was set to null above, so the next getConnection tries again.
            LOGGER.error(
                new StringBuffer()
                .append("Could not find JDBC driver '")
                .append(fDatabase.getClassName())
                .append("' for database ")
                .append(fDatabase).append(".").toString());
            LOGGER.debug("Reason: ", exc);
            return false;
        } catch (SQLException exc) {
            // The SQLException may come from isClosed on an old connection as well as from
            // connecting; dropping the reference makes the next call reconnect.
            fConnection = null;

            LOGGER.error(
                new StringBuffer()
                .append("Error connecting to database ")
                .append(fDatabase).append(".").toString());
            LOGGER.info(
                new StringBuffer()
                .append("Reason: ").append(exc.getLocalizedMessage())
                .toString());
            LOGGER.info(
                new StringBuffer()
                .append("SQLState: ").append(exc.getSQLState())
                .toString());
            LOGGER.info(
                new StringBuffer()
                .append("Error code: ").append(exc.getErrorCode())
                .toString());
            LOGGER.debug("SQLException: ", exc);
        }
        // Reached only from the SQLException branch.
        return false;
    }

    // From java.sql.Connection:

    /**
     * Closes the proxy connection (but <b>not</b> the underlying connection).
     *
     * @exception SQLException never
     */
    public void close()
        throws SQLException
    {
        // Undoes the two acquires of a successful getConnection; the real connection stays open
        // for the next caller.
        fLock.release();
        fCommonLock.release();
        LOGGER.debug(">> Released manager read lock (TJdbcConnectionProxy).");
    }

    /**
     * The forwarding methods from here on use fConnection directly, so they are valid only between
     * a successful getConnection and close; before the first connect, or after a failed one,
     * fConnection is null.
     */
    public void clearWarnings()
        throws SQLException
    {
        fConnection.clearWarnings();
    }

    public void commit()
        throws SQLException
    {
        fConnection.commit();
    }

    public Statement createStatement()
        throws SQLException
    {
        return fConnection.createStatement();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return fConnection.createStatement(resultSetType, resultSetConcurrency);
    }

    public boolean getAutoCommit()
        throws SQLException
    {
        return fConnection.getAutoCommit();
    }

    public String getCatalog()
        throws SQLException
    {
        return fConnection.getCatalog();
    }

    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        return fConnection.getMetaData();
    }

    public int getTransactionIsolation()
        throws SQLException
    {
        return fConnection.getTransactionIsolation();
    }

    public Map getTypeMap()
        throws SQLException
    {
        return fConnection.getTypeMap();
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        return fConnection.getWarnings();
    }

    public boolean isClosed()
        throws SQLException
    {
        // Reports the state of the real connection, not of the proxy, so it remains false after
        // close() on the proxy.
        return fConnection.isClosed();
    }

    public boolean isReadOnly()
        throws SQLException
    {
        return fConnection.isReadOnly();
    }

    public String nativeSQL(String sql)
        throws SQLException
    {
        return fConnection.nativeSQL(sql);
    }

    public CallableStatement prepareCall(String sql)
        throws SQLException
    {
        return fConnection.prepareCall(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency)
        throws SQLException
    {
        return fConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql)
        throws SQLException
    {
        return fConnection.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency)
        throws SQLException
    {
        return fConnection.prepareStatement(sql, resultSetType,
                                            resultSetConcurrency);
    }

    public void rollback()
        throws SQLException
    {
        fConnection.rollback();
    }

    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        fConnection.setAutoCommit(autoCommit);
    }

    public void setCatalog(String catalog)
        throws SQLException
    {
        fConnection.setCatalog(catalog);
    }

    public void setReadOnly(boolean readOnly)
        throws SQLException
    {
        fConnection.setReadOnly(readOnly);
    }

    public void setTransactionIsolation(int level)
        throws SQLException
    {
        fConnection.setTransactionIsolation(level);
    }


    public void setTypeMap(Map map)
        throws SQLException
    {
        fConnection.setTypeMap(map);
    }


    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public void setHoldability(int holdability)
        throws SQLException
    {
        // Every JDBC 3.0 method in this class throws this same SQLException instead of forwarding.
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always.
     */
    public int getHoldability()
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always.
     */
    public Savepoint setSavepoint()
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always.
     */
    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always.
     */
    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always.
     */
    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }

    /**
     * Unsupported JDBC 3.0 method.
     *
     * @exception SQLException always
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames)
        throws SQLException
    {
        throw new SQLException("JDBC 3.0 methods are not supported.");
    }


    // JDBC 4 methods, delegated to the underlying connection:

    public boolean isValid(int timeout) throws SQLException
        { return fConnection.isValid(timeout); }

    /**
     * The JDBC 4 methods forward without touching the locks; the locks are only taken in
     * getConnection and released in close or getConnection's failure path.
     */
    public void abort(java.util.concurrent.Executor executor) throws SQLException
        { fConnection.abort(executor); }

    public java.sql.Clob createClob() throws SQLException
        { return fConnection.createClob(); }

    public java.sql.Blob createBlob() throws SQLException
        { return fConnection.createBlob(); }

    public java.sql.NClob createNClob() throws SQLException
        { return fConnection.createNClob(); }

    public java.sql.SQLXML createSQLXML() throws SQLException
        { return fConnection.createSQLXML(); }

    public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException
        { fConnection.setClientInfo(properties); }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException
        { fConnection.setClientInfo(name, value); }

    public Properties getClientInfo() throws SQLException
        { return fConnection.getClientInfo(); }

    public String getClientInfo(String name) throws SQLException
        { return fConnection.getClientInfo(name); }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException
        { return fConnection.createArrayOf(typeName, elements); }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException
        { return fConnection.createStruct(typeName, attributes); }

    public void setSchema(String schema) throws SQLException
        { fConnection.setSchema(schema); }

    public String getSchema() throws SQLException
        { return fConnection.getSchema(); }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException
        { fConnection.setNetworkTimeout(executor, milliseconds); }

    public int getNetworkTimeout() throws SQLException
        { return fConnection.getNetworkTimeout(); }

    /**
     * Returns whatever the real connection yields, not this proxy, so calls made on the result do
     * not pass through the proxy or its locks.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException
        { return fConnection.unwrap(iface); }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
        { return fConnection.isWrapperFor(iface); }


    // Private data:

    private Sync fCommonLock;
    /**
     * Held together with fCommonLock from a successful getConnection until close.
     */
    private Sync fLock;
    private TDatabase fDatabase;
    /**
     * Null until the first successful connect and reset to null after a failed connect attempt.
     */
    private Connection fConnection;
    /**
     * One logger for the whole class, named after the package rather than the class.
     */
    private static final Logger LOGGER =
        LoggerFactory.getLogger("com.melvaza.report100");
}
