/*
 * Supplies JDBC connections and takes its settings as an untyped map through configure; both
 * report failure as SQLException.
 */
package g4c.dc000.lib.datasource;

import g4c.dc000.lib.thread.ThreadSafe;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public interface DataSourceModule extends ThreadSafe
{
	public Connection getConnection() throws SQLException;
	
	public void configure(HashMap properties) throws SQLException;	
}
