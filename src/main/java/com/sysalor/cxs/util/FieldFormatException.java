/*
 * Checked exception that carries only a caller-supplied error message text.
 */
package com.sysalor.cxs.util;

public class FieldFormatException extends Exception {

	public FieldFormatException(String sErr) {
		super(sErr);
	}
}
