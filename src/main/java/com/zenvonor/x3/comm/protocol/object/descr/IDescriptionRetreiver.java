package com.zenvonor.x3.comm.protocol.object.descr;

import org.w3c.dom.Document;

/**
 * This gives description DOM documents by name, extension, solution and folder, along with a keyed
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
	 * @param aName
	 *            Name to retrieve
	 * @param aExtension
	 *            Extension of the file, such as .xsd
	 * @param aSolution
	 *            Solution of the file
	 * @param aFolder
	 *            Folder of the file
	 * @param aCache
	 *            Indicates whether to retrieve from the cache
	 * @return
	 * @throws Exception
	 */
	Document getDom(String aName, String aExtension, String aSolution, String aFolder, boolean aCache) throws Exception;

}
