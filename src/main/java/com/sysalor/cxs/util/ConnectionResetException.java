package com.sysalor.cxs.util;

/**
 * Thrown when the peer resets the connection while a packet is read. It is a stream error, so the
 * connection's read handles it by logging in again.
 */
public class ConnectionResetException extends CxsStreamException {

	ConnectionResetException(String sErr) {
		super(sErr);
	}
}
