/*
 * Holds one server reply as a numeric code and its text, which stay 0 and an empty string until
 * set.
 */
package com.ixvodex.trace.ftp;

/**
* One reply of the FTP server: the first digit of its code (0 when the connection is lost) and its lines.
*/
public class Response {

	private int pResponse = 0;

	private String pStringResponse = "";

	public int getResponse() {
		return pResponse;
	}

	public void setResponse(int aResponse) {
		pResponse = aResponse;
	}

	public String getStringResponse() {
		return pStringResponse;
	}

	public void setStringResponse(String aStringResponse) {
		pStringResponse = aStringResponse;
	}
}
