package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;

/**
 * The Class CCommRequestBin describes and treats a) A binary requests it-self
 * b) The binary reply.
 */
public abstract class CCommRequestBin // NOPMD - long class
{
    /**
     * Not read anywhere in this class.
     */
    protected static final int LEN_HEADER_140B = 3;

    /** Status == New > "Not sent" */
    public static final int STATUS_NEW = 1;
    /** Status == Request + reply + " still not complete" */
    public static final int STATUS_NOT_COMPLETE = 3;
    /** Status == Logical error */
    public static final int STATUS_LOGICAL_ERROR = 4;
    /** Status == must be re send */
    public static final int STATUS_RESEND = 5;
    /** Status == Request + reply + "is complete" */
    public static final int STATUS_COMPLETE = 6;
    /** Status == Sent" */
    public static final int STATUS_SENT = 2;

    /** NEW */
    public static final String LIB_STATUS_NEW = "NEW";
    /** NOT_COMPLETE */
    public static final String LIB_STATUS_NOT_COMPLETE = "NOT_COMPLETE";
    /** LOGICAL_ERROR */
    public static final String LIB_STATUS_LOGICAL_ERROR = "LOGICAL_ERROR";
    /** COMPLETE */
    public static final String LIB_STATUS_RESEND = "COMPLETE";
    /** COMPLETE */
    public static final String LIB_STATUS_COMPLETE = "COMPLETE";
    /** SENT */
    public static final String LIB_STATUS_SENT = "SENT";

    /**
     * Convert a status to a string.
     *
     * @param aStatus
     *            the status
     *
     * @return the result
     */
    public static String statusToString(int aStatus) {
        // Any value outside the six status constants returns "unknown status[n]" rather than
        // throwing, so tracing a bad status never fails.
        switch (aStatus) {
            case STATUS_NEW:
                return LIB_STATUS_NEW;
            case STATUS_NOT_COMPLETE:
                return LIB_STATUS_NOT_COMPLETE;
            case STATUS_LOGICAL_ERROR:
                return LIB_STATUS_LOGICAL_ERROR;
            case STATUS_RESEND:
                return LIB_STATUS_RESEND;
            case STATUS_COMPLETE:
                return LIB_STATUS_COMPLETE;
            case STATUS_SENT:
                return LIB_STATUS_SENT;
            default:
                return "unknown status[" + aStatus + "]";
        }
    }

    /** the X3 sequence */
    protected CSequence pSeq;
    /** The num reply, -1 when none. */
    protected int pNumReply = -1;

    /** the ITracer */
    protected ITracer pTracer;
    /**
     * Stays 0 until one of the setResult overloads is called.
     */
    private int pResult; // NOPMD
    /**
     * Every request starts as STATUS_NEW. Only the setters below change it, and none of them
     * checks the previous status, so any status can follow any other.
     */
    private int pStatus = STATUS_NEW;
    private int pId;

    /**
     * Instantiates a new cCommRequestBin
     *
     * @param aTracer
     *            the tracer
     * @param aSeq
     *            the X3 sequence
     * @param aId
     *            the request id
     */
    public CCommRequestBin(ITracer aTracer, CSequence aSeq, int aId) {
        pTracer = aTracer;
        pSeq = aSeq;
        pId = aId;
    }

    /**
     * Gets the buffer request to send to the X3 motor.
     *
     * @return the buffer to send to the X3 motor
     * @throws CCommException
     *             the CCommException
     */
    public byte[] buildBuffer() throws CCommException {
        // The layout depends on the engine version reported by the sequence's comm client: 140003
        // or higher builds the 140B buffer, anything lower builds the 130 buffer. Needs pSeq and
        // its comm client; once the sequence has run releaseRefs, getCommClient returns null.
        if (pSeq.getCommClient().isVersionGreaterOrEqualThan(140003)) {
            return buildBuffer140B();
        } else {
            return buildBuffer130();
        }
    }

    /**
     * Gets the buffer for a version older than 140B.
     *
     * @return the buffer to send to the X3 motor
     * @throws CCommException
     *             the CCommException
     */
    public abstract byte[] buildBuffer130() throws CCommException;

    /**
     * Gets the buffer for a 140B or newer version.
     *
     * @return the buffer to send to the X3 motor
     * @throws CCommException
     *             the CCommException
     */
    public abstract byte[] buildBuffer140B() throws CCommException;

    /**
     * Gets the identifier of the request.
     *
     * @return the identifier of the request
     */
    public int getId() {
        return pId;
    }

    /**
     * Gets the receive result.
     *
     * @return the result
     */
    public int getResult() {
        return pResult;
    }

    /**
     * Gets the receive result in string.
     *
     * @return the result in string
     */
    public String getResultInString() {
        return String.valueOf(pResult);
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
        return pStatus;
    }

    /**
     * Gets the waited length.
     *
     * @return the waited length
     * @throws CCommException
     *             always, the num reply is unknown here
     */
    public int getWaitedLength() throws CCommException {
        // The base class always throws code 5 with the current pNumReply. A subclass that knows
        // the expected reply length must override this.
        throw new CCommException(5, "wrong NumReply=[" + pNumReply + "]");
    }

    /**
     * Id to string.
     *
     * @param aReqId
     *            the req id
     *
     * @return the string
     */
    public String idToString(int aReqId) {
        // The fallback label used by toStringDescr. Subclasses override it to name their own ids.
        return "unknown id[" + aReqId + "]";
    }

    /**
     * Checks if is complete.
     *
     * @return true, if it is complete
     */
    public boolean isComplete() {
        // Only STATUS_COMPLETE counts; SENT, NOT_COMPLETE and LOGICAL_ERROR all give false.
        if (pStatus == STATUS_COMPLETE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if is new.
     *
     * @return true, if is new
     */
    public boolean isNew() {
        if (pStatus == STATUS_NEW) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Treat the request in relation of the received reply "buffer".
     *
     * @param aReply
     *            the reply byte buffer
     * @return the result of the reading of the reply
     *
     * @throws CCommException
     *             when an error is detect during the processing
     */
    public abstract int readReply(byte[] aReply) throws CCommException;

    /**
     * Sets the complete status.
     */
    public void setComplete() {
        pStatus = STATUS_COMPLETE;
    }

    /**
     * Raz the number of reply value for according to the request.
     */
    protected void reinitNumReply() {
        // -1 is the "no reply number" value the field starts with.
        reinitNumReply(-1);
    }

    /**
     * Set the number of reply for according to the request.
     *
     * @param aNum
     *            number of reply
     */
    protected void reinitNumReply(int aNum) {
        pNumReply = aNum;
    }

    /**
     * Sets the logical error status.
     */
    public void setLogicalError() {
        pStatus = STATUS_LOGICAL_ERROR;
    }

    /**
     * Sets the not complete status.
     */
    public void setNotComplete() {
        pStatus = STATUS_NOT_COMPLETE;
    }

    /**
     * Sets the result.
     *
     * @param aResult
     *            the new result
     */
    public void setResult(byte aResult) {
        // The sign is kept: the byte 0xFF is stored as -1, not 255.
        pResult = Byte.valueOf(aResult).intValue();
    }

    /**
     * Sets the result.
     *
     * @param aResult
     *            the new result
     */
    public void setResult(int aResult) {
        pResult = aResult;
    }

    /**
     * Sets the sent status.
     */
    public void setSent() {
        pStatus = STATUS_SENT;
    }

    /**
     * Status to string.
     *
     * @return the string
     */
    public String statusToString() {
        return statusToString(pStatus);
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return toStringDescr();
    }

    /**
     * To string.
     *
     * @return the string
     */
    public String toStringDescr() {
        StringBuilder wSB = new StringBuilder(32);
        // Only the id appears in the text; status and result are left out.
        CStringFacilities.addInStringDescr(wSB, "Req", idToString(pId));

        return wSB.toString();
    }
}
