/*
 * Base of every segment and the single entry point for reading one from a stream. read checks the
 * kind byte, reads the big-endian body length and the body. It then hands the body to the
 * constructor or static load of the subclass for that kind. Node and action bodies are decoded
 * with the definitions of the given protocol, looked up through getProtocolDef. For writing,
 * serialize() asks the subclass for its body length, writes the five-byte header and lets the
 * subclass write the body at offset 5. Subclasses must keep getSerializedLength equal to the bytes
 * their serialize writes.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDef;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A segment, the unit that the client and the server exchange. Every kind has the same frame: a
 * byte with the kind (ESegmentKind ordinal), an int with the size of the body, then the body
 * (numbers big-endian, strings as a short byte count and UTF-8 bytes):
 * <ul>
 * <li>SEGLAUNCH: a byte with the server kind number, then a SEGLINE body;</li>
 * <li>SEGLINE: a short with the number of strings, then the strings;</li>
 * <li>SEGBIN: the bytes; SEGREPLY_BYTE: one byte;</li>
 * <li>SEGREPLY_PROPERTIES: the properties as CStructProperty writes them;</li>
 * <li>SEGNODE: the node id in three bytes, then the arguments and the extends of its definition;</li>
 * <li>SEGREQUEST_ACTION: the action id in a short, then the arguments and the extends of its
 * definition.</li>
 * </ul>
 * The reader names the kind it expects; another kind, a kind with no body layout, an unknown node
 * or action and a body shorter than its layout raise CCommException.
 */
public abstract class CSegment implements IDescriber, ITraceDescriber {

	/**
	 * One kind byte plus a four-byte length; a SEGREPLY_BYTE frame is therefore 5 + 1 = 6 bytes.
	 */
	static final int HEADER_LENGTH = 5;

	ITracer pTracer;
	boolean pTraceThisSegOn;
	private final ESegmentKind pKind;

	CSegment(ITracer aTracer, boolean aTraceThisSegOn, ESegmentKind aKind) {
		pTracer = aTracer;
		pTraceThisSegOn = aTraceThisSegOn;
		pKind = aKind;
	}

	/**
	 * Shared by node and action decoding; a protocol with no definitions raises CCommException
	 * rather than returning null.
	 */
	static CProtocolDef getProtocolDef(int aProtocolNum) throws CCommException {
		CProtocolDef wProtocolDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(aProtocolNum);
		if (wProtocolDef == null)
			throw new CCommException(15, "no definition of protocol " + aProtocolNum);
		return wProtocolDef;
	}

	/**
	 * Reads one segment of the kind aKind; nodes and actions are decoded with the definitions of
	 * protocol aProtocolNum.
	 */
	public static CSegment read(ITracer aTracer, ESegmentKind aKind, int aProtocolNum, InputStream aStream)
			throws CCommException {
		byte[] wBody;
		try {
			// A negative value means the stream ended before the kind byte.
			int wKind = aStream.read();
			if (wKind < 0)
				throw new CCommException(18, "connection closed while waiting for " + aKind);
			if (wKind != aKind.ordinal())
				throw new CCommException(5, "segment of kind [" + wKind + "] where " + aKind + " was expected");
			DataInputStream wIn = new DataInputStream(aStream);
			// DataInputStream reads the length big-endian, matching appendIntInBuffer in
			// serialize.
			int wLen = wIn.readInt();
			// readNBytes throws IllegalArgumentException on a negative length, which the catch
			// below turns into CCommException 51; a short read yields fewer bytes and is caught by
			// the EOFException check.
			wBody = wIn.readNBytes(wLen);
			if (wBody.length < wLen)
				throw new EOFException();
		}
		catch (IOException | IllegalArgumentException e) {
			throw new CCommException(51, e, "truncated segment " + aKind);
		}
		// Decoding errors that surface as runtime exceptions, such as an index past the end of a
		// body too short for its layout, are wrapped as CCommException 51.
		try {
			switch (aKind) {
				case SEGLAUNCH:
					return new CSegmentLaunch(aTracer, wBody);
				case SEGLINE:
					return new CSegmentLine(aTracer, true, aKind, CSegmentLine.loadValues(wBody, 0));
				case SEGBIN:
					return new CSegmentBinary(aTracer, true, wBody);
				case SEGREPLY_BYTE:
					// Only the first byte is used; an empty body fails with an index error and is
					// reported through the catch below.
					return new CSegmentReplyBinByte(aTracer, true, wBody[0]);
				case SEGREPLY_PROPERTIES:
					return new CSegmentReplyProperties(aTracer, wBody);
				case SEGNODE:
					return CSegmentNode.load(aTracer, aProtocolNum, wBody);
				case SEGREQUEST_ACTION:
					return CSegmentAction.load(aTracer, aProtocolNum, wBody);
				default:
					throw new CCommException(5, "no segment of kind " + aKind);
			}
		}
		catch (RuntimeException e) {
			throw new CCommException(51, e, "can't load segment " + aKind);
		}
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB.append(pKind.name());
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB.append(pKind.name());
	}

	/**
	 * aLevel is ignored; the full description is the short one.
	 */
	public CTraceBuffer addDescrFullInTB(CTraceBuffer aTB, int aLevel) {
		return addDescrInTB(aTB);
	}

	public int getLengthOfDescr() {
		return 128;
	}

	public boolean isSegmentAction() {
		return pKind.isSegmentAction();
	}

	public boolean isSegmentLaunch() {
		return pKind.isSegmentLaunch();
	}

	public boolean isSegmentNode() {
		return pKind.isSegmentNode();
	}

	/**
	 * The whole frame of the segment.
	 */
	public byte[] serialize() {
		// The body length is computed first because the header carries it and the array must be
		// sized before anything is written.
		int wLen = getSerializedLength();
		byte[] wStream = new byte[HEADER_LENGTH + wLen];
		int wOffset = CBytesFacilities.appendByteInBuffer(wStream, 0, pKind.ordinal());
		// appendIntInBuffer returns offset 5, where the subclass starts its body.
		serialize(wStream, CBytesFacilities.appendIntInBuffer(wStream, wOffset, wLen));
		return wStream;
	}

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * The size of the body.
	 */
	abstract int getSerializedLength();

	/**
	 * Writes the body at aOffset and returns the offset after it.
	 */
	abstract int serialize(byte[] aStream, int aOffset);
}
