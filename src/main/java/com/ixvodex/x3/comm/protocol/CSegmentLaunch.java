/*
 * Represents the first segment of a connection. Its body is one byte with the server kind number,
 * followed by the same string list layout as a line segment. The reading constructor decodes the
 * byte and hands the rest to CSegmentLine.loadValues from offset 1. Writing prefixes the byte
 * before the line body.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.List;

/**
 * The first segment of a connection: the kind of server to launch, in a byte, then the launch
 * values as a line segment holds them.
 */
public class CSegmentLaunch extends CSegmentLine {

	private final EServerKind pServerKind;

	public CSegmentLaunch(ITracer aTracer, boolean aTraceThisSegOn, EServerKind aServerKind, List<String> aValues) {
		super(aTracer, aTraceThisSegOn, ESegmentKind.SEGLAUNCH, aValues);
		pServerKind = aServerKind;
	}

	CSegmentLaunch(ITracer aTracer, byte[] aBody) throws CCommException {
		// The byte is masked to read it unsigned, so 0x81 gives 129 rather than -127.
		this(aTracer, true, EServerKind.getServerKind(aBody[0] & 0xFF), loadValues(aBody, 1));
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return super.addDescrInSB(aSB).append(' ').append(pServerKind);
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return super.addDescrInTB(aTB).append(' ').append(pServerKind);
	}

	/**
	 * One byte for the server kind plus the line body.
	 */
	int getSerializedLength() {
		return 1 + super.getSerializedLength();
	}

	public EServerKind getServerKind() {
		return pServerKind;
	}

	int serialize(byte[] aStream, int aOffset) {
		return super.serialize(aStream, CBytesFacilities.appendByteInBuffer(aStream, aOffset, pServerKind.getNum()));
	}
}
