/*
 * Wraps a native peer-to-peer RTP library behind a handle returned by native init, and every later
 * native call receives that handle. The static block loads the library once per class load, trying
 * a second name if the first fails. The constructor then creates the native object with the
 * listener that receives data and statistics callbacks. s_libLoaded is true only when init
 * returned a non-zero handle; while it is false, each package method returns early with -1, false
 * or nothing. A session runs startRTP, then send for each packet, then release, which stops and
 * frees the native object.
 */
package com.renriza.mobilesdk;

class Seedonkp2pWrapper {
	// ======================================================================
	// Private Members
	// ======================================================================	
	private boolean s_libLoaded = false;
	private long m_cObjPtr = 0L;

	/**
	 * Timeouts in milliseconds. setPunchingTimeout stores them and each startRTP call pushes them
	 * to the native object, so a change applies only from the next start.
	 */
	private int peerInfoExchangeTimeoutInMs = 800;	
	private int holePunchingTimeoutInMs = 700;
	// Local RTP/RTCP ports, chosen randomly once per process
	private static int mVideoRtpPort = 20000 + (int) (Math.random() * 500);
	/**
	 * All ports derive from the video RTP base, which falls in 20000 to 20499. With a draw of
	 * 20123, video RTCP is 20124, audio RTP is 20133 and audio RTCP is 20134. Being static, they
	 * are shared by every instance in the process.
	 */
	private static int mVideoRtcpPort = mVideoRtpPort + 1;
	private static int mAudioRtpPort = mVideoRtpPort + 10;
	private static int mAudioRtcpPort = mAudioRtpPort + 1;
	
	/**
	 * Not assigned anywhere in this class, so startRTP passes false for UPnP.
	 */
	private static boolean mIsUpnpSupported = false; //for the upnp option
	// ======================================================================
	// Constants - Media types
	// ======================================================================
	final static int SDNK_PT_AUDIO_G711A = 8;
	final static int SDNK_PT_VIDEO_H264 = 102;
	final static int SDNK_PT_VIDEO_MJPEG = 26;
	final static int SDNK_PT_VIDEO_MPEG4 = 99;
	
	// ======================================================================
	// Possible values passed to the client callback
	// ======================================================================
	final static int RCB_START = 0;
	final static int RCB_STOP = 1;
	final static int RCB_DATA = 200;
	final static int RCB_FAILED = 2;
	// upon RCB_STOP, stopReason will be one of the following:
	final static int RCB_STOP_NORMAL_EXIT = 0;	
	final static int RCB_STOP_NETWORK_ERROR = 1;

	//upon RCB_FAILED, failureReason will be one of the following:
	final static int RCB_FAILED_USER_STOP = 0;
	final static int RCB_FAILED_PUCHING_TIMEOUT = 1;
	final static int RCB_FAILED_CREATE_RTP = 2;	
	
	// ======================================================================
	// static initialization
	// ======================================================================	
	static {
		// If neither library name loads, the error is only printed. The first native call then
		// throws UnsatisfiedLinkError, which the constructor catches, leaving s_libLoaded false.
		try {
			System.loadLibrary("seedonkp2pWrapper");
			LogUtils.println("SeedonkP2PWrapper", "libraries loaded!");
		} catch (Throwable ex1) {
			try {
				System.loadLibrary("libseedonkp2pWrapper");
				LogUtils.println("SeedonkP2PWrapper", "libraries loaded2!");
			} catch (Throwable ex2) {
				ex2.printStackTrace();
			}			
		}

	}
	
	Seedonkp2pWrapper(RenrizaP2PListener listener) {
		s_libLoaded = false;
		try {
			LogUtils.println("RenrizaP2PWrapper::init");
            m_cObjPtr = init(listener);
            if(m_cObjPtr != 0) {
                s_libLoaded = true;
            }
		} catch(Throwable ex) {
		} 
	}	
	
	// ======================================================================
	// Package Methods
	// ======================================================================	
	@Deprecated
	int startP2PDirect(String videoLocalIp, String audioLocalIp, String sessionKey, 
			  String ticket, String currentCid, String serialNumber,
			  int remoteVideoRtpPort, int remoteAudioRtpPort, boolean vcpJni) {
		// Always returns -1 without calling into the native object.
		return -1;
	}
	
	
	@Deprecated
	int startP2PRemote(String videoLocalIp, String audioLocalIp, String sessionKey, 
			  String jsonData, String currentCid, String serialNumber, int videoWidth,
			  int videoHeight, int videoBitrate, int videoFps, boolean vcpJni) {
		return -1;
	}
	
	int startRTP(String ipString, String cid, String serialNumber, String jsonData,
				 int videoWidth, boolean bVideo, int videoHeight, int videoBitrate, int videoFps) {
		if(!s_libLoaded)
			return -1;		
		
		// The timeouts are pushed before every start so the native object uses the values stored
		// at that moment.
		setPunchingTimeout(m_cObjPtr, peerInfoExchangeTimeoutInMs, holePunchingTimeoutInMs);
		int rtpPort = 0;
		int rtcpPort = 0;
		// bVideo selects the port pair. The audio path also sets native resends to 0, while the
		// video path does not change the resend count.
		if (bVideo) {
			rtpPort = mVideoRtpPort;
			rtcpPort = mVideoRtcpPort;
		} else {
			rtpPort = mAudioRtpPort;
			rtcpPort = mAudioRtcpPort;
			setMaxResendTimes(m_cObjPtr, 0);
		}
		// Arguments are forwarded by position, and the native start result is returned unchanged.
		return startRTP(m_cObjPtr, ipString, cid, serialNumber, rtpPort, rtcpPort,
				jsonData, videoWidth, bVideo, videoHeight, videoBitrate, videoFps, mIsUpnpSupported);
	}
	
	boolean send(byte[] data, int dataSize, int payloadType) {
		if(!s_libLoaded)
			return false;
										
		boolean result = false;
		try {
			// Only a native return of exactly 1 counts as success; any other value, or a thrown
			// error, yields false.
			if (send(m_cObjPtr, data, dataSize, payloadType) == 1) {
				result = true;
			}
		} catch(Throwable ex){;}
		return result;
	}		
	
	@Deprecated
	void stop() {
		if(!s_libLoaded)
			return;
		
		try {
			LogUtils.println("RenrizaP2PWrapper::stop() - 1");
			stop(m_cObjPtr);
			LogUtils.println("RenrizaP2PWrapper::stop() - 2");
		} catch(Throwable ex){;}
	}
	
	@Deprecated
	void destroyRenrizaP2P() {
		if(!s_libLoaded)
			return;
		
		try {
			LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 1");	
			unInit(m_cObjPtr);
            m_cObjPtr = 0;
			LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 2");
		} catch(Throwable ex){;}			
	}
	
	void release() {
		if(!s_libLoaded)
			return;
		
		try {
			LogUtils.println("RenrizaP2PWrapper::release() - 1");
			// Stops the session before freeing the native object, then zeroes the handle. If stop
			// throws, unInit is skipped and the handle keeps its value.
			stop(m_cObjPtr);
			unInit(m_cObjPtr);
			m_cObjPtr = 0;
			LogUtils.println("RenrizaP2PWrapper::release() - 2");
		} catch(Throwable ex){;}			
	}
	
	void setPunchingTimeout(int peerInfoExchangeTimeout, int holePunchingTimeout) {
		// Only stores the values; the native object sees them at the next startRTP.
		this.peerInfoExchangeTimeoutInMs = peerInfoExchangeTimeout;
		this.holePunchingTimeoutInMs = holePunchingTimeout;
	}
	
	// ======================================================================
	// Native Methods
	// ======================================================================
	private native long init(RenrizaP2PListener listener);

	private native int startRTP(long objectPtr, String localIp, String serverPath, String sessionKey,
			int rtpPort, int rtcpPort, String jsonString, int videoWidth, boolean bVideo, int videoHeight, int videoBitrate, int videoFps, boolean UPnpSupported);
	
	private native int send(long objectPtr, byte[] data, int size, int payloadType);

	private native void stop(long objectPtr);

	private native void unInit(long objectPtr);

	private native void setPunchingTimeout(long objectPtr, int peerInfoExchangeTimeoutInMs, int holePunchingTimeoutInMs); 

	private native void setMaxErrorCount(long objectPtr, int maxErrorCount);

	private native void setMaxResendTimes(long objectPtr, int maxResendTimes); 
}
