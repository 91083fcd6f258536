package myq.sdk.external.api.provisioning

import androidx.core.util.Consumer
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import myq.sdk.external.api.ProvisioningApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.provisioning.model.ProvisioningError
import myq.sdk.internal.api.provisioning.ProvisioningNetworkApi
import myq.sdk.internal.api.utils.deliverResult

/**
 * Each call forwards to the interactor and hands its result to callBack through deliverResult.
 */
class ProvisioningApiImpl(
    private val interactor: myq.sdk.internal.api.provisioning.ProvisioningApi = ProvisioningNetworkApi()
) : ProvisioningApi {

    /**
     * Delegates to fetchProvisioningToken, while getProvisionToken delegates to
     * fetchProvisioningCode; keep this pairing when changing either.
     */
    override fun getSetupCode(
        callBack: Consumer<ApiResult<ProvisioningError<String>, String>>
    ) = interactor.fetchProvisioningToken() { it.deliverResult(callBack) }


    override fun getDeviceMap(
        callBack: Consumer<ApiResult<ProvisioningError<Map<String, WiFiScanInfo>>, Map<String, WiFiScanInfo>>>
    ) = interactor.fetchProvisionedDevices() { it.deliverResult(callBack) }


    override fun getProvisionToken(
        callBack: Consumer<ApiResult<ProvisioningError<String>, String>>
    ) = interactor.fetchProvisioningCode() { it.deliverResult(callBack) }


    /**
     * Runs the interactor's provisionDevice for the given wifiInfo.
     */
    override fun validateDevice(
        wifiInfo: WiFiScanInfo,
        callBack: Consumer<ApiResult<ProvisioningError<Boolean>, Boolean>>
    ) = interactor.provisionDevice(wifiInfo) { it.deliverResult(callBack) }

}
