package com.ixvodex.trace;

/**
 * <CODE>ITraceSrvHost</CODE> hôte d'un {@link CTraceSrvMain} : affiche les traces reçues et arrête le service<br>
 */
public interface ITraceSrvHost
{
	/**
	 * Ajoute une ligne sans entete.<br>
	 * @param aGravite Gravité du message
	 * @param aString String à ajouter
	 */
	void addLine(int aGravite, String aString);

	/**
	 * Notification d'ouverture/fermeture de la source de merge désignée<br>.
	 * @param aTraceMergerFile Le mergeur
	 * @param aOpen true->open, false->Close
	 */
	void listenOpenMergerFile(CTraceMergerFile aTraceMergerFile, boolean aOpen);

	/**
	 * Arrêt du serveur<br>.
	 */
	void stopService();
}
