/*
 * Writes a fixed-width text listing of a folder's regular files into saveFile. headFile empties
 * the target and writes a first row whose name column holds the count from fileCount. It then
 * writes one row per regular file whose name is in fileList, or one per regular file when fileList
 * is empty. Each row goes through headFileRead, which reads the whole listing into a Vector, and
 * headFileWriter, which writes those lines back and appends the new row. Subfolders are neither
 * counted nor entered.
 */
package g4c.dc000.lib.zip;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class AccessLoad {

	public void headFile(File fileFolder, String saveFile,
			String[] fileList) {

		File csvFile;
		int fileTotal;
		String fileName;
		fileName = "";
		fileTotal = 0;

		try {

			// 파일이 존재할 경우 삭제한다.
			csvFile = new File(saveFile);
			// Deleting and then recreating the file leaves it empty, so the rows below start from
			// nothing even if an older listing exists.
			if (csvFile.exists()) {
				csvFile.delete();
			}

			// 파일이 없을 경우 새로 생성한다.
			if (!csvFile.exists()) {
				FileOutputStream fos = new FileOutputStream(saveFile);
				fos.close();

			}

		} catch (Exception ex) {
		}

		// 폴더 및 파일의 정보를 가져온다.
		File[] arrayFile = fileFolder.listFiles();

		// 라인별로 write한다
		headFileRead(saveFile, fileCount(fileFolder, fileList), "", "");

		for (int iv = 0; iv < arrayFile.length; iv++) {

			if (arrayFile[iv].isDirectory()) {
				fileName = arrayFile[iv].getPath();
			}

			if (arrayFile[iv].isFile()) {

				fileName = arrayFile[iv].getPath();
				// A name that appears twice in fileList matches twice and writes two rows, and
				// fileCount counts it twice as well.
				if (fileList.length != 0) {
					for (int ivk = 0; ivk < fileList.length; ivk++) {
						if (fileList[ivk].equals(arrayFile[iv].getName())) {
							headFileRead(saveFile, arrayFile[iv].getName(),
									String.valueOf(arrayFile[iv].length()),
									fileType(arrayFile[iv].getName()));
						}
					}
				} else {
					headFileRead(saveFile, arrayFile[iv].getName(),
							String.valueOf(arrayFile[iv].length()),
							fileType(arrayFile[iv].getName()));
				}

			}

		}

	}

	private String fileType(String fileInfo) {

		int dotIndex;
		String type;
		dotIndex = 0;

		type = null;

		try {
			// For "a.txt" the result is ".txt", dot included; with no dot, lastIndexOf gives -1,
			// substring throws, and the catch returns an empty string.
			dotIndex = fileInfo.lastIndexOf('.');
			type = fileInfo.substring(dotIndex);
		} catch (StringIndexOutOfBoundsException sioe) {
			type = "";
		}

		return type;

	}

	/**
	 * Applies the same filter as headFile and returns the count as text, so it can fill the name
	 * column of the first row.
	 */
	private String fileCount(File fileFolder, String[] fileList) {

		int returnCount;
		String fileName;

		returnCount = 0;
		fileName = "";

		// 폴더 및 파일의 정보를 가져온다.
		File[] arrayFile = fileFolder.listFiles();

		for (int iv = 0; iv < arrayFile.length; iv++) {

			if (arrayFile[iv].isDirectory()) {
				fileName = arrayFile[iv].getPath();
			}

			if (arrayFile[iv].isFile()) {

				fileName = arrayFile[iv].getPath();
				if (fileList.length != 0) {
					for (int ivk = 0; ivk < fileList.length; ivk++) {
						if (fileList[ivk].equals(arrayFile[iv].getName())) {
							returnCount = returnCount + 1;
						}
					}
				} else {
					returnCount = returnCount + 1;
				}
			}

		}

		return String.valueOf(returnCount);

	}

	public void headFileRead(String headFilePath, String fileName, String size,
			String type) {

		Vector inFile;
		inFile = new Vector();

		File inputFile;
		BufferedReader inputReader;
		String inputLine;
		inputFile = null;
		inputReader = null;
		inputLine = null;

		FileWriter filewriter;
		BufferedWriter outWriter;
		filewriter = null;

		try {

			inputFile = new File(headFilePath);

			// BufferedReader를 만든다.
			inputReader = new BufferedReader(new FileReader(inputFile));

			// 한줄씩 읽어 vector에 담는다.
			inputLine = inputReader.readLine();

			while (inputLine != null) {
				inFile.addElement(new String(inputLine));
				inputLine = inputReader.readLine();
			}

			inputReader.close();

		} catch (IOException ioe) {
			// When reading fails, inFile keeps only the lines gathered so far, and the rewrite
			// below replaces the file with those lines plus the new row.
			inputReader = null;
			inputLine = null;
		}

		try {

			// Any failure while writing is dropped here, so the caller gets no sign that a row was
			// lost.
			headFileWriter(inFile, fileName, headFilePath, size, type);

		} catch (Exception e) {
		}

	}

	public void headFileWriter(Vector inFile, String fileName,
			String headFilePath, String size, String type) throws Exception {

		// FileWriter를 만든다.
		FileWriter filewriter;
		// Opening FileWriter truncates the file, which is why headFileRead read its content first
		// and this method writes it back before the row.
		filewriter = new FileWriter(headFilePath);

		BufferedWriter outWriter;
		outWriter = new BufferedWriter(filewriter);

		// 파일 내용을 복사한다.
		for (Enumeration e = inFile.elements(); e.hasMoreElements();) {
			outWriter.write((String) e.nextElement());
			outWriter.write("\n");
			outWriter.flush();
		}

		// 라인별로 write한다
		outWriter.write(spaceMake(fileName, 42) + spaceMake(size, 15) + type);
		outWriter.write("\n");
		outWriter.flush();

		// FileWriter를 종료한다.
		outWriter.close();

	}

	private String spaceMake(String getText, int length) {

		int getLength;

		getLength = 0;
		// The count uses the trimmed text, but the spaces go onto the untrimmed text; the loop
		// adds getLength-1 spaces. For "abc" with 42, getLength is 39, so 38 spaces make a
		// 41-character column; text of 41 or more characters gets no padding.
		getLength = length - getText.trim().length();

		for (int iv = 1; iv < getLength; iv++) {
			getText = getText + " ";

		}
		return getText;

	}

}
