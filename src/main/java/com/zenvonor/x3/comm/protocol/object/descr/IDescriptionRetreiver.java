package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Document;

/**
 * This gives description DOM documents by folder, name, locale and version, along with a keyed
 * entity cache.
 */
public interface IDescriptionRetreiver {
	/**
	 * This stores an entity under a key for later lookup through getCacheEntity.
	 */
	void AddCacheEntity(String aKey, Object aEntity);

	Object getCacheEntity(String aKey);

	/**
	 * Return the DOM Document of the specified folder and the file name
	 * 
	 * @param aFolder
	 *            Folder of the file
	 * @param aName
	 *            Name to retrieve
	 * @param aLocale
	 *            Language associated with the file
	 * @param aVersion
	 *            Version associated with the file
	 * @param aCache
	 *            Indicates whether to retrieve from the cache
	 * @return
	 * @throws Exception
	 */
	Document getDom(String aFolder, String aName, String aLocale, String aVersion, boolean aCache) throws Exception;

}
