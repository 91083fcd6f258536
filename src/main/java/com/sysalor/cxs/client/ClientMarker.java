package com.sysalor.cxs.client;

/**
 * Created through reflection in TimedUrlConnection, so it needs an accessible no-arg constructor.
 */
public class ClientMarker
{
	// empty class
}
