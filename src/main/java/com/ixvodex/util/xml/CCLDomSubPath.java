/*
 * Looks up nodes with a given tag name under a start node, among direct children or anywhere in
 * its subtree, and keeps the match iterator between calls. The first findFrom on a node builds the
 * list and returns its first match, later calls on the same node return the following matches, and
 * hasNext and getNext walk the same iterator.
 */
package com.ixvodex.util.xml;

import com.ixvodex.tracecli.ITracer;

import java.util.Iterator;

class CCLDomSubPath {

    ITracer pTracer;

    String pSubPath;

    boolean pEveryWhere; // false : enfants directs uniquement ; true : n'importe où dans le sous-arbre.

    CLDomNode pStartNode = null;

    Iterator<CLDomNode> pFoundNodes = null;

    CCLDomSubPath(ITracer aTracer, String aSubPath, boolean aEveryWhere) {
        pTracer = aTracer;
        pSubPath = aSubPath;
        pEveryWhere = aEveryWhere;
    }

    CLDomNode findFrom(CLDomNode aStartNode) throws CDomException {
        if (aStartNode == null)
            throw new CDomException(8, "start node null");

        // A different start node drops the cached iterator, so the search is rebuilt from the new
        // node.
        if (!aStartNode.equals(pStartNode))
            pFoundNodes = null;

        pStartNode = aStartNode;

        // pour trouver les childs.
        if (pFoundNodes == null) {
            CLDomNodeList wNodeList;
            if (pEveryWhere)
                wNodeList = findSubChilds(aStartNode);
            else
                wNodeList = findChilds(aStartNode);
            pFoundNodes = wNodeList.iterator();
        }
        // Once the matches run out, further calls with the same start node keep returning null
        // rather than restarting.
        return hasNext() ? getNext() : null;
    }

    private CLDomNodeList findChilds(CLDomNode aStartNode) {
        return aStartNode.getChildNodesByTagName(pSubPath);
    }

    private CLDomNodeList findSubChilds(CLDomNode aStartNode) {
        return aStartNode.getAllSubNodesByTagName(pSubPath);
    }

    boolean hasNext() {
        if (pFoundNodes != null && pFoundNodes.hasNext())
            return true;
        else
            return false;
    }

    /**
     * Callers should check hasNext first, since the iterator's next throws once no match is left.
     */
    CLDomNode getNext() {
        return pFoundNodes != null ? pFoundNodes.next() : null;
    }

}
