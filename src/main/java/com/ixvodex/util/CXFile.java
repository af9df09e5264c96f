/*
 * A java.io.File that copies itself and reads its content through java.nio.file.Files, reaching it
 * with toPath.
 */
package com.ixvodex.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A file: reads its bytes and copies itself.
 */
public class CXFile extends CXFileBase {

	private static final long serialVersionUID = 1L;

	public CXFile(CXFileDir aDir, String aName) {
		super(aDir, aName);
	}

	public CXFile(File aFile) {
		super(aFile.getPath());
	}

	public CXFile(String aPath) {
		super(aPath);
	}

	public CXFile(String aDirPath, String aName) {
		super(aDirPath, aName);
	}

	public void copyTo(CXFile aTarget, boolean aOverwrite) throws Exception {
		if (aOverwrite) {
			// Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException when the
			// target exists.
			Files.copy(toPath(), aTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.copy(toPath(), aTarget.toPath());
		}
	}

	public byte[] readAllBytes() throws Exception {
		// The whole file is read into memory, so its size must fit in one byte array.
		return Files.readAllBytes(toPath());
	}
}
