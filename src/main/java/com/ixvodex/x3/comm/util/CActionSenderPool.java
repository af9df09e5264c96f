package com.ixvodex.x3.comm.util;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.x3.comm.util.jmx.JmxGenerate;
import com.ixvodex.x3.comm.util.pool.CPoolCore;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class of the action sender pool
 * 
 *
 */
@JmxGenerate
public class CActionSenderPool extends CPoolCore {

	/**
	 * Created eagerly when the class loads. getSender and initTracer read this field directly.
	 */
	private static CActionSenderPool sCActionSenderDistributor = new CActionSenderPool();
	/**
	 * Keyed by the client's hashCode, so two clients with equal hash codes share one slot.
	 */
	private static Map<Integer, CActionSender> pListActionSender = new Hashtable<>();
	
	final static String TAG_ASPOOL = "actionsenderpool" ;
	
	
	/**
	 * Gets action sender pool
	 * 
	 * @return a CActionSenderPool
	 */
	public static CActionSenderPool getActionSenderPool() {
		
		if (sCActionSenderDistributor != null)
			return sCActionSenderDistributor;

		sCActionSenderDistributor = new CActionSenderPool();
		return sCActionSenderDistributor;
	}

	/**
	 * Remove the sender for client.
	 *
	 * @param aClient the client
	 * @return the c action sender
	 * @throws CCommException the c comm exception
	 */
	public static CActionSender removeSenderForClient(CCommClientBase aClient) throws CCommException {
		// Returns null when the client has no sender. A sender that is found is stopped and woken
		// before its entry is removed.
		CActionSender wSender = pListActionSender.get(aClient.hashCode()); 
		if (wSender != null) {
			wSender.setStop(true);
			wSender.braekWaiting();
			pListActionSender.remove(aClient.hashCode());
		}
		return wSender;
	}

	/**
	 * Gets the sender from the pool
	 * 
	 * @return a CActionSender
	 * @throws CCommException
	 */
	public static CActionSender getSender() throws CCommException {
		// The cast relies on the stack set in the constructor, which builds only CActionSender
		// elements.
		return (CActionSender) sCActionSenderDistributor.getStack().getElem();
	}

	/** 
	 * init the trace.
	 * 
	 * @param aTracer the tracer.
	 */
	public static void initTracer(final ITracer aTracer) {
		sCActionSenderDistributor.setTracer(aTracer);
	}

	//
	// Constructor
	/**
	 * Constructor
	 */
	private CActionSenderPool() {
		// Traces go to the null tracer until initTracer is called.
		super(CTracerNull.getInstance());
		setPoolStack(new CActionSenderStatck(this));
	}

	//
	// Methods
	/**
	 * Build the CLDomDocument reply 
	 * 
	 * @return the the CLDomDocument reply 
	 */
	private CLDomDocument buildDocReply() {
		// Falls back to the null tracer when none is set, so the document can always be built.
		ITracer wTracer = pTracer != null?pTracer:  CTracerNull.getInstance();
		CLDomDocument wReplyDocument = new CLDomDocument(wTracer);
		CLDomElement wElemnt = wReplyDocument.createElement(CActionSenderPool.TAG_ASPOOL);
		wElemnt.setAttribute("stamp", CDuration.getStampInStr());
		wReplyDocument.appendChild(wElemnt);
		return wReplyDocument;
	}

	/**
	 * Mono line Xml content.
	 * 
	 * @return the mono line Xml
	 */
	public String toXml() {
		return toFormatedXml(CLDomOutputFormat.getOutputFormatForSubTree());
	}

	/**
	 * multi line Xml content.
	 * 
	 * @return the multi line Xml
	 */
	public String toMultiLineXml() {
		return toFormatedXml(new CLDomOutputFormat(true, true));
	}

	/**
	 * Gets the pool state as Xml.
	 * 
	 * @param aFormat the Xml format
	 * 
	 * @return the serialized Xml
	 */
	private String toFormatedXml(CLDomOutputFormat aFormat) {
		CLDomDocument wReplyDocument = buildDocReply();
		((CActionSenderStatck)getStack()).addXmlInfos(wReplyDocument.getDocumentElement());
		return wReplyDocument.serialize(aFormat);
	}
}
