/*
 * Probes an HTTP or HTTPS server, optionally through a reflectively loaded SSL context object, and
 * turns failures into ProxyException or ProxyAuthException. connect() builds an index.html URL
 * from the configured host, sets request headers, connects once and disconnects in a finally
 * block. TimedConnection.connectWithTimeout runs connect() on a worker thread, so a caller can
 * bound the wait. The static reflection fields are shared by every instance and are rewritten on
 * each connect that has a non-null proxy.
 */
package com.sysalor.cxs.client;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renriza.mobilesdk.LogUtils;

import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class TimedUrlConnection extends TimedConnection
{
	private String		realm;
	private URL			url;
	private String		proxyAuthorization;
	private Object		proxy;
	private static Class<?>	httpsConnectionClass;
	private static Method	setSslContextMethod;
	private static Class<?>[] sslContextParamTypes	= new Class[1];
	private static Object[] senderProxySslContextArg		= new Object[1];
	private boolean debug=false;
	
	public TimedUrlConnection(URL url, String realm, String proxyAuthorization, Object proxy)
	{
		this.url = url;
		this.realm = realm;
		this.proxyAuthorization = proxyAuthorization;
		this.proxy = proxy;
	}

	@Override
	public Object connect()
	{
		try
		{
			URL url;
			if (proxy == null && !this.url.getProtocol().equals("https"))
			{
				url = new URL("http" + "://" + this.url.getHost() + ":" + Integer.toString(this.url.getPort()) + "/" + "index.html");
			} else {
				url = new URL("https" + "://" + this.url.getHost() + "/index.html");
			}
            URLConnection conn = (URLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
            // The header is set only without a proxy object, and its name follows the probe URL's
            // protocol.
            if(proxyAuthorization != null && proxy == null) {
				if (url.getProtocol().equals("https")) {
					conn.setRequestProperty("Https-Proxy-Authorization", proxyAuthorization);
				} else {
					conn.setRequestProperty("Proxy-Authorization", proxyAuthorization);
				}
            }
			if (proxy != null)
			{
				try
				{
					ClientMarker marker = ClientMarker.class.newInstance();
					Method setSeed = Class.forName("java.util.Random").getMethod("setSeed", new Class[] {long.class});
					setSeed.invoke(marker, new Object[] {new Long(System.currentTimeMillis())});
					Method setRandom = Class.forName("iaik.security.ssl.SSLContext").getMethod("setRandomGenerator", new Class[] {Class.forName("java.security.SecureRandom")});
					setRandom.invoke(proxy, new Object[] {marker});
					httpsConnectionClass = Class.forName("iaik.protocol.https.HttpsURLConnection");
					sslContextParamTypes[0] = Class.forName("iaik.security.ssl.SSLContext");
					senderProxySslContextArg[0] = proxy;
					setSslContextMethod = httpsConnectionClass.getMethod("setSSLContext", sslContextParamTypes);
				}
				catch (Exception e)
				{
					// Any failure in the reflective setup becomes this generic exception, and the
					// cause is dropped.
					throw new Exception("Cannot load SSLContext module");
				}
				setSslContextMethod.invoke(conn, new Object[] {proxy});
			}
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("Connection", "Close");
			try
			{
				conn.connect();
				// A connection that is not an HttpURLConnection makes this cast throw, and that
				// exception lands in the generic catch below.
				if (((HttpURLConnection)conn).getResponseCode() == 407)
					throw new ProxyAuthException("wrong user or password");
			}
			catch (InterruptedIOException iioe)
			{
				// Interrupted or timed-out I/O passes through unchanged.
				throw iioe;
			}
			catch (ProxyAuthException pae)
			{
				throw pae;
			}
			catch (Exception e)
			{
				// The checks run in order: first a 407 in the message, then the proxySet system
				// property, which must be "true" or every remaining error becomes ProxyException.
				if (e.getMessage() != null && e.getMessage().indexOf("response code: 407") != -1)
					throw new ProxyAuthException("wrong user or password");
				if (!"true".equals(System.getProperties().get("proxySet")))
					throw new ProxyException();
				if (proxy != null)
				{
					if (e.getMessage() != null && e.getMessage().indexOf("Proxy responded") != -1)
						throw new ProxyException();
					if (e.getMessage() != null && e.getMessage().indexOf("Proxy authentication failed") != -1)
						throw new ProxyAuthException("wrong user or password");
					if(debug)
						LogUtils.println("TimedURLConnection: " + e + " thrown as JAVA's socket timeout, connection can't be established. It is given up and resource should be released.");
					throw e;
				}
				if(debug)
					LogUtils.println("TimedURLConnection: " + e + " thrown as JAVA's socket timeout, connection can't be established. It is given up and resource should be released.");
				throw e;
			}
			finally
			{
				// Runs on success too, so the returned connection is already disconnected; a
				// failure to disconnect is ignored.
				try
				{
					((HttpURLConnection)conn).disconnect();
				}
				catch (Exception e)
				{}
			}
            return conn;
		}
		catch (Exception e)
		{
			// checked exceptions are passed on to the caller undeclared
			throw sneakyThrow(e);
		}
	}
	
	public void setDebug(boolean debug){
		this.debug=debug;
	}
}
