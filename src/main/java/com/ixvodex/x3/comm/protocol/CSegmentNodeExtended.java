/*
 * Represents a node segment built with the extends of its node definition, which CSegmentNode.load
 * chooses when extends are defined. The extends follow the arguments through CSegmentArgs. The one
 * extra field, pSizeExtends, only appears in the descriptions.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * A node segment whose definition has extends; they follow the arguments.
 */
public class CSegmentNodeExtended extends CSegmentNode {

	/**
	 * Not used in the length or bytes written here; only set through setSizeExtends and shown in
	 * descriptions.
	 */
	private int pSizeExtends = 0;

	public CSegmentNodeExtended(ITracer aTracer, CDefNode aDefNode) throws CCommException {
		super(aTracer, aDefNode, aDefNode.getDefinitionExtends());
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return CStringFacilities.addInStringDescr(super.addDescrInSB(aSB), "sizeExtends", pSizeExtends);
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return super.addDescrInTB(aTB).appendDescr("sizeExtends", pSizeExtends);
	}

	void setSizeExtends(int aSizeExtends) {
		pSizeExtends = aSizeExtends;
	}
}
