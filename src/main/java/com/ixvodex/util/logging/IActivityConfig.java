/*
 * Declares the settings from which an activity logger is built, setters for the name and pattern,
 * and a clone typed as this interface.
 */
package com.ixvodex.util.logging;

import java.util.logging.Level;

/**
 * Settings of an activity logger: switch, name, file pattern (%g for the rank of the file), level,
 * size limit and count of the files.
 */
public interface IActivityConfig extends Cloneable {

	IActivityConfig clone();

	int getFileCount();

	int getFileLimit();

	String getFilePattern();

	Level getLevel();

	String getName();

	boolean isOn();

	void setFilePattern(String aFilePattern);

	void setName(String aName);
}
