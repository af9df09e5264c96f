/*
 * Holds the name, current state and timing of one registered sequence for the cleaner. The
 * creation time is taken at construction, and an end time is stamped each time the state is set to
 * ENDED. That end time drives mustBeFinalized and, while the state is still ENDED, mustBeCleaned.
 * The XML and text descriptions report the same four values.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.util.CStringFacilities;

import org.w3c.dom.Element;

class CSequenceDescriptor {
    
    static final String ATTR_CREATETIME = "createtime";
    static final String ATTR_NAME = "name";
    static final String ATTR_SINCE = "endedsince";
    static final String ATTR_STATE = "state";
    private long pEndTime;
    private String pName;
    private ESeqState pSeqState;
    private long pStartTime;
    
    CSequenceDescriptor(String aName, ESeqState aSeqState) {
        pName = aName;
        pStartTime = System.currentTimeMillis();
        // -1 means not ended; getEndedSince and mustBeFinalized test for a positive value, and
        // getEndedSince then returns the milliseconds elapsed.
        pEndTime = -1L;
        pSeqState = aSeqState;
    }

   StringBuilder addDescrInSB(StringBuilder aSB) {
        CStringFacilities.addInStringDescr(aSB, ATTR_NAME, pName);
        CStringFacilities.addInStringDescr(aSB, ATTR_STATE, getSeqState().name());
        CStringFacilities.addInStringDescr(aSB, ATTR_SINCE, getEndedSince());
        CStringFacilities.addInStringDescr(aSB, ATTR_CREATETIME, CStringFacilities.time2StringSepHHMMSSmmm(pStartTime, ':'));
        return aSB;
    }

    void addXmlInfos(Element aSequenceElmt) {
        aSequenceElmt.setAttribute(ATTR_NAME, pName);
        aSequenceElmt.setAttribute(ATTR_STATE, getSeqState().name());
        aSequenceElmt.setAttribute(ATTR_SINCE, String.valueOf(getEndedSince()));
        aSequenceElmt.setAttribute(ATTR_CREATETIME, CStringFacilities.time2StringSepHHMMSSmmm(pStartTime, ':'));
    }

    long getEndedSince() {
        return (pEndTime > 0L) ? (System.currentTimeMillis() - pEndTime) : -1L;
    }

    String getName() {
        return pName;
    }

    ESeqState getSeqState() {
        return pSeqState;
    }

    /**
     * True only while the state is exactly ENDED; once the cleaner sets CLEANING it becomes false
     * although the end time stays.
     */
    boolean mustBeCleaned() {
        if (mustBeFinalized() && getSeqState().isEnded()) {
            return true;
        }
        return false;
    }

    boolean mustBeFinalized() {
        if (pEndTime > 0L) {
            return true;
        }
        return false;
    }

    void setSeqState(ESeqState aSeqState) {
        pSeqState = aSeqState;
        if (aSeqState.isEnded()) {
            pEndTime = System.currentTimeMillis();
        }
    }
}
