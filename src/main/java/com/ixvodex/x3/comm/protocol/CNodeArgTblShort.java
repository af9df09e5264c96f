/*
 * Holds a table of short values as ints and moves it between a byte stream and Java objects. load
 * reads a length header giving the byte size of the values, then one short per element. serialize
 * writes the same layout, and getSerializedLength adds that header to the content size so a caller
 * can size the buffer beforehand. setArgValue fills the table from an ArrayList, converting each
 * entry through setOneArgValue.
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

/**
 * Fill and tracks table of short arguments.
 *
 */
public class CNodeArgTblShort
extends CNodeArgTbl
implements IDescriber, ITraceDescriber {

	// ============================================================ Attributes
	
	/** Tab of shorts. */
	protected int [] pValues;

	// ==================================================== Constructor

	CNodeArgTblShort(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}
	
	// =============================================================== Get Set

	/** Return one value of the table of short argument, as an int.
	 * @param aIdx index of the short wanted, in the table of short.
	 * @return int value of the short wanted.
	 */
	public int getIntValue(int aIdx) {
		// No bounds check is made, so an index at or past the loaded count throws from the array
		// access, as does a table that was never loaded or set.
		return pValues[aIdx];
	}
	
	// ====================================================== Special Accesors
	
	int getSerializedContentLength() {
		// Content size is fixed per element, since every value is written as one short whatever
		// its magnitude.
		return pValues.length * CNodeArgShort.STREAM_LENGTH;
	}
	int getSerializedLength() {
		return CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}

	/** Return one value of the table of short argument, as an String object.
	 * @param aIdx index of the short wanted, in the table of short.
	 * @return String value of the short wanted.
	 */
	public String getStringValue(int aIdx) {
		return String.valueOf(pValues[aIdx]);
	}
	
	// ============================================================ Emit Io
	
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		// Too few bytes even for the header leaves the table untouched and returns aOffset
		// unchanged, so the caller sees no progress.
		if ( aAvailable >= CNodeArgShort.STREAM_LENGTH ) {
			try {
				int wSizeOfShorts = CBytesFacilities.bytesToShort(aStream, aOffset);
				int wSizeOfArg = CNodeArgShort.STREAM_LENGTH + wSizeOfShorts;
				if ( aAvailable >= wSizeOfArg ) {
					
					// The header holds a byte count, not an element count: if STREAM_LENGTH is 2,
					// a header of 6 yields 3 values and the argument spans 8 bytes. Bytes left
					// over by the division are not read, yet the offset still moves past them.
					int wMax = wSizeOfShorts / CNodeArgShort.STREAM_LENGTH;
					if (wMax < 0)
						throw new CCommException(51, "can't load table of shorts argument. invalid number of elements");
					setNbElement(wMax);
					pValues = new int[wMax] ;
					int wOffsetOfShorts = aOffset + CNodeArgShort.STREAM_LENGTH;
					for(int wI=0; wI < wMax; wI++) {
						pValues[wI] = CBytesFacilities.bytesToShort(aStream, wOffsetOfShorts + (wI*CNodeArgShort.STREAM_LENGTH)); 
					}
					setLoaded();
					if (isTraceDebugOn())
						traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
					aOffset += wSizeOfArg;
				}
			}
			catch(Throwable wThrowable) {
				// Every failure, including the count check above and an out-of-range read,
				// surfaces as a CCommException with code 51 that carries only the cause's class.
				throw new CCommException(51, "can't load table of shorts argument. " + wThrowable.getClass());
			}
		}
		return aOffset;
	}
	
	int serialize(byte[] aStream, int aOffset) {
		// The header counts only the value bytes, which is what load divides to get the element
		// count.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, getSerializedContentLength()) ;
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}
	int serializeContent(byte[] aStream, int aOffset) {
		int wMax = pValues.length;
		for(int wI=0; wI< wMax; wI++) {
			aOffset = CBytesFacilities.appendShortInBuffer( aStream, aOffset, pValues[wI] ) ;
		}
		return aOffset;
	}

	// ============================================================ Backups Methods
	
	void setArgValue(Object aValue) throws Throwable {
		try {
			ArrayList<?> wListOfArg;
			int wMax;
			
			// Only an ArrayList is accepted; any other value, and a null one through getClass,
			// ends in an exception that is traced and rethrown.
			if( aValue instanceof ArrayList ) {
				wListOfArg = (ArrayList<?>)aValue;
				wMax = wListOfArg.size();
				setNbElement(wMax);
				pValues = new int[wMax];
				for(int wI=0; wI < wMax; wI++) {
					setOneArgValue(wI, wListOfArg.get(wI));
				}
			}
			else
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", 
									aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
		}
		catch (Throwable wThrowable) {
			pTracer.trace(this, "setArgValue", wThrowable);
			throw wThrowable;
		}
	}
	void setOneArgValue(int aIdx, Object aValue){
		
		try {
			 // A String must parse within the short range, while numbers are truncated by
			 // shortValue, so Integer 70000 becomes 4464 and Double 3.9 becomes 3.
			 if ( aValue instanceof String )
				 pValues[aIdx] = Short.parseShort((String)aValue);
			 else if ( aValue instanceof Byte )
				 pValues[aIdx] = ((Byte)aValue).shortValue();
			 else if ( aValue instanceof Short )
				 pValues[aIdx] = ((Short)aValue).shortValue();
			 else if ( aValue instanceof Integer )
				 pValues[aIdx] = ((Integer)aValue).shortValue();
			 else if ( aValue instanceof Long )
				 pValues[aIdx] = ((Long)aValue).shortValue();
			 else if ( aValue instanceof Double )
				 pValues[aIdx] = ((Double)aValue).shortValue();
			 else
				 throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", 
									aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
		}
		
		catch (Throwable wThrowable) {
			// Failures are traced but not rethrown, so a bad element leaves its slot at 0 and the
			// rest of the list is still converted.
			pTracer.trace(this, "setOneArgValue", wThrowable);
		}
	}
	
}
