package com.zenvonor.x3.comm.protocol.object;

import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * register and load and resolve structure from all treatments and all exchanges
 */
public class CListOfStructure {
	/** All structures loaded and used */
	private List<IX3Element> pListStructure;
	/** Number of structure for data scheme */
	private int pNbCurrentStructSerialised = 1;
	/** NAme of structures */
	private Map<String, List<IX3Element>> pMapstructure;

	/**
	 * get list of structures
	 * 
	 * @return list structures
	 * 
	 */
	public List<IX3Element> getListStructure() {
		return pListStructure;
	}

	/**
	 * Copy List of structure for a new treatment but link with previous treatments
	 * 
	 * @param aListOf
	 *            previous list of structures
	 */
	public CListOfStructure(CListOfStructure aListOf) {
		// Copies the references of the previous list so structures of earlier treatments stay
		// reachable; the name map starts empty and mapInitialized false, so createMapFromList has
		// to run again for this list.
		this.pListStructure = new ArrayList<IX3Element>();
		for (IX3Element item : aListOf.getListStructure()) {
			pListStructure.add(item);
		}
		this.pMapstructure = new TreeMap<String, List<IX3Element>>();
	}

	/**
	 * set list of structures
	 * 
	 * @param pListStructure
	 *            list of structures
	 */
	public void setListStructure(List<IX3Element> pListStructure) {
		this.pListStructure = pListStructure;
	}

	/** normal constructor no link with other list of structure */
	public CListOfStructure() {
		this.pListStructure = new ArrayList<IX3Element>();
		this.pMapstructure = new TreeMap<String, List<IX3Element>>();
	}

	/**
	 * Add structure to global list
	 * 
	 * @param aStruct
	 *            structure to add
	 * @return structure register
	 */
	public IX3Element addStructure(IX3Element aStruct) {
		// Duplicates by equals are skipped, and the argument is returned either way so the call
		// can be used inline.
		if (!this.pListStructure.contains(aStruct)) {
			this.pListStructure.add(aStruct);
		}
		return aStruct;
	}

	/**
	 * decide if two structures have the same parent
	 * 
	 * @param aDescr
	 *            description structure to set with it's father
	 * @param aElem
	 *            element to check father
	 * @return true if two same father
	 */
	public boolean hasSameFather(IDescrStructure aDescr, IX3Element aElem) {
		// Both fathers must be non-null; their names are compared ignoring case.
		return (aElem.getFather().getElementName().equalsIgnoreCase(aDescr.getFather().getElementName()));
	}

	/**
	 * decide is description for an element funct independant of the kind of parameter from descripton and element
	 * 
	 * @param aDescr
	 *            description structure to set with it's father
	 * @param aElem
	 *            element to check father
	 * @return true if it's same structures
	 */
	protected boolean isDescribe(IDescrStructure aDescr, IX3Element aElem) {
		if (aDescr == null || aElem == null)
			return false;
		String wName1 = aDescr.getElementName();
		String wNAme2 = aElem.getElementName();
		String wNameId1 = aDescr.getElementNameId();
		String wNAmeId2 = aElem.getElementNameId();
		boolean last = false;
		// With name and name id set on both sides, both must match. Otherwise a description with
		// no father matches on name alone, and a field element without name id also matches on
		// name.
		if (wName1 != null && wNAme2 != null && wNameId1 != null && wNAmeId2 != null) {
			last = wName1.equals(wNAme2) && wNameId1.equals(wNAmeId2);
		} else if ((aDescr.getFather() == null) && wName1 != null && wNAme2 != null) {
			last = wName1.equals(wNAme2);
		} else {
			if ((aElem instanceof CX3StructElem) && wNAmeId2 == null) {
				last = wName1.equals(wNAme2);
			}
		}
		// The name match counts only when both fathers share a name or neither side has a father.
		if (aElem.getFather() != null && aDescr.getFather() != null) {
			if (aElem.getFather().getElementName() != null) {
				if (hasSameFather(aDescr, aElem)) {
					return last;
				}
			}
		} else {
			if (aElem.getFather() == null && aDescr.getFather() == null) {
				return last;
			}
		}

		return false;
	}

	/** state of the map indicates if is loaded or not */
	private boolean mapInitialized = false;

	/**
	 * method create an ref name from structure
	 * 
	 * @param item
	 *            current element
	 */
	protected void addMapDescription(IX3Element item) {
		// Key is father name, name and optional name id joined by '-': father ORDER, name LINE, id
		// 3 give "ORDER-LINE-3"; no father gives "-LINE".
		String aKey1 = "";
		if (item.getFather() != null) {
			if (item.getFather().getElementName() != null) {
				aKey1 = item.getFather().getElementName();
			}
		}
		aKey1 = aKey1 + "-" + item.getElementName();
		if (item.getElementNameId() != null) {
			aKey1 = aKey1 + "-" + item.getElementNameId();
		}
		addMapStructure(aKey1, item);
	}

	/**
	 * method to create map
	 */
	public synchronized void createMapFromList() {
		// Entries are appended to the existing lists, not replaced, so a second call lists each
		// structure twice under its key.
		for (IX3Element item : this.pListStructure) {
			addMapDescription(item);
		}
		this.mapInitialized = true;
	}

	/**
	 * method return structure from name
	 * 
	 * @param aDescr
	 *            description indicate structure to search
	 * @return element wich have same name
	 */
	public List<IX3Element> getStructureByNode(IDescrStructure aDescr) {
		List<IX3Element> wListresult = new ArrayList<IX3Element>();
		if (this.pListStructure != null) {
			for (IX3Element item : this.pListStructure) {
				if (isDescribe(aDescr, item)) {
					wListresult.add(item);
				}
			}
			return wListresult;
		} else {
			return wListresult;
		}
	}

	/**
	 * method return structure from its X3 id
	 * 
	 * @param aId
	 *            X3 id of the structure to search
	 * @return element wich have same X3 id
	 */
	public IX3Element getX3IdStructure(String aId) {
		boolean stop = false;
		IX3Element elem = null;
		for (int i = 0; i < this.pListStructure.size() && !stop; i++) {
			IX3Element item = this.pListStructure.get(i);
			// The id is compared with the decimal form of the X3 id. For node structures getX3Id
			// also assigns the next serial number when none is set, so this search can number
			// elements. First match wins; aId must not be null.
			if (item != null && aId.equals(Integer.toString(item.getX3Id()))) {
				elem = item;
				stop = true;
			}
		}
		return elem;
	}

	/**
	 * method return structure from its id
	 * 
	 * @param aId
	 *            id of the structure to search
	 * @return element wich have same id
	 */
	public IX3Element getStructure(String aId) {
		boolean stop = false;
		IX3Element elem = null;
		for (int i = 0; i < this.pListStructure.size() && !stop; i++) {
			IX3Element item = this.pListStructure.get(i);
			if (item != null && aId.equals(item.getId())) {
				elem = item;
				stop = true;
			}
		}
		return elem;
	}

	/**
	 * get number serialised structure for data scheme
	 * 
	 * @return number of serialised struct
	 */
	public int getNbCurrentStructSerialised() {
		// Returns the current value, then increments: starting at 1, successive calls give 1, 2,
		// 3.
		return this.pNbCurrentStructSerialised++;
	}

	/**
	 * set number serialised structure for data scheme
	 * 
	 * @param pNbCurrentStructSerialised
	 *            number to set
	 */
	public void setNbCurrentStructSerialised(int pNbCurrentStructSerialised) {
		this.pNbCurrentStructSerialised = pNbCurrentStructSerialised;
	}

	/**
	 * Add structure to map structure by name
	 * 
	 * @param aKey
	 *            key
	 * @param aStruct
	 *            reference
	 */
	public void addMapStructure(String aKey, IX3Element aStruct) {
		// The list is created on first use of a key so several structures can share one key.
		if (this.pMapstructure.get(aKey) == null) {
			this.pMapstructure.put(aKey, new ArrayList<IX3Element>());
		}
		this.pMapstructure.get(aKey).add(aStruct);
	}

	/**
	 * remove this structure of the map
	 * 
	 * @param aKey
	 *            key of struct inside map
	 */
	public void removeMapStructure(String aKey) {
		this.pMapstructure.remove(aKey);
	}

	/**
	 * get map structure by name
	 * 
	 * @return mao structure by name
	 */
	public Map<String, List<IX3Element>> getMapstructure() {
		return this.pMapstructure;
	}

	/**
	 * set map structure by name
	 * 
	 * @param pMapstructure
	 *            map structure by name
	 */
	public void setMapstructure(Map<String, List<IX3Element>> pMapstructure) {
		this.pMapstructure = pMapstructure;
	}

	/**
	 * 
	 * @return the mapInitialized
	 */
	public boolean isMapInitialized() {
		return mapInitialized;
	}

	/**
	 * @param mapInitialized
	 *            the mapInitialized to set
	 */
	public void setMapInitialized(boolean mapInitialized) {
		this.mapInitialized = mapInitialized;
	}

}
