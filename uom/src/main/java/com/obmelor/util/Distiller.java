package com.obmelor.util;

/**
 * Turns an item into the value that a DistillingIterator yields for it.
 */
public interface Distiller {
	Object distill(Object item);
}
