/*
 * Builds the action definitions from the DEFS table on the first findAction call and keeps them
 * for later lookups. Each row's unmarshal function is resolved by name, and its extends are parsed
 * from text.
 */
package com.ixvodex.x3.comm.protocol.defs;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.protocol.defs2.CXDefsActions;

/**
 * The actions of the old in-code table, those of the "15006x" protocols.
 */
public class CDefsActions {

	/**
	 * Id, kind, unmarshal function and extends; an extend is "type:info", separated by '|'.
	 */
	private static final String[][] DEFS = {
			{ "1", "R", "FVNULL", "" },
			{ "1025", "E", "ACKD", "" },
			{ "1075", "R", "FVNULL", "" },
			{ "1077", "R", "ACKB", "short_tbl:definitions|resu_old_tbl:valeurs" },
			{ "1078", "R", "ACKB", "short_tbl:definitions|resu_old_tbl:valeurs" } };

	private static CXDefsActions sDefs = null;

	public static synchronized CDefAction findAction(ITracer aTracer, int aActionId) {
		// Built under the class lock, so concurrent first calls build the table only once.
		if (sDefs == null) {
			CXDefsActions wDefs = new CXDefsActions();
			for (String[] wDef : DEFS) {
				CDefAction wAction = new CDefAction(Integer.parseInt(wDef[0]), wDef[1],
						CDefsUnMarshFuncs.findUnMarshFunc(aTracer, wDef[2]));
				// Example: "short_tbl:definitions" gives type short_tbl with info definitions. An
				// empty column splits to one part and adds nothing.
				for (String wExtend : wDef[3].split("\\|")) {
					String[] wParts = wExtend.split(":");
					if (wParts.length == 2)
						wAction.addDefinitionExtend(wParts[0], wParts[1]);
				}
				wDefs.addActionDefinition(wAction);
			}
			sDefs = wDefs;
		}
		return sDefs.findAction(aActionId);
	}

	public static int getNbDefs() {
		// Returns 0 until the first findAction call builds the table.
		return (sDefs != null) ? sDefs.size() : 0;
	}
}
