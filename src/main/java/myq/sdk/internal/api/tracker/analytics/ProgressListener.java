/*
 * Three callbacks with no payload that mark the start, progress steps and finish of a task.
 */
package myq.sdk.internal.api.tracker.analytics;

public interface ProgressListener {
    void onStart();
    void onProgress();
    void onFinish();
}
