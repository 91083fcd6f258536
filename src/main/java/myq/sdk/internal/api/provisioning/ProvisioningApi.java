/*
 * Declares Wi-Fi provisioning calls. Each callback receives an ApiResult whose error type,
 * ProvisioningError, is parameterized by the same type as the success value.
 */
package myq.sdk.internal.api.provisioning;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo;
import myq.sdk.external.api.provisioning.model.ProvisioningError;
import myq.sdk.internal.api.ApiResult;

public interface ProvisioningApi {
    /**
     * Provisioned devices come back as a map from String keys to WiFiScanInfo.
     */
    void fetchProvisionedDevices(Function1<? super ApiResult<ProvisioningError<Map<String, WiFiScanInfo>>, ? extends Map<String, WiFiScanInfo>>, Unit> callback);

    void fetchProvisioningCode(Function1<? super ApiResult<ProvisioningError<String>, String>, Unit> callback);

    void fetchProvisioningToken(Function1<? super ApiResult<ProvisioningError<String>, String>, Unit> callback);

    /**
     * Both sides carry Boolean: the success value, and the type parameter of ProvisioningError on
     * failure.
     */
    void provisionDevice(WiFiScanInfo deviceInfo, Function1<? super ApiResult<ProvisioningError<Boolean>, Boolean>, Unit> callback);
}
