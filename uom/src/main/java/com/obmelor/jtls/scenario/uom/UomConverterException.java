/*
 * Checked exception that UomConverter.configure throws, carrying the duplicate-name and
 * invalid-multiplier report as its message.
 */
package com.obmelor.jtls.scenario.uom;

public class UomConverterException extends Exception {
	
	public UomConverterException() {
		super();
	}

	public UomConverterException(String message, Throwable cause) {
		super(message, cause);
	}

	public UomConverterException(String message) {
		super(message);
	}

	public UomConverterException(Throwable cause) {
		super(cause);
	}
}
