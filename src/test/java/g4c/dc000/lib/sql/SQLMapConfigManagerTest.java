/*
 * Checks that SQLMapConfigManager builds an iBATIS SqlMapClient from the configuration a name
 * selects, returns the same instance again for that name, and answers null for an unknown name.
 */
package g4c.dc000.lib.sql;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ibatis.sqlmap.client.SqlMapClient;

public class SQLMapConfigManagerTest {

	@Test
	public void buildsTheSqlMapTheSettingsNameAndRunsIt() throws Exception {
		// "default" names sqlmap/SqlMapConfig.xml: an H2 in-memory database (test resources)
		SqlMapClient client = SQLMapConfigManager.getInstance().getSqlMapClient("default");
		assertEquals("Hello, Kim", client.queryForObject("greet", "Kim"));
		assertSame(client, SQLMapConfigManager.getInstance().getSqlMapClient("default"));
		assertNull(SQLMapConfigManager.getInstance().getSqlMapClient("no-such-name"));
	}
}
