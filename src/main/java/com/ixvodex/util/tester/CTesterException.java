/*
 * Tester-specific CException; the why code and the message go unchanged to the base class.
 */
package com.ixvodex.util.tester;

import com.ixvodex.util.CException;

/**
 * Exception of the console testers, with a numeric "why".
 */
public class CTesterException extends CException {

    private static final long serialVersionUID = 1L;

    public CTesterException(int aWhy, String aMessage) {
        super(aWhy, aMessage);
    }
}
