/*
 * History work of kind correction, built from an element or read from a file whose root must be
 * <correction>, the same name getWorkElmtName returns.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

/**
 * A work of kind "correction" (root element <correction>).
 */
public class CHistoryCorrection extends CHistoryWork {

	CHistoryCorrection(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
		super(aTracer, aTargetDir, aElmt);
	}

	CHistoryCorrection(ITracer aTracer, CXFileUtf8 aFile) throws Exception {
		super(aTracer, aFile, "correction");
	}

	@Override
	String getWorkElmtName() {
		return "correction";
	}
}
