/*
 * Answers level queries by scanning, oldest file first, the rotating files that a
 * CActivityLoggerBasic with the same pattern and count writes, splitting each line on the shared
 * separator. Only the newest aMaxResult matching records are kept, in file order. Any failure,
 * such as an unknown level or an unreadable file, comes back as a failed CActivityRequestReply.
 */
package com.ixvodex.util.logging;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Reads the rotating files written by a CActivityLoggerBasic of the same name and file pattern.
 */
public class CActivityRequesterBasic implements IActivityRequester {

	private final String pName;
	private final String pFilePattern;
	private final int pFileCount;
	private ITracer pTracer;

	private CActivityRequesterBasic(ITracer aTracer, String aName, String aFilePattern, int aFileCount) {
		pTracer = aTracer;
		pName = aName;
		pFilePattern = aFilePattern;
		pFileCount = aFileCount;
	}

	public static IActivityRequester newRequester(ITracer aTracer, String aName, String aFilePattern, int aFileCount) {
		return new CActivityRequesterBasic(aTracer, aName, aFilePattern, aFileCount);
	}

	public void close() {
		// Only drops the tracer; no file stays open between calls, since each query reads whole
		// files.
		pTracer = null;
	}

	/**
	 * @return the path of the file of rank aGeneration, named as java.util.logging.FileHandler does
	 */
	private String buildFilePath(int aGeneration) {
		String wPattern = pFilePattern;
		// Like FileHandler, with several files and no %g the rank is appended after a dot, so
		// "act.log" with a count of 3 gives act.log.0 to act.log.2.
		if (!wPattern.contains("%g") && pFileCount > 1) {
			wPattern = wPattern + ".%g";
		}
		return wPattern.replace("%g", String.valueOf(aGeneration));
	}

	public CActivityRequestReply getLogLevelRecords(String aLevel, int aMaxResult) {
		try {
			// Level.parse accepts a name like WARNING or a number like 900, and the canonical name
			// is what the logger wrote.
			String wLevel = Level.parse(aLevel).getName();
			ArrayList<CActivityRequestRecord> wRecords = new ArrayList<CActivityRequestRecord>();
			// The file of rank 0 is the newest one.
			for (int wG = pFileCount - 1; wG >= 0; wG--) {
				File wFile = new File(buildFilePath(wG));
				// Missing ranks are skipped, as happens before the files have rotated.
				if (!wFile.isFile()) {
					continue;
				}
				for (String wLine : Files.readAllLines(wFile.toPath(), StandardCharsets.UTF_8)) {
					// The limit of 5 keeps pipes of the message in the last column; lines with
					// fewer columns are ignored.
					String[] wCols = wLine.split("\\" + CActivityLoggerBasic.SEP, 5);
					if (wCols.length == 5 && wCols[1].equals(wLevel)) {
						wRecords.add(new CActivityRequestRecord(wCols));
						// Drops the oldest kept record: with aMaxResult 2 and matches A, B, C the
						// result is B, C; with 0 the result is empty.
						if (wRecords.size() > aMaxResult) {
							wRecords.remove(0);
						}
					}
				}
			}
			// Traces only when a tracer is set and admits level 1; close clears the tracer, which
			// turns this off.
			if (pTracer != null && pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName("getLogLevelRecords");
				wTB.appendDescr("Level", wLevel);
				wTB.appendDescr("NbRecords", wRecords.size());
				pTracer.trace(this, 1, wTB);
				// The buffer taken from the tracer is handed back after use.
				pTracer.pushTraceBuffer(wTB);
			}
			return new CActivityRequestReply(wRecords);
		} catch (Exception e) {
			return new CActivityRequestReply(e);
		}
	}

	public String toStringDescr() {
		StringBuilder wSB = new StringBuilder(128);
		CStringFacilities.addInStringDescr(wSB, "Name", pName);
		CStringFacilities.addInStringDescr(wSB, "FilePattern", pFilePattern);
		CStringFacilities.addInStringDescr(wSB, "FileCount", pFileCount);
		return wSB.toString();
	}
}
