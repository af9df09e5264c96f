/*
 * Keeps a list of CStructProperty objects and converts it in both directions. load walks the
 * properties inside the bound set by the size int, splitting each stored text into parts that are
 * joined back into one property. serialize writes the size int followed by each property's own
 * encoding. The static helpers take the list as a parameter and need no extend instance.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Extend holding a list of properties ("id=value"): the size int, then each property as
 * CStructProperty writes it (a zero byte, an int length, the UTF-8 lines of its ranked parts).
 */
public class CNodeExtendProperties extends CNodeExtend {

	/**
	 * Starts empty, so a fresh extend serializes to just a size int holding 0.
	 */
	private ArrayList<CStructProperty> pProperties = new ArrayList<CStructProperty>();

	CNodeExtendProperties(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber,
			CSegmentArgs aSegmentArgs, CDefNodeExtend aDefNodeExtend) {
		super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
	}

	/**
	 * Properties from CStructProperty objects or from "id=value" strings.
	 */
	static ArrayList<CStructProperty> buildProperties(ITracer aTracer, boolean aTraceOn, List<?> aValues) {
		ArrayList<CStructProperty> wProperties = new ArrayList<CStructProperty>();
		// Any element that is not a CStructProperty is cast to String, so any other type raises
		// ClassCastException.
		for (Object wValue : aValues)
			wProperties.add((wValue instanceof CStructProperty) ? (CStructProperty) wValue
					: new CStructProperty(aTracer, aTraceOn, (String) wValue));
		return wProperties;
	}

	static int getSerializedLength(List<CStructProperty> aProperties) {
		int wLen = 0;
		for (CStructProperty wProperty : aProperties)
			wLen += wProperty.getSerializedLength();
		return wLen;
	}

	/**
	 * The properties written from aOffset to aEnd; the ranked parts of one property are joined.
	 */
	static ArrayList<CStructProperty> loadProperties(ITracer aTracer, boolean aTraceOn, byte[] aStream, int aOffset,
			int aEnd) throws CCommException {
		ArrayList<CStructProperty> wProperties = new ArrayList<CStructProperty>();
		while (aOffset < aEnd) {
			// A property needs at least STREAM_LENGTH_MINI bytes and a zero first byte; otherwise
			// wLen is -1, which the check below turns into error 51.
			int wLen = (aEnd - aOffset < CStructProperty.STREAM_LENGTH_MINI || aStream[aOffset] != 0) ? -1
					: CBytesFacilities.bytesToInt(aStream, aOffset + 1);
			aOffset += CStructProperty.STREAM_LENGTH_MINI;
			// The length is checked against what remains after the header, and a length below 1 is
			// refused; the error message gives the offset where the property started.
			if (wLen < 1 || wLen > aEnd - aOffset)
				throw new CCommException(51, "can't load property at " + (aOffset - CStructProperty.STREAM_LENGTH_MINI));
			String wText = new String(aStream, aOffset, wLen, StandardCharsets.UTF_8);
			CStructProperty wProperty = null;
			for (int wPos = 0; wPos < wText.length();) {
				int wSep = wText.indexOf(CStructProperty.SEPARATEUR, wPos);
				// A part ends at the first newline at least two characters past the next
				// SEPARATEUR, or at the end of the text when there is no separator or no such
				// newline; wPos then moves past that newline.
				int wEnd = (wSep < 0) ? -1 : wText.indexOf('\n', Math.min(wSep + 2, wText.length()));
				if (wEnd < 0)
					wEnd = wText.length();
				CStructProperty wPart = new CStructProperty(aTracer, aTraceOn, wText.substring(wPos, wEnd));
				// The first part becomes the property, and later parts are appended to it with
				// appendValue.
				if (wProperty == null)
					wProperty = wPart;
				else
					wProperty.appendValue(wPart);
				wPos = wEnd + 1;
			}
			wProperties.add(wProperty);
			aOffset += wLen;
		}
		return wProperties;
	}

	static int serializeProperties(List<CStructProperty> aProperties, byte[] aStream, int aOffset) {
		for (CStructProperty wProperty : aProperties)
			aOffset = wProperty.serialize(aStream, aOffset);
		return aOffset;
	}

	public ArrayList<CStructProperty> getPropertiesInList() {
		return pProperties;
	}

	int getSerializedLength() {
		return SIZE_LENGTH + getSerializedLength(pProperties);
	}

	String getValue() {
		return pProperties.toString();
	}

	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		int wSizeOfExtend = getStreamSize(aStream, aOffset, aAvailable);
		// A size of exactly SIZE_LENGTH gives an empty list, while -1 leaves the old list in place
		// and returns aOffset.
		if (wSizeOfExtend >= 0) {
			pProperties = loadProperties(pTracer, pTraceThisExtendOn, aStream, aOffset + SIZE_LENGTH,
					aOffset + wSizeOfExtend);
			setLoaded();
			if (isTraceCallsOn())
				traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);
			aOffset += wSizeOfExtend;
		}
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		// The int written leaves out its own four bytes, matching getStreamSize, which adds
		// SIZE_LENGTH back.
		aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, getSerializedLength(pProperties));
		return serializeProperties(pProperties, aStream, aOffset);
	}

	void setExtendValue(Object aValue) {
		try {
			// Anything other than a List, or a list element that fails to convert, is traced and
			// the current properties are kept.
			if (!(aValue instanceof List<?>))
				throw newBadClassException(aValue);
			pProperties = buildProperties(pTracer, pTraceThisExtendOn, (List<?>) aValue);
		}
		catch (Throwable e) {
			pTracer.trace(this, "setExtendValue", e);
		}
	}
}
