/*
 * Polls device status: fetchDeviceStatus passes an ApiResult typed by ErrorInfo and
 * DeviceModelPlaceholder to an AndroidX Consumer, isPolling reports per-device state, and
 * observeLifecycle ties polling to lifecycle events.
 */
package myq.sdk.external.api.device.poller;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import myq.sdk.data.model.Device2;
import myq.sdk.external.api.device.model.DeviceModelPlaceholder;
import myq.sdk.external.api.device.model.ErrorInfo;
import myq.sdk.external.api.model.ApiResult;

public interface DevicePoller {
    void fetchDeviceStatus(Device2 device, Consumer<ApiResult<ErrorInfo, DeviceModelPlaceholder>> callback);

    boolean isPolling(Device2 device);

    void observeLifecycle(LifecycleOwner lifecycleOwner, Lifecycle.Event event);

    /**
     * Whether a live stream plays; the app clears it before it opens a stream.
     */
    java.util.concurrent.atomic.AtomicBoolean STREAMING = new java.util.concurrent.atomic.AtomicBoolean(false);

    /**
     * STREAMING is an implicitly static interface field, so this writes one flag shared by every
     * implementation and caller.
     */
    default void setStreaming(boolean streaming) {
        STREAMING.set(streaming);
    }
}
