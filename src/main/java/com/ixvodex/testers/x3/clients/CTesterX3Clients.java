/*
 * Drives several remote clients from an interactive console and runs offline checks on protocol
 * structures. The base console passes each line to monitorCommand, which dispatches on the first
 * word, and group commands such as ixvodex, sadfsq and imp dispatch again on the second word.
 * Clients and pools persist in fields between commands, so a create has to come before the calls
 * that use it, and disposeTester closes the clients still open. Configuration XML comes from
 * configs/<subfolder> under the working directory, or else from the classpath, and a numeric
 * argument usually picks a file by its position in a listing. Scripts run through javax.script,
 * and funcext turns Java values into remote subprogram parameters and copies returned values back
 * into array arguments.
 */
package com.ixvodex.testers.x3.clients;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CBytesBufferFile;
import com.ixvodex.util.CBytesFacilities;
import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.CFileFacilities;
import com.ixvodex.util.CFormatedLog;
import com.ixvodex.util.COsFacilities;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFile;
import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IBytesBuffer;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.util.xml.CXmlFormater;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexClient;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexConfig;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexContext;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexRequest;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmArgs;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.client.ixvodex.CSplashInfos;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntry;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatClient;
import com.ixvodex.x3.comm.client.adxwhat.CAdxwhatConfig;
import com.ixvodex.x3.comm.client.printsrv.CReportParams;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpConfig;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpContext;
import com.ixvodex.x3.comm.client.printsrv.CX3ImpReply;
import com.ixvodex.x3.comm.client.printsrv.CX3impClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadFsqFile;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqClient;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqConfig;
import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPool;
import com.ixvodex.x3.comm.client.sadfsq.pool.CSadfsqPoolReply;
import com.ixvodex.x3.comm.protocol.CBlob;
import com.ixvodex.x3.comm.protocol.CSegment;
import com.ixvodex.x3.comm.protocol.CStructIst;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.ixvodex.x3.comm.protocol.ISegmentListner;
import com.ixvodex.x3.comm.protocol.defs.CDefAction;
import com.ixvodex.x3.comm.protocol.defs.CDefDumpeOfDefs;
import com.ixvodex.x3.comm.protocol.defs.CDefNode;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeArg;
import com.ixvodex.x3.comm.protocol.defs.CDefNodeExtend;
import com.ixvodex.x3.comm.protocol.defs.CDefUnMarshFunc;
import com.ixvodex.x3.comm.protocol.defs.CDefsActions;
import com.ixvodex.x3.comm.protocol.defs.CDefsNodes;
import com.ixvodex.x3.comm.protocol.defs.CDefsUnMarshFuncs;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDef;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefs;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsActions;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsNodes;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsUnMarshFuncs;
import com.ixvodex.x3.comm.util.CCommException;
import com.ixvodex.x3.comm.util.CCommProtocolNum;
import com.ixvodex.x3.comm.util.CCommReply;
import com.zenvonor.x3.comm.protocol.client.IIxvodexClient;
import com.zenvonor.x3.comm.protocol.client.IIxvodexRequest;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.w3c.dom.Document;

/**
 * Implements listenSegment by printing the description of each segment passed to it. As a
 * CConsoleTester subclass it adds its commands through monitorCommand and their help text through
 * buildHelp. It keeps one Ixvodex client, one X3Imp client, one SadFsq client and one pool of each
 * of the Ixvodex and SadFsq kinds at a time.
 */
public class CTesterX3Clients extends CConsoleTester implements ISegmentListner {

   /**
    * Top-level command words are compared in monitorCommand, and the indented ones are second
    * words compared inside displayIxvodex. Values such as "confs" or "create" repeat across
    * groups, because each group dispatcher compares only its own set.
    */
   private   static final String  CMDE_IXVODEX              = "ixvodex";
   private   static final String     CMDE_IXVODEX_CALL         = "call";
   private   static final String     CMDE_IXVODEX_CALLDEF      = "calldef";
   private   static final String     CMDE_IXVODEX_CALLDEFS     = "calldefs";
   private   static final String     CMDE_IXVODEX_DESTROY      = "destroy";
   private   static final String     CMDE_IXVODEX_DUMP_NODES   = "dump";
   private   static final String     CMDE_IXVODEX_CONFIG       = "conf";
   private   static final String     CMDE_IXVODEX_CONFIGS      = "confs";
   private   static final String     CMDE_IXVODEX_CREATE       = "create";
   private   static final String     CMDE_IXVODEX_SWITCHDEFS   = "switchdefs";

   /**
    * For these pool commands the entry id is built by appending the next argument to "EXPLOIT0",
    * so "ixvodex poolstart 3" targets EXPLOIT03. The state, info, definition, start, stop, lock
    * and unlock commands use "*" when no argument follows.
    */
   private   static final String     CMDE_IXVODEX_POOL_CALL      = "poolcall";
   private   static final String     CMDE_IXVODEX_POOL_CREATE    = "poolcreate";
   private   static final String     CMDE_IXVODEX_POOL_DELDEF    = "pooldeldef";
   private   static final String     CMDE_IXVODEX_POOL_DESTROY   = "pooldestroy";
   private   static final String     CMDE_IXVODEX_POOL_GETDEF    = "poolgetdef";
   private   static final String     CMDE_IXVODEX_POOL_GETENTRY  = "poolgetentry";
   private   static final String     CMDE_IXVODEX_POOL_GETINFOS  = "poolgetinfos";
   private   static final String     CMDE_IXVODEX_POOL_GETSTATE  = "poolgetstate";
   private   static final String     CMDE_IXVODEX_POOL_LOCK      = "poollock";
   private   static final String     CMDE_IXVODEX_POOL_SETDEF    = "poolsetdef";
   private   static final String     CMDE_IXVODEX_POOL_START     = "poolstart";
   private   static final String     CMDE_IXVODEX_POOL_STOP      = "poolstop";
   private   static final String     CMDE_IXVODEX_POOL_UNLOCK    = "poolunlock";

   /**
    * Handled by displayAdxWhat. "confs" prints the same configsadonix listing as "ixvodex confs",
    * and "get" accepts those indices as its second argument.
    */
   private   static final String  CMDE_ADXWHAT             = "adxwhat";
   private   static final String     CMDE_ADXWHAT_CONFIGS     = "confs";
   private   static final String     CMDE_ADXWHAT_GET         = "get";

   /**
    * Each one runs a fixed list of console lines through execLine, so every step is parsed and
    * dispatched exactly as if it had been typed.
    */
   private   static final String  CMDE_AUTO                = "auto";
   private   static final String     CMDE_AUTO_JAVACALLS      = "javacalls";
   private   static final String     CMDE_AUTO_JAVACALLS2     = "javacalls2";

   /**
    * These commands work on protocol structures in memory and need no connection.
    */
   private   static final String  CMDE_LENRESU             = "lenresu";
   private   static final String  CMDE_LOAD_PROTOCOL_DEF   = "loadpdef";
   private   static final String  CMDE_LOADRESU            = "loadresu";
   private   static final String  CMDE_LOADRESUS           = "loadresus";

   private   static final String  CMDE_NEWIST              = "newist";
   private   static final String  CMDE_NEWRESU             = "newresu";

   private   static final String  CMDE_PROTOCOLNUM         = "protocol";

   /**
    * Only some sadfsq sub-commands have constants here. displaySadFsq matches create, destroy and
    * confs through the ixvodex constants, and the remaining words, such as getfile or run, as
    * literals.
    */
   private   static final String  CMDE_SADFSQ              = "sadfsq";
   private   static final String     CMDE_SADFSQ_AUTO           = "auto";

   private   static final String     CMDE_SADFSQ_POOL_CREATE    = "poolcreate";
   private   static final String     CMDE_SADFSQ_POOL_DESTROY   = "pooldestroy";
   private   static final String     CMDE_SADFSQ_POOL_GETSIZE   = "poolgetsize";
   private   static final String     CMDE_SADFSQ_POOL_GETSTAMP  = "poolgetstamp";

   private   static final String  CMDE_SCRIPT              = "script";
   private   static final String  CMDE_SCRIPTS             = "scripts";
   private   static final String  CMDE_SLEEP               = "sleep";
   private   static final String  CMDE_SPLASH              = "splash";

   /**
    * Handled by displayX3Imp. ping, verif, comp, vers and filevers all go to displayX3ImpGetUi,
    * which receives the word itself as aWhat and picks the client call from it.
    */
   private   static final String  CMDE_X3IMP               = "imp";
   private   static final String     CMDE_X3IMP_COMP         = "comp";
   private   static final String     CMDE_X3IMP_CONFIG       = "conf";
   private   static final String     CMDE_X3IMP_CREATE       = "create";
   private   static final String     CMDE_X3IMP_DESTROY      = "destroy";
   private   static final String     CMDE_X3IMP_PING         = "ping";
   private   static final String     CMDE_X3IMP_VERIF        = "verif";
   private   static final String     CMDE_X3IMP_VERS         = "vers";
   private   static final String     CMDE_X3IMP_FILEVERS     = "filevers";
   private   static final String     CMDE_X3IMP_LAUNCH       = "launch";
   private   static final String     CMDE_X3IMP_STATE        = "state";
   private   static final String     CMDE_X3IMP_RESULT       = "result";

   private   static final String  INCLUDE_COMMENT_OFF      = " -- */\n";
   private   static final String  INCLUDE_COMMENT_ON       = "\n/* -- ";
   private   static final String  INCLUDE_START            = "<include src=\"";

   /**
    * Prints each SadFsq activity report as a console line: listenActivity("copy", 40) adds "copy :
    * [40/100]", and addLine then prefixes the time. It always answers true. One is created by
    * displaySadFsqCreate, and another when a SadFsq client is taken from the Ixvodex client.
    */
   class CActivityistner implements ISadfsqActivityListner {
      CTesterX3Clients pTester;

      CActivityistner(CTesterX3Clients aTester) {
         pTester = aTester;
      }

      @Override
      public boolean listenActivity(String aActivityLib, int aPercent) {
         StringBuilder wSB = new StringBuilder();
         wSB.append(aActivityLib);
         wSB.append(String.format(" : [%d/100]",aPercent));
         pTester.addLine(wSB.toString());
         return true;
      }
   }

   /**
    * Accepts a file whose name ends with ".js". The test is case-sensitive, so listJs does not
    * list "main.JS".
    */
   class FileJs implements FileFilter {
      @Override
      public boolean accept(File pathname) {
         return pathname.getName().endsWith(".js");
      }
   }

   /********************************************************************************************
    * Statiques
    *******************************************************************************************/
   static final String DEFAULT_IXVODEX_CONFIG_FILENAME  = "aydaix05_5199.xml";
   /**
    * These defaults apply when no argument names a file: the X3Imp configuration in
    * configs/configsx3imp and the report parameters in configs/reports.
    */
   static final String DEFAULT_X3IMP_CONFIG_FILENAME   = "astragale_14i.xml";
   static final String DEFAULT_X3IMP_REPORT_FILENAME   = "tabcountry_geode.xml";

   /**
    * Every helper joins these names directly under configs, whatever the indentation shows.
    * getConfigsPoolDir gives configs/adonixpool, displaySadfsqPoolCreate reads from
    * configs/sadfsqpool and displayScript reads from configs/scripts.
    */
   static final String    FOLDER_CONFIGS           = "configs";
   static final String       FOLDER_CONF_ADO       = "configsadonix";
   static final String         FOLDER_CONF_ADOPOOL   = "adonixpool";
   static final String         FOLDER_CONF_FSQPOOL   = "sadfsqpool";
   static final String       FOLDER_CONF_CALLS     = "sgmcalls";
   static final String       FOLDER_CONF_CALLS_2   = "testsackcallint";
   static final String       FOLDER_CONF_CALLS_3   = "testjavacalls";
   static final String       FOLDER_CONF_IMP       = "configsx3imp";
   static final String       FOLDER_CONF_REPORT    = "reports";
   static final String       FOLDER_CONF_SCRIPTS   = "scripts";

   /**
    * FOLDER_SPGMCALLS has the same value as FOLDER_CONF_CALLS. FILES, DATA and TOOL form
    * FILES/DATA and FILES/TOOL under the working directory, and they are used only when the
    * Ixvodex pool is created.
    */
   static final String    FOLDER_CONFIGS_POOL      = "adonixpool";
   static final String    FOLDER_DATA              = "DATA";
   static final String    FOLDER_FILES             = "FILES";
   static final String    FOLDER_SERIALS           = "serials";
   static final String    FOLDER_SPGMCALLS         = "sgmcalls";
   static final String    FOLDER_TOOL              = "TOOL";


   static final String JAVA_VENDOR     = "java.vendor";
   static final String JAVA_VERSION    = "java.version";

   static public String PARAM_TESTER_CANAL_LEVEL            = "tester.canal.level";
   static public String PARAM_TESTER_CANAL_NAME             = "tester.canal.name";
   static public String PARAM_TESTER_CANAL_ON               = "tester.canal.on";
   static public String PARAM_TESTER_TRACE_CLIENT_ID        = "tester.trace.client.id";
   static public String PARAM_TESTER_TRACE_ON               = "tester.trace.on";
   static public String PARAM_TESTER_TRACE_SERVER_HOST      = "tester.trace.server.host";
   static public String PARAM_TESTER_TRACE_SERVER_PORT      = "tester.trace.server.port";

   /**
    * Formats used by funextRecupParam. MESS_NOT_TABLE takes the parameter number, the post index
    * and the value. MESS_CANT_FIND_POST takes the parameter number, the array length, the post
    * index and the value, in that order.
    */
   static final String MESS_NOT_TABLE        = "Le parametre n°%d n'est pas un tableau. Impossible de valoriser le poste [%d] avec la valeur [%s].";
   static final String MESS_CANT_FIND_POST   = "Le parametre tableau n°%d n'a que [%d] postes. Impossible de valoriser le poste [%d] avec la valeur [%s].";

   /**
    * With -nointeractive, the remaining arguments are joined into one ixvodex command and run
    * first. For example, "-nointeractive create 2" runs "ixvodex create 2". The console then still
    * starts with the original arguments. Any throwable ends the process with status 1.
    */
   public static void main(String[] args) {
      // The -nointeractive command runs on its own tester instance, built with no arguments. The
      // console then runs on a second instance, so a client created by that first command is not
      // visible to the console.
      try {
         if((args.length != 0) && args[0].equals("-nointeractive")) {
            CTesterX3Clients wTester = new CTesterX3Clients(new String[] {});
            // Joining with spaces and splitting again turns {"-nointeractive", "create", "2"} into
            // "create 2 " and then into the tokens "create" and "2". An argument that contains
            // spaces is split as well.
            String wCmde = new String();
            for(int i=1; i<args.length; i++) {
               wCmde += args[i]+" ";
            }
            StringTokenizer wST = new StringTokenizer(wCmde);
            wTester.displayIxvodex(wST);
         }
         CConsoleTester.main(new CTesterX3Clients(args));
      } catch (Throwable e) {
         System.out.println("main(): EXCEPTION\n");
         System.out.println(CException.eInString(e));
         System.exit(1);
      }
   }

   /**
    * pIxvodexConfigDocument and pIxvodexConfigName cache the last configsadonix file loaded. They
    * are shared by ixvodex create, ixvodex conf, ixvodex call tab, adxwhat get and sadfsq create,
    * so loading a file through one command changes what the others read.
    */
   CIxvodexClient       pIxvodexClient        = null;
   CLDomDocument       pIxvodexConfigDocument= null;
   String              pIxvodexConfigName    = null;
   CIxvodexPool         pIxvodexPool          = null;
   /**
    * Chosen by switchdefs. It decides which folder calldefs lists, which folder calldef and call
    * xml read, and which listing a numeric call id indexes into.
    */
   private String      pCallDefsFolder      = FOLDER_CONF_CALLS;
   /**
    * Set true by execLine for one line at a time and by the auto and script commands. displayX3Imp
    * and displayX3ImpConfig skip their OK prompt while it is true.
    */
   private boolean     pExecAuto            = false;   //Indique en mode Auto
   CTesterPool         pPool                = null;
   /**
    * Request counter for pool calls. getRequestId increments it before reading it, so the first
    * pool call sends "1" and the second sends "2".
    */
   private long        pRequestId           = 0;
   CSadfsqClient       pSadfsqClient        = null;
   CSadfsqPool         pSadfsqPool          = null;
   /**
    * Same value as FOLDER_CONF_SCRIPTS. Scripts are found under configs/scripts through
    * getSubConfigPath.
    */
   private final   String  pScriptsFolderName   = "scripts";
   CX3impClient        pX3ImpClient         = null;
   CLDomDocument       pX3ImpConfigDocument = null;

   /**
    * Used when script has no argument. displayScript then appends ".js", because the name has no
    * dot.
    */
   static final String SCRIPT_OUVREFERME = "ouvre&ferme";

   public CTesterX3Clients(String[] aArgs) throws CTesterException {
      super(aArgs);
   }

   /**
    * Appends <user.dir>/configs to the builder passed in and returns that same builder, so calls
    * can chain. Nothing is checked on disk.
    */
   public StringBuilder addConfigPathInSB(StringBuilder aSB) {
      aSB.append(System.getProperty("user.dir"));
      aSB.append(File.separatorChar);
      aSB.append(FOLDER_CONFIGS);
      return aSB;
   }

   @Override
   public void addLine(String aLine) {
      // Each line that reaches this overload gets the current time, formatted by
      // getTimeStringMMSSmmm, and a space in front before the base class shows it.
      StringBuilder wSB = new StringBuilder();
      wSB.append(CStringFacilities.getTimeStringMMSSmmm());
      wSB.append(' ');
      wSB.append(aLine);
      super.addLine(wSB.toString());
   }

   public StringBuilder addSubConfigPathInSB(StringBuilder aSB, String aSubFolder) {
      // For example, addSubConfigPathInSB(sb, "reports") appends <user.dir>/configs/reports.
      return addConfigPathInSB(aSB).append(File.separatorChar).append(aSubFolder);
   }

   public StringBuilder addSubScriptPathInSB(StringBuilder aSB, String aSubFolder) {
      // Adds the scripts folder and then the sub-folder, so "lib" gives
      // <user.dir>/configs/scripts/lib.
      return addSubConfigPathInSB(aSB, getScriptsFolderName()).append(File.separatorChar).append(aSubFolder);
   }

   /**
    * Same as ixvodex create with no argument: the default configsadonix file and a KILO client.
    */
   public void ixvodexCreate() throws Exception {
      ixvodexCreate(DEFAULT_IXVODEX_CONFIG_FILENAME,IIxvodexClient.ETypeClient.KILO);
   }

   /**
    * Opens the single Ixvodex connection from a file in configs/configsadonix. An existing client
    * object is reused for the new connect. Connection errors are recorded in the reply and printed
    * rather than thrown. Errors from loading or reading the configuration still propagate, since
    * they happen outside the try.
    */
   public void ixvodexCreate(String aConfigName, IIxvodexClient.ETypeClient aType) throws Exception {
      // The reply exists before any work, so the refusal below, a failed connect and an exception
      // all report through the same object.
      CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1,1);
      // A connected client is never replaced. A client object whose server is no longer connected
      // falls through and is connected again.
      if(pIxvodexClient!=null && pIxvodexClient.isServerConnected()) {
         wIxvodexReply.setStatusNOTOK(new Exception("connection already opened"));
      } else {
         // Loads the file only when its name differs from the cached one. displayIxvodexCreate
         // clears the cache first when a name was given, which forces a fresh read.
         changeConfig(aConfigName);
         CTesterConfigIxvodexClient wIxvodexClientConfig = new CTesterConfigIxvodexClient(pTracer,pIxvodexConfigDocument);
         CIxvodexContext wIxvodexContext = wIxvodexClientConfig.getIxvodexContext();
         // The session weight from the configuration is copied into the context here, before
         // connect reads the context.
         int wSessionWeight = wIxvodexClientConfig.getSessionWeight();
         addLineDescr("- SessionWeight",wSessionWeight);
         wIxvodexContext.setX3SessionWeight(wSessionWeight);
         final String wSeparator = "\n\t";
         addLine(new StringBuilder().append("- Current config:").append(wSeparator).append(wIxvodexContext.toStringDescr(wSeparator)).toString());

         // Each trace block borrows a buffer with popTraceBuffer and returns it with
         // pushTraceBuffer once traced. The text is built only when the level filter, or the calls
         // flag in other blocks, lets it pass.
         if(pTracer.traceLevelFilter(1)) {
            CTraceBuffer wTB  = pTracer.popTraceBuffer();
            wTB.appendMethodName("displayIxvodexCreate");
            wTB.append("CONTEXT");
            wTB.append(wIxvodexContext.toStringDescr());
            pTracer.trace(this, 1, wTB);
            pTracer.pushTraceBuffer(wTB);
         }

         try {
            CIxvodexConfig wConfig = wIxvodexClientConfig.getIxvodexConfig();
            // A client object is built only when the field is empty, which means the first time or
            // after the failure reset below. Otherwise the existing object keeps the configuration
            // and type it was built with, and only the new context reaches connect.
            if(pIxvodexClient==null) {
               if(pTracer.isTraceCallsOn()) {
                  CTraceBuffer wTB  = pTracer.popTraceBuffer();
                  wTB.appendMethodName("displayIxvodexCreate");
                  wTB.append("NEW CLIENT");
                  pTracer.trace(this, 1, wTB);
                  pTracer.pushTraceBuffer(wTB);
               }
               pIxvodexClient = new CIxvodexClient(pTracer,wConfig,aType);
            }
            if(pTracer.isTraceCallsOn()) {
               CTraceBuffer wTB  = pTracer.popTraceBuffer();
               wTB.appendMethodName("displayIxvodexCreate");
               wTB.append("CONNECT");
               pTracer.trace(this, 1, wTB);
               pTracer.pushTraceBuffer(wTB);
            }
            // connect fills the reply passed in and returns the reply to use, which replaces the
            // local one.
            wIxvodexReply = pIxvodexClient.connect(wIxvodexContext, wIxvodexReply);
         }catch(Exception e) {
            // deconnect runs on the client before the reply is marked NOTOK, so the object that
            // the reset below drops has been disconnected first.
            if(pIxvodexClient!=null) {
               pIxvodexClient.deconnect();
            }
            pTracer.trace(this,".displayIxvodexCreate",e);
            wIxvodexReply.setStatusNOTOK(e);
         }
         // After a failed connect the field goes back to null, so the next create builds a fresh
         // CIxvodexClient.
         if(!wIxvodexReply.isOk()) {
            pIxvodexClient = null;
         }
      }
      // These lines print on every path, the refusal included. After a failed connect the field is
      // null, and a placeholder text is printed instead of client infos.
      addLine(new StringBuilder().append("- Reply:\n").append(wIxvodexReply.toStringDescr()).toString());
      addLine(new StringBuilder().append("- Client infos:\n\t").append(pIxvodexClient!=null?pIxvodexClient.getClientInfos():"Ixvodex client null").toString());
      // When the reply carries splash infos, they are described through a borrowed trace buffer
      // that is returned afterwards.
      if(wIxvodexReply.hasSplashInfos()) {
         CTraceBuffer wTB  = pTracer.popTraceBuffer();
         addLine(new StringBuilder().append("- Splash infos:\n").append(wIxvodexReply.getSplashInfos().addDescrInTB(wTB).toString()).toString());
         pTracer.pushTraceBuffer(wTB);
      }
      if(!wIxvodexReply.isOk()) {
         // On failure the why code and its text are printed, then every message with its index. A
         // reply with two messages prints "Error messages: 2" followed by entries 0 and 1.
         addLine(new StringBuilder().append("- Error why: ").append(wIxvodexReply.getWhy()).append(',').append(wIxvodexReply.getWhyString()).toString());
         int wMax = wIxvodexReply.getMessages().getNbMessages();
         addLine(new StringBuilder().append("- Error messages: ").append(wMax).toString());
         for(int wI=0; wI<wMax; wI++) {
            addLine(new StringBuilder().append("   . ").append(wIxvodexReply.getMessages().getMessage(wI).toStringDescr(wI)).toString());
         }
      }
      if(pTracer.traceLevelFilter(1)) {
         CTraceBuffer wTB  = pTracer.popTraceBuffer();
         wTB.appendMethodName("displayIxvodexCreate");
         wTB.append("REPLY\n");
         wIxvodexReply.addDescrInTB(wTB);
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
      addLine(new StringBuilder().append("- Ixvodex create: ").append(wIxvodexReply.isOk()).toString());
   }

   /**
    * Sends the deconnect request through a CIxvodexRequest that wraps the client and the reply.
    * The field is cleared whether deconnect succeeds or throws, so the next create always builds a
    * new client.
    */
   public void ixvodexDestroy() {
      pTracer.trace(this,9,".displayIxvodexDestroy\t");
      CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1075,1);
      if(pIxvodexClient == null) {
         wIxvodexReply.setStatusNOTOK(new Exception("no connection opened"));
      } else {
         try{
            // The request carries the reply that deconnect fills and returns.
            IIxvodexRequest wRequest = new CIxvodexRequest(pIxvodexClient,wIxvodexReply);
            wIxvodexReply = pIxvodexClient.deconnect(wRequest);
         }catch(Exception e) {
            pTracer.trace(this,".displayIxvodexDestroy",e);
            wIxvodexReply.setStatusNOTOK(e);
         }
         pIxvodexClient = null;
      }
      addLine(1,wIxvodexReply.toStringDescr());
      if(pTracer.traceLevelFilter(1)) {
         CTraceBuffer wTB  = pTracer.popTraceBuffer();
         wTB.appendMethodName("doActionClose");
         wTB.append("REPLY\n");
         wIxvodexReply.addDescrInTB(wTB);
         pTracer.trace(this, 1, wTB);
         pTracer.pushTraceBuffer(wTB);
      }
   }

   /**
    * Unlike changeConfig, this always rereads the file and replaces both the cached document and
    * its name, then prints the document through CXmlFormater. Errors propagate to the caller,
    * where displayIxvodexConfig catches them.
    */
   public void ixvodexSetConfig(String aConfigName) throws Exception {
      addLine(1,CStringFacilities.toStringDescr("FileName",aConfigName));
      pIxvodexConfigDocument = loadConfigIxvodex(aConfigName);
      pIxvodexConfigName = aConfigName;
      CXmlFormater wFormater = new CXmlFormater();
      addLine(1,wFormater.format(pIxvodexConfigDocument.serialize()));
   }

   /**
    * A token that starts with a digit is an index into the XML files of the current
    * call-definitions folder, in the order printed by "ixvodex calldefs". Any other token is a file
    * name. A digit-led token must be a whole number ("6a" throws NumberFormatException) and must
    * lie within the list, otherwise get throws.
    */
   private String buildIxvodexCallXmlId(String aString) throws Exception {
      if(aString!=null && aString.length()!=0 && Character.isDigit(aString.charAt(0))) {
         int wIdx = Integer.parseInt(aString);
         addLineDescr("Def index",String.valueOf(wIdx));
         // The listing is rebuilt on every call, so a file added or removed after "ixvodex
         // calldefs" shifts the indices.
         List<File> wFiles= getXmlFilesInConfigFolder(getCallDefsFolder());
         return wFiles.get(wIdx).getName();
      }
      return aString;
   }

   /**
    * Same rule applied to configs/configsadonix, whose indices are printed by "ixvodex confs".
    * Example: "ixvodex create 2" uses the third file of that listing.
    */
   private String buildIxvodexConfXmlId(String aString) throws Exception {
      if(aString!=null && aString.length()!=0 && Character.isDigit(aString.charAt(0))) {
         int wIdx = Integer.parseInt(aString);
         addLineDescr("Def index",String.valueOf(wIdx));
         // The folder is listed again each time, so an index always refers to the current content
         // of configs/configsadonix.
         ArrayList<File> wFiles= getXmlFilesInConfigFolder(FOLDER_CONF_ADO);
         return wFiles.get(wIdx).getName();
      }
      return aString;
   }

   /**
    * Maps the switchdefs argument to a folder name. "2" gives testsackcallint, "3" gives
    * testjavacalls, and any other integer, such as "1" or "9", gives sgmcalls. A non-numeric
    * argument such as "testbundlecall" is used as the folder name, and null or empty gives
    * sgmcalls.
    */
   private String buildCallDefsFolderId(String aCmdeArg) {
      if(aCmdeArg!=null && aCmdeArg.length()!=0){
         try {
            int wDefsFolderIdx = Integer.parseInt(aCmdeArg);
            switch(wDefsFolderIdx) {
            case 2 : return FOLDER_CONF_CALLS_2;
            case 3 : return FOLDER_CONF_CALLS_3;
            default: return FOLDER_CONF_CALLS;
            }
         }catch(Exception e){
            //not a number: the argument is the folder name
         }
         return aCmdeArg;
      }
      return FOLDER_CONF_CALLS;
   }

   @Override
   protected void buildHelp(StringBuilder aHelp) {
      super.buildHelp(aHelp);
      aHelp.append(CMDE_ADXWHAT).append('\n');
      aHelp.append("\t confs   : liste les fichiers XML decrivant les connexions.\n");
      aHelp.append("\t get [ InfoID [ fichier_config | numero_fichier_config ]] : demande d'une info.\n");
      aHelp.append("\t\t DBTYP      //ex: ORACLE\n");
      aHelp.append("\t\t ADXDIR     //ex: /home1/adox3\n");
      aHelp.append("\t\t PATH       //ex: ${ADXDIR}/bin:${ADXDIR}/ebin:${ORACLE_HOME}/bin:${PATH}\n");
      aHelp.append("\t\t TMPDIR     //ex: /home1/adox3/tmp\n");
      aHelp.append("\t\t ADXTERM    //ex:\n");
      aHelp.append("\t\t ADXORAOPT  //ex: 2\n");
      aHelp.append("\t\t ORACLE_HOME//ex: /orasoft/app/oracle/product/8.0.6\n");
      aHelp.append("\t\t ORACLE_SID //ex: X80\n");
      aHelp.append("\t\t NLS_SORT   //ex: BINARY\n");
      aHelp.append("\t\t NLS_LANG   //ex: AMERICAN_AMERICA.WE8ISO8859P1\n");

      aHelp.append(CMDE_SADFSQ).append('\n');
      aHelp.append("\t ").append(CMDE_IXVODEX_CREATE       ).append(" [host [port [osuser [ospass]]]]:  cree le client SadFsq. (unsecure si pas d'osuser)\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_DESTROY      ).append("             :  supprime le client SadFsq.\n");
      aHelp.append("\t ").append("connect").append(":    connecte le client a un serveur SadFsq (les commandes ne lance plus le serveur SadFsq a chaque fois).\n");
      aHelp.append("\t ").append("deconnect").append(":  deconnecte le client d'un serveur SadFsq.\n");
      aHelp.append("\t ").append("run").append(" 'cmde': lance la commande 'cmde'.\n");
      aHelp.append("\t ").append("kill").append(" 'pid': tue le process 'pid'.\n");
      aHelp.append("\t ").append("delfile ").append(" 'path' './toto.txt':    detruit un fichier '@./toto$txt'.\n");
      aHelp.append("\t ").append("getfile ").append(" 'path' './toto.txt':    lit un fichier '@./toto$txt'.\n");
      aHelp.append("\t ").append("putfile ").append(" 'path' './toto.txt':    cree un fichier '@./toto$txt'.\n");
      aHelp.append("\t ").append("delfile ").append(" 'folder' 'path' 'name' 'ext':    detruit un fichier '@folder.path/name$ext'.\n");
      aHelp.append("\t ").append("getfile ").append(" 'folder' 'path' 'name' 'ext':    lit un fichier '@folder.path/name$ext'.\n");
      aHelp.append("\t ").append("putfile ").append(" 'folder' 'path' 'name' 'ext':    cree un fichier '@folder.path/name$ext'.\n");
      aHelp.append("\t ").append("getsize ").append(" 'folder' 'path' 'name' 'ext':    retourne la taille du fichier '@folder.path/name$ext'.\n");
      aHelp.append("\t ").append("getpath ").append(" 'folder' 'path' 'name' 'ext':    retourne le chemin complet du fichier '@folder.path/name$ext'.\n");
      aHelp.append("\t ").append("getstamp").append(" 'folder' 'path' 'name' 'ext':    retourne le chemin complet du fichier '@folder.path/name$ext'.\n");
      aHelp.append("\t ").append(CMDE_SADFSQ_POOL_CREATE).append("\n");
      aHelp.append("\t ").append(CMDE_SADFSQ_POOL_DESTROY).append("\n");
      aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSIZE).append(" 'host' 'port' 'path' './toto.txt' ").append("\n");
      aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSIZE).append(" 'host' 'port' 'folder' 'path' 'name' 'ext' ").append("\n");
      aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSTAMP).append(" 'host' 'port' 'path' './toto.txt' ").append("\n");
      aHelp.append("\t ").append(CMDE_SADFSQ_POOL_GETSTAMP).append(" 'host' 'port' 'folder' 'path' 'name' 'ext' ").append("\n");
      aHelp.append('\n');

      aHelp.append(CMDE_IXVODEX).append('\n');
      aHelp.append("\t ").append(CMDE_IXVODEX_CONFIGS      ).append("   : liste les fichiers XML decrivant les connexions.\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_CREATE       ).append(" [fichier_config | numero_fichier_config] :  cree le client Ixvodex.\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_CALL         ).append("   [type [fichier_call] u [numero fichier_call]] : appelle le sous programme decrit dans le fichier.\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_CALLDEFS     ).append(" : liste les fichiers XML decrivant les appels de sous programme.\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_DESTROY      ).append("  : supprime le client Ixvodex.\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_CREATE  ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_SETDEF   ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_DELDEF   ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_DESTROY  ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETDEF   ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETENTRY ).append("ex: 1 DEMO none FRA\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_CALL     ).append("ex: 1 QLFWSADD DEMO none FRA\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETINFOS ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_GETSTATE ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_STOP      ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_START     ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_LOCK      ).append("\n");
      aHelp.append("\t ").append(CMDE_IXVODEX_POOL_UNLOCK    ).append("\n");
      aHelp.append('\n');

      aHelp.append(CMDE_X3IMP).append("\t ex: imp create printsrv.example 1889 demo demo \n");
      aHelp.append("\t ").append(CMDE_X3IMP_CREATE  ).append(" host port osuser ospass  : cree le client X3Imp.\n"     );
      aHelp.append("\t ").append(CMDE_X3IMP_DESTROY ).append(" : supprime le client X3Imp.\n"                           );
      aHelp.append("\t ").append(CMDE_X3IMP_CONFIG  ).append(" : configure le client X3Imp a partir du fichier 'config_xxxxxxxxx.xml'.\n");
      aHelp.append("\t ").append(CMDE_X3IMP_COMP    ).append(" : demande le computer name du serveur.\n"              );
      aHelp.append("\t ").append(CMDE_X3IMP_PING    ).append(" : ping le serveur.\n"                                  );
      aHelp.append("\t ").append(CMDE_X3IMP_VERIF   ).append(" : verifie l'existence d'une declaration DOSSIER/SERVEUR/SERVICE.\n");
      aHelp.append("\t ").append(CMDE_X3IMP_VERS    ).append(" : demande la version  du serveur.\n"                   );
      aHelp.append("\t ").append(CMDE_X3IMP_FILEVERS).append(" : demande la numero de build  serveur.\n"              );
      aHelp.append("\t ").append(CMDE_X3IMP_LAUNCH  ).append(" : lance un job\n"        );
      aHelp.append("\t ").append(CMDE_X3IMP_STATE   ).append(" : demande l'etat d'un job\n" );
      aHelp.append("\t ").append(CMDE_X3IMP_RESULT  ).append(" : demande le resultat d'un job\n" );
      aHelp.append('\n');

      aHelp.append(CMDE_SPLASH).append(" : teste le chargement d'un buffer splash").append('\n');
      aHelp.append("\t\texemples: ").append('\n');
      aHelp.append("\t\t\t").append(CMDE_SPLASH).append(" [file] [serial_ixvodex] (a partir du fichier \"serial_ixvodex\")").append('\n');
      aHelp.append("\t\t\t").append(CMDE_SPLASH).append(" [buffer]               (a partir d'un buffer calcule)").append('\n');

      aHelp.append(CMDE_LOADRESU).append(" : teste le chargement d'1 resu ").append('\n');
      aHelp.append("\t\texemples: ").append('\n');
      aHelp.append("\t\t\t").append(CMDE_LOADRESU).append(" [.x2F.x07.xC1.x03.x0E.x0F.x5B.x41.x24] (ex: 3.1415)").append('\n');
      aHelp.append(CMDE_LOADRESUS).append(" : teste le chargement de n resus").append('\n');


      aHelp.append(CMDE_NEWIST).append('\n');
      aHelp.append("\t\texemples: ").append('\n');
      aHelp.append("\t\t\t").append(CMDE_NEWIST).append(" [B,A,A1,0]     (fenetre 2, ecran 1, bloc 1, champ 1, index 0)").append('\n');

      aHelp.append(CMDE_NEWRESU).append(" : teste la serialisation/deserialisation d'un resus").append('\n');
      aHelp.append("\t\texemples: ").append('\n');
      aHelp.append("\t\t\t").append(CMDE_NEWRESU).append(" [5] [3.14]     (decimal pi)").append('\n');
      aHelp.append("\t\t\t").append(CMDE_NEWRESU).append(" [8] [15990101] (date nulle)").append('\n');
      aHelp.append("\t\t\t").append(CMDE_NEWRESU).append(" [7] [toto]     (chaine \"toto\")").append('\n');

      aHelp.append(CMDE_LOAD_PROTOCOL_DEF).append(": teste le chargement d'une definition de protocole");
      aHelp.append("\t\texemple :").append("\n");
      aHelp.append("\t\t\t").append(CMDE_LOAD_PROTOCOL_DEF).append(" [150067] (numero de protocole) [list | compare | old ] [action | node | unmarshFunc] [number] (node number) ").append('\n');
      aHelp.append("\t\t\t").append(CMDE_LOAD_PROTOCOL_DEF).append(" [prot_def_1500067] (nom du fichier de properties definissant le protocole)").append('\n');
   }

   /**
    * Reads up to four tokens: X3 folder, path, name and extension. A token that starts with '-'
    * stands for no value, so "SUPERV tmp - demo" gives folder SUPERV, path tmp, no name and
    * extension demo. A missing token also gives null.
    */
   private CSadFsqFile buildSadfsq(StringTokenizer aST) throws Exception {
      CSadFsqFile wSadFsqFile = null;
      //1st: X3 folder.
      String wX3Folder = null;
      if(aST.hasMoreTokens()){ wX3Folder = aST.nextToken(); }
      if(wX3Folder!=null && wX3Folder.length()>0 && wX3Folder.charAt(0)=='-'){
         wX3Folder=null;
      }
      //2nd: X3 path.
      String wFilePath = null;
      if(aST.hasMoreTokens()){ wFilePath = aST.nextToken(); }
      if(wFilePath!=null && wFilePath.length()>0 && wFilePath.charAt(0)=='-'){
         wFilePath=null;
      }
      // When the first token is "path", the second token is a full path and the method returns
      // here, leaving later tokens unread. In "putfile path ./a.txt /tmp/b.txt", the token
      // /tmp/b.txt therefore remains for putfile's local path.
      if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("path")) {
         wSadFsqFile = new CSadFsqFile(wFilePath);
         return wSadFsqFile;
      }
      //3rd: file name.
      String wFileName = null;
      if(aST.hasMoreTokens()){ wFileName = aST.nextToken(); }
      if(wFileName!=null && wFileName.length()>0 && wFileName.charAt(0)=='-'){
         wFileName = null;
      }
      //4rd: file extention.
      String wFileExt = null;
      if(aST.hasMoreTokens()){ wFileExt = aST.nextToken(); }
      if(wFileExt!=null && wFileExt.length()>0 && wFileExt.charAt(0)=='-'){
         wFileExt = null;
      }
      //si test: force xml path.
      if      (wX3Folder!=null && wX3Folder.equalsIgnoreCase("testA")) {
         wX3Folder   = "X3_PUB";
         wFilePath   = "SUPERV/GEN/ALL/WEBS";
         wFileName   = "QLFWSADD";
         wFileExt    = "xml";
      }else if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("testB")) {
         wX3Folder   = null;
         wFilePath   = "tmp/";
         wFileName   = "cre_apl_TST140";
         wFileExt    = "log";
      }else if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("testC")) {
         wX3Folder   = "X3_PUB";
         wFilePath   = "SUPERV/GEN/FRA/FENW";
         wFileName   = "WIMBIPP1";
         wFileExt    = "xml";
      }else if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("path")) {
         wSadFsqFile = new CSadFsqFile(wFilePath);
      }
      // Reached for the four-part form and for the presets. The four values are passed as they
      // stand, nulls included.
      if(wSadFsqFile==null) {
         wSadFsqFile = new CSadFsqFile(wX3Folder,wFilePath,wFileName,wFileExt);
      }
      return wSadFsqFile;
   }

   private String buildScriptName(String aString) throws Exception {
      // Only an all-digit name counts as an index, whereas the call and config ids look at the
      // first character alone, so "1a" is taken as a file name. The index refers to the order that
      // listJs returns and that "scripts" prints.
      if(aString!=null && aString.length()!=0 && isScriptNameNumeric(aString)) {
         int wIdx = Integer.parseInt(aString);
         addLineDescr("Def index",String.valueOf(wIdx));
         List<File> wFiles= listJs();
         return wFiles.get(wIdx).getName();
      }
      return aString;
   }

   /**
    * Calls funcext and drops its result. Values written back into array arguments are kept.
    */
   public void callext(String aMethoId, Object... aArgs) throws Throwable {
      funcext(aMethoId, aArgs);
   }

   /**
    * Reloads only when nothing is loaded yet or the name differs from the last one loaded. The
    * same name reuses the cached document even if the file has changed on disk. Callers that must
    * reread the file clear pIxvodexConfigDocument first, as displayIxvodexCreate does. Returns
    * whether a load happened.
    */
   private boolean changeConfig(String aConfigName) throws Exception {
      boolean wChange = pIxvodexConfigDocument==null || pIxvodexConfigName==null || !pIxvodexConfigName.equals(aConfigName);
      if(wChange) {
         addLine(new StringBuilder("- Load config [").append(aConfigName).append("]").toString());
         pIxvodexConfigDocument = loadConfigIxvodex(aConfigName);
         pIxvodexConfigName = aConfigName;
      }
      return wChange;
   }

   /**
    * A whole Double becomes an Integer, so 3.0 gives 3, while 3.5 and 1.0E7 stay Double according
    * to isDoubleIsInteger. Other objects are returned unchanged.
    */
   public Object convertJavaScriptObjValue(Object aObj) {
      if(aObj instanceof Double){
         Double wDouble = (Double)aObj;
         if(isDoubleIsInteger(wDouble)) {
            return new Integer(wDouble.intValue());
         }
      }
      return aObj;
   }

   /**
    * Prints the action's id, kind and label, then the id, info and type of each definition
    * argument, then the type and info of each extension. A null list prints only its header and
    * separator.
    */
   void displayActionNode(CDefAction wAction) {
      addLine(Integer.toString(wAction.getId()));
      addLine(wAction.getKindLibInString());
      addLine(wAction.getLib());
      addLine("list of NodeArg");
      for(int i=0;wAction.getDefinitionArgs()!=null && i<wAction.getDefinitionArgs().size();i++){
    	  CDefNodeArg wDefArg = wAction.getDefinitionArgs().get(i);
    	  addLine(wDefArg.getId());
    	  addLine(wDefArg.getInfo());
    	  addLine(wDefArg.getTypeInString());
      }
      addLine("----------------------");
      addLine("list of NodeArgExtends");
      for(int i=0;wAction.getDefinitionExtends()!=null && i<wAction.getDefinitionExtends().size();i++){
    	  CDefNodeExtend wDefArg = wAction.getDefinitionExtends().get(i);
    	  addLine(wDefArg.getTypeInString());
    	  addLine(wDefArg.getInfo());
      }
      addLine("----------------------");
   }

   /**
    * A missing sub-command becomes "???" and falls to the unknown-command line. A throwable from
    * any handler is printed with its stack as ixvodex NOTOK; otherwise "ixvodex END" follows, even
    * for an unknown word.
    */
   public void displayIxvodex(StringTokenizer aST) {
      String wCmde = "???";
      if(aST.hasMoreTokens()){ wCmde = aST.nextToken(); }
      try {
         if      (wCmde.equals(CMDE_IXVODEX_CONFIG      )) {
            displayIxvodexConfig(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_CONFIGS      )) {
            displayIxvodexConfigs(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_CREATE       )) {
            displayIxvodexCreate(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_CALL         )) {
            displayIxvodexCall(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_CALLDEFS     )) {
            displayIxvodexCallDefs(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_SWITCHDEFS   )) {
            displayIxvodexSwitchDefs(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_CALLDEF      )) {
            displayIxvodexCallDef(aST);
         } else if(wCmde.equals(CMDE_IXVODEX_DESTROY      )) {
            displayIxvodexDestroy(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_CREATE   )) {
            displayIxvodexPoolCreate(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_SETDEF   )) {
            displayIxvodexPoolAddOneEntries(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_DELDEF   )) {
            displayIxvodexPoolDelEntries(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_DESTROY  )) {
            displayIxvodexPoolDestroy(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_GETDEF   )) {
            displayIxvodexPoolGetDef(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_GETENTRY )) {
            displayIxvodexPoolGetEntry(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_GETINFOS )) {
            displayIxvodexPoolGetInfos(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_GETSTATE )) {
            displayIxvodexPoolGetState(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_CALL     )) {
            displayIxvodexPoolCall(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_STOP     )) {
            displayIxvodexPoolStop(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_START    )) {
            displayIxvodexPoolStart(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_LOCK     )) {
            displayIxvodexPoolLock(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_POOL_UNLOCK   )) {
            displayIxvodexPoolUnlock(aST);
         }else if(wCmde.equals(CMDE_IXVODEX_DUMP_NODES )) {
             displayIxvodexDumpNodes(aST);
         } else {
            addLine(1, new StringBuilder().append("unknwon command[").append(wCmde).append("]").toString());
         }
         addLineAndPrompt(1, "ixvodex END");
      }catch(Throwable e) {
         addLineAndPrompt(1,new StringBuilder().append("ixvodex NOTOK").append('\n').append(CException.eInString(e)).toString());
      }
   }

   /**
    * The kind word defaults to XML. TAB reads the call from configs/sgmcalls through
    * CTesterSpgmCall, and ZERO sends a built-in call. Any other word leaves the initial reply
    * untouched and sends nothing.
    */
   void displayIxvodexCall(StringTokenizer aST) {
      addLine(1,"ixvodex call START");
      // The trace channel level is saved because a successful result lowers it while the XML is
      // printed; it is put back at the end.
      int wMemorizedTraceLevel = this.getTraceChanelLevel();

      CIxvodexReply wIxvodexReply = new CIxvodexReply(pTracer, 1077,1);
      if(pIxvodexClient!=null && pIxvodexClient.isServerConnected()) {
         String wKind = "XML";
         if(aST.hasMoreTokens()) { wKind = aST.nextToken(); } //XML | TAB | ZERO
         try {
            if("XML".equalsIgnoreCase(wKind)) {
               wIxvodexReply = displayIxvodexCallXml(aST);
            } else if("TAB".equalsIgnoreCase(wKind)) {
               wIxvodexReply = displayIxvodexCallArray(aST);
            } else if("ZERO".equalsIgnoreCase(wKind)) {
               wIxvodexReply = displayIxvodexCalTest0(aST);
            }
         }catch (Exception e) {
             wIxvodexReply.setStatusNOTOK(e);
         }
      }else{
		 // Without a connection, an exception recorded when the client closed is reported if there
		 // is one; otherwise a plain "no connection opened." message is reported.
		 if(pIxvodexClient!=null && pIxvodexClient.hasCloseException()){
		  wIxvodexReply.setStatusNOTOK(pIxvodexClient.getCloseException());
		 }else{
		  wIxvodexReply.setStatusNOTOK(new Exception("no connection opened."));
		 }
		}

		if(!wIxvodexReply.isOk()) {
			addLine(1,wIxvodexReply.toStringDescrFull());
			addLine(1,"callNOTOK (!IxvodexReply.isOk)");
		}else{
			CIxvodexSpgmResult wSpgmResult = wIxvodexReply.getIxvodexSpgmResult();
			if(wSpgmResult==null) {
				addLine("callNOTOK (no SpgmResult)");
			}else{
				// Lowers the channel level to at most 1: a level of 5 becomes 1, and 0 stays 0.
				this.setTraceChanelLevel( Math.min(1,this.getTraceChanelLevel()) );
				String wXml = wSpgmResult.getXml();
				addLineDescr("SpgmResult",wSpgmResult.toStringDescr(wSpgmResult.getNbParams(),"\n") );
				addLine();
				addLine(new CXmlFormater(pTracer).format(wXml));
				addLine();
				addLine("callOK");
			}
		}

		if(pTracer.isTraceCallsOn()) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayIxvodexCall");
			wTB.append("REPLY\n");
			wIxvodexReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
		this.setTraceChanelLevel(wMemorizedTraceLevel);
	}

	/**
	 * Needs a connected client, which displayIxvodexCall checks. The default call is QLFXSADD. The
	 * call XML is echoed, parsed and handed to CTesterSpgmCall, and its argument list is sent.
	 */
	CIxvodexReply displayIxvodexCallArray(StringTokenizer aST) throws Exception {
		// Only the document is set here, not pIxvodexConfigName, so the next changeConfig sees a
		// null name and reloads.
		if(pIxvodexConfigDocument==null) {
			String wFileName = DEFAULT_IXVODEX_CONFIG_FILENAME;
				addLine(1,CStringFacilities.toStringDescr("FileName",wFileName));
				pIxvodexConfigDocument = loadConfigIxvodex(wFileName);
		}
		String wSpgmId = "QLFXSADD";
		if(aST.hasMoreTokens()) { wSpgmId = buildIxvodexCallXmlId(aST.nextToken());}
		// A name without a dot gets ".xml": "QLFXSADD" becomes "QLFXSADD.xml", while
		// "QLFXSADD.txt" is kept as it is.
		if(wSpgmId.indexOf('.')<0) {
			wSpgmId += ".xml";
		}
		// getSgmCallFile reads from configs/sgmcalls, whichever folder switchdefs selected.
		String wSpgmXmlDef = getSgmCallFile(wSpgmId).readAll();
		addLine(wSpgmXmlDef);
		CLDomParser wLDomParser = new CLDomParser(getTracer());
		CTesterSpgmCall wSpgmCall = new CTesterSpgmCall(pTracer,wLDomParser.parse(wSpgmXmlDef));

		return pIxvodexClient.sendActionCallRemote(wSpgmCall.getSrvCallRemoteFuncArgs());
	}

	/**
	 * Needs no connection. Reads the call definition from the selected folder (default MONITEUR),
	 * then prints the root element and the whole serialized document, both formatted.
	 */
	void displayIxvodexCallDef(StringTokenizer aST) throws Exception {
		addLine(1,"ixvodex calldef START");
		String wCallId = "MONITEUR";
		if(aST.hasMoreTokens()) { wCallId = buildIxvodexCallXmlId(aST.nextToken()); }
		if(wCallId.indexOf('.')<0) {
			wCallId += ".xml";
		}
		addLineDescr("dump call def",wCallId);
		CLDomDocument wDom = loadConfig(getCallDefsFolder(), wCallId);
		CXmlFormater wFormater = new CXmlFormater();
		addLine(wFormater.format(wDom.getDocumentElement()));
		addLine(wFormater.format(wDom.serialize()));
	}

	/**
	 * Prints "Def n : name" for each XML file of the selected folder. These n are the numbers that
	 * call, calldef and poolcall accept.
	 */
	void displayIxvodexCallDefs(StringTokenizer aST) throws Exception {
		addLine(1,"ixvodex calldef START");
		ArrayList<File> wFiles = getXmlFilesInConfigFolder(getCallDefsFolder());
		int wMax = wFiles.size();
		for(int wI=0; wI<wMax; wI++) {
			File wFile = wFiles.get(wI);
			addLine(new StringBuilder().append("Def ").append(wI).append(" : ").append(wFile.getName()).toString());
		}
	}

	/**
	 * The root element of the call file is sent as it is, without the CTesterSpgmCall step that
	 * the TAB path uses.
	 */
	CIxvodexReply displayIxvodexCallXml(StringTokenizer aST) throws Exception {
		addLine(1, "ixvodex call xml");

		String wCallId = "MONITEUR";
		if(aST.hasMoreTokens()) { wCallId = buildIxvodexCallXmlId(aST.nextToken()); }

		if(wCallId.indexOf('.')<0) {
			wCallId += ".xml";
		}
		//Charge l'xml decrivant le call dans un xml document
		CLDomDocument wDom = loadConfig(getCallDefsFolder(), wCallId);
		//extrait le element spgmcall du document xml de la configuration du call
		CLDomElement wSpgmElmt = wDom.getDocumentElement();
		//lance le call remote (!=call local definit dans k.actions)
		return pIxvodexClient.sendActionCallRemote(wSpgmElmt);
	}

	/**
	 * Builds the argument list by hand, with no configuration file: the subprogram identifier,
	 * then the list of parameter definition ids, then the list of values, in that order.
	 */
	CIxvodexReply displayIxvodexCalTest0(StringTokenizer aST) {
		String SOUS_PRO_IDENT = "ZZWS:TEST0";
		addLine(1, "Appel du sous programme : ZZWS:TEST0");
		//Les id des params du sous programme a appeler
		ArrayList<Integer> wSousProgParamsDefs = new ArrayList<Integer>();
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));
		wSousProgParamsDefs.add(new Integer(1));

		//Les valeurs des params du sous programme a appeler
		ArrayList<Object> wSousProgParamsValues   = new ArrayList<Object>();
		wSousProgParamsValues.add(new Integer(10));
		wSousProgParamsValues.add(new Integer(2));
		wSousProgParamsValues.add(new Integer(0));

		//Buff op params du sous programme
		ArrayList<Object> wSrvCallRemoteFuncArgs = new ArrayList<Object>();
		wSrvCallRemoteFuncArgs.add(SOUS_PRO_IDENT);
		wSrvCallRemoteFuncArgs.add(wSousProgParamsDefs);
		wSrvCallRemoteFuncArgs.add(wSousProgParamsValues);

		//lance le call remote (!=call local definit dans k.actions)
		return pIxvodexClient.sendActionCallRemote(wSrvCallRemoteFuncArgs);
	}

	/**
	 * Errors are caught here, so the group dispatcher still prints "ixvodex END" after "conf
	 * NOTOK".
	 */
	private void displayIxvodexConfig(StringTokenizer aST) {
		addLine(1,"ixvodex conf START");
		try {
			String wFileName = DEFAULT_IXVODEX_CONFIG_FILENAME;
			if(aST.hasMoreTokens()){ wFileName = buildIxvodexConfXmlId(aST.nextToken()); }
			ixvodexSetConfig(wFileName);
		}catch(Throwable e) {
			addLine(1,new StringBuilder().append("conf NOTOK\n").append(CException.eInString(e)).toString());
		}
	}
	/**
	 * Prints the same configsadonix listing as adxwhat confs.
	 */
	private void displayIxvodexConfigs(StringTokenizer aST) throws Exception {
		addLine(1,"ixvodex confs START");
		displayConfigs(aST);
	}

	/**
	 * Giving a file clears the cached document, so that file is always read again, even when its
	 * name matches the cached one. Without an argument the default name is used, and the cache is
	 * kept if it already holds that name.
	 */
	void displayIxvodexCreate(StringTokenizer aST) throws Exception {
		addLine("ixvodex create START");
		String wConfigName = DEFAULT_IXVODEX_CONFIG_FILENAME;
		if(aST.hasMoreTokens()){
			wConfigName = buildIxvodexConfXmlId(aST.nextToken());
			pIxvodexConfigDocument=null;
		}
		ixvodexCreate(wConfigName,IIxvodexClient.ETypeClient.KILO);
		addLine("ixvodex create END");
	}

	void displayIxvodexDestroy(StringTokenizer aST) {
		addLine("ixvodex destroy START");
		ixvodexDestroy();
		addLine("ixvodex destroy END");
	}
        
        /**
         * Raises the trace channel to level 10 while the node definitions are prepared and dumped.
         * The formatted XML is written to a fixed file in UTF-8, and the previous level is
         * restored afterwards.
         */
        void displayIxvodexDumpNodes(StringTokenizer st) throws Exception {
            addLine("ixvodex dump START");
            int wMemorizedTraceLevel = this.getTraceChanel().getLevel();
            this.getTraceChanel().setLevel(10);
            CDefsNodes.prepareDefs(pTracer);
            String wXmlFlow = CDefDumpeOfDefs.dumpAllNodes(getTraceChanel());
            CXmlFormater wFormater = new CXmlFormater();
            wXmlFlow = wFormater.format(wXmlFlow);
            String wFilePath = "D:\\temp\\dump_nodes_defs.xml";
            CFileFacilities.putFileData(wFilePath, wXmlFlow, "UTF-8");
            addLine("Defs dumped in file=[" + wFilePath + "] nbChar=["+wXmlFlow.length()+"]");
            this.getTraceChanel().setLevel(wMemorizedTraceLevel);
        }

	@SuppressWarnings("unused")
	void displayIxvodexPoolAddOneEntries(StringTokenizer aST) {
		addLine(1,"ixvodex poolsetdef START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wDefEntriesId = "DEFENTRIES_";
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "2";
				if(aST.hasMoreTokens()) { wId = aST.nextToken();}
				wPoolEntriesId += wId;
				wDefEntriesId += wId;
				if(!wDefEntriesId.endsWith(".xml")) { wDefEntriesId+=".xml";}
				addLine(1,new StringBuilder().append("PoolAddOneEntries=[").append(wPoolEntriesId).append(",").append(wPoolEntriesId).append("]").toString());
				String wPoolXmlDef = getConfigPoolFile(wDefEntriesId).readAll();
				addLine(wPoolXmlDef);
				String wResult = pIxvodexPool.admSetPoolDef(wPoolEntriesId,wPoolXmlDef);
				addLine(1,new CXmlFormater().format(wResult));
				addLine(1,new StringBuilder().append("nbPoolEntries=[").append(pIxvodexPool.getNbEntries()).append("]").toString());
			}catch(Exception e){
				// Errors go to the tracer only and print nothing on the console.
				pTracer.trace(this, ".displayIxvodexPoolAddOneEntries", e);
			}
		}
	}

	/**
	 * Arguments in order: entry number (default 1, giving EXPLOIT01), call file as a name or an
	 * index, user (default "*"), password, and language (default FRA), as in "1 QLFWSADD DEMO none
	 * FRA". Each call takes the next request id from getRequestId.
	 */
	void displayIxvodexPoolCall(StringTokenizer aST) {
		addLine(1,"ixvodex poolcall START");
		if(pIxvodexPool == null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "1";
				if(aST.hasMoreTokens()){wId = aST.nextToken();}
				wPoolEntriesId +=wId;

				String wSpgmId = "QLFWSADD";
				if(aST.hasMoreTokens()){ wSpgmId = buildIxvodexCallXmlId(aST.nextToken()); }
				if(wSpgmId.indexOf('.')<0) { wSpgmId += ".xml"; }


				String wUserId = "*";
				if(aST.hasMoreTokens()) {wUserId = aST.nextToken();}

				String wPass = "";
				if(aST.hasMoreTokens()) {
					wPass = aST.nextToken();
					// Any password that starts with "none" means an empty password, so "none" and
					// "none1" both send "".
					if(wPass.startsWith("none")) {wPass="";}
				}

				String wLang = "FRA";
				if(aST.hasMoreTokens()) {wLang = aST.nextToken();}

				addLine(new StringBuilder().append("PoolCall=[").append(wPoolEntriesId).append(',').append(wSpgmId).append("]").toString());

				String wSpgmXmlDef = getSgmCallFile(wSpgmId).readAll();
				CLDomParser wLDomParser = new CLDomParser(getTracer());
				CTesterSpgmCall wSpgmCall = new CTesterSpgmCall(pTracer,wLDomParser.parse(wSpgmXmlDef));

				// The call file name is sent with its ".xml" suffix. The parameters come from
				// configs/sgmcalls through CTesterSpgmCall, as in the TAB call.
				CIxvodexPoolReply wPoolReply = pIxvodexPool.sendActionCallRemote(getRequestId(),wPoolEntriesId, wSpgmId, wUserId, wPass, wLang, wSpgmCall.getSrvCallRemoteFuncArgs());
				addLine(1,new StringBuilder().append("Resultat:").append(wPoolReply.toStringDescr()).toString());
			}catch(Exception e) {
				pTracer.trace(this, ".displayIxvodexPoolCall", e);
				addLine(1,new StringBuilder().append("Exception:").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Creates FILES/DATA/SERVERSLOGS/WAWSVCSERVER and FILES/TOOL/TOOLS/ADXADMIN/CONFIG under the
	 * working directory when they are missing. A CFormatedLog is built in the first, and the pool
	 * is built from a fixed CConfigBase and the second. Errors are only traced and leave the field
	 * null.
	 */
	void displayIxvodexPoolCreate(StringTokenizer aST) {
		addLine(1,"ixvodex poolcreate START");
		if(pIxvodexPool != null) {
			addLine(1,"Ixvodex Pool already exists !");
		}else {
			try {
				// Creates the log directory "...\FILES\DATA\SERVERSLOGS\WAWSVCSERVER"
		        CXFileDir wDataDir = getInstallDataDir();
		        CXFileDir wLogsDir = new CXFileDir(wDataDir, "SERVERSLOGS" + "/" + "WAWSVCSERVER");
		        if(wLogsDir.exists() == false) {
		        	wLogsDir.createHierarchy();
		        }
		        // Logger creation
				CFormatedLog 	wLogger = new CFormatedLog("adxpoollogger_awss.log",wLogsDir.getAbsolutePath());

				//createConfigBase
				CConfigBase wPoolConfigBase = new CConfigBase();
				// The settings below are fixed in code. install.approot points the pool at the
				// FILES/DATA directory created above.
				wPoolConfigBase.setParam("x3server.timeout.sequence",     "120000");
				wPoolConfigBase.setParam("x3server.timeout.reply"   ,     "360000");

				wPoolConfigBase.setParam("install.version" ,        "Safe X3 Web Server v1");
				wPoolConfigBase.setParam("install.versnum" ,        "16w"                 );
				wPoolConfigBase.setParam("install.patch"   ,        "109"                 );
				wPoolConfigBase.setParam("install.approot" , wDataDir.getAbsolutePath());

				wPoolConfigBase.setParam("open.entry.nb.try", 4       );
				wPoolConfigBase.setParam("open.entries.retry.delay", 20000 );

				wPoolConfigBase.setParam("socket.maxretry", 8 );
				wPoolConfigBase.setParam("socket.err.default.maxretry", 8 );
				wPoolConfigBase.setParam("socket.err.retry", "{\"SocketException\":\"default\",\"8\":4,\"100\":2}" );

				// Creates the pool configuration directory
				CXFileDir wConfigDir = new CXFileDir(getInstallToolDir(), "TOOLS/ADXADMIN/CONFIG");
				if(!wConfigDir.exists()) {
					wConfigDir.createHierarchy();
				}

	            pIxvodexPool = new CIxvodexPool(pTracer,wLogger,"awss","FRA",wConfigDir, wPoolConfigBase,null);
				// Prints the number of entries right after construction.
				addLine(1,new StringBuilder().append("PoolCreate=[").append(pIxvodexPool.getNbEntries()).append("]").toString());
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolCreate", e);
			}
		}
	}

	@SuppressWarnings("unused")
	void displayIxvodexPoolDelEntries(StringTokenizer aST) {
		addLine(1,"ixvodex pooldeldef START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wDefEntriesId = "DEFENTRIES_";
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "2";
				if(aST.hasMoreTokens()) { wId = aST.nextToken();}
				if(wId.equals("*")) {
					wPoolEntriesId = wId;
					wDefEntriesId = "";
				}else {
					wPoolEntriesId += wId;
					wDefEntriesId += wId;
				}
				addLine(1,new StringBuilder().append("PoolDelOneEntries=[").append(wPoolEntriesId).append(",").append(wDefEntriesId).append("]").toString());
				String wResult = pIxvodexPool.admDelPoolDef(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
				addLine(1,new StringBuilder().append("NbPoolEntries=[").append(pIxvodexPool.getNbEntries()).append("]").toString());
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolDelOneEntries", e);
			}
		}
	}

	/**
	 * The field is cleared even when dispose throws, so pool create can run again. wDestroyPool
	 * stays false on failure, but it is printed only on success.
	 */
	void displayIxvodexPoolDestroy(StringTokenizer aST) {
		addLine(1,"ixvodex pooldestroy START");
		boolean wDestroyPool = false;
		if(pIxvodexPool==null) {
			addLine(1,"Pool does'nt exist !");
		}else {
			try {
				pIxvodexPool.dispose();
				wDestroyPool = true;
				addLine(1,new StringBuilder().append("PoolDestroy=[").append(wDestroyPool).append("]").toString());
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolDestroy", e);
			}
			pIxvodexPool=null;
		}
	}

	/**
	 * With no argument, every entry is asked for through "*"; an argument n asks for EXPLOIT0n.
	 * The returned XML is formatted before printing.
	 */
	void displayIxvodexPoolGetDef(StringTokenizer aST) {
		addLine(1,"ixvodex poolgetdef START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admGetPoolDef(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolGetDef", e);
			}
		}
	}

	/**
	 * With user "*" the entry is asked for by id only; any other user also sends the password and
	 * language. The argument order matches poolcall without the call file, as in "1 DEMO none
	 * FRA".
	 */
	void displayIxvodexPoolGetEntry(StringTokenizer aST) {
		addLine(1,"ixvodex poolgetentry START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "EXPLOIT0";
				String wId = "1";
				if(aST.hasMoreTokens()){wId = aST.nextToken();}
				wPoolEntriesId +=wId;

				String wUserId = "*";
				if(aST.hasMoreTokens()) {wUserId = aST.nextToken();}

				String wPass = "";
				if(aST.hasMoreTokens()) {
					wPass = aST.nextToken();
					if(wPass.startsWith("none")) {wPass="";}
				}

				String wLang = "FRA";
				if(aST.hasMoreTokens()) {wLang = aST.nextToken();}

				addLine(1,new StringBuilder().append("PoolGetEntry=[").append(wPoolEntriesId).append("]").toString());
				CPoolEntry wEntry = null;
				if(!"*".equals(wUserId)) {
					wEntry= pIxvodexPool.getOneEntry(wPoolEntriesId, wUserId, wPass,wLang);
				}else {
					wEntry= pIxvodexPool.getOneEntry(wPoolEntriesId);
				}
				addLine(1,new StringBuilder().append("Resultat:").append(wEntry.toStringDescr()).toString());
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolGetEntry", e);
				addLine(1,new StringBuilder().append("Exception:").append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Same id rule as poolgetdef: "*" without an argument, EXPLOIT0n with one.
	 */
	void displayIxvodexPoolGetInfos(StringTokenizer aST) {
		addLine(1,"ixvodex poolgetinfos START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admGetPoolInfos(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolGetInfo", e);
			}
		}
	}

	/**
	 * Same id rule. admGetPoolState answers in XML, which is printed formatted.
	 */
	void displayIxvodexPoolGetState(StringTokenizer aST) {
		addLine(1,"ixvodex poolgetstate START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admGetPoolState(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolGetState", e);
			}
		}
	}

	/**
	 * Locks one entry, EXPLOIT0n, or every entry through "*" when no argument is given.
	 */
	void displayIxvodexPoolLock(StringTokenizer aST) {
		addLine(1,"ixvodex poollock STOP");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admLockPoolEntries(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolLock", e);
			}
		}
	}

	/**
	 * Starts one entry or all of them. Errors are only traced.
	 */
	void displayIxvodexPoolStart(StringTokenizer aST) {
		addLine(1,"ixvodex poolstart START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admStartPoolEntries(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolStart", e);
			}
		}
	}

	/**
	 * Stops one entry, or all of them through "*".
	 */
	void displayIxvodexPoolStop(StringTokenizer aST) {
		addLine(1,"ixvodex poolstop START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admStopPoolEntries(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolStop", e);
			}
		}
	}

	/**
	 * Unlocks one entry, or all of them through "*".
	 */
	void displayIxvodexPoolUnlock(StringTokenizer aST) {
		addLine(1,"ixvodex poolunlock START");
		if(pIxvodexPool==null) {
			addLine(1,"Pool doesn't exists !");
		}else {
			try {
				String wPoolEntriesId = "*";
				if(aST.hasMoreTokens()) { wPoolEntriesId= "EXPLOIT0" + aST.nextToken();}
				String wResult = pIxvodexPool.admUnlockPoolEntries(wPoolEntriesId);
				addLine(1,new CXmlFormater().format(wResult));
			}catch(Exception e){
				pTracer.trace(this, ".displayIxvodexPoolUnlock", e);
			}
		}
	}

	/**
	 * Without an argument the selection goes back to sgmcalls. The chosen folder is printed and
	 * kept until the next switchdefs.
	 */
	void displayIxvodexSwitchDefs(StringTokenizer aST) throws Exception {
		addLine(1,"ixvodex switchdefs START");
		String wCmdeArg = FOLDER_CONF_CALLS;
		if(aST.hasMoreTokens()){ wCmdeArg = aST.nextToken();}
		setCallDefsFolder(buildCallDefsFolderId(wCmdeArg));
		addLine(new StringBuilder().append("CallDefs Folder = ").append(getCallDefsFolder()).toString());
	}

	/**
	 * Same layout as displayIxvodex, including its "ixvodex END" and "ixvodex NOTOK" texts.
	 */
	private void displayAdxWhat(StringTokenizer aST) {
		String wCmde = "???";
		if(aST.hasMoreTokens()){ wCmde = aST.nextToken(); }
		try {
			if      (wCmde.equals(CMDE_ADXWHAT_CONFIGS      )) {
				displayAdxWhatConfigs(aST);
			} else if(wCmde.equals(CMDE_ADXWHAT_GET        )) {
				displayAdxWhatGet(aST);
			} else {
				addLine(1, new StringBuilder().append("unknwon command[").append(wCmde).append("]").toString());
			}
			addLineAndPrompt(1, "ixvodex END");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("ixvodex NOTOK").append('\n').append(CException.eInString(e)).toString());
		}
	}

	private void displayAdxWhatConfigs(StringTokenizer aST) throws Exception {
		addLine(1,"adxwhat confs START");
		displayConfigs(aST);
	}

	/**
	 * Takes an info id (default ADXDIR) and a configsadonix file or index. The host, port, OS user
	 * and password come from that file's Ixvodex context. Standard timeouts and a trace channel at
	 * level 9 are added before the single request.
	 */
	private void displayAdxWhatGet(StringTokenizer aST) {
		CAdxwhatClient wAdxdClient = null;
		try {
			String wInfo = "ADXDIR";
			if(aST.hasMoreTokens()){ wInfo = aST.nextToken(); }

			String wConfigName = DEFAULT_IXVODEX_CONFIG_FILENAME;
			if(aST.hasMoreTokens()){ wConfigName = buildIxvodexConfXmlId(aST.nextToken()); }
			// Host, port and OS credentials come from the Ixvodex configuration, loaded through
			// changeConfig so that the cached document is shared with ixvodex create.
			changeConfig(wConfigName);
			CTesterConfigIxvodexClient wIxvodexClientConfig = new CTesterConfigIxvodexClient(pTracer,pIxvodexConfigDocument);

			CAdxwhatConfig wAdxdConfig = new CAdxwhatConfig(pTracer);
			wAdxdConfig.setHost(wIxvodexClientConfig.getIxvodexContext().getServerHostname());
			wAdxdConfig.setPort(wIxvodexClientConfig.getIxvodexContext().getServerPort());
			wAdxdConfig.setStandardTimeOuts();
			wAdxdConfig.setOsUser(wIxvodexClientConfig.getIxvodexContext().getOSUserId());
			wAdxdConfig.setOsPass(wIxvodexClientConfig.getIxvodexContext().getOSPassword());
			wAdxdConfig.put("x3client.adxwhat.trace.chanel.on",     "on"       );
			wAdxdConfig.put("x3client.adxwhat.trace.chanel.name",   "ADXD"     );
			wAdxdConfig.put("x3client.adxwhat.trace.chanel.level",  "9"        );
			addLine(1,new StringBuilder().append('\t').append(wAdxdConfig.toStringDescrFull("\n\t")).toString());

			wAdxdClient = new CAdxwhatClient(pTracer, wAdxdConfig);
			addLine(1,wAdxdClient.askAdxWhat(wInfo).toStringDescr());
			// On success, end runs here and once more in the finally block. On failure it runs
			// only in finally, and only if the client was built.
			wAdxdClient.end();
			addLineAndPrompt(1, "adxwhat OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("adxwhat NOTOK").append('\n').append(CException.eInString(e)).toString());
		}finally {
			if(wAdxdClient!=null) {
				wAdxdClient.end();
			}
		}
	}

	/**
	 * The steps run in order against the call files of testsackcallint, and the numbers index the
	 * listing printed by the calldefs step. A failed step is reported by its own dispatcher and
	 * the next step still runs; the catch here only sees what escapes execLine.
	 */
	void displayAuto(StringTokenizer aST) {
		addLine(1,"auto START");
		// execLine clears pExecAuto after each line, so this flag stays true only until the first
		// step finishes.
		pExecAuto=true ;
		try {
			addLine(1,"----------------------------");
			addLine(1,"Ixvodex");
			addLine(1,"----------------------------");
				execLine("ixvodex create demohost_16160_TRUC.xml");
				execLine("ixvodex switchdefs testsackcallint");
				execLine("ixvodex calldefs");

				execLine("ixvodex call xml 6");
				execLine("ixvodex call xml 6");
				execLine("ixvodex call xml 6");

				execLine("ixvodex call xml 9");
				execLine("ixvodex call xml 7");
				execLine("ixvodex call xml 2");
				execLine("ixvodex call xml 0");
				execLine("ixvodex call xml 8");
				execLine("ixvodex call xml 3");
				execLine("ixvodex call xml 4");
				execLine("ixvodex call xml 5");
				execLine("ixvodex call xml 1");

				execLine("ixvodex destroy");

			addLineAndPrompt(1, "auto OK");
		}catch(Throwable e) {
			pTracer.trace(this, "displayUnformatField", e);
			addLine(1, CStringFacilities.toStringDescr("Result",e.getMessage()));
			addLineAndPrompt(1, "auto NOTOK\n");
		}
		pExecAuto=false;
	}

	/**
	 * Call names may carry ".xml" or not. The suffix is added only to names without a dot, so both
	 * forms reach the same files.
	 */
	void displayAutoJavaCalls(StringTokenizer aST) {
		addLine(1,"javacalls START");
		pExecAuto=true ;
		try {
			addLine(1,"----------------------------");
			addLine(1,"Ixvodex");
			addLine(1,"----------------------------");
				execLine("ixvodex create demohost_16160_TRUC.xml");
				execLine("ixvodex switchdefs testjavacalls");
				execLine("ixvodex calldefs");

				execLine("ixvodex call xml BeanCCmdeNew");
				execLine("ixvodex call xml BeanCCmdeRead");
				execLine("ixvodex call xml BeanCCmdeLigneNew.xml");
				execLine("ixvodex call xml addCCmdeLigne.xml");
				execLine("ixvodex call xml getCCmdeLigne.xml");
				execLine("ixvodex call xml BeanCCmdeLigneRead.xml");

				execLine("ixvodex destroy");

			addLineAndPrompt(1, "javacalls OK");
		}catch(Throwable e) {
			pTracer.trace(this, "displayAutoJavaCalls", e);
			addLine(1, CStringFacilities.toStringDescr("Result",e.getMessage()));
			addLineAndPrompt(1, "javacalls NOTOK\n");
		}
		pExecAuto=false;
	}

	/**
	 * testbundlecall is not one of the numbered folders, so buildCallDefsFolderId keeps the name
	 * as given.
	 */
	void displayAutoJavaCalls2(StringTokenizer aST) {
		addLine(1,"javacalls2 START");
		pExecAuto=true ;
		try {
			addLine(1,"----------------------------");
			addLine(1,"Ixvodex");
			addLine(1,"----------------------------");
				execLine("ixvodex create demohost_16160_TRUC.xml");
				execLine("ixvodex switchdefs testbundlecall");
				execLine("ixvodex calldefs");
				execLine("ixvodex call xml BeanMainNew");
				execLine("ixvodex call xml BeanMainAdd");
				execLine("ixvodex call xml BeanMainToString");
				execLine("ixvodex destroy");
			addLineAndPrompt(1, "javacalls2 OK");
		}catch(Throwable e) {
			pTracer.trace(this, "displayAutoJavaCalls2", e);
			addLine(1, CStringFacilities.toStringDescr("Result",e.getMessage()));
			addLineAndPrompt(1, "javacalls2 NOTOK\n");
		}
		pExecAuto=false;
	}

	/**
	 * Shows the definition from the static tables, labelled old, next to the one in the loaded
	 * protocol definition. Action ids are decimal, node ids are hexadecimal ("1A" looks up 26),
	 * and unmarshal function ids are plain strings. Any other kind word prints nothing.
	 */
	void displayCompareNodeId(CProtocolDef aProtocolDef, String aKind, String aId) {
		if(aKind.equalsIgnoreCase("action")){
			CDefAction wDef1 = CDefsActions.findAction(pTracer, Integer.parseInt(aId));
			CDefAction wDef2 = aProtocolDef.findAction(Integer.parseInt(aId));
			addLine("old Def");
			displayActionNode(wDef1);
			addLine("new Def");
			displayActionNode(wDef2);
		}else if(aKind.equalsIgnoreCase("node")){
			CDefNode wDef1 = CDefsNodes.findNode(pTracer, Integer.parseInt(aId,16));
			CDefNode wDef2 = aProtocolDef.findNode(Integer.parseInt(aId,16));
			addLine("old Def");
			displayNode(wDef1);
			addLine("new Def");
			displayNode(wDef2);
		}else if(aKind.equalsIgnoreCase("UnMarshFunc")){
			CDefUnMarshFunc wDef1 = CDefsUnMarshFuncs.findUnMarshFunc(pTracer, aId);
			CDefUnMarshFunc wDef2 = aProtocolDef.findUnMarshFunc(aId);
			addLine("old Def");
			displayUnMarshFunc(wDef1);
			addLine("new Def");
			displayUnMarshFunc(wDef2);
		}
	}

	/**
	 * Like displayCompareNodeId, but prints only the definition from the static tables.
	 */
	void displayCompareOldNodeId(CProtocolDef aProtocolDef, String aKind, String aId) {
		if(aKind.equalsIgnoreCase("action")){
			CDefAction wDef1 = CDefsActions.findAction(pTracer, Integer.parseInt(aId));
			addLine("old Def");
			displayActionNode(wDef1);
		}else if(aKind.equalsIgnoreCase("node")){
			CDefNode wDef1 = CDefsNodes.findNode(pTracer, Integer.parseInt(aId,16));
			addLine("old Def");
			displayNode(wDef1);
		}else if(aKind.equalsIgnoreCase("UnMarshFunc")){
			CDefUnMarshFunc wDef1 = CDefsUnMarshFuncs.findUnMarshFunc(pTracer, aId);
			addLine("old Def");
			displayUnMarshFunc(wDef1);
		}
	}

	private void displayConfigs(StringTokenizer aST) throws Exception {
		ArrayList<File> wFiles = getXmlFilesInConfigFolder(FOLDER_CONF_ADO);
		int wMax = wFiles.size();
		// These indices are the ones accepted by ixvodex create, ixvodex conf, adxwhat get and
		// sadfsq create.
		for(int wI=0; wI<wMax; wI++) {
			File wFile = wFiles.get(wI);
			addLine(new StringBuilder().append("Conf ").append(wI).append(" : ").append(wFile.getName()).toString());
		}
	}



	/**
	 * For each size from 0 to 15, prints the length from resuSizeToLength, that length minus 458,
	 * and the size that lengthToResuSize gives back for the reduced length.
	 */
	private void displayLenOfResus(StringTokenizer aST) {
		try {
			addLine(1, "lenresu START");
			int wN = 0;
			int wLen = 0;
			int wLmoins = 0;
			int wMax = 16;
			String wFormat = "i=%d \t Len=%d \t Lmoins=%d \t wN=%d";
			for(int wI=0;wI<wMax;wI++) {
				wLen = CStructResu.resuSizeToLength(wI);
				wLmoins = wLen-458;
				wN = CStructResu.lengthToResuSize(wLmoins);
				addLineFormated(wFormat,wI,wLen,wLmoins,wN);
			}
			addLineAndPrompt(1, "lenresu OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("lenresu NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * The definition containers are cast to their defs2 classes to be iterated, so a protocol
	 * definition holding other implementations throws ClassCastException. Kind words are matched
	 * ignoring case, and any other word prints nothing.
	 */
	void displayListNodeId(CProtocolDef aProtocolDef, String aKind) {
		if(aKind.equalsIgnoreCase("action")){
			for(int i=0;i<((CXDefsActions)aProtocolDef.getDefsActions()).size();i++){
				addLine(((CXDefsActions)aProtocolDef.getDefsActions()).get(i).getDefId().toString());
			}
		}else if(aKind.equalsIgnoreCase("node")){
			for(int i=0;i<((CXDefsNodes)aProtocolDef.getDefsNodes()).size();i++){
				addLine(((CXDefsNodes)aProtocolDef.getDefsNodes()).get(i).getDefId().toString());
			}
		}else if(aKind.equalsIgnoreCase("unMarshFunc")){
			for(int i=0;i<((CXDefsUnMarshFuncs)aProtocolDef.getDefsUnMarshFunc()).size();i++){
				addLine(((CXDefsUnMarshFuncs)aProtocolDef.getDefsUnMarshFunc()).get(i).getDefId().toString());
			}
		}
	}

	/**
	 * Decodes the hex text to bytes, deserializes a CStructResu and prints it. It then serializes
	 * that resu again, checks the new encoding against the input, and deserializes it once more.
	 * Optional tokens after the buffer, such as the typ and val labels from loadresus, are printed
	 * as the input description.
	 */
	private void displayLoadResu(StringTokenizer aST) {
		String wHexaBuffer = ".x2F.x07.xC1.x03.x0E.x0F.x5B.x41.x24";
		int wMemorizedTraceLevel = this.getTraceChanel().getLevel();
		// The trace channel runs at level 10 during the test. The level is restored after the
		// catch, so it is restored on failure too.
		this.getTraceChanel().setLevel(10);
		if(aST.hasMoreTokens()){
			wHexaBuffer = aST.nextToken();
		}
		try {
			//Convertit le buffer hexa en data binaire
			byte[] wStream = CBytesFacilities.hexaBufferToBytes(wHexaBuffer);
			//Trace
			addLine(1, CBytesFacilities.byteBufferBin2Hexa(wStream));
			//Deserialise
			CStructResu wResu = new CStructResu(pTracer, wStream);
			//Cree une chaine de descr du resu decode
			StringBuilder wSB = new StringBuilder(128);
			if(aST.hasMoreTokens()){
				wSB.append("  input  =  ");
				wSB.append(aST.nextToken());
				if(aST.hasMoreTokens()){
					wSB.append(new StringBuilder(" ").append(aST.nextToken()).toString());
				}
				wSB.append("\n  result = ");
			}
			wSB.append(wResu.toStringDescr());
			//Trace
			addLine(1, wSB.toString());

			if(pTracer.traceLevelFilter(1)) {
				CTraceBuffer wTB  = pTracer.popTraceBuffer();
				wTB.appendMethodName("displayLoadResu");
				wTB.append(wSB);
				pTracer.trace(this, 1, wTB);
				pTracer.pushTraceBuffer(wTB);
			}

			//Serialize
			int wLen = wResu.getSerializedLength();
			byte[] wBuffer = new byte[wLen];
			wResu.serialize(wBuffer, 0);
			// The check below drops the first eight characters of the new text and searches the
			// input from position 8. The match therefore ignores that leading part on both sides
			// and must begin at or after the ninth character of the input.
			String wSerialized = CBytesFacilities.byteBufferBin2Hexa(wBuffer);
			//verifie que le flux decode est inclu dans le flux recu
			boolean wOk = wHexaBuffer.indexOf(wSerialized.substring(8),8)>-1;
			//Deserialise
			wResu = new CStructResu(pTracer, CBytesFacilities.hexaBufferToBytes(wSerialized));
			addLine(1, new StringBuilder("  ").append(wSerialized).toString());
			addLine(1, new StringBuilder("  serial = ").append(wResu.toStringDescr()).append(" same flux  = ").append(wOk).toString());
			addLineAndPrompt(1, "OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("loadresu NOTOK\n").append(CException.eInString(e)).toString());
		}
		this.getTraceChanel().setLevel(wMemorizedTraceLevel);
	}

	/**
	 * Runs loadresu on each fixed buffer in turn. The typ and val words after each buffer are only
	 * printed, never checked.
	 */
	private void displayLoadResus(StringTokenizer aST) {
		execLine("loadresu .x2F.x11.xBE.x03.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[.000003]");
		execLine("loadresu .x2F.x11.x41.x61.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-.000003]");
		execLine("loadresu .x2F.x11.xC1.x02.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[2]");
		execLine("loadresu .x2F.x11.x3E.x62.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-2]");
		execLine("loadresu .x2F.x11.xC1.x14.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[20]");
		execLine("loadresu .x2F.x11.x3E.x50.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-20]");
		execLine("loadresu .x2F.x11.xC1.x18.x3A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[24.58]");
		execLine("loadresu .x2F.x11.x3E.x4B.x2A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-24.58]");
		execLine("loadresu .x2F.x11.xC3.x0A.x0A.x0A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[101010.10]");
		execLine("loadresu .x2F.x11.x3C.x59.x59.x59.x5A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[-101010.10]");
		execLine("loadresu .x2F.x11.xC1.x03.x0E.x0F.x5B.x41.x24.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[3.1415916536]");

		execLine("loadresu .x2F.x11.x7F.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[0]");
		execLine("loadresu .x2F.x11.x82.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47|DCB] val=[0]");
		execLine("loadresu .x33.x11.x02.x40.xC1.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[51|DATE] val=[20040331]");

		execLine("loadresu .x2F.x11.xC4.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[42100000]");
		execLine("loadresu .x2F.x11.xC4.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[4210000]");
		execLine("loadresu .x2F.x11.xC3.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[421000]");
		execLine("loadresu .x2F.x11.xC3.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[42100]");
		execLine("loadresu .x2F.x11.xC2.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[4210]");
		execLine("loadresu .x2F.x11.xC2.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[421]");
		execLine("loadresu .x2F.x11.xC1.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[42.1]");
		execLine("loadresu .x2F.x11.xC1.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[4.21]");
		execLine("loadresu .x2F.x11.xC0.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.421]");
		execLine("loadresu .x2F.x11.xC0.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.0421]");
		execLine("loadresu .x2F.x11.xBF.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.00421]");
		execLine("loadresu .x2F.x11.xBF.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.000421]");
		execLine("loadresu .x2F.x11.xBE.x2A.x0A.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.0000421]");
		execLine("loadresu .x2F.x11.xBE.x04.x15.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00.x00 typ=[47!DCB] val=[0.00000421]");
	}

	/**
	 * Builds a CStructIst from the text argument, "B,A,A1,0" by default, and prints its
	 * description.
	 */
	void displayNewIst(StringTokenizer aST) {
		try {
			addLine(1, "newist START");
			pTracer.trace(this, 9, ".displayNewIst\t");
			String wValue = "B,A,A1,0";
			if(aST.hasMoreTokens()) {wValue = aST.nextToken();}
			CStructIst wIst = new CStructIst(pTracer, true, wValue);
			addLine(1, wIst.toStringDescr());
			addLineAndPrompt(1, "newist OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("newist NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * A round trip from text. Type and value are joined as "type^value", so "5 3.14" gives
	 * "5^3.14". The resu is printed, serialized to bytes, printed in hex, deserialized and printed
	 * again.
	 */
	private void displayNewResu(StringTokenizer aST) {
		String wType = "5";        //_TYP_DEC pi
		if(aST.hasMoreTokens()) {wType= aST.nextToken();}
		String wValue = "3.1415169236";
		if(aST.hasMoreTokens()) {wValue = aST.nextToken();}

		try {
			CStructResu wResu = new CStructResu(pTracer,new StringBuilder(wType).append('^').append(wValue).toString() );
			addLine(1, wResu.toStringDescr());
			int wLen = wResu.getSerializedLength();
			byte[] wStream = new byte[wLen];
			wResu.serialize(wStream,0);
			addLine(1, CBytesFacilities.byteBufferBin2Hexa(wStream));
			wResu = new CStructResu(pTracer,wStream);
			addLine(1, wResu.toStringDescr());
			addLineAndPrompt(1, "OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("newresu NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * Prints the id, header size, hex id, client description, decoded id, kind and level, then the
	 * same argument and extension lists as displayActionNode.
	 */
	void displayNode(CDefNode aNode) {
		addLine(Integer.toString(aNode.getId()));
		addLine(Integer.toString(aNode.getHeaderSize()));
		addLine(aNode.getHexIdInString());
		addLine(aNode.getCliDescription());
		addLine(aNode.getDecodedIdInString());
		addLine(aNode.getKindLibInString());
		addLine(aNode.getLevelInString());
		addLine("list of NodeArg");
		for(int i=0;aNode.getDefinitionArgs()!=null && i<aNode.getDefinitionArgs().size();i++){
			CDefNodeArg wDefArg = aNode.getDefinitionArgs().get(i);
			addLine(wDefArg.getId());
			addLine(wDefArg.getInfo());
			addLine(wDefArg.getTypeInString());
		}
		addLine("----------------------");
		addLine("list of NodeArgExtends");
		for(int i=0;aNode.getDefinitionExtends()!=null && i<aNode.getDefinitionExtends().size();i++){
			CDefNodeExtend wDefArg = aNode.getDefinitionExtends().get(i);
			addLine(wDefArg.getTypeInString());
			addLine(wDefArg.getInfo());
		}
		addLine("----------------------");
	}

	/**
	 * Tokens: the protocol number, then list with a kind, or compare or old with a kind and an id,
	 * as in "loadpdef 150067 compare node 1A". The first token is parsed as a decimal integer and
	 * throws otherwise; a shorter or unknown form prints nothing.
	 */
	void displayProtocolDef(StringTokenizer aST) {
	    List<String> wElems = new ArrayList<String>();
	    	while(aST.hasMoreTokens()){
	    		wElems.add(aST.nextToken()) ;
	    	}
		CProtocolDef wProtDef = null;

        if(wElems.size()>0 && wElems.get(0)!=null) {
            wProtDef = CProtocolDefs.getProtocoleDefs().getProtocolDef(Integer.parseInt(wElems.get(0)));
        }

		if(wProtDef!=null){
			if(wElems.size()>1){
				if(wElems.size()>2 && wElems.get(1).equalsIgnoreCase("list")){
					displayListNodeId(wProtDef,wElems.get(2));
				}else if(wElems.size()>3 && wElems.get(1).equalsIgnoreCase("compare")){
					displayCompareNodeId(wProtDef,wElems.get(2),wElems.get(3));
				}else if(wElems.size()>3 && wElems.get(1).equalsIgnoreCase("old")){
					displayCompareOldNodeId(wProtDef,wElems.get(2),wElems.get(3));
				}
			}
		}
	}

        /**
         * Passes each fixed text to testProtocolNum. An invalid text prints its CCommException
         * message and the list goes on, while an exception of another type ends the list with
         * protocol NOTOK.
         */
        private void displayProtocolNum(StringTokenizer st) {
        addLine("protocol");
            try {
                testProtocolNum("140");
                testProtocolNum("14009");
                testProtocolNum("14065");
                testProtocolNum("150065");
                testProtocolNum("150.65");
                testProtocolNum("150x65");
                testProtocolNum("15000A");
                testProtocolNum("1500XA");
                testProtocolNum("150XYA");
                testProtocolNum("15x00A");
                testProtocolNum("15000b");
                testProtocolNum("15065");
                testProtocolNum("1500A");
                testProtocolNum("150XA");
                testProtocolNum("15x65");
                testProtocolNum("1500b");
                testProtocolNum("14000@");
                testProtocolNum("14000a");
                testProtocolNum("14000Z");
                testProtocolNum("1400xZ");
                testProtocolNum("140XYZ");
                testProtocolNum("150066");
                testProtocolNum("150.66");
                testProtocolNum("15000B");
                testProtocolNum("1500B");
                testProtocolNum("15000C");
                testProtocolNum("999xxB");
    			addLineAndPrompt("protocol OK");
	    	}catch(Throwable e) {
	    		pTracer.trace(this, "displayScripts", e);
	    		addLine(CStringFacilities.toStringDescr("Result",e.getMessage()));
	    		addLineAndPrompt("protocol NOTOK\n");
	    	}
	}

	/**
	 * The timer covers the whole sub-command, and its duration is printed only when no throwable
	 * escapes. The config, set, get, run, kill, connect, deconnect and file branches use
	 * pSadfsqClient without a null check, so with no client they throw and print SadFsq NOTOK.
	 */
	private void displaySadFsq(StringTokenizer aST) {
		String wCmde = "???";
		if(aST.hasMoreTokens()){ wCmde = aST.nextToken(); }
		try {
			CTraceTimer wTraceTimer = new CTraceTimer();
			wTraceTimer.start();
			if      (wCmde.equals(CMDE_SADFSQ_AUTO    )) {
				// auto runs a fixed create, several file requests in both the folder form and the
				// path form, and a destroy, each as a console line.
				execLine("sadfsq create sodaix02_15150_SUPERV.xml");
				execLine("sadfsq getfile SUPERV tmp - demo");
				execLine("sadfsq getpath SUPERV tmp - demo");
				execLine("sadfsq getfile path /produits/v150/SOLSUP150/dossiers/SUPERV/tmp/.demo");
				execLine("sadfsq getpath path /produits/v150/SOLSUP150/dossiers/SUPERV/tmp/.demo");
				execLine("sadfsq getfile SUPERV tmp BICPT tra");
				execLine("sadfsq getfile SUPERV tmp bid cmi");
				execLine("sadfsq destroy");
			} else if(wCmde.equals(CMDE_SADFSQ_POOL_CREATE  )) {
				displaySadfsqPoolCreate(aST);
			}  else if(wCmde.equals(CMDE_SADFSQ_POOL_DESTROY )) {
				displaySadfsqPoolDestroy(aST);
			}  else if(wCmde.equals(CMDE_SADFSQ_POOL_GETSIZE )) {
				displaySadfsqPoolGetSize(aST);
			}  else if(wCmde.equals(CMDE_SADFSQ_POOL_GETSTAMP)) {
				displaySadfsqPoolGetStamp(aST);
			}else if(CMDE_IXVODEX_CONFIGS.equalsIgnoreCase(wCmde)) {
				displaySadFsqConfigs(aST);
			} else if(wCmde.equalsIgnoreCase(CMDE_IXVODEX_CREATE)) {
				// Only one SadFsq client exists at a time, so a second create throws and is
				// reported as NOTOK.
				if(pSadfsqClient != null) {
					throw new Exception("SadfsqClient already exists.");
				}
				if(pIxvodexClient != null && pIxvodexClient.isServerConnected()) {
					addLine(1, "get a new sadfsq client form existing ixvodex clent." );
					// When an Ixvodex client is connected, the SadFsq client comes from that
					// client's file manager rather than from a new configuration, and any create
					// arguments are ignored.
					pSadfsqClient = pIxvodexClient.getNewIxvodexFileManager(new CActivityistner(this)).getSadfsqClient();
				}else{
					pSadfsqClient = displaySadFsqCreate(aST);
				}
				addLine(1, new StringBuilder().append("start OK ").append(pSadfsqClient.toStringDescr()).toString());
			} else if(wCmde.equalsIgnoreCase(CMDE_IXVODEX_DESTROY)) {
				if(pSadfsqClient == null) {
					throw new Exception("no SadfsqClient exists.");
				}
				// The field is cleared only after end returns.
				pSadfsqClient.end();
				pSadfsqClient=null;
				addLine(1, "end OK");
			} else if(wCmde.equalsIgnoreCase("config")) {
				addLine(pSadfsqClient.getSadfsqConfig().toStringDescrFull("\n"));
			} else if(wCmde.equalsIgnoreCase("set")) {
				// set and get need their tokens. A missing token makes nextToken throw
				// NoSuchElementException, which is printed as NOTOK.
				String wId = aST.nextToken();
				String wValue = aST.nextToken();
				pSadfsqClient.getSadfsqConfig().setProperty(wId,wValue);
				addLineDescr(new StringBuilder("set ").append(wId).toString(),pSadfsqClient.getSadfsqConfig().getProperty(wId));
			} else if(wCmde.equalsIgnoreCase("get")) {
				String wId = aST.nextToken();
				addLineDescr(new StringBuilder("get ").append(wId).toString(),pSadfsqClient.getSadfsqConfig().getProperty(wId));
			} else if(wCmde.equalsIgnoreCase("run")) {
				//Exemple:sadfsq run "mkdir -m 775 -p /produits/v140/CLB1/dossiers/AY/CL1/tmp"
				StringBuilder wCommand = new StringBuilder();
				// All remaining tokens are joined with single spaces and a trailing space. Quotes
				// are kept as typed.
				while(aST.hasMoreTokens()) {
					wCommand.append(aST.nextToken()).append(' ');
				}
				CCommReply wCommReply=pSadfsqClient.askForkProcess(wCommand.toString());
				if(wCommReply.isOk() && wCommReply.hasValueBin()) {
					addLine(1, wCommReply.getBinValueInStr("UTF-8"));
				}
				addLine(1, wCommReply.toStringDescr());
			} else if(wCmde.equalsIgnoreCase("kill")) {
				int wPID = 888;
				// Without an argument a fixed pid is sent. A non-numeric argument throws
				// NumberFormatException.
				if(aST.hasMoreTokens()) {wPID = Integer.parseInt(aST.nextToken());}
				addLine(pSadfsqClient.askKillProcess(wPID).toStringDescr());
			} else if(wCmde.equalsIgnoreCase("connect")) {
				// An unsecure OS user in the configuration switches the connection to unsecure
				// mode before connect.
				if(pSadfsqClient.getSadfsqConfig().isUnsecureOsUser()) {
					pSadfsqClient.getSadfsqConfig().setUnSecureConnexion();
					addLineDescr("UnSecureConnexion",true);
				}
				addLine(pSadfsqClient.connect().toStringDescr());
			} else if(wCmde.equalsIgnoreCase("deconnect")) {
				addLine(pSadfsqClient.deconnect().toStringDescr());
			} else if(wCmde.equalsIgnoreCase("delfile" ) ||
					wCmde.equalsIgnoreCase("getfile" ) ||
					wCmde.equalsIgnoreCase("putfile" )) {
				CCommReply wCommReply = null;
				// The file reference comes from buildSadfsq, so delfile, getfile and putfile
				// accept both the folder form and the "path" form.
				CSadFsqFile wSadFsqFile = buildSadfsq(aST);
				pTracer.trace(this, 1, wSadFsqFile.toStringDescr());
				addLine(wSadFsqFile.toStringDescr());
				if      (wCmde.equalsIgnoreCase("delfile")) {
					wCommReply=pSadfsqClient.askDelFile(wSadFsqFile);
				} else if(wCmde.equalsIgnoreCase("getfile")) {
					// getfile stores the file under C:\TEMP\DATA\, using the name and extension
					// from the reference.
					wCommReply=pSadfsqClient.askGetFile(wSadFsqFile,"C:\\TEMP\\DATA\\" + wSadFsqFile.getFileNameExt());
				} else if(wCmde.equalsIgnoreCase("putfile")) {
					String wLocalPath = "/tmp/fichier.txt";
					// The local source path for putfile defaults to /tmp/fichier.txt. In the
					// "path" form it is the token left after the remote path.
					if(aST.hasMoreElements()) { wLocalPath= aST.nextToken(); }
					wCommReply=pSadfsqClient.askPutFile(wSadFsqFile,wLocalPath);
				}
				addLine(String.format("*** Status:[%b]",wCommReply.isOk()));
				addLine("*** Message:");
				addLine(wCommReply.getMessage());
				addLine("*** Reply:");
				// Each "Idx=" in the reply text starts a new line, so the reply entries show one
				// per line.
				addLine(wCommReply.toStringDescr(false).replace("Idx=","\nIdx="));
				if(wCommReply.isOk() && wCommReply.hasValueBin()) {
					addLine(1,wCommReply.getBinValueInStr("Unicode"));
				}
			} else if(wCmde.equalsIgnoreCase("getsize")) {
				//1st: X3 folder.
				String wX3Folder = null;
				// Unlike in buildSadfsq, tokens here are used exactly as typed, so '-' is sent as
				// it is. The word "test" instead selects a fixed file.
				if(aST.hasMoreTokens()){ wX3Folder = aST.nextToken(); }
				//2nd: X3 path.
				String wFilePath = null;
				if(aST.hasMoreTokens()){ wFilePath = aST.nextToken(); }
				//3rd: file name.
				String wFileName = null;
				if(aST.hasMoreTokens()){ wFileName = aST.nextToken(); }
				//4rd: file extention.
				String wFileExt = null;
				if(aST.hasMoreTokens()){ wFileExt = aST.nextToken(); }
				//Recupere la taille du fichier
				if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("test")) {
					wX3Folder = "X3_PUB";
					wFilePath = "SUPERV/GEN/ALL/STY";
					wFileName = "STX_DEFAULT";
					wFileExt = "xml";
				}
				addLine(1,pSadfsqClient.askGetSize(wX3Folder,wFilePath,wFileName,wFileExt).toStringDescr());
			} else if(wCmde.equalsIgnoreCase("getstamp")) {
				//1st: X3 folder.
				String wX3Folder = null;
				if(aST.hasMoreTokens()){ wX3Folder = aST.nextToken(); }
				//2nd: X3 path.
				String wFilePath = null;
				if(aST.hasMoreTokens()){ wFilePath = aST.nextToken(); }
				//3rd: file name.
				String wFileName = null;
				if(aST.hasMoreTokens()){ wFileName = aST.nextToken(); }
				//4rd: file extention.
				String wFileExt = null;
				if(aST.hasMoreTokens()){ wFileExt = aST.nextToken(); }
				//Recupere la date de derniere modif du fichier
				if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("test")) {
					wX3Folder = "X3_PUB";
					wFilePath = "SUPERV/GEN/ALL/STY";
					wFileName = "STX_DEFAULT";
					wFileExt = "xml";
				}
				CCommReply wCommReply = pSadfsqClient.askGetStamp(wX3Folder,wFilePath,wFileName,wFileExt);
				addLine(1,wCommReply.toStringDescr());
				String wValue = wCommReply.getStrValue();
				addLineDescr("wValue", wValue);
				if(wValue != null) {
					// The value is multiplied by 1000 before formatting, so "42" gives 42000. A
					// non-numeric value throws and prints NOTOK.
					long wValueL = Long.parseLong(wValue);
					addLineDescr("wValueL", String.valueOf(wValueL));
					long wStamp = wValueL*1000;
					addLineDescr("Stamp" , String.valueOf(wStamp));
					addLineDescr("Stamp" ,CStringFacilities.timeToStringAAAAMMJJHHMMSS(wStamp));
				}
			} else if(wCmde.equalsIgnoreCase("getpath")) {
				//1st: X3 folder.
				String wX3Folder = null;
				if(aST.hasMoreTokens()){ wX3Folder = aST.nextToken(); }
				//2nd: X3 path.
				String wFilePath = null;
				if(aST.hasMoreTokens()){ wFilePath = aST.nextToken(); }
				//3rd: file name.
				String wFileName = null;
				if(aST.hasMoreTokens()){ wFileName = aST.nextToken(); }
				//4rd: file extention.
				String wFileExt = null;
				if(aST.hasMoreTokens()){ wFileExt = aST.nextToken(); }
				//Recupere le chemin complet du fichier
				if(wX3Folder!=null && wX3Folder.equalsIgnoreCase("test")) {
					wX3Folder = "X3_PUB";
					wFilePath = "SUPERV/GEN/ALL/STY";
					wFileName = "STX_DEFAULT";
					wFileExt = "xml";
				}
				addLine(1,pSadfsqClient.askGetPath(wX3Folder,wFilePath,wFileName,wFileExt).toStringDescr());
			} else if(wCmde.equalsIgnoreCase("canonical")) {
				// Builds a file reference from one text, "temp,test,txt,SUPERV" by default,
				// through the same single-argument constructor as the "path" form, and prints it.
				// No request is sent.
				String wCanonical = "temp,test,txt,SUPERV";
				if(aST.hasMoreTokens()){ wCanonical = aST.nextToken(); }
				CSadFsqFile wSadFsqFile = new CSadFsqFile(wCanonical);
				addLine(1,wSadFsqFile.toStringDescr());
			} else {
				addLine(1,new StringBuilder().append("unknwon command[").append(wCmde).append("]").toString());
			}
			wTraceTimer.stop();
			addLine(String.format("*** Duration:[%s]",wTraceTimer.getFormatedDuration()));
			addLineAndPrompt(1, "SadFsq OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("SadFsq NOTOK").append('\n').append(CException.eInString(e)).toString());
		}
	}

	/**
	 * Same folder and indices as ixvodex confs.
	 */
	private void displaySadFsqConfigs(StringTokenizer aST) throws Exception {
		addLine(1,"sadfsq confs START");
		ArrayList<File> wFiles = getXmlFilesInConfigFolder(FOLDER_CONF_ADO);
		int wMax = wFiles.size();
		for(int wI=0; wI<wMax; wI++) {
			File wFile = wFiles.get(wI);
			addLine(new StringBuilder().append("Conf ").append(wI).append(" : ").append(wFile.getName()).toString());
		}
	}

	/**
	 * A file argument clears the cached document and reloads it. Without one, the cached document
	 * is used whatever its name, so after "ixvodex create 2" a plain "sadfsq create" uses that
	 * third configuration, not the default. The SadFsq settings come from the same
	 * CTesterConfigIxvodexClient view as the Ixvodex context.
	 */
	private CSadfsqClient displaySadFsqCreate(StringTokenizer aST) throws Exception {
		String wConfigName = DEFAULT_IXVODEX_CONFIG_FILENAME;
		if(aST.hasMoreTokens()){
			wConfigName = buildIxvodexConfXmlId(aST.nextToken());
			pIxvodexConfigDocument=null;
		}
		//Charge la configuration XML
		if(pIxvodexConfigDocument==null) {
			addLine(new StringBuilder("- Load config [").append(wConfigName).append("]").toString());
			pIxvodexConfigDocument = loadConfigIxvodex(wConfigName);
			pIxvodexConfigName = wConfigName;
		}
		//Construction d'une config X3 ( sgd + tac + ...) a partir du document XML
		CTesterConfigIxvodexClient wIxvodexClientConfig = new CTesterConfigIxvodexClient(pTracer,pIxvodexConfigDocument);
		CSadfsqConfig wSadfsqConfig = wIxvodexClientConfig.getSadfsqConfig();
		wSadfsqConfig.setTraceOn(true);
	    // Tracing is switched on, and progress goes to the console through a CActivityistner.
	    return new CSadfsqClient(pTracer,wSadfsqConfig,new CActivityistner(this));
	}

	/**
	 * Reads the pool definition DEFENTRIES_n from configs/sadfsqpool, with n defaulting to 1 and
	 * no extension added. The logger file goes to the user directory, and the pool uses standard
	 * timeouts, an unsecure connection and tracing. Errors are only traced.
	 */
	void displaySadfsqPoolCreate(StringTokenizer aST) {
		addLine(1,"sadfsq poolcreate START");
		if(pSadfsqPool != null) {
			addLine(1,"Sadfsq Pool already exists !");
		}else {
			try {
				String wDefEntriesId = "DEFENTRIES_";
				String wId = "1";
				if(aST.hasMoreTokens()) { wId = aST.nextToken();}
				wDefEntriesId += wId;
				addLine(1,new StringBuilder().append("PoolAddOneEntries=[").append(wDefEntriesId).append(']').toString());
				String wXmlDef = readConfig(FOLDER_CONF_FSQPOOL,wDefEntriesId);
				CFormatedLog wLogger = new CFormatedLog("sadfsqpoollogger_sdfsq.log",COsFacilities.getUserDirPath());

				CSadfsqConfig wSadfsqConfig = new CSadfsqConfig(pTracer);
				wSadfsqConfig.setStandardTimeOuts();
				wSadfsqConfig.setUnSecureConnexion();
				wSadfsqConfig.setTraceOn(true);
				pSadfsqPool = new CSadfsqPool(pTracer,wLogger,"sdfsq","FRA",wXmlDef,wSadfsqConfig);
				addLine(1,new StringBuilder().append("SadfsqPoolCreate=[").append(pSadfsqPool.getNbEntries()).append("]").toString());
			}catch(Exception e){
				pTracer.trace(this, ".displaySadfsqPoolCreate", e);
			}
		}
	}

	void displaySadfsqPoolDestroy(StringTokenizer aST) {
		addLine(1,"sadfsq pooldestroy START");
		boolean wDestroyPool = false;
		if(pSadfsqPool==null) {
			addLine(1,"Sadfsq Pool does'nt exist !");
		}else {
			try {
				pSadfsqPool.dispose();
				wDestroyPool = true;
				addLine(1,new StringBuilder().append("SadfsqPoolDestroy=[").append(wDestroyPool).append("]").toString());
			}catch(Exception e){
				pTracer.trace(this, ".displaySadfsqPoolDestroy", e);
			}
			pSadfsqPool=null;
		}
	}

	/**
	 * The first token is the solution id: no token gives null, and a token starting with '-' gives
	 * DEMOSOLPRO. The remaining tokens describe the file as in buildSadfsq. The timer covers only
	 * the pool request.
	 */
	void displaySadfsqPoolGetSize(StringTokenizer aST) {
		addLine("sadfsq poolgetsize START");
		if(pSadfsqPool==null) {
			addLine("Sadfsq Pool does'nt exist !");
		}else {
			try {
				String wSolutionId = null;
				if(aST.hasMoreTokens()){ wSolutionId = aST.nextToken(); }
				if(wSolutionId!=null && wSolutionId.length()>0 && wSolutionId.charAt(0)=='-'){
					wSolutionId="DEMOSOLPRO";
				}
				//X3 Path.
				CSadFsqFile wSadFsqFile = buildSadfsq(aST);
				CTraceTimer wTraceTimer = new CTraceTimer();
				wTraceTimer.start();
				CSadfsqPoolReply wReply = pSadfsqPool.askGetSize(wSadFsqFile,wSolutionId);
				wTraceTimer.stop();
				addLine(new StringBuilder().append("Duration:").append(wTraceTimer.getFormatedDuration()).toString());
				addLine(wReply.toStringDescr(false));
				if(wReply.isOk() && wReply.hasValueStr()) {
					String wValue = wReply.getStrValue();
					// The size arrives as text and is parsed as an int. A value beyond the int
					// range throws, and that error is only traced.
					int wValueI = Integer.parseInt(wValue);
					addLine(CStringFacilities.toStringDescr("size",wValueI));
				}
			}catch(Exception e){
				pTracer.trace(this, ".displaySadfsqPoolGetFile", e);
			}
		}
	}

	/**
	 * Same arguments as poolgetsize. The text value of an OK reply is multiplied by 1000 and
	 * printed through time2StringJJJHHMMSSmmm.
	 */
	void displaySadfsqPoolGetStamp(StringTokenizer aST) {
		addLine("sadfsq poolgetstamp START");
		if(pSadfsqPool==null) {
			addLine("Sadfsq Pool does'nt exist !");
		}else {
			try {
				String wSolutionId = null;
				if(aST.hasMoreTokens()){ wSolutionId = aST.nextToken(); }
				if(wSolutionId!=null && wSolutionId.length()>0 && wSolutionId.charAt(0)=='-'){
					wSolutionId="DEMOSOLPRO";
				}
				//X3 Path.
				CSadFsqFile wSadFsqFile = buildSadfsq(aST);
				CTraceTimer wTraceTimer = new CTraceTimer();
				wTraceTimer.start();
				CSadfsqPoolReply wReply = pSadfsqPool.askGetStamp(wSadFsqFile,wSolutionId);
				wTraceTimer.stop();
				addLine(new StringBuilder().append("Duration:").append(wTraceTimer.getFormatedDuration()).toString());
				addLine(wReply.toStringDescr(false));
				if(wReply.isOk() && wReply.hasValueStr()) {
					String wValue = wReply.getStrValue();
					long wValueL = Long.parseLong(wValue);
					long wStamp = wValueL*1000;
					addLine(CStringFacilities.toStringDescr("Stamp", CStringFacilities.time2StringJJJHHMMSSmmm(wStamp)));
				}
			}catch(Exception e){
				pTracer.trace(this, ".displaySadfsqPoolGetFile", e);
			}
		}
	}

	/**
	 * Resolves the script name, inlines its includes through loadJs, evaluates the script in a
	 * JavaScript engine, and calls its exec function with the remaining tokens.
	 */
	private void displayScript(StringTokenizer aST) {
		addLine(1,"script START");
	    pExecAuto=true ;
		try {
			String wScriptName = SCRIPT_OUVREFERME;
			if(aST.hasMoreTokens()){ wScriptName = buildScriptName(aST.nextToken()); }
			// A name without a dot gets ".js", so "ouvre&ferme" becomes "ouvre&ferme.js".
			if(wScriptName.indexOf('.')==-1) {
				wScriptName += ".js";
			}
			String wJS = loadJs(wScriptName);

		    ScriptEngineManager factory = new ScriptEngineManager();
		    // getEngineByName returns null when no JavaScript engine is installed. eval then
		    // throws NullPointerException, which is printed as script NOTOK.
		    ScriptEngine engine = factory.getEngineByName("JavaScript");
		    engine.eval(wJS);
		    // pTracer and pTester are bound after eval, so top-level script code cannot see them;
		    // only functions called later, such as exec, can.
		    engine.put("pTracer",pTracer);
		    engine.put("pTester",this);
		    Invocable wInvoker = (Invocable) engine;
    		ArrayList<String> wTokens = new ArrayList<String>();
    	    while(aST.hasMoreTokens()){ wTokens.add(aST.nextToken()); }
    	    final String[] wArgs = wTokens.toArray(new String[0]);
		    // The String[] is used as the varargs array itself, so exec receives each token as its
		    // own argument: "script 1 a b" calls exec("a", "b").
		    wInvoker.invokeFunction ("exec", wArgs);
			addLineAndPrompt(1, "script OK");
		}catch(Throwable e) {
			pTracer.trace(this, "displayScript", e);
			addLine(1, CStringFacilities.toStringDescr("Result",e.getMessage()));
			addLineAndPrompt(1, "script NOTOK\n");
		}
	}

	/**
	 * The numbers printed here are the indices that script accepts, in listJs order.
	 */
	void displayScripts(StringTokenizer aST) {
		addLine(1,"scripts START");
	    	try {
				Iterator<File> wFileNames = listJs().iterator();
				int wI=0;
				while(wFileNames.hasNext()) {
					addLine(String.format(" - %d - %s", wI, wFileNames.next().getName()));
					wI++;
				}
				addLineAndPrompt(1, "scripts OK");
	    	}catch(Throwable e) {
	    		pTracer.trace(this, "displayScripts", e);
	    		addLine(CStringFacilities.toStringDescr("Result",e.getMessage()));
	    		addLineAndPrompt("scripts NOTOK\n");
	    	}
	}

	/**
	 * The argument is in milliseconds, as Thread.sleep takes it, with 1 as the default. A
	 * non-numeric argument prints sleep END NOTOK.
	 */
	private void displaySleep(StringTokenizer aST) {
		addLine(1,"sleep START");
		try {
			int wTempo = 1;
			if(aST.hasMoreTokens()) {
				wTempo = Integer.parseInt(aST.nextToken());
			}
			addLine(new StringBuilder().append("sleep=[").append(wTempo).append(']').toString());
			Thread.sleep(wTempo);
		}catch(Throwable e) {
			addLineAndPrompt(new StringBuilder().append("sleep END NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * In file mode a serialized buffer is read, serial_ixvodex by default: first relative to the
	 * working directory, then from the serials folder under it if missing. In buffer mode
	 * CTestNDCOPMENU builds one. Either way, the CSplashInfos is described twice: by
	 * toStringDescr, then through a trace buffer.
	 */
	private void displaySplash(StringTokenizer aST) {
		addLine(1,"splash START");
		String wFrom = "file";
		if(aST.hasMoreTokens()) {wFrom = aST.nextToken();}
		try {
			CSplashInfos wSplashInfos;
			if(wFrom.equalsIgnoreCase("file")) {
				String wPath = "serial_ixvodex";
				if(aST.hasMoreTokens()) {wPath = aST.nextToken();}

				CXFile wFile = new CXFile(wPath);
				if(!wFile.exists()) {
					addLineFormated("SerialFile=[%s] not in [%s]",wFile.getName(),wFile.getParent());
					CXFileDir wSerialDir = new CXFileDir(System.getProperty("user.dir"),FOLDER_SERIALS);
					wFile = new CXFile(wSerialDir,wPath);
				}
				addLineFormated("SerialFile=[%s]",wFile.getAbsolutePath());
				byte[] wBuffer = wFile.readAllBytes();
				wSplashInfos = new CSplashInfos(pTracer,true,wBuffer);
			}else {
				byte[] wBuffer = CBytesFacilities.hexaBufferToBytes(CTestNDCOPMENU.buildBufferNDCOPMENU());
				wSplashInfos = new CSplashInfos(pTracer,false,wBuffer);
			}
			addLine(1,wSplashInfos.toStringDescr());
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wSplashInfos.addDescrInTB(wTB);
			addLine(1,wTB.toString());
			pTracer.pushTraceBuffer(wTB);
			addLineAndPrompt(1, "splash END OK");
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("splash END NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * Prints the id, descriptor length and XML length, then each argument's id, info and type.
	 */
	void displayUnMarshFunc(CDefUnMarshFunc aUnMarshFunc) {
		addLine(aUnMarshFunc.getDefId());
		addLine(Integer.toString(aUnMarshFunc.getLengthOfDescr()));
		addLine(Integer.toString(aUnMarshFunc.getLengthOfXml()));
		addLine("list of NodeArg");
		for(int i=0;aUnMarshFunc.getDefinitionArgs()!=null && i<aUnMarshFunc.getDefinitionArgs().size();i++){
			CDefNodeArg wDefArg = aUnMarshFunc.getDefinitionArgs().get(i);
			addLine(wDefArg.getId());
			addLine(wDefArg.getInfo());
			addLine(wDefArg.getTypeInString());
		}
	}

	/**
	 * Commands run through execLine skip the "imp OK" prompt, because pExecAuto is true then.
	 */
	private void displayX3Imp(StringTokenizer aST) {
		String wCmde = "???";
		if(aST.hasMoreTokens()){ wCmde = aST.nextToken(); }
		try {
			if      (wCmde.equals(CMDE_X3IMP_CONFIG        )) {
				displayX3ImpConfig(aST);
			}else if(wCmde.equals(CMDE_X3IMP_CREATE        )) {
				displayX3ImpCreate(aST);
			}else if(wCmde.equals(CMDE_X3IMP_DESTROY       )) {
				displayX3ImpDestroy(aST);
			}else if(wCmde.equals(CMDE_X3IMP_CONFIG        )) {
				displayX3ImpConfig(aST);
			}else if(wCmde.equals(CMDE_X3IMP_PING        )) {
				displayX3ImpGetUi(CMDE_X3IMP_PING,aST);
			}else if(wCmde.equals(CMDE_X3IMP_VERIF        )) {
				displayX3ImpGetUi(CMDE_X3IMP_VERIF,aST);
			}else if(wCmde.equals(CMDE_X3IMP_COMP        )) {
				displayX3ImpGetUi(CMDE_X3IMP_COMP,aST);
			}else if(wCmde.equals(CMDE_X3IMP_VERS        )) {
				displayX3ImpGetUi(CMDE_X3IMP_VERS,aST);
			}else if(wCmde.equals(CMDE_X3IMP_FILEVERS        )) {
				displayX3ImpGetUi(CMDE_X3IMP_FILEVERS,aST);
			} else if(CMDE_X3IMP_LAUNCH.equals(wCmde)) {
				displayX3ImpLaunchReport(aST);
			}else if(wCmde.equals(CMDE_X3IMP_STATE       )) {
				displayX3ImpGetReportState(aST);
			}else if(wCmde.equals(CMDE_X3IMP_RESULT       )) {
				displayX3ImpGetReportResult(aST);

			}  else {
				addLine(1, new StringBuilder().append("unknwon command[").append(wCmde).append("]").toString());
			}
			if(!pExecAuto){
				addLineAndPrompt(1,"imp OK");
			}
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("imp NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * The file name is taken as given, with no numeric index, from configs/configsx3imp. The
	 * loaded document is used by the next imp create.
	 */
	private void displayX3ImpConfig(StringTokenizer aST) {
		addLine(1,"conf START");
		try {
			String wFileName = DEFAULT_X3IMP_CONFIG_FILENAME;
			if(aST.hasMoreTokens()){ wFileName = aST.nextToken(); }
			//charge le doc XML avec la config X3
			pX3ImpConfigDocument = loadConfig(FOLDER_CONF_IMP,wFileName);
			addLine(1, "load document ok");

			if(!pExecAuto) {
				addLineAndPrompt(1,"conf END OK");
			}
		}catch(Throwable e) {
			addLineAndPrompt(1,new StringBuilder().append("conf END NOTOK\n").append(CException.eInString(e)).toString());
		}
	}

	/**
	 * Loads the default X3Imp configuration when none is loaded, builds the context, copies its
	 * language into the default client configuration as session.language, and connects. A reply
	 * that is not OK clears the field. An exception from connect goes up to displayX3Imp and is
	 * printed as imp NOTOK.
	 */
	void displayX3ImpCreate(StringTokenizer aST) throws Exception {
		addLine(1,"imp create START");
		CX3ImpReply wX3ImpReply= new CX3ImpReply(pTracer, 1, "LOC_CONNECT");
		if(pX3ImpClient!=null && pX3ImpClient.isServerConnected()) {
			wX3ImpReply.setStatusNOTOK(new Exception("connection already opened"));
		} else {
			if(pX3ImpConfigDocument==null) {
				//charge le doc XML avec la config X3IMP
				pX3ImpConfigDocument = loadConfig(FOLDER_CONF_IMP,DEFAULT_X3IMP_CONFIG_FILENAME);
			}
			//Construction d'une config X3Imp a partir du document XML
			CTesterConfigX3ImpClient wX3ImpClientConfig = new CTesterConfigX3ImpClient(pTracer,pX3ImpConfigDocument);
			//recuperation des donnees de connexion du doc XML
			CX3ImpContext wX3ImpContext  = wX3ImpClientConfig.getX3ImpContext();
		    addLine(1,"X3ImpContext"+wX3ImpContext.toStringDescr());

			//Config par defaut du client X3Imp
		  	CX3ImpConfig wX3ImpConfig = CX3ImpConfig.getDefaultConfig(pTracer);

			//on ecrit la langue du contexte dans la conf client
			wX3ImpConfig.setProperty("session.language",wX3ImpContext.getLanguage());
			addLine(1,"X3ImpConfig"+wX3ImpConfig.toStringDescr());

            pX3ImpClient = new CX3impClient(pTracer, wX3ImpConfig);
		    wX3ImpReply = pX3ImpClient.connect(wX3ImpContext);
			if(!wX3ImpReply.isOk()){
				pX3ImpClient = null;
			}
		}
		addLine(1,wX3ImpReply.toStringDescr());
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpCreate");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * The field is cleared whether deconnect succeeds or throws.
	 */
	void displayX3ImpDestroy(StringTokenizer aST) {
		addLine(1,"imp destroy START");
		pTracer.trace(this,9,".displayX3ImpDestroy\t");
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 1075, "SRV_FIN_APPL");
		if(pX3ImpClient == null) {
			wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		} else {
			try{
				wX3ImpReply = pX3ImpClient.deconnect();
			}catch(Exception e) {
				pTracer.trace(this,".displayIxvodexDestroy",e);
				wX3ImpReply.setStatusNOTOK(e);
			}
			pX3ImpClient = null;
		}
		addLine(1,wX3ImpReply.toStringDescr());
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("doActionClose");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Asks for the result of the job named TEST, the same name that launch and state use. It
	 * passes a CBytesBufferFile on configs/temp/test.pdf, under the working directory, as the
	 * buffer for the result.
	 */
	void displayX3ImpGetReportResult(StringTokenizer aST) {
		addLine("imp result START");
		pTracer.trace(this,9,".displayX3ImpGetReportResult");
		int wAction = 202;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, wAction, "LOC_GET_PRINT_RESULT");
		if(pX3ImpClient == null) {
			wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		} else {
			try{
				//construction du lien avec le fichier pdf en .temp
				StringBuffer wPath = new StringBuffer();
				wPath.append(System.getProperty("user.dir"));
				wPath.append(File.separatorChar);
				wPath.append(FOLDER_CONFIGS);
				wPath.append(File.separatorChar);
				wPath.append("temp");
				wPath.append(File.separatorChar);
				wPath.append("test.pdf");

				File wFile = new File(wPath.toString());
				IBytesBuffer wBytesBuffer = new CBytesBufferFile(pTracer, wFile,131072);
				wX3ImpReply = pX3ImpClient.callGetReportResult("TEST", wBytesBuffer);
			}catch(Exception e) {
				pTracer.trace(this,".displayX3ImpGetJobInfos",e);
				wX3ImpReply.setStatusNOTOK(e);
			}
		}
		addLine(wX3ImpReply.toStringDescr());
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetReportResult");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Asks for the state of the job TEST that imp launch started.
	 */
	void displayX3ImpGetReportState(StringTokenizer aST) {
		addLine(1,"imp state START");
		pTracer.trace(this,9,".displayX3ImpGetReportState");
		int wAction = 201;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, wAction, "LOC_GET_PRINT_STATE");
		if(pX3ImpClient == null) {
			wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		} else {
			try{
				wX3ImpReply = pX3ImpClient.callGetReportState("TEST");
			}catch(Exception e) {
				pTracer.trace(this,".displayX3ImpGetJobInfos",e);
				wX3ImpReply.setStatusNOTOK(e);
			}
		}
		addLine(1,wX3ImpReply.toStringDescr());
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetReportState");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Picks the call from aWhat; verif sends a fixed semicolon-separated declaration. Any other
	 * word sends nothing, and the initial reply is printed.
	 */
	void displayX3ImpGetUi(String aWhat,StringTokenizer aST) {
		addLine(1,new StringBuilder().append("imp ").append(aWhat).append(" START").toString());
		pTracer.trace(this,9,".displayX3ImpGetUi\t");
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, 1075, "SRV_FIN_APPL");
		if(pX3ImpClient == null) {
			wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		} else {
			try{
				if      (aWhat.equals(CMDE_X3IMP_COMP)) {
					wX3ImpReply = pX3ImpClient.callGetUiComputerName();
				}else if(aWhat.equals(CMDE_X3IMP_PING)) {
					wX3ImpReply = pX3ImpClient.callGetUiPing();
				}else if(aWhat.equals(CMDE_X3IMP_VERIF)) {
					wX3ImpReply = pX3ImpClient.callGetUiVerifyAppli("GX3APP;appsrv.example;1940");
				}else if(aWhat.equals(CMDE_X3IMP_VERS)) {
					wX3ImpReply = pX3ImpClient.callGetUiVers();
				}else if(aWhat.equals(CMDE_X3IMP_FILEVERS)) {
					wX3ImpReply = pX3ImpClient.callGetUiFileVers();
				}
			}catch(Exception e) {
				pTracer.trace(this,".displayX3ImpGetUi",e);
				wX3ImpReply.setStatusNOTOK(e);
			}
		}
		addLine(1,wX3ImpReply.toStringDescr());
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetUi");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * The report parameters come from configs/reports/tabcountry_geode.xml, or from the classpath,
	 * and the job is started under the name TEST. The parsed CLDomDocument is assigned to an
	 * org.w3c.dom.Document, so the parser's result serves as a standard DOM document.
	 */
	void displayX3ImpLaunchReport(StringTokenizer aST) {
		addLine(1,"imp launch START");
		pTracer.trace(this,9,".displayX3ImpLaunchReport");
		int wAction = 200;
		CX3ImpReply wX3ImpReply = new CX3ImpReply(pTracer, wAction, "LOC_PRINT");
		if(pX3ImpClient == null) {
			wX3ImpReply.setStatusNOTOK(new Exception("no connection opened"));
		} else {
			try{
				Document wDomReportParams = loadConfig(FOLDER_CONF_REPORT, DEFAULT_X3IMP_REPORT_FILENAME);
				CReportParams wReportParams = new CReportParams(pTracer, wDomReportParams);
				wX3ImpReply = pX3ImpClient.callNewReport("TEST", wReportParams);
			}catch(Exception e) {
				pTracer.trace(this,".displayX3ImpGetJobInfos",e);
				wX3ImpReply.setStatusNOTOK(e);
			}
		}
		addLine(1,wX3ImpReply.toStringDescr());
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("displayX3ImpGetReportState");
			wTB.append("REPLY\n");
			wX3ImpReply.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	@Override
	public void disposeTester() {
    	// Clients are closed in this order: SadFsq, then X3Imp, then Ixvodex, all before the base
    	// class disposes. The SadFsq client may have been obtained from the Ixvodex client.
    	addLine(1,"CTester.dispose : begin");
		if(pSadfsqClient!=null) {
			pSadfsqClient.end();		addLine(1,"pSadfsqClient.end() => OK");
		}
    	// The reply from deconnect is not examined here; the line after it is printed whatever the
    	// outcome.
    	if(pX3ImpClient!=null) {
    		pX3ImpClient.deconnect();	addLine(1,"pX3ImpClient.deconnect() => OK");
    	}
    	if(pIxvodexClient!=null) {
    		pIxvodexClient.deconnect();	addLine(1,"pIxvodexClient.deconnect() => OK");
    	}
		super.disposeTester();
	}

	/**
	 * Sets pExecAuto for one line and clears it in finally, even when the line throws or the
	 * caller had set the flag. Returns what the base class reports for that line.
	 */
	@Override
	public boolean execLine(String aLine) {
		boolean WResu=false;
    	try {
    		pExecAuto=true ;
			WResu = super.execLine(aLine);
    	}finally{
    		pExecAuto=false ;
    	}
    	return WResu;
	}

	/**
	 * Appelle un sous programme a distance
	 * @param aMethoId		nom du sous progamme
	 * @param aArgs			arguments de sous programme
	 * @return et modifie un ou plusieurs aArgs
	 * @throws Throwable
	 */
	public Object funcext(String aMethoId, Object... aArgs) throws Throwable {
		try {
	    	// This needs an Ixvodex client created beforehand by ixvodexCreate; getIxvodexClient
	    	// returns the field as it is.
	    	CIxvodexSpgmArgs wIxvodexSpgmArgs = new CIxvodexSpgmArgs(pTracer, null,aMethoId,150067);
	    	// Each argument adds one parameter definition followed by its values, in argument
	    	// order.
	    	wIxvodexSpgmArgs = funextBuildSpgmArgs(wIxvodexSpgmArgs,aArgs);
	    	CIxvodexReply wReply = getIxvodexClient().sendActionCallRemote(wIxvodexSpgmArgs);
	    	// A throwable carried by the reply is rethrown as it is, and a subprogram error
	    	// becomes an Exception with its description. Only array arguments receive returned
	    	// values, because a scalar argument cannot be replaced in the caller.
	    	if(wReply.hasThrowable()) {
	    		throw wReply.getThrowable();
	    	}else if(wReply.getIxvodexSpgmResult().hasErr()) {
	    		throw new Exception(wReply.getIxvodexSpgmResult().getErrDescr());
	    	}else{
	    		//recuperer les params
	    		if(wReply.getIxvodexSpgmResult().hasReturnedParams()) {
	    			funextRecupParams(wReply.getIxvodexSpgmResult(),aArgs);
	    		}
	    	}
	    	// The returned value is that of the resu inside the subprogram result.
	    	return wReply.getIxvodexSpgmResult().getResu().getValue();
		}catch(Throwable wT) {
			// Every throwable is printed on the console before it is rethrown to the caller.
			addLine(wT);
			throw wT;
		}
	}

	/**
	 * Ajoute la valeur d'un param du sousprog
	 * @param aIxvodexSpgmArgs argumants du sous-programme
	 * @param aValue valeur de 1 param du sous programme
	 * @throws Exception
	 */
	private void funcextAddParamValue(CIxvodexSpgmArgs aIxvodexSpgmArgs,Object aValue) throws Exception {
		// Builds one CStructResu per value, directly from the Java object, and adds it to the
		// arguments after tracing.
		CStructResu wResu = new CStructResu(pTracer,aValue);
		traceFuncextAddParamValue(aValue, wResu);
		aIxvodexSpgmArgs.addOneParamValue(wResu);
	}

	/**
	 * Arrays are cast to Object[], so object arrays such as Integer[] or String[] work, while a
	 * primitive array such as int[] throws ClassCastException.
	 */
	private void funextAddParamValues(CIxvodexSpgmArgs aIxvodexSpgmArgs, Object aArg) throws Exception {
		if(aArg.getClass().isArray()) {
			int wMax = ((Object[]) aArg).length;
			for(int wI = 0; wI<wMax; wI++) {
				funcextAddParamValue(aIxvodexSpgmArgs, ((Object[]) aArg)[wI]);
			}
		}else {
			funcextAddParamValue(aIxvodexSpgmArgs,aArg);
		}
	}

	/**
	 * Construction des arguments de l'appel du sous programe avec les aArgs
	 * @param aIxvodexSpgmArgs	parametres de sous programe
	 * @param aArgs				arguments de sous programme, non flechables
	 * @return le parametre aIxvodexSpgmArgs valorise avec les aArgs
	 * @throws Exception
	 */
	private CIxvodexSpgmArgs funextBuildSpgmArgs(CIxvodexSpgmArgs aIxvodexSpgmArgs,Object... aArgs) throws Exception {
		// Each argument adds one parameter definition, then its values. A scalar has dimension 1
		// and an array has its length, so ("abc", new Integer[]{1, 2}) gives a definition of
		// dimension 1 with the value "abc", then a definition of dimension 2 with the values 1 and
		// 2. A null argument throws NullPointerException at getClass.
		int wMax = aArgs.length;
		for(int wI=0; wI<wMax; wI++) {
			Object wArg 		= aArgs[wI];
			boolean wIsArray	= wArg.getClass().isArray();
			int wDim			= wIsArray?((Object[]) wArg).length:1;
			int wNbVal			= wDim;
			// The X3 type and size are computed from the argument's own class and value, which for
			// an array is the array class.
			int wType			= CStructResu.javaClassToX3Typ(wArg.getClass());
			traceFuncextBuildSpgmArgs(wArg, wType);
			int wSize			= CStructResu.objectInstToX3Size(wArg,wType);
			aIxvodexSpgmArgs.addOneParamDef(wDim,wNbVal,wSize,wType);
			funextAddParamValues(aIxvodexSpgmArgs,wArg);
		}
		return aIxvodexSpgmArgs;
	}

	/**
	 * Recuperer la valeur d'1 param
	 * @param aParam valeur d'un param du sous programme
	 * @param aArg argument du sous programme, non flechable
	 * @throws Exception
	 */
	private void funextRecupParam(CStructParam aParam, Object aArg) throws Exception {
		//---------------------------------------------------
		//Trace
		//---------------------------------------------------
		traceFuncextrecupParam(aParam, aArg);

		// Parameter numbers are zero-based argument positions, and post numbers are zero-based
		// array indices.
		int wParamIdx = aParam.getParamNum();
		int wPosteIdx = aParam.getParamPoste();
		if(wPosteIdx>0 && !aArg.getClass().isArray()) {
			//---------------------------------------------------
			//poste > 0 et parametre unique
			//---------------------------------------------------
			String wMess = String.format(MESS_NOT_TABLE, wParamIdx, wPosteIdx, aParam.getValue());
			throw new Exception(wMess);
		}
		if(!aArg.getClass().isArray()) {
			// For a scalar with post 0, the returned value is dropped without error.
			return;
		}
		//---------------------------------------------------
		//Verifie le nombre de postes
		//---------------------------------------------------
		int wMax = ((Object[]) aArg).length;
		// With an array of length 2, post 1 is the last valid index, and post 2 raises the
		// message.
		if(wPosteIdx>wMax-1) {
			String wMess = String.format(MESS_CANT_FIND_POST,
										wParamIdx,
										wMax,
										wPosteIdx,
										aParam.getValue());
			throw new Exception(wMess);
		}
		// The returned value is converted to the class of the element it replaces, so that element
		// must not be null. An Integer[] holding {0, 0} receives Integer values.
		Class<?> wClass = ((Object[]) aArg)[wPosteIdx].getClass();
		((Object[]) aArg)[wPosteIdx] = aParam.getResu().getJavaValue(wClass);
	}

	/**
	 * Returned parameters are matched to arguments by number. A number at or beyond the argument
	 * count prints a line and is skipped rather than failing the call.
	 */
	private void funextRecupParams(CIxvodexSpgmResult aSpgmResult,Object... aArgs) throws Exception {
		//---------------------------------------------------
		//Trace
		//---------------------------------------------------
		traceFuncextrecupParams(aSpgmResult, aArgs);

		//---------------------------------------------------
		//boucle sur les valeurs de params retournes par l'appel distant
		//---------------------------------------------------
		ArrayList<CStructParam> wParams = aSpgmResult.getTblParam();
		int wMax = wParams.size();
		for(int wI=0;wI<wMax;wI++) {
			CStructParam wParam = wParams.get(wI);
			if(wParam.getParamNum()<aArgs.length){
				funextRecupParam(wParam,aArgs[wParam.getParamNum()]);
			}else{
				addLineFormated("Can't recup paramNum=[%d] because Args size=[%d]",wParam.getParamNum(),aArgs.length);
			}
		}
	}

	/**
	 * Returns the field as it is, which is null when no client exists.
	 */
	public CIxvodexClient getIxvodexClient() {
		return pIxvodexClient;
	}

	private String getCallDefsFolder() {
		return pCallDefsFolder;
	}

	/**
	 * Reports Integer for a whole Double, as convertJavaScriptObjValue does. Anything else follows
	 * the base class.
	 */
	public Class<?> getClassOfJavaScriptObj(Object aObj) {
		if(aObj instanceof Double){
			Double wDouble = (Double)aObj;
			if(isDoubleIsInteger(wDouble)) {
				return Integer.class;
			}
		}
		return super.getClassOfObj(aObj);
	}

	private CXFileText getConfigPoolFile(String aFileName) {
		return new CXFileText(getConfigsPoolDir(),aFileName);
	}

	private CXFileDir getConfigsDir() {
		return new CXFileDir(getUserDir(),FOLDER_CONFIGS);
	}

	private CXFileDir getConfigsPoolDir() {
		return new CXFileDir(getConfigsDir(),FOLDER_CONF_ADOPOOL);
	}

 	@Override
	public String []getCorrections()
	{
		String []wTblCorrections = new String[3];
		//----------------------------------------------------------
		//Doit etre un tableau de 3 String
		//----------------------------------------------------------
		//#. Nom correction
		//#. Date correction
		//#. Heure de la correction
		//----------------------------------------------------------
		wTblCorrections[0] = "X3WebJuliet";
		wTblCorrections[1] = "Tuesday, 2008 january 01 at 12:00:00";
		wTblCorrections[2] = "Juliet-2008,01,01-12:00:00";
		return wTblCorrections;
	}

	private CXFileDir getFilesDir() {
		return new CXFileDir(getUserDir(),FOLDER_FILES);
	}

	/**
	 * Returns the text between INCLUDE_START and the next double quote: for <include src="lib.js">
	 * at aPos it gives lib.js.
	 */
	private String getIncludeName(String aSrc, int aPos) {
		int wPosStart = aPos+INCLUDE_START.length();
		int wPosEnd = aSrc.indexOf('\"',wPosStart);
		return aSrc.substring(wPosStart, wPosEnd);
	}

	/**
	 * Returns the tag up to and including the first '>'. With no '>', the end index becomes 0 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	private String getIncludeTag(String aSrc, int aPos) {
		int wPosEnd = aSrc.indexOf('>',aPos)+1;
		return aSrc.substring(aPos, wPosEnd);
	}

	/**
	 * FILES/DATA under the working directory.
	 */
	private CXFileDir getInstallDataDir() {
		return new CXFileDir(getFilesDir(),FOLDER_DATA);
	}

	/**
	 * FILES/TOOL under the working directory.
	 */
	private CXFileDir getInstallToolDir() {
		return new CXFileDir(getFilesDir(),FOLDER_TOOL);
	}

	/**
	 * Pre-increment, so ids start at "1".
	 */
	private String getRequestId() { return String.valueOf(++pRequestId); }

	public String getScriptsFolderName() {
		return pScriptsFolderName;
	}

	/**
	 * Always configs/sgmcalls, whichever folder switchdefs selected.
	 */
	private CXFileText getSgmCallFile(String aFileName) {
		return new CXFileText(getSgmCallsDir(),aFileName);
	}

	private CXFileDir getSgmCallsDir() {
		return new CXFileDir(getConfigsDir(),FOLDER_SPGMCALLS);
	}

	public String getSubConfigPath(String aSubFolder) {
		return addSubConfigPathInSB(new StringBuilder(), aSubFolder).toString();
	}

	public String getSubScriptPath(String aSubFolder) {
		return addSubScriptPathInSB(new StringBuilder(), aSubFolder).toString();
	}

	@Override
	protected String getTraceClientName() {
		return "X3CLIENTS";
	}

	@Override
	public String getVersion() {
		return "X3WebJuliet";
	}

	private ArrayList<File> getXmlFilesInConfigFolder(String aSubFolder) throws Exception {
		return getXmlFilesInConfigFolder(aSubFolder,".xml");
	}

	private ArrayList<File> getXmlFilesInConfigFolder(String aSubFolder, String aFileFilter) throws Exception {
		return CFileFacilities.listFiles(getSubConfigPath(aSubFolder),aFileFilter);
	}

	/**
	 * Arguments pass through unchanged.
	 */
	@Override
	public String []initArgs(String []args)
	{
		return args;
	}

	@Override
	public void initTester() throws CException {
		super.initTester();
	}

	/**
	 * Compares the value with intValue() and the digits before the decimal point in
	 * Double.toString with intValue(). For 3.0 both match, so the value counts as an integer.
	 */
	private boolean isDoubleIsInteger(Double aDouble) {
		String wValue = aDouble.toString();
		int wPos = wValue.indexOf('.');
		if(wPos!=-1) {
			wValue=wValue.substring(0,wPos);
		}
		// The text test rejects values shown in exponent form: 1.0E7 gives "1" before the point
		// against "10000000", so it does not count. Values outside the int range fail the first
		// test, and -0.0 fails the second, with "-0" against "0".
		return aDouble.doubleValue()==aDouble.intValue() && wValue.equals(String.valueOf(aDouble.intValue()));
	}

	private boolean isScriptNameNumeric(String aString) {
		// An empty name passes as numeric, which is why buildScriptName checks the length first.
		int wmax = aString.length();
		for(int wI=0; wI<wmax; wI++) {
			if(!Character.isDigit(aString.charAt(wI))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Prints the segment's description and always returns true.
	 */
	@Override
	public boolean listenSegment(CSegment aSegment) {
		addLine(1,aSegment.toStringDescr());
		return true;
	}

	/**
	 * Lists the .js files of configs/scripts in the order File.listFiles returns, which is not
	 * guaranteed to be sorted. script and scripts both use this same order.
	 */
	private List<File> listJs() throws Exception {
		CXFileDir wDir = new CXFileDir(getSubConfigPath(getScriptsFolderName()));
		File[] wFiles = wDir.listFiles(new FileJs());
		ArrayList<File> wFileNames = new ArrayList<File>();
		int wMax = wFiles.length;
		for(int wI=0; wI<wMax; wI++) {
			wFileNames.add(wFiles[wI]);
		}
		return wFileNames;
	}

	private CLDomDocument loadConfig(String aFolder,String aFileName) throws Exception {
		// Tries the file first and then the classpath, through readConfig, and the parser works on
		// the decoded text.
		String wXmlFlux        = readConfig(aFolder,aFileName);
		CLDomParser wParser    = new CLDomParser(pTracer);
		return wParser.parse(wXmlFlux);
	}

	public CLDomDocument loadConfigIxvodex(String aFileName) throws Exception {
		return loadConfig(FOLDER_CONF_ADO,aFileName);
	}

	/**
	 * Reads a script from configs/scripts and replaces each include tag with the included file,
	 * which is loaded recursively with its own includes. Included names are always resolved in
	 * configs/scripts. A script that includes itself, directly or through another script, recurses
	 * until the stack overflows.
	 */
	private String loadJs(String aScriptName)  throws Exception {
    	addLine("loadJs ("+aScriptName+"): begin");
		CXFileText wFile = new CXFileText(getSubConfigPath(getScriptsFolderName()), aScriptName);
		addLineDescr("ScriptFilePath",wFile.getAbsolutePath());
		String wSrc = wFile.readAll();

		// The search restarts from the beginning after each replacement, and strReplaceAll
		// replaces every copy of the same tag at once, so a file included twice is read once but
		// inserted at each place.
		for(int wPosInclude = wSrc.indexOf(INCLUDE_START); wPosInclude>-1; wPosInclude = wSrc.indexOf(INCLUDE_START)) {
			String wIncludeTag  = getIncludeTag(wSrc,wPosInclude);
			addLineDescr("IncludeTag",wIncludeTag);
			String wIncludeName = getIncludeName(wSrc,wPosInclude);
			addLineDescr("IncludeName",wIncludeName);
			StringBuilder wIncludeSrc = new StringBuilder();
			wIncludeSrc.append(INCLUDE_COMMENT_OFF);
			wIncludeSrc.append(loadJs(wIncludeName));
			wIncludeSrc.append(INCLUDE_COMMENT_ON );
			wSrc=CXStringUtils.strReplaceAll(wSrc,wIncludeTag,wIncludeSrc.toString());
		}
		return wSrc;
	}

	/**
	 * Returns false for words not handled here, leaving them to the base console. Only "protocol"
	 * is matched ignoring case.
	 */
	@Override
	public boolean monitorCommand(String aCommand, String aLine, StringTokenizer aST) {
		boolean wKnownCommand=true;
		if(aCommand.equals(CMDE_AUTO)) {
			displayAuto(aST);
		} else if(aCommand.equals(CMDE_AUTO_JAVACALLS)) {
			displayAutoJavaCalls(aST);
		} else if(aCommand.equals(CMDE_AUTO_JAVACALLS2)) {
			displayAutoJavaCalls2(aST);
		} else if(aCommand.equals(CMDE_SCRIPT)) {
			displayScript(aST);
		} else if(aCommand.equals(CMDE_SCRIPTS)) {
			displayScripts(aST);
		} else if(aCommand.equals(CMDE_ADXWHAT)) {
			displayAdxWhat(aST);
		} else if(aCommand.equals(CMDE_SADFSQ)) {
			displaySadFsq(aST);
		} else if(aCommand.equals(CMDE_IXVODEX)) {
			displayIxvodex(aST);
		} else if(aCommand.equals(CMDE_X3IMP)) {
			displayX3Imp(aST);
		} else if(aCommand.equals(CMDE_LOAD_PROTOCOL_DEF)) {
			displayProtocolDef(aST);
		} else if(aCommand.equals(CMDE_NEWIST)) {
			displayNewIst(aST);
		} else if(aCommand.equals(CMDE_NEWRESU)) {
			displayNewResu(aST);
		} else if(aCommand.equals(CMDE_LENRESU)) {
			displayLenOfResus(aST);
		} else if(aCommand.equals(CMDE_LOADRESU)) {
			displayLoadResu(aST);
		} else if(aCommand.equals(CMDE_LOADRESUS)) {
			displayLoadResus(aST);
		} else if(aCommand.equals(CMDE_SPLASH)) {
			displaySplash(aST);
		} else if(aCommand.equals(CMDE_SLEEP)) {
			displaySleep(aST);
		} else if(CMDE_PROTOCOLNUM.equalsIgnoreCase(aCommand)) {
			displayProtocolNum(aST);
		} else {
			wKnownCommand = false;
		}
		return wKnownCommand;
	}

	/**
	 * Reads the whole file at the given path into bytes through CXFile.
	 */
	public byte[] readAllFileInBytes(String aFilePath) throws Throwable {
		return new CXFile(aFilePath).readAllBytes();
	}

	private String readConfig(String aFolder,String aFileName) throws Exception {
		//1. Essayer le file
		Exception wFileException = null;
		try {
			return readConfigFile(aFolder, aFileName);
		}catch(Exception eFile) {
			wFileException = eFile;
		}
		//2. Essayer la resource
		try {
			return readConfigResource(aFolder, aFileName);
		}catch(Exception eRes) {
			// When both attempts fail, the file exception is thrown, since it is always set by
			// this point; only the file error reaches the caller.
			throw wFileException!=null?wFileException:eRes;
		}
	}

	private String readConfigFile(String aSubFolder, String aFileName) throws Exception {
		// A second character ':' marks a drive path such as C:\conf.xml, which is read as given.
		// Any other name is joined as <user.dir>/configs/<sub>/<name>. The encoding is detected
		// from the bytes, and the byte order mark is removed before decoding.
		boolean wFullPath = aFileName!=null && aFileName.length()>1 && aFileName.charAt(1)==':';
		if(!wFullPath) {
			StringBuilder wPath = new StringBuilder();
			addSubConfigPathInSB(wPath, aSubFolder);
			wPath.append('/');
			wPath.append(aFileName);
			aFileName = wPath.toString();
		}
		byte[] wBuffer = CFileFacilities.getFileData(aFileName);
		String wEncoding = CBytesFacilities.getEncoding(wBuffer);
		addLineDescr("File encoding",wEncoding);
		wBuffer = CBytesFacilities.removeBom(wBuffer);
		return new String(wBuffer,wEncoding);
	}

	private String readConfigResource(String aFolder, String aResName) throws Exception {
		// A leading '/' means the name is used as given; otherwise it becomes
		// configs/<folder>/<name>. The bytes are decoded with the platform default charset, unlike
		// in readConfigFile.
		boolean wFullPath = aResName!=null && aResName.length()>0 && aResName.charAt(0)=='/';
		if(!wFullPath) {
			StringBuilder wPath = new StringBuilder();
			wPath.append(FOLDER_CONFIGS);
			wPath.append('/');
			wPath.append(aFolder);
			wPath.append('/');
			wPath.append(aResName);
			aResName = wPath.toString();
		}
	    InputStream wIS = getClass().getClassLoader().getResourceAsStream(aResName);
	    if(wIS==null) {
	    	throw new Exception(new StringBuilder().append("The InputStream of the resource [").append(aResName).append("]").append("is null").toString());
	    }
	    int wSize = wIS.available();
	    byte[] wBuffer= new byte[wSize];
	    if(wSize>0) {
	      wIS.read(wBuffer, 0, wSize);
	    }
	    wIS.close();
	    return new String(wBuffer);
	}

	/**
	 * Wraps the bytes of readAllFileInBytes in a CBlob.
	 */
	public CBlob readFileInBlob(String aFilePath) throws Throwable {
		return new CBlob(readAllFileInBytes(aFilePath));
	}

	private void setCallDefsFolder(String aCallDefsFolder) {
		pCallDefsFolder= aCallDefsFolder;
	}

	/**
	 * A CCommException is printed as the result for that text. Other exceptions propagate to
	 * displayProtocolNum.
	 */
	private void testProtocolNum(String aProtocolNum)  throws Exception {
		try {
			CCommProtocolNum wProtocolNum = CCommProtocolNum.newFromProtocolNum(pTracer,aProtocolNum);
			// The six-wide field right-aligns short texts, so "140" prints as "[   140]".
			addLineFormated("[%6s] => [%s] [%s]",aProtocolNum,wProtocolNum.toString(),wProtocolNum.getRemoteProtocolNumSrv());
		} catch(CCommException e) {
			addLineFormated("[%6s] => [%s] ",aProtocolNum, e.getLocalizedMessage());
		}
	}

	/**
	 * Traces the value's class and the resu built from it. Nothing is built unless level 1 passes
	 * the filter.
	 */
	private void traceFuncextAddParamValue(Object aValue, CStructResu aResu) {
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("funcextAddParamValue");
			wTB.appendDescr("ValueClassName",aValue.getClass().getName());
			aResu.addDescrInTB(wTB);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Traces the argument's class and the name of its X3 type.
	 */
	private void traceFuncextBuildSpgmArgs(Object aValue, int aX3Type) {
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("funextBuildSpgmArgs");
			wTB.appendDescr("ValueClassName",aValue.getClass().getName());
			wTB.appendDescr("X3Type",CStructResu.x3typeToString(aX3Type));
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Traces the returned parameter and, for a non-null argument, its class and, for an array, its
	 * length.
	 */
	private void traceFuncextrecupParam(CStructParam aParam, Object aArg) {
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("funextRecupParam");
			wTB.append('\n');
			aParam.addDescrInTB(wTB);
			if(aArg!=null) {
				wTB.append('\n');
				wTB.appendDescr("ArgClassName",aArg.getClass().getName());
				if(aArg.getClass().isArray()) {
					wTB.appendDescr("isArray", true);
					wTB.appendDescr("length", ((Object[]) aArg).length);
				}
			}
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Traces how many parameters came back against how many arguments were given.
	 */
	private void traceFuncextrecupParams(CIxvodexSpgmResult aSpgmResult,Object... aArgs) {
		if(pTracer.traceLevelFilter(1)) {
			CTraceBuffer wTB  = pTracer.popTraceBuffer();
			wTB.appendMethodName("traceFuncextrecupParams");
			wTB.appendDescr("NbParams",aSpgmResult.getNbParams());
			wTB.appendDescr("NbArgs",aArgs.length);
			pTracer.trace(this, 1, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	/**
	 * Answers with the class name given by CStringFacilities.getClasseName.
	 */
	@Override
	public String whichListnerAmI() {
		return CStringFacilities.getClasseName(getClass()) ;
	}

}
