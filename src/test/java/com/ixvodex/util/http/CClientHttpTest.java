/*
 * Drives CClientHttp against a JDK HttpServer running in this process on a random loopback port,
 * then against a port where nothing listens. The /echo handler answers with the method, a colon
 * and the request body, echoes the request Content-Type (text/html when there is none), and
 * answers 404 whenever a query string is present. One handler therefore covers the success,
 * content-type and error-status paths.
 */
package com.ixvodex.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class CClientHttpTest
{
  @Test
  public void getPostAndFailures() throws Exception
  {
    // Port 0 lets the OS pick a free port, which is read back later through getAddress.
    HttpServer wServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    wServer.createContext("/echo", aExchange -> {
      byte[] wBody = (aExchange.getRequestMethod() + ":" + new String(aExchange.getRequestBody().readAllBytes())).getBytes();
      String wType = aExchange.getRequestHeaders().getFirst("Content-Type");
      aExchange.getResponseHeaders().add("Content-Type", wType != null ? wType : "text/html");
      // Any query, as in /echo?x, turns the status into 404, but the body is still sent.
      aExchange.sendResponseHeaders(aExchange.getRequestURI().getQuery() != null ? 404 : 200, wBody.length);
      try (OutputStream wOS = aExchange.getResponseBody()) { wOS.write(wBody); }
    });
    wServer.start();
    try {
      CClientHttp wClient = new CClientHttp("http://127.0.0.1:" + wServer.getAddress().getPort(), null);

      CReplyHttp wGet = wClient.httpGet("/echo");
      assertTrue(wGet.isOk());
      assertEquals("GET:", wGet.getDataInString());
      assertEquals("200 OK", wGet.getMessage());
      assertTrue(wGet.toStringDescr(), wGet.toStringDescr().contains("Content-type=[text/html]"));
      assertTrue(wGet.toStringDescr().matches(".*Duration=\\[\\d+\\].*"));

      CReplyHttp wPost = wClient.httpPost("/echo", "text/xml", "<a/>");
      assertEquals("POST:<a/>", wPost.getDataInString());
      assertTrue(wPost.toStringDescr().contains("Content-type=[text/xml]"));

      // A 404 reply is not ok, yet it still carries the echoed body GET:.
      CReplyHttp wNotFound = wClient.httpGet("/echo?x");
      assertFalse(wNotFound.isOk());
      assertEquals("GET:", wNotFound.getDataInString());
    } finally {
      // stop(0) closes the server at once, without waiting for exchanges in flight.
      wServer.stop(0);
    }

    int wPort;
    // Opening and closing a socket finds a port that was free when checked. Nothing listens there
    // afterwards, so the connection is refused.
    try (ServerSocket wSocket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
      wPort = wSocket.getLocalPort();
    }
    // A refused connection gives a reply that holds the exception and no data, instead of
    // throwing.
    CReplyHttp wFailed = new CClientHttp("http://127.0.0.1:" + wPort, null).send("/none");
    assertFalse(wFailed.isOk());
    assertTrue(wFailed.hasException());
    assertEquals(0, wFailed.getDataLength());
  }
}
