package com.lanvolix.uxdb;

import com.lanvolix.uxdb.pool.UxPoolConnection;
import org.postgresql.Driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the pool's physical connections through the driver and hands pooled connections back to
 * their data source.
 */
public class EnhanceDriver {

	/**
	 * Never returns null: a URL the driver does not accept fails like any other attempt, so the
	 * caller's retry loop sees an SQLException.
	 */
	public static Connection makeConnectionInter(String url, Properties info) throws SQLException {
		// Under the JDBC contract a driver returns null, rather than throwing, for a URL it does
		// not handle.
		Connection connection = new Driver().connect(url, info);
		if (null == connection) {
			throw new SQLException("url not accepted by the driver: " + url);
		}
		return connection;
	}

	/**
	 * Called after each auto-commit statement so the pool connection goes back right away.
	 */
	public static void recycle(UxPoolConnection uxPoolConnection) throws SQLException {
		uxPoolConnection.recycle();
	}
}
