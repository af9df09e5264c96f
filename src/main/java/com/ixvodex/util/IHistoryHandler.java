/*
 * Callback receiving history entries one at a time, with their level and text.
 */
package com.ixvodex.util;

/**
 * Receives the entries of a CHistory in order: level 0 a version, 1 a modification, 2 a detail.
 */
public interface IHistoryHandler {

	void startElement(int aLevel, String aContent);
}
