package com.zenvonor.x3.lang;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.rsrc.CXRsrcProviderFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Testeur de {@link CListX3SolLang} et {@link CListX3FldrLang}.
 *
 **/
public class CTester  
{
	/**
	 * Shared by both tests. It stays null until the first call to getRootX3_PUB.
	 */
	private static CXRsrcProviderFile ROOT_X3_PUB=null;
	
	// Recuperation de la racine X3_PUB.
	private static CXRsrcProviderFile getRootX3_PUB() throws Exception
	{
		// Built on first use and then reused, so the solution and folder tests read the same root.
		if(ROOT_X3_PUB==null)
		{
			// The path is relative, so it resolves against the working directory of the JVM.
			ROOT_X3_PUB=new CXRsrcProviderFile("FILES/test_lang/X3_PUB",null);
		}
		return ROOT_X3_PUB;
	}

	public static void main(String[] args)
	{
		try
		{
			CListX3SolLang solLangs=testX3SolLangs();			
			// The folder test needs the solution language list, so it runs only when that list
			// exists.
			if(solLangs!=null)
			{
				testX3FldrLangs(solLangs);
			}
		}
		catch(Exception e)
		{
		  e.printStackTrace ();
		}
	}

	// Test de la liste des languages pour la solution retourn? ? partir de la racine.
	public static CListX3SolLang testX3SolLangs() throws Exception
	{
		CListX3SolLang wListLang=null;
		
		// This result is dereferenced below without a null check, so a null list fails at the
		// first lookup.
		wListLang=CListX3SolLang.getSolLangs(getRootX3_PUB());	
			
		System.out.println(CXStringUtils.strFromChar('*',100));
		System.out.println("LISTE X3SOL LANGS");
		System.out.println(CXStringUtils.strFromChar('*',100));
		System.out.println(wListLang);
		
		System.out.println(CXStringUtils.strFromChar('*',100));
		System.out.println("testX3SolLangs");
		System.out.println(CXStringUtils.strFromChar('*',100));
		
		// recuperation d'une langue de X3 ? partir d'un locale
		IX3SolLang wLang=wListLang.findLangFromLocalStr("fr-FR");
		// The lookups return null when nothing matches, and then only the label line is skipped.
		if(wLang!=null)
		{
			System.out.println("print X3lang fr-FR");
			System.out.println(wLang.getLocale());
			System.out.println(wLang.getLangX3());
		}
		
		// recuperation d'une langue de X3 ? partir d'un language X3
		wLang=wListLang.findLangFromX3("FRA");
		if(wLang!=null)
		{
			System.out.println("print X3lang FRA");
			System.out.println(wLang.getLocale());
			System.out.println(wLang.getLangX3());
		}
		
		// recherche du locale en String ? partir du language X3
		System.out.println("print langue fr-FR from FRA");
		System.out.println(wListLang.findLocalLang("FRA"));
		
		// recherche du language X3 ? partir du locale
		System.out.println("print langue FRA from fr-FR");					
		System.out.println(wListLang.findX3LangFromLocalStr("fr-FR"));
		
		// convertion de list de locale en list of language X3
		System.out.println("convert list[fr-FR,en-US] in X3 LANG");	
		// The converted list is printed item by item, in whatever order localesStrToX3Lang returns
		// it.
		List<String> wList=new ArrayList<String>();
		wList.add("fr-FR");
		wList.add("en-US");
		List<String> wListConvert=wListLang.localesStrToX3Lang(wList);
		for(String item : wListConvert)
		{
			System.out.println(item);
		}
		
		// check match list http header
		String[] httpHeaders=new String[]
		                                {
		                                 "fr-FR;q=0.8,fr;q=0.7,en-US;q=0.6,en;q=0.4",
		                                 "fr-FR;q=0.5,fr;q=0.6,en-US;q=0.8,en;q=0.4",
		                                 "fr-FR;q=0.3,fr;q=0.4,en-US;q=0.6,it;q=0.8",
		                                 "fr-FR;q=0.5,fr;q=0.6,en-US;q=0.8,en;q=0.4",
		                                 "fr-FR;q=0.3,en-US;q=0.5,it;q=0.6,zh_TW;q=0.7",
		                                };
		// Each header is matched on its own. A header with no match prints only its "check match"
		// line.
		for(String header:httpHeaders)
		{
			System.out.println("check match language for "+header);
			wLang=wListLang.getMatchHttpHeader(header);
			if(wLang!=null)
			{
				System.out.println("--> Locale["+wLang.getLocale()+"]");
			}
		}
		return wListLang;		
	}
	
	// Test de la liste des langages pour la solution et le dossier en parametres.
	public static CListX3FldrLang testX3FldrLangs(CListX3SolLang solLangs) throws Exception
	{
		CListX3FldrLang langs=null;
		try
		{
			System.out.println(CXStringUtils.strFromChar('*',100));
			System.out.println("LISTE X3FOLDER LANGS");
			System.out.println(CXStringUtils.strFromChar('*',100));

			// Folder languages are resolved for "PAIEV6" under the same root, using the solution
			// list already loaded.
			langs=CListX3FldrLang.getFolderLangs(getRootX3_PUB(),"PAIEV6",solLangs);
			System.out.println(langs);
			
			System.out.println(CXStringUtils.strFromChar('*',100));
			System.out.println("TEST USER LANGS");
			System.out.println(CXStringUtils.strFromChar('*',100));
			
			CListX3FldrLang.CListX3UserLang lst;
			
			// Test des langues utilisateur ? partir d'un langage X3.
			String[] userLang=new String[]{"FRA","POR"};
			// Each language code gets its own lookup, and its result is printed with the code.
			for(int i=0;i<userLang.length;i++)
			{
				lst=langs.getUserLangs(userLang[i]);
				
				System.out.println("User langs["+userLang[i]+"]");
				System.out.println(lst);
			}
			
			// Test des langues utilisateur ? partir d'un Locale.
			userLang=new String[]{"fr-FR","pt-PT"};
			for(int i=0;i<userLang.length;i++)
			{
				lst=langs.getUserLangsFromLocale(userLang[i]);
				
				System.out.println("User langs["+userLang[i]+"]");
				System.out.println(lst);
			}
			
			
			// Test partiel avec header.
			String[] httpHeaders=new String[]{
									  "en-us,en;q=0.5",
									  "fr-FR,fr;q=0.8,en-US;q=0.6,en;q=0.4",
			                          "it-IT,it;q=0.5"
			                        };
			for(String head:httpHeaders)
			{
				CListX3FldrLang.CListX3UserLang userLangs=langs.getUserLangsFromHttpHeader(head);
				System.out.println("HttpHeader ["+head+"]");
				System.out.println(userLangs);
			}						
			
			return langs;			
		}
		catch(Exception e)
		 {
			// Errors are printed, not rethrown. The method then returns whatever was built, which
			// is null if getFolderLangs failed.
			e.printStackTrace ();
		 }							
		return langs;							
	}
}
