package g4c.dc000.lib.util;

import java.io.File;

/**
 * 윈도즈 환경과 리눅스(유닉스) 환경에 따라 경로구분를 구분하는 애플리케이션을 구현할 때 구분자의
 * 불일치로 인한 문제를 해결하고자 작성되었다. ExtensionFilter 클래스가 대표적인 예이다.
 *
 * 이 클래스는 논리적 경로를 기준으로 동작한다.
 * 즉 /a/b/c 와 /a/b 는 다르다고 판단한다.
 */
public class PathHandle {
	private String path = null;
	
	/**
	 * 지정된 파일에 대한 객체를 생성한다. null이면 공백 객체를 생성한다.
	 *
	 */
	public static PathHandle createPathHandle(File inFile) {
		// A null file yields a handle whose path is null, and the comparison methods return false
		// for it.
		PathHandle handle = null;

		if (inFile == null) {
			handle = new PathHandle();
		} else {
			handle = createPathHandle(inFile.getAbsolutePath());
		}

		return handle;
	}

	public static PathHandle createPathHandle(String inPath) {
		PathHandle handle = null;

		handle = new PathHandle();
		handle.setPath(inPath);
		
		return handle;
	}
	
	public static String createPathString(String inPath) {
		PathHandle handle = null;
		
		handle = createPathHandle(inPath);
				
		return handle.getPath();
	}

	public static String createPathString(File inFile) {
		PathHandle handle = null;

		handle = createPathHandle(inFile);

		return handle.getPath();
	}
	
	public boolean isFile() {
		return FileUtil.isFile(getPath());
	}
	
	public boolean isDirectory() {
		return FileUtil.isDirectory(getPath());
	}

	public PathHandle getParent() {
		PathHandle parent = null;
		File parentFile = null;

		if (getFile() == null) {
			parent = null;
		} else {
			parentFile = getFile().getParentFile();

			if (parentFile == null) {
				parent = null;
			} else {
				parent = createPathHandle(parentFile);
			}
		}

		return parent;
	}

	public File getFile() {
		File file = null;

		if (getPath() != null) {
			file = new File(getPath());
		}

		return file;
	}

	/**
	 * A null argument leaves the path unchanged. Otherwise, blank text becomes "", and a bare name
	 * gets "./" so it is read against the current directory.
	 */
	public void setPath(String inPath) {

		if (inPath != null) {
			if (inPath.trim().length() == 0) {
				// An empty string rather than null, so this handle still passes the null checks in
				// the comparison methods.
				path = new String();
			} else {
				path = new String(inPath);

				// 구분자가 붙어있지 않으면 현재 디렉토리로 판단함
				if (path.indexOf('\\') == -1 && path.indexOf('/') == -1) {
					path = "./" + path;
				}

				path = FileUtil.toCanonicalPath(path);
				// Every backslash becomes '/', so comparisons and endsWith see one separator form.
				path = path.replace('\\', '/').trim();
			}
		}
	}

	public String getPath() {
		return path;
	}

	  public boolean parentOf(File childFile) {
			PathHandle childHandle = null;
			
			childHandle = createPathHandle(childFile);

			return parentOf(childHandle);
	  }
	  
		public boolean parentOf(String childPath) {
				PathHandle childHandle = null;

				childHandle = createPathHandle(childPath);

				return parentOf(childHandle);
		}

	  /**
	   * True only when this path is an existing directory and the child starts with it plus '/'.
	   * So "/a/b" is parent of "/a/b/c" but not "/a/bc".
	   */
	  public boolean parentOf(PathHandle childHandle) {
			boolean isParent = false;

			if (getPath() == null || childHandle.getPath() == null) {
				return false;
			}

			File parentFile = null;

			// 부모 경로의 디렉토리 여부를 판단함
			parentFile = new File(getPath());

			if (parentFile.isDirectory()) {
				isParent = childHandle.getComparePath().startsWith(getComparePath() + '/');
			}
			
			return isParent;
	  }

	  /**
	   * String으로 지정된 경로가 현재 동일한 경로를 가지면 true 를 반환한다.
	   * 
	   * @param comparePath
	   */
	  public boolean equals(String comparePath) {
			PathHandle compareHandle = null;
			
			compareHandle = createPathHandle(comparePath);

			return equals(compareHandle);
	  }

	  /**
	   * 지정된 PathHandle 객체와 현재 객체가 동일한 경로를 가지면 true 를 반환한다.
	   * 
	   * @param compare
	   */
	  public boolean equals(PathHandle compare) {
			boolean equal = false;
			
			// Null on either side gives false. Paths compare case-insensitively on Windows and
			// exactly elsewhere.
			if (getPath() == null) {
					return false;
			} else if (compare == null) {
					return false;
			} else if (compare.getPath() == null) {
					return false;
			}

			equal = getComparePath().equals(compare.getComparePath());
			
			return equal;
	  }
	  
	  /**
	   * 배열에 포함된 확장자 중 현재 파일 객체가 붙어있는 확장자가 있는지 판단한다.
	   * 
	   * @param exts
	   */
	  public boolean hasExtension(String[] exts) {
			boolean has = false;

			for (int i = 0; i < exts.length; i++) {
				if (hasExtension(exts[i])) {
					has = true;
					break;
				}
			}

			return has;
	  }

	/**
		 * 지정된 확장자가 현재 파일객체가 붙어있는지 판단한다.
		 * 
		 * @param ext
		 */
		public boolean hasExtension(String ext) {
			boolean has = false;
			
			// Compares against the text after the last '.', so pass "java", not ".java". Matching
			// ignores case only on Windows.
			if (getPath() == null || ext == null) {
				has = false;
			} else {
				if (isWindows()) {
					has = ext.equalsIgnoreCase(getExtension());
				} else {
					has = ext.equals(getExtension());
				}
			}

			return has;
		}
		
	  /**
	   * 현재 객체의 경로가 지정된 String 으로 끝나는지 판단한다.
	   * 
	   * @param inPath
	   */
	  public boolean endsWith(String inPath) {
			boolean endsWith = false;
			
			if (inPath == null || getPath() == null) {
					return false;
			}

			// The suffix gets the same slash form as the stored path. On Windows it is also
			// lowercased to match getComparePath.
			inPath = inPath.replace('\\', '/');

			if (isWindows()) {
					endsWith = getComparePath().endsWith(inPath.toLowerCase());
			} else {
					endsWith = getComparePath().endsWith(inPath);
			}

			return endsWith;
	  }
	  
	  /**
	   * Returns the text after the last '.' of the file name, so "a.tar.gz" gives "gz". A name
	   * with no dot gives "", even in a folder such as ".config".
	   */
	  public String getExtension() {
			String ext = new String();
			int index = -1;

			if (getPath() == null) {
					return ext;
			}

			index = getPath().lastIndexOf('.');

			if (index > getPath().lastIndexOf('/') && getPath().length() > index ) {
					ext = getPath().substring(index + 1);
			} else {
					ext = new String();
			}
			
			return ext;
	  }
	  
	  /**
	   * The form used by every comparison: lowercased on Windows, unchanged elsewhere. A null path
	   * stays null.
	   */
	  private String getComparePath() {
			String thisPath = getPath();

			if (getPath() != null) {
					if (isWindows()) {
							thisPath = getPath().toLowerCase();
					} else {
							thisPath = new String(getPath());
					}
			}

			return thisPath;
	  }

	  /**
	   * 현재 환경이 윈도즈 환경인지 판단함
	   */
	  private boolean isWindows() {
			// Windows is recognised by the platform's separator character.
			if (File.separatorChar == '\\') {
					return true;
			} else {
					return false;
			}
	  }
}
