/*
 * Wraps a pooled PostgreSQL driver connection so that the physical connection can go back to its
 * data source between transactions and be fetched again when needed. Most forwarding methods first
 * run checkConnection, then pass the call to the physical PgConnection. checkConnection fetches a
 * fresh connection and reapplies the remembered auto-commit setting, but only while the wrapper is
 * not disabled and holds no connection. commit hands the connection back through
 * EnhanceDriver.recycle when the data source does not hold connections; close hands it back and
 * disables the wrapper. Statements are returned as FakeStatement, FakePreparedStatement or
 * FakeCallableStatement objects built around this wrapper, not around the physical connection.
 */
package com.lanvolix.uxdb.pool;

import com.lanvolix.uxdb.EnhanceDriver;
import org.postgresql.PGConnection;
import org.postgresql.PGNotification;
import org.postgresql.copy.CopyManager;
import org.postgresql.core.BaseConnection;
import org.postgresql.core.CachedQuery;
import org.postgresql.core.Encoding;
import org.postgresql.core.QueryExecutor;
import org.postgresql.core.ReplicationProtocol;
import org.postgresql.core.TransactionState;
import org.postgresql.core.TypeInfo;
import org.postgresql.core.Version;
import org.postgresql.fastpath.Fastpath;
import org.postgresql.jdbc.AutoSave;
import org.postgresql.jdbc.FieldMetadata;
import org.postgresql.jdbc.PreferQueryMode;
import org.postgresql.jdbc.TimestampUtils;
import org.postgresql.jdbc.PgConnection;
import org.postgresql.largeobject.LargeObjectManager;
import org.postgresql.replication.PGReplicationConnection;
import org.postgresql.util.LruCache;
import org.postgresql.util.PGobject;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * The wrapper is in one of three states: holding a connection, empty (after recycle, refilled by
 * checkConnection), or disabled (after close, when checkConnection does nothing).
 */
public class UxPoolConnection implements BaseConnection {
    /**
     * Starts at 1 and grows by one on each successful commit; a rollback or a failed commit leaves
     * it unchanged. After two commits it reads 3.
     */
    protected int transactionCount = 1;

    /**
     * The thread that ran the constructor; it is fixed for the life of the wrapper.
     */
    protected final Thread ownerThread;

    /**
     * Ties the wrapper to its data source. recycle replaces it with an empty holder on the same
     * data source, and getConnectionForse replaces it with the holder that came with the fresh
     * connection.
     */
    protected ShardingConnectionHolder holder;

    /**
     * Set only by close. Once true, checkConnection stops fetching and both recycle and close
     * return at once; volatile, so a write from one thread is seen by the others.
     */
    protected volatile boolean disable = false;

    /**
     * Set to true by recycle.
     */
    protected volatile boolean closed = false;

    /**
     * The physical connection now in use, or null while none is held; the forwarders read it right
     * after checkConnection.
     */
    public PgConnection conn;

    /**
     * Remembers the last auto-commit value asked for, so it survives recycling: getConnectionForse
     * applies it to each newly fetched connection, and getAutoCommit returns it while none is
     * held.
     */
    public boolean antoCommit = true;

    /**
     * Takes the holder's connection only when it is a PGConnection, cast to the driver's
     * PgConnection class; otherwise conn stays null and the first checkConnection fetches one.
     */
    public UxPoolConnection(ShardingConnectionHolder holder) {
        if (holder.getConnection() != null && holder.getConnection() instanceof PGConnection) {
            this.conn = (PgConnection) holder.getConnection();
        }
        this.holder = holder;
        this.ownerThread = Thread.currentThread();

    }

    /**
     * Hands the physical connection back to the data source and keeps only an empty holder bound
     * to the same data source. The no-connection test makes a second call return without doing
     * anything. Afterwards closed is true, but a later checkConnection can still fetch a new
     * connection, because disable is not set here.
     */
    public void recycle() throws SQLException {
        // A disabled wrapper has already handed its connection back in close.
        if (disable == true) {
            return;
        }

        if (null == conn) {
            return;
        }
        // The data source receives this wrapper before holder and conn are cleared, so at that
        // moment the wrapper still refers to the connection being returned.
        holder.getDataSource().recycle(this);
        holder = new ShardingConnectionHolder(holder.getDataSource());
        conn = null;
        closed = true;
    }

    /**
     * Guards each forwarding call: a disabled wrapper is left as it is, an empty one is refilled,
     * and one that holds a connection costs only two field tests. It does not test whether the
     * held connection is still open.
     */
    public void checkConnection() throws SQLException {
        if (disable == true) {
            return;
        }
        if (null == conn) {
            getConnectionForse();
        }
    }

    /**
     * Gets a fresh connection by asking the data source for a whole new wrapper and taking over
     * its conn and holder. It then applies antoCommit to both the physical connection and the
     * holder, so the remembered setting outlives the swap. For example, after setAutoCommit(false)
     * on an empty wrapper, the next forwarded call fetches a connection and sets it to false.
     */
    void getConnectionForse() throws SQLException {
        UxPoolConnection connection = (UxPoolConnection) holder.getDataSource().getConnectionForse();
        this.conn = connection.conn;
        this.conn.setAutoCommit(antoCommit);
        holder = connection.holder;
        holder.setUnderlyingAutoCommit(antoCommit);
    }

    @Override
    public Array createArrayOf(String typeName, Object elements) throws SQLException {
        checkConnection();
        return conn.createArrayOf(typeName, elements);
    }

    @Override
    public PGNotification[] getNotifications() throws SQLException {
        // Fetches a connection first if none is held, so the notifications come from whichever
        // connection is current at that moment.
        checkConnection();
        return conn.getNotifications();
    }

    /**
     * Returns a new empty array on each call without fetching a connection or waiting, whatever
     * timeoutMillis is.
     */
    @Override
    public PGNotification[] getNotifications(int timeoutMillis) throws SQLException {
        return new PGNotification[0];
    }

    @Override
    public CopyManager getCopyAPI() throws SQLException {
        checkConnection();
        return conn.getCopyAPI();
    }

    @Override
    public LargeObjectManager getLargeObjectAPI() throws SQLException {
        checkConnection();
        return conn.getLargeObjectAPI();
    }

    @Override
    public Fastpath getFastpathAPI() throws SQLException {
        checkConnection();
        return conn.getFastpathAPI();
    }

    @Override
    public void addDataType(String type, String className) {
        // The interface method declares no SQLException, so a failed fetch has to be caught here;
        // the call then goes to whatever conn holds.
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        conn.addDataType(type, className);
    }

    @Override
    public void addDataType(String type, Class<? extends PGobject> klass) throws SQLException {
        checkConnection();
        conn.addDataType(type, klass);
    }

    @Override
    public void setPrepareThreshold(int threshold) {
        // Here the failure is printed to standard error before the call goes on, whereas most
        // getters of this kind drop it silently.
        try {
            checkConnection();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        conn.setPrepareThreshold(threshold);
    }

    @Override
    public int getPrepareThreshold() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return conn.getPrepareThreshold();
    }

    @Override
    public void setDefaultFetchSize(int fetchSize) throws SQLException {
        checkConnection();
        conn.setDefaultFetchSize(fetchSize);
    }

    @Override
    public int getDefaultFetchSize() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getDefaultFetchSize();
    }

    @Override
    public int getBackendPID() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getBackendPID();
    }

    @Override
    public void cancelQuery() throws SQLException {
        checkConnection();
        conn.cancelQuery();
    }

    @Override
    public String escapeIdentifier(String identifier) throws SQLException {
        checkConnection();
        return conn.escapeIdentifier(identifier);
    }

    @Override
    public String escapeLiteral(String literal) throws SQLException {
        checkConnection();
        return conn.escapeLiteral(literal);
    }

    @Override
    public PreferQueryMode getPreferQueryMode() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getPreferQueryMode();
    }

    @Override
    public AutoSave getAutosave() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getAutosave();
    }

    @Override
    public void setAutosave(AutoSave autoSave) {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        conn.setAutosave(autoSave);
    }

    @Override
    public PGReplicationConnection getReplicationAPI() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getReplicationAPI();
    }

    @Override
    public Map<String, String> getParameterStatuses() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return conn.getParameterStatuses();
    }

    @Override
    public String getParameterStatus(String parameterName) {
        try {
            checkConnection();
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return conn.getParameterStatus(parameterName);
    }

    @Override
    public ResultSet execSQLQuery(String sql) throws SQLException {
        checkConnection();
        return conn.execSQLQuery(sql);
    }

    @Override
    public ResultSet execSQLQuery(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkConnection();
        return conn.execSQLQuery(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public void execSQLUpdate(String sql) throws SQLException {
        checkConnection();
        conn.execSQLUpdate(sql);
    }

    @Override
    public QueryExecutor getQueryExecutor() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getQueryExecutor();
    }

    @Override
    public ReplicationProtocol getReplicationProtocol() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getReplicationProtocol();
    }

    @Override
    public Object getObject(String type, String value, byte[] byteValue) throws SQLException {
        checkConnection();
        return conn.getObject(type, value, byteValue);
    }

    @Override
    public Encoding getEncoding() throws SQLException {
        checkConnection();
        return conn.getEncoding();
    }

    @Override
    public TypeInfo getTypeInfo() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getTypeInfo();
    }

    @Override
    public boolean haveMinimumServerVersion(int ver) {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.haveMinimumServerVersion(ver);
    }

    @Override
    public boolean haveMinimumServerVersion(Version ver) {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.haveMinimumServerVersion(ver);
    }

    @Override
    public byte[] encodeString(String text) throws SQLException {
        checkConnection();
        return conn.encodeString(text);
    }

    @Override
    public String escapeString(String text) throws SQLException {
        checkConnection();
        return conn.escapeString(text);
    }

    @Override
    public boolean getStandardConformingStrings() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getStandardConformingStrings();
    }

    @Override
    public TimestampUtils getTimestampUtils() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getTimestampUtils();
    }

    @Override
    public Logger getLogger() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getLogger();
    }

    @Override
    public boolean getStringVarcharFlag() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getStringVarcharFlag();
    }

    /**
     * After commit has handed a connection back, this fetches a new one, so it reports the state
     * of that new connection.
     */
    @Override
    public TransactionState getTransactionState() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getTransactionState();
    }

    @Override
    public boolean binaryTransferSend(int oid) {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.binaryTransferSend(oid);
    }

    @Override
    public boolean isColumnSanitiserDisabled() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.isColumnSanitiserDisabled();
    }

    @Override
    public void addTimerTask(TimerTask timerTask, long milliSeconds) {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        conn.addTimerTask(timerTask, milliSeconds);
    }

    /**
     * Unlike the other forwarders, this does not run checkConnection first, so it acts only on a
     * connection already held; with none held there is nothing to purge.
     */
    @Override
    public void purgeTimerTasks() {
        if (conn == null) {
            return;
        }
        conn.purgeTimerTasks();
    }

    @Override
    public LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.getFieldMetadataCache();
    }

    @Override
    public CachedQuery createQuery(String sql, boolean escapeProcessing, boolean isParameterized, String... columnNames) throws SQLException {
        checkConnection();
        return conn.createQuery(sql, escapeProcessing, isParameterized, columnNames);
    }

    /**
     * Has no body, so the flag is neither stored nor passed to the physical connection.
     */
    @Override
    public void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate) {
    }

    @Override
    public boolean hintReadOnly() {
        try {
            checkConnection();
        } catch (SQLException throwables) {
        }
        return conn.hintReadOnly();
    }

    /**
     * Builds the statement around this wrapper without calling checkConnection, so creating it
     * does not fetch a connection.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return new FakeStatement(this);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new FakePreparedStatement(this, sql);
    }

    /**
     * Unlike the prepareStatement overloads, the prepareCall overloads fetch a connection first if
     * none is held.
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        checkConnection();
        return new FakeCallableStatement(this, sql);

    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        checkConnection();
        return conn.nativeSQL(sql);
    }

    /**
     * Applies the value to the holder and then to the physical connection, but only when one is
     * held. The value is stored in antoCommit in every case, so the next fetch applies it.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        if (null != conn) {
            holder.setUnderlyingAutoCommit(autoCommit);
            conn.setAutoCommit(autoCommit);
        }
        antoCommit = autoCommit;
    }

    /**
     * With no connection held, this answers from antoCommit without fetching one; otherwise the
     * check changes nothing and the physical connection answers.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        if (conn == null) {
            return antoCommit;
        }
        checkConnection();
        return conn.getAutoCommit();
    }

    /**
     * After a successful commit the count goes up. If the data source does not hold connections
     * across transactions, the physical connection is then handed back, and the next call fetches
     * another one. The count is raised before that hand-back. A failed commit is logged and
     * thrown, and the connection is kept.
     */
    @Override
    public void commit() throws SQLException {
        // This runs even when nothing is held, so a commit on an empty wrapper fetches a
        // connection only to commit it.
        checkConnection();
        try {
            conn.commit();
            printCommitStatus();
            transactionCount++;
            if (!holder.getDataSource().isHold()) {
                EnhanceDriver.recycle(this);
            }
        } catch (SQLException e) {
            // Logs only the SQL state, not the message, then rethrows the original exception
            // unchanged.
            printError(e.getSQLState());
            throw e;
        }
    }

    /**
     * Prints to standard output only when the data source's info property log equals the exact
     * string true; any other value, including TRUE or a missing key, prints nothing. The thread
     * name is written directly before the WARNING text, with no separator.
     */
    private void printError(String sqlStatus) {
        Properties info = holder.getDataSource().info;
        if ("true".equals(info.getProperty("log"))) {
            StringBuilder sb = new StringBuilder();
            sb.append(Thread.currentThread().getName()).append("WARNING: Silent Catch Exception which sqlStatus=").append(sqlStatus);
            System.out.println(sb);
        }
    }

    /**
     * Uses the same log switch as printError; the success text starts on its own line after the
     * thread name.
     */
    private void printCommitStatus() {
        Properties info = holder.getDataSource().info;
        if ("true".equals(info.getProperty("log"))) {
            StringBuilder sb = new StringBuilder();
            sb.append(Thread.currentThread().getName()).append("\n==> commit res: success");
            System.out.println(sb);
        }
    }

    /**
     * Any exception, whether from fetching a connection or from the rollback itself, is caught and
     * dropped, so this method never throws despite its signature. Unlike commit, it never hands
     * the connection back.
     */
    @Override
    public void rollback() throws SQLException {
        try {
            checkConnection();
            conn.rollback();
        } catch (Exception e) {
        }
    }

    /**
     * checkConnection runs before the disable test, so closing an empty wrapper that is not yet
     * disabled first fetches a connection and then returns it through recycle. Setting disable
     * after recycle makes a second close, and every later checkConnection, do nothing.
     */
    @Override
    public void close() throws SQLException {
        checkConnection();
        if (disable == true) {
            return;
        }

        if (holder == null) {
            return;
        }
        recycle();
        disable = true;
    }

    /**
     * A wrapper with no connection held reports itself open until it is closed, since later calls
     * can still fetch one.
     */
    @Override
    public boolean isClosed() throws SQLException {
        if (conn != null) {
            checkConnection();
            return conn.isClosed();
        } else {
            return disable;
        }

    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkConnection();
        return conn.getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        checkConnection();
        conn.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        checkConnection();
        return conn.isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        checkConnection();
        conn.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        checkConnection();
        return conn.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        checkConnection();
        conn.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        checkConnection();
        return conn.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkConnection();
        return conn.getWarnings();

    }

    /**
     * With nothing held there are no warnings to clear, so this returns without fetching a
     * connection.
     */
    @Override
    public void clearWarnings() throws SQLException {
        if (conn == null) {
            return;
        }
        checkConnection();
        conn.clearWarnings();

    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new FakeStatement(this, resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException {
        // Passes null as the holdability argument.
        return new FakePreparedStatement(this, sql, resultSetType, resultSetConcurrency, null);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkConnection();
        // Passes null as the holdability argument, as the two-argument prepareStatement does.
        return new FakeCallableStatement(this, sql, resultSetType, resultSetConcurrency, null);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkConnection();
        return conn.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkConnection();
        conn.setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        checkConnection();
        conn.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        checkConnection();
        return conn.getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        checkConnection();
        return conn.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        checkConnection();
        return conn.setSavepoint(name);
    }

    /**
     * Unlike rollback(), this lets every failure propagate to the caller.
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        checkConnection();
        conn.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkConnection();
        conn.releaseSavepoint(savepoint);
    }

    /**
     * This three-argument form fetches a connection first, unlike the other createStatement
     * overloads.
     */
    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkConnection();
        return new FakeStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException {
        // Builds the statement without calling checkConnection, like the other prepareStatement
        // overloads.
        return new FakePreparedStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        checkConnection();
        return new FakeCallableStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return new FakePreparedStatement(this, sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return new FakePreparedStatement(this, sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return new FakePreparedStatement(this, sql, columnNames);
    }

    @Override
    public Clob createClob() throws SQLException {
        checkConnection();
        return conn.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        checkConnection();
        return conn.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        checkConnection();
        return conn.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        checkConnection();
        return conn.createSQLXML();
    }

    /**
     * Reports an empty wrapper as valid without fetching, because the next forwarded call can
     * fetch one; when a connection is held, the physical connection decides.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (conn == null) {
            return true;
        }
        checkConnection();
        return conn.isValid(timeout);

    }

    /**
     * The signature allows only SQLClientInfoException, so any Throwable from the fetch, runtime
     * errors included, is wrapped in one with a null property map.
     */
    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            checkConnection();
        } catch (Throwable e) {
            throw new SQLClientInfoException(null, e);
        }
        conn.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            checkConnection();
        } catch (Throwable e) {
            throw new SQLClientInfoException(null, e);
        }
        conn.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        checkConnection();
        return conn.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        checkConnection();
        return conn.getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkConnection();
        return conn.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkConnection();
        return conn.createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        checkConnection();
        conn.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        checkConnection();
        return conn.getSchema();
    }

    /**
     * Fetches a connection first if none is held, so aborting an empty wrapper acquires a
     * connection only to abort it.
     */
    @Override
    public void abort(Executor executor) throws SQLException {
        checkConnection();
        conn.abort(executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkConnection();
        conn.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        checkConnection();
        return conn.getNetworkTimeout();
    }

    /**
     * Both wrapper checks are answered by the physical connection, so they describe that
     * connection rather than this wrapper.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        checkConnection();
        return conn.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        checkConnection();
        return conn.isWrapperFor(iface);
    }

}
