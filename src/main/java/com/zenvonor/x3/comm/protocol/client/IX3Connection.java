package com.zenvonor.x3.comm.protocol.client;

import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.util.CCommException;

/**
 * Adds connecting and write queuing to the socket access inherited from IConnection.
 */
public interface IX3Connection extends IConnection {

	/**
	 * create a socket and connect to it
	 * 
	 * @throws CCommException
	 *             will be throw if error during the connection
	 */
	public void connect() throws CCommException;

	/**
	 * add new segment to write
	 * 
	 * @param aSegment
	 *            Segment to add to write
	 */
	public void addSegmentToWrite(CSegment aSegment);
}
