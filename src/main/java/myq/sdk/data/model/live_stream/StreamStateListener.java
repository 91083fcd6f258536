/*
 * Reports changes in integer connection state and the end of a stream.
 */
package myq.sdk.data.model.live_stream;

public interface StreamStateListener {
    void onStateChanged(int connectionState);

    void onStreamEnded();
}
