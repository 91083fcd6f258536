/*
 * Checked exception that carries only a message; it does not extend CxsException, so callers must
 * catch it separately.
 */
package com.sysalor.cxs.util;

public class CxsStreamException extends Exception
{
	public CxsStreamException(String message)
	{
		super(message);
	}
}
