/*
 * Builds, once, a lookup table of unmarshal function definitions from the constant rows in DEFS,
 * parsing each row's argument and result lists into a CDefUnMarshFunc. prepareDefs does the build
 * under the class lock and assigns the table only at its end. The lookup methods then search it by
 * string id; the one without a tracer returns null until a build has run.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsUnMarshFuncs;

/**
 * The unmarshal functions of the old in-code table, those of the "15006x" protocols.
 */
public class CDefsUnMarshFuncs {

	/**
	 * Id, info, arguments and results. An argument is "type:id:info" and a result "type:info",
	 * separated by '|'.
	 */
	private static final String[][] DEFS = {
			{ "ACKB", "Appel de methode ou de sous-programme", "ist:ist:instance cible|string:id:methode ou sous-programme", "" },
			{ "ACKD", "Reponse a une boite de message", "istdatas:datas:instance et bouton", "" },
			{ "FVNULL", "Sans argument", "", "" },
			{ "spgmresult", "Resultat d'appel de sous-programme", "ist:ist:instance cible|short:errn:numero d'erreur|short:errl:ligne d'erreur|string:errp:programme en erreur|byte:errt:type d'erreur|string:errm:message d'erreur", "" },
			{ "tsr_od", "Definition d'une liste", "ist:ist:instance cible|string:title:titre", "" },
			{ "tsr_of", "Ouverture d'un dialogue", "ist:ist:instance cible|string:title:titre", "" },
			{ "tsr_oi", "Soumission d'une edition ou d'un message", "ist:ist:instance cible|string:name:nom", "" },
			{ "tsrfld", "Ajout dans l'editeur de formules", "ist:ist:instance cible|string:field:champ", "" },
			{ "tsrmsg", "Creation d'une boite de message", "byte:typbox:type de boite|byte:choice:bouton par defaut|string:text:message|string:title:titre|byte:sleep:mode exclusif", "" },
			{ "tsrola", "Ajout d'une ligne de liste ou d'arbre", "ist:ist:instance cible|string:key:cle|string:fatherkey:cle du pere|int:rank:rang ligne|byte:kind:branche ou feuille|string:text:texte|short:image1:image 1|short:image2:image 2|string:record:enregistrement", "" },
			{ "tsroom", "Element de menu", "ist:ist:instance cible|string:label:libelle", "" },
			{ "tsroos", "Elements de menu contextuel", "ist:ist:instance cible|tbl_string:items:elements", "" },
			{ "tsrreb", "Fermeture et redemarrage de session", "string:info:information", "" },
			{ "xidatm", "Instance cible, reponse synchrone", "ist:ist:instance cible", "byte:reponse" },
			{ "xidub1", "Instance cible et un octet, reponse synchrone", "ist:ist:instance cible|byte:value:valeur", "byte:reponse" },
			{ "xivatm", "Instance cible", "ist:ist:instance cible", "" },
			{ "xivbis2i", "Instance cible, octet, entier, deux chaines et entier", "ist:ist:instance cible|byte:b1:octet|int:i1:entier 1|string:s1:chaine 1|string:s2:chaine 2|int:i2:entier 2", "" },
			{ "xivin2", "Instance cible et deux entiers", "ist:ist:instance cible|int:line:ligne|int:count:nombre de lignes", "" },
			{ "xivkey", "Instance cible et cle", "ist:ist:instance cible|string:key:enregistrement", "" },
			{ "xivrs1", "Instance cible et une valeur", "ist:ist:instance cible|tbl_resu:value:valeur", "" },
			{ "xivst1", "Instance cible et une chaine", "ist:ist:instance cible|string:value:valeur", "" },
			{ "xivst3", "Instance cible et trois chaines", "ist:ist:instance cible|string:window:fenetre|string:function:fonction|string:stamp:horodatage", "" },
			{ "xivub1", "Instance cible et un octet", "ist:ist:instance cible|byte:value:valeur", "" },
			{ "xivubi", "Instance cible, un octet et un entier", "ist:ist:instance cible|byte:value:valeur|int:count:nombre", "" },
			{ "xivuky", "Instance cible et libelle", "ist:ist:instance cible|string:key:libelle et format", "" },
			{ "xndatm", "Sans argument, reponse synchrone", "", "byte:reponse" },
			{ "xnvatm", "Sans argument", "", "" },
			{ "xnvub1", "Un octet", "byte:value:valeur", "" },
			{ "xtvst1", "Une chaine", "string:value:valeur", "" },
			{ "xtvtub", "Table d'octets", "tbl_byte:values:valeurs", "" },
			{ "xtvulb", "Un entier et un octet", "int:value:valeur|byte:state:etat", "" },
			{ "xtvus2", "Deux shorts", "short:value1:valeur 1|short:value2:valeur 2", "" },
			{ "xtvust", "Un short et une chaine", "short:value:valeur|string:text:texte", "" } };

	/**
	 * Null until prepareDefs has added every row; the shown code assigns it only once, after its
	 * null check.
	 */
	private static CXDefsUnMarshFuncs sDefs = null;

	public static CDefUnMarshFunc findUnMarshFunc(String aId) {
		// Returns null before any build, without starting one; the overload taking a tracer builds
		// first.
		return (sDefs != null) ? sDefs.findDefUnMarshFunc(aId) : null;
	}

	public static CDefUnMarshFunc findUnMarshFunc(ITracer aTracer, String aId) {
		prepareDefs(aTracer);
		return findUnMarshFunc(aId);
	}

	public static boolean isLoaded() {
		return sDefs != null;
	}

	/**
	 * Synchronized on the class, so of two threads calling at once only the first builds; the
	 * second finds sDefs set and returns.
	 */
	public static synchronized void prepareDefs(ITracer aTracer) {
		if (sDefs != null)
			return;
		// Filled in a local and assigned to sDefs only once every row has been added.
		CXDefsUnMarshFuncs wDefs = new CXDefsUnMarshFuncs();
		for (String[] wDef : DEFS) {
			CDefUnMarshFunc wFunc = new CDefUnMarshFunc(wDef[0], wDef[1]);
			// An empty argument list "" splits into one empty string, which the length check
			// skips, so rows such as FVNULL get no argument. Example: "ist:ist:instance cible"
			// splits into type "ist", id "ist" and info "instance cible", passed in the order
			// type, info, id.
			for (String wArg : wDef[2].split("\\|")) {
				String[] wParts = wArg.split(":");
				// Any other number of parts is ignored, such as an empty entry or an info that
				// itself holds a colon and would split into four.
				if (wParts.length == 3)
					wFunc.addDefinitionArg(wParts[0], wParts[2], wParts[1]);
			}
			// Same for results: "byte:reponse" gives type "byte" and info "reponse", and the empty
			// result lists of most rows add nothing.
			for (String wResult : wDef[3].split("\\|")) {
				String[] wParts = wResult.split(":");
				if (wParts.length == 2)
					wFunc.addDefinitionResult(wParts[0], wParts[1]);
			}
			wDefs.addDefUnMarsh(wFunc);
		}
		sDefs = wDefs;
		// Traces the size of the new table once it is in place.
		aTracer.trace(CDefsUnMarshFuncs.class, 9, "unmarshal functions loaded: " + sDefs.size());
	}
}
