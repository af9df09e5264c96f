package com.ixvodex.x3.comm.client.sadfsq;

/**
 * Listener of the progress of a file server transfer.
 */
public interface ISadfsqActivityListner {

	/**
	 * @param aActivityLib
	 *          the transfer, e.g. "getfile test.txt"
	 * @param aPercent
	 *          the part already done, 0 to 100
	 */
	boolean listenActivity(String aActivityLib, int aPercent);
}
