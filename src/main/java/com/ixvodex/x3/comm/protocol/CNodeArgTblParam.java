/*
 * Holds a table of CStructParam entries whose encoded sizes vary. The stream layout is a short
 * total size, then a short entry count, then each entry; the total size covers the count field
 * plus the entries. load walks the entries, using CStructParam.getStreamSize to find each one's
 * length, and serialize writes the same layout back. Descriptions and string values delegate to
 * each entry. getParam and getStringValue return null instead of indexing when the index is at or
 * past the count or no array exists.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeArgTblParam extends CNodeArgTbl implements IDescriber,ITraceDescriber
{
	/**
	 * Null until load or setArgValue runs; hasParam keeps readers from touching it before then.
	 */
	private CStructParam[] pValues   = null;
	static final String LIB_NB_PARAMS = "nbParams";

	CNodeArgTblParam(ITracer aTracer,boolean aTraceThisArgOn,CDefNodeArg aNodeDefinitionArg)
	{super(aTracer,aTraceThisArgOn,aNodeDefinitionArg);}


	/*(non-Javadoc)
	 * @see IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		// --- construction de la description ------------
		aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		// Uses the descriptor form for the count, unlike the attribute form in the base class.
		CStringFacilities.addInStringDescr(aSB,LIB_NB_PARAMS,this.getNbElement());
		if (this.hasElement()) {
			int wMax = this.getNbElement();
			for (int wI=0;wI < wMax;wI++) {
				if (wI > 0) {aSB.append(';');}
				addDescrInSB(aSB,wI);
			}
		}
		aSB.append(']');
		return aSB;
	}


	private StringBuilder addDescrInSB(StringBuilder aSB,int aIdx)
	{
		// The entry writes its own description, so its format comes from CStructParam.
		pValues[aIdx].addDescrInSB(aSB);
		return aSB;
	}


	/*(non-Javadoc)
	 * @see ITraceDescriber#addDescrInTB(CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		// --- construction de la description ------------
		aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		aTB.appendDescr(LIB_NB_PARAMS,this.getNbElement());
		if (this.hasElement()) {
			int wMax = this.getNbElement();
			for (int wI=0;wI < wMax;wI++) {
				if (wI > 0) {aTB.append(';');}
				addDescrInTB(aTB,wI);
			}
		}
		aTB.append(']');
		return aTB;
	}


	private CTraceBuffer addDescrInTB(CTraceBuffer aTB,int aIdx)
	{
		pValues[aIdx].addDescrInTB(aTB);
		return aTB;
	}


	public int getLengthOfDescr()
	{
		// Reserves 32 characters for the id and count, then adds each entry's own estimate.
		int wLen = 32;
		if (this.hasElement()) {
			int wMax = this.getNbElement();
			for (int wI=0;wI < wMax;wI++) {
				wLen = wLen + this.getLengthOfDescr(wI);
			}
			return wLen;
		}
		return wLen;
	}


	private int getLengthOfDescr(int aIdx)
	{return pValues[aIdx].getLengthOfDescr();}


	public CStructParam getParam(int aIdx)
	{
		// Null for an index at or past the count, or when no entries are stored.
		return hasParam(aIdx)?pValues[aIdx]:null;
	}


	public CStructParam[] getParams()
	{return pValues;}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#getSerializedLength()
	 */
	int getSerializedLength()
	{return 2 * CNodeArgShort.STREAM_LENGTH
	+ getSerializedContentLength();
	}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTbl#getSerializedContentLength()
	 */
	int getSerializedContentLength()
	{
		int wLen = 0;
		int wMax = pValues.length;
		for (int wI=0;wI < wMax;wI++) {
			// Each entry reports its full encoded size, so the sum equals the bytes that
			// serializeContent writes.
			wLen = wLen + pValues[wI].getSerializedLength();
		}
		return wLen;
	}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTbl#getStringValue(int)
	 */
	public String getStringValue(int aIdx)
	{return hasParam(aIdx)?pValues[aIdx].getValue():null;}


	boolean hasParam(int aIdx)
	{
		// Only the upper bound is checked against the count.
		if (hasParam() && aIdx < getNbElement()) {return true;}
		return false;
	}


	boolean hasParam()
	{
		if (hasElement() && pValues != null) {return true;}
		return false;
	}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#load(byte[],int,int)
	 */
	int load(byte[] aStream,int aOffset,int aAvailable) throws CCommException
	{
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
			try {

				int wSizeOfData = CBytesFacilities.bytesToShort(aStream,aOffset);
				int wSizeOfArg  = CNodeArgShort.STREAM_LENGTH + wSizeOfData;

				// A zero size means an empty table: count 0, an empty array, no count field read,
				// and the offset moves past the prefix only.
				if (wSizeOfData == 0) {
					this.razNbElement();
					pValues = new CStructParam[0];
					// --- flag argument loaded ------------------------------------------------
					this.setLoaded();
					aOffset = aOffset + wSizeOfArg;
				}

				else {
					if (aAvailable >= wSizeOfArg) {

						// The count field follows the size prefix; a negative count is rejected
						// before allocating.
						int wMax =CBytesFacilities.bytesToShort(aStream,aOffset+CNodeArgShort.STREAM_LENGTH);
						if (wMax < 0) {
							throw new IllegalArgumentException("invalid number of params: "+wMax);
						}
						this.setNbElement(wMax);
						pValues = new CStructParam[wMax];

						int wTblParamHeaderSize = 2 * CNodeArgShort.STREAM_LENGTH;
						int wOffsetOfCurrentArgParam = aOffset   + wTblParamHeaderSize;
						// Remaining bytes are counted from aAvailable minus both header fields,
						// and shrink as each entry is consumed.
						int wAvailable               = aAvailable- wTblParamHeaderSize;
						
						int wSizeOfCurrentParam = 0;

						for (int wI=0;wI < wMax;wI++) {
							wSizeOfCurrentParam =
								CStructParam.getStreamSize(aStream,wOffsetOfCurrentArgParam,wAvailable);
							// Each entry size must be non-negative and fit in what remains;
							// otherwise load fails with code 51.
							if (wSizeOfCurrentParam < 0 || wSizeOfCurrentParam > wAvailable) {
								throw new IllegalArgumentException("invalid size of param: "+wSizeOfCurrentParam);
							}
							pValues[wI] =
								new CStructParam(pTracer,pTraceThisArgOn,
										aStream,wOffsetOfCurrentArgParam,wSizeOfCurrentParam);
							// Null-byte counts from every entry are added to the inherited total.
							pNbNullBytes = pNbNullBytes + pValues[wI].getNbNullBytes();

							wOffsetOfCurrentArgParam += wSizeOfCurrentParam;
							wAvailable          -= wSizeOfCurrentParam;
						}
						// --- flag argument loaded ------------------------------------------------
						this.setLoaded();
						if (isTraceDebugOn()) {this.traceLoad(null,aStream,aOffset,aAvailable,wSizeOfArg);}
						// The offset advances by the declared size, not by the sum of entry sizes.
						aOffset = aOffset + wSizeOfArg;
					}
				}
			}
			catch (Throwable wT) {
				throw new CCommException(51
						,"can't load table of params argument. "+wT.getClass());
			}
		}
		return aOffset;
	}


	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#serialize(byte[],int)
	 */
	int serialize(byte[] aStream,int aOffset)
	{
		// ----- ajout de la taille de l'argument -------------------------------------------------
		aOffset =CBytesFacilities.appendShortInBuffer(aStream,aOffset,
				this.getSerializedContentLength()+ CBytesFacilities.LEN_OF_SHORT);
		// ----- ajout du nombre d'elements dans le tableau ----------------------------------------
		int wMax = this.pValues.length;
		// For example, entries of 10 and 6 bytes give a size prefix of 16 + LEN_OF_SHORT, then a
		// count of 2, then the entries.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);
		// ----- ajout des elements du struct --------------------------------------
		aOffset = this.serializeContent(aStream, aOffset);
		return aOffset;
	}


	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTbl#serializeContent(byte[],int)
	 */
	int serializeContent(byte[] aStream,int aOffset)
	{
		int wMax = this.pValues.length;
		for (int wI=0;wI < wMax;wI++) {
			// Each entry writes its own encoding and returns the next offset, which chains the
			// entries together.
			aOffset = pValues[wI].serialize(aStream, aOffset);
		}
		return aOffset;
	}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#setArgValue(java.lang.Object)
	 */
	void setArgValue(Object aValue) throws Throwable
	{
		try {
			if (!(aValue instanceof ArrayList<?>)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument."
						,aValue.getClass().getName(),CStringFacilities.getClasseName(this.getClass())));
			}
			ArrayList<?> wListOfArg = (ArrayList<?>)aValue;
			int wMax = wListOfArg.size();
			// Entries must be CStructParam and are stored by reference. A rejected entry is traced
			// and its error is thrown back to the caller.
			this.setNbElement(wMax);
			this.pValues = new CStructParam[wMax];
			for (int wI=0;wI < wMax;wI++) {
				this.setOneArgValue(wI,wListOfArg.get(wI));
			}
		}
		catch (Throwable wT) {
			this.pTracer.trace(this,"setArgValue",wT);
			throw wT;
		}

	}


	private void setOneArgValue(int aIdx,Object aValue)
	{
		try {
			if (!(aValue instanceof CStructParam)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument."
						,aValue.getClass().getName(),CStringFacilities.getClasseName(this.getClass())));
			}
			// Stored by reference. Unlike the byte and int tables, a wrong type is rethrown, so
			// setArgValue traces it a second time and aborts the remaining entries.
			this.pValues[aIdx] = (CStructParam)aValue;
		}
		catch (Throwable wT) {
			this.pTracer.trace(this,"setArgValue",wT);
			throw wT;
		}
	}

}
