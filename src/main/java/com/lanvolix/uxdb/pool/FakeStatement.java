/*
 * Calls that run SQL or change a statement setting first go through checkStatement, which creates
 * or rebuilds the driver statement on the pool connection's conn field and then forwards the call.
 * Getters such as getMaxRows or getFetchSize instead answer from defaults while no driver
 * statement exists, so they take no connection. In auto-commit mode executeQuery and the
 * one-argument executeUpdate hand the pool connection back through EnhanceDriver.recycle after
 * running, so a later call can find conn changed or null and rebuild. The batch list mirrors what
 * is queued on the driver statement, so a rebuild can restore it.
 */
package com.lanvolix.uxdb.pool;

import com.lanvolix.uxdb.EnhanceDriver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a driver Statement so that it can be rebuilt on a fresh physical connection. The driver
 * statement is created with the requested type, concurrency and holdability when first needed,
 * and again whenever the pool connection holds another physical connection; queued batch SQL is
 * replayed onto the new statement.
 */
public class FakeStatement implements Statement {

	/**
	 * Null until the first call that needs a driver statement; after a hand-back it can still
	 * point at a statement of a physical connection the pool connection no longer holds, which
	 * checkStatement detects.
	 */
	protected Statement statement;
	/**
	 * Its conn field is read directly, both to create statements and to tell whether the current
	 * one is stale.
	 */
	protected UxPoolConnection uxPoolConnection;

	/**
	 * Null means the caller gave no value; initStatement chooses the createStatement overload from
	 * which of these are set.
	 */
	protected Integer resultSetType = null;
	protected Integer resultSetConcurrency = null;
	protected Integer resultSetHoldability = null;

	/**
	 * SQL queued since the last clearBatch or successful executeBatch, in call order, so
	 * initStatement can queue it again on a rebuilt statement.
	 */
	private List<String> batch = new ArrayList<>();

	/**
	 * Creates no driver statement and takes no connection; that waits for the first call that goes
	 * through checkStatement.
	 */
	public FakeStatement(UxPoolConnection uxPoolConnection) {
		this.uxPoolConnection = uxPoolConnection;
	}

	public FakeStatement(UxPoolConnection uxPoolConnection, int resultSetType, int resultSetConcurrency) {
		this(uxPoolConnection);
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public FakeStatement(UxPoolConnection uxPoolConnection, int resultSetType, int resultSetConcurrency,
						 int resultSetHoldability) {
		this(uxPoolConnection, resultSetType, resultSetConcurrency);
		this.resultSetHoldability = resultSetHoldability;
	}

	/**
	 * Keeps the current statement only when it is open and was created on the connection the pool
	 * connection holds now; otherwise takes a connection if none is held, closes the old statement
	 * and creates a new one.
	 */
	public void checkStatement() throws SQLException {
		// The identity test catches a hand-back: once the pool connection holds another physical
		// connection, or none, the old statement's connection is no longer the same object and the
		// statement is replaced.
		if (statement != null && !statement.isClosed() && uxPoolConnection.conn != null &&
				statement.getConnection() == uxPoolConnection.conn) {
			return;
		}
		if (uxPoolConnection.conn == null) {
			// initStatement dereferences conn, so a connection must be held from here on.
			uxPoolConnection.getConnectionForse();
		}
		if (statement != null) {
			statement.close();
		}
		initStatement();
	}

	protected void initStatement() throws SQLException {
		// Only the four-argument constructor sets holdability, and it sets type and concurrency
		// too, so the unboxing below meets no null. Example: new FakeStatement(c,
		// TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) leaves holdability null and takes the
		// two-argument branch.
		if (resultSetHoldability != null) {
			statement = uxPoolConnection.conn.createStatement(resultSetType, resultSetConcurrency,
					resultSetHoldability);
		} else if (resultSetType != null && resultSetConcurrency != null) {
			statement = uxPoolConnection.conn.createStatement(resultSetType, resultSetConcurrency);
		} else {
			statement = uxPoolConnection.conn.createStatement();
		}
		// Restores the SQL queued so far, in order.
		for (String batchSql : batch) {
			statement.addBatch(batchSql);
		}
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		checkStatement();
		ResultSet resultSet = statement.executeQuery(sql);
		// In auto-commit mode each statement is its own transaction, so the pool connection is
		// returned right after executing, as FakePreparedStatement does.
		if (uxPoolConnection.getAutoCommit()) {
			EnhanceDriver.recycle(uxPoolConnection);
		}
		return resultSet;
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		checkStatement();
		int result = statement.executeUpdate(sql);
		// Only this and executeQuery hand back; the other execute and executeUpdate overloads and
		// executeBatch keep the physical connection.
		if (uxPoolConnection.getAutoCommit()) {
			EnhanceDriver.recycle(uxPoolConnection);
		}
		return result;
	}

	@Override
	public void close() throws SQLException {
		// Closes only the driver statement; a later call can rebuild and reuse this wrapper.
		if (null == statement) {
			return;
		}
		statement.close();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		// Returns the JDBC default while no driver statement exists, so reading a value never
		// takes a connection from the pool.
		if (null == statement) {
			return 0;
		}
		return statement.getMaxFieldSize();
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		checkStatement();
		statement.setMaxFieldSize(max);
	}

	@Override
	public int getMaxRows() throws SQLException {
		if (null == statement) {
			return 0;
		}
		return statement.getMaxRows();
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		checkStatement();
		statement.setMaxRows(max);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		checkStatement();
		statement.setEscapeProcessing(enable);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		if (null == statement) {
			return 0;
		}
		return statement.getQueryTimeout();
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		checkStatement();
		statement.setQueryTimeout(seconds);
	}

	@Override
	public void cancel() throws SQLException {
		checkStatement();
		statement.cancel();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		if (null == statement) {
			return null;
		}
		return statement.getWarnings();
	}

	@Override
	public void clearWarnings() throws SQLException {
		checkStatement();
		statement.clearWarnings();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		checkStatement();
		statement.setCursorName(name);
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		checkStatement();
		return statement.execute(sql);
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		if (null == statement) {
			return null;
		}
		return statement.getResultSet();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		if (null == statement) {
			return 0;
		}
		return statement.getUpdateCount();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		if (null == statement) {
			return false;
		}
		return statement.getMoreResults();
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		checkStatement();
		statement.setFetchDirection(direction);
	}

	@Override
	public int getFetchDirection() throws SQLException {
		if (null == statement) {
			// FETCH_FORWARD is the JDBC default direction for a new statement.
			return ResultSet.FETCH_FORWARD;
		}
		return statement.getFetchDirection();
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		checkStatement();
		statement.setFetchSize(rows);
	}

	@Override
	public int getFetchSize() throws SQLException {
		if (null == statement) {
			return 0;
		}
		return statement.getFetchSize();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		if (null == statement) {
			// Before a driver statement exists, reports the value given to the constructor, or the
			// JDBC default when none was.
			return resultSetConcurrency != null ? resultSetConcurrency : ResultSet.CONCUR_READ_ONLY;
		}
		return statement.getResultSetConcurrency();
	}

	@Override
	public int getResultSetType() throws SQLException {
		if (null == statement) {
			return resultSetType != null ? resultSetType : ResultSet.TYPE_FORWARD_ONLY;
		}
		return statement.getResultSetType();
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		// A rebuild during the check replays the SQL queued before this one, so it is recorded
		// only after it has been queued on the driver statement.
		checkStatement();
		statement.addBatch(sql);
		batch.add(sql);
	}

	@Override
	public void clearBatch() throws SQLException {
		// Emptied first so that a rebuild inside checkStatement replays nothing before the driver
		// batch is cleared.
		batch.clear();
		checkStatement();
		statement.clearBatch();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		checkStatement();
		int[] result = statement.executeBatch();
		// Cleared only after executeBatch returns; if it throws, the list still holds the SQL and
		// the next rebuild queues it again.
		batch.clear();
		return result;
	}

	@Override
	public Connection getConnection() throws SQLException {
		if (null == statement) {
			// Before a statement is created, reports the pool's current physical connection.
			return uxPoolConnection.conn;
		}
		return statement.getConnection();
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		if (null == statement) {
			return false;
		}
		return statement.getMoreResults(current);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		// Creates a statement only when none exists and, unlike the checkStatement path, keeps a
		// stale one, so the keys come from the statement that ran last even after a hand-back.
		if (null == statement) {
			checkStatement();
		}
		return statement.getGeneratedKeys();
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		checkStatement();
		return statement.executeUpdate(sql, autoGeneratedKeys);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		checkStatement();
		return statement.executeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		checkStatement();
		return statement.executeUpdate(sql, columnNames);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		checkStatement();
		return statement.execute(sql, autoGeneratedKeys);
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		checkStatement();
		return statement.execute(sql, columnIndexes);
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		checkStatement();
		return statement.execute(sql, columnNames);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		if (null == statement) {
			// Falls back to the pool connection's holdability, which a statement created without a
			// holdability argument takes.
			return uxPoolConnection.getHoldability();
		}
		return statement.getResultSetHoldability();
	}

	@Override
	public boolean isClosed() throws SQLException {
		checkStatement();
		return statement.isClosed();
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		checkStatement();
		statement.setPoolable(poolable);
	}

	@Override
	public boolean isPoolable() throws SQLException {
		checkStatement();
		return statement.isPoolable();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		checkStatement();
		statement.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		checkStatement();
		return statement.isCloseOnCompletion();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		checkStatement();
		// Returns the current driver statement or an object it wraps; a later rebuild replaces
		// that statement, so the returned object may belong to a physical connection that was
		// handed back.
		return statement.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		checkStatement();
		return statement.isWrapperFor(iface);
	}
}
