package g4c.dc000.lib.util;

import java.io.File;
import java.io.IOException;

/**
 * File name helpers of PathHandle.
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * true when the path names an existing regular file; false for null and "".
	 */
	public static boolean isFile(String path) {
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	/**
	 * true when the path names an existing directory; false for null and "".
	 */
	public static boolean isDirectory(String path) {
		return path != null && path.length() > 0 && new File(path).isDirectory();
	}

	/**
	 * The canonical form of the path, relative paths such as "./x" resolved against the working
	 * directory, with no trailing separator. When the file system cannot answer, the absolute
	 * path with "." and ".." removed is given instead.
	 */
	public static String toCanonicalPath(String path) {
		File file = new File(path);
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			return file.getAbsoluteFile().toPath().normalize().toString();
		}
	}
}
