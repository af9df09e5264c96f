package com.ixvodex.x3.comm.server.adxd;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentLaunch;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.server.CX3ConnServer;
import com.ixvodex.x3.comm.util.CCommException;

import java.net.Socket;

/**
 * Class CAdxdConnServer
 */
public class CAdxdConnServer extends CX3ConnServer implements IDescriber, ITraceDescriber {

//
// Fields
//

	private final CAdxdService pAdxdService;

//
// Constructors
//
	/**
	 * Constructors of connection server.
	 * 
	 * @param aTracer tracer.
	 * @param aSocket socket.
	 * @param aDeamon deamon.
	 * @param aAdxdService service
	 * @param aConnectionUsage usage in string format.
	 */
	public CAdxdConnServer(ITracer aTracer, 
			               Socket aSocket, 
			               CConnDeamon aDeamon,
			               CAdxdService aAdxdService,
			               String aConnectionUsage) {
		
		// This server accepts only the segment kind passed here. listenSegment rejects everything
		// else.
		super(aTracer, ESegmentKind.SEGLAUNCH, aSocket, aDeamon, aConnectionUsage);
		
		pAdxdService = aAdxdService;
		// The socket is passed to pAdxdService when a launch segment arrives. This flag is set
		// once, before any segment is read.
		setDontCloseSocket();
		
		// The popped trace buffer must be pushed back after tracing, or it is lost for later
		// traces.
		CTraceBuffer wTB = getTracer().popTraceBuffer();
		wTB.appendConstructorName();
		addDescrInTB(wTB);
		getTracer().trace(this, 9, wTB);
		getTracer().pushTraceBuffer(wTB);
	}
	
//
// Methods
//

	/**
	 * Add description in StringBuilder.
	 * 
	 * @param aSB string buffer
	 */
	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB;
	}

	/**
	 * Add description in TraceBuffer.
	 * 
	 * @param aTB  trace buffer.
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		return aTB;
	}

	/**
	 * Listen segment exception.
	 * 
	 * @param  e exception listened.
	 * @return always true.
	 */
	@Override
	public boolean listenException(Throwable e) {
		
		super.listenException(e);
		// Returns true whatever the exception is.
		return true;
	}

	/**
	 * Listen segment and deletegate them to appropriated server service.
	 * @param aSegment segment.
	 * @return true if segment as been found .
	 * @throws CCommException Thrown when Exception (unexpected segment).
	 */
	@Override 
	public boolean listenSegment(CSegment aSegment) throws CCommException {
			
		traceReadSegment(aSegment);

		if (aSegment.isSegmentLaunch()) {
			CSegmentLaunch wSegmentLaunch = (CSegmentLaunch)aSegment;
			// Any failure, including the unsupported-kind exception thrown just below, leaves this
			// method as a new code 5 CCommException naming the server kind.
			try {
				if (wSegmentLaunch.getServerKind().isIxvodex()) {
					pAdxdService.launchIxvodexSession(this, getSocket(), getDeamon(), wSegmentLaunch);
				} else if (wSegmentLaunch.getServerKind().isAdxWhat()) {
					pAdxdService.launchAdxWhatSession(this, getSocket(), getDeamon(), wSegmentLaunch);
				} else throw new CCommException(5, "Kind of server ["+wSegmentLaunch.getServerKind().getName()+"]not accepted.");
				return true;
			} catch (Exception e) {
				throw new CCommException(5, "Kind of server ["+wSegmentLaunch.getServerKind().getName()+"].", e);
			}
		} else {
			// Every segment other than a launch segment is refused with code 5.
			throw new CCommException(5, "Kind of segment ["+aSegment.getClass().getSimpleName()+"]not accepted.");
		}
	}
}
