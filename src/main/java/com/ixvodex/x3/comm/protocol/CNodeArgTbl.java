/*
 * Holds the shared element count and the text and XML rendering for protocol arguments that carry
 * a table of values. Storage, per-element formatting and the wire encoding are left to subclasses.
 * Every output path (trace description, semicolon-joined text, XML view) loops from 0 to
 * pNbElement and asks getStringValue(int) for each element. The count set through setNbElement
 * must therefore match what the subclass stores. pNbReceivedElement is compared against that count
 * to report completeness.
 */
package com.ixvodex.x3.comm.protocol;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.xml.CXmlFacilities;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;

public abstract class CNodeArgTbl extends CNodeArg implements IDescriber,ITraceDescriber
{
	/**
	 * Declared element count; the loops and the XML sz attribute use it, not the length of the
	 * subclass storage.
	 */
	private int			    pNbElement		     = 0;
	/**
	 * Count reported through setNbReceivedElements; only isComplete reads it.
	 */
	private	int				pNbReceivedElement	 = 0;
	static final String LIB_NB_VALUES	     = "nbValues";


	CNodeArgTbl(ITracer aTracer,boolean aTraceThisArgOn,CDefNodeArg aNodeDefinitionArg)
	{super(aTracer,aTraceThisArgOn,aNodeDefinitionArg);}


	/*(non-Javadoc)
	 * @see IDescriber#addDescrInSB(java.lang.StringBuilder)
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		// --- construction de la description ------------
		aSB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		// The id, then the count attribute, then each value with ';' between values, then the
		// closing bracket; with zero elements only the id and count appear.
		CStringFacilities.addInStringAttributs(aSB,LIB_NB_VALUES,pNbElement);
		if (pNbElement > 0) {
			for (int wI=0;wI < pNbElement;wI++) {
				if (wI > 0) {aSB.append(';');}
				aSB.append(getStringValue(wI));
			}
		}
		aSB.append(']');
		return aSB;
	}


	/*(non-Javadoc)
	 * @see ITraceDescriber#addDescrInTB(CTraceBuffer)
	 */
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		// --- construction de la description ------------
		aTB.append(' ').append(pNodeDefinitionArg.getId()).append("=[");
		// Same layout as addDescrInSB, written into a trace buffer instead.
		aTB.appendDescr(LIB_NB_VALUES,pNbElement);
		if (pNbElement > 0) {
			for (int wI=0;wI < pNbElement;wI++) {
				if (wI > 0) {aTB.append(';');}
				aTB.append(getStringValue(wI));
			}
		}
		aTB.append(']');
		return aTB;
	}


	/**
	 * Values only, with no id or count; an empty table appends nothing.
	 */
	StringBuilder addValueInSB(StringBuilder aSB)
	{
		for (int wI=0;wI < pNbElement;wI++) {
			if (wI > 0) {aSB.append(';');}
			aSB.append(getStringValue(wI));
		}
		return aSB;
	}


	/**
	 * Each element sits in its own argelem pair between the arg start tag and the tag from
	 * addXmlTagEndInSB, and its text goes through getXmlValue.
	 */
	StringBuilder addXmlViewInSB(StringBuilder aSB)
	{
		this.addXmlTagStartInSB(aSB);
		for (int wI=0;wI < pNbElement;wI++) {
			aSB.append('<').append("argelem").append('>');
			aSB.append(getXmlValue(wI));
			aSB.append('<').append('/').append("argelem").append('>');
		}
		this.addXmlTagEndInSB(aSB);
		return aSB;
	}


	/**
	 * Produces <arg id="..." typ="..." sz="n">, where n is pNbElement; for example, three elements
	 * give sz="3".
	 */
	StringBuilder addXmlTagStartInSB(StringBuilder aSB)
	{
		aSB.append('<').append("arg");
		aSB.append(" ");
		aSB.append("id");
		aSB.append('=');
		aSB.append('"');
		aSB.append(pNodeDefinitionArg.getId());
		aSB.append('"');
		aSB.append(" ");
		aSB.append("typ");
		aSB.append('=');
		aSB.append('"');
		aSB.append(pNodeDefinitionArg.getTypeInString());
		aSB.append('"');
		aSB.append(" ");
		aSB.append("sz");
		aSB.append('=');
		aSB.append('"');
		aSB.append(pNbElement);
		aSB.append('"');
		aSB.append('>');
		return aSB;
	}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#getStringValue()
	 */
	public String getStringValue()
	{
		// Built once from addValueInSB and then reused while pStringValue stays non-null.
		if (pStringValue == null) {
			pStringValue = addValueInSB(new StringBuilder(512)).toString();
		}
		return pStringValue;
	}


	int getNbElement()
	{return pNbElement;}


	boolean hasElement()
	{
		if (pNbElement > 0) {return true;}
		return false;
	}


	/**
	 * Call this before filling the subclass storage and before setNbReceivedElements, since
	 * isComplete compares against it.
	 */
	void setNbElement(int aNbelement)
	{pNbElement = aNbelement;}


	void razNbElement()
	{setNbElement(0);}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#getSerializedContent()
	 */
	byte[] getSerializedContent()
	{
		// The buffer is sized from the subclass content length, so it holds the content alone with
		// no length prefix, written from offset 0.
		byte[] wBuffer = new byte[this.getSerializedContentLength()];
		this.serializeContent(wBuffer,0);
		return wBuffer;
	}


	abstract int getSerializedContentLength();


	public abstract String getStringValue(int aIdx);


	public String getXmlValue(int aIdx)
	{return CXmlFacilities.stringToXmlValue(this.getStringValue(aIdx));}


	/*(non-Javadoc)
	 * @see com.ixvodex.x3.comm.protocol.CNodeArg#canHaveMultipleValues()
	 */
	boolean canHaveMultipleValues()
	{return true;}


	public int getNbReceivedElements()
	{return pNbReceivedElement;}


	public void setNbReceivedElements(int aNb)
	{
		pNbReceivedElement = aNb;
		// Traces whenever the received and declared counts differ, for example 3 received against
		// 5 declared.
		if (!isComplete()) {			
			pTracer.trace(this,1,"### NodeArgTbl not complete !");
		}
	}


	public boolean isComplete()
	{
		if (pNbReceivedElement == pNbElement) {return true;}
		return false;
	}


	abstract int serializeContent(byte[] aStream,int aOffset);


	public int size()
	{return pNbElement;}

}
