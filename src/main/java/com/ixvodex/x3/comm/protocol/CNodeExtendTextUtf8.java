/*
 * Holds a text value and encodes it on the wire as a four-byte length followed by its UTF-8 bytes.
 * getSerializedLength encodes the string and caches the bytes in pStream, serialize writes from
 * that cache, and setExtendValue clears it. After each value change, getSerializedLength must
 * therefore run before serialize. load decodes the same layout back into the value.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.UnsupportedEncodingException;

/**
 * Node extend with a value defined as UTF8 string
 */
public class CNodeExtendTextUtf8 extends CNodeExtend implements IDescriber, ITraceDescriber {

    /**
     * length of the size of extend is 4 bytes (integer format)
     */
    public static final int STREAM_LENGTH_MINI = 4;

    /**
     * UTF-8 bytes of the value, built by getSerializedLength()
     */
    private byte[] pStream = null;

    CNodeExtendTextUtf8(ITracer aTracer, boolean aTraceThisExtendOn, int aExtendNumber, CSegmentArgs aSegmentArgs,
            CDefNodeExtend aDefNodeExtend) {
        super(aTracer, aTraceThisExtendOn, aExtendNumber, aSegmentArgs, aDefNodeExtend);
    }

    @Override
    int getLength() {
        // Returns the string's char count, not its encoded size: "héllo" gives 5 here but encodes
        // to 6 UTF-8 bytes, so getSerializedLength returns 4 + 6 = 10.
        if (!hasValue())
            return -1;
        return ((String) pValue).length();
    }

    @Override
    int getSerializedLength() {
        // The bytes are computed once and reused. setExtendValue clears them, and
        // serialize depends on this method having run first.
        if (pStream == null) {
            try {
                pStream = ((String) pValue).getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this fallback is not
                // reached in practice.
                pStream = CException.eMiniInString(e).getBytes();
            }
        }
        return STREAM_LENGTH_MINI + pStream.length;
    }

    @Override
    public String getValue() {
        return (String) pValue;
    }

    @Override
    int load(byte[] aStream, int aOffset, int aAvailable) throws CCommException {
        if (aAvailable >= STREAM_LENGTH_MINI) {
            // The prefix counts only the text bytes, so the full extend is that count plus the
            // four prefix bytes; if fewer bytes are available the value is untouched and the
            // offset is returned unchanged.
            int wSizeOfContent = CBytesFacilities.bytesToInt(aStream, aOffset);
            int wSizeOfExtend = wSizeOfContent + STREAM_LENGTH_MINI;
            if (aAvailable >= wSizeOfExtend) {
                try {
                    // A zero length yields the empty string rather than null.
                    if (wSizeOfContent > 0)
                        pValue = new String(aStream, aOffset + STREAM_LENGTH_MINI, wSizeOfContent, "UTF-8");
                    else
                        pValue = "";
                }
                catch (UnsupportedEncodingException e) {
                    pValue = CException.eMiniInString(e);
                }

                if (isTraceCallsOn())
                    traceLoad(null, aStream, aOffset, aAvailable, wSizeOfExtend);

                setLoaded();
                // Advances past the prefix and the text together.
                aOffset += wSizeOfExtend;
            }
        }
        return aOffset;
    }

    @Override
    int serialize(byte[] aStream, int aOffset) {
        // Reads the cached bytes, so pStream must already have been filled by getSerializedLength;
        // the prefix written is their byte count, which is what load reads back.
        final int wLen = pStream.length;
        aOffset = CBytesFacilities.appendIntInBuffer(aStream, aOffset, wLen);
        System.arraycopy(pStream, 0, aStream, aOffset, wLen);
        return aOffset + wLen;
    }

    @Override
    void setExtendValue(Object aValue) {
        try {
            // Any non-String, including null through its getClass() call, is traced and swallowed,
            // leaving the previous value and cache in place.
            if (aValue instanceof String) {
                this.pValue = aValue;
                pStream = null;
            }
            else {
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
