/*
 * Holds the socket and data streams of a SOCKSv5 connection, with tables that turn protocol
 * numbers into readable names. The closed flag is shared state: close() sets it and then closes
 * the streams. From then on both stream getters throw FieldFormatException instead of returning a
 * stream.
 */
package com.sysalor.cxs.client;

import com.sysalor.cxs.util.FieldFormatException;
import com.renriza.mobilesdk.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/*************************************************************************************
  SOCKSv5 client. Authentication method names by method number:
  NO_AUTH                   (0)
  GSS_AUTH                  (1)
  PLAIN_AUTH                (2)
  ***************************************************************************************/

public class SocksClient
{
	/**
	 * Indexed by address type number; 1, 3 and 4 have names, while 0 and 2 read n/a.
	 */
	public static final String[] ADDRESS_TYPE_NAMES =
	{"n/a", "IPV4_ADDR", "n/a", "DOMAIN_NAME",	"IPV6_ADDR"};
	
	public static final String[] AUTH_METHOD_NAMES =
	{"NO_AUTH", "GSS_AUTH", "PLAIN_AUTH"};
	
	/**
	 * Indexed by reply code, from 0 for success up to 8.
	 */
	public static final String[] REPLY_MESSAGES =
	{
		"succeeded",
		"general SOCKS server failure",
		"connection not allowed by ruleset",
		"network unreachable",
		"host unreachable",
		"connection refused",
		"TTL expired",
		"command not supported",
		"address type not supported"
	};
          
	/* All instance variables hold either a valid reference, or null. */
	protected boolean closed = false;
	private Socket socket = null;
	private DataInputStream input = null;
	private DataOutputStream output = null;

	public SocksClient(String target_host, int target_port, String socks_host, int socks_port)
	{
	}

	private void closeStreams()
	{
		// Closes input, output, then socket, skipping nulls; an IOException stops the remaining
		// closes and is only logged.
		try{if(input != null) input.close(); if(output != null) output.close(); if(socket != null) socket.close();}catch(IOException ioe){LogUtils.println(ioe.getMessage());}
	}
	
	public void close()
	{
		// Set before closing, so the getters refuse access even if closing fails.
		closed = true;
		closeStreams();
	}        
	
	public void onDisconnect(){};
	
	public DataInputStream getInputStream() throws FieldFormatException
	{
		if(closed)
		{
			throw new FieldFormatException("Error - SOCKSv5 connection doesn't exist");
		}else
		{
			return input;
		}
	}

	public DataOutputStream getOutputStream() throws FieldFormatException
	{
		if(closed)
		{
			throw new FieldFormatException("Error - SOCKSv5 connection doesn't exist");
		}else
		{
			return output;
		}
	}

	public void onConnect(){};
	
	public void authenticate(String user, String password){};
}
