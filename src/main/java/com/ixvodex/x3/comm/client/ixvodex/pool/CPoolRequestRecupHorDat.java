package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.ArrayList;

/**
 * Classe technique interne au simulacre de contexte permettant de relire la valeur horodate en base de donnee
 */
public class CPoolRequestRecupHorDat extends CPoolRequestServer {

 
    /**
     * Reply parameters are matched by number. Number 1 carries the timestamp read back and number
     * 2 the status. Any other number, including 0 for the web service id, is skipped.
     */
    private static final int IDX_HORDAT         = 1;
    private static final int IDX_STATUS         = 2;

    private String pWebServiceId = "";
    private String pHorDat       = "";

    private ArrayList<Short>  pParamDefs  = null;
    private ArrayList<Object> pParamValue = null;

    /**
     * Construction avec les param&egrave;tres necessaires a l'invocation de RECUPHDAT
     * @param aFather CPoolObjectBase auquel cette CPoolRequest est liee
     * @param aRequestId id de la requete
     * @param aWebServiceId ID du web service
     * @param aWebServiceTimeStamp Horodate du web service
     */
    public CPoolRequestRecupHorDat (CPoolObjectBase aFather, String aRequestId, String aWebServiceId, String aWebServiceTimeStamp) {
        // Null action args here because buildAckCall builds the real argument list each time it
        // runs.
        super (aFather, aRequestId, "AWEB:RECUPHDAT", null); 
        pWebServiceId = aWebServiceId;
        pHorDat       = aWebServiceTimeStamp;
    }

    /**
     * Construction avec les param&egrave;tres necessaires a linvocation de RECUPHDAT
     * @param aFather CPoolObjectBase auquel cette CPoolRequest est liee
     * @param aRequestId id de la requete
     * @param aWebServiceId ID du web service
     * @param aWebServiceTimeStamp Horodate du web service
     * @param aDebugFlag Valeur du flag magique
     */
    public CPoolRequestRecupHorDat(CPoolObjectBase aFather, String aRequestId, String aWebServiceId, String aWebServiceTimeStamp, int aDebugFlag) {
        super (aFather, aRequestId, "AWEB:RECUPHDAT", null, aDebugFlag); 
        pWebServiceId = aWebServiceId;
        pHorDat       = aWebServiceTimeStamp;
    }

    /**
     * Construction et transmission d'un CPoolAckCall correspondant a linvocation de lAction de recuperation d'horodate
     * @return CPoolAckCall
     */
    @Override
    CPoolAckCall buildAckCall () {
        // Sizes must be read before initArgs and initExtends use them. The status is reset to -1
        // so a previous reply's value is not sent or reused.
        initDefAction();
        razServerStatus ();
        pParamDefs = new ArrayList<Short> ();
        // The three definitions must stay in the same order as the three values added below, since
        // the defs list and the values list are sent side by side.
        buildOneParamDef (pParamDefs, (short) 1, (short) 1, (short) 255, CStructResu.TYP_STR); // WEB_SERVICE_ID
        buildOneParamDef (pParamDefs, (short) 1, (short) 1, (short) 255, CStructResu.TYP_STR); // HORDAT
        buildOneParamDef (pParamDefs, (short) 1, (short) 1, (short) 0, CStructResu.TYP_SHORT); // STATUS
        pParamValue = new ArrayList<Object> ();
        pParamValue.add (getWebServiceId());
        pParamValue.add (getHdat());
        // Always -1 at this point, because razServerStatus has just run.
        pParamValue.add(new Integer(getServerStatus()));

        ArrayList<Object> wIxvodexActionArgs = new ArrayList<Object> ();
        wIxvodexActionArgs.addAll(initArgs());
        wIxvodexActionArgs.addAll(initExtends(pParamDefs, pParamValue));

        CPoolAckCall wPoolAckCall = new CPoolAckCall (getFather(), this, wIxvodexActionArgs);
        if (pTracer.traceLevelFilter(9)) traceBuildAckCall (wPoolAckCall);
        return wPoolAckCall;
    }

    /**
     * Obtenir l'ID du web service
     * @return ID du web service
     */
    String getWebServiceId () {return pWebServiceId;}

    /**
     * Obtenir l'horodate du web service
     * @return horodate du web service
     */
    String getHdat () {return pHorDat;}

    /**
     * Renvoie le nombre de parametres en reponse a l'invocation de l'Action de lecture horodate
     * @param aReplyTblParam Tableau d'objets retournes par l'appel X3
     * @return Le nombre de parametre
     * @throws CCommException
     */
    private int readReplyTblPrams (ArrayList<CStructParam> aReplyTblParam) throws CCommException {
        // The returned count includes skipped parameters, so it can be non-zero even when neither
        // timestamp nor status was found.
        int wMax= aReplyTblParam.size();
        for (int wI = 0; wI < wMax; wI++) {
            CStructParam wStructParam = aReplyTblParam.get(wI);
            switch (wStructParam.getParamNum()) {
            case IDX_HORDAT: setHorDat (wStructParam); break;
            case IDX_STATUS: setServerStatus (wStructParam); break;
            default:
            }
        }
        return wMax;
    }

    /**
    * Positionnement de l'horodate de retour d'X3
    * @param aStructParam  objet retourne par l'appel X3
    */
    private void setHorDat (CStructParam aStructParam) {
        // Overwrites the timestamp given at construction, so getHdat after validReply returns the
        // value read back.
        pHorDat = aStructParam.getValue();
    }

    /**
     * Positionnement du ServerStatus ( valeur retour d'X3 )
     * @param aStructParam objet retourne par l'appel X3
     * @throws CCommException
     */
    private void setServerStatus (CStructParam aStructParam) throws CCommException {
        int wStatus = aStructParam.getResu().getIntValue();
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName ("setServerStatus");
            wTB.appendDescr ("Status", wStatus);
            pTracer.trace (this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        // Accepts normal statuses plus 9 explicitly. Anything else throws with the raw parameter
        // value.
        if (!isServerStatusNormal (wStatus) && wStatus != CPoolRequestServer.OK_9 ) throw buildInvalidReturnCodeException (getSpgmId(), aStructParam.getValue());
        setServerStatus (wStatus);
    }

    /**
     * Validation de la reponse d'invocation de l'Action
     * @return 1 reponse ok et valide
     * @throws CCommException
     */
    @Override
    int validReply () throws CCommException {
        // Run first: the base check throws when there is no SPGM result, so getIxvodexSpgmResult
        // below has one to read.
        super.validReply ();
        CIxvodexSpgmResult wSpgmResult = getPoolReply().getIxvodexSpgmResult();
        int wNbParams = readReplyTblPrams (wSpgmResult.getTblParam());
        // Only status 1 succeeds. 0 and 9 become a CCommException with code 9. Any other status,
        // including -1 when no status came back, throws a no-result exception.
        switch (getServerStatus()) {
        case CPoolRequestServer.OK_0:
        case CPoolRequestServer.OK_9:
            final String wMess = getPoolResources().getMessage ("action.recup.hordat", getSpgmId(), serverStatusToString(getServerStatus()), getHdat(), getWebServiceId());
            throw  new CCommException (9, wMess);
        case CPoolRequestServer.OK_1 :
            return CPoolRequestServer.OK_1;
        }
        throw buildNoResultException (getSpgmId(), getServerStatus(), wNbParams); 

    }

    /**
     * Transforme un retour serveur (valeur numerique) en libelle traduit.
     * @param aStatus retour serveur valide
     * @return Libelle traduit correspondant
     */
    @Override
    String serverStatusToString (int aStatus) {
        // Labels are keyed per status, e.g. status 9 looks up "status.hordat.9".
        return getPoolResources().getLabel("status.hordat." + aStatus); 
    }
}
