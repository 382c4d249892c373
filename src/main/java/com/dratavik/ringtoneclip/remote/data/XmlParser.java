/*
 * Parses an XML stream into an INode tree by running a fresh NodeHandler through a SAX XMLReader
 * and returning the root node it built.
 */
package com.dratavik.ringtoneclip.remote.data;

import com.dratavik.ringtoneclip.exception.DataParseFailedError;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlParser {

	public static INode parse(InputStream is) throws DataParseFailedError{
		
		SAXParserFactory spf=SAXParserFactory.newInstance();
		try {
			SAXParser sp=spf.newSAXParser();
			XMLReader xr=sp.getXMLReader();
			// 不解析外部实体
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// 解析器不支持这些特性
			}
			NodeHandler hd=new NodeHandler();
			xr.setContentHandler(hd);
			InputSource isc=new InputSource(is);
			xr.parse(isc);
			return hd.getData();
		} catch (Exception e) {
			
			throw new DataParseFailedError();
		}
	}
}
