/*
 * Abstract base for a structure node that groups child elements and can be rebuilt from, or
 * written back to, an XML flow. getStructureFromXml turns each child element of a document into a
 * CX3StructureImpl registered in one shared CListOfStructure, links them, picks the root,
 * optionally loads descriptors, and stores the source text on the root. For output, toXml writes
 * one structure with its leaf children inline and nested structures as xlink references. TreeToXml
 * flattens a whole tree down to a given depth into sibling elements under one OBJECT container,
 * and toClob serializes that container into a CLOB result.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import java.io.StringWriter;
import java.util.ArrayList;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CX3Structure extends CX3ElementNodeStructure implements IX3Element {
	
	private ITracer pTracer;
	/**
	 * Cached XML text of the structure, either set through setXmlFlow or built on first read by
	 * getXmlFlow.
	 */
	private String aXmlFlow;

	@Override
	public void setDescrElement(IX3Element aStructDescr) throws Exception {
		super.setDescrElement(aStructDescr);
	}

	/**
	 * Default is 12; this class only stores and returns the value.
	 */
	private int pMaxClobSize = 12;
	
	public int getMaxXmlClobSize(){
		return pMaxClobSize;
	}
	
	public void setMaxXmlClobSize(int wMaxSize){
		pMaxClobSize = wMaxSize;
	}
	
	

	public static CX3Structure getStructureNull(String aName) {
		return new CX3StructureNull(aName);
	}
	

	/**
	 * Runs in a fixed order: build every structure, then link them through the shared list, then
	 * look for the root, so linking sees all structures before any root check. A descriptor lookup
	 * failure is only traced, while a missing root raises CCommException code 50.
	 */
	public static CX3Structure getStructureFromXml(Element aElt, CX3StructureXmlContext aContext, boolean withDescr, boolean forced, String aFlow) throws Exception {
		NodeList wListNode = aElt.getChildNodes();
		CListOfStructure wListOf= new CListOfStructure();
		for (int i = 0; wListNode != null && i < wListNode.getLength(); i++) {
			Node item = wListNode.item(i);
			if (item instanceof Element) {
				// the new structure registers itself in wListOf
				new CX3StructureImpl((Element) item, wListOf);
			}
		}
		
		for (IX3Element item : wListOf.getListStructure()){
			if (item instanceof CX3ElementNodeStructure){
				((CX3ElementNodeStructure) item).linkStructure();
			}
		}
		
		CX3Structure aRoot =null;
		// The loop does not stop at the first root, so when several structures report isRoot the
		// last one in list order is returned.
		for (IX3Element item : wListOf.getListStructure()) {
			if (item instanceof CX3Structure && ((CX3Structure) item).isRoot()) {
				aRoot = ((CX3Structure) item);
				((CX3Structure) item).setRoot(true);
			}
		} 
		if (withDescr && aRoot != null) {
			// The descriptor name is the root's element name with _STC appended, e.g. ORDER
			// becomes ORDER_STC.
			CX3StructureTraverserDescr wTraverser = new CX3StructureTraverserDescr(wListOf, aRoot.getElementName()+"_STC",
					aContext.getSolution(), aContext.getFolder(), aContext.getRetreiever(), forced);
			try {
				wTraverser.traverse();
			} catch (Exception e) {
				aRoot.getTracer().trace(aRoot, "can't retrieve decription for structure");
			}
		}
		
		if (aRoot == null){
			   throw new CCommException(50,"No Root Element define in structure");
		}
		aRoot.setXmlFlow(aFlow);
		return aRoot;
	}

	public CX3Structure(CX3ElementNodeStructure aFather, ITracer aTracer, CListOfStructure aListOfStructure) {
		this(aFather, aListOfStructure);
		pTracer= aTracer;
	}

	public CX3Structure(ITracer aTracer) {
		this();
		pTracer= aTracer;
	}

	public CX3Structure(CX3ElementNodeStructure aFather, String aId, ITracer aTracer, CListOfStructure aListOfStructure) {
		this(aId, aTracer);
		this.setFather(aFather);
		this.setAllStructure(aListOfStructure);
		this.setAllStructure(aListOfStructure);
	}

	public CX3Structure(String aId, ITracer aTracer) {
		this(aId);
		pTracer= aTracer;
	}
	
	public CX3Structure(CX3ElementNodeStructure aFather, CListOfStructure aListOfStructure) {
		super(aListOfStructure,aFather);
	}

	public CX3Structure() {
		super();
		pTracer= CTracerNull.getInstance();
		this.setListElement(new ArrayList<IX3Element>());
	}

	public CX3Structure(CX3ElementNodeStructure aFather,
			String aId, CListOfStructure aListOfStructure) {
		this(aId);
		this.setAllStructure(aListOfStructure);
		aListOfStructure.addStructure(this);
		this.setFather(aFather);
	}

	public CX3Structure(String aId) {
		super(aId);
		pTracer= CTracerNull.getInstance();
		this.setListElement(new ArrayList<IX3Element>());
	}

	public CX3Structure(CX3ElementNodeStructure aFather, String aId, Element aXmlFlow, CListOfStructure aListOfStructure) throws Exception {
		this(aId);
		this.setAllStructure(aListOfStructure);
		this.setFather(aFather);
		this.setListElement(new ArrayList<IX3Element>());
		init(aXmlFlow);
	}

	public CX3Structure(CX3ElementNodeStructure aFather, String aId, String aXmlFlow, CListOfStructure aListOfStructure) throws Exception {
		this(aId);
		this.setAllStructure(aListOfStructure);
		aListOfStructure.addStructure(this);
		this.setFather(aFather);
		this.setListElement(new ArrayList<IX3Element>());
		init(aXmlFlow);
	}

	public CX3Structure(String aId, Element aXmlFlow, CListOfStructure aListOf) throws Exception {
		this(aId);
		this.setAllStructure(aListOf);
		aListOf.addStructure(this);
		this.setListElement(new ArrayList<IX3Element>());
		init(aXmlFlow);
	}

	public CX3Structure(String aId, Element aXmlFlow) throws Exception {
		this(aId);
		init(aXmlFlow);
	}

	public CX3Structure(String aId, String aXmlFlow) throws Exception{
		this(aId);
		init(aXmlFlow);
	}
	
	public CX3Structure(String aId, String aXmlFlow,ITracer aTracer) throws Exception{
		this(aId, aTracer);
		init(aXmlFlow);
	}

	@Override
	public byte[] toBinary() {
		return null;
	}

	@Override
	public Element toXmlId(CXDomUtils aDom) {

		Element wElt;
		wElt = aDom.createElement(this.getElementNameId());
		// Points at the target by its X3 id, e.g. id 7 gives #xpointer(id('7')); IND is added only
		// when an index is set.
		wElt.setAttribute("xlink:href", "#xpointer(id('"+this.getX3Id()+"'))" );
		wElt.setAttribute("xlink:type", "simple");
		if (this.getIndex() != -1) {
			wElt.setAttribute("IND", Integer.toString(getIndex()));
		}
		return wElt;
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		// Returns null when no element name is set; TreeToXml treats that as nothing to emit and
		// returns its container unchanged.
		if(this.getElementName()!=null){
			Element wElt;
			wElt = aDom.createElement(this.getElementName());
			wElt.setAttribute("ID", Integer.toString(getX3Id()));
			if  (isRoot()){
				wElt.setAttribute("ROOT".toUpperCase(), "1");
			}else {
				wElt.setAttribute("ROOT".toUpperCase(), "0");	
			}
			Element wElem = null;
			// Nested structures are written only as references, their content being emitted
			// separately by TreeToXml; children returning null are skipped.
			for (IX3Element item : this.getListElement()) {
				if (item instanceof CX3Structure){
					wElem = ((CX3Structure)item).toXmlId(aDom);
				}else {
					wElem = item.toXml(aDom);
				}
				if (wElem != null) {
					wElt.appendChild(wElem);
				}
			}
			return wElt;
		}else {
			return null;
		}
	}
	
	@Override
	public Element TreeToXml(int profondeur , Element aObjectElement, CXDomUtils aDom)  throws CCommException{
		// Depth counts levels including this one: 0 emits nothing and returns null, and with 1
		// only this structure is appended because each child is called with 0.
		if (profondeur == 0){
			return null;
		}
		Element aObjectElt=null;
		if (aObjectElement != null){
			aObjectElt=aObjectElement ;
		}else {
			// A new OBJECT container is made only at the top call; deeper calls reuse the one
			// passed in, so all structures end up as siblings under it.
			aObjectElt=aDom.createElement("OBJECT");
		}
		Element wCurrentStruct = null;
		try{
			wCurrentStruct= this.toXml(aDom);
		}catch (Exception e){
			// Any failure building this structure's element is rethrown as CCommException code 56.
			throw new CCommException(56,e);
		}
		if(wCurrentStruct==null){
			return aObjectElt;
		}else {
			aObjectElt.appendChild(wCurrentStruct);
		}
		for (IX3Element item : this.getListElement()) {
			if (item instanceof CX3ElementNodeStructure) {
				Element wChildElt=((CX3ElementNodeStructure) item).TreeToXml(profondeur-1,aObjectElt,aDom);
				if (wChildElt != null) {
					// A null result from a child, as at exhausted depth, keeps the current
					// container.
					aObjectElt=wChildElt;
				}
			} 
		}
		return aObjectElt;
	}
	
	public CStructResu toClob(int profondeur , Element aObjectElement){
		try {
			CXDomUtils wDom = new CXDomUtils();
			
			aObjectElement = TreeToXml( profondeur , aObjectElement, wDom);
			CStructResu wResu = new CStructResu();
			// Output is indented UTF-8 XML, stored in the result as TYP_CLOB.
			OutputFormat of = new OutputFormat("XML","UTF-8",true);
			StringWriter wOut = new StringWriter();
			XMLSerializer wSerializer = new XMLSerializer(wOut,of);
			wSerializer.serialize(aObjectElement);
			wResu.setValue(CStructResu.TYP_CLOB, wOut.toString());
			return wResu;
		} catch (Exception e) {
			// Errors are traced and the method returns null instead of throwing.
			pTracer.trace(this,e);
		}
		return null;
	}
	
	public String getXmlFlow() {
		// Built lazily from DumpXml; if that throws, the error is dropped, null is returned and
		// the build is retried on the next call.
		if (aXmlFlow == null){
			try {
				aXmlFlow = this.DumpXml();
			} catch (Exception e) {
				
			}
		}
		return aXmlFlow;
	}

	public void setXmlFlow(String aXmlFlow) {
		try {
			// Parses the text and rewrites it through flushElement; if parsing or writing throws,
			// the raw text is stored unchanged.
			Document aDom= CDomFacilities.getDocument(aXmlFlow);
			StringWriter wRiter= new StringWriter();
			this.flushElement(aDom.getDocumentElement(), wRiter, true);
			this.aXmlFlow =  wRiter.toString();
		} catch (Exception e) {
			this.aXmlFlow = aXmlFlow;
		}
	}


}
