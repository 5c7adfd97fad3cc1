package com.lanvolix.uxdb.pool;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Data sources on the test database, and a plain driver connection that reads results back from
 * the server. The database is a setting: -Dpool.url, default the local one that scripts/pg.sh
 * prepares; its URL carries the user and password as parameters.
 */
public abstract class PoolTestSupport {

	protected static final String URL = System.getProperty("pool.url",
			"jdbc:postgresql://localhost:5432/pooltest?user=pooltest&password=pooltest");

	/**
	 * Every data source a test opens is closed after it, so pooled sessions do not outlive the
	 * test.
	 */
	private final List<ShardingDataSource> dataSources = new ArrayList<>();

	protected Connection db;

	interface Action {
		void run() throws Exception;
	}

	@Before
	public void openDb() throws SQLException {
		db = DriverManager.getConnection(URL);
	}

	@After
	public void closeAll() throws SQLException {
		for (ShardingDataSource dataSource : dataSources) {
			dataSource.close();
		}
		db.close();
	}

	/**
	 * A data source initialised with the test URL and the given pool settings as URL parameters.
	 */
	protected ShardingDataSource open(String settings) throws SQLException {
		ShardingDataSource dataSource = new ShardingDataSource();
		dataSources.add(dataSource);
		// Settings are appended with '&', so URL must already carry a query string. The default
		// one does.
		dataSource.init(URL + "&" + settings, new Properties());
		return dataSource;
	}

	protected void sql(String sql) throws SQLException {
		db.createStatement().execute(sql);
	}

	/**
	 * The first column of the first row, read through the plain driver connection.
	 */
	protected String query(String sql, Object... params) throws SQLException {
		PreparedStatement statement = db.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
		ResultSet resultSet = statement.executeQuery();
		// Assumes the query returns at least one row.
		resultSet.next();
		return resultSet.getString(1);
	}

	protected int sessions(String applicationName) throws SQLException {
		// Counts server sessions whose application_name matches the ApplicationName given in a
		// data source's URL.
		return Integer.parseInt(query("select count(*) from pg_stat_activity where application_name = ?",
				applicationName));
	}

	protected static String captureOut(Action action) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer.
		System.setOut(new PrintStream(buffer, true));
		try {
			action.run();
		} finally {
			// Restored in finally so a failing action does not leave System.out captured for later
			// tests.
			System.setOut(out);
		}
		return buffer.toString();
	}
}
