/*
 * Packs a folder's regular files into a DEFLATED zip archive, and unpacks archives either from a
 * file into a directory or from a byte array into memory. allZip picks files by matching their
 * names against files, or takes all of them when files is empty, and hands each one through
 * fileAdd and addZipEntry to getZipEntry. Each file is read twice: once by getCrc32 to fill the
 * entry's size, time and CRC, and again to write its data. Entries are stored under the bare file
 * name, and subfolders are not included.
 */
package g4c.dc000.lib.zip;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager {
    public ZipManager() throws Exception {
    }
    
    public void addZipEntry(File file,ZipOutputStream zos)throws Exception{
    	// Data is streamed in 64 KiB reads; putNextEntry must come before the writes and
    	// closeEntry after them, or the bytes land in the wrong entry.
    	int size =65536;
    	byte[] buf=new byte[size];
    	int l = 0;
    	String chkExt = null;
    	FileInputStream fis = new FileInputStream(file);
    	try {
    	zos.putNextEntry(getZipEntry(file));
	    	BufferedInputStream in=new BufferedInputStream(fis,size);
	        while((l=in.read(buf))>-1){
	           zos.write(buf,0,l);
	        }
	        in.close();
    	} finally { fis.close(); }
	    zos.closeEntry();
    }
    
    public void allZip(String folder_name,String[] files,String zipName)throws Exception{
    	
			File folder = null;
			ZipOutputStream zos = null;
			
			// 폴더 및 파일의 정보를 가져온다.
			
			folder = new File(folder_name);
			
			zos=new ZipOutputStream(new FileOutputStream(zipName));
			try {
			zos.setMethod(ZipOutputStream.DEFLATED);
	    	
	    	if(folder.isDirectory()){
    			
				String fileName = "";
		    	// 폴더 및 파일의 정보를 가져온다.
				File[] arrayFile = folder.listFiles();
				
				for( int iv = 0; iv < arrayFile.length; iv++ ){
				
				if(arrayFile[iv].isDirectory()){
				fileName = arrayFile[iv].getPath();
				} 
				
				if(arrayFile[iv].isFile()){
				
					fileName = arrayFile[iv].getPath();
					// This skips the archive being written when it sits in the source folder, but
					// only if zipName is spelled the same as the path that listFiles builds from
					// folder_name.
					if( !zipName.equals(arrayFile[iv].getPath()) ){
					
						if(files.length != 0){
							
							for( int ivk=0; ivk < files.length; ivk++ ){
								
								if( files[ivk].equals(arrayFile[iv].getName())){
								// fileAdd swallows exceptions, so a file that cannot be read is
								// left out without notice.
								fileAdd(arrayFile[iv], "sample", iv, zos); 
								}
								
							}	
							
						} else {
						fileAdd(arrayFile[iv], "sample", iv, zos); }
					}
				
				}
				
							
				}	
				
	    	} else {throw new Exception("SourceFolder is not a directory");}
	    	
			} finally { zos.close(); }
    }
    
    public CRC32 getCrc32(File file)throws Exception{
    	int size =65536;
    	byte[] buf=new byte[size];
    	int l = 0;
		FileInputStream fis = new FileInputStream(file);
		try {
			BufferedInputStream in=new BufferedInputStream(fis,size);
			CRC32 crc32 = new CRC32();
			    while ((l=in.read(buf)) > -1) {
			     crc32.update(buf,0,l);
			    }
			    in.close();
			    return crc32;		
		} finally { fis.close(); }
    }
    
    public ZipEntry getZipEntry(File file)throws Exception{
    	FileInputStream fis = new FileInputStream(file);
    	// Opening and closing the stream first makes a missing file throw before any CRC work
    	// starts.
    	fis.close();
    	CRC32 crc=getCrc32(file);
    	ZipEntry zipEntry = new ZipEntry(file.getName());
		
		// With DEFLATED output, ZipOutputStream checks the written byte count and CRC against
		// these values at closeEntry, and throws ZipException if the file changed between the two
		// reads.
		zipEntry.setSize(file.length());
        zipEntry.setTime(file.lastModified());
        zipEntry.setCrc(crc.getValue());
        zipEntry.setComment("G4c");
    	return zipEntry;
    }
    
    public void unZipEntry(String filePath,String filename)throws Exception{
    	FileInputStream fis = new FileInputStream(filename);
    	ZipInputStream zis =new ZipInputStream(fis);  
    	ZipEntry zipEntry = null;
    	// Opening the archive as a ZipFile throws for a file whose central directory cannot be
    	// read, before any entry is extracted.
    	ZipFile zipFile = new ZipFile(filename);
    	
    	// Entry names are appended straight to filePath, so filePath needs its own trailing
    	// separator. Wrapping the name in slashes lets the check catch a ".." segment at the
    	// start, middle or end: "a/../b" becomes "/a/../b/" and is skipped, while "..x/y" is kept.
    	while((zipEntry=zis.getNextEntry())!=null){
    		// 상위 폴더로 벗어나는 항목은 건너뛴다.
    		if (("/" + zipEntry.getName().replace('\\', '/') + "/").contains("/../")) { zis.closeEntry(); continue; }
    		// 폴더 항목은 폴더를 만들고, 파일은 상위 폴더를 만든 뒤 쓴다.
    		File target = new File(filePath+zipEntry.getName());
    		if (zipEntry.isDirectory()) { target.mkdirs(); zis.closeEntry(); continue; }
    		target.getAbsoluteFile().getParentFile().mkdirs();
    		FileOutputStream fos = new FileOutputStream(target);
    	    
	    		fileWrite(zis,fos);
	    		zis.closeEntry();
	    	fos.close();
    	}
    	
    	zis.close();
    	zipFile.close();
    }
    
    public Vector unZipEntry(byte[] zipfilebuffer){
    	ZipInputStream zip;
    	try {
    		Vector vFile = new Vector();
    		ByteArrayInputStream zipfile  = new ByteArrayInputStream (zipfilebuffer);
    		zip = new ZipInputStream(zipfile);  
    		ZipEntry zipEntry = null;
    		String filename = null;
    		byte[] in;		
    		int n;
    		int k;
    		int filesize = 0;
    		
    		while((zipEntry=zip.getNextEntry())!=null){
    			
    			filename = zipEntry.getName();
    			// getSize is -1 when the size is unknown; that case, and any claimed size above
    			// the archive's length, starts the buffer at 32 bytes, and the buffer grows as
    			// data arrives. For example, a claimed size of 100000 inside a 5000-byte archive
    			// starts at 32.
    			filesize = (int)zipEntry.getSize();
    			ByteArrayOutputStream buf = new ByteArrayOutputStream(
    					(filesize > 0 && filesize <= zipfilebuffer.length) ? filesize : 32);
    			in = new byte[8192];
    			n=0;
    			k=0;
    			// read returns -1 at the end of the current entry, not at the end of the archive.
    			while ((n=zip.read(in))>-1) {
    				buf.write(in,0,n);
    				k+=n;		                
    			}			    			
			    zip.closeEntry();
	    		// Entry names are dropped, so callers depend on archive order; a directory entry
	    		// yields an empty array.
	    		vFile.addElement(buf.toByteArray());
    		}
    		
    		zip.close();
    		return vFile;
    		
		} catch (IOException e) {
			System.out.println( e );
			e.printStackTrace();
			// On an IO failure, the partial results are discarded and null is returned.
			return null;
		} 
    	
				
    }
    
    /**
	 * 파일 데이터를 입력받아 파일 데이터를 출력한다. 
	 * 
	 * @param fis
	 * @param fos
	 * @exception IOException
	 */
	private void fileWrite(InputStream fis,OutputStream fos)throws IOException{
		// Both stream monitors are held, input first and then output, for the whole copy up to the
		// end of input.
		synchronized(fis){
			synchronized(fos){
				int l;
				byte[] buffer = new byte[256];
			    while ((l = fis.read(buffer)) != -1) {
			        fos.write(buffer, 0, l);
			    }
			}
		}
	}
    
	/**
     * 파일을 zip에 추가한다. 오류는 무시한다.
     */
    private void fileAdd(File fileName, String fileExtend, int index, ZipOutputStream zos){

        int fileLength;
        String extendValue;
        fileLength = 0;
        extendValue = null;
            try {
            	addZipEntry(fileName, zos);
			} catch (Exception e) {
				
			}
 
    }

    
    /**
	 * 파일 복사.
	 */
    private void fileCopy(FileInputStream fis, FileOutputStream fos) {

        try{
            fileWrite(fis,fos);
        }catch(IOException e){}
    }
    
}
