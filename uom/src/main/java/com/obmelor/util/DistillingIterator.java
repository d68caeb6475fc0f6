/*
 * Maps each item of another iterator through the Distiller, one distill call per next(); hasNext
 * and running out come straight from the wrapped iterator.
 */
package com.obmelor.util;

import java.util.Iterator;

/**
 * Yields distill() of each item of another iterator.
 */
public class DistillingIterator implements Iterator<Object> {

	private final Iterator<?> items;
	private final Distiller distiller;

	public DistillingIterator(Iterator<?> items, Distiller distiller)
	{
		this.items = items;
		this.distiller = distiller;
	}

	public boolean hasNext()
	{
		return items.hasNext();
	}

	public Object next()
	{
		return distiller.distill(items.next());
	}
}
