/*
 * A CTracer whose traceLine hands each line that passed the level filter to its owning CTraceCli.
 * The line goes with the channel name and the caller's simple class name.
 */
package com.ixvodex.tracecli;

/**
 * A named channel of a trace client: a tracer that sends the traces passing its level to the
 * client's trace server.
 */
public class CTraceCliChanel extends CTracer {

	private final String pName;

	private final CTraceCli pTraceCli;

	CTraceCliChanel(CTraceCli aTraceCli, String aName, int aLevel) {
		super(aLevel);
		pTraceCli = aTraceCli;
		pName = aName;
	}

	public void setLevel(int aLevel) {
		// pLevel is volatile, so the new level applies at once to traces from other threads.
		pLevel = aLevel;
	}

	@Override
	protected void traceLine(Object aWho, int aLevel, String aLine) {
		// A Class gives its own name, so Foo.class and a Foo instance both give "Foo"; null gives
		// an empty string.
		String wWho = aWho == null ? "" : (aWho instanceof Class ? (Class<?>) aWho : aWho.getClass()).getSimpleName();
		pTraceCli.send(pName, aLevel, wWho, aLine);
	}

	@Override
	public String toString() {
		return pName + " level=" + pLevel;
	}
}
