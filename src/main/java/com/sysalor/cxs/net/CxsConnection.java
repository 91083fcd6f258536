package com.sysalor.cxs.net;

import com.renriza.mobilesdk.LogUtils;
import com.sysalor.cxs.client.CXNetConnection;
import com.sysalor.cxs.util.ByteUtils;
import com.sysalor.cxs.util.CxnetParser;
import com.sysalor.cxs.util.ErrorMessages;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * A client's conversation with the CXS hub, in CXNET packets over CXNetConnection.
 *
 * Every request carries the hub header (name 'A', version 3, service 121, server "**", CryptoID 2)
 * and, after sign-in, the client id the hub handed out as its From. The hub answers a request with
 * the same action id, or with action id 1 and the error code as the options int.
 *
 * The conversation runs on up to four sockets to the same hub URL, so that a long refresh_wait or
 * a media channel never holds up another: commands, the refresh_wait poll, video and audio. Each
 * socket carries one request and its reply at a time.
 *
 * A command's reply data is a list of chunks, each [encoding: 1 byte][length: 4 bytes, little-endian
 * like every CXNET number][bytes];
 * encoding 1 is UTF-8 text, 2 binary command data, 3 video and 4 audio. The first chunk is "ACK"
 * or "NAK".
 */
public class CxsConnection {

	static final int ACTION_ERROR = 1;
	static final int ACTION_SIGN_IN = 110;
	static final int ACTION_SIGN_OUT = 111;
	static final int ACTION_COMMAND = 120;
	static final int ACTION_KEEP_ALIVE = 121;
	static final int ACTION_SET_COMM = 130;
	static final int ACTION_DELETE_COMM = 131;
	static final int ACTION_MEDIA = 132;

	static final int CHANNEL_CMD = 0;
	static final int CHANNEL_WAIT = 1;
	static final int CHANNEL_VIDEO = 2;
	static final int CHANNEL_AUDIO = 3;

	private static final String NO_CLIENT_ID = "00000000000000000000000000000000";

	/** Keep-alive types, as ConnectionManager numbers them. */
	private static final int KEEP_ALIVE_TYPE_AUDIO = 2;
	private static final int KEEP_ALIVE_TYPE_VIDEO = 3;

	private final int sessionTimeout;
	private final CXNetConnection[] channels = new CXNetConnection[4];
	private final Set<String> options = new LinkedHashSet<>();

	private String url = null;
	private String clientName = "";
	private String version = "";
	private String clientId = NO_CLIENT_ID;
	private boolean isSource = false;

	/**
	 * @param sessionTimeout seconds without traffic after which the hub may drop the session; it is
	 *                       sent with the sign-in
	 */
	public CxsConnection(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * Options are sent with the sign-in, e.g. "CX_SECURITY_SSL" when the URL is https.
	 */
	public void setOption(String option) {
		options.add(option);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Opens the command socket to the hub. The proxy arguments are unused: the hub is reached
	 * directly. Returns 0 when connected, -1 otherwise.
	 */
	public int connect(String url, String proxyHost, String proxyPort) {
		this.url = url;
		return channel(CHANNEL_CMD) != null ? 0 : -1;
	}

	/**
	 * Signs in with a user name and password, or as a device when deviceId is given. The reply
	 * properties are returned as the hub sent them (alias, id, CX_UNAME, p2p-host, redirects ...).
	 * A refused sign-in returns "NAK" with the message and "ERROR_CODE" as an Integer.
	 */
	public Properties signIn(String username, String password, int loginType, String deviceId,
							 String appType, Properties extra) {
		Properties request = new Properties();
		putIfSet(request, "CX_UNAME", username);
		putIfSet(request, "CX_PWD", password);
		putIfSet(request, "CX_DEVID", deviceId);
		putIfSet(request, "CX_APPTYPE", appType);
		putIfSet(request, "CX_CLIENT", clientName);
		putIfSet(request, "CX_VERSION", version);
		request.put("CX_LOGIN_TYPE", String.valueOf(loginType));
		request.put("CX_TIMEOUT", String.valueOf(sessionTimeout));
		if (!options.isEmpty()) {
			request.put("CX_OPTION", String.join(",", options));
		}
		if (extra != null) {
			request.putAll(extra);
		}
		isSource = deviceId != null;

		Properties result = new Properties();
		try {
			CxnetParser req = newRequest(ACTION_SIGN_IN);
			req.setDataProperties(request);
			CxnetParser res = exchange(CHANNEL_CMD, req);
			if (res == null) {
				result.put("ERROR_CODE", 703);
				result.put("NAK", ErrorMessages.getMessage(703));
			} else if (res.getActionId() == ACTION_SIGN_IN) {
				Properties data = res.getDataProperties();
				if (data != null) {
					result.putAll(data);
				}
				clientId = res.getFromString();
			} else {
				putError(result, res);
			}
		} catch (Exception e) {
			LogUtils.println("CxsConnection.signIn: " + e);
			result.put("NAK", "Unexpected error occurs");
		}
		return result;
	}

	/**
	 * Sends a command ("refresh_wait", "refresh_video", "device-add|..." ...) to the hub, or to the
	 * client dstId when given, and returns the reply chunks. Null when no reply came.
	 */
	public Vector<TextChunk> sendCommand(String cmd, String dstId) {
		try {
			CxnetParser req = newRequest(ACTION_COMMAND);
			req.setDataString(cmd);
			if (dstId != null) {
				req.setOptionsString(dstId);
			}
			CxnetParser res = exchange(channelForCommand(cmd), req);
			if (res == null) {
				return null;
			}
			if (res.getActionId() != ACTION_COMMAND) {
				Vector<TextChunk> nak = new Vector<>();
				byte[] b = "NAK".getBytes("UTF-8");
				nak.add(new TextChunk(b, 0, b.length, 1));
				return nak;
			}
			return readChunks(res.getDataBytes(), res.getDataLength());
		} catch (Exception e) {
			LogUtils.println("CxsConnection.sendCommand " + cmd + ": " + e);
			return null;
		}
	}

	public void sendKeepAlive(int type) {
		int channelIndex = type == KEEP_ALIVE_TYPE_VIDEO ? CHANNEL_VIDEO
				: type == KEEP_ALIVE_TYPE_AUDIO ? CHANNEL_AUDIO : CHANNEL_CMD;
		if (channelIndex != CHANNEL_CMD && channels[channelIndex] == null) {
			return;
		}
		CxnetParser req = newRequest(ACTION_KEEP_ALIVE);
		req.setOptionsInt(type);
		exchange(channelIndex, req);
	}

	/**
	 * True when this client signed in as a device, which is the source of its video and audio.
	 */
	public boolean getVideoFlag() {
		return isSource;
	}

	public boolean getAudioFlag() {
		return isSource;
	}

	/**
	 * Opens the video channel to dstId through the hub. Returns 0 when the hub accepted it, its
	 * error code when it refused, -1 when there was no reply.
	 */
	public int setCommVideo(boolean isSrc, String dstAppType, String dstId) {
		return setComm(CHANNEL_VIDEO, "video", isSrc, dstAppType, dstId);
	}

	public int setCommAudio(boolean isSrc, String dstAppType, String dstId) {
		return setComm(CHANNEL_AUDIO, "audio", isSrc, dstAppType, dstId);
	}

	/**
	 * Closes the video channel. showProgress belongs to the caller's UI and is not used here.
	 */
	public void deleteVideo(boolean showProgress) {
		deleteComm(CHANNEL_VIDEO);
	}

	public void deleteAudio(boolean showProgress) {
		deleteComm(CHANNEL_AUDIO);
	}

	/**
	 * Sends one video frame on the video channel. Media packets get no reply.
	 */
	public boolean sendVideo(byte[] data, int offset, int length, String appType, String dstId) {
		CXNetConnection channel = channels[CHANNEL_VIDEO];
		if (channel == null) {
			return false;
		}
		try {
			CxnetParser req = newRequest(ACTION_MEDIA);
			Properties opts = new Properties();
			putIfSet(opts, "app", appType);
			putIfSet(opts, "dst", dstId);
			req.setOptionsProperties(opts);
			req.setDataRange(data, offset, length);
			synchronized (channel) {
				return channel.write(req);
			}
		} catch (Exception e) {
			LogUtils.println("CxsConnection.sendVideo: " + e);
			return false;
		}
	}

	/**
	 * Sends one talkback packet of the given type on the audio channel.
	 */
	public boolean sendTalkback(byte[] data, int size, int type) {
		CXNetConnection channel = channels[CHANNEL_AUDIO];
		if (channel == null) {
			return false;
		}
		try {
			CxnetParser req = newRequest(ACTION_MEDIA);
			req.setOptionsInt(type);
			req.setDataRange(data, 0, size);
			synchronized (channel) {
				return channel.write(req);
			}
		} catch (Exception e) {
			LogUtils.println("CxsConnection.sendTalkback: " + e);
			return false;
		}
	}

	/**
	 * Signs out when signed in, then closes every socket.
	 */
	public void disconnect() {
		if (!NO_CLIENT_ID.equals(clientId) && channels[CHANNEL_CMD] != null) {
			CXNetConnection channel = channels[CHANNEL_CMD];
			synchronized (channel) {
				channel.write(newRequest(ACTION_SIGN_OUT));
			}
		}
		for (int i = 0; i < channels.length; i++) {
			closeChannel(i);
		}
		clientId = NO_CLIENT_ID;
	}

	private int setComm(int channelIndex, String media, boolean isSrc, String dstAppType, String dstId) {
		try {
			CxnetParser req = newRequest(ACTION_SET_COMM);
			Properties opts = new Properties();
			opts.put("media", media);
			opts.put("src", String.valueOf(isSrc));
			putIfSet(opts, "app", dstAppType);
			putIfSet(opts, "dst", dstId);
			req.setOptionsProperties(opts);
			CxnetParser res = exchange(channelIndex, req);
			if (res == null) {
				return -1;
			}
			if (res.getActionId() == ACTION_SET_COMM) {
				return 0;
			}
			int code = res.getActionId() == ACTION_ERROR ? res.getOptionsInt() : -1;
			return code != 0 ? code : -1;
		} catch (Exception e) {
			LogUtils.println("CxsConnection.setComm " + media + ": " + e);
			return -1;
		}
	}

	private void deleteComm(int channelIndex) {
		CXNetConnection channel = channels[channelIndex];
		if (channel == null) {
			return;
		}
		synchronized (channel) {
			channel.write(newRequest(ACTION_DELETE_COMM));
		}
		closeChannel(channelIndex);
	}

	private static int channelForCommand(String cmd) {
		if ("refresh_wait".equals(cmd)) {
			return CHANNEL_WAIT;
		} else if ("refresh_video".equals(cmd)) {
			return CHANNEL_VIDEO;
		} else if ("refresh_audio".equals(cmd)) {
			return CHANNEL_AUDIO;
		}
		return CHANNEL_CMD;
	}

	private CxnetParser newRequest(int actionId) {
		CxnetParser req = new CxnetParser();
		req.setName('A');
		req.setVersion(3);
		req.setServiceId(121);
		req.setServerId("**");
		req.setCryptoId(2);
		req.setActionId(actionId);
		req.setDirection(0);
		req.setFromString(clientId);
		req.clearConferenceId();
		req.clearOptions();
		req.clearData();
		return req;
	}

	/**
	 * Writes the request and reads the reply on one socket, opening it first when needed. Null
	 * when the socket can't be opened or the write or read fails.
	 */
	private CxnetParser exchange(int channelIndex, CxnetParser req) {
		CXNetConnection channel = channel(channelIndex);
		if (channel == null) {
			return null;
		}
		synchronized (channel) {
			if (!channel.write(req)) {
				return null;
			}
			return channel.receive();
		}
	}

	private synchronized CXNetConnection channel(int channelIndex) {
		if (channels[channelIndex] == null && url != null) {
			try {
				CXNetConnection connection = new CXNetConnection(url);
				connection.checkNullAuth();
				connection.reconnectIfNeeded(true);
				channels[channelIndex] = connection;
			} catch (Exception e) {
				LogUtils.println("CxsConnection: can't open " + url + ": " + e);
			}
		}
		return channels[channelIndex];
	}

	private synchronized void closeChannel(int channelIndex) {
		CXNetConnection channel = channels[channelIndex];
		channels[channelIndex] = null;
		if (channel != null) {
			channel.closeInBackground();
		}
	}

	private static Vector<TextChunk> readChunks(byte[] data, int length) {
		Vector<TextChunk> chunks = new Vector<>();
		int pos = 0;
		while (data != null && pos + 5 <= length) {
			int encoding = data[pos] & 0xFF;
			byte[] lenBytes = new byte[4];
			System.arraycopy(data, pos + 1, lenBytes, 0, 4);
			int chunkLength = ByteUtils.bytesToInt(lenBytes);
			pos += 5;
			if (chunkLength < 0 || pos + chunkLength > length) {
				break;
			}
			byte[] bytes = new byte[chunkLength];
			System.arraycopy(data, pos, bytes, 0, chunkLength);
			chunks.add(new TextChunk(bytes, 0, chunkLength, encoding));
			pos += chunkLength;
		}
		return chunks;
	}

	private static void putError(Properties result, CxnetParser res) {
		int error = 0;
		try {
			error = res.getActionId() == ACTION_ERROR ? res.getOptionsInt() : 0;
		} catch (Exception e) {
			LogUtils.println("CxsConnection: unreadable error reply " + e);
		}
		result.put("ERROR_CODE", error);
		result.put("NAK", error > 0 ? ErrorMessages.getMessage(error) : "CXC_ERROR_RETURN");
	}

	private static void putIfSet(Properties props, String key, String value) {
		if (value != null) {
			props.put(key, value);
		}
	}
}
