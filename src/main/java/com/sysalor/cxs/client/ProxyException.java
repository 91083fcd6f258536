package com.sysalor.cxs.client;

/**
 * Thrown when a connection through the proxy fails.
 */
public class ProxyException extends Exception
{

}
