/*
 * Splits one or more lines into arguments with a single pass over each character, toggling a
 * quoted state on every double quote, and traces the result at debug level. Example: a "b c"d
 * gives ["a", "b cd"]: the blank ends "a", the quote opens a new argument, the quoted blank is
 * kept, and the closing quote only toggles the state.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.ITracer;

/**
 * Splits command lines into arguments at blanks (space, tab, CR, LF); a double-quoted part is
 * one argument, without its quotes.
 */
public class CArgsTokenizer {

	private final ITracer pTracer;

	public CArgsTokenizer(ITracer aTracer) {
		pTracer = aTracer;
	}

	public CArgsList tokenize(String aLine) {
		return tokenize(new String[] { aLine });
	}

	/**
	 * @return the arguments of all the lines, in order
	 */
	public CArgsList tokenize(String[] aLines) {
		CArgsList wArgs = new CArgsList();
		for (String wLine : aLines) {
			StringBuilder wArg = null;
			// Both the argument and the quoted state restart for each line, so an unclosed quote
			// never spans two lines.
			boolean wQuoted = false;
			for (char wChar : wLine.toCharArray()) {
				if (!wQuoted && " \t\r\n".indexOf(wChar) >= 0) {
					if (wArg != null) {
						wArgs.add(wArg.toString());
					}
					wArg = null;
				} else {
					// The builder is created before the quote test, so "" alone yields an empty
					// argument rather than none.
					if (wArg == null) {
						wArg = new StringBuilder();
					}
					if (wChar == '"') {
						wQuoted = !wQuoted;
					} else {
						wArg.append(wChar);
					}
				}
			}
			// Flushes the last argument of the line, which no trailing blank has ended.
			if (wArg != null) {
				wArgs.add(wArg.toString());
			}
		}
		if (pTracer != null && pTracer.isTraceDebugOn()) {
			pTracer.trace(this, 9, ".tokenize\t" + CStringFacilities.toStringDescr("Args", wArgs));
		}
		return wArgs;
	}
}
