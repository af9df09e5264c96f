/*
 * Represents a protocol extend whose value is a list of short integers, kept as an int array, and
 * converts it to and from a byte stream. On the wire the extend is a size header holding the byte
 * count after it, then a short with the element count, then the shorts themselves. load reads this
 * layout, may correct the element count from the size, and fills the array. serialize and
 * getSerializedLength write and measure the same layout. setExtendValue fills the array from
 * another table argument, a list or raw bytes, and traces bad input instead of throwing.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Base class of node that is described by one or consecutive y-nodes which has a value composed of a list of short integer
 */
public class CNodeExtendTblShort extends CNodeExtendTbl implements IDescriber, ITraceDescriber {

    /**
     * Trace labels; the first two name the corrected count and the method in adjustNbElement's
     * debug trace.
     */
    static final String LIB_ADJUSTED_NB_PARAMS = "adjustedNbElemnt";

    static final String LIB_METHOD_ADJUST = "adjustNbElements";

    static final String LIB_NB_SHORTS = "nbShorts";

    /** array containing shorts */
    protected int[] pValues;

    CNodeExtendTblShort(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
            CDefNodeExtend aDefNodeExtend) {
        super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
    }

    /**
     * Recomputes the element count from the content size read in load, which covers the count
     * short plus the values. After removing the count short, if the remaining bytes divide evenly
     * by the current count, the count becomes remaining / LEN_OF_SHORT. For example, with
     * LEN_OF_SHORT of 2, content 10 and a stated count of 8, 8 bytes remain, 8 % 8 is 0, so the
     * count becomes 4. Nothing changes when the count is zero or the division leaves a remainder.
     */
    private void adjustNbElement(int aSizeOfStruct) {
        // the content starts with the number of elements coded as a short
        int wSizeOfExtend = aSizeOfStruct -= CBytesFacilities.LEN_OF_SHORT;
        if (hasElement()) {
            if (wSizeOfExtend % this.getNbElement() == 0) {
                int wAdjustedNbParams = wSizeOfExtend / CBytesFacilities.LEN_OF_SHORT;
                if (wAdjustedNbParams != getNbElement()) {
                    if (isTraceDebugOn()) {
                        CTraceBuffer wTB = pTracer.popTraceBuffer();
                        wTB.appendMethodName(CNodeExtendTblShort.LIB_METHOD_ADJUST);
                        wTB.appendDescr("nbElemnt", pNbElement);
                        wTB.appendDescr(CNodeExtendTblShort.LIB_ADJUSTED_NB_PARAMS, wAdjustedNbParams);
                        pTracer.trace(this, 9, wTB);
                        pTracer.pushTraceBuffer(wTB);
                    }
                    setNbElement(wAdjustedNbParams);
                }
            }
        }
    }

    /**
     * Returns 0 when no elements are held; otherwise returns what follows the size header: the
     * count short and the values.
     */
    int getContentLength() {
        // hasValues tests pNbElement, not the array length, so the result follows the count set by
        // load or setExtendValue.
        if (!hasValues())
            return 0;
        else
            return getSerializedLength() - SIZE_LENGTH;
    }

    /**
     * Reads the stored value directly; an index outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getIntValue(int aIdx) {
        return pValues[aIdx];
    }

    /**
     * This method includes the extend header size
     */
    @Override
    int getLength() {
        // With elements this equals getSerializedLength; with none it is just SIZE_LENGTH.
        return SIZE_LENGTH + getContentLength();
    }

    @Override
    int getSerializedContentLength() {
        // Counts only the values, e.g. 3 shorts give 3 * CNodeArgShort.STREAM_LENGTH bytes;
        // callers add the count short.
        return pValues.length * CNodeArgShort.STREAM_LENGTH;
    }

    @Override
    int getSerializedLength() {

        // Size header, count short and values; for three values this is SIZE_LENGTH + LEN_OF_SHORT
        // + 3 * STREAM_LENGTH.
        int wContentLen = SIZE_LENGTH + CBytesFacilities.LEN_OF_SHORT + getSerializedContentLength();
        if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("getSerializedLength");
            wTB.appendDescr("ContentLen", wContentLen);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        return wContentLen;
    }

    /**
     * return the array of int that represents the shorts
     */
    public int[] getShortsInArray() {
        // Returns the field itself, so writes through the returned array change what serialize and
        // getValue produce.
        return pValues;
    }

    /**
     * return ArrayList of Integer that represents the shorts
     */
    public ArrayList<Integer> getShortsInList() {
        // Boxes each value into a new list, so changing the list leaves pValues untouched.
        int wMax = pValues.length;
        ArrayList<Integer> wParams = new ArrayList<Integer>(wMax);
        for (int wI = 0; wI < wMax; wI++)
            wParams.add(new Integer(pValues[wI]));
        return wParams;
    }

    @Override
    public String getStringValue(int aIdx) {
        return String.valueOf(pValues[aIdx]);
    }

    @Override
    String getValue() {
        // Joins the values with ';', e.g. {5, -1, 7} gives "5;-1;7"; null when the element count
        // is not positive.
        if (!hasValues())
            return null;
        StringBuilder wSB = new StringBuilder();
        int wMax = pValues.length;
        for (int wI = 0; wI < wMax; wI++) {
            if (wI > 0)
                wSB.append(';');
            wSB.append(pValues[wI]);
        }
        return wSB.toString();
    }

    public int[] getValues() {
        return pValues;
    }

    @Override
    boolean hasElement() {
        // Accepts any non-zero count, a negative one included, whereas hasValues requires it to be
        // positive.
        if (getNbElement() != 0)
            return true;
        else
            return false;
    }

    @Override
    boolean hasValues() {
        if (pNbElement > 0)
            return true;
        else
            return false;
    }

    @Override
    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {

        // With fewer bytes than the size header nothing is read and the offset is returned
        // unchanged.
        if (aAvailable >= SIZE_LENGTH) {
            // The header gives the bytes after itself (count short plus values), so adding
            // SIZE_LENGTH yields the full extend size reported to the parent segment and required
            // in the stream.
            int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);

            int wSizeOfExtend = wSizeOfContent + SIZE_LENGTH;
            if (getParentSegmentArgs() instanceof CSegmentNodeExtended) {
                CSegmentNodeExtended wSegment = (CSegmentNodeExtended) getParentSegmentArgs();
                wSegment.setSizeExtends(wSizeOfExtend);
            }

            // The whole extend must be present; otherwise the size has still been reported to the
            // segment, but nothing is loaded and the offset does not move.
            if (aAvailable >= wSizeOfExtend) {
                try {
                    if (wSizeOfContent > 0)
                        loadNbElements(aStream, aOffset + SIZE_LENGTH);
                    else
                        razNbElements();

                    if (isTraceDebugOn()) {
                        CTraceBuffer wTB = pTracer.popTraceBuffer();
                        wTB.appendMethodName("load");
                        wTB.appendDescr("nbElemnt", pNbElement);
                        wTB.appendDescr("SizeAvailable", aAvailable);
                        wTB.appendDescr("SizeOfExtend", wSizeOfExtend);
                        pTracer.trace(this, 9, wTB);
                        pTracer.pushTraceBuffer(wTB);
                    }

                    // Runs after the count has been read so it can correct that count against the
                    // content size before the array is sized from it.
                    adjustNbElement(wSizeOfContent);

                    pValues = new int[pNbElement];
                    // the shorts follow the size of extend and the number of elements
                    int wOffsetOfShorts = aOffset + SIZE_LENGTH + CNodeArgShort.STREAM_LENGTH;
                    int wI;
                    for (wI = 0; wI < pNbElement; wI++)
                        pValues[wI] = CBytesFacilities.bytesToShort(aStream, wOffsetOfShorts
                                + wI * CNodeArgShort.STREAM_LENGTH);

                    if (isTraceCallsOn())
                        traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);

                    setLoaded();
                    // wI equals pNbElement here, the number of values actually read.
                    setNbReceivedElements(wI);
                    aOffset += wSizeOfExtend;
                }
                catch (Throwable e) {
                    // Any failure, such as reading past the stream when the header or count
                    // overstates the data, is rethrown as a CCommException with code 51 and the
                    // original as its cause.
                    CCommException wException = new CCommException(51,
                            "can't load table of shorts extend. " + e.getClass());
                    wException.initCause(e);
                    throw wException;
                }
            }
        }
        return aOffset;
    }

    @Override
    int serialize(byte[] aStream, int aOffset) {
        if (pTraceThisExtendOn && pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("serialize");
            wTB.appendDescr("aOffset", aOffset);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        int wMax = pValues.length;
        // The header written is the byte count after itself, values plus the count short, which is
        // the quantity load reads back; for three values it is 3 * STREAM_LENGTH + LEN_OF_SHORT.
        aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset,
                getSerializedContentLength() + CBytesFacilities.LEN_OF_SHORT);
        // The count written is the array length, not pNbElement.
        aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, wMax);
        aOffset = serializeContent(aStream, aOffset);
        return aOffset;
    }

    @Override
    int serializeContent(byte[] aStream, int aOffset) {
        int wMax = pValues.length;
        for (int wI = 0; wI < wMax; wI++)
            aOffset = CBytesFacilities.appendShortInBuffer(aStream, aOffset, pValues[wI]);
        return aOffset;
    }

    @Override
    void setExtendValue(Object aValue) {
        try {
            if (aValue instanceof CNodeArgTblShort) {
                // Shares the other argument's array without copying it, and sets pNbElement from
                // its length.
                this.pValues = ((CNodeArgTblShort) aValue).pValues;
                this.pNbElement = this.pValues.length;
            }
            else if (aValue instanceof ArrayList<?>) {
                // The count is set before conversion, and setOneExtendValue swallows its own
                // failures, so a bad list element leaves its slot at 0 while the rest are still
                // filled.
                ArrayList<?> wListOfArg = (ArrayList<?>) aValue;
                int wMax = wListOfArg.size();
                this.pNbElement = wMax;
                pValues = new int[this.pNbElement];
                for (int wI = 0; wI < wMax; wI++)
                    setOneExtendValue(wI, wListOfArg.get(wI));
            }
            else if (aValue instanceof byte[]) {
                byte[] wStream = (byte[]) aValue;
                // Raw bytes are parsed as a full serialized extend from offset 0; a load failure
                // is caught below rather than propagated.
                load(wStream, 0, wStream.length);
            }
            else
                throw new ClassCastException(CStringFacilities.sprintf(
                        "[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                        CStringFacilities.getClasseName(this.getClass())));

        }
        catch (Throwable e) {
            // Every failure, including a null aValue whose getClass() call throws
            // NullPointerException, is traced and swallowed, so callers get no exception and state
            // may be partly updated.
            pTracer.trace(this, "setExtendValue", e);
        }
    }

    /**
     * Converts one value into slot aIdx of an already sized pValues. Strings go through
     * Short.parseShort, so "40000" or "abc" fail, while numeric types are narrowed by shortValue,
     * so Integer 70000 becomes 4464 and Double 3.9 becomes 3. Failures are traced under the
     * "setExtendValue" label and leave the slot unchanged.
     */
    void setOneExtendValue(int aIdx, Object aValue) {
        try {
            if (aValue instanceof String)
                this.pValues[aIdx] = Short.parseShort((String) aValue);
            else {
                if (aValue instanceof Byte)
                    this.pValues[aIdx] = ((Byte) aValue).shortValue();
                else if (aValue instanceof Short)
                    this.pValues[aIdx] = ((Short) aValue).shortValue();
                else if (aValue instanceof Integer)
                    this.pValues[aIdx] = ((Integer) aValue).shortValue();
                else if (aValue instanceof Long)
                    this.pValues[aIdx] = ((Long) aValue).shortValue();
                else if (aValue instanceof Double)
                    this.pValues[aIdx] = ((Double) aValue).shortValue();
                else
                    throw new ClassCastException(CStringFacilities.sprintf(
                            "[%s] is not a valid class to set a [%s] argument.", aValue.getClass().getName(),
                            CStringFacilities.getClasseName(this.getClass())));
            }
        }
        catch (Throwable e) {
            pTracer.trace(this, "setExtendValue", e);
        }
    }
}
