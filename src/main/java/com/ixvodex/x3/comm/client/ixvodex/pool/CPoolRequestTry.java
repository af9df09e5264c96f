/*
 * Holds one attempt at running a request: the timer created with it, the hash code of the pool
 * entry used, the reply, the attempt number, the cause text and the final state. Callers fill each
 * value through the setters, and CPoolRequestTries groups attempts by their cause.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.reply.CReply;

/**
 * Une tentative d'execution de requete : entree utilisee, duree, reponse, etat et cause
 */
public class CPoolRequestTry {

    /**
     * Each constant carries the lower-case word that toString returns, for example FAILRETRY
     * prints as "failed".
     */
    public enum ETryState {
        FAILRETRY("failed"),
        SUCCESSRETRY("success");

        String name; 
        ETryState(String name) {
            this.name = name;
        }
        @Override
        public String toString() {
            return name;
        }

    }

    private CTraceTimer pTraceTimer = null;
    /**
     * Stays 0 until setEntryHashCode is called, and it is the only value that equals compares.
     */
    private int pEntryHashCode;		
    private CReply pReply = null;
    private int  pNumber = 0;
    private String pWhy = null;
    private ETryState pState = null;

    public CPoolRequestTry() {
        pTraceTimer =  new CTraceTimer();
        
    }
    public void setNumber(int wNumber) {
        pNumber = wNumber;
    }
    
    public int getNumber() { return pNumber;}
    
    public void setEntryHashCode(int aHashcode) {
        pEntryHashCode = aHashcode;
    }
    public CTraceTimer getTraceTimer() {return pTraceTimer;}

    public int getEntryHashCode() { return pEntryHashCode;}
    
    /**
     * Two tries count as equal when they used the same entry hash code, whatever their number,
     * reply or state. A null argument throws NullPointerException.
     */
    public boolean equals (CPoolRequestTry aTry) {
    if(aTry.getEntryHashCode() ==  getEntryHashCode())
        return true;
    else return false;
    }
    public CReply getReply() { return pReply;}
    public void setReply(CReply aReply) { pReply = aReply;}
    public ETryState getTryState() {return pState; }
    public void setTryState(ETryState aTryState) {pState =aTryState;}
    public void setWhy(String name) {pWhy = name;}
    public String getWhy() {return pWhy;}
    
    @Override
    public String toString() {
        String result = "";
        // The current state, including null, does not change the text, which reports the number,
        // entry hash code and timer duration.
        if((getTryState() != null) && (getTryState() != ETryState.SUCCESSRETRY)) 
            result = " Try " + pNumber + ": Entry hashcode={"+getEntryHashCode()+ "]"  +
        " - Time=["+ pTraceTimer.getDuration()+"]";
        else 
            result = " Try " + pNumber + ": Entry hashcode={"+getEntryHashCode()+ "]"  +" - Time=["+ pTraceTimer.getDuration() +"]" ;
        return result;
    }
}
