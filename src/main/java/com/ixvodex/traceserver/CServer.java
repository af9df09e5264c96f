package com.ixvodex.traceserver;

import com.ixvodex.trace.CTraceMergerFile;
import com.ixvodex.trace.CTraceSrvMain;
import com.ixvodex.trace.ITraceSrvHost;

import java.util.StringTokenizer;

/**
 * <CODE>CServer</CODE> est le serveur de traces<br>
 * <li>Format des paramètres = "param1=valeur&param2=val&..." Ces variables sont gérées dans la class {@link CServerConfig}.
 */
public class CServer implements ITraceSrvHost
{
	private static final String VERSION				= "Vendredi 8 Decembre 2000 16:53"; // Version du programme
	private static final String PROMPT				= "=>"; // Marque d'entrée utilisateur
	private static final String CORRECTIONS[]		= {	"2000_03_15: Création",
																						"2000_03_29: mise en place de l'arrêt du service"
																					};
	private static final String SERVER_NAME                	= "ServBatch";

	private String				pParamString 		= null;
	private CServerConfig		pConfig       		= null;
	private String				pPrompt   			= PROMPT;
	private String				pCommand        		= null;
	private CTraceSrvMain	pTraceSrvMain	= null;
	private boolean				pServerOk     		= false;

	private static final String	CMDE_HELP			= "help";
	private static final String	CMDE_ARGS			= "args";
	private static final String	CMDE_STATE      	= "state";
	private static final String	CMDE_INFOS      	= "infos";
	private static final String	CMDE_QUIT       	= "quit";
	private static final String	CMDE_TEST       	= "test";
	private static final String	CMDE_VERS       	= "vers";

	/**
	* main.<br>
	* @param args Arguments
	*/
	public static void main(String[] args)
	{
		// Regroupe les arguments dans args[0] //
		//-------------------------------------//
		if (args.length > 1)
		{
			// The launcher may split the parameters over several arguments; they are joined with
			// '&' into args[0], e.g. {"a=1", "b=2"} gives "a=1&b=2". The constructor reads only
			// args[0], so the other elements are ignored afterwards.
			StringBuilder wSB = new StringBuilder();
			for (int wI=0;wI<args.length;wI++)
			{
				if (wI>0) wSB.append('&');
				wSB.append(args[wI]);
			}
			args[0] = wSB.toString();
		}
		// Paramètres par défaut //
		//-----------------------//
		if (args.length==0)
		{
			StringBuilder wSB = new StringBuilder();
			// Each parameter is followed by '&', so the default string is
			// "trace.server.port=1815&trace.server.sysout=on&trace.server.file=on&", with a
			// trailing '&'.
			addOneParam(wSB, CServerConfig.PARAM_SERVER_PORT, 			"1815"		);
			addOneParam(wSB, CServerConfig.PARAM_SERVER_LOCAL_SYSOUT,	"on"		);
			addOneParam(wSB, CServerConfig.PARAM_SERVER_LOCAL_FILE,		"on"		);
			args = new String[1];
			args[0] = wSB.toString();
		}
		CServer wTester = null;
		try
		{
			System.out.println("CTraceServer.main : begin");
			wTester = new CServer(args);
			wTester.init();
			wTester.displayVers();
			wTester.monitor();
		}
		catch(Exception e)
		{
			System.out.println("CTraceServer.main : EXCEPTION:");
			e.printStackTrace();
		}
		finally
		{
			// This runs even when the constructor or init throws. dispose itself checks whether
			// the trace server was ever created.
			if (wTester!=null) wTester.dispose();
			wTester = null;
			System.out.println("CTraceServer.main : end");
		}
		// The exit status is 1 on every path, including a normal "quit". System.exit stops the JVM
		// even if other threads are still running.
		System.exit( 1 );
	}

	/**
	* Ajout d'un paramètre.<br>
	* @param aParamstring Tampon pour la chaine de paramètres
	* @param aParamId Identifiant du paramètre
	* @param aValue Valeur du paramètre
	*/
	private static void addOneParam(StringBuilder aParamstring, String aParamId, String aValue)
	{
		aParamstring.append(aParamId).append('=').append(aValue).append('&');
	}

	// Constructeur    
	//--------------//
    /**
     * Constructeur.<br>
     * - Controle des arguments : format name=value&name=value&...<br>
     * @param args Arguments du programme
     * @throws  Exception Problème de lecture de la config
    */
	public CServer(String[] args) throws Exception
	{
		addLine(1, "CTraceServer.constructor : begin");

		// Controle arguments nombre //
		//--------------------------//
		if (args.length==0) throw new CServerException(1, "No Args !");

		// Decodage des arguments
		//-----------------------------------------//
		pParamString 	= args[0];
		addLine(1, "CTraceServer.constructor : args=[" + pParamString + "]");
		try
		{
			// The three parameters are checked here, so a missing parameter or a non-numeric port
			// stops startup before any port is opened.
			pConfig = new CServerConfig(pParamString);
			addLine(1, "CTraceServer.constructor : config=[" + pConfig.toString() + "]");
		}
		catch(Exception e)
		{
			addLine(1, "CTraceServer.constructor : ERR=[" + e.getMessage() + "]");
			// The error is logged and then rethrown unchanged, so main reports it and skips init
			// and monitor.
			throw e;
		}
	}

	private void init() throws CServerException
		{
		addLine(1, "CTraceServer.init : begin");
		pTraceSrvMain  = new CTraceSrvMain(null, this, SERVER_NAME, pConfig.getTraceSysOut(), pConfig.getTraceFile(), null);
		int wPort = pConfig.getTracePort();
		addLine(1, "CTraceServer.init : open port=[" + wPort + "]");
		// The result of open is kept for isOk. Startup goes on to the command loop even when open
		// returns false.
		pServerOk = pTraceSrvMain.open(wPort);
		addLine(1, "CTraceServer.init : init cache=[" + pTraceSrvMain.toString() + "]");
	}
    /**
     * Notification d'ouverture/fermeture de la source de merge désignée<br>.
     * @param aTraceMergerFile Le mergeur
     * @param aOpen true->open, false->Close
    */
	@Override
	public void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen)
	{
	}

	private void dispose()
		{
		addLine(1, "CTraceServer.dispose : begin");
		// pTraceSrvMain stays null if init failed or never ran.
		if (pTraceSrvMain!=null) pTraceSrvMain.end();
	}

	/**
	 * Arrêt du serveur<br>.
	*/
	@Override
	public void stopService()
	{
		addLine(1, "Receive \"stopService\" command !");
		// This wakes the command loop with the same command the console uses, so a remote stop and
		// a typed "quit" end the server the same way.
		storeCommand("quit");
	}

	/**
	 * Stockage et notification de la commande.<br>
	 * @param aCommand Ligne de commande
	*/
	public synchronized void storeCommand(String aCommand)
	{
		pCommand = aCommand;
		// This wakes the thread blocked in waitForCommand. It must hold the monitor, which is why
		// the method is synchronized.
		notify();
	}

	private synchronized void setCommand(String aCommand)
	{
		pCommand = aCommand;
	}

	private synchronized boolean hasCommand()
	{
		if (pCommand != null) return true;
		return false;
	}

	// Recup de la commande //
	//----------------------//
	private synchronized String getCommand()
	{
		return pCommand;
	}

	// Attente de commande //
	//---------------------//
	private synchronized void waitForCommand() throws Exception
	{
		if (pCommand == null) wait();
	}

	private String waitCommand() throws Exception
	{
		// Init commande //
		//---------------//
		setCommand(null);

		// Demarrage thread attente de commande //
		//--------------------------------------//
		new CServerCommandWaiter(this);
		// Waking up is not enough: the loop checks again for a command, so it returns only once
		// one is stored. The result is therefore never null.
		while(!hasCommand())
		{
			waitForCommand();
		}
		return getCommand();
	}

	/**
	 * Boucle principale du serveur. Lancer le serveur en console.<br>
	*/
	private void monitor()
	{
		addLine(1, "CTraceServer.monitor: begin");
		boolean wRun = true;
		String wLine = null;

		addLineAndPrompt(1, "ready...");
		while(wRun)
		{
			// Reception de la commande //
			//--------------------------//
			try
			{
				wLine = waitCommand();
			}
			catch(Exception e)
			{
				// Any failure while waiting is treated as "quit", so the loop cannot spin on a
				// broken input.
				addLineObj(this, 1, ".monitor: [" + e.toString() + "]");
				wLine = CMDE_QUIT;
			}

			// Decode la ligne //
			//-----------------//
			StringTokenizer wST = new StringTokenizer(wLine);
			if (wST.hasMoreTokens())
			{
				String wCommande = (String)wST.nextElement();
				// Extirpe les commandes //
				//-----------------------//
				if (wCommande.equals(CMDE_ARGS))
				{
					displayArgs();
				}
				else if (wCommande.equals(CMDE_STATE))
				{
					displayState();
				}
				else if (wCommande.equals(CMDE_HELP))
				{
					displayHelp();
				}
				else if (wCommande.equals(CMDE_INFOS))
				{
					displayInfos();
				}
				else if (wCommande.equals(CMDE_QUIT))
				{
					wRun = false;
				}
				else if (wCommande.equals(CMDE_TEST))
				{
					sendtracetest();
				}
				else if (wCommande.equals(CMDE_VERS))
				{
					displayVers();
				}
				else
				{
					// Commande non reconnue //
					//-----------------------//
					displayHelp();
				}
			}
			else
			{
				// Ligne bidon //
				//-------------//
				displayHelp();
			}
		}
		addLine(1, "CTraceServer.monitor : end");
	}

	private void displayState()
		{
		StringBuilder wSB = new StringBuilder();
		wSB.append(pTraceSrvMain.toString());
		addLineAndPrompt(1, wSB.toString());
	}

	// Commande help
	//--------------
	private void displayHelp()
	{
      StringBuilder wSB = new StringBuilder("- Valid commands:\n");
      wSB.append(CMDE_HELP).append(',');
	  wSB.append(CMDE_ARGS).append(',');
      wSB.append(CMDE_STATE).append(',');
	  wSB.append(CMDE_INFOS).append(',');
	  wSB.append(CMDE_QUIT).append(',');
      wSB.append(CMDE_TEST).append(',');
	  wSB.append(CMDE_VERS);
     addLineAndPrompt(1, wSB.toString());
	}

	private void sendtracetest()
	{
		addLineAndPrompt(1,"test ok!");
	}

	// Commande vers
	//--------------
	// Affiche la version du programme et les corrections
	private void displayVers()
	{
		addLine(1, "- Version [" + VERSION + "]");
		for (int wI=0;wI<CORRECTIONS.length;wI++)
		{
			addLine(1, "  - [" + CORRECTIONS[wI] + "]");
		}
		addLineAndPrompt(1, "Vers Ok");
	}

	// Commande args
	//--------------
	// Affiche les paramètres
	private void displayArgs()
	{
		addLineAndPrompt(1, buildDisplayArgs());
	}

	// Construit la liste des arguments
	private String buildDisplayArgs()
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append("- Arguments:\n");
		// The config lists entries as "key=(value)," so each comma becomes a line break. Every
		// parameter gets its own line, and the list ends with an empty line.
		if (pConfig!=null) wSB.append(pConfig.toString().replace(',', '\n'));
		return wSB.toString();
	}

	// Commande infos
	//---------------
	// Affiche les informations de type sytème
	private void displayInfos()
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append("- System properties:\n");
		wSB.append(displaySystemProperty("file.separator", "\tFile separator, for example='/'"));
		wSB.append(displaySystemProperty("java.class.path", "\tJava classpath"));
		wSB.append(displaySystemProperty("java.class.version", "\tJava class version number"));
		wSB.append(displaySystemProperty("java.home", "\tJava installation directory"));
		wSB.append(displaySystemProperty("java.vendor", "\tJava vendor-specific string"));
		wSB.append(displaySystemProperty("java.vendor.url", "\tJava vendor URL"));
		wSB.append(displaySystemProperty("java.version", "\tJava version number"));
		wSB.append(displaySystemProperty("line.separator", "\tLine separator"));
		wSB.append(displaySystemProperty("os.arch", "\tOperating system architecture"));
		wSB.append(displaySystemProperty("os.name", "\tOperating system name"));
		wSB.append(displaySystemProperty("os.version", "\tOperating system version"));
		wSB.append(displaySystemProperty("path.separator", "\tPath separator, for example=':'"));
		wSB.append(displaySystemProperty("user.dir", "\tUser's current working directory"));
		wSB.append(displaySystemProperty("user.home", "\tUser home directory"));
		wSB.append(displaySystemProperty("user.name", "\tUser account name"));
		addLineAndPrompt(1, wSB.toString());
	}

	// Affiche la propriété
	private String displaySystemProperty(String aProperty, String aComment)
	{
		StringBuilder wSB = new StringBuilder();
		wSB.append("  - ");
		wSB.append(aProperty).append("=[");
		// A property that is not set shows as "[null]".
		wSB.append(System.getProperty(aProperty));
		wSB.append("]").append(aComment);
		wSB.append("\n");
		return wSB.toString();
	}

	/**
	 * Confirmation de l'état du service.<br>
	 * @return Etat du service
	*/
	public boolean isOk()
	{
		return pServerOk;
	}

	/**
	 * Ajoute une ligne préfixée par la classe de l'objet.<br>
	 * @param aObj Objet appelant
	 * @param aGravite Gravité du message
	 * @param aString String à ajouter
	*/
	public void addLineObj(Object aObj, int aGravite, String aString)
	{
		addLine(aGravite, traceFormat(aObj, aString));
	}

	/**
	 * Ajoute une ligne sans entete et affiche le prompt.<br>
	 * @param aGravite Gravité du message
	 * @param aString String à ajouter
	*/
	public void addLineAndPrompt(int aGravite, String aString)
		{
		// An empty string prints only the prompt. The prompt uses print, not println, so typing
		// continues on the same line.
		if (aString.length()>0) addLine(1, aString);
		System.out.print(pPrompt);
	}

	/**
	 * Ajoute une ligne sans entete.<br>
	 * @param aGravite Gravité du message
	 * @param aString String à ajouter
	*/
	public void addLine(int aGravite, String aString)
	{
		// All lines go to standard output whatever the gravity.
		System.out.println(aString);
	}

	// Format de la ligne à tracer
	//----------------------------
	private String traceFormat(Object aObject, String aString)
	{
		// aObject must not be null. The line is prefixed by its full class name and a tab.
		return aObject.getClass().getName().concat("\t").concat(aString);
	}
}
