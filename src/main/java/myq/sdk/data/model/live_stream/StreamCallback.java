/*
 * A two-outcome callback that reports whether a stream became ready or failed.
 */
package myq.sdk.data.model.live_stream;

public interface StreamCallback {
    void onStreamFailed();

    void onStreamReady();
}
