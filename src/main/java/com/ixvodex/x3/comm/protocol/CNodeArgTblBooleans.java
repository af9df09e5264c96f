package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

import java.util.ArrayList;

/**
 * Each byte packs eight booleans, most significant bit first, so size() counts bytes and each
 * element expands to eight values.
 */
public class CNodeArgTblBooleans extends CNodeArgTblByte implements IDescriber,ITraceDescriber
{


	CNodeArgTblBooleans(ITracer aTracer,boolean aTraceThisArgOn,CDefNodeArg aNodeDefinitionArg)
	{super(aTracer,aTraceThisArgOn,aNodeDefinitionArg);}


	/**
	 * Always eight values per byte, so getStringValue() holds 8 x size() entries, e.g. two bytes
	 * give sixteen ';'-separated values.
	 */
	StringBuilder addValueInSB(int aIdx,StringBuilder aSB)
	{
		for (int wI=0;wI < 8;wI++) {
			if (wI > 0) {aSB.append(';');}
			aSB.append(getStringValue(aIdx,wI));
		}
		return aSB;
	}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTblByte#getStringValue(int)
	 */
	public String getStringValue(int aIdx)
	{
		StringBuilder wSB = new StringBuilder(64);
		this.addValueInSB(aIdx,wSB);
		return wSB.toString();
	}


	/**
	 * @param aIdx la position du byte contenant le boolean (de 0 a size-1)
	 * @param aIdy la position du boolean dans le byte (de 0 a 7 de gauche a droite)
	 */
	public boolean getBooleanValue(int aIdx,int aIdy)
	{
		// aIdy 0 tests 0x80 and aIdy 7 tests 0x01. The byte is sign-extended to int, but the mask
		// covers only the low eight bits, so negative bytes test correctly.
		if (((0b10000000 >> aIdy) & pValues[aIdx]) != 0x00) {return true;}
		return false;
	}


	/**
	 * @param aIdx la position du byte contenant le boolean (de 0 a size-1)
	 * @param aIdy la position du boolean dans le byte (de 0 a 7 de gauche a droite)
	 */
	public String getStringValue(int aIdx,int aIdy)
	{return String.valueOf(getBooleanValue(aIdx,aIdy));}


	/**
	 * @see com.ixvodex.x3.comm.protocol.CNodeArgTblByte#setArgValue(java.lang.Object)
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
			// Count and array are reset before any entry is parsed, so a failing entry leaves its
			// byte at 0 without shortening the table.
			this.setNbElement(wMax);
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
		try {
			if (!(aValue instanceof String)) {
				throw new ClassCastException(CStringFacilities.sprintf("[%s] is not a valid class to set a [%s] argument."
						,aValue.getClass().getName(),CStringFacilities.getClasseName(this.getClass())));
			}
			String wValue = (String)aValue;
			pValues[aIdx] = 0x00;
			if (aValue != null) {
				// Only the first eight characters count. A shorter string leaves the remaining low
				// bits at 0.
				int wMax = wValue.length();
				if (wMax > 8) {wMax = 8;}

				// each char other than '0' sets the matching bit, from the left
				for (int wI=0;wI < wMax;wI++) {
					if (wValue.charAt(wI) != '0') {
						// Bits are distinct, so adding equals OR-ing. The compound assignment
						// narrows back to byte, e.g. "1010" gives 0x80 + 0x20 = 0xA0, stored as
						// -96.
						pValues[aIdx] += 0b10000000 >> wI;
					}
				}
			}
		}
		catch (Throwable wT) {
			// Failures are traced and swallowed, so the remaining entries are still set.
			this.pTracer.trace(this,"setArgValue",wT);
		}
	}


}
