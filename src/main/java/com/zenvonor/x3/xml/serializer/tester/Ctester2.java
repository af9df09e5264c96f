/*
 * Reads a semicolon-separated list of node names from a resource bundle and builds one DOM
 * "segment" element per name under a "segments" root. It then serializes that tree as indented
 * UTF-8 XML into a string and prints it. A missing bundle or key ends main with its exception,
 * since the lookup is outside the try.
 */
package com.zenvonor.x3.xml.serializer.tester;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.x3.comm.protocol.defs2.CProtocolDefLoader;

import java.io.StringWriter;
import java.util.ResourceBundle;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

public class Ctester2
{
	public static void main(String[] args)
	{
			// The bundle name is this package name, then ".prop.", then 150067 and
			// "_protocol_defNodes".
			String wPropname = CProtocolDefLoader.class.getPackage().getName()
					+ //"com.ixvodex.x3.comm.protocol.defs2"
					".prop"+
					"."+ //"."
				150067+
				"_protocol_defNodes"+ //"_protocol_defNodes"
					"";
			ResourceBundle wProp = ResourceBundle.getBundle(wPropname);
			// An empty value still splits to one empty string, giving a single segment with an
			// empty name.
			String [] listNodeName = wProp.getString("name_node").split(";");
			try
			{
				CXDomUtils wDom = new CXDomUtils();
				Element nodes = wDom.createElement("segments");
				for(String item : listNodeName  )
				{
					Element subnode = wDom.createElement("segment");
					Element name = wDom.createElement("name");
					Element next = wDom.createElement("next");
					// The "state" child is appended but never given text, so it serializes as an
					// empty element.
					Element start = wDom.createElement("state");
					Element segkind = wDom.createElement("segKind");
					name.setTextContent(item);
					segkind.setTextContent("SEGNODE");
					next.setTextContent("SEGNODE");
					subnode.appendChild(name);
					subnode.appendChild(start);
					subnode.appendChild(segkind);
					subnode.appendChild(next);
					nodes.appendChild(subnode);
				}
				
				
				StringWriter wWriter = new StringWriter();
				OutputFormat of;
				XMLSerializer serializer;
				of = new OutputFormat("XML", //$NON-NLS-1$
						"UTF-8", //$NON-NLS-1$
						true);
				// Indent width is one space per nesting level.
				of.setIndent(1);
				of.setIndenting(true);
				serializer = new XMLSerializer(wWriter, of);
				try
				{
					serializer.asDOMSerializer();
					serializer.serialize(nodes);
				} catch (Exception ex)
				{
					// Wrapping lets the checked serializer exception reach the outer catch, which
					// prints its stack trace.
					throw new RuntimeException(ex);
				}
				System.out.print(wWriter.toString());
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		
	}

}
