package g4c.dc000.lib.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Extends the Swing filter and implements java.io.FileFilter, so one instance serves JFileChooser
 * and File.listFiles.
 */
public class ExtensionFilter extends FileFilter implements java.io.FileFilter {
	private Vector include = new Vector();
	private Vector exclude = new Vector();
    private String descTitle = new String();
    private boolean directoryValid = true;
	private boolean excludeOnly = false;
	
    /**
     * include 에 들어있는 확장자를 가지고 있을경우 exclude 에 들어있는 확장자가 아니면 true
     * 
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File fileToCheck) {
		boolean acceptFile = false;

        int count = include.size();
		PathHandle handle = null;
		
		// A null file is accepted. Directories are judged only by directoryValid, never by
		// extension or exclusion.
		if (fileToCheck == null) {
			acceptFile = true;
		} else if (fileToCheck.isDirectory()) {
			acceptFile = isDirectoryValid();
        } else {
			handle = PathHandle.createPathHandle(fileToCheck);

			// excludeOnly 가 아니면 include 확장자를 기준으로 판단함
			if (!isExcludeOnly()) {
				// Without excludeOnly, a file needs an included extension and no matching
				// exclusion, so an empty include list accepts no files.
				for (int i = 0; i < count; i++) {
					String current = include.elementAt(i).toString();
					
					if (handle.hasExtension(current)) {
						acceptFile = !exclude(handle);
					}
				}
            
				return acceptFile;
			} else {
				// With excludeOnly set, the include list is ignored and only exclusions reject a
				// file.
				acceptFile = !exclude(handle);
			}
        }

        return acceptFile;
    }
	
	/**
	 * 지정된 파일이 exclude 로 지정된 파일은 아닌지 경로의 끝부분을 기준으로 판단함.
	 */
    private boolean exclude(PathHandle handle) {
        // Matches on the end of the whole path, so an entry "java" also excludes a file named
        // "notjava".
        boolean ex = false;
            
        String cursor = new String();
            
		for (int i = 0; i < exclude.size(); i++) {
			cursor = exclude.elementAt(i).toString();
				
			if (handle.endsWith(cursor)) {
				ex = true;
				break;
            }
        }
            
        return ex;
    }
    
    /**
     * Add a file type to show.
     * @param in A single file type, e.g. "java".
     */
    public void addExtension(String in) {
	
        // Entries are stored trimmed and lowercased, and duplicates are not added twice.
        if (in != null) {
            in = in.toLowerCase().trim();
        }
        
        if (!include.contains(in)) {
            include.addElement(in);
        }
    }
    
    /**
     * Add a file type to exclude.
     * @param ex A single file type, e.g. "java".
     */
    public void addExclusion(String ex) {
	
        if (ex != null) {
            ex = ex.toLowerCase().trim();
        }
        
        if (!exclude.contains(ex)) {
            exclude.addElement(ex);
        }
    }
    
    /** 
     * Returns the human readable description of this filter. For
     * example: "JPEG and GIF Image Files (*.jpg, *.gif)" */
    public String getDescription() {
        // Title "Java" with the single extension java gives "Java (*.java)". With no extensions it
        // gives "Java (*.*)".
        StringBuffer desc = new StringBuffer();
        
        desc.append(getDescriptionTitle());
        desc.append(' ');
        desc.append('(');
        
        // 포함된 확장자가 하나도 없을경우 *.* 로 표시
        if (include.size() != 0) {
            int count = include.size();
            for (int i = 0; i < count; i++) {
                desc.append('*');
                desc.append('.');
                desc.append((String)include.elementAt(i));
                
                if (i < count - 1) {
                    desc.append(',');
                    desc.append(' ');
                }
            }
        } else {
        	desc.append('*');
            desc.append('.');
        	desc.append('*');
        }
        
        desc.append(')');
        
        return desc.toString();
    }
    
    /**
     * Set the display title of this filter
     */
    public void setDescriptionTitle(String d) {
        descTitle = d;
    }
    
    /**
     * Get the display title of this filter
     */
    public String getDescriptionTitle() {
        return descTitle;
    }
    
    /**
     * Sets the validity of directory selection.
     * 
     * @param valid true : Directory selection allowed, false: otherwise
     */
    public void setDirectoryValid(boolean valid) {
        directoryValid = valid;
    }
    
    /**
     * Returns directory validity.
     */
    public boolean isDirectoryValid() {
        return directoryValid;
    }
    
	public boolean isExcludeOnly() {
		return excludeOnly;
	}

	public void setExcludeOnly(boolean b) {
		excludeOnly = b;
	}
}
