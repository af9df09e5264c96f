/*
 * Checks language lookups on the sample lists that CTester builds. Locales are mapped to
 * three-letter codes, and unknown locales are dropped. An HTTP Accept-Language header picks the
 * listed language with the highest weight. The folder list gives the default language, the
 * connection language and labels.
 */
package com.zenvonor.x3.lang;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class CTesterTest {

	@Test
	public void testLanguageFiles() throws Exception {
		CListX3SolLang wSol = CTester.testX3SolLangs();
		assertEquals(5, wSol.size());
		assertEquals(Locale.FRANCE, wSol.findLocalLang("FRA"));
		assertEquals(Arrays.asList("FRA", "ENG"), wSol.localesStrToX3Lang(Arrays.asList("fr-FR", "en-US", "xx")));
		// Italian has the highest weight, 0.8, so it wins even though French is listed first.
		assertEquals("ITA", wSol.getMatchHttpHeader("fr-FR;q=0.3,fr;q=0.4,en-US;q=0.6,it;q=0.8").getLangX3());
		// The tag written with an underscore, zh_TW, still matches CHT at weight 0.7.
		assertEquals("CHT", wSol.getMatchHttpHeader("fr-FR;q=0.3,en-US;q=0.5,it;q=0.6,zh_TW;q=0.7").getLangX3());
		// Spaces after ';' and ',' are accepted.
		assertEquals("ITA", wSol.getMatchHttpHeader("fr-FR; q=0.3, it; q=0.8, en-US; q=0.6").getLangX3());

		CListX3FldrLang wFldr = CTester.testX3FldrLangs(wSol);
		assertEquals("FRA", wFldr.getDefLang().getLangX3());
		CListX3FldrLang.CListX3UserLang wUser = wFldr.getUserLangsFromHttpHeader("en-us,en;q=0.5");
		assertEquals("ENG", wUser.getConnexionLang());
		assertEquals("Portuguese", wUser.get("POR").getLabel());
		// The label follows the locale: "Portugues" for pt-PT, but "Portuguese" for the en-us
		// header.
		assertEquals("Portugues", wFldr.getUserLangsFromLocale("pt-PT").get("POR").getLabel());
		// For an Italian header the connection language is the folder default, FRA.
		assertEquals("FRA", wFldr.getUserLangsFromHttpHeader("it-IT,it;q=0.5").getConnexionLang());
		assertEquals("FRANCES", new CX3FldrLang(wSol.getX3Lang("FRA"), 1, false).getLabel("ITA", "POR"));
	}
}
