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

/**
 * Fill and tracks table of "resus" arguments.
 *
 */

public class CNodeArgTblResu
extends CNodeArgTbl
implements IDescriber, ITraceDescriber {

	// ============================================================ Attributes
	
	CStructResu	[] pValues = null;

	// =============================================================== Static
	
	static final String LIB_NB_RESUS	= "nbResus";
	static final String LIB_RESU_NULL	= "Resu[%s] is null";
	
	// ==================================================== Constructor

	CNodeArgTblResu(ITracer aTracer, boolean aTraceThisArgOn, CDefNodeArg aNodeDefinitionArg) {
		super(aTracer, aTraceThisArgOn, aNodeDefinitionArg);
	}
	public CNodeArgTblResu(ITracer aTracer, int aNbResus) {
		this(aTracer, true, CDefNodeArg.instaciateDefNodeArg("work", 81));
		
		initValues(aNbResus);
	}
	/**
	 * Every slot gets an empty CStructResu, so setResuValue, which dereferences the slot, works
	 * before any setResu call.
	 */
	void initValues(int aNbResus) {
		setNbElement(aNbResus);
		pValues = new CStructResu[aNbResus];
		for(int wI=0;wI< aNbResus;wI++){
			pValues[wI] = new CStructResu(pTracer, 0, 0);
		}
	}
	
	// ======================================================= I Describer
	
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		aSB.append(' ').append(pNodeDefinitionArg.getId()).append('=').append('[');
		CStringFacilities.addInStringAttributs(aSB, LIB_NB_RESUS,  getNbElement());
		if (hasElement()) {
			int wMax = getNbElement();
			for(int wI=0; wI< wMax; wI++) {
				if (wI > 0)
					aSB.append(';');
				addDescrInSB(aSB, wI);
			}
		}
		aSB.append(']');
		return aSB;
	}
	private StringBuilder addDescrInSB(StringBuilder aSB, int aIdx) {
		CStructResu wResu = pValues[aIdx];
		if (wResu != null) {
			wResu.addDescrInSB(aSB);
		}
		else {
			// A null slot is written as an indexed message, so positions stay countable between
			// the ';' separators.
			aSB.append(CStringFacilities.sprintf(LIB_RESU_NULL, String.valueOf(aIdx)));
		}
		return aSB;
	}
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.append(' ').append(pNodeDefinitionArg.getId()).append('=').append('[');

		aTB.appendDescr(LIB_NB_RESUS, getNbElement());
		if (hasElement()) {
			int wMax = getNbElement();
			for(int wI=0; wI< wMax; wI++) {
				if (wI > 0)
					aTB.append(';');
				addDescrInTB(aTB, wI);
			}
		}
		aTB.append(']');
		return aTB;
	}
	private CTraceBuffer addDescrInTB(CTraceBuffer aTB, int aIdx) {
		CStructResu wResu = pValues[aIdx];
		if (wResu != null) {
			wResu.addDescrInTB(aTB);
		}
		else {
			aTB.append(CStringFacilities.sprintf(LIB_RESU_NULL, String.valueOf(aIdx)));
		}
		return aTB;
	}
	
	// ====================================================== Event methods

	public boolean equals(final Object aObject) {
		if (this == aObject) return true;
		if (!(aObject instanceof CNodeArgTblResu)) return false;
		CNodeArgTblResu wTblResu = (CNodeArgTblResu) aObject;
		
		if(this.getNbElement() != wTblResu.size())
			return false;
		
		if( hasElement() )
		{
			int wMax = getNbElement();
			for(int wI=0; wI< wMax; wI++)
			{
				if(pValues[wI] != null && ! pValues[wI].equals(wTblResu.getResu(wI)))
					return false;
			}
			return true;
		}
		else return false;
	}
	
	// ==================================================== Special Accesors
	
	/** Special accesor used  to get a short length representation of the Table of "Resus" object.
	 */
	public int getLengthOfDescr() {
		// This is an estimate only: 32 plus each element's own estimate, with null slots adding 0.
		// Three elements of 10 give 62.
		int wLen = 32;
		if (hasElement()) {
			int wMax = getNbElement();
			for(int wI=0; wI< wMax; wI++) {
				wLen += getLengthOfDescr(wI);
			}
			return wLen;
		}
		return wLen;
	}
	private int getLengthOfDescr(int aIdx) {
		return pValues[aIdx] != null ? pValues[aIdx].getLengthOfDescr() : 0;
	}

	/** return a "Resu" object arg, from its position in the array.
	 * @param aIdx Position of the "Resu" object arg in the array (from 0).
	 * @return Wanted "Resu" object.
	 */
	public CStructResu getResu(int aIdx) {
		return hasResu(aIdx) ? pValues[aIdx] : null;
	}
	
	/** Set a "Resu" object arg, at the position wanted in the array.
	 * @param aIdx Position of the "Resu" object arg in the array (from 0).
	 * @param aTypeX3 X3 type of the "Resu" object.
	 * @param aValue Value of the "Resu" object.
	 */
	public void setResu(int aIdx, int aTypeX3, String aValue) {
		pValues[aIdx] = new CStructResu(pTracer, aTypeX3, aValue );
	}
	/** Set a numerical value of a "Resu" object arg, at the position wanted in the array.
	 * @param aIdx Position of the "Resu" object arg in the array (from 0).
	 * @param aTyp Type of the value.
	 * @param aValue numerical value of the "Resu" object.
	 */
	public void setResuValue(int aIdx, int aTyp, int aValue) {
		pValues[aIdx].setValue(aTyp, aValue );
	}
	/** Set a string value of a "Resu" object arg, at the position wanted in the array.
	 * @param aIdx Position of the "Resu" object arg in the array (from 0).
	 * @param aValue String value of the "Resu" object.
	 */
	public void setResuValue(int aIdx, String aValue) {
		pValues[aIdx].setValue(aValue);
	}
	
	/** Get whole array.
	 * @return Array.
	 */
	public CStructResu[] getResusInArray() {
		// Returns the internal array itself, so writes through it change this table.
		return pValues;
	}
	/** Get whole array in an ArrayList.
	 * @return Wanted ArrayList.
	 */
	public ArrayList<Object> getResusInList() {
		// The list size follows the array length, and null slots are kept as null entries.
		int wMax = pValues.length;
		ArrayList<Object> wResus = new ArrayList<Object>(wMax); 
		for (int wI = 0; wI < wMax; wI++)
			wResus.add(pValues[wI]);
		return wResus;
	}

	// ============================================================ Emit Internal
	
	static final int	HEADER_LENGTH = 2 * CNodeArgShort.STREAM_LENGTH;

	int getSerializedLength() {
		return HEADER_LENGTH + getSerializedContentLength();
	}
	int getSerializedContentLength() {
		int wLen = 0;
		int wMax = getNbResu();
		for( int wI = 0; wI < wMax; wI++ ) {
			if( hasResu(wI) )
				wLen += getResu(wI).getSerializedLength();
		}
		return wLen;
	}

	public String getStringValue(int aIdx) {
		return hasResu(aIdx) ? pValues[aIdx].getValue() : null;
	}
	boolean hasResu() {
		if( hasElement()  && pValues != null)
			return true;
		return false;
	}
	boolean hasResu(int aIdx) {
		if( hasResu() && aIdx < getNbElement() && pValues[aIdx] != null )
			return true;
		return false;
	}
	int getNbResu() {
		return hasResu()? getNbElement(): 0; 
	} 
	
	// ============================================================ Emit Io
	
	int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
		// When the buffer cannot hold the length short or the whole argument, nothing is loaded
		// and aOffset comes back unchanged.
		if( aAvailable >= CNodeArgShort.STREAM_LENGTH ) {
			try {
				// The leading short counts the bytes after itself, the element-count short
				// included, so adding one STREAM_LENGTH gives the size of the whole argument.
				int wSizeOfArg = CBytesFacilities.bytesToShort(aStream, aOffset) + CNodeArgShort.STREAM_LENGTH;
				if ( aAvailable >= wSizeOfArg ) {
					int wMax = CBytesFacilities.bytesToShort(aStream, aOffset + CNodeArgShort.STREAM_LENGTH) ;
					if (wMax < 0)
						throw new CCommException(51, "can't load table of Resus argument. invalid number of elements");
					setNbElement(wMax);
					pValues = new CStructResu [wMax];
					int wTblResuOldHeaderSize = HEADER_LENGTH;
					int wOffsetOfCurrentArgResu = aOffset + wTblResuOldHeaderSize;
					int wSizeOfCurrentResu = 0;
					int wI;
					int wAvailable;
					// Reading stops after wMax elements or when the remaining buffer runs out.
					// Unread slots stay null, and setNbReceivedElements records how many were
					// actually read.
					for(wI=0, wAvailable = aAvailable - wTblResuOldHeaderSize; 
								wI < wMax && wAvailable > 0;
									wAvailable -= wSizeOfCurrentResu, ++wI   ) {
						wSizeOfCurrentResu = CStructResu.getStreamSize(aStream, wOffsetOfCurrentArgResu, wAvailable);
						pValues[wI] = new CStructResu(pTracer, pTraceThisArgOn, aStream, wOffsetOfCurrentArgResu, 
								wSizeOfCurrentResu);
						pNbNullBytes += pValues[wI].getNbNullBytes();
						wOffsetOfCurrentArgResu += wSizeOfCurrentResu;
					}
					setLoaded();
					setNbReceivedElements(wI);
					if (isTraceDebugOn())
						traceLoad(null, aStream, aOffset, aAvailable, wSizeOfArg);
					// Advances by the declared argument size, even when fewer elements were read.
					aOffset += wSizeOfArg;
				}
			}
			catch(CCommException wException) {
				throw wException;
			}
			catch(Throwable wThrowable) {
				throw new CCommException(51, "can't load table of Resus argument. " + wThrowable.getClass());
			}
		}
		return aOffset;
	}
	
	int serialize(byte[] aStream, int aOffset) {
		// The first short holds the content length plus the count short written next, which is
		// what load adds back.
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT) ;
		int wMax = pValues.length;
		aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax ) ;
		 
		aOffset = serializeContent(aStream, aOffset);
		return aOffset;
	}
	int serializeContent(byte[] aStream, int aOffset) {
		int wMax = getNbResu();
		for( int wI = 0; wI < wMax; wI++ ) {
			if( hasResu(wI) )
				aOffset = getResu(wI).serialize(aStream, aOffset);
		}
		return aOffset;
	}
	
	// ========================================================= Backups Methods
	
	void setArgValue(Object aValue) throws Throwable {
		// A null aValue fails every instanceof test and throws NullPointerException from getClass,
		// which is traced and rethrown like any other failure.
		try {
			ArrayList<?> wListOfArg;
			int wMax;
			if ( aValue instanceof CNodeArgTblResu
			  || aValue instanceof CNodeArgTblResuOld
			  || aValue instanceof CNodeArgTblResuAct			  )
			{
				// Shares the other table's array instead of copying it, so later changes through
				// either object are seen by both.
				pValues = ((CNodeArgTblResu)aValue).pValues ;
				setNbElement(pValues.length);
			}
			else if ( aValue instanceof ArrayList ) {
				wListOfArg = (ArrayList<?>)aValue;
				wMax = wListOfArg.size();
				setNbElement(wMax);
				pValues = new CStructResu [wMax];
				for(int wI=0; wI < wMax; wI++) {
					setOneArgValue(wI, wListOfArg.get(wI));
				}
			}
			else if( aValue instanceof byte[] ) {
				byte [] wStream = (byte[])aValue;
				// A raw stream is loaded from offset 0, with its whole length as the available
				// bytes.
				load(wStream, 0, wStream.length);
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
			 // A rejected element is traced, not rethrown. Its slot stays null and the remaining
			 // elements are still set.
			 if(CStructResu.isAcceptedObject(aValue))
				 pValues[aIdx] = new CStructResu(pTracer, pTraceThisArgOn, aValue);
			 else if ( aValue instanceof CStructResu )
				 pValues[aIdx] = (CStructResu)aValue;
			 else
				 throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument.", 
									aValue.getClass().getName(), CStringFacilities.getClasseName(getClass())));
		}
		
		catch (Throwable wThrowable) {
			pTracer.trace(this, "setArgValue", wThrowable);
		}
	}
	
}
