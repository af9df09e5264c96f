/* Opens the default connection, calls two subprograms and closes it: script [ouvre&ferme [a [b]]] */
/* <include src="outils.js"/> */
function exec(aA, aB) {
	pTester.ixvodexCreate();
	try {
		trace("OUVRE:SUM = " + pTester.funcext("OUVRE:SUM", aA ? aA : 40, aB ? aB : 2));
		trace("FERME:CONCAT = " + pTester.funcext("FERME:CONCAT", "ouvre", "&ferme"));
	} finally {
		pTester.ixvodexDestroy();
	}
}
