/*
 * Declares what a communication client exposes to this package: its tracer, configuration,
 * automate and connection client, and the remote protocol number. It has methods to write and
 * listen to segments, which may throw CCommException, and flags for server connection and wanting
 * to end. It also has calls to set the current request and to wait for or signal a reply.
 */
package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.zenvonor.x3.comm.protocol.IAutomate;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IConnClient;

public interface ICommClient {

    void closeHangUp();

    IAutomate getAutomate();

    CCommConfig getCommConfig();

    IConnClient getConnClient();

    int getRemoteProtocolNum();

    String getRemoteProtocolNumSrv();

    ITracer getTracer();

    IIxvodexClient.ETypeClient getTypeClient();

    boolean isServerConnected();

    boolean isVersionGreaterOrEqualThan(int aVersion);

    boolean isWantEnd();

    boolean listenException(Throwable aException);

    boolean listenSegment(CSegment aSegment) throws CCommException;

    boolean mustTraceThisCommCli();

    void noBlockEnd();

    void notifyReceiveReply();

    void setCurrentRequest(CCommRequestSeg aRequest);

    void setServerNotConnected();

    void setWantEnd(boolean aWantEnd);

    void waitForReply();

    void writeSegment(CSegment aSegment, boolean aFlag) throws CCommException;
}
