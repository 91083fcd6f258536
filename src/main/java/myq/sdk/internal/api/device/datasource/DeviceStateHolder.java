/*
 * Holds one Consumer, fixed at construction, that accepts device results typed by ErrorInfo and
 * DeviceModelPlaceholder.
 */
package myq.sdk.internal.api.device.datasource;

import androidx.core.util.Consumer;

import myq.sdk.external.api.device.model.DeviceModelPlaceholder;
import myq.sdk.external.api.device.model.ErrorInfo;
import myq.sdk.external.api.model.ApiResult;

public final class DeviceStateHolder {

    /**
     * Final and assigned once, so every getConsumer call returns the very instance passed to the
     * constructor.
     */
    private final Consumer<ApiResult<ErrorInfo, DeviceModelPlaceholder>> consumer;

    public DeviceStateHolder(Consumer<ApiResult<ErrorInfo, DeviceModelPlaceholder>> consumer) {
        this.consumer = consumer;
    }

    public final Consumer<ApiResult<ErrorInfo, DeviceModelPlaceholder>> getConsumer() {
        return consumer;
    }
}
