package com.lanvolix.uxdb.pool;

import org.postgresql.Driver;
import com.lanvolix.uxdb.EnhanceDriver;

import java.io.Closeable;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DataSource that keeps a fixed-size pool of sharding connections, filled
 * when {@link #init(String, Properties)} is called.
 */
public class ShardingDataSource implements DataSource, Closeable {
	private static final int DEFAULT_MAX_ACTIVE_SIZE = 5;

	public String url;
	public Properties info;

	protected volatile boolean inited = false;

	private volatile int maxActive = DEFAULT_MAX_ACTIVE_SIZE;

	private volatile ConcurrentLinkedQueue<ShardingConnectionHolder> connections;

	private volatile boolean closed = false;

	public boolean isClosed() {
		return closed;
	}

	public ShardingDataSource() {

		checkConnectionParams();
	}

	private void checkConnectionParams() {

		if (maxActive <= 0) {
			throw new IllegalArgumentException("illegal maxActive " + maxActive);
		}
	}

	public void init(String url, Properties info) throws SQLException {
		// Double-checked locking: the volatile inited flag lets callers skip the lock once the
		// pool is filled, and the second check inside the lock stops two threads from filling it
		// twice.
		if (inited) {
			return;
		}
		synchronized (this) {
			if (inited) {
				return;
			}

			this.url = url;

			Properties properties = Driver.parseURL(url, info);
			this.info = properties != null ? properties : info;

			String maxActiveStr;
			// A non-numeric maxActive is ignored and the default of 5 stays; zero or a negative
			// value is refused before any connection is made, and the pool stays uninitialised.
			if ((maxActiveStr = this.info.getProperty("maxActive")) != null) {
				try {
					maxActive = Integer.parseInt(maxActiveStr);
				} catch (NumberFormatException nfe) {

				}
			}
			checkConnectionParams();

			connections = new ConcurrentLinkedQueue<ShardingConnectionHolder>();

			int poolingCount = 0;
			int failNum = 0;
			// Retries each failed connection attempt with a one-second pause; after the 301st
			// failure, or a failure once the thread is interrupted, the connections opened so far
			// are closed, the last SQLException propagates and the pool stays uninitialised, so
			// init can be called again.
			while (poolingCount < maxActive) {
				try {
					Connection uxdbConnection = createShardingConnection();
					ShardingConnectionHolder holder = new ShardingConnectionHolder(this, uxdbConnection);
					connections.add(holder);
					poolingCount++;
				} catch (SQLException ex) {
					if (++failNum > 300 || Thread.currentThread().isInterrupted()) {
						for (ShardingConnectionHolder opened : connections) {
							opened.getConnection().close();
						}
						throw ex;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Keeps the interrupt, so the next failure ends the retries.
						Thread.currentThread().interrupt();
					}
				}
			}
			// Set only after every connection exists, so other threads never see a partly filled
			// pool as ready.
			inited = true;
		}
	}

	public Connection createShardingConnection() throws SQLException {

		return EnhanceDriver.makeConnectionInter(url, info);
	}

	/**
	 * Closes all pooled physical connections and marks the data source closed.
	 */
	public synchronized void close() {
		if (closed) {
			return;
		}
		// Before init the queue is still null, so there is nothing to close and closed stays
		// false.
		if (!inited) {
			return;
		}
		while (!connections.isEmpty()) {
			ShardingConnectionHolder shardingConnectionHolder = connections.poll();
			if (shardingConnectionHolder != null) {
				try {
					Connection conn = shardingConnectionHolder.getConnection();
					if (conn != null) {
						conn.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		closed = true;
	}

	public Connection getConnection() throws SQLException {
		if (closed) {
			throw new SQLException("dataSource already closed!");
		}
		if (null == connections) {
			throw new SQLException("dataSource not inited!");
		}
		// When the pool is empty this does not wait; it returns a connection whose holder is built
		// from this data source alone rather than taken from the pool.
		ShardingConnectionHolder holder = connections.poll();
		if (holder == null) {
			holder = new ShardingConnectionHolder(this);
			return new UxPoolConnection(holder);
		} else {
			return new UxPoolConnection(holder);
		}
	}
	
	public static int getThreadId() {
        String name = Thread.currentThread().getName();
        char[] chars = name.toCharArray();
        StringBuilder number = new StringBuilder();

        // Collects the trailing run of digits in the thread name, e.g. "worker-12" gives 12; a
        // name with no trailing digit gives 0, and a run too long for an int makes parseInt throw.
        for (int i = chars.length - 1; i >= 0; i--) {
            if (chars[i] >= '0' && chars[i] <= '9') { // 从字符串后面开始判断  是否是  数字（大于0、小于9）
                number.insert(0, chars[i]);           //因为是不断在前面插入  所以  保证了原来的位置
            }else{
                break;
            }
        }
        return Integer.parseInt(number.toString().isEmpty()?"0":number.toString());
    }

	/**
	 * Spins until a pooled connection becomes available.
	 */
	public Connection getConnectionForse() throws SQLException {
		ShardingConnectionHolder holder = null;
		// Busy-waits without sleeping until another thread recycles a holder; it exits only when a
		// holder appears or the data source is closed.
		while (holder == null) {
			if (closed) {
				throw new SQLException("dataSource already closed!");
			}
			holder = connections.poll();
		}
		return new UxPoolConnection(holder);

	}

	public Connection getConnection(String username, String password) throws SQLException {
		throw new UnsupportedOperationException(
				"mpp not supported this method : getConnection(String username, String password) ");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public PrintWriter getLogWriter() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setLogWriter(PrintWriter out) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getLoginTimeout() throws SQLException {
		return DriverManager.getLoginTimeout();
	}

	public void setLoginTimeout(int seconds) throws SQLException {
		DriverManager.setLoginTimeout(seconds);
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Returns the connection's holder to the pool. Result: 0 no holder,
	 * 1 physical connection already closed, 2 recycled, 3 failure.
	 */
	public int recycle(UxPoolConnection shardingPooledConnection) throws SQLException {

		ShardingConnectionHolder holder = shardingPooledConnection.holder;
		if (holder == null) {
			return 0;
		}
		Connection physicalConnection = holder.getConnection();
		boolean isAutoCommit = holder.isUnderlyingAutoCommit();
		try {
			// Rolls back an open transaction before the holder goes back to the pool, so the next
			// borrower does not inherit uncommitted work.
			if (!isAutoCommit) {
				shardingPooledConnection.rollback();
			}
			holder.reset();
			// A physically closed connection is not returned to the pool, so the pool shrinks by
			// one.
			if (physicalConnection.isClosed()) {
				return 1;
			}
			// After close() the pool takes nothing back, so the physical connection is closed.
			boolean result = !closed && connections.add(holder);
			if (!result) {
				holder.getConnection().close();
			}
			return 2;
		} catch (Throwable e) {
			return 3;
		}

	}

	public boolean isHold() {
		String ishold = info.getProperty("hold");
		if ("true".equals(ishold)) {
			return true;
		} else {
			return false;
		}
	}
}
