package g4c.dc000.lib.config;

import java.util.Enumeration;

/**
 * コンフィグインターフェース
 */
public interface ConfigHandler {
	/**
	 * コンフィグエントリーを取得
	 * @return
	 */
	public Enumeration getEntry();
	/**
	 * コンフィグファイルの情報を出力
	 */
	public void printAllConfig();
	/**
	 * コンフィグファイルの指定されたプロパティの値を出力
	 * @param key
	 */
	public void printConfig(String key);
	/**
	 * コンフィグファイルを保存する<br>
	 */
	public void save();
	/**
	 * コンフィグファイルを取得する<br>
	 */
	public void load();
	/**
	 * コンフィグファイルから指定されたキーの値を取得する<br>
	 * エントリが存在しない場合は、null<br>
	 * @param key
	 * @return String
	 */
	public String getConfig(String key);
	/**
	 * コンフィグファイルから指定されたキーの値をBoolean型で取得する<br>
	 * 真偽値がStringで格納されていること<br>
	 * エントリが存在しない場合は、false<br>
	 * @param key
	 * @return boolean
	 */
	public boolean getBoolean(String key);
	/**
	 * コンフィグファイルから指定されたキーの値をint型で取得する<br>
	 * エントリが存在しない場合は、0<br>
	 * @param key
	 * @return int
	 */
	public int getInt(String key);
	/**
	 * コンフィグファイルに指定されたキーと値を設定する<br>
	 * システムプロパティではないので注意すること<br>
	 * エントリが存在しない場合は、新規に作成される<br>
	 * @param key
	 * @param value
	 */
	public void setConfig(String key, String value);
	/**
	 * コンフィグファイルから指定されたキーを削除する<br>
	 * @param key
	 */
	public void deleteConfig(String key);
}
