/*
 * Keeps one shared cache of config handlers keyed by name, seeded at class load with a handler for
 * the default properties resource. The default file maps each name to a handler type under
 * "config.<name>" and, for type FILE, to a resource path under "datasource.<name>".
 * getConfigHandler(name) reads both of these and caches what createConfigHandler builds. The
 * two-argument lookup instead resolves a service alias through the default file and loads
 * "/config/<service>/<service>.<name>.properties".
 */
package g4c.dc000.lib.config;

import java.util.HashMap;

/**
 * コンフィグファイルの指定方法でコンフィグハンドラーを振り分ける
 */
public class ConfigManager {
	/**
	 * 直接パスで取得する
	 */
	public static final int FILE = 0;
	public static final int XML = 1;
	public static final int DATABASE = 2;

	/**
	 * デフォルトコンフィグファイルパス
	 */
	private static final String DEFAULT_SETTING_PATH = "/config/defaultsetting.properties";
	private static final String DEFAULT_SETTING_FILE_NAME = "default";

	/**
	 * コンフィグリスト
	 */
	private static HashMap configs = new HashMap();
	
	/**
	 * コンストラクタ<br>
	 * デフォルトのロード<br>
	 *
	 */
	private ConfigManager() {
		init();
	}

	/**
	 * Must stay below the configs initializer: static fields run in text order, and the
	 * constructor's init() puts into configs.
	 */
	private static ConfigManager instance = new ConfigManager();
	/**
	 * ConfigManager
	 * @return
	 */
	public static ConfigManager getInstance() {
		return instance;
	}

	/**
	 * イニット<br>
	 *
	 */
	public void init() {
		ConfigHandler config = new PropertiesHandler(DEFAULT_SETTING_PATH);
		configs.put(DEFAULT_SETTING_FILE_NAME, config);
	}
	
	public void setHandlerType(int handlerType) {
	}
	
	/**
	 * コンフィグファイルを呼び出すハンドラを決定する
	 * @param name
	 * @return
	 */
	public synchronized ConfigHandler getConfigHandler(String name) {
		ConfigHandler config = (ConfigHandler)configs.get(name);
		if (config == null) {
			// MemberVariableから見つからない場合
			if (!isExistConfigName(name)) {
				return null;
			}
			// Example: "config.db=0" parses to FILE, and a non-numeric value throws
			// NumberFormatException. Only FILE yields a handler, so XML and DATABASE names return
			// null and are not cached.
			int type = Integer.parseInt(getConfigHandler(DEFAULT_SETTING_FILE_NAME).getConfig(new StringBuffer("config.").append(name).toString()));
			config = createConfigHandler(name, type);
		}
		return config;
	}
	
	/**
	 * コンフィグハンドラーを生成する
	 * @param name
	 * @return
	 */
	public synchronized ConfigHandler getConfigHandler(String serviceAlias, String name) {
		String serviceName = getConfigHandler(DEFAULT_SETTING_FILE_NAME).getConfig(serviceAlias);
		ConfigHandler config = null;
		String fullName = new StringBuffer().append(serviceName).append(".").append(name).toString();
		config = (ConfigHandler)configs.get(fullName);
		if (config == null) {
			// Example: alias "svc" mapped to "billing" with name "rates" gives
			// "/config/billing/billing.rates.properties", cached under "billing.rates".
			config = new PropertiesHandler(new StringBuffer("/config/").append(serviceName).append("/").append(fullName).append(".properties").toString());
			if (config != null) {
				configs.put(fullName, config);
			}
		}
		
		return config;
	}

	
	/**
	 * コンフィグファイル名がデフォルトファイルに定義されているか確認する<br>
	 * 定義されている場合は、true<br>
	 * 定義されていない場合は、false<br>
	 * @param name
	 * @return
	 */
	public boolean isExistConfigName(String name) {
		// The lookup below relies on the default handler that init() caches, so getConfigHandler
		// returns it at once and does not recurse further.
		boolean isExist = false;
		// デフォルトコンフィグを確認する
		String type = getConfigHandler(DEFAULT_SETTING_FILE_NAME).getConfig(new StringBuffer("config.").append(name).toString());
		if (type == null) {
			isExist = false;
		} else {
			isExist = true;
		}
		return isExist;
	}
	
	/**
	 * コンフィグハンドラーを生成する<br>
	 * @param name
	 * @param type
	 * @return
	 */
	public synchronized ConfigHandler createConfigHandler(String name, int type) {
		ConfigHandler config = null;
		// コンフィグハンドラーの生成
		switch(type) {
			case FILE:
				// デフォルトコンフィグを確認する
				String fileName = getConfigHandler(DEFAULT_SETTING_FILE_NAME).getConfig(new StringBuffer("datasource.").append(name).toString());
				config = new PropertiesHandler(fileName);
				break;
			case XML:
				break;
			case DATABASE:
				break;
		}
		
		// コンフィグハンドラーが生成された場合は、ローカルなリストに登録する
		if (config != null) {
			// ローカルなリストに追加
			configs.put(name, config);
		}
		return config;
	}
}
