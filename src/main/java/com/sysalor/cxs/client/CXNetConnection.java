/*
 * Carries CxnetParser packets between this client and a server over one of three transports, fixed
 * by the constructor used: a direct socket, a SOCKS proxy through SocksClient, or HTTP POSTs to
 * one URL per operation code. Public write and read calls go through sendHTTPCommand, readInto and
 * httpWriteRead2, which branch on connectionType. In async mode the HTTP exchange runs under a
 * deadline through a TimedConnection. Callers must pick an authentication step and call reconnect
 * before direct or SOCKS traffic, and must call setRequestTemplate before sendAndReceive. The
 * instance shares socket streams, a kept multi-read response stream and a captured session cookie
 * across calls, and it also changes JVM-wide system properties for proxies and timeouts.
 */
package com.sysalor.cxs.client;

import com.sysalor.cxs.util.CxnetParser;
import com.sysalor.cxs.util.CxsException;
import com.sysalor.cxs.util.CxsStreamException;
import com.sysalor.cxs.util.ErrorMessages;
import com.sysalor.cxs.util.FieldLengthException;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renriza.im.ConnectionManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Random;

public class CXNetConnection {


	/**
	 * One of "NULL", "DIRECT", "SOCKS" or "HTTP". Every transport method branches on it, and
	 * writes under any other value return false.
	 */
	protected String connectionType = "NULL";

	protected boolean connected = false;

	protected String proxyAuthType = "NULL";

	/**
	 * Set to true by setBasicAuth or by checkNullAuth in NULL mode, and set back to false by an
	 * HTTP reconnect.
	 */
	protected boolean authenticated = false; // used in proxy

	protected boolean sslEnabled = false;

	private InetAddress address = null;

	private String host = null;

	/**
	 * Taken from URL.getPort, which gives -1 when the URL names no explicit port.
	 */
	private int port;

	private Socket socket = null;

	private DataInputStream input = null;

	private DataOutputStream output = null;

	private SocksClient socksConnection;

	/**
	 * Response stream kept open after a multi-read init (op code 5) and read again by later
	 * multi-reads (op code 6). When it is null, the next sendAndReceive starts a new init.
	 */
	private DataInputStream inputMultiRead;

	/**
	 * Indexed by the same op codes 0 to 6 as opNames, kinds and httpUrls. Only the async path
	 * updates these counters.
	 */
	private int[] operationCounts = { 0, 0, 0, 0, 0, 0, 0 };

	private int[] failureCounts = { 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Timeouts are in milliseconds. multiReadTimeout and defaultTimeout bound async exchanges, and
	 * directTimeout and httpTimeout bound connect.
	 */
	private static int multiReadTimeout = 15000;

	private static int defaultTimeout = 5000;

	private static int directTimeout = 15000;

	private static int httpTimeout = 7000;

	/**
	 * Kept as strings because setAsyncMode writes them straight into system properties.
	 */
	private static String readTimeoutProp = "15000";

	private static String connectTimeoutProp = "10000";

	/**
	 * Pause in ms before each reconnect after a failed direct write. It comes from
	 * direct.reconninterval and defaults to 1000.
	 */
	private long reconnInterval;
	
	// How each operation uses its HTTP streams
	private final int KIND_PLAIN = 0; // write request, read response, close
	private final int KIND_KEEP = 1; // write request, keep the response stream for multi-read
	private final int KIND_READ = 2; // read from the kept stream, no write
	
	/**
	 * Indexed by op code. Codes 5 and 6 keep or reuse a response stream, and every other code is a
	 * one-shot exchange.
	 */
	private final int[] kinds = { KIND_PLAIN, KIND_PLAIN, KIND_PLAIN,
			KIND_PLAIN, KIND_PLAIN,	// for WriteVideo and WriteAudio
			KIND_KEEP,				// for multi-read init
			KIND_READ				// for multi-read

	};

	private final String[] opNames = { "Write", "WriteBin", "Read", "WriteVideo", "WriteAudio", "MutiReadInit",
			"MultiReadOn" };

	private Properties config;

	/**
	 * Cookie in name=value form, taken from the first HTTP response that has Set-Cookie and sent
	 * on every later request.
	 */
	private String cookie = null;

	private boolean initialized = false;

	private String basicCredentials = null;

	/**
	 * Holds "Basic " followed by the Base64 of user:password, built by setBasicAuth.
	 */
	private String authHeader = null;

	private DataInputStream socksInputStream = null;

	private DataOutputStream socksOutputStream = null;

	private String authScheme = "NULL";

	/**
	 * When true, the HTTP constructor skips SSL setup and the proxy properties, no cookie is
	 * captured, and an HTTP reconnect opens nothing.
	 */
	private boolean sslBypass = false;

	private String reconnectUrl = null;

	private Random rnd = new Random(System.currentTimeMillis());

	/**
	 * Set by closeInBackground. Once it is set, failing direct writes report success and failing
	 * direct reads return null without relogin.
	 */
	private boolean isClosed;
	
	private boolean active = true;
	
	/**
	 * One URL per op code. The String elements also serve as locks, so only one exchange per op
	 * code runs at a time.
	 */
	private String[] httpUrls;

	private DataOutputStream outputMultiRead;

	private DataOutputStream httpMultiRead3;

	private URLConnection httpURLConn;

	private CxnetParser cmdTemplate = null;

	private URL[] urlS;

	/**
	 * Reflection handles shared by all instances and filled on the first HTTPS openConnection.
	 */
	private static Class httpsClass;

	private static Class sslContextClass;

	private static java.lang.reflect.Method setSockFactory;

	private static Class[] setSockFactoryArgs = new Class[1];

	private static Object[] setSockFactoryArglist = new Object[1];

	/**
	 * Created only by the HTTP constructor, for an https target with no bypass and no listener.
	 * When it is non-null, openConnection applies it and uses POST.
	 */
	private Object sslContext;

	private boolean debug;
	
	/**
	 * Set when the target URL starts with "https" and passed on to TimedSocket.
	 */
	private boolean https = false;
	
	private boolean asynchronousEnabled = false;
	/**
	 * In HTTP mode this holds the full target URL. If it contains "https", openConnection uses the
	 * HTTPS header name, setBasicAuth sets the SSL proxy properties, and reconnect uses the longer
	 * timeout.
	 */
	private String proxyServer;

    public CXNetConnection(String targeturl) throws MalformedURLException {
		// convert "https" to "http"
		int colpos = targeturl.indexOf("https");
		// indexOf returning 0 means the text starts with "https".
		if (colpos == 0) {
			// convert https to http for Java URL support
			StringBuffer sb = new StringBuffer("http");
			sb.append(targeturl.substring(5));
			targeturl = sb.toString();
			https = true;
		}
		// Throws MalformedURLException when the text cannot be parsed.
		URL url = new URL(targeturl);
		host = url.getHost();
		port = url.getPort();
		connectionType = "DIRECT";
		isClosed = false;
		// A non-numeric value in the settings file throws NumberFormatException out of the
		// constructor.
		reconnInterval = Long.parseLong(readSetting(
				"direct.reconninterval", "1000"));
		// Only this constructor sets the retry count, so in SOCKS and HTTP mode it stays 0.
		reconnectionTimes = Integer.parseInt(readSetting(
				"direct.reconntimes", "5"));
    }

    /**
     * A null proxyAuthType throws NullPointerException before the SOCKS client is built. The SOCKS
     * streams are fetched later, by reconnect.
     */
    public CXNetConnection(String appProxyServer, int appProxyPort, String cxsServer, int cxsPort,
    	String proxyAuthType) throws FieldLengthException {
		// Only NO_AUTH, PLAIN_AUTH and GSS_AUTH are accepted.
		if ((!proxyAuthType.equals("NO_AUTH")) && (!proxyAuthType.equals("PLAIN_AUTH"))
				&& (!proxyAuthType.equals("GSS_AUTH"))) {
			throw new FieldLengthException("CXNETConnection: Error - invalid SOCKS proxy authentication mechanism....");
		}

		socksConnection = new SocksClient(appProxyServer, appProxyPort, cxsServer, cxsPort);
		this.proxyAuthType = proxyAuthType;
		connectionType = "SOCKS";		
    }

    /**
     * Any checked exception raised here reaches the caller unchecked through sneakyThrow, even
     * though the constructor declares none.
     */
    public CXNetConnection(String appProxyServer, String appProxyPort, String targetUrl, String proxyAuthType, boolean sslbypass, boolean isListener) {    	
    	try {
	    	this.sslBypass = sslbypass;
	    	// Matches "https" anywhere in the URL, unlike the direct constructor's prefix check.
	    	if (!sslbypass
				&& targetUrl.indexOf("https") != -1) {
				if (isListener) {
					new ConnectionListener().onEvent();
				} else {
					try {
						// This property is JVM-wide and changes which protocol handlers every URL
						// in the process uses.
						System.getProperties().put("java.protocol.handler.pkgs", "iaik.protocol");
						// The class is loaded by reflection, so it is needed only for HTTPS; any
						// loading failure becomes FieldLengthException.
						Class sslclientcontext = Class.forName("iaik.security.ssl.SSLClientContext");
						sslContext = sslclientcontext.newInstance();
					} catch (Exception e) {
						throw new FieldLengthException("Cannot load SSLContext module");
					}
				}
			}
			// Only NULL, BASIC and DIGEST pass. This check runs after the SSL setup above.
			if ((!proxyAuthType.equals("NULL")) && (!proxyAuthType.equals("BASIC")) && (!proxyAuthType.equals("DIGEST"))) {
				throw new FieldLengthException("CXNETConnection: Error - invalid HTTP proxy authentication mechanism....");
			}

			try {
				proxyServer = targetUrl;
	    		
				// Each op code gets its own URL with a distinct query suffix; codes 5 and 6 share
				// the same text.
				httpUrls = new String[7]; 			
				httpUrls[0] = targetUrl + "?W_NOCACHE&1";
				httpUrls[1] = targetUrl + "?WB_NOCACHE&2";
				httpUrls[2] = targetUrl + "?R_NOCACHE&3";
				httpUrls[3] = targetUrl + "?WB_NOCACHE&4";
				httpUrls[4] = targetUrl + "?WB_NOCACHE&5";
				httpUrls[5] = targetUrl + "?R_NOCACHE&6";
				httpUrls[6] = targetUrl + "?R_NOCACHE&6";

				urlS = new URL[7];

				for (int i = 0; i < 7; i++) {
					urlS[i] = new URL(httpUrls[i]);
				}

				if (!sslbypass) {
					// These are JVM-wide properties, so the proxy choice applies to every
					// URLConnection in the process.
					Properties props = System.getProperties();
					if (!isListener) {
						// Clears values an earlier instance may have set before writing new ones.
						props.remove("proxySet");
						props.remove("http.proxyHost");
						props.remove("http.proxyPort");
						props.remove("https.proxyHost");
						props.remove("https.proxyPort");
						props.remove("proxyHost");
						props.remove("proxyPort");
						props.remove("https.proxyUser");
						props.remove("https.proxyPassword");
			    		
						// If either proxy value is null, no proxy is used.
						if ((appProxyServer == null) || (appProxyPort == null)) {
							props.put("proxySet", "false");
						} else {
							props.put("proxySet", "true");
							if (targetUrl.indexOf("https") != -1) {
								props.put("https.proxyHost", appProxyServer);
								props.put("https.proxyPort", appProxyPort);
							} else {
								props.put("http.proxyHost", appProxyServer);
								props.put("http.proxyPort", appProxyPort);
							}
						}
					}
					System.setProperties(props);
				}		
				this.proxyAuthType = proxyAuthType;
				connectionType = "HTTP";
			} catch (MalformedURLException e) {
				throw e;
			}   	
	    	return;
    	} catch (Exception ex) {
    		throw sneakyThrow(ex);
    	}
    }
    
    /**
     * Runs httpWriteRead2 under a deadline and returns its reply, or null on timeout or error. The
     * timeout is 5000 ms, or 15000 ms for codes 5 and 6, and it is tripled for requests over 40000
     * bytes. For example, a 50000-byte write gets 15000 ms and a 50000-byte multi-read gets 45000
     * ms.
     */
    private CxnetParser asyncSendHTTPCommand(CxnetParser cReq, CxnetParser cRes, int what) {
    	CxnetParser response = null;
		synchronized (httpUrls[what]) { // synchronize for sequential
												// conversation
			operationCounts[what]++;    		
    		int timeouts = defaultTimeout;
    		if (what == 5 || what == 6) timeouts = multiReadTimeout;

    		Object result = null;
    		boolean done = false;
    		try {
    			// If the length cannot be read, the timeout stays unchanged.
    			if (cReq.getDataLength() > 1000 * 40) timeouts *= 3;
    		} catch (Exception e) {
    		}

    		// single attempt
    		for (int j = 0; !done && j < 1;) {
    			// j becomes 1 before the attempt, so a timeout takes the else branch below, which
    			// logs it and counts it.
    			j++;
				try {
					//kick-off asynchronous/threaded connection
					TimedConnection tc = new AllSubscriptionsCallback(cReq, cRes, what);

					//acquire target connection, else timeout exception is thrown 
					result = tc.connectWithTimeout(timeouts);
					done = true;

				} catch (InterruptedException ie) {
					if (j < 1) {
						try {
		    				Thread.sleep(1000);
		    			} catch (Exception e) {
		    			}
					} else {
						try {
							// Rethrown only so the nested catch can log it and count it in
							// failureCounts.
							throw ie;
						} catch (InterruptedException ie2) {
			    			if (debug) {
			    				LogUtils.println(opNames[what] + ": " + ie2 + ", can't be fullfilled in " + (timeouts) + "(ms), timeout!");
			    			}
			    			failureCounts[what]++;
			    			if (debug) {
			    				String str2 = opNames[what] + ": "
									+ "Probably there are already " + failureCounts[what]
									+ " socket attempts running for ";
			    				str2 += opNames[what];
			    				LogUtils.println(str2);
			    			}
						} catch (Exception e) {
				    		if (debug) {
				    			String str2 = opNames[what] + ": " + e;
				    			LogUtils.println(str2);
				    		}
						}
		    			break;
					}
				} catch (Exception ex) {
		    		if (debug) {
		    			String str2 = opNames[what] + ": " + ex;
		    			LogUtils.println(str2);
		    		}
		    		break;
				}
			}

			// The result is what httpWriteRead2 returned: either the passed cRes filled in, or
			// null.
			if (result != null) {
				response = (CxnetParser) result;
			}    				
		}	
		return response;
    }
    
    /**
     * Returns whether the request got through. On HTTP the request object is also passed as the
     * response, so the reply overwrites cReq. A null reply, or action id 1, gives false; any other
     * id, or an id that cannot be read, gives true.
     */
    private boolean sendHTTPCommand(CxnetParser cReq, int what) {
		CxnetParser cRes;
		boolean result = false;

		if (connectionType.equals("HTTP")) {
			//invoke asynchronous connection and cReq to cRes
			if (asynchronousEnabled) {
				cRes = asyncSendHTTPCommand(cReq, cReq, what);
			} else {
				// Takes the same per-op-code lock as the async path, so both modes serialize per
				// URL.
				synchronized (httpUrls[what]) { 
					cRes = httpWriteRead2(cReq, cReq, what);
				}
			}    		
			
			//confirm whether error occurred during dataExchange
			if (cRes != null) {
				try {
					// Action id 1 marks a server-side error, so result stays false.
					if (cRes.getActionId() != 1) {
						result = true;
					} else {
						try {
							if (debug) LogUtils.println(opNames[what] + ": get error actionid from server");
							// cReq is the same object as the reply here, so this reads the reply's
							// error code.
							int errid = cReq.getOptionsInt();
							if (errid != 0 && debug) {
								LogUtils.println(opNames[what] + ": " + ErrorMessages.getMessage(errid));
							}
						} catch (Exception e) {
							if (debug) LogUtils.println(opNames[what] + ": unknown error when extract actionid/errorid, " + e);
						}
					}
				} catch (Exception ex) {
					if (debug) LogUtils.println(opNames[what] + ": unknown error when extract actionid/errorid, " + ex);
					result = true;
				}
			}
		} else if (connectionType.equals("DIRECT")) {
			// Tries up to reconnectionTimes times. After an IOException it closes all streams and
			// the socket, sleeps reconnInterval, reconnects and writes again. Any other exception,
			// including a null output before the first connect, returns false.
			for (int j = 0; j < reconnectionTimes; j++) {
				try {
					// Shares the output lock with writeBytes, so packets and raw bytes never
					// interleave on the socket.
					synchronized (output) {
						cReq.writePacket(output);
					}
					return true;
				} catch (IOException e) {
					// After closeInBackground, a broken write is reported as done so that callers
					// do not retry.
					if (isClosed) { //check flag indicator
						return true;
					}
					if (debug) {
						LogUtils.println("DWrite error - " + e.getMessage()
								+ " try " + (j + 1));
					}
					// Reconnect failures are swallowed, and the next loop pass simply tries again.
					try {
						//cleanup and reconnect
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
						if (socket != null) {
							socket.close();
						}
						Thread.sleep(reconnInterval);
						reconnect();
					} catch (Exception ex2) {

					}
				} catch (Exception ex) {
					if (debug)
						LogUtils.println("DWrite: Error - " + ex.getMessage()
								+ ", return false");
					return false;
				}
			}
			// Reached when every attempt failed with an IOException.
			return false;
		} else if (connectionType.equals("SOCKS")) {
			try {
				// A single attempt with no reconnect. Before reconnect the stream is null, so the
				// call fails and returns false.
				cReq.writePacket(socksOutputStream);
				return true;
			} catch (Exception ex) {
				if (debug)
					LogUtils.println("DWrite: Error - " + ex.getMessage()
							+ ", return false");
				return false;
			}
		} else {
			if (debug)
				LogUtils
						.println("CXNETWrite: Error - unknown connection type, return false");
			return false;
		}

		// Only the HTTP branch reaches this point.
		return result;
	}

    /**
     * Returns a connection that is ready for output, with the proxy header, the optional SSL
     * context, no-cache headers and the session cookie.
     */
    private URLConnection openConnection(URL url) throws Exception {
    	URLConnection c = url.openConnection();
        // The instrumented wrapper returned by Firebase Performance Monitoring replaces the plain
        // connection from here on.
        c = (URLConnection) FirebasePerfUrlConnection.instrument(c);
    	if (proxyAuthType.equals("BASIC")) {
			if (proxyServer.indexOf("https") != -1) {
				c.setRequestProperty("Https-Proxy-Authorization", authHeader);
			} else { 
				c.setRequestProperty("Proxy-Authorization", authHeader);
			}			
			
		} else if (proxyAuthType.equals("DIGEST")) {
			// digest authentication is not supported
		}	
		
    	if (sslContext != null) {
			try {
				// The reflective lookups run once and are cached in static fields for all later
				// calls.
				if (httpsClass == null || sslContextClass == null) {
					httpsClass = Class.forName("iaik.protocol.https.HttpsURLConnection");
					sslContextClass = Class.forName("iaik.security.ssl.SSLContext");
					setSockFactoryArgs[0] = sslContextClass;
					setSockFactoryArglist[0] = sslContext;
					setSockFactory = httpsClass.getMethod("setSSLContext", setSockFactoryArgs);
				}
			} catch (Exception e) {
				throw new Exception("Cannot load HttpsURLConnection/SSLContext module");
			}
			// POST is set explicitly only on this path. Elsewhere, setDoOutput(true) below makes
			// HttpURLConnection send POST instead of GET.
			setSockFactory.invoke(c, new Object[] { sslContext });
			((HttpURLConnection) c).setRequestMethod("POST");
		}   		
    	
		c.setRequestProperty("Content-Type", "application/octet-stream");
		c.setRequestProperty("Pragma", "no-cache");
		c.setRequestProperty("Cache-Control", "no-cache");
		c.setRequestProperty("Connection", "Keep-Alive");

		// Sending the captured cookie keeps later requests in the same server session.
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}

		// Output must be enabled before httpWriteRead2 calls getOutputStream.
		c.setDoOutput(true);
		c.setDoInput(true);
		c.setUseCaches(false);
		c.setDefaultUseCaches(false);
		c.setAllowUserInteraction(false); 				
    	return c;
    }

    /**
     * Bounds the retries of direct writes, writeBytes and direct reads; when it is 0, those loops
     * run no attempts.
     */
    private int reconnectionTimes;

    /**
     * Tries at most `times` times. In direct mode it opens a timed socket and replaces the
     * buffered stream fields. In HTTP mode it opens a timed URLConnection to the target and does
     * not keep it. A timeout is retried after `sleep` ms until the tries run out and is then
     * rethrown; any other error is rethrown at once, unchecked. With times=1, a single timeout
     * throws right away.
     */
    private void connect(int times, int timeout, int sleep) {
		try {
			boolean isConnected = false;
			int retryCount = 0;

			while (!isConnected && retryCount < times) {
				TimedUrlConnection tuc = null;
				retryCount++;

				try {
					if (connectionType.equals("DIRECT")) {
			    	  	TimedConnection tc = new TimedSocket(host, port, https);
			    		Object so = tc.connectWithTimeout(timeout);
		    			socket = (Socket) so;
						// The old streams are not closed here; the callers close them before
						// reconnecting.
						input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
						output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
						connected = true;
					} else if (connectionType.equals("HTTP")) {
						String.valueOf(rnd.nextInt());

						URL netconnectPortalURL = new URL(proxyServer);

						String tmpStr = proxyAuthType;
			    		tuc = new TimedUrlConnection(netconnectPortalURL, tmpStr, authHeader, sslContext);
						Object o = tuc.connectWithTimeout(timeout);
						URLConnection conn = (URLConnection) o;
						
						tuc.setDebug(true);
					}				
					// Reached only when no exception was thrown, which ends the loop.
					isConnected = true;
				} catch (InterruptedException e) {
					if (tuc != null) {
						tuc.setDebug(true);
					}
					if (retryCount < times) {
						try {
							Thread.sleep(sleep);
						} catch (Exception ex) {
						}
					} else {
						if (debug) LogUtils.println("CXNETConnection: " + e + " application timeout interrupts underlying blocking URLConnection establishment");
						throw e;
					}
				} catch (Exception e) {
					if (tuc != null) {
						tuc.setDebug(true);
					}
		    	  	if (debug) {
		    	  		LogUtils.println("CXNETConnection: "
			    	  			+ e + " as establishing socket/URLConnection connection");
		    	  	}
		    	  	throw(e);
				}
			}
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

    /**
     * The config is loaded once and cached; a missing key yields the default.
     */
    private String readSetting(String property_name, String default_val) {
		Properties config = loadConfig();
		return (config.getProperty(property_name, default_val));
	}

    /**
     * Writes cReq and fills cRes for one op code, returning cRes or null on any failure. A plain
     * exchange (PLAIN) and a multi-read init (KEEP) POST the request and read the response. A
     * multi-read (READ) only reads the next packet from the kept stream. A successful KEEP stores
     * its stream as inputMultiRead, and a failed KEEP or READ drops the kept stream so that the
     * next sendAndReceive starts a new init.
     */
    private CxnetParser httpWriteRead2(CxnetParser cReq, CxnetParser cRes,
        int what) {
		DataInputStream inputstream = null;
		DataOutputStream outputstream = null;

		try {
			URLConnection c = null;
			if (kinds[what] == KIND_READ) {
				inputstream = inputMultiRead;
			} else {
				c = openConnection(urlS[what]);
				//here may get blocked due to slow speed as uploading file ...
				outputstream = new DataOutputStream(c.getOutputStream());

				cReq.writePacket(outputstream);
				// The request body is finished before the response stream is requested.
				outputstream.close();
				outputstream = null;

				inputstream = new DataInputStream(c.getInputStream());
			}
			//here may get blocked due to slow speed as downloading file ...
			try {
				cRes.readPacket(inputstream);

				// Only the first cookie is kept. For example, "SID=abc; Path=/" is stored as
				// "SID=abc". READ calls have no connection, so c is null and no cookie is read.
				if (!sslBypass
					&& cookie == null && c != null) {
					cookie = c.getHeaderField("Set-Cookie");
					if (cookie != null && cookie.indexOf(";") != -1) {
						cookie = cookie.substring(0, cookie
							.indexOf(";"));
					}
				}
				// Any earlier kept stream is closed before the new response stream takes its
				// place.
				if (kinds[what] == KIND_KEEP) {
					if (inputMultiRead != null) {
						try {
							inputMultiRead.close();
						} catch (Exception ex) {
						}
					}
					inputMultiRead = inputstream;
				}
			} catch (Exception ex) {
				if (debug)
					LogUtils.println(opNames[what] + ": warning" + ex + ", ignored");
				// A failed KEEP or READ read drops the kept stream so that it is not read again in
				// a bad state.
				if (kinds[what] != KIND_PLAIN && inputMultiRead != null) {
					try {
						inputMultiRead.close();
					} catch (Exception ex2) {
					} finally {
						inputMultiRead = null;
					}
				}
				cRes = null;
			}
		} catch (Exception ex) {
			if (debug)
				LogUtils.println("httpWriteRead()-" + opNames[what] + ": "
						+ ex);
			if (kinds[what] != KIND_PLAIN && inputMultiRead != null) {
				try {
					inputMultiRead.close();
				} catch (Exception ex2) {
				}
				inputMultiRead = null;
			}
			cRes = null;
		}
		// outputstream is non-null only if writing failed before the close above.
		if (outputstream != null) {
			try {
				outputstream.close();
			} catch (Exception ex) {
			}
		}
		// Drops the kept stream again on any failed multi-read, including failures that left it
		// set.
		if ((cRes == null && (kinds[what] == KIND_KEEP || kinds[what] == KIND_READ))
			&& (inputMultiRead != null)) {
			try {
				inputMultiRead.close();
			} catch (Exception ex) {
			} finally {
				inputMultiRead = null;
			}
		}
		try {
			// Plain exchanges and failed inits close their response stream. Kept streams must stay
			// open for the following reads.
			if ((inputstream != null) && (kinds[what] == KIND_PLAIN
				|| (kinds[what] == KIND_KEEP && inputstream != inputMultiRead))) {
				inputstream.close();
			}
		} catch (Exception ex2) {
		}
		return cRes;
	}
    
    
    /**
     * Works only in BASIC mode. For user "u" and password "p" the header becomes "Basic dTpw". The
     * encoder class is loaded by reflection, so on a JVM without sun.misc.BASE64Encoder the lookup
     * fails and is rethrown unchecked.
     */
    public void setBasicAuth(String user, String passwd) {
		try {
			if (proxyAuthType.equals("BASIC")) {
				basicCredentials = user + ":" + passwd;
				Class encoder = null;
				Object encoderObj = null;

				try {
					encoder = Class.forName("sun.misc.BASE64Encoder");
					encoderObj = encoder.newInstance();
				} catch (Exception e) {
					throw e;
				}
				java.lang.reflect.Method encode = encoder.getMethod("encode",
						new Class[] { byte[].class });
				authHeader = (String) encode.invoke(encoderObj,
						new Object[] { basicCredentials.getBytes() });
				authHeader = "Basic " + authHeader;
				authenticated = true;
				// For https targets the credentials are also placed in JVM-wide properties for the
				// SSL proxy tunnel.
				if (proxyServer.indexOf("https") != -1) {
					Properties props = System.getProperties();
					props.put("https.proxyUser", user); //proxy user for SSL tunnel
					props.put("https.proxyPassword", passwd);
					System.setProperties(props);
				}					
			} else {
				throw new CxsException("CXNETConnection: Error - BASIC authentication setting mismatched....");
			}
		} catch (Exception ex) {
			throw sneakyThrow(ex);
		}
	}

    /**
     * sendAndReceive clones this template for every call, so it must be set before the first call.
     */
    public void setRequestTemplate(CxnetParser cmd) {
		cmdTemplate = cmd;
	}
    
    /**
     * Checks the mode only and performs no authentication itself.
     */
    public void checkGssAuth() throws CxsException {
		if (!proxyAuthType.equals("GSS_AUTH")) {
			throw new CxsException("CXNETConnection: Error - GSS-API authentication setting mismatched....");
		}
	}
    
    /**
     * NULL (HTTP without proxy auth) just marks the connection authenticated, while NO_AUTH
     * (SOCKS) hands over to SocksClient.onConnect.
     */
    public void checkNullAuth() throws CxsException {
		if (proxyAuthType.equals("NULL")) {
			authenticated = true;
		} else if (proxyAuthType.equals("NO_AUTH")) {
			socksConnection.onConnect();
		} else {
			throw new CxsException("CXNETConnection: Error - NULL or NO_AUTH authentication setting mismatched....");
		}
	}
    
    /**
     * Valid only for a SOCKS connection in PLAIN_AUTH mode.
     */
    public void setPlainCredentials(String user, String passwd) 
    	throws CxsException {
		if (proxyAuthType.equals("PLAIN_AUTH")) {
			socksConnection.authenticate(user, passwd);
		} else {
			throw new CxsException("CXNETConnection: Error - PLAIN authentication setting mismatched....");
		}
	}

    /**
     * When async is off, no deadline wraps httpWriteRead2, so the JVM-wide sun.net defaults of
     * 10000 ms to connect and 15000 ms to read bound the blocking calls. Turning async back on
     * does not remove these properties.
     */
    public void setAsyncMode(boolean flag) {
    	asynchronousEnabled = flag;
    	//adjust default socket timeouts
    	if (!asynchronousEnabled && !debug) {
    		Properties props = System.getProperties();
				props.put("sun.net.client.defaultConnectTimeout", connectTimeoutProp);
				props.put("sun.net.client.defaultReadTimeout", readTimeoutProp);
			System.setProperties(props);
    	}
    }

	/**
	 * Closes on a new thread and returns at once. In direct mode isClosed is set first, so writes
	 * and reads failing on the closed socket stop retrying. In HTTP mode only the kept stream is
	 * closed.
	 */
	public void closeInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectionType.equals("DIRECT")) {
					try {
						isClosed = true;
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
						if (socket != null) {
							socket.close();
						}
						
						socket = null;
						connected = false;
					} catch (IOException e) {
					}
				} else if (connectionType.equals("HTTP")) {
					connected = false;
					if (inputMultiRead != null) {
						try {
							inputMultiRead.close();
							inputMultiRead = null;
						} catch (Exception ie) {
						}
					}
				} else if (connectionType.equals("SOCKS")) {
					try {
						socksConnection.close();
						connected = false;
					} catch (Exception ue) {
					}
				}
			}
		}).start();
	}

	/**
	 * In HTTP mode this opens nothing: it resets authenticated and drops the kept stream
	 * reference.
	 */
	public void reconnect() {
		reconnectIfNeeded(false);
	}
	
	/**
	 * Direct mode makes one connect attempt. HTTP mode opens a test connection only when forced,
	 * with 15000 ms for https targets and 7000 ms otherwise. SOCKS mode reopens the proxy link and
	 * refreshes its streams.
	 */
	public void reconnectIfNeeded(boolean isForce) {
		if (connectionType.equals("DIRECT")) {
			int times = 1;
			if (sslContext == null) {
				connect(times, directTimeout, 1000);
			} else { 
				connect(times, httpTimeout, 1000);
			}
		} else if (connectionType.equals("HTTP")) {
			authenticated = false;
			if (!sslBypass) {
				if (isForce) {
					int httpsTimeout = directTimeout; 
					int httpTimeout = CXNetConnection.httpTimeout; 
					connect(1, ((proxyServer.indexOf("https") != -1) ? httpsTimeout : httpTimeout), 1000);
				}
			}
			// The reference is dropped without closing the stream, so the next sendAndReceive
			// starts a new init.
			inputMultiRead = null;
		} else if (connectionType.equals("SOCKS")) {
			try {
				socksConnection.onDisconnect();
				socksInputStream = socksConnection.getInputStream();
				socksOutputStream = socksConnection.getOutputStream();
				connected = true;
			} catch (Exception ie) {
				throw sneakyThrow(ie);
			}
		}
	}

	/**
	 * Sends a clone of the template as op 5 when no stream is kept; otherwise it reads the next
	 * reply from the kept stream as op 6, and the clone is not written. The reply fills cReq. A
	 * failed call returns null and drops the stream, so the following call starts a new init.
	 */
	public CxnetParser sendAndReceive(CxnetParser cReq) {
		if (inputMultiRead == null) {
			if (!asynchronousEnabled) {
				return httpWriteRead2((CxnetParser) cmdTemplate.clone(), cReq, 5);
			} else {
				return asyncSendHTTPCommand((CxnetParser) cmdTemplate.clone(),
					cReq, 5);
			}
		} else {
			if (!asynchronousEnabled) {
				return httpWriteRead2((CxnetParser) cmdTemplate.clone(), cReq, 6);
			} else {
				return asyncSendHTTPCommand((CxnetParser) cmdTemplate.clone(),
						cReq, 6);
			}
		}
	}

	/**
	 * Closing the kept stream also forces the next sendAndReceive to start a new init.
	 */
	public void closeStream() {
		try {
			if (inputMultiRead != null) {
				inputMultiRead.close();
			}
		} catch (Exception ex) {
		}
		inputMultiRead = null;
		connected = false;
	}

	/**
	 * In HTTP mode readInto reads nothing, so this returns an empty parser.
	 */
	public CxnetParser receive() {
		return readInto(new CxnetParser());
	}

	/**
	 * Op code 2 is a plain exchange: it writes cReq and returns a new parser holding the reply, or
	 * null.
	 */
	public CxnetParser readResponse(CxnetParser cReq) {
		if (!asynchronousEnabled) {
			return httpWriteRead2(cReq, new CxnetParser(), 2);
		} else {
			return asyncSendHTTPCommand(cReq, new CxnetParser(), 2);
		}
	}

	/**
	 * Direct mode reads one packet with a 15000 ms socket timeout and then restores the old
	 * timeout. A CxsStreamException closes the socket, asks ConnectionManager to relog in,
	 * notifies the connection listener and returns null; another pass happens only if that
	 * notification throws. Any other error returns null. SOCKS mode makes a single read.
	 */
	public CxnetParser readInto(CxnetParser cRes) {
		if (connectionType.equals("DIRECT")) {
			int retry = 0;
			while (retry < reconnectionTimes) {
				try {
					// Before the first connect the socket is null, and the resulting exception
					// makes the generic catch below return null.
					int old = socket.getSoTimeout();
					socket.setSoTimeout(15000);
					cRes.readPacket(input);
					socket.setSoTimeout(old);
					break;
				} catch (CxsStreamException ex) {
					ex.printStackTrace();
					if (isClosed) 
						return null; //belated reconnection socket request
					if (debug) LogUtils.println("CXNETRead: " + ex + ",try " + (retry + 1));				
					try {
						if (input != null) {
							input.close();
						}
					} catch (Exception ex2) {
					}
					try {
						if (output != null) {
							output.close();
						}
					} catch (Exception ex2) {
					}
					try {
						if (socket != null) {
							socket.close();
						}
					} catch (Exception ex2) {
					}
					try {
						ConnectionManager conn = ConnectionManager.getInstance();
						if (null != conn) {
							conn.relogin();
						}
						AuthenticationManager.ConnectionChangeListener connlistener = 
								AuthenticationManager.getInstance() != null ? AuthenticationManager.getInstance().getConnectionChangeListener() : null;
						if (connlistener != null) {
							connlistener.onConnectionLost();
						}
						return null;
					} catch (Exception ex2) {			    	  	
						ex2.printStackTrace();
						LogUtils.println("===3=== mIsClosed=" + isClosed + ";  mTryTimes=" + reconnectionTimes + ";  i=" + retry);
					}			    	 
					// Reached only when relogin or the listener call threw.
					retry ++;
				} catch (Exception ex) {
					LogUtils.println("===4=== mIsClosed=" + isClosed + ";  mTryTimes=" + reconnectionTimes + ";  i=" + retry
							+ ";  exception=" + ex.getMessage());
					if (debug)
						LogUtils.println("CXNETRead: " + ex + ",return null");				
					return null;
				}
			}
		} else if (connectionType.equals("SOCKS")) {
			try {
				cRes.readPacket(socksInputStream);
			} catch (Exception ex) {
				if (debug)
					LogUtils.println("CXNETRead: " + ex + ",return null");
				return null;
			}
		}
	
		// Also reached in HTTP mode, where cRes is returned unread.
		return cRes;
	}

	/**
	 * Op code 0 uses the transport chosen by connectionType.
	 */
	public boolean write(CxnetParser cReq) {
		return sendHTTPCommand(cReq, 0);
	}

	/**
	 * Writes and flushes raw bytes on the direct socket, with the same close, sleep and reconnect
	 * retry as sendHTTPCommand. In the other modes reconnectionTimes is 0, so it returns false.
	 */
	public boolean writeBytes(byte[] b, int off, int len) {
		boolean result = false; 
		for (int j = 0; j < reconnectionTimes; j++) {
			try {
				synchronized (output) {
					output.write(b, off, len);
					output.flush();
				}
				return true;
			} catch (IOException e) {
				if (isClosed)  return true; //check flag indicator
				if (debug) {
					LogUtils.println("DWrite error - " + e.getMessage() + " try " + (j + 1));
				}
				try {
					//cleanup and reconnect
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
					if (socket != null) {
						socket.close();
					}
					Thread.sleep(reconnInterval);
					reconnect();
				} catch (Exception ex2) {
				}
			} catch (Exception ex) {
				if (debug) {
					LogUtils.println("DWrite: Error - "
						+ ex.getMessage() + ", return false");
				}
				return result;
			}
		}
    	return result;
	}

	/**
	 * Op code 3; on HTTP it goes out as a plain exchange like other writes.
	 */
	public boolean writeBuffered(CxnetParser cReq) {
		return sendHTTPCommand(cReq, 3);
	}

	/**
	 * Supplies httpWriteRead2 as the connect() body that asyncSendHTTPCommand runs through
	 * connectWithTimeout.
	 */
	private class AllSubscriptionsCallback extends TimedConnection {
		private CxnetParser cRes;
		private CxnetParser cReq;
		private int what;

		public AllSubscriptionsCallback(CxnetParser cmd1, CxnetParser cmd2, int what) {
			cReq = cmd1;
			cRes = cmd2;
			this.what = what;
		}

		@Override
		public Object connect() {
			return httpWriteRead2(cReq, cRes, what);
		}
	}

	/**
	 * Reads the settings file from the user's home folder once per instance. A missing file leaves
	 * an empty set, so every setting falls back to its default. The result is cached even after a
	 * failure, so the file is never reread.
	 */
	protected Properties loadConfig() {
		if (config == null) {
			config = new Properties();
			try {
				String fname = ".creox2";
				File fn = new File(System.getProperty("user.home"), fname);
				FileInputStream in = new FileInputStream(fn);
				try {
					config.load(in);
				} finally {
					in.close();
				}
			} catch (FileNotFoundException fe) {
			} catch (IOException ie) {
			    	System.err.println(ie);
			} catch (Exception e) {
			}
		}
		return (config);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original checked exception is thrown unchanged.
		// The RuntimeException return type exists only so that callers can write "throw
		// sneakyThrow(ex)".
		throw (T) thrown;
	}

}
