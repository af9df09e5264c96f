/*
 * Prints five CTraceTimer measurements of a 1 ms sleep to show the resolution that timer reports.
 * A warm-up of 3000 start, stop, read and reset cycles runs first, and each measurement is reset
 * before the next start.
 */
package com.ixvodex.testers.util.timer;

import com.ixvodex.tracecli.CTraceTimer;

import java.text.DecimalFormat;

public class HRTimerResolution {
    public static void main(String[] args) throws Exception {
      DecimalFormat format = new DecimalFormat();
      // Fixing three fraction digits makes sub-millisecond differences visible, e.g. 1.083 rather
      // than 1.
      format.setMinimumFractionDigits(3);
      format.setMaximumFractionDigits(3);

      // warm-up
      CTraceTimer timer = new CTraceTimer();
      for (int i = 0; i < 3000; i ++) {
         timer.start();
         timer.stop();
         timer.getDuration();
         timer.reset();
      }

      for (int i = 0; i < 5; i ++) {
         timer.start();
         Thread.sleep(1);
         timer.stop();
         System.out.println("duration = " + format.format(timer.getDuration()) + " ms");    //$NON-NLS-1$ //$NON-NLS-2$
         timer.reset();
      }

  }

}
