/*
 * Lists sequence lifecycle states with ranks from INITIALIZED 0 up to FINALIZED 5, unlike
 * declaration order. isEnded matches ENDED alone, while isEndedOrMore compares ranks.
 */
package com.ixvodex.x3.comm.util;

enum ESeqState {
    
    CLEANED(4), 
    CLEANING(3), 
    ENDED(2), 
    FINALIZED(5), 
    INITIALIZED(0), 
    STARTED(1);
    
    private int pRank;
    
    private ESeqState(int aRank) {
        pRank = aRank;
    }

    private int getRank() {
        return pRank;
    }

    boolean isEnded() {
        if (this == ENDED) {
            return true;
        }
        return false;
    }

    boolean isEndedOrMore() {
        if (getRank() >= ENDED.getRank()) {
            return true;
        }
        return false;
    }
}
