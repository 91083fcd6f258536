/*
 * Checked exception that carries only a message.
 */
package com.sysalor.cxs.util;

public class CxsException extends Exception
{
	public CxsException(String message)
	{
		super(message);
	}
}
