package com.ixvodex.x3.comm.client.sadfsq;

/**
 * Listens to the progress of a file server activity.
 */
public interface ISadfsqActivityListner {

	/**
	 * @param aPercent
	 *            the part done, from 0 to 100
	 * @return true to go on
	 */
	boolean listenActivity(String aActivityLib, int aPercent);
}
