/*
 * Description nodes add access to a schema element; CX3DescrElem returns null.
 */
package com.zenvonor.x3.comm.protocol.object.descr;

import com.zenvonor.x3.comm.protocol.object.IX3Element;

import org.w3c.dom.Element;

/**
 * An element of a structure description read from XSD schemas.
 */
public interface IDescrStructure extends IX3Element {

	Element getSchemaDocument();
}
