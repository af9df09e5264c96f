/*
 * Records each attempt of a request in order and counts, per cause string, how many attempts
 * carried it. Tries should be added through addTry so the list and the counts stay in step, since
 * getListTry returns the live list.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Historique des tentatives d'une requete, avec le decompte des causes d'erreur
 */
public class CPoolRequestTries {

    private List<CPoolRequestTry> pListTry = new ArrayList<>();
    private Map<String,Integer> pErrCount = new HashMap<>();

    public void addTry(CPoolRequestTry aTry) {
        pListTry.add(aTry);
        // A try with no cause is counted under the null key, which HashMap accepts.
        if(pErrCount.get(aTry.getWhy()) == null) pErrCount.put(aTry.getWhy(), 1);
        else  pErrCount.put(aTry.getWhy(),pErrCount.get(aTry.getWhy()) + 1);
    }

    public List<CPoolRequestTry> getListTry() {
        return pListTry;
    }

    public int getCountRetry() {
        return pListTry.size();
    }
    public CPoolRequestTry getLastTry() {
        // Throws IndexOutOfBoundsException when no try has been added yet.
        return pListTry.get(pListTry.size()-1);
    }

    public String getMostPresentErr() {
        String result = null;
        int max = 0;
        if((pErrCount != null) && !pErrCount.isEmpty()) {
            for(String wKey : pErrCount.keySet()) {
                // The strict comparison keeps the first key met on a tie, e.g. counts {A=2, B=2}.
                // HashMap iteration order decides which of A or B is returned.
                if(pErrCount.get(wKey)> max) {
                    max = pErrCount.get(wKey) ;
                    result = wKey;
                }
            }
            return result;
        } else return null;

    }

    @Override
    public String toString() {
        String result = "";
        int i = 1;
        for(CPoolRequestTry item : pListTry)
        {
            // Each line is prepended, so the newest try comes first, e.g. two tries give "\n2
            // ...\n1 ...".
            result ="\n" + (i++) + " "+ item.toString() + result;
        }
        return result;

    }


}
