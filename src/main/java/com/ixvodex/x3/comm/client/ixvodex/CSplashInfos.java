/*
 * Keeps a session's splash and licence bytes and describes them to text and trace buffers. Both
 * description methods write the source flag, the byte count and a printable rendering that getText
 * builds byte by byte.
 */
package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * The splash and licence infos of a session (NDCOPMENU or a serial file), kept as bytes and
 * described as text, each unprintable byte shown as '.'.
 */
public class CSplashInfos implements IDescriber, ITraceDescriber {

	private static final String LIB_FROM_SERIAL_FILE = "FromSerialFile";
	private static final String LIB_LENGTH = "Length";
	private static final String LIB_TEXT = "Text";

	private final byte[] pData;
	private final boolean pFromSerialFile;

	public CSplashInfos(ITracer aTracer, boolean aFromSerialFile, byte[] aData) {
		pFromSerialFile = aFromSerialFile;
		// A null array is stored as an empty one, so the length is 0 and the text is empty, with
		// no null checks needed later.
		pData = (aData != null) ? aData : new byte[0];
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LIB_FROM_SERIAL_FILE, pFromSerialFile);
		CStringFacilities.addInStringDescr(aSB, LIB_LENGTH, pData.length);
		CStringFacilities.addInStringDescr(aSB, LIB_TEXT, getText());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_FROM_SERIAL_FILE, pFromSerialFile);
		aTB.appendDescr(LIB_LENGTH, pData.length);
		aTB.appendDescr(LIB_TEXT, getText());
		return aTB;
	}

	@Override
	public int getLengthOfDescr() {
		// The capacity grows with the data because the text part has one character per byte, for
		// example 64 + 100 for 100 bytes.
		return 64 + pData.length;
	}

	private String getText() {
		StringBuilder wSB = new StringBuilder(pData.length);
		for (byte wByte : pData) {
			// Only printable ASCII from 32 to 126 is kept. Bytes of 128 and above are negative in
			// Java and also become '.', so 0x41 gives 'A' while 0x0A and 0xE9 give '.'.
			wSB.append((wByte >= 32 && wByte < 127) ? (char) wByte : '.');
		}
		return wSB.toString();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
