package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Manages a video and audio session for a camera. Allows the user to start a video and audio connection at the same time.
 */
public class VideoCallManager implements
        VideoConnectionManager.VideoConnectionListener, AudioConnectionManager.AudioConnectionListener {


    /**
     * Both managers stay null when the constructor returns early. Every public method checks for
     * that before using them.
     */
    private VideoConnectionManager videoConnectionManager;
    private AudioConnectionManager audioConnectionManager;
    private final VideoConnectionManager.VideoConnectionListener videoListener;
    private final AudioConnectionManager.AudioConnectionListener audioListener;
    private final Session session;
    private final Device device;
    private VideoCallManager.ConnectCompletion connectCompletion;
    private VideoCallManager.DisconnectCompletion disconnectCompletion;
    /**
     * These flags pair the audio and video events so the combined completion fires only after both
     * sides have reported. They are read and written only under connectionCompleted.
     */
    private boolean onVideoConnectedCalled;
    private boolean onVideoConnectFailedCalled;
    private boolean onVideoDisconnectedCalled;
    private boolean onAudioConnectedCalled;
    private boolean onAudioConnectFailedCalled;
    private boolean onAudioDisconnectedCalled;
    /**
     * Lock for the flags, both completions and enableMic. Callbacks re-enter it from disconnect,
     * which works because Java monitors are reentrant.
     */
    private final Object connectionCompleted = new Object();
    private boolean enableMic;

    /**
     * Get the device that was used to intialize this object.
     * @return the device used to create this manager.
     */
    public Device getDevice() { return device; }

    public interface ConnectCompletion {
        void completed(ErrorResponse errorResponse);
    }

    public interface DisconnectCompletion {
        void completed(ErrorResponse errorResponse);
    }

    VideoCallManager(Session session, Device device,
                     final VideoConnectionManager.VideoConnectionListener videoListener, final AudioConnectionManager.AudioConnectionListener audioListener) {
        this.session = session;
        this.device = device;
        this.videoListener = videoListener;
        this.audioListener = audioListener;
        // device must be non-null; a null device throws here, before the session check.
        final String deviceAlias = device.getDeviceAlias();
        // With no session or alias, both managers remain null, and connect then reports the
        // video-manager error.
        if ((session == null) || (deviceAlias == null) || deviceAlias.isEmpty()) {
            return;
        }

        final MediaConnectionsService mediaConnectionsService = session.getMediaConnectionsService();
        videoConnectionManager = mediaConnectionsService.videoConnectionManager(device);
        audioConnectionManager = mediaConnectionsService.audioConnectionManager(device);
    }

    private ErrorResponse noAudioConnectionManagerErrorResponse() {
        ErrorResponse errorResponse = new ErrorResponse();
        List<Error> errors = new ArrayList<>();
        Error error = new Error();
        error.setCode("unknown");
        error.setField("AudioConnectionManager");
        error.setDescription("Unknown error, audioConnectionManager is null.");
        errors.add(error);
        errorResponse.setErrors(errors);
        return errorResponse;
    }

    private ErrorResponse noVideoConnectionManagerErrorResponse() {
        ErrorResponse errorResponse = new ErrorResponse();
        List<Error> errors = new ArrayList<>();
        Error error = new Error();
        error.setCode("unknown");
        error.setField("VideoConnectionManager");
        error.setDescription("Unknown error, videoConnectionManager is null.");
        errors.add(error);
        errorResponse.setErrors(errors);
        return errorResponse;
    }


    /**
     * Start the audio and video session. onVideoConnected, and onAudioConnected will be called once both audio and video have connected.
     * If either audio or video fails to connect, both will be disconnected and, onVideoConnectFailed, or onAudioConnectFailed will be called.
     * @param connectCompletion gets called when the audio and video have connected or there some error that prevents audio and video from connecting. This can be null.
     */
    public void connect(final ConnectCompletion connectCompletion) {
        // Video is checked first, so if both managers are missing only the video error is
        // reported. The completion runs on the caller's thread.
        if (videoConnectionManager == null) {
            if (connectCompletion != null) {
                connectCompletion.completed(noVideoConnectionManagerErrorResponse());
            }
            return;
        }
        if (audioConnectionManager == null) {
            if (connectCompletion != null) {
                connectCompletion.completed(noAudioConnectionManagerErrorResponse());
            }
            return;
        }

        // Flags are cleared before starting so that events left over from a previous session
        // cannot complete this one. Plain connect never enables the mic.
        synchronized (connectionCompleted) {
            onVideoConnectedCalled = false;
            onVideoConnectFailedCalled = false;
            onVideoDisconnectedCalled = false;
            onAudioConnectedCalled = false;
            onAudioConnectFailedCalled = false;
            onAudioDisconnectedCalled = false;
            enableMic = false;
            this.connectCompletion = connectCompletion;
        }
        videoConnectionManager.startVideo(device, this);
        audioConnectionManager.startAudio(device, this);
    }

    /**
     * Connect to the environment start an audio and video session.
     * @param timestamp when the person answered the call.
     * @param callId the ID used to identify the call.
     * @param connectCompletion gets called when the audio and video have connected or there some error that prevents audio and video from connecting. This can be null.
     */
    public void connectCall(final long timestamp, final String callId, final ConnectCompletion connectCompletion) {
        connectCall(timestamp, callId, false, connectCompletion);
    }

    /**
     * Connect to the environment start an audio and video session.
     * @param timestamp when the person answered the call.
     * @param callId the ID used to identify the call.
     * @param enableMic if true, talkback is started once audio and video have connected.
     * @param connectCompletion gets called when the audio and video have connected or there some error that prevents audio and video from connecting. This can be null.
     */
    public void connectCall(final long timestamp, final String callId, final Boolean enableMic, final ConnectCompletion connectCompletion) {
        if (videoConnectionManager == null) {
            if (connectCompletion != null) {
                connectCompletion.completed(noVideoConnectionManagerErrorResponse());
            }
            return;
        }
        if (audioConnectionManager == null) {
            if (connectCompletion != null) {
                connectCompletion.completed(noAudioConnectionManagerErrorResponse());
            }
            return;
        }

        synchronized (connectionCompleted) {
            onVideoConnectedCalled = false;
            onVideoConnectFailedCalled = false;
            onVideoDisconnectedCalled = false;
            onAudioConnectedCalled = false;
            onAudioConnectFailedCalled = false;
            onAudioDisconnectedCalled = false;
            // enableMic is a boxed Boolean; passing null throws NullPointerException when it is
            // unboxed here.
            this.enableMic = enableMic;
            this.connectCompletion = connectCompletion;
        }
        // Calls always use the server relay connection type for both streams.
        videoConnectionManager.startVideo(device, MediaConnectionManager.MediaConnType.SERVER_RELAY, this);
        audioConnectionManager.startAudio(device, MediaConnectionManager.MediaConnType.SERVER_RELAY,  this);
        // Call answered is reported only for a positive timestamp and a non-empty callId. It runs
        // on its own thread so the caller is not held up.
        if ((timestamp > 0) && (callId != null) && (!callId.isEmpty())) {
            new Thread(() -> {
                if (session == null) {
                    return;
                }

                ((Session_Private)session).getEventsMasterService().setCallAnswered(callId, timestamp);
            }).start();
        }
    }

    /**
     * Stop the audio and video session. onVideoDisconnected, and onAudioDisconnected will be called once both audio and video have disconnected.
     * @param disconnectCompletion gets called when the audio and video have disconnected or there some error that prevents audio and video from disconnecting. This can be null.
     */
    public void disconnect(final DisconnectCompletion disconnectCompletion) {
        // disconnectCompletion is set before stopping so it is in place when the disconnected
        // callbacks arrive. A missing manager gets a synthesized disconnect event, so the
        // audio/video pair can still complete.
        synchronized (this.connectionCompleted) {
            this.disconnectCompletion = disconnectCompletion;
            // Talkback is stopped only when connectCall asked for the mic.
            if (this.enableMic) {
                if (audioConnectionManager != null) {
                    audioConnectionManager.stopTalkback();
                }
            }
            if (audioConnectionManager != null) {
                audioConnectionManager.stopAudio();
            } else {
                onAudioDisconnected(noAudioConnectionManagerErrorResponse());
            }
            if (videoConnectionManager != null) {
                videoConnectionManager.stopVideo();
            } else {
                onVideoDisconnected(noVideoConnectionManagerErrorResponse());
            }
        }
    }

    public AudioConnectionManager getAudioConnectionManager() {
        return audioConnectionManager;
    }

    public VideoConnectionManager getVideoConnectionManager() { return videoConnectionManager; }

    /**
     * Indicates whether this session is currently sending talkback.
     * @return true if talkback is running and false if it isn't or if audioConnectionManager is null.
     */
    public boolean isSendingTalkback() {
        if (audioConnectionManager == null) {
            return false;
        }

        return audioConnectionManager.isTalkbackRunning();
    }

    /**
     * Mutes the sending stream on the audio connection.
     */
    public void mute() {
        if (audioConnectionManager == null) {
            return;
        }

        audioConnectionManager.stopTalkback();
    }

    @Override
    public void onAudioConnectFailed(final ErrorResponse errorResponse) {
        synchronized (connectionCompleted) {
            // Only this flag is set under the lock; disconnect(null) below takes the lock itself
            // and replaces any pending disconnectCompletion with null.
            onAudioConnectFailedCalled = true;
        }
        disconnect(null);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        // The failure is delivered 500 ms later on a scheduler thread. If both sides fail, the
        // first run clears connectCompletion so it fires once, but each side's listener still gets
        // its own failure.
        scheduler.schedule(() -> {
            synchronized (connectionCompleted) {
                if (connectCompletion != null) {
                    connectCompletion.completed(errorResponse);
                }
                connectCompletion = null;
                audioListener.onAudioConnectFailed(errorResponse);
            }
        }, 500, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    @Override
    public void onAudioConnected() {
        synchronized (connectionCompleted) {
            onAudioConnectedCalled = true;
            // Whichever side connects second starts talkback and completes the connect. Both
            // listeners then receive their connected callbacks.
            if (onVideoConnectedCalled) {
                device.getDeviceAlias();
                if (enableMic) {
                    if (audioConnectionManager != null) {
                        audioConnectionManager.startTalkback();
                    }
                }
                if (connectCompletion != null) {
                    connectCompletion.completed(null);
                }
                connectCompletion = null;
                videoListener.onVideoConnected();
                audioListener.onAudioConnected();
            }
        }
    }

    @Override
    public void onAudioDataReceived(short[] audioData, byte[] rawAudioData, int audioDataSize, boolean isSpeaking) {
        // Pure forwarding; audioListener and videoListener must be non-null or these pass-throughs
        // throw.
        audioListener.onAudioDataReceived(audioData, rawAudioData, audioDataSize, isSpeaking);
    }

    @Override
    public void onAudioDisconnected(final ErrorResponse errorResponse) {
        synchronized (connectionCompleted) {
            onAudioDisconnectedCalled = true;
            // The side that disconnects second calls disconnectCompletion and notifies both
            // listeners.
            if (onVideoDisconnectedCalled) {
                if (disconnectCompletion != null) {
                    disconnectCompletion.completed(errorResponse);
                }
                disconnectCompletion = null;
                videoListener.onVideoDisconnected(errorResponse);
                audioListener.onAudioDisconnected(errorResponse);
            }
        }
    }

    @Override
    public void onAutoAdjustActualReceivedFpsCalculated(final double newFps) {
        videoListener.onAutoAdjustActualReceivedFpsCalculated(newFps);
    }

    @Override
    public void onAutoAdjustFpsChanged(final double newFps) {
        videoListener.onAutoAdjustFpsChanged(newFps);
    }

    @Override
    public void onAutoAdjustQualityChanged(final int newQual) {
        videoListener.onAutoAdjustQualityChanged(newQual);
    }

    @Override
    public void onDataReceiveTimedOut(final long numMillis) {
        videoListener.onDataReceiveTimedOut(numMillis);
    }

    @Override
    public void onDecodedVideoDataReceived(DecodedVideoFrameData decodedVideoFrameData) {
        videoListener.onDecodedVideoDataReceived(decodedVideoFrameData);
    }

    @Override
    public void onDeviceFpsChanged(double newFps) {
        videoListener.onDeviceFpsChanged(newFps);
    }

    @Override
    public void onEncodedVideoDataReceived(VideoFrameData videoFrameData) {
        videoListener.onEncodedVideoDataReceived(videoFrameData);
    }

    @Override
    public void onFirstAudioDataReceived() {
        audioListener.onFirstAudioDataReceived();
    }

    @Override
    public void onFirstVideoDataReceived() {
        videoListener.onFirstVideoDataReceived();
    }

    @Override
    public void onVideoConnectFailed(final ErrorResponse errorResponse) {
        synchronized (connectionCompleted) {
            // Mirrors onAudioConnectFailed: tear down both streams, then report 500 ms later.
            onVideoConnectFailedCalled = true;
        }
        disconnect(null);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            synchronized (connectionCompleted) {
                if (connectCompletion != null) {
                    connectCompletion.completed(errorResponse);
                }
                connectCompletion = null;
                videoListener.onVideoConnectFailed(errorResponse);
            }
        }, 500, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    @Override
    public void onVideoConnected() {
        synchronized (connectionCompleted) {
            onVideoConnectedCalled = true;
            // Mirrors onAudioConnected; runs the combined success only if audio is already
            // connected.
            if (onAudioConnectedCalled) {
                device.getDeviceAlias();
                if (enableMic) {
                    if (audioConnectionManager != null) {
                        audioConnectionManager.startTalkback();
                    }
                }
                if (connectCompletion != null) {
                    connectCompletion.completed(null);
                }
                connectCompletion = null;
                videoListener.onVideoConnected();
                audioListener.onAudioConnected();
            }
        }
    }

    /**
     * Called when the video connection has disconnected.
     */
    @Override
    public void onVideoDisconnected(final ErrorResponse errorResponse) {
        synchronized (connectionCompleted) {
            onVideoDisconnectedCalled = true;
            // Mirrors onAudioDisconnected; completes only once audio has also reported.
            if (onAudioDisconnectedCalled) {
                if (disconnectCompletion != null) {
                    disconnectCompletion.completed(errorResponse);
                }
                disconnectCompletion = null;
                videoListener.onVideoDisconnected(errorResponse);
                audioListener.onAudioDisconnected(errorResponse);
            }
        }
    }

    @Override
    public void onVideoSizeUpdated(final int newWidthPx, final int newHeightPx) {
        videoListener.onVideoSizeUpdated(newWidthPx, newHeightPx);
    }


    /**
     * Starts sending audio to the server.
     */
    public void unmute() {
        // Does nothing without an audio manager, as does mute.
        if (audioConnectionManager == null) {
            return;
        }

        audioConnectionManager.startTalkback();
    }
}
