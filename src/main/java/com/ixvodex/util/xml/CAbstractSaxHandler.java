package com.ixvodex.util.xml;

import com.ixvodex.util.CException;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * CAbstractSaxHandler est destinée à être dérivée.
 * 
 * CAbstractSaxHandler gère un ensemble d'erreurs.
 */

public abstract class CAbstractSaxHandler implements CXmlSaxHandler {

    /**
     * This list is created on the first error, so null means no error has been recorded yet.
     */
    private ArrayList<String> pErrors = null; // Liste des erreurs

    /*
     * Retourne le nombre d'erreurs.
     */
    public int addError(String aMessage) {

        if (pErrors == null)
            pErrors = new ArrayList<String>();
        pErrors.add(aMessage);

        // This is the count including this message, so the first error returns 1.
        return pErrors.size();
    }

    /*
     * retour le nombre d'erreurs.
     */
    public int addError(Throwable aThrowable) {
        return addError(CException.eInString(aThrowable));
    }

    /*
     * ne fait rien.
     */
    @Override
    public void elementComment(String aContent) {
    }

    /*
     * ne fait rien.
     */
    @Override
    public void elementData(String aContent) throws Exception {
    }

    /*
     * ne fait rien.
     */
    @Override
    public void endElement(String aName) throws Exception {
    }

    /*
     * réception d'une erreur : elle est ajoutée à la liste.
     */
    @Override
    public void error(CXmlException ex) {
        addError(ex);
    }

    /*
     * Transformation de la liste des erreurs en texte.
     */
    public String errorsToString() {
        // Returns an empty string when no error exists.
        if (!hasError())
            return "";
        StringBuilder wSB = new StringBuilder();

        Iterator<String> wIterator = pErrors.iterator();
        while (wIterator.hasNext()) {
            // Messages are separated by a newline, with no trailing newline.
            if (wSB.length() > 0)
                wSB.append('\n');
            wSB.append(wIterator.next());
        }
        return wSB.toString();
    }

    /*
     * réception d'une erreur fatale : elle est ajoutée à la liste.
     */
    @Override
    public void fatalError(CXmlException ex) throws CXmlException {
        // Fatal errors are only recorded and never rethrown, so parsing may go on and callers must
        // check hasError.
        addError(ex);
    }

    /*
     * true si au moins une erreur a été ajoutée.
     */
    public boolean hasError() {
        if (pErrors != null && pErrors.size() > 0)
            return true;
        else
            return false;
    }

    /*
     * ne fait rien.
     */
    @Override
    public void localAddLineObj(Object aObject, int aLevel, String aLine) {
        return;
    }

    /*
     * il n'y a rien à faire .
     */
    @Override
    public void startDocument() throws Exception {
        return;
    }

    @Override
    public abstract void startElement(String aName, CXmlAttributs aAttributs, String aContent) throws Exception;

    /*
     * réception d'un avertissement : il est ajouté à la liste des erreurs.
     */
    @Override
    public void warning(CXmlException ex) {
        // Warnings share the error list, so hasError is also true after a warning alone.
        addError(ex);
    }
}
