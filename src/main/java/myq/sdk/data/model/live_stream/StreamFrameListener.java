/*
 * Receives events from a stream: decoded audio samples and video frames, changes in bitrate,
 * resolution, orientation and mute, and lifecycle events from connect through stop, disconnect and
 * error.
 */
package myq.sdk.data.model.live_stream;

public interface StreamFrameListener {
    void onAudioSamples(short[] audioSamples, byte[] pcmBuffer, int sampleCount, boolean isSilent);

    void onBitrateChanged(int bitrate);

    void onBufferingStarted();

    void onConnected();

    void onDisconnected();

    void onError(int errorCode);

    void onMuteChanged(boolean isMuted);

    void onOrientationChanged(double azimuth, double pitch, double roll);

    void onResolutionChanged(int width, int height);

    void onStreamStarted();

    void onStreamStopped();

    void onVideoFrame(byte[] frameData, int width, int height, int rotation, int format);
}
