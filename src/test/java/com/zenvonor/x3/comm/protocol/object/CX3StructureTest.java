/*
 * Builds X3 structures from an XML flow and checks their tree, their XML dump, the update of one
 * structure from another, and value checks against XSD restrictions. In FLOW the root ORDER holds
 * a CODE field, a QTY table and an xlink to ADDR, the element with ID 2 and ROOT 0.
 */
package com.zenvonor.x3.comm.protocol.object;

import static org.junit.Assert.*;

import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;

public class CX3StructureTest {

	private static final String FLOW = "<?xml version=\"1.0\"?><OBJECT xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
			+ "<ORDER ID=\"1\" ROOT=\"1\"><CODE>AB</CODE><ADDRESS xlink:href=\"#xpointer(id('2')\" xlink:type=\"simple\"/>"
			+ "<ORDER_QTY><QTY>3</QTY><QTY>4</QTY></ORDER_QTY></ORDER><ADDR ID=\"2\" ROOT=\"0\"><ZIP>75001</ZIP><CITY>Paris</CITY></ADDR></OBJECT>";

	private static CX3Structure parse(String aFlow, CX3StructureXmlContext aContext) throws Exception {
		// The third argument is true only when a context is given, so the tests without a context
		// pass false.
		return CX3Structure.getStructureFromXml(CDomFacilities.getDocument(aFlow).getDocumentElement(), aContext, aContext != null, false, aFlow);
	}

	private static CX3StructElem field(CX3ElementNodeStructure aStruct, String aName) {
		// Only plain fields match; tables and substructures with the same name are skipped, and no
		// match returns null.
		for (IX3Element wItem : aStruct.getListElement())
			if (wItem instanceof CX3StructElem && aName.equals(wItem.getElementName()))
				return (CX3StructElem) wItem;
		return null;
	}

	@Test
	public void testParseAndDump() throws Exception {
		CX3Structure wRoot = parse(FLOW, null);
		assertEquals("ORDER", wRoot.getElementName());
		// Index 0 is CODE, 1 is the QTY table and 2 is the ADDRESS link, which holds the fields of
		// the ADDR element.
		CX3StructureTab wTab = (CX3StructureTab) wRoot.getListElement().get(1);
		assertEquals("QTY", wTab.getElementNameId());
		// Table items carry a 1-based index: the second QTY has index 2 and is dumped as IND="2".
		assertEquals(2, wTab.getListElement().get(1).getIndex());
		CX3Structure wAddr = (CX3Structure) wRoot.getListElement().get(2);
		assertEquals("ADDRESS", wAddr.getElementNameId());
		assertEquals("Paris", field(wAddr, "CITY").getValue());

		String wDump = wRoot.DumpXml();
		assertTrue(wDump, wDump.contains("<ORDER ID=\"1\" ROOT=\"1\">"));
		assertTrue(wDump, wDump.contains("<ADDRESS xlink:href=\"#xpointer(id('2'))\" xlink:type=\"simple\"/>"));
		assertTrue(wDump, wDump.contains("<QTY IND=\"2\">4</QTY>"));
		assertTrue(wDump, wDump.contains("<ADDR ID=\"2\" ROOT=\"0\">"));
		// toClob with -1 and null gives the dump without the xlink namespace on OBJECT, so the
		// namespace is added back before comparing.
		assertEquals(wDump, wRoot.toClob(-1, null).getValue().replace("<OBJECT>", "<OBJECT xmlns:xlink=\"http://www.w3.org/1999/xlink\">"));

		try {
			// A flow whose only element has ROOT="0" raises why 50.
			parse("<OBJECT><ORDER ID=\"1\" ROOT=\"0\"/></OBJECT>", null);
			fail();
		} catch (CCommException e) {
			assertEquals(50, e.getWhy());
		}
	}

	@Test
	public void testUpdater() throws Exception {
		CX3Structure wOld = parse("<OBJECT><ORDER ID=\"1\" ROOT=\"1\"><CODE>XY</CODE></ORDER></OBJECT>", null);
		CX3Structure wNew = parse(FLOW, null);
		// The traversal writes the new structure into the old one: CODE takes AB, and the table
		// and the address are added at the same positions.
		new CX3StructureTraverserUpdater(wOld.getAllStructure(), wNew.getAllStructure()).traverse();
		assertEquals("AB", field(wOld, "CODE").getValue());
		assertTrue(wOld.getListElement().get(1) instanceof CX3StructureTab);
		assertEquals("ADDR", wOld.getListElement().get(2).getElementName());
	}

	@Test
	public void testRestrictions() throws Exception {
		Map<String, String> wXsd = new HashMap<String, String>();
		wXsd.put("ORDER_STC", "<xs:schema xmlns:xs=\"x\"><xs:import schemaLocation=\"ADDR_STC\"/><xs:element name=\"ORDER\"><xs:complexType>"
				+ "<xs:sequence><xs:element name=\"ADDRESS\" type=\"serp1:ADDR\"/></xs:sequence></xs:complexType></xs:element></xs:schema>");
		wXsd.put("ADDR_STC", "<xs:schema xmlns:xs=\"x\"><xs:element name=\"ADDR\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"ZIP\" type=\"xs:integer\"><xs:restriction base=\"xs:integer\"><xs:minInclusive value=\"1000\"/>"
				+ "<xs:maxInclusive value=\"99999\"/></xs:restriction></xs:element>"
				+ "<xs:element name=\"CITY\" type=\"xs:string\"><xs:restriction base=\"xs:string\"><xs:maxLength value=\"5\"/>"
				+ "</xs:restriction></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>");
		// Serves the two schemas from the map and returns null for any other name; the cache
		// methods keep nothing.
		IDescriptionRetreiver wRetriever = new IDescriptionRetreiver() {
			public void AddCacheEntity(String aKey, Object aEntity) {
			}

			public Object getCacheEntity(String aKey) {
				return null;
			}

			public Document getDom(String aName, String aExt, String aSol, String aFolder, boolean aCache) throws Exception {
				return wXsd.containsKey(aName) ? CDomFacilities.getDocument(wXsd.get(aName)) : null;
			}
		};
		CX3Structure wRoot = parse(FLOW, new CX3StructureXmlContext("SOL", "FLD", wRetriever));
		// NONE_STC is not in the map, so describing against it raises.
		assertThrows(CCommException.class, () -> new CX3StructureTraverserDescr(wRoot.getAllStructure(), "NONE_STC", "SOL", "FLD", wRetriever, false).traverse());
		CX3Structure wAddr = (CX3Structure) wRoot.getListElement().get(2);
		CX3StructElem wZip = field(wAddr, "ZIP");
		CX3StructElem wCity = field(wAddr, "CITY");
		// ZIP 75001 lies within 1000..99999, and Paris has 5 characters, equal to maxLength.
		assertTrue(wZip.isMatchRestriction());
		assertTrue(wCity.isMatchRestriction());
		// 999 falls below 1000 and Bordeaux has 8 characters, over 5, so both checks now fail.
		wZip.setValue("999");
		wCity.setValue("Bordeaux");
		assertFalse(wZip.isMatchRestriction());
		assertFalse(wCity.isMatchRestriction());
	}
}
