/* Helpers shared by the scripts: pTester is bound once the script is loaded. */
function trace(aText) {
	pTester.addLine(String(aText));
}
