/*
 * Checks statements from createStatement on a one-connection pool: they are FakeStatement
 * wrappers, an auto-commit executeUpdate hands the only physical connection back so a second
 * borrower can query, a two-entry batch runs once, and a scroll-insensitive statement with
 * holdability can move to its last row.
 */
package com.lanvolix.uxdb.pool;

import org.junit.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FakeStatementTest extends PoolTestSupport {

	/**
	 * The timeout bounds the test if the second borrower below waits for a connection that is
	 * never handed back.
	 */
	@Test(timeout = 30000)
	public void plainStatementsRunAndHandBackInAutoCommit() throws Exception {
		ShardingDataSource dataSource = open("maxActive=1");
		Connection connection = dataSource.getConnection();
		Statement statement = connection.createStatement();
		assertTrue(statement instanceof FakeStatement);
		statement.executeUpdate("drop table if exists plain_t");
		statement.executeUpdate("create table plain_t(id int, name text)");
		assertEquals(1, statement.executeUpdate("insert into plain_t values (1, 'a')"));

		// The only physical connection went back after each call, so another borrower has it.
		ResultSet other = dataSource.getConnection().createStatement().executeQuery("select count(*) from plain_t");
		other.next();
		assertEquals(1, other.getInt(1));

		statement.addBatch("insert into plain_t values (2, 'b')");
		statement.addBatch("insert into plain_t values (3, 'c')");
		assertArrayEquals(new int[] {1, 1}, statement.executeBatch());
		assertEquals("1a,2b,3c", query("select string_agg(id || name, ',' order by id) from plain_t"));

		// The three-argument form sets holdability too, so FakeStatement creates its driver
		// statement with all three values; last() needs the scrollable type.
		ResultSet scrollable = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)
				.executeQuery("select id from plain_t order by id");
		assertTrue(scrollable.last());
		assertEquals(3, scrollable.getInt(1));
	}
}
