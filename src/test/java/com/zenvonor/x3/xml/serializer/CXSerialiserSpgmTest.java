/*
 * Checks the annotation-driven serializer of subprogram parameters. An annotated bean is written
 * as spgm XML, one param per annotated value, and a list of CStructParam is written back into a
 * bean by parameter number and slot. COrder covers a single string, an integer, a string
 * collection and a collection of CLine objects. CHead covers an object parameter that starts out
 * null.
 */
package com.zenvonor.x3.xml.serializer;

import static org.junit.Assert.*;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CXSerialiserSpgmTest {

	@X3Spgm(traitement = "TRT", subProg = "SUB")
	public static class COrder {
		private String pCode;
		private Integer pQty;
		private final List<String> pTags = new ArrayList<String>();
		private final List<CLine> pLines = new ArrayList<CLine>();

		@X3Param(id = "CODE", type = "C", size = 10, paramNum = 0)
		public String getCode() {
			return pCode;
		}

		@X3Param(id = "CODE", type = "C", size = 10, paramNum = 0)
		public void setCode(String aCode) {
			pCode = aCode;
		}

		@X3Param(id = "QTY", type = "I", paramNum = 1)
		public Integer getQty() {
			return pQty;
		}

		@X3Param(id = "QTY", type = "I", paramNum = 1)
		public void setQty(Integer aQty) {
			pQty = aQty;
		}

		@X3ParamCollection(id = "TAGS", type = "C", size = 5, dim = "3", paramNum = 2)
		public List<String> getTags() {
			return pTags;
		}

		@X3ParamObject(paramNum = 3, isCollection = true)
		public List<CLine> getLines() {
			return pLines;
		}
	}

	@X3ParamClass
	public static class CLine {
		private String pItem;

		public CLine() {
		}

		CLine(String aItem) {
			pItem = aItem;
		}

		@X3Param(id = "ITM", type = "C", paramNum = 0)
		public String getItem() {
			return pItem;
		}

		@X3Param(id = "ITM", type = "C", paramNum = 0)
		public void setItem(String aItem) {
			pItem = aItem;
		}
	}

	@X3Spgm(traitement = "TRT", subProg = "HEAD")
	public static class CHead {
		private CLine pLine;

		@X3ParamObject(paramNum = 0)
		public CLine getLine() {
			return pLine;
		}

		/**
		 * Only the getter carries the annotation, yet unSerialize still fills the line.
		 */
		public void setLine(CLine aLine) {
			pLine = aLine;
		}
	}

	/**
	 * Same subprogram at version 2, inheriting the annotated getter of CHead; the second test
	 * expects it to be filled the same way.
	 */
	@X3Spgm(traitement = "TRT", subProg = "HEAD", version = 2)
	public static class CHeadFlat extends CHead {
	}

	private static CStructParam param(int aNum, int aPoste, String aValue) {
		// Every param value is a string resu, even for the integer QTY.
		return new CStructParam(CTracerNull.getInstance(), aNum, aPoste, new CStructResu(CTracerNull.getInstance(), CStructResu.TYP_STR, aValue));
	}

	@Test
	public void testSerializeAndBack() throws Exception {
		COrder wOrder = new COrder();
		wOrder.setCode("A1");
		wOrder.setQty(4);
		wOrder.getTags().addAll(Arrays.asList("x", "y"));
		wOrder.getLines().addAll(Arrays.asList(new CLine("p"), new CLine("q")));
		// QTY has no size in its annotation and writes size 0; TAGS keeps its declared dim 3 with
		// nb 2; the two lines give one ITM param with dim and nb both 2.
		assertEquals("<spgm id=\"TRT:SUB\">" //
				+ "<param dim=\"1\" id=\"CODE\" nb=\"1\" size=\"10\" typ=\"C\"><resu>A1</resu></param>"
				+ "<param dim=\"1\" id=\"QTY\" nb=\"1\" size=\"0\" typ=\"I\"><resu>4</resu></param>"
				+ "<param dim=\"3\" id=\"TAGS\" nb=\"2\" size=\"5\" typ=\"C\"><resu>x</resu><resu>y</resu></param>"
				+ "<param dim=\"2\" id=\"ITM\" nb=\"2\" size=\"0\" typ=\"C\"><resu>p</resu><resu>q</resu></param></spgm>",
				CDomFacilities.toXml(CXSerialiserSpgmDefault.newSerialize().serialize(wOrder)));

		COrder wBack = new COrder();
		// Each param is given as number, slot and value. Param 2 at slot 1 puts z in the second
		// tag, with the first slot filled with "", and param 3 at slot 0 creates a first line with
		// item r.
		CXSerialiserSpgmDefault.newSerialize().unSerialize(
				new ArrayList<CStructParam>(Arrays.asList(param(0, 0, "B2"), param(1, 0, "7"), param(2, 1, "z"), param(3, 0, "r"))), wBack);
		assertEquals("B2", wBack.getCode());
		assertEquals(Integer.valueOf(7), wBack.getQty());
		assertEquals(Arrays.asList("", "z"), wBack.getTags());
		assertEquals("r", wBack.getLines().get(0).getItem());
	}

	@Test
	public void testUnSerializeIntoObjectParamNotYetSet() throws Exception {
		CHead wBack = new CHead();
		// getLine is null before the call, so unSerialize creates the CLine that holds m.
		CXSerialiserSpgmDefault.newSerialize().unSerialize(new ArrayList<CStructParam>(Arrays.asList(param(0, 0, "m"))), wBack);
		assertEquals("m", wBack.getLine().getItem());
		CHeadFlat wFlat = new CHeadFlat();
		CXSerialiserSpgmDefault.newSerialize().unSerialize(new ArrayList<CStructParam>(Arrays.asList(param(0, 0, "f"))), wFlat);
		assertEquals("f", wFlat.getLine().getItem());
	}
}
