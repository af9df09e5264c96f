/*
 * Parses single directory listing lines in UNIX, VM, MVS and OS/400 form into FileInfo, then
 * checks the name, size and folder flag each form yields.
 */
package com.ixvodex.trace.ftp;

import static org.junit.Assert.*;

import org.junit.Test;

public class FileInfoTest {

	private static FileInfo parse(String aSystem, String aLine) {
		FileInfo wInfo = new FileInfo();
		// Any system other than UNIX, VM and MVS goes to the OS/400 parser.
		if (aSystem.equals("UNIX")) wInfo.setRemoteDescriptionUNIX(aLine);
		else if (aSystem.equals("VM")) wInfo.setRemoteDescriptionVM(aLine);
		else if (aSystem.equals("MVS")) wInfo.setRemoteDescriptionMVS(aLine);
		else wInfo.setRemoteDescriptionOS400(aLine);
		return wInfo;
	}

	@Test
	public void testListingForms() {
		// A link keeps only the part before the arrow, spaces included, as its name.
		assertEquals("my link", parse("UNIX", "lrwxrwxrwx 1 u g 4 Jan 01 2020 my link -> a.txt").getName());
		FileInfo wInfo = parse("VM", "PROFILE  EXEC     V         80         12          1 1999-03-10 10:31:29 191");
		assertEquals("PROFILE.EXEC", wInfo.getName());
		// 960 = 80 * 12, the fourth field times the fifth.
		assertEquals(960, wInfo.getSize());
		assertTrue(parse("VM", "SUBDIR   DIR       -          -          -     2006-06-22 10:10:33 -").isDirectory());
		wInfo = parse("MVS", "WYL001 3390   2006/03/01  1   15  FB      80  3120  PO  PROJ.CNTL");
		assertEquals("PROJ.CNTL", wInfo.getName());
		// The line marked PO counts as a folder.
		assertTrue(wInfo.isDirectory());
		// A migrated entry has only its name, which is still found.
		assertEquals("SOME.DS", parse("MVS", "Migrated                                SOME.DS").getName());
		wInfo = parse("OS/400", "QSYS           18944 02/09/07 00:53:08 *DIR       QOpenSys/");
		// The trailing slash is dropped from the name, and *DIR marks a folder.
		assertEquals("QOpenSys", wInfo.getName());
		assertTrue(wInfo.isDirectory());
		assertEquals(18944, wInfo.getSize());
		wInfo = parse("OS/400", "MYUSER                                    *MEM       MYLIB.LIB/QCLSRC.FILE/A.MBR");
		// A *MEM entry keeps its full slash-separated path as the name and is not a folder.
		assertEquals("MYLIB.LIB/QCLSRC.FILE/A.MBR", wInfo.getName());
		assertFalse(wInfo.isDirectory());
	}
}
