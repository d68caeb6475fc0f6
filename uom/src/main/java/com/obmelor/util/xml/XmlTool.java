package com.obmelor.util.xml;

import org.w3c.dom.Element;

public final class XmlTool {

	private XmlTool()
	{
	}

	/**
	 * The one child element of that name, or null when the parent has none.
	 */
	public static Element getOnlyChild(Element parent, String name)
	{
		ElementIterator it = new ElementIterator(parent, name);
		return it.hasNext() ? it.nextElement() : null;
	}
}
