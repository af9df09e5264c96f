/*
 * Holds the five error fields of a result node and appends them, in order, as node arguments. The
 * no-argument form sets every code to zero and every text to empty. The Throwable form sets errn
 * to 999, derives errl and errp from the first matching stack line through CException, takes errm
 * from the user messages and sets errt to 0. When fields are added as arguments, each text field
 * is capped at 250 characters and null becomes empty; the descriptions show the raw values and the
 * throwable.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

import java.util.ArrayList;

class CNdresultError implements IDescriber, ITraceDescriber {
    private final static String LABEL_ERRN = "errn"; //$NON-NLS-1$
    private final static String LABEL_ERRL = "errl"; //$NON-NLS-1$
    private final static String LABEL_ERRP = "errp"; //$NON-NLS-1$
    private final static String LABEL_ERRT = "errt"; //$NON-NLS-1$
    private final static String LABEL_ERRM = "errm"; //$NON-NLS-1$
    private final static String LABEL_EXCEPTION = "Exception"; //$NON-NLS-1$
    
	int errn;
    int errl;
    private String errp;
    int errt;
    private String errm;
    
    /**
     * Used only in the descriptions; it is never added to the node arguments.
     */
    Throwable pThrowable = null;

    CNdresultError() {
        this(0, 0, "", 0, ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Values are stored as given; null texts are handled later by getErrp and getErrm.
     */
    CNdresultError(int aErrn, int aErrl, String aErrp, int aErrt, String aErrm) {
        errn = aErrn;
        errl = aErrl;
        errp = aErrp;
        errt = aErrt;
        errm = aErrm;
    }

    CNdresultError(Throwable aThrowable) {
        // errl and errp both come from the same stack line that CException picks from the
        // throwable.
        this(999, CException.numLineOfFirstIxvodexLineOfStack(aThrowable),
                CException.firstIxvodexLineOfStackInString(aThrowable), 0, CException.eUserMessagesInString(aThrowable));
        pThrowable  = aThrowable;
    }

    /*
     * @see com.ixvodex.util.IDescriber#addDescrInSB(java.lang.StringBuilder)
     */
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRN, errn);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRL, errl);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRP, errp);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRT, errt);
        CStringFacilities.addInStringDescr(aSB, LABEL_ERRM , errm);
        if (hasThrowable()) {
        	  CStringFacilities.addInStringDescr(aSB, LABEL_EXCEPTION , pThrowable);
        }
        return aSB;
    }

    /**
     * @see com.ixvodex.tracecli.ITraceDescriber#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
     */
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
    	aTB.appendDescr(LABEL_ERRN, errn);
        aTB.appendDescr(LABEL_ERRL, errl);
        // The text fields are passed to the trace buffer wrapped in one-element arrays.
        aTB.appendDescr(LABEL_ERRP, new String[] { errp });
        aTB.appendDescr(LABEL_ERRT, errt);
        aTB.appendDescr(LABEL_ERRM, new String[] { errm });
        if (hasThrowable()) {
        	  aTB.appendDescr(pThrowable);
        }
        return aTB;
    }

	/**
	 * Order matters: errn, errl, errp, errt and errm follow the fixed first argument in the result
	 * node.
	 */
	void addErrInfosInArray(ArrayList<Object> aArgsValues) {
		aArgsValues.add(errn);
        aArgsValues.add(errl);
        aArgsValues.add(getErrp());
        aArgsValues.add(errt);
        aArgsValues.add(getErrm());
	}

	/**
	 * A 300-character message is cut to its first 250 characters; a null one is sent as an empty
	 * string.
	 */
	private String getErrm() {
        if (errm == null) {
            return ""; //$NON-NLS-1$
        }
        if( errm.length() > 250) {
            return errm.substring(0, 250); 
        }
        return errm;
    }

    /**
     * Same rule as getErrm: null becomes empty, and anything over 250 characters is truncated.
     */
    private String getErrp() {
        if (errp == null) {
            return ""; //$NON-NLS-1$
        }
        if( errp.length() > 250) {
            return errp.substring(0, 250); 
        }
        return errp;
    }
    
	/*
	 * @see com.ixvodex.util.IDescriber#getLengthOfDescr()
	 */
    public int getLengthOfDescr() {
        // Fixed initial capacity for the builder used by toStringDescr.
        return 512;
    }
    
    boolean hasThrowable() {
    	if(pThrowable != null) {
    		return true;
    	}
    	return false;
    }
    
	public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

}
