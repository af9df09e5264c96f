/*
 * History work of kind evolution: built from an element, or read from a file whose root must be
 * <evolution>, the name getWorkElmtName also returns.
 */
package com.zenvonor.x3.history;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import org.w3c.dom.Element;

/**
 * A work of kind "evolution" (root element <evolution>).
 */
public class CHistoryEvolution extends CHistoryWork {

	CHistoryEvolution(ITracer aTracer, CXFileDir aTargetDir, Element aElmt) throws Exception {
		super(aTracer, aTargetDir, aElmt);
	}

	CHistoryEvolution(ITracer aTracer, CXFileUtf8 aFile) throws Exception {
		super(aTracer, aFile, "evolution");
	}

	@Override
	String getWorkElmtName() {
		return "evolution";
	}
}
