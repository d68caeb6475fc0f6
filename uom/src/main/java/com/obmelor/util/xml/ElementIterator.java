package com.obmelor.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs through the child elements of one name in document order, passing over text and other
 * nodes.
 */
public class ElementIterator {

	private final String name;
	private Node next;

	public ElementIterator(Element parent, String name)
	{
		this.name = name;
		next = find(parent.getFirstChild());
	}

	private Node find(Node node)
	{
		while( node != null && !(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) )
			node = node.getNextSibling();
		return node;
	}

	public boolean hasNext()
	{
		return next != null;
	}

	public Element nextElement()
	{
		Element element = (Element)next;
		next = find(next.getNextSibling());
		return element;
	}
}
