/*
 * Holds a properties reply whose body uses the same layout as a properties extend. Building,
 * loading, measuring and writing all delegate to the static helpers of CNodeExtendProperties. The
 * reading constructor loads from the whole body, offset 0 to its length.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of properties to a node (ND_SLF, ND_GFD): the properties as CStructProperty writes
 * them.
 */
public class CSegmentReplyProperties extends CSegment {

	private final ArrayList<CStructProperty> pProperties;

	/**
	 * Properties from CStructProperty objects or from "id=value" strings.
	 */
	public CSegmentReplyProperties(ITracer aTracer, boolean aTraceThisSegOn, List<?> aValues) {
		super(aTracer, aTraceThisSegOn, ESegmentKind.SEGREPLY_PROPERTIES);
		pProperties = CNodeExtendProperties.buildProperties(aTracer, aTraceThisSegOn, aValues);
	}

	CSegmentReplyProperties(ITracer aTracer, byte[] aBody) throws CCommException {
		super(aTracer, true, ESegmentKind.SEGREPLY_PROPERTIES);
		// The properties span the whole body, from offset 0 to its length.
		pProperties = CNodeExtendProperties.loadProperties(aTracer, true, aBody, 0, aBody.length);
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return super.addDescrInSB(aSB).append(' ').append(pProperties);
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return super.addDescrInTB(aTB).append(' ').append(pProperties);
	}

	public ArrayList<CStructProperty> getPropertiesInList() {
		return pProperties;
	}

	/**
	 * Length and bytes come from the same CNodeExtendProperties helpers, which keeps them
	 * consistent.
	 */
	int getSerializedLength() {
		return CNodeExtendProperties.getSerializedLength(pProperties);
	}

	int serialize(byte[] aStream, int aOffset) {
		return CNodeExtendProperties.serializeProperties(pProperties, aStream, aOffset);
	}
}
