/*
 * Checked exception that carries only a caller-supplied error message text.
 */
package com.sysalor.cxs.util;

public class FieldLengthException extends Exception {

	public FieldLengthException(String sErr) {
		super(sErr);
	}
}
