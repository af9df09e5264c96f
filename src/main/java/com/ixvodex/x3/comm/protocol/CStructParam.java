/*
 * Holds one parameter value (number, element index and typed resu) and converts it to and from its
 * wire bytes, a trace or text description and a DOM element. Loading reads the two header shorts
 * and hands the rest of the span to CStructResu, whose own header gives the value's length.
 * getStreamSize lets a reader size a param before loading it. Writing mirrors this:
 * getSerializedLength gives the bytes needed, then serialize writes the header and the resu.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.util.CCommException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One value of a subprogram parameter: the parameter number, the element index (poste) and the
 * value. On the wire: the number and the index as shorts, then the resu.
 */
public class CStructParam implements IDescriber, ITraceDescriber {

	/**
	 * Bytes taken by the number and the index before the resu begins.
	 */
	static final int HEADER_LENGTH = 2 * CBytesFacilities.LEN_OF_SHORT;

	private final int pParamNum;
	private final int pParamPoste;
	private final CStructResu pResu;

	public CStructParam(ITracer aTracer, int aParamNum, int aParamPoste, CStructResu aResu) {
		pParamNum = aParamNum;
		pParamPoste = aParamPoste;
		pResu = aResu;
	}

	/**
	 * Loads from the aSize bytes at aOffset. The resu load rejects a span too short for the length
	 * its header declares, but aSize may be larger than the param.
	 */
	CStructParam(ITracer aTracer, boolean aTraceOn, byte[] aStream, int aOffset, int aSize) throws CCommException {
		if (aSize < HEADER_LENGTH)
			throw new CCommException(51, "can't load param: " + aSize + " available bytes");
		pParamNum = CBytesFacilities.bytesToShort(aStream, aOffset);
		pParamPoste = CBytesFacilities.bytesToShort(aStream, aOffset + CBytesFacilities.LEN_OF_SHORT);
		pResu = new CStructResu(aTracer, aTraceOn, aStream, aOffset + HEADER_LENGTH, aSize - HEADER_LENGTH);
	}

	/**
	 * The size of the param at aOffset; negative when aAvailable can't hold its headers.
	 */
	public static int getStreamSize(byte[] aStream, int aOffset, int aAvailable) {
		// The resu is sized with the header's bytes taken off the available count, so fewer than
		// the header plus two bytes yields a negative result. The result can exceed aAvailable, so
		// callers must compare it. Example: a string resu with length byte 10 gives the resu 12
		// and the param HEADER_LENGTH + 12.
		int wSize = CStructResu.getStreamSize(aStream, aOffset + HEADER_LENGTH, aAvailable - HEADER_LENGTH);
		return (wSize < 0) ? wSize : HEADER_LENGTH + wSize;
	}

	public int getParamNum() {
		return pParamNum;
	}

	public int getParamPoste() {
		return pParamPoste;
	}

	public CStructResu getResu() {
		return pResu;
	}

	public String getValue() {
		return pResu.getValue();
	}

	public int getNbNullBytes() {
		return pResu.getNbNullBytes();
	}

	public int getSerializedLength() {
		return HEADER_LENGTH + pResu.getSerializedLength();
	}

	/**
	 * The buffer must hold getSerializedLength bytes from aOffset; returns the offset after the
	 * last byte written.
	 */
	public int serialize(byte[] aStream, int aOffset) {
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pParamNum);
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pParamPoste);
		return pResu.serialize(aStream, aOffset);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, "num", pParamNum);
		CStringFacilities.addInStringDescr(aSB, "poste", pParamPoste);
		return pResu.addDescrInSB(aSB);
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("num", pParamNum);
		aTB.appendDescr("poste", pParamPoste);
		return pResu.addDescrInTB(aTB);
	}

	@Override
	public int getLengthOfDescr() {
		// Initial capacity guess for toStringDescr: a fixed part for num and poste plus the resu's
		// own guess.
		return 32 + pResu.getLengthOfDescr();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * A param element with num and poste attributes around the resu element.
	 */
	public Element toDomElement(Document aDocument) {
		Element wElement = aDocument.createElement("param");
		wElement.setAttribute("num", String.valueOf(pParamNum));
		wElement.setAttribute("poste", String.valueOf(pParamPoste));
		wElement.appendChild(pResu.toDomElement(aDocument));
		return wElement;
	}
}
