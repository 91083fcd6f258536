/*
 * Wraps the network client's provisioning-service calls in ApiResult callbacks for
 * ProvisioningApi. Three of the four methods treat a result whose isEmptyError is true as success.
 * A null result or any other error becomes a ProvisioningError that carries the error message and
 * still holds whatever payload the client returned. provisionDevice instead relies on the plain
 * Boolean that saveWifiConfig reports.
 */
package myq.sdk.internal.api.provisioning

import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.external.api.provisioning.model.ProvisioningError
import myq.sdk.internal.api.ApiResult

internal class ProvisioningNetworkApi(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : ProvisioningApi {

    override fun fetchProvisioningToken(
        callback: (ApiResult<ProvisioningError<String>, String>) -> Unit
    ) {
        networkClient.provisioningServiceApi.fetchVersion { result, version ->
            if (result?.isEmptyError == true) {
                // A missing version becomes an empty string, so the Success value is never null.
                callback(ApiResult.Success(version ?: ""))
            } else {
                callback(ApiResult.Error(ProvisioningError(Throwable(result?.errorMessage), version)))
            }
        }
    }

    override fun provisionDevice(
        wifiInfo: WiFiScanInfo,
        callBack: (ApiResult<ProvisioningError<Boolean>, Boolean>) -> Unit
    ) {
        // On false, the ProvisioningError gets a Throwable with no message and carries the payload
        // false; on true, Success carries true.
        networkClient.provisioningServiceApi.saveWifiConfig(wifiInfo) { success ->
            callBack(
                if (success)
                    ApiResult.Success(success)
                else
                    ApiResult.Error(ProvisioningError(Throwable(), success))
            )
        }
    }

    override fun fetchProvisionedDevices(
        callBack: (ApiResult<ProvisioningError<Map<String, WiFiScanInfo>>, Map<String, WiFiScanInfo>>) -> Unit
    ) {
        // The scan map is passed on in both branches, so callers still receive it inside the
        // ProvisioningError on failure.
        networkClient.provisioningServiceApi.fetchScanResults { result, scanList ->
            if (result?.isEmptyError == true) {
                callBack(ApiResult.Success(scanList))
            } else {
                callBack(
                    ApiResult.Error(
                        ProvisioningError(Throwable(result?.errorMessage), scanList)
                    )
                )
            }
        }
    }

    override fun fetchProvisioningCode(callBack: (ApiResult<ProvisioningError<String>, String>) -> Unit) {
        // Unlike fetchProvisioningToken, no empty-string fallback is applied to the serial number
        // on success.
        networkClient.provisioningServiceApi.connectSerialNumber { result, serialNumber ->
            if (result?.isEmptyError == true) {
                callBack(ApiResult.Success(serialNumber))
            } else {
                callBack(ApiResult.Error(ProvisioningError(Throwable(result?.errorMessage), serialNumber)))
            }
        }
    }
}
