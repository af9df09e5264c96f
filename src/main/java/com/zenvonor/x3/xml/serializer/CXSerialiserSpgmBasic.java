/*
 * Builds the spgm serialiser over getter prefixes get and is and setter prefix set, then hands
 * itself to its new handler for callbacks.
 */
package com.zenvonor.x3.xml.serializer;

import com.ixvodex.util.xml.serialiser.CXSerialiserHandlerXmlTo;
import com.ixvodex.x3.comm.protocol.CStructParam;

/**
 * The spgm serialiser of getters ("get", "is") and setters ("set") through a CXSerialiserHandlerSpgm.
 */
public class CXSerialiserSpgmBasic extends CXSerialiserSpgmDefault {

	public CXSerialiserSpgmBasic() {
		super("get", "is", "set", new CXSerialiserHandlerSpgm());
		((CXSerialiserHandlerXmlTo<CStructParam>) pHandler).setSerialiser(this);
	}
}
