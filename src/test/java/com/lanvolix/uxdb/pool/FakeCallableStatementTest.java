/*
 * Checks a callable statement from a one-connection pool: wasNull before anything has run fails
 * with SQLState 55000, and a server function given 41 returns 42 through its registered integer
 * out parameter.
 */
package com.lanvolix.uxdb.pool;

import org.junit.Test;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class FakeCallableStatementTest extends PoolTestSupport {

	@Test
	public void callableReadsOutParameter() throws Exception {
		// Created through the plain driver connection, outside the pool.
		sql("create or replace function pool_add_one(a int, out b int) as 'select a + 1' language sql");
		CallableStatement call = open("maxActive=1").getConnection().prepareCall("{call pool_add_one(?, ?)}");
		try {
			call.wasNull();
			fail();
		} catch (SQLException e) {
			assertEquals("55000", e.getSQLState());
		}
		call.setInt(1, 41);
		call.registerOutParameter(2, Types.INTEGER);
		call.execute();
		assertEquals(42, call.getInt(2));
		assertFalse(call.wasNull());
	}
}
