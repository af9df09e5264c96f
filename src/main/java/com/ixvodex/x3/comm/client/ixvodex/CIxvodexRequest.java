package com.ixvodex.x3.comm.client.ixvodex;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CNodeArgInt;
import com.ixvodex.x3.comm.protocol.CNodeArgIst;
import com.ixvodex.x3.comm.protocol.CNodeArgString;
import com.ixvodex.x3.comm.protocol.CNodeExtend;
import com.ixvodex.x3.comm.protocol.CNodeExtendResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblParam;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblResu;
import com.ixvodex.x3.comm.protocol.CNodeExtendTblShort;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CSegmentAction;
import com.ixvodex.x3.comm.protocol.CSegmentActionFactory;
import com.ixvodex.x3.comm.protocol.CSegmentNode;
import com.ixvodex.x3.comm.protocol.CSegmentNodeExtended;
import com.ixvodex.x3.comm.protocol.CSegmentReplyBinByte;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructIstDatas;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtends;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommRequestSeg;
import com.ixvodex.x3.comm.util.ICommClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

import java.util.ArrayList;

/**
 * <b> Handles the communication with a network Ixvodex server </b>
 * 
 * @see CIxvodexClient
 * @see CIxvodexReply
 */
public class CIxvodexRequest extends CCommRequestSeg implements IIxvodexRequest {
	
	/**
	 * The two scales share values: DESCR_MINI and DESCR_MESS_R are both 1, and DESCR_FULL and
	 * DESCR_MESS_S are both 2.
	 */
	public static final int DESCR_ALL_MESS = 3;
	public static final int DESCR_FULL = 2;
	public static final int DESCR_MESS_R = 1;
	public static final int DESCR_MESS_S = 2;
	public static final int DESCR_MINI = 1;

	static final String DURATION_LIB = "total;init;send;wait;waitFirstSeg;sigmaWaitSegs;decode;lengthMessS;lengthMessR;";
	
	protected static final String LIB_ACTION = "Action";
	protected static final String LIB_DURATIONS = "durations";
	protected static final String LIB_HATS = "hasActionToSend";
	protected static final String LIB_IS_SEGNODE = "isSegNode";
	
	static final String LIB_IST = "Ist";
	
	protected static final String LIB_LEVEL_LISTNER = "Request_Level";
	
	protected static final String LIB_LEVEL_NODE = "NodeLevel";
	
	protected static final String LIB_MESS_REPLY_AUTO = "ReplyAuto";
	protected static final String LIB_MESS_TEXT = "MessText";
	protected static final String LIB_MESS_TITRE = "TypeMess";
	protected static final String LIB_MESS_TYP = "MessType";
	protected static final String LIB_MESS_TYPBOX = "TypeBox";
	
	protected static final String LIB_METHOD_BUILD_EXCEP = "buildRequestException";
	
	protected static final String LIB_METHOD_EXECREQUEST = "execRequest";
	protected static final String LIB_METHOD_LISTEN = "listenSegment";
	protected static final String LIB_METHOD_LISTEN_NDRESULT = "listenNodeNDRESULT";
	protected static final String LIB_METHOD_LISTENND_CLT = "listenNodeND_CLT";
	protected static final String LIB_METHOD_LISTENND_ICL = "listenNodeND_ICL";
	protected static final String LIB_METHOD_LISTENND_REB = "listenNodeND_REB";
	static final String LIB_METHOD_LN_NDEXECI = "listenNodeNDEXECI";
	
	static final String LIB_METHOD_LNEP = "listenNodeNDEXECIParams";
	
	static final String LIB_METHODID = "wMethodId";
	static final String LIB_NBR = "NbResus";
	static final String LIB_NBS = "NbShorts";
	protected static final String LIB_NOT_SEGNODE = "isNotASegNode";
	protected static final String LIB_NOT_SEGNODE_LEVELREQ = " IsNotASegNodeRequestLevel";
	protected static final String LIB_REQUEST = "request";
	protected static final String LIB_SEGMENTDEF = "SegmentDef:";
	protected static final String LIB_SERVER_WANT_CLOSE = "isServerWantToClose";
	
	static final String LIB_SILENT = "silent";
	static final String LIB_TID = "TypeInDefs";

	/**
	 * Box type codes as received in the first byte argument of NDOBOXI. OU_BSE is only named in
	 * traces and gets no message mapping.
	 */
	protected static final int OU_BAV = 11;
	protected static final int OU_BEN = 15;
	protected static final int OU_BER = 10;
	protected static final int OU_BIF = 14;
	protected static final int OU_BQU = 12;
	protected static final int OU_BSE = 13;

	/**
	 * <b> The client </b> <br>
	 * <br>
	 * <i> = pCommClient . Avoid to cast pCommClient in every methods </i>
	 * 
	 * @see CCommRequest#pCommClient
	 */
	protected IIxvodexClient pIxvodexClient;

	/**
	 * <b> Where the request results are stored </b>
	 */
	protected CIxvodexReply pIxvodexReply;

	/**
	 * <b> true = the request will not be displayed in any window </b>. in this case the reply is entirely acknowledged by the class.
	 */
	private boolean pSilentRequest = false;

	/**
	 * <b> Constructs a Ixvodex request. </b>
	 * 
	 * @param aIxvodexClient
	 *            - Ixvodex Client
	 * @param aIxvodexReply
	 *            - Ixvodex Reply
	 * @throws CCommException -
	 *             Exception
	 */
	public CIxvodexRequest(IIxvodexClient aIxvodexClient, CIxvodexReply aIxvodexReply) throws CCommException {
		super(aIxvodexClient, aIxvodexReply, null);
		pIxvodexClient = aIxvodexClient;
		pIxvodexReply = aIxvodexReply;
	}

	/**
	 * <b> Constructs a Ixvodex request. </b>
	 * 
	 * @param aIxvodexClient
	 *            - Ixvodex Client
	 * @param aIxvodexReply
	 *            - Ixvodex Reply
	 * @param aParams
	 *            - where the parameters are stored
	 * @throws CCommException -
	 *             Exception
	 */
	public CIxvodexRequest(IIxvodexClient aIxvodexClient, CIxvodexReply aIxvodexReply, ArrayList<Object> aParams) throws CCommException {
		super(aIxvodexClient, aIxvodexReply, aParams);
		pIxvodexClient = aIxvodexClient;
		pIxvodexReply = aIxvodexReply;
	}

	/**
	 * <b> Adds the current values of a node call . </b>
	 * 
	 * @param aDefNode
	 *            - Node definition
	 * @param aSegmentNode
	 *            - ref on the definition
	 * @return Array filled with the current values for the corresponding given definition
	 * @throws CCommException -
	 *             Exception
	 */
	private ArrayList<Object> addCurrentArgs(CDefNode aDefNode, CSegmentNode aSegmentNode) throws CCommException {
		// This check runs only when assertions are enabled. Without them an empty definition
		// simply yields an empty list.
		assert ((aDefNode != null) && (aDefNode.getDefinitionArgs().size() > 0)) : "node definition null value";
		 ArrayList<Object> wListResult = new  ArrayList<Object>( );
		int i = 0;
		// i advances for every definition entry, so node arguments are read at their definition
		// position. Entries of other types add nothing to the list, so list positions match
		// definition positions only while every entry is of type 64, 96 or 128.
		for (CDefNodeArg item : aDefNode.getDefinitionArgs()) {
			switch (item.getType()) {
				case 64: // int argument
					wListResult.add(aSegmentNode.getNodeArgInt(i));									
					break;
				case 96: // string argument
					wListResult.add(aSegmentNode.getNodeArgString(i));					
					break;
				case 128: // ist argument
					wListResult.add(aSegmentNode.getNodeArgIst(i));					
					break;
				default:
					break;
			}
			i++;
		}
		return wListResult;
	}

	/**
	 * <b> Adds the current values of a node extends . </b>
	 * 
	 * @param aSegmentNode
	 *            - ref on the definition
	 * @param aDefNodeExtends
	 *            - Node definition extends
	 * @return Array filled with the current values for the corresponding given definition extends
	 */
	private ArrayList<Object>    addCurrentExtends(CSegmentNodeExtended aSegmentNode, CDefNodeExtends aDefNodeExtends) {
		assert (aSegmentNode != null) && (aDefNodeExtends != null) : "Node definition for " + aSegmentNode.getNodeId() + " has null value";
		
		  ArrayList<Object>  wListResult = new ArrayList<Object>( );
		
		CNodeExtend wNodeExtend = null;

		int i = 0;
		// Each extend is cast to the class its definition type names. A node extend of another
		// class throws ClassCastException instead of being skipped.
		for (CDefNodeExtend item : aDefNodeExtends) {
			switch (item.getType()) {
				case 91: // resu
					wNodeExtend = aSegmentNode.getNodeExtend(i);
					CNodeExtendResu wResu = ((CNodeExtendResu) wNodeExtend);
					wListResult.add(wResu);
					break;

				case 92: // array of resus
					wNodeExtend = aSegmentNode.getNodeExtend(i);
					CNodeExtendTblResu wTblResu = ((CNodeExtendTblResu) wNodeExtend);
					wListResult.add(wTblResu);									
					
					break;
				case 93: // array of shorts
					wNodeExtend = aSegmentNode.getNodeExtend(i);
					CNodeExtendTblShort wTblShort = ((CNodeExtendTblShort) wNodeExtend);
					wListResult.add(wTblShort);				
					break;
				case 94: // array of params
					wNodeExtend = aSegmentNode.getNodeExtend(1);
					CNodeExtendTblParam wTblParam = ((CNodeExtendTblParam) wNodeExtend);
					wListResult.add(wTblParam);		
					break;
				default:
					break;
			}
			i++;
		}
		return wListResult;
	}

	/*
	 * @see CCommRequestSeg#addDescrMiniInSB(StringBuilder)
	 */
	@Override
	public StringBuilder addDescrMiniInSB(StringBuilder aSB) {
		super.addDescrMiniInSB(aSB);
		CStringFacilities.addInStringDescr(aSB, LIB_SILENT, pSilentRequest);
		return aSB;
	}

	/**
	 * <b> Constructs a <code>CCommException</code> . </b>
	 * 
	 * @return <code>CCommException</code> - generated comm exception
	 */
	@Override
	protected CCommException buildRequestException() {
		// Code 11 wraps the memorized exception. The message carries the id of the current action.
		String wMess = getIxvodexClient().getIxvodexResources().getMessage("excep.memo.in.request", getActionIdInString());
		return new CCommException(11, getMemorizedException(), wMess);
	}

	/**
	 * <b> Gives the ixvodex client . </b>
	 * 
	 * @return <code>CIxvodexClient</code> - of the request
	 */
	public CIxvodexClient getIxvodexClient() {
		return (CIxvodexClient) getExtremite();
	}

	/**
	 * <b> Gives the reply object </b>
	 * 
	 * @return the reply
	 */
	@Override
	public CIxvodexReply getIxvodexReply() {
		return (CIxvodexReply) getReply();
	}

	/**
	 * <b> Gives the <b>nombre de shorts par parametre</b>. </b><br>
	 * <br>
	 * <i>Permet de calculer dynamiquement le nombre de shorts a lire pour chaque parametre par la methode : </i> <br>
	 * <code> CIxvodexRequest.listenNodeNDEXECIParams(CSegmentNodeExtended aSegmentNode, CIxvodexExecIstArgs aExecIst, CDefNode aDefNode) </code>
	 * 
	 * @return <b>nombre de shorts par parametre</b>.
	 */
	private int getNbShortsByParam() {
		// This count must match the number of shorts consumed per pass in listenNodeNDEXECIParams.
		return (pIxvodexClient.isTypeInAckCallDefs() ? 4 : 3);
	}

	/**
	 * <b> Indicates if it is the first node sent when connecting . </b>
	 * 
	 * @return <b>true</b> if it is the first node
	 * @see CIxvodexRequest#isActionToQuit()
	 */
	boolean isActionConnect() {
		// Action id 1 is the connect action. Message auto-reply and close handling depend on it.
		if (getActionId() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * <b> Indicates if it is a session closing . </b>
	 * 
	 * @return <b>true</b> if the request asks to close the session
	 */
	@Override
	public boolean isActionToQuit() {
		// Only a pending action segment can be a quit. Without one, the answer is false.
		if (hasSegmentActionToSend() && ((CSegmentAction) pSegmentToSend).isActionToQuit()) {
			return true;
		}
		return false;
	}

	/**
	 * <b> true = the request will not be displayed in any window . </b>
	 * 
	 * @return true = the request will not be displayed in any window
	 */
	boolean isSilentRequest() {
		return pSilentRequest;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server when a session is closed . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return true if the node is processed
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeND_CLT(CSegmentNode aSegmentNode) throws CCommException {
		boolean wPocessed = true;
		boolean wHasSegmentActionToSend = hasSegmentActionToSend();
		boolean wClientWantClose = isActionToQuit();
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTENND_CLT);
			wTB.appendDescr(LIB_HATS, wHasSegmentActionToSend);
			if (wHasSegmentActionToSend) {
				wTB.appendDescr(LIB_ACTION, new String[] { ((CSegmentAction) pSegmentToSend).getLib() });
			}
			// The server is deemed to want the close exactly when the pending action is not a
			// quit.
			wTB.appendDescr(LIB_SERVER_WANT_CLOSE, !wClientWantClose);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// When the client itself sent the quit action, only the end node is recorded. Otherwise
		// the close comes from the server: the reply is told to close the session and the client
		// handles the node. wPocessed stays true in the first case.
		if (!wClientWantClose) {
			// The unexpected close is traced except during the connect action or in a workflow
			// session. In all cases the close is still honoured.
			if ((getActionId() != 1) && !pIxvodexClient.getIxvodexConfig().isWorkFlowSession()) {
				String wMess = pIxvodexClient.getIxvodexResources().getMessage("not.an.action.to.quit", getActionIdInString(), aSegmentNode.getNodeIdInString());
				pTracer.trace(this, wMess);
			}
			pIxvodexReply.setAskCloseSession(true);
			wPocessed = pIxvodexClient.listenNodeND_CLT(aSegmentNode);
		}
		// This is set whichever side asked for the close.
		pIxvodexReply.setEndNodeReceived(true);
		return wPocessed;
	}

	/**
	 * <b> </b> <br>
	 * <br>
	 * <i> Not implemented </i>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) -
	 * @return - (<code>boolean</code>) - always true
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeND_DCL(CSegmentNode aSegmentNode) throws CCommException {
		return true;
	}

	/**
	 * <b> </b> <br>
	 * <br>
	 * <i> Not implemented </i>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) -
	 * @return - (<code>boolean</code>) - always true
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeND_FCL(CSegmentNode aSegmentNode) throws CCommException {
		return true;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server at the end of a session request . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return true if the reply is sent
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeND_ICL(CSegmentNode aSegmentNode) throws CCommException {
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTENND_ICL);
			wTB.append(aSegmentNode.getNodeIdInString());
			aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// ND_ICL is acknowledged with the byte 1. A failure to write marks the server as not
		// connected and throws.
		return sendReplyBinByte(aSegmentNode, (byte) 1);
	}

	/**
	 * <b> Treats the node message by which Ixvodex server closes the session . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true if the node is processed by the client
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeND_REB(CSegmentNode aSegmentNode) throws CCommException {
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTENND_REB);
			wTB.appendDescr(LIB_SERVER_WANT_CLOSE, true);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// ND_REB is always treated as a server close, whatever action is pending. Both flags are
		// set before the client is told.
		pIxvodexReply.setEndNodeReceived(true);
		pIxvodexReply.setAskCloseSession(true);
		return pIxvodexClient.listenNodeND_CLT(aSegmentNode);
	}

	/**
	 * <b> Treats the introduction node sent by Ixvodex server </b><br>
	 * <br>
	 * <i> This node describes the connection presentation </i>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeNDCOPMENU(CSegmentNode aSegmentNode) throws CCommException {
		pIxvodexReply.setSplashInfos(aSegmentNode.getNodeArgTblByte(0).getBytes());
		return true;
	}

	/**
	 * <b> Treats the node adxn sent by Ixvodex server for executing a method . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeNDEXECI(CSegmentNode aSegmentNode) throws CCommException {
		int wNbArgs;
		CStructIst wStructIst;
		String wMethodId;
		int wDebugFlag;

		// The definition comes from the server's protocol number. How many of the three leading
		// arguments exist therefore depends on that protocol, and missing ones keep null or -1.
		CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(pCommClient.getRemoteProtocolNum()).findNode(aSegmentNode.getNodeId());
		
		wNbArgs = wDefNode.getDefinitionArgs().size();
		wStructIst = null;
		wMethodId = null;
		wDebugFlag = -1;
		
		 ArrayList<Object>  arrayOfArgs = addCurrentArgs(wDefNode, aSegmentNode);
		// The node's leading arguments are taken to be, in order, the ist, the method id string
		// and the debug flag int.
		if (wNbArgs > 0) {
			wStructIst = ((CNodeArgIst) arrayOfArgs.get(0)).getStructIst();
		}
		if (wNbArgs > 1) {
			wMethodId = ((CNodeArgString) arrayOfArgs.get(1)).getStringValue();
		}
		if (wNbArgs > 2) {
			wDebugFlag = ((CNodeArgInt) arrayOfArgs.get(2)).getIntValue();
		}
		if (pTracer.isTraceCallsOn()) {
			traceListenNDEXECI(wStructIst, wMethodId);
		}
		CIxvodexExecIstArgs wExecIstArgs = new CIxvodexExecIstArgs(pTracer, pIxvodexClient.getIxvodexResources(), wStructIst, wMethodId, wDebugFlag);
		listenNodeNDEXECIParams((CSegmentNodeExtended) aSegmentNode, wExecIstArgs, wDefNode);
		// The exec args are stored on the reply only after all parameters have been read and
		// checked. A CCommException above leaves the reply without them.
		pIxvodexReply.setExecIstArgs(wExecIstArgs);
		return true;
	}

	/**
	 * <b> Lit et stocke les parametres d'un execi . </b>
	 * 
	 * @param aSegmentNode
	 *            - Node executed
	 * @param aExecIst
	 *            - to be filled with parameters
	 * @param aDefNode
	 *            - Node definition
	 * @return <b>int</b> : - nb shorts read
	 * @throws CCommException
	 *             - exception
	 */
	private int listenNodeNDEXECIParams(CSegmentNodeExtended aSegmentNode, CIxvodexExecIstArgs aExecIst, CDefNode aDefNode) throws CCommException {
		int[] wShorts = null;
		CStructResu[] wResus = null;

		CDefNodeExtends wDefNodeExtends = aDefNode.getDefinitionExtends();
		 ArrayList<Object>  wCurrentListExtends = addCurrentExtends(aSegmentNode, wDefNodeExtends);
		
		// The extends are taken in definition order: the table of shorts first, then the table of
		// resus.
		int sizeExtends = wCurrentListExtends.size();		
		if (sizeExtends > 0) {
			wShorts = ((CNodeExtendTblShort) wCurrentListExtends.get(0)).getShortsInArray();
		}
		if (sizeExtends > 1) {
			wResus = ((CNodeExtendTblResu) wCurrentListExtends.get(1)).getResusInArray();
		}

		boolean wTypeInAckCallDefs = pIxvodexClient.isTypeInAckCallDefs();
		int wMax = wShorts.length;
		int wNbResus = wResus.length;
		
		int wI = 0;		
		int wDim,wTyp,wNbValue,wSize;
		CExecIstParamDef wParamDef;
		
		if (pTracer.isTraceCallsOn()) {
			traceLNEP(wTypeInAckCallDefs, wMax, wNbResus);
		}

		// The loop below reads a fixed group of shorts per pass, so the total must divide evenly.
		// With 4 shorts per parameter, 12 shorts means 3 parameters, while 10 is rejected with
		// code 51 before any parameter is added.
		validNbShorts(wMax);
		
		int wResuIdx = 0;
		// Each parameter takes three shorts (dimension, number of values, size), plus a fourth for
		// the type when the client has isTypeInAckCallDefs set. Its values are the next
		// number-of-values entries of wResus, and wResuIdx carries over from one parameter to the
		// next. For example, with 4 shorts per parameter, shorts {1,2,8,125, 1,3,4,122} give two
		// parameters that use resus 0..1 and 2..4.
		while (wI < wMax) {
			wDim = wShorts[wI++];
			wNbValue = wShorts[wI++];			
			wSize = wShorts[wI++];
						
			if (wTypeInAckCallDefs) {
				wTyp = wShorts[wI++];
			} else {
				// Type 0 turns off the type check in validResu, so without the fourth short any
				// resu type is accepted.
				wTyp = 0;
			}

			wParamDef = aExecIst.addParam(wDim, wNbValue, wSize, wTyp);
			wResuIdx = listenNodeNDEXECIResus(wParamDef, wNbValue, wResus, wResuIdx);
		}

		// This is the number of shorts read, not the number of parameters.
		return wMax;
	}

	/**
	 * <b> Lit et stocke dans un parametre, le nb indique de resus . </b>
	 * 
	 * @param aParamDef
	 *            - to be filled with Resus
	 * @param aNbValues
	 *            - nb of resus to be read
	 * @param aResus
	 *            - where the resus are
	 * @param aIdx
	 *            - starting reading index
	 * @return <b>int</b> : - last reading index
	 * @throws CCommException
	 *             - exception
	 */
	private int listenNodeNDEXECIResus(CExecIstParamDef aParamDef, int aNbValues, CStructResu[] aResus, int aIdx) throws CCommException {
		// Returns the index just after the last resu read, not the last one read, so the caller
		// can pass it straight on as the next start. A count of zero returns aIdx unchanged.
		int wMax = aIdx + aNbValues;
		
		CStructResu wResu;
		
		for (int wI = aIdx; wI < wMax; wI++) {
			wResu = validResu(aResus, wI, aParamDef.getTyp());
			aParamDef.addResu(wResu);
		}

		return wMax;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server to give the ist id . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException -
	 *             Exception
	 */
	protected boolean listenNodeNDGIST(CSegmentNode aSegmentNode) throws CCommException {
		setTargetAdxId(aSegmentNode.getNodeArgIst(0).getStructIst());
		return true;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server to display messages . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException
	 *             - exception
	 */
	protected boolean listenNodeNDOBOXI(CSegmentNode aSegmentNode) throws CCommException {
		String wMessText;
		String wMessTitre;

		// Argument layout: 0 box type, 1 server choice, 2 text, 3 title, 4 sleep.
		int wTypeBox = aSegmentNode.getNodeArgByte(0).getByteValue();
		int wChx = aSegmentNode.getNodeArgByte(1).getByteValue();
		wMessText = aSegmentNode.getNodeArgString(2).getStringValue();
		wMessTitre = aSegmentNode.getNodeArgString(3).getStringValue();
		int wSleep = aSegmentNode.getNodeArgByte(4).getByteValue();

		// Carriage returns become spaces in the stored text and title. Line feeds are kept and are
		// turned into '.' only in the trace below.
		if (wMessText.length() > 0) {
			wMessText = wMessText.replace('\r', ' ');
		}
		if (wMessTitre.length() > 0) {
			wMessTitre = wMessTitre.replace('\r', ' ');
		}

		int wTypeMess = -1;
		int wDefaultButton = -1;

		// OU_BSE and unknown box types leave both the message type and the default button at -1.
		// An auto-reply for them then sends -1 unless the server gave a nonzero choice.
		switch (wTypeBox) {
			case OU_BAV:
				wTypeMess = 1;
				wDefaultButton = 1;
				break;

			case OU_BQU:
				wTypeMess = 2;
				wDefaultButton = 2;
				break;

			case OU_BER:
				wTypeMess = 3;
				wDefaultButton = 0;
				break;

			case OU_BIF:
				wTypeMess = 0;
				wDefaultButton = 0;
				break;

			case OU_BEN:
				wTypeMess = 4;
				wDefaultButton = 0;
				break;
			default:
				break;
		}

		// Messages to be answered automatically ?
		boolean wReplyAuto = isSilentRequest() || (isActionConnect() && ((wTypeMess == 4) || !getIxvodexClient().isInteractiveSession())); // connection or not to be displayed
		
		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN);
			wTB.appendDescr(LIB_MESS_TYPBOX, new String[] { typeBoxToString(wTypeBox) });
			wTB.appendDescr(LIB_MESS_REPLY_AUTO, wReplyAuto);
			wTB.appendDescr(LIB_MESS_TYP, new String[] { CIxvodex.typeMessToString(wTypeMess) });
			wTB.appendDescr(LIB_MESS_TEXT, new String[] { (wMessText.length() > 0 ? wMessText.replace('\n', '.') : wMessText) });
			wTB.appendDescr(LIB_MESS_TITRE, new String[] { (wMessTitre.length() > 0 ? wMessTitre.replace('\n', '.') : wMessTitre) });
			aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		// The message is added to the reply before any automatic answer, so the reply lists it
		// even when the user never sees it.
		CIxvodexMessage wNewMess = pIxvodexReply.addMessage(wTypeMess, 0, wMessText, wMessTitre, wDefaultButton, wSleep, wChx);
		if (wReplyAuto) {
			wNewMess.setReplyAuto();
			// A nonzero choice sent by the server takes precedence over the default button of the
			// box type. For example, OU_BQU defaults to 2, but wChx 1 makes the reply 1.
			if ((wChx != 0) && (wChx != wDefaultButton)) {
				wDefaultButton = wChx;
			}
			listenNodeNDOBOXISendAutoReply(wDefaultButton);
			// The node is flagged as replied only after the reply was written. A write failure
			// throws before this line.
			aSegmentNode.setAutoReplied();
		}
		return true;
	}

	/**
	 * <b> Sends an automatic reply to the server message </b> <br>
	 * <br>
	 * <i> Usefull if the message is not to be displayed to the user </i>
	 * 
	 * @param aNumButton
	 *            - Value of the reply to be sent
	 * @throws CCommException
	 *             - exception
	 * @see CIxvodexRequest#listenNodeNDOBOXI(CSegmentNode)
	 */
	protected void listenNodeNDOBOXISendAutoReply(int aNumButton) throws CCommException {
		CStructIstDatas wIstDatas = new CStructIstDatas(pTracer, CStructResu.TYP_SHORT, aNumButton);
		int wProtocolNum = getIxvodexClient().getRemoteProtocolNum();
		CSegmentAction wSegReplyAction = CSegmentActionFactory.buildSegmentAction(pTracer, true, wProtocolNum, 1025, wIstDatas);
		try {
			pCommClient.writeSegment(wSegReplyAction, false);
		} catch (Exception e) {
			// A failed write marks the server as not connected before the exception with code 4 is
			// raised.
			pIxvodexClient.setServerNotConnected();
			String wErrMess = pIxvodexClient.getIxvodexResources().getMessage("cant.send.automatic.node.reply", "NDOBOXI");
			throw new CCommException(4, e, wErrMess);
		}
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server to change the current profil . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException -
	 *             exception
	 */
	protected boolean listenNodeNDOMENA(CSegmentNode aSegmentNode) throws CCommException {
		String wProfil = aSegmentNode.getNodeArgString(0).getStringValue();
		// The reply records the profile only when changeX3Profil reports a change.
		boolean wProfilChanged = pIxvodexClient.getIxvodexContext().changeX3Profil(wProfil);
		
		if (pTracer.isTraceDebugOn()) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName("listenNodeNDOMENA");
			wTB.appendDescr("ProfilId", new String[] { wProfil });
			wTB.appendDescr("ProfilChanged", wProfilChanged);
			aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		if (wProfilChanged) {
			pIxvodexReply.setChangedIxvodexProfileId(wProfil);
		}
		return true;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server to display X3 V9 or X3 pages . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException -
	 *             exception
	 */
	protected boolean listenNodeNDOWIN(CSegmentNode aSegmentNode) throws CCommException {
		// Argument 0 is not read. Arguments 1 to 3 give the window, the function and the stamp.
		String wWindowId = aSegmentNode.getNodeArgString(1).getStringValue();
		String wFunctionId = aSegmentNode.getNodeArgString(2).getStringValue();
		String wStamp = aSegmentNode.getNodeArgString(3).getStringValue();
		pIxvodexReply.setLastPushedWindow(new CIxvodexWindow(wWindowId, wFunctionId, wStamp));
		return true;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server with the result of a called program . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException
	 *             - exception
	 */
	protected boolean listenNodeNDRESULT(CSegmentNode aSegmentNode) throws CCommException {
		CStructResu wResu = null;
		ArrayList<CStructParam> wTblParam = null;
		ArrayList<CStructResu> wTblResu = null;
		setTargetAdxId(aSegmentNode.getNodeArgIst(0).getStructIst());
		// Argument layout: 0 ist, 1 and 2 shorts, 3 string, 4 byte, 5 string.
		int wErrn = aSegmentNode.getNodeArgShort(1).getIntValue();
		int wErrl = aSegmentNode.getNodeArgShort(2).getIntValue();
		String wErrp = aSegmentNode.getNodeArgString(3).getStringValue();
		int wErrt = aSegmentNode.getNodeArgByte(4).getIntValue();
		String wErrm = aSegmentNode.getNodeArgString(5).getStringValue();

		// The definition is found with the same node id that dispatches to this method. Its
		// extended fields are optional, and those that are absent stay null in the result.
		CDefNode wDefNode = CProtocolDefs.getProtocoleDefs().getProtocolDef(pCommClient.getRemoteProtocolNum()).findNode(1245440);
		CDefNodeExtends wDefNodeExtends = wDefNode.getDefinitionExtends();

		// Expected order of the extends: a single resu, then the table of params, then the table
		// of resus.
		if ((wDefNodeExtends != null) && (wDefNodeExtends.size() != 0)) {			
			 ArrayList<Object>    wCurrentListExtends = addCurrentExtends((CSegmentNodeExtended) aSegmentNode, wDefNodeExtends);
			int sizeExtends  = wCurrentListExtends.size();

			// ND_RESULT extended fields
			if (sizeExtends > 0) {				
				wResu = ((CNodeExtendResu) wCurrentListExtends.get(0)).getValueResu();
			}
			if (sizeExtends > 1) {				
				wTblParam = ((CNodeExtendTblParam) wCurrentListExtends.get(1)).getParamsInList();
			}
			if (sizeExtends > 2) {				
				wTblResu = ((CNodeExtendTblResu) wCurrentListExtends.get(2)).getResusInList();
			}
		}
		CIxvodexSpgmResult wSpgmResult = new CIxvodexSpgmResult(pTracer, wErrn, wErrl, wErrp, wErrt, wErrm, wResu, wTblParam, wTblResu);

		if (pTracer.traceLevelFilter(9)) {
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LISTEN_NDRESULT);
			wSpgmResult.addDescrInTB(wTB, !pTracer.traceLevelFilter(10));
			// The full segment dump is added only at trace level 10.
			if (pTracer.traceLevelFilter(10)) {
				wTB.append('\n').append(LIB_SEGMENTDEF).append('\n');
				aSegmentNode.addDescrFullInTB(wTB, pTracer.getLevel());
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		pIxvodexReply.setSpgmResult(wSpgmResult);
		
		// When the system property debug.x3client is "yes", the values of the result params are
		// printed to standard output.
		if( System.getProperty("debug.x3client") !=null && System.getProperty("debug.x3client").equals("yes")){
			
			System.out.println();
			for(int i=0; i<wSpgmResult.getTblParam().size(); i++){
				CStructParam param = wSpgmResult.getTblParam().get(i);
				System.out.print("param :" + i +": " +param.getResu().getValue());
			}
			System.out.println();
			
		}

		return true;
	}

	/**
	 * <b> Treats the node message sent by Ixvodex server when leaving X3 screen mode for command mode . </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - received node
	 * @return - (<code>boolean</code>) - true - always true
	 * @throws CCommException -
	 *             - exception
	 */
	public boolean listenNodeNDSATAN(CSegmentNode aSegmentNode) throws CCommException {
		setTargetAdxId(aSegmentNode.getNodeArgIst(0).getStructIst());
		pIxvodexReply.setStayInCommandMode();
		return true;
	}

	/*
	 * @see CCommRequest#listenSegment(CSegment)
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) throws CCommException {
		// Segments that are not request-level nodes are rejected here and are never recorded.
		if (!validSegmentNode(aSegment)) {
			return false;
		}
		CSegmentNode wSegmentNode = (CSegmentNode) aSegment;
		boolean wProcessed = false;
		int wNodeId = wSegmentNode.getNodeId();

		// Node ids not listed here leave wProcessed false. Such a node is neither recorded nor
		// acknowledged.
		switch (wNodeId) {
			case 922880: // ND_CLT
				wProcessed = listenNodeND_CLT(wSegmentNode);
				break;
			case 1118208: // ND_ICL
				wProcessed = listenNodeND_ICL(wSegmentNode);
				break;
			case 926720: // ND_DCL
				wProcessed = listenNodeND_DCL(wSegmentNode);
				break;
			case 926976: // ND_FCL
				wProcessed = listenNodeND_FCL(wSegmentNode);
				break;
			case 935680: // NDCOPMENU
				wProcessed = listenNodeNDCOPMENU(wSegmentNode);
				break;
			case 1116928: // NDEXECI
				wProcessed = listenNodeNDEXECI(wSegmentNode);
				break;
			case 923904: // ND_REB
				wProcessed = listenNodeND_REB(wSegmentNode);
				break;
			case 925184: // NDGIST
				wProcessed = listenNodeNDGIST(wSegmentNode);
				break;
			case 917768: // NDOBOXI
				wProcessed = listenNodeNDOBOXI(wSegmentNode);
				break;
			case 917858: // NDOMENA
				wProcessed = listenNodeNDOMENA(wSegmentNode);
				break;
			case 917847: // NDOWIN
				wProcessed = listenNodeNDOWIN(wSegmentNode);
				break;
			case 1245440: // NDRESULT
				wProcessed = listenNodeNDRESULT(wSegmentNode);
				break;
			case 920576: // NDSATAN
				wProcessed = listenNodeNDSATAN(wSegmentNode);
				break;
			default:
				break;
		}
		// Only processed nodes are kept in pReceivedSegments. For a JULIET client, a node that
		// waits for the user also ends the wait.
		if (wProcessed) {
			pReceivedSegments.add(wSegmentNode);
			if (wProcessed && wSegmentNode.isNodeWaitUser() && (getIxvodexClient() != null) && (getIxvodexClient().getTypeClient() == IIxvodexClient.ETypeClient.JULIET)) {
				breakWaiting(true);
			}
		}
		return wProcessed;
	}

	/**
	 * Sending arguments needs no extra handling in this class.
	 */
	@Override
	public void listenSendingArgs(int aRequestId, ICommClient aCommClient, ArrayList<Object> aParams) throws CCommException {		
	}
	

	/**
	 * <b> Sends a reply to the server node </b>
	 * 
	 * @param aSegmentNode
	 *            - (<code>CSegmentNode</code>) - node to be acknowledged
	 * @param aValue
	 *            - Value of the reply to be sent
	 * @return true if success
	 * @throws CCommException
	 *             - exception
	 */
	protected boolean sendReplyBinByte(CSegmentNode aSegmentNode, byte aValue) throws CCommException {
		CSegmentReplyBinByte wSegReplyBinByte = new CSegmentReplyBinByte(pTracer, true, aValue);
		try {
			pCommClient.writeSegment(wSegReplyBinByte, false);
			// The node is flagged only once the write succeeded.
			aSegmentNode.setAutoReplied();
			return true;
		} catch (Exception e) {
			pIxvodexClient.setServerNotConnected();
			// The error text names ND_ICL whatever node is passed.
			String wErrMess = pIxvodexClient.getIxvodexResources().getMessage("cant.send.automatic.node.reply", "ND_ICL");
			throw new CCommException(4, e, wErrMess);
		}
	}

	/**
	 * <b> Takes silentRequest into account . </b><br>
	 * <br>
	 * <i> set to true if the request will not be displayed in any window. </i>
	 * 
	 * In this case, the reply is entirely managed by the class.
	 * 
	 * @param aSilentRequest
	 *            - (<code>boolean</code>) -
	 */
	@Override
	public void setSilentRequest(boolean aSilentRequest) {
		// A silent request makes every NDOBOXI message of this request auto-replied.
		pSilentRequest = aSilentRequest;
	}

	/**
	 * <b> Initializes the client ist id . </b>
	 * 
	 * @param aNewIst
	 *            - (<code>CStructIst</code>) -
	 */
	protected void setTargetAdxId(CStructIst aNewIst) {
		pIxvodexReply.setTargetAdxId(aNewIst);
	}

	/**
	 * <b> Traces the strart of the reading of NDEXECI node . </b>
	 * 
	 * @param aStructIst
	 *            - IST
	 * @param aMethodId
	 *            - Name
	 */
	private void traceListenNDEXECI(CStructIst aStructIst, String aMethodId) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_LN_NDEXECI);
		wTB.appendDescr(LIB_IST, aStructIst);
		wTB.appendDescr(LIB_METHODID, new String[] { aMethodId });
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * <b> Traces the strart of the reading of one parameter of NDEXECI node . </b>
	 * 
	 * @param aNbShorts
	 *            - nb shorts
	 * @param aNbResus
	 *            - nb resus
	 * @param aTypeInAckCallDefs
	 *            - used protocol
	 */
	private void traceLNEP(boolean aTypeInAckCallDefs, int aNbShorts, int aNbResus) {
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName(LIB_METHOD_LNEP);
		wTB.appendDescr(LIB_NBS, aNbShorts);
		wTB.appendDescr(LIB_NBR, aNbResus);
		wTB.appendDescr(LIB_TID, aTypeInAckCallDefs);
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}

	/**
	 * <b> Transforms the box type into a String </b>
	 * 
	 * @param aTypeBox
	 *            - Box type to be converted
	 * @return String - retour d'execution
	 */
	protected String typeBoxToString(int aTypeBox) {
		switch (aTypeBox) {
			case OU_BAV:
				return aTypeBox + "|OU_BAV";
			case OU_BQU:
				return aTypeBox + "|OU_BQU";
			case OU_BSE:
				return aTypeBox + "|OU_BSE";
			case OU_BER:
				return aTypeBox + "|OU_BER";
			case OU_BIF:
				return aTypeBox + "|OU_BIF";
			case OU_BEN:
				return aTypeBox + "|OU_BEN";
			default:
				return aTypeBox + "|OU_???";
		}
	}

	/**
	 * <b> Checks the number of shorts according to protocole . </b> <br>
	 * <br>
	 * <i> 4 shorts by parameter when the type is in the ack call definitions, 3 shorts by parameter otherwise. </i>
	 * 
	 * @param aNbShorts
	 *            - nb of shorts to validate
	 */
	private void validNbShorts(int aNbShorts) throws CCommException {
		int wNbShortsByParam = getNbShortsByParam();

		if (aNbShorts % wNbShortsByParam != 0) {
			String wNbShorts = String.valueOf(aNbShorts);
			String wShortsByParam = String.valueOf(wNbShortsByParam);
			String wRemoteProtocolNum = String.valueOf(pIxvodexClient.getRemoteProtocolNum());
			String wMess = pIxvodexClient.getIxvodexResources().getMessage("error.execi.not.valid.nbshorts", wNbShorts, wShortsByParam, wRemoteProtocolNum);
			throw new CCommException(51, wMess);
		}
	}

	/**
	 * <b> Checks the validty of one CStructResu and provide one not null value </b><br>
	 * <br>
	 * <i> Throws a CCommException if the CStructResu is not correct. </i>
	 * 
	 * @param aResus
	 *            - array of CStructResu
	 * @param aIdx
	 *            - index of the CStructResu to be checks
	 * @param aDefTyp
	 *            - type of the CStructResu requested
	 * @return CStructResu value <br>
	 */
	private CStructResu validResu(CStructResu[] aResus, int aIdx, int aDefTyp) throws CCommException {
		CStructResu wResu;
		
		// An index past the end of the array becomes a CCommException with code 51. The message
		// carries the array length and the index.
		try {
			wResu = aResus[aIdx];
		} catch (Exception e) {
			String wIdx = String.valueOf(aIdx);
			String wMax = String.valueOf(aResus.length);
			String wMess = pIxvodexClient.getIxvodexResources().getMessage("error.execi.cant.get.resus", wMax, wIdx);
			throw new CCommException(51, wMess);
		}

		// A requested type of 0 accepts any resu. Otherwise the types must match, except that a
		// resu of type 122 satisfies a request for 125. For example, request 125 with resu 122
		// passes, request 122 with resu 125 throws code 51.
		int wResuTyp = wResu.getResuTyp();
		// type 122 is accepted where type 125 is requested
		if ((aDefTyp != 0) && (wResuTyp != aDefTyp) && ((aDefTyp != CStructResu.TYP_CLOB) || (wResuTyp != CStructResu.TYP_STR))) {
			String wIdx = String.valueOf(aIdx);
			String wTyp = String.valueOf(aDefTyp);
			String wResuDescr = wResu.toStringDescr();
			String wMess = pIxvodexClient.getIxvodexResources().getMessage("error.execi.bad.resu.typ", wIdx, wTyp, wResuDescr);
			throw new CCommException(51, wMess);
		}

		return wResu;
	}

	/**
	 * <b> Check the message sent by the protocole . </b> <br>
	 * <br>
	 * <i> The message must be a valid node request message </i>
	 * 
	 * @param aSegment
	 *            - (<code>CSegment</code>) - segment to be tested
	 * @return - (<code>boolean</code>) - true - ok
	 */
	protected boolean validSegmentNode(CSegment aSegment) {
		// Both rejections are traced at level 1 and return false rather than throwing.
		if (!aSegment.isSegmentNode()) {
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_LISTEN);
				wTB.append(LIB_NOT_SEGNODE);
				aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return false;
		}
		if (!((CSegmentNode) aSegment).isNodeLevelRequest()) {
			if (pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB = pTracer.popTraceBuffer();
				wTB.appendMethodName(LIB_METHOD_LISTEN);
				wTB.append(LIB_NOT_SEGNODE_LEVELREQ);
				aSegment.addDescrFullInTB(wTB, pTracer.getLevel());
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}
			return false;
		}
		return true;
	}
}
