/*
 * Loads the entries of a java.util.Properties into the inherited CXSortList. The Properties
 * constructors build a CPropertiesComparator from the two flags, and init installs it before
 * passing each entry to add. The other constructors hand their argument straight to the
 * superclass.
 */
package com.ixvodex.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Class charged to sort and managed a list of java.util.Properties more exactly Map.Entry 
 */
public class CXSortListProperties extends CXSortList<Map.Entry<Object, Object>>  {

	private static final long serialVersionUID = 9156273794753617100L;

	public CXSortListProperties() {
	}
	
	public CXSortListProperties(boolean aSortAsc) {
		super(aSortAsc);
	}

	public CXSortListProperties(CPropertiesComparator<Map.Entry<Object, Object>> aComp) {
		super(aComp);
	}
	
	public CXSortListProperties(Properties aData, boolean aSortAsc) throws Exception {
		// The third flag, aSortByKey, defaults to true here.
		this(aData, aSortAsc, true);
	}
	
	public CXSortListProperties(Properties aData, boolean aSortAsc, boolean aSortByKey) throws Exception {
		// A null aData throws NullPointerException at entrySet(), before any comparator is set.
		init(aData.entrySet().iterator(), new CPropertiesComparator<Map.Entry<Object, Object>>(aSortAsc, aSortByKey));
	}
	
	private void init(Iterator<Map.Entry<Object, Object>> aIt, CPropertiesComparator<Map.Entry<Object, Object>> aComp)  {
		setComparator(aComp );
				
		// With a null iterator the comparator is still installed but nothing is added.
		if (aIt != null) {
			while (aIt .hasNext()){
				Map.Entry<Object, Object> xObj = aIt.next();
				add(xObj);
			}			
		}
	}
	
}
