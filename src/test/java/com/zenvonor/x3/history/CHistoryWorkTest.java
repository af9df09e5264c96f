/*
 * Checks how history work files become CHistoryWork objects. The file name prefix picks the
 * subclass and must agree with the root element. The setters feed the element built for storage.
 * Delivery patch names are turned into ids and numbers. write saves UTF-8 text in the temporary
 * folder and wraps it as a CXFileUtf8.
 */
package com.zenvonor.x3.history;

import static org.junit.Assert.*;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.CException;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.ixvodex.util.CXDomUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class CHistoryWorkTest {

	@Rule
	public TemporaryFolder pDir = new TemporaryFolder();

	private CXFileUtf8 write(String aName, String aXml) throws Exception {
		Files.write(new File(pDir.getRoot(), aName).toPath(), aXml.getBytes("UTF-8"));
		return new CXFileUtf8(new CXFileDir(pDir.getRoot().getPath()), aName);
	}

	@Test
	public void testWorkFiles() throws Exception {
		CHistoryWork wWork = CHistoryWork.newWork(write("correction_12 34.xml",
				"<correction date=\"20240102\" author=\"bob\"><bugs><bug id=\"12 34\"/></bugs><voir/><other/></correction>"));
		assertTrue(wWork instanceof CHistoryCorrection);
		// The space in the bug id "12 34" becomes a dash in the file name.
		assertEquals("correction_12-34.xml", wWork.getFileName());
		assertEquals("bob", wWork.getAuthor());
		assertEquals(1, wWork.validSchema());
		wWork.setDevDate("20240103");
		wWork.setDescription("line 1\nline 2");
		wWork.setWorkText("done");
		Element wElmt = wWork.getElmtToStore();
		assertEquals("20240103", CXDomUtils.getFirstChildElmtByTag(wElmt, "development").getAttribute("begin_date"));
		// The two-line description becomes two p elements under the bug.
		assertEquals(2, CXDomUtils.getFirstDescElmtByTag(wElmt, "bug").getElementsByTagName("p").getLength());
		// The work text ends up in description, and descriptionpub is present as well.
		assertEquals("done", CXDomUtils.getFirstChildElmtByTag(wElmt, "description").getTextContent());
		assertNotNull(CXDomUtils.getFirstChildElmtByTag(wElmt, "descriptionpub"));

		wWork = CHistoryWork.newWork(write("evolution_a.xml", "<evolution date=\"20240105\"/>"));
		assertEquals("evolution", ((CHistoryEvolution) wWork).getWorkElmtName());
		// An evolution with no bug gets a four-digit bug number starting with 11.
		assertTrue(wWork.getBugNum().matches("11\\d\\d"));
	}

	@Test
	public void testRefusedFiles() throws Exception {
		// Both are refused: "note" is not a known prefix, and an evolution file cannot hold a
		// correction root.
		CXFileUtf8[] wFiles = { write("note_1.xml", "<correction/>"), write("evolution_2.xml", "<correction/>") };
		for (CXFileUtf8 wFile : wFiles) {
			try {
				CHistoryWork.newWork(CTracerNull.getInstance(), wFile);
				fail(wFile.getName());
			} catch (CException e) {
			}
		}
	}

	@Test
	public void testDeliveryPatch() {
		CHistoryDeliveryPatch wPatch = new CHistoryDeliveryPatch(CTracerNull.getInstance(), "Build_16w_p12");
		// "Build_16w_p12" gives version name juliet, id juliet_001200 and number 169001200; patch
		// 12 is padded to 001200.
		assertEquals("juliet", wPatch.getVersionName());
		assertEquals("juliet_001200", wPatch.getId());
		assertEquals(169001200L, wPatch.getNum());
		// Without the Build_ prefix the id keeps "17w" and pads 12345 to six digits.
		assertEquals("17w_012345", new CHistoryDeliveryPatch(CTracerNull.getInstance(), "17w_12345").getId());
		// There is no patch number after the last underscore, so no number can be computed.
		assertFalse(new CHistoryDeliveryPatch(CTracerNull.getInstance(), "Build_16w_").couldCalcNum());
	}
}
