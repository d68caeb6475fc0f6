/*
 * Filters another iterator lazily by looking one item ahead. find() advances the source until the
 * discriminator accepts an item and parks it in next. hasNext() then only reports found.
 */
package com.obmelor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields, in order, only the items that the discriminator accepts.
 */
public class DiscriminatingIterator<T> implements Iterator<T> {

	private final Iterator<? extends T> items;
	private final Discriminator<? super T> discriminator;
	private T next;
	private boolean found;

	public DiscriminatingIterator(Iterable<? extends T> items, Discriminator<? super T> discriminator)
	{
		this.items = items.iterator();
		this.discriminator = discriminator;
		// The first match is found here, so the discriminator already runs during construction.
		find();
	}

	private void find()
	{
		found = false;
		while( !found && items.hasNext() )
		{
			next = items.next();
			found = discriminator.isValid(next);
		}
	}

	public boolean hasNext()
	{
		return found;
	}

	public T next()
	{
		if( !found )
			throw new NoSuchElementException();
		// The item is saved before find() overwrites next with the following match.
		T item = next;
		find();
		return item;
	}
}
