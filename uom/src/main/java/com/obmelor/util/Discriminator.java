package com.obmelor.util;

/**
 * Tells which items a DiscriminatingIterator yields.
 */
public interface Discriminator<T> {
	boolean isValid(T item);
}
