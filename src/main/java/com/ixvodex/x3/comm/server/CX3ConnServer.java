/*
 * Runs one server-side socket connection on its own daemon thread: subclasses handle each segment
 * in listenSegment, and this base reads, writes and closes. The kind of the next segment to read
 * is state guarded by the object lock. pushKindOfReadSeg stacks expected reply kinds, and
 * readSegment takes the latest one, else the standing kind. Writes are serialised on the same
 * lock. The remote protocol number decides how later segments are parsed, so it must be set before
 * the segments that depend on it are read.
 */
package com.ixvodex.x3.comm.server;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.ESegmentKind;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Thread of one server connection: it hands each segment it reads to listenSegment (the kind pushed before a write,
 * else the first kind once, then actions) until an error closes the socket, or, when the socket is handed over
 * (setDontCloseSocket), after the first segment; reads take no byte beyond their segment.
 */
public abstract class CX3ConnServer extends Thread implements IDescriber, ITraceDescriber {

	private static final String LABEL_USAGE = "Usage";
	private static final String LABEL_REMOTE = "Remote";
	private static final String LABEL_PROTOCOL = "RemoteProtocolNum";
	private static final String LIB_READ = "read";
	private static final String LIB_WRITE = "write";

	/**
	 * Protocol number of the remote side until it is known.
	 */
	public static final int DEFAULT_PROTOCOL_NUM = 150067;

	protected ITracer pTracer;
	private final Socket pSocket;
	private final CConnDeamon pDeamon;
	private final String pUsage;
	/**
	 * Used as a stack: push and pop both work at the head, so when two kinds are pushed, the one
	 * pushed last is read first.
	 */
	private final Deque<ESegmentKind> pKindsOfReadSeg = new ArrayDeque<ESegmentKind>();
	/**
	 * The kind read when nothing is pushed: the first kind until the first read, then
	 * SEGREQUEST_ACTION.
	 */
	private ESegmentKind pNextKind;
	/**
	 * Volatile so that a set made on another thread is seen by the read loop in run.
	 */
	private volatile boolean pDontCloseSocket = false;
	/**
	 * Passed to the segment parser on every read.
	 */
	private int pRemoteProtocolNum = DEFAULT_PROTOCOL_NUM;
	/**
	 * Obtained from the socket on the first write and reused afterwards.
	 */
	private OutputStream pOutput;

	protected CX3ConnServer(ITracer aTracer, ESegmentKind aFirstReadKind, Socket aSocket, CConnDeamon aDeamon,
			String aUsage) {
		pTracer = aTracer;
		pNextKind = aFirstReadKind;
		pSocket = aSocket;
		pDeamon = aDeamon;
		pUsage = aUsage;
		// For example, usage "adxd" and thread id 42 give the name "X3_adxd_42". As a daemon
		// thread it does not keep the JVM alive while it waits on a read.
		setName("X3_" + aUsage + '_' + getId());
		setDaemon(true);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		CStringFacilities.addInStringDescr(aSB, LABEL_USAGE, pUsage);
		// String.valueOf turns the address of an unconnected socket into "null".
		CStringFacilities.addInStringDescr(aSB, LABEL_REMOTE, String.valueOf(pSocket.getRemoteSocketAddress()));
		CStringFacilities.addInStringDescr(aSB, LABEL_PROTOCOL, pRemoteProtocolNum);
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LABEL_USAGE, pUsage);
		aTB.appendDescr(LABEL_REMOTE, String.valueOf(pSocket.getRemoteSocketAddress()));
		aTB.appendDescr(LABEL_PROTOCOL, pRemoteProtocolNum);
		return aTB;
	}

	public CConnDeamon getDeamon() {
		return pDeamon;
	}

	@Override
	public int getLengthOfDescr() {
		return 128;
	}

	public int getRemoteProtocolNum() {
		return pRemoteProtocolNum;
	}

	public Socket getSocket() {
		return pSocket;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	/**
	 * Traces the exception that ends the connection.
	 * 
	 * @return true
	 */
	public boolean listenException(Throwable e) {
		pTracer.trace(this, getName(), e);
		return true;
	}

	public abstract boolean listenSegment(CSegment aSegment) throws CCommException;

	/**
	 * The next segment read will be of kind aKind (a reply to the segment about to be written).
	 */
	public synchronized void pushKindOfReadSeg(ESegmentKind aKind) {
		pKindsOfReadSeg.push(aKind);
	}

	/**
	 * Reads the segment of the kind expected next.
	 */
	public CSegment readSegment() throws CCommException {
		ESegmentKind wKind;
		synchronized (this) {
			// With an empty stack, the first call takes the constructor's first kind and every
			// later call takes SEGREQUEST_ACTION.
			wKind = pKindsOfReadSeg.isEmpty() ? pNextKind : pKindsOfReadSeg.pop();
			pNextKind = ESegmentKind.SEGREQUEST_ACTION;
		}
		try {
			// The read runs outside the lock, so pushKindOfReadSeg and writeSegment are not held
			// up while a read blocks.
			return CSegment.read(pTracer, wKind, pRemoteProtocolNum, pSocket.getInputStream());
		} catch (CCommException e) {
			// A CCommException passes through unchanged to keep its why. Any other failure, such
			// as an IOException on the socket, becomes why 18.
			throw e;
		} catch (Exception e) {
			throw new CCommException(18, e, "Can't read a segment " + wKind.getKindOfReadSeg() + '.');
		}
	}

	@Override
	public void run() {
		try {
			// The flag is tested after each segment, so setting it during listenSegment stops the
			// loop once that segment is handled.
			do {
				listenSegment(readSegment());
			} while (!pDontCloseSocket);
			// Returning here leaves the socket open for whoever took it over; only a failure
			// reaches the close below.
			return;
		} catch (Throwable e) {
			listenException(e);
		}
		try {
			// Reached only after listenException has traced the failure; a failure to close is
			// only traced.
			pSocket.close();
		} catch (Exception e) {
			pTracer.trace(this, e);
		}
	}

	/**
	 * The socket is handed over after the first segment: the connection reads no other segment and
	 * does not close it (unless that segment fails).
	 */
	public void setDontCloseSocket() {
		pDontCloseSocket = true;
	}

	public void setRemoteProtocolNum(int aRemoteProtocolNum) {
		pRemoteProtocolNum = aRemoteProtocolNum;
	}

	public void startServer() throws Exception {
		start();
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	protected void traceReadSegment(CSegment aSegment) {
		traceSegment(LIB_READ, aSegment);
	}

	private void traceSegment(String aMethod, CSegment aSegment) {
		// The full segment description is built only when debug tracing is on.
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);
			aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceWriteSegment(CSegment aSegment) {
		traceSegment(LIB_WRITE, aSegment);
	}

	/**
	 * Writes aSegment on the socket.
	 */
	public synchronized void writeSegment(CSegment aSegment) throws CCommException {
		try {
			if (pOutput == null) {
				pOutput = pSocket.getOutputStream();
			}
			// Synchronized, so two threads writing at once cannot interleave their bytes. The
			// flush sends each segment at once, and any failure becomes why 4.
			pOutput.write(aSegment.serialize());
			pOutput.flush();
		} catch (Exception e) {
			throw new CCommException(4, e, "Can't write the segment " + aSegment.getClass().getSimpleName() + '.');
		}
	}
}
