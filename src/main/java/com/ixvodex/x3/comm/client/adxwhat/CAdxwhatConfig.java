/*
 * Adds nothing to CCommConfig; the info client reads host, port, OS user, password and reply
 * timeout through it.
 */
package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommConfig;

/**
 * Settings of an info client: the application server's host and port, the OS user, time outs.
 */
public class CAdxwhatConfig extends CCommConfig {

	private static final long serialVersionUID = 6071398251409347120L;

	public CAdxwhatConfig(ITracer aTracer) {
	}
}
