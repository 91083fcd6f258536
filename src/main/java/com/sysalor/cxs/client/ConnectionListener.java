/*
 * Listener whose onEvent hook does nothing unless a subclass overrides it.
 */
package com.sysalor.cxs.client;

public class ConnectionListener
{
	public void onEvent()
	{		
	}
	
}
