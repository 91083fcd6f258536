/*
 * Loads a native library once per class load and wraps a native session handle obtained at
 * construction, exposing guarded calls to start an RTP stream, send over it and stop it. The
 * constructor marks the wrapper initialized only when the native init returns a non-zero handle.
 * Every public operation except setPunchingTimeout and the deprecated stubs returns early or
 * reports failure while the wrapper is not initialized. Throwables from native calls, including
 * those caused by an unloaded library, are caught and turned into these failure results. Punching
 * timeouts set on the instance are stored and handed to the native side only when startRTP runs.
 */
package com.renriza.im;

import com.renriza.mobilesdk.LogUtils;

public class Seedonkp2pWrapper {
    static {
        // If loading by the plain name fails, the name with a lib prefix is tried. A second
        // failure is only printed, so later native calls throw and are absorbed by the catch
        // blocks below.
        try {
            System.loadLibrary("seedonkp2pWrapper");
            LogUtils.println("SeedonkP2PWrapper", "libraries loaded!");
        } catch (Throwable t) {
            try {
                System.loadLibrary("libseedonkp2pWrapper");
                LogUtils.println("SeedonkP2PWrapper", "libraries loaded2!");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    // RTP/RTCP port define
    private static int videoRtpPort  = (int)(Math.random()*500) + 20000;
    /**
     * All ports derive from one random base picked in 20000..20499 when the class loads, so every
     * instance shares them; with base 20123 the video pair is 20123/20124 and the audio pair is
     * 20133/20134.
     */
    private static int videoRtcpPort = videoRtpPort + 1;
    private static int audioRtpPort  = videoRtpPort + 10;
    private static int audioRtcpPort = audioRtpPort + 1;


    // Native methods
    private native long init(RenrizaP2PListener renrizaP2PListener);
    private native void unInit(long session);

    private native int send(long session, byte[] data, int size);

    private native void setMaxResendTimes(long session, int times);
    private native void setPunchingTimeout(long session, int timeout, int retryInterval);
    private native int startRTP(long session, String peerIP, String selfIP, String aesKey, int rtpPort, int rtcpUiPort, String uid, int p2pPort, boolean createRtpFromMediaPeer, int payloadType, int bitrate, int fps, boolean enableP2pRelay);
    private native void stop(long session);

    // Variable
    private boolean initialized = false;

    /**
     * Static and private; it is read only as the last argument of the native startRTP call.
     */
    private static boolean relayEnabled = false;

    // P2P
    private long nativeHandle = 0;

    // Punching timeouts
    private int punchingTimeout = 800;
    /**
     * Together with punchingTimeout, these are the values startRTP hands to the native side unless
     * setPunchingTimeout has replaced them.
     */
    private int punchingRetryTimeout = 700;

    /**
     * A Throwable from init, such as one caused by a missing library, leaves the wrapper
     * uninitialized, and no other method can initialize it later.
     */
    public Seedonkp2pWrapper(RenrizaP2PListener cb) {
        initialized = false;
        try {
            LogUtils.println("RenrizaP2PWrapper::init");
            nativeHandle = init(cb);
            if (nativeHandle != 0) {
                initialized = true;
            }
        }catch (Throwable t) {
        }
    }

    /**
     * Frees the native session without first stopping it, unlike release; afterwards the wrapper
     * stays uninitialized and all guarded calls become no-ops.
     */
    public void destroyRenrizaP2P() {
        if (!initialized) {
            return;
        }

        try {
            LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 1");
            unInit(nativeHandle);
            nativeHandle = 0;
            initialized = false;
            LogUtils.println("RenrizaP2PWrapper::destroyRenrizaP2P() - 2");
        } catch (Throwable t) {
        }
    }

    public static final int SDNK_PT_VIDEO_MJPEG = 26;
    public static final int SDNK_PT_VIDEO_MPEG4 = 99;
    public static final int SDNK_PT_VIDEO_H264 = 102;
    public static final int SDNK_PT_AUDIO_G711A = 8;

    public static final int RCB_START= 0;
    public static final int RCB_STOP = 1;
    public static final int RCB_FAILED = 2;
    /**
     * Event codes passed to listener callbacks. The RCB_STOP_* values match the errCode
     * RenrizaP2PDirect sends with RCB_STOP.
     */
    public static final int RCB_DATA = 200;

    public static final int RCB_FAILED_USER_STOP = 0;
    public static final int RCB_FAILED_PUCHING_TIMEOUT = 1;
    public static final int RCB_FAILED_CREATE_RTP= 2;

    public static final int RCB_STOP_NORMAL_EXIT= 0;
    public static final int RCB_STOP_NETWORK_ERROR = 1;

    /**
     * Stops the native stream and then frees the session; if either call throws, the handle and
     * flag keep their values.
     */
    public void release() {
        if(!initialized) {
            return;
        }

        try {
            LogUtils.println("RenrizaP2PWrapper::release() - 1");
            stop(nativeHandle);
            unInit(nativeHandle);
            nativeHandle = 0;
            initialized = false;
            LogUtils.println("RenrizaP2PWrapper::release() - 2");
        } catch (Throwable t) {
        }
    }

    /**
     * True only when the native send returns exactly 1; any other result or a Throwable gives
     * false.
     */
    public boolean send(byte[] data, int size) {
        if(!initialized) {
            return false;
        }

        boolean ret = false;
        try {
            if(send(nativeHandle, data, size) == 1) {
                ret = true;
            }
        } catch (Throwable t) {
        }

        return ret;
    }

    /**
     * Only stores the values; they take effect at the next startRTP call.
     */
    public void setPunchingTimeout(int timeout, int retryInterval) {
        this.punchingTimeout      = timeout;
        this.punchingRetryTimeout = retryInterval;
    }

    /**
     * Always returns -1, as does startP2PDirect below.
     */
    @Deprecated
    public int startP2PRemote(String uid, String passwd, String serverAddr, String udpChannnelId, String tcpChallenge, int thisPort, int p2pFirstPort, int p2pNumbers, int devicePort, int serverPort, boolean isVideo)
    {
        return -1;
    }

    @Deprecated
    public int startP2PDirect(String uid, String passwd, String serverAddr, String udpChannnelId, String tcpChallenge, String deviceIP, int pairingPort, int p2pNumbers, boolean isVideo) {
        return -1;
    }

    /**
     * Chooses the video or audio port pair, applies the stored punching timeouts and, for audio,
     * sets resends to zero. The arguments after the port pair go to the native method in the order
     * received, followed by relayEnabled. Returns the native result, or -1 when uninitialized or
     * when a native call throws.
     */
    public int startRTP(String ownerId, String serverUrl, String channelId, String passwd, int bitRate, boolean isVideo, int imgQuality, int fps, int resolution) {
        if(!initialized) {
            return -1;
        }

        try {
            int ret = -1;

            // Set punching timeout
            setPunchingTimeout(nativeHandle, this.punchingTimeout, this.punchingRetryTimeout);

            // Create RTP
            int rtpPort = audioRtpPort;
            int rtcpPort = audioRtcpPort;
            if (isVideo == true) {
                rtpPort = videoRtpPort;
                rtcpPort = videoRtcpPort;
            } else {
                //disable resend for audio
                setMaxResendTimes(nativeHandle, 0);
            }

            ret = startRTP(nativeHandle, ownerId, serverUrl, channelId, rtpPort, rtcpPort, passwd, bitRate, isVideo, imgQuality, fps, resolution, relayEnabled);
            return ret;
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Stops the stream but keeps the handle and the initialized flag, unlike release.
     */
    public void stop() {
        if(!initialized) {
            return;
        }

        try {
            LogUtils.println("RenrizaP2PWrapper::stop() - 1");
            stop(nativeHandle);
            LogUtils.println("RenrizaP2PWrapper::stop() - 2");
        } catch (Throwable t) {

        }
    }
}
