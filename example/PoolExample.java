/*
 * Runs a short session through the pool: the data source is initialised from the URL in the first
 * argument, a fresh table gets two rows in one manual-commit transaction, and the rows are printed
 * in id order.
 */
import com.lanvolix.uxdb.pool.ShardingDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Borrows a pooled connection, writes two rows in one transaction and reads them back. The only
 * argument is the JDBC URL, pool settings included.
 */
public class PoolExample {

	public static void main(String[] args) throws SQLException {
		ShardingDataSource dataSource = new ShardingDataSource();
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException before any connection is
		// opened.
		dataSource.init(args[0], new Properties());
		Connection connection = dataSource.getConnection();

		Statement statement = connection.createStatement();
		statement.executeUpdate("drop table if exists pool_example");
		statement.executeUpdate("create table pool_example(id int primary key, name text)");

		connection.setAutoCommit(false);
		PreparedStatement insert = connection.prepareStatement("insert into pool_example values (?, ?)");
		insert.setInt(1, 1);
		insert.setString(2, "first");
		insert.executeUpdate();
		insert.setInt(1, 2);
		insert.setString(2, "second");
		insert.executeUpdate();
		connection.commit();
		connection.setAutoCommit(true);

		// The statement made before the transaction is reused; FakeStatement rebuilds its driver
		// statement if the pool connection now holds another physical connection.
		ResultSet rows = statement.executeQuery("select id, name from pool_example order by id");
		while (rows.next()) {
			System.out.println(rows.getInt("id") + " " + rows.getString("name"));
		}
		connection.close();
		dataSource.close();
	}
}
