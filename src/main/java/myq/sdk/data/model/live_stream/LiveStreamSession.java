/*
 * Defines a live stream session: connect and disconnect the link, then start, join or play back a
 * device's stream, with frames and state reported to listeners. It also exposes GLSurfaceView
 * renderers for local and remote video, a mute switch, and the current credentials.
 */
package myq.sdk.data.model.live_stream;

import android.opengl.GLSurfaceView;

public interface LiveStreamSession {
    void addListener(StreamFrameListener streamFrameListener);

    void connect();

    void disconnect();

    GLSurfaceView.Renderer getLocalRenderer();

    StreamCredentials getStreamConfig();

    GLSurfaceView.Renderer getRemoteRenderer();

    boolean isConnected();

    boolean isStreaming();

    void setMuted(boolean muted);

    void setStreamCallback(StreamCallback streamCallback);

    void startStream(String deviceId, String sessionToken, StreamFrameListener streamFrameListener);

    void stopPlayback();

    void joinStream(String deviceId, StreamFrameListener listener);

    void startPlayback(String deviceId, StreamCredentials credentials, StreamStateListener listener);
}
