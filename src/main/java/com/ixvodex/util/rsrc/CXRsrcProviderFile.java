/*
 * Resolves a resource path against a root folder on disk and returns the whole file decoded as
 * UTF-8. The resolved file path is traced at level 9 before the read.
 */
package com.ixvodex.util.rsrc;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads resources as UTF-8 files under a root folder.
 */
public class CXRsrcProviderFile extends CXRsrcProvider {

	private final File pRootDir;
	private final ITracer pTracer;

	/**
	 * @param aTracer
	 *            the tracer of the reads, none when null
	 */
	public CXRsrcProviderFile(String aRootDir, ITracer aTracer) {
		pRootDir = new File(aRootDir);
		pTracer = (aTracer != null) ? aTracer : CTracerNull.getInstance();
	}

	@Override
	public CXRsrcTxt rsrcReadTxt(CXRsrcUriPath aPath) throws Exception {
		// The path's text is taken relative to the root: root "data", dir "cfg" and name "a.xml"
		// give the file "data/cfg/a.xml".
		File wFile = new File(pRootDir, aPath.toString());
		if (pTracer.traceLevelFilter(9)) {
			// The trace buffer is borrowed from the tracer and handed back once the trace is
			// written.
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("rsrcReadTxt");
			wTB.appendDescr("file", wFile.getPath());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// Reads the whole file in one call; a missing or unreadable file raises an IOException to
		// the caller.
		return new CXRsrcTxt(new String(Files.readAllBytes(wFile.toPath()), StandardCharsets.UTF_8));
	}
}
