/*
 * Records when start is called and reports it as an offset from a reference time, both taken from
 * System.nanoTime, so timers sharing one reference can be compared.
 */
package com.ixvodex.util;

/**
 * A named timer whose start is measured from a reference time, in nanoseconds.
 */
public class CXTimer {

	private final String pName;

	private boolean pStarted = false;

	private long pStartAtNano = 0;

	private long pTimeRefNano;

	public CXTimer() {
		// Without a name, the description starts with "null"; the reference is the construction
		// time.
		this(null, System.nanoTime());
	}

	public CXTimer(String aName, long aTimeRefNano) {
		pName = aName;
		pTimeRefNano = aTimeRefNano;
	}

	/**
	 * Stops the timer and sets its reference time.
	 */
	public void reset(long aTimeRefNano) {
		pTimeRefNano = aTimeRefNano;
		pStarted = false;
	}

	public void start() {
		pStartAtNano = System.nanoTime();
		pStarted = true;
	}

	public boolean isStarted() {
		return pStarted;
	}

	public long getStartAtNano() {
		return pStartAtNano;
	}

	/**
	 * @return the name and the start in milliseconds after the reference time, like "open +1.250 ms"
	 */
	public String descrToString() {
		// Example: a start 1,250,000 ns after the reference gives "+1.250 ms"; before any start
		// the offset is computed from 0, and the decimal mark follows the default locale.
		return String.format("%s +%.3f ms", pName, (pStartAtNano - pTimeRefNano) / 1000000.0);
	}
}
