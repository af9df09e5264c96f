/*
 * Holds a table of strings and moves it between a byte stream, encoded as UTF-8, and Java objects.
 * The stream layout is a size header, an element count, then each string as a length prefix
 * followed by its bytes; load and serialize both follow it. getSerializedLength adds the two
 * headers to the per-string lengths computed by CNodeArgString. setArgValue fills the table from
 * an ArrayList of String entries.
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
 * Fill and tracks table of string arguments. Value Serialized in UTF8. 
 *
 */
public class CNodeArgTblString
extends CNodeArgTbl
implements IDescriber, ITraceDescriber {

	// ============================================================ Attributes
	
	protected	String [] pValues;

	// ==================================================== Constructor

	CNodeArgTblString(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}
	
	// ====================================================== Special Accesors
	
	int getSerializedLength() {
		// Two header shorts precede the content: the size and the element count.
		return CNodeArgShort.STREAM_LENGTH + CNodeArgShort.STREAM_LENGTH + getSerializedContentLength();
	}
	int getSerializedContentLength() {
		int wLen = 0;
		int wMax = pValues.length;
		for(int wI=0; wI< wMax; wI++) {
			wLen += CNodeArgString.getSerializedLengthUTF8(pTracer, pTraceThisArgOn, pValues[wI]);
		}
		return wLen;
	}

	/** Return one value, as an String object, of the table as string argument.
	 * @param aIdx index of the value of the string wanted, in the table of string.
	 * @return String value of the string wanted.
	 */
	public String getStringValue(int aIdx) {
		return pValues[aIdx];
	}
	
	// ============================================================ Emit Io
	
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		// A stream too short for the header loads nothing and returns aOffset unchanged.
		if ( aAvailable >= CNodeArgShort.STREAM_LENGTH ) { // ok, we can check header
			try {
				// The size header excludes itself but includes the count short, so adding one
				// STREAM_LENGTH gives the full span of the argument.
				int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset) + CNodeArgShort.STREAM_LENGTH;
				if ( aAvailable >= wSizeOfArg ) { // ok, we can load arg
					int wMax = CBytesFacilities.bytesToShort(aStream, aOffset + CNodeArgShort.STREAM_LENGTH) ;
					if (wMax < 0)
						throw new CCommException(51, "can't load table of String argument. invalid number of elements");
					setNbElement(wMax);
					pValues = new String [wMax];
					int wOffsetOfCurrentArgString = aOffset + CNodeArgShort.STREAM_LENGTH + CNodeArgShort.STREAM_LENGTH;
					int wSizeOfCurrentString = 0;
					for( int wI = 0; wI < wMax ; wI++ ) {
						// Each string is read from its own length prefix. The offset then moves by
						// that length plus the prefix, so a 5-byte string at offset 10 puts the
						// next prefix at 10 + 5 + STREAM_LENGTH.
						wSizeOfCurrentString = CBytesFacilities.bytesToShort(aStream, wOffsetOfCurrentArgString);
						pValues[wI] = CNodeArgString.loadStringUTF8(aStream, wOffsetOfCurrentArgString, wSizeOfCurrentString );
						wOffsetOfCurrentArgString += wSizeOfCurrentString + CNodeArgShort.STREAM_LENGTH;
						// Each empty string counts 2 toward pNbNullBytes.
						pNbNullBytes += pValues[wI].length() == 0 ? 2 : 0;
					}
					setLoaded();
					if (isTraceDebugOn())
						traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
					aOffset += wSizeOfArg;
				}
			}
			catch(Throwable wThrowable) {
				// Every failure, including the negative-count check, is rethrown as a
				// CCommException with code 51 that names only the cause's class.
				throw new CCommException(51, "can't load table of String argument. " + wThrowable.getClass());
			}
		}
		
		return aOffset;
	}

	int serialize(byte[] aStream, int aOffset) {
		// LEN_OF_SHORT is added so the size also covers the element-count short, which load relies
		// on when it adds one STREAM_LENGTH to find the end.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT) ;
		int wMax = pValues.length;
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax ) ;
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}

	int serializeContent(byte[] aStream, int aOffset) {
		int wMax = pValues.length;
		for(int wI=0; wI< wMax; wI++) {
			// Each string is written with its own length prefix, matching the per-element read in
			// load.
			aOffset = CNodeArgString.serializeStringUTF8( pTracer, pTraceThisArgOn, aStream, aOffset, pValues[wI] ) ;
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
				pValues = new String[wMax];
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
	private void setOneArgValue(int aIdx, Object aValue){
		 
		try {
			// A non-String entry is traced and not rethrown, leaving that slot null while the
			// remaining entries are still set.
			if ( aValue instanceof String )
				pValues[aIdx] = (String)aValue;
			else
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", 
									aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
		}
		
		catch (Throwable wThrowable) {
			pTracer.trace(this, "setArgValue", wThrowable);
		}
	}
	
}
