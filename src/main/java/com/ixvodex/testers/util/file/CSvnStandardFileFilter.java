/*
 * Rejects any file or directory whose name contains ".svn" anywhere, not only an exact match, so
 * sync walks skip Subversion metadata.
 */
package com.ixvodex.testers.util.file;

import java.io.File;
import java.io.FileFilter;

class CSvnStandardFileFilter implements FileFilter {

   private static final String SVN_DIR_NAME = ".svn";

   public CSvnStandardFileFilter() {
   }

   public boolean accept(File aFile) {
      return isNotSvnDir(aFile);
   }

   private boolean isNotSvnDir(File aFile) {
      if (aFile.getName().lastIndexOf(SVN_DIR_NAME) == -1)
         return true;
      return false;
   }

}
