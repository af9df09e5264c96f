package com.zenvonor.x3.comm.protocol.client;

import java.net.Socket;

/**
 * Give access to socket
 *
 */
public interface IConnection {
	/**
	 * Gets socket for current connect
	 * 
	 * @return socket
	 */
	public Socket getSocket();
}
