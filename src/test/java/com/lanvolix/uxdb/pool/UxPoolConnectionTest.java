/*
 * Checks transactions on pool connections and reads results through the plain driver connection:
 * rollback drops a row, a commit the server refuses throws its error, and a connection closed
 * mid-transaction loses its work while borrowed connections come back in auto-commit mode and
 * idle. With hold=true a commit keeps the same backend process, and driver extensions such as the
 * copy API, escapeLiteral and getBackendPID reach a physical connection after a hand-back.
 */
package com.lanvolix.uxdb.pool;

import org.junit.Test;
import org.postgresql.core.TransactionState;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UxPoolConnectionTest extends PoolTestSupport {

	@Test
	public void commitKeepsRollbackAndCloseDiscard() throws Exception {
		sql("drop table if exists tx_t");
		// The deferred unique check runs at commit, so the duplicate insert below succeeds and the
		// commit fails instead.
		sql("create table tx_t(id int unique deferrable initially deferred)");
		ShardingDataSource dataSource = open("maxActive=2");
		Connection connection = dataSource.getConnection();
		connection.setAutoCommit(false);
		PreparedStatement insert = connection.prepareStatement("insert into tx_t values (?)");
		insert.setInt(1, 1);
		insert.executeUpdate();
		connection.rollback();
		insert.setInt(1, 2);
		insert.executeUpdate();
		// A commit that the server refuses reaches the caller.
		insert.executeUpdate();
		try {
			connection.commit();
			fail();
		} catch (SQLException e) {
			// 23505 is the server's unique-violation state.
			assertEquals("23505", e.getSQLState());
		}
		insert.executeUpdate();
		connection.commit();
		// The commit handed the connection back; this takes one again, still in a transaction.
		insert.setInt(1, 3);
		insert.executeUpdate();
		connection.close();

		for (int i = 0; i < 2; i++) {
			UxPoolConnection next = (UxPoolConnection) dataSource.getConnection();
			assertTrue(next.getAutoCommit());
			assertEquals(TransactionState.IDLE, next.getTransactionState());
		}
		// One 2 is left: row 1 was rolled back, both 2s of the refused commit were lost, row 3 was
		// never committed, and the 2 inserted after the failure was committed.
		assertEquals("2", query("select string_agg(id::text, ',') from tx_t"));
	}

	@Test
	public void holdKeepsTheConnectionAcrossCommit() throws Exception {
		UxPoolConnection connection = (UxPoolConnection) open("maxActive=2&hold=true").getConnection();
		connection.setAutoCommit(false);
		int pid = connection.getBackendPID();
		connection.createStatement().execute("select 1");
		connection.commit();
		assertEquals(pid, connection.getBackendPID());
	}

	@Test
	public void driverExtensionsReachThePhysicalConnection() throws Exception {
		sql("drop table if exists copy_t");
		sql("create table copy_t(id int, name text)");
		UxPoolConnection connection = (UxPoolConnection) open("maxActive=1&ApplicationName=ext").getConnection();
		// Hands the physical connection back, so each call below fetches one.
		connection.createStatement().executeQuery("select 1");
		// copyIn returns the number of rows copied, 2 here.
		assertEquals(2, connection.getCopyAPI().copyIn("COPY copy_t FROM STDIN", new StringReader("1\ta\n2\tb\n")));
		assertEquals("it''s", connection.escapeLiteral("it's"));
		assertEquals(query("select pid from pg_stat_activity where application_name = 'ext'"),
				String.valueOf(connection.getBackendPID()));
		assertEquals("1a,2b", query("select string_agg(id || name, ',' order by id) from copy_t"));
	}
}
