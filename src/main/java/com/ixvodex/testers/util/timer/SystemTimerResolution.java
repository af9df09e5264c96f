/*
 * Shows the granularity of System.currentTimeMillis by busy-waiting for five successive clock
 * changes and printing each gap, so a coarse clock shows repeated deltas larger than 1 ms.
 */
package com.ixvodex.testers.util.timer;

public class SystemTimerResolution {
    public static void main(String[] args) {

      // warm-up
      for (int r = 0; r < 3000; r ++)
         System.currentTimeMillis();

      long time = System.currentTimeMillis();
      long time_prev = time;
      for (int i = 0; i < 5; i ++) {
         // busy-wait until the clock ticks
         while(time == time_prev)
            time = System.currentTimeMillis();
         System.out.println("delta = " + (time - time_prev) + " ms");    //$NON-NLS-1$ //$NON-NLS-2$
         time_prev = time;
      }
  }
}
