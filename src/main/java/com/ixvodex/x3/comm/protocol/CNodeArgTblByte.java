/*
 * Stores a table argument as a raw byte array. On the stream it is a short length prefix followed
 * by the bytes. load sizes pValues and the inherited count from that prefix, and serialize writes
 * pValues.length back as the prefix. setArgValue builds the array from a list of strings or
 * numbers. The text views show each byte in hexadecimal through getStringValue(int).
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

public class CNodeArgTblByte extends CNodeArgTbl implements IDescriber,ITraceDescriber
{
	/**
	 * After load or setArgValue, its length equals the element count; serialization uses the array
	 * length.
	 */
	protected byte[] pValues;


	CNodeArgTblByte(ITracer aTracer,boolean aTraceThisArgOn,CDefNodeArg aNodeDefinitionArg)
	{super(aTracer,aTraceThisArgOn,aNodeDefinitionArg);}


	/**
	 * Returns the array itself, so changes made by the caller alter what gets serialized.
	 */
	public byte[] getBytes()
	{return pValues;}


	public byte getByteValue(int aIdx)
	{return pValues[aIdx];}


	/**
	 * Masks to the unsigned range 0..255; for example, a stored byte of -1 gives 255.
	 */
	public int getIntValue(int aIdx)
	{return 0x00ff & pValues[aIdx];}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTbl#getSerializedContentLength()
	 */						
	int getSerializedContentLength()
	{return pValues.length;}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#getSerializedLength()
	 */						
	int getSerializedLength()
	{return CNodeArgShort.STREAM_LENGTH
	+ getSerializedContentLength();
	}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTbl#getStringValue(int)
	 */
	public String getStringValue(int aIdx)
	{return CBytesFacilities.byte2Hexa(pValues[aIdx]);}


	/* (non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#getStringValueLength()
	 */
	public int getStringValueLength()
	{return size()*4;}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#load(byte[],int,int)
	 */
	int load(byte[] aStream,int aOffset,int aAvailable) throws CCommException
	{
		// With too few bytes for the prefix, or a prefix announcing more bytes than available,
		// nothing is read and the offset comes back unchanged.
		if (aAvailable >= CNodeArgShort.STREAM_LENGTH) {
			try {
				int wSizeOfBytes = CBytesFacilities.bytesToShort(aStream,aOffset);
				// For example, a prefix value of 3 means the argument spans STREAM_LENGTH + 3
				// bytes.
				int wSizeOfArg   = CNodeArgShort.STREAM_LENGTH + wSizeOfBytes;
				if (aAvailable >= wSizeOfArg) {
					int wOffsetOfBytes = aOffset + CNodeArgShort.STREAM_LENGTH;
					this.setNbElement(wSizeOfBytes);
					this.pValues = new byte[wSizeOfBytes];

					for (int wI=0;wI < wSizeOfBytes;wI++) {
						pValues[wI] = aStream[wOffsetOfBytes + wI];
					}
					this.setLoaded();
					if (isTraceDebugOn()) {this.traceLoad(null,aStream,aOffset,aAvailable,wSizeOfArg);}
					aOffset = aOffset + wSizeOfArg;
				}
			}
			catch (Throwable wT) {
				// Any failure while reading, including indexing past the stream end, becomes code
				// 51 naming only the exception class.
				throw new CCommException(51
						,"can't load table of bytes argument. "+wT.getClass());
			}
		}
		return aOffset;
	}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#serialize(byte[],int)
	 */
	int serialize(byte[] aStream,int aOffset)
	{
		// The prefix here is the byte count, which equals the element count.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, this.pValues.length);
		aOffset = this.serializeContent(aStream, aOffset);
		return aOffset;
	}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTbl#serializeContent(byte[],int)
	 */
	int serializeContent(byte[] aStream,int aOffset)
	{return CBytesFacilities.appendBytesInBuffer(aStream, aOffset, pValues);}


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
			this.setNbElement(wMax);
			// The fresh array starts at zero, so an element whose conversion fails in
			// setOneArgValue stays 0.
			this.pValues = new byte[wMax];
			for (int wI=0;wI < wMax;wI++) {
				this.setOneArgValue(wI,wListOfArg.get(wI));
			}
		}
		catch (Throwable wT) {
			this.pTracer.trace(this,"setArgValue",wT);
			throw wT;
		}

	}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTblByte#setArgValue(java.lang.Object)
	 */
	private void setOneArgValue(int aIdx,Object aValue)
	{
		// Numbers are narrowed to a byte: Integer 300 becomes 44 and Double 3.9 becomes 3. A
		// String must parse within -128..127, so "200" fails.
		try {
			if (aValue instanceof String) {
				pValues[aIdx] = Byte.parseByte((String)aValue);
			}
			else if (aValue instanceof Byte) {
				pValues[aIdx] = (Byte)aValue;
			}
			else if (aValue instanceof Integer) {
				pValues[aIdx] = ((Integer)aValue).byteValue();
			}
			else if (aValue instanceof Long) {
				pValues[aIdx] = ((Long)aValue).byteValue();
			}
			else if (aValue instanceof Double) {
				pValues[aIdx] = ((Double)aValue).byteValue();
			}
			else {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument."
						,aValue.getClass().getName(),CStringFacilities.getClasseName(this.getClass())));
			}
		}
		catch (Throwable wT) {
			// Conversion errors are traced and swallowed, leaving the element unchanged and
			// letting setArgValue carry on with the next entry.
			this.pTracer.trace(this,"setOneArgValue",wT);
		}
	}


}
