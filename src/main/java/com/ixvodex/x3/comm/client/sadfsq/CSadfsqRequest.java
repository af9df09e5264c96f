/*
 * Encodes one order as bytes and decodes the matching reply into a CSadfsqReply. The client sends
 * the result of buildBuffer, then passes the whole received reply, header included, to readReply.
 * readReply sets the request result, then records the server message, writes a got file to disk,
 * or stores a value.
 */
package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.reply.CReply;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommRequestBin;
import com.ixvodex.x3.comm.util.CSequence;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An order of the file server and the reading of its reply. The file server format, one request
 * then its reply at a time on a TCP connection:
 * <ul>
 * <li>request: the order (1 byte, 100 to 109), the length of the body (4 bytes, big endian), the
 * body;</li>
 * <li>reply: the status (1 byte: 1 OK, 0 NOT OK), the length of the body (4 bytes), the body: the
 * message of the server when NOT OK.</li>
 * </ul>
 * The bodies are UTF-8 texts, but for the bytes of a file and of an output:
 * <ul>
 * <li>100 launch: "user\npassword" when the connection is secure, nothing else; reply: the PID of
 * the server;</li>
 * <li>101 getfile, 103 delfile, 104 getsize, 105 getstamp, 106 getpath: the canonical form of the
 * file (CSadFsqFile); reply: the bytes of the file, nothing, the size in bytes, the stamp in seconds
 * since 1970, the full path;</li>
 * <li>102 putfile: the canonical form, '\n', the bytes of the file; reply: nothing;</li>
 * <li>107 fork: the command line; reply: its output (standard and error);</li>
 * <li>108 kill: the PID; reply: nothing;</li>
 * <li>109 stop: nothing; reply: nothing, then the server closes the connection.</li>
 * </ul>
 */
class CSadfsqRequest extends CCommRequestBin {

	/**
	 * One order or status byte plus a four byte length.
	 */
	static final int LEN_HEADER = 5;

	private final byte[] pBody;
	private final CSadfsqReply pReply;
	private final String pLocalPath;

	/**
	 * @param aLocalPath
	 *          the local file that receives the file got, null for the other orders
	 */
	CSadfsqRequest(ITracer aTracer, CSequence aSeq, int aOrder, byte[] aBody, CSadfsqReply aReply, String aLocalPath) {
		super(aTracer, aSeq, aOrder);
		pBody = aBody;
		pReply = aReply;
		pLocalPath = aLocalPath;
	}

	@Override
	public byte[] buildBuffer130() {
		// Both protocol versions share one format.
		return buildBuffer140B();
	}

	@Override
	public byte[] buildBuffer140B() {
		// ByteBuffer writes the int big-endian, and the order fits in one byte since it is 100 to
		// 109. Example: order 104 with the 7 byte body "a,b,c,d" gives 12 bytes: 104, 0, 0, 0, 7,
		// then the body.
		return ByteBuffer.allocate(LEN_HEADER + pBody.length).put((byte) getId()).putInt(pBody.length).put(pBody).array();
	}

	@Override
	public String idToString(int aReqId) {
		return CSadfsqClient.orderToString(aReqId);
	}

	/**
	 * Fills the reply of the order with the status and the value of the reply of the server.
	 *
	 * @param aReply
	 *          the status, the length and the body
	 * @return the status
	 */
	@Override
	public int readReply(byte[] aReply) throws CCommException {
		setResult(aReply[0]);
		setComplete();
		// The body starts after the 5 byte header; a reply with no body gives an empty array.
		byte[] wBody = Arrays.copyOfRange(aReply, LEN_HEADER, aReply.length);
		if (getResult() != CReply.STATUS_OK) {
			pReply.setStatusNOTOK(new String(wBody, StandardCharsets.UTF_8));
		} else if (pLocalPath != null) {
			// Only the caller's get order has a local path. The file is created or overwritten
			// with the whole body, and a write failure becomes CCommException 106.
			try (FileOutputStream wFile = new FileOutputStream(pLocalPath)) {
				wFile.write(wBody);
			} catch (IOException e) {
				throw new CCommException(106, e);
			}
		} else if (getId() == CSadfsqClient.ORDER_FORK_PROCESS) {
			// A fork output is kept as raw bytes, not decoded as text.
			pReply.setValue(wBody);
		} else if (wBody.length > 0) {
			// An empty OK body, as for delete, kill or stop, leaves the value unset.
			pReply.setValue(new String(wBody, StandardCharsets.UTF_8));
		}
		return getResult();
	}
}
