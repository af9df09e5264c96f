/*
 * Common body of node and action segments. The constructor turns each argument and extend
 * definition into an object of the matching class, chosen by the definition's type code. After
 * that, load, getSerializedLength and serialize walk the arguments and then the extends in
 * definition order. That order is the wire layout. Values reach the objects either from a byte
 * body through load, or from caller values through setArgsValues and setExtendsValues. The
 * description methods append the id string and each element after the kind.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArgs;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.List;

/**
 * Base of the node and action segments: the arguments, then the extends, each built from the type
 * of its definition.
 */
public abstract class CSegmentArgs extends CSegment {

	/**
	 * Text id of the node or action, used in descriptions and error messages.
	 */
	private final String pIdInString;
	private final CNodeArg[] pNodeArgs;
	private final CNodeExtend[] pNodeExtends;

	CSegmentArgs(ITracer aTracer, boolean aTraceThisSegOn, ESegmentKind aKind, String aIdInString,
			CDefNodeArgs aDefArgs, CDefNodeExtends aDefExtends) throws CCommException {
		super(aTracer, aTraceThisSegOn, aKind);
		pIdInString = aIdInString;
		// A null argument definition gives no arguments; the same holds for the extends below.
		pNodeArgs = new CNodeArg[(aDefArgs != null) ? aDefArgs.size() : 0];
		for (int wI = 0; wI < pNodeArgs.length; wI++)
			pNodeArgs[wI] = newNodeArg(aDefArgs.get(wI));
		pNodeExtends = new CNodeExtend[(aDefExtends != null) ? aDefExtends.size() : 0];
		for (int wI = 0; wI < pNodeExtends.length; wI++)
			pNodeExtends[wI] = newNodeExtend(wI, aDefExtends.get(wI));
	}

	/**
	 * A type code not listed raises CCommException, so a segment can only be built when every
	 * argument type is known.
	 */
	private CNodeArg newNodeArg(CDefNodeArg aDef) throws CCommException {
		return switch (aDef.getType()) {
			case 16 -> new CNodeArgByte(pTracer, pTraceThisSegOn, aDef);
			case 32 -> new CNodeArgShort(pTracer, pTraceThisSegOn, aDef);
			case 64 -> new CNodeArgInt(pTracer, pTraceThisSegOn, aDef);
			case 96 -> new CNodeArgString(pTracer, pTraceThisSegOn, aDef);
			case 128 -> new CNodeArgIst(pTracer, pTraceThisSegOn, aDef);
			case 129 -> new CNodeArgIstDatas(pTracer, pTraceThisSegOn, aDef);
			case 80 -> new CNodeArgTblByte(pTracer, pTraceThisSegOn, aDef);
			case 81 -> new CNodeArgTblResu(pTracer, pTraceThisSegOn, aDef);
			case 82 -> new CNodeArgTblResuOld(pTracer, pTraceThisSegOn, aDef);
			case 83 -> new CNodeArgTblResuAct(pTracer, pTraceThisSegOn, aDef);
			case 84 -> new CNodeArgTblShort(pTracer, pTraceThisSegOn, aDef);
			case 85 -> new CNodeArgTblInt(pTracer, pTraceThisSegOn, aDef);
			case 86 -> new CNodeArgTblString(pTracer, pTraceThisSegOn, aDef);
			case 87 -> new CNodeArgTblParam(pTracer, pTraceThisSegOn, aDef);
			case 88 -> new CNodeArgTblBooleans(pTracer, pTraceThisSegOn, aDef);
			default -> throw new CCommException(5, "unknown type of argument [" + aDef.getTypeInString() + "]");
		};
	}

	private CNodeExtend newNodeExtend(int aIdx, CDefNodeExtend aDef) throws CCommException {
		return switch (aDef.getType()) {
			case 90 -> new CNodeExtendTextUtf8(pTracer, pTraceThisSegOn, aIdx, this, aDef);
			case 91 -> new CNodeExtendResu(pTracer, pTraceThisSegOn, aIdx, this, aDef);
			case 92 -> new CNodeExtendTblResu(pTracer, pTraceThisSegOn, aIdx, this, aDef);
			case 93 -> new CNodeExtendTblShort(pTracer, pTraceThisSegOn, aIdx, this, aDef);
			case 94 -> new CNodeExtendTblParam(pTracer, pTraceThisSegOn, aIdx, this, aDef);
			// Three type codes share the properties extend.
			case 95, 97, 98 -> new CNodeExtendProperties(pTracer, pTraceThisSegOn, aIdx, this, aDef);
			default -> throw new CCommException(5, "unknown type of extend [" + aDef.getTypeInString() + "]");
		};
	}

	public StringBuilder addDescrInSB(StringBuilder aSB) {
		super.addDescrInSB(aSB).append(' ').append(pIdInString);
		for (CNodeArg wArg : pNodeArgs)
			wArg.addDescrInSB(aSB);
		for (CNodeExtend wExtend : pNodeExtends)
			wExtend.addDescrInSB(aSB);
		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		super.addDescrInTB(aTB).append(' ').append(pIdInString);
		for (CNodeArg wArg : pNodeArgs)
			wArg.addDescrInTB(aTB);
		for (CNodeExtend wExtend : pNodeExtends)
			wExtend.addDescrInTB(aTB);
		return aTB;
	}

	public CNodeArgByte getNodeArgByte(int aIdx) {
		return (CNodeArgByte) pNodeArgs[aIdx];
	}

	public CNodeArgInt getNodeArgInt(int aIdx) {
		return (CNodeArgInt) pNodeArgs[aIdx];
	}

	public CNodeArgIst getNodeArgIst(int aIdx) {
		return (CNodeArgIst) pNodeArgs[aIdx];
	}

	public CNodeArgShort getNodeArgShort(int aIdx) {
		return (CNodeArgShort) pNodeArgs[aIdx];
	}

	public CNodeArgString getNodeArgString(int aIdx) {
		return (CNodeArgString) pNodeArgs[aIdx];
	}

	public CNodeArgTblByte getNodeArgTblByte(int aIdx) {
		return (CNodeArgTblByte) pNodeArgs[aIdx];
	}

	public CNodeExtend getNodeExtend(int aIdx) {
		return pNodeExtends[aIdx];
	}

	/**
	 * Sum over arguments and extends; the subclasses add their id bytes to it.
	 */
	int getSerializedLength() {
		int wLen = 0;
		for (CNodeArg wArg : pNodeArgs)
			wLen += wArg.getSerializedLength();
		for (CNodeExtend wExtend : pNodeExtends)
			wLen += wExtend.getSerializedLength();
		return wLen;
	}

	/**
	 * Loads the arguments and the extends from aOffset; one that the stream can't hold raises
	 * CCommException.
	 */
	void load(byte[] aStream, int aOffset) throws CCommException {
		for (CNodeArg wArg : pNodeArgs) {
			// Each element is given the bytes left after aOffset and returns the offset after
			// itself, so elements are read back to back.
			aOffset = wArg.load(aStream, aOffset, aStream.length - aOffset);
			// The isLoaded check is made after each element, so the first one the remaining bytes
			// can't fill stops the load and names that argument.
			if (!wArg.isLoaded())
				throw new CCommException(51, "truncated argument [" + wArg.pNodeDefinitionArg.getId() + "] of " + pIdInString);
		}
		for (CNodeExtend wExtend : pNodeExtends) {
			aOffset = wExtend.load(aStream, aOffset, aStream.length - aOffset);
			if (!wExtend.isLoaded())
				throw new CCommException(51, "truncated extend of " + pIdInString);
		}
	}

	/**
	 * Writes in the same order load reads, so a written body reads back to the same elements.
	 */
	int serialize(byte[] aStream, int aOffset) {
		for (CNodeArg wArg : pNodeArgs)
			aOffset = wArg.serialize(aStream, aOffset);
		for (CNodeExtend wExtend : pNodeExtends)
			aOffset = wExtend.serialize(aStream, aOffset);
		return aOffset;
	}

	/**
	 * Value i goes to argument i.
	 */
	public void setArgsValues(List<?> aValues) throws CCommException {
		for (int wI = 0; wI < aValues.size(); wI++) {
			try {
				// Any failure while setting an argument, including more values than arguments,
				// becomes CCommException 54 naming the index.
				pNodeArgs[wI].setArgValue(aValues.get(wI));
			}
			catch (Throwable e) {
				throw new CCommException(54, e, "can't set argument " + wI + " of " + pIdInString);
			}
		}
	}

	/**
	 * Value i goes to extend i.
	 */
	public void setExtendsValues(List<?> aValues) {
		// Extend failures are handled by the extends themselves; the table extends trace them and
		// do not throw.
		for (int wI = 0; wI < aValues.size(); wI++)
			pNodeExtends[wI].setExtendValue(aValues.get(wI));
	}
}
