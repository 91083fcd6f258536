/*
 * Wraps one RTP media stream in a Seedonkp2pWrapper, configured with payload type, clock rate,
 * buffer size and punching timeouts chosen by stream kind. The wrapper's numeric callback types
 * are translated into listener open, close and data events. start replaces any previous wrapper,
 * so an instance holds at most one transport at a time, and stop releases it.
 */
package com.renriza.mobilesdk;

import com.sysalor.cxs.util.ByteUtils;

/**
 * Media stream over the Seedonkp2pWrapper RTP transport. start only returns whether the transport
 * accepted the request; open, close and frame events arrive later through renrizaP2PCallback.
 */
class SscpRtpConnection implements RenrizaP2PListener {
    private static final String TAG = "SscpRtpConnection";

    private final MediaConnectionListener listener;
    private Seedonkp2pWrapper sscpRtp;

    private final int connectionType;
    private final boolean isForVideo;
    /**
     * Starts at -1 so that the first frame is expected to carry index 0.
     */
    private long lastFrameIndex = -1;
    private long connectTimeoutInMS = 2000;

    SscpRtpConnection(MediaConnectionListener listener, int type, boolean isForVideo) {
        this.listener = listener;
        this.connectionType = type;
        this.isForVideo = isForVideo;
    }

    /**
     * peerEndpoint must contain a colon, because without one substring(0, -1) throws. Returns true
     * only when startRTP returns 1.
     */
    boolean start(Device device, String userName, String userAlias,
                  String token, String peerEndpoint)
    {
        int index = peerEndpoint.indexOf(":");
        String peerIp = peerEndpoint.substring(0, index);
        int peerPort = Integer.parseInt( peerEndpoint.substring(index+1) );
        LogUtils.println(TAG, (isForVideo ? "Video" : "Audio") +
                " start, userAlias=" + userAlias + ", deviceAlias=" + userName);

        int payloadType;
        if (isForVideo) {
            payloadType = 102;
        } else {
            payloadType = 8;
        }

        // Video uses the camera's maximum fps as clock rate and audio a fixed 50; the device
        // capabilities are read even for audio.
        int clockRate = (int) device.getCapabilities().getCamCapabilities().getFpsMax();
        if (!isForVideo) {
            clockRate = 50;
        }

        // audio buffer size is 1kb, video is 256kb max
        int packetSizeInKB = isForVideo ? 256 * 1024 : 1024;

        // Releasing first keeps a repeated start from leaving an earlier transport running.
        if (sscpRtp != null) {
            sscpRtp.release();
            sscpRtp = null;
        }
        sscpRtp = new Seedonkp2pWrapper(this);
        // Up to 3000 ms the timeout is split evenly, 2000 giving 1000 and 1000; above that the
        // first phase stays 2000, so 5000 gives 2000 and 3000.
        if (connectTimeoutInMS <= 3000 ) {
            sscpRtp.setPunchingTimeout(
                    (int)connectTimeoutInMS/2, (int)connectTimeoutInMS/2);
        } else {
            sscpRtp.setPunchingTimeout(2000, (int)connectTimeoutInMS - 2000);
        }
        int rc = sscpRtp.startRTP(userAlias, userName, token, peerIp, peerPort,
                isForVideo, payloadType, clockRate, packetSizeInKB);
        if(rc == 1) {
            LogUtils.println(TAG, (isForVideo ? "Video" : "Audio") + " start RTP succeed");
            return true;
        } else {
            LogUtils.println(TAG, (isForVideo ? "Video" : "Audio") + " start RTP failed");
            return false;
        }
    }

    /**
     * Non-positive values are ignored; the value is read only by a later start.
     */
    void setConnectTimeout(long timeoutInMS)
    {
        if (timeoutInMS > 0) {
            connectTimeoutInMS = timeoutInMS;
        }
    }

    boolean send(byte[] data, int offset, int length) {
        if (sscpRtp != null) {
            return sscpRtp.send(data, offset, length);
        }
        return false;
    }

    void stop() {
        String prefix = isForVideo ? "Video" : "Audio";
        if (sscpRtp != null) {
            sscpRtp.release();
            sscpRtp = null;
            LogUtils.println(TAG, prefix + " stop finished");
        }
    }

    @Override
    public void renrizaNetworkStatisticCallback(NetworkStatistic statistic)
    {
        if (listener != null) {
            listener.onReceiveNetworkStatistic(statistic);
        }
    }

    /**
     * Type 0 reports open, 2 a failed start, 1 a stop, and 200 a received frame whose index comes
     * from timeStpByte. Start flag 0 is not reported, 1 or 2 give 1003, others 1000; stop flag 0
     * gives 0, 1 gives 2001, others 2000. Exceptions from decoding or the listener are printed and
     * dropped.
     */
    @Override
    public void renrizaP2PCallback(byte[] data, int dataLength, int callbackType, byte[] timeStpByte)
    {
        String prefix = isForVideo ? "Video" : "Audio";
        try
        {
            if (callbackType == 0) {
                LogUtils.println(TAG, prefix + " Started");
                listener.onConnectionOpen(connectionType, 0);
            } else if (callbackType == 2) {
                int failedFlag = ByteUtils.bytesToInt(data);
                if (failedFlag == 0) {
                    LogUtils.println(TAG, prefix + " Start failed: User stop");
                } else if (failedFlag == 1 || failedFlag == 2) {
                    LogUtils.println(TAG, prefix + " Start failed, timeout");
                    listener.onConnectionOpen(connectionType, 1003);
                } else {
                    LogUtils.println(TAG, prefix + " Start failed, failedFlag="+failedFlag);
                    listener.onConnectionOpen(connectionType, 1000);
                }
            } else if (callbackType == 1) {
                int stopFlag = ByteUtils.bytesToInt(data);
                if (stopFlag == 0) {
                    LogUtils.println(TAG, prefix + " Stopped");
                    listener.onConnectionClose(connectionType, 0);
                } else if (stopFlag == 1) {
                    LogUtils.println(TAG, prefix + " Reach max error count");
                    listener.onConnectionClose(connectionType, 2001);
                } else {
                    LogUtils.println(TAG, prefix + " unknown stopFlag=" + stopFlag);
                    listener.onConnectionClose(connectionType, 2000);
                }
            } else if (callbackType == 200) {
                long index = ByteUtils.bytesToLong(timeStpByte);
                // A gap only logs; the frame is still delivered and the index resynchronises to
                // it, so after 4 an index of 7 logs once and 8 is then expected.
                if (lastFrameIndex + 1 != index) {
                    LogUtils.println(TAG, prefix + " frame lost! lastIndex=" + lastFrameIndex +
                            ", currentIndex=" + index);
                }
                lastFrameIndex = index;
                listener.onConnectionData(
                        new ReceivedMediaData(data, 0, dataLength, index, false));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
