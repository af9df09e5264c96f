package com.ixvodex.x3.comm.protocol.defs2;

import com.ixvodex.util.CXSortedListSearchId;
import com.ixvodex.x3.comm.protocol.defs.CDefIntId;

/**
 * Classe de gestion d'une liste d'éléments identifiés par un entier
 * 
 * @see CXSortedListSearchId
 * 
 */
public abstract class CDefsElemsIntId extends CXSortedListSearchId<CDefIntId> {
    private static final long serialVersionUID = 1L;

    /**
     * Compare l'identifiant d'un objet avec un identifiant spécifique
     * 
     * @param id1
     *            l'identifiant positionné sur l'objet
     * @param id2
     *            l'identifiant spécifique
     * @return le résultat de la comparaison des deux entiers, -2 si l'un des
     *         identifiants n'est pas un Integer
     * @see CXSortedListSearchId#compareElem(java.lang.Object, java.lang.Object)
     */
    @Override
    protected int compareElem(Object id1, Object id2) {
        // Orders by numeric value through Integer.compareTo, so 9 sorts before 10. A null or
        // non-Integer argument on either side yields -2 instead of throwing.
        if ((id1 instanceof Integer) && (id2 instanceof Integer)) {
            Integer wId1 = (Integer) id1;
            Integer wId2 = (Integer) id2;
            return wId1.compareTo(wId2);
        } else {
            return -2;
        }
    }
}
