/*
 * Checks the data source against server sessions counted in pg_stat_activity by application name:
 * init opens maxActive connections once, a non-numeric maxActive falls back to 5 and 0 is rejected
 * without opening any. In a one-connection pool a second borrower waits until the first closes and
 * then gets the same backend process, and closing the data source ends its sessions and refuses
 * further borrowing.
 */
package com.lanvolix.uxdb.pool;

import org.junit.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ShardingDataSourceTest extends PoolTestSupport {

	@Test
	public void initOpensMaxActiveConnectionsOnce() throws SQLException {
		ShardingDataSource dataSource = open("maxActive=3&ApplicationName=fill");
		// A second init with the same settings leaves the count at 3, so the pool is filled only
		// once.
		dataSource.init(URL + "&maxActive=3&ApplicationName=fill", new Properties());
		assertEquals(3, sessions("fill"));
	}

	@Test
	public void nonNumericMaxActiveKeepsFiveAndZeroIsRefused() throws SQLException {
		open("maxActive=many&ApplicationName=nonnumeric");
		assertEquals(5, sessions("nonnumeric"));

		ShardingDataSource dataSource = new ShardingDataSource();
		try {
			dataSource.init(URL + "&maxActive=0&ApplicationName=zero", new Properties());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("illegal maxActive 0", e.getMessage());
		}
		assertEquals(0, sessions("zero"));
		// Still uninitialised, so a valid init fills the pool.
		dataSource.init(URL + "&maxActive=1&ApplicationName=zero", new Properties());
		assertEquals(1, sessions("zero"));
		dataSource.close();
	}

	@Test(timeout = 30000)
	public void borrowerWithNoConnectionTakesTheOneHandedBack() throws Exception {
		ShardingDataSource dataSource = open("maxActive=1");
		Connection first = dataSource.getConnection();
		assertTrue(first instanceof UxPoolConnection);
		int firstPid = ((UxPoolConnection) first).getBackendPID();
		Connection second = dataSource.getConnection();
		FutureTask<Integer> secondPid = new FutureTask<>(() -> {
			ResultSet resultSet = second.createStatement().executeQuery("select pg_backend_pid()");
			resultSet.next();
			return resultSet.getInt(1);
		});
		new Thread(secondPid).start();
		// After half a second the task is expected to be still waiting, since the one physical
		// connection is still with the first borrower.
		Thread.sleep(500);
		assertFalse(secondPid.isDone());
		first.close();
		assertEquals(firstPid, (int) secondPid.get());
	}

	@Test(timeout = 30000)
	public void closeGivesBackAndDataSourceCloseEndsSessions() throws Exception {
		ShardingDataSource dataSource = open("maxActive=1&ApplicationName=giveback");
		UxPoolConnection connection = (UxPoolConnection) dataSource.getConnection();
		int pid = connection.getBackendPID();
		connection.close();
		assertTrue(connection.isClosed());
		UxPoolConnection next = (UxPoolConnection) dataSource.getConnection();
		assertEquals(pid, next.getBackendPID());
		next.close();

		dataSource.close();
		// The count is polled every 50 ms until the server shows no sessions, bounded by the test
		// timeout.
		while (sessions("giveback") > 0) {
			Thread.sleep(50);
		}
		try {
			dataSource.getConnection();
			fail();
		} catch (SQLException e) {
			assertEquals("dataSource already closed!", e.getMessage());
		}
	}

	@Test
	public void getThreadIdReadsTrailingDigits() throws Exception {
		assertEquals(12, threadIdIn("worker-12"));
		assertEquals(0, threadIdIn("worker"));
	}

	private static int threadIdIn(String threadName) throws Exception {
		// The result depends on the calling thread's name, so each case runs on a new thread with
		// that name: "worker-12" gives 12 and "worker", with no trailing digits, gives 0.
		FutureTask<Integer> threadId = new FutureTask<>(ShardingDataSource::getThreadId);
		new Thread(threadId, threadName).start();
		return threadId.get();
	}
}
