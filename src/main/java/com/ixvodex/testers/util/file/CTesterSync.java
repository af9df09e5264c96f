/*
 * Logs, without performing, the additions, deletions and updates that synchronizing a source tree
 * into a target tree would make, with both sides filtered to skip .svn entries. The overridden
 * add, delete and sync hooks receive source and target entries and report them through logWrite.
 * Each logged path is trimmed to the root paths captured in the constructor and prefixed with
 * "target->" or "from--->", so output stays short and shows which side it refers to.
 */
package com.ixvodex.testers.util.file;

import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileBase;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileDirSynchronizer;
import com.ixvodex.util.IXLogBase;

import java.io.FileFilter;

public class CTesterSync extends CXFileDirSynchronizer {

    private String pFromPath;

    private String pTargetPath;

    /**
     * super must run first so that getFromDir and getTargetDir return the directories whose
     * absolute paths are cached here as trimming prefixes.
     */
    protected CTesterSync(IXLogBase aLogger, CXFileDir targetDir, CXFileDir fromDir) throws Exception {
        super(targetDir, fromDir);
        setLogger(aLogger);
        pFromPath = getFromDir().getAbsolutePath();
        pTargetPath = getTargetDir().getAbsolutePath();
    }

    String getFromPath() {
        return pFromPath;
    }

    String getTargetPath() {
        return pTargetPath;
    }

    // Always a dry run: operations are only logged, nothing is written to the target.
    private boolean isSimulator(CXFile aFrom) {
        return true;
    }

    @Override
    protected FileFilter getFileFiletFrom() {
        return new CSvnStandardFileFilter();
    }

    @Override
    protected FileFilter getFileFiletTarget() {
        return new CSvnStandardFileFilter();
    }


    /**
     * Strips aStartPath as a plain string prefix, e.g. "/a/b/c.txt" with start "/a" gives
     * "/b/c.txt"; null or non-matching paths come back unchanged.
     */
    private String getSubPath(String aAbsolutePath, String aStartPath) {
        if (aAbsolutePath != null && aAbsolutePath.startsWith(aStartPath))
            aAbsolutePath = aAbsolutePath.substring(aStartPath.length());
        return aAbsolutePath;
    }

    private String getSubTargetPath(String aAbsolutePath) {
        return new StringBuilder().append("target->")
                                  .append(getSubPath(aAbsolutePath, getTargetPath()))
                                  .toString();
    }

    private String getSubTargetPath(CXFileBase aTarget) {
        return getSubTargetPath(aTarget.getAbsolutePath());
    }

    private String getSubFromPath(String aAbsolutePath) {
        return new StringBuilder().append("from--->")
                                  .append(getSubPath(aAbsolutePath, getFromPath()))
                                  .toString();
    }

    private String getSubFromPath(CXFileBase aFrom) {
        return getSubFromPath(aFrom.getAbsolutePath());
    }

    @Override
    protected void doAddOne(CXFile aFrom, String aKey, CXFileDir aTargetDir) throws Exception {
        boolean wIsDir = aFrom.isDirectory();
        if (wIsDir) {
            logWrite("addOneDir=[%s] in [%s] from [%s].", aKey, getSubTargetPath(aTargetDir), getSubFromPath(aFrom));
            CXFileDir wNewDir = new CXFileDir(aTargetDir, aKey);
            if (!isSimulator(aFrom))
                wNewDir.createHierarchy();
            logWrite(" - createHierarchy=[%s]", getSubTargetPath(wNewDir));
        } else {
            logWrite("addOneFile=[%s] in [%s].", aKey, getSubTargetPath(aTargetDir));
            CXFile wTargetFile = new CXFile(aTargetDir, aKey);
            if (!isSimulator(aFrom))
                aFrom.copyTo(wTargetFile, true);
            logWrite(" - copyTo [%s]", getSubTargetPath(wTargetFile));
        }

    }

    @Override
    protected void doDeleteOne(CXFile aTarget) throws Exception {
        if (!aTarget.isDirectory())
            logWrite("doDeleteOne=[%s] in [%s].", aTarget.getName(), getSubTargetPath(aTarget.getParent()));
    }

    @Override
    protected void doSyncOne(CXFile aFrom, CXFile aTarget) throws Exception {
        // Only files whose source timestamp is strictly newer than the target count as changed;
        // equal or older timestamps are ignored, as are directories.
        if ((!aFrom.isDirectory()) && aFrom.lastModified() > aTarget.lastModified()) {
            logWrite("doSyncOne=[%s] in [%s] from [%s].",
                     aTarget.getName(),
                     getSubTargetPath(aTarget.getParent()),
                     getSubFromPath(aFrom));
            if (!isSimulator(aFrom))
                aFrom.copyTo(aTarget, true);
            logWrite(" - copyTo [%s]", getSubTargetPath(aTarget));
        }
    }

}
