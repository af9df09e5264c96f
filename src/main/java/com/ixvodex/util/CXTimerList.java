/*
 * Keeps a fixed-capacity array of timers that share one time reference: the first slots hold the
 * static timers loaded by a subclass, and the slots after them are handed out in order by getNew.
 * pFirstFreeIdx marks the next unused slot, and resetStaticTimers moves it back to the static
 * count, clearing the dynamic slots. Started timers are sorted by start time for reporting.
 */
package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CXTimerList {
    private CXTimer[] pTimers;
    private long pTimeRef = 0;
    private int pFirstFreeIdx = 0;
    private int pNbStaticTimers = 0;

    public CXTimerList(int aMaxTimers, long aTimeRef) {
        super();
        pTimeRef = aTimeRef;
        pTimers = new CXTimer[aMaxTimers];
    }

    protected void loadStaticTimers(CXTimer[] aStaticTimer) {
        CXTimer wTim;

        pNbStaticTimers = aStaticTimer == null ? 0 : aStaticTimer.length;
        if (pNbStaticTimers != 0) {
            int wLen = pTimers.length;
            for (int i=0; i <wLen; i++) {
                if (i < pNbStaticTimers) {
                    wTim = aStaticTimer[i];
                    assert wTim != null : "Load timer list - Unexpected null timer";

                    // When assertions are disabled, a null entry is replaced by a placeholder from
                    // newTimer, so no static slot stays null.
                    if (wTim == null) wTim = newTimer("BadStaticTimer", pTimeRef ); // In production mode
                    wTim.reset(pTimeRef);
                    pTimers[i] = wTim;
                }
                else pTimers[i] = null;
            }
        }
        // Dynamic timers start right after the static ones; with 3 static timers, slot 3 is the
        // first free one.
        pFirstFreeIdx = pNbStaticTimers;
    }

    // Reset static timer time ref & clear dynamic timers
    public void resetStaticTimers(long aTimeRef) {
        CXTimer wTim;
        pTimeRef = aTimeRef;
        int wLen = pTimers.length;
        for (int i=0; i <wLen; i++) {
            if (i < pNbStaticTimers) {
                wTim = pTimers[i];
                if (wTim != null)
                    wTim.reset(aTimeRef);
            }
            else pTimers[i] = null;
        }
        // Moving the free index back lets getNew reuse the slots that were just cleared.
        pFirstFreeIdx = pNbStaticTimers;
    }

    // Get elapse time from list time ref
    public long getElapseMs() {
        // Integer division truncates, so 2,500,000 ns gives 2 ms; the result only makes sense if
        // the time reference came from System.nanoTime.
        return (System.nanoTime() - pTimeRef) / 1000000L; // nano -> ms
    }

    public int getMaxTimers() {
        return pTimers.length;
    }

    public int getFirstFreeIdx() {
        return pFirstFreeIdx;
    }

    public boolean hasFreeIdx() {
        if (pFirstFreeIdx < pTimers.length) return true;
        return false;
    }

    /**
     * Any slot within capacity can be written, and out-of-range indexes are ignored; pFirstFreeIdx
     * does not move.
     */
    public void setTimer(int aIdx, CXTimer aTimer) {
        if (aIdx >= 0 && aIdx < pTimers.length) {
            pTimers[aIdx] = aTimer;
        }
    }

    public CXTimer getTimer(int aIdx) {
        // An out-of-range index gives null instead of throwing.
        if (aIdx >= 0 && aIdx <= pFirstFreeIdx && aIdx < pTimers.length) {
            return pTimers[aIdx];
        }
        return null;
    }

    // Overridable
    protected CXTimer newTimer(String aName, long aTimeRef) {
        return new CXTimer(aName, aTimeRef);
    }

    // Overridable
    protected CXTimer newTimer() {
        return new CXTimer();
    }

    // Get or create new timer. Override newTimer to change the timer class
    public CXTimer getNew(String aName, boolean aStart) {
        // That fallback timer comes from the no-argument newTimer, and start is not called on it.
        if (!hasFreeIdx()) return newTimer(); // List full : timer is not managed by list
        CXTimer wTimer = newTimer(aName, pTimeRef);
        pTimers[pFirstFreeIdx] = wTimer;
        pFirstFreeIdx++;
        wTimer.start();
        return wTimer;
    }

    // Get & start new timer
    public CXTimer startNew(String aName) {
        return getNew(aName, true);
    }

    // Order by start time
    public String descrToString() {
        CXTimer[] wTimers = sortByStartAt();
        StringBuilder wSB = new StringBuilder();
        if (wTimers != null) {
            for (int i = 0; i < wTimers.length; i++) {
                CXTimer wTim = wTimers[i];
                if (wTim.isStarted()) {
                    // The separator goes before every entry except the first, so the text never
                    // ends with a newline.
                    if (i > 0) wSB.append('\n');
                    wSB.append(wTim.descrToString());
                }
            }
        }
        return wSB.toString();
    }

    // Sort timers by startAt & skip not started timers
    public CXTimer[] sortByStartAt() {
        ArrayList<CXTimer> wList = new ArrayList<CXTimer>(pTimers.length);
        // Only slots below pFirstFreeIdx are scanned, so timers placed by setTimer at or beyond
        // that index are not reported.
        for (int i=0; i <pFirstFreeIdx; i++) {
            CXTimer xTim = pTimers[i];
            if (xTim != null && xTim.isStarted())
                wList.add(xTim);
        }
        CXTimer[] wTimers = wList.toArray(new CXTimer[wList.size()]);
        Arrays.sort(wTimers, new Comparator<CXTimer>() {
            @Override
            public int compare(CXTimer t1, CXTimer t2) {
                // Sorts in ascending start order; Arrays.sort on objects is stable, so equal start
                // times keep their slot order.
                return new Long(t1.getStartAtNano()).compareTo(new Long(t2.getStartAtNano()));
            }}) ;
        return wTimers;
    }
}
