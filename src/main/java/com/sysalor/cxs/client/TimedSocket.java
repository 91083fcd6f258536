package com.sysalor.cxs.client;

import com.sysalor.cxs.util.HostnameTrustManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.util.MyStaticObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TimedSocket - Creates a plain Socket, or an SSLSocket when secure is set.
 * Run through TimedConnection, the socket is created on a worker thread,
 * so that the caller can give up after a timeout.
 *
 */
public class TimedSocket extends TimedConnection
{
	private String host;
	private InetAddress address;
	private int port;
	private boolean secure = false;
	
	/**
	 * Only host is set here; this class never assigns address.
	 */
	public TimedSocket(String host, int port, boolean secure)
	{
		this.host = host;
		this.port = port;
		this.secure = secure;
	}

	
	/**
	 * connect - Establishes the Socket connection, over TLS when secure is set.
	 * 
	 */
	@Override
	public Object connect() throws IOException, KeyManagementException, NoSuchAlgorithmException
	{
		// secure takes precedence, and the TLS path always resolves from host.
		if(secure)
		{
			return connectSsl();
		}
		else if(host != null){
			// host is used whenever it is non-null, before address is considered.
			return new Socket(host, port);
		}else{
			return new Socket(address, port);
		}
	}
	
	/**
	 * Opens a TLS socket to host and port, checking the server with HostnameTrustManager.
	 */
	public Object connectSsl() throws IOException, KeyManagementException, NoSuchAlgorithmException
	{
		try
		{
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The trust manager is built from the host name, not from the resolved address.
            TrustManager[] tm = { new HostnameTrustManager(this.host) };
            sslContext.init(null, tm, new SecureRandom());
            SSLSocketFactory sslsocketfactory = sslContext.getSocketFactory();

            // A non-null byte array skips the DNS lookup; getByAddress keeps host as the name for
            // those bytes.
            byte[] ba = MyStaticObject.getIpInByteArray(this.host);
            InetAddress inetAddress =null;
            if(ba == null){
                inetAddress = InetAddress.getByName(this.host);
            }else{
            	inetAddress = InetAddress.getByAddress(this.host, ba);
            }

			LogUtils.println("===== in TimedSocket::executeSSL(): before sslsocketfactory.createSocket(m_host, m_port); m_host="+this.host+"; m_port="+this.port);
			// The socket connects to the address resolved above.
			SSLSocket sslSocket = (SSLSocket)sslsocketfactory.createSocket(inetAddress, this.port);
			return sslSocket;
		}
		
		
		catch (Exception e1)
		{
            // Logged, then rethrown, so the caller still gets the original exception.
            LogUtils.println(e1.toString());
            throw e1;
		}
		
	}	
}
