/*
 * Loads one properties resource from the classpath into an in-memory Properties map, answers typed
 * lookups from that map, and writes the map back to a file on save. The constructor fixes the
 * resource path and loads at once. setConfig and deleteConfig change only memory until save runs.
 * save derives its file path from the resource path and writes each entry through saveConvert,
 * which escapes text into ISO-8859-1-safe form.
 */
package g4c.dc000.lib.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * コンフィグ環境へのアクセス全てを捌くクラス
 * 実際にファイルを読み込む<br>
 * リソースファイルは、初期化時に設定する<br>
 * 変更された場合は、新規にインスタンスを生成しなおす。<br>
 */
public class PropertiesHandler implements ConfigHandler {
	/**
	 * ファイルとして見た場合にのプロパティ
	 * ロード時に格納されたプロパティを保持する
	 */
	private Properties properties = new Properties();
	/**
	 * ファイル名記憶用
	 */
	private String fileName;
	/**
	 * リソース名記憶用
	 */
	private String resourceName;
	
    /**
     * 保存のエスケープキャラクタリスト
     */
    protected static final String specialSaveChars = "=: \t\r\n\f#!";

    /**
     * hexデジットリスト
     */
    protected static final char[] hexDigit = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
	
	/**
	 * コンストラクタ<br>
	 * データーリソースの検証を行う。<br>
	 * 指定された側にデータがない場合は、NullPointer<br>
	 * @param resourceName リソースとしてパスを一つ受け取る
	 */
	public PropertiesHandler(String resourceName) {
		setDataSource(resourceName);
		// プロパティファイルのロード
		load();
	}
	
	/**
	 * リソースの指定を行う
	 * @param resourceName
	 */
	public void setDataSource(String resourceName) {
		// リソースの保持
		this.resourceName = resourceName;
		// With no slash, fileName keeps its previous value; for "/config/a.properties" it becomes
		// "a.properties".
		int lastDir = resourceName.lastIndexOf('/');
		if (lastDir != -1) {
			fileName = resourceName.substring(lastDir+ 1);
		}
		return;
	}
	
	/**
	 * プロパティの取得
	 * @return
	 */
	public Properties getProperties() {
		return properties;
	}
	
	/**
	 * コンフィグからエントリーを取得する
	 * @return
	 */
	public Enumeration getEntry() {
		return properties.propertyNames();
	}
	
	/**
	 * コンフィグファイルを取得する<br>
	 * プロパティファイルから情報を読み出す<br>
	 *
	 */
	public void load() {
		InputStream input = null;
		try {
			// streamを取得する
			input = this.getClass().getResourceAsStream(resourceName);
			System.out.println(new StringBuffer("GET CONFIG FILE:").append(resourceName).toString());
			properties.load( input );
			
			// The two JVM encoding properties are copied into the map, so later lookups,
			// printAllConfig and save see them like file entries.
			Properties sysprops = System.getProperties();
			properties.put("file.encoding", (String)sysprops.get("file.encoding"));
			properties.put("sun.io.unicode.encoding", (String)sysprops.get("sun.io.unicode.encoding"));
		} catch  ( FileNotFoundException fnfe ) {
				fnfe.printStackTrace();
		} catch ( IOException ex ) {
				ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch(IOException ioe) {
				}
			}
			input = null;
		}
	}

	/**
	 * コンフィグファイルを保存する<br>
	 */
	public void save() {
		try {
			// Drops the first character, so resource "/config/a.properties" saves to
			// "config/a.properties" relative to the working directory. A missing parent directory
			// makes FileOutputStream throw FileNotFoundException, which is only printed.
			String path = resourceName.substring(1);
			// 保存先のファイルを取得する
			File f = new File(path);
			
			if (!f.exists()) {
				FileOutputStream out = new FileOutputStream(path);
				out .close();
				out = null;
			}
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f),"8859_1"));
			 
            Enumeration e = properties.keys();
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                String val = (String)properties.get(key);
                key = saveConvert(key);
                val = saveConvert(val);
                out.write(new StringBuffer(key).append("=").append(val).toString());
                out.newLine();
            }
            out.flush();
            out.close();
            out = null;
		} catch  ( FileNotFoundException fnfe ) {
				fnfe.printStackTrace();
		} catch ( IOException ex ) {
				ex.printStackTrace();
		}
	}

    /**
     * キーの判定でエスケープ処理をする<br>
     *
     * @param theString 文字列
     *
     * @return エスケープされた文字列
     */
    protected String saveConvert(String theString) {
      int len = theString.length();
      StringBuffer outBuffer = new StringBuffer(len*2);
      
      for(int x=0; x<len; x++) {
         char aChar = theString.charAt(x);
         switch(aChar) {
         case '\\':outBuffer.append('\\'); outBuffer.append('\\'); break;
         case '\t':outBuffer.append('\\'); outBuffer.append('t'); break;
         case '\n':outBuffer.append('\\'); outBuffer.append('n'); break;
         case '\r':outBuffer.append('\\'); outBuffer.append('r'); break;
         case '\f':outBuffer.append('\\'); outBuffer.append('f'); break;
         default:
            if ((aChar < 0x20) || (aChar > 127)) {
               outBuffer.append('\\');
               outBuffer.append('u');
               outBuffer.append(toHex((aChar >> 12) & 0xF));
               outBuffer.append(toHex((aChar >> 8)  & 0xF));
               outBuffer.append(toHex((aChar >> 4)  & 0xF));
               outBuffer.append(toHex((aChar >> 0)  & 0xF));
            } else {
               // Separators, comment marks and space get a backslash, so "a b" is written as "a\
               // b" and loads back as one key.
               if (specialSaveChars.indexOf(aChar) != -1)
                  outBuffer.append('\\');
               outBuffer.append(aChar);
            }
         }
      }
      return outBuffer.toString();
    }

    /**
     * Convert a nibble to a hex character
     * @param   nibble  the nibble to convert.
     */
    protected static char toHex(int nibble) {
		// Masks to the low four bits, so any int indexes hexDigit within 0 to 15; example: 0x3042
		// shifted by 12, 8, 4 and 0 gives 3, 0, 4 and 2.
		return hexDigit[(nibble & 0xF)];
    }

	/**
	 * コンフィグファイルから指定されたキーの値を取得する<br>
	 * エントリが存在しない場合は、null<br>
	 * @param key
	 * @return String
	 */
	public String getConfig(String key) {
		return (String)properties.get(key);
	}
	
	/**
	 * コンフィグファイルから指定されたキーの値をBoolean型で取得する<br>
	 * 真偽値がStringで格納されていること<br>
	 * エントリが存在しない場合は、false<br>
	 * @param key
	 * @return boolean
	 */
	public boolean getBoolean(String key) {
		boolean isboolean = false;
		// A missing key defaults to "FALSE". Example: "yes" uppercases to "YES" and returns true,
		// while "1" or "on" matches neither list and returns false.
		String value = properties.getProperty(key, "FALSE").toUpperCase();
		if (value.equals("TRUE") || value.equals("T") || value.equals("YES") || value.equals("Y")) {
			isboolean = true;
		} else if (value.equals("FALSE") || value.equals("F") || value.equals("NO") || value.equals("N")) {
			isboolean = false;
		}
		return isboolean;
	}
	
	/**
	 * コンフィグファイルから指定されたキーの値をint型で取得する<br>
	 * エントリが存在しない場合は、0<br>
	 * @param key
	 * @return int
	 */
	public int getInt(String key) {
		int iValue = 0;
		String sValue = (String)properties.get(key);
		if (sValue != null) {
			// Example: "12" gives 12; a non-numeric value throws NumberFormatException.
			iValue = Integer.parseInt(sValue);
		}
		return iValue;
	}

	/**
	 * コンフィグファイルに指定されたキーと値を設定する<br>
	 * システムプロパティではないので注意すること<br>
	 * エントリが存在しない場合は、新規に作成される<br>
	 * @param key
	 * @param value
	 */
	public void setConfig(String key, String value) {
		// Changes memory only until save; Properties rejects a null key or value with
		// NullPointerException.
		properties.put(key, value);
	}
	
	/**
	 * コンフィグファイルから指定されたキーを削除する<br>
	 * @param key
	 */
	public void deleteConfig(String key) {
		properties.remove(key);
	}

	
	/**
	 * 全てのプロパティを出力する
	 */
	public void printAllConfig() {
		// Keys print uppercased in the map's enumeration order, which is not sorted.
		Enumeration e = properties.keys();
		while ( e.hasMoreElements() ) {
			String key = (String)e.nextElement();
			System.out.println(new StringBuffer("<").append(key.toUpperCase()).append("> ==> ").append((String)properties.get(key)).toString());
		}
	}
	
	/**
	 * 指定されたプロパティを出力する
	 */
	public void printConfig(String key) {
		System.out.println(new StringBuffer("<").append(key.toUpperCase()).append("> ==> ").append((String)properties.get(key)).toString());
	}
}
