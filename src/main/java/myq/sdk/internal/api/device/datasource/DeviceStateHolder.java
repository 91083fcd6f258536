package myq.sdk.internal.api.device.datasource;

import androidx.core.util.Consumer;

import myq.sdk.external.api.device.model.DeviceActionResult;
import myq.sdk.external.api.device.model.ErrorInfo;
import myq.sdk.external.api.model.ApiResponse;

/**
 * Holds one consumer for device action responses. The field is final, so it is fixed at
 * construction and never replaced.
 */
public final class DeviceStateHolder {

    private final Consumer<ApiResponse<ErrorInfo, DeviceActionResult>> consumer;

    public DeviceStateHolder(Consumer<ApiResponse<ErrorInfo, DeviceActionResult>> consumer) {
        this.consumer = consumer;
    }

    public final Consumer<ApiResponse<ErrorInfo, DeviceActionResult>> getConsumer() {
        return consumer;
    }
}
