/*
 * Checks that protocol segments read back what they write: launches, actions, nodes with arguments
 * and extends, property replies, binary data and tables. It also checks the errors raised on
 * truncated or unknown frames. Most cases go through roundTrip, which serializes a segment, reads
 * it from a byte stream as the given kind, and demands identical bytes and description. Node
 * definitions come from the protocol definitions for PROTOCOL, so each node id used must exist
 * there.
 */
package com.ixvodex.x3.comm.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSegmentTest {

	private static final ITracer TRACER = CTracerNull.getInstance();
	private static final int PROTOCOL = 150067;

	/**
	 * Reads one segment of the expected kind under PROTOCOL; a failed read surfaces as
	 * CCommException.
	 */
	private static CSegment read(byte[] aFrame, ESegmentKind aKind) throws CCommException {
		return CSegment.read(TRACER, aKind, PROTOCOL, new ByteArrayInputStream(aFrame));
	}

	/** Writes, reads back, and checks that the segment read writes the same bytes. */
	private static CSegment roundTrip(CSegment aSegment, ESegmentKind aKind) throws CCommException {
		byte[] wFrame = aSegment.serialize();
		CSegment wBack = read(wFrame, aKind);
		// Comparing the bytes of the re-serialized copy catches fields that are read but lost or
		// altered.
		assertArrayEquals(wFrame, wBack.serialize());
		assertEquals(aSegment.toStringDescr(), wBack.toStringDescr());
		return wBack;
	}

	private static CSegmentNodeExtended node(int aId) throws CCommException {
		// The node is built empty from its definition and filled later by setArgsValues and
		// setExtendsValues.
		CDefNode wDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(PROTOCOL).findNode(aId);
		return new CSegmentNodeExtended(TRACER, wDef);
	}

	@Test
	public void launchSegmentsNameTheServerKind() throws Exception {
		// Every server kind must survive the round trip together with the user and password
		// values.
		for (EServerKind wKind : EServerKind.values()) {
			CSegmentLaunch wBack = (CSegmentLaunch) roundTrip(
					new CSegmentLaunch(TRACER, true, wKind, Arrays.asList("user", "pass")), ESegmentKind.SEGLAUNCH);
			assertEquals(wKind, wBack.getServerKind());
			assertEquals(Arrays.asList("user", "pass"), wBack.getValues());
		}
		byte[] wFrame = new CSegmentLaunch(TRACER, true, EServerKind.IXVODEX, new ArrayList<String>()).serialize();
		// Overwriting the first byte after the header with 8 makes the read as a launch fail with
		// why -1.
		wFrame[CSegment.HEADER_LENGTH] = 8;
		assertEquals(-1, assertThrows(CCommException.class, () -> read(wFrame, ESegmentKind.SEGLAUNCH)).getWhy());
	}

	@Test
	public void callAndBoxReplyActionsCarryTheirArguments() throws Exception {
		ArrayList<Object> wValues = new ArrayList<Object>();
		wValues.add(CStructIst.getLevelZeroStructIst(TRACER));
		wValues.add("TRT:SUBPROG");
		wValues.add(Integer.valueOf(3));
		// The list of shorts becomes extend 0, and the mixed list below becomes extend 1.
		wValues.add(new ArrayList<Short>(Arrays.asList((short) 1, (short) 1, (short) 10, (short) 378, (short) 1,
				(short) 1, (short) 0, (short) 303)));
		wValues.add(new ArrayList<Object>(Arrays.asList("abc", Integer.valueOf(42))));
		CSegmentAction wBack = (CSegmentAction) roundTrip(
				CSegmentActionFactory.buildSegmentAction(TRACER, true, PROTOCOL, 1077, wValues),
				ESegmentKind.SEGREQUEST_ACTION);
		assertEquals(1077, wBack.getId());
		assertEquals("A,@,@0,0", wBack.getNodeArgIst(0).getStructIst().toStringDescr());
		assertEquals("TRT:SUBPROG", wBack.getNodeArgString(1).getStringValue());
		assertEquals(3, wBack.getNodeArgInt(2).getIntValue());
		assertArrayEquals(new int[] { 1, 1, 10, 378, 1, 1, 0, 303 },
				((CNodeExtendTblShort) wBack.getNodeExtend(0)).getShortsInArray());
		// The expected extend length of 22 is written as 4 + 2 + 8 * 2: eight shorts of two bytes
		// each, plus six more bytes.
		assertEquals(4 + 2 + 8 * 2, wBack.getNodeExtend(0).getLength());
		// The String in the mixed list comes back as a resu typed 122, and the Integer comes back
		// as an integer resu.
		assertEquals(Arrays.asList(new CStructResu(TRACER, 122, "abc"), new CStructResu(TRACER, Integer.valueOf(42))),
				((CNodeExtendTblResu) wBack.getNodeExtend(1)).getResusInList());
		// A single CStructIstDatas is also accepted as the values of action 1025.
		wBack = (CSegmentAction) roundTrip(CSegmentActionFactory.buildSegmentAction(TRACER, true, PROTOCOL, 1025,
				new CStructIstDatas(TRACER, 46, 2)), ESegmentKind.SEGREQUEST_ACTION);
		assertEquals(1025, wBack.getId());
	}

	@Test
	public void resultNodeCarriesErrorResultParamsAndDebug() throws Exception {
		CSegmentNodeExtended wNode = node(0x130100);
		// Values follow the argument order of node 0x130100: indexes 1 and 2 read back as shorts,
		// 4 as a byte, and 3 and 5 as strings.
		wNode.setArgsValues(Arrays.asList("A,@,@0", 999, 12, "PROG", 1, "message"));
		CStructResu wResult = new CStructResu(TRACER, "47^3.14");
		CStructParam wParam = new CStructParam(TRACER, 2, 1, new CStructResu(TRACER, "122^out"));
		wNode.setExtendsValues(Arrays.asList(wResult, new ArrayList<CStructParam>(Arrays.asList(wParam)),
				Arrays.asList(CStructResu.getResuNull(TRACER), new CStructResu(TRACER, "122^trace"))));
		CSegmentNode wBack = (CSegmentNode) roundTrip(wNode, ESegmentKind.SEGNODE);
		assertEquals(0x130100, wBack.getNodeId());
		assertEquals(999, wBack.getNodeArgShort(1).getIntValue());
		assertEquals(12, wBack.getNodeArgShort(2).getIntValue());
		assertEquals("PROG", wBack.getNodeArgString(3).getStringValue());
		assertEquals(1, wBack.getNodeArgByte(4).getIntValue());
		assertEquals("message", wBack.getNodeArgString(5).getStringValue());
		assertEquals(wResult, ((CNodeExtendResu) wBack.getNodeExtend(0)).getValueResu());
		CStructParam wParamBack = ((CNodeExtendTblParam) wBack.getNodeExtend(1)).getParamsInList().get(0);
		assertEquals(2, wParamBack.getParamNum());
		// The param was given "122^out" and reads back only "out" as its value.
		assertEquals("out", wParamBack.getValue());
		assertEquals("trace", ((CNodeExtendTblResu) wBack.getNodeExtend(2)).getResusInList().get(1).getValue());
	}

	@Test
	public void selfNodeCarriesItsPropertiesWholeEvenWhenLong() throws Exception {
		char[] wLong = new char[600];
		Arrays.fill(wLong, 'v');
		CSegmentNodeExtended wNode = node(0x120C00);
		// Properties are given as key=value strings; Id=7 reads back as the int 7, and the
		// 600-character version reads back whole.
		wNode.setExtendsValues(Arrays.asList(Arrays.asList("UIAction=SetTechnoVers", "Id=7",
				"Version=" + new String(wLong), "Protocol=150067")));
		CSegmentNode wBack = (CSegmentNode) roundTrip(wNode, ESegmentKind.SEGNODE);
		ArrayList<CStructProperty> wProps = ((CNodeExtendProperties) wBack.getNodeExtend(0)).getPropertiesInList();
		assertEquals(4, wProps.size());
		assertEquals("Id", wProps.get(1).getId());
		assertEquals(7, wProps.get(1).getIntValue());
		assertEquals(new String(wLong), wProps.get(2).getStrValue());
		// A second round trip with accented text checks non-ASCII characters.
		wNode.setExtendsValues(Arrays.asList(Arrays.asList("Label=\u00e9t\u00e9")));
		wBack = (CSegmentNode) roundTrip(wNode, ESegmentKind.SEGNODE);
		assertEquals("\u00e9t\u00e9", ((CNodeExtendProperties) wBack.getNodeExtend(0)).getPropertiesInList().get(0).getStrValue());
	}

	@Test
	public void replyPropertiesSkipAnEmptyProperty() throws Exception {
		// The empty string is dropped on the way, which leaves one property.
		CSegmentReplyProperties wBack = (CSegmentReplyProperties) read(new CSegmentReplyProperties(TRACER, true,
				Arrays.asList("ComputerName=host", "")).serialize(), ESegmentKind.SEGREPLY_PROPERTIES);
		assertEquals("ComputerName=host", wBack.getPropertiesInList().get(0).toString());
		assertEquals(1, wBack.getPropertiesInList().size());
	}

	@Test
	public void windowNodeCarriesItsTextExtend() throws Exception {
		CSegmentNodeExtended wNode = node(0xE0157);
		wNode.setArgsValues(Arrays.asList("B,A,A1", "WIN", "FUNC", "stamp"));
		// The extend reads back as UTF-8 text, accent included.
		wNode.setExtendsValues(Arrays.asList("contexte é"));
		CSegmentNode wBack = (CSegmentNode) roundTrip(wNode, ESegmentKind.SEGNODE);
		assertEquals("contexte é", ((CNodeExtendTextUtf8) wBack.getNodeExtend(0)).getValue());
	}

	@Test
	public void binarySegmentAndReplyByteCarryTheirBytes() throws Exception {
		CSegmentBinary wBin = (CSegmentBinary) roundTrip(
				new CSegmentBinary(TRACER, true, CBytesFacilities.intToBytes(4242)), ESegmentKind.SEGBIN);
		assertEquals(4242, CBytesFacilities.bytesToInt(wBin.getBytes()));
		CSegmentReplyBinByte wByte = (CSegmentReplyBinByte) roundTrip(
				new CSegmentReplyBinByte(TRACER, true, (byte) 1), ESegmentKind.SEGREPLY_BYTE);
		assertEquals(1, wByte.getByteValue());
	}

	@Test
	public void tablesOfShortsAndIntsReadBackWhatTheyWrite() throws Throwable {
		// Definitions typed 84 and 85 give a short table and an int table; CNodeArgTblInt fits in
		// the CNodeArgTblShort array, so one loop tests both.
		CDefNodeArg wShorts = CDefNodeArg.instaciateDefNodeArg("t", 84);
		CDefNodeArg wInts = CDefNodeArg.instaciateDefNodeArg("t", 85);
		CNodeArgTblShort[][] wPairs = {
				{ new CNodeArgTblShort(TRACER, true, wShorts), new CNodeArgTblShort(TRACER, true, wShorts) },
				{ new CNodeArgTblInt(TRACER, true, wInts), new CNodeArgTblInt(TRACER, true, wInts) } };
		for (CNodeArgTblShort[] wPair : wPairs) {
			wPair[0].setArgValue(new ArrayList<Object>(Arrays.asList(5, -6, 7)));
			byte[] wStream = new byte[wPair[0].getSerializedLength()];
			wPair[0].serialize(wStream, 0);
			// load must consume exactly the bytes that serialize wrote, and the values read back
			// are joined with ';'.
			assertEquals(wStream.length, wPair[1].load(wStream, 0, wStream.length));
			assertEquals("5;-6;7", wPair[1].getStringValue());
		}
	}

	@Test
	public void truncatedOrUnknownSegmentsRaise() throws Exception {
		CSegmentNodeExtended wNode = node(0x130100);
		wNode.setArgsValues(Arrays.asList("A,@,@0", 0, 0, "", 0, ""));
		wNode.setExtendsValues(Arrays.asList(CStructResu.RESU_NULL, new ArrayList<CStructParam>(),
				new ArrayList<CStructResu>()));
		byte[] wFrame = wNode.serialize();
		// Dropping the last byte leaves the node one byte short of what its header declares, and
		// the read fails with why 51.
		assertEquals(51, assertThrows(CCommException.class,
				() -> read(Arrays.copyOf(wFrame, wFrame.length - 1), ESegmentKind.SEGNODE)).getWhy());
		byte[] wShortBody = Arrays.copyOf(wFrame, wFrame.length - 1);
		// Writes the shortened body length into the header so the two agree; the node still lacks
		// its last byte, and the read again fails with why 51.
		CBytesFacilities.appendIntInBuffer(wShortBody, 1, wShortBody.length - CSegment.HEADER_LENGTH);
		assertEquals(51, assertThrows(CCommException.class, () -> read(wShortBody, ESegmentKind.SEGNODE)).getWhy());
		// Byte 0xFF at the start of the body raises why 5, whether the frame is read as a node or
		// as binary.
		wFrame[CSegment.HEADER_LENGTH] = (byte) 0xFF;
		assertEquals(5, assertThrows(CCommException.class, () -> read(wFrame, ESegmentKind.SEGNODE)).getWhy());
		assertEquals(5, assertThrows(CCommException.class, () -> read(wFrame, ESegmentKind.SEGBIN)).getWhy());
		// An empty stream raises why 18.
		assertEquals(18, assertThrows(CCommException.class, () -> read(new byte[0], ESegmentKind.SEGBIN)).getWhy());
	}
}
