/*
 * Builds the same small zip, jar, tar and gzipped tar archives with Apache Commons Compress and
 * checks that CXFileArch.newArch recognizes each kind and lists, reads and extracts them alike.
 * ENTRIES holds two files, one folder and an entry whose name starts with ../, so extraction must
 * keep that entry inside its target folder. newArchive picks the format from the file name, and
 * names turns file lists into comparable names.
 */
package com.ixvodex.util.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvodex.util.CXFileDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CXFileArchTest
{
  @Rule
  public TemporaryFolder pTmp = new TemporaryFolder();

  /**
   * A null content marks a folder entry, written with no data.
   */
  private static final String[][] ENTRIES = { { "a.txt", "alpha" }, { "dir/", null }, { "dir/b.txt", "beta" }, { "../evil.txt", "x" } };

  @SuppressWarnings({ "rawtypes", "unchecked" })
  private File newArchive(String aName) throws Exception
  {
    File wFile = new File(pTmp.getRoot(), aName);
    OutputStream wOS = new FileOutputStream(wFile);
    // Any name containing .tar is written as tar and a .gz suffix adds gzip under it; every other
    // name, .jar included, is written as zip.
    boolean wTar = aName.contains(".tar");
    if (aName.endsWith(".gz")) wOS = new GZIPOutputStream(wOS);
    ArchiveOutputStream wAOS = wTar ? new TarArchiveOutputStream(wOS) : new ZipArchiveOutputStream(wOS);
    for (String[] wEntry : ENTRIES)
    {
      byte[] wData = wEntry[1] == null ? new byte[0] : wEntry[1].getBytes("UTF-8");
      if (wTar)
      {
        TarArchiveEntry wTE = new TarArchiveEntry(wEntry[0]);
        // Tar entries need their size set before their data is written; zip entries do not.
        wTE.setSize(wData.length);
        wAOS.putArchiveEntry(wTE);
      }
      else
        wAOS.putArchiveEntry(new ZipArchiveEntry(wEntry[0]));
      wAOS.write(wData);
      wAOS.closeArchiveEntry();
    }
    // Closing the archive stream also closes the gzip and file streams under it.
    wAOS.close();
    return wFile;
  }

  private static List<String> names(List<File> aFiles)
  {
    List<String> wNames = new ArrayList<String>();
    // Folders get a trailing / so the lists tell them apart from files.
    for (File wFile : aFiles) wNames.add(wFile.getName() + (wFile.isDirectory() ? "/" : ""));
    return wNames;
  }

  @Test
  public void listReadAndExtractEachKind() throws Exception
  {
    String[][] wKinds = { { "t.zip", "ZIP" }, { "t.jar", "JAR" }, { "t.tar", "TAR" }, { "t.tar.gz", "TGZ" } };
    for (String[] wKind : wKinds)
    {
      CXFileArch wArch = CXFileArch.newArch(newArchive(wKind[0]));
      assertEquals(wKind[1], wArch.getArchKindName());
      // getFiles gives base names only, so ../evil.txt shows as evil.txt and dir/b.txt as b.txt.
      assertEquals(List.of("a.txt", "dir/", "b.txt", "evil.txt"), names(wArch.getFiles(null)));
      // With these flags only the top-level entries are listed, and the ../ entry is not among
      // them.
      assertEquals(List.of("a.txt", "dir/"), names(wArch.getMyFiles(null, true, false)));
      assertEquals(List.of("dir/"), names(wArch.scanAllDirs(null, null, true, false)));
      assertEquals("beta", new String(wArch.getDataEntryInBytes("dir/b.txt"), "UTF-8"));
      assertEquals("alpha", wArch.getDataEntryInString("a.txt"));

      CXFileDir wOne = new CXFileDir(pTmp.newFolder().getPath());
      // Extracting one entry re-creates its folder dir under the target.
      wArch.decompress(wOne, "dir/", "b.txt");
      assertEquals(List.of("dir"), List.of(wOne.list()));
      assertEquals(List.of("b.txt"), List.of(new File(wOne, "dir").list()));

      // The folder sub does not exist yet; decompressAll creates it, as the read below needs.
      CXFileDir wAll = new CXFileDir(new File(pTmp.newFolder(), "sub").getPath());
      wArch.decompressAll(wAll);
      assertEquals("alpha", new String(java.nio.file.Files.readAllBytes(new File(wAll, "a.txt").toPath())));
      assertTrue(new File(wAll, "dir/b.txt").isFile());
      // The ../evil.txt entry must not land in the folder above the target.
      assertFalse(wKind[0], new File(wAll.getParentFile(), "evil.txt").exists());
    }
  }
}
