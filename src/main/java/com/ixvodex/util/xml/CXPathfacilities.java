package com.ixvodex.util.xml;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * dans le cade (org.apache.xpath)
 * - Construction du chemin d'accès Xpath
 * - Localisation d'une liste de noeuds correspondant au chemin d'accès Xpath
 * - Localisation d'un noeud correspondant au chemin d'accès Xpath
 */
public class CXPathfacilities
	{/* ==== Methodes de recherche avec XPATH ==== */

	 /**
	  * Recherche d'une liste de noeud definie par un chemin d'accès XPATH et un attribut
	  * @param aDoc Le noeud racine ou se fait la recherche
	  * @param aTagName le nom de la balise
	  * @param aAttribId la clé d'identification de l'attribut
	  * @param aAttribValue la valeur de l'attribut
	  * @return la liste de noeud correspondante, null en cas d'erreur
	  */
		public static NodeList getNodeListByTagNameAndOneAtt(Document aDoc, String aTagName, String aAttribId, String aAttribValue)
			{String wXpathString = "//" + aTagName + "["+"@"+aAttribId+"="+toXPathLiteral(aAttribValue)+"]";
				// Any evaluation error yields null, while no match yields an empty list.
				try {return getNodeListByXPATH(aDoc, wXpathString);}
				catch (Exception ex) {return null;}}

	 /**
	  * Recherche d'une liste de noeuds definie par un chemin d'accès XPATH
	  * @param aNode Le noeud ou se fait la recherche
	  * @param aXPath le chemin d'accès XPATH
	  * @return la liste de noeud correspondante
	  */
		public static NodeList getNodeListByXPATH(Node aNode, String aXPath) throws Exception
			{return XPathAPI.selectNodeList(aNode, aXPath);}

	 /**
	  * Recherche d'un noeud definie par un chemin d'accès XPATH et un attribut
	  * @param aDoc Le noeud racine ou se fait la recherche
	  * @param aTagName le nom de la balise
	  * @param aAttribId la clé d'identification de l'attribut
	  * @param aAttribValue la valeur de l'attribut
	  * @return le noeud correspondant, null en cas d'erreur
	  */
		public static Node getNodeByTagNameAndOneAtt(Document aDoc, String aTagName, String aAttribId, String aAttribValue)
			{String wXpathString = "//" + aTagName + "["+"@"+aAttribId+"="+toXPathLiteral(aAttribValue)+"]";
				// null stands both for no match and for an evaluation error.
				try {return getNodeByXPATH(aDoc, wXpathString);}
				catch (Exception ex) {return null;}}

	 /**
	  * Recherche d'un noeud definie par un chemin d'accès XPATH
	  * @param aDoc Le noeud racine ou se fait la recherche
	  * @param aXpathTagName le chemin d'accès XPATH
	  * @return le noeud correspondant
	  */
		public static Node getNodeByXPATH(Document aDoc, String aXpathTagName) throws Exception
			{return XPathAPI.selectSingleNode(aDoc, aXpathTagName);}

	 /**
	  * Construit un litteral XPATH pour la valeur, quels que soient les guillemets qu'elle contient.
	  */
		private static String toXPathLiteral(String aValue)
			{String wValue = String.valueOf(aValue);
				if (wValue.indexOf('"') < 0) return "\"" + wValue + "\"";
				if (wValue.indexOf('\'') < 0) return "'" + wValue + "'";
				// les deux sortes de guillemets: concat("...", '"', "...")
				String[] wParts = wValue.split("\"", -1);
				StringBuilder wSB = new StringBuilder("concat(");
				for (int i = 0; i < wParts.length; i++)
					{if (i > 0) wSB.append(",'\"',");
						wSB.append('"').append(wParts[i]).append('"');}
				return wSB.append(')').toString();}

}
