/*
 * Checked exception for wrong names or versions, or for packets whose fields are incomplete.
 */
package com.sysalor.cxs.util;

public class InvalidPacketException extends Exception {

	public InvalidPacketException(String sErr) {
		super(sErr);
	}
}
