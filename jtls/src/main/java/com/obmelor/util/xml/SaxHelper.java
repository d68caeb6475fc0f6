/*
 * Parses a stream with a new parser from the default SAX factory for each call and sends all
 * events to the handler given at construction. A parser configuration failure is rethrown wrapped
 * in SAXException.
 */
package com.obmelor.util.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX parse of a stream into one handler.
 */
public class SaxHelper {
	private final DefaultHandler handler;

	public SaxHelper(DefaultHandler handler) {
		this.handler = handler;
	}

	public void parse(InputStream is) throws SAXException, IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, handler);
		}
		catch(ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
