/*
 * Compares a source folder with a target folder entry by entry, matched by name, and leaves the
 * action on each to a subclass: doAddOne for names only in the source, doSyncOne for names in
 * both, doDeleteOne for names only in the target. Folders are handled like files and then
 * descended into, so a subclass sees a folder before its contents when adding or syncing, but
 * after its contents when deleting. Optional filters restrict the listing of each side, and an
 * optional logger receives logWrite messages.
 */
package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Walks a source folder and a target folder side by side and hands each difference to doAddOne
 * (only in the source), doDeleteOne (only in the target) or doSyncOne (in both), sub folders
 * included.
 */
public abstract class CXFileDirSynchronizer {

	private CXFileDir pFromDir;

	private IXLogBase pLogger = null;

	private CXFileDir pTargetDir;

	public CXFileDirSynchronizer(CXFileDir aTargetDir, CXFileDir aFromDir) throws Exception {
		// Only the source must exist; a missing target folder lists as empty, so every source
		// entry goes to doAddOne.
		if (!aFromDir.isDirectory()) {
			throw new CException(1, "The source folder [" + aFromDir.getAbsolutePath() + "] does not exist.");
		}
		pTargetDir = aTargetDir;
		pFromDir = aFromDir;
	}

	protected abstract void doAddOne(CXFile aFrom, String aKey, CXFileDir aTargetDir) throws Exception;

	protected abstract void doDeleteOne(CXFile aTarget) throws Exception;

	protected abstract void doSyncOne(CXFile aFrom, CXFile aTarget) throws Exception;

	protected FileFilter getFileFiletFrom() {
		return null;
	}

	protected FileFilter getFileFiletTarget() {
		return null;
	}

	public CXFileDir getFromDir() {
		return pFromDir;
	}

	public CXFileDir getTargetDir() {
		return pTargetDir;
	}

	/**
	 * Without a logger set, messages are dropped.
	 */
	public void logWrite(String aFormat, Object... aArgs) {
		if (pLogger != null) {
			pLogger.logWrite(aFormat, aArgs);
		}
	}

	public void setLogger(IXLogBase aLogger) {
		pLogger = aLogger;
	}

	public void synchronize() throws Exception {
		synchronize(pFromDir, pTargetDir);
	}

	private void synchronize(CXFileDir aFromDir, CXFileDir aTargetDir) throws Exception {
		// Keyed by name, in listing order; each name matched in the source loop is removed, so
		// what remains exists only in the target.
		Map<String, File> wTargets = new LinkedHashMap<String, File>();
		File[] wFiles = aTargetDir.listFiles(getFileFiletTarget());
		for (int wI = 0; wFiles != null && wI < wFiles.length; wI++) {
			wTargets.put(wFiles[wI].getName(), wFiles[wI]);
		}
		wFiles = aFromDir.listFiles(getFileFiletFrom());
		for (int wI = 0; wFiles != null && wI < wFiles.length; wI++) {
			String wKey = wFiles[wI].getName();
			File wTarget = wTargets.remove(wKey);
			if (wTarget == null) {
				doAddOne(new CXFile(wFiles[wI]), wKey, aTargetDir);
			} else {
				doSyncOne(new CXFile(wFiles[wI]), new CXFile(wTarget));
			}
			// Descending comes after doAddOne, so a folder added there is already present when its
			// contents are walked; if it is not, its listing is empty and each child is added too.
			if (wFiles[wI].isDirectory()) {
				synchronize(new CXFileDir(aFromDir, wKey), new CXFileDir(aTargetDir, wKey));
			}
		}
		for (File wTarget : wTargets.values()) {
			// Descending before doDeleteOne lets the folder's contents be deleted before the
			// folder; when the source has no such folder its listing is null, so every child
			// reaches doDeleteOne.
			if (wTarget.isDirectory()) {
				synchronize(new CXFileDir(aFromDir, wTarget.getName()), new CXFileDir(aTargetDir, wTarget.getName()));
			}
			doDeleteOne(new CXFile(wTarget));
		}
	}
}
