package com.lanvolix.uxdb.pool;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pooled physical connection together with its data source. A holder built without a connection
 * stands for a borrower that takes one from the pool on first use.
 */
public class ShardingConnectionHolder {

	private final ShardingDataSource dataSource;
	/**
	 * Null for a holder built without a connection. reset dereferences it only after auto-commit
	 * was turned off.
	 */
	private final Connection connection;

	/**
	 * The physical connection's auto-commit mode; a fresh connection is in auto-commit mode.
	 */
	private boolean underlyingAutoCommit = true;

	public ShardingConnectionHolder(ShardingDataSource dataSource, Connection connection) {
		this.dataSource = dataSource;
		this.connection = connection;
	}

	public ShardingConnectionHolder(ShardingDataSource dataSource) {
		this(dataSource, null);
	}

	public Connection getConnection() {
		return connection;
	}

	public ShardingDataSource getDataSource() {
		return dataSource;
	}

	public boolean isUnderlyingAutoCommit() {
		return underlyingAutoCommit;
	}

	public void setUnderlyingAutoCommit(boolean underlyingAutoCommit) {
		this.underlyingAutoCommit = underlyingAutoCommit;
	}

	/**
	 * Puts the physical connection back in the state of a fresh pooled one before it re-enters the
	 * pool.
	 */
	public void reset() throws SQLException {
		// When the mode never changed, no driver call is made, so resetting an untouched holder
		// costs nothing.
		if (!underlyingAutoCommit) {
			connection.setAutoCommit(true);
			underlyingAutoCommit = true;
		}
	}
}
