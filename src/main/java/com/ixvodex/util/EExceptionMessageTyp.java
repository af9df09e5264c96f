/*
 * Classifies exception messages into kinds, and filter tests whether a kind is among the requested
 * ones.
 */
package com.ixvodex.util;

enum EExceptionMessageTyp {
    ALL, TECHNICAL, DETAIL, USER;

    boolean filter(EExceptionMessageTyp... aTypes) {
        // No arguments, or ALL as the first argument, accepts every kind; ALL in a later position
        // matches only ALL itself.
        if (aTypes.length == 0 || ALL == aTypes[0]) return true;
        int wMax = aTypes.length;
        for (int wI = 0; wI < wMax; wI++) {
            if (isTyp(aTypes[wI])) return true;
        }
        return false;
    }

    boolean isDetail() {
        if (DETAIL == this) return true;
        return false;
    }

    boolean isTechnical() {
        if (TECHNICAL == this) return true;
        return false;
    }

    boolean isTyp(EExceptionMessageTyp aTyp) {
        if (this == aTyp) return true;
        return false;
    }

    boolean isUser() {
        if (USER == this) return true;
        return false;
    }

}
