/*
 * Static helpers that read a file, write a string as encoded bytes, and list the files of a folder
 * by extension.
 */
package com.ixvodex.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Static helpers to read, write and list files by path.
 */
public class CFileFacilities {

	public static byte[] getFileData(String aPath) throws Exception {
		return new CXFile(aPath).readAllBytes();
	}

	public static void putFileData(String aPath, String aData, String aEncoding) throws Exception {
		// Files.write with no options creates the file or truncates an existing one.
		Files.write(Paths.get(aPath), aData.getBytes(aEncoding));
	}

	/** The files of the folder aDirPath whose name ends with aExt */
	public static ArrayList<File> listFiles(String aDirPath, String aExt) throws Exception {
		return new CXFileDir(aDirPath).scanAllTextFiles(aExt, false);
	}
}
