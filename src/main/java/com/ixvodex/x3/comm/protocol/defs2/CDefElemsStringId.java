/*
 * Supplies the sorted-list base class with its element comparison, ordering String identifiers
 * lexicographically, for example "ab" before "b".
 */
package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.util.CXSortedListSearchId;
import com.ixvodex.x3.comm.protocol.defs.CDefStringId;

/**
 * Classe abstraite permettant de gérer des listes ordonnées d'identifiants de
 * type String<br>
 */
public abstract class CDefElemsStringId extends CXSortedListSearchId<CDefStringId> {
    private static final long serialVersionUID = 1L;

    /**
     * @see com.ixvodex.util.CXSortedListSearchId#compareElem(java.lang.Object,
     *      java.lang.Object)
     */
    @Override
    protected int compareElem(Object aId1, Object aId2) {
        if ((aId1 instanceof String) && (aId2 instanceof String)) {
            String wId1 = (String) aId1;
            String wId2 = (String) aId2;
            // Returns the first differing char difference or the length difference, so "ab" vs "b"
            // gives -1.
            return wId1.compareTo(wId2);
        } else {
            // A null or non-String id yields -2 instead of throwing.
            return -2;
        }
    }
}
