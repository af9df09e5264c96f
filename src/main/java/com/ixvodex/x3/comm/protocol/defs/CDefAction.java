package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;

/**
 * Actions X3 wait by the server
 */
public class CDefAction extends CDefIntId implements IDescriber {

	/** Action ACK_HGUP : Fermeture Fenetre. */
	public static final int ACK_HGUP = 0;
	/** Action ACK_ZSV1 : Zone Suivante (1). */
	public static final int ACK_ZSV1 = 1;
	/**
	 * This is sent to the server as SRV_BOITE_SELECTION (1026) and labelled "Demande de
	 * Selection".
	 */
	public static final int ACK_CHXL = 2;
	/** Action ACK_ZSV2 Code : Envoi ZSV2 1ere zone suivante, meme validation que VALP. */
	public static final int ACK_ZSV2 = 3;
	/** Action ACK_VALP : Touche Valider de la Page. */
	public static final int ACK_VALP = 4;
	/** Action ACK_ZPCD : Zone Precedente. */
	public static final int ACK_ZPCD = 5;
	/** Action ACK_FIN1 : Abandon de la Page. */
	public static final int ACK_FIN1 = 6;
	/**
	 * This becomes SRV_ABANDON = 1031, which isActionToQuit does not treat as quitting.
	 */
	public static final int ACK_FIN2 = 7;
	/** Action ACK_KFLG : Touche Fleche a Gauche. */
	public static final int ACK_KFLG = 8;
	/** Action ACK_KFLD : Touche Fleche a Droite. */
	public static final int ACK_KFLD = 9;
	public static final int ACK_KDEL = 10;
	/** Action ACK_PFNC : Programmation des Touches. */
	public static final int ACK_PFNC = 11;
	/** Action ACK_AIDE : Aide. */
	public static final int ACK_AIDE = 12;
	/** Action ACK_KCAN : Cancel. */
	public static final int ACK_KCAN = 13;
	/** Action ACK_KINS : Insertion de ligne. */
	public static final int ACK_KINS = 14;
	/** Action ACK_HCPY : Recopie decor (offline). */
	public static final int ACK_HCPY = 15;
	public static final int ACK_DBGR = 16;
	/** Action ACK_CALC : Calculatrice. */
	public static final int ACK_CALC = 17;
	/** Action ACK_KESP : Espace. */
	public static final int ACK_KESP = 18;
	/** Action ACK_KTAB : Tab. */
	public static final int ACK_KTAB = 19;
	/** Action ACK_CLIC : Clic. */
	public static final int ACK_CLIC = 20;
	/** Action ACK_NAVI : Navigation. */
	public static final int ACK_NAVI = 21;
	public static final int ACK_LSUI = 22;
	/** Action ACK_VALL : Validation de la ligne. */
	public static final int ACK_VALL = 23;
	public static final int ACK_LPCD = 24;
	/** Action ACK_FINL : Abandon de la ligne. */
	public static final int ACK_FINL = 25;
	/** Action ACK_MODC : Modification Cellule. */
	public static final int ACK_MODC = 26;
	/** Action ACK_CLST : ChangeLine (liste). */
	public static final int ACK_CLST = 27;
	/** Action ACK_SLST : SelectLine (liste). */
	public static final int ACK_SLST = 28;
	/** Action ACK_GONG : Entree dans l'onglet. */
	public static final int ACK_GONG = 29;
	/** Action ACK_LDLB : Chargement Combo Box */
	public static final int ACK_LDLB = 30;
	public static final int ACK_ZPC2 = 31;
	public static final int ACK_MLST = 32;
	/** Action ACK_FLST : FinListe. */
	public static final int ACK_FLST = 33;
	public static final int ACK_GRIS = 34;
	/** Action ACK_CLIV : ClicValide (validation directe du champ). */
	public static final int ACK_CLIV = 35;
	/** Action ACK_CABR : Change line (Arbre). */
	public static final int ACK_CABR = 36;
	/** Action ACK_SABR : Select line (Arbre). */
	public static final int ACK_SABR = 37;
	/** Action ACK_DABR : Developpe (Arbre). */
	public static final int ACK_DABR = 38;
	/** Action ACK_MABR : Modification Arbre. */
	public static final int ACK_MABR = 39;
	/** Action ACK_FABR : Fin de modification Arbre. */
	public static final int ACK_FABR = 40;
	/** Action ACK_UABR : Deselection Arbre. */
	public static final int ACK_UABR = 41;
	public static final int ACK_PICK = 42;
	/** Action ACK_ULST : Deselection de la ligne (Liste). */
	public static final int ACK_ULST = 43;
	public static final int ACK_FPCK = 44;
	public static final int ACK_SLRP = 45;
	public static final int ACK_CTRL = 46;
	public static final int ACK_TELT = 47;
	/** Action ACK_REWD : Revenir en arriere. */
	public static final int ACK_REWD = 48;
	/** Action ACK_FRWD : Aller en avant. */
	public static final int ACK_FRWD = 49;
	/** Action ACK_LDMS : demande items menu interactif. */
	public static final int ACK_LDMS = 50;
	/** Action ACK_TERM : fin normale. */
	public static final int ACK_TERM = 51;
	/** Action ACK_MENU : exec fonction interactive. */
	public static final int ACK_MENU = 52;
	/** Action ACK_CALL : call method. */
	public static final int ACK_CALL = 53;
	/** Action ACK_FUNC : Call remote func. */
	public static final int ACK_FUNC = 54;
	/** Action ACK_RESP : Reponse ASKUI. */
	public static final int ACK_RESP = 56;
	/** Action ACK_RESI : reponse EXECI. */
	public static final int ACK_RESI = 57;
	/** Action ACK_SULI : Suppression ligne sur plus d'une ligne. */
	public static final int ACK_SULI = 65;
	/** Action ACK_CPBF : Buffurisation de lignes. */
	public static final int ACK_CPBF = 66;
	/** Action ACK_RCBF : Collage des lignes bufferises. */
	public static final int ACK_RCBF = 67;
	public static final int ACK_SUBK = 68;
	public static final int ACK_NAV2 = 71;
	/** Action ACK_INLI : Insertion de lignes. */
	public static final int ACK_INLI = 73;
	public static final int ACK_MOD1 = 75;
	/** Action ACK_MODI : Modification de ligne. */
	public static final int ACK_MODI = 77;
	/** Action ACK_REPR : Resume. */
	public static final int ACK_REPR = 82;
	/** Action ACK_DLBF : Decolle lignes bufferises. */
	public static final int ACK_DLBF = 83;
	/** Action ACK_EXEC : Execution traitement. */
	public static final int ACK_EXEC = 88;
	/** Action ACK_NOUV : Option Nouveau. */
	public static final int ACK_NOUV = 91;
	/** Action ACK_ENRG: Option Enregistrer. */
	public static final int ACK_ENRG = 92;
	/** Action ACK_CREA : Option Creation. */
	public static final int ACK_CREA = 93;
	/** Action ACK_EFFA : Option Effacement. */
	public static final int ACK_EFFA = 94;
	/** Action ACK_REQU : Option Requete. */
	public static final int ACK_REQU = 95;
	/** Action ACK_FDEB : Option Premier. */
	public static final int ACK_FDEB = 96;
	/** Action ACK_FFIN : Option Dernier. */
	public static final int ACK_FFIN = 97;
	/** Action ACK_FSUI : Option Suivant. */
	public static final int ACK_FSUI = 98;
	/** Action ACK_FPCD : Option Precedent. */
	public static final int ACK_FPCD = 99;
	/**
	 * SRV_CONNEXION is 1024 + 100 = 1124.
	 */
	public static final int ACK_CNX = 100;

	/**
	 * Function keys F1..F20 are 0x80 plus the key number, i.e. 129..148, so 0x8C is F12.
	 */
	public static final int ACK_KF01 = 0x81;
	public static final int ACK_KF02 = 0x82;
	public static final int ACK_KF03 = 0x83;
	public static final int ACK_KF04 = 0x84;
	public static final int ACK_KF05 = 0x85;
	public static final int ACK_KF06 = 0x86;
	public static final int ACK_KF07 = 0x87;
	public static final int ACK_KF08 = 0x88;
	public static final int ACK_KF09 = 0x89;
	public static final int ACK_KF10 = 0x8A;
	public static final int ACK_KF11 = 0x8B;
	public static final int ACK_KF12 = 0x8C;
	public static final int ACK_KF13 = 0x8D;
	public static final int ACK_KF14 = 0x8E;
	public static final int ACK_KF15 = 0x8F;
	public static final int ACK_KF16 = 0x90;
	public static final int ACK_KF17 = 0x91;
	public static final int ACK_KF18 = 0x92;
	public static final int ACK_KF19 = 0x93;
	public static final int ACK_KF20 = 0x94;
   /** Action ACK_KIB : Le champ en ligne commande et envoyer au serveur. */
   public static final int ACK_KIB = 178;

	public static final int ACK_STIN = 201;
	public static final int ACK_STOV = 202;
	public static final int ACK_CONT = 203;
	/**
	 * 255 is ACK__MAXI, and SRV__MINI + 255 = 1279 = SRV__MAXI.
	 */
	public static final int ACK_BCLE = 255;

	/** Action SRV_ABANDON : Abandon, ferme application. */
	public static final int SRV_ABANDON = CDefAction.SRV__MINI + ACK_FIN2;
	/** Action SRV_ABANDON_SAISIE : Abandon de saisie dans l'ecran. */
	public static final int SRV_ABANDON_SAISIE = CDefAction.SRV__MINI + ACK_ZPCD;
	/** Action SRV_ABANDONLINE : Abandon de la ligne courante. */
	public static final int SRV_ABANDONLINE = CDefAction.SRV__MINI + ACK_FIN1;
	/** Action SRV_ASKUI_RESPONSE : Reponse ASK UI Server. */
	public static final int SRV_ASKUI_RESPONSE = CDefAction.SRV__MINI + ACK_RESP;
	/** Action SRV_EXECI_RESPONSE : Reponse EXEC I Serveur. */
	public static final int SRV_EXECI_RESPONSE = CDefAction.SRV__MINI + ACK_RESI;
	/** Action SRV_BOITE_SELECTION : Boite de selection. */
	public static final int SRV_BOITE_SELECTION = CDefAction.SRV__MINI + ACK_CHXL;
	/** Action SRV_BRWBEGINEDIT : Demarre edition. */
	public static final int SRV_BRWBEGINEDIT = CDefAction.SRV__MINI + ACK_MLST;
	/** Action SRV_BRWCHANGELINE : Change de ligne de liste. */
	public static final int SRV_BRWCHANGELINE = CDefAction.SRV__MINI + ACK_CLST;
	/** Action SRV_BRWDESELECTLINE : Deselectionne ligne de liste. */
	public static final int SRV_BRWDESELECTLINE = CDefAction.SRV__MINI + ACK_ULST;
	/** Action SRV_BRWENDEDIT : Termine edition. */
	public static final int SRV_BRWENDEDIT = CDefAction.SRV__MINI + ACK_FLST;
	/** Action SRV_BRWRAPIDESEL : Selection rapide Ligne/Line. */
	public static final int SRV_BRWRAPIDESEL = CDefAction.SRV__MINI + ACK_SLRP;
	/** Action SRV_BRWSELECTLINE : Selection de ligne dans la liste. */
	public static final int SRV_BRWSELECTLINE = CDefAction.SRV__MINI + ACK_SLST;
	/** Action SRV_CALCULATRICE :lance la calculatrice. */
	public static final int SRV_CALCULATRICE = CDefAction.SRV__MINI + ACK_CALC;
	/** Action SRV_CALLREMOTEFUNC : appel Fonction remote. */
	public static final int SRV_CALLREMOTEFUNC = CDefAction.SRV__MINI + ACK_FUNC;
	/** Action SRV_CALLREMOTESPGM :Appelle Programme de sauvegarde local. */
	public static final int SRV_CALLREMOTESPGM = CDefAction.SRV__MINI + ACK_CALL;
	/** Action SRV_CHAMP_INACTIF : Champ inactif. */
	public static final int SRV_CHAMP_INACTIF = CDefAction.SRV__MINI + ACK_GRIS;
	/** Action SRV_CHAMP_ONGLET : Selection Onglet. */
	public static final int SRV_CHAMP_ONGLET = CDefAction.SRV__MINI + ACK_GONG;
	/** Action SRV_CHAMP_PRECEDENT : Champs precedent. */
	public static final int SRV_CHAMP_PRECEDENT = CDefAction.SRV__MINI + ACK_ZPC2;
	/** Action SRV_CHAMP_SUIVANT : Champs suivant. */
	public static final int SRV_CHAMP_SUIVANT = CDefAction.SRV__MINI + ACK_ZSV1;
	/**
	 * This literal is 1202 = 1024 + 178, inside the server range and equal to SRV__MINI + ACK_KIB.
	 * It has no case in actionSrvToString, so it is named "SRV_1202".
	 */
	public static final int SRV_CLIC_IMAGE = 1202;
	/** Action SRV_COMMANDGRID : Appuie sur bouton tableur */
	public static final int SRV_COMMANDGRID = CDefAction.SRV__MINI + ACK_NAVI;
	/**
	 * SRV__MINI is declared further down, and only the class-qualified name lets this forward
	 * reference compile. Because SRV__MINI is a compile-time constant, the sum is already 1024 +
	 * 66 = 1090 here. Every derived SRV_ id is 1024 plus an ACK code, so subtracting SRV__MINI
	 * gives the ACK code back.
	 */
	public static final int SRV_COPYLINEGRID = CDefAction.SRV__MINI + ACK_CPBF;
	/** Action SRV_CTL_FORMULE : Controle Formule de Statistique. */
	public static final int SRV_CTL_FORMULE = CDefAction.SRV__MINI + ACK_CTRL;
	public static final int SRV_CUTLINEGRID = CDefAction.SRV__MINI + ACK_SUBK;
	/** Action SRV_DEBUGGER : debuggueur. */
	public static final int SRV_DEBUGGER = CDefAction.SRV__MINI + ACK_DBGR;
	public static final int SRV_DELETELINEGRID = CDefAction.SRV__MINI + ACK_SULI;
	public static final int SRV_DELETELINESGRID = CDefAction.SRV__MINI + ACK_DLBF;
	public static final int SRV_ELEMENT_FORMULE = CDefAction.SRV__MINI + ACK_TELT;
	/** Action SRV_EXECFUNC : execution fonction locale. */
	public static final int SRV_EXECFUNC = CDefAction.SRV__MINI + ACK_MENU;
	/** Action SRV_EXECUTE : execute X3 traitement. */
	public static final int SRV_EXECUTE = CDefAction.SRV__MINI + ACK_EXEC;
	public static final int SRV_FERME_PICKING = CDefAction.SRV__MINI + ACK_FPCK;
	/**
	 * The SRV_FICHIER_ literals (2817..2849) and SRV_SEL_SEL_MOT_CLE (2124) lie above SRV__MAXI,
	 * so isActionServer is false for them. isActionSupervisor recognises them only through its
	 * case list, and isActionApplicatif is true for them too. actionIdToString therefore names
	 * them with BTN_SUPERVISOR_LIB.
	 */
	public static final int SRV_FICHIER_COMMENTAIRE = 2819;
	public static final int SRV_FICHIER_CREATION = CDefAction.SRV__MINI + ACK_CREA;
	public static final int SRV_FICHIER_DERNIER = CDefAction.SRV__MINI + ACK_FFIN;
	public static final int SRV_FICHIER_ENREGISTRE = CDefAction.SRV__MINI + ACK_ENRG;
	public static final int SRV_FICHIER_LIAISON = 2849;
	public static final int SRV_FICHIER_NOUVEAU = CDefAction.SRV__MINI + ACK_NOUV;
	public static final int SRV_FICHIER_PIECE_JOINT = 2818;
	public static final int SRV_FICHIER_PRECEDENT = CDefAction.SRV__MINI + ACK_FPCD;
	public static final int SRV_FICHIER_PREMIER = CDefAction.SRV__MINI + ACK_FDEB;
	public static final int SRV_FICHIER_PRINT = 2820;
	public static final int SRV_FICHIER_PRINT_LISTE = 2821;
	public static final int SRV_FICHIER_PROPRIETE = 2822;
	public static final int SRV_FICHIER_STATISTIQUE = 2847;
	public static final int SRV_FICHIER_SUIVANT = CDefAction.SRV__MINI + ACK_FSUI;
	public static final int SRV_FICHIER_SUPPRIME = CDefAction.SRV__MINI + ACK_EFFA;
	public static final int SRV_FICHIER_WORKFLOW = 2848;
	public static final int SRV_FIN_APPL = CDefAction.SRV__MINI + ACK_TERM;
	/** Action SRV_GETFOCUS : Donne le Focus. */
		public static final int SRV_GETFOCUS = CDefAction.SRV__MINI + ACK_CLIC;
	public static final int SRV_GETFOCUSCELL = CDefAction.SRV__MINI + ACK_MODC;
	/** Action SRV_HELP : Help. */
	public static final int SRV_HELP = CDefAction.SRV__MINI + ACK_AIDE;
	public static final int SRV_INSERTLINEGRID = CDefAction.SRV__MINI + ACK_INLI;
	/** Action SRV_LIST_PAGE_DOWN : Page list vers le bas. */
	public static final int SRV_LIST_PAGE_DOWN = CDefAction.SRV__MINI + ACK_FRWD;
	/** Action SRV_LIST_PAGE_UP : Page list vers le haut. */
	public static final int SRV_LIST_PAGE_UP = CDefAction.SRV__MINI + ACK_REWD;
	public static final int SRV_OPEN_CTXMENU = CDefAction.SRV__MINI + ACK_LDMS;
	public static final int SRV_PASTELINEGRID = CDefAction.SRV__MINI + ACK_RCBF;
		/** Action SRV_PICKING : Picking. */
	public static final int SRV_PICKING = CDefAction.SRV__MINI + ACK_PICK;
	public static final int SRV_SEL_CHANGE_MOT_CLE = 2817;
	public static final int SRV_SEL_SEL_MOT_CLE = 2124;
	/** Action SRV_SEL_SELECTION : Selection des donnees dans l'ecran. */
	public static final int SRV_SEL_SELECTION = CDefAction.SRV__MINI + ACK_REQU;
	/** Action SRV_SORTIE_CHAMP_SPE : Sortie d'un champ editable special comme un lookup. */
	public static final int SRV_SORTIE_CHAMP_SPE = CDefAction.SRV__MINI + ACK_ZSV2;
	/** Action SRV_TIMEOUT : Timer. */
	public static final int SRV_TIMEOUT = CDefAction.SRV__MINI + ACK_HGUP;
	public static final int SRV_TREEBEGINEDIT = CDefAction.SRV__MINI + ACK_MABR;
	public static final int SRV_TREECHANGELINE = CDefAction.SRV__MINI + ACK_CABR;
	public static final int SRV_TREEDESELECTLINE = CDefAction.SRV__MINI + ACK_UABR;
	public static final int SRV_TREEENDEDIT = CDefAction.SRV__MINI + ACK_FABR;
	public static final int SRV_TREEEXPANDLINE = CDefAction.SRV__MINI + ACK_DABR;
	public static final int SRV_TREESELECTLINE = CDefAction.SRV__MINI + ACK_SABR;
   /** Action SRV_VALIDE_ECRAN : validate screen. */
	public static final int SRV_VALIDE_ECRAN = CDefAction.SRV__MINI + ACK_VALP;
	/** Action SRV_CONNEXION : demande de connexion. */
	public static final int SRV_CONNEXION = CDefAction.SRV__MINI + ACK_CNX;

	/** Valeur minimale d'une action ACK. */
	public static final int ACK__MINI = 0;

	/** Valeur maximale d'une action ACK. */
	public static final int ACK__MAXI = 255;

	/** Valeur minimale d'une action SRV. */
	public static final int SRV__MINI = 1024;

	/** Valeur maximale d'une action SRV. */
	public static final int SRV__MAXI = 1279;

	public static final int LOC_UNKNOWN                  =     -1; // action inconnue.
	/**
	 * This has the same value as ACK_ZSV1; because the local check runs first, id 1 is described
	 * as LOC_CONNECT.
	 */
	public static final int LOC_CONNECT                  = 	 1; // demande de connexiion.

	/**
	 * 100 equals ACK_CNX; as a local id it has no case in actionLocalToString and prints as
	 * "LOC_100".
	 */
	public static final int LOC_SPOPEN                   =    100; // ouverture service local
	public static final int LOC_SPCLOSE                  =    101; // fermeture service local

	/**
	 * 201..203 share values with ACK_STIN..ACK_CONT. None of 200..203 has a named case, so they
	 * print as "LOC_200" to "LOC_203".
	 */
	public static final int LOC_PRINT                    =    200;
	public static final int LOC_GET_PRINT_STATE          =    201;
	public static final int LOC_GET_PRINT_RESULT         =    202;
	public static final int LOC_GET_PRINT_VERSION        =    203;

	/**
	 * The local range starts at -1 so that LOC_UNKNOWN counts as local. It also covers all ACK ids
	 * 0..255 and every LOC_ id.
	 */
	public static final int BTN_LOCAL_MINI            =     -1; // Valeur minimale des Actions Locales
	public static final int BTN_LOCAL_MAXI            =   1023; // Valeur maximale des Actions Locales

	/**
	 * SUP_BTN_MS1 is declared below, hence the qualified name. The MS buttons run 0x481..0x488 =
	 * 1153..1160, which is inside the server range but between supervisor ranges A (up to 1099)
	 * and B (from 1240), so isActionSupervisor is false for them.
	 */
	public static final int SUP_BTN_MS__MINI = CDefAction.SUP_BTN_MS1;
	public static final int SUP_BTN_MS__MAXI = CDefAction.SUP_BTN_MS8;

	/** Bouton superviseur MS1. */
	public static final int SUP_BTN_MS1 = 0x481;
	/** Bouton superviseur MS2. */
	public static final int SUP_BTN_MS2 = 0x482;
	/** Bouton superviseur MS3. */
	public static final int SUP_BTN_MS3 = 0x483;
	/** Bouton superviseur MS4. */
	public static final int SUP_BTN_MS4 = 0x484;
	/** Bouton superviseur MS5. */
	public static final int SUP_BTN_MS5 = 0x485;
	/** Bouton superviseur MS6. */
	public static final int SUP_BTN_MS6 = 0x486;
	/** Bouton superviseur MS7. */
	public static final int SUP_BTN_MS7 = 0x487;
	/** Bouton superviseur MS8. */
	public static final int SUP_BTN_MS8 = 0x488;
	/** Numero du bouton fin de l'application. */
	public static final int SUP_BTN_FIN = 0xB1D;
	public static final String BTN_SUPERVISOR_LIB = "Bouton superviseur.";

	/** Action superviseur minimale (MS 1 à 3 = 1024->1099). */
	public static final int BTN_SUPERVISOR_A_MINI = 0x400;
	/** Action superviseur maximale (MS 1 à 3 = 1024->1099). */
	public static final int BTN_SUPERVISOR_A_MAXI = 0x44B;
	/** Action superviseur minimale (MS 4 à 5 = 1240 -> 1279). */
	public static final int BTN_SUPERVISOR_B_MINI = 0x4D8;
	/** Action superviseur maximale (MS 4 à 5 = 1240 -> 1279). */
	public static final int BTN_SUPERVISOR_B_MAXI = 0x4FF;
	/** Action superviseur minimale (MS 6 à A = 1820 -> 1900). */
	public static final int BTN_SUPERVISOR_C_MINI = 0x71C;
	/** Action superviseur maximale (MS 6 à A = 1820 -> 1900). */
	public static final int BTN_SUPERVISOR_C_MAXI = 0x76C;
	/** Action superviseur minimale (MS B à F = 2030-> 2047). */
	public static final int BTN_SUPERVISOR_D_MINI =0x7EE;
	/** Action superviseur maximale (MS B à F = 2030-> 2047). */
	public static final int BTN_SUPERVISOR_D_MAXI = 0x7FF;

	/** Libelle des actions applicatives. */
	public static final String BTN_APPLI_LIB = "Bouton applicatif.";
	/** Debut des actions applicatives. */
	public static final int BTN_APPLI_MINI =0x500;

	/** Character utilise pour definir une action de type inconnu. */
	static final char ACTION_UNKNOWN_CHAR = '?';
	/** Character utilise pour definir une action de type evenement. */
	static final char ACTION_EVENT_CHAR = 'E';
	/** Character utilise pour definir une action de type request. */
	static final char ACTION_REQUEST_CHAR = 'R';

	/** Libelle utilise pour les actions AP de type evenement. */
	static final String ACTION_EVENT_LIB   = "EVENT_ACTION";
	/** Libelle utilise pour les actions AP de type request. */
	static final String ACTION_REQUEST_LIB = "REQUEST_ACTION";

	/**
	 * Gets the lib of an action.
	 * @param aId
	 * @return
	 */
	private static String actionAckToLib(final int aId) {

		// ACK_KF01..ACK_KF20, ACK_KIB and ACK_STIN..ACK_BCLE have no case and return "action_ACK_"
		// plus the number. Some labels end in tab characters, which are part of the returned text.
		switch (aId) {
		case ACK_FPCD: return "Option Precedent";
		case ACK_FSUI: return "Option Suivant";
		case ACK_FFIN: return "Option Dernier";
		case ACK_FDEB: return "Option Premier";
		case ACK_REQU: return "Option Requete";
		case ACK_EFFA: return "Option Effacement";
		case ACK_CREA: return "Option Creation";
		case ACK_ENRG: return "Option Enregistrer";
		case ACK_NOUV: return "Option Nouveau";
		case ACK_EXEC: return "X : Execution Traitement";
		case ACK_DLBF: return "S : Suppression de plusieurs lignes";
		case ACK_REPR: return "R : Resume";
		case ACK_MODI: return "M : Modif des Lignes";
		case ACK_MOD1: return "K : Modif d'une Ligne";
		case ACK_INLI: return "I : Insert Line";
		case ACK_NAV2: return "G : Navigation";
		case ACK_SUBK: return "D : Cancel a Group of Line";
		case ACK_CPBF: return "B : Bufferisation Lignes";
		case ACK_SULI: return "A : Suppression d'une ligne";
		case ACK_CALL: return "remote Call";
		case ACK_FUNC: return "remote Func";
		case ACK_MENU: return "exec fonction interactive";
		case ACK_TERM: return "fin normale";
		case ACK_LDMS: return "demande items menu surgissant";
		case ACK_FRWD: return "Avancer";
		case ACK_REWD: return "Revenir en Arriere";
		case ACK_TELT: return "Selection Rapide de Liste";
		case ACK_CTRL: return "Controle Formule";
		case ACK_SLRP: return "Selection Rapide de Liste";
		case ACK_FPCK: return "Fermeture Fenetre Picking";
		case ACK_RCBF: return "C : Coller du Buffer";
		case ACK_UABR: return "Deselection Ligne d'Arbre";
		case ACK_PICK: return "Action de Picking";
		case ACK_FABR: return "Fin de Modif Ligne Arbre";
		case ACK_MABR: return "Modification de Ligne Arbre";
		case ACK_ULST: return "Deselection Ligne de Liste";
		case ACK_DABR: return "Developpement Ligne d'Arbre";
		case ACK_SABR: return "Selection Ligne d'Arbre";
		case ACK_CABR: return "Chgment de Ligne d'Arbre";
		case ACK_CLIV: return "Clic qui Valide";
		case ACK_GRIS: return "L'Instance est Descativee";
		case ACK_FLST: return "Fin de Modif Ligne Liste";
		case ACK_MLST: return "Modification de Ligne Liste";
		case ACK_ZPC2: return "Zone Precedente Valide";
		case ACK_LDLB: return "Chargement Combo Box";
		case ACK_GONG: return "Entree dans l'Onglet";
		case ACK_SLST: return "Selection d'un Ligne Liste";
		case ACK_CLST: return "Changement de Ligne Liste";
		case ACK_MODC: return "Modification Cellule";
		case ACK_FINL: return "Abandon de la Ligne\t";
		case ACK_LPCD: return "Passage Ligne Precedente";
		case ACK_VALL: return "Validation de la Ligne";
		case ACK_LSUI: return "Passage Ligne Suivante";
		case ACK_NAVI: return "Passage en Mode Navigation";
		case ACK_CLIC: return "Passage a une Zone Donnee";
		case ACK_KTAB: return "Touche Tabulation\t";
		case ACK_KESP: return "Touche Espace\t";
		case ACK_CALC: return "Calculatrice\t";
		case ACK_DBGR: return "Debugger\t\t";
		case ACK_HCPY: return "Hardcopy\t\t";
		case ACK_KINS: return "Touche Insertion\t";
		case ACK_KCAN: return "Touche Cancel\t";
		case ACK_AIDE: return "Aide de l'Application";
		case ACK_PFNC: return "Programmation Touches";
		case ACK_KDEL: return "Touche Delete\t";
		case ACK_KFLD: return "Touche Fleche a Droite";
		case ACK_KFLG: return "Touche Fleche a Gauche";
		case ACK_FIN2: return "Abandon de la Page (2)";
		case ACK_FIN1: return "Abandon de la Page (1)";
		case ACK_ZPCD: return "Zone Precedente\t";
		case ACK_VALP: return "Validation de la Page";
		case ACK_ZSV2: return "Zone Suivante (2)\t";
		case ACK_CHXL: return "Demande de Selection";
		case ACK_ZSV1: return "Zone Suivante (1)\t";
		case ACK_HGUP: return "Sortie de l'Application";
		case ACK_RESP: return "askui reply";
		case ACK_RESI: return "execist reply";
		case ACK_CNX:  return "Connexion";
		default: 	   return "action_ACK_"+aId;
		}
	}


	/**
	 * Convert an action to a single string
	 * @param aId
	 * @return
	 */
	private static String actionAckToString(final int aId) {

		// Unlisted codes, such as the function keys, print as "ACK_" plus the decimal number, e.g.
		// "ACK_129".
		switch (aId) {
		case ACK_UABR: return "ACK_UABR";

		case ACK_CPBF: return "ACK_CPBF";
		case ACK_SULI: return "ACK_SULI";
		case ACK_RCBF: return "ACK_RCBF";
		case ACK_SUBK: return "ACK_SUBK";
		case ACK_FABR: return "ACK_FABR";
		case ACK_MABR: return "ACK_MABR";
		case ACK_DABR: return "ACK_DABR";
		case ACK_SABR: return "ACK_SABR";
		case ACK_CABR: return "ACK_CABR";
		case ACK_CLIV: return "ACK_CLIV";
		case ACK_GRIS: return "ACK_GRIS";
		case ACK_FLST: return "ACK_FLST";
		case ACK_MLST: return "ACK_MLST";
		case ACK_ZPC2: return "ACK_ZPC2";
		case ACK_LDLB: return "ACK_LDLB";
		case ACK_GONG: return "ACK_GONG";
		case ACK_SLST: return "ACK_SLST";
		case ACK_CLST: return "ACK_CLST";
		case ACK_MODC: return "ACK_MODC";
		case ACK_FINL: return "ACK_FINL";
		case ACK_LPCD: return "ACK_LPCD";
		case ACK_VALL: return "ACK_VALL";
		case ACK_LSUI: return "ACK_LSUI";
		case ACK_NAVI: return "ACK_NAVI";
		case ACK_CLIC: return "ACK_CLIC";
		case ACK_KTAB: return "ACK_KTAB";
		case ACK_KESP: return "ACK_KESP";
		case ACK_CALC: return "ACK_CALC";
		case ACK_DBGR: return "ACK_DBGR";
		case ACK_HCPY: return "ACK_HCPY";
		case ACK_KINS: return "ACK_KINS";
		case ACK_KCAN: return "ACK_KCAN";
		case ACK_AIDE: return "ACK_AIDE";
		case ACK_PFNC: return "ACK_PFNC";
		case ACK_KDEL: return "ACK_KDEL";
		case ACK_KFLD: return "ACK_KFLD";
		case ACK_KFLG: return "ACK_KFLG";
		case ACK_FIN2: return "ACK_FIN2";
		case ACK_FIN1: return "ACK_FIN1";
		case ACK_ZPCD: return "ACK_ZPCD";
		case ACK_VALP: return "ACK_VALP";
		case ACK_ZSV2: return "ACK_ZSV2";
		case ACK_CHXL: return "ACK_CHXL";
		case ACK_ZSV1: return "ACK_ZSV1";
		case ACK_HGUP: return "ACK_HGUP";

		case ACK_REPR: return "ACK_REPR";
		case ACK_NOUV: return "ACK_NOUV";
		case ACK_MODI: return "ACK_MODI";
		case ACK_MOD1: return "ACK_MOD1";
		case ACK_INLI: return "ACK_INLI";
		case ACK_NAV2: return "ACK_NAV2";
		case ACK_EXEC: return "ACK_EXEC";

		case ACK_FPCK: return "ACK_FPCK";
		case ACK_SLRP: return "ACK_SLRP";
		case ACK_CTRL: return "ACK_CTRL";
		case ACK_TELT: return "ACK_TELT";
		case ACK_REWD: return "ACK_REWD";
		case ACK_FRWD: return "ACK_FRWD";
		case ACK_LDMS: return "ACK_LDMS";
		case ACK_CALL: return "ACK_CALL";
		case ACK_FUNC: return "ACK_FUNC";
		case ACK_MENU: return "ACK_EXEF";
		case ACK_RESP: return "ACK_RESP";
		case ACK_RESI: return "ACK_RESI";
		case ACK_CREA: return "ACK_CREA";
		case ACK_EFFA: return "ACK_EFFA";
		case ACK_REQU: return "ACK_REQU";
		case ACK_FDEB: return "ACK_FDEB";
		case ACK_FFIN: return "ACK_FFIN";
		case ACK_FSUI: return "ACK_FSUI";
		case ACK_FPCD: return "ACK_FPCD";
		case ACK_ULST: return "ACK_ULST";
		case ACK_PICK: return "ACK_PICK";
		case ACK_ENRG: return "ACK_ENRG";
		default: 	   return "ACK_"+aId;
		}
	}


	/**
	 * Convert an action to a single string
	 * @param aActionId
	 * @return
	 */
	private static String actionIdToLib(final int aActionId) {
		// This uses the same branch order as actionIdToString, so the name and the label of one id
		// always come from the same category.
		if (isActionLocal(aActionId))
			return actionLocalToLib(aActionId);
		else if (isActionServer(aActionId))
			return actionSrvToLib(aActionId);
		else if (isActionSupervisor(aActionId))
			return actionSupervisorToLib(aActionId);
		else
			return "action N\u00b0 "+aActionId;
	}


	/**
	 * Convert an action to a single string
	 * @param aActionId
	 * @return
	 */
	private static String actionIdToString(final int aActionId) {
		// Order matters here. The local range (-1..1023) holds every ACK id, and supervisor ranges
		// A and B (1024..1099, 1240..1279) lie inside the server range. An id in those ranges is
		// named as a server action and never reaches the supervisor branch, so only ids of 1280
		// and up come out as supervisor buttons.
		if (isActionLocal(aActionId))
			return actionLocalToString(aActionId);
		else if (isActionServer(aActionId))
			return actionSrvToString(aActionId);
		else if (isActionSupervisor(aActionId))
			return actionSupervisorToString(aActionId);
		else
			return "Applicatif_"+aActionId;
	}


	/**
	 * Converts an action to String, with its lib.
	 * @param aId
	 * @return
	 */
	private static String actionLocalToLib(final int aId) {
		// Ids other than -1 and 1, including all ACK codes, print as "LOC_" plus the number.
		switch (aId) {
		case LOC_UNKNOWN   : return "Action \"inconnue\"";
		case LOC_CONNECT   : return "Action locale \"connexion\"";
		default            : return "LOC_"+aId;
		}
	}


	/**
	 * Converts an action to String.
	 * @param aId
	 * @return
	 */
	private static String actionLocalToString(final int aId) {
		switch (aId) {
		case LOC_UNKNOWN   : return "LOC_UNKNOWN";
		case LOC_CONNECT   : return "LOC_CONNECT";
		default            : return "LOC_"+aId;
		}
	}


	/**
	 * Convert an action to a single string
	 * @param aId
	 * @return
	 */
	public static String actionServerToString(final int aId) {

		StringBuilder wSB = new StringBuilder(32);

		wSB.append(aId);
		wSB.append(',');
		wSB.append(actionIdToString(aId));
		wSB.append(',');
		// The offset is subtracted whatever aId is. For an id outside 1024..1279 the result is
		// negative or above 255, and both ACK lookups fall back to their default text. Example:
		// 1028 gives "1028,SRV_VALIDE_ECRAN,4,ACK_VALP,Validation de la Page".
		wSB.append(aId - SRV__MINI);
		wSB.append(',');
		wSB.append(actionAckToString(aId - SRV__MINI));
		wSB.append(',');
		wSB.append(actionAckToLib(aId - SRV__MINI));

		return wSB.toString();
	}


	/**
	 * Converts an action to String, with its lib.
	 * @param aId
	 * @return
	 */
	private static String actionSrvToLib(final int aId) {
		// The label comes from the ACK code: 1090 - 1024 = 66 gives "B : Bufferisation Lignes".
		return actionAckToLib(aId - SRV__MINI);
	}

	/**
	 * Converts a SRV action to a single string : cf SRV_ mneumonic.
	 * @param aId SRV action
	 * @return SRV_ Mneumonic, cf protocol X3.
	 */
	private static String actionSrvToString(final int aId) {
		// Case labels must be distinct constants or the switch does not compile. Ids without a
		// case print as "SRV_" plus the number.
		switch (aId) {
		case SRV_TIMEOUT                :       return "SRV_TIMEOUT";
		case SRV_CHAMP_SUIVANT          :       return "SRV_CHAMP_SUIVANT";
		case SRV_BOITE_SELECTION        :       return "SRV_BOITE_SELECTION";
		case SRV_SORTIE_CHAMP_SPE       :       return "SRV_SORTIE_CHAMP_SPE";
		case SRV_VALIDE_ECRAN           :       return "SRV_VALIDE_ECRAN";

		case SRV_ABANDON_SAISIE         :       return "SRV_ABANDON_SAISIE";
		case SRV_ABANDONLINE            :       return "SRV_ABANDONLINE";
		case SRV_ABANDON                :       return "SRV_ABANDON";
		case SRV_HELP                   :       return "SRV_HELP";
		case SRV_DEBUGGER               :       return "SRV_DEBUGGER";
		case SRV_CALCULATRICE           :       return "SRV_CALCULATRICE";
		case SRV_GETFOCUS               :       return "SRV_GETFOCUS";
		case SRV_COMMANDGRID            :       return "SRV_COMMANDGRID";
		case SRV_FERME_PICKING          :     	return "SRV_FERME_PICKING";
		case SRV_PICKING                :       return "SRV_PICKING";
		case SRV_DELETELINESGRID        :    return "SRV_DELETELINESGRID";
		case SRV_INSERTLINEGRID         :	return "SRV_INSERTLINEGRID";
		case SRV_PASTELINEGRID          :       return "SRV_PASTELINEGRID";
		case SRV_COPYLINEGRID           :       return "SRV_COPYLINEGRID";
		case SRV_CUTLINEGRID            :       return "SRV_CUTLINEGRID";
		case SRV_DELETELINEGRID         :       return "SRV_DELETELINEGRID";
		case SRV_EXECUTE                :       return "SRV_EXECUTE";
		case SRV_EXECFUNC               :       return "SRV_EXECFUNC";
		case SRV_SEL_SEL_MOT_CLE        :    return "SRV_SEL_SEL_MOT_CLE";
		case SRV_SEL_CHANGE_MOT_CLE     :    return "SRV_SEL_CHANGE_MOT_CLE";
		case SRV_FICHIER_PIECE_JOINT    : return "SRV_FICHIER_PIECE_JOINT";
		case SRV_FICHIER_COMMENTAIRE    : return "SRV_FICHIER_COMMENTAIRE";
		case SRV_FICHIER_PRINT          :       return "SRV_FICHIER_PRINT";
		case SRV_FICHIER_PRINT_LISTE    : return "SRV_FICHIER_PRINT_LISTE";
		case SRV_FICHIER_PROPRIETE      :  return "SRV_FICHIER_PROPRIETE";
		case SRV_FICHIER_STATISTIQUE    : return "SRV_FICHIER_STATISTIQUE";
		case SRV_FICHIER_WORKFLOW       :   return "SRV_FICHIER_WORKFLOW";
		case SRV_FICHIER_LIAISON        :    return "SRV_FICHIER_LIAISON";
		case SRV_SEL_SELECTION          :      return "SRV_SEL_SELECTION";
		case SRV_FICHIER_SUPPRIME       :   return "SRV_FICHIER_SUPPRIME";
		case SRV_FICHIER_CREATION       :   return "SRV_FICHIER_CREATION";
		case SRV_FICHIER_ENREGISTRE     : return "SRV_FICHIER_ENREGISTRE";
		case SRV_FICHIER_NOUVEAU        :    return "SRV_FICHIER_NOUVEAU";
		case SRV_FICHIER_PREMIER        :    return "SRV_FICHIER_PREMIER";
		case SRV_FICHIER_SUIVANT        :    return "SRV_FICHIER_SUIVANT";
		case SRV_FICHIER_DERNIER        :    return "SRV_FICHIER_DERNIER";
		case SRV_FICHIER_PRECEDENT      :  return "SRV_FICHIER_PRECEDENT";

		case SRV_BRWCHANGELINE          :    return "SRV_BRWCHANGELINE";
		case SRV_BRWSELECTLINE          :    return "SRV_BRWSELECTLINE";
		case SRV_BRWBEGINEDIT           :    return "SRV_BRWBEGINEDIT";
		case SRV_BRWENDEDIT             :    return "SRV_BRWENDEDIT";
		case SRV_BRWDESELECTLINE        :    return "SRV_BRWDESELECTLINE";
		case SRV_TREECHANGELINE         :  return "SRV_TREECHANGELINE";
		case SRV_TREESELECTLINE         :  return "SRV_TREESELECTLINE";
		case SRV_TREEBEGINEDIT          :   return "SRV_TREEBEGINEDIT";
		case SRV_TREEENDEDIT            :     return "SRV_TREEENDEDIT";
		case SRV_TREEDESELECTLINE       :return "SRV_TREEDESELECTLINE";
		case SRV_TREEEXPANDLINE         :  return "SRV_TREEEXPANDLINE";
		case SRV_GETFOCUSCELL           :    return "SRV_GETFOCUSCELL";
		case SRV_CHAMP_PRECEDENT        :  return "SRV_CHAMP_PRECEDENT";
		case SRV_CHAMP_ONGLET           :     return "SRV_CHAMP_ONGLET";
		case SRV_CHAMP_INACTIF          :    return "SRV_CHAMP_INACTIF";
		case SRV_BRWRAPIDESEL           :     return "SRV_BRWRAPIDESEL";
		case SRV_CTL_FORMULE            :      return "SRV_CTL_FORMULE";
		case SRV_ELEMENT_FORMULE        :  return "SRV_ELEMENT_FORMULE";
		case SRV_LIST_PAGE_DOWN         :   return "SRV_LIST_PAGE_DOWN";
		case SRV_LIST_PAGE_UP           :     return "SRV_LIST_PAGE_UP";
		case SRV_OPEN_CTXMENU           :     return "SRV_OPEN_CTXMENU";
		case SRV_FIN_APPL               :         return "SRV_FIN_APPL";
		case SRV_CALLREMOTEFUNC         :  return "SRV_CALLREMOTEFUNC";
		case SRV_CALLREMOTESPGM         :  return "SRV_CALLREMOTESPGM";


		case SRV_CONNEXION              :       return "SRV_CONNEXION";
		default                         :       return "SRV_"+aId;
		}
	}


	/**
	 * Gets the lib of a supervision action.
	 * @param aActionId
	 * @return
	 */
	private static String actionSupervisorToLib(final int aActionId) {
		// This always returns null, which prints as "null" through actionToString or addDescrInSB.
		return null;
	}

	/**
	 * Converts an action to String.
	 * @param aActionId : action to convert.
	 * @return String converted.
	 */
	private static String actionSupervisorToString(final int aActionId) {
		// Supervisor ids all get the fixed text BTN_SUPERVISOR_LIB rather than an individual name;
		// other ids get null.
		if (!isActionSupervisor(aActionId))
			return null;
		return BTN_SUPERVISOR_LIB;
	}


	/**
	 * Convert an action to a single string
	 * @param aId
	 * @return
	 */
	public static String actionToString(final int aId) {
		// The format is id, category name and label, e.g. "1028,SRV_VALIDE_ECRAN,Validation de la
		// Page".
		StringBuilder wSB = new StringBuilder(32);
		wSB.append(aId);
		wSB.append(',');
		wSB.append(actionIdToString(aId));
		wSB.append(',');
		// For supervisor ids actionIdToLib returns null, and StringBuilder.append then writes the
		// text "null".
		wSB.append(actionIdToLib(aId));
		return wSB.toString();
	}

	/**
	 * @param aActionId
	 * @return
	 */
	public static boolean isActionAck(final int aActionId) {
		// 0..255 lies entirely inside the local range, so an ACK id cannot be told from a local
		// one by range alone.
		return (aActionId >= ACK__MINI && aActionId <= ACK__MAXI);
	}

	/**
	 * True if Action is an Applicative Action : from 0x500.
	 * @param aActionId
	 * @return True if applicative action.
	 */
	public static boolean isActionApplicatif(final int aActionId) {
		// There is no upper bound. Every id from 0x500 (1280, one past SRV__MAXI) counts as
		// applicative, including supervisor ranges C and D and the SRV_FICHIER_ literals.
		return (aActionId >= BTN_APPLI_MINI);
	}

	/**
	 * Check action is a local action.
	 * @param aActionId : id action.
	 * @return true if local action.
	 */
	public static boolean isActionLocal(final int aActionId) {
		// Ids below -1 match no category; their description falls back to "Applicatif_" and
		// "action N°" plus the number.
		return (aActionId >= BTN_LOCAL_MINI && aActionId <= BTN_LOCAL_MAXI);
	}

	/**
	 * 
	 * @param aActionId
	 * @return
	 */
	public static boolean isActionServer(final int aActionId) {
		// This is the ACK range 0..255 shifted by SRV__MINI, giving 1024..1279.
		return (aActionId >= SRV__MINI && aActionId <= SRV__MAXI);
	}


	/**
	 * 
	 * @param aActionId
	 * @return
	 */
	public static boolean isActionSupervisor(final int aActionId) {
		// Ranges A and B overlap the server range, so ids there are both server and supervisor
		// ids. Range C is 1820..1900 and D is 2030..2047.
		if ((aActionId >= BTN_SUPERVISOR_A_MINI  && aActionId <=  BTN_SUPERVISOR_A_MAXI) ||
				(aActionId >= BTN_SUPERVISOR_B_MINI  && aActionId <=  BTN_SUPERVISOR_B_MAXI) ||
				(aActionId >= BTN_SUPERVISOR_C_MINI  && aActionId <=  BTN_SUPERVISOR_C_MAXI) ||
				(aActionId >= BTN_SUPERVISOR_D_MINI  && aActionId <=  BTN_SUPERVISOR_D_MAXI))
			return true;

		// SRV_HELP (1024 + 12 = 1036) already falls in range A. The other cases lie outside all
		// four ranges and are recognised only through this list.
		switch (aActionId) {
		case SRV_HELP					:
		case SRV_FICHIER_PIECE_JOINT	:
		case SRV_FICHIER_COMMENTAIRE	:
		case SRV_FICHIER_PRINT			:
		case SRV_FICHIER_PRINT_LISTE	:
		case SRV_FICHIER_PROPRIETE		:
		case SRV_FICHIER_STATISTIQUE	:
		case SRV_FICHIER_WORKFLOW		:
		case SRV_FICHIER_LIAISON		:
		case SRV_SEL_SEL_MOT_CLE		:
		case SRV_SEL_CHANGE_MOT_CLE		:
			return true; // C'est un bouton superviseur.
		}
		return false;
	}

	/**
	 * Check that action is to quit.
	 * @param aActionId action triggered.
	 * @return true if it is.
	 */
	public static boolean isActionToQuit(final int aActionId) {
		// Only SRV_FIN_APPL (1024 + 51 = 1075) counts; SRV_ABANDON (1031) and SRV_TIMEOUT (1024)
		// do not.
		return (aActionId == SRV_FIN_APPL);
	}

	/**
	 * 
	 * @param aActionId
	 * @return
	 */
	public static boolean isActionCall(final int aActionId) {
		// These are 1077 (SRV__MINI + ACK_CALL) and 1078 (SRV__MINI + ACK_FUNC).
		return ((aActionId == SRV_CALLREMOTESPGM) ||  (aActionId == SRV_CALLREMOTEFUNC));
	}

	/**
	 * 
	 * @param aActionId
	 * @return
	 */
	public static boolean isActionX3(final int aActionId) {
		// Together these tests hold for every id of 1024 and above, since the server range ends at
		// 1279 and the applicative range starts at 1280.
		return (isActionServer(aActionId) || isActionApplicatif(aActionId) || isActionSupervisor(aActionId));
	}
	
	private CDefNodeArgs
		pDefinitionArgs = null;
	private CDefNodeExtends
		pDefinitionExtends = null;
	private int                 pId;
	private char                pKind;
	private CDefUnMarshFunc     pDefUnMarshFunc;


	/**
	 * aKind must be non-null and non-empty or charAt throws, and only its first character is kept.
	 * The argument list is read from the unmarshal function once, here, and stays null when none
	 * is given.
	 */
	public CDefAction(final int aId, final String aKind, final CDefUnMarshFunc aDefUnMarshFunc) {
		super();

		pId             	= aId;
		pKind           	= aKind.charAt(0);
		pDefUnMarshFunc 	= aDefUnMarshFunc;

		if (pDefUnMarshFunc != null)
			pDefinitionArgs = pDefUnMarshFunc.getDefinitionArgs();
	}

	/**
	 * The container is created on first use, so hasDefinitionExtends stays false until an extend
	 * is added.
	 */
	public void addDefinitionExtend(final String aType, final String aInfo) {
		if (pDefinitionExtends == null)
			pDefinitionExtends = new CDefNodeExtends();
		pDefinitionExtends.addExtend(new CDefNodeExtend(aType, aInfo));
	}

	/**
	 * This appends to the caller's builder without clearing it: id, name and label separated by
	 * commas, then the extends if any. It returns the same builder.
	 */
	@Override
	public StringBuilder addDescrInSB(final StringBuilder aSB) {
		aSB.append(pId);
		aSB.append(',');
		aSB.append(actionIdToString(pId));
		aSB.append(',');
		aSB.append(actionIdToLib(pId));
		if (hasDefinitionExtends())
			pDefinitionExtends.addDescrInSB(aSB);
		return aSB;
	}


	/**
	 * This emits a defaction element with id, kind and unmarsh attributes around the unmarshal
	 * function's own XML. Without a function, unmarsh holds the text "null" and the element is
	 * empty.
	 */
	StringBuilder addXmlViewInBuffer(final StringBuilder aSB) {
		aSB.append('<');
		aSB.append("defaction");
		CStringFacilities.addInStringAttributs(aSB, "id", pId);
		CStringFacilities.addInStringAttributs(aSB, "kind", getKindLibInString());
		CStringFacilities.addInStringAttributs(aSB, "unmarsh", (pDefUnMarshFunc!=null)?pDefUnMarshFunc.getId():"null");
		aSB.append('>');
		if (pDefUnMarshFunc != null)
			pDefUnMarshFunc.addXmlViewInBuffer(aSB);
		aSB.append('<');
		aSB.append('/');
		aSB.append("defaction");
		aSB.append('>');
		return aSB;
	}

	/**
	 * This is null when the action was built without an unmarshal function.
	 */
	public CDefNodeArgs getDefinitionArgs() {
		return pDefinitionArgs;
	}

	/**
	 * This is null until addDefinitionExtend has been called.
	 */
	public CDefNodeExtends getDefinitionExtends() {
		return pDefinitionExtends;
	}

	public int getId() {
		return pId;
	}

	/**
	 * The int id is boxed to match the Integer return type.
	 */
	@Override
	public Integer getDefId() {
		return pId;
	}

	public char getKind() {
		return pKind;
	}

	public String getKindLibInString() {
		return getKindLibInString(getKind());
	}

	/**
	 * Only 'R' maps to REQUEST_ACTION; 'E', '?' and any other character map to EVENT_ACTION.
	 */
	String getKindLibInString(final char aKind) {
		switch (aKind) {
		case ACTION_REQUEST_CHAR : return ACTION_REQUEST_LIB;
		default                  : return ACTION_EVENT_LIB;
		}
	}

	/**
	 * The id is passed without removing SRV__MINI, so only an id that is itself an ACK code gets a
	 * real label; 1028 gives "action_ACK_1028".
	 */
	public String getLib() {
		return actionAckToLib(getId());
	}

	/**
	 * This is the initial capacity used by toStringDescr; longer descriptions still fit because
	 * the builder grows.
	 */
	@Override
	public int getLengthOfDescr() {
		return 32;
	}

	public boolean hasDefinitionArgs() {
		return (pDefinitionArgs != null);
	}

	public boolean hasDefinitionExtends() {
		return (pDefinitionExtends != null);
	}

	/**
	 * This compares the single stored character, so a kind given as a longer string matches on its
	 * first letter only.
	 */
	boolean isKind(final char aKind) {
		return (pKind == aKind);
	}

	@Override
	public String toStringDescr() {
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

}
