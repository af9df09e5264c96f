package com.ixvodex.x3.comm.client.sadfsq.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqReply;
import com.ixvodex.x3.comm.util.CCommException;

/*
 * La classe representant les reponses aux ordres POOL.
 */
public class CSadfsqPoolReply extends CSadfsqReply  {
//------------------------------------------------------------------------------
// SECTION Constante(s).
//------------------------------------------------------------------------------    
    /*
     * Statuts du serveur.
     */
    static final int OK_0       = 0;
    /**
     * isServerStatusNormal accepts only OK_0 and OK_1. isServerStatusAbnormal accepts the
     * inclusive range OK_6..OK_9, which includes 7 and 8. Any other value is invalid, including
     * the unset -1.
     */
    static final int OK_1    = 1;
    static final int OK_7  = 7;
    static final int OK_6    = 6;
    static final int OK_8     = 8;
    static final int OK_9     = 9;
    
    static final int    CONNECT  = 1;
    static final int    DECONNECT = 1075;
    /*
     * Libelle(s) de la trace.
     */
    static final String LIB_DISTRIB_DURATION = "distribDuration";
    static final String LIB_EXEC_DURATION = "execDuration";
    static final String LIB_POOL_ENTRY_IDX  = "poolEntryIdx";
    static final String LIB_REQUEST_DURATION = "requestDuration";
    static final String LIB_ROW_DISTRIB_STACK = "rowInDistribStack";
    static final String LIB_NB_DISTRIB_CYCLE = "NbDistributionCycle";
    static final String LIB_WAIT_DURATION     = "waitDuration";
//------------------------------------------------------------------------------
// SECTION Methode(s) statique(s).
//------------------------------------------------------------------------------
   /**
    * Creation d'une reponse a une demande de d'ouverture du serveur.
    * @param aTracer le Tracer pour la trace.
    * @return une instance fraichement cree.
    */
    static CSadfsqPoolReply newConnectReply(ITracer aTracer)
    {
        return new CSadfsqPoolReply(aTracer,CSadfsqClient.ORDER_LAUNCH_SERVER,"SADFSQ_LAUNCH_SERVER");
    }
    
  /**
    * Creation d'une reponse a une demande de fermeture du serveur.
    * @param aTracer le Tracer pour la trace.
    * @return une instance fraichement cree.
    */  
    static CSadfsqPoolReply newDeconnectReply(ITracer aTracer)
    {
        return new CSadfsqPoolReply(aTracer,109,"SADFSQ_STOP_SERVER");
    }
//------------------------------------------------------------------------------
// SECTION Attribut(s).
//------------------------------------------------------------------------------    
    int pNbDistributionCycle = -1;            
    /**
     * -1 means "not measured yet". Each timer step below fills its duration only while it is still
     * negative.
     */
    private double  pPoolDistribDuration = -1;
    private int    pPoolEntryIdx;
    private double  pPoolExecDuration = -1;
    private double  pPoolRequestDuration = -1;
    private double  pPoolWaitDuration = -1;
    private int  pRowInDistribStack;
    /*
     * timer sur les durees de requete.
     */
    protected CTraceTimer    pTraceTimer = new CTraceTimer();
    /*
     * Memorisation du statut.
     */
    private int      pServerStatus = -1;
    /*
     * Tracer.
     */
    ITracer  pTracer;

//------------------------------------------------------------------------------
// SECTION Constructeur(s).
//------------------------------------------------------------------------------
    CSadfsqPoolReply(ITracer aTracer)
    {
        this(aTracer,OK_0,null);
    }
    
    CSadfsqPoolReply(ITracer aTracer,int aOrderId,String aOrderLib)
    {
        super(aOrderId,aOrderLib);
        pTracer = aTracer;
        // The wait phase is timed from construction. The phases then chain through
        // timerStartDistribDuration (wait), timerStartExecDuration (distribution) and
        // timerEndExecDuration (execution). Each step stops the timer, stores the reading and
        // restarts it. With readings of 40, 15 and 200, wait=40, distrib=15 and exec=200.
        timerStartWaitDuration();
    }
    
//------------------------------------------------------------------------------
// SECTION Methode(s) d'instance.
//------------------------------------------------------------------------------ 
    public 
    StringBuilder addDescrInSB(StringBuilder aSB,boolean aWithContent
            ,String aEncoding) throws CCommException
    {
        super.addDescrInSB(aSB,aWithContent,aEncoding);
        CStringFacilities.addInStringDescr(aSB,LIB_WAIT_DURATION,getPoolWaitDurationMMMnnn());
        CStringFacilities.addInStringDescr(aSB,LIB_DISTRIB_DURATION,getPoolDistribDurationMMMnnn());
        CStringFacilities.addInStringDescr(aSB,LIB_EXEC_DURATION,getPoolExecDurationMMMnnn());
        CStringFacilities.addInStringDescr(aSB,LIB_REQUEST_DURATION,getPoolRequestDurationMMMnnn());
        CStringFacilities.addInStringDescr(aSB,LIB_POOL_ENTRY_IDX,getPoolEntryIdx());
        CStringFacilities.addInStringDescr(aSB,LIB_ROW_DISTRIB_STACK,getRowInDistribStack());
        CStringFacilities.addInStringDescr(aSB,LIB_NB_DISTRIB_CYCLE,getNbDistributionCycle());
        return aSB;
    }
    
    /**
     * Ajoute les informations descriptives de l'objet dans le buffer de trace fourni.
     * @param aTB CTraceBuffer inout
     * @param aWithContent <code>true</code> si le contenu est ajoute a la description
     * @param aEncoding le codage
     * @return la reference du CTraceBuffer fourni en entree. */
    public 
    CTraceBuffer addDescrInTB(CTraceBuffer aTB,boolean aWithContent
        ,String aEncoding) throws CCommException
    {
        super.addDescrInTB(aTB,aWithContent,aEncoding);
            aTB.appendDescr(LIB_WAIT_DURATION,new String[]{getPoolWaitDurationMMMnnn()}); 
            aTB.appendDescr(LIB_DISTRIB_DURATION,new String[]{getPoolDistribDurationMMMnnn()});
            aTB.appendDescr(LIB_EXEC_DURATION,new String[]{getPoolExecDurationMMMnnn()});
            aTB.appendDescr(LIB_REQUEST_DURATION
                    ,new String[]{getPoolRequestDurationMMMnnn()});
            aTB.appendDescr(LIB_POOL_ENTRY_IDX,getPoolEntryIdx());
            aTB.appendDescr(LIB_ROW_DISTRIB_STACK,getRowInDistribStack());
            aTB.appendDescr(LIB_NB_DISTRIB_CYCLE
                    ,getNbDistributionCycle());
        return aTB;
    }
    
    public int getNbDistributionCycle()
    {
        return pNbDistributionCycle;
    }

    public double getPoolDistribDuration()
    {
        return pPoolDistribDuration;
    }

    public String getPoolDistribDurationMMMnnn()
    {
        return sDurationFormatter.format(getPoolDistribDuration());
    }
    public int getPoolEntryIdx()
    {
        return pPoolEntryIdx;
    }
    
    public double getPoolExecDuration()
    {
        return pPoolExecDuration;
    }
    
    public String getPoolExecDurationMMMnnn()
    {
        return sDurationFormatter.format(getPoolExecDuration());
    }
    public double getPoolRequestDuration()
    {
        return pPoolRequestDuration;
    }
    
    public String getPoolRequestDurationMMMnnn()
    {
        return sDurationFormatter.format(getPoolRequestDuration());
    }
    
    public double getPoolWaitDuration()
    {
        return pPoolWaitDuration;
    }

    public String getPoolWaitDurationMMMnnn()
    {
        return sDurationFormatter.format(getPoolWaitDuration());
    }
    
    public int getRowInDistribStack()
    {
        return pRowInDistribStack;
    }

    public int getServerStatus()
    {
        return pServerStatus;
    }

    public boolean hasServerStatus()
    {
        // -1 is the initial value, so this is false until setServerStatus stores another value.
        if(pServerStatus != -1) return true;
        else return false;
    }

    /**
     * Si le statuts du serveur est normal ?
     * @return true/false
     * @see #isServerStatusNormal(int)
     */
    boolean isServerStatusNormal()
    {
        return isServerStatusNormal(pServerStatus);
    }
 
    /**
     * Si un statut particulier est normal ?
     * @param aServerStatus la statuts
     * @return true/false
     * @see #isServerStatusValid(int)
     */
    static boolean isServerStatusNormal(int aServerStatus)
    {
        if(aServerStatus != OK_1  && aServerStatus != OK_0) return false;
        return true;
    }
  
    /**
     * Si le statuts du serveur est exactement une valeur (particuliere) ?
     * @param aServerStatus la statuts
     * @return true/false
     * @see #isServerStatusValid(int)
     */
    boolean isServerStatus(int aServerStatus)
    {
        if(pServerStatus == aServerStatus)
            return true;
        else
            return false;
    }    
    
    /**
     * Si le statuts du serveur est normal ou anormal ?
     * @return true/false
     * @see #isServerStatusValid(int)
     */
    boolean isServerStatusValid()
    {
        return isServerStatusValid(pServerStatus);
    }

    /**
     * Si un statut particulier est normal ou anormal ?
     * @param aStatus la statuts
     * @return true/false
     * @see #isServerStatusValid(int)
     */
    static boolean isServerStatusValid(int aStatus)
    {
        if (isServerStatusNormal(aStatus) || isServerStatusAbnormal(aStatus))
            return true ;
        return false ;
    }
      
    public boolean isServerStatusAbnormal()
    {
        return isServerStatusAbnormal(pServerStatus);
    }
    
    public boolean isServerStatusDbClosed()
    {
        return isServerStatus(OK_6);
    }
    
    public boolean isServerStatusBadDescription()
    {
        return isServerStatus(OK_9);
    }
    
    /**
     * Si un statut particulier est anormal ?
     * @param aStatus la statuts
     * @return true/false
     * @see #isServerStatusValid(int)
     */
    static boolean isServerStatusAbnormal(int aStatus)
    {
        // The bounds are inclusive: 6, 7, 8 and 9 are all abnormal.
        if(aStatus >= OK_6 && aStatus <= OK_9) return true;
        return false;        
    }

    void setNbDistributionCycle(int aNbDistributionCycle)
    {
        pNbDistributionCycle = aNbDistributionCycle;
    }
    
     void setPoolDistribDuration(double aDuration)
    {
        pPoolDistribDuration = aDuration;
    }

      void setPoolEntryIdx(int aPoolEntryIdx)
    {
        pPoolEntryIdx = aPoolEntryIdx;
    }
    
    void setPoolExecDuration(double aDuration)
    {
        pPoolExecDuration = aDuration;
    }   
    
    void setPoolRequestDuration(double aDuration)
    {
        // The execution duration is closed first, if still unset, so it is never left at -1 once a
        // request duration is recorded.
        timerEndExecDuration();
        pPoolRequestDuration = aDuration;        
    }
    
    void setPoolWaitDuration(double aDuration)
    {
        pPoolWaitDuration = aDuration;
    }
    
    void setRowInDistribStack(int aRowInDistribStack)
    {
        pRowInDistribStack = aRowInDistribStack;
    }
    
    void setServerStatus(int aServerStatus)
    {
        pServerStatus = aServerStatus;
    }
    /**
     * Gere l'arret du timer courant et retourne la duree.
     * @return la duree
     * */
    protected double timerDuration()
    {
        // The timer is left stopped. Callers that need the next phase timed call timerStart()
        // afterwards.
        pTraceTimer.stop();
        return pTraceTimer.getDuration();
    }

    /**
     * Fixe la duree de traitement si elle n'est pas encore intialisee
     */
    void timerEndExecDuration()
    {
        // A second call keeps the first value and does not restart the timer, so the next phase
        // keeps being timed from the first call.
        if(pPoolExecDuration < 0)
        {
            setPoolExecDuration(timerDuration());
            timerStart();
        }
    }
    
    void timerSetExecDuration()
    {
        // Unlike timerEndExecDuration, this overwrites any existing value and does not restart the
        // timer.
        setPoolExecDuration(timerDuration());
    }    
    /**
     * Initialise le Timer et le relance.
     * */
    void timerStart()
    {
        pTraceTimer.reset();
        pTraceTimer.start();
    }
    
    void timerStartDistribDuration()
    {
        // Only the first call counts. Later calls neither overwrite the wait duration nor restart
        // the distribution timing.
        if(pPoolWaitDuration<0)
        {
            setPoolWaitDuration(timerDuration());
            timerStart();
        }
    }
    
    void timerStartExecDuration()
    {
        if(pPoolDistribDuration<0)
        {
            setPoolDistribDuration(timerDuration());
            timerStart();
        }
    }
    
    void timerStartWaitDuration()
    {
       timerStart();
    }
}
