/*
 * Opens, watches and closes one audio or video media stream to a device, trying connection types
 * in turn and reporting the outcome to a subclass. openMediaConnection starts a worker thread that
 * sends a require command for a connection type, waits for the device's accept
 * (handleAcceptAVReceive), then for the open result (onConnectionOpen), then for the first decoded
 * frame (onFirstDataDecoded), and under AUTO falls back to other types on failure. Per-type
 * handshake and open state lives in mapConnectionInfo; three signal objects wake the waiting
 * thread, and the flags userStop, running and connectResultSignalled tell it why it woke. Work
 * posted from the callbacks, including delayed stop and close steps, runs in order on one handler
 * thread. After a successful open, a scheduled check reports gaps in incoming data, and
 * closeMediaConnection stops whichever type is established or still being tried.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.renriza.im.ConnectionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the five abstract hooks: the open result, the close event, the no-data timeout
 * and the two data paths (server relay or peer-to-peer).
 */
public abstract class MediaConnectionManager implements MediaConnectionListener
{
	private static final String TAG = MediaConnectionManager.class.getSimpleName();

	/**
	 * Connection type codes. They are sent as the last field of every command, and they key both
	 * mapConnectionInfo and mapSessionId; MEDIA_CONN_TYPE_NONE (-1) means no type is being tried
	 * or established.
	 */
	public static final int MEDIA_CONN_TYPE_NONE = -1;
	public static final int MEDIA_CONN_TYPE_SERVER_RELAY = 0;
	public static final int MEDIA_CONN_TYPE_P2P_TCP = 2;
	public static final int MEDIA_CONN_TYPE_RTP = 8;
	public static final int MEDIA_CONN_TYPE_RTP_AES = 9;
	public static final int MEDIA_CONN_TYPE_RTP_SERVER_RELAY = 10;

	/**
	 * Open code a ConnectionInfo holds until its open result arrives; onConnectionOpen and
	 * waitingForConnectResult read it as "no result yet".
	 */
	public static final int CONNECTION_OPEN_INIT = -1;

	// 以下为0及 >=1000的整数，为专用的状态码
	public static final int CONNECTION_OPEN_SUCCEED = 0; // 建立连接成功 (Succeeded in establishing connection)
	/**
	 * Failure codes are stored in ConnectionInfo by onConnectionOpen or
	 * handleConnectionOpenFailure, or produced directly by the wait methods, and
	 * errorForConnectionOpenCode maps each to a public Error code.
	 */
	public static final int CONNECTION_OPEN_ERROR_UNKNOWN = 1000; // 建立连接中出现未知错误 (Unknown error occurred while establishing connection)
	public static final int CONNECTION_OPEN_ERROR_SERVER_HANDSHAKE_TIMEOUT = 1001; // 服务器握手超时 (Server handshake timed out)
	public static final int CONNECTION_OPEN_ERROR_START_FAILED = 1002; // 启动连接失败 (Failed to start connection)
	public static final int CONNECTION_OPEN_ERROR_CONNECT_TIMEOUT = 1003; // 连接超时 (Connection timed out)
	private static final int CONNECTION_OPEN_ERROR_ACCEPT_VIDEO_RECEIVE = 1004; // Failed to accept video receive while establishing connection.
	private static final int CONNECTION_OPEN_ERROR_ACCEPT_AUDIO_RECEIVE = 1005; // Failed to accept audio receive while establishing connection.
	private static final int CONNECTION_OPEN_ERROR_FIRST_DATA_TIMEOUT = 1006; // Timed out while waiting for the first frame of data
	/**
	 * Codes passed to onConnectionClose; errorForConnectionCloseCode maps 0 and 2001 to their own
	 * Error codes and every other value, 2000 included, to the unknown close code.
	 */
	public static final int CONNECTION_CLOSE_CODE_NORMAL_EXIT = 0;
	public static final int CONNECTION_CLOSE_CODE_NETWORK_ERROR = 2001; // Network error.
	public static final int CONNECTION_CLOSE_CODE_UNKNOWN = 2000; // Unknown error

	/**
	 * String codes placed on the Error objects handed to handleConnectionOpen and to the activity
	 * log.
	 */
	public static class Constants
	{
		public static final String MEDIA_CONNECTION_FAILURE_UNKNOWN_CODE = "mediaConnectionFailureUnknown";
		public static final String MEDIA_CONNECTION_FAILURE_RESPONSE_TIMEOUT_CODE = "mediaConnectionFailureResponseTimeout";
		public static final String MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE = "mediaConnectionFailureCannotStart";
		public static final String MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_CODE = "mediaConnectionFailureUnsupportedProtocol";
		public static final String MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE = "mediaConnectionFailureInvalidDevice";
		public static final String MEDIA_CONNECTION_CLOSE_NETWORK_ERROR_CODE = "mediaConnectionCloseNetworkError";
		public static final String MEDIA_CONNECTION_CLOSE_UNKNOWN_ERROR_CODE = "mediaConnectionCloseUnknownError";
		public static final String MEDIA_CONNECTION_FAILURE_UNSUPPORTED_CONNECTION_CODE = "mediaConnectionFailureUnsupportedConnection";
		public static final String MEDIA_CONNECTION_CLOSE_NORMAL_EXIT_CODE = "mediaConnectionCloseNormal";
	}

	/**
	 * Chooses which types openMediaConnection tries; only AUTO falls back to another type after a
	 * failure, and getMediaConnTypeByValue maps a numeric type back to one of these values.
	 */
	public enum MediaConnType
	{
		AUTO,						// P2P direct first, fallback : server relay
		SERVER_RELAY, 		// server relay only
		P2P_TCP, 					// P2P direct only
		RTP, 							// RTP P2P only, fallback : none
		RTP_SERVER_RELAY,	// Server relay only
		RTP_AUTO, 				// RTP P2P and RTP server relay tried together
		;
	}

	/**
	 * Bounds, in seconds, that setDataReceiveTimeout clamps the no-data timeout into.
	 */
	private static final int MIN_DATA_RECEIVE_TIMEOUT = 5;
	private static final int MAX_DATA_RECEIVE_TIMEOUT = 180;
	private static final int DEFAULT_DATA_RECEIVE_TIMEOUT = 30; // Seconds
	/**
	 * Millisecond waits: the handshake wait in waitingForHandshake, connect timeouts given to
	 * connection objects in startConnection, and first-decoded-frame waits chosen per type in
	 * waitingForFirstDecodeDataFrame.
	 */
	private static final long DEFAULT_SERVER_HANDSHAKE_TIMEOUT = 3000;
	private static final long DEFAULT_CONNECT_TIMEOUT_P2P = 2000;
	private static final long DEFAULT_FIRST_DATA_RECEIVE_TIMEOUT_P2P = 1500;
	private static final long DEFAULT_CONNECT_TIMEOUT_SERVER_RELAY = 3000;
	private static final long DEFAULT_FIRST_DATA_RECEIVE_TIMEOUT_SERVER_RELAY = 30000;
	private static final long DEFAULT_FIRST_DATA_RECEIVE_TIMEOUT_RTP_SERVER_RELAY = 3000;

	static final int DEFAULT_WAKEUP_WAIT_TIME = 90;

	/**
	 * Set at each open and read by the try methods, generateP2PDirectInfo and startConnection.
	 */
	protected Device m_currentDevice;

	private String m_deviceAlias;
	private String m_userAlias;

	private boolean m_isVideoConnection;
	/**
	 * Either "Video: " or "Audio: ", set in the constructor and prepended to every log line.
	 */
	private String LOG_PREFIX_OF_MEDIA_TYPE;

	/**
	 * The requested type for the current open, forced to SERVER_RELAY for a TendDevice that asks
	 * for it; onConnectionOpen, onConnectionClose and stopConnection treat RTP_AUTO specially.
	 */
	protected MediaConnType m_openConnType = MediaConnType.AUTO;

	/**
	 * 寻找的连接类型 (Connection type being searched for).
	 */
	private int m_attemptConnType = MEDIA_CONN_TYPE_NONE;

	/**
	 * 已建立连接 (Connection already established).
	 */
	protected int m_establishedConnType = MEDIA_CONN_TYPE_NONE;

	/**
	 * Field dataReceiveTimeoutSeconds，数据接收超时秒数 (Timeout for receiving data).
	 */
	private int dataReceiveTimeoutSeconds = DEFAULT_DATA_RECEIVE_TIMEOUT;

	/**
	 * Field mMainHandler (the handler thread for streaming data).
	 */
	private Handler mMainHandler = null;

	/**
	 * Read from the device settings at each open. Empty selects RTP (8) over RTP_AES (9), and P2P
	 * TCP is refused when it is empty.
	 */
	protected String m_aesKey = "";

	protected long m_lastFrameIndex = -1;

	/**
	 * getCodec reads it while holding the instance lock.
	 */
	protected int m_mediaCodec = -1;

	/**
	 * The most recent audio session id; sessionIdFor falls back to it when a type has no id of its
	 * own.
	 */
	private String m_sessionId = "";

	/**
	 * Audio session id per connection type, so under RTP_AUTO the start and stop commands of each
	 * leg carry the id from that leg's own require.
	 */
	private final Map<Integer, String> mapSessionId = new HashMap<>();

	protected boolean hasStartedConnection = false;

	/**
	 * Handshake and open state of one connection type for the current open. The handshake moves
	 * from INIT or REQUIRE_SENT to ACCEPT_RECEIVED, TIME_OUT or STOP_SENT; the connect status
	 * moves from INIT to OPEN_SUCCEED or OPEN_FAILED, then to DATA_RECEIVED and
	 * FIRST_FRAME_DECODED, with CLOSED marking the losing RTP_AUTO leg.
	 */
	static class ConnectionInfo {
		/**
		 * Handshake state of a media connection.
		 */
		public enum HandshakeStatus {
			INIT,
			REQUIRE_SENT,
			ACCEPT_RECEIVED,
			STOP_SENT,
			TIME_OUT
		}

		public enum ConnectStatus {
			INIT,
			OPEN_SUCCEED,
			OPEN_FAILED,
			DATA_RECEIVED,
			FIRST_FRAME_DECODED,
			CLOSED,
		}
		
		/**
		 * Starts with connect status INIT and open code -1, so a fresh entry counts as having no
		 * open result.
		 */
		ConnectionInfo(HandshakeStatus handshakeStatus)
		{
			this.handshakeStatus = handshakeStatus;
			this.connectStatus = ConnectStatus.INIT;
			this.connectionOpenCode = CONNECTION_OPEN_INIT;
		}

		private HandshakeStatus handshakeStatus; // 握手

		private String mid;

		private String serverOpt;

		private ConnectStatus connectStatus;

		private int connectionOpenCode;

		public ConnectStatus getConnectStatus() {
			return connectStatus;
		}

		int getConnectionOpenCode()
		{
			return connectionOpenCode;
		}

		HandshakeStatus getHandshakeStatus()
		{
			return handshakeStatus;
		}

		String getMid()
		{
			return mid;
		}

		String getServerOpt()
		{
			return serverOpt;
		}

		public void setConnectStatus(ConnectStatus connectStatus)
		{
			this.connectStatus = connectStatus;
		}

		void setConnectionOpenCode(int connectionOpenCode)
		{
			this.connectionOpenCode = connectionOpenCode;
		}

		/**
		 * Status and accept values change together; handleAcceptAVReceive calls this while holding
		 * objHandshake, after checking that the status is REQUIRE_SENT.
		 */
		void setHandshakeResult(String mid, String serverOpt)
		{
			this.handshakeStatus = HandshakeStatus.ACCEPT_RECEIVED;
			this.mid = mid;
			this.serverOpt = serverOpt;
		}

		void setHandshakeStatus(HandshakeStatus handshakeStatus)
		{
			this.handshakeStatus = handshakeStatus;
		}
	}

	/**
	 * 连接信息列表 (List of connection information)
	 * Key: connType
	 * Value: ConnectionInfo
	 */
	private final Map<Integer, ConnectionInfo> mapConnectionInfo = new HashMap<>();

	/**
	 * Serializes onConnectionOpen, the open-code read in waitingForConnectResult and the delayed
	 * stop in closeMediaConnection, so none of them sees a half-updated established type.
	 */
	protected final Object objConnectionOpen = new Object();

	/**
	 * Makes the accept checks in handleAcceptAVReceive and the timeout marking in
	 * waitingForHandshake mutually exclusive: if the timeout marks TIME_OUT first, a late accept
	 * fails the REQUIRE_SENT check and is stopped.
	 */
	private final Object objHandshake = new Object();

	/**
	 * Wall-clock time of the last data accepted while running; the receive timer measures gaps
	 * from it.
	 */
	private long m_previousRecvTimeMs = 0;

	private ScheduledFuture<?> checkDataReceiveTimer;

	private ScheduledExecutorService dataReceiveExecutor;

	/**
	 * Set only when the worker thread reports a successful open; onConnectionClose calls
	 * handleConnectionClose only when it is set.
	 */
	private boolean notifiedConnectionOpenSucceed;

	/**
	 * Set by the first data after an open and cleared before each first-frame wait, so
	 * DATA_RECEIVED is recorded once per attempt.
	 */
	private boolean gotFirstFrame;

	/**
	 * Written by onFirstDataDecoded from another thread and read by the worker thread after its
	 * wait, hence volatile.
	 */
	private volatile boolean gotFirstDecodedDataFrame;

	/**
	 * The flag of media thread running
	 */
	private volatile boolean running;

	/**
	 * Set by closeMediaConnection and cleared at each open; every wait checks it after waking and
	 * then returns without an error.
	 */
	private volatile boolean userStop;

	/**
	 * Finds this phone's IPv4 address: from the Wi-Fi connection info when Wi-Fi is connected,
	 * otherwise from the network interfaces when mobile data is connected.
	 */
	public static String getLocalIpAddress()
	{
		if (SdkConfig.getAppContext() != null)
		{
			final ConnectivityManager connManager = (ConnectivityManager) SdkConfig.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mWifi != null && mWifi.isConnected())
			{
				final WifiManager wifiManager = (WifiManager) SdkConfig.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				final int ipAddress = wifiInfo.getIpAddress();

				return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + ((ipAddress >> 24) & 0xff);
			}
			else if (mMobile != null && mMobile.isConnected())
			{
				try
				{
					// Walks every interface and returns the first non-loopback IPv4 address found;
					// IPv6 addresses are logged and skipped.
					Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();

					while (enNetI.hasMoreElements())
					{
						NetworkInterface netI = enNetI.nextElement();
						LogUtils.println("===== interface details:" + netI.toString());

						// we need to iterate over a new "Enumeration<InetAddress>" to get the different inetaddresses
						Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();

						while (enumIpAddr.hasMoreElements())
						{
							InetAddress inetAddress = enumIpAddr.nextElement();

							final String ss = inetAddress.getHostAddress();
							LogUtils.println("ss=" + ss);

							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
							{
								LogUtils.println("interface name: " + netI.getName() + ";   display name: " + netI.getDisplayName());
								return ss;
							}
						}
					}
				}
				catch (SocketException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Returned when there is no app context, when neither network is connected, when no
		// suitable mobile address exists, or after a SocketException.
		return "0.0.0.0";
	}

	/**
	 * Decides whether this phone and the device share a LAN: both must report the same public IP
	 * over Wi-Fi, and then either the device's local IP equals its public IP or both local IPs
	 * fall in the same subnet under the Wi-Fi DHCP netmask.
	 */
	private static boolean areSameNetwork(String inPublicIp, String inLocalIp, String osPublicIp, String osLocalIp)
	{
		try
		{
			if (SdkConfig.getAppContext() == null)
				return false;

			final ConnectivityManager connManager = (ConnectivityManager) SdkConfig.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A null own public IP, a public IP mismatch (compared ignoring case) or a lack of
			// Wi-Fi rules out the same-network case.
			if (mWifi == null || !mWifi.isConnected() || inPublicIp == null || !inPublicIp.equalsIgnoreCase(osPublicIp))
				return false;

			if (inLocalIp != null && osLocalIp != null)
			{
				// If the device's local IP equals its public IP, the matching public IPs already
				// put both ends on one address, so no subnet test is needed.
				if (osLocalIp.equalsIgnoreCase(osPublicIp) == true)
				{
					return true;
				}

				final WifiManager wifiManager = (WifiManager) SdkConfig.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				final DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
				final int netmask = dhcpinfo.netmask;

				final String[] ks = inLocalIp.split("\\.");
				final String[] ws = osLocalIp.split("\\.");

				int k = (Integer.parseInt(ks[3])) << 24 | (Integer.parseInt(ks[2])) << 16 | (Integer.parseInt(ks[1])) << 8 | (Integer.parseInt(ks[0]));
				int w = (Integer.parseInt(ws[3])) << 24 | (Integer.parseInt(ws[2])) << 16 | (Integer.parseInt(ws[1])) << 8 | (Integer.parseInt(ws[0]));

				k &= netmask;
				w &= netmask;

				if ((k == w))
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
			// Malformed addresses (fewer than four parts or non-numeric) throw while being parsed
			// and end up here, giving false.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Callback for a closed media connection.
	 *
	 * @param connType - the closed connection type.
	 * @param exitCode (int). codes: 0(normal), 2001 (network error)
	 */
	@Override
	public void onConnectionClose(int connType, int exitCode)
	{
		// Under RTP_AUTO two legs may be open at once, so a close from the leg that did not win is
		// only logged and ignored.
		LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "onConnectionClose: connType=" + connType + ", code=" + exitCode);

		if (m_openConnType == MediaConnType.RTP_AUTO && m_establishedConnType != MEDIA_CONN_TYPE_NONE)
		{
			if (connType != m_establishedConnType)
			{
				LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "onConnectionClose: 2nd RTP_AUTO closed, connType=" + connType + ", code=" + exitCode);
				return;
			}
		}

		// Cleared at once so that onConnectionData drops anything arriving while the close is
		// processed.
		running = false;

		// Runs 10 ms later on the handler thread, after any work already queued there. The
		// established type is cleared only if this close belongs to it.
		mMainHandler.postDelayed(() -> {
			if (connType == m_establishedConnType)
			{
				m_establishedConnType = MEDIA_CONN_TYPE_NONE;
				stopDataReceiveTimer();
			}

			if (notifiedConnectionOpenSucceed) // Do not notify connection close event if no open successful event
				handleConnectionClose(m_openConnType, exitCode);
		}, 10);
	}

	/**
	 * Records the first incoming audio or video data in the activity log even before the open
	 * completes, then drops data unless an open has succeeded. Accepted data stamps the receive
	 * time and is handed to the subclass on the handler thread, so the subclass sees it in arrival
	 * order.
	 */
	@Override
	public void onConnectionData(ReceivedMediaData receivedData)
	{
		ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance();

		if (m_isVideoConnection)
		{
			if (!activityLogHelper.gotFirstIncomingVideoData())
				activityLogHelper.setGotFirstIncomingVideoData();
		}
		else
		{
			if (!activityLogHelper.gotFirstIncomingAudioData())
				activityLogHelper.setGotFirstIncomingAudioData();
		}

		// running becomes true only when onConnectionOpen reports success, and false on close or
		// user stop.
		if (!running)
		{
			return;
		}

		// The first accepted data marks the established connection DATA_RECEIVED; gotFirstFrame
		// keeps this to once per attempt.
		if (!gotFirstFrame)
		{
			gotFirstFrame = true;
      ConnectionInfo connectionInfo = mapConnectionInfo.get(m_establishedConnType);
      if (connectionInfo != null) {
        connectionInfo.setConnectStatus(ConnectionInfo.ConnectStatus.DATA_RECEIVED);
      }
		}


		m_previousRecvTimeMs = System.currentTimeMillis();

		// Relayed data carries no sequence number and goes to handleServerRelayData; peer-to-peer
		// data goes to handleP2PData with its sequence number.
		mMainHandler.post(() -> {
			if (receivedData.isServerRelay())
			{
				handleServerRelayData(receivedData.getData());
			}
			else
				handleP2PData(receivedData.getData(), receivedData.getSequenceNumber());
		});
	}

	public int getCodec()
	{
		synchronized (this)
		{
			return m_mediaCodec;
		}
	}

	/**
	 * Returns the established connection type, or -1 while none is established.
	 */
	public int getConnection()
	{
		return m_establishedConnType;
	}

	public Device getCurrentDevice()
	{
		return m_currentDevice;
	}
	
	@Override
	public void onReceiveNetworkStatistic(NetworkStatistic networkStatistic)
	{
		// Do nothing
	}

	/**
	 * True only for the P2P TCP type; RTP peer-to-peer does not count.
	 */
	@Deprecated
	public boolean isP2PDirect()
	{
		return m_establishedConnType == MEDIA_CONN_TYPE_P2P_TCP;
	}

	/**
	 * Maps a numeric type back to the enum: 2 gives P2P_TCP, 8 and 9 give RTP, 10 gives
	 * RTP_SERVER_RELAY, and anything else, including 0 and -1, gives SERVER_RELAY.
	 */
	public static MediaConnType getMediaConnTypeByValue(int connType)
	{
		switch (connType)
		{
			case MEDIA_CONN_TYPE_P2P_TCP:
				return MediaConnType.P2P_TCP;

			case MEDIA_CONN_TYPE_RTP:
			case MEDIA_CONN_TYPE_RTP_AES:
				return MediaConnType.RTP;

			case MEDIA_CONN_TYPE_RTP_SERVER_RELAY:
				return MediaConnType.RTP_SERVER_RELAY;

			default:
				return MediaConnType.SERVER_RELAY;
		}
	}

	/**
	 * Sends the require command that asks the device to start sending, and creates the
	 * ConnectionInfo for that type. Returns false only when the command could not be sent. P2P TCP
	 * sends nothing and instead fakes the device's accept locally.
	 */
	private boolean sendRequireAVSend(int connType)
	{
		ConnectionInfo connectionInfo = mapConnectionInfo.get(connType);
		// mapConnectionInfo is cleared at each open, so an entry already present means this type
		// was required during the current open; it is not sent again.
		if (connectionInfo != null)
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendRequireAVSend: connType=" + connType + " already exist, status=" + connectionInfo.getHandshakeStatus());
			return true;
		}
		if (connType == MEDIA_CONN_TYPE_P2P_TCP)
		{
			final P2PDirectInfo directInfo = generateP2PDirectInfo();
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendRequireAVSend: myip=" + directInfo.getMyLocalIp() + ", myGip=" + directInfo.getMyGlobalIp() + ", peerIpPort=" + directInfo.getPeerIpPort());

			// P2P direct needs no command; accept it locally
			mapConnectionInfo.put(MEDIA_CONN_TYPE_P2P_TCP, new ConnectionInfo(ConnectionInfo.HandshakeStatus.REQUIRE_SENT));
			// For P2P TCP the accept's mid and serverOpt slots carry this phone's local IP and the
			// peer's "ip:port", which startConnection passes to the P2P connection.
			mMainHandler.postDelayed(() -> handleAcceptAVReceive(MEDIA_CONN_TYPE_P2P_TCP, directInfo.getMyLocalIp(), directInfo.getPeerIpPort()), 10);
		}
		else
		{
			// Video commands carry only the user alias; audio commands also carry a session id
			// (see below).
			String cmd;
			if (m_isVideoConnection)
				cmd = "require-video-send|" + m_userAlias + "|";
			else
			{
				// A new audio session id is made for each require. The start and stop commands
				// for the same type reuse it, so it must be set before either is built. Example for user "u" over
				// RTP relay: "require-audio-send|u|u:<ms>|10|".
				m_sessionId = m_userAlias + ":" + System.currentTimeMillis();
				mapSessionId.put(connType, m_sessionId);
				cmd = "require-audio-send|" + m_userAlias + "|" + m_sessionId + "|";
			}

			// Example for video by user "u" over RTP relay: "require-video-send|u|10|".
			cmd += connType + "|";

			boolean result;
			final ConnectionManager connManager = ConnectionManager.getInstance();
			if (connManager != null)
				result = connManager.sendCmd(cmd, m_deviceAlias);
			else
				result = false;

			// On a failed send, the type is recorded in state INIT rather than REQUIRE_SENT, so an
			// accept that still arrives for it fails the REQUIRE_SENT check in
			// handleAcceptAVReceive and is stopped.
			if (!result)
			{
				sendStopAVReceive(connType);

				LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendRequireAVSend failed, cmd=" + cmd);
				mapConnectionInfo.put(connType, new ConnectionInfo(ConnectionInfo.HandshakeStatus.INIT));
				return false;
			}
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendRequireAVSend, cmd=" +cmd);
			mapConnectionInfo.put(connType, new ConnectionInfo(ConnectionInfo.HandshakeStatus.REQUIRE_SENT));
		}

		return true;
	}

	/**
	 * Sends the start command after the connection object has started. P2P TCP needs no command.
	 * If sending fails, a stop command is sent for the same type.
	 */
	private void sendStartAVReceive(int connType)
	{

		if (connType == MEDIA_CONN_TYPE_P2P_TCP)
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStartAVReceive, cmd=" + MEDIA_CONN_TYPE_P2P_TCP);
			return;
		}

		String cmd;
		if (m_isVideoConnection)
			cmd = "start-video-receive|" + m_userAlias + "|";
		else
			cmd = "start-audio-receive|" + m_userAlias + "|" + sessionIdFor(connType) + "|";

		// Example for audio over RTP: "start-audio-receive|u|u:<ms>|8|", with the session id from
		// the matching require.
		cmd += connType + "|";

		boolean result;
		final ConnectionManager connManager = ConnectionManager.getInstance();
		if (connManager != null)
			result = connManager.sendCmd(cmd, m_deviceAlias);
		else
			result = false;

		if (!result)
		{
			sendStopAVReceive(connType);

			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStartAVReceive failed, cmd=" + cmd);
		}
		else
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStartAVReceive, cmd=" + cmd);
      logSendStartAVReceive();
    }
  }

	/**
	 * Sends the stop command for a type at most once per ConnectionInfo. Returns true when nothing
	 * needed sending (no entry, already stopped, or P2P TCP) and otherwise the send result.
	 */
	private boolean sendStopAVReceive(int connType)
	{
		ConnectionInfo connectionInfo = mapConnectionInfo.get(connType);
		if (connectionInfo == null)
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStopAVReceive: ConnectionInfo is not exist, connType=" + connType);
			return true;
		}

		if (connectionInfo.getHandshakeStatus() == ConnectionInfo.HandshakeStatus.STOP_SENT)
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStopAVReceive: already sent, connType=" +connType);
			return true;
		}

		// Marked before sending, even if the send fails, so the many paths that call this (accept
		// rejection, open failure, stopConnection, user stop) produce at most one stop per type.
		connectionInfo.setHandshakeStatus(ConnectionInfo.HandshakeStatus.STOP_SENT);

		if (connType == MEDIA_CONN_TYPE_P2P_TCP)
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStopAVReceive: cmd=" + MEDIA_CONN_TYPE_P2P_TCP);
			return true;
		}

		String cmd;
		if (m_isVideoConnection)
			cmd = "stop-video-receive|" + m_userAlias + "|";
		else
			cmd = "stop-audio-receive|" + m_userAlias + "|" + sessionIdFor(connType) + "|";

		cmd += connType + "|";

		boolean result;
		final ConnectionManager connManager = ConnectionManager.getInstance();
		if (connManager != null)
			result = connManager.sendCmd(cmd, m_deviceAlias);
		else
			result = false;

		if (!result)
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStopAVReceive failed, cmd=" + cmd);
		else
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "sendStopAVReceive: cmd=" + cmd);

		return result;
	}

	/**
	 * Stops the stream on request: halts the no-data timer, sets the stop flags and wakes all
	 * three waits so the worker thread returns at once. Then, 50 ms later on the handler thread,
	 * it stops the established type, or, if none, both RTP legs under RTP_AUTO or the type
	 * currently being tried.
	 */
	protected void closeMediaConnection()
	{
		stopDataReceiveTimer();

		running = false;
		userStop = true;

		// Each notify pairs with one wait in the worker thread; waitingForConnectResult's loop
		// leaves because userStop is now set.
		synchronized (signalServerHandshake)
		{
			signalServerHandshake.notify();
		}

		synchronized (signalConnectResult)
		{
			signalConnectResult.notify();
		}

		synchronized (signalFirstDataFrame)
		{
			signalFirstDataFrame.notify();
		}

		mMainHandler.postDelayed(() -> {
			// Holding the open lock means an onConnectionOpen that is in progress finishes first,
			// so the established type read here is current.
			synchronized (objConnectionOpen)
			{
				int connType = m_establishedConnType;

				if (connType == MEDIA_CONN_TYPE_NONE)
				{
					LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "closeMediaConnection: connection is not established yet, m_openConnType=" + m_openConnType);

					// Under RTP_AUTO m_attemptConnType does not identify both legs, so both are
					// named explicitly; the P2P leg's code depends on whether an AES key is set.
					if (m_openConnType == MediaConnType.RTP_AUTO)
					{
						stopConnection(TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES);
						stopConnection(MEDIA_CONN_TYPE_RTP_SERVER_RELAY);
						return;
					}
					else
						connType = m_attemptConnType;
				}

				stopConnection(connType);
			}
		}, 50);
	}

	/**
	 * Returns the audio session id recorded for this type by its require, or the latest one when
	 * the type has none.
	 */
	private String sessionIdFor(int connType)
	{
		final String sessionId = mapSessionId.get(connType);
		return sessionId != null ? sessionId : m_sessionId;
	}

	/**
	 * Converts a close code into an Error: 0 means normal exit, 2001 means network error, and any
	 * other code means unknown error.
	 */
	protected Error errorForConnectionCloseCode(int closeCode)
	{
		Error error = new Error();
		if (closeCode == CONNECTION_CLOSE_CODE_NORMAL_EXIT)
			error.setCode(Constants.MEDIA_CONNECTION_CLOSE_NORMAL_EXIT_CODE);
		else if (closeCode == CONNECTION_CLOSE_CODE_NETWORK_ERROR)
			error.setCode(Constants.MEDIA_CONNECTION_CLOSE_NETWORK_ERROR_CODE);
		else
			error.setCode(Constants.MEDIA_CONNECTION_CLOSE_UNKNOWN_ERROR_CODE);
		return error;
	}

	/**
	 * Method doFallback
	 *
	 * @return Error, may be null.
	 */
	private Error doFallback(Device device)
	{
		// Cleared before each new attempt, so that waitingForConnectResult waits for this
		// attempt's result rather than the previous one.
		connectResultSignalled = false;
		// Chooses the next type after a failure: RTP server relay if the device allows it and the
		// failed type was P2P TCP, RTP or RTP_AES; otherwise TCP server relay. From RTP relay (10)
		// the next step is therefore TCP relay, where fallback ends.
		if (device.shouldTryRtpServerRelay() && (m_attemptConnType == MEDIA_CONN_TYPE_P2P_TCP || m_attemptConnType == MEDIA_CONN_TYPE_RTP || m_attemptConnType == MEDIA_CONN_TYPE_RTP_AES))
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "doFallback, trying SR RTP");
			return tryRTPServerRelayConnection();
		}
		else
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "doFallback, trying SR TCP");
			return tryServerRelayConnection();
		}
	}

	/**
	 * Resets the per-open state on the calling thread and then runs the whole open on a new worker
	 * thread. The sequence is: start an attempt, wait for the handshake, wait for the open result,
	 * wait for the first decoded frame, falling back under AUTO. The final result goes to
	 * handleConnectionOpen unless the user stopped first.
	 */
	protected void openMediaConnection(Device device, MediaConnType openConnectionType)
	{
	  LogUtils.println(TAG, "><><><><>< openMediaConnection");
		try
		{
			final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "openMediaConnection: " + openConnectionType;
			LogUtils.println(TAG, LOG_PREFIX);

			if (device instanceof TendDevice && ((TendDevice)device).shouldForceServerRelay())
				openConnectionType = MediaConnType.SERVER_RELAY;

			m_currentDevice = device;
			m_openConnType = openConnectionType;
			m_establishedConnType = MEDIA_CONN_TYPE_NONE;

			// Earlier entries would make sendRequireAVSend skip a type, so each open starts with
			// an empty map.
			mapConnectionInfo.clear();

			m_deviceAlias = device.getDeviceAlias();
      m_aesKey = device.getSettings().getAesKey();

			userStop = false; // 停止标志
			// Cleared so that a close during this open is not reported to the subclass until this
			// open has succeeded.
			notifiedConnectionOpenSucceed = false;

			final MediaConnType mediaConnType = openConnectionType;
			new Thread(() -> {
				LogUtils.println(TAG, LOG_PREFIX + " thread start");

				Error error = startFirstAttempt(device, mediaConnType);

				while (true)
				{
					if (error == null)
					{
						// Reached only when the current attempt's require was sent; the handshake
						// wait decides whether the device accepted it.
						error = waitingForHandshake(mediaConnType);
						if (userStop)
							break;

						if (error != null)
						{
              logConnectionFailure(error);

              if (mediaConnType == MediaConnType.RTP_AUTO)
								LogUtils.println(TAG, LOG_PREFIX + " handshake timeout, error=" + error.getCode());
							else
								LogUtils.println(TAG, LOG_PREFIX + " handshake timeout, error=" + error.getCode() + ", m_attemptConnType=" + m_attemptConnType);

							// Under AUTO, a handshake failure on any type other than TCP server
							// relay moves on to the next type and restarts the waits with its
							// start result.
							if (mediaConnType == MediaConnType.AUTO && m_attemptConnType != MEDIA_CONN_TYPE_SERVER_RELAY)
							{
								error = doFallback(device);
								continue;
							}

							break;
						}

						// The handshake succeeded, so waiting now until a connection object
						// reports its open result, or until the open fails to start.
						error = waitingForConnectResult(mediaConnType);
						if (userStop)
							break;

						if (error == null)
						{
							// Both flags are cleared just before the first-frame wait, so data or
							// frames from an earlier attempt do not count for this one.
							gotFirstFrame = false;
              gotFirstDecodedDataFrame = false;
							error = waitingForFirstDecodeDataFrame(m_establishedConnType);
							if (userStop || error == null)
								break;
						}
						else
						{
							if (mediaConnType == MediaConnType.RTP_AUTO)
								LogUtils.println(TAG, LOG_PREFIX + " connect failed, error=" + error.getCode());
							else
								LogUtils.println(TAG, LOG_PREFIX + " connect failed, error=" + error.getCode() + ", m_attemptConnType=" + m_attemptConnType);
						}

						// Both a failed open and a first-frame timeout lead here; AUTO pauses 50
						// ms, which leaves room for the stop work posted for the failed type, and
						// then tries the next type.
						if (mediaConnType == MediaConnType.AUTO && m_attemptConnType != MEDIA_CONN_TYPE_SERVER_RELAY)
						{
							try
							{
								Thread.sleep(50);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}

							error = doFallback(device);
							continue;
						}

						if (mediaConnType == MediaConnType.RTP_AUTO)
							LogUtils.println(TAG, LOG_PREFIX + " no need to fallback");
						else
							LogUtils.println(TAG, LOG_PREFIX + " no need to fallback, m_attemptConnType=" + m_attemptConnType);
					}
					else
					{
						if (mediaConnType == MediaConnType.RTP_AUTO)
							LogUtils.println(TAG, LOG_PREFIX + " start failed, error=" + error.getCode());
						else
							LogUtils.println(TAG, LOG_PREFIX + " start failed, error=" + error.getCode() + ", m_attemptConnType=" + m_attemptConnType);
					}

					break;
				}

				boolean success = (error == null);

				// After a user stop the subclass receives no open result, not even a failure.
				if (!userStop)
				{
					if (mediaConnType == MediaConnType.RTP_AUTO) 
						LogUtils.println(TAG, LOG_PREFIX + " connection open " + (success ? "succeed" : "failed"));
					else
						LogUtils.println(TAG, LOG_PREFIX + " connection open " + (success ? "succeed" : "failed") + ", m_attemptConnType=" + m_attemptConnType);

					// Only a successful open allows close events through and starts the no-data
					// check.
					if (success)
					{
						notifiedConnectionOpenSucceed = true;
						startDataReceiveTimer();
					}

					handleConnectionOpen(mediaConnType, error);
				}

				LogUtils.println(TAG, LOG_PREFIX + " thread exit");
			}, (m_isVideoConnection ? "Video" : "Audio") + "StartThread").start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * P2P direct connection method
	 * tryP2PDirectConnection
	 *
	 * @return Error, null means ok.
	 */
	private Error tryP2PDirectConnection()
	{
		// Set before any checks so that, even when validation fails, doFallback and
		// startFirstAttempt see P2P TCP as the failed type.
		m_attemptConnType = MEDIA_CONN_TYPE_P2P_TCP;

		if (m_currentDevice == null)
		{
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		DeviceCapabilities deviceCapabilities = m_currentDevice.getCapabilities();
		if (deviceCapabilities == null)
		{
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
		if (camCapabilities == null)
		{
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		DeviceNetwork deviceNetwork = m_currentDevice.getNetwork();
		if (deviceNetwork == null)
		{
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		DeviceNetworkEth deviceNetworkEth = deviceNetwork.getEthernet();

		// P2P TCP needs device support, an Ethernet record for the device's addresses and ports,
		// and an AES key; missing any of these gives an unsupported-protocol error.
		if (!camCapabilities.isP2PDirectSupported() || deviceNetworkEth == null || TextUtils.isEmpty(m_aesKey))
		{
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryP2PDirectConnection: P2P Local not supported");
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_CODE);
			return error;
		}

		// Clears the previous attempt's log flags and records the start of this attempt under this
		// type's log label.
		Bundle logBundle = new Bundle();
		ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance();

		// Reset flags for next attempt.
		if (m_isVideoConnection)
		{
			activityLogHelper.resetVideoFlags();
			logBundle.putString("cn", "VDTA ST");
			activityLogHelper.setLastVideoConnectionType("VDTA");
			activityLogHelper.addVideoConnectionLogDescriptionItem(logBundle);
		}
		else
		{
			activityLogHelper.resetAudioFlags();
			logBundle.putString("cn", "ADTA ST");
			activityLogHelper.setLastAudioConnectionType("ADTA");
			activityLogHelper.addAudioConnectionLogDescriptionItem(logBundle);
		}

		LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryP2PDirectConnection");

		// For P2P TCP this fails only when the type already exists; the accept it queues is
		// processed by handleAcceptAVReceive 10 ms later.
		if (!sendRequireAVSend(MEDIA_CONN_TYPE_P2P_TCP))
		{
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE);
			error.setField(m_isVideoConnection ? "requireVideoSendError" : "requireAudioSendError");
			return error;
		}

		return null;
	}

	/**
	 * RTP P2P connection method, sends the connection request.
	 *
	 * @return Error, null means ok.
	 */
	private Error tryRTPConnection() {
		// With no AES key the type is RTP (8), otherwise RTP_AES (9); both use the same connection
		// field and the same support check.
		int connType = TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES;
		m_attemptConnType = connType;

		if (m_currentDevice == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		DeviceCapabilities deviceCapabilities = m_currentDevice.getCapabilities();
		if (deviceCapabilities == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
		if (camCapabilities == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		if (!camCapabilities.isRtpSupported()) {
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryRTPConnection: RTP not supported");
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_CODE);
			return error;
		}

		ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance();
		android.os.Bundle logBundle = new android.os.Bundle();

		// Reset flags for next attempt.
		if (m_isVideoConnection)
			activityLogHelper.resetVideoFlags();
		else
			activityLogHelper.resetAudioFlags();

		// The log label depends on the media and on whether AES is used; the first entry marks the
		// start, and the next ones mark before and after sending the require.
		if (connType == MEDIA_CONN_TYPE_RTP){
			if (!m_isVideoConnection)
			{
				logBundle.putString("cn", "APRN ST");
				activityLogHelper.setLastAudioConnectionType("APRN");
			}
			else
			{
				logBundle.putString("cn", "VPRN ST");
				activityLogHelper.setLastVideoConnectionType("VPRN");
			}
		}
		else{ // RTP_AES
			if (!m_isVideoConnection)
			{
				logBundle.putString("cn", "APRA ST");
				activityLogHelper.setLastAudioConnectionType("APRA");
			}
			else
			{
				logBundle.putString("cn", "VPRA ST");
				activityLogHelper.setLastVideoConnectionType("VPRA");
			}
		}
		if (m_isVideoConnection)
			activityLogHelper.addVideoConnectionLogDescriptionItem(logBundle);
		else
			activityLogHelper.addAudioConnectionLogDescriptionItem(logBundle);

		logBundle.clear();

		if (m_isVideoConnection)
		{
			logBundle.putString("cn", activityLogHelper.getLastVideoConnectionType().trim());
			logBundle.putString("rv", "SN");
			activityLogHelper.addVideoConnectionLogDescriptionItem(logBundle);
		}
		else
		{
			logBundle.putString("cn", activityLogHelper.getLastAudioConnectionType().trim());
			logBundle.putString("ra", "SN");
			activityLogHelper.addAudioConnectionLogDescriptionItem(logBundle);
		}
		
		LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryRTPConnection");

		// A send failure returns a cannot-start error with the media-specific field name; success
		// adds a second log entry.
		if (!sendRequireAVSend(connType)) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE);
			error.setField(m_isVideoConnection ? "requireVideoSendError" : "requireAudioSendError");
			return error;
		}else{
			logBundle.clear();
			if (m_isVideoConnection)
			{
				logBundle.putString("cn", activityLogHelper.getLastVideoConnectionType().trim());
				logBundle.putString("rv", "RT");
				activityLogHelper.addVideoConnectionLogDescriptionItem(logBundle);
			}
			else
			{
				logBundle.putString("cn", activityLogHelper.getLastAudioConnectionType().trim());
				logBundle.putString("ra", "RT");
				activityLogHelper.addAudioConnectionLogDescriptionItem(logBundle);
			}
		}

		return null;
	}
	
	// RTP auto:  Try P2P & SR 
	private Error tryRTPAutoConnection() {
		// Cleared because both legs are tried. After the two calls below it holds 10 (RTP relay),
		// so RTP_AUTO handling elsewhere names both legs explicitly.
		m_attemptConnType = MEDIA_CONN_TYPE_NONE;

		if (m_currentDevice == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		DeviceCapabilities deviceCapabilities = m_currentDevice.getCapabilities();
		if (deviceCapabilities == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
		if (camCapabilities == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		if (!camCapabilities.isRtpSupported()) {
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryRTPAutoConnection: RTP not supported");
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_CODE);
			return error;
		}
		
		LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryRTPAutoConnection");
		
		// Both requires are sent one after the other, even when the first fails, so each leg gets
		// its own ConnectionInfo and session id.
		Error error1 = tryRTPConnection();
		Error error2 = tryRTPServerRelayConnection();

		// Fails only when both legs fail to start; one leg started is enough to go on to the
		// handshake wait.
		if (error1 != null && error2 != null) {
			error1 = new Error();
			error1.setCode(Constants.MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE);
			return error1;
		}
		
		return null; 
	}

	/**
	 * RTP connection through the server relay.
	 *
	 * @return Error, null means ok.
	 */
	private Error tryRTPServerRelayConnection() {
		// Uses the same capability checks as RTP peer-to-peer; only the type sent and the log
		// label differ.
		int connType = MEDIA_CONN_TYPE_RTP_SERVER_RELAY;
		m_attemptConnType = connType;

		if (m_currentDevice == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		} 

		DeviceCapabilities deviceCapabilities = m_currentDevice.getCapabilities();
		if (deviceCapabilities == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
		if (camCapabilities == null) {
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_INVALID_DEVICE_CODE);
			return error;
		}

		if (!camCapabilities.isRtpSupported()) {
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryRTPServerRelayConnection: RTP not supported");
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_CODE);
			return error;
		} 
		
		
		ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance();
		Bundle bundle = new Bundle();

		// Reset flags for next attempt.
		if (m_isVideoConnection)
		{
			activityLogHelper.resetVideoFlags();
			bundle.putString("cn", "VSRA ST");
			activityLogHelper.setLastVideoConnectionType("VSRA");
			activityLogHelper.addVideoConnectionLogDescriptionItem(bundle);
			bundle.clear();
			bundle.putString("cn", activityLogHelper.getLastVideoConnectionType().trim());
			bundle.putString("rv", "SN");

			activityLogHelper.addVideoConnectionLogDescriptionItem(bundle);
		}
		else
		{
			activityLogHelper.resetAudioFlags();
			bundle.putString("cn", "ASRA ST");
			activityLogHelper.setLastAudioConnectionType("ASRA");
			activityLogHelper.addAudioConnectionLogDescriptionItem(bundle);
			bundle.clear();
			bundle.putString("cn", activityLogHelper.getLastAudioConnectionType().trim());
			bundle.putString("ra", "SN");
			activityLogHelper.addAudioConnectionLogDescriptionItem(bundle);
		}

		LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryRTPServerRelayConnection");

		if (!sendRequireAVSend(connType))
		{
			Error error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE);
			error.setField(m_isVideoConnection ? "requireVideoSendError" : "requireAudioSendError");
			return error;
		}
		else
		{
			bundle.clear();

			if (m_isVideoConnection){
				bundle.putString("cn", activityLogHelper.getLastVideoConnectionType().trim());
				bundle.putString("rv", "RT");
				activityLogHelper.addVideoConnectionLogDescriptionItem(bundle);
			}
			else{
				bundle.putString("cn", activityLogHelper.getLastAudioConnectionType().trim());
				bundle.putString("ra", "RT");
				activityLogHelper.addAudioConnectionLogDescriptionItem(bundle);
			}
		}
		
		return null; 
	}
	
	// Server relay over TCP
		private Error tryServerRelayConnection()
		{
			// Performs no capability checks; the TCP server relay is the final type in AUTO
			// fallback, so its only possible failure is a failed command send.
			m_attemptConnType = MEDIA_CONN_TYPE_SERVER_RELAY;
			Bundle bundle = new Bundle();
			ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance();

			// Reset flags for next attempt.
			if (m_isVideoConnection)
			{
				activityLogHelper.resetVideoFlags();
				bundle.putString("cn", "VSTA ST");
				activityLogHelper.setLastVideoConnectionType("VSTA");
				activityLogHelper.addVideoConnectionLogDescriptionItem(bundle);
				bundle.clear();
				bundle.putString("cn", activityLogHelper.getLastVideoConnectionType().trim());
				bundle.putString("rv", "SN");

				activityLogHelper.addVideoConnectionLogDescriptionItem(bundle);
			}
			else
			{
				activityLogHelper.resetAudioFlags();
				bundle.putString("cn", "ASTA ST");
				activityLogHelper.setLastAudioConnectionType("ASTA");
				activityLogHelper.addAudioConnectionLogDescriptionItem(bundle);
				bundle.clear();
				bundle.putString("cn", activityLogHelper.getLastAudioConnectionType().trim());
				bundle.putString("ra", "SN");
				activityLogHelper.addAudioConnectionLogDescriptionItem(bundle);
			}

			
			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "tryServerRelayConnection");


			if (!sendRequireAVSend(MEDIA_CONN_TYPE_SERVER_RELAY))
		    {
				
				Error error = new Error();
				error.setCode(Constants.MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE);
				error.setField(m_isVideoConnection ? "requireVideoSendError" : "requireAudioSendError");
				return error;
			}
			else
			{
				bundle.clear();
				if (m_isVideoConnection){
					bundle.putString("cn", activityLogHelper.getLastVideoConnectionType().trim());
					bundle.putString("rv", "RT");
					activityLogHelper.addVideoConnectionLogDescriptionItem(bundle);
				}
				else{
					bundle.putString("cn", activityLogHelper.getLastAudioConnectionType().trim());
					bundle.putString("ra", "RT");
					activityLogHelper.addAudioConnectionLogDescriptionItem(bundle);
			}
		}
		
		return null;
	}

	/**
	 * Starts the first attempt for the requested type and, under AUTO, keeps falling back until an
	 * attempt starts or TCP server relay has failed. Returns null when a require was sent.
	 */
	private Error startFirstAttempt(Device device, MediaConnType openConnType) {
		Error error = null; 
		
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "startFirstAttempt: ";
		connectResultSignalled = false;
		
		switch (openConnType)
		{
		case AUTO :
		{
			// AUTO preference order: RTP peer-to-peer if the device allows it, then P2P TCP if
			// supported, then RTP relay if allowed, then TCP relay.
			if(device.shouldTryRtpP2p()){
				LogUtils.println(TAG, LOG_PREFIX + "Trying P2P RTP");
				error = tryRTPConnection();
			}
			else if(device.getCapabilities() != null && device.getCapabilities().getCamCapabilities() != null && device.getCapabilities().getCamCapabilities().isP2PDirectSupported()){
				LogUtils.println(TAG, LOG_PREFIX + "Trying P2P TCP");
				error = tryP2PDirectConnection();
			}
			else if(device.shouldTryRtpServerRelay()){
				LogUtils.println(TAG, LOG_PREFIX + "Trying SR RTP");
				error = tryRTPServerRelayConnection();
			}
			else{
				LogUtils.println(TAG, LOG_PREFIX + "Trying SR TCP");
				error = tryServerRelayConnection();
			}
			
			break;
		}
		case RTP_AUTO:
		{
			error = tryRTPAutoConnection();
			break;
		}
		case P2P_TCP :
		{
			error = tryP2PDirectConnection();
			break;
		}
		case RTP :
		{
			error = tryRTPConnection();
			break;
		}
		case RTP_SERVER_RELAY :
		{
			error = tryRTPServerRelayConnection();
			break;
		}
		case SERVER_RELAY :
		{
			error = tryServerRelayConnection();
			break;
		}
		// Reached only by a MediaConnType value that has no case of its own; every current value
		// has one.
		default :
		{
			error = new Error();
			error.setCode(Constants.MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_CODE);
			LogUtils.println(TAG, LOG_PREFIX + "Unsupported mediaConnType=" + openConnType);
			return error;
		}
		}
		
		// Only start failures loop here, such as unsupported protocol or a failed send; each pass
		// logs the failure and tries the next type.
		while(error != null){ // Start connection failed
      logConnectionFailure(error);

      if (openConnType != MediaConnType.AUTO || m_attemptConnType == MEDIA_CONN_TYPE_SERVER_RELAY) // No need to continue
			{
				LogUtils.println(TAG, LOG_PREFIX + " No need to retry, mediaConnType=" + openConnType + ", m_attemptConnType=" + m_attemptConnType);
				break;
			}

			error = doFallback(device);
		}

		return error;
	}

	/**
	 * Maps an open code to a public Error. 1003 and 1006 map to response timeout; 1004 and 1005
	 * also map to response timeout, with a field naming the media; 1002 maps to cannot start;
	 * every other code, 1000, 1001 and -1 included, maps to unknown.
	 */
	private Error errorForConnectionOpenCode(int openCode)
	{
		String errorCode;
		String paramName = null;
		switch (openCode)
		{
			case CONNECTION_OPEN_ERROR_CONNECT_TIMEOUT:
			case CONNECTION_OPEN_ERROR_FIRST_DATA_TIMEOUT:
				errorCode = Constants.MEDIA_CONNECTION_FAILURE_RESPONSE_TIMEOUT_CODE;
				break;

			case CONNECTION_OPEN_ERROR_ACCEPT_VIDEO_RECEIVE:
			{
				errorCode = Constants.MEDIA_CONNECTION_FAILURE_RESPONSE_TIMEOUT_CODE;
				paramName = "acceptVideoReceiveError";
				break;
			}

			case CONNECTION_OPEN_ERROR_ACCEPT_AUDIO_RECEIVE:
			{
				errorCode = Constants.MEDIA_CONNECTION_FAILURE_RESPONSE_TIMEOUT_CODE;
				paramName = "acceptAudioReceiveError";
				break;
			}
			
			case CONNECTION_OPEN_ERROR_START_FAILED:
			{
				errorCode = Constants.MEDIA_CONNECTION_FAILURE_CANNOT_START_CODE;
				break;
			}

			default:
			{
				errorCode = Constants.MEDIA_CONNECTION_FAILURE_UNKNOWN_CODE;
				break;
			}
		}

		Error error = new Error();
		error.setCode(errorCode);
		if (paramName != null)
			error.setField(paramName);
		return error;
	}

	/**
	 * Run on the handler thread when startConnection fails: it records start-failed (1002) for the
	 * type and wakes waitingForConnectResult directly, since no connection object will report an
	 * open result.
	 */
	private void handleConnectionOpenFailure(ConnectionInfo connectionInfo)
	{
    logConnectionFailure(errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_START_FAILED));

		connectionInfo.setConnectionOpenCode(CONNECTION_OPEN_ERROR_START_FAILED);
		synchronized (signalConnectResult)
		{
			connectResultSignalled = true;
			signalConnectResult.notify();
		}
	}

	/**
	 * Woken by handleAcceptAVReceive after an accept is recorded, and by closeMediaConnection.
	 */
	private final Object signalServerHandshake = new Object();

	/**
	 * Addresses for one P2P TCP attempt: this phone's local and public IPs and the device's
	 * "ip:port" to connect to.
	 */
	static class P2PDirectInfo
	{
		private final String myGlobalIp;
		private final String myLocalIp;
		private final String peerIpPort;

		P2PDirectInfo(String myLocalIp, String myGlobalIp, String peerIpPort)
		{
			this.myLocalIp = myLocalIp;
			this.myGlobalIp = myGlobalIp;
			this.peerIpPort = peerIpPort;
		}

		String getMyGlobalIp()
		{
			return myGlobalIp;
		}

		String getMyLocalIp()
		{
			return myLocalIp;
		}

		String getPeerIpPort()
		{
			return peerIpPort;
		}
	}

	/**
	 * Chooses where P2P TCP connects. On the same LAN it connects to the device's local address
	 * and port; otherwise it uses the device's UPnP mapping when that mapping is usable. Expects
	 * the device's network and Ethernet record, which tryP2PDirectConnection checked earlier.
	 */
	private P2PDirectInfo generateP2PDirectInfo()
	{
		DeviceNetworkEth deviceNetworkEth = m_currentDevice.getNetwork().getEthernet();

		final String inGlobalIP = ConnectionManager.getInstance().getGlobalIP();
		String myLocalIp = getLocalIpAddress();

		final String osGlobalIp = deviceNetworkEth.getGlobalIp();
		final String osLocalIp = deviceNetworkEth.getLocalIp();
		// Stays empty when neither the LAN case nor the UPnP case applies.
		String peerIpPort = "";

		final String upnpIp = deviceNetworkEth.getUpnpIp();
		final int upnpPort = deviceNetworkEth.getUpnpPort();
		
		if (areSameNetwork(inGlobalIP, myLocalIp, osGlobalIp, osLocalIp))
		{
			peerIpPort = osLocalIp + ":" + deviceNetworkEth.getLocalPort();
		}
		else if (upnpIp != null && !upnpIp.equals("0") && upnpPort != 0 && upnpIp.equals(osGlobalIp) && !osGlobalIp.equals(inGlobalIP))
		{
			// The UPnP mapping is used only when it is set (not null, not "0", port not 0), is on
			// the device's public IP, and that IP differs from this phone's; in that case this
			// phone's public IP replaces its local one.
			myLocalIp = inGlobalIP;
			peerIpPort = upnpIp + ":" + upnpPort;
		}

		return new P2PDirectInfo(myLocalIp, inGlobalIP, peerIpPort);
	}

	/**
	 * Handles the device's accept response for a requested media connection
	 * and starts the connection.
	 *
	 * @param connType   - the accepted connection type.
	 * @param mid   	 - the mid from the accept response.
	 * @param serverOpt  - the server option from the accept response.
	 */
	public void handleAcceptAVReceive(int connType, String mid, String serverOpt)
	{
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "handleAcceptAVReceive: ";

		LogUtils.println(TAG, LOG_PREFIX + "connType=" + connType + ", mid=" + mid + ", serverOpt=" + serverOpt);

		// Entries exist only for types required in the current open, so accepts for other types or
		// from earlier opens are ignored here.
		ConnectionInfo connectionInfo = mapConnectionInfo.get(connType);
		if (connectionInfo == null)
		{
			LogUtils.println(TAG, LOG_PREFIX + "connType=" + connType + " is not exist");
			return;
		}

		synchronized (objHandshake)
		{
			// Order of checks: the handshake must still be REQUIRE_SENT, the user must not have
			// stopped, nothing may be established yet, and outside RTP_AUTO the type must be the
			// current attempt. Every failed check except the first lookup sends a stop for that
			// type.
			if (connectionInfo.getHandshakeStatus() != ConnectionInfo.HandshakeStatus.REQUIRE_SENT)
			{
				LogUtils.println(TAG, LOG_PREFIX + "invalid handshakeStatus=" + connectionInfo.getHandshakeStatus() + " for connType=" + connType);
				sendStopAVReceive(connType);
				return;
			}

			if (userStop)
			{
				LogUtils.println(TAG, LOG_PREFIX + "user already called stop");
				sendStopAVReceive(connType);
				return;
			}

			// Under RTP_AUTO the losing leg's accept arrives here; the stop is skipped when it
			// repeats the type already established.
			if (m_establishedConnType != MEDIA_CONN_TYPE_NONE)
			{
				LogUtils.println(TAG, LOG_PREFIX + "already connected, m_establishedConnType=" + m_establishedConnType);
				if (m_establishedConnType != connType)
					sendStopAVReceive(connType);
				return;
			}

			if (m_openConnType != MediaConnType.RTP_AUTO && connType != m_attemptConnType)
			{
				LogUtils.println(TAG, LOG_PREFIX + "mis-matched, m_attemptConnType=" + m_attemptConnType);
				sendStopAVReceive(connType);
				return;
			}

			// Recorded before the notify below, so the woken handshake wait sees ACCEPT_RECEIVED.
			connectionInfo.setHandshakeResult(mid, serverOpt);
		}

		// Wake up the thread waiting for the handshake
		synchronized (signalServerHandshake)
		{
			signalServerHandshake.notify();
		}

		if (connType != MEDIA_CONN_TYPE_P2P_TCP)
			logHandleAcceptAVReceive();

		// The start command is sent only after the connection object has started; a failed start
		// is reported 50 ms later on the handler thread as an open failure.
		if (startConnection(connType, connectionInfo))
		{
			sendStartAVReceive(connType);
		}
		else
		{
			mMainHandler.postDelayed(() -> handleConnectionOpenFailure(connectionInfo), 50);
		}
	}

	/**
	 * Creates and starts the connection object for an accepted type, using the mid and serverOpt
	 * from the accept. Returns true when it started; on failure it posts stopConnection for the
	 * type and returns false. The result of the open arrives later through onConnectionOpen.
	 */
	private boolean startConnection(int connType, ConnectionInfo connectionInfo)
	{
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "startConnection: ";
		LogUtils.println(TAG, LOG_PREFIX + "connType=" + connType);

		final String mid = connectionInfo.getMid();
		final String serverOpt = connectionInfo.getServerOpt();

		Bundle logBundle = new Bundle();
		ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance();

		// The server-relay start reports nothing back here, so this branch always returns true.
		if (connType == MEDIA_CONN_TYPE_SERVER_RELAY)
		{
			sscpServerRelayConnection = new SscpServerRelayConnection(m_isVideoConnection, this);
			sscpServerRelayConnection.start(mid, serverOpt);
			if (m_isVideoConnection)
			{
				logBundle.putString("cn", (activityLogHelper.getLastVideoConnectionType() + " SS").trim());
				activityLogHelper.addVideoConnectionLogDescriptionItem(logBundle);
			}
			else
			{
				logBundle.putString("cn", (activityLogHelper.getLastAudioConnectionType() + " SS").trim());
				activityLogHelper.addAudioConnectionLogDescriptionItem(logBundle);
			}
			return true;
		}
		else if (connType == MEDIA_CONN_TYPE_P2P_TCP)
		{
			// P2P TCP connects using the local IP and peer "ip:port" placed in mid and serverOpt
			// by sendRequireAVSend, together with the AES key and the device's MAC address, within
			// a 2000 ms timeout.
			final String mac = m_currentDevice.getNetwork().getEthernet().getMacAddress();

			sscpP2PDirectConnection = new SscpP2PDirectConnection(this, m_isVideoConnection);

			sscpP2PDirectConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_P2P);

			if (sscpP2PDirectConnection.Start(mid, serverOpt, m_aesKey, mac))
			{
				return true;
			}
			else
			{
				mMainHandler.post(() -> stopConnection(connType));
				LogUtils.println(TAG, LOG_PREFIX + "startP2PDirect failed");
			}
		}
		else if (connType == MEDIA_CONN_TYPE_RTP || connType == MEDIA_CONN_TYPE_RTP_AES)
		{
			// RTP and RTP_AES share one connection field and a 2000 ms connect timeout; the relay
			// leg below uses its own field and 3000 ms.
			final String inLocalIp = getLocalIpAddress();

			sscpRtpConnection = new SscpRtpConnection(this, connType, m_isVideoConnection);

			sscpRtpConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_P2P);

			final boolean started = sscpRtpConnection.start(m_currentDevice, m_deviceAlias, m_userAlias, inLocalIp, serverOpt);

			if (m_isVideoConnection)
			{
				logBundle.putString("cn", (activityLogHelper.getLastVideoConnectionType() + " PS").trim());
				activityLogHelper.addVideoConnectionLogDescriptionItem(logBundle);
			}
			else
			{
				logBundle.putString("cn", (activityLogHelper.getLastAudioConnectionType() + " PS").trim());
				activityLogHelper.addAudioConnectionLogDescriptionItem(logBundle);
			}

			if (started)
			{
				return true;
			}
			else
			{
				mMainHandler.post(() -> stopConnection(connType));
				LogUtils.println(TAG, LOG_PREFIX + "startRTP failed");
			}
		}
		else if (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY)
		{
			final String inLocalIp = getLocalIpAddress();

			sscpRtpServerRelayConnection = new SscpRtpConnection(this, connType, m_isVideoConnection);

			sscpRtpServerRelayConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_SERVER_RELAY);

			if (sscpRtpServerRelayConnection.start(m_currentDevice, m_deviceAlias, m_userAlias, inLocalIp, serverOpt))
			{
				return true;
			}
			else
			{
				mMainHandler.post(() -> stopConnection(connType));
				LogUtils.println(TAG, LOG_PREFIX + "startRTP for Server-Relay failed");
			}
		}
		else
		{
			// No type outside 0, 2, 8, 9 and 10 has a connection object.
			mMainHandler.post(() -> stopConnection(connType));
			LogUtils.println(TAG, LOG_PREFIX + "Unsupported connection type:" + connType);
		}

		return false;
	}

	/**
	 * Stops one type: sends its stop command, clears the established type unless this is a losing
	 * RTP_AUTO leg, stops the no-data check once nothing is established, and stops and drops that
	 * type's connection object. A type of -1 is ignored.
	 */
	private void stopConnection(int connType)
	{
	  try {
      LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "stopConnection, openConnType=" + m_openConnType + ", attemptConnType=" + m_attemptConnType + ", establishedConnType=" + m_establishedConnType);

      if (connType == MEDIA_CONN_TYPE_NONE) {
        LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "stopConnection, invalid connType=" + connType);
        return;
      }

      sendStopAVReceive(connType);

      // Under RTP_AUTO, stopping the leg that is not established must leave the established one
      // running.
      if (m_openConnType == MediaConnType.RTP_AUTO && connType != m_establishedConnType)
        ;
      else
        m_establishedConnType = MEDIA_CONN_TYPE_NONE;

      if (m_establishedConnType == MEDIA_CONN_TYPE_NONE)
        stopDataReceiveTimer();

      if (connType == MEDIA_CONN_TYPE_SERVER_RELAY && sscpServerRelayConnection != null) {
        sscpServerRelayConnection.stop();
        sscpServerRelayConnection = null;
        LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "stopSR finished");
      }

      // RTP and RTP_AES share sscpRtpConnection, so either code stops it.
      if (connType == MEDIA_CONN_TYPE_RTP || connType == MEDIA_CONN_TYPE_RTP_AES) {
        if (sscpRtpConnection != null) {
          sscpRtpConnection.stop();
          sscpRtpConnection = null;
          LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "stopRTP finished");
        }
      }

      if (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY) {
        if (sscpRtpServerRelayConnection != null) {
          sscpRtpServerRelayConnection.stop();
          sscpRtpServerRelayConnection = null;
          LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "stopRTPServerRelay finished");
        }
      }

      if (connType == MEDIA_CONN_TYPE_P2P_TCP) {
        if (sscpP2PDirectConnection != null) {
          sscpP2PDirectConnection.stop();
          sscpP2PDirectConnection = null;
          LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "stopP2PDirect finished");
        }
      }
    }
    catch (Exception e){
      e.printStackTrace();
    }
	}

	/**
	 * Called on the handler thread, and only after a successful open was reported.
	 */
	protected abstract void handleConnectionClose(MediaConnType openConnType, int exitCode);

	/**
	 * Called on the worker thread once per open, with a null error on success; it is not called
	 * after a user stop.
	 */
	protected abstract void handleConnectionOpen(MediaConnType openConnType, Error error);

	/**
	 * Called on the timer's own thread, every 5 s while the gap in data stays at or over the
	 * limit.
	 */
	protected abstract void handleDataReceiveTimeout(long timeoutMS);

	/**
	 * Both data hooks run on the handler thread in arrival order, and only while running.
	 */
	protected abstract void handleP2PData(byte[] data, long sequence);

	protected abstract void handleServerRelayData(byte[] data);

	protected boolean isUserStop()
	{
		return userStop;
	}

	/**
	 * One field per connection object; stopConnection and the RTP_AUTO loser handling stop them
	 * and set them to null.
	 */
	private SscpServerRelayConnection sscpServerRelayConnection;

	protected SscpP2PDirectConnection sscpP2PDirectConnection;

	protected SscpRtpConnection sscpRtpConnection;

	protected SscpRtpConnection sscpRtpServerRelayConnection;

	/**
	 * Without an AuthenticationManager instance the constructor returns before setting the log
	 * prefix, the media kind, the user alias or the handler. Otherwise it starts a
	 * foreground-priority handler thread that runs every posted task of this instance in order.
	 */
	public MediaConnectionManager(boolean isVideoConnection)
	{
		if (AuthenticationManager.getInstance() == null)
			return;

		LOG_PREFIX_OF_MEDIA_TYPE = isVideoConnection ? "Video: " : "Audio: ";

		m_isVideoConnection = isVideoConnection;
		m_userAlias = AuthenticationManager.getInstance().getCurrentUser().getAlias();

		final HandlerThread handlerThread = new HandlerThread(isVideoConnection ? "VideoConnectionMainHandlerThread" : "AudioConnectionMainHandlerThread", Process.THREAD_PRIORITY_FOREGROUND);
		handlerThread.start();

		mMainHandler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Woken by onConnectionOpen and handleConnectionOpenFailure; connectResultSignalled records
	 * that a result arrived, so a notify that comes before the wait starts is not lost.
	 */
	private final Object signalConnectResult = new Object();

	private volatile boolean connectResultSignalled;

	/**
	 * Reads four bytes starting at index as an int, big-endian by default or little-endian when
	 * reverse is true; index + 3 must be inside the array. Example: bytes 01 02 03 04 give
	 * 0x01020304, or 0x04030201 when reversed.
	 */
	public static int byte2Int(boolean reverse, byte[] value, int index) {
		int b0 = value[index] & 255;
		int b1 = value[index + 1] & 255;
		int b2 = value[index + 2] & 255;
		int b3 = value[index + 3] & 255;
		return reverse ? ((b3 << 24) + (b2 << 16) + (b1 << 8) + b0) : ((b0 << 24) + (b1 << 16) + (b2 << 8) + b3);
	}

	/**
	 * Callback for the open result of a media connection.
	 *
	 * @param exitCode (int). 0 means success
	 */
	@Override
	public void onConnectionOpen(int connType, int exitCode)
	{
		// Open results come from the connection objects and are serialized by objConnectionOpen.
		// Under RTP_AUTO both legs report here. If neither leg has a result yet, this one
		// failed and the other leg was accepted, the result is only recorded and the stop command posted, without waking
		// waitingForConnectResult, so the open thread keeps waiting for the other leg. A first
		// success falls through to the common path below and becomes the established connection.
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "onConnectionOpen: ";

		// Exit code 0 is success; any other code is a failure code.
		boolean success = (exitCode == CONNECTION_OPEN_SUCCEED); // Succeed for 0

		synchronized (objConnectionOpen)
		{
			LogUtils.println(TAG, LOG_PREFIX + m_openConnType + ", connType=" + connType + ", success=" + success + ", code=" + exitCode);
			if (m_openConnType == MediaConnType.RTP_AUTO)
			{
				// The P2P leg is keyed 8 or 9 depending on the AES key, the same choice
				// tryRTPConnection made.
				ConnectionInfo connectionInfoP2P = mapConnectionInfo.get(TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES);
				ConnectionInfo connectionInfoSR = mapConnectionInfo.get(MEDIA_CONN_TYPE_RTP_SERVER_RELAY);

				// Both entries exist once tryRTPAutoConnection has sent both requires, even when
				// one send failed.
				if (connectionInfoSR == null || connectionInfoP2P == null)
				{

					LogUtils.println(TAG, LOG_PREFIX + m_openConnType + " ConnectionInfo is not exist");
					return;
				}

				final int connOpenCodeP2P = connectionInfoP2P.getConnectionOpenCode();
				final int connOpenCodeSR = connectionInfoSR.getConnectionOpenCode();

				if (connOpenCodeP2P == CONNECTION_OPEN_INIT && connOpenCodeSR == CONNECTION_OPEN_INIT)
				{
					LogUtils.println(TAG, LOG_PREFIX + "1st open result for RTP_AUTO");

					final ConnectionInfo otherInfo = (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY) ? connectionInfoP2P : connectionInfoSR;
					// The first result is a failure while the other leg has been accepted and may
					// still open: record the failure and stop this leg, but leave the worker
					// thread waiting.
					if (exitCode != CONNECTION_OPEN_SUCCEED && otherInfo.getHandshakeStatus() == ConnectionInfo.HandshakeStatus.ACCEPT_RECEIVED) // failed
					{
						if (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY)
						{
							connectionInfoSR.setConnectionOpenCode(exitCode);
							connectionInfoSR.setConnectStatus(ConnectionInfo.ConnectStatus.OPEN_FAILED);
						}
						else
						{
							connectionInfoP2P.setConnectionOpenCode(exitCode);
							connectionInfoP2P.setConnectStatus(ConnectionInfo.ConnectStatus.OPEN_FAILED);
						}

						mMainHandler.post(() -> sendStopAVReceive(connType));

						return;
					}
				}
				else
				{
					LogUtils.println(TAG, LOG_PREFIX + "2nd open result for RTP_AUTO, m_establishedConnType=" + m_establishedConnType);

					// With nothing established (the first result was a silent failure), the second
					// result falls through to the common path and decides the outcome.
					if (m_establishedConnType != MEDIA_CONN_TYPE_NONE)
					{
						if (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY)
						{
							connectionInfoSR.setConnectionOpenCode(exitCode);
							connectionInfoSR.setConnectStatus(ConnectionInfo.ConnectStatus.CLOSED);
						}
						else
						{
							connectionInfoP2P.setConnectionOpenCode(exitCode);
							connectionInfoP2P.setConnectStatus(ConnectionInfo.ConnectStatus.CLOSED);
						}

						// The loser is marked CLOSED; if it actually opened, its connection object
						// is stopped on the handler thread before its stop command is sent.
						final boolean openSucceeded = success;

						// If the second connection opened, close it before sending the stop command
						mMainHandler.post(() -> {
							if (openSucceeded)
							{
								if (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY)
								{
									if (sscpRtpServerRelayConnection != null)
									{
										LogUtils.println(TAG, LOG_PREFIX + "close SR for RTP_AUTO");

										sscpRtpServerRelayConnection.stop();
										sscpRtpServerRelayConnection = null;
									}
								}
								else
								{
									if (sscpRtpConnection != null)
									{
										LogUtils.println(TAG, LOG_PREFIX + "close P2P for RTP_AUTO");

										sscpRtpConnection.stop();
										sscpRtpConnection = null;
									}
								}
							}

							sendStopAVReceive(connType);
						});

						return;
					}
				}
			}

			// Common path: the result for this type sets running and the established type, is
			// recorded, and wakes the worker thread.
			ConnectionInfo connectionInfo = mapConnectionInfo.get(connType);
			if (connectionInfo == null)
			{
				LogUtils.println(TAG, LOG_PREFIX + "connType=" + connType + " is not exist");
				return;
			}

			running = success;
			m_establishedConnType = success ? connType : MEDIA_CONN_TYPE_NONE;

			connectionInfo.setConnectionOpenCode(exitCode);
			connectionInfo.setConnectStatus(success ? ConnectionInfo.ConnectStatus.OPEN_SUCCEED : ConnectionInfo.ConnectStatus.OPEN_FAILED);

			synchronized (signalConnectResult)
			{
				connectResultSignalled = true;
				signalConnectResult.notify(); // Wake up, 已经连接了(success) or 失败了(error)
			}

			// A failed type is told to stop on the handler thread, outside the open lock.
			if (!success)
				mMainHandler.post(() -> {
					sendStopAVReceive(connType);
				});
		}
	}

	/**
	 * Woken by onFirstDataDecoded and by closeMediaConnection.
	 */
	private final Object signalFirstDataFrame = new Object();

	/**
	 * Waits up to 3000 ms for an accept, then judges the outcome from the recorded handshake
	 * status rather than from the wakeup. An interrupt sends stop commands and returns unknown; a
	 * user stop sends stop commands and returns null; otherwise a missing accept marks TIME_OUT
	 * and returns an error.
	 */
	private Error waitingForHandshake(MediaConnType openConnType)
	{
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "waitingForHandshake: " + openConnType;

		LogUtils.println(TAG, LOG_PREFIX);

		long startTimeMS = System.currentTimeMillis();

		synchronized (signalServerHandshake)
		{
			try
			{
				// A single timed wait; an accept whose notify came before the wait started is
				// still seen in the status check below, only later.
				signalServerHandshake.wait(DEFAULT_SERVER_HANDSHAKE_TIMEOUT);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();

				if (openConnType == MediaConnType.RTP_AUTO)
				{
					sendStopAVReceive(TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES);
					sendStopAVReceive(MEDIA_CONN_TYPE_RTP_SERVER_RELAY);
				}
				else
					sendStopAVReceive(m_attemptConnType);

				return errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_UNKNOWN);
			}
		}

		if (userStop)
		{
			LogUtils.println(TAG, LOG_PREFIX + ", user stop");

			if (openConnType == MediaConnType.RTP_AUTO)
			{
				sendStopAVReceive(TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES);
				sendStopAVReceive(MEDIA_CONN_TYPE_RTP_SERVER_RELAY);
			}
			else
				sendStopAVReceive(m_attemptConnType);

			return null;
		}

		Error error = null;

		synchronized (objHandshake)
		{
			// Under RTP_AUTO one accepted leg is enough; if neither was accepted, both are marked
			// TIME_OUT and the result is code 1001.
			if (openConnType == MediaConnType.RTP_AUTO)
			{
				ConnectionInfo connectionInfoP2P = mapConnectionInfo.get(TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES);
				ConnectionInfo connectionInfoSR = mapConnectionInfo.get(MEDIA_CONN_TYPE_RTP_SERVER_RELAY);

				if (connectionInfoP2P == null || connectionInfoSR == null)
					error = errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_UNKNOWN);
				else if (connectionInfoP2P.getHandshakeStatus() != ConnectionInfo.HandshakeStatus.ACCEPT_RECEIVED
						&& connectionInfoSR.getHandshakeStatus() != ConnectionInfo.HandshakeStatus.ACCEPT_RECEIVED)
				{
					error = errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_SERVER_HANDSHAKE_TIMEOUT);
					connectionInfoP2P.setHandshakeStatus(ConnectionInfo.HandshakeStatus.TIME_OUT);
					connectionInfoSR.setHandshakeStatus(ConnectionInfo.HandshakeStatus.TIME_OUT);
				}
				else
					LogUtils.println(TAG, LOG_PREFIX + " succeed after " + (System.currentTimeMillis() - startTimeMS) + " ms");
			}
			else
			{
				// For a single type, no accept gives 1004 or 1005 depending on the media, which
				// map to response timeout with a field naming the media.
				ConnectionInfo connectionInfo = mapConnectionInfo.get(m_attemptConnType);
				if (connectionInfo == null)
					error = errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_UNKNOWN);
				else if (connectionInfo.getHandshakeStatus() != ConnectionInfo.HandshakeStatus.ACCEPT_RECEIVED)
				{
					LogUtils.println(TAG, LOG_PREFIX + " timeout after " + (System.currentTimeMillis() - startTimeMS) + " ms, connType=" + m_attemptConnType);
					error = errorForConnectionOpenCode(m_isVideoConnection ? CONNECTION_OPEN_ERROR_ACCEPT_VIDEO_RECEIVE : CONNECTION_OPEN_ERROR_ACCEPT_AUDIO_RECEIVE);
					connectionInfo.setHandshakeStatus(ConnectionInfo.HandshakeStatus.TIME_OUT);
				}
				else
					LogUtils.println(TAG, LOG_PREFIX + " succeed after " + (System.currentTimeMillis() - startTimeMS) + " ms, connType=" + m_attemptConnType);
			}
		}

		return error;
	}

	/**
	 * Waits for the subclass to report a decoded frame on the established type. Success returns
	 * null; a timeout or an interrupt posts stopConnection for the type and returns an error; a
	 * user stop posts the stop and returns null.
	 */
	private Error waitingForFirstDecodeDataFrame(int connType)
	{
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "waitingForFirstDecodeDataFrame: ";

		LogUtils.println(TAG, LOG_PREFIX + "connType=" + connType);

		long startTimeMS = System.currentTimeMillis();

		synchronized (signalFirstDataFrame)
		{
			final long timeoutMS;
			// TCP relay waits 30000 ms, RTP relay 3000 ms, and the peer-to-peer types 1500 ms.
			if (connType == MEDIA_CONN_TYPE_SERVER_RELAY)
				timeoutMS = DEFAULT_FIRST_DATA_RECEIVE_TIMEOUT_SERVER_RELAY;
			else if (connType == MEDIA_CONN_TYPE_RTP_SERVER_RELAY)
				timeoutMS = DEFAULT_FIRST_DATA_RECEIVE_TIMEOUT_RTP_SERVER_RELAY;
			else
				timeoutMS = DEFAULT_FIRST_DATA_RECEIVE_TIMEOUT_P2P;

			try
			{
				signalFirstDataFrame.wait(timeoutMS);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				mMainHandler.post(() -> stopConnection(connType));

				return errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_UNKNOWN);
			}
		}

		if (userStop)
		{
			LogUtils.println(TAG, LOG_PREFIX + m_openConnType + ", user stop, connType=" + connType);

			mMainHandler.post(() -> stopConnection(connType));

			return null;
		}

		Error error;

		// The flag, not the wakeup, decides success, so only a real onFirstDataDecoded call
		// counts.
		if (gotFirstDecodedDataFrame)
		{
			error = null;
			LogUtils.println(TAG, LOG_PREFIX + m_openConnType + ", succeed after " + (System.currentTimeMillis() - startTimeMS) + " ms, connType=" + connType);
		}
		else
		{
			error = errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_FIRST_DATA_TIMEOUT);
			LogUtils.println(TAG, LOG_PREFIX + m_openConnType + ", timeout after " + (System.currentTimeMillis() - startTimeMS) + " ms, connType=" + connType);
			// The established type is read when the task runs on the handler thread, not when it
			// is posted.
			mMainHandler.post(() -> stopConnection(m_establishedConnType));
		}

		return error;
	}

	/**
	 * Waits without a timeout until an open result is signalled or the user stops; connection
	 * objects apply their own connect timeouts. It then turns the recorded open code into null or
	 * an Error.
	 */
	private Error waitingForConnectResult(MediaConnType openConnType)
	{
		final String LOG_PREFIX = LOG_PREFIX_OF_MEDIA_TYPE + "waitingForConnectResult: ";

		LogUtils.println(TAG, LOG_PREFIX + openConnType);

		long startTimeMS = System.currentTimeMillis();

		synchronized (signalConnectResult)
		{
			try
			{
        // The loop rechecks both flags, so a result signalled before the wait began, or a spurious
        // wakeup, is handled correctly.
        while (!userStop && !connectResultSignalled)
          signalConnectResult.wait();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
        // On interrupt, every type this open might have started is stopped on the handler thread:
        // both legs under RTP_AUTO, otherwise the current attempt.
        mMainHandler.post(() -> {
          int connType;

          if (openConnType == MediaConnType.RTP_AUTO)
          {
            connType = TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES;
            stopConnection(connType);
            connType = MEDIA_CONN_TYPE_RTP_SERVER_RELAY;
          }
          else
            connType = m_attemptConnType;

          stopConnection(connType);

        });

        return errorForConnectionOpenCode(CONNECTION_OPEN_ERROR_UNKNOWN);
      }
    }

		if (userStop)
		{
			LogUtils.println(TAG, LOG_PREFIX + openConnType + ", user stop");

			mMainHandler.post(() -> {
				int connType;

				if (openConnType == MediaConnType.RTP_AUTO)
				{
					connType = TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES;
					stopConnection(connType);
					connType = MEDIA_CONN_TYPE_RTP_SERVER_RELAY;
				}
				else
					connType = m_attemptConnType;

				stopConnection(connType);
			});

			return null;
		}

		// Stays -1 if no entry exists, which errorForConnectionOpenCode turns into the unknown
		// error.
		int openCode = CONNECTION_OPEN_INIT;
		synchronized (objConnectionOpen)
		{
			if (openConnType == MediaConnType.RTP_AUTO)
			{
				ConnectionInfo connectionInfoP2P = mapConnectionInfo.get(TextUtils.isEmpty(m_aesKey) ? MEDIA_CONN_TYPE_RTP : MEDIA_CONN_TYPE_RTP_AES);
				ConnectionInfo connectionInfoSR = mapConnectionInfo.get(MEDIA_CONN_TYPE_RTP_SERVER_RELAY);

				if (connectionInfoSR != null && connectionInfoP2P != null)
				{
					final int connOpenCodeP2P = connectionInfoP2P.getConnectionOpenCode();
					final int connOpenCodeSR = connectionInfoSR.getConnectionOpenCode();

					// Either leg at 0 means success. Otherwise the code of the leg that has a
					// result is used, preferring P2P. Example: P2P recorded 1003 and the relay
					// recorded 1002, so 1003 is used, giving response timeout.
					if (connOpenCodeP2P == CONNECTION_OPEN_SUCCEED || connOpenCodeSR == CONNECTION_OPEN_SUCCEED)
						openCode = CONNECTION_OPEN_SUCCEED;
					else if (connOpenCodeP2P == CONNECTION_OPEN_INIT)
						openCode = connOpenCodeSR;
					else
						openCode = connOpenCodeP2P;
				}
			}
			else
			{
				ConnectionInfo connectionInfo = mapConnectionInfo.get(m_attemptConnType);
				if (connectionInfo != null)
					openCode = connectionInfo.getConnectionOpenCode();
			}
		}

		Error error;
		if (openCode == CONNECTION_OPEN_SUCCEED)
		{
			error = null;
			LogUtils.println(TAG, LOG_PREFIX + openConnType + " succeed after " + (System.currentTimeMillis() - startTimeMS) + " ms");
		}
		else
		{
			error = errorForConnectionOpenCode(openCode);
			LogUtils.println(TAG, LOG_PREFIX + openConnType + " failed after " + (System.currentTimeMillis() - startTimeMS) + " ms, error=" + openCode + ", " + error.getCode());
		}
    return error;
  }

  /**
   * Called by a subclass when its first frame decodes: sets the flag read by
   * waitingForFirstDecodeDataFrame, marks the established type FIRST_FRAME_DECODED, and wakes that
   * wait.
   */
  protected void onFirstDataDecoded() {
    gotFirstDecodedDataFrame = true;

    ConnectionInfo connectionInfo = mapConnectionInfo.get(
      m_establishedConnType);
    if (connectionInfo != null) {
      connectionInfo.setConnectStatus(
        ConnectionInfo.ConnectStatus.FIRST_FRAME_DECODED);
    }

    synchronized (signalFirstDataFrame) {
      signalFirstDataFrame.notify();
    }
  }

  /**
   * Writes a standard error entry and a failure entry under the last connection type label of this
   * media.
   */
  private void logConnectionFailure(Error error) {

		Bundle logBundle = new Bundle();
		ActivityLogHelper logHelper = ActivityLogHelper.getInstance();
      if (m_isVideoConnection){
			logHelper.addStandardVideoConnectionErrorLog(error);
			logBundle.putString("cn", (logHelper.getLastVideoConnectionType() + " FL").trim());
			logHelper.addVideoConnectionLogDescriptionItem(logBundle);
		}
      else{
        logHelper.addStandardAudioConnectionErrorLog(error);
				logBundle.putString("cn", (logHelper.getLastAudioConnectionType() + " FL").trim());
				logHelper.addAudioConnectionLogDescriptionItem(logBundle);
		}
    }

		/**
		 * Records in the activity log, for this media, that the accept arrived and that the start
		 * command is about to be sent.
		 */
		private void logHandleAcceptAVReceive()
		{

			Bundle logBundle = new Bundle();
			ActivityLogHelper logHelper = ActivityLogHelper.getInstance();

			if (m_isVideoConnection) {

				logHelper.setGotAcceptVideoReceive();
			logBundle.putString("av", "RC");
				logHelper.addVideoConnectionLogDescriptionItem(logBundle);
			logBundle.clear();
			logBundle.putString("sv", "SN");
				logHelper.addVideoConnectionLogDescriptionItem(logBundle);
			}
			else {
				logHelper.setGotAcceptAudioReceive();

				logBundle.putString("aa", "RC");
				logHelper.addAudioConnectionLogDescriptionItem(logBundle);
				logBundle.clear();
				logBundle.putString("sa", "SN");
				logHelper.addAudioConnectionLogDescriptionItem(logBundle);
			}
		}

    /**
     * Records in the activity log that the start command was sent for this media.
     */
    private void logSendStartAVReceive()
		{

			Bundle logBundle = new Bundle();
			ActivityLogHelper logHelper = ActivityLogHelper.getInstance();

			if (m_isVideoConnection)
			{logBundle.putString("sv", "RT");
				logHelper.addVideoConnectionLogDescriptionItem(logBundle);
			}
			else{
				logBundle.putString("sa", "RT");
      	logHelper.addAudioConnectionLogDescriptionItem(logBundle);
    }
  }

	/**
	 * Clamps to 5 through 180 seconds: 2 becomes 5, 60 stays 60, 500 becomes 180. The new value is
	 * used by the next check, but the first-check delay of a timer that is already running is
	 * unchanged.
	 */
	public void setDataReceiveTimeout(int timeoutSeconds)
	{
		if (timeoutSeconds < MIN_DATA_RECEIVE_TIMEOUT)
			this.dataReceiveTimeoutSeconds = MIN_DATA_RECEIVE_TIMEOUT;
		else
			this.dataReceiveTimeoutSeconds = Math.min(timeoutSeconds, MAX_DATA_RECEIVE_TIMEOUT);
	}

	/**
	 * Creates a new single-thread scheduler for each open. It checks first after the timeout and
	 * then every 5 s, calling handleDataReceiveTimeout whenever the time since the last data
	 * reaches the limit.
	 */
	protected void startDataReceiveTimer()
	{
		LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "Check data receive timer start");

		dataReceiveExecutor = Executors.newSingleThreadScheduledExecutor();
		checkDataReceiveTimer = dataReceiveExecutor.scheduleAtFixedRate(() -> {
			long currentTimeMs = System.currentTimeMillis();
			long timeoutMS = currentTimeMs - m_previousRecvTimeMs;

			// Example with a 30 s limit: a check made 32 s after the last data calls the hook with
			// 32000, and the calls repeat every 5 s until data resumes or the timer stops.
			if (timeoutMS >= dataReceiveTimeoutSeconds * 1000L)
				handleDataReceiveTimeout(timeoutMS);
		}, dataReceiveTimeoutSeconds, 5, TimeUnit.SECONDS);
	}

	/**
	 * Does nothing when no timer exists; otherwise cancels the check, interrupting a run in
	 * progress, and shuts down its executor so its thread ends.
	 */
	protected void stopDataReceiveTimer()
	{
		if (checkDataReceiveTimer != null)
		{
			try
			{
				checkDataReceiveTimer.cancel(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			checkDataReceiveTimer = null;

			if (dataReceiveExecutor != null)
			{
				dataReceiveExecutor.shutdownNow();
				dataReceiveExecutor = null;
			}

			LogUtils.println(TAG, LOG_PREFIX_OF_MEDIA_TYPE + "Check data receive timer stop");
		}
	}
}
