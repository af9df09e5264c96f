/*
 * Sends one HTTP request per send call through HttpURLConnection, with the URL appended to a fixed
 * base, and turns whatever happens into a CReplyHttp instead of throwing. The body comes from the
 * input stream on success and from the error stream on a status of 400 or more, and the reply
 * carries total and server durations, content type and encoding. Every reply, good or failed, is
 * traced when tracing is on.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CTraceFacility;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP connection to a base URL: sends one request (GET when none is given) and returns the
 * status, the body, the content headers and the durations as a CReplyHttp.
 */
class CConnHttp {

	private final String pBaseUrl;
	private final String pProxyAuthorization;
	private final boolean pTraceOn;
	private final CTraceFacility pTraceFacility;

	/**
	 * @param aBaseUrl
	 *          put before the URL of each request, or null
	 * @param aProxyAuthorization
	 *          value of the Proxy-Authorization header, or null
	 */
	CConnHttp(String aBaseUrl, String aProxyAuthorization, boolean aTraceOn, CTraceFacility aTraceFacility) {
		// A null base becomes empty, so aUrl is then used as the full URL.
		pBaseUrl = (aBaseUrl != null) ? aBaseUrl : "";
		pProxyAuthorization = aProxyAuthorization;
		pTraceOn = aTraceOn;
		pTraceFacility = aTraceFacility;
	}

	/**
	 * @return the reply, OK for a status below 400; a failure to connect gives a reply holding the
	 *         exception
	 */
	CReplyHttp send(String aUrl, CRequestHttp aRequest) {
		long wStartTime = System.currentTimeMillis();
		try {
			HttpURLConnection wConn = (HttpURLConnection) new URL(pBaseUrl + aUrl).openConnection();
			wConn.setRequestMethod(aRequest != null ? aRequest.getMethod() : CRequestHttp.METHOD_GET);
			if (pProxyAuthorization != null) {
				wConn.setRequestProperty("Proxy-Authorization", pProxyAuthorization);
			}
			// A body is written only when the request holds a buffer, with its MIME type as
			// Content-Type; a null request sends a GET with no body.
			if (aRequest != null && aRequest.hasBuffer()) {
				wConn.setDoOutput(true);
				wConn.setRequestProperty("Content-Type", aRequest.getMimeType());
				try (OutputStream wOS = wConn.getOutputStream()) {
					wOS.write(aRequest.getBytesBuffer());
				}
			}
			// The server duration covers only the wait for the status, measured after any body has
			// been written.
			long wServerStart = System.currentTimeMillis();
			int wStatus = wConn.getResponseCode();
			long wServerDuration = System.currentTimeMillis() - wServerStart;
			byte[] wData;
			// The error stream may be null when the server sent no body; the data then stays null.
			try (InputStream wIS = (wStatus < 400) ? wConn.getInputStream() : wConn.getErrorStream()) {
				wData = (wIS != null) ? wIS.readAllBytes() : null;
			}
			// A status of 404 with the message Not Found gives a reply that is not OK with the
			// text "404 Not Found".
			CReplyHttp wReply = new CReplyHttp(wStatus < 400, wStatus + " " + wConn.getResponseMessage(), wData,
					System.currentTimeMillis() - wStartTime);
			wReply.setServerDuration(wServerDuration);
			wReply.setContentType(wConn.getContentType());
			wReply.setContentEncoding(wConn.getContentEncoding());
			wConn.disconnect();
			trace(wReply);
			return wReply;
		} catch (Exception e) {
			CReplyHttp wReply = new CReplyHttp(e);
			wReply.setTotalDuration(System.currentTimeMillis() - wStartTime);
			trace(wReply);
			return wReply;
		}
	}

	private void trace(CReplyHttp aReply) {
		// A null facility keeps tracing silent even when it is switched on.
		if (pTraceOn && pTraceFacility != null) {
			pTraceFacility.trace(this, 1, ".send\t" + aReply.toStringDescr());
		}
	}
}
