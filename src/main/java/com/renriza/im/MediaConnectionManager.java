/*
 * Sets up one audio or video stream from a device over server relay, direct P2P TCP, or RTP with
 * or without AES, and hands decoded frames to a subclass. setupMediaConnection picks a transport
 * and, except for direct P2P, sends a require-send command to the device. handleAcceptAVReceive
 * later sends start-receive and opens the relay socket or RTP session, using the endpoint stored
 * by handleAVMid. Results arrive through the P2P callback, the relay listener or one of the
 * timers, and a failed RTP or P2P attempt started in AUTO mode falls back to server relay.
 * Incoming data is queued and drained by a parse thread. All timers share the single timerFuture
 * slot, so scheduling one cancels the one before.
 */
package com.renriza.im;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.renriza.mobilesdk.ActivityLogHelper;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DeviceNetworkEth;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

import com.sysalor.cxs.util.ByteUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply handleConnType, handleConnResult, the two data processors and the data-timeout
 * callback. This class owns transport setup, timers and the parse thread.
 */
public abstract class MediaConnectionManager implements RenrizaP2PListener, ServerRelayListener 
{
	/**
	 * Public selection values for setupMediaConnection; getMediaConnTypeByValue maps the integer
	 * codes back to them, with both RTP codes becoming RTP.
	 */
	public enum MediaConnType { AUTO, SERVER_RELAY, P2P_TCP, RTP };
    public static final int MEDIA_TYPE_AUDIO_UNKNOWN = 0x2000;
    public static final int MEDIA_TYPE_AUDIO_LPCM8K = 0x2001;
    public static final int MEDIA_TYPE_AUDIO_G711 = 0x2002;
    public static final int MEDIA_TYPE_AUDIO_SPEEX = 0x2003;

    // media connection types: 0 - Server Relay; 2 - P2P Direct; 8/9 - RTP (plain/AES)
    public static final int MEDIA_CONN_TYPE_NONE = -1;
    
    public static final int MEDIA_CONN_TYPE_SERVER_RELAY = 0;

    public static final int MEDIA_CONN_TYPE_P2P_TCP = 2;

    public static final int MEDIA_CONN_TYPE_RTP = 8;
    public static final int MEDIA_CONN_TYPE_RTP_AES = 9;

    /**
     * Bounds and default, in seconds, for dataReceiveTimeout; setDataReceiveTimeout clamps to
     * them.
     */
    public static final int MIN_DATA_RECEIVE_TIMEOUT = 5;
    public static final int MAX_DATA_RECEIVE_TIMEOUT = 180;
    public static final int DEFAULT_DATA_RECEIVE_TIMEOUT = 30;
    /**
     * One queued chunk of incoming media plus its frame index and whether it came from the relay,
     * which selects the processor the parse thread calls.
     */
    public class ReceivedMediaData {
    	protected byte[] data = null;
    	protected long sequenceNumber = 0;
    	protected boolean isServerRelay = false;
    	
    	/**
    	 * Copies l bytes starting at offset o, so the caller may reuse its buffer. If the
    	 * allocation fails, data stays null. If the copy fails, data stays zero-filled and the
    	 * sequence and relay flag keep their defaults.
    	 */
    	public ReceivedMediaData(byte[] d, int o, int l, long s, boolean r) {
    		try {
    			data = new byte[l]; 
    			System.arraycopy(d, o, data, 0, l);
    			sequenceNumber = s;
    			isServerRelay = r;
    		}
    		catch (OutOfMemoryError e) {
    			e.printStackTrace();
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	/**
    	 * Keeps the caller's array reference without copying it.
    	 */
    	public ReceivedMediaData(byte[] d, long s, boolean r) {
    		data = d;
    		sequenceNumber = s;
    		isServerRelay = r;
    	}
    }
    /**
     * Index of the last P2P/RTP frame received; starting at -1 makes 0 the expected first index.
     */
    protected long m_lastFrameIndex = -1;
    /**
     * Looper of the HandlerThread made in the constructor; the server-relay fallback is posted
     * here so it runs off the timer and callback threads.
     */
    protected Handler mMainHandler = null;
	protected Device m_currentDevice = null;
	
	protected String m_deviceAlias = "";
	protected String m_deviceId = "";
	protected String m_aesKey = "";

	protected String m_peerId = "";
	/**
	 * Transport confirmed by a success callback; NONE until then and after stopConnection.
	 */
	protected int m_connType = MEDIA_CONN_TYPE_NONE;
	/**
	 * Transport last requested by a start method. The timeout and stop paths branch on it, and it
	 * can differ from m_connType while a connection is pending.
	 */
	protected int m_requireConnType = MEDIA_CONN_TYPE_NONE;
	
	/**
	 * Set only in AUTO mode for the RTP and P2P attempts. It is cleared before the fallback runs
	 * so a second failure reports instead of retrying.
	 */
	private boolean fallbackToServerRelay = false;
	
	private boolean m_isForVideo = true;

	private String localAlias = "";
	
	private String avMid = "";
	private String avEndpoint = "";
	
	private RenrizaP2PDirect p2pDirect = null;
	
	private Seedonkp2pWrapper rtpWrapper = null;
	
	private ServerRelaySocketManager serverRelaySocket = null;
    /**
     * Runs every timeout and the periodic data check, so their callbacks run on this one thread
     * rather than the main handler thread.
     */
    private final ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Shared by the require, connect, server-relay and data-receive timers; every schedule or stop
     * call cancels whatever is stored here first.
     */
    private ScheduledFuture<?> timerFuture;
	
	/**
	 * Built anew by each audio require-send and reused by the following start and stop receive
	 * commands; unused for video.
	 */
	private String audioSessionId = "";

    private int dataReceiveTimeout = DEFAULT_DATA_RECEIVE_TIMEOUT;
    /**
     * Wall-clock millis of the last item the parse thread processed. It stays 0 until data
     * arrives, so the first check after the initial delay reports a timeout if nothing was
     * processed.
     */
    private long lastDataReceiveTime = 0;

	protected abstract void handleConnType(int connType);

    /**
     * Vector methods are synchronized, so producers add and the parse thread removes without
     * holding parseLock; the lock only pairs wait with notify.
     */
    private Vector<ReceivedMediaData> receivedMediaQueue = new Vector<>();
    /**
     * Loop flag for the parse thread, set by startParseThread and cleared by stopParseThread.
     */
    private boolean isParsing = false;
    private final Object parseLock = new Object();
    private Thread parseThread = null;

    protected abstract void OnCheckDataReceiveTimeout(long time);

	/**
	 * The parse thread is stopped first, waiting until it exits, and only then is the transport
	 * torn down and stop-receive sent.
	 */
	public void closeMediaConnection()
	{
		stopParseThread();
		stopConnection();
	}
	
	/**
	 * With no AuthenticationManager instance it returns early, leaving localAlias empty and
	 * mMainHandler null.
	 */
	public MediaConnectionManager(boolean isForVideo)
	{
		if (AuthenticationManager.getInstance() == null) {
			return;
		}
		m_isForVideo = isForVideo;
		localAlias = AuthenticationManager.getInstance().getCurrentUser().getAlias();
		// Each manager owns its own foreground-priority looper thread, named by media kind.
		HandlerThread handlerThread = new HandlerThread(isForVideo ? "VideoConnectionMainHandlerThread" : "AudioConnectionMainHandlerThread",
				Process.THREAD_PRIORITY_FOREGROUND);
		handlerThread.start();
		mMainHandler = new Handler(handlerThread.getLooper());
	}

	public Device getCurrentDevice()
	{
		return m_currentDevice;
	}
	
	/**
	 * Must run before handleAcceptAVReceive: avMid and avEndpoint are read there for the relay
	 * socket, and avEndpoint is parsed as host:port for RTP.
	 */
	public void handleAVMid(String avMid, String avEndpoint)
	{
		this.avMid = avMid;
		this.avEndpoint = avEndpoint;
	}
	
	/**
	 * Called once the device accepts the require request. It logs the attempt, then sends
	 * start-receive and opens the receiving side of whichever transport was required.
	 */
	public void handleAcceptAVReceive()
	{
		Bundle dataBundle = new Bundle();
		ActivityLogHelper helper = ActivityLogHelper.getInstance();
		if (m_isForVideo) {
        	dataBundle.putString("sv", "SN");
        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
		}
		else {
        	dataBundle.putString("sa", "SN");
        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
		}
		// A confirmed transport means this accept is stale, so it is ignored.
		if (m_connType != MEDIA_CONN_TYPE_NONE) {
			LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::handleAcceptAVReceive: invalid status");
			return;
		}
		if (sendStartReceive(m_deviceAlias)) {
			// start-receive succeeded, so the pending require timeout is cancelled before a new
			// timer is armed below.
			cancelPendingTimer();
			dataBundle.clear();
			if (m_isForVideo) {
	        	dataBundle.putString("sv", "RT");
	        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			else {
	        	dataBundle.putString("sa", "RT");
	        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			if (m_requireConnType == MEDIA_CONN_TYPE_SERVER_RELAY) {
				// The relay socket reports back through handleServerRelayConnResult, and
				// scheduleServerRelayTimeout arms a 30 s failure timer in the shared slot.
				serverRelaySocket = new ServerRelaySocketManager(m_isForVideo, this);
				serverRelaySocket.start(avMid, avEndpoint);
				scheduleServerRelayTimeout();
				dataBundle.clear();
				if (m_isForVideo) {
		        	dataBundle.putString("cn", (helper.getLastVideoConnectionType() + " SS").trim());
		        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
				}
				else {
		        	dataBundle.putString("cn", (helper.getLastAudioConnectionType() + " SS").trim());
		        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
				}
			}
			else {
				boolean bSuccess = false;
				if (m_requireConnType == MEDIA_CONN_TYPE_RTP || m_requireConnType == MEDIA_CONN_TYPE_RTP_AES) {
					int delimiterPos = avEndpoint.indexOf(":");
					String localRTPIP = avEndpoint.substring(0, delimiterPos);
					String localRTPPortStr = avEndpoint.substring(delimiterPos + 1);

					String isSelfAlias = localAlias;
					String myip = getLocalIpAddress();
					String pip = localRTPIP;
					String pport = localRTPPortStr;
					int nport = Integer.parseInt(pport);
					String peerId = m_deviceAlias;
					bSuccess = startRTP(peerId, isSelfAlias, myip, pip, nport);
					dataBundle.clear();
					if (m_isForVideo) {
			        	dataBundle.putString("cn", (helper.getLastVideoConnectionType() + " PS").trim());
			        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
					}
					else {
			        	dataBundle.putString("cn", (helper.getLastAudioConnectionType() + " PS").trim());
			        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
					}
				}
				// Only the RTP branch sets bSuccess, so any other required type reaches this line
				// as a failure. handleP2PConnResult may then start the server-relay fallback.
				if (!bSuccess) {
					handleP2PConnResult(m_requireConnType, false);
				}
			}
    	}
		else {
			// start-receive could not be sent. The failure is reported directly with no fallback
			// attempt.
			cancelPendingTimer();
			handleConnResult(getMediaConnTypeByValue(m_requireConnType), false);
		}
	}
	
    @Deprecated
    public boolean isP2PDirect() {
    	return (m_connType == MEDIA_CONN_TYPE_P2P_TCP);
    }
    
    /**
     * Runs on mMainHandler. It does nothing when relay was already the requirement. Otherwise it
     * tears down the failed transport, which also resets both connection types, and then requests
     * server relay.
     */
    private void fallbackToServerRelay() {
    	if (m_requireConnType == MEDIA_CONN_TYPE_SERVER_RELAY) {
    		return;
    	}
    	stopConnection();
    	fallbackToServerRelay = false;
    	if (!startServerRelay()) {
			handleConnResult(getMediaConnTypeByValue(MEDIA_CONN_TYPE_SERVER_RELAY), false);
    	}
    }
    
	/**
	 * Cancels the shared timer and releases the transport objects for the current requirement. The
	 * relay socket is stopped but its reference kept, while the P2P and RTP objects are nulled.
	 */
	private void stopConnection()
	{
		try {
			stopDataReceiveTimer();
			if (m_requireConnType == MEDIA_CONN_TYPE_SERVER_RELAY) {
				if (serverRelaySocket != null) {
					serverRelaySocket.stop();
					LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::stopSR finished");
				}
			}
			else {
				if (p2pDirect != null) {
					p2pDirect.Stop();
					p2pDirect = null;
					LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::stopP2PDirect finished");
				}
				if (rtpWrapper != null) {
					rtpWrapper.release();
					rtpWrapper = null;
					LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::stopRTP finished");
				}
			}
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
		// Direct P2P never sent a require-send, so it gets no stop-receive. This check must run
		// before m_requireConnType is reset below.
		if (m_requireConnType != MEDIA_CONN_TYPE_P2P_TCP) {
			sendStopReceive(m_deviceAlias);
		}
		m_connType = MEDIA_CONN_TYPE_NONE;
		m_requireConnType = MEDIA_CONN_TYPE_NONE;
	}
		
	/**
	 * Starts the parse thread before any transport so early data has a consumer. In AUTO mode it
	 * tries RTP, then direct P2P, then relay, according to device capabilities.
	 */
	public void setupMediaConnection(Device device, MediaConnType connectionType)
	{
		startParseThread();
		try {
			fallbackToServerRelay = false;
			boolean bSuccess = true;
			
			// Caches key, device and alias, which all later start methods and commands read.
			m_aesKey = device.getSettings().getAesKey();
			m_currentDevice = device;
			m_deviceAlias = device.getDeviceAlias();
			
			switch (connectionType) {
				case SERVER_RELAY:
					bSuccess = startServerRelay();
					break;
				case P2P_TCP:
					bSuccess = startP2PDirectConnection();
					break;
				case RTP:
					bSuccess = startRtp();
					break;
				case AUTO:
				default:
					// Only the RTP and P2P choices enable fallback; when relay is the first choice
					// there is nothing further to fall back to.
					if (device.getCapabilities().getCamCapabilities().isRtpSupported()) {
						fallbackToServerRelay = true;
						bSuccess = startRtp();
					}
					else if (device.getCapabilities().getCamCapabilities().isP2PDirectSupported()) {
						fallbackToServerRelay = true;
						bSuccess = startP2PDirectConnection();
					}
					else {
						bSuccess = startServerRelay();
					}
					break;
			}
			if (!bSuccess) {
				ActivityLogHelper helper = ActivityLogHelper.getInstance();
				Bundle dataBundle = new Bundle();
				if (m_isForVideo) {
					helper.addStandardVideoConnectionErrorLog();
		        	dataBundle.putString("cn", (helper.getLastVideoConnectionType() + " FL").trim());
		        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
				}
				else {
					helper.addStandardAudioConnectionErrorLog();
		        	dataBundle.putString("cn", (helper.getLastAudioConnectionType() + " FL").trim());
		        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
				}
				// A synchronous start failure falls back here at once; asynchronous failures fall
				// back through handleP2PConnResult instead.
				if (fallbackToServerRelay) {
					LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::setupMediaConnection failed, connectionType=" + m_requireConnType + "fall back to Server-Relay");
					bSuccess = startServerRelay();
				}
				// m_requireConnType holds whatever the last start attempt set, such as
				// SERVER_RELAY after a fallback. startRtp leaves it unchanged when RTP is
				// unsupported.
				if (!bSuccess) {
					LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::setupMediaConnection failed, connectionType=" + m_requireConnType);
					m_connType = MEDIA_CONN_TYPE_NONE;
					stopParseThread();
					handleConnResult(getMediaConnTypeByValue(m_requireConnType), false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			stopParseThread();
			handleConnResult(getMediaConnTypeByValue(m_requireConnType), false);
		}
	}
	
	/**
	 * Returns false without touching m_requireConnType when the device lacks RTP support. A
	 * non-empty AES key selects code 9 and an empty one code 8, and the code is sent in
	 * require-send.
	 */
	private boolean startRtp() {
		boolean bSuccess = false;
		// make the require
		if (m_currentDevice.getCapabilities().getCamCapabilities().isRtpSupported()) { 			
			Bundle dataBundle = new Bundle();
			ActivityLogHelper helper = ActivityLogHelper.getInstance();
			if (!TextUtils.isEmpty(m_aesKey)) {
				m_requireConnType = MEDIA_CONN_TYPE_RTP_AES;
    			if (!m_isForVideo) {
    	        	dataBundle.putString("cn", "APRA ST");
    	        	helper.setLastAudioConnectionType("APRA");
    			}
    			else {
    	        	dataBundle.putString("cn", "VPRA ST");
    	        	helper.setLastVideoConnectionType("VPRA");
    			}
			}
			else {
				m_requireConnType = MEDIA_CONN_TYPE_RTP;
    			if (!m_isForVideo) {
    	        	dataBundle.putString("cn", "APRN ST");
    	        	helper.setLastAudioConnectionType("APRN");
    			}
    			else {
    	        	dataBundle.putString("cn", "VPRN ST");
    	        	helper.setLastVideoConnectionType("VPRN");
    			}
			}
			if (m_isForVideo) {
            	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			else {
            	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			dataBundle.clear();
			if (m_isForVideo) {
	        	dataBundle.putString("cn", helper.getLastVideoConnectionType().trim());
	        	dataBundle.putString("rv", "SN");
	        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			else {
	        	dataBundle.putString("cn", helper.getLastAudioConnectionType().trim());
	        	dataBundle.putString("ra", "SN");
	        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
            // On success the require timeout is 1.5 s; if the device's accept does not cancel it
            // first, onRequireTimeout reports failure.
            bSuccess = sendRequireSend(m_deviceAlias, m_requireConnType);
    		if (bSuccess) {
    			dataBundle.clear();
    			if (m_isForVideo) {
    	        	dataBundle.putString("cn", helper.getLastVideoConnectionType().trim());
    	        	dataBundle.putString("rv", "RT");
    	        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
    			}
    			else {
    	        	dataBundle.putString("cn", helper.getLastAudioConnectionType().trim());
    	        	dataBundle.putString("ra", "RT");
    	        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
    			}
    			scheduleRequireTimeout();
    			handleConnType(m_requireConnType);
    		}
		}
		return bSuccess;
	}
	
	/**
	 * Requests relay with code 0. Its require timeout is 3 s instead of 1.5 s.
	 */
	private boolean startServerRelay()
	{
		if (m_isForVideo) {
			Bundle dataBundle = new Bundle();
        	dataBundle.putString("cn", "VSTA ST");
        	ActivityLogHelper.getInstance().setLastVideoConnectionType("VSTA");
        	ActivityLogHelper.getInstance().addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
		}
		else {
			Bundle dataBundle = new Bundle();
        	dataBundle.putString("cn", "ASTA ST");
        	ActivityLogHelper.getInstance().setLastAudioConnectionType("ASTA");
        	ActivityLogHelper.getInstance().addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
		}
		boolean bSuccess = false;
		m_requireConnType = MEDIA_CONN_TYPE_SERVER_RELAY;
		
		Bundle dataBundle = new Bundle();
		ActivityLogHelper helper = ActivityLogHelper.getInstance();
		if (m_isForVideo) {
        	dataBundle.putString("cn", helper.getLastVideoConnectionType().trim());
        	dataBundle.putString("rv", "SN");
        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
		}
		else {
        	dataBundle.putString("cn", helper.getLastAudioConnectionType().trim());
        	dataBundle.putString("ra", "SN");
        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
		}
		bSuccess = sendRequireSend(m_deviceAlias, m_requireConnType);
		if (bSuccess) {
			dataBundle.clear();
			if (m_isForVideo) {
	        	dataBundle.putString("cn", helper.getLastVideoConnectionType().trim());
	        	dataBundle.putString("rv", "RT");
	        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			else {
	        	dataBundle.putString("cn", helper.getLastAudioConnectionType().trim());
	        	dataBundle.putString("ra", "RT");
	        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			scheduleRequireTimeout();
			handleConnType(MEDIA_CONN_TYPE_SERVER_RELAY);
		}
		return bSuccess;
	}

	/**
	 * Connects straight to the device's TCP port without any require-send. It needs P2P support,
	 * Ethernet info and a non-empty AES key, and uses either the LAN address or a UPnP mapping.
	 */
	private boolean startP2PDirectConnection()
	{
    	boolean bSuccess = false;
		// Set before the checks, so even an early failure is attributed to P2P_TCP.
		m_requireConnType = MEDIA_CONN_TYPE_P2P_TCP;
    	DeviceNetworkEth eth = m_currentDevice.getNetwork().getEthernet();
		if(m_currentDevice.getCapabilities().getCamCapabilities().isP2PDirectSupported() && eth != null && !TextUtils.isEmpty(m_aesKey))
		{
			String myGip = ConnectionManager.getInstance().getGlobalIP();
			String myip = getLocalIpAddress();
			String currentGip = eth.getGlobalIp();
			String currentLip = eth.getLocalIp();
	
			// Same network means the device's local IP and port are used as they are.
			bSuccess = areSameNetwork(myGip, myip, currentGip, currentLip);
			String pip = eth.getUpnpIp();
			String sessionId = eth.getMacAddress();
			int nport = eth.getLocalPort();
			int pport = eth.getUpnpPort();
		    // Not in the same network!
			if (!bSuccess) {
				// Try to use UPnP?
				if (pip != null && !pip.equals("0") && pport != 0 && pip.equals(currentGip) && !currentGip.equals(ConnectionManager.getInstance().getGlobalIP()))
				{
	    			// The UPnP route applies when the device has a mapping on its own global IP
	    			// and the phone is outside that public address. The phone then connects to the
	    			// mapped port and gives its global IP as its own address.
	    			nport = pport;
	    			currentLip = pip;
	    			myip = myGip;
	    			bSuccess = true;
				}
				else {
					bSuccess = false;
					nport = 0;
					currentLip = null;
				}
			
			}
			LogUtils.println( (m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::setupP2PConnection: myip=" + myip + ", m_myGip=" + myGip + ", pip=" + currentLip + ", pport=" + nport + ", mac=" + sessionId);
			if (bSuccess) {
    			Bundle dataBundle = new Bundle();
				if (m_isForVideo) {
	            	dataBundle.putString("cn", "VDTA ST");
	            	ActivityLogHelper.getInstance().setLastVideoConnectionType("VDTA");
	            	ActivityLogHelper.getInstance().addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
				}
				else {
	            	dataBundle.putString("cn", "ADTA ST");
	            	ActivityLogHelper.getInstance().setLastAudioConnectionType("ADTA");
	            	ActivityLogHelper.getInstance().addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
				}
				// The Ethernet MAC address serves as the session id; the AES key is passed down
				// for the stream.
				bSuccess = startP2PDirect(m_requireConnType, m_deviceAlias, localAlias, myip, currentLip, nport, sessionId, m_aesKey);
				if (!bSuccess) {
					dataBundle.clear();
					if (m_isForVideo) {
		            	dataBundle.putString("cn", "VDTA FL");
		            	ActivityLogHelper.getInstance().setLastVideoConnectionType("VDTA");
		            	ActivityLogHelper.getInstance().addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
					}
					else {
		            	dataBundle.putString("cn", "ADTA FL");
		            	ActivityLogHelper.getInstance().setLastAudioConnectionType("ADTA");
		            	ActivityLogHelper.getInstance().addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
					}
				}
			}
		}
		// On success the 1.5 s require timeout is armed. The P2P callback's start event then
		// replaces it with a connect timeout.
		if (bSuccess) {
			scheduleRequireTimeout();
			handleConnType(MEDIA_CONN_TYPE_P2P_TCP);
		}
		return bSuccess;
	}
	
	/**
	 * True only on Wi-Fi when both sides share a global IP and either the device's local IP equals
	 * that global IP or both local IPs fall in the DHCP subnet. Any parse error returns false.
	 */
	public static boolean areSameNetwork(String myGip, String myip, String currentGip, String currentLip) {
		boolean bSuccess = false;
    	try {
    		if (SdkConfig.getAppContext() == null) {
    			return false;
    		}
    		ConnectivityManager cm = (ConnectivityManager) SdkConfig.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	    if (wifi != null && wifi.isConnected()) {
		    	if(myGip != null && currentGip != null && myGip.equalsIgnoreCase(currentGip)) {
		    		if (myip != null && currentLip != null) {
		    			// A device whose local address equals its global one sits directly on the
		    			// shared public address, so no subnet test is needed.
		    			if (currentLip.equalsIgnoreCase(currentGip)) {
		    				bSuccess = true;
		    			}
		    			else {
							int netmask = ((WifiManager) SdkConfig.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().netmask;
	
							String[] myipParts = myip.split("\\.");
					        int myip_i = (Integer.parseInt(myipParts[3]) << 24) | (Integer.parseInt(myipParts[2]) << 16) | (Integer.parseInt(myipParts[1]) << 8) | Integer.parseInt(myipParts[0]);
					        
					        String[] remoteParts = currentLip.split("\\.");
					        int remote_i = (Integer.parseInt(remoteParts[3]) << 24) | (Integer.parseInt(remoteParts[2]) << 16) | (Integer.parseInt(remoteParts[1]) << 8) | Integer.parseInt(remoteParts[0]);
					        
					        if ((myip_i & netmask) == (remote_i & netmask)) {
					        	bSuccess = true;
					        }
		    			}
		    		}
		    	}
    	    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	public static String getLocalIpAddress() {
		if (SdkConfig.getAppContext() == null) {
			return "0.0.0.0";
		}
        ConnectivityManager connManager = (ConnectivityManager) SdkConfig.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWifi != null && mWifi.isConnected()) {
	        WifiManager wifiManager = (WifiManager) SdkConfig.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifiManager.getConnectionInfo().getIpAddress();
			String strIp = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			return strIp;
        }
        else if (mobile != null && mobile.isConnected()) {
	        try {
	    		Enumeration<NetworkInterface> networkInterfaceEnum = NetworkInterface.getNetworkInterfaces();
	    		while (networkInterfaceEnum.hasMoreElements()) {
	    			NetworkInterface nif = networkInterfaceEnum.nextElement();
	    			LogUtils.println("===== interface details:" + nif.toString());
	    			Enumeration<InetAddress> nifAdressEnum = nif.getInetAddresses();
	    			while (nifAdressEnum.hasMoreElements()) {
	    				InetAddress address = (InetAddress)nifAdressEnum.nextElement();
	    				String ss = address.getHostAddress();
	    				LogUtils.println("ss=" + ss);
	    				boolean bIsLoopback = address.isLoopbackAddress();
	    				if (!bIsLoopback && (address instanceof Inet4Address)) {
	    					LogUtils.println("interface name: " + nif.getName() + ";   display name: " + nif.getDisplayName());
	    					return ss;
	    				}
	    			}
	    		}
	    	} 
	        catch (SocketException e) {
	    		e.printStackTrace();
	    	}
        }
    	return "0.0.0.0";
	}
	
	/**
	 * Unlisted codes, including NONE (-1), map to SERVER_RELAY by default.
	 */
	protected static MediaConnType getMediaConnTypeByValue(int connType) {
		MediaConnType type = MediaConnType.SERVER_RELAY;
		switch (connType) {
			case MEDIA_CONN_TYPE_SERVER_RELAY:
				type = MediaConnType.SERVER_RELAY;
				break;
			case MEDIA_CONN_TYPE_P2P_TCP:
				type = MediaConnType.P2P_TCP;
				break;
			case MEDIA_CONN_TYPE_RTP_AES:
			case MEDIA_CONN_TYPE_RTP:
				type = MediaConnType.RTP;
				break;
		}
		return type;
	}
	
    // P2P listen interface
    @Override
    public void renrizaP2PCallback(byte[] data, int len, int eventType, byte[] data2) {
    	// Events: 0 started, 2 start failed, 1 stopped, 200 data. Each handler gets
    	// m_requireConnType because the transport is not yet confirmed when the start events
    	// arrive.
    	try {
	    	if (eventType == 0) // successfully started
	    	{
	    		LogUtils.println( "MediaConnectionManager:" + (m_isForVideo ? "Video" : "Audio") + " Started");
				handleP2PConnResult(m_requireConnType, true);
	    	}
	    	else if(eventType == 2) // start failed
	    	{
	    		// For start failures the code in data is only logged; every failure code takes the
	    		// same failure path.
	    		int errCode = ByteUtils.bytesToInt(data);
	    		if(errCode == 0) {
	    			LogUtils.println( "MediaConnectionManager:" + (m_isForVideo ? "Video" : "Audio") + " Start failed: User stop");
	    		}
	    		else if(errCode == 1 || errCode == 2) {
	    			LogUtils.println( "MediaConnectionManager:" + (m_isForVideo ? "Video" : "Audio") + " Start failed");
	    		}
				handleP2PConnResult(m_requireConnType, false);
	    	}
	    	else if(eventType == 1) // stopped
	    	{
	    		int errCode = ByteUtils.bytesToInt(data);
	    		if (errCode == 0) {
	    			LogUtils.println( "MediaConnectionManager:" + (m_isForVideo ? "Video" : "Audio") + " Stopped");
	    		}
	    		else if (errCode == 1) {
	    			LogUtils.println( "MediaConnectionManager:" + (m_isForVideo ? "Video" : "Audio") + " Reach max error count");
	    			// Too many errors stops the data-receive check without reporting a failure.
	    			stopDataReceiveTimer();
	    		}
	    	}
	    	else if (eventType == 200) { // data received
    			ActivityLogHelper helper = ActivityLogHelper.getInstance();
	    		if (m_isForVideo) {
	    			if (!helper.gotFirstIncomingVideoData()) {
	    				helper.setGotFirstIncomingVideoData();
	    			}
	    		}
	    		else {
	    			if (!helper.gotFirstIncomingAudioData()) {
	    				helper.setGotFirstIncomingAudioData();
	    			}
	    		}
	    		// data2 carries the frame index. A gap is only logged, for example last 41 and
	    		// incoming 43 logs a loss, and 43 becomes the new last index.
	    		long index = ByteUtils.bytesToLong(data2);
	    		if ((m_lastFrameIndex + 1) != index)
	    		{
	    			LogUtils.println("MediaConnectionManager:" + (m_isForVideo ? "Video" : "Audio") + " frame lost! lastIndex=" + m_lastFrameIndex + ", currentIndex=" + index);
	    		}
	    		m_lastFrameIndex = index;
	    		// Copies len bytes so the transport may reuse its buffer, then wakes the parse
	    		// thread.
	    		receivedMediaQueue.add(new ReceivedMediaData(data, 0, len, m_lastFrameIndex, false));
				synchronized (parseLock) {
					parseLock.notify();
				}
		    	
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		
    	}
    }

    /**
     * Sends only over a confirmed P2P or RTP transport; under relay or with no connection it
     * returns false.
     */
    public boolean sendTalkbackData(byte[] data, int len) {
		boolean bSuccess = false;
    	if (m_connType == MEDIA_CONN_TYPE_P2P_TCP) {
    		if (p2pDirect != null) {
    			bSuccess = p2pDirect.Send(data, 0, len);
    		}
    	}
    	else if (m_connType == MEDIA_CONN_TYPE_RTP || m_connType == MEDIA_CONN_TYPE_RTP_AES) {
    		if (rtpWrapper != null) {
    			bSuccess = rtpWrapper.send(data, len);
    		}
    	}
		return bSuccess;
    }

    private void onServerRelayTimeout() {
    	handleServerRelayConnResult(false);
    }
    
    /**
     * Reports a failure for the confirmed type. It fires unless a later schedule or stop call
     * replaces the shared timer first.
     */
    private void onConnectTimeout() {
    	if (m_connType == MEDIA_CONN_TYPE_SERVER_RELAY) {
			handleServerRelayConnResult(false);
    	}
    	else {
			handleP2PConnResult(m_connType, false);
    	}
    }

    /**
     * Fires when the device did not accept the require-send in time, and reports a failure for the
     * requested type.
     */
    private void onRequireTimeout() {
    	if (m_requireConnType == MEDIA_CONN_TYPE_SERVER_RELAY) {
			handleServerRelayConnResult(false);
    	}
    	else {
			handleP2PConnResult(m_requireConnType, false);
    	}
    }
    
    private void scheduleServerRelayTimeout() {
   		scheduleTimer(this::onServerRelayTimeout, 30.0);
    }
    
    /**
     * Delay in seconds: 1.5 for P2P and RTP, 30 for relay. m_connType must already be set, which
     * both success handlers do first.
     */
    private void scheduleConnectTimeout() {
    	double timeout = 1.5;
    	if (m_connType == MEDIA_CONN_TYPE_SERVER_RELAY) {
    		timeout = (double)30.0;
    	}
		scheduleTimer(this::onConnectTimeout, timeout);
    }
    
    private void scheduleRequireTimeout() {
    	double timeout = (double)1.5;
    	if (m_requireConnType == MEDIA_CONN_TYPE_SERVER_RELAY) {
    		timeout = (double)3.0;
    	}
    	scheduleTimer(this::onRequireTimeout, timeout);
    }
    
    private void cancelPendingTimer()
    {
    	stopResponseTimer();
    }
    
    /**
     * Cancels whatever the shared slot held, then converts seconds to milliseconds, for example
     * 1.5 becomes 1500.
     */
    private void scheduleTimer(Runnable runnable, double delay) {
    	stopResponseTimer();
    	timerFuture = timerExecutor.schedule(runnable, (long)(delay * 1000), TimeUnit.MILLISECONDS);
    }
	
	/**
	 * Uses the same audioSessionId as the preceding audio require-send.
	 */
	private boolean sendStartReceive(String deviceAlias)
	{
		if(ConnectionManager.getInstance() == null)
			return false;
		String command;
		if (m_isForVideo) {
			command = "start-video-receive|" + localAlias + "|";
		}
		else {
			command = "start-audio-receive|" + localAlias + "|";
			command = command + audioSessionId + "|";
		}
		return ConnectionManager.getInstance().sendCmd(command, deviceAlias);
	}

	/**
	 * Command layout is kind, local alias, the session id for audio only, then the transport code,
	 * each followed by "|". For example, video over plain RTP gives "require-video-send|" +
	 * localAlias + "|8|".
	 */
	private boolean sendRequireSend(String deviceAlias, int connType)
	{
		if(ConnectionManager.getInstance() == null)
			return false;
		
		// 0 - Server Relay, 2 - P2P, 8/9 - RTP
		String secondary = Integer.toString(connType); 
		String command;
		
		if (m_isForVideo) {
			command = "require-video-send|" + localAlias + "|";
		}
		else {
			// A fresh session id per audio request, made of the local alias and the current
			// millis.
			audioSessionId = localAlias + ":" + Long.toString(System.currentTimeMillis());
			command = "require-audio-send|" + localAlias + "|";
			command = command + audioSessionId + "|";
		}
		command += secondary + "|";
		
		return ConnectionManager.getInstance().sendCmd(command, deviceAlias);
	}
	
	/**
	 * Replaces any existing P2P instance, registers this as listener so its events arrive in
	 * renrizaP2PCallback, and returns whether Start reported success.
	 */
	protected boolean startP2PDirect(int connType, String peerId, String selfAlias, String myIp, String remoteIp, int remotePort, String sessionId, String aesKey) {
		m_peerId = peerId;
		if (p2pDirect != null) {
			p2pDirect.Stop();
			p2pDirect = null;
		}
		
	    boolean bSuccess = true;
	    p2pDirect = new RenrizaP2PDirect(myIp, remoteIp, remotePort, aesKey.getBytes(), sessionId, m_isForVideo, true);
	    p2pDirect.setListener(this);
	    if (p2pDirect.Start()) {
	    	LogUtils.println( "startP2PDirect seems OK, m_isForVideo=" + m_isForVideo);
	    }
	    else {
	    	LogUtils.println( "startP2PDirect Failed, m_isForVideo=" + m_isForVideo);
	    	bSuccess = false;
	    }
	    return bSuccess;
	}
	
	/**
	 * Replaces any RTP session. The wrapper gets this object and the endpoint, codec type,
	 * send-queue and receive-buffer sizes. A start result of 1 means success.
	 */
	protected boolean startRTP(String peerId, String selfAlias, String myIp, String remoteIp, int remotePort) {
		m_peerId = peerId;
		LogUtils.println( "startRTP - 2 " + "myid=" + selfAlias + " peerId=" + peerId + " m_isForVideo=" + m_isForVideo);
	    // The peer must be a known device, because its maximum frame rate sets the video
	    // send-queue size.
	    Device pDevice = DevicesManager.getInstance().getDeviceByAlias(peerId);
	    boolean bSuccess = true;
	    
	    int codecType = m_isForVideo ? 102 : 8;
	    int sendQueueSize = 50;
	    Double frameRate = pDevice.getCapabilities().getCamCapabilities().getFpsMax();
	    // For video the queue size is the integer frame rate, for example 15.0 fps gives 15, or 0
	    // if there is none. Audio always uses 50.
	    sendQueueSize = frameRate == null ? 0 : frameRate.intValue();
	    if (!m_isForVideo)
	    	sendQueueSize = 50;
	    // The receive buffer is 256 KiB for video and 1 KiB for audio.
	    int recvBufferSize = m_isForVideo ? 256*1024 : 1024;
	    if (rtpWrapper != null) {
	    	rtpWrapper.release();
	    	rtpWrapper = null;
	    }
	    rtpWrapper = new Seedonkp2pWrapper(this);
	    int result = rtpWrapper.startRTP(selfAlias, peerId, myIp, remoteIp, remotePort, m_isForVideo, codecType, sendQueueSize, recvBufferSize);
	    if (result == 1) {
	    	LogUtils.println( "startRTP seems OK, m_isForVideo=" + m_isForVideo);
	    }
	    else {
	    	LogUtils.println( "startRTP Failed, m_isForVideo=" + m_isForVideo);
	    	bSuccess = false;
	    }

	    return bSuccess;
	}
	
	private boolean sendStopReceive(String deviceAlias)
	{
		if(ConnectionManager.getInstance() == null)
			return false;
		String command;
		if (m_isForVideo) {
			command = "stop-video-receive|" + localAlias + "|";
		}
		else {
			command = "stop-audio-receive|" + localAlias + "|";
			command += audioSessionId + "|";
		}
		return ConnectionManager.getInstance().sendCmd(command, deviceAlias);
	}
	
	/**
	 * Starts the thread only when none is running. stopParseThread resets both fields, so a later
	 * call can start it again.
	 */
	private void startParseThread() {
		if (!isParsing) {
			if (parseThread == null) {
				isParsing = true;
				parseThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (isParsing) {
							synchronized (parseLock) {
								// Waits only while the queue is empty. Each wakeup rechecks the
								// flag and the queue, so a stop notify or a spurious wakeup just
								// loops.
								if (isParsing && receivedMediaQueue.size() <= 0) {
									try {
										parseLock.wait();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							if (!isParsing) {
								break;
							}
							if (receivedMediaQueue.size() <= 0) {
								continue;
							}
							// Handles one item per pass in arrival order, sending it to the relay
							// or P2P processor by its flag.
							ReceivedMediaData mData = receivedMediaQueue.remove(0);
							if (mData.isServerRelay) {
								processServerRelayData(mData.data);
							}
							else {
								processP2PData(mData.data, mData.sequenceNumber);
							}
							// Marks each processed item as received data, which
							// checkDataReceiveTimeout measures against.
							lastDataReceiveTime = System.currentTimeMillis();
						}
						// Items still queued when the thread stops are dropped.
						receivedMediaQueue.clear();
						LogUtils.println((m_isForVideo ? "Video" : "Audio") + "MediaConnectionManager::parseRecvDataThread exit");
					}
				}, m_isForVideo ? "VideoParseRecvDataThread" : "AudioParseRecvDataThread");
				parseThread.start();
			}
		}
	}
	
	/**
	 * join(0) waits without limit until the thread ends, including any processor call in progress.
	 * Calling this from the parse thread itself would therefore never return.
	 */
	private void stopParseThread() {
		if (isParsing && parseThread != null) {
			isParsing = false;
			synchronized (parseLock) {
				parseLock.notify();
			}
			try {
				parseThread.join(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			parseThread = null;
		}
	}
	
    // Server Relay interface
	@Override
	public void handleServerRelayConnResult(boolean success) {
		LogUtils.println((m_isForVideo ? "Video" : "Audio") + "----- MediaConnectionManager::handleServerRelayConnResult: success=" + success);
		// Cancels the relay timeout before confirming. On success a 30 s connect timeout takes its
		// place.
		stopServerRelayConnectTimer();
		if (success) {
			m_connType = MEDIA_CONN_TYPE_SERVER_RELAY;
			if (m_isForVideo) {
				LogUtils.println( "----- handleServerRelayConnResult: connType=" + getMediaConnTypeByValue(m_connType).name() + ";  success=" + success);
			}
			scheduleConnectTimeout();
    	}
    	else {
    		m_connType = MEDIA_CONN_TYPE_NONE;
    	}
		// Relay results are reported directly; no fallback exists from relay.
		handleConnResult(getMediaConnTypeByValue(MEDIA_CONN_TYPE_SERVER_RELAY), success);
	}

	@Override
	public void serverRelayReceived(byte[] data) {
		ActivityLogHelper helper = ActivityLogHelper.getInstance();
		if (m_isForVideo) {
			if (!helper.gotFirstIncomingVideoData()) {
				helper.setGotFirstIncomingVideoData();
			}
		}
		else {
			if (!helper.gotFirstIncomingAudioData()) {
				helper.setGotFirstIncomingAudioData();
			}
		}
		// Stores the relay buffer without copying, with sequence 0 and the relay flag set.
		receivedMediaQueue.add(new ReceivedMediaData(data, 0, true));
		synchronized (parseLock) {
			parseLock.notify();
		}
	}
	
	protected abstract void handleConnResult(MediaConnType connType, boolean success);
	protected abstract void processServerRelayData(byte[] data);
	protected abstract void processP2PData(byte[] data, long sequence);
    
    /**
     * Clamps to 5..180 seconds, for example 2 becomes 5 and 600 becomes 180. It applies at the
     * next startDataReceiveTimer.
     */
    public void setDataReceiveTimeout(int timeoutSeconds) {
    	if (timeoutSeconds < MIN_DATA_RECEIVE_TIMEOUT) {
    		timeoutSeconds = MIN_DATA_RECEIVE_TIMEOUT;
    	}
    	else if (timeoutSeconds > MAX_DATA_RECEIVE_TIMEOUT) {
    		timeoutSeconds = MAX_DATA_RECEIVE_TIMEOUT;
    	}
    	dataReceiveTimeout = timeoutSeconds;
    }
    
    /**
     * The first check runs after the timeout, then every 5 s. This takes over the shared timer
     * slot, cancelling any pending connect timeout.
     */
    protected void startDataReceiveTimer() {
    	stopDataReceiveTimer();
    	timerFuture = timerExecutor.scheduleAtFixedRate(this::checkDataReceiveTimeout, dataReceiveTimeout * 1000, 5000, TimeUnit.MILLISECONDS);
    }
    
    protected void stopDataReceiveTimer() {
    	stopResponseTimer();
    }

    /**
     * Success confirms the transport and arms the connect timeout. Failure logs the error, and in
     * AUTO mode posts the relay fallback and returns without telling the subclass; otherwise the
     * result is reported.
     */
    private void handleP2PConnResult(int connType, boolean success) {
		LogUtils.println((m_isForVideo ? "Video" : "Audio") + "----- MediaConnectionManager::handleP2PConnResult: success=" + success + ", connType=" + connType);
		if (success) {
			m_connType = connType;
			if (m_isForVideo) {
				LogUtils.println( "----- handleP2PConnResult: connType=" + getMediaConnTypeByValue(m_connType).name() + ";  success=" + success);
			}
			scheduleConnectTimeout();
    	}
		else {
			m_connType = MEDIA_CONN_TYPE_NONE;
			ActivityLogHelper helper = ActivityLogHelper.getInstance();
        	Bundle dataBundle = new Bundle();
			if (m_isForVideo) {
				helper.addStandardVideoConnectionErrorLog();
	        	dataBundle.putString("cn", (helper.getLastVideoConnectionType() + " FL").trim());
	        	helper.addVideoConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			else {
				helper.addStandardAudioConnectionErrorLog();
	        	dataBundle.putString("cn", (helper.getLastAudioConnectionType() + " FL").trim());
	        	helper.addAudioConnectionLogDescriptionItem(System.currentTimeMillis(), dataBundle);
			}
			if (fallbackToServerRelay) {
				mMainHandler.post(this::fallbackToServerRelay);
				return;
			}
		}
		handleConnResult(getMediaConnTypeByValue(connType), success);
    }
    
    /**
     * Interrupts the task if it is running. Every stop and cancel helper here delegates to this
     * method because all timers share timerFuture.
     */
    protected void stopResponseTimer() {
		try {
			if (timerFuture != null) {
				timerFuture.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    protected void stopServerRelayConnectTimer() {
    	stopResponseTimer();
    }
    
    /**
     * Reports the silence length once it reaches the timeout. For example, with 30 s and data last
     * processed 31000 ms ago it reports 31000, and it repeats every 5 s until data arrives or the
     * timer stops.
     */
    private void checkDataReceiveTimeout() {
    	long currentTime = System.currentTimeMillis();
    	if ((currentTime - lastDataReceiveTime) >= (dataReceiveTimeout * 1000)) {
    		OnCheckDataReceiveTimeout(currentTime - lastDataReceiveTime);
    	}
    }
    
    protected void stopFirstDataReceiveTimer() {
    	stopResponseTimer();
    }
}
