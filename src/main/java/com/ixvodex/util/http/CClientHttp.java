/*
 * Sends HTTP requests through one CConnHttp built at construction and wraps each call in two trace
 * lines: a request line before sending, and a reply line with the elapsed milliseconds after.
 * Every public send, httpGet and httpPost overload ends in execSend, which is the only place the
 * connection is used. The GET and POST helpers only build a CRequestHttp first. Tracing goes
 * through addLineObj, which drops lines when no trace facility was given.
 */
package com.ixvodex.util.http;

import com.ixvodex.util.CTraceFacility;

// Class/Interface : CClientHttp
//
// Descriptif : Client HTTP 
//
// -----------------------------------------------------------------
public class CClientHttp
  {
  private CConnHttp     pConnection;
  private CTraceFacility  pTraceFacility;
  // ------------------------------------------------------
  // CClientHttp 
  // ------------------------------------------------------
  public CClientHttp(final String aBaseUrl, final String aProxyAuthorization)
    {
    // Tracing is off and there is no facility, so addLineObj writes nothing for this client.
    this(aBaseUrl, aProxyAuthorization, false, null);
    }
  // ------------------------------------------------
  // CClientHttp 
  // ------------------------------------------------
  public CClientHttp(final String aBaseUrl, final String aProxyAuthorization, final CTraceFacility aTraceFacility)
    {
    // Tracing is on for the connection. The facility may still be null, and then this class traces
    // nothing even though the flag still reaches CConnHttp.
    this(aBaseUrl, aProxyAuthorization, true, aTraceFacility);
    }
  // ------------------------------------------------------
  // CClientHttp 
  // ------------------------------------------------------
  private CClientHttp(final String aBaseUrl, final String aProxyAuthorization, final boolean aTraceOn, final CTraceFacility aTraceFacility)
    {
    // This must be assigned before the next line, because the connection is built with this field.
    pTraceFacility  = aTraceFacility;
    pConnection = new CConnHttp(aBaseUrl, aProxyAuthorization, aTraceOn, pTraceFacility); 
    addLineObj(this, 1, ".<init>\tOk");
    }
  // ------------------------------------------------------
  // addLineObj 
  // ------------------------------------------------------
  public void addLineObj(Object aObject, int aLevel, String aLine)
    {
    // A null facility means the line is skipped without any error. Object and level are passed
    // through unchanged.
    if(pTraceFacility!=null)
      pTraceFacility.trace(aObject, aLevel, aLine);
    }
  // ------------------------------------------------------
  // send 
  // ------------------------------------------------------
  public CReplyHttp send(final String aUrl)
    {
    // A null request is passed on to the connection as it is. execSend only leaves its description
    // out of the trace line.
    return send(aUrl, null);
    }
  // ------------------------------------------------------
  // send 
  // ------------------------------------------------------
  public CReplyHttp send(final String aUrl, final CRequestHttp aRequest)
    {
    return execSend(aUrl, aRequest);
    }
  // ------------------------------------------------------
  // httpGet 
  // ------------------------------------------------------
  public CReplyHttp httpGet(final String aUrl)
    {
    // This request has no body, so its description traces a null mime type and a length of 0.
    CRequestHttp wRequest = new CRequestHttp(CRequestHttp.METHOD_GET); 
    return execSend(aUrl, wRequest);
    }
  // ------------------------------------------------------
  // httpPost 
  // ------------------------------------------------------
  public CReplyHttp httpPost(final String aUrl, final String aBuffer)
    {
    // The one-argument setBuffer sets the mime type to text/plain and keeps the method at POST.
    CRequestHttp wRequest = new CRequestHttp(CRequestHttp.METHOD_POST); 
    wRequest.setBuffer(aBuffer);
    return execSend(aUrl, wRequest);
    }
  // ------------------------------------------------------
  // httpPost 
  // ------------------------------------------------------
  public CReplyHttp httpPost(final String aUrl, final String aMimeType, final String aBuffer)
    {
    CRequestHttp wRequest = new CRequestHttp(CRequestHttp.METHOD_POST); 
    wRequest.setBuffer(aMimeType, aBuffer);
    return execSend(aUrl, wRequest);
    }
  // ------------------------------------------------------
  // httpPost 
  // ------------------------------------------------------
  public CReplyHttp httpPost(final String aUrl, final CRequestHttp aRequest)
    {
    // This overload does not change the caller's request, so its method and body are sent exactly
    // as given.
    return execSend(aUrl, aRequest);
    }
  // ------------------------------------------------------
  // execSend 
  // ------------------------------------------------------
  private CReplyHttp execSend(final String aUrl, final CRequestHttp aRequest)
    {
    CReplyHttp wReply = null;
    // The start time is taken before the request line is built and traced, so the logged duration
    // includes that tracing as well as the connection call.
    long wStartTime = System.currentTimeMillis();
    
    StringBuilder wSB1 = new StringBuilder(".send\tREQUEST\t");
    wSB1.append(" ServiceName=[").append(aUrl).append(']');
    if(aRequest!=null)
      wSB1.append(aRequest.toStringDescr());
    addLineObj(this, 1, wSB1.toString());
    
    // If the connection throws, the exception leaves this method and no reply line is traced.
    wReply = pConnection.send(aUrl, aRequest);
    
    StringBuilder wSB3 = new StringBuilder(".send\tREPLY=\t");
    // Only the elapsed wall-clock milliseconds are logged here, not the reply's status or size.
    wSB3.append(" Duration=[").append(System.currentTimeMillis()-wStartTime).append(']');
    addLineObj(this, 1, wSB3.toString());
    return wReply;
    }

  }

// -----------------------------------------------------------------
// End of Class/Interface : CClientHttp
// -----------------------------------------------------------------
