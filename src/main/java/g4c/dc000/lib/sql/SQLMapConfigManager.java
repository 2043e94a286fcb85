/*
 * Builds and caches one iBATIS SqlMapClient per configured name. A name is looked up in the
 * "sqlmap" config section to find a resource path. The first request for a name builds the client
 * from that resource and stores it in a static table, and later requests return the stored client.
 */
package g4c.dc000.lib.sql;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;

import java.io.Reader;
import java.util.Hashtable;

public class SQLMapConfigManager {
	/**
	 * Static, so every instance, including any made through the public constructor, shares one
	 * cache.
	 */
	private static Hashtable sqlMapClients = new Hashtable();
	ConfigHandler config = ConfigManager.getInstance().getConfigHandler("sqlmap");
	
	private static SQLMapConfigManager instance = new SQLMapConfigManager();

	public SQLMapConfigManager() {
		init();
	}

	private void init() {
		
	}

	public static SQLMapConfigManager getInstance() {
		return instance;
	}

	public synchronized SqlMapClient getSqlMapClient(String name) {
		SqlMapClient client = (SqlMapClient)sqlMapClients.get(name);
		
		if (client == null) {
			// Unknown names return null and are not cached, so each such call queries the config
			// again.
			if (!isExistConfigName(name)) return null;
			client = createSqlMapClient(name);
		}
		
		return client;
	}

	private boolean isExistConfigName(String name) {
		boolean isExist = false;
		
		String configFilename = config.getConfig(name);
		
		if (configFilename == null) isExist = false;
		else isExist = true;
		
		return isExist;
	}
	
	private SqlMapClient createSqlMapClient(String name) {
		String resource = config.getConfig(name);
		SqlMapClient sqlMap = null;

		try {
			Reader reader = Resources.getResourceAsReader(resource);
			sqlMap = SqlMapClientBuilder.buildSqlMapClient(reader);
		} catch (Exception e) {
			e.printStackTrace();
			// A read or parse failure becomes an unchecked exception, so a bad resource never
			// yields null here.
			throw new RuntimeException("Could not initialize SqlMapConfig.  Cause: " + e);
		}

		if (sqlMap != null) {
			sqlMapClients.put(name, sqlMap);
		}

		return sqlMap;
	}
}
