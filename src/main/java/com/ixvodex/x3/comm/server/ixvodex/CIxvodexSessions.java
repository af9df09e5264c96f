/*
 * A table of sessions keyed by session id that also acts as its own default session factory.
 * newSession asks the current factory (this table unless another was set) to build a session, then
 * stores it under the session's id. destroy removes a session by id, then destroys it.
 * Descriptions show whether a factory is set, the session count, and each session's description on
 * its own line.
 */
package com.ixvodex.x3.comm.server.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.x3.comm.protocol.CConnDeamon;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;

public class CIxvodexSessions extends Hashtable<String, CSession> implements IDescriber, ITraceDescriber,
        IIxvodexSessionFactory {

    private final static String LIB_NBSESSIONS = "nbSessions"; //$NON-NLS-1$
	private final static String LIB_HAS_SESSION_FACTORY = "hasSessionFactory"; //$NON-NLS-1$
    private static final long serialVersionUID = -7945698494782020439L;

    private ITracer pTracer;
    private CIxvodexService pIxvodexService;

    /**
     * Set to this table by the constructor; setSessionFactory can replace it, including with null.
     */
    private IIxvodexSessionFactory pSessionFactory = null;

    public CIxvodexSessions(ITracer aTracer, CIxvodexService aIxvodexService) {
        pTracer = aTracer;
        pIxvodexService = aIxvodexService;
        // Until another factory is set, sessions are built by this class's own newSession.
        setSessionFactory(this);
        // traces
        if (pTracer.traceLevelFilter(9)) {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendConstructorName();
            addDescrInTB(wTB);
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
    }

    @Override
    public StringBuilder addDescrInSB(final StringBuilder aSB) {
		// The wI counter is not read; the iterator alone drives the loop.
		int wMax = size();
		CStringFacilities.addInStringDescr(aSB, LIB_HAS_SESSION_FACTORY, hasSessionFactory());
        CStringFacilities.addInStringDescr(aSB, LIB_NBSESSIONS, wMax);
        // for each session
        Iterator<CSession> wSessionsIterator = values().iterator();
        for (int wI = 0; wSessionsIterator.hasNext(); wI++) {
            aSB.append('\n');
            wSessionsIterator.next().addDescrInSB(aSB);
        }
        return aSB;
    }

    @Override
    public CTraceBuffer addDescrInTB(final CTraceBuffer aTB) {
    	aTB.appendDescr(LIB_HAS_SESSION_FACTORY, (hasSessionFactory()));
        int wMax = size();
        aTB.appendDescr(LIB_NBSESSIONS, wMax);
        // for each session
        Iterator<CSession> wSessionsIterator = values().iterator();
        for (int wI = 0; wSessionsIterator.hasNext(); wI++) {
            aTB.append('\n');
            wSessionsIterator.next().addDescrInTB(aTB);
        }
        return aTB;
    }

    CIxvodexService getIxvodexService() {
        return pIxvodexService;
    }

    // IIxvodexSessionFactory
    IIxvodexSessionFactory getSessionFactory() {
    	return pSessionFactory;  
    }
    
    boolean hasSessionFactory() {
    	if (pSessionFactory != null) {
    		return true;
    	}
    	return false;
    }
    
    void setSessionFactory(IIxvodexSessionFactory aSessionFactory) {
    	pSessionFactory = aSessionFactory;
    }
    
    @Override
    public int getLengthOfDescr() {
        // Allows 128 characters per session, so an empty table gives an initial capacity of 0.
        return size() * 128;
    }

    /**
     * The factory receives this table along with the socket and daemon. Because the session is
     * stored under its id, one with an id already present replaces the earlier entry.
     */
    CSession newSession(Socket aSocket, CConnDeamon aDeamon) throws Exception {
    	CSession wIxvodexSession = getSessionFactoty().newSession(pTracer, this, aSocket, aDeamon);
        put(wIxvodexSession);
        return  wIxvodexSession;
    }

    private IIxvodexSessionFactory getSessionFactoty() {
		// A null factory falls back to this table, so a session can still be built.
		return hasSessionFactory()? getSessionFactory() : this;
	}

	/**
	 * Default factory: builds a plain CSession.
	 */
	@Override
	public CSession newSession(ITracer aTracer, CIxvodexSessions aIxvodexSessions, Socket aSocket, CConnDeamon aDeamon)
			throws Exception {
		return new CSession(aTracer,  aIxvodexSessions, aSocket,  aDeamon);
	}
	
	private CSession put(CSession aIxvodexSession) {
        // Returns the session previously stored under the same id, or null.
        return super.put(aIxvodexSession.getId(), aIxvodexSession);
    }

    void destroy(String aId) throws Exception {
        // The session is taken out of the table before it is destroyed, so it can no longer be
        // looked up while it is being torn down.
        CSession wIxvodexSession = remove(aId);
        wIxvodexSession.destroy();
    }
    
    @Override
    public String toStringDescr() {
        return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }
}
