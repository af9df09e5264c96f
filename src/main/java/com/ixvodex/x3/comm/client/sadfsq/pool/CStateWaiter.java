/*
 * Blocks the calling thread until a pool's entries reach one of a set of states or become
 * unavailable, polling every pSleepTime milliseconds. The constructor stores the entries, the
 * wanted states and the maximum wait, and execWaiting then runs the polling loop. On success it
 * records the elapsed time, which getDuration returns. If the wait exceeds the maximum, a
 * CException is thrown whose message names the awaited actions, the entries id and the limit in
 * seconds.
 */
package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

class CStateWaiter
{
    /**
     * Wraps a single state in an array so both constructors share the list form.
     */
    private static int[] buildStateArray(int aWantedState)
    {
        int[] wStates = new int[1];
        wStates[0] = aWantedState;
        return wStates;
    }

    /**
     * duree de l'action d'attente.
     */
    private long pDuration = -1;

    /**
     * CPoolEntries en attente.
     */
    private CPoolEntries pPoolEntries;
    /*
     * Delai de boucle en mode attente.
     */
    long      pSleepTime = 100;
    
    /**
     * Delai maximal (ms) avant lancement d'erreur.
     */
    long pTimeWaitMax;
    
    /**
     * le tracer.
     */
    private ITracer pTracer;
    
    /**
     * liste des etats attendus.
     */
    private int[] pWantedStates;
    
    /**
     Constructeur a partir d'un unique etat attendu.
     */
    CStateWaiter(CPoolEntries aPoolEntries
        ,int aWantedState,long aTimeWaitMax)
    {
        this(aPoolEntries,buildStateArray(aWantedState),aTimeWaitMax);
    }    
    
    /**
     Constructeur a partir d'une liste d'etats attendus.
     */
    CStateWaiter(CPoolEntries aPoolEntries
        ,int[] aWantedStates,long aTimeWaitMax)
    {
        pPoolEntries = aPoolEntries;
        // aPoolEntries must be non-null because it is dereferenced here. The states array is kept
        // as passed.
        pTracer = pPoolEntries.getTracer();
        pWantedStates = aWantedStates;
        pTimeWaitMax = aTimeWaitMax;
    }
    
    private String buildMessStates()
    {
        StringBuilder wSB = new StringBuilder();
        int wMax = pWantedStates.length;
        for(int wI=0;wI<wMax;wI++)
        {
            if(wI>0) wSB.append(',');
            // Two wanted states yield their action labels joined by a comma, for example
            // label1,label2.
            wSB.append(pPoolEntries.wantedStateToActionLabel(pWantedStates[wI]));
        }
        return wSB.toString();
    }
    
    private String buildMessTooLong()
    {
        String wAction = buildMessStates();
        String wAlias = pPoolEntries.getId();
        // Whole seconds by integer division: a limit of 5000 ms gives 5, and 1500 ms gives 1.
        String wNbSecond = String.valueOf(pTimeWaitMax/1000);
        
        return pPoolEntries.getPoolResources().getMessage(
            "error.pool.action.too.long",wAction,wAlias,wNbSecond);
    }
    
    /**
     * Methode de demarrage de l'attente : attend un des etats recherches
     * ou l'indisponibilite des entries.
     * @throws CException si le delai d'attente maximal est depasse.
     */
    void execWaiting()  throws CException
    {
        boolean wContinue;
        CTraceBuffer wTB;
        long wTimeStart = System.currentTimeMillis(); 
        wContinue = true;
        do
        {
            if(wContinue)
            {
                // Each pass sleeps before checking, so even entries already in a wanted state cost
                // one sleep period, 100 ms by default.
                sleep(pSleepTime);
                wContinue = ! (isWantedState(pPoolEntries.getState())
                                || pPoolEntries.isUnAvailable());
                // The timeout is tested only after a failed check. With a 1000 ms limit and 100 ms
                // sleeps, the exception comes at the first failed check made more than 1000 ms
                // after the start.
                if(wContinue &&
                        (System.currentTimeMillis()-wTimeStart)>pTimeWaitMax)
                    throw new CException(buildMessTooLong());
            }
            else
            {
                // Reached on the iteration right after the condition held, with no further sleep.
                // The duration includes every sleep taken. pDuration stays -1 if a timeout is
                // thrown.
                pDuration = System.currentTimeMillis()-wTimeStart;                
                if(pTracer.traceLevelFilter(9))
                {
                    wTB = pTracer.popTraceBuffer();
                    wTB.appendMethodName("execWaiting");
                    wTB.appendDescr("duration",pDuration);
                    wTB.appendDescr("timeWaitMax",pTimeWaitMax);
                    pTracer.trace(this,9,wTB);
                    pTracer.pushTraceBuffer(wTB);
                }
                return;
            }            
        }
        while(true);        
    }
    
    long getDuration()
    {
        return pDuration;
    }

   
    /**
     * Plain linear scan; an empty array never matches, so only unavailability or the timeout can
     * end the wait.
     */
    private boolean isWantedState(int aCurrentState)
    {
        int wMax = pWantedStates.length;
        for(int wI=0;wI<wMax;wI++)
            if(pWantedStates[wI] == aCurrentState) return true;
        return false;
    }
    
    private boolean sleep(long aSleepTime)
    {
        try
        {
            // An interrupt only shortens this sleep. execWaiting ignores the returned flag, so
            // polling goes on.
            Thread.sleep(aSleepTime); return true;
        }
        catch (InterruptedException e){ return false;}       
    }
}
