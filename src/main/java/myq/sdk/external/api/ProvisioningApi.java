/*
 * Declares asynchronous provisioning calls reporting through an AndroidX Consumer; in every method
 * ProvisioningError is typed with the same parameter as the success value.
 */
package myq.sdk.external.api;

import java.util.Map;

import androidx.core.util.Consumer;
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.provisioning.model.ProvisioningError;

public interface ProvisioningApi {
    void getSetupCode(Consumer<ApiResult<ProvisioningError<String>, String>> callback);

    /**
     * Success is a map from string keys to WiFiScanInfo, the type that validateDevice accepts.
     */
    void getDeviceMap(Consumer<ApiResult<ProvisioningError<Map<String, WiFiScanInfo>>, Map<String, WiFiScanInfo>>> callback);

    void getProvisionToken(Consumer<ApiResult<ProvisioningError<String>, String>> callback);

    void validateDevice(WiFiScanInfo info, Consumer<ApiResult<ProvisioningError<Boolean>, Boolean>> callback);
}
