/*
 * Holds one id/value property of the protocol and converts it between a text line, a UTF-8 byte
 * block, and descriptive or XML views. The parsing constructor reads "id=", then an optional rank
 * character below 32, then the value. getSerializedString writes the reverse, splitting long
 * values into ranked lines, and appendValue rebuilds a split value from such ranked pieces.
 * getSerializedLengthOfContent or getSerializedLength fills the cached byte form that serialize
 * then writes, and every value change clears that cache. Trace output at level 9 is produced only
 * when the tracer allows it.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;

import java.util.Map;

public class CStructProperty implements IDescriber, ITraceDescriber,
		Map.Entry<Object, Object> {

	private static final String LABEL_DATA_PROPERTY = "extprop";

	public static final String EMPTY = "";
	public static final int STREAM_LENGTH_MINI = 5;

	public static final String NO_ID = null;
	static final String LABEL_ID = "Id";
	static final String LABEL_TESTED_ID = "TestedId";
	static final String LABEL_LEN = "length";
	static final String LABEL_NOID = "no_id";
	static final String LABEL_RNG = "rng";

	static final String LABEL_VALUE = "value";

	static final String LIB_METHO_EQUAL = "equals";
	static final String LIB_HAS_SEPARATOR = "Separator";

	static final char SEPARATEUR = '=';

	String pId;
	/**
	 * Cached UTF-8 bytes of getSerializedString; null means not yet computed. serialize reads it
	 * without a null check, so getSerializedLength or getSerializedLengthOfContent must run before
	 * serialize.
	 */
	byte[] pSerializedValue = null;
	String pValue;

	ITracer pTracer;

	/**
	 * Rank of the piece this value came from. It is -1 when no rank character was read or set, so
	 * a ranked piece passed to appendValue is appended rather than replacing.
	 */
	int pRng = -1;

	/** Si vrai, Alors cette propriété a sa trace actif . */
	boolean pTraceThisPropertyOn;

	/**
	 * Parses aParam: "ab=" + (char) 2 + "xyz" gives id "ab", rank 2 and value "xyz". Text ending
	 * at the separator or at the rank character leaves the value null, and a null aParam leaves
	 * both id and value null.
	 */
	public CStructProperty(ITracer aTracer, boolean aTraceThisExtendOn,
			String aParam) {

		pTracer = aTracer;
		pTraceThisPropertyOn = aTraceThisExtendOn;
		pId = NO_ID;
		pValue = null;
		int wPos = -1;

		if (aParam != null) {
			// delimitation identifiant . ce sera chaine precedant le
			// separateur
			wPos = aParam.indexOf(SEPARATEUR);
		}

		if (wPos > -1) {
			pId = aParam.substring(0, wPos);

			if (wPos < aParam.length() - 1) {
				int wOffsetValue = wPos + 1;

				// A character below 32 right after the separator is a rank written by
				// buildSimpleSerializedString, not part of the value.
				if (aParam.charAt(wPos + 1) < 32) {
					pRng = aParam.charAt(wPos + 1);

					wOffsetValue++;
				}

				pValue = (wOffsetValue <= (aParam.length() - 1)) ? aParam
						.substring(wOffsetValue) : null;
			}
		} else {
			// Without a separator the whole text is the value with no id. A leading control
			// character is dropped only when something follows it, so a one-character text stays
			// unchanged.
			pValue = aParam;

			if (pValue != null && pValue.length() > 1) {
				if (pValue.charAt(0) < 32)
					pValue = pValue.substring(1);
			}
		}

		if (aTraceThisExtendOn && aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LIB_HAS_SEPARATOR, (wPos > -1));
			wTB.appendDescr(LABEL_ID, new String[] { pId });
			wTB.appendDescr(LABEL_RNG, pRng);
			wTB.appendDescr(LABEL_VALUE, new String[] { pValue });
			aTracer.trace(this, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Creation d'une StructProperty vide
	 * 
	 * @param aTracer
	 */
	public CStructProperty(ITracer aTracer) {
		// Both id and value are the empty string, so hasId is true and getLength is 1.
		this(aTracer, true, EMPTY, EMPTY);
	}

	public CStructProperty(ITracer aTracer, String aId, String aVal) {
		this(aTracer, true, aId, aVal);
	}

	/**
	 * Takes id and value as given, without parsing. pRng stays -1 and pTraceThisPropertyOn stays
	 * false, so equals never traces for properties built this way.
	 */
	public CStructProperty(ITracer aTracer, boolean aTraceThisExtendOn,
			String aId, String aVal) {

		pTracer = aTracer;
		pId = aId;
		pValue = aVal;

		if (aTraceThisExtendOn && aTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = aTracer.popTraceBuffer();
			wTB.appendConstructorName();
			wTB.appendDescr(LABEL_ID, new String[] { pId });
			wTB.appendDescr(LABEL_VALUE, new String[] { pValue });
			aTracer.trace(this, 9, wTB);
			aTracer.pushTraceBuffer(wTB);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);
		CStringFacilities.addInStringDescr(aSB, LABEL_VALUE, pValue);
		CStringFacilities.addInStringDescr(aSB, LABEL_LEN, getLength());

		return aSB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli .CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		// A null id is shown as the no_id label here only; addDescrInSB passes the id as it is.
		aTB.appendDescr(LABEL_ID, new String[] { (pId != null) ? pId : LABEL_NOID });
		aTB.appendDescr(LABEL_VALUE, new String[] { pValue });
		aTB.appendDescr(LABEL_LEN, getLength());
		return aTB;
	}

	StringBuilder addXmlTagEndInSB(StringBuilder aSB) {
		aSB.append('<').append('/').append(LABEL_DATA_PROPERTY).append('>');
		return aSB;
	}

	StringBuilder addXmlTagStartInSB(StringBuilder aSB) {
		aSB.append('<').append(LABEL_DATA_PROPERTY);

		CStringFacilities.addInStringAttributs(aSB, "id",
				getId());

		aSB.append('>');
		return aSB;
	}

	/**
	 * Writes the value, escaped through stringToXmlValue, between an extprop start tag and its end
	 * tag; the id goes in as an attribute of the start tag.
	 */
	public StringBuilder addXmlViewInSB(StringBuilder aSB) {
		addXmlTagStartInSB(aSB);

		aSB.append(CXmlFacilities.stringToXmlValue(getStrValue()));

		addXmlTagEndInSB(aSB);

		return aSB;
	}

	/**
	 * Accolle la propriété passée en parametre à l'objet courant.
	 * 
	 * Si son numero de sequence n'est pas superieur à celui de l'objet
	 * courant, la valeur de l'objet courant est remplacée.
	 * 
	 * @param aProperty
	 */
	void appendValue(CStructProperty aProperty) {

		// An equal or lower rank starts a new series, so the value is replaced; a higher rank is
		// the next piece and is appended. Starting from rank -1, pieces ranked 1, 2, 3 are joined
		// in order, and a later rank 1 restarts the value.
		if (aProperty.pRng <= pRng)
			setValue(aProperty);
		else {
			pRng = aProperty.pRng;
			// The cache is cleared here because the private appendValue does not touch it.
			pSerializedValue = null;
			appendValue(aProperty.getStrValue());
		} // if RNG

	} // appendValue

	/**
	 * A null current value is simply replaced by aValue.
	 */
	private void appendValue(String aValue) {

		if (pValue != null) {
			int wLen = pValue.length() + aValue.length();
			pValue = new StringBuilder(wLen).append(pValue).append(aValue)
					.toString();
		} else
			pValue = aValue;
	}

	/**
	 * 
	 * @param aObject
	 *            The reference object with which to compare.
	 * 
	 * @return true if this object is the same as the obj argument
	 */
	@Override
	public boolean equals(Object aObject) {

		boolean wEqual = false;

		// Only a property with a non-null id can be equal. When the other id is null the values
		// are compared instead, and when the other id and value are both null the result is false.
		if (aObject instanceof CStructProperty) {
			if (pId != null) {
				String wId = ((CStructProperty) aObject).getId();
				Object wVal = ((CStructProperty) aObject).getValue();

				if (wId != null)
					wEqual = wId.equals(pId);
				else if (wVal != null)
					wEqual = wVal.equals(getValue());

				if (pTraceThisPropertyOn
						&& pTracer.isTraceBufferOn()) {
					CTraceBuffer wTB = pTracer.popTraceBuffer();

					wTB.appendMethodName(LIB_METHO_EQUAL);

					wTB.appendDescr(LABEL_TESTED_ID, new String[] { wId });
					wTB.appendDescr(LABEL_ID, new String[] { pId });
					wTB.appendDescr(LIB_METHO_EQUAL, wEqual);

					pTracer.trace(this, 9, wTB);
					pTracer.pushTraceBuffer(wTB);
				}
			}
		}

		return wEqual;
	}

	public String getId() {
		return pId;
	}

	public boolean hasId(String aId) {
		if (pId != null && pId.equals(aId))
			return true;
		return false;
	}

	static final String LIB_METHOD_GETINTVALUE = "getIntValue";
	
	// -999 est une valeur par defaut qui ne doit jamais etre renvoyée dans un core
	// normal.
	public int getIntValue() {
		// A null or non-numeric value makes parseInt throw; the error is traced and -999 is
		// returned.
		try {
			return Integer.parseInt(pValue);
		} catch (Exception e) {
			pTracer.trace(this, LIB_METHOD_GETINTVALUE, e);
			return -999;
		}
	}

	public Object getKey() {
		return getId();
	}

	int getLength() {
		// Counts the id, one separator and the value, so "ab" and "xyz" give 6; a null id or value
		// counts as 0.
		return ((pId != null) ? pId.length() : 0) + 1
				+ ((pValue != null) ? pValue.length() : 0);
	}

	/* (non-Javadoc)
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
	public int getLengthOfDescr() {
		// Adds a fixed 32 to getLength; toStringDescr uses the sum as the initial builder
		// capacity.
		return getLength() + 32;
	}

	int getSerializedLengthOfContent() {
		// Computes the byte form once and reuses it until a value change resets it to null.
		if (pSerializedValue == null) {
			String wOutputValue = getSerializedString();

			if (wOutputValue == null || wOutputValue.length() == 0)
				pSerializedValue = new byte[0];
			else {
				try {
					pSerializedValue = wOutputValue.getBytes("UTF-8");

				} catch (Exception e) {
					// If encoding fails, the cache holds the exception text instead, so the length
					// still matches what serialize writes.
					pSerializedValue = CException.eMiniInString(e).getBytes();
				}
			}
		} // pSerializedValue

		return (pSerializedValue.length > 0) ? pSerializedValue.length : 0;
	}

	int getSerializedLength() {
		// STREAM_LENGTH_MINI covers the zero byte and the length that serialize writes before the
		// content; an empty content is not written at all.
		return (getSerializedLengthOfContent() > 0) ? STREAM_LENGTH_MINI + pSerializedValue.length : 0;
	}

	// Méthode pour Map.Entry

	public Object getValue() {
		return pValue;
	}

	public String getStrValue() {
		return pValue;
	}

	public String getStrValueNotNull() {
		return pValue != null ? pValue : EMPTY;
	}

	public boolean hasId() {
		if (pId != null)
			return true;
		else
			return false;
	}

	int serialize(byte[] aStream, int aOffset) {
		// Returns the offset just past what was written; empty content writes nothing and returns
		// aOffset unchanged.
		if (pSerializedValue.length > 0) {
			aOffset = CBytesFacilities.appendByteInBuffer(aStream, aOffset, 0);
			aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,
					pSerializedValue.length);
			aOffset = CBytesFacilities.appendBytesInBuffer(aStream, aOffset,
					pSerializedValue);
		}

		return aOffset;
	}

	/**
	 * Accepts only another CStructProperty: its value and rank are copied, the byte cache is
	 * cleared, and the new value is returned.
	 */
	public Object setValue(Object value) {
		if (value == null)
			throw new NullPointerException();

		if (!(value instanceof CStructProperty))
			throw new ClassCastException();
		else
			return setValue((CStructProperty) value);
	}

	private Object setValue(CStructProperty aStructProperty) {
		pValue = aStructProperty.getStrValue();
		pSerializedValue = null;
		pRng = aStructProperty.pRng;

		return pValue;

	} // setValue


	String buildSimpleSerializedString() {
		return buildSimpleSerializedString(1, pValue);
	}

	/**
	 * One line: id, '=', the rank as a char, the value, '\n'. The constructor reads a rank back
	 * only when it is below 32, so aIdx must stay under 32 to round-trip.
	 */
	String buildSimpleSerializedString(int aIdx, String aValue) {
		int wLenValue = (aValue != null) ? aValue.length() : 0;
		int wLen = pId.length() + 3 + wLenValue; // '=', 'rng', '\n'
		StringBuilder wSB = new StringBuilder(wLen);

		wSB.append(pId);
		wSB.append(SEPARATEUR);

		wSB.append((char) aIdx);

		if (wLenValue > 0)
			wSB.append(aValue);

		wSB.append('\n');

		return wSB.toString();
	}

	String getSerializedString() {
		// pas d'ID : on renvoie la valeur seule
		if (!hasId())
			return pValue;

		// Room that the id, the separator and the rank character take on each line; the value part
		// of a line is limited to 240 minus this.
		int wLenId = pId.length() + 2;

		int wLenValue = (pValue != null) ? pValue.length() : 0;

		int wMaxLenValue = 240 - wLenId;

		// A short value goes out as a single line with rank 1.
		if (wLenValue < wMaxLenValue)
			return buildSimpleSerializedString();

		// Ici; on decoupe la Buffer
		int wMax = (wLenValue / wMaxLenValue) + 1;

		// calcul taille Max necessaire pour le StringBuilder
		int wLen = wMax * (wLenId + wMaxLenValue + 1);

		StringBuilder wSB = new StringBuilder(wLen);

		int wPos = 0;
		// With id "ab" the limit is 236, so a 500-character value gives pieces of 236, 236 and 28
		// characters ranked 1, 2 and 3. A piece that would reach the last character takes the
		// whole rest, so a 237-character value stays on one line.
		for (int wI = 1; wPos < pValue.length(); wI++) {
			if ((wPos + wMaxLenValue) < (wLenValue - 1))
				wSB.append(buildSimpleSerializedString(wI,
						pValue.substring(wPos, wPos + wMaxLenValue)));
			else
				wSB.append(buildSimpleSerializedString(wI,
						pValue.substring(wPos)));

			wPos += wMaxLenValue;
		}

		return wSB.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// pas d'ID : on renvoie la valeur seule
		if (!hasId())
			return pValue;

		// Builds "id=value" with no rank character and no newline, unlike getSerializedString; a
		// property with no id returns its value alone, possibly null.
		int wLenValue = (pValue != null) ? pValue.length() : 0;
		int wLen = pId.length() + 1 + wLenValue;
		StringBuilder wSB = new StringBuilder(wLen);

		wSB.append(pId);
		wSB.append(SEPARATEUR);

		if (wLenValue > 0)
			wSB.append(pValue);

		return wSB.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixvodex.util.IDescriber#toStringDescr()
	 */

	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}
}
