/*
 * Receives encoded video for one device over a P2P or server-relay media connection, checks and
 * unpacks each packet into frames, and feeds them to a VideoDecoder, which hands decoded frames
 * back through onDecodedVideoData. Decoded frames queue in a shared buffer that a render thread
 * drains and paces, passing each one to the VideoConnectionListener. startVideo registers the
 * manager, wakes the device and then opens the connection. handleConnectionOpen starts rendering
 * or reports failure, and handleConnectionClose stops rendering, unregisters the manager and
 * resets the per-session flags. When the device's camera settings allow it, a VideoBitRateManager
 * is created on the first key frame; its callbacks and network statistics drive the frame rate the
 * render loop aims for.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.renriza.im.AesUtility;
import com.renriza.im.ConnectionManager;
import com.renriza.im.VideoDecoder;
import com.renriza.im.VideoDecoderListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VideoConnectionManager extends MediaConnectionManager implements VideoBitRateListener, VideoDecoderListener {

    public static final String TAG = "VideoConnectionManager";
    private static final long MAX_RENDER_SLEEP_TIME_IN_MS = 50;

    private VideoConnectionListener mConnectionListener;

    private boolean m_gotFirstFrame = false;
    private boolean m_gotFirstKeyFrame = false;
    private boolean m_decodedFirstFrame = false;

    /**
     * Filled by the decoder callback and emptied by the render thread; the Vector's own lock is
     * what the render thread synchronizes on when it takes the head frame.
     */
    private Vector<DecodedVideoFrameData> m_decodedVideoFrameBuf = new Vector<>();
    private VideoDecoder mVideoDecoder = new VideoDecoder(this);

    /**
     * Volatile because the connection callbacks set it while the render thread polls it on every
     * pass and between sleep slices.
     */
    private volatile boolean m_isRendering = false;
    private Thread m_renderThread = null;

    private int m_curVideoWidth = 0;
    private int m_curVideoHeight = 0;
    /**
     * Starts as UNKNOWN and a 0x0 size, so the first packet with a real size always counts as a
     * change and starts the decoder.
     */
    private int m_curVideoFormat = Device.Codec.UNKNOWN.getValue();

    /**
     * Set by the bit-rate manager's callback; the render loop uses it when no received rate is
     * known, and network statistics report it.
     */
    private double m_currentFPS = 0.0;
    /**
     * Measured received rate; it comes first when the render loop picks a pacing rate.
     */
    private double m_receivedFPS = 0.0;
    /**
     * Rate reported in each packet header; the render loop uses it only when both other rates are
     * below 1.
     */
    private double m_cameraGenFPS = 0.0;

    private VideoBitRateManager mVideoBitRateManager;

    /**
     * onDecodedVideoDataReceived is called from the render thread. The other callbacks come from
     * the connection, wake-up and bit-rate paths that raise them.
     */
    public interface VideoConnectionListener {
        void onVideoConnected();

        void onVideoConnectFailed(ErrorResponse errorResponse);
        void onVideoDisconnected(ErrorResponse errorResponse);

        void onEncodedVideoDataReceived(VideoFrameData videoFrameData);

        void onDecodedVideoDataReceived(DecodedVideoFrameData d);

        void onDataReceiveTimedOut(long duration);

        void onVideoSizeUpdated(int width, int height);

        void onFirstVideoDataReceived();

        void onDeviceFpsChanged(double fps);
        void onAutoAdjustFpsChanged(double fps);
        void onAutoAdjustQualityChanged(int quality);
        void onAutoAdjustActualReceivedFpsCalculated(double fps);
    }

    public VideoConnectionManager() {
        super(true);
    }

    /**
     * Looks the manager up in the media connections service, where startVideo registers it under
     * the device alias.
     */
    public static VideoConnectionManager getVideoManagerByDevice(Device device) {
        return SdkConfig.getInstance().getMediaConnectionsService().videoConnectionManager(device);
    }

    /**
     * Returns null for an empty id or an id the devices service does not know; a null id throws at
     * isEmpty.
     */
    public static VideoConnectionManager getVideoManagerByDeviceId(String deviceId) {
        if (deviceId.isEmpty())
            return null;
        DeviceInfo info = SdkConfig.getInstance().getDevicesService().deviceInfoWithDeviceId(deviceId);
        if (info == null)
            return null;
        return getVideoManagerByDevice(info.device);
    }

    /**
     * Maps a size index from a packet header to the device's camera resolution list. Any
     * out-of-range index, including a negative byte such as -1, falls back to entry 0. It returns
     * null only when there is no current device or the list is empty, and callers then drop the
     * packet.
     */
    private Resolution GetResolutionBySizeIndex(int sizeIndex) {
        if (m_currentDevice == null)
            return null;
        List<Resolution> resoList = m_currentDevice.getCapabilities().getCamCapabilities().getResolutionList();
        if (resoList == null || resoList.size() == 0)
            return null;
        int sIndex = sizeIndex;
        if (sIndex < 0 || sIndex >= resoList.size())
            sIndex = 0;
        return resoList.get(sIndex);
    }

    private void processVideoData(final String devId, int fps, final VideoFrameData vd) {

        // The int header rate is compared with the stored double, so listeners and the bit-rate
        // manager hear only about real changes, not about every packet.
        if (fps != m_cameraGenFPS) {
            m_cameraGenFPS = fps;

            if (mConnectionListener != null) {
                mConnectionListener.onDeviceFpsChanged(m_cameraGenFPS);
            }

            if (mVideoBitRateManager != null) {
                mVideoBitRateManager.setCameraGenFPS(fps);
            }
        }

        int w = vd.getWidth();
        int h = vd.getHeight();

        boolean sizeChanged = updateVideoSizeIfNecessary(w, h);


        if (!m_gotFirstFrame) {
            m_gotFirstFrame = true;

            ActivityLogHelper.getInstance().setGotFirstVideoData();
        }

        // Until a key frame arrives, frames still reach the decoder but are counted as skipped.
        // The first key frame fixes the codec under this object's lock and drops any frames
        // already decoded. It also sets up auto-adjust for the connection type that was
        // established.
        if (vd.isKeyFrame() && !m_gotFirstKeyFrame) {
            m_gotFirstKeyFrame = true;
            synchronized (this) {
                m_mediaCodec = vd.getVideoFormat();
            }
            ActivityLogHelper.getInstance().setGotFirstKeyFrame();
            m_decodedVideoFrameBuf.clear();

            MediaConnType connType = getMediaConnTypeByValue(m_establishedConnType);
            initVideoStreamingSettings(connType);
        }
        else if (!m_gotFirstKeyFrame) {
            ActivityLogHelper.getInstance().incrementFramesSkipped();
        }

        // The decoder is restarted, not just reconfigured, whenever the frame size or codec
        // changes. Example: a stream going from 640x480 to 1280x720 stops the decoder and starts
        // it again with the new dimensions before this frame is decoded.
        if (sizeChanged || (m_curVideoFormat != vd.getVideoFormat())) {
            m_curVideoFormat = vd.getVideoFormat();
            mVideoDecoder.stop();
            mVideoDecoder.start(m_curVideoFormat, w, h);
        }
        mVideoDecoder.decode(vd);

        if (mVideoBitRateManager != null) {
            mVideoBitRateManager.updateReceivedDataSize(vd.getDataSize(), w, h);
        }

        if (mConnectionListener != null) {
            mConnectionListener.onEncodedVideoDataReceived(vd);
        }
    }

    /**
     * Reports true when either dimension differs from the stored size. It also tells the listener
     * about the new size before processVideoData restarts the decoder.
     */
    private boolean updateVideoSizeIfNecessary(int width, int height) {
        if (width != m_curVideoWidth || height != m_curVideoHeight) {
            m_curVideoWidth = width;
            m_curVideoHeight = height;

            if (mConnectionListener != null) {
                mConnectionListener.onVideoSizeUpdated(width, height);
            }

            return true;
        }

        return false;
    }

    /**
     * Any exception while reading the camera settings chain leaves auto-adjust off and fps and
     * quality null.
     */
    private void initVideoStreamingSettings(MediaConnType connType) {
        boolean videoAutoAdjustEnabled = false;
        try {
            videoAutoAdjustEnabled = m_currentDevice.getSettings().getCamSettings().isVideoAutoAdjustEnabled();
        }
        catch (Exception e) {
            // keep default
        }

        if (videoAutoAdjustEnabled) {
            LogUtils.println(TAG, "----- initVideoStreamingSettings: mediaConnType=" + connType + ", start VideoBitRateManager");

            // An existing manager is stopped before it is replaced, so two auto-adjust loops never
            // run at once after a second key-frame setup.
            if (mVideoBitRateManager != null) {
                mVideoBitRateManager.stopAutoAdjust();
                mVideoBitRateManager = null;
            }

            mVideoBitRateManager = new VideoBitRateManager(this, m_currentDevice);
            mVideoBitRateManager.setInitialValues(connType);
            mVideoBitRateManager.startAutoAdjust();
        }
        else {
            LogUtils.println(TAG, "----- initVideoStreamingSettings: mediaConnType=" + connType + ", video auto adjust disabled");

            // With auto-adjust off, the configured fps and quality are sent once through the same
            // listener callbacks that auto-adjust uses. A value is skipped if it could not be
            // read.
            mVideoBitRateManager = null;

            if (mConnectionListener != null) {

                Double fps = null;
                try {
                    fps = m_currentDevice.getSettings().getCamSettings().getFps();
                }
                catch (Exception e) {
                    // keep default
                }
                if (fps != null) {
                    mConnectionListener.onAutoAdjustFpsChanged(fps);
                }

                Integer quality = null;
                try {
                    quality = m_currentDevice.getSettings().getCamSettings().getQuality();
                }
                catch (Exception e) {
                    // keep default
                }
                if (quality != null) {
                    mConnectionListener.onAutoAdjustQualityChanged(quality);
                }
            }
        }
    }

    @Override
    protected void handleConnectionOpen(MediaConnType mediaConnType, Error error) {

        boolean success = (error == null);
        LogUtils.println(TAG, "handleConnectionOpen, success=" + success + ";  mediaConnType=" + mediaConnType.name());
        // Without a current device nothing is logged or reported. startVideo's invalid-device path
        // depends on this and notifies its own listener instead.
        if (m_currentDevice == null) {
            LogUtils.println(TAG, "handleConnectionOpen, m_currentDevice = null, success=" + success);
            return;
        }

        logConnectionOpen(mediaConnType, error, success);

        // Clearing the flag under the shared lock marks the pending open as finished, so a late
        // wake-up completion will not open a second connection.
        synchronized (this.objConnectionOpen) {
            this.hasStartedConnection = false;
        }

        if (success) {
            // The flag is set before the thread starts; otherwise the render loop would exit
            // straight away.
            m_isRendering = true;
            m_renderThread = new Thread(new RenderRunnable(), "RenderVideoThread");
            m_renderThread.start();

            if (mConnectionListener != null) {
                LogUtils.println(TAG, "Calling listener onVideoConnected");
                mConnectionListener.onVideoConnected();
                LogUtils.println(TAG, "Called listener onVideoConnected");
            }
            else {
                LogUtils.println(TAG, "Listener null for onVideoConnected");
            }
        }
        else {
            // On failure the video log is flushed on a separate thread, so the callback does not
            // wait on it before the listener hears of the failure.
            mVideoDecoder.stop();
            new Thread(() -> ActivityLogHelper.getInstance().flushVideoLog("action_result_failed")).start();

            if (mConnectionListener != null) {
                LogUtils.println(TAG, "Calling listener onVideoConnectFailed");
                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errors = new ArrayList<Error>();
                errors.add(error);
                errorResponse.setErrors(errors);

                mConnectionListener.onVideoConnectFailed(errorResponse);
                LogUtils.println(TAG, "Called listener onVideoConnectFailed");
            }
            else {
                LogUtils.println(TAG, "Listener null for onVideoConnectFailed");
            }
        }
    }

    /**
     * Builds a short log code from the connection type and from whether an AES key is set, adds a
     * success or failure suffix, and records it as the connection description. Failure details are
     * logged before the description item.
     */
    private void logConnectionOpen(MediaConnType mediaConnType, Error error, boolean success) {
        ActivityLogHelper alh = ActivityLogHelper.getInstance();
        String conn;
        boolean hasAesKey = !TextUtils.isEmpty(this.m_aesKey);
        switch (mediaConnType) {
            case RTP:
                conn = hasAesKey ? "VPRA" : "VPRN";
                break;
            case P2P_TCP:
                conn = hasAesKey ? "VDTA" : "VDTN";
                break;
            default:
                conn = "VSTA";
                break;
        }

        if (success) {
            conn += " CE";
        } else {
            alh.addStandardVideoConnectionErrorLog(error);
            conn += " FL";
        }

        Bundle extras = new Bundle();
        extras.putString("cn", conn);
        alh.addVideoConnectionLogDescriptionItem(extras);

        if (success) {
            alh.setEstablishedVideoConnection();
        } else {
            // A failed server-relay attempt also flushes the video log from here, on its own
            // thread.
            if (mediaConnType == MediaConnType.SERVER_RELAY) {
                new Thread(() -> alh.flushVideoLog("action_result_failed")).start();
            }
        }
    }

    @Override
    protected void handleConnectionClose(MediaConnType mediaConnType, int errCode) {
        LogUtils.println(TAG, "handleConnectionClose, code=" + errCode + ";  mediaConnType=" + mediaConnType.name());

        // After a user stop, stopVideo has already stopped the decoder and the bit-rate manager,
        // so only an unexpected close does that here.
        if (!isUserStop()) {
            mVideoDecoder.stop();

            if (mVideoBitRateManager != null) {
                mVideoBitRateManager.stopAutoAdjust();
                mVideoBitRateManager = null;
            }
        }

        // Clearing the flag lets the render loop leave within one sleep slice. join(0) then waits
        // with no time limit until the thread has exited and cleared the buffer.
        m_isRendering = false;
        if (m_renderThread != null) {
            try {
                m_renderThread.join(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            m_renderThread = null;
        }

        // The manager is removed from the service under the device alias, so
        // getVideoManagerByDevice no longer finds it after a close.
        if (m_currentDevice != null) {
            String devId = m_currentDevice.getDeviceAlias();
            if (devId != null)
                SdkConfig.getInstance().getMediaConnectionsService().removeVideoConnectionManager(devId);
            m_currentDevice = null;
        }

        if (mConnectionListener != null) {
            LogUtils.println(TAG, "Calling listener onVideoDisconnected");
            ErrorResponse errorResponse = new ErrorResponse();
            List<Error> errors = new ArrayList<Error>();
            errors.add(errorForConnectionCloseCode(errCode));
            errorResponse.setErrors(errors);

            mConnectionListener.onVideoDisconnected(errorResponse);
            LogUtils.println(TAG, "Called listener onVideoDisconnected");
        }
        else {
            LogUtils.println(TAG, "Listener null for onVideoDisconnected");
        }

        // The flags are reset and the listener dropped after the disconnect callback, so a later
        // startVideo begins with fresh first-frame tracking and its own listener.
        m_gotFirstFrame = false;
        m_gotFirstKeyFrame = false;
        m_decodedFirstFrame = false;
        mConnectionListener = null;

        if (ActivityLogHelper.getInstance().isVideoLogStarted()) {
            ActivityLogHelper.getInstance().resetVideoLog();
        }
    }

    @Override
    protected void handleP2PData(byte[] data, long timeStamp) {
        int totalLen = data.length;
        // Packet layout: one command byte and one AID byte, a length read from offset 2, then four
        // info bytes (stream index, size index, fps, camera number) at 6 to 9, and the payload
        // from offset 10. Fewer than 6 bytes cannot hold the header.
        if (totalLen < 6) {
            LogUtils.println(TAG, "handleP2PData: " + "incomplete packet, size=" + totalLen);
            return;
        }

        byte cmd = data[0];
        byte aid = data[1];
        if (cmd != (byte)0x77 || aid != (byte)0x31) {
            LogUtils.println(TAG, "handleP2PData: " + "invalid packet header, cmd="+cmd+", AID=" + aid);
            return;
        }

        // The length counts the four info bytes plus the payload, so a 20-byte packet must carry
        // 14 here. Values below 4, or any mismatch with the real size, drop the packet.
        int dataLen = byte2Int(true, data, 2);
        int expLen = 6 + dataLen;
        if (dataLen < 4 || expLen != totalLen) {
            LogUtils.println(TAG, "handleP2PData: " + "invalid dataLen=" + dataLen + ", totalLen=" + totalLen);
            return;
        }

        int streamIndex = data[6];
        byte sizeIndex = data[7];
        byte fps = data[8];
        byte cameraNum = data[9];

        Resolution reso = GetResolutionBySizeIndex(sizeIndex);
        if (reso == null) {
            LogUtils.println(TAG, "handleP2PData: " + "invalid sizeIndex=" + sizeIndex);
            return;
        }

        // The top three bits of the stream index give the encryption mode and the low five give
        // the codec. Example: 0x25 yields encryption 1 and codec 5. Masking after sign extension
        // keeps this right for byte values above 0x7F.
        int encryption = (streamIndex & 0xE0) >> 5;
        int codecValue = streamIndex & 0x1F;
        boolean isKeyFrame = ((cameraNum & 0x01) == 0x01);
        // From here dataLen is the payload size alone, so the 14 in the example above becomes 10.
        dataLen -= 4;
        byte[] combinedBuffer = null;
        if (dataLen > 0) {
            // Mode 1 payloads are decrypted with the session AES key. Any other mode is copied as
            // is into a buffer starting at 0, so the frame offsets below always start at zero.
            if (encryption == 1) {
                if (m_aesKey == null) {
                    LogUtils.println(TAG, "handleP2PData: " + "AES key is null");
                    return;
                }

                combinedBuffer = AesUtility.decrypt(m_aesKey.getBytes(), data, 10, dataLen);
                if (combinedBuffer == null) {
                    LogUtils.println(TAG, "handleP2PData: " + "AES decrypt failed");
                    return;
                }
            }
            else {
                combinedBuffer = new byte[dataLen];
                System.arraycopy(data, 10, combinedBuffer, 0, dataLen);
            }
        }
        else {
            LogUtils.println(TAG, "handleP2PData: " + "invalid combinedBuffer size=" + dataLen);
            return;
        }

        // The payload is a run of 4-byte lengths, each followed by that many frame bytes. One bad
        // length ends the whole packet, but frames already passed on stay processed.
        totalLen = combinedBuffer.length;
        int offset = 0;
        int frameLen;
        while (offset+4 <= totalLen) {
            frameLen = byte2Int(true, combinedBuffer, offset);
            offset += 4;
            if (frameLen <= 0 || (frameLen + offset) > totalLen) {
                LogUtils.println(TAG, "handleP2PData: " + "invalid video frameLen=" + frameLen + ", totalLen=" + totalLen);
                return;
            }

            // Every frame in a packet shares the header's resolution, codec and key-frame bit,
            // taken from bit 0 of the camera-number byte, and the P2P timestamp.
            VideoFrameData nvd = new VideoFrameData(combinedBuffer, offset, frameLen, codecValue, reso.getWidth(), reso.getHeight(), timeStamp, isKeyFrame);
            processVideoData(m_currentDevice.getDeviceAlias(), fps, nvd);

            offset += frameLen;
        }
    }

    @Override
    protected void handleServerRelayData(byte[] data) {
        int totalLen = data.length;
        if (totalLen < 6) {
            LogUtils.println(TAG, "handleServerRelayData: " + "incomplete packet, size=" + totalLen);
            return;
        }

        byte cmd = data[0];
        byte aid = data[1];
        // Relay layout: a command byte, a byte at 1, a source-id length at offset 2, the source id
        // from offset 6, then a 4-byte data length, and finally the data. The data starts with the
        // same four info bytes as P2P, followed by the length-prefixed frames.
        if (cmd != (byte)0x05) {
            LogUtils.println(TAG, "handleServerRelayData: " + "invalid packet header, cmd=" + cmd);
            return;
        }

        int srcDevIdLen = byte2Int(false, data, 2);
        
        // The first check only covers the id and the data-length field, so the id bytes and the
        // length read just after them stay inside the array.
        int expLen = 6 + srcDevIdLen + 4;
        if (expLen > totalLen) {
            LogUtils.println(TAG, "handleServerRelayData: " + "invalid srcIdLen=" + srcDevIdLen + ", totalLen=" + totalLen);
            return;
        }
        
        String srcDevId = new String(data, 6, srcDevIdLen);
        
        int dataLen = byte2Int(false, data, expLen-4);
        expLen += dataLen;
        if (dataLen < 4 || expLen != totalLen) {
            LogUtils.println(TAG, "handleServerRelayData: " + "invalid dataLen=" + dataLen + ", totalLen=" + totalLen);
            return;
        }

        // The data block is the last dataLen bytes of the packet. Example: a 10-byte id and 30
        // bytes of data give expLen 50 and a start at offset 20.
        int offset = expLen - dataLen;
        int streamIndex = data[offset++];
        byte sizeIndex = data[offset++];
        byte fps = data[offset++];
        byte cameraNum = data[offset++];

        Resolution reso = GetResolutionBySizeIndex(sizeIndex);
        if (reso == null) {
            LogUtils.println(TAG, "handleServerRelayData: " + "invalid sizeIndex=" + sizeIndex);
            return;
        }

        // Relay payloads carry no encryption handling here; only the codec bits of the stream
        // index are used.
        int codecValue = streamIndex & 0x1F;

        int frameLen;
        boolean isKeyFrame = ((cameraNum & 0x01) == 0x01);
        while (offset+4 <= totalLen) {
            frameLen = byte2Int(true, data, offset);
            offset += 4;
            if (frameLen <= 0 || (frameLen + offset) > totalLen) {
                LogUtils.println(TAG, "handleServerRelayData: " + "invalid video frameLen=" + frameLen + ", totalLen=" + totalLen);
                return;
            }

            // The counter stands in for the timestamp of relayed frames. It goes up even for
            // frames from another source that are then skipped.
            m_lastFrameIndex++;

            // Only frames whose source id matches the current device alias, ignoring case, reach
            // the decoder.
            if (srcDevId.equalsIgnoreCase(m_currentDevice.getDeviceAlias())) {
                VideoFrameData nvd = new VideoFrameData(data, offset, frameLen, codecValue, reso.getWidth(), reso.getHeight(), m_lastFrameIndex, isKeyFrame);
                processVideoData(srcDevId, fps, nvd);
            }
            else {
                LogUtils.println(TAG, "handleServerRelayData: " + "invalid data from:" + srcDevId);
            }

            offset += frameLen;
        }
    }

    @Override
    protected void handleDataReceiveTimeout(long timeOutDuration) {
        LogUtils.println(TAG, "handleDataReceiveTimeout");
        if (mConnectionListener != null) {
            LogUtils.println(TAG, "Calling listener onDataReceiveTimedOut, duration: " + timeOutDuration);
            mConnectionListener.onDataReceiveTimedOut(timeOutDuration);
            LogUtils.println(TAG, "Called listener onDataReceiveTimedOut");
        }
        else {
            LogUtils.println(TAG, "Listener null for onDataReceiveTimedOut");
        }
    }

    /**
     * An invalid request is sent through handleConnectionOpen as a failure. That method returns
     * early while no device is current, so in that case the listener passed here is told directly.
     */
    public void startVideo(final Device device, final MediaConnType mediaConnType, VideoConnectionListener listener) {
        if (ConnectionManager.getInstance() == null || device == null || device.getDeviceId() == null || device.getDeviceId().length() == 0) {
            LogUtils.println(TAG, "startVideo failed, ConnectionManager or device is NULL");

            Error error = new Error();
            error.setCode("mediaConnectionFailureInvalidDevice");
            handleConnectionOpen(mediaConnType, error);
            if (m_currentDevice == null && listener != null) {
                ErrorResponse errorResponse = new ErrorResponse();
                List<Error> errors = new ArrayList<Error>();
                errors.add(error);
                errorResponse.setErrors(errors);
                listener.onVideoConnectFailed(errorResponse);
            }
            return;
        }

        // The listener and the service registration are set before the wake-up call, so connection
        // callbacks that follow find both in place.
        mConnectionListener = listener;
        SdkConfig.getInstance().getMediaConnectionsService().addVideoConnectionManager(device.getDeviceAlias(), this);

        m_gotFirstFrame = false;
        m_gotFirstKeyFrame = false;
        m_decodedFirstFrame = false;

        final String model = device.getHardware().getModel();
        // For one hardware model whose saved view state shows camera 1, a single-camera view state
        // is pushed to the device before video starts.
        if ("CFH-BVA10".equals(model)) {
            ViewState vs = device.getSettings().getCamSettings().getViewState();
            if (vs != null) {
                int cc = vs.getCam();
                if (cc == 1) {
                    ViewState state = new ViewState();
                    state.setCam(1);
                    state.setMode(ViewModes.ViewPortMode.SINGLE_CAM);
                    DevicesManager.getInstance().updateViewState(device.getDeviceId(), state, null);
                }
            }
        }

        ActivityLogHelper.getInstance().startVideoLog();

        DevicesManager devicesManager = SdkConfig.getInstance().getDevicesManager();
        // The flag is raised under the shared lock before the wake-up. stopVideo or a finished
        // open can clear it, and the completion callback opens the connection only if it is still
        // set.
        synchronized (objConnectionOpen) {
            hasStartedConnection = true;
        }

        devicesManager.wakeup(device, new DevicesManager.DeviceWakeUpListener() {
            @Override
            public void onWakeUpCallCompleted(String deviceId) {
                if (hasStartedConnection) {
                    openMediaConnection(device, mediaConnType);
                }
            }

            @Override
            public void onWakeUpCallFailed(String deviceId, int errorType, ErrorResponse errors) {
                // A failed wake-up undoes the registration and clears the pending flag, then
                // passes the wake-up errors straight to the listener.
                SdkConfig.getInstance().getMediaConnectionsService().removeVideoConnectionManager(device.getDeviceAlias());

                synchronized (objConnectionOpen) {
                    hasStartedConnection = false;
                }

                if (listener != null) {
                    listener.onVideoConnectFailed(errors);
                }
            }
        });
    }

    public void startVideo(Device device, VideoConnectionListener listener) {
        startVideo(device, MediaConnType.AUTO, listener);
    }

    public void stopVideo() {
        LogUtils.println(TAG, "stopVideo");

        // Clearing the flag first keeps a wake-up that is still pending from opening a connection
        // after the stop. The actual close is then left to closeMediaConnection and the close
        // callback.
        synchronized (this.objConnectionOpen) {
            this.hasStartedConnection = false;
        }
        mVideoDecoder.stop();

        if (mVideoBitRateManager != null) {
            mVideoBitRateManager.stopAutoAdjust();
            mVideoBitRateManager = null;
        }

        closeMediaConnection();
    }

    @Override
    public void onDecodedVideoData(DecodedVideoFrameData decodedData) {
        // A value of -1 means the connection has closed, so late decoder output is dropped rather
        // than reported or queued.
        if (m_establishedConnType == -1) {
            LogUtils.println(TAG, "-------- got first decoded frame! connection already closed");
            return;
        }

        // Only the first decoded frame of a session triggers onFirstDataDecoded, the listener's
        // first-data callback and the success flush of the video log. handleConnectionClose resets
        // the flag for the next session.
        if (!m_decodedFirstFrame) {
            MediaConnType mediaConnType = MediaConnectionManager.getMediaConnTypeByValue(m_establishedConnType);

            LogUtils.println(TAG, "-------- got first decoded frame! connection type: " + mediaConnType.name());

            m_decodedFirstFrame = true;
            onFirstDataDecoded();

            if (mConnectionListener != null) {
                mConnectionListener.onFirstVideoDataReceived();
            }

            ActivityLogHelper.getInstance().setDecodedFirstKeyFrame();
            new Thread(() -> ActivityLogHelper.getInstance().flushVideoLog("action_result_success")).start();
        }

        // Frames are queued only while the render thread is running, so nothing builds up in the
        // buffer once a close has begun.
        if (m_isRendering) {
            this.m_decodedVideoFrameBuf.add(decodedData);
        }
    }

    public int getCurrentVideoCodec() {
        return m_curVideoFormat;
    }

    public int getCurrentVideoWidth() {
        return m_curVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return m_curVideoHeight;
    }

    @Override
    public void onNewVideoFPS(double fps) {
        m_currentFPS = fps;

        if (mConnectionListener != null) {
            mConnectionListener.onAutoAdjustFpsChanged(fps);
        }
    }

    @Override
    public void onNewVideoQuality(int quality) {
        if (mConnectionListener != null) {
            mConnectionListener.onAutoAdjustQualityChanged(quality);
        }
    }

    @Override
    public void onRealVideoFPS(double receivedFps) {
        LogUtils.println(TAG, "onRealVideoFPS: recvFps=" + receivedFps + ", cameraFps=" + m_cameraGenFPS);

        m_receivedFPS = receivedFps;

        if (mConnectionListener != null) {
            mConnectionListener.onAutoAdjustActualReceivedFpsCalculated(receivedFps);
        }
    }

    /**
     * The current auto-adjust rate is truncated to an int and attached to the statistic. The table
     * utility then turns it into a quality index and an fps index, which only matter while a
     * bit-rate manager exists.
     */
    @Override
    public void onReceiveNetworkStatistic(NetworkStatistic statistic) {
        statistic.setCurrentDeviceFps((int)m_currentFPS);
        int[] indexArray = LinearBitrateTableUtility.processNetworkStaticData(statistic);

        int qIndex = indexArray[0];
        int fpsIndex = indexArray[1];

        if (mVideoBitRateManager != null) {
            mVideoBitRateManager.didReceiveNetworkCondition(qIndex, fpsIndex);
        }
    }

    /**
     * Runs on its own thread from connection open until m_isRendering is cleared. Each pass passes
     * at most one queued frame to the listener and then sleeps to keep a target pace.
     */
    private class RenderRunnable implements Runnable
    {
        @Override
        public void run() {

            LogUtils.println(TAG, "video render thread start---");

            while (m_isRendering) {

                long st = System.currentTimeMillis();

                // The size is read outside the lock to decide whether to try a dequeue, and it is
                // read again inside the Vector's lock before removing. The frame is then delivered
                // outside the lock, so the decoder can keep adding frames.
                int renderSize = m_decodedVideoFrameBuf.size();

                if (renderSize > 0) {
                    DecodedVideoFrameData decodedData = null;
                    synchronized (m_decodedVideoFrameBuf) {
                        if (!m_decodedVideoFrameBuf.isEmpty())
                            decodedData = (DecodedVideoFrameData) m_decodedVideoFrameBuf.remove(0);
                    }
                    if (decodedData != null) {
                        LogUtils.println(TAG, "><><><><>< didDecodeVideo!!!");

                        if (mConnectionListener != null) {
                            mConnectionListener.onDecodedVideoDataReceived(decodedData);
                        }
                        else {
                            LogUtils.println(TAG, "listener is null for calling onDecodedVideoDataReceived");
                        }
                    }
                }

                // The pacing rate is the first of received, current and camera rate that reaches
                // 1, falling back to 1 frame per second.
                final int safeFPSCalculationFactor = 1;
                int fps = 1;
                if (m_receivedFPS >= safeFPSCalculationFactor) {
                    fps = (int) m_receivedFPS;
                } else if (m_currentFPS >= safeFPSCalculationFactor) {
                    fps = (int) m_currentFPS;
                }
                else  if (m_cameraGenFPS >= safeFPSCalculationFactor) {
                    fps = (int) m_cameraGenFPS;
                }

                // The backlog is added to the rate to shorten the wait as frames pile up. Example:
                // 15 fps with 5 queued gives 1000/20 = 50 ms, while an empty queue gives 66 ms.
                long duration = (long) (1000.0 / (fps + renderSize));
                long elapsed = System.currentTimeMillis() - st;
                // A clock that steps backwards would give a negative elapsed time, which would
                // lengthen the wait, so it is clamped to zero.
                if (elapsed < 0)
                    elapsed = 0;
                duration -= elapsed;
                if (duration <= 0)
                    continue;
                // Only waits longer than one 50 ms slice are slept; shorter ones go straight to
                // the next pass.
                if (duration <= MAX_RENDER_SLEEP_TIME_IN_MS)
                    continue;
                try {
                    // The wait is split into 50 ms slices with a check of the flag between them,
                    // so a close is seen within one slice. Example: 64 ms becomes one 50 ms sleep
                    // and then a 14 ms sleep.
                    long loop = duration / MAX_RENDER_SLEEP_TIME_IN_MS;
                    long rest = duration % MAX_RENDER_SLEEP_TIME_IN_MS;
                    for (long i = 0; i < loop && m_isRendering; i++) {
                        Thread.sleep(MAX_RENDER_SLEEP_TIME_IN_MS);
                    }
                    if (!m_isRendering) {
                        // connection close or lost
                        break;
                    }
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Frames still queued are dropped when rendering stops, so a new session never shows
            // frames from the previous one.
            m_decodedVideoFrameBuf.clear();

            LogUtils.println(TAG, "video render thread exit---");
        }
    }
}
