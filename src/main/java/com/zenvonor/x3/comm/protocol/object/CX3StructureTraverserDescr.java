/*
 * Attaches schema-based descriptions to the elements of a structure list. traverse first builds a
 * CDescrStructure from a root XSD, unless one is already set. It fetches that XSD through an
 * IDescriptionRetreiver and then follows each xs:import schemaLocation recursively, keeping every
 * document in one map keyed by file name. Each element of the traverser's list is then looked up
 * in the description list's map by a key of father name, element name and id name. The match
 * becomes the element's description only when hasSameFather agrees. pSolution, pFolder and forced
 * are passed along on every retrieval.
 */
package com.zenvonor.x3.comm.protocol.object;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CX3StructureTraverserDescr extends CX3StructureTraverser
{

	private String pFolder;
	private String pSolution;

	private final boolean forced;
	// liste d'element déja positionner
	List<IX3Element> pSettedElement;

	private String pDomRootName;

	private ITracer pTracer;

	protected IDescriptionRetreiver pDomRetriever;


	/**
	 * Schemas loaded so far, keyed by schemaLocation (or by the root name); addNewDom never
	 * replaces an entry, which is what keeps the import recursion from reading a schema twice.
	 */
	private Map<String, Document> pDocumentXSD = new HashMap<>();

	/**
	 * Set by the first analyseDomImport call only; later calls for imported schemas leave it
	 * unchanged.
	 */
	private Document pRootDom;

	private CDescrStructure pDescrRoot;

	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, boolean force)
	{
		super(alistOfstructure);
		forced = force;
		pSettedElement = new ArrayList<>();
	}

	/**
	 * Makes aFirstDom the root document and walks its imports immediately, so a document whose
	 * imports must be fetched needs a retriever to fetch them.
	 */
	public CX3StructureTraverserDescr(CListOfStructure alistOfstructure, Document aFirstDom, boolean forced)
			throws Exception
	{
		super(alistOfstructure);
		this.forced = forced;
		pSettedElement = new ArrayList<>();
		analyseDomImport(aFirstDom);
	}

	/**
	 * The only constructor that takes a retriever and root name, which is what lets traverse load
	 * the description itself.
	 */
	public CX3StructureTraverserDescr(
			CListOfStructure alistOfstructure,
			String aDom,
			String aSolution,
			String aFolder,
			IDescriptionRetreiver aRetriever,
			boolean force)
	{
		super(alistOfstructure);
		pFolder = aFolder;
		pSolution = aSolution;
		pDomRetriever = aRetriever;
		forced = force;
		pSettedElement = new ArrayList<>();
		pDomRootName = aDom;
	}

	/**
	 * Returns true only when the name was new, e.g. "a.xsd" imported twice gives true then false,
	 * so the caller recurses just once.
	 */
	protected boolean addNewDom(Document aDom, String aFileName)
	{
		boolean bool = false;
		if (pDocumentXSD.containsKey(aFileName) == false)
		{
			pDocumentXSD.put(aFileName, aDom);
			bool = true;
		}
		return bool;
	}

	/**
	 * Chargement recursif des différents Dom (xsd) demandé par le dom courrant
	 * 
	 * @param aDom
	 *            un dom
	 * @throws Exception
	 */
	protected void analyseDomImport(Document aDom) throws Exception
	{
		if (pRootDom == null)
			pRootDom = aDom;
		if (aDom != null)
		{
			Element wRootElt;
			wRootElt = aDom.getDocumentElement();
			String aFileName = null;
			Document sonDom = null;
			// getElementsByTagName matches the literal qualified name anywhere below the root, so
			// imports written with another prefix are not followed.
			NodeList wNodeList = wRootElt.getElementsByTagName("xs:import");
			for (int i = 0; i < wNodeList.getLength(); i++)
			{
				Node item = wNodeList.item(i);
				if (item instanceof Element)
				{
					if ("xs:import".equalsIgnoreCase(item.getNodeName()))
					{
						aFileName = ((Element) item).getAttribute("schemaLocation");
						// getAttribute yields an empty string for a missing attribute, so imports
						// without a location are skipped.
						if (aFileName != null && aFileName.length() != 0)
						{
							sonDom = retreiveDom(aFileName);
							if (sonDom != null)
							{
								// Recursing only into newly added documents means a schema
								// imported by several others, or an import cycle A→B→A, is read
								// once.
								if (this.addNewDom(sonDom, aFileName))
									analyseDomImport(sonDom);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Returns true when a description was set. For element "QTY" with id "QTY1" under "LINE", it
	 * first tries key "LINE-QTY-QTY1". It falls back to "LINE-QTY" only when the id is null or
	 * equal to the name. Without a named father the key starts with "-".
	 */
	protected boolean findDescription(CListOfStructure wListOf, IX3Element item) throws Exception
	{
		String aElementName = item.getElementName();
		String aElementNameId = item.getElementNameId();
		String fatherElemName = "";
		if (item.getFather() != null && item.getFather().getElementName() != null)
		{

			// A table is skipped over: its elements are keyed by the table's father name.
			if (item.getFather() instanceof CX3StructureTab)
			{
				fatherElemName = item.getFather().getFather().getElementName();

			} else
			{
				fatherElemName = item.getFather().getElementName();
			}
		}
		/* element ayant un nom et un idname */
		if (aElementName != null && aElementNameId != null
				&& wListOf.getMapstructure().get(
						fatherElemName + "-" + aElementName
								+ "-" + aElementNameId) != null)
		{
			IX3Element wItem = wListOf.getMapstructure()
					.get(fatherElemName + "-" + aElementName
							+ "-" + aElementNameId)
					.get(0);
			// Only the first entry under the key is checked; a father mismatch there means no
			// description from this key.
			if (wListOf.hasSameFather((IDescrStructure) wItem, item))
			{
				this.setDescription(item, wItem);
				return true;
			}

		}
		/* cas ou il n'y a pas d'id name, ou un id name identique au nom */
		if ((aElementName != null && aElementNameId == null)
				|| (aElementName != null && aElementNameId != null && aElementName.equals(aElementNameId) == true))
		{
			if (wListOf.getMapstructure().get(
					fatherElemName + "-" + aElementName) != null)
			{
				IX3Element wItem = wListOf.getMapstructure()
						.get(fatherElemName + "-" + aElementName).get(0);
				if (wListOf.hasSameFather((IDescrStructure) wItem, item))
				{
					this.setDescription(item, wItem);
					return true;
				}

			}
		}
		return false;
	}



	public CDescrStructure getDescrRoot()
	{
		return pDescrRoot;
	}

	public Map<String, Document> getDocument()
	{
		return pDocumentXSD;
	}

	public String getDomRootName()
	{
		return pDomRootName;
	}

	public Document getRootDom()
	{
		return pRootDom;
	}

	public ITracer getTracer()
	{
		return pTracer;
	}

	protected void initDescrStructure(String sol, String folder) throws Exception
	{
		pDescrRoot = newDescrStructure(sol, folder);
	}

	/**
	 * The root is cached under its own name before imports are walked, so a child importing it
	 * again is not reloaded.
	 */
	protected void initRootDom() throws Exception
	{
		Document wDom = retreiveDom(pDomRootName);
		addNewDom(wDom, pDomRootName);
		if (wDom != null)
		{
			analyseDomImport(wDom);
		}
	}

	/**
	 * initRootDom must run first. pRootDom is set only by analyseDomImport or the constructor, and
	 * is needed just after; without it, as when the retriever has no schema of the root name, this
	 * throws CCommException.
	 */
	public CDescrStructure newDescrStructure(String sol, String folder) throws Exception
	{
		initRootDom();
		if (getRootDom() == null)
			throw new CCommException(51, "can't find description " + pDomRootName);
		// The whole document map is handed over so that types defined in imported schemas can be
		// resolved.
		CDescrStructure wD = new CDescrStructure(getRootDom().getDocumentElement(), getDocument());
		wD.init(getRootDom().getDocumentElement());
		return wD;
	}

	protected Document retreiveDom(String aFileName) throws Exception
	{
		// Every lookup asks for the ".xsd" extension.
		return pDomRetriever.getDom(aFileName, ".xsd", pSolution, pFolder, forced);
	}

	protected void setDescription(IX3Element item, IX3Element wDescr) throws Exception
	{
		item.setDescrElement(wDescr);
	}

	public void setDescrRoot(CDescrStructure pDescrRoot)
	{
		this.pDescrRoot = pDescrRoot;
	}

	public void setDocument(Map<String, Document> aDocument)
	{
		pDocumentXSD = aDocument;
	}

	public void setDomRootName(String pDomRootName)
	{
		this.pDomRootName = pDomRootName;
	}

	protected void setRetreiver(IDescriptionRetreiver aRetriever)
	{
		pDomRetriever = aRetriever;
	}

	public void setRootDom(Document pRootDom)
	{
		this.pRootDom = pRootDom;
	}

	public void setTracer(ITracer pTracer)
	{
		this.pTracer = pTracer;
	}

	/**
	 * Reads the root description through the retriever when none is set yet; without either it
	 * does nothing. The lookup map is built once, on first use. Elements with no match keep no
	 * description.
	 */
	@Override
	public void traverse() throws Exception
	{
		if (pDescrRoot == null && pDomRetriever != null)
			initDescrStructure(pSolution, pFolder);
		if (pDescrRoot != null)
		{
			CListOfStructure wListOf = pDescrRoot.getAllStructure();
			if (wListOf.isMapInitialized() == false)
			{
				wListOf.createMapFromList();
			}
			for (int i = 0; i < this.getlistOfstructure().getListStructure().size(); i++)
			{
				IX3Element item = this.getlistOfstructure().getListStructure().get(i);
				// The boolean result is ignored; unmatched elements simply keep no description.
				this.findDescription(wListOf, item);

			}
		}
	}

	/**
	 * Sets courant as the description of every element getStructureByNode returns for it and
	 * records those elements in pSettedElement. A null courant throws CCommException 51.
	 */
	protected void traverse(IDescrStructure aFather, IDescrStructure courant) throws Exception
	{
		if (courant != null)
		{
			List<IX3Element> wFoundStruct = getlistOfstructure().getStructureByNode(courant);
			if (wFoundStruct != null)
			{
				for (IX3Element item : wFoundStruct)
				{
					item.setDescrElement(courant);
					pSettedElement.add(item);
				}
			}

		} else
			throw new CCommException(51, "can't find Stucture for this description");
	}

}
