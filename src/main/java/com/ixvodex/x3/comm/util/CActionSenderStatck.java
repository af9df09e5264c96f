package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolObjectBase;
import com.ixvodex.x3.comm.util.pool.CPoolStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Class of the stack of "sender actions"
 * 
 *
 */
class CActionSenderStatck extends CPoolStack {
	
	final static String ATTR_SIZE = "size";

	private static final String MEHOD_NAS = "newActionSender: ";
	final static String TAG_EVT = "event";
	final static String TAG_STACK = "stack";
	/**
	 * Gains one entry per sender created. This class never removes entries.
	 */
	private List<String> pEvents = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param aDistributor - distributor of the stack
	 */
	CActionSenderStatck(CActionSenderPool aDistributor) {
		super(aDistributor);
	}

	/**
	 * add Xml
	 * 
	 * @param aRootElmt element to add
	 */
	void addXmlInfos(Element aRootElmt) {
		Element wStackElmt = aRootElmt.getOwnerDocument().createElement(TAG_STACK);
		aRootElmt.appendChild(wStackElmt);
		// Counts only the senders currently held in the stack.
		wStackElmt.setAttribute(ATTR_SIZE, String.valueOf(getStack().size()));
		Iterator<String> wEvents = pEvents.iterator();
		while (wEvents.hasNext()) {
			Element wEvtElmt = aRootElmt.getOwnerDocument().createElement(TAG_EVT);
			wStackElmt.appendChild(wEvtElmt);
			wEvtElmt.setTextContent(wEvents.next());
		}

	}

	/**
	 * Creates and returns a new CActionSender
	 * 
	 * @return a new CActionSender
	 * @throws CCommException
	 */
	@Override
	protected CPoolObjectBase newActionElem() throws CCommException {
		// This index becomes the sender's id and appears in its thread name.
		int wIdx = getNexElemIdx();
		CActionSender wActionSender = null;
		try {
			// The sender starts its thread inside its constructor. A CException is rethrown as a
			// CCommException that keeps its cause code.
			wActionSender = new CActionSender((CPoolObjectBase) getFather(), wIdx, this, getNbEmptyWhenPop());
		} catch (CException e) {
			throw new CCommException(e.getCauseWhy(),e);
		}
		// Recorded only after construction succeeds.
		String wEvent = wActionSender.toStringDescr();
		pEvents.add(MEHOD_NAS + wEvent);
			
		trace(MEHOD_NAS, wEvent);
		
		// The new sender received the count from before this reset.
		razNbEmptyWhenPop();
		return wActionSender;
	}

	/**
	 * Puts the CActionSender in the stack
	 * 
	 * @param aActionSender - action sender to be added in the stack
	 */
	void push(CActionSender aActionSender) {
		getStack().push(aActionSender);
	}

	/**
	 * trace new thread
	 * 
	 * @param lineMethode String line methode
	 * @param lineEvt String line event
	 */
	private void trace(String lineMethode, String lineEvt) {
		ITracer wTracer = getPool().getTracer();
		// Tracing is skipped when the pool has no tracer or debug tracing is off.
		if (wTracer!=null && wTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = wTracer.popTraceBuffer();
			wTB.appendMethodName(lineMethode);
			wTB.append(lineEvt);
			wTracer.trace(this, 9, wTB);
			wTracer.pushTraceBuffer(wTB);
		}
	}

	
}
