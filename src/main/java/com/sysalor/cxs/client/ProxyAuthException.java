package com.sysalor.cxs.client;

/**
 * Thrown when the proxy rejects the user name or password.
 */
public class ProxyAuthException extends Exception
{
	
	/**
	 * The message carries the reason shown for the rejected credentials.
	 */
	public ProxyAuthException(String msg)
	{
		super(msg);
	}
	
}
