/*
 * Checked exception for setter values out of range or failed conversions.
 */
package com.sysalor.cxs.util;

public class InvalidFieldValueException extends Exception {

	public InvalidFieldValueException(String sErr) {
		super(sErr);
	}
}
