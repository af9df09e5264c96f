/*
 * Builds the table of protocol node definitions and hands it back to callers. makeDefs first tries
 * the static factory lock; a caller that is refused polls every 10 ms until the lock is released.
 * It then either returns the table CDefsNodes already reports as loaded, or prepares the
 * unmarshalling-function table and fills a new CDefsNodes with one CDefNode per node code. Each
 * definition pairs a six-character code and a node name with two tag strings, an unmarshalling
 * function looked up by key, a handler name, two descriptions and optional named extensions. Level
 * 9 tracing records the wait, reuse, start and end steps.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

/**
 * All members are static and the class keeps no per-instance state. The single static locker below
 * is the only thing shared between concurrent callers of makeDefs.
 */
public class CDefsNodesFactory {

	/**
	 * One lock object for the whole class. It is created at class initialisation and never
	 * reassigned, so every lock, unlock and state query made by this class goes to the same
	 * CFactoryLocker.
	 */
	private static CFactoryLocker sLocker = new CFactoryLocker();
	
	/**
	 * Reports the locker's state at the moment of the call. makeDefs polls it in its wait loop
	 * until it returns false.
	 */
	static boolean isFactoryLocked(){
		return sLocker.isLocked();
	}

	/**
	 * Passes the tracer and the calling thread straight to the locker and returns its answer.
	 * makeDefs treats false as "not acquired" and enters its wait loop.
	 */
	static boolean lockfactory(ITracer aTracer, Thread aCurrentThread){
		return sLocker.lock(aTracer, aCurrentThread);
	}
	
	/**
	 * Passes the tracer and the calling thread to the locker. makeDefs calls it once at the end,
	 * on both the reuse path and the build path, and ignores the boolean it returns.
	 */
	static boolean unlockfactory(ITracer aTracer, Thread aCurrentThread){
		return sLocker.unlock(aTracer, aCurrentThread);
	}
	
	/**
	 * Returns the node definitions table: either the one CDefsNodes already reports as loaded, or
	 * a freshly built one. The tracer must not be null, because traceLevelFilter is called on it
	 * on every path before any table is produced, and it is also handed to prepareDefs and to the
	 * CDefsNodes constructor.
	 */
	public static CDefsNodes makeDefs(final ITracer aTracer) {
		// When the lock is granted at once, the wait loop is skipped and the method goes straight
		// to the loaded check.
		if (lockfactory(aTracer, Thread.currentThread()) == false){
			// another thread holds the factory: wait until it is released
			while(isFactoryLocked()){
				// A 10 ms pause between polls keeps the waiting thread from spinning. For example,
				// a holder that keeps the lock for about 45 ms costs the waiter roughly five
				// sleeps.
				tempo(10);
				// The WAIT trace is emitted once per poll, so the example above of about five
				// sleeps writes about five WAIT lines when level 9 is enabled.
				if (aTracer.traceLevelFilter(9)) {
					// Each trace block borrows a buffer with popTraceBuffer and returns it with
					// pushTraceBuffer after trace has consumed it. Every trace block in this
					// method keeps that same pop, fill, trace, push order.
					CTraceBuffer wTB = aTracer.popTraceBuffer();
					wTB.appendMethodName("makeDefs");
					wTB.append(" WAIT");
					wTB.appendDescr("nbDefs", CDefsActions.getNbDefs());
					aTracer.trace(CDefsNodesFactory.class, 9, wTB);
					aTracer.pushTraceBuffer(wTB);
				}
			}
		}
		// Both branches below assign this variable, so the value returned is either what getDefs
		// supplies or the table built in this call.
		CDefsNodes wDefs = null;

		// Reuse path: when CDefsNodes already reports itself loaded, nothing is built here and the
		// unmarshalling table is not touched.
		if (CDefsNodes.isLoaded() == true) {
			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("makeDefs");
				wTB.append(" ALREADY EXISTS");
				// The count in this trace comes from the static CDefsNodes accessor, read before
				// the table reference is fetched.
				wTB.appendDescr("nbDefs", CDefsNodes.getNbDefs());
				aTracer.trace(CDefsNodesFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			// The reference comes from the static accessor on CDefsNodes, not from anything built
			// during this call.
			wDefs = CDefsNodes.getDefs();
		} else {
			// Build path: the START trace is written before the unmarshalling table is prepared,
			// so a failure during preparation shows up after START with no END line.
			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("makeDefs");
				wTB.append(" START");
				aTracer.trace(CDefsNodesFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
			
			// Every CDefNode constructed below calls findUnMarshFunc, so the unmarshalling table
			// must be prepared before the first entry. The isLoaded check skips prepareDefs when
			// that table is already loaded.
			if (CDefsUnMarshFuncs.isLoaded() == false){
				CDefsUnMarshFuncs.prepareDefs(aTracer);
			}
			
			// One variable is reused for every entry. Each assignment creates a new CDefNode, so
			// the table receives 68 separate objects through 68 addNodeDefinition calls, in source
			// order.
			CDefNode wDef;

			// The new table gets the caller's tracer and starts empty; every entry is added below
			// in the order written.
			wDefs = new CDefsNodes(aTracer);
			// Constructor arguments, in order: the code string, the node name, a tag (one of Req,
			// Cli, Prot, Win or ?), a group string (one of I-Interactiv, E-Extension,
			// S-DefineScreen or X-ToX3Imp), the function found by key, and a handler name string.
			// Descriptions and extensions are set before the node is passed to addNodeDefinition.
			wDef = new CDefNode("0E1E00", "NDGIST", //$NON-NLS-1$ //$NON-NLS-2$
					"Req", "I-Interactiv",//$NON-NLS-1$ //$NON-NLS-2$
					CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "Adxcpl_gotoField");//$NON-NLS-1$ //$NON-NLS-2$
					// Each entry sets both descriptions. Some client texts also list a payload
					// layout as free text, such as a 6-byte target ID followed by further fields.
					wDef.setServDescr("mode edition champ/cellule tableau");//$NON-NLS-1$
					wDef.setCliDescr("Positionnement interface en mode edition champ/cellule tableau       ID cible (6 octets structures)"); //$NON-NLS-1$
					wDefs.addNodeDefinition(wDef);

					// NDCHGR and NDCHCR both use the key xivub1 but have different handler names.
					// A single key may serve several node codes, and the same is true of xivatm,
					// xivst1 and xnvatm further down.
					wDef = new CDefNode("0E1F00", "NDCHGR", //$NON-NLS-1$ //$NON-NLS-2$
							"Req", "I-Interactiv",//$NON-NLS-1$ //$NON-NLS-2$
							CDefsUnMarshFuncs.findUnMarshFunc("xivub1"), "Adxcpl_setState");//$NON-NLS-1$ //$NON-NLS-2$
							wDef.setServDescr("Activation champ/cellule tableau");//$NON-NLS-1$
							wDef.setCliDescr("Activation / desactivation champ/cellule tableau       ID cible (6 octets structures)       status 1 octet");//$NON-NLS-1$
							wDefs.addNodeDefinition(wDef);

							// NDCHFM uses key xivst1, which the NDCTIT and NDCSTL entries below
							// also use, each with its own handler.
							wDef = new CDefNode("0E4300", "NDCHFM", //$NON-NLS-1$ //$NON-NLS-2$
									"Req", "I-Interactiv",//$NON-NLS-1$ //$NON-NLS-2$
									CDefsUnMarshFuncs.findUnMarshFunc("xivst1"), "Adxcpl_setFormat");//$NON-NLS-1$ //$NON-NLS-2$
									wDef.setServDescr("Mise a jour Format champ/cellule tableau");//$NON-NLS-1$
									wDef.setCliDescr("Mise a jour Format champ/cellule tableau");//$NON-NLS-1$
									wDefs.addNodeDefinition(wDef);

									wDef = new CDefNode("114300", "NDCHCR", //$NON-NLS-1$ //$NON-NLS-2$
											"Req", "I-Interactiv",//$NON-NLS-1$ //$NON-NLS-2$
											CDefsUnMarshFuncs.findUnMarshFunc("xivub1"), "Adxcpl_setColor");//$NON-NLS-1$ //$NON-NLS-2$
											wDef.setServDescr("Modification couleur champ/cellule tableau");//$NON-NLS-1$
											wDef.setCliDescr("Modification couleur champ/cellule tableau");//$NON-NLS-1$
											wDefs.addNodeDefinition(wDef);

											// NDCHVL uses key xivrs1. The later NDCHVB entry names
											// the same handler, Adxcpl_setValue, but uses a
											// different key and adds a resu_old extension.
											wDef = new CDefNode("114600", "NDCHVL", "Req", "I-Interactiv",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
													CDefsUnMarshFuncs.findUnMarshFunc("xivrs1"), "Adxcpl_setValue"); //$NON-NLS-1$  //$NON-NLS-2$
													wDef.setServDescr("Mise a jour valeur champ/cellule tableau"); //$NON-NLS-1$
													wDef.setCliDescr("Mise a jour valeur champ/cellule tableau"); //$NON-NLS-1$
													wDefs.addNodeDefinition(wDef);

													// First entry with an extension. addDefinitionExtend
													// takes a name and a description, here textutf8, and
													// is called before the node is added to the table.
													wDef = new CDefNode("0E0157", "NDOWIN", "Req", "I-Interactiv",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
															CDefsUnMarshFuncs.findUnMarshFunc("xivst3"), "Adxcpl_OpenWin"); //$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Ouverture fenêtre");//$NON-NLS-1$
															wDef.setCliDescr("Ouverture fenêtre (Fille - Independante - Selection - Formule)"); //$NON-NLS-1$
															wDef.addDefinitionExtend("textutf8", "contexte applicatif"); //$NON-NLS-1$ //$NON-NLS-2$
															wDefs.addNodeDefinition(wDef);
															
															// Tagged Cli instead of Req. The tag is a plain
															// string passed through unchanged, so adding an
															// entry with a different tag needs no other change
															// in this method.
															wDef = new CDefNode("111200", "NDINED", "Cli", "I-Interactiv",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xtvust"), "Window_Window_ModeEditorL4GOn"); //$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Mode editeur de traitement(s) Ixvodex");//$NON-NLS-1$
															wDef.setCliDescr("Positionne l'interface en mode Editeur de traitement(s) Ixvodex"); //$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);
															
															// Uses the key tsroos, which no other entry in this
															// table uses.
															wDef = new CDefNode("0E015E", "NDOMNCO", "Req", "I-Interactiv",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("tsroos"), "MenuDyn_New"); //$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Definition elements menu Contextuel");//$NON-NLS-1$
															wDef.setCliDescr("Definition elements  menu Contextuel"); //$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);
															
															// NDACTOP is given an empty client description
															// rather than a null one; ND_CLF, NDCSTL and the
															// X3Imp state and result entries below do the same.
															wDef = new CDefNode("0E4000", "NDACTOP", "Cli", "I-Interactiv", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xtvulb"), "Activation_Action");//$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Activation /Desactivation  action");//$NON-NLS-1$
															wDef.setCliDescr(""); //$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);

															// NDOFENH and NDOMENA share key xtvst1, as does
															// ND_NAP further down, each with a different handler
															// name.
															wDef = new CDefNode("0E0103", "NDOFENH", "Req", "I-Interactiv",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xtvst1"), "Help_Direct"); //$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Demande affichage aide ");//$NON-NLS-1$
															wDef.setCliDescr("Affichage aide"); //$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);

															wDef = new CDefNode("0E0162", "NDOMENA", "Req", "I-Interactiv", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xtvst1"), "MenuHTML_MenuHTML_GotoMenu"); //$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Affichage page HTML Menu/Profil");//$NON-NLS-1$
															wDef.setCliDescr("Affichage page HTML Menu/Profil       Nom (ptr sur chaine)"); //$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);

															// ND_INT is tagged Prot while keeping the
															// I-Interactiv group, showing that tag and group are
															// set independently per entry.
															wDef = new CDefNode("110500", "ND_INT", "Prot", "I-Interactiv", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xndatm"), "Window_ArretUrgent");//$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Arrêt session si le client le reclame");//$NON-NLS-1$
															wDef.setCliDescr("Arrêt session si le client le reclame");//$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);

															// ND_CLT uses key xnvub1; ND_IMF below uses the same
															// key.
															wDef = new CDefNode("0E1500", "ND_CLT", "Req", "I-Interactiv", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xnvub1"), "InitApp_Close"); //$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Fin de session");//$NON-NLS-1$
															wDef.setCliDescr("Fin de session");//$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);

															// ND_REB gets its own key, tsrreb, and its own
															// handler, InitApp_Reboot. Apart from the client
															// description text, nothing in this table links it
															// to ND_CLT.
															wDef = new CDefNode("0E1900", "ND_REB", "Req", "I-Interactiv", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("tsrreb"), "InitApp_Reboot");//$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Fermeture session courante et redemarrage");//$NON-NLS-1$
															wDef.setCliDescr("Comme la saisie des infos de connexion ne se fait pas dans la \"session\", ce neoud \"Fermeture session courante et redemarrage\" est traite comme ND_CLT : \"Fin de session\"");//$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);

															// ND_NAP reuses key xtvst1 with the handler
															// InitApp_NewSession.
															wDef = new CDefNode("0E1A00", "ND_NAP", "Req", "I-Interactiv", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
																	CDefsUnMarshFuncs.findUnMarshFunc("xtvst1"), "InitApp_NewSession");//$NON-NLS-1$  //$NON-NLS-2$
															wDef.setServDescr("Ouverture session secondaire");//$NON-NLS-1$
															wDef.setCliDescr("Ouverture session secondaire");//$NON-NLS-1$
															wDefs.addNodeDefinition(wDef);


															// NDGTDT, NDGTIM and ND_LIM are tagged with a
															// question mark and all use key xnvatm. Each adds a
															// properties extension whose description is the
															// four-letter text null, not a null reference.
															wDef = new CDefNode("120600", "NDGTDT", "?", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "Mail_SaisieMessage");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Saisie d'un mail");//$NON-NLS-1$
															wDef.setCliDescr("Saisie d'un mail");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "null");
															wDefs.addNodeDefinition(wDef);


															wDef = new CDefNode("120700", "NDGTIM", "?", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "Printer_DefinePrinter");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Selection/definition configuration imprimante");//$NON-NLS-1$
															wDef.setCliDescr("Selection/definition configuration imprimante");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "null");
															wDefs.addNodeDefinition(wDef);
															
															// The client text of ND_LIM ties it to a
															// session-type range from 9 to 18. This code only
															// stores that text; it checks no such range.
															wDef = new CDefNode("120A00", "ND_LIM", "?", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "Printer_ListPrinters");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Liste des imprimantes visible par le client");//$NON-NLS-1$
															wDef.setCliDescr("Non envoye au serveur Web (session AdxTyp entre 9 et 18)");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "null");
															wDefs.addNodeDefinition(wDef);
															
															// ND_OCX is tagged Cli, uses key xnvatm and adds a
															// properties extension describing a method and its
															// parameter.
															wDef = new CDefNode("120800", "ND_OCX", "Cli", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "Printer_ListPrinters");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Appel composant OCX");//$NON-NLS-1$
															wDef.setCliDescr("Appel  composant OCX");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "methode et parametre");
															wDefs.addNodeDefinition(wDef);
															
															// The entries from 120900 to 120C00 all use key
															// xnvatm and a properties extension, each with its
															// own description text.
															wDef = new CDefNode("120900", "ND_IHM", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "Ilog_New");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Appel composant Ilog");//$NON-NLS-1$
															wDef.setCliDescr("Appel  composant Ilog");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "Action et parametres");
															wDefs.addNodeDefinition(wDef);
															
															// ND_GFD and ND_SLF are tagged Cli. Their properties
															// extensions describe a list of identifiers and a
															// service ID with parameters.
															wDef = new CDefNode("120B00", "ND_GFD", "Cli", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "GetUI_Call");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Interrogation configuration client");//$NON-NLS-1$
															wDef.setCliDescr("Interrogation configuration client");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "Listes des identifiants des information a retourner.");
															wDefs.addNodeDefinition(wDef);
															
															wDef = new CDefNode("120C00", "ND_SLF", "Cli", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"), "CallUI_Call");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
															wDef.setServDescr("Demande services au client");//$NON-NLS-1$
															wDef.setCliDescr("Demande  services au client");//$NON-NLS-1$
															wDef.addDefinitionExtend("properties", "ID du services et params");
															wDefs.addNodeDefinition(wDef);

															// FVNULL is looked up like any other key, and
															// whatever findUnMarshFunc returns for it is stored
															// in the node unchanged. Several protocol-level
															// entries below use the same key.
															wDef = new CDefNode("0E0101", "NDDEB", //$NON-NLS-1$ //$NON-NLS-2$
																	"Cli", "I-Interactiv",//$NON-NLS-1$ //$NON-NLS-2$
																	CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "Window_Mother");//$NON-NLS-1$ //$NON-NLS-2$
																	wDef.setServDescr("Ouverture fenêtre mere");//$NON-NLS-1$
																	wDef.setCliDescr("Ce noeud de demande d'uverture de la fenêtre mere n'apparait qu'une fois au demarrage de la session.");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// ND_CLF shares key xivatm with NDGIST and several
																	// list entries below.
																	wDef = new CDefNode("0E1400", "ND_CLF", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "Adxcpl_CloseWin");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Fermeture d'une fenêtre");//$NON-NLS-1$
																	wDef.setCliDescr("");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDACTOBJ uses key xidub1, which appears only here.
																	wDef = new CDefNode("0E3C00", "NDACTOBJ", "Cli", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xidub1"), "Adxcpl_displayWin");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Affichage d'une fenêtre");//$NON-NLS-1$
																	wDef.setCliDescr("Affichage d'une fenêtre");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDCOPMENU uses key xtvtub, which appears only
																	// here.
																	wDef = new CDefNode("0E4700", "NDCOPMENU", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xtvtub"), "Splash_LicenceDisplay");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Affichage infos licence");//$NON-NLS-1$
																	wDef.setCliDescr("Affichage infos licence");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);



																	// NDCTIT reuses key xivst1. Its client text lists a
																	// 6-byte target ID followed by a string value.
																	wDef = new CDefNode("0E3300", "NDCTIT", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivst1"), "Adxcpl_setLabel");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Mise a jour label");//$NON-NLS-1$
																	wDef.setCliDescr("Mise a jour label d'un objet modelise       ID cible (6 octets structures)       Valeur (Ptr sur chaine U)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDDSLB reuses key xivub1 with a handler for
																	// removing a drop-down list item.
																	wDef = new CDefNode("0E4400", "NDDSLB", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivub1"), "Combo_rmItemMenLoc");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Suppression element dans liste deroulante");//$NON-NLS-1$
																	wDef.setCliDescr("Suppression element dans liste deroulante (champ ou cellule)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);



																	// NDINSLI and NDSUPLI share key xivin2. Only the
																	// code, the name and the handler separate adding
																	// grid lines from removing them.
																	wDef = new CDefNode("0E0B00", "NDINSLI", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivin2"), "Adxcpl_addGridLines");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Ajout lignes dans tableau");//$NON-NLS-1$
																	wDef.setCliDescr("Ajout lignes dans tableau");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E0A00", "NDSUPLI", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivin2"), "Adxcpl_delGridLines");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Suppression lignes dans tableau");//$NON-NLS-1$
																	wDef.setCliDescr("Suppression lignes dans tableau");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDAFTB uses key xivubi, which differs from xivub1
																	// used above by one character, so the two are
																	// separate lookups.
																	wDef = new CDefNode("0E2600", "NDAFTB", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivubi"), "Grid_setRedraw");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Activation/Desactivation  mode affichage tableau");//$NON-NLS-1$
																	wDef.setCliDescr("Activation/Desactivation  mode affichage tableau");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOCAR uses key xivuky, which NDOCLS in the
																	// S-DefineScreen group reuses later.
																	wDef = new CDefNode("0E012A", "NDOCAR", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivuky"), "LeftList_NewFormat");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Mise a jour Label/Format colonnes Liste simple et arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Mise a jour Label/Format colonnes Liste simple et arbre");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOLAR's client text lists the longest payload in
																	// the table: target ID, key, parent key, rank, type,
																	// text, two image numbers and a record.
																	wDef = new CDefNode("0E012B", "NDOLAR", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsrola"), "LeftList_AddLine");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Ajout  ligne dans liste simple et arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Ajout ligne dans liste simple et arbre       ID cible (6 octets structures)       Cle (Ptr sur buffer)       Cle du pere (Ptr sur buffer)       Rang ligne       Type (branche feuille)       Texte (Ptr sur chaine U)       Numero image1       Numero image 2       Enreg. (Ptr sur buffer)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDPKAR is tagged Win, as is NDOTXSC below. Win
																	// appears only on these two entries.
																	wDef = new CDefNode("111800", "NDPKAR", "Win", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "LeftList_Picking");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Requête de picking sur liste  simple ou arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Requête de picking sur liste simple ou arbre       ID cible (6 octets structures)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E2D00", "NDRZAR", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "LeftList_DeleteAllLine");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Suppression de toute les lignes dans liste simple ou arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Suppression de toute les lignes dans liste simple ou arbre       ID cible (6 octets structures)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// ND_DCL, ND_ICL and ND_FCL bracket a list load:
																	// start, query and end. ND_DCL and ND_FCL use
																	// xivatm, while ND_ICL uses xidatm.
																	wDef = new CDefNode("0E2400", "ND_DCL", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "LeftList_NewRequete");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Debut de chargement liste simple ou arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Debut de chargement liste simple ou arbre       ID cible (6 octets structures)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// ND_ICL's client text says a synchronous yes or no
																	// reply is expected. The table only records that
																	// text next to key xidatm.
																	wDef = new CDefNode("111000", "ND_ICL", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xidatm"), "LeftList_SynchroRequete");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Interrogation chargement liste ");//$NON-NLS-1$
																	wDef.setCliDescr("Inetrrogation chargement liste simple ou arbre       ID cible (6 octets structures)   Doir retourner une reponse synchrone oui/non");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E2500", "ND_FCL", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "LeftList_CloseReq");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Fin de chargement liste");//$NON-NLS-1$
																	wDef.setCliDescr("Fin de chargement liste simple ou arbre       ID cible (6 octets structures)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDGLAR and NDULAR share key xivkey and have
																	// mirrored handlers for selecting and deselecting a
																	// line.
																	wDef = new CDefNode("0E2E00", "NDGLAR", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivkey"), "LeftList_SelectLine");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Selection ligne dans liste simple ou arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Selection ligne dans liste simple ou arbre       ID cible (6 octets structures)       Enreg. (Ptr sur buffer)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E3100", "NDULAR", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivkey"), "LeftList_DeselectLine");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Deselection ligne dans liste simple ou arbre");//$NON-NLS-1$
																	wDef.setCliDescr("Deselection ligne dans liste simple ou arbre       ID cible (6 octets structures)       Enreg. (Ptr sur buffer)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E0C00", "NDSATAN", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "Adxcpl_gotoCellCommand");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Positionnement en mode commande dans cellule tableau");//$NON-NLS-1$
																	wDef.setCliDescr("Positionnement en mode commande dans cellule tableau       ID cible (6 octets structures)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOFLD uses key tsrfld, which appears only here.
																	wDef = new CDefNode("0E0128", "NDOFLD", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsrfld"), "Formule_AddField");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Editeur de formule");//$NON-NLS-1$
																	wDef.setCliDescr("Ajout informations dans les arbres de l'editeur de Formules");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// Key xivbis2i is longer than most keys. Keys are
																	// free strings matched by findUnMarshFunc, not
																	// fixed-width fields.
																	wDef = new CDefNode("0E0147", "NDOTXSC", "Win", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivbis2i"), "Status_ChangeStatus");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Changement element dans barre de statut ");//$NON-NLS-1$
																	wDef.setCliDescr("Changement element dans barre de statut");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOUVIMP adds an extension named properties2,
																	// again with the text null as its description.
																	// NDOMSG below shares key tsr_oi but adds no
																	// extension.
																	wDef = new CDefNode("120100", "NDOUVIMP", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsr_oi"), "Impression_ChargeReport");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Soumission d'une demande d'edition");//$NON-NLS-1$
																	wDef.setCliDescr("Soumission d'une demande d'edition a transformer en flux XML report pour previsualisation");//$NON-NLS-1$
																	wDef.addDefinitionExtend("properties2", "null");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("120500", "NDOMSG", "?", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsr_oi"), "Mail_NewMessage");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Envoi mail");//$NON-NLS-1$
																	wDef.setCliDescr("Envoi mail");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);



																	// NDIMPR, ND_CMVD, NDEXT and NDOPEN are the only
																	// entries in the E-Extension group. All four are
																	// tagged Prot, use key FVNULL and pass the text null
																	// as handler name. Their client texts say they are
																	// not ordinary nodes.
																	wDef = new CDefNode("120000", "NDIMPR", "Prot", "E-Extension", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "null");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Extension 1");//$NON-NLS-1$
																	wDef.setCliDescr("ce n'est pas un noeud !");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("110000", "ND_CMVD", "Prot", "E-Extension", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "null");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Extension 1");//$NON-NLS-1$
																	wDef.setCliDescr("ce n'est pas un noeud !");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E0000", "NDEXT", "Prot", "E-Extension", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "null");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Extension 1");//$NON-NLS-1$
																	wDef.setCliDescr("C'est un \"sub-node\" traite par le niveau \"protocole\".");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOPEN's code differs from NDDEB's 0E0101 only in
																	// the last character. Codes are kept as strings, so
																	// closeness of codes has no effect here.
																	wDef = new CDefNode("0E0100", "NDOPEN", "Prot", "E-Extension", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "null");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Extension 2");//$NON-NLS-1$
																	wDef.setCliDescr("C'est un \"sub-node\" traite par le niveau \"protocole\".");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOMNBO and NDOMNAO share key tsroom, the handler
																	// menu_New and both descriptions. Only the code and
																	// the name separate them.
																	wDef = new CDefNode("0E0161", "NDOMNBO", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsroom"), "menu_New");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Stockage parametres d'element de menu ");//$NON-NLS-1$
																	wDef.setCliDescr("Stockage parametres d'element de menu");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E0160", "NDOMNAO", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsroom"), "menu_New");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Stockage parametres d'element de menu ");//$NON-NLS-1$
																	wDef.setCliDescr("Stockage parametres d'element de menu");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOBOXI and NDOBOXE share key tsrmsg, the handler
																	// MessageBox_Create and the server description. They
																	// differ in code, name and client text length.
																	wDef = new CDefNode("0E0108", "NDOBOXI", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsrmsg"), "MessageBox_Create");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Creation boite de message");//$NON-NLS-1$
																	wDef.setCliDescr("Creation boite de message INFORMATION & ERREUR       Message (Ptr sur chaine U)       Titre (Ptr sur chaine U)       Type de boite       Combinaison boutons       Bouton par defaut       Mode exclusif (Modal)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDCTSU uses key xtvus2, which appears only here.
																	wDef = new CDefNode("0E2200", "NDCTSU", "Cli", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xtvus2"), "Control_DefineType");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Definition  type de contrôle specifique");//$NON-NLS-1$
																	wDef.setCliDescr("Definition                                              type de contrôle specifique");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// ND_IMF passes the text null as handler while
																	// reusing key xnvub1 from ND_CLT.
																	wDef = new CDefNode("120200", "ND_IMF", "Cli", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xnvub1"), "null");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Fermeture Imprimante.");//$NON-NLS-1$
																	wDef.setCliDescr("Fermeture Imprimante envoyee au serveur X3Imp.exe");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// NDOLST, NDOCLS and NDODIAG are the only entries in
																	// the S-DefineScreen group. Two are tagged with a
																	// question mark and one with Req.
																	wDef = new CDefNode("0E0121", "NDOLST", "?", "S-DefineScreen", CDefsUnMarshFuncs.findUnMarshFunc("tsr_od"), "ListView_New");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Definition d'une listview");//$NON-NLS-1$
																	wDef.setCliDescr("Ouverture Liste");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);
																	
																	wDef = new CDefNode("0E0122", "NDOCLS", "?", "S-DefineScreen", CDefsUnMarshFuncs.findUnMarshFunc("xivuky"), "ListViewCol_New");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Definition d'une colonne dans une listview");//$NON-NLS-1$
																	wDef.setCliDescr("Ouv. Colonne de Liste .");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);
																	
																	// NDODIAG uses key tsr_of, which appears only here.
																	wDef = new CDefNode("0E0106", "NDODIAG", "Req", "S-DefineScreen", CDefsUnMarshFuncs.findUnMarshFunc("tsr_of"), "Window_Dialog");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Ouverture Boite de Dialogue.");//$NON-NLS-1$
																	wDef.setCliDescr("Creation d'un dialogue. Permet de definir une fenêtre modale.   Reçu sur selection");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);
																	
																	wDef = new CDefNode("0E010A", "NDOBOXE", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("tsrmsg"), "MessageBox_Create");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Creation boite de message");//$NON-NLS-1$
																	wDef.setCliDescr("Creation boite de message INFORMATION & ERREUR");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	// DUMMY is tagged Prot, uses key FVNULL and the
																	// handler dummy. Its client text says it exists to
																	// absorb nodes the engine always sends.
																	wDef = new CDefNode("FFFFFF", "DUMMY", "Prot", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("noeud bidon");//$NON-NLS-1$
																	wDef.setCliDescr("Noeud bidon destine a bypasser les neouds toujours envoyes par le moteur");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);


																	// NDRESULT uses key spgmresult and adds two
																	// extensions, resu_old and then param_tbl. Its
																	// description says they carry the result and the
																	// modified parameters.
																	wDef = new CDefNode("130100", "NDRESULT", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("spgmresult"), "dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("retour d'appel de sous pro");//$NON-NLS-1$
																	wDef.setCliDescr("A la fin de l'execution d'un sous programme ou d'une fonction, le moteur retourne un noeud de NDRESULT contenant les conditions d'execution le resultat et les parametre modifies.");//$NON-NLS-1$
																	wDef.addDefinitionExtend("resu_old", "resultat fonction");//$NON-NLS-1$
																	wDef.addDefinitionExtend("param_tbl", "parametres modifies");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);



																	// NDCHVB has an empty server description and a
																	// resu_old extension described as clob or blob,
																	// unlike NDCHVL which uses the same handler with no
																	// extension.
																	wDef = new CDefNode("114700", "NDCHVB", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivatm"), "Adxcpl_setValue");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("");//$NON-NLS-1$
																	wDef.setCliDescr("Mise a jour valeur champ/cellule tableau a partir d'un resu blob reçu dans l'extend resu");//$NON-NLS-1$
																	wDef.addDefinitionExtend("resu_old", "resu clob ou blob");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);




																	// ND_IMC, ND_IMSTATE and ND_IMRESULT are the only
																	// entries in the X-ToX3Imp group. All three use key
																	// FVNULL and the handler dummy.
																	wDef = new CDefNode("126300", "ND_IMC", "Prot", "X-ToX3Imp", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Fermeture dialogue avec X3Imp");//$NON-NLS-1$
																	wDef.setCliDescr("Fermeture du dialogue envoyee au serveur X3Imp.exe (avant close socket)");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("0E3400", "NDCSTL ", "Req", "I-Interactiv", CDefsUnMarshFuncs.findUnMarshFunc("xivst1"), "Adxcpl_setStyle");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Changement de style");//$NON-NLS-1$
																	wDef.setCliDescr("");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);



																	// ND_IMSTATE and ND_IMRESULT both add a property2
																	// extension described as the print id. They differ
																	// in tag, Cli versus Prot, and in code.
																	wDef = new CDefNode("127B00", "ND_IMSTATE", "Cli", "X-ToX3Imp", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Demane l'etat d'une impression a X3Imp");//$NON-NLS-1$
																	wDef.setCliDescr("");//$NON-NLS-1$
																	wDef.addDefinitionExtend("property2", "id de l'impression");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);

																	wDef = new CDefNode("127C00", "ND_IMRESULT", "Prot", "X-ToX3Imp", CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"), "dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Demane le resultat d'une impression a X3Imp");//$NON-NLS-1$
																	wDef.setCliDescr("");//$NON-NLS-1$
																	wDef.addDefinitionExtend("property2", "id de l'impression");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);


																	// NDSYSTEM is tagged Prot with key FVNULL. Its
																	// client text says it returns the number of the
																	// opened port.
																	wDef = new CDefNode("110A00","NDSYSTEM","Prot","I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("FVNULL"),"dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Lancement sdfsq");//$NON-NLS-1$
																	wDef.setCliDescr("retourne le numero du port ouvert");//$NON-NLS-1$
																	wDefs.addNodeDefinition(wDef);
															
															
																	// ND_ASK uses key xnvatm with a properties
																	// extension, like ND_SLF, but is tagged Req and its
																	// client text notes a synchronous reply.
																	wDef = new CDefNode("120D00","ND_ASK","Req","I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("xnvatm"),"AskUi_Call");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Demande services interactif au client");//$NON-NLS-1$
																	wDef.setCliDescr("attend une reponse synchrone");//$NON-NLS-1$
																	wDef.addDefinitionExtend("properties", "ID du services et params");//$NON-NLS-1$  //$NON-NLS-2$
																	wDefs.addNodeDefinition(wDef);
															
															
																	// NDEXECI is the only entry using key ACKB. It adds
																	// two table-style extensions in order, short_tbl for
																	// definitions and resu_old_tbl for values.
																	wDef = new CDefNode("110B00","NDEXECI","Req","I-Interactiv",CDefsUnMarshFuncs.findUnMarshFunc("ACKB"),"dummy");//$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
																	wDef.setServDescr("Execute une methode  macro d'une instance");//$NON-NLS-1$
																	wDef.setCliDescr("Attend une reponse synchrone");//$NON-NLS-1$
																	wDef.addDefinitionExtend("short_tbl", "definitions");//$NON-NLS-1$  //$NON-NLS-2$
																	wDef.addDefinitionExtend("resu_old_tbl", "valeurs");//$NON-NLS-1$  //$NON-NLS-2$
																	wDefs.addNodeDefinition(wDef);

			// The END trace is written only on the build path.
			if (aTracer.traceLevelFilter(9)) {
				CTraceBuffer wTB = aTracer.popTraceBuffer();
				wTB.appendMethodName("makeDefs");
				wTB.append(" END");
				// Read after the last addNodeDefinition, so the logged count reflects whatever the
				// table kept of the 68 additions.
				wTB.appendDescr("nbDefs", wDefs.size());
				aTracer.trace(CDefsNodesFactory.class, 9, wTB);
				aTracer.pushTraceBuffer(wTB);
			}
		}
		// Called on both paths with the current thread, after the table reference is set and
		// before it is returned.
		unlockfactory(aTracer, Thread.currentThread());
		return wDefs;
	}

	/**
	 * Sleeps for the given number of milliseconds. Any exception from sleep, including an
	 * interruption, is caught and dropped, so the waiting caller just goes on to its next poll.
	 */
	private static void tempo(long aNbMillisecs){
		try {Thread.sleep(aNbMillisecs);} catch (Exception e) {}
	}
	
}
