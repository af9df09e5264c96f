/*
 * Holds a set of CPoolEntries groups, each known by an id and by an alias, built from definitions
 * read out of a configuration directory. The constructor loads the definitions into pPoolDefs and
 * creates one group per definition in pPoolEntriesMap. The adm* methods find groups by id and act
 * on one group or on all of them. They answer with an XML admreply document, serialized to a
 * string and logged. Remote calls (sendActionCallRemote, getOneEntry, recupHDat) find their group
 * by alias instead and hand it a CPoolRequest. Creating, updating and deleting a group changes
 * both pPoolDefs and pPoolEntriesMap, so the two stay in step.
 */
package com.ixvodex.x3.comm.client.ixvodex.pool;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IFormatedLog;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomNode;
import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.util.xml.CLDomOutputFormat;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.xml.serializer.CXSerialiserSpgmDefault;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Reply;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Implements IDescriber and ITraceDescriber through addDescrInSB and addDescrInTB, so the pool's
 * language, resource language and definitions appear in its log lines and traces.
 */
public class CIxvodexPool extends CPoolObjectBase implements IDescriber, ITraceDescriber {
	/**
	 * Numeric request codes used by the adm* methods. admRequestIdToString maps each code to the
	 * request name written in replies and log lines, and admRequestIdToActionLabel maps it to a
	 * localized verb.
	 */
	public static final int ADM_ID_REQUEST_DELDEF = 11;
	public static final int ADM_ID_REQUEST_GETDEF = 12;
	public static final int ADM_ID_REQUEST_GETINFOS = 13;
	public static final int ADM_ID_REQUEST_GETSTATE = 14;
	public static final int ADM_ID_REQUEST_GETVERS = 21;
	public static final int ADM_ID_REQUEST_KILL_SP = 22;
	public static final int ADM_ID_REQUEST_LOCK = 15;
	public static final int ADM_ID_REQUEST_NEWDEF = 16;
	public static final int ADM_ID_REQUEST_SETDEF = 17;
	public static final int ADM_ID_REQUEST_START = 18;
	public static final int ADM_ID_REQUEST_STOP = 19;
	public static final int ADM_ID_REQUEST_UNLOCK = 20;
	/**
	 * Request names written into the admreply root's request attribute. NEWDEF has no name of its
	 * own and is reported with the SETDEF name.
	 */
	static final String ADM_REQUEST_DELDEF = "DelPoolDef";
	static final String ADM_REQUEST_GETDEF = "GetPoolDef";
	static final String ADM_REQUEST_GETINFOS = "GetPoolInfos";
	static final String ADM_REQUEST_GETSTATE = "GetPoolState";
	static final String ADM_REQUEST_GETVERS = "poolgetvers";
	static final String ADM_REQUEST_KILL_SP = "killStartPending";
	static final String ADM_REQUEST_LOCK = "LockPool";
	static final String ADM_REQUEST_SETDEF = "SetPoolDef";
	static final String ADM_REQUEST_START = "StartPool";
	static final String ADM_REQUEST_STOP = "StopPool";
	static final String ADM_REQUEST_UNLOCK = "UnlockPool";
	/**
	 * Attribute of the admreply root that carries the request name.
	 */
	static final String ATTR_REQUESTID = "request";
	static final String LABEL_DEFS = "poolDefs";
	
	static final String LABEL_ID = "Id";
	/**
	 * Reported in place of the id in the unknown-id error when a null id is validated.
	 */
	static final String LABEL_ID_NULL = "id null";
	static final String LABEL_LANG = "Lang";
	
	static final String LABEL_RESLANG = "ResourcesLang";
	/**
	 * Hashtable from entries id to CPoolEntries, plus a second table, pPoolAliasesMap, from alias
	 * to the same objects. putPoolEntries, removePoolEntries, updateOnePoolEntriesAlias and clear
	 * update both tables; the inherited put or remove would change only the id table. Each single
	 * Hashtable call is synchronized on the map itself.
	 */
	public class CPoolEntriesMap extends Hashtable<String , CPoolEntries>{
		ITracer pTracer;
		private static final long serialVersionUID = -1640756497038228189L;
		/**
		 * Alias index. Remote calls find their target through it with getByAlias, while
		 * administration goes through the id keys.
		 */
		Hashtable<String, CPoolEntries> pPoolAliasesMap;
		
		CPoolEntriesMap(ITracer aTracer)
		{
			super();
			pPoolAliasesMap = new  Hashtable<String, CPoolEntries>();
			pTracer = aTracer;
		}
		
		/**
		 * Clears the alias table as well, so a cleared map answers no alias lookups either.
		 */
		public void clear()
		{
			super.clear();
			pPoolAliasesMap.clear();
		}
		
		boolean containsAlias(String aPoolEntriesAlias)
		{
			return pPoolAliasesMap.containsKey(aPoolEntriesAlias);
		}			

		public boolean containsEntries(String aPoolEntriesId)
		{
			return super.containsKey(aPoolEntriesId);
		}
		
		/**
		 * Joins aliases with commas in the alias table's enumeration order, which Hashtable leaves
		 * unspecified. With aliases A and B the result is "A,B" or "B,A", and an empty table gives
		 * an empty string. The unknown-id error message uses this list.
		 */
		String getAllEntriesAliases()
		{
			StringBuilder wSB = new StringBuilder();
			
			if (pPoolAliasesMap.size() > 0)
			{
				int wI = 0;
				CPoolEntries wPoolEntries; 
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolAliasesMap.elements();				
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					wPoolEntries = wEnumOfPoolEntries.nextElement();
					// A comma goes before every alias except the first.
					if (wI > 0)
						wSB.append(',');
					wSB.append(wPoolEntries.getAlias());
					
					wI++;
				}
			}
			return wSB.toString();
		}

		CPoolEntries getByAlias(String aPoolEntriesAlias)
		{
			return pPoolAliasesMap.get(aPoolEntriesAlias);
		}				
		
		/**
		 * An unknown id gives the literal "???" instead of null, so log lines can always print a
		 * value.
		 */
		String getEntriesAlias(String aPoolEntriesId)
		{
			CPoolEntries wPoolEntries = super.get(aPoolEntriesId); 
			return ((wPoolEntries != null) ? wPoolEntries.getAlias() : "???");		
		}
		
		/**
		 * The array length is the alias table's size; the array is filled in enumeration order.
		 */
		String[] getEntriesAliases()
		{
			String[] wAliases = new String[pPoolAliasesMap.size()];
			
			if (wAliases.length > 0)
			{
				int wI = 0;
				CPoolEntries wPoolEntries; 
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolAliasesMap.elements();				
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					wPoolEntries = wEnumOfPoolEntries.nextElement();
					wAliases[wI] = wPoolEntries.getAlias();
					
					wI++;
				}
			}
			return wAliases;
		}
		
		/**
		 * The array is sized from getNbEntries and filled by enumerating the pool's
		 * pPoolEntriesMap field, the map the constructor creates, rather than through this
		 * reference. Ids come in enumeration order.
		 */
		String[] getEntriesIds()
		{
			String[] wIds = new String[getNbEntries()];
			
			if (wIds.length > 0)
			{
				int wI = 0;
				CPoolEntries wPoolEntries; 
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();				
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					wPoolEntries = wEnumOfPoolEntries.nextElement();
					wIds[wI] = wPoolEntries.getId();
					
					wI++;
				}
			}
			return wIds;
		}

		public CPoolEntries getPoolEntries(String aPoolEntriesId) 
		{
			return super.get(aPoolEntriesId);
		}
				
		/**
		 * Keys the id table by the group's own getId() and the alias table by getAlias(). An alias
		 * already present is replaced in the alias table without any check, which is why the
		 * creation path calls validAlias first.
		 */
		CPoolEntries  putPoolEntries(CPoolEntries aPoolEntries)
		{
			super.put(aPoolEntries.getId(), aPoolEntries);
			pPoolAliasesMap.put(aPoolEntries.getAlias(), aPoolEntries);
			return aPoolEntries;
		}
		
		/**
		 * The alias key is removed only when the id was found. An unknown id returns null and
		 * changes nothing.
		 */
		CPoolEntries removePoolEntries(String aPoolEntriesId)
		{
			CPoolEntries wPoolEntries = super.remove(aPoolEntriesId);
			if (wPoolEntries != null)
			{
				pPoolAliasesMap.remove(wPoolEntries.getAlias());
			}
			return wPoolEntries;
		}
		
		/**
		 * The old alias is removed before the new one is put, so the entry survives when both
		 * aliases are equal. In the reverse order, an unchanged alias would be put and then
		 * removed.
		 */
		CPoolEntries updateOnePoolEntriesAlias(CPoolEntries aPoolEntries, String aOldAlias)
		{
			pPoolAliasesMap.remove(aOldAlias);
			pPoolAliasesMap.put(aPoolEntries.getAlias(), aPoolEntries);
			return aPoolEntries;
		}
		
		/**
		 * The all-entries id passes without a check; any other id must be non-null and present.
		 */
		void validPoolEntriesIdAvailable(String aPoolEntriesId) throws CCommException
		{
			if (!CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				validPoolEntriesIdExists(aPoolEntriesId);
			}
		}
		
		/**
		 * A null id fails with LABEL_ID_NULL as the reported id. An unknown id fails with a
		 * message that also lists every known alias. Both cases end in throwUnknownPoolEntries,
		 * which always throws CCommException.
		 */
		void validPoolEntriesIdExists(String aPoolEntriesId) throws CCommException
		{
			validPoolEntriesIdNotNull(aPoolEntriesId);
			if (!pPoolEntriesMap.containsEntries(aPoolEntriesId)) 
			{
				throwUnknownPoolEntriesId("validPoolEntriesIdExists", aPoolEntriesId, null);
			}
		}
		
		void validPoolEntriesIdNotNull(String aPoolEntriesId) throws CCommException
		{
			if (aPoolEntriesId == null)
			{
				throwUnknownPoolEntriesId("validPoolEntriesIdNotNull", LABEL_ID_NULL, null);
			}
		}		
	}
	/**
	 * The LIB_ constants are printed as method names and labels in trace buffers.
	 */
	protected static final String LIB_ENTRIES_ID = "entriesId";
	
	
	static final String LIB_METHOD_GETENTRY = "getEntry";
	static final String LIB_METHOD_GRPN = "getRemoteProtocolNum";
	static final String LIB_METHOD_LOGADMACTION = "logAdmAction";
	
	static final String LIB_METHOD_LOGPOOLACTION = "logPoolAction";
	static final String LIB_METHOD_REMOVE_ONE = "removeOnePoolEntries";
	
	static final String LIB_METHOD_SENDCALL = "sendActionCallRemote";
	protected static final String LIB_METHOD_UPDATE_ONE = "updateOnePoolEntries";
	
	static final String LIB_METHOD_VALIDEXISTS = "validPoolEntriesIdExists";
	static final String LIB_METHOD_VALIDNOTNULL = "validPoolEntriesIdNotNull";
	static final String TAG_ADMREPLY = "admreply";
	protected static final String TAG_ENTRIES = "entries";
	/**
	 * buildFormatedXml replaces every STRING_WHAT with STRING_BY inside the TAG_PRE_BEGIN and
	 * TAG_PRE_END wrapper.
	 */
	private static final String STRING_WHAT = "<";
	private static final String STRING_BY = "&lt;";
	private static final String TAG_PRE_BEGIN = "<pre>";
	private static final String TAG_PRE_END = "</pre>";
	
	/**
	 * Clone of the activity log config passed to the constructor, or null. It is passed to every
	 * group created after construction, both by updateOnePoolEntries and by reinitAllPoolEntries.
	 */
	private IActivityConfig pPoolEntriesLogCfg = null; 
	/**
	 * Language passed to the constructor. It also builds the CPoolResources that supply every
	 * label and message used here.
	 */
	String pLang;
	/**
	 * Loaded definitions. They feed createAllDefinedPoolEntries and are kept in step by
	 * updateOnePoolEntries and removeOnePoolEntries.
	 */
	protected CIxvodexPoolDefs pPoolDefs;
	/**
	 * Public, and also reached from CPoolEntriesMap's own methods through the outer instance.
	 */
	public  CPoolEntriesMap pPoolEntriesMap;
	CConfigBase pPoolConfig;

	/**
	 * Delegates with an empty CConfigBase and no activity log config.
	 */
	@Deprecated
	public CIxvodexPool(ITracer aTracer, IFormatedLog aLogger, String aId, String aLang, File aPoolConfigPath) throws CException
	{
		this(aTracer, aLogger, aId, aLang, aPoolConfigPath, new CConfigBase(), null);
	}

	
	/**
	 * The order of steps matters. The map must exist before groups are created. Resources must be
	 * set before logPoolNew reads labels. pPoolConfig must be assigned before
	 * CPoolRequestTryConfig reads it through getPoolConfig. pPoolDefs must be set before
	 * logPoolNew prints it and createAllDefinedPoolEntries reads it. A null or non-directory
	 * config path throws from validConfigPath before any definition is loaded.
	 */
	public CIxvodexPool(ITracer aTracer, IFormatedLog aLogger, String aId, String aLang, File aPoolConfigPath, CConfigBase aPoolConfig, IActivityConfig aPoolEntriesLogCfg) 
								throws CException
	{
		
		super(aTracer, aLogger, aId);
		
		pPoolEntriesMap = new CPoolEntriesMap(aTracer);
		// A clone is kept for groups created later. The createAllDefinedPoolEntries call below
		// receives the caller's object instead of this clone.
		pPoolEntriesLogCfg = ((aPoolEntriesLogCfg == null) ? null : aPoolEntriesLogCfg.clone());
		
		pLang = aLang;
		setResources(new CPoolResources(aLang));
		pPoolConfig = aPoolConfig;
		
		setPoolDefs(this, aId, validConfigPath(aPoolConfigPath));
		CPoolRequestTryConfig.initPoolRequestConfigTry(aLogger, getPoolConfig());

		logPoolNew();
		createAllDefinedPoolEntries(aPoolEntriesLogCfg);
		traceEndConstructor();
	}
	
	
	/**
	 * Imports the definition element into the reply document through importNode, then appends it
	 * under the admreply root.
	 */
	private void addClonedInfo(CLDomDocument aReplyDocument, CLDomElement aElementEntriesDef) 
	{
		CLDomNode wClonedNode = aReplyDocument.importNode(aElementEntriesDef);
		aReplyDocument.getDocumentElement().appendChild(wClonedNode);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) 
	{
		super.addDescrInSB(aSB);
		
		CStringFacilities.addInStringDescr(aSB, LABEL_LANG, pLang);
		CStringFacilities.addInStringDescr(aSB, LABEL_RESLANG, getPoolResources().getCurrentAdonxiLang());
		CStringFacilities.addInStringDescr(aSB, LABEL_DEFS, pPoolDefs);
		return aSB;
	}
	
	/**
	 * Trace-buffer form of addDescrInSB, with the same three items.
	 */
	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		super.addDescrInTB(aTB);
		
		aTB.appendDescr(LABEL_LANG, new String[] {pLang});
		aTB.appendDescr(LABEL_RESLANG, new String[] {getPoolResources().getCurrentAdonxiLang()});
		aTB.appendDescr(LABEL_DEFS, pPoolDefs);
		return aTB;
	}

	/**
	 * With the all-entries id, getEntriesIds first copies the ids into an array, and the groups
	 * are then removed one by one, so no removal runs while the map is being enumerated. Each
	 * removal also deletes the stored definition, because aRemoveConfig is true. If one removal
	 * throws, the groups already removed stay removed and listed, and the error element follows
	 * them.
	 */
	public String admDelPoolDef(String aPoolEntriesId) 
	{
		logAdmAction(ADM_ID_REQUEST_DELDEF, aPoolEntriesId);		
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_DELDEF);
		
		try
		{
			if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				String[] wIds = getEntriesIds();
				
				int wMax = wIds.length;
				for (int wI = 0; wI < wMax; wI++)
				{
					wReplyDocument = removeOnePoolEntries(wReplyDocument, ADM_REQUEST_DELDEF, wIds[wI], true);
				}
			}
			else
			{
				wReplyDocument = removeOnePoolEntries(wReplyDocument, ADM_REQUEST_DELDEF, aPoolEntriesId, true);
			}
		}
		catch (Exception e)
		{
			// Errors are logged and also written into the reply, so the caller always gets a
			// document rather than an exception.
			logAdmErr(ADM_ID_REQUEST_DELDEF, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		
		return buildStringReply(ADM_ID_REQUEST_DELDEF, aPoolEntriesId, wReplyDocument);
	}
	
	/**
	 * Logs the request, then serializes and logs the document from getPoolDefDom, which already
	 * carries an error element if reading failed.
	 */
	public String admGetPoolDef(String aPoolEntriesId) 
	{
		logAdmAction(ADM_ID_REQUEST_GETDEF, aPoolEntriesId);		
		return buildStringReply(ADM_ID_REQUEST_GETDEF, aPoolEntriesId, getPoolDefDom(aPoolEntriesId));
	}

	/**
	 * Unlike most adm* methods, it logs no request line up front; the only log entry is the reply
	 * written by buildStringReply. Each entries element carries the group's toXmlDescr subtree.
	 */
	public String admGetPoolInfos(String aPoolEntriesId) 
	{
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_GETINFOS);
		
		try
		{
			if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				CPoolEntries wPoolEntries; 
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();				
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					wPoolEntries = wEnumOfPoolEntries.nextElement();
					appendOneInfoWithSubTree(wReplyDocument, wPoolEntries, wPoolEntries.toXmlDescr());
				}
			}
			else
			{
				// A null or unknown id throws CCommException here; the catch below turns it into
				// an error element.
				pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
				CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
				appendOneInfoWithSubTree(wReplyDocument, wPoolEntries, wPoolEntries.toXmlDescr());
			}			
		}
		catch (Exception e)
		{
			logAdmErr(ADM_ID_REQUEST_GETINFOS, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		
		return buildStringReply(ADM_ID_REQUEST_GETINFOS, aPoolEntriesId, wReplyDocument);
	}
	
	

	/**
	 * admGetPoolState, admKillStartPendingPoolEntries, admLockPoolEntries, admStartPoolEntries,
	 * admStopPoolEntries and admUnlockPoolEntries all go through doPoolEntriesAdmAction, which
	 * makes the one-or-all choice and reports errors.
	 */
	public String admGetPoolState(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_GETSTATE);
	}

	/**
	 * aBuildNum is passed as context data and ends up in the version text built by
	 * doPoolEntriesGetVers.
	 */
	public String admGetVers(String aPoolEntriesId, String aBuildNum)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_GETVERS, aBuildNum);
	}

	public String admKillStartPendingPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_KILL_SP);
	}

	public String admLockPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_LOCK);
	}
	
	/**
	 * Returns the localized verb used in result messages. GETVERS and KILL_SP have no label key
	 * and fall to the default, so code 22 yields "22???".
	 */
	String admRequestIdToActionLabel(int aAdmRequestId) 
	{
		switch (aAdmRequestId) 
		{
			case ADM_ID_REQUEST_DELDEF: 	return getPoolResources().getLabel("adm.delete");
			case ADM_ID_REQUEST_GETDEF:		return getPoolResources().getLabel("adm.read");
			case ADM_ID_REQUEST_GETINFOS:	return getPoolResources().getLabel("adm.getinfos");
			case ADM_ID_REQUEST_GETSTATE:	return getPoolResources().getLabel("adm.state");
			case ADM_ID_REQUEST_LOCK:		return getPoolResources().getLabel("adm.lock");
			case ADM_ID_REQUEST_NEWDEF:		return getPoolResources().getLabel("adm.create");
			case ADM_ID_REQUEST_SETDEF:		return getPoolResources().getLabel("adm.update");
			case ADM_ID_REQUEST_START:		return getPoolResources().getLabel("adm.start");
			case ADM_ID_REQUEST_STOP:		return getPoolResources().getLabel("adm.stop");
			case ADM_ID_REQUEST_UNLOCK:		return getPoolResources().getLabel("adm.unlock");	
			default:						return aAdmRequestId + "???";
		}
	}

	

	/**
	 * NEWDEF and SETDEF both map to "SetPoolDef". An unknown code yields the number followed by "
	 * ???"; for example, 99 gives "99 ???".
	 */
	public String admRequestIdToString(int aAdmRequestId) 
	{
		switch (aAdmRequestId) 
		{
			case ADM_ID_REQUEST_DELDEF: return ADM_REQUEST_DELDEF;
			case ADM_ID_REQUEST_GETDEF: return ADM_REQUEST_GETDEF;
			case ADM_ID_REQUEST_GETINFOS: return ADM_REQUEST_GETINFOS;
			case ADM_ID_REQUEST_GETSTATE: return ADM_REQUEST_GETSTATE;
			case ADM_ID_REQUEST_LOCK: return ADM_REQUEST_LOCK;
			case ADM_ID_REQUEST_NEWDEF: return ADM_REQUEST_SETDEF;
			case ADM_ID_REQUEST_SETDEF: return ADM_REQUEST_SETDEF;
			case ADM_ID_REQUEST_START: return ADM_REQUEST_START;
			case ADM_ID_REQUEST_STOP: return ADM_REQUEST_STOP;
			case ADM_ID_REQUEST_UNLOCK: return ADM_REQUEST_UNLOCK;	
			case ADM_ID_REQUEST_GETVERS: return ADM_REQUEST_GETVERS;	
			case ADM_ID_REQUEST_KILL_SP: return ADM_REQUEST_KILL_SP;				
			default: return aAdmRequestId + " ???";
		}
	}
	
	/**
	 * Parses the XML, lets checkPoolDef reject it, then updates the existing group or creates a
	 * new one through updateOnePoolEntries. A parse error, a rejection or a duplicate alias ends
	 * as an error element in the reply; this catch writes no separate error log. The reply is
	 * serialized with its own output format rather than the subtree format used elsewhere.
	 */
	public String admSetPoolDef(String aPoolEntriesId, String aXmlPoolEntriesDef)
	{
		logAdmAction(ADM_ID_REQUEST_SETDEF, aPoolEntriesId);
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_SETDEF);
		
		try
		{
			CPoolEntriesDef wEntriesDef = newPoolEntriesDef(aXmlPoolEntriesDef); 
				
			String wReason = checkPoolDef(wEntriesDef);
			if (wReason != null)
			{
				// Any non-null reason from checkPoolDef rejects the definition. The message
				// carries the requested id and the reason.
				throw new CException("Pool entries["+aPoolEntriesId+"] is not valid\nReason:"+wReason);
			}

			// The group is keyed by the parsed definition. aPoolEntriesId only decides whether an
			// existing group is updated.
			wReplyDocument = updateOnePoolEntries(wReplyDocument, ADM_REQUEST_SETDEF, aPoolEntriesId, wEntriesDef);
		}
		catch (Exception e)
		{
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		
		String wReply = wReplyDocument.serialize(new CLDomOutputFormat(true, false));
		
		
		logAdmActionWithXml(ADM_ID_REQUEST_SETDEF, aPoolEntriesId, wReply); 
		return wReply;
	}
	
	public String admStartPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_START);
		
	}
	
	public String admStopPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_STOP);
	}
	
	
	public String admUnlockPoolEntries(String aPoolEntriesId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, ADM_ID_REQUEST_UNLOCK);
	}

	/**
	 * Adds an entries element for the group with the localized result.adm message, built from the
	 * operation name, the group id and the action label of aPoolAction.
	 */
	protected CLDomDocument appendOneInfoWithMess(CLDomDocument aDocReply, String aAdmOperation, CPoolEntries aPoolEntries, int aPoolAction)
	{
		String wText = buildAdmMess(aAdmOperation, aPoolEntries.getId(), aPoolAction);

		return appendOneInfoWithText(aDocReply, aAdmOperation, aPoolEntries, wText);
	}


	/**
	 * The subtree is imported into the reply document before it is attached under the new entries
	 * element.
	 */
	private CLDomDocument appendOneInfoWithSubTree(CLDomDocument aDocReply, CPoolEntries aPoolEntries, CLDomElement aSubTree) 
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntries);
		CLDomNode wSubTree = aDocReply.importNode(aSubTree);
		
		wInfoElmt.appendChild(wSubTree);
		
		return aDocReply;
	}
	
	
	private CLDomDocument appendOneInfoWithText(CLDomDocument aDocReply, String aAdmOperation, CPoolEntries aPoolEntries, String aText)
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntries);
		appendOneMessage(wInfoElmt,aText);
		
		return aDocReply;
	}
	
	/**
	 * Used when only an id is known, as for the version reply. The entries element then carries
	 * the id alone, without state attributes.
	 */
	private CLDomDocument appendOneInfoWithText(CLDomDocument aDocReply, String aAdmOperation, String aPoolEntriesId, String aText)
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntriesId);
		appendOneMessage(wInfoElmt,aText);
		
		return aDocReply;
	}


	/**
	 * The message element is created through the info element's owner document, so it belongs to
	 * the same reply as its parent.
	 */
	private CLDomElement appendOneMessage(CLDomElement aInfoElmt, String aText) 
	{
		CLDomElement wMessElmt = aInfoElmt.getOwnerDocument().createElement("message");
		wMessElmt.setText(aText);
		
		aInfoElmt.appendChild(wMessElmt);
		
		return wMessElmt;
	}

	/**
	 * Adds the state, impCli and statelib attributes on top of the id-only element.
	 */
	private CLDomElement appendOneReplyInfo(CLDomDocument aDocReply, CPoolEntries aPoolEntries) 
	{
		CLDomElement wPoolElmt = appendOneReplyInfo(aDocReply, aPoolEntries. getId());
		wPoolElmt.setAttribute("state", aPoolEntries.getState());
		// only "kilo" or "juliet" is reported, never the raw client implementation value
		String version= aPoolEntries.hasEntriesDef() ? aPoolEntries.getEntriesDef().getImpCli() : null;
		
		// Any other value, including null (a group disposed by a delete has no definition left), is
		// reported as "juliet", because equalsIgnoreCase(null) is false.
		if ("kilo".equalsIgnoreCase(version)) {
			version = "kilo";
		}else{
			version = "juliet";
		}
		wPoolElmt.setAttribute("impCli", version);
		
		wPoolElmt.setAttribute("statelib", aPoolEntries.getStateInString());
		return wPoolElmt;
	}


	/**
	 * Appends under the document element, so the document must already have the admreply root
	 * created by buildAdmDocReply.
	 */
	private CLDomElement appendOneReplyInfo(CLDomDocument aDocReply, String aPoolEntriesId) 
	{
		CLDomElement wPoolElmt = aDocReply.createElement(TAG_ENTRIES);
		aDocReply.getDocumentElement().appendChild(wPoolElmt);
		wPoolElmt.setAttribute("id", aPoolEntriesId);
		return wPoolElmt;
	}


	/**
	 * Each reply starts as one admreply element whose request attribute holds the request name.
	 */
	private CLDomDocument buildAdmDocReply(String aRequestId) 
	{
		CLDomDocument wReplyDocument = new CLDomDocument(pTracer);
		
		CLDomElement wElemnt = wReplyDocument.createElement(TAG_ADMREPLY);
		wElemnt.setAttribute(ATTR_REQUESTID, aRequestId);
		wReplyDocument.appendChild(wElemnt);
		return wReplyDocument;
	}
	
	/**
	 * Writes the exception's message into a message element and the full exception text from
	 * CException.eInString into an error element, both under an entries element for the requested
	 * id.
	 */
	private CLDomDocument buildAdmInfoWithException(CLDomDocument aDocReply, String aPoolEntriesId, Exception e) 
	{
		CLDomElement wInfoElmt = appendOneReplyInfo(aDocReply, aPoolEntriesId);
		CLDomElement wMessElmt = appendOneMessage(wInfoElmt, e.getMessage());
		wInfoElmt.appendChild(wMessElmt);
		
		CLDomElement wErrElmt = aDocReply.createElement("error");
		wErrElmt.setText(CException.eInString(e));
		
		wInfoElmt.appendChild(wErrElmt);
		
		return aDocReply;
	}
	
	/**
	 * The result.adm message gets three arguments in this order: operation name, entries id,
	 * action label.
	 */
	private String buildAdmMess(String aAdmOperation, String aPoolEntriesId, int aPoolAction) 
	{
		return getPoolResources().getMessage("result.adm", aAdmOperation, aPoolEntriesId, admRequestIdToActionLabel(aPoolAction));
	}
	
	/**
	 * The XML is wrapped in <pre> with every "<" turned into "&lt;", so it shows as text. For
	 * example, "<a/>" becomes "<pre>&lt;a/></pre>". ">" is left as it is.
	 */
	private String buildFormatedXml(String aXml)
	{
		String wText = new CXmlFormater().format(aXml);
		return TAG_PRE_BEGIN + CXStringUtils.strReplaceAll(wText, STRING_WHAT, STRING_BY) + TAG_PRE_END;
	}

	/**
	 * Log line layout: label, space, quoted request name, space, quoted alias, then § and the pool
	 * description. For label L, code 19 and alias A1, the line starts with L "StopPool" "A1"§.
	 */
	private StringBuilder buildlogAdmAction(String aKeyLog, int aActionId, String aEntriesId) 
	{
		return buildlogAdmActionInSB(new StringBuilder(), aKeyLog, aActionId, aEntriesId);
	}

	private StringBuilder buildlogAdmActionInSB(StringBuilder aSB, String aKeyLog, int aActionId, String aEntriesId) 
	{
		buildlogAdmActionTitleInSB(aSB, aKeyLog, aActionId, aEntriesId);
		
		aSB.append('\u00a7');
		aSB.append(toStringDescr());
		return aSB;
	}

	private StringBuilder buildlogAdmActionTitleInSB(StringBuilder aSB, String aKeyLog, int aActionId, String aEntriesId) 
	{
		aSB.append(aKeyLog);
		aSB.append(' ');
		aSB.append('"');
		aSB.append(admRequestIdToString(aActionId));
		aSB.append('"');
		aSB.append(' ');
		aSB.append('"');
		aSB.append(aEntriesId);
		aSB.append('"');
		return aSB;
	}

	/**
	 * Same layout as the admin line, but with the pool's own id: L "poolId", then § and the
	 * description.
	 */
	private StringBuilder buildlogPoolAction(String aKeyLog) 
	{
		return buildlogPoolActionInSB(new StringBuilder(), aKeyLog);
	}

	private StringBuilder buildlogPoolActionInSB(StringBuilder aSB, String aKeyLog) 
	{
		buildlogPoolActionTitleInSB(aSB, aKeyLog);
		
		aSB.append('\u00a7');
		aSB.append(toStringDescr());
		return aSB;
	}

	private StringBuilder buildlogPoolActionTitleInSB(StringBuilder aSB, String aKeyLog) 
	{
		aSB.append(aKeyLog);
		aSB.append(' ');
		aSB.append('"');
		aSB.append(getId());
		aSB.append('"');
		return aSB;
	}
	
	/**
	 * Serializes with the subtree output format and logs the XML before returning it, so each
	 * reply returned here is also in the log.
	 */
	private String buildStringReply(int aActionId, String aPoolEntriesId, CLDomDocument aReplyDocument) 
	{
		String wReplyXml = aReplyDocument.serialize(CLDomOutputFormat.getOutputFormatForSubTree());

		logAdmActionWithXml(aActionId, aPoolEntriesId, wReplyXml); 
		
		return wReplyXml;
	}

	/**
	 * Hook for subclasses: null accepts the definition, and any other string is the reason for
	 * refusing it. This version accepts every definition.
	 */
	protected String checkPoolDef(CPoolEntriesDef aEntriesDef)
	{
		return null;
	}

	/**
	 * Creates one group per definition element in pPoolDefs, in list order, each with the given
	 * log config. If one constructor throws, the loop stops and the groups created before it stay
	 * registered.
	 */
	protected void createAllDefinedPoolEntries(IActivityConfig poolEntriesLogCfg) throws CException
	{
		CLDomNodeList wListOfDefs = pPoolDefs.getPoolEntriesDefs();
		
		int wMax = wListOfDefs.getLength();
		for (int wI = 0; wI < wMax; wI++)
		{
			putOnePoolEntries(new CPoolEntries(this, new CPoolEntriesDef(this, (CLDomElement)wListOfDefs.item(wI)), poolEntriesLogCfg));
		}
	}
	
	/**
	 * Logs first, then disposes and clears every group, and lets the base class finish last.
	 */
	@Override
	public void dispose() 
	{
		super.traceStartDispose();
		logPoolDispose();
		disposeAllPoolEntries();
		super.endOfDispose();
	}

	/**
	 * Holding the map's own monitor blocks every other Hashtable call on it for the whole loop, so
	 * no group is added or removed between disposing the groups and clearing the map.
	 */
	private void disposeAllPoolEntries() 
	{
		synchronized (pPoolEntriesMap)
		{
			CPoolEntries wPoolEntries; 
			Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();				
			while (wEnumOfPoolEntries.hasMoreElements()) 
			{
				wPoolEntries = wEnumOfPoolEntries.nextElement();
				wPoolEntries.dispose();
			}
			pPoolEntriesMap.clear();
		}
	}

	private String doPoolEntriesAdmAction(String aPoolEntriesId, int aActionId)
	{
		return doPoolEntriesAdmAction(aPoolEntriesId, aActionId, null);
	}

	/**
	 * GETVERS never touches the groups and answers with a version text. Any other action goes to
	 * every group for the all-entries id, or to one validated group otherwise. An exception inside
	 * the all-entries loop stops the loop; groups already handled keep their entries element, and
	 * the error follows them. The reply is serialized and logged whether or not an error occurred.
	 */
	private String doPoolEntriesAdmAction(String aPoolEntriesId, int aActionId, String aContextData)
	{
		CLDomDocument wReplyDocument = buildAdmDocReply(admRequestIdToString(aActionId));
		
		try
		{
			if (aActionId == ADM_ID_REQUEST_GETVERS)
			{
				doPoolEntriesGetVers(wReplyDocument, aPoolEntriesId, aContextData);
			}
			else
			{
				boolean wIsActionForAllPoolEntries = CPoolEntries.isAllPoolEntriesId(aPoolEntriesId); 
				
				if (wIsActionForAllPoolEntries)
				{
					Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();				
					while (wEnumOfPoolEntries.hasMoreElements()) 
					{
						doPoolEntriesAdmActionCall(wReplyDocument, wEnumOfPoolEntries.nextElement(), aActionId, wIsActionForAllPoolEntries);
					}
				}
				else
				{
					pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
					doPoolEntriesAdmActionCall(wReplyDocument, pPoolEntriesMap.getPoolEntries(aPoolEntriesId), aActionId, wIsActionForAllPoolEntries);
				}
			}
		}
		catch (Exception e)
		{
			logAdmErr(aActionId, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}

		String wReply = wReplyDocument.serialize(CLDomOutputFormat.getOutputFormatForSubTree());
		
		logAdmActionWithXml(aActionId, aPoolEntriesId, wReply); 
		
		return wReply;
	}


	/**
	 * GETSTATE only reads the state; the state actually reported comes from appendOneReplyInfo. A
	 * code with no case does nothing but still gets a result message. For STOP, the all-entries
	 * flag is passed on to stopSynchrone.
	 */
	private CLDomDocument doPoolEntriesAdmActionCall(CLDomDocument aReplyDocument, CPoolEntries aPoolEntries, int aActionId, boolean aIsActionForAllGroupEntries) throws CException
	{
		switch (aActionId)
		{
			case ADM_ID_REQUEST_GETSTATE:	aPoolEntries.getState();						break;
			case ADM_ID_REQUEST_LOCK:		aPoolEntries.lockSynchrone();					break;
			case ADM_ID_REQUEST_START: 		aPoolEntries.startSynchrone();					break;
			case ADM_ID_REQUEST_STOP:		aPoolEntries.stopSynchrone(aIsActionForAllGroupEntries);					break;
			case ADM_ID_REQUEST_UNLOCK:		aPoolEntries.unlockSynchrone();					break;
			case ADM_ID_REQUEST_KILL_SP:	aPoolEntries.killStartPending();				break;
		}
		
		return appendOneInfoWithMess(aReplyDocument,  admRequestIdToString(aActionId), aPoolEntries, aActionId);
	}


	/**
	 * With class com.x.P and build 105, the text is "com.x.P-105", and a null build number gives
	 * "com.x.P-null". getClass() returns the runtime class, so a subclass reports its own name.
	 */
	private CLDomDocument doPoolEntriesGetVers(CLDomDocument aReplyDocument, String aPoolEntriesId, String aBuildNum) throws CException 
	{
		String wVers = getClass().getName() + '-' + aBuildNum;
		return appendOneInfoWithText(aReplyDocument, ADM_REQUEST_GETVERS, aPoolEntriesId, wVers);
	}


	/**
	 * Finds the group by alias and returns the solution id and folder id joined by '+'; for
	 * example, S1 and F2 give "S1+F2". An unknown alias throws CCommException.
	 */
	public String getAdxApplicationOfEntries(String aPoolEntriesAlias) throws CCommException
	{
		CPoolEntries wPoolEntries = getOneEntries(aPoolEntriesAlias);
		CPoolEntriesDef wDef = wPoolEntries.getEntriesDef();
		StringBuilder wSB = new StringBuilder();
		
		wSB.append(wDef.getSolutionId());
		wSB.append('+');
		wSB.append(wDef.getAdxFolderId());
		return wSB.toString();
	}
	
	public String getAllEntriesAliases()
	{
		return pPoolEntriesMap.getAllEntriesAliases();
	}
	
	public String[] getEntriesAliases()
	{
		return pPoolEntriesMap.getEntriesAliases();
	}
	
	public String[] getEntriesIds()
	{
		return pPoolEntriesMap.getEntriesIds();
	}

	/**
	 * Initial capacity of the StringBuilder used by toStringDescr.
	 */
	@Override
	public int getLengthOfDescr() 
	{
		return 256;
	}
	
	public int getNbEntries()
	{
		return pPoolEntriesMap.size();
	}

	/**
	 * throwUnknownPoolEntriesAlias always throws, so a null result never reaches the return.
	 */
	private CPoolEntries getOneEntries(String aPoolEntriesAlias) throws CCommException
	{
		CPoolEntries wPoolEntries = pPoolEntriesMap.getByAlias(aPoolEntriesAlias);
		if (wPoolEntries == null) 
		{
			throwUnknownPoolEntriesAlias(LIB_METHOD_VALIDEXISTS, aPoolEntriesAlias, null);
		}
		return wPoolEntries;
	}
	
	/**
	 * An unknown id returns the localized unknown-id message instead of throwing, so the result is
	 * always printable text.
	 */
	public String getOneEntriesAlias(String aPoolEntriesId)
	{
		CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
		if (wPoolEntries == null) 
		{
			return getPoolResources().getMessage("error.pool.unknown.poolid", aPoolEntriesId);
		}
		return wPoolEntries.getAlias();
	}

	/**
	 * The single argument is looked up as an alias by sendActionCallRemote; user, password and
	 * language are left null.
	 */
	public CPoolEntry getOneEntry(String aPoolEntriesId) throws CCommException
	{
		return getOneEntry(aPoolEntriesId, null, null, null);
	}


	/**
	 * Sends a CPoolRequestGetEntry through the group matched by alias and returns the entry the
	 * request holds afterwards. An unknown alias throws CCommException before anything is sent.
	 * The reply is used only for its duration and for tracing.
	 */
	public CPoolEntry getOneEntry(String aPoolEntriesAlias, String aUserId, String aUserPass, String aLang) throws CCommException
	{
		CPoolRequest wRequest = new CPoolRequestGetEntry(this, aUserId, aUserPass, aLang);

		// Every trace buffer taken with popTraceBuffer is handed back with pushTraceBuffer once
		// written; the same pairing recurs throughout.
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GETENTRY);
			wRequest.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		CIxvodexPoolReply wPoolReply = sendActionCallRemote(aPoolEntriesAlias, wRequest);
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_GETENTRY);
			wPoolReply.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		return wRequest.getEntry();
	}
	public CConfigBase getPoolConfig()
	{
		return pPoolConfig;
	}

	/**
	 * Same shape as admGetPoolInfos, but copies each group's definition element into the reply. It
	 * returns the document unserialized and unlogged; admGetPoolDef does both.
	 */
	public CLDomDocument getPoolDefDom(String aPoolEntriesId)
	{
		CLDomDocument wReplyDocument = buildAdmDocReply(ADM_REQUEST_GETDEF);
		
		try
		{
			if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
			{
				CPoolEntries wPoolEntries; 
				Enumeration<CPoolEntries> wEnumOfPoolEntries = pPoolEntriesMap.elements();				
				while (wEnumOfPoolEntries.hasMoreElements()) 
				{
					wPoolEntries = wEnumOfPoolEntries.nextElement();
					addClonedInfo(wReplyDocument, wPoolEntries.getEntriesDef().getElementDef());
				}
			}
			else
			{
				pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
				CPoolEntries wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
				addClonedInfo(wReplyDocument, wPoolEntries.getEntriesDef().getElementDef());
			}			
		}
		catch (Exception e)
		{
			logAdmErr(ADM_ID_REQUEST_GETDEF, aPoolEntriesId, e);
			wReplyDocument = buildAdmInfoWithException(wReplyDocument, aPoolEntriesId, e);
		}
		return wReplyDocument;
	}
	
	
	public CIxvodexPoolDefs getPoolDefs()
	{
		return pPoolDefs;
	}
	

	public CPoolEntries getPoolEntries(String aId)
	{
		return pPoolEntriesMap.getPoolEntries(aId);
	}

	/**
	 * For log lines: gives the alias when the id is known, and the id itself for the all-entries
	 * id or an unknown id.
	 */
	private String getPoolEntriesLogAlias(String aPoolEntriesId) 
	{
		if (CPoolEntries.isAllPoolEntriesId(aPoolEntriesId))
		{
			return aPoolEntriesId;
		}
		
		if (pPoolEntriesMap.containsEntries(aPoolEntriesId))
		{
			return pPoolEntriesMap.getEntriesAlias(aPoolEntriesId);
		}
		
		return aPoolEntriesId;
	}
	
	/**
	 * An unknown alias throws, with this pool's description added to the trace.
	 */
	public int getRemoteProtocolNum(String aPoolEntriesAlias) throws Exception
	{
		CPoolEntries wPoolEntries = pPoolEntriesMap.getByAlias(aPoolEntriesAlias);
		if (wPoolEntries == null)
		{
			throwUnknownPoolEntriesAlias(LIB_METHOD_GRPN, aPoolEntriesAlias, this);
		}
		
		return wPoolEntries.getRemoteProtocolNum();
	}
	
	public String getShowableSerializedDef()
	{
		return pPoolDefs.getShowableSerializedDef();
	}
	
	/**
	 * Always returns true.
	 */
	@Deprecated
	public boolean getStatus() 
	{
		return true;
	}
	
	/**
	 * A null or unknown id throws CCommException before the group is queried; the same holds for
	 * isEntriesStarted and isEntriesStopped.
	 */
	public boolean hasStartPending(String aPoolEntriesId) throws CCommException
	{
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).hasStartPending();
	}
	

	public boolean isEntriesStarted(String aPoolEntriesId) throws CCommException
	{
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).isStarted();
	}

	public boolean isEntriesStopped(String aPoolEntriesId)  throws CCommException
	{
		pPoolEntriesMap.validPoolEntriesIdExists(aPoolEntriesId);
		return pPoolEntriesMap.getPoolEntries(aPoolEntriesId).isStopped();
	}
	
	private void logAdmAction(int aActionId, String aEntriesId)
	{
		logAdmAction(aActionId, aEntriesId, null);
	}
	
	private void logAdmAction(int aActionId, String aEntriesId, String aText)
	{
		logAdmAction(getPoolResources().getLabel("log.pool.admin"), aActionId, aEntriesId, aText, null);
	}
	
	/**
	 * Writes to the tracer only at trace level 9, but always writes to the logger. The logger
	 * receives the buildlogAdmAction line, through logErr when e is set, followed by aText as a
	 * separate text block if it is non-empty.
	 */
	private void logAdmAction(String aKeyLog, int aActionId, String aEntriesId, String aText, Throwable e) 
	{
		String wEntriesLogAlias = getPoolEntriesLogAlias(aEntriesId);
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LOGADMACTION);
			wTB.append(' ');
			wTB.append(buildlogAdmActionTitleInSB(new StringBuilder(), aKeyLog, aActionId, wEntriesLogAlias));
			wTB.append('\n');
			addDescrInTB(wTB);
			
			if (aText != null && aText.length() > 0)
			{
				wTB.append('\n');
				wTB.append(aText);
			}
			pTracer.trace(this, 9, wTB);

			// With an exception, the same buffer is cleared and reused for a second trace that
			// carries the throwable.
			if (e != null)
			{
				wTB.delete();
				wTB.appendMethodName(LIB_METHOD_LOGADMACTION);
				wTB.append(buildlogAdmActionTitleInSB(new StringBuilder(), aKeyLog, aActionId, wEntriesLogAlias));
				pTracer.trace(this, wTB, e);
			}
			pTracer.pushTraceBuffer(wTB);
		}
		
		
		StringBuilder wLine = buildlogAdmAction(aKeyLog, aActionId, wEntriesLogAlias); 
		if (e == null)
		{
			pLogger.logLine(this, wLine.toString());
		}
		else
		{
			pLogger.logErr(this, wLine.toString(), e);
		}
		
		if (aText != null && aText.length() > 0)
		{
			pLogger.logText(aText);
		}
	}
	
	/**
	 * The reply XML is pretty-printed and escaped by buildFormatedXml before logging.
	 */
	private void logAdmActionWithXml(int aActionId, String aPoolEntriesId, String aReplyXml) 
	{
		logAdmAction(aActionId, aPoolEntriesId, buildFormatedXml(aReplyXml));
	}
	
	/**
	 * Traces the failure once directly, then logs it through logAdmAction with the exception and
	 * no text, using the log.pool.cant.admin label as key instead of the normal admin label.
	 */
	private void logAdmErr(int aActionId, String aEntriesId, Throwable e) 
	{

		String wTitle = getPoolResources().getLabel("log.pool.cant.admin");
		getTracer().trace(this, wTitle + ' ' + admRequestIdToString(aActionId), e);
		logAdmAction(wTitle, aActionId, aEntriesId, null, e);
		
		
	}
	
	/**
	 * The title ends with §, and the error text follows it on a new line in the trace; the logger
	 * receives the title and the error as separate arguments.
	 */
	public void logBadDefErr(String aError) 
	{
		String wTitle = getPoolResources().getLabel("log.pool.bad.def")+ '\u00a7';
		
		getTracer().trace(this, wTitle + '\n' + aError);
		pLogger.logErr(this, wTitle, aError);
	}
	
	void logPoolAction(String aKeyLog)
	{
		logPoolAction(aKeyLog, null);
	}
	
	/**
	 * Same pattern as logAdmAction without an exception: a level-9 trace, then always a
	 * buildlogPoolAction line, then the complement as text if it is non-empty.
	 */
	void logPoolAction(String aKeyLog, String aComplement) 
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_LOGPOOLACTION);
			wTB.append(' ');
			wTB.append(buildlogPoolActionTitleInSB(new StringBuilder(), aKeyLog));
			wTB.append('\n');
			addDescrInTB(wTB);
			
			if (aComplement != null && aComplement.length() > 0)
			{
				wTB.append('\n');
				wTB.append(aComplement);
			}
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		pLogger.logLine(this, buildlogPoolAction(aKeyLog).toString());
		if (aComplement != null && aComplement.length() > 0)
		{
			pLogger.logText(aComplement);
		}
	}
	
	private void logPoolActionWithXml(String aKeyLog, String aXml) 
	{
		logPoolAction(aKeyLog, buildFormatedXml(aXml));
	}

	private void logPoolDispose() 
	{
		logPoolAction(getPoolResources().getLabel("log.pool.dispose")); 
	}
	
	/**
	 * Logs the full serialized definitions, formatted for display, under the log.pool.new label.
	 */
	protected void logPoolNew() 
	{
		logPoolActionWithXml(getPoolResources().getLabel("log.pool.new"), pPoolDefs.getShowableSerializedDef());
	}
	
	/**
	 * Parses the XML into a new document and builds the definition from that document's root
	 * element.
	 */
	protected CPoolEntriesDef newPoolEntriesDef(String aXmlPoolEntriesDef) throws CException
	{
    	CLDomParser wLDomParser = new CLDomParser(pTracer);
    	CLDomDocument wDocumentDef = wLDomParser.parse(aXmlPoolEntriesDef);
    	
    	return  new CPoolEntriesDef(this, wDocumentDef.getDocumentElement());
	}
	
	/**
	 * Registers the group under both its id and its alias through putPoolEntries.
	 */
	protected CPoolEntries putOnePoolEntries(CPoolEntries aPoolEntries)
	{
		return pPoolEntriesMap.putPoolEntries(aPoolEntries);
	}

	/**
	 * Sends a CPoolRequestRecupHorDat to the group matched by alias. An unknown alias or any other
	 * CCommException is recorded as a NOTOK status on the request's reply instead of propagating.
	 * In both cases the reply gets the request duration and the request's hdat value.
	 */
	public CIxvodexPoolReply recupHDat(String aPoolEntriesAlias, String aRequestId, String aWebServiceId, String aHorDat) throws CCommException
	{
		CPoolRequestRecupHorDat wRequest = new CPoolRequestRecupHorDat(this, aRequestId, aWebServiceId, aHorDat);
		
		try
		{
			sendActionCallRemote(aPoolEntriesAlias, wRequest);
		}
		catch (CCommException e)
		{
			wRequest.getPoolReply().setStatusNOTOK(e);
		}
		
		CIxvodexPoolReply wPoolReply = wRequest.getPoolReply();  
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		
		wPoolReply.setHorDat(wRequest.getHdat());
		return wPoolReply;
	
	}	
	
	/**
	 * Disposes every group, then rebuilds them all from the current pPoolDefs with the stored log
	 * config clone.
	 */
	public void reinitAllPoolEntries() throws CException
	{
		logPoolDispose();
		disposeAllPoolEntries();
		
		logPoolNew();
		createAllDefinedPoolEntries(pPoolEntriesLogCfg);
	}
	

	/**
	 * The group is removed, and its definition deleted when aRemoveConfig is true, before the null
	 * check. An unknown id therefore still reaches pPoolDefs.removeOnePoolEntriesDef before the
	 * exception is thrown.
	 */
	public CLDomDocument removeOnePoolEntries(CLDomDocument aDocReply,  String aAdmOperation, String aPoolEntriesId, boolean aRemoveConfig) throws CException
	{
		CPoolEntries wPoolEntries = removeOnePoolEntries(aPoolEntriesId, aRemoveConfig);
		
		if (wPoolEntries == null)
		{
			throw new CException("Can't remove pool entries["+aPoolEntriesId+"] - Not found in entries pool");
		}
		
		return appendOneInfoWithMess(aDocReply, aAdmOperation, wPoolEntries, ADM_ID_REQUEST_DELDEF);
	}
	/**
	 * Removes the group from both tables, disposes it, and then deletes its definition if
	 * aRemoveConfig is true. An unknown id returns null without throwing. The two level-9 traces
	 * show pPoolDefs before and after the change.
	 */
	public CPoolEntries removeOnePoolEntries(String aPoolEntriesId, boolean aRemoveConfig)  throws CException
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_REMOVE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, new String[] {aPoolEntriesId});
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		CPoolEntries wPoolEntries = pPoolEntriesMap.removePoolEntries(aPoolEntriesId);
		if (wPoolEntries != null)
		{
			wPoolEntries.dispose();
		}
		
		if (aRemoveConfig)
		{
			pPoolDefs.removeOnePoolEntriesDef(aPoolEntriesId);
		}
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_REMOVE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, new String[] {aPoolEntriesId});
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return wPoolEntries;
	}	

	/**
	 * Unpacks the call information into the eight-argument overload, which turns an unknown alias
	 * into a NOTOK reply instead of an exception.
	 */
	public CIxvodexPoolReply sendActionCallRemote(CPoolRequestSpgm.ETypeCtx aType,ICallRemoteInfos aCallRemoteInfos, ArrayList<Object> aIxvodexActionArgs)
	{
		String wRequestId = aCallRemoteInfos.getId();
		String wPoolAlias = aCallRemoteInfos.getPoolAlias();
		String wSpgmId	  = aCallRemoteInfos.getSpgmId();
		String wUser	  = aCallRemoteInfos.getCodeUser();
		String wPass	  = aCallRemoteInfos.getPass();
		String wLang	  = aCallRemoteInfos.getLang();
		
		return sendActionCallRemote(wRequestId, aType, wPoolAlias, wSpgmId, wUser, wPass, wLang, aIxvodexActionArgs);
	}
	
	/**
	 * The group's remote protocol number is needed to turn the element into arguments, so here an
	 * unknown alias throws from getRemoteProtocolNum instead of coming back as a reply.
	 */
	public CIxvodexPoolReply sendActionCallRemote(CPoolRequestSpgm.ETypeCtx aType,ICallRemoteInfos aCallRemoteInfos,Element aElemnt) throws Exception 
	{
		int wRemoteProtocolNum = getRemoteProtocolNum(aCallRemoteInfos.getPoolAlias());
		ArrayList<Object> wActionArgs = CIxvodexSpgmArgs.toArgs(getTracer(),"A,@,@0",aElemnt,wRemoteProtocolNum);
		return sendActionCallRemote(aType,aCallRemoteInfos, wActionArgs);
	}
	
	/**
	 * Same unpacking, but the seven-argument overload fixes the context type to X3.
	 */
	public CIxvodexPoolReply sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos, ArrayList<Object> aIxvodexActionArgs)
	{
		String wRequestId = aCallRemoteInfos.getId();
		String wPoolAlias = aCallRemoteInfos.getPoolAlias();
		String wSpgmId	  = aCallRemoteInfos.getSpgmId();
		String wUser	  = aCallRemoteInfos.getCodeUser();
		String wPass	  = aCallRemoteInfos.getPass();
		String wLang	  = aCallRemoteInfos.getLang();
		
		return sendActionCallRemote(wRequestId, wPoolAlias, wSpgmId, wUser, wPass, wLang, aIxvodexActionArgs);
	}
	
	/**
	 * As with the typed Element overload, an unknown alias throws before any argument is built.
	 */
	public CIxvodexPoolReply sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos,Element aElemnt) throws Exception 
	{
		int wRemoteProtocolNum = getRemoteProtocolNum(aCallRemoteInfos.getPoolAlias());
		ArrayList<Object> wActionArgs = CIxvodexSpgmArgs.toArgs(getTracer(),"A,@,@0",aElemnt,wRemoteProtocolNum);
		return sendActionCallRemote(aCallRemoteInfos, wActionArgs);
	}
	
	/**
	 * The result type depends on the outcome. An OK reply returns aAckCallObject, filled from the
	 * reply parameters. Any other reply returns the CIxvodexPoolReply itself, so callers must check
	 * the type.
	 */
	public Object sendActionCallRemote(ICallRemoteInfos aCallRemoteInfos, Object aAckCallObject) throws Exception
	{
		// An unknown alias throws here, before anything is serialized.
		int wRemoteProtocolNum = getRemoteProtocolNum(aCallRemoteInfos.getPoolAlias());
		Element aElemnt = null;
		
		// The same serializer instance turns aAckCallObject into the request element and later
		// reads the reply parameters back into that same object.
		CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.newSerialize();
		
		aElemnt = wSerialiser.serialize(aAckCallObject);
		
		ArrayList<Object> wActionArgs = CIxvodexSpgmArgs.toArgs(getTracer(),"A,@,@0",aElemnt,wRemoteProtocolNum);
		
		CIxvodexPoolReply wReply = sendActionCallRemote(aCallRemoteInfos, wActionArgs);
		
		// Only an OK reply is unserialized; on failure, aAckCallObject is left as it was sent.
		if(wReply.isOk())
		{
			ArrayList<CStructParam> wList = wReply.getIxvodexSpgmResult().getTblParam();
		
			wSerialiser.unSerialize(wList, aAckCallObject);
			setAdxReply(wReply, aAckCallObject);
			return aAckCallObject;
		}
		
		return wReply;
	}
	
	
	/**
	 * Shared by every sender. It finds the group by alias and delegates to it; an unknown alias
	 * throws CCommException, with the request described in the trace.
	 */
	private CIxvodexPoolReply sendActionCallRemote(String aPoolEntriesAlias, CPoolRequest aRequest) throws CCommException
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_SENDCALL);
			aRequest.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		
		CPoolEntries wPoolEntries = pPoolEntriesMap.getByAlias(aPoolEntriesAlias);
		
		if (wPoolEntries == null)
		{
			throwUnknownPoolEntriesAlias(LIB_METHOD_SENDCALL, aPoolEntriesAlias, aRequest);
		}
		
		return wPoolEntries.sendActionCallRemote(aRequest);
	}
	
	/**
	 * Builds a CPoolRequestSpgm and looks up aPoolEntriesId as an alias. Only CCommException
	 * becomes a NOTOK status; other exceptions from the group propagate. The returned reply always
	 * carries the request's lifetime as its duration.
	 */
	public CIxvodexPoolReply sendActionCallRemote(String aRequestId,CPoolRequestSpgm.ETypeCtx aType, String aPoolEntriesId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs)
	{
		CPoolRequest wRequest = new CPoolRequestSpgm(this, aType,aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
		
		try
		{
			sendActionCallRemote(aPoolEntriesId, wRequest);
		}
		catch (CCommException e)
		{
			wRequest.getPoolReply().setStatusNOTOK(e);
		}
		
		CIxvodexPoolReply wPoolReply = wRequest.getPoolReply();  
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		
		return wPoolReply;
	}
	
	/**
	 * Same as the overload above, with the context type fixed to CPoolRequestSpgm.ETypeCtx.X3.
	 */
	public CIxvodexPoolReply sendActionCallRemote(String aRequestId,String aPoolEntriesId, String aSpgmId, String aUserId, String aUserPass, String aLang, ArrayList<Object> aIxvodexActionArgs)
	{
		CPoolRequest wRequest = new CPoolRequestSpgm(this,CPoolRequestSpgm.ETypeCtx.X3,aRequestId, aSpgmId, aUserId, aUserPass, aLang, aIxvodexActionArgs);
		
		try
		{
			sendActionCallRemote(aPoolEntriesId, wRequest);
		}
		catch (CCommException e)
		{
			wRequest.getPoolReply().setStatusNOTOK(e);
		}
		
		CIxvodexPoolReply wPoolReply = wRequest.getPoolReply();  
		wPoolReply.setPoolRequestDuration(wRequest.getLifeDuration());
		
		return wPoolReply;
	}
	
	
	/**
	 * Every public method of the object carrying the X3Reply annotation, with CIxvodexPoolReply as
	 * its first parameter type, is invoked with the reply as its only argument. Types are matched
	 * by class name.
	 */
	private void setAdxReply(CIxvodexPoolReply aReply,Object aAckCallObject) throws Exception
	{
		
		// getMethods returns public methods, inherited ones included.
		Class<?> wCalss = aAckCallObject.getClass();
		Method[] methods = wCalss.getMethods();
		for(Method wCurrent : methods)
		{
			// invoke passes exactly one argument, so each matching annotated method must accept
			// the reply as its only argument.
			if(wCurrent != null && wCurrent.getAnnotation(X3Reply.class)!=null &&wCurrent.getParameterTypes().length != 0)
			{
				if(wCurrent.getParameterTypes()[0].getName().equals(CIxvodexPoolReply.class.getName()))
					wCurrent.invoke(aAckCallObject,aReply);
			}
		}
		
		
	}
	
	
	/**
	 * Public. It replaces pPoolDefs without touching the existing groups; reinitAllPoolEntries
	 * rebuilds the groups from whatever pPoolDefs holds.
	 */
	public void setPoolDefs(CIxvodexPool aPool, String aId, File aFile) throws CException
	{
		pPoolDefs = new CIxvodexPoolDefs(aPool, aId, aFile);
	}
	
	/**
	 * Traces at level 9 and then always throws CCommException with code 52, so callers can treat a
	 * call to it as never returning.
	 */
	private void throwUnknownPoolEntries(String aMethodName, String aMess, ITraceDescriber aTraceDescriber) throws CCommException
	{
		if (pTracer.traceLevelFilter(9))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethodName);
			wTB.append(aMess);
			if (aTraceDescriber != null)
				aTraceDescriber.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}

		
		throw new CCommException(52, aMess);
	}
	
	private void throwUnknownPoolEntriesAlias(String aMethodName, String aPoolEntriesAlias, ITraceDescriber aTraceDescriber) throws CCommException
	{
		String wMess = getPoolResources().getMessage("error.pool.unknown.poolalias", aPoolEntriesAlias);
		throwUnknownPoolEntries(aMethodName, wMess, aTraceDescriber);
	}	

	/**
	 * Adds the list of known aliases to the message, so the error also shows which groups exist.
	 */
	private void throwUnknownPoolEntriesId(String aMethodName, String aPoolEntriesId, ITraceDescriber aTraceDescriber) throws CCommException
	{
		String wMess = getPoolResources().getMessage("error.pool.unknown.poolid", aPoolEntriesId, getAllEntriesAliases());
		throwUnknownPoolEntries(aMethodName, wMess, aTraceDescriber);
	}

	@Override
	public String toStringDescr() 
	{
		// Builds the description used after the § in log lines, starting from a
		// getLengthOfDescr-sized buffer.
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	/**
	 * An existing id updates the group and the stored definition in place and reports SETDEF.
	 * Otherwise the alias must be free, a new group is created and keyed by its own id, and its
	 * definition is added, reporting NEWDEF. Tracing here is gated by isTraceDebugOn rather than
	 * by level 9.
	 */
	protected CLDomDocument updateOnePoolEntries(CLDomDocument aDocReply, String aAdmOperation,  String aPoolEntriesId, CPoolEntriesDef aEntriesDef) throws CException
	{
		if (pTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UPDATE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, new String[] {aPoolEntriesId});
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		CPoolEntries wNewPoolEntries;
		CPoolEntries wPoolEntries;
		if (pPoolEntriesMap.containsEntries(aPoolEntriesId)) 
		{
			wPoolEntries = pPoolEntriesMap.getPoolEntries(aPoolEntriesId);
			wPoolEntries.updateDef(aEntriesDef.getElementDef());
			pPoolDefs.updatePoolEntriesDef(aEntriesDef.getElementDef());
			
			// The reply labels the update as SETDEF; the else branch below labels a creation as NEWDEF.
			aDocReply = appendOneInfoWithMess(aDocReply, aAdmOperation, wPoolEntries, ADM_ID_REQUEST_SETDEF);
		}
		else
		{
			// Checked before the group is created, because putPoolEntries would otherwise
			// overwrite the alias index without complaint.
			validAlias(aEntriesDef);
			wPoolEntries = new CPoolEntries(this, aEntriesDef, pPoolEntriesLogCfg);
			wNewPoolEntries =  putOnePoolEntries(wPoolEntries);
			pPoolDefs.addOnePoolEntriesDef(aEntriesDef.getElementDef());
			
			 aDocReply = appendOneInfoWithMess(aDocReply, aAdmOperation, wNewPoolEntries, ADM_ID_REQUEST_NEWDEF);
		}
		
		if (pTracer.isTraceDebugOn())
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(LIB_METHOD_UPDATE_ONE);
			wTB.appendDescr(LIB_ENTRIES_ID, new String[] {aPoolEntriesId});
			pPoolDefs.addDescrInTB(wTB);
			pTracer.trace(this, 9, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		return aDocReply;
	}
	
	/**
	 * Moves a group's alias key after its alias changes. aOldAlias must be the alias the group was
	 * registered under.
	 */
	void updateOnePoolEntriesAlias(CPoolEntries aPoolEntries, String aOldAlias)
	{
		pPoolEntriesMap.updateOnePoolEntriesAlias(aPoolEntries, aOldAlias);
	}
	
	/**
	 * Throws CException with code 54 and a message naming the alias and the definition's
	 * identifier when the alias is already registered.
	 */
	protected void validAlias(CPoolEntriesDef wEntriesDef) throws CException
	{
		String wAlias = wEntriesDef.getAlias();
		if (pPoolEntriesMap.containsAlias(wAlias))
		{
			String wEntriedIdentifier = wEntriesDef.getIdentifier();
			String wMess = getPoolResources().getMessage("error.alias.double", wAlias, wEntriedIdentifier);
			throw new CException(54, wMess);
		}
	}

	/**
	 * A null path throws through throwConfigException, and so does a path that is not a directory.
	 * Otherwise the path is returned unchanged for CIxvodexPoolDefs to read.
	 */
	protected File validConfigPath(File aPoolConfigPath) throws CException
	{
		if (aPoolConfigPath == null)
		{
			throwConfigException("error.pool.configpath.null", "undefined");
		}
		else if (!aPoolConfigPath.isDirectory())
		{
			throwConfigException("error.pool.configpath.not.dir", aPoolConfigPath.getAbsolutePath());
		}
		else if (!aPoolConfigPath.exists())
		{
			throwConfigException("error.pool.configpath.doesnt.exist", aPoolConfigPath.getAbsolutePath());
		}
		return aPoolConfigPath;
	}

}
