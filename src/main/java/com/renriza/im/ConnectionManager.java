/*
 * Holds one process-wide connection to a command hub through CxsConnection: it signs in, follows
 * server redirects, stores what the sign-in properties report, and then keeps the link alive with
 * two background loops. signIn runs login on an AsyncTask worker, and on success onPostExecute
 * sets m_isConnected and starts the follow-up retrievals. m_isConnected is the loop condition for
 * both the keep-alive thread and the refresh-wait loop in run(), so these must be started after
 * the flag is true, and both end once it is cleared. Refresh-wait replies are passed to the
 * CommandListener as text commands or binary payloads. signOut clears the flag and the
 * credentials, joins both threads briefly and disconnects.
 */
package com.renriza.im;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.sysalor.cxs.net.CxsConnection;
import com.sysalor.cxs.net.TextChunk;
import com.sysalor.cxs.util.ByteBuffer2;
import com.renriza.mobilesdk.AccessControlManager;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesHelper;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.FriendsManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;
import com.renriza.mobilesdk.RenrizaUser;
import com.renriza.mobilesdk.ServicesManager;
import com.renriza.mobilesdk.TendDevice;
import com.renriza.mobilesdk.UsersManager;
import com.renriza.util.MyStaticObject;
import com.renriza.util.RenrizaCookieManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Singleton class;
 */
public class ConnectionManager implements Runnable, UsersManager.OnUserRetrievalFinishedListener {
	
	/**
	 * Path appended to both the http and https URLs built in setComm.
	 */
	private static final String s_module =  "/cxs/servlet/com.sysalor.cxs.server.CXSHubDIM";
	
	/**
	 * Stays null until init() runs, so getInstance returns null before then.
	 */
	private static ConnectionManager mConnectionManager = null;
	
	/**
	 * Each setComm call replaces this object, so several methods copy it to a local first and
	 * null-check that copy.
	 */
	private CxsConnection m_cxs = null;
	
	/**
	 * Starting values only; the constructor replaces them from preferences when an app context
	 * exists, and login replaces them on redirects.
	 */
	private String m_serverhost = "im-hub.example";
	private String m_serverport = "4104";
	private String mServerSSLPort = "5104";
	
	/**
	 * After an accepted sign-in this is replaced by m_devId when m_devId is non-null.
	 */
	private String mUsername = null; //this can be a deviceId/serialNumber or a user alias
	private String m_pwd;
	private String m_devId;
	
	/**
	 * Volatile because the login callback and signOut write it while the keep-alive, refresh and
	 * caller threads read it.
	 */
	private volatile boolean m_isConnected = false;
	
	private CommandListener m_cmdListener = null;
	
	/**
	 * Raw strings from the sign-in properties; null before an accepted sign-in and again after
	 * signOut.
	 */
	private String m_buddyListString = null;
	private String m_msgListString = null;
	private String m_mydevListString = null;
	
	/**
	 * Primary and secondary endpoints from "p2p-host" or "udp-host"; a port of -1 means it was
	 * absent or could not be parsed.
	 */
	private String m_p2pHost = null;
	private String m_p2pHost2 = null;
	private int m_p2pHostTcpPort = -1;
	private int m_p2pHostTcpPort2 = -1;
	private int m_p2pHostUdpPort = -1;
	private int m_p2pHostUdpPort2 = -1;
	/**
	 * Count of consecutive failed refresh_wait calls; run() drops the connection when it goes
	 * above 10, that is, on the 11th failure in a row.
	 */
	private int m_naks = 0;
	
	/**
	 * True only when the sign-in property "user-type" is exactly "1".
	 */
	private boolean m_isPremiumUser = false;
	
	private Thread m_refreshThread = null;
	
	private Thread mKeepAliveThread = null;
	
	private SessionManager mSessionManager;
	/**
	 * Reset to empty at each login; set only when u_s reports -1 or -2.
	 */
	private String m_loginFailMsg = "";
	
	/**
	 * login can also return -2 on an exception, or the server's ERROR_CODE on a NAK.
	 */
	private static final int CONNECTION_RESPONSE_CODE_SUCCESS = 0;
	private static final int CONNECTION_RESPONSE_CODE_UNKNOWN = -1;
	
	//--------------------------------
	// Keep Alive Type Definitions ---
	public static final int KEEP_ALIVE_TYPE_CMD = 1;
	/**
	 * Passed to sendKeepSocketAlive; only the command type is used in this class.
	 */
	public static final int KEEP_ALIVE_TYPE_AUDIO = 2;
	public static final int KEEP_ALIVE_TYPE_VIDEO = 3;
	//--------------------------------
	
	private String m_globalIP = "";
	
	protected Hashtable<String, TendDevice> mVideoDeviceMap = new Hashtable<String, TendDevice>();
	
	/**
	 * Loads stored host and ports, so a persisted data-center switch overrides the field defaults.
	 */
	private ConnectionManager() {
		loadServerPref();
	}
	
	public static ConnectionManager getInstance() {
		return mConnectionManager; 
	}
	
	/**
	 * Sets the count back to zero on any ACK, so only an unbroken run of failures ends the
	 * connection.
	 */
	private void decNak()
    {
		m_naks = 0;
    }

	private void incNak()
    {
		m_naks++;
    }
	
	/**
	 * Each call creates a fresh instance with empty state, replacing any earlier one.
	 */
	public static void init() {
		mConnectionManager = new ConnectionManager();
	}

	/**
	 * The previous keep-alive thread gets up to 500 ms to finish, and its reference is dropped
	 * whether or not it has ended.
	 */
	public void startKeepAliveThread() {
		//wait for the previous keepalive thread if it is still running.
		if(this.mKeepAliveThread != null){
			try {
				this.mKeepAliveThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.mKeepAliveThread = null;
		}
		
		this.mKeepAliveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Kept only for the log line.
				long time = 0;
				
				//a keepalive is sent as soon as this thread starts up.
				while(m_isConnected) {
					long current = System.currentTimeMillis();
					LogUtils.println("ConnectManager curent: "+current+"    time:"+time);
					sendKeepSocketAlive(ConnectionManager.KEEP_ALIVE_TYPE_CMD);
					LogUtils.println("ConnectManager keepalive");
					
					//hold on to the time of this keepalive.
					time = current; 
					
					//Sleep 100 ms up to 350 times (35 seconds) before sending keepalive again.
					int count = 350;
					// Polling the flag every 100 ms lets the loop end soon after signOut, within
					// its 500 ms join. An interrupt ends only this wait, so if still connected the
					// next keep-alive goes out immediately.
					try {
						while(m_isConnected && count-- > 0) Thread.sleep(100);
					}
					catch (InterruptedException e) {
						LogUtils.println("ConnectionManager Thread got interruptted");
						e.printStackTrace();
					}			
				}
			}
		}, "KeepAliveThread");
		
		//Start the thread.
		this.mKeepAliveThread.start();
	}
	
	/**
	 * Same join-then-replace pattern as the keep-alive thread, using this object's run() as the
	 * body.
	 */
	public void startRefreshWait() {
		if(m_refreshThread != null) {
			try {
				m_refreshThread.join(500);
			}
			catch (InterruptedException e) {
			}
			m_refreshThread = null;
		}
				
		m_refreshThread = new Thread(this, "ConnMgrRefreshThread");
		m_refreshThread.start();
	}
	/**
	 * Each pass sends "refresh_wait". A reply whose first chunk reads "ACK" resets the NAK count
	 * and is handled on its own thread, so the next request goes out without waiting for the
	 * listener. A null or empty reply, any other first chunk, or an exception counts as a NAK.
	 */
	@Override
	public void run() {
		// Refresh Wait Loop
		LogUtils.println("======== in run() of ConnectionManager;    m_isConnected="+m_isConnected);
		
		while(m_isConnected) {							
			try {
				final Vector<TextChunk> vec = m_cxs.sendCommand("refresh_wait", null);
				if(vec!=null && vec.size() >0 && "ACK".equals(((TextChunk) vec.get(0)).toString())) {						
					decNak();
					
					new Thread(new Runnable() {
							@Override
							public void run() {
								handleResponse(vec);
							}
					}).start();
				} 
				else {
					incNak();
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				
				incNak();
			}
			
			// Example: eleven failed passes in a row give m_naks = 11, which is above 10, so the
			// flag is cleared; this ends this loop and also the keep-alive loop.
			if (m_naks > 10) {
				m_isConnected = false;
				LogUtils.println("----- ConnectionManager: connection lost because more than 10 consecutive NAKs were received");
			}
		}
		
		LogUtils.println("ConnMgr::run() - ended");
	}
	
	/**
	 * dispatch the response to the receivers; the first chunk is skipped
	 */
	private void handleResponse(Vector<TextChunk> vec) {
		try {
			Enumeration<TextChunk> e = vec.elements();
			// The first chunk is the ACK status already checked in run(), so it is read and
			// skipped.
			TextChunk c = e.nextElement();
			while (e.hasMoreElements()) {
				c = e.nextElement();
				// Text chunks have the form "cmd|id|rest". The tokenizer is handed on after its
				// second token so the listener can read the remaining fields. Example: "x| 42 |a"
				// gives cmd "x", msgStr "42", and st still holds "a". A chunk with no second token
				// is dropped.
				if (c.getEncoding() == 1) {
					String cmdStr = c.toString();
					StringTokenizer st = new StringTokenizer(cmdStr, "|");
					String cmd = null;
					String oid = null;
					if (st.hasMoreTokens()) {
						cmd = st.nextToken();
						
						if (st.hasMoreTokens()) {
							oid = st.nextToken();
							oid = oid.trim();
							String msgStr = oid;
							if (m_cmdListener != null)
								m_cmdListener.parseCmdData(cmd, msgStr, st, cmdStr); // st might be needed further
						}
					}
				} 
				else if (c.getEncoding() == 2) {
					// Binary chunks are wrapped in a ByteBuffer2; chunks with any other encoding
					// are ignored.
					if (m_cmdListener != null) {
						byte[] b = c.getBytes();
						ByteBuffer2 buf = new ByteBuffer2(b);
						m_cmdListener.parseBinaryData(buf);
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs in to the comm server. Does not automatically disconnect.
	 */
	private int login() {
		// Results: 0 on success; -1 when all tries are used up or the accepted properties are
		// rejected; -2 on an exception; or the server's ERROR_CODE on a NAK, which stays -1 if
		// that value is missing or not an Integer.
		int responseCode = -1;
		boolean failLogin = false;
		m_naks = 0;
		m_loginFailMsg = "";
		
		boolean ok = false;
		// Connection failures and both kinds of redirect add to the same counter, so there are at
		// most three attempts in all.
		int maxTries = 3;
		int tryCounter = 0;
		boolean bHasMoreTries = true;
		
		//make at most 3 tries at setComm, then give up
		while (bHasMoreTries) {
			try {
				// Every attempt uses HTTPS and the SSL port.
				ok = setComm(true);
				if (!ok) {
					LogUtils.println("setComm failed ");
										
					tryCounter++;
					if (tryCounter >= maxTries) {
						break;
					}
				} 
				else {
					LogUtils.println("setComm ok");
										
					Properties signInProps = this.m_cxs.signIn(this.mUsername, this.m_pwd, 0, this.m_devId, null, null);
					LogUtils.println(signInProps.toString());
					
					// With no NAK the reply is one of three cases: key "1" for a host redirect,
					// SWITCH_DATACENTER, or otherwise success.
					if (!signInProps.containsKey("NAK")) {
						if (signInProps.containsKey("1")) {
							LogUtils.println("-------------- Got Redirect -----------");
							tryCounter++;
							if (tryCounter >= maxTries) {
								break;
							}
							// Example: "h2:4200" sets host "h2" and port "4200". With fewer than
							// two tokens the host is left as it was and the next attempt goes to
							// the same server.
							String redirecthostPort = signInProps.getProperty("1");
							StringTokenizer hostPortTknzr = new StringTokenizer(redirecthostPort, ":");
							if (hostPortTknzr.countTokens() >= 2) {
								String lastRedirectHost = this.m_serverhost;
								this.m_serverhost = hostPortTknzr.nextToken();
								this.m_serverport = hostPortTknzr.nextToken();
								if (lastRedirectHost != null && !lastRedirectHost.equals(this.m_serverhost)) {
									// Records the link from the new host back to the one it
									// redirected from.
									MyStaticObject.mapRedirectHostToOriginal(this.m_serverhost, lastRedirectHost) ;
								}
								LogUtils.println("Redirecthostport = "+this.m_serverhost + ":"+this.m_serverport) ;
							}
						} else if (signInProps.containsKey("SWITCH_DATACENTER")) {
							LogUtils.println("-------------- Got Data Center Redirect -----------");
							tryCounter++;
							if (tryCounter >= maxTries) {
								break;
							}
							// Unlike the "1" redirect, this target is saved to preferences, so
							// later instances start there.
							this.m_serverhost = signInProps.getProperty("host");
							this.m_serverport = signInProps.getProperty("port");
							this.mServerSSLPort = signInProps.getProperty("sslPort");
							this.saveServerPref();
						} else {
							LogUtils.println("loginIm successful");
							failLogin = false;
							// The loop ends here even if setAllSignInProps rejects the properties;
							// that case turns into -1 below.
							ok = this.setAllSignInProps(signInProps);
							ServerManager.parseServerProperties(signInProps);
							AuthenticationManager.getInstance().checkNetworkRtpSupport(null);
							
							responseCode = CONNECTION_RESPONSE_CODE_SUCCESS;
							
							bHasMoreTries = false;
						}
					} 
					else {
						try {
							responseCode = ((Integer) signInProps.get("ERROR_CODE")).intValue();
						}
						catch (Exception e) {
						}
						failLogin = true;
						LogUtils.println("NAK loginIm");
						bHasMoreTries = false;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				failLogin = true;
				responseCode = -2;
				bHasMoreTries = false;
			}
		}
		
		// Any failure path forces ok false, so a 0 code cannot survive it.
		if (failLogin) {
			ok = false;
		}
		
		// a success code without accepted sign-in properties is not a success
		if (!ok && responseCode == CONNECTION_RESPONSE_CODE_SUCCESS) {
			responseCode = CONNECTION_RESPONSE_CODE_UNKNOWN;
		}
		
		return responseCode;
	}	
	
	/**
	 * Without an app context the field defaults stay. The keys match those written by
	 * saveServerPref.
	 */
	private void loadServerPref() {
		LogUtils.println("---------------- Loading server preferences -----------------"+" " +
						 " m_serverhost="+this.m_serverhost + "\n  m_serverport" + 
						 this.m_serverport + "\n  mServerSSLPort=" + this.mServerSSLPort);
		
		if (SdkConfig.getAppContext() == null)
			return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
		this.m_serverhost = prefs.getString("settings_server", ServerManager.DEFAULT_LOGIN_HOSTNAME);
		this.m_serverport = prefs.getString("settings_port", "4104");
		this.mServerSSLPort = prefs.getString("settings_SSL_port", "5104");
	}
	
	private void saveServerPref() {
		LogUtils.println("  m_serverhost="+this.m_serverhost + "\n  m_serverport" + 
						 this.m_serverport + "\n  mServerSSLPort=" + this.mServerSSLPort);
		
		if (SdkConfig.getAppContext() == null)
			return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SdkConfig.getAppContext());
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("settings_server", this.m_serverhost);
		edit.putString("settings_port", this.m_serverport); 
		edit.putString("settings_SSL_port", this.mServerSSLPort);
		edit.commit();
	}

	/**
	 * Builds a new connection each time. Returns true only when connect returns 0.
	 */
	private boolean setComm(boolean tryHttps) {
		boolean result = false;

		m_cxs = null;
		m_cxs = new CxsConnection(200);
		m_cxs.setClientName("pluto");
		
		String url = null;
		if (tryHttps) {
			m_cxs.setOption("CX_SECURITY_SSL");
			url = "https://" + m_serverhost+":" + mServerSSLPort + s_module;
		}
		else {
			url = "http://" + m_serverhost+":" + m_serverport + s_module;
		}
		
		m_cxs.setVersion("1.3.0");
		int nRet =  m_cxs.connect(url, null, null);
		
		if (nRet == 0) { // success
			result = true;
		}
					
		return result;
	}
	
	/**
	 * CX_UNAME and alias decide the user fields. With alias present, username is CX_UNAME and the
	 * password is kept only if it matches the login name ignoring case. Without alias, CX_UNAME
	 * becomes the alias and the login name stays the username. Example: login "cam01", CX_UNAME
	 * "Bob", no alias gives alias "Bob", username "cam01". Without CX_UNAME, username and password
	 * are both null.
	 */
	private boolean setAllSignInProps(Properties signInProps) {
		boolean bOK = false;
		m_buddyListString = signInProps.getProperty("buddy-list");
		m_msgListString = signInProps.getProperty("msg-list");
		m_mydevListString = signInProps.getProperty("self-list");
		
		String alias = null;
		boolean hasAlias = false;
		String id = null;
		String username = null;
		String userpwd = null;
		
		if(signInProps.containsKey("alias")) {
			hasAlias = true;
			alias = signInProps.getProperty("alias");
		}
		
		if(signInProps.containsKey("CX_UNAME")) {
			username = signInProps.getProperty("CX_UNAME");
			if(hasAlias) {
				if(username.equalsIgnoreCase(mUsername)) {
					userpwd = m_pwd;
				}
			}
			else {
				userpwd = m_pwd;
				alias = username;
				username = mUsername;
			}
		}
		
		if(signInProps.containsKey("id")) {
			id = signInProps.getProperty("id");
		}
		
		AuthenticationManager.getInstance().parseCurrentUser(id, username, userpwd, alias, null);
		
		// Example: "a:1:2,b:3" gives primary a, TCP 1, UDP 2, and secondary b, TCP 3, with the
		// secondary UDP port left unchanged. Entries after the second are ignored, and a bad TCP
		// port sets -1 and skips the UDP port.
		if(signInProps.containsKey("p2p-host")) {
			String p2pHostStr = signInProps.getProperty("p2p-host");
			StringTokenizer hostPortTknzr = new StringTokenizer(p2pHostStr, ",");
			if(hostPortTknzr.hasMoreTokens()) {
				String hpStr = hostPortTknzr.nextToken();
				StringTokenizer st = new StringTokenizer(hpStr, ":");
				if(st.hasMoreTokens()) {
					m_p2pHost = st.nextToken();
					if(st.hasMoreTokens()) {
						try { 
							m_p2pHostTcpPort = Integer.parseInt(st.nextToken());
							if(st.hasMoreTokens()) {
								try {
									m_p2pHostUdpPort = Integer.parseInt(st.nextToken());
								}
								catch(Exception ex) {
									m_p2pHostUdpPort = -1;
								}
							}
						}
						catch(Exception ex) {
							m_p2pHostTcpPort = -1;
						}
					}
				} 
			}
			if(hostPortTknzr.hasMoreTokens()) {
				String hpStr2 = hostPortTknzr.nextToken();
				StringTokenizer st2 = new StringTokenizer(hpStr2, ":");
				if(st2.hasMoreTokens()) {
					m_p2pHost2 = st2.nextToken();
					if(st2.hasMoreTokens()) {
						try { 
							m_p2pHostTcpPort2 = Integer.parseInt(st2.nextToken());
							if(st2.hasMoreTokens()) {
								try {
									m_p2pHostUdpPort2 = Integer.parseInt(st2.nextToken());
								}
								catch(Exception ex) {
									m_p2pHostUdpPort2 = -1;
								}
							}
						}
						catch(Exception ex) {
							m_p2pHostTcpPort2 = -1;
						}
					}
				} 
			}
		}
		else if(signInProps.containsKey("udp-host")) {
			m_p2pHost = signInProps.getProperty("udp-host");
			if(m_p2pHost != null && m_p2pHost.length() > 0){
				StringTokenizer st = new StringTokenizer(m_p2pHost, ":");
				if(st.hasMoreTokens()) {
					m_p2pHost = st.nextToken();
				}
				
				m_p2pHostTcpPort = -1;
				m_p2pHostUdpPort = -1;
			}
		}
		
		String userTypeStr = signInProps.getProperty("user-type", "0");
		m_isPremiumUser = userTypeStr.equals("1");
		
		// u_s means the user status - -1 or -2: the client has to be upgraded
		if (signInProps.containsKey("u_s")) {
			// An unparsable u_s leaves status at 1, so the sign-in is accepted.
			int status = 1;
			try {
				status = Integer.parseInt(signInProps.getProperty("u_s"));
			} catch (Exception e) {}
			if (status == -1 || status == -2) {
				m_loginFailMsg = "Please upgrade your Acme client version.";
			} else {
				bOK = true;
			}
		} else {
			bOK = true;
		}
		
		if(signInProps.containsKey("global-ip")) {
			setGlobalIP(signInProps.getProperty("global-ip"));
		}
		
		// signIn sets m_devId to null before login, so on that path mUsername keeps the name given
		// to signIn.
		if(bOK && m_devId != null) {
			mUsername = m_devId;
		}
		
		return bOK;
	}
	
	/**
	 * signOut of the comm server
	 * @param keepSession - if false, also terminates SessionManager so a relogin won't happen
	 */
	private boolean signOut(boolean keepSession) {
		boolean result = false;
				
		// The flag is cleared first so both loops can see it and end during the 500 ms joins
		// below.
		m_isConnected = false;
		mUsername = null;
		m_devId = null;
		m_pwd = null;
		m_p2pHost = null;
		m_p2pHost2 = null;
		m_p2pHostTcpPort = -1;
		m_p2pHostTcpPort2 = -1;
		m_p2pHostUdpPort = -1;
		m_p2pHostUdpPort2 = -1;
		
		m_buddyListString = null;
		m_msgListString = null;
		m_mydevListString = null;
		
		//Kill the session manager.
		if(!keepSession && this.mSessionManager != null) {
			this.mSessionManager.terminate();
			this.mSessionManager = null;
		}
		
		if(this.mKeepAliveThread != null) {
			try {
				this.mKeepAliveThread.join(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.mKeepAliveThread = null;	
		}
		
		if(m_refreshThread != null) {
			try {
				m_refreshThread.join(500);
			}
			catch (InterruptedException e) {
			}
			m_refreshThread = null;
		}
		
		// The connection is disconnected but the reference is kept, so signIn still sees it as
		// non-null. The method always returns true.
		if (m_cxs != null) {
			m_cxs.disconnect();
		}
		
		result = true;
		
		return result;
	}
	

	public void setCommandListener(CommandListener lsnr) {
		m_cmdListener = lsnr;
	}
	
	public String getBuddyListString() {
		return m_buddyListString;
	}

	public String getMsgListString() {
		return m_msgListString;
	}
	
	public String getMyDevListString() {
		return m_mydevListString;
	}
	
	public String getP2PHost(boolean bPrimary) {
		if (bPrimary) {
			return m_p2pHost;
		}
		else {
			return m_p2pHost2;
		}
	}
	
	/**
	 * Returns -1 before any sign-in or after signOut.
	 */
	public int getP2PHostPort(boolean bPrimary, boolean bIsTcp) {
		if (bIsTcp) {
			if (bPrimary) {
				return m_p2pHostTcpPort;
			}
			else {
				return m_p2pHostTcpPort2;
			}
		}
		else {
			if (bPrimary) {
				return m_p2pHostUdpPort;
			}
			else {
				return m_p2pHostUdpPort2;
			}
		}
	}
	
	public boolean isConnected() {
		return m_isConnected;
	}
	
	/**
	 * Returns true as soon as the send thread starts, not when the command is delivered; the reply
	 * from sendCommand is discarded. m_cxs is checked again inside the thread because signIn or
	 * signOut may change it in the meantime.
	 */
	public boolean sendCmd(String cmd, String dstId) {
		final String _cmd = cmd;
		final String _dstId = dstId;

		if (m_isConnected) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (m_cxs != null) {
						m_cxs.sendCommand(_cmd, _dstId);
					}
				}
			}).start();
			
			return true;
		}
		else {
			return false;
		}
	}
	
	//general keep socket alive function
	public void sendKeepSocketAlive(int type){
		try{
			m_cxs.sendKeepAlive(type);
		} catch(Exception e){}
	}
	
	/**
	 * Example: devId "d1" with null names gives "device-add|d1|manu|model|swVer|d1|d1|". Note that
	 * swVer comes before the names. Other null arguments become the text "null". The connection
	 * flag is not checked and the method always returns true.
	 */
	public boolean addAndroidCameraDevice(String devId, String manu, String model, String deviceName, String shortDeviceName, String swVer)
	{
		if (null == deviceName) {
			deviceName = devId;
		}
		if (null == shortDeviceName) {
			shortDeviceName = deviceName;
		}
		String cmdStr = "device-add" + "|" + devId+"|" + manu+"|" + model + "|"+swVer+"|"+ deviceName + "|" + shortDeviceName + "|";
		m_cxs.sendCommand(cmdStr, null);
		return true;
	}
	
	public void deleteCommVideo(boolean showProg) {
		try {
			m_cxs.deleteVideo(showProg);
		}
		catch (Exception e) {
		}
	}
	
	public void deleteCommAudio(boolean showProg) {
		try {
			m_cxs.deleteAudio(showProg);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns true only when connected and setCommVideo returns 0. Whether this side is the source
	 * comes from the connection's own video flag.
	 */
	public boolean setCommVideo(String sDstAppType, String dstId) {
		boolean bSuccess = false;
		
		try {
			if (m_isConnected) {
				boolean isSrc = m_cxs.getVideoFlag();
				
				if(m_cxs.setCommVideo(isSrc, sDstAppType, dstId) == 0) {
					bSuccess = true;
				}
			}
		}
		catch (Exception e) {
		}
		return bSuccess;
	}
	
	public boolean setCommAudio(String sDstAppType, String dstId) {
		boolean bSuccess = false;
		
		try {
			if (m_isConnected) {
				boolean isSrc = m_cxs.getAudioFlag();
				
				if(m_cxs.setCommAudio(isSrc, sDstAppType, dstId) == 0) {
					bSuccess = true;
				}
			}
		}
		catch (Exception e) {
		}
		return bSuccess;
	}
	
	
	/**
	 * Returns null when not connected or when there is no connection.
	 */
	public Vector<TextChunk> sendVideoRefreshWait() { // this will get the data back
		Vector<TextChunk> vResponse = null;
		
		if (m_isConnected) {
			CxsConnection cxs = m_cxs;
			if(cxs != null) {
				vResponse = cxs.sendCommand("refresh_video", null);
			}
		}
		return vResponse;
	}
	
	public Vector<TextChunk> sendAudioRefreshWait() {
		Vector<TextChunk> vResponse = null;
		
		if (m_isConnected) {
			CxsConnection cxs = m_cxs;
			if(cxs != null) {
				vResponse = cxs.sendCommand("refresh_audio", null);
			}
		}
		return vResponse;
	}

	/*
	 * getLoginFailMsg can be called to get the reason for a failed login
	 */
	public String getLoginFailMsg() {
		return m_loginFailMsg;
	}
	
	public boolean isPremiumUser() {
		return m_isPremiumUser;
	}

	public String getGlobalIP() {
		return m_globalIP;
	}
	
	public void setGlobalIP(String globalIP) {
		this.m_globalIP = globalIP;
	}

	/**
	 * Sends the buffer bytes from index 0 up to its limit.
	 */
	public boolean sendVideoData(ByteBuffer2 vData, String sAppType, String dstId) { // send one image/media
		boolean bSuc = false;
		CxsConnection cxs = m_cxs;
		if (cxs != null) {
			bSuc = cxs.sendVideo(vData.getBuffer(), 0, vData.getLimit(), sAppType, dstId);
		}		
		return bSuc;
	}
	

	
	public boolean sendTalkbackData(byte[] byData, int bySize, int byType) {
		boolean bSuc = false;
		CxsConnection cxs = m_cxs;
		if (cxs != null) {
			bSuc = cxs.sendTalkback(byData, bySize, byType);
		}		
		return bSuc;
	}
	
	/**
	 * An existing connection is first signed out with keepSession false, which also ends the
	 * SessionManager. login runs on the thread pool, and onPostExecute then runs on the main
	 * thread.
	 */
	public void signIn(String serverhost, final String username, final String pwd, final AuthenticationManager.OnLoginFinishedListener callback) {
		if(m_cxs != null) {
			signOut();
		}
		
		m_serverhost = serverhost;
		mUsername = username;
		m_pwd = pwd;
		m_devId = null;
		
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... variable) {
				int resp = login();
				return resp;
			}
			@Override
			protected void onPostExecute(Integer responseCode) {
				LogUtils.println("===== login responseCode: " + responseCode);
				if (responseCode == CONNECTION_RESPONSE_CODE_SUCCESS) {
					DevicesManager.DeviceUpdateListener lsnr1 = null;
					DevicesManager.DeviceListChangeListener lsnr2 = null;
					DevicesManager.DeviceListListener lsnr3 = null;
					// Listeners from the previous DevicesManager are carried over, because init
					// creates a new one.
					if (DevicesManager.getInstance() != null) {
						lsnr1 = DevicesManager.getInstance().getDeviceUpdateListener();
						lsnr2 = DevicesManager.getInstance().getDeviceListChangeListener();
						lsnr3 = DevicesManager.getInstance().getDeviceListListener();
					}
					DevicesManager.init(lsnr1, lsnr2);
					DevicesManager.getInstance().setDeviceListListener(lsnr3);
					
					ServicesManager.getInstance().clearProducts();
					
					// Set before the retrievals below and before ContactManager is notified. The
					// current-user retrieval reports back to this object, and either outcome then
					// fetches the device list.
					m_isConnected = true;
					
				    ContactManager.getInstance().onLoggedIn(ConnectionManager.this);
				    
				    RenrizaCookieManager.enableCookieForWebView();
				    
				    // Set session cookie in cookie manager for web view.
				    RenrizaCookieManager.setSessionCookieForWebView();
				    
				    // retrieve user
				    UsersManager.getInstance().retrieveCurrentUser(ConnectionManager.this);
				    UsersManager.getInstance().retrieveCurrentUserEmailSubscriptionList(null);
				    
				    FriendsManager.getInstance().retrieveFriendsList(null);
				    
				    SdkConfig.getInstance().getServicesService().refreshItems();
				    
				    AccessControlManager.getInstance().retrieveRoles(null);
				    DevicesManager.getInstance().retrieveMyAccessLevels(null);
				    DevicesManager.getInstance().retrieveAccessGrantsForAllDevices(null);
				    DevicesManager.getInstance().retrieveUserInvitationListForAllDevices(null);				    				  
				    
					if (callback != null) {
						callback.onLoginSucceeded();
					}
				    			
					// Created only after a successful login, with the credentials used at that
					// login, so relogin has something to replay.
					mSessionManager = new SessionManager(mUsername, m_pwd, m_serverhost);
				} else {
					m_isConnected = false;
					if (callback != null) {
						callback.onLoginFailed(responseCode);
					}
					
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	public boolean signOut() {
		return signOut(false);
	}
	
	/**
	 * Does nothing without a session manager. signOut(true) keeps the manager so it can sign in
	 * again.
	 */
	public void relogin() {
		if (this.mSessionManager == null) {
			return;
		}
		signOut(true);
		this.mSessionManager.relogin();
	}
	
	@Override
	public void onUserRetrievalSucceeded(RenrizaUser user) {
		new DevicesHelper().retrieveDeviceList(); // no need to wait for the callback
	}

	@Override
	public void onUserRetrievalFailed(int responseCode, ErrorResponse error) {
		new DevicesHelper().retrieveDeviceList(); // no need to wait for the callback
	}
	
}
