/*
 * Records two nanoTime readings and reports their difference in milliseconds.
 */
package com.ixvodex.tracecli;

/**
 * Measures a duration in milliseconds, with the nanosecond clock.
 */
public class CTraceTimer {

	private long pStartNano = 0;

	private long pStopNano = 0;

	public void start() {
		pStartNano = System.nanoTime();
		// The stop reading is set too, so a duration read before stop is 0.
		pStopNano = pStartNano;
	}

	public void stop() {
		pStopNano = System.nanoTime();
	}

	public void reset() {
		pStartNano = 0;
		pStopNano = 0;
	}

	public double getDuration() {
		return (pStopNano - pStartNano) / 1000000.0;
	}

	public String getFormatedDuration() {
		// Example: 1,500,000 ns gives "1.500 ms" in a locale that uses a dot.
		return String.format("%.3f ms", getDuration());
	}
}
