/*
 * Shared base for the nodes of structure and description trees. It keeps the father link, the list
 * of structures the node belongs to, an attached description and a tracer. The constructor taking
 * a list both records it and registers the node in it, so every node built that way is listed; the
 * no-argument constructor registers nowhere. Identity, index and serialisation methods return
 * neutral defaults for subclasses to override.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;

import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

/**
 * Base of the elements of a structure tree: father, global list of structures (in which an element
 * built with a list registers itself), description and tracer.
 */
public abstract class CX3Element implements IX3Element {

	private IX3Element pFather;
	private CListOfStructure pAllStructure;
	private IX3Element pDescrElement;
	/**
	 * Starts as the null tracer, so getTracer gives a usable tracer before setTracer is called.
	 */
	private ITracer pTracer = CTracerNull.getInstance();

	public CX3Element() {
		super();
	}

	public CX3Element(CListOfStructure aListOfStructure) {
		this(null, aListOfStructure);
	}

	public CX3Element(IX3Element aFather, CListOfStructure aListOfStructure) {
		super();
		pFather = aFather;
		setAllStructure(aListOfStructure);
		if (aListOfStructure != null) {
			// Registration happens inside the super constructor, before any subclass field is set.
			aListOfStructure.addStructure(this);
		}
	}

	@Override
	public IX3Element getFather() {
		return pFather;
	}

	@Override
	public void setFather(IX3Element aFather) {
		pFather = aFather;
	}

	public CListOfStructure getAllStructure() {
		return pAllStructure;
	}

	public void setAllStructure(CListOfStructure aListOfStructure) {
		pAllStructure = aListOfStructure;
	}

	public IX3Element getDescrElement() {
		return pDescrElement;
	}

	@Override
	public void setDescrElement(IX3Element aDescr) throws Exception {
		pDescrElement = aDescr;
	}

	public ITracer getTracer() {
		return pTracer;
	}

	public void setTracer(ITracer aTracer) {
		pTracer = aTracer;
	}

	public CListOfStructure newLisfOfStructure() {
		// Each call returns a new, empty list.
		return new CListOfStructure();
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public int getX3Id() {
		return 0;
	}

	@Override
	public int getIndex() {
		return -1;
	}

	@Override
	public void setIndex(int aIndex) {
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		return null;
	}

	public byte[] toBinary() {
		return null;
	}

	/**
	 * Writes aElt as UTF-8 XML text, indented or not.
	 */
	protected void flushElement(Element aElt, Writer aOut, boolean aIndent) throws Exception {
		// The boolean becomes the indent flag of the output format; encoding is fixed to UTF-8.
		new XMLSerializer(aOut, new OutputFormat("XML", "UTF-8", aIndent)).serialize(aElt);
	}
}
