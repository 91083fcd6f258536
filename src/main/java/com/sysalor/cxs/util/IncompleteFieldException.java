/*
 * Checked exception raised when a field holds fewer bytes than expected.
 */
package com.sysalor.cxs.util;

public class IncompleteFieldException extends Exception {

	public IncompleteFieldException(String sErr) {
		super(sErr);
	}
}
