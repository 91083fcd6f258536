/*
 * Checked exception for a stream ending mid-read; only same-package code can create it.
 */
package com.sysalor.cxs.util;

public class EndOfStreamException extends Exception {

	EndOfStreamException(String sErr) {
		super(sErr);
	}
}
