/* Opens the default connection, calls two subprograms and closes it: script [ouvre&ferme [a [b]]] */
/* <include src="outils.js"/> */
function exec(aA, aB) {
	pTester.ixvodexCreate();
	try {
		var wNumbers = Java.to([aA ? aA : 40, aB ? aB : 2], "java.lang.Integer[]");
		trace("OUVRE:SUM = " + pTester.funcext("OUVRE:SUM", wNumbers, Java.to([0.5], "java.lang.Double[]")));
		var wWords = Java.to(["ouvre", "ferme"], "java.lang.String[]");
		trace("FERME:UPPER = " + pTester.funcext("FERME:UPPER", wWords, Java.to(["&"], "java.lang.String[]")) + " " + wWords[0] + " " + wWords[1]);
	} finally {
		pTester.ixvodexDestroy();
	}
}
