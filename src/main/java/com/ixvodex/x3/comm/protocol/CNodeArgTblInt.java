/*
 * Stores a table of ints, reusing the short-table layout but with a different element width. The
 * stream prefix gives the content size in bytes, not the element count, and each element takes
 * CNodeArgInt.STREAM_LENGTH bytes. load divides the prefix by that width to size pValues.
 * serialize writes back count times width, so both directions agree.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

public class CNodeArgTblInt extends CNodeArgTblShort implements IDescriber,ITraceDescriber
{


	CNodeArgTblInt(ITracer aTracer,boolean aTraceThisArgOn,CDefNodeArg aNodeDefinitionArg)
	{super(aTracer,aTraceThisArgOn,aNodeDefinitionArg);}


	/**
	 * Content bytes equal count times int width; this value, not the count, becomes the prefix.
	 */
	int getSerializedContentLength()
	{return pValues.length * CNodeArgInt.STREAM_LENGTH;}


	int getSerializedLength()
	{return CNodeArgShort.STREAM_LENGTH
	+ getSerializedContentLength();
	}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#load(byte[],int,int)
	 */						
	int load(byte[] aStream,int aOffset,int aAvailable) throws CCommException
	{
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
			try {
				int wSizeOfInts = CBytesFacilities.bytesToShort(aStream,aOffset);
				int wSizeOfArg  = CNodeArgShort.STREAM_LENGTH + wSizeOfInts;
				if (aAvailable >= wSizeOfArg) {
					// For example, a prefix of 3 × CNodeArgInt.STREAM_LENGTH gives 3 elements. A
					// remainder left by the integer division is never read, but it is still
					// skipped because the offset advances by the whole prefix value.
					int wMax = wSizeOfInts/CNodeArgInt.STREAM_LENGTH;
					this.setNbElement(wMax);
					this.pValues = new int[wMax];
					int wOffsetOfArgs = aOffset + CNodeArgShort.STREAM_LENGTH;

					for (int wI=0;wI < wMax;wI++) {
						pValues[wI] = CBytesFacilities.bytesToInt(
								aStream,wOffsetOfArgs + wI * CNodeArgInt.STREAM_LENGTH);
					}
					this.setLoaded();
					if (isTraceDebugOn()) {this.traceLoad(null,aStream,aOffset,aAvailable,wSizeOfArg);}
					aOffset = aOffset + wSizeOfArg;
				}
			}
			catch (Throwable wT) {
				// Any read failure, including indexing past the stream end, becomes code 51.
				throw new CCommException(51
						,"can't load table of shorts argument. "+wT.getClass());
			}
		}
		return aOffset;
	}


	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#serialize(byte[],int)
	 */
	int serialize(byte[] aStream,int aOffset)
	{
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, this.getSerializedContentLength());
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
			// Elements are written back to back in array order, each at the fixed int width.
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, this.pValues[wI]);
		}
		return aOffset;
	}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTblShort#setOneArgValue(int,java.lang.Object)
	 */
	void setOneArgValue(int aIdx,Object aValue)
	{
		// Wider values are narrowed: a Long of 2^32+1 becomes 1 and a Double 2.7 becomes 2.
		// Failures are traced and the element keeps its previous value.
		try {
			if (aValue instanceof String) {
				pValues[aIdx] = Integer.parseInt((String)aValue);
			}
			else if (aValue instanceof Byte) {
				pValues[aIdx] = (int)((Byte)aValue);
			}
			else if (aValue instanceof Short) {
				pValues[aIdx] = ((Short)aValue).intValue();
			}
			else if (aValue instanceof Integer) {
				pValues[aIdx] = (Integer)aValue;
			}
			else if (aValue instanceof Long) {
				pValues[aIdx] = ((Long)aValue).intValue();
			}
			else if (aValue instanceof Double) {
				pValues[aIdx] = ((Double)aValue).intValue();
			}
			else {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument."
						,aValue.getClass().getName(),CStringFacilities.getClasseName(this.getClass())));
			}
		}
		catch (Throwable wT) {
			this.pTracer.trace(this,"setOneArgValue",wT);
		}
	}

}
