/*
 * Runs prepared statements through pools of one or two connections and checks the table through
 * the plain driver connection. Between calls the physical connection is handed back, by an
 * auto-commit execution or by a plain statement on the same pool connection, and the tests check
 * that parameter values and queued batch rows reach the next physical connection exactly once.
 * Further cases cover the skipSize setting, with and without hold=true, and the log output of
 * statements, parameters, results and commits.
 */
package com.lanvolix.uxdb.pool;

import org.junit.Test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FakePreparedStatementTest extends PoolTestSupport {

	@Test
	public void preparedStatementRunsAgainAcrossHandBacks() throws Exception {
		sql("drop table if exists prep_t");
		sql("create table prep_t(id int, name text)");
		Connection connection = open("maxActive=2").getConnection();
		PreparedStatement insert = connection.prepareStatement("insert into prep_t values (?, ?)");
		insert.setInt(1, 1);
		insert.setString(2, "a");
		assertEquals(1, insert.executeUpdate());
		// The name set before the hand-back is replayed onto the next physical connection.
		insert.setInt(1, 2);
		// Only the id is set again here, so the row stored is 2 with name a.
		assertEquals(1, insert.executeUpdate());
		insert.setString(2, "b");
		insert.setInt(1, 3);
		assertEquals(1, insert.executeUpdate());
		assertEquals("1a,2a,3b", query("select string_agg(id || name, ',' order by id) from prep_t"));
	}

	@Test
	public void batchRowsRunOnceAndClearedRowsNotAtAll() throws Exception {
		sql("drop table if exists batch_t");
		sql("create table batch_t(id int)");
		Connection connection = open("maxActive=2").getConnection();
		PreparedStatement insert = connection.prepareStatement("insert into batch_t values (?)");
		insert.setInt(1, 1);
		insert.addBatch();
		// A row set while another is queued is the one that runs when the statement is prepared.
		insert.setInt(1, 7);
		// Row 7 runs alone and queued row 1 stays queued, since the next executeBatch reports two
		// rows, 1 and 2.
		assertEquals(1, insert.executeUpdate());
		insert.setInt(1, 2);
		insert.addBatch();
		assertArrayEquals(new int[] {1, 1}, insert.executeBatch());

		insert.setInt(1, 3);
		insert.addBatch();
		// Hands the physical connection back: the queued row is replayed onto the next one.
		connection.createStatement().executeUpdate("insert into batch_t values (30)");
		assertArrayEquals(new int[] {1}, insert.executeBatch());

		insert.setInt(1, 4);
		insert.addBatch();
		insert.clearBatch();
		// clearBatch dropped row 4 before the hand-back, so nothing is replayed and executeBatch
		// returns an empty array.
		connection.createStatement().executeUpdate("insert into batch_t values (40)");
		assertEquals(0, insert.executeBatch().length);

		// A row set before a hand-back and queued as the first call after it is queued once.
		insert.setInt(1, 5);
		connection.createStatement().executeUpdate("insert into batch_t values (50)");
		insert.addBatch();
		insert.setInt(1, 6);
		insert.addBatch();
		assertArrayEquals(new int[] {1, 1}, insert.executeBatch());
		// Expected rows: 1 and 2 from the first batch, 7 from executeUpdate, 3 replayed across a
		// hand-back, 30, 40 and 50 from the plain statements, 5 and 6 from the last batch; 4 was
		// cleared.
		assertEquals("1,2,3,5,6,7,30,40,50", query("select string_agg(id::text, ',' order by id) from batch_t"));
	}

	@Test
	public void skipSizeSkipsEveryNthTransaction() throws Exception {
		sql("drop table if exists skip_t");
		sql("create table skip_t(id int)");
		// With skipSize=2 the test expects the second transaction of this pool to store nothing
		// while the first and third do; the final check, 1,5,6,8, has no rows 2, 3 or 4.
		Connection connection = open("maxActive=1&skipSize=2").getConnection();
		connection.setAutoCommit(false);
		PreparedStatement insert = connection.prepareStatement("insert into skip_t values (?)");
		insert.setInt(1, 1);
		insert.executeUpdate();
		connection.commit();

		insert.setInt(1, 2);
		// In the skipped transaction executeUpdate still reports 1 row, while executeBatch reports
		// 0 for each queued row.
		assertEquals(1, insert.executeUpdate());
		insert.setInt(1, 3);
		insert.addBatch();
		insert.setInt(1, 4);
		insert.addBatch();
		assertArrayEquals(new int[] {0, 0}, insert.executeBatch());
		connection.commit();

		// The skipped rows are not run later, whether the statement is rebuilt or kept (hold).
		insert.setInt(1, 5);
		insert.addBatch();
		assertArrayEquals(new int[] {1}, insert.executeBatch());
		connection.commit();

		// A second data source, whose count starts again: row 6 commits, 7 is skipped with a count
		// of 0, and 8 commits.
		Connection held = open("maxActive=1&skipSize=2&hold=true").getConnection();
		held.setAutoCommit(false);
		PreparedStatement heldInsert = held.prepareStatement("insert into skip_t values (?)");
		heldInsert.setInt(1, 6);
		heldInsert.executeUpdate();
		held.commit();
		heldInsert.setInt(1, 7);
		heldInsert.addBatch();
		assertArrayEquals(new int[] {0}, heldInsert.executeBatch());
		held.commit();
		heldInsert.setInt(1, 8);
		heldInsert.addBatch();
		assertArrayEquals(new int[] {1}, heldInsert.executeBatch());
		held.commit();
		assertEquals("1,5,6,8", query("select string_agg(id::text, ',' order by id) from skip_t"));
	}

	@Test
	public void logPrintsStatementsCommitAndFailedCommit() throws Exception {
		sql("drop table if exists log_t");
		sql("create table log_t(id int, name text)");
		Connection connection = open("maxActive=1&log=true").getConnection();
		String out = captureOut(() -> {
			// In auto-commit mode the driver refuses the commit; commit() logs and throws that.
			try {
				connection.commit();
				fail();
			} catch (SQLException e) {
				assertEquals("25P01", e.getSQLState());
			}
			connection.setAutoCommit(false);
			PreparedStatement insert = connection.prepareStatement("insert into log_t values (?, ?)");
			insert.setInt(1, 1);
			insert.setString(2, "a");
			insert.executeUpdate();
			insert.setInt(1, 2);
			insert.setString(2, "b");
			insert.addBatch();
			insert.executeBatch();
			connection.commit();
		});
		// The refused commit's SQLState appears in a warning line; 25P01 is the server's state for
		// no transaction in progress.
		assertTrue(out, out.contains("WARNING: Silent Catch Exception which sqlStatus=25P01\n"));
		// Each parameter is printed with its setter type in parentheses, Int for setInt and String
		// for setString.
		assertTrue(out, out.contains("==>  Preparing:insert into log_t values (?, ?)\n"
				+ "==> Parameters:1(Int), a(String)\n"));
		assertTrue(out, out.contains("\n==> Parameters:2(Int), b(String)\n"));
		assertTrue(out, out.contains("\n==>     Result:[1]\n"));
		assertTrue(out, out.contains("\n==> commit res: success\n"));
		assertEquals("1a,2b", query("select string_agg(id || name, ',' order by id) from log_t"));
	}
}
