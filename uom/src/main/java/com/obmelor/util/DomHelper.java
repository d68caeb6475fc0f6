package com.obmelor.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads XML documents into DOM trees and looks elements up in them.
 */
public final class DomHelper {

	private static DomHelper _instance;

	public static DomHelper get()
	{
		if( _instance == null )
			_instance = new DomHelper();
		return _instance;
	}

	private final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	public Document parse(InputStream is) throws SAXException, IOException
	{
		try
		{
			return factory.newDocumentBuilder().parse(is);
		} catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
	}

	/**
	 * Removes every comment node of the document, at any depth.
	 */
	public void trimCommentNodes(Document doc)
	{
		trimCommentNodes((Node)doc);
	}

	private void trimCommentNodes(Node node)
	{
		Node child = node.getFirstChild();
		while( child != null )
		{
			Node next = child.getNextSibling();
			if( child.getNodeType() == Node.COMMENT_NODE )
				node.removeChild(child);
			else
				trimCommentNodes(child);
			child = next;
		}
	}

	/**
	 * The first element of that tag name in document order, the root included; null when there is
	 * none.
	 */
	public Element getElement(Document doc, String name)
	{
		return (Element)doc.getElementsByTagName(name).item(0);
	}
}
